package app.view.misc.menu;

/**
 * One row of a MenuPopup: an icon resource and its title.
 */
public class MenuItem2 {
    /**
     * A drawable resource id. It is hidden when the popup's iconEnabled is off.
     */
    public int icon;
    public String title;

    public MenuItem2(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }
}
