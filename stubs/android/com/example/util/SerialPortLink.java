// Stand-in for the USB/serial link of the Aclas scale SDK (the vendor's jar and a real scale can't
// be had). Ports are virtual: a test or a run attaches one (attach), the scale's output is written
// into it (feed, or feedWeight for one weight line), and the app's scale code opens the port and
// reads those bytes back; what the app sends to the scale is kept (written). Weight lines have the
// common continuous-output form "ST,GS,+  0.250kg\r\n": ST stable / US unstable / OL overload,
// GS gross / NT net (a tare is set), a signed number and its unit (kg, g, lb or oz).
package com.example.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SerialPortLink {

    /** One virtual port: what the scale sends (unread part) and what it was sent. */
    private static final class Port {
        final String name;
        final String serial;
        final ByteArrayOutputStream toHost = new ByteArrayOutputStream();
        final ByteArrayOutputStream fromHost = new ByteArrayOutputStream();
        int readPos = 0;

        Port(String name, String serial) {
            this.name = name;
            this.serial = serial;
        }
    }

    private static final Map<String, Port> PORTS = new ConcurrentHashMap<>();

    /** Plugs in a scale on [name] with the serial number [serial]. */
    public static void attach(String name, String serial) {
        PORTS.put(name, new Port(name, serial));
    }

    /** Unplugs the scale on [name]; an open link to it then reads nothing and reports closed. */
    public static void detach(String name) {
        Port port = PORTS.remove(name);
        if (port != null) {
            synchronized (port) {
                port.notifyAll();
            }
        }
    }

    /** The names of the plugged-in ports, sorted. */
    public static List<String> listPorts() {
        List<String> names = new ArrayList<>(PORTS.keySet());
        java.util.Collections.sort(names);
        return names;
    }

    /** The scale on [name] sends [data]. */
    public static void feed(String name, byte[] data) {
        Port port = PORTS.get(name);
        if (port == null) {
            return;
        }
        synchronized (port) {
            port.toHost.write(data, 0, data.length);
            port.notifyAll();
        }
    }

    /** The scale on [name] sends one weight line: [kilograms] (negative allowed), [stable], [net]. */
    public static void feedWeight(String name, double kilograms, boolean stable, boolean net) {
        feed(name, weightLine(kilograms, stable, net).getBytes(StandardCharsets.US_ASCII));
    }

    /** The weight line the scale sends for [kilograms]. */
    public static String weightLine(double kilograms, boolean stable, boolean net) {
        String number = String.format(Locale.US, "%8.3f", Math.abs(kilograms));
        return (stable ? "ST" : "US") + "," + (net ? "NT" : "GS") + "," + (kilograms < 0 ? "-" : "+") + number + "kg\r\n";
    }

    /** Everything the app has sent to the scale on [name]. */
    public static byte[] written(String name) {
        Port port = PORTS.get(name);
        if (port == null) {
            return new byte[0];
        }
        synchronized (port) {
            return port.fromHost.toByteArray();
        }
    }

    /** Opens the port [name]; null when nothing is plugged in there. */
    public static SerialPortLink open(String name) {
        Port port = name == null ? null : PORTS.get(name);
        return port == null ? null : new SerialPortLink(port);
    }

    /** A link that is closed from the start (reads -1, writes nothing). */
    public static SerialPortLink closed() {
        SerialPortLink link = new SerialPortLink(new Port("", ""));
        link.open = false;
        return link;
    }

    private final Port port;
    private volatile boolean open = true;

    private SerialPortLink(Port port) {
        this.port = port;
    }

    public String getPortName() {
        return port.name;
    }

    public String getSerial() {
        return port.serial;
    }

    /** Whether the link is open and its scale still plugged in. */
    public boolean isOpen() {
        return open && PORTS.get(port.name) == port;
    }

    /**
     * Reads up to [length] bytes into [buffer], waiting at most [timeoutMs] for some to arrive;
     * returns the count, 0 on timeout, -1 once closed or unplugged.
     */
    public int readData(byte[] buffer, int length, int timeoutMs) {
        synchronized (port) {
            long deadline = System.currentTimeMillis() + timeoutMs;
            while (isOpen() && port.toHost.size() - port.readPos <= 0) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return 0;
                }
                try {
                    port.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
            }
            if (!isOpen()) {
                return -1;
            }
            byte[] all = port.toHost.toByteArray();
            int count = Math.min(length, all.length - port.readPos);
            System.arraycopy(all, port.readPos, buffer, 0, count);
            port.readPos += count;
            if (port.readPos == all.length) {
                port.toHost.reset();
                port.readPos = 0;
            }
            return count;
        }
    }

    /** Sends [data] to the scale; returns the count, -1 when closed. */
    public int writeData(byte[] data) {
        if (!isOpen()) {
            return -1;
        }
        synchronized (port) {
            port.fromHost.write(data, 0, data.length);
        }
        return data.length;
    }

    public void close() {
        open = false;
        synchronized (port) {
            port.notifyAll();
        }
    }
}
