/*
 * Returns current epoch milliseconds through a provider defaulting to System.currentTimeMillis.
 */
package app.image

object Clock {

    private var currentTimeMillisProvider: () -> Long = System::currentTimeMillis

    fun nowMillis(): Long = currentTimeMillisProvider()
}
