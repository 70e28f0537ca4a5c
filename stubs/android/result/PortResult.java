// Stand-in for the Xprinter SDK's port result (net.posprinter PortResult, here in package `result`;
// SDK not served): a port operation's status, message and byte count.
package result;

import net.posprinter.status.PortStatus;

public class PortResult {
    private final PortStatus status;
    private final String message;
    private final int count;

    public PortResult(PortStatus status, String message) {
        this(status, message, 0);
    }

    public PortResult(PortStatus status, String message, int count) {
        this.status = status;
        this.message = message;
        this.count = count;
    }

    public PortStatus getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getCount() {
        return count;
    }
}
