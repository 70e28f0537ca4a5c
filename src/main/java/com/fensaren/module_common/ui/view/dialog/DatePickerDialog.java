/*
 * Shows a date-picking dialog built on an inflated DatePicker layout and reports the chosen date
 * through OnDateSetListener when OK is pressed. The constructor inflates the layout, routes both
 * buttons and the picker's change events back to this object, and seeds the picker from a Calendar
 * or from separate year, month and day values. The picked date is written to and read back from
 * the saved state Bundle, so it survives the dialog being recreated.
 */
package com.fensaren.module_common.ui.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.fensaren.module_common.R;

import java.util.Calendar;

import app.common.util.StringResUtils;

public class DatePickerDialog extends AlertDialog implements
        DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {
    public interface OnDateSetListener {

        /**
         * @param view        The view associated with this listener.
         * @param year        The year that was set.
         * @param monthOfYear The month that was set (0-11) for compatibility
         *                    with {@link Calendar}.
         * @param dayOfMonth  The day of the month that was set.
         */
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Passes the theme id through unchanged; the context is not read, so whatever id the caller
     * gives reaches AlertDialog as is.
     */
    @StyleRes
    public static int resolveThemeResId(@NonNull Context context, @StyleRes int themeResId) {
        return themeResId;
    }

    public final DatePicker datePicker;
    /**
     * May be null or replaced later through setOnDateSetListener; while null, pressing OK reports
     * nothing.
     */
    public OnDateSetListener dateSetListener;
    public TextView titleView;

    public DatePickerDialog(@NonNull Context context, @StyleRes int theme,
                            @Nullable OnDateSetListener listener, int year, int monthOfYear,
                            int dayOfMonth) {
        this(context, theme, listener, null, year, monthOfYear, dayOfMonth);
    }

    public DatePickerDialog(@NonNull Context context, @StyleRes int theme,
                            @Nullable OnDateSetListener listener,
                            @Nullable Calendar date, int year, int monthOfYear, int dayOfMonth) {
        super(context, resolveThemeResId(context, theme));

        // Inflates with the dialog's own context so the layout takes on the dialog theme; the null
        // parent is fine because setView supplies the container.
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(R.layout.date_picker_dialog, null);
        setView(view);

        setButton(BUTTON_POSITIVE, StringResUtils.getStringResource(R.string.common_ok), this);
        setButton(BUTTON_NEGATIVE, StringResUtils.getStringResource(R.string.common_cancel), this);

        // A given calendar overrides the separate year, month and day values
        if (date != null) {
            year = date.get(Calendar.YEAR);
            monthOfYear = date.get(Calendar.MONTH);
            dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
        }

        datePicker = view.findViewById(R.id.datePicker);
        // Seeds the picker with the starting date and makes this dialog its change listener, so
        // onDateChanged runs on user edits.
        datePicker.init(year, monthOfYear, dayOfMonth, this);

        dateSetListener = listener;

        titleView = view.findViewById(R.id.date_picker_title);
    }

    @NonNull
    public DatePicker getDatePicker() {
        return datePicker;
    }

    /**
     * Writes to the title view inside the inflated layout; only a String argument selects this
     * overload, while a CharSequence argument still reaches the dialog's inherited setTitle.
     */
    public void setTitle(String title){
        titleView.setText(title);
    }

    public void onClick(@NonNull DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                if (dateSetListener != null) {
                    // Clearing focus first lets a number still being typed into the picker be
                    // committed before its fields are read.
                    datePicker.clearFocus();
                    dateSetListener.onDateSet(datePicker, datePicker.getYear(),
                            datePicker.getMonth(), datePicker.getDayOfMonth());
                }
                break;
            case BUTTON_NEGATIVE:
                // Cancelling rather than only dismissing lets a cancel listener set on the dialog
                // hear about it.
                cancel();
                break;
            default: break;
        }
    }

    public void onDateChanged(@NonNull DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Re-applies the reported date to the picker and keeps this dialog registered as its
        // listener.
        datePicker.init(year, monthOfYear, dayOfMonth, this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys must match those written in onSaveInstanceState; a missing key reads as 0.
        final int year = savedInstanceState.getInt("year");
        final int month = savedInstanceState.getInt("month");
        final int day = savedInstanceState.getInt("day");
        datePicker.init(year, month, day, this);
    }

    @Override
    public Bundle onSaveInstanceState() {
        final Bundle state = super.onSaveInstanceState();
        // Month is stored zero-based as DatePicker returns it, so March is saved as 2.
        state.putInt("year", datePicker.getYear());
        state.putInt("month", datePicker.getMonth());
        state.putInt("day", datePicker.getDayOfMonth());
        return state;
    }

    /**
     * Sets the {@link OnDateSetListener} used to notify the parent
     * of changes in the date selected within the dialog.
     *
     * @param dateSetListener the listener to notify of changes
     */
    public void setOnDateSetListener(@Nullable DatePickerDialog.OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }
}
