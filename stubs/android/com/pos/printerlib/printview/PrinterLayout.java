// Stand-in for com.pos.printerlib.printview.PrinterLayout (built-in printer SDK, not served): a
// layout whose content is drawn into a bitmap for printing.
package com.pos.printerlib.printview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.LinearLayout;

public class PrinterLayout extends LinearLayout {

    public interface ViewToBitmapListener {
        void success(Bitmap bitmap);

        void failure();
    }

    public PrinterLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void viewToBitmap(ViewToBitmapListener listener) {
        try {
            int width = getWidth() > 0 ? getWidth() : 384;
            if (getWidth() == 0) {
                measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
            }
            int height = Math.max(getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            draw(canvas);
            listener.success(bitmap);
        } catch (Exception e) {
            listener.failure();
        }
    }
}
