package module.chat.app.core.dialog;

import android.app.Dialog;

/**
 * Told the date picked in a DatePickerDialog; month and day start at 1.
 */
public interface DateSetListener {
    /**
     * year is the calendar year itself, such as 1990; day never exceeds that month's length.
     */
    void onDateSet(Dialog dialog, int year, int month, int day);
}
