/*
 * TCP transport for PrinterPort. openPort resolves a host, connects a socket with a timeout and
 * keeps its streams; writeBytes writes to the socket stream, and closePort shuts down the output
 * and closes the streams and the socket. When no Ethernet link is up at connect time, a Wi-Fi
 * network-state receiver is registered, and a Wi-Fi disconnect is reported through reportError,
 * which closes the port. The inherited opened flag guards each use of the socket, which closePort
 * sets to null.
 */
package printer.port;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import channel.TspChannelFactory;
import log.Logger;
import net.posprinter.status.PortStatus;
import result.PortResult;

public class EthernetPort extends PrinterPort {


    /**
     * Replaced by a new Socket on each openPort, because a closed Socket cannot be reconnected.
     */
    public Socket socket = new Socket();
    public InetAddress remoteAddress;
    //数据输入输出流
    public OutputStream outputStream;
    public InputStream inputStream;

    // 连接状态是否有效
    @Override
    public boolean isConnected() {
        // opened is checked first because closePort leaves socket null.
        if (opened) {
            //确保连接还有效
            opened = socket.isConnected();
        }
        return opened;
    }

    @Override
    public PortResult openPort(String s) {

        // The default port comes from the factory; an address of the form host,port overrides it,
        // so "host,4000" connects to port 4000 on host.
        int port = TspChannelFactory.lanPort();
        try {
            if (s.contains(",")) {
                String[] info = s.split(",");
                s = info[0];
                // A non-numeric port throws NumberFormatException, and so does getByName for a
                // host it cannot resolve; both are caught below and return PortInfo error.
                port = Integer.parseInt(info[1]);
            }
            remoteAddress = InetAddress.getByName(s);

        } catch (Exception e) {
            Logger.error("EthernetPort", "OpenPort1 " + e.getMessage());
            return new PortResult(PortStatus.OpenPortFailed, "PortInfo error !\n");
        }

        try {
            InetSocketAddress address = new InetSocketAddress(remoteAddress, port);
            socket = new Socket();
            // Waits at most 3000 ms; a timeout throws and returns OpenPortFailed.
            socket.connect(address, 3000);
            // 4 * 1020 asks for a 4080-byte send buffer; the system may adjust the size.
            socket.setSendBufferSize(4 * 1020);
            if (outputStream != null) {
                outputStream = null;
            }
            outputStream = socket.getOutputStream();
            if (inputStream != null) {
                inputStream = null;
            }
            inputStream = socket.getInputStream();
            opened = true;
            // The Wi-Fi receiver is registered only when no Ethernet network is connected, so a
            // link over Ethernet gets no disconnect watch here.
            if (!isEthernetConnected()) {
                IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    TspChannelFactory.getContext().registerReceiver(wifiReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    TspChannelFactory.getContext().registerReceiver(wifiReceiver, filter);
                }
            }
        } catch (Exception e) {
            Logger.error("EthernetPort", "OpenPort2 " + e.getMessage());
            return new PortResult(PortStatus.OpenPortFailed, e.toString());
        }

        return new PortResult(PortStatus.OpenPortSuccess, "Open ethernet port success !\n");
    }

    public final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                // Only the DISCONNECTED state triggers reportError. The event is not matched
                // against the printer's address, so any Wi-Fi drop closes the port.
                if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {

                    Logger.error("EthernetPort", "NETWORK_STATE_CHANGED_ACTION " + networkInfo.getState());

                    reportError("WIFI INTERRUPT");
                }
            }
        }
    };

    @Override
    public PortResult writeBytes(byte[] bytes, int offset, int byteCount) {
        //数据发送
        if (opened && outputStream != null && socket.isConnected()) {
            try {
                // writeChunked keeps byteCount at most 512. A failure maps to WriteDataFailed and
                // leaves opened unchanged here.
                outputStream.write(bytes, offset, byteCount);
            } catch (Exception e) {
                Logger.error("EthernetPort", "Write2 fail:" + e.getMessage());
                return new PortResult(PortStatus.WriteDataFailed, e.toString());
            }
            return new PortResult(PortStatus.WriteDataSuccess, "Send " + byteCount + " bytes .\n", byteCount);
        } else {
            Logger.error("EthernetPort", "Write2 fail connect is close");
            return new PortResult(PortStatus.WriteDataFailed, "Ethernet port was close !\n");
        }
    }


    @Override
    public void closePort() {

        // Each resource is closed in its own try, so a failure in one does not skip the rest.
        opened = false;
        try {
            if (outputStream != null) {
                outputStream.flush();
                // Shutting down output after the flush sends the end of stream to the peer before
                // the socket closes.
                socket.shutdownOutput();
                outputStream.close();
                outputStream = null;
            }
        } catch (Exception e) {
            Logger.error("EthernetPort", "ClosePort mOutput exception:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("EthernetPort", "ClosePort mInput exception:" + e.getMessage());
        }

        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("EthernetPort", "ClosePort 9100 exception:" + e.getMessage());
        }
        //取消广播注册
        try {
            // The receiver may never have been registered, when Ethernet was connected or the open
            // failed; unregistering then throws, and the empty catch discards the exception.
            Thread.sleep(50);
            TspChannelFactory.getContext().unregisterReceiver(wifiReceiver);
        } catch (Exception e) {
        }
    }

    public final boolean isEthernetConnected() {
        // Queries the Ethernet network through the NetworkInfo API; when there is no Ethernet
        // interface the result is null and counts as not connected.
        ConnectivityManager connManager = (ConnectivityManager) TspChannelFactory.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        return (info != null && info.isConnected());

    }
}
