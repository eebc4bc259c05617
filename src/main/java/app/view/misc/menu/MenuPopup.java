package app.view.misc.menu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.R;
import app.callback2.ItemEventListener;
import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;

/**
 * Drop-down menu under a title-bar button: menuItems are shown as icon and title rows, a tap goes
 * to menuAdapter.itemListener with the row's position and closes the menu.
 */
public class MenuPopup {
    public final Activity activity;
    public final MenuAdapter menuAdapter = new MenuAdapter();
    // The adapter's own rows, so items added here are what the menu shows.
    public final List<MenuItem2> menuItems = menuAdapter.items;
    /**
     * These sizes and flags are read in showAt, so set them before showing. Later changes apply
     * from the next show.
     */
    public int width = WindowManager.LayoutParams.WRAP_CONTENT;
    public int height = WindowManager.LayoutParams.WRAP_CONTENT;
    public boolean iconEnabled = true;
    public boolean dimBackground = true;
    public boolean outsideDismiss = true;
    public boolean animationEnabled = true;
    public int animationStyle = R.style.TRM_ANIM_STYLE;
    public PopupWindow popupWindow;

    public MenuPopup(Activity activity) {
        this.activity = activity;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Shows the menu below anchor, moved by xOff and yOff pixels.
     */
    public void showAt(View anchor, int xOff, int yOff) {
        // Each show builds a new list and window. The adapter and its rows are kept.
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setBackgroundColor(activity.getResources().getColor(R.color.white));
        list.setAdapter(menuAdapter);
        // Replaced on every show. The window closes before itemListener runs.
        menuAdapter.eventListener = new ItemEventListener<MenuItem2, ItemViewHolder>() {
            @Override
            public void onItemClick(MenuItem2 item, ItemViewHolder holder, int pos) {
                popupWindow.dismiss();
                if (menuAdapter.itemListener != null) {
                    // pos is the row's index in menuItems.
                    menuAdapter.itemListener.onItemClick(pos);
                }
            }

            @Override
            public boolean onItemLongClick(MenuItem2 item, ItemViewHolder holder, int pos) {
                // Long presses are not consumed.
                return false;
            }
        };

        // The window takes focus only when outside taps are allowed to close it.
        popupWindow = new PopupWindow(list, width, height, outsideDismiss);
        // A transparent background; a PopupWindow needs one for outside touches to close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(outsideDismiss);
        if (animationEnabled) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        if (dimBackground) {
            // Dims the whole activity window to 70%. The dismiss listener restores full alpha.
            setWindowAlpha(0.7f);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1f);
                }
            });
        }
        popupWindow.showAsDropDown(anchor, xOff, yOff);
    }

    public final void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public interface MenuItemListener {
        void onItemClick(int position);
    }

    /**
     * The menu rows; the icon is hidden when the popup's iconEnabled is off.
     */
    public class MenuAdapter extends BaseRecyclerAdapter<MenuItem2> {
        /**
         * May be null. Taps then only close the menu.
         */
        public MenuItemListener itemListener;

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_menu_popup;
        }

        @Override
        public void bindItem(MenuItem2 item, ItemViewHolder holder, int pos, int viewType) {
            holder.setText2(R.id.tv_title, item.title);
            holder.setImageResource2(R.id.iv_icon, item.icon);
            // iconEnabled is read at bind time, so changing it needs a rebind to show.
            holder.setVisible(R.id.iv_icon, iconEnabled);
        }
    }
}
