/*
 * A singleton zero-argument function; invoking it has no effect and returns Unit.
 */
package app.register

object EmptyLambdaE : Function0<Unit> {
    override fun invoke() {}
}
