/*
 * Collects characters that a USB scanner sends as key events into a shared buffer and reports each
 * finished scan through a single listener. A scan ends on an end key, a suffix marker character,
 * an overflow past the length limit, or a timeout posted on the main looper after the last
 * accepted character. Every ending goes through consumeScan, which trims the text and, via
 * extractPayload, cuts card-style data out between a prefix marker and its separator, labelling
 * such results MAGNETIC_CARD. Empty results are never reported, and the buffer is cleared and the
 * timeout cancelled after each ending.
 */
package com.fensaren.module_common.utils

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent

/**
 * USB扫码枪管理器
 * 用于捕获和处理USB扫码枪的输入
 *
 * 功能特点:
 * - 自动捕获扫码枪输入
 * - 支持超时自动完成扫码 (timeout)
 * - 支持多种回车键类型 (Enter, 小键盘 Enter)
 * - 提供回调接口处理扫码结果
 * - 支持从磁卡数据中提取载荷
 */
object ScanGunManager {

    /**
     * 扫码配置类
     * 
     * @param endKeys 结束扫码的键码列表，默认包含 KEYCODE_ENTER (66) 和 KEYCODE_NUMPAD_ENTER (160)。
     *                当接收到这些按键时，会自动结束当前扫码会话
     * @param prefixMarkers 磁卡数据前缀标记字符集合，默认包含 '%' 和 ';'。
     *                      用于识别磁卡数据的起始位置，如果在输入中找到这些字符，
     *                      管理器会尝试提取前缀与对应分隔符之间的载荷数据
     * @param separatorMarkers 记录前缀标记与有效分隔符的映射关系，按前缀分别指定。
     *                        当遇到 '%' 时，解析器会寻找对应的 '^'；当遇到 ';' 时会寻找 '='。
     *                        输入中缺少分隔符时，提取到结束标记或末尾为止；前缀未定义映射时不做提取
     * @param suffixMarkers 结束标记字符集合，默认包含 '?'。
     *                      当输入中出现这些字符时，会结束当前扫码数据的收集
     * @param enableTimeout 是否启用超时自动完成扫码。当启用时，如果在指定时间内
     *                      没有接收到新的输入，会自动完成当前扫码
     * @param timeoutMs 超时时间(毫秒)，默认500毫秒。当 enableTimeout 为 true 时生效
     * @param trimWhitespace 是否自动去除扫码结果中的前后空白字符。默认为 true
     * @param logInput 是否输出输入调试日志。默认为 true，用于开发和调试时观察输入情况
     * @param maxBufferLength 单次扫码结果允许的最大长度（以字符计），默认 1024。
     *                         超过该阈值时会直接结束本次录入并上报结果，
     *                         用于避免异常输入导致内存占用过大
     */
    data class ScanConfig(
        var endKeys: Set<Int> = setOf(
            KeyEvent.KEYCODE_ENTER, 
            KeyEvent.KEYCODE_NUMPAD_ENTER
        ),
        var prefixMarkers: Set<Char> = setOf('%', ';'),
        var separatorMarkers: Map<Char, Char> = mapOf('%' to '^', ';' to '='),
        var suffixMarkers: Set<Char> = setOf('?'),
        var enableTimeout: Boolean = true,
        var timeoutMs: Long = 500L,
        var trimWhitespace: Boolean = true,
        var logInput: Boolean = true,
        var maxBufferLength: Int = 1024
    )

    /**
     * 扫码结果类型
     */
    enum class ScanType {
        BARCODE,
        MAGNETIC_CARD
    }

    /**
     * 扫码结果回调接口
     */
    fun interface ScanListener {
        /**
         * 当扫码完成时调用
         * @param value 扫描到的值
         * @param type 扫码类型
         */
        fun onScanCompleted(value: String, type: ScanType)
    }

    /**
     * Bound to the main looper, so the timeout runnable, and with it completeScan, runs on the
     * main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    
    /**
     * 存储扫码缓冲区的可变字符序列
     * 用于临时保存从键盘事件中接收到的字符，直到扫码完成（遇到结束键或超时）
     */
    private val scanBuffer = StringBuilder()
    /**
     * Only one listener is held; a later setListener call replaces it, and with null, finished
     * scans are still consumed and cleared but not reported.
     */
    private var listener: ScanListener? = null

    private var config: ScanConfig = ScanConfig()

    /**
     * Kept as one stored instance so that removeCallbacks in cancelTimeout can find and remove
     * exactly this pending post.
     */
    private val timeoutRunnable = Runnable { completeScan() }

    /**
     * 设置扫码结果回调监听器
     * @param listener 回调接口实例
     */
    fun setListener(listener: ScanListener?) {
        this.listener = listener
    }

    /**
     * 重置扫码缓冲区和取消超时任务
     */
    fun reset() {
        scanBuffer.clear()
        cancelTimeout()
    }

    /**
     * 处理按键事件，用于捕获USB扫码枪输入
     *
     * @param event 按键事件
     * @return 如果事件被消费返回 true，否则返回 false
     */
    fun onKeyEvent(event: KeyEvent?): Boolean {
        if (event == null) {
            Log.w("ScanGunManager", "Received null KeyEvent")
            return false
        }
        val keyEvent = event
        val keyCode = keyEvent.keyCode
        val action = keyEvent.action
        if (config.logInput) { // 日志
            Log.d("ScanGunManager", "KeyEvent: $keyEvent, KeyCode: $keyCode")
        }

        // Only key-down events are handled; key-up and other actions return false, so each key
        // press is counted once.
        if (action != KeyEvent.ACTION_DOWN) {
            return false
        }

        // 检查是否是结束键，如果是则完成扫码
        if (keyCode in config.endKeys) {
            // The end key itself never enters the buffer, and the event is consumed even when the
            // buffer was empty.
            val (scannedValue, scanType) = consumeScan()
            if (scannedValue.isNotEmpty()) {
                listener?.onScanCompleted(scannedValue, scanType)
                if (config.logInput) {
                    Log.d("ScanGunManager", "Scan completed with end key: $scannedValue (type: $scanType)")
                }
            }
            reset()
            return true
        }

        // 从按键事件中获取Unicode字符
        val unicodeChar = event.getUnicodeChar(event.metaState).toChar()
        // 将字符添加到扫码缓冲区
        if (unicodeChar != Char.MIN_VALUE) {
            // 限制缓冲区大小，防止无限增长
            scanBuffer.append(unicodeChar)
            
            // 如果缓冲区超过最大大小，完成扫码
            if (scanBuffer.length > config.maxBufferLength) {
                // The check runs after appending, so with the default limit of 1024 the 1025th
                // character triggers completion and is included in the reported value.
                Log.w("ScanGunManager", "Buffer overflow, completing scan")
                completeScan()
                return true
            }

            // 检查字符是否为自定义结束标识符
            if (unicodeChar in config.suffixMarkers) {
                // The marker is already in the buffer here, so extractPayload sees it and can use
                // it as the payload end.
                val (scannedValue, scanType) = consumeScan()
                if (scannedValue.isNotEmpty()) {
                    listener?.onScanCompleted(scannedValue, scanType)
                    if (config.logInput) {
                        Log.d("ScanGunManager", "Scan completed with suffix marker: $scannedValue (type: $scanType)")
                    }
                }
                reset()
                return true
            }
            
            // 重置超时计时器
            resetTimeout()
            return true
        }

        // Keys with no character give code 0 and are returned unconsumed without touching the
        // buffer or the timer.
        return false
    }
    
    /**
     * 安排超时任务
     * 在指定时间后触发扫码完成回调
     */
    fun resetTimeout() {
        cancelTimeout()
        // With the timeout disabled or timeoutMs at zero or below, no task is pending, and input
        // then ends only by end key, suffix marker or overflow.
        if (config.enableTimeout && config.timeoutMs > 0) {
            mainHandler.postDelayed(timeoutRunnable, config.timeoutMs)
        }
    }
    
    /**
     * 取消超时任务
     */
    fun cancelTimeout() {
        mainHandler.removeCallbacks(timeoutRunnable)
    }
    
    /**
     * 完成扫码并清理资源
     * 提取扫描结果并通知监听器后清空缓冲区并取消超时任务
     */
    fun completeScan() {
        // Shared by the timeout and overflow paths.
        val (scannedValue, scanType) = consumeScan()

        // 如果扫描到的值不为空，则触发回调
        if (scannedValue.isNotEmpty()) {
            listener?.onScanCompleted(scannedValue, scanType)
            if (config.logInput) {
                Log.d("ScanGunManager", "Scan completed due to timeout: $scannedValue (type: $scanType)")
            }
        }

        // 清空扫码缓冲区和取消超时任务
        scanBuffer.clear()
        cancelTimeout()
    }

    /**
     * 读取扫码缓冲区，返回提取后的载荷及扫码类型
     */
    fun consumeScan(): Pair<String, ScanType> {
        val rawValue = scanBuffer.toString()
        var scannedValue = if (config.trimWhitespace) rawValue.trim() else rawValue
        var scanType = ScanType.BARCODE

        // With both marker sets empty, no extraction runs and every scan is a BARCODE.
        if (config.prefixMarkers.isNotEmpty() || config.suffixMarkers.isNotEmpty()) {
            val extracted = extractPayload(scannedValue)
            // The type is decided by comparison: any change made by extractPayload marks a card,
            // while input without a prefix marker comes back unchanged and stays a BARCODE.
            if (extracted != scannedValue) {
                scanType = ScanType.MAGNETIC_CARD
                scannedValue = extracted
            }
        }

        return Pair(scannedValue, scanType)
    }

    /**
     * 释放资源
     */
    fun release() {
        // 清空缓冲区并取消所有待执行任务
        reset()
        // Removes every pending post on this private handler, not only the timeout runnable.
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 根据配置的前缀/分隔标记从载荷中提取内容
     */
    fun extractPayload(input: String): String {
        if (input.isEmpty()) {
            return input
        }

        // Only the first prefix marker counts, and anything before it is dropped from the payload.
        val prefixIndex = input.indexOfFirst { it in config.prefixMarkers }
        if (prefixIndex == -1) {
            return input
        }

        val prefixChar = input[prefixIndex]
        // A prefix with no configured separator returns the input unchanged, so the scan is still
        // reported as a barcode.
        val separatorChar = config.separatorMarkers[prefixChar] ?: return input

        // For '%' one extra character after the prefix is skipped; "%X123^ABC?" gives prefixIndex
        // 0, payloadStart 2, '^' found at 5, result "123".
        val payloadStart = prefixIndex + if (prefixChar == '%') 2 else 1
        // When the start equals the length, as with "%X", the result is an empty string, which
        // callers do not report.
        if (payloadStart > input.length) {
            return input
        }

        var payloadEnd = input.indexOf(separatorChar, payloadStart)
        val suffixIndex = input.indexOfLast { it in config.suffixMarkers }

        if (payloadEnd == -1) {
            // Without a separator the payload ends at the last suffix marker if it lies at or
            // after the start, else at the end; ";123?" gives start 1, suffix at 4, result "123".
            payloadEnd = if (suffixIndex > payloadStart - 1) suffixIndex else input.length
        }

        return input.substring(payloadStart, payloadEnd)
    }
}
