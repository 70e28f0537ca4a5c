package app.register

/**
 * Implementing Function0 lets this object be passed as a () -> Unit.
 */
object EmptyLambdaM : Function0<Unit> {
    override fun invoke() {}
}
