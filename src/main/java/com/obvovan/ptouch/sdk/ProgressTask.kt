/*
 * Wraps a native progress task. Construction registers the name through JNIWrapper and keeps the
 * returned id, which each later call passes back to native code: adding callbacks, reading or
 * setting the total, updating progress and removal. Every non-zero native result is only logged
 * through handleResult, never returned to the caller. Finalization removes the task.
 */
package com.obvovan.ptouch.sdk

import com.obvovan.sdk.lmprinter.Log

/**
 * ProgressTask class is a task object for Callback.
 */
class ProgressTask constructor(private val name: String) {
    /**
     * Assigned once in init and privately settable, so the id stays fixed for the object's life.
     */
    var taskId: Int
        private set

    init {
        taskId = JNIWrapper.ProgressRegisterTaskJNI(name)
    }

    enum class ErrorCode(val id: Int) {
        /**
         * success
         */
        Success(0),
        /**
         * Task is not found
         */
        TaskNotFound(-1),
        /**
         * Invalid value
         */
        InvalidArgument(-2),
    }

    interface Callback {
        /**
         * CallBack Fires when the progress rate changes.
         *
         * @param name {String} Task name
         * @param progress {Int} Progress rate
         */
        fun onProgress(name: String, progress: Int)
    }

    /**
     * Only 0 counts as success; any other code is logged at Error level together with that code,
     * and execution continues.
     */
    private fun handleResult(result: Int, message: String) {
        if (result != ErrorCode.Success.id) {
            Logging.sendLogWithLevelV4(Log.Level.Error, message, result, Logging.getCurrentFileName(), Logging.getCurrentLine())
            when (result) {
                ErrorCode.TaskNotFound.id -> {}
                ErrorCode.InvalidArgument.id -> {}
            }
        }
    }

    private fun removeTask() {
        val ret = JNIWrapper.ProgressRemoveTaskJNI(taskId)
        handleResult(ret, "Failed to remove task")
    }

    fun addCallBack(callback: Callback) {
        val ret = JNIWrapper.ProgressAddCallBackJNI(taskId, callback)
        handleResult(ret, "Failed to add callback")
    }

    var total: Int
        get() {
            var len = JNIWrapper.ProgressGetTotalJNI(taskId)
            // Negative native results are error codes, not lengths: for example -1 (TaskNotFound)
            // is logged and the getter then reports 0.
            if (len < 0) {
                handleResult(len, "Failed to get total")
                len = 0
            }
            return len
        }
        set(length) {
            var len = length
            // A negative length is rejected locally and logged as InvalidArgument (-2), so native
            // code is never called with it.
            if (len < 0) {
                handleResult(ErrorCode.InvalidArgument.id, "Failed to set total")
                return
            }
            val ret = JNIWrapper.ProgressSetTotalJNI(taskId, len)
            handleResult(ret, "Failed to set total")
        }

    fun updateProgress(progress: Int) {
        val ret = JNIWrapper.ProgressUpdateProgressJNI(taskId, progress)
        handleResult(ret, "Failed to update progress")
    }

    /**
     * On the JVM this runs when the object is garbage-collected, so the native task is removed at
     * no predictable time.
     */
    fun finalize() {
        removeTask()
    }
}
