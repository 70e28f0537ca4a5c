// Stand-in for the built-in printer SDK com.pos.printerlib (Tian Yu terminals; not served). There is
// no built-in printer here: init reports failure, and bitmaps handed over are kept as printed jobs
// (getPrintedJobs) instead of reaching paper.
package com.pos.printerlib;

import android.content.Context;
import android.graphics.Bitmap;

import com.pos.printerlib.printview.BitmapPrintLine;
import com.pos.printerlib.status.PrinterStatusCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Printer {
    private static final Printer INSTANCE = new Printer();

    private final List<Bitmap> pending = new ArrayList<>();
    private final List<List<Bitmap>> printedJobs = Collections.synchronizedList(new ArrayList<>());
    private PrinterStatusCallback listener;
    private int concentration = 50;

    public static Printer getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context) {
        return false;
    }

    public void setPrintConcentration(int value) {
        concentration = value;
    }

    public void setPrintListener(PrinterStatusCallback callback) {
        listener = callback;
    }

    public String getPrinterVersion() {
        return "";
    }

    public synchronized void addBitmap(BitmapPrintLine line) {
        pending.add(line.getBitmap());
    }

    /** Prints what was added, feeding the given number of lines after it. */
    public synchronized void print(int feedLines) {
        printedJobs.add(new ArrayList<>(pending));
        pending.clear();
    }

    public void cutPaper() {
    }

    public List<List<Bitmap>> getPrintedJobs() {
        return printedJobs;
    }
}
