/*
 * A single shared callable that takes no arguments and performs no work.
 */
package app.register

object EmptyLambdaD : Function0<Unit> {
    override fun invoke() {}
}
