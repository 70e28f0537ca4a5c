/*
 * A single instance of a parameterless function whose body is empty.
 */
package app.register

object EmptyLambdaJ : Function0<Unit> {
    override fun invoke() {}
}
