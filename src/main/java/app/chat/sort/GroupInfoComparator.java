/*
 * Orders GroupInfo objects by their sort letters, with "@" first, "#" last, and all other letters
 * compared as plain strings.
 */
package app.chat.sort;

import com.talravia.jtchat.bean.GroupInfo;

import java.util.Comparator;

public class GroupInfoComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        GroupInfo a = (GroupInfo) o1;
        GroupInfo b = (GroupInfo) o2;
        //根据ABCDEFG...来排序，"@"在最前，"#"在最后
        if (a.getSortLetters().equals(b.getSortLetters())) {
            return 0;
        } else if (a.getSortLetters().equals("@") || b.getSortLetters().equals("#")) {
            return -1;
        } else if (a.getSortLetters().equals("#") || b.getSortLetters().equals("@")) {
            return 1;
        } else {
            return a.getSortLetters().compareTo(b.getSortLetters());
        }
    }
}
