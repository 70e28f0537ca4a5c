package app.register

/**
 * A shared function object that ignores each call and returns Unit.
 */
object EmptyLambdaP : Function0<Unit> {
    override fun invoke() {}
}
