/*
 * Carries a number prompt's settings, each set by its own setter; open then hands this object to a
 * new DialogHost and shows it under the tag number_picker, which is how ScreensTest finds the
 * fragment.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;

import java.math.BigDecimal;

/** Opens DialogHost to ask for a message number; the host activity gets the answer. */
public class NumberPickerDialog {
    public FragmentManager fragmentManager;
    public int styleResId;
    public BigDecimal defaultValue;
    public boolean countFromStart;

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setStyleResId(int styleResId) {
        this.styleResId = styleResId;
    }

    public void setDefaultValue(BigDecimal defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void open() {
        DialogHost host = new DialogHost();
        host.picker = this;
        // setFragmentManager must have run first, since show uses the field as it stands.
        host.show(fragmentManager, "number_picker");
    }

    public boolean isCountFromStart() {
        return countFromStart;
    }
}
