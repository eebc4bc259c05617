/*
 * Confirm-button handler for a TimerDialog: it turns the pickers into text shaped year-MM-dd
 * HH:mm, with :ss added when showSeconds is set, and passes it to the callback before dismissing.
 */
package app.dialog;

import android.view.View;

public class TimerConfirmListener implements View.OnClickListener{
    public final TimerDialog dialog;

    public TimerConfirmListener(TimerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The month gets 1 added, since DatePicker months start at zero, and month and day are
        // padded to two digits, e.g. month index 8 and day 5 give -09-05.
        if (dialog.callback != null) {
            // 日期部分：年-月-日，后接一个空格
            StringBuilder builder = new StringBuilder()
                    .append(dialog.datePicker.getYear() + "-"
                            // 月
                            + String.format("%02d", dialog.datePicker.getMonth() + 1) + "-"
                            // 日
                            + String.format("%02d", dialog.datePicker.getDayOfMonth()))
                    .append(" ");
            String time;
            if (dialog.useTimePicker) {
                // Hours run 0–23, so hour 7 and minute 5 with seconds shown give 07:05:00.
                time = String.format("%02d", dialog.timePicker.getCurrentHour()) + ":"
                        + String.format("%02d", dialog.timePicker.getCurrentMinute())
                        + (dialog.showSeconds ? ":00" : "");
            } else {
                // 不使用时间选择器时取当天的开始或结束时间
                if (dialog.endOfDay) {
                    time = "23:59" + (dialog.showSeconds ? ":59" : "");
                } else {
                    time = "00:00" + (dialog.showSeconds ? ":00" : "");
                }
            }
            dialog.callback.onDialogData(dialog.dialog, builder.append(time).toString());
        }
        dialog.dialog.dismiss();
    }
}
