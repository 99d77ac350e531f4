/*
 * Dialog fragment base that stores one OnDateSetListener, null until setOnDateSetListener is
 * called, for reporting a picked year, month and day.
 */
package unnamed;

import androidx.fragment.app.DialogFragment;

public abstract class DatePickerBase extends DialogFragment {
    public OnDateSetListener onDateSetListener;

    public interface OnDateSetListener {
        /** month counts from 0, as in Calendar. */
        void onDateSet(DatePickerBase dialog, int year, int month, int day);
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.onDateSetListener = listener;
    }
}
