package app.chat.client.view.contact.sort;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换成拼音：the index letters of the contact lists come from the first letter of this string.
 */
public class LetterIndex {

    /**
     * One shared instance, so the format is set up only once.
     */
    public static final LetterIndex INSTANCE = new LetterIndex();

    public final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public LetterIndex() {
        // Lowercase, no tone mark, and ü written as "v", e.g. "绿" gives "lv".
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Each Chinese character becomes its first reading without tone, e.g. "张三" gives "zhangsan";
     * other characters are kept as they are, so "Tom" stays "Tom" and "" stays "".
     */
    public String toPinyin(String text) {
        // null gives "".
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // A bad format combination is logged and the character is kept as it is.
                e.printStackTrace();
            }
            if (readings != null && readings.length > 0) {
                // A character with several readings uses its first only.
                sb.append(readings[0]);
            } else {
                // pinyin4j gives no reading for characters that are not Chinese, so they are
                // copied unchanged.
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
