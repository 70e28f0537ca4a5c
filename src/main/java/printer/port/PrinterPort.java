/*
 * Base class for the transport ports: it holds connection state and maps the TspChannel calls onto
 * a subclass's openPort, writeBytes and closePort. connect opens the port on the io executor and,
 * on success, starts a SendLoop thread; sendData and sendDataList put arrays on sendQueue, which
 * that thread drains through writeChunked. Write failures and transport errors go through
 * reportError, which sends status 4 and closes the port. Callbacks run on the callback executor
 * unless syncMode is set; then callbacks and writes run on the caller's thread. The opened flag is
 * written from several threads and checked before sending.
 */
package printer.port;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import channel.IConnectListener;
import channel.TspChannel;
import channel.TspChannelFactory;
import log.Logger;
import net.posprinter.status.PortStatus;
import result.PortResult;
import task.Task;

public abstract class PrinterPort implements TspChannel {

    //连接状态的回调
    public IConnectListener connectListener;
    //连接状态
    public boolean opened = false;
    // 要发送的数据列表
    public final LinkedBlockingQueue<byte[]> sendQueue = new LinkedBlockingQueue<>();
    // 数据处理线程
    public Thread workerThread;
    //连接端口标记
    public String address = "";
    /**
     * When true and syncMode is off, sendData and sendDataList keep arrays in cachedData instead
     * of sending them.
     */
    public boolean cacheEnabled = false;
    public final List<byte[]> cachedData = new ArrayList<>();
    public boolean syncMode = false;
    /**
     * Time of the last "connect first" warning, shared by sendList and sendOrQueue so that warning
     * goes out at most once every 2000 ms.
     */
    public long lastWarnTime = 0;
    public boolean isClosing = false;

    /**
     * 连接端口，此方法会在子线程中执行
     *
     * @param address 端口的地址
     * @return 连接端口的返回值
     */
    public abstract PortResult openPort(String address);

    /**
     * 发送数据，此方法会在子线程中执行
     *
     * @param bytes     数据
     * @param offset    偏移值
     * @param byteCount 数据长度
     * @return 发送结果返回值
     */
    public abstract PortResult writeBytes(byte[] bytes, int offset, int byteCount);

    /**
     * 关闭端口
     */
    public abstract void closePort();

    @Override
    public void connect(String address, IConnectListener iConnectListener) {
        Logger.info("PrinterPort", "connect IConnectListener：" + address);
        // Each connect resets syncMode to the queued mode. A port that is still open is closed
        // first, and in this mode that close runs on the io executor.
        syncMode = false;
        //open之前先close一下
        if (this.opened) close();
        // Each connect records its address, which status callbacks and the Bluetooth
        // disconnect filter then use.
        this.address = address;
        this.connectListener = iConnectListener;
        // openPort can block on a socket connect, so it runs off the caller's thread; its result
        // alone decides the status callback.
        TspChannelFactory.ioExecutor.execute(() -> {
            PortResult opened = openPort(address);
            handleOpenResult(opened);
        });
    }

    @Override
    public void sendDataList(List<byte[]> data) {
        if (cacheEnabled && !syncMode) {
            cachedData.addAll(data);
        } else {
            sendList(data);
        }
    }

    @Override
    public void sendData(byte[] data) {
        if (cacheEnabled && !syncMode) {
            cachedData.add(data);
        } else {
            sendOrQueue(data);
        }
    }

    @Override
    public void close() {
        Logger.info("PrinterPort", "close");
        opened = false;
        if (syncMode) {
            //sync模式直接关闭
            closeSync();
        } else {
            if (!sendQueue.isEmpty()) {
                Logger.info("PrinterPort", "DATA IS NOT EMPTY");
            }
            TspChannelFactory.ioExecutor.execute(this::closeDelayed);
        }
    }

    private void closeDelayed() {
        // Closes at once, then sleeps on the io executor thread for the length of the delay text
        // minus 120 milliseconds.
        closeSync();
        try {
            long delay = TspChannelFactory.getDelayText().length() - 120;
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public final void sendList(List<byte[]> data) {
        if (opened) {
            for (byte[] d : data) {
                if (syncMode) {
                    //同步发送，阻塞的
                    sendSync(d);
                } else {
                    sendOrQueue(d);
                }
            }
        } else {
            // With the port closed, any queued data is dropped as well as this list.
            sendQueue.clear();
            if (System.currentTimeMillis() - lastWarnTime > 2000) {
                lastWarnTime = System.currentTimeMillis();
                notifyStatus(3, "Please connect the device first");
            }
        }
    }

    public void handleOpenResult(PortResult opened) {
        // The SendLoop thread starts only after a successful open in queued mode.
        // OpenPortRequestPermission produces no callback at all.
        if (opened.getStatus() == PortStatus.OpenPortSuccess) {
            Logger.info("PrinterPort", "connectResult CONNECT_SUCCESS");
            String message = opened.getMessage();

            if (!syncMode) {
                //开启线程
                workerThread = new Thread(new SendLoop());
                workerThread.start();
                //连接完成
            }
            notifyStatus(0, message);
        } else if (opened.getStatus() != PortStatus.OpenPortRequestPermission) {
            Logger.info("PrinterPort", "connectResult CONNECT_FAIL");
            notifyStatus(-1, opened.getMessage());
        }
    }


    public final void sendOrQueue(byte[] data) {
        if (opened) {
            if (syncMode) {
                sendSync(data);
            } else {
                try {
                    // put does not block on an unbounded LinkedBlockingQueue; it throws only if
                    // this thread is interrupted, which is reported and closes the port.
                    sendQueue.put(data);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    notifyStatus(3, e.getMessage());
                    close();
                }
            }
        } else {
            Logger.info("PrinterPort", "startSend port is close");
            if (System.currentTimeMillis() - lastWarnTime > 2000) {
                lastWarnTime = System.currentTimeMillis();
                notifyStatus(3, "Please connect the device first");
            }
        }

    }

    public void notifyStatus(int code, final String message) {
        // In queued mode the listener and address are read when the callback runs rather than when
        // notifyStatus is called, so a callback queued before a reconnect sees the new values.
        if (syncMode) {
            if (connectListener != null) {
                connectListener.onStatus(code, address, message);
            }
        } else {
            TspChannelFactory.callbackExecutor.execute(() -> {
                if (connectListener != null) {
                    connectListener.onStatus(code, address, message);
                }
            });
        }
    }

    /**
     * 同步关闭端口
     */
    public void closeSync() {
        opened = false;
        Logger.info("PrinterPort", "closeSync");
        closePort();
        if (workerThread != null) {
            // Interrupting the worker wakes it from the blocking sendQueue.take(), which throws
            // InterruptedException and ends SendLoop.
            workerThread.interrupt();
            workerThread = null;
        }
        sendQueue.clear();
    }

    public void reportError(final String error) {
        if (syncMode) {
            if (connectListener != null) {
                connectListener.onStatus(4, address, error);
            }
            // The close runs after the listener call in the same task, so the listener sees status
            // 4 before closing starts.
            close();
        } else {
            TspChannelFactory.callbackExecutor.execute(() -> {
                if (connectListener != null) {
                    connectListener.onStatus(4, address, error);
                }
                close();
            });
        }
    }

    public int sendSync(byte[] data) {
        // Returns data.length on WriteDataSuccess and -1 otherwise; only WriteDataFailed also
        // sends status 4 and closes the port.
        int bytesWritten = -1;
        if (opened) {
            PortResult writeResult = writeChunked(data);
            if (writeResult.getStatus() == PortStatus.WriteDataFailed) {
                notifyStatus(4, writeResult.getMessage());
                close();
            }
            if (writeResult.getStatus() == PortStatus.WriteDataSuccess) {
                bytesWritten = data.length;
            }
        } else {
            Logger.info("PrinterPort", "sendSync port is close");
            bytesWritten = -1;
        }
        return bytesWritten;
    }

    /**
     * 写入数据
     * 若数据小于512字节直接发送
     * 否则分割数据每512字节发送一次
     *
     * @param data 待发送数据
     */
    public final PortResult writeChunked(byte[] data) {
        // Arrays under 512 bytes go out in one write. Larger ones go in 512-byte slices, 1300
        // bytes as 512, 512 and 276, stopping at the first slice that fails and returning its
        // result.
        if (data.length < 512) {
            return writeBytes(data, 0, data.length);
        } else {
            int offset = 0;
            while (offset < data.length) {
                int bytesRemaining = data.length - offset;
                int bytesToWrite = Math.min(bytesRemaining, 512);
                PortResult res = writeBytes(data, offset, bytesToWrite);
                if (res.getStatus() != PortStatus.WriteDataSuccess) {
                    return res;
                }
                offset += bytesToWrite;
            }
        }
        return new PortResult(PortStatus.WriteDataSuccess, "send " + data.length + " bytes.\n", data.length);
    }

    public static PortResult writeChunkedFor(PrinterPort port, byte[] data) {
        return port.writeChunked(data);
    }

    public static Task nullifyTask(PrinterPort port) {
        return null;
    }

    /**
     * 数据发送线程，通过循环从队列中获取 blocklist
     */
    public class SendLoop implements Runnable {

        @Override
        public void run() {
            Logger.info("PrinterPort", "start thread：" + Thread.currentThread().getName());
            try {
                // take() blocks while the queue is empty. The loop ends when closeSync interrupts
                // it, or after a failed write sets opened to false.
                while (opened) {
                    byte[] data = sendQueue.take();
                    PortResult writeResult = writeChunkedFor(PrinterPort.this, data);
                    if (writeResult.getStatus() != PortStatus.WriteDataSuccess) {
                        // opened is cleared before reportError, so the loop stops taking data and
                        // sendOrQueue refuses new arrays while the close is still pending.
                        opened = false;
                        sendQueue.clear();
                        reportError(writeResult.getMessage());
                    }
                    nullifyTask(PrinterPort.this);
                }
            } catch (InterruptedException e) {
                Logger.info("PrinterPort", "thread Interrupted:" + opened);
            }
            Logger.info("PrinterPort", "end thread：" + Thread.currentThread().getName());
        }
    }

}
