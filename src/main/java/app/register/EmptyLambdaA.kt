/*
 * A shared no-argument function object whose call does nothing and returns Unit.
 */
package app.register

object EmptyLambdaA : Function0<Unit> {
    override fun invoke() {}
}
