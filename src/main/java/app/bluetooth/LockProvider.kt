package app.bluetooth

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

/**
 * One lock per printer sn, held while a receipt is sent so that two receipts for the same printer
 * don't interleave.
 */
object LockProvider {
    private val locks = ConcurrentHashMap<String, ReentrantLock>()

    fun getLock(sn: String): ReentrantLock = locks.getOrPut(sn) { ReentrantLock() }
}
