// Stand-in for the Xprinter SDK's connection factory (POSConnect; here channel.TspChannelFactory;
// SDK not served). Holds the application context and the executors the ports use, and makes a port
// for a channel id: 1 USB (device name), 2 Bluetooth (MAC), 3 LAN ("host" or "host,port"),
// 4 serial ("path,baudrate").
package channel;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import printer.port.BluetoothPort;
import printer.port.EthernetPort;
import printer.port.PrinterPort;
import printer.port.SerialPort;

public final class TspChannelFactory {
    public static final int DEVICE_TYPE_USB = 1;
    public static final int DEVICE_TYPE_BLUETOOTH = 2;
    public static final int DEVICE_TYPE_ETHERNET = 3;
    public static final int DEVICE_TYPE_SERIAL = 4;

    public static Context context;
    public static final ExecutorService ioExecutor = Executors.newCachedThreadPool();
    public static final ExecutorService callbackExecutor = Executors.newSingleThreadExecutor();

    // PrinterPort waits (length - 120) ms after closing a port before the next one may open.
    private static final String DELAY_TEXT = new String(new char[120 + 200]).replace('\0', ' ');

    private TspChannelFactory() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The TCP port LAN printers listen on: the system property "orderpin.printer.port" (or the
     * environment variable ORDERPIN_PRINTER_PORT), 9100 when unset. Runs and tests point it at the
     * printer stand-in.
     */
    public static int lanPort() {
        String value = System.getProperty("orderpin.printer.port");
        if (value == null || value.isEmpty()) value = System.getenv("ORDERPIN_PRINTER_PORT");
        try {
            return value == null || value.isEmpty() ? 9100 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 9100;
        }
    }

    /**
     * The /24 network printer searches probe, as its first three octets ("192.168.1"): the system
     * property "orderpin.printer.subnet" (or the environment variable ORDERPIN_PRINTER_SUBNET);
     * null when unset, and then the device's own network is searched. Runs and tests set it to
     * "127.0.0" for the printer stand-in.
     */
    public static String lanSubnet() {
        String value = System.getProperty("orderpin.printer.subnet");
        if (value == null || value.isEmpty()) value = System.getenv("ORDERPIN_PRINTER_SUBNET");
        if (value == null || value.trim().isEmpty()) return null;
        value = value.trim();
        return value.endsWith(".") ? value.substring(0, value.length() - 1) : value;
    }

    public static String getDelayText() {
        return DELAY_TEXT;
    }

    public static TspChannel getChannel(int channelId) {
        switch (channelId) {
            case DEVICE_TYPE_USB:
                return new UsbPort();
            case DEVICE_TYPE_BLUETOOTH:
                return new BluetoothPort();
            case DEVICE_TYPE_ETHERNET:
                return new EthernetPort();
            case DEVICE_TYPE_SERIAL:
                return new SerialPort();
            default:
                throw new IllegalArgumentException("Unknown channel " + channelId);
        }
    }

    /** Port on a USB printer, found by its device name, written through its bulk OUT endpoint. */
    public static class UsbPort extends PrinterPort {
        private android.hardware.usb.UsbDeviceConnection connection;
        private android.hardware.usb.UsbInterface usbInterface;
        private android.hardware.usb.UsbEndpoint outEndpoint;

        @Override
        public boolean isConnected() {
            return opened && connection != null;
        }

        @Override
        public result.PortResult openPort(String address) {
            android.hardware.usb.UsbManager manager =
                    (android.hardware.usb.UsbManager) context.getSystemService(Context.USB_SERVICE);
            android.hardware.usb.UsbDevice device = manager == null ? null : manager.getDeviceList().get(address);
            if (device == null) {
                return new result.PortResult(net.posprinter.status.PortStatus.OpenPortFailed, "USB device not found !\n");
            }
            if (!manager.hasPermission(device)) {
                return new result.PortResult(net.posprinter.status.PortStatus.OpenPortFailed, "No USB permission !\n");
            }
            for (int i = 0; i < device.getInterfaceCount() && outEndpoint == null; i++) {
                android.hardware.usb.UsbInterface intf = device.getInterface(i);
                for (int e = 0; e < intf.getEndpointCount(); e++) {
                    android.hardware.usb.UsbEndpoint ep = intf.getEndpoint(e);
                    if (ep.getType() == android.hardware.usb.UsbConstants.USB_ENDPOINT_XFER_BULK
                            && ep.getDirection() == android.hardware.usb.UsbConstants.USB_DIR_OUT) {
                        usbInterface = intf;
                        outEndpoint = ep;
                        break;
                    }
                }
            }
            if (outEndpoint == null) {
                return new result.PortResult(net.posprinter.status.PortStatus.OpenPortFailed, "No bulk out endpoint !\n");
            }
            connection = manager.openDevice(device);
            if (connection == null || !connection.claimInterface(usbInterface, true)) {
                return new result.PortResult(net.posprinter.status.PortStatus.OpenPortFailed, "Open USB device failed !\n");
            }
            opened = true;
            return new result.PortResult(net.posprinter.status.PortStatus.OpenPortSuccess, "Open USB port success !\n");
        }

        @Override
        public result.PortResult writeBytes(byte[] bytes, int offset, int byteCount) {
            if (!opened || connection == null) {
                return new result.PortResult(net.posprinter.status.PortStatus.WriteDataFailed, "USB port was close !\n");
            }
            byte[] chunk = new byte[byteCount];
            System.arraycopy(bytes, offset, chunk, 0, byteCount);
            int sent = connection.bulkTransfer(outEndpoint, chunk, byteCount, 3000);
            if (sent < 0) {
                return new result.PortResult(net.posprinter.status.PortStatus.WriteDataFailed, "USB write failed !\n");
            }
            return new result.PortResult(net.posprinter.status.PortStatus.WriteDataSuccess, "Send " + sent + " bytes .\n", sent);
        }

        @Override
        public void closePort() {
            opened = false;
            if (connection != null) {
                if (usbInterface != null) connection.releaseInterface(usbInterface);
                connection.close();
            }
            connection = null;
            usbInterface = null;
            outEndpoint = null;
        }
    }
}
