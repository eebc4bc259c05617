package app.popup.menu;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.List;

/**
 * Small list of actions popped up over a long-pressed view.
 */
public class ActionPopup extends ListPopupWindow {
    public final Context context;

    public ActionPopup(Context context) {
        super(context);
        this.context = context;
    }

    public void attach(View anchor) {
        setAnchorView(anchor);
    }

    public void setItems(List<String> items) {
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
    }

    /**
     * A cancelable popup closes on a touch outside it.
     */
    public void setCancelable(boolean cancelable) {
        setModal(cancelable);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }
}
