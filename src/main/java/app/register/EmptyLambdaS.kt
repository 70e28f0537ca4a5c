package app.register

/**
 * A no-op () -> Unit singleton; calling it changes no state.
 */
object EmptyLambdaS : Function0<Unit> {
    override fun invoke() {}
}
