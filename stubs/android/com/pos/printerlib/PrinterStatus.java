// Stand-in for com.pos.printerlib.PrinterStatus (built-in printer SDK, not served): one status code.
package com.pos.printerlib;

public class PrinterStatus {
    public final int code;

    public PrinterStatus(int code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Integer) return code == (Integer) other;
        return other instanceof PrinterStatus && ((PrinterStatus) other).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }
}
