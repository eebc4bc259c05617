package support.list.decor;

import android.content.Context;

import com.talravia.jtchat.base.decoration.DividerItemDecoration;

/**
 * The lists' default divider line (#ececec) under each item; the height is in dp, 1 by default.
 */
public class DividerDecoration extends DividerItemDecoration {

    public DividerDecoration(Context context) {
        this(context, 1);
    }

    /**
     * Every divider built here has the fixed colour #ececec; only the height varies.
     */
    public DividerDecoration(Context context, int dpHeight) {
        super(context, dpHeight, "#ececec");
    }
}
