package dialog

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Closes the app's open dialogs at once (before the screen locks): every screen state holder that
 * shows dialogs registers how to close them while it lives.
 */
object DialogManager {
    private val dismissers = CopyOnWriteArraySet<() -> Unit>()

    fun register(dismiss: () -> Unit) {
        dismissers.add(dismiss)
    }

    fun unregister(dismiss: () -> Unit) {
        dismissers.remove(dismiss)
    }

    fun dismissAll() {
        dismissers.forEach { it() }
    }
}
