/*
 * A mutable string list that starts with one element; value keeps that element even if the list
 * later changes.
 */
package app.chat.helper;

import java.util.ArrayList;

public final class SingleStringList extends ArrayList<String> {
    public final String value;

    public SingleStringList(String str) {
        this.value = str;
        add(str);
    }
}
