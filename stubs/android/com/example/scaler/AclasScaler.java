// Stand-in for the Aclas scale SDK's com.example.scaler.AclasScaler (the vendor's jar is not served;
// the source tree holds only the SDK's PluPriceTask, ReceiveThread and ScalerMessageHandler).
package com.example.scaler;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.example.data.St_PSData;
import com.example.data.St_Plu;
import com.example.util.FutureThreadPool;
import com.example.util.SerialPortLink;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Aclas scale SDK's main class (the vendor's jar is not served; its helper
 * classes ReceiveThread, PluPriceTask and ScalerMessageHandler are in the tree and reach it through
 * the static accessors below). It talks to the scale over the SDK's serial/USB link
 * (com.example.util.SerialPortLink, a stand-in whose ports are virtual) and reads the scale's
 * continuous weight lines ("ST,GS,+  0.250kg\r\n": stable/unstable, gross/net, signed weight and
 * unit), handing each reading to the weight listener. Command replies (0x02 0x55 ... frames) are
 * passed to a waiting sendCommand; a scale that sends none makes commands fail.
 */
public class AclasScaler {

    private static final String TAG = "AclasScaler";

    /** Receives each weight reading. */
    public interface WeightListener {
        void onRcvData(WeightInfoNew weightInfo);
    }

    /** Receives a data dump of the scale. */
    public interface DumpListener {
        void onRcvData(St_PSData data);
    }

    /** One parsed weight line. */
    public static class WeightInfo {
        public double netWeight;
        public double tareWeight;
        public String unit = "kg";
        public boolean isStable;
        public boolean isTare;
        public boolean isOverload;
    }

    /** A weight reading as listeners get it. */
    public class WeightInfoNew {
        public double netWeight;
        public double tareWeight;
        public String unit = "kg";
        public boolean isStable;
        public boolean isTare;
        public boolean isZeroMode;
        public boolean isOverload;

        public WeightInfoNew() {
        }

        public WeightInfoNew(WeightInfo info) {
            netWeight = info.netWeight;
            tareWeight = info.tareWeight;
            unit = info.unit;
            isStable = info.isStable;
            isTare = info.isTare;
            isOverload = info.isOverload;
            isZeroMode = info.netWeight == 0.0;
        }

        public void setData(WeightInfoNew other) {
            netWeight = other.netWeight;
            tareWeight = other.tareWeight;
            unit = other.unit;
            isStable = other.isStable;
            isTare = other.isTare;
            isZeroMode = other.isZeroMode;
            isOverload = other.isOverload;
        }

        /** The net weight in grams. */
        public double getGrams() {
            String u = unit == null ? "kg" : unit.toLowerCase(Locale.US);
            switch (u) {
                case "g":
                    return netWeight;
                case "lb":
                    return netWeight * 453.59237;
                case "oz":
                    return netWeight * 28.349523125;
                default:
                    return netWeight * 1000.0;
            }
        }
    }

    private SerialPortLink device;
    private ReceiveThread receiveThread;
    private HandlerThread handlerThread;
    private ScalerMessageHandler handler;
    private WeightListener weightListener;
    private DumpListener dumpListener;
    private final St_PSData dumpData = new St_PSData();
    private final WeightInfoNew lastWeight = new WeightInfoNew();
    private final byte[] commBuffer = new byte[1024];
    private volatile boolean collectionPaused = false;
    private volatile boolean commandMode = false;
    private volatile boolean tare = false;
    private volatile boolean returnedToZero = false;
    private volatile boolean zeroTracking = false;
    private volatile boolean resetInProgress = false;
    private volatile int protocolState = 0;
    private String testData = "";
    private String scaleInfo = "";
    private boolean debug = false;

    public AclasScaler() {
    }

    // ---------------------------------------------------------------- public API

    public void setWeightListener(WeightListener listener) {
        weightListener = listener;
    }

    public void setDumpListener(DumpListener listener) {
        dumpListener = listener;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setZeroTracking(boolean enabled) {
        zeroTracking = enabled;
    }

    /** Whether the scale returned to zero after a stable load (with zero tracking on). */
    public boolean hasReturnedToZero() {
        return returnedToZero;
    }

    public boolean isTare() {
        return tare;
    }

    /** Opens [portName] and starts reading; false when there is no scale on it. */
    public synchronized boolean AclasConnect(String portName) {
        AclasDisconnect();
        SerialPortLink link = SerialPortLink.open(portName);
        if (link == null) {
            return false;
        }
        device = link;
        handlerThread = new HandlerThread("aclas-scaler");
        handlerThread.start();
        handler = new ScalerMessageHandler(this, handlerThread.getLooper());
        receiveThread = new ReceiveThread(this, null);
        receiveThread.setDaemon(true);
        receiveThread.start();
        return true;
    }

    public synchronized void AclasDisconnect() {
        if (receiveThread != null) {
            receiveThread.shutdown();
            receiveThread = null;
        }
        if (device != null) {
            device.close();
            device = null;
        }
        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
            handler = null;
        }
        collectionPaused = false;
        commandMode = false;
    }

    public boolean isConnected() {
        SerialPortLink link = device;
        return link != null && link.isOpen();
    }

    public String getPortName() {
        SerialPortLink link = device;
        return link == null ? null : link.getPortName();
    }

    /** The scale's serial number, empty when not connected. */
    public String getSerial() {
        SerialPortLink link = device;
        return link == null ? "" : link.getSerial();
    }

    /** Stops handing weight readings to the listener until [AclasResume]. */
    public void AclasPause() {
        collectionPaused = true;
    }

    public void AclasResume() {
        collectionPaused = false;
        if (handler != null) {
            handler.sendEmptyMessage(ScalerMessageHandler.PAUSE_DATA_COLLECTION);
        }
    }

    /** Sets the tare to the load on the scale. */
    public boolean AclasTare() {
        return writeRaw("T\r\n".getBytes(StandardCharsets.US_ASCII));
    }

    /** Sets the scale to zero. */
    public boolean AclasZero() {
        return writeRaw("Z\r\n".getBytes(StandardCharsets.US_ASCII));
    }

    /** Asks the scale for its tare value (it answers with a net weight line). */
    public void AclasReadTareValue() {
        writeRaw("RT\r\n".getBytes(StandardCharsets.US_ASCII));
    }

    /** Reads the unit prices of [plus] from the scale; true when every one was read. */
    public boolean AclasReadPluPrices(ArrayList<St_Plu> plus, long timeoutMs) {
        Future<Boolean> future = FutureThreadPool.submit(new PluPriceTask(this, plus));
        try {
            return Boolean.TRUE.equals(future.get(timeoutMs, TimeUnit.MILLISECONDS));
        } catch (Exception e) {
            future.cancel(true);
            return false;
        }
    }

    // ---------------------------------------------------------------- internals

    private boolean writeRaw(byte[] data) {
        SerialPortLink link = device;
        return link != null && link.writeData(data) == data.length;
    }

    private void logLine(String text) {
        if (debug) {
            Log.d(TAG, text);
        }
    }

    /** Finds the first complete frame in buffer[0, length): a weight line or a 0x02 ... 0x03 frame. */
    private byte[] findFrame(byte[] buffer, int length) {
        for (int start = 0; start < length && start <= 0xFF; start++) {
            byte b = buffer[start];
            if (b == 0x02) {
                for (int end = start + 1; end < length && end - start < 0xFF; end++) {
                    if (buffer[end] == 0x03) {
                        return withPosition(buffer, start, end - start + 1);
                    }
                }
                return null;
            }
            if (b == 'S' || b == 'U' || b == 'O') {
                for (int end = start + 1; end + 1 < length && end - start < 0xFE; end++) {
                    if (buffer[end] == '\r' && buffer[end + 1] == '\n') {
                        return withPosition(buffer, start, end - start + 2);
                    }
                }
                return null;
            }
        }
        return null;
    }

    /** The frame's bytes followed by its start offset and its length (the two trailing bytes). */
    private static byte[] withPosition(byte[] buffer, int start, int length) {
        byte[] out = new byte[length + 2];
        System.arraycopy(buffer, start, out, 0, length);
        out[length] = (byte) start;
        out[length + 1] = (byte) length;
        return out;
    }

    private WeightInfo weightOf(byte[] data) {
        int length = data.length - 2;
        if (length < 8 || (data[0] != 'S' && data[0] != 'U' && data[0] != 'O')) {
            return null;
        }
        String line = new String(data, 0, length, StandardCharsets.US_ASCII).trim();
        String[] parts = line.split(",");
        if (parts.length < 3) {
            return null;
        }
        String value = parts[2].replace(" ", "");
        int unitStart = value.length();
        while (unitStart > 0 && Character.isLetter(value.charAt(unitStart - 1))) {
            unitStart--;
        }
        WeightInfo info = new WeightInfo();
        try {
            info.netWeight = Double.parseDouble(value.substring(0, unitStart));
        } catch (NumberFormatException e) {
            return null;
        }
        info.unit = unitStart < value.length() ? value.substring(unitStart) : "kg";
        info.isStable = "ST".equals(parts[0]);
        info.isOverload = "OL".equals(parts[0]);
        info.isTare = "NT".equals(parts[1]);
        return info;
    }

    // ---------------------------------------------------------------- accessors the SDK's helper classes use

    static boolean changeMode(AclasScaler scaler, int mode, Object unused) {
        if (!scaler.isConnected()) {
            return false;
        }
        switch (mode) {
            case 0:
                // stop handing out weights while commands run
                scaler.collectionPaused = true;
                return true;
            case 1:
                scaler.commandMode = true;
                return true;
            case 2:
                scaler.commandMode = false;
                scaler.collectionPaused = false;
                return true;
            default:
                return false;
        }
    }

    /** A command frame: 0x02, [head], [command], the 4-byte [index], the 4-byte [value], XOR checksum, 0x03. */
    static byte[] buildCommand(AclasScaler scaler, byte head, byte command, int index, int value) {
        byte[] data = new byte[13];
        data[0] = 0x02;
        data[1] = head;
        data[2] = command;
        intToBytes(index, data, 3, 4);
        intToBytes(value, data, 7, 4);
        data[11] = checksum(scaler, data, 1, 10);
        data[12] = 0x03;
        return data;
    }

    private static void intToBytes(int value, byte[] out, int offset, int length) {
        for (int i = 0; i < length; i++) {
            out[offset + i] = (byte) (value >> (8 * (length - 1 - i)));
        }
    }

    /** Sends [data] and waits for the reply, trying up to [tries] times. */
    static byte[] sendCommand(AclasScaler scaler, int tries, byte[] data) {
        ReceiveThread thread = scaler.receiveThread;
        if (thread == null) {
            return null;
        }
        for (int i = 0; i < Math.max(1, tries); i++) {
            thread.resetResponse();
            if (!scaler.writeRaw(data)) {
                return null;
            }
            byte[] reply = thread.waitForResponse(300, false);
            if (reply != null) {
                return reply;
            }
        }
        return null;
    }

    /** XOR of data[from, from + count). */
    static byte checksum(AclasScaler scaler, byte[] data, int from, int count) {
        byte sum = 0;
        for (int i = from; i < from + count && i < data.length; i++) {
            sum ^= data[i];
        }
        return sum;
    }

    static int bytesToInt(AclasScaler scaler, byte[] data, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    static int byteToInt(AclasScaler scaler, byte b) {
        return b & 0xFF;
    }

    static void log(AclasScaler scaler, String text) {
        scaler.logLine(text);
    }

    static String bytesToHexString(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length && i < data.length; i++) {
            sb.append(String.format(Locale.US, "%02X", data[i]));
        }
        return sb.toString();
    }

    static ReceiveThread getReceiveThread(AclasScaler scaler) {
        return scaler.receiveThread;
    }

    static void setCollectionPaused(AclasScaler scaler, boolean paused) {
        scaler.collectionPaused = paused;
    }

    static String getTestData(AclasScaler scaler) {
        return scaler.testData;
    }

    static void writeTestData(AclasScaler scaler, String data) {
        if (data != null && !data.isEmpty()) {
            scaler.writeRaw(data.getBytes(StandardCharsets.US_ASCII));
        }
    }

    static byte[] getCommBuffer(AclasScaler scaler) {
        return scaler.commBuffer;
    }

    static SerialPortLink getDevice(AclasScaler scaler) {
        SerialPortLink link = scaler.device;
        return link != null ? link : CLOSED;
    }

    /** What a stopped receive thread reads from after a disconnect: nothing. */
    private static final SerialPortLink CLOSED = SerialPortLink.closed();

    static byte[] parseFrame(AclasScaler scaler, byte[] buffer, int length, Integer head, Integer offset) {
        return scaler.findFrame(buffer, length);
    }

    static boolean isCommandMode(AclasScaler scaler) {
        return scaler.commandMode;
    }

    static void setCommandMode(AclasScaler scaler, boolean commandMode) {
        scaler.commandMode = commandMode;
    }

    /** An information reply (0x12 ...): kept as the scale's info text. */
    static void processInfoResponse(AclasScaler scaler, byte[] data) {
        scaler.scaleInfo = new String(data, 1, Math.max(0, data.length - 3), StandardCharsets.US_ASCII).trim();
    }

    /** A data dump reply; the stand-in scale sends none, so nothing is parsed. */
    static boolean parseDump(AclasScaler scaler, byte[] data, St_PSData dump) {
        return false;
    }

    static St_PSData getDumpData(AclasScaler scaler) {
        return scaler.dumpData;
    }

    static DumpListener getDumpListener(AclasScaler scaler) {
        return scaler.dumpListener;
    }

    static WeightInfo parseWeight(AclasScaler scaler, byte[] data) {
        return scaler.weightOf(data);
    }

    static int getProtocolState(AclasScaler scaler) {
        return scaler.protocolState;
    }

    static void setProtocolState(AclasScaler scaler, int state) {
        scaler.protocolState = state;
    }

    /** The weight listener while collection runs; null while it is paused. */
    static WeightListener getWeightListener(AclasScaler scaler) {
        return scaler.collectionPaused ? null : scaler.weightListener;
    }

    static void setTare(AclasScaler scaler, boolean tare) {
        scaler.tare = tare;
    }

    static boolean isZeroTrackingEnabled(AclasScaler scaler) {
        return scaler.zeroTracking;
    }

    static WeightInfoNew getLastWeight(AclasScaler scaler) {
        return scaler.lastWeight;
    }

    static void setReturnedToZero(AclasScaler scaler, boolean returned) {
        scaler.returnedToZero = returned;
    }

    static boolean isResetInProgress(AclasScaler scaler) {
        return scaler.resetInProgress;
    }
}
