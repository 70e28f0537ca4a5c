// Stand-in for the Xprinter SDK's connect listener (here in package `channel`; SDK not served).
// code: 0 connected, -1 open failed, 3 not connected / interrupted, 4 write failed or link lost.
package channel;

public interface IConnectListener {
    void onStatus(int code, String address, String message);
}
