// Stand-in for com.pos.printerlib.printview.BitmapPrintLine (built-in printer SDK, not served).
package com.pos.printerlib.printview;

import android.graphics.Bitmap;

public class BitmapPrintLine {
    private final Bitmap bitmap;

    public BitmapPrintLine(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
