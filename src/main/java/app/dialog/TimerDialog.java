/*
 * Builds a dimmed date-and-time picker dialog; the public flags are read only when confirm is
 * tapped, so they can be changed up to that moment.
 */
package app.dialog;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import app.R;
import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment.DialogBuilder;

public class TimerDialog extends DialogBuilder<TimerDialog> {
    public DialogCallback<String> callback;
    public DatePicker datePicker;
    public TimePicker timePicker;
    /**
     * When false, the time becomes the start of the day, or its end if endOfDay is set, instead of
     * the time picker's value.
     */
    public boolean useTimePicker = true;
    public boolean endOfDay = false;
    public boolean showSeconds = true;

    public TimerDialog(Context context) {
        super(context);
        setLayout(R.layout.dialog_timer);
        datePicker = (DatePicker) findView(R.id.picker_date);
        timePicker = (TimePicker) findView(R.id.picker_time);

//      弹窗透明度
        setDimAmount(0.1f);

        setOnClickListener(R.id.bt_cancel, new TimerCancelListener(this));
        setOnClickListener(R.id.bt_sure, new TimerConfirmListener(this));
    }
}
