// Stand-in for the Xprinter SDK's device channel interface (here in package `channel`; SDK not
// served). printer.port.PrinterPort and its subclasses implement it.
package channel;

import java.util.List;

public interface TspChannel {
    boolean isConnected();

    void connect(String address, IConnectListener listener);

    void sendDataList(List<byte[]> data);

    void sendData(byte[] data);

    void close();
}
