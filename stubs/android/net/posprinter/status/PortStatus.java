// Stand-in for the Xprinter SDK's net.posprinter.status.PortStatus (SDK not served): the outcomes a
// printer port reports for opening and writing.
package net.posprinter.status;

public enum PortStatus {
    OpenPortFailed,
    OpenPortSuccess,
    OpenPortRequestPermission,
    WriteDataFailed,
    WriteDataSuccess
}
