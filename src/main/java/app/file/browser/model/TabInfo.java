package app.file.browser.model;

import java.io.Serializable;

/**
 * A tab of MyRecvFileActivity: its title and the file extensions it shows (with the dot), or
 * null for a tab not limited by extension.
 */
public class TabInfo implements Serializable {
    public String title;
    public String[] extensions;

    public TabInfo(String title, String[] extensions) {
        this.title = title;
        this.extensions = extensions;
    }
}
