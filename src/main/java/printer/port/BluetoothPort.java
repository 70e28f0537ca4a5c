/*
 * Bluetooth transport for PrinterPort. openPort checks the device address, opens an RFCOMM socket
 * and keeps its streams; writeBytes writes to the socket stream, and closePort tears everything
 * down. After a successful connect, a broadcast receiver turns an ACL disconnect or the adapter
 * powering off into a status callback and reportError, which closes the port. The inherited opened
 * flag is the shared state: it is set only after the socket connects, refreshed from the socket in
 * isConnected, and cleared first in closePort.
 */
package printer.port;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import channel.TspChannelFactory;
import log.Logger;
import net.posprinter.status.PortStatus;
import result.PortResult;

public class BluetoothPort extends PrinterPort {

    /**
     * Fixed service UUID passed to createInsecureRfcommSocketToServiceRecord, the same for every
     * device.
     */
    public final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    //蓝牙端口
    public BluetoothAdapter mAdapter = null;
    //远程蓝牙设备
    public BluetoothDevice mRmetoeDevice = null;
    //每一个要通信的蓝牙设备都会有一个 socket 对象，蓝牙设备之间的数据流交换也是通过 socket 对象进行
    public BluetoothSocket mSocket = null;
    //数据输出流
    public OutputStream mOutput = null;
    //数据输入流
    public InputStream mInput = null;

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth, and openPort checks for that.
     */
    public BluetoothPort() {
        super();
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }


    /**
     * 蓝牙连接状态判断
     *
     * @return
     */
    @Override
    public boolean isConnected() {
        // The socket is checked only while opened is true, so mSocket is not touched before a
        // successful openPort. Once the socket reports a disconnect, the flag stays false until
        // the next open.
        if (opened) {
            //确保连接还有效
            opened = mSocket.isConnected();
        }
        return opened;
    }

    /**
     * address = 12:23:45:23:45:67
     * @param address
     * @return OpenPortFailed,OpenPortSuccess
     */
    @Override
    public PortResult openPort(String address) {
        // Malformed addresses are rejected before the adapter is touched; the check expects the
        // colon-separated form shown above, with uppercase hex letters.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            Logger.info("BluetoothPort", "OpenPort PortInfo error !:" + address);
            return new PortResult(PortStatus.OpenPortFailed, "PortInfo error !\n");
        }
        try {
            if (mAdapter == null) {
                Logger.info("BluetoothPort", "OpenPort Not Bluetooth adapter !");
                return new PortResult(PortStatus.OpenPortFailed, "Not Bluetooth adapter !\n");
            }
            if (!mAdapter.isEnabled()) {
                Logger.info("BluetoothPort", "OpenPort Bluetooth adapter was closed !");
                return new PortResult(PortStatus.OpenPortFailed, "Bluetooth adapter was closed !\n");
            }
            // A running discovery scan slows the RFCOMM connect, so it is stopped first.
            mAdapter.cancelDiscovery();
            //创建远程蓝牙
            mRmetoeDevice = mAdapter.getRemoteDevice(address);
            //跟蓝牙设备建立通信
            mSocket = mRmetoeDevice.createInsecureRfcommSocketToServiceRecord(sppUuid);
            // This blocks until the link is up or it throws; any exception here goes to the catch
            // and returns OpenPortFailed with opened still false.
            mSocket.connect();
            mOutput = null;
            mOutput = mSocket.getOutputStream();
            mInput = null;
            mInput = mSocket.getInputStream();
            opened = true;
            // The receiver is registered only after a successful connect. closePort unregisters
            // it, and when open had failed that unregister throws and is only logged.
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // From API 33 the call takes an explicit export flag; older releases use the
            // two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                TspChannelFactory.getContext().registerReceiver(stateReceiver, filter,   Context.RECEIVER_EXPORTED);
            } else {
                TspChannelFactory.getContext().registerReceiver(stateReceiver, filter);
            }
        } catch (Exception e) {
            Logger.error("BluetoothPort", "OpenPort Exception:" + e.getMessage());
            return new PortResult(PortStatus.OpenPortFailed, e.toString());
        }
        return new PortResult(PortStatus.OpenPortSuccess, "Open bluetooth port success !\n");
}

    /**
     * Matches ACL disconnects against the inherited address field, the address of the latest
     * connect.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Disconnects of any device arrive here; only the one matching the address
                    // from the last connect is reported. Status code 7 goes out first, then
                    // reportError sends status 4 and closes the port.
                    if (address.equals(device.getAddress())) {
                        Logger.info("BluetoothPort", "ACTION_ACL_DISCONNECTED");
                        notifyStatus(7, "BLUETOOTH ACL DISCONNECTED");
                        reportError("BLUETOOTH DETACHED");
                    }
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // 在此处处理蓝牙状态的变化
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        // Only STATE_TURNING_OFF is handled, so this fires before the adapter
                        // reaches the off state; other adapter states are ignored.
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Logger.info("BluetoothPort", "STATE_TURNING_OFF");
                            notifyStatus(7, "BLUETOOTH STATE TURNING OFF");
                            reportError("BLUETOOTH DETACHED");
                            break;
                            //这里也有几个状态需要判断
                    }
                    break;
            }
        }
    };

    /**
     * @param buffer    要发送的数据
     * @param offset    在发送数据之前的偏移
     * @param byteCount 最大 发送的字节的个数
     * @return 发送结果
     */
    @Override
    public PortResult writeBytes(byte[] buffer, int offset, int byteCount) {
        //数据发送
        if (opened && mSocket.isConnected() && mOutput != null) {
            // Bytes go straight to the socket stream with no length check, and writeChunked in
            // PrinterPort limits each call to 512 bytes. Any exception becomes WriteDataFailed, on
            // which the callers close the port.
            try {
                mOutput.write(buffer, offset, byteCount);
            } catch (Exception e) {
                Logger.error("BluetoothPort", "Write2 Exception:" + e.getMessage());
                return new PortResult(PortStatus.WriteDataFailed, e.toString());
            }
            return new PortResult(PortStatus.WriteDataSuccess, "Send " + byteCount + " bytes .\n", byteCount);
        } else {
            Logger.error("BluetoothPort", "Write2 port was close");
            return new PortResult(PortStatus.WriteDataFailed, "bluetooth port was close !\n");
        }
    }


    @Override
    public void closePort() {
        try {
            // opened is cleared first so isConnected and writeBytes stop using the socket.
            // Flushing pushes buffered bytes out before the socket closes, and the receiver is
            // unregistered last.
            opened = false;
            if (mOutput != null) {
                mOutput.flush();
            }
            if (mSocket != null) {
                mSocket.close();
            }
            mOutput = null;
            mInput = null;
            TspChannelFactory.getContext().unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            Logger.error("BluetoothPort", "ClosePort Exception:" + e.getMessage());
        }
    }

}
