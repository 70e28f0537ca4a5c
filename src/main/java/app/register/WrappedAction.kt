package app.register

/**
 * Wraps a () -> Unit and runs that action each time it is invoked.
 */
class WrappedAction(private val action: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        action()
    }
}
