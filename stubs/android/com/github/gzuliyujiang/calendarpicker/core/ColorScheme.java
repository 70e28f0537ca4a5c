// Stand-in for AndroidPicker CalendarPicker's ColorScheme (io.github.gzu-liyujiang.AndroidPicker:CalendarPicker is not
// served): the calendar's colours, set fluently; only the members the app calls.
package com.github.gzuliyujiang.calendarpicker.core;

public class ColorScheme {
    private int daySelectBackgroundColor = 0xFF3370FE;
    private int dayStressTextColor = 0xFF3370FE;

    public ColorScheme daySelectBackgroundColor(int color) {
        this.daySelectBackgroundColor = color;
        return this;
    }

    public int daySelectBackgroundColor() {
        return daySelectBackgroundColor;
    }

    public ColorScheme dayStressTextColor(int color) {
        this.dayStressTextColor = color;
        return this;
    }

    public int dayStressTextColor() {
        return dayStressTextColor;
    }
}
