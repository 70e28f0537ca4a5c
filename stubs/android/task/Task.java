// Stand-in for the Xprinter SDK's send task (here in package `task`; SDK not served). The ports only
// hold a reference to it and clear it after each write.
package task;

public class Task {
    public final byte[] data;

    public Task(byte[] data) {
        this.data = data;
    }
}
