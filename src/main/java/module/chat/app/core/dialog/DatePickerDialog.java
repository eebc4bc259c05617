package module.chat.app.core.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.dialog.loopview.LoopView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.ui.ConfigurableDialogFragment.DialogBuilder;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * Year, month and day wheels at the bottom of the screen. The wheels are zero-based: years from
 * 1900 to this year, months 1-12, days 1-31; they start on today. Confirm hands the date to
 * onDateSetListener and closes the dialog.
 */
public class DatePickerDialog extends DialogBuilder<DatePickerDialog> {
    public static final int START_YEAR = 1900;
    public LoopView wheelYear;
    public LoopView wheelMonth;
    public LoopView wheelDay;
    public TextView tvHint;
    public DateSetListener onDateSetListener;

    public DatePickerDialog(Context context) {
        super(context);
        setLayout(R.layout.dialog_date_picker);
        width = MATCH_PARENT;
        gravity = Gravity.BOTTOM;
        windowAnimations = R.style.BottomAnimStyle;

        tvHint = findView(R.id.tv_hint);
        wheelYear = findView(R.id.loop_year);
        wheelMonth = findView(R.id.loop_month);
        wheelDay = findView(R.id.loop_day);

        Calendar today = Calendar.getInstance();
        // Only the year wheel is told not to wrap around.
        wheelYear.isLoop = false;
        wheelYear.setItems(numbers(START_YEAR, today.get(Calendar.YEAR), "年"));
        wheelMonth.setItems(numbers(1, 12, "月"));
        wheelDay.setItems(numbers(1, 31, "日"));
        // Positions are list indices: this year 2024 is index 124.
        wheelYear.setInitPosition(today.get(Calendar.YEAR) - START_YEAR);
        // Calendar.MONTH already counts from 0, matching the index of "1月".
        wheelMonth.setInitPosition(today.get(Calendar.MONTH));
        // Calendar.DATE counts from 1, so the 15th is index 14.
        wheelDay.setInitPosition(today.get(Calendar.DATE) - 1);

        setOnClickListener(R.id.bt_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        setOnClickListener(R.id.bt_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = START_YEAR + wheelYear.getSelectedItem();
                int month = wheelMonth.getSelectedItem() + 1;
                // A day past the month's end (e.g. 31 in April) becomes its last day.
                Calendar calendar = Calendar.getInstance();
                // Day 1 keeps the month from rolling over, as setting day 31 in April would turn
                // it into May.
                calendar.set(year, month - 1, 1);
                // In a leap year, 30 in February becomes 29.
                int day = Math.min(wheelDay.getSelectedItem() + 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                // The listener is optional; the dialog closes either way.
                if (onDateSetListener != null) {
                    onDateSetListener.onDateSet(dialog.getDialog(), year, month, day);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Both ends are included: numbers(1, 3, "月") gives 1月, 2月, 3月. If from is greater than to, the
     * list is empty.
     */
    public static List<String> numbers(int from, int to, String unit) {
        List<String> items = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            items.add(i + unit);
        }
        return items;
    }

    public void showPicker() {
        // The context must be a FragmentActivity, or this cast throws.
        showInActivity((FragmentActivity) context);
    }
}
