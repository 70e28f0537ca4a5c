/*
 * Lets only one caller at a time run a suspend operation, using the strategy chosen by mode.
 * SIMPLE rejects any call made while a run is in progress and returns null to it. SMART also
 * returns null to such callers, but marks the request as pending, and the caller holding the mutex
 * then repeats the operation, waiting delayTime between runs, up to maxIterations times. Volatile
 * flags give a quick check without the lock, and that check is repeated once the mutex is held.
 */
package com.fensaren.data.utils

import android.util.Log
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import monitor.EventReporter

/**
 * 并发请求控制器（协程版本）
 *
 * 支持两种模式：
 * 1. SIMPLE模式 - 简单丢弃策略，执行中直接返回，不排队
 * 2. SMART模式 - 标记-执行策略，支持满足最新状态
 *
 * @param name 控制器名称（用于日志）
 * @param mode 执行模式
 * @param maxIterations SMART模式下最大循环次数（防止无限循环）
 * @param delayTime 循环间隔时间（毫秒）
 */
class ConcurrentRequestController(
    private val name: String,
    private val mode: Mode,
    private val maxIterations: Int,
    private val delayTime: Long
) {

    /**
     * Fixed at construction; execute picks the path from it on every call.
     */
    enum class Mode {
        SIMPLE,  // 简单丢弃策略
        SMART    // 标记执行策略
    }

    enum class RequestState {
        IDLE,       // 空闲
        EXECUTING   // 执行中
    }

    // SIMPLE模式：简单的运行标志
    @Volatile
    private var running = false

    // SMART模式：标记-执行策略的状态
    @Volatile
    private var state = RequestState.IDLE

    /**
     * Set by SMART callers rejected during a run and cleared at the start of each iteration, so
     * only requests made during the latest run cause another one.
     */
    @Volatile
    private var pending = false

    // 互斥锁：保护状态变更和确保原子操作
    private val mutex = Mutex()

    /**
     * 执行异步操作（挂起函数）
     */
    suspend fun <T> execute(operation: suspend () -> T): T? {
        return when (mode) {
            Mode.SIMPLE -> executeSimple(operation)
            Mode.SMART -> executeSmart(operation)
        }
    }

    /**
     * SIMPLE模式：执行中直接丢弃新请求
     */
    private suspend fun <T> executeSimple(operation: suspend () -> T): T? {
        // 第一次检查
        if (running) {
            Log.d("ConcurrentControl", "[$name] 正在执行中，拒绝本次请求")
            return null
        }

        // The lock is held for the whole operation, so a caller that passed the unlocked check
        // waits here. Because running is reset before the lock is released, that caller then runs
        // the operation itself.
        mutex.withLock {
            // 第二次检查（防止加锁前被抢占）
            if (running) {
                Log.d("ConcurrentControl", "[$name] 已在锁内被执行，拒绝本次请求")
                return null
            }

            try {
                running = true
                Log.d("ConcurrentControl", "[$name] 开始执行")
                val result = operation()
                Log.d("ConcurrentControl", "[$name] 执行完成")
                return result
            } catch (e: Throwable) {
                Log.e("ConcurrentControl", "[$name] 执行异常: ${e.message}", e)
                throw e
            } finally {
                // Runs even when the operation throws, so a failure does not block later calls.
                running = false
            }
        }
    }

    /**
     * SMART模式：标记-执行策略
     */
    private suspend fun <T> executeSmart(operation: suspend () -> T): T? {
        // 第一次检查：提前判断是否已在执行中
        if (state == RequestState.EXECUTING) {
            // pending is written before state is read again. If the run ends between these two
            // steps, this caller goes on to the lock instead of returning.
            pending = true
            if (state == RequestState.EXECUTING) {
                Log.d("ConcurrentControl", "[$name] 执行中，标记为待处理")
                return null
            }
        }

        mutex.withLock {
            // 第二次检查：在锁内再次确认状态
            if (state == RequestState.EXECUTING) {
                pending = true
                Log.d("ConcurrentControl", "[$name] 执行中（双重检查），标记为待处理")
                return null
            }

            // 执行逻辑
            var iterations = 0
            var result: T? = null

            try {
                // With maxIterations = 3 and new requests arriving during every run, the operation
                // runs three times. If maxIterations is 0 or less, it never runs and null is
                // returned.
                while (iterations < maxIterations) {
                    iterations++
                    state = RequestState.EXECUTING
                    // Cleared before the run, so only requests made during this run count.
                    pending = false

                    Log.d("ConcurrentControl", "[$name] 开始执行 (第${iterations}次)")
                    result = operation()
                    Log.d("ConcurrentControl", "[$name] 执行完成 (第${iterations}次)")

                    // 检查是否有待处理请求
                    state = RequestState.IDLE
                    if (!pending) {
                        Log.d("ConcurrentControl", "[$name] 无待处理请求，流程结束")
                        break
                    }

                    // 有待处理请求，延迟后继续
                    Log.d("ConcurrentControl", "[$name] 检测到待处理请求，${delayTime}毫秒后准备执行第${iterations + 1}次")
                    // While this delay lasts, state is IDLE. New callers therefore skip the
                    // pending path and wait on the mutex until the loop ends.
                    delay(delayTime)
                    state = RequestState.IDLE
                }
            } catch (e: Throwable) {
                // Both flags are reset, so a failed run does not leave later callers rejected.
                Log.e("ConcurrentControl", "[$name] 执行异常 (第${iterations}次): ${e.message}", e)
                state = RequestState.IDLE
                pending = false
                throw e
            }

            // 达到最大循环次数
            if (iterations >= maxIterations && pending) {
                // Reached only when the last allowed run still left a request pending; that
                // request is reported and dropped.
                EventReporter.report(
                    "ConcurrentControl",
                    mapOf(
                        "func" to "${name}.executeSmart",
                        "msg" to "[$name] 已达到最大执行次数(${maxIterations})，终止循环",
                        "stackTrace" to EventReporter.getStackTrace()
                    )
                )
                state = RequestState.IDLE
                pending = false
            }

            // Holds the value from the last completed run.
            return result
        }
    }
}
