/*
 * Serial transport for PrinterPort built on SerialControl. openPort takes an address made of a
 * device path and a number separated by a comma, opens the device and keeps its streams;
 * writeBytes writes to the output stream, and closePort closes the streams and the control.
 * isConnected reports only the inherited opened flag, which a failed write also clears.
 */
package printer.port;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import log.Logger;
import net.posprinter.serial.SerialControl;
import net.posprinter.status.PortStatus;
import result.PortResult;

public class SerialPort extends PrinterPort {

    public SerialControl serialControl;
    public OutputStream outputStream;
    public InputStream inputStream;

    @Override
    public boolean isConnected() {
        return opened;
    }

    @Override
    public PortResult openPort(String s) {
        try {
            String[] arry = s.split(",");
            // An address without a comma yields one field and OpenPortFailed; a non-numeric second
            // field throws and is caught below.
            if (arry.length < 2) {
                return new PortResult(PortStatus.OpenPortFailed, "info Format error!");
            }
            serialControl = new SerialControl(new File(arry[0]), Integer.parseInt(arry[1]), 0);
            outputStream = serialControl.getOutputStream();
            inputStream = serialControl.getInputStream();
            opened = true;
        } catch (Exception e) {
            Logger.error("SerialPort", "OpenPort Exception:" + e.getMessage());
            e.printStackTrace();
            return new PortResult(PortStatus.OpenPortFailed, e.getMessage());
        }
        return new PortResult(PortStatus.OpenPortSuccess, "Open Serial port success !\n");
    }


    @Override
    public PortResult writeBytes(byte[] bytes, int offset, int byteCount) {
        //数据发送
        if (opened) {
            try {
                outputStream.write(bytes, offset, byteCount);
            } catch (IOException e) {
                Logger.error("SerialPort", "Write2 Exception:" + e.getMessage());
                // Clearing opened makes later writes fail at once with the closed message and
                // makes isConnected report false.
                opened = false;
                return new PortResult(PortStatus.WriteDataFailed, e.toString());
            }
            return new PortResult(PortStatus.WriteDataSuccess, "Send " + byteCount + " bytes .\n", byteCount);
        } else {
            return new PortResult(PortStatus.WriteDataFailed, "serial port was closed !\n");
        }
    }


    @Override
    public void closePort() {
        if (outputStream != null) {
            // opened is cleared only when an output stream exists, which is only after a
            // successful open. Each stream is closed in its own try, so one failure does not skip
            // the other.
            opened = false;
            try {
                outputStream.close();
            } catch (IOException e) {
                Logger.error("SerialPort", "ClosePort1 Exception:" + e.getMessage());
                e.printStackTrace();
            }
            outputStream = null;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.error("SerialPort", "ClosePort2 Exception:" + e.getMessage());
                e.printStackTrace();
            }
            inputStream = null;
        }
        if (serialControl != null) {
            serialControl.close();
            serialControl = null;
        }
    }

}
