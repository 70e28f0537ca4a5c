package com.fensaren.module_common.ui.view.dialog

import android.app.Activity
import android.app.Dialog
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import com.github.gzuliyujiang.calendarpicker.core.ColorScheme
import com.fensaren.module_common.R
import app.common.util.StringResUtils
import java.util.Calendar
import java.util.Date

/**
 * A date-range picker dialog: a start and an end date picker side by side, a cancel and a confirm
 * text below. Confirm hands the two days (start first; swapped if picked the other way round) to
 * the range listener; the selectable days are limited by setRangeDate. The caller decides when to
 * close it (cancel()).
 */
class MyCalendarPicker(activity: Activity, themeResId: Int) : Dialog(activity, themeResId) {
    private val startPicker = DatePicker(activity)
    private val endPicker = DatePicker(activity)
    private val cancelView = TextView(activity)
    private val confirmView = TextView(activity)
    private var rangeListener: ((Date, Date) -> Unit)? = null

    init {
        val pickers = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(startPicker)
            addView(endPicker)
        }
        cancelView.text = StringResUtils.getStringResource(R.string.common_cancel)
        confirmView.text = StringResUtils.getStringResource(R.string.common_confirm)
        val pad = (16 * activity.resources.displayMetrics.density).toInt()
        listOf(cancelView, confirmView).forEach {
            it.setPadding(pad, pad, pad, pad)
            it.gravity = Gravity.CENTER
            it.textSize = 16f
        }
        val buttons = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.END
            addView(cancelView)
            addView(confirmView)
        }
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(pickers)
            addView(buttons, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        setContentView(root)
        cancelView.setOnClickListener { cancel() }
        confirmView.setOnClickListener {
            val start = dayOf(startPicker)
            val end = dayOf(endPicker)
            val listener = rangeListener
            if (listener == null) {
                cancel()
            } else if (start.after(end)) {
                listener(end, start)
            } else {
                listener(start, end)
            }
        }
    }

    private fun dayOf(picker: DatePicker): Date = Calendar.getInstance().apply {
        clear()
        set(picker.year, picker.month, picker.dayOfMonth)
    }.time

    private fun setDay(picker: DatePicker, millis: Long) {
        val calendar = Calendar.getInstance().apply { timeInMillis = millis }
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
    }

    fun getCancelView(): TextView = cancelView

    fun getConfirmView(): TextView = confirmView

    /** The selected day's colour tints the confirm text and the pickers' accents. */
    fun setColorScheme(colorScheme: ColorScheme) {
        confirmView.setTextColor(colorScheme.dayStressTextColor())
        val tint = ColorStateList.valueOf(colorScheme.daySelectBackgroundColor())
        startPicker.backgroundTintList = tint
        endPicker.backgroundTintList = tint
    }

    fun setOnRangeDatePickListener(listener: (startDate: Date, endDate: Date) -> Unit) {
        rangeListener = listener
    }

    /** The first and last days that can be picked. */
    fun setRangeDate(minDate: Date, maxDate: Date) {
        listOf(startPicker, endPicker).forEach {
            // Widening first keeps the new minimum from being refused against an older maximum.
            it.minDate = 0
            it.maxDate = maxDate.time
            it.minDate = minDate.time
        }
    }

    /** The days shown as picked when the dialog opens (epoch milliseconds). */
    fun setSelectedDate(startTimeInMillis: Long, endTimeInMillis: Long) {
        setDay(startPicker, startTimeInMillis)
        setDay(endPicker, endTimeInMillis)
    }
}
