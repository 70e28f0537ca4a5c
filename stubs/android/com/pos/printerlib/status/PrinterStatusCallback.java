// Stand-in for com.pos.printerlib.status.PrinterStatusCallback (built-in printer SDK, not served).
package com.pos.printerlib.status;

import com.pos.printerlib.PrinterStatus;

import java.util.List;

public interface PrinterStatusCallback {
    void onStatus(List<PrinterStatus> statuses);
}
