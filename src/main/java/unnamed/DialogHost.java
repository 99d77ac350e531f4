/*
 * Shows an alert dialog with an EditText for a number and a check box, both prefilled from picker.
 * picker must be assigned before the dialog is created, and the hosting activity must implement
 * DialogHostListener, because OK casts requireActivity() to it. On OK a non-empty entry is parsed
 * as a BigDecimal, the box state is written back to picker.countFromStart, and the number is
 * passed on in several forms.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.tortetor.fchathistory.R;

import java.math.BigDecimal;

/** Asks for a number and whether to count it from the start; OK tells the host activity. */
public class DialogHost extends DialogFragment {
    public NumberPickerDialog picker;
    public EditText numberInput;
    public CheckBox countFromStartBox;

    public interface DialogHostListener {
        void onNumberSelected(int reference, java.math.BigInteger number, double decimal, boolean isNegative, BigDecimal fullNumber);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), picker.styleResId);
        numberInput = new EditText(builder.getContext());
        numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (picker.defaultValue != null) {
            numberInput.setText(picker.defaultValue.toPlainString());
        }
        countFromStartBox = new CheckBox(builder.getContext());
        countFromStartBox.setText(R.string.count_from_start);
        countFromStartBox.setChecked(picker.countFromStart);
        LinearLayout layout = new LinearLayout(builder.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 20 dp to pixels; at density 2 this gives 40 px on the left, top and right, with
        // no bottom padding.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(numberInput);
        layout.addView(countFromStartBox);
        builder.setView(layout);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = numberInput.getText().toString();
                // An empty field ends the click with no callback and leaves countFromStart
                // unchanged.
                if (text.isEmpty()) {
                    return;
                }
                // For 12.75 the listener gets 12, 0.75 and false; for -3.5 it gets -3, -0.5 and
                // true, because toBigInteger truncates toward zero and remainder keeps the sign.
                BigDecimal number = new BigDecimal(text);
                picker.countFromStart = countFromStartBox.isChecked();
                ((DialogHostListener) requireActivity()).onNumberSelected(0, number.toBigInteger(),
                        number.remainder(BigDecimal.ONE).doubleValue(), number.signum() < 0, number);
            }
        });
        return builder.create();
    }
}
