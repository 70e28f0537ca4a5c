/*
 * Holds one log entry and picks the most severe entry from a list, formatting it as a single line.
 */
package com.obvovan.sdk.lmprinter

import android.annotation.SuppressLint

internal class Log(timeStamp: String,level: Level,errorDescription: String,errorCode: Int,whereCause:String,identificationCode:String) {

    companion object {
        /**
         * Ties go to the later entry because of >=, so for levels Error, Notice, Error the third
         * entry is returned; an empty list gives null.
         */
        fun pickMainLog(allLogs: MutableList<Log>): Log? {
            var foundLog: Log? = null
            for (i in 0 until allLogs.size) {
                val log = allLogs[i]
                if (foundLog == null) {
                    foundLog = log
                } else if (log.level.iD >= foundLog.level.iD) {
                    foundLog = log
                }
            }
            return foundLog
        }

        fun pickMainLogString(allLogs: MutableList<Log>): String {
            val tmp = pickMainLog(allLogs)
            // An empty list gives an empty string instead of null.
            return if (tmp != null) {
                tmp.toString()
            } else ""
        }
    }

    val timeStamp: String
    val level: Level
    val errorDescription: String
    val errorCode: Int
    val whereCause: String
    val identificationCode: String

    @SuppressLint("DefaultLocale")
    override fun toString(): String {
        // Fields t, w, Error, 5, d and c print as "t w Error 5 : d (c)".
        return String.format("%s %s %s %d : %s (%s)", this.timeStamp, this.whereCause, this.level.name, this.errorCode, this.errorDescription, this.identificationCode)
    }

    internal enum class Level(id: Int) {
        Notice(1), Warning(2), Error(3);

        /**
         * Starts at 0 and is then set from the constructor id in init, so Notice, Warning and
         * Error hold 1, 2 and 3, which pickMainLog compares.
         */
        var iD = 0

        companion object {
            @JvmStatic
            fun valueOf(id: Int): Level? {
                for (value in values()) {
                    if (id == value.iD) return value
                }
                return null
            }
        }

        init {
            this.iD = id
        }
    }

    init {
        this.timeStamp = timeStamp
        this.level = level
        this.errorDescription = errorDescription
        this.errorCode = errorCode
        this.whereCause = whereCause
        this.identificationCode = identificationCode
    }
}
