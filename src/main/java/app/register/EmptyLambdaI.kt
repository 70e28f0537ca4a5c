/*
 * A no-op callable object, usable wherever a () -> Unit is expected.
 */
package app.register

object EmptyLambdaI : Function0<Unit> {
    override fun invoke() {}
}
