/*
 * Loads the emoji definitions from the emoji.json asset and stores them with LitePal, keeping each
 * stored usage count. It exposes them as a sorted list and as a lookup map keyed by name.
 * setEmojiText and setEmojiTextWithCursor scan message text with regexes and attach spans:
 * clickable URL and phone spans, bitmap spans for bracketed emoji names, and, in the cursor
 * variant, drawn @-mention spans. Both build the styled text on the calling thread and post the
 * final setText through ChatHelper's main handler. loadEmojis must run before either, or no emoji
 * name resolves.
 */
package app.chat.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.ReplacementSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talravia.jtchat.bean.ATInfo;
import com.talravia.jtchat.widget.emoji.EmojiBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.chat.helper.ChatHelper;
import app.view.misc.utils.ActivityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.litepal.LitePal;

public class EmojiUtils {

    /**
     * Filled by loadEmojis from the database rows, in the order that Collections.sort gives using
     * EmojiBean's own compareTo.
     */
    public static final List<EmojiBean> emojis = new ArrayList<>();
    /**
     * Lookups pass the whole regex match including its square brackets, so a name resolves only if
     * it was stored with its brackets.
     */
    public static final Map<String, EmojiBean> emojiByName = new HashMap<>();

    /**
     * The non-empty check makes later calls return at once. If the first load produced no rows,
     * the next call tries again.
     */
    public static void loadEmojis(Context context) {
        if (emojis.size() > 0)
            return;


        List<EmojiBean> allEmojis = new ArrayList<>();
        try {
            InputStream is = context.getAssets().open("emoji.json");
            // The "\\A" delimiter makes the Scanner return the whole stream as one token, so the
            // full JSON is read in one call.
            Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
            String json = s.hasNext() ? s.next() : "";
            is.close();
            Gson gson = new Gson();
            allEmojis = gson.fromJson(json, new TypeToken<List<EmojiBean>>() {
            }.getType());
        } catch (IOException e) {
            // On a read failure allEmojis stays an empty list. Rows already in the database are
            // still read below.
            e.printStackTrace();
        }

        // Copies the stored num onto each fresh bean before the upsert by code, so reloading the
        // JSON does not reset the usage counts.
        for (EmojiBean emojiBean : allEmojis) {
            emojiByName.put(emojiBean.getName(), emojiBean);
            EmojiBean find = LitePal.where("code = ?", emojiBean.getCode() + "").findFirst(EmojiBean.class);
            if (find != null) {
                emojiBean.setNum(find.getNum());
            }
            emojiBean.saveOrUpdate("code = ?", emojiBean.getCode() + "");
        }
        // Reads every stored row ordered by num. Collections.sort then reorders them by
        // EmojiBean's natural ordering, so that ordering decides the final list.
        List<EmojiBean> finds = LitePal.order("num").find(EmojiBean.class);
        Collections.sort(finds);
        emojis.addAll(finds);
    }

    /**
     * Decodes the asset emoji/<value> into the ImageView. If the asset is missing, the exception
     * is printed and the view keeps its previous image.
     */
    public static void showEmoji(ImageView iv, EmojiBean emojiBean) {
        try {
            InputStream me = iv.getContext().getAssets().open("emoji/" + emojiBean.getValue());
            if (me != null) {
                iv.setImageBitmap(BitmapFactory.decodeStream(me));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs three independent passes over the same content. Spans do not change the text, so the
     * match offsets from content stay valid in the builder, and a stretch of text may carry more
     * than one span.
     */
    public static void setEmojiText(TextView tv, String content) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(content);

        Context context = tv.getContext();
        final Matcher urlMatcher = Pattern.compile("(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])?")
                .matcher(content);
        while (urlMatcher.find()) {
            final int start = urlMatcher.start();
            final int end = urlMatcher.end();
            final String group = urlMatcher.group();
            spannableString.setSpan(new UrlClickSpan(context, group), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Context context2 = tv.getContext();
        // Accepts 3+8 or 4+7 digits joined by a dash, or a run of 11 digits. For example,
        // "010-12345678" matches the first alternative.
        final Matcher tellMatcher = Pattern.compile("\\d{3}-\\d{8}|\\d{4}-\\d{7}|\\d{11}")
                .matcher(content);
        while (tellMatcher.find()) {
            final int start = tellMatcher.start();
            final int end = tellMatcher.end();
            final String group = tellMatcher.group();
            spannableString.setSpan(new PhoneClickSpan(context2, group), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Context context1 = tv.getContext();
        // The lazy "+?" stops at the first "]", so "[a][b]" gives the two matches "[a]" and "[b]".
        // Names not found in the map stay as plain text.
        final Matcher emojiMatcher = Pattern.compile("\\[.+?\\]").matcher(content);
        while (emojiMatcher.find()) {
            final int start = emojiMatcher.start();
            final int end = emojiMatcher.end();
            final String group = emojiMatcher.group();
            final EmojiBean emojiBean = emojiByName.get(group);
            if (emojiBean == null) {
                continue;
            }
            InputStream is = null;
            try {
                is = context1.getAssets().open("emoji/" + emojiBean.getValue());
                if (is != null) {
                    final Bitmap decodeStream = BitmapFactory.decodeStream(is);
                    if (decodeStream != null) {
                        EmojiImageSpan imageSpan = new EmojiImageSpan(context1, decodeStream);
                        spannableString.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    String log = "setEmojiText: null  emoji/" + emojiBean.getValue();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The builder is final and captured, so the text is applied later on the main thread,
        // whatever thread built it.
        ChatHelper.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                tv.setText(spannableString);
            }
        });

    }


    /**
     * Like setEmojiText but also draws @-mentions; a cursor of 0 or more selects that position,
     * and then tv must be an EditText.
     */
    public static void setEmojiTextWithCursor(TextView tv, String content, int cursor) {
        // Handles only bracketed tokens. This variant attaches no URL or phone spans.
        final Matcher matcher = Pattern.compile("\\[.+?\\]").matcher(content);
        final SpannableStringBuilder ssb = new SpannableStringBuilder(content);

        String log = "setEmojiText() called with: content = " + content;
        // Set when any bracketed token is found, even one that resolves to nothing. If none is
        // found, the raw content string is set instead of the builder.
        boolean isContains = false;
        while (matcher.find()) {
            isContains = true;
            final int start = matcher.start();
            final int end = matcher.end();
            final String group = matcher.group();
            log = "setEmojiText:11  " + start + "  " + end + "   " + group + "   ";

            // A mention token has the form [@{json}@]. substring(2, length-2) strips "[@" and "@]"
            // and leaves the ATInfo JSON object. Because the regex stops at the first "]", JSON
            // that contains "]" does not pass this check.
            if (group.startsWith("[@{\"") && group.endsWith("\"}@]")) {
                String temp = group.substring(2, group.length() - 2);
                Gson gson = new Gson();
                ATInfo atInfo = gson.fromJson(temp, ATInfo.class);

                // The span draws "@" plus the name and a trailing space in blue at the view's text
                // size, in place of the whole JSON token.
                AtMentionSpan bs = new AtMentionSpan(Color.BLUE, (int) tv.getTextSize(), "@" + atInfo.getName() + " ");
                ssb.setSpan(bs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                log = "setEmojiTex1111t() " + bs + "    " + ssb.toString() + "   ";
                continue;
            }
            final EmojiBean emojiBean = emojiByName.get(group);
            if (emojiBean == null) {
                continue;
            }
            InputStream is = null;
            try {
                is = tv.getContext().getAssets().open("emoji/" + emojiBean.getValue());
                if (is == null) {
                    log = "setEmojiText: null  emoji/" + emojiBean.getValue();
                    continue;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            final Bitmap decodeStream = BitmapFactory.decodeStream(is);

            ActivityUtils.applyTextSize(tv.getContext(), tv.getTextSize());
            if (decodeStream != null) {
                EmojiImageSpan imageSpan = new EmojiImageSpan(tv.getContext(), decodeStream);
                ssb.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        log = "setEmojiText: " + ssb.toString();
        final boolean contains = isContains;
        ChatHelper.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                tv.setText(contains ? ssb : content);
                // A cursor of 0 or more requires tv to be an EditText. A negative cursor leaves
                // the selection unchanged.
                if (cursor >= 0) {
                    ((EditText) tv).setSelection(cursor);
                }
            }
        });
    }

    /**
     * Centers the emoji bitmap on the surrounding text. getSize reserves line height for the
     * image, and draw places the image against the text metrics.
     */
    public static class EmojiImageSpan extends ImageSpan {

        public EmojiImageSpan(Context context, Bitmap bitmap) {
            super(context, bitmap, ImageSpan.ALIGN_CENTER);
        }



        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            String log = "draw() called with: canvas = [" + canvas + "], text = [" + text + "], start = [" + start + "]" + ",\n end = [" + end + "], x = [" + x + "], top = [" + top + "], y = [" + y + "], bottom = [" + bottom + "], paint = [" + paint + "]";
            // 获取drawable
            Drawable drawable = getDrawable();
            canvas.save();
            //用于获取画笔属性
            final Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            // The default placement puts the image's bottom edge on the line bottom.
            int transY = bottom - drawable.getBounds().bottom;
            if (mVerticalAlignment == ALIGN_BASELINE) {
                //减掉字体底部到基线的距离
                transY -= fontMetricsInt.descent;
            } else if (mVerticalAlignment == ALIGN_CENTER) {

                // (2y + ascent + descent) / 2 is the midpoint of the glyph box, and the image is
                // centered on it. For example, y=100, ascent=-40, descent=10 and a 48px image give
                // 85 - 24 = 61, so the image covers 61 to 109.
                transY = (y + fontMetricsInt.ascent + fontMetricsInt.descent + y) / 2 - drawable.getBounds().bottom / 2;
            }
            canvas.translate(x, transY);
            // 绘制图片
            drawable.draw(canvas);
            canvas.restore();
        }


        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

            Drawable d = getDrawable();
            Rect rect = d.getBounds();

            if (fm != null) {

                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                // 文字高度（包括ascent，descent）
                int fontHeight = fmPaint.bottom - fmPaint.top;
                // 图片高度
                int drHeight = rect.bottom - rect.top;

                // 基线以下的高度
                int spaceHeight = drHeight / 2 - fontHeight / 4;

                // The ascent and descent add up to the image height, centered a quarter of the
                // font height above the baseline. For example, a font height of 56 and an image
                // height of 48 give an ascent of -38 and a descent of 10.
                fm.top = fm.ascent = -(drHeight / 2 + fontHeight / 4);
                fm.bottom = fm.descent = spaceHeight;
            }
            // The right edge of the bounds is used as the advance width.
            return rect.right;
        }

    }


    public static class AtMentionSpan extends ReplacementSpan {

        public int color;
        public String text;
        public int textSize;

        public AtMentionSpan(int color, int textSize, String text) {
            this.color = color;
            this.textSize = textSize;
            this.text = text;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            String log = "draw() called with: canvas = [" + canvas + "], text = [" + text + "], start = [" + start + "], end = [" + end + "],\n x = [" + x + "], top = [" + top + "], y = [" + y + "], bottom = [" + bottom + "], paint = [" + paint + "]";
            paint.setColor(color);
            paint.setTextSize(textSize);
            Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
            int heightPixels = fmi.bottom - fmi.top;//测量文字的高度
            log = "drawcanvas: " + fmi;

            // Moves the baseline by the ascent/descent midpoint and subtracts half the line
            // height. For example, y=100, ascent=-40, descent=10, top=-45 and bottom=12 give 100 -
            // 15 - 28 = 57.
            y = (fmi.ascent + fmi.descent) / 2 + y - heightPixels / 2;
            canvas.drawText(this.text, x, y, paint);
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Returns only the measured width of the replacement text. fm is left untouched, so
            // the line height follows the normal text.
            int textHeight = (int) paint.measureText(this.text);//测量文字的宽度
            return textHeight;
        }

    }
}
