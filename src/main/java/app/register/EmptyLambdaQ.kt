package app.register

/**
 * A zero-argument singleton whose invoke runs no code at all.
 */
object EmptyLambdaQ : Function0<Unit> {
    override fun invoke() {}
}
