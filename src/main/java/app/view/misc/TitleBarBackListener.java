package app.view.misc;

import android.view.View;

import com.talravia.jtchat.widget.TitleBar;

/**
 * The TitleBar's default back handler: closes the activity the bar sits in.
 */
public class TitleBarBackListener implements View.OnClickListener {
    public final TitleBar titleBar;

    public TitleBarBackListener(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View v) {
        // titleBar.activity must be set before the first tap.
        titleBar.activity.finish();
    }
}
