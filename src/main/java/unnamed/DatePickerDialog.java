/*
 * Builds an alert dialog that stacks a DatePicker over a TimePicker inside a ScrollView. The
 * setters store the first weekday, the theme and an optional day range in fields that
 * onCreateDialog reads, so they must be called before the dialog is created. On OK the chosen hour
 * and minute are stored first and only then is the date passed to onDateSetListener, so a listener
 * can call getHour and getMinute inside its callback.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

/** Picks a day (within the range given) and a time of day. */
public class DatePickerDialog extends DatePickerBase {
    /**
     * A Calendar weekday constant (1 for Sunday through 7 for Saturday); 0 or less keeps the
     * picker's default.
     */
    public int firstDayOfWeek;
    public int themeResId;
    public DateSelection.Day minDate;
    public DateSelection.Day maxDate;
    public DatePicker datePicker;
    public TimePicker timePicker;
    /**
     * Set only when OK is pressed; until then both stay 0.
     */
    public int hour;
    public int minute;

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    public void setThemeResId(int themeResId) {
        this.themeResId = themeResId;
    }

    /** A null end leaves that side open. */
    public void setDateRange(DateSelection.Day min, DateSelection.Day max) {
        this.minDate = min;
        this.maxDate = max;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), themeResId);
        datePicker = new DatePicker(builder.getContext());
        if (firstDayOfWeek > 0) {
            datePicker.setFirstDayOfWeek(firstDayOfWeek);
        }
        if (minDate != null) {
            // The range covers whole days: the minimum is taken at the start of its day and the
            // maximum at 23:59:59, so the last day stays selectable.
            datePicker.setMinDate(minDate.toMillis(0, 0, 0));
        }
        if (maxDate != null) {
            datePicker.setMaxDate(maxDate.toMillis(23, 59, 59));
        }
        timePicker = new TimePicker(builder.getContext());
        // Follows the device's 12- or 24-hour setting.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(builder.getContext()));
        LinearLayout layout = new LinearLayout(builder.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        // Both pickers together can be taller than the screen, so they scroll.
        ScrollView scrollView = new ScrollView(builder.getContext());
        scrollView.addView(layout);
        builder.setView(scrollView);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hour = timePicker.getCurrentHour();
                minute = timePicker.getCurrentMinute();
                if (onDateSetListener != null) {
                    onDateSetListener.onDateSet(DatePickerDialog.this, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
            }
        });
        return builder.create();
    }
}
