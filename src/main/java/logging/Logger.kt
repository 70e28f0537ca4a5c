package logging

import java.util.concurrent.CopyOnWriteArrayList

/** A destination of the app's log output; [isLoggable] decides what reaches it. */
abstract class LogTree {
    open fun isLoggable(priority: Int, tag: String?): Boolean = true
}

/** The app's log facade: the trees planted at start decide what is output. */
object Logger {

    private val trees = CopyOnWriteArrayList<LogTree>()

    fun plant(tree: LogTree) {
        trees += tree
    }
}
