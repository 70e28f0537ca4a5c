// Stand-in for the Xprinter SDK's net.posprinter.serial.SerialControl (SDK not served). The SDK opens
// the tty through native code that also sets the baud rate; this stand-in opens the device file for
// reading and writing and keeps the rate only as a value.
package net.posprinter.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialControl {
    private final File device;
    private final int baudRate;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;

    public SerialControl(File device, int baudRate, int flags) throws IOException {
        this.device = device;
        this.baudRate = baudRate;
        outputStream = new FileOutputStream(device);
        inputStream = new FileInputStream(device);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void close() {
        try {
            if (inputStream != null) inputStream.close();
        } catch (IOException ignored) {
        }
        try {
            if (outputStream != null) outputStream.close();
        } catch (IOException ignored) {
        }
        inputStream = null;
        outputStream = null;
    }
}
