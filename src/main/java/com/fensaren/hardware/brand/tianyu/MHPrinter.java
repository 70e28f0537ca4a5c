/*
 * Wraps the shared printlib Printer as a lazily built singleton that turns a PrinterLayout into a
 * bitmap and prints it away from the calling thread. It also turns the library's status lists into
 * a connected flag and onConnect codes for a TianYuConnectListener. The constructor registers this
 * object as the library's status listener, so onStatus keeps isConnected current, and print and
 * cutPaper do nothing while that flag is false. The callback given to print is kept and receives
 * status lists only when status 3 arrives.
 */
package com.fensaren.hardware.brand.tianyu;

import android.content.Context;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.Utils;
import com.fensaren.hardware.IInterface.TianYuConnectListener;
import com.pos.printerlib.Printer;
import com.pos.printerlib.PrinterStatus;
import com.pos.printerlib.printview.BitmapPrintLine;
import com.pos.printerlib.printview.PrinterLayout;
import com.pos.printerlib.status.PrinterStatusCallback;
import com.pos.printerlib.utils.AppExecutors;

import java.util.List;

public class MHPrinter implements PrinterStatusCallback {
    private final String TAG = "TIANYU_PRINTER";
    /**
     * Starts true, so print and cutPaper go ahead before any status has been reported; only
     * onStatus changes it afterwards.
     */
    private boolean isConnected = true;

    /**
     * Replaced on each print call; onStatus forwards the status list to it only when status 3 is
     * present.
     */
    private PrinterStatusCallback printerStatusCallback;
    private TianYuConnectListener mConnectListener;

    private MHPrinter() {
        // Concentration is set to 100 only when init reports success, but the status listener
        // below is registered either way.
        if (Printer.getInstance().init(Utils.getApp())) {//初始化成功
            try {
                Printer.getInstance().setPrintConcentration(100);
            } catch (Exception e) {
            }
        }
        Printer.getInstance().setPrintListener(this);
    }

    public static MHPrinter getInstance() {
        return MHPrinter.InstanceHolder.instance;
    }

    public static final class InstanceHolder {
        /**
         * The holder class is loaded only on the first getInstance call, so the printer is built
         * then, and JVM class initialisation makes that happen once.
         */
        private static MHPrinter instance = new MHPrinter();

        private InstanceHolder() {
        }
    }

    public void init(Context context) {
    }

    public void connectListener(TianYuConnectListener listener) {
        this.mConnectListener = listener;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public String getPrinterVersion() {
        return Printer.getInstance().getPrinterVersion();
    }

    public String getSerial() {
        if (!isConnected()) {
            return "";
        }
        // Returns the TAG constant when connected and an empty string otherwise; nothing is read
        // from the device.
        return TAG;
    }

    public void print(PrinterLayout printerLayout, PrinterStatusCallback listener) {
        // Stored before the connection and null checks, so even an early return replaces the
        // earlier callback.
        this.printerStatusCallback = listener;
        if (!isConnected()) {
            return;
        }

        if (printerLayout == null) {
            return;
        }
        printerLayout.viewToBitmap(new PrinterLayout.ViewToBitmapListener() {
            @Override
            public void success(Bitmap bitmap) {
                // Adding and printing the bitmap run on the disk IO executor, so this method
                // returns without waiting for the printer.
                AppExecutors.getInstance().diskIO()
                        .execute(() -> {
                            BitmapPrintLine bl = new BitmapPrintLine(bitmap);
                            Printer.getInstance().addBitmap(bl);
                            Printer.getInstance().print(2);
                        });

            }

            @Override
            public void failure() {

            }
        });

    }

    public void cutPaper() {
        if (!isConnected()) {
            return;
        }
        Printer.getInstance().cutPaper();
    }

    @Override
    public void onStatus(List<PrinterStatus> statuses) {
        // Each check below runs on its own and in this order, so a later match overrides an
        // earlier one. For example, a list holding statuses 0 and 5 first sets isConnected false
        // and reports -1, then sets it true and reports 0. contains matches entries through
        // PrinterStatus.equals.
        if (statuses.contains(new PrinterStatus(0))) {
            isConnected = false;
            if (mConnectListener != null) {
                mConnectListener.onConnect(-1);
            }
        }
        if (statuses.contains(new PrinterStatus(1))) {
            isConnected = false;
            if (mConnectListener != null) {
                mConnectListener.onConnect(-1);
            }
        }
        if (statuses.contains(new PrinterStatus(4))) {
            isConnected = false;
            if (mConnectListener != null) {
                mConnectListener.onConnect(-1);
            }
        }
        if (statuses.contains(new PrinterStatus(2))) {
            isConnected = false;
            if (mConnectListener != null) {
                mConnectListener.onConnect(-1);
            }
        }
        if (statuses.contains(new PrinterStatus(5))) {
            isConnected = true;
            if (mConnectListener != null) {
                mConnectListener.onConnect(0);
            }
        }
        if (statuses.contains(new PrinterStatus(8))) {
            isConnected = true;
            if (mConnectListener != null) {
                mConnectListener.onConnect(0);
            }
        }
        // This is the only status whose full list is passed on to the print callback.
        if (statuses.contains(new PrinterStatus(3))) {
            isConnected = true;
            if (printerStatusCallback != null) {
                printerStatusCallback.onStatus(statuses);
            }
            if (mConnectListener != null) {
                mConnectListener.onConnect(0);
            }
        }
    }

}
