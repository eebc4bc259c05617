/*
 * Runs a chat input bar: a text field, a voice/text switch, an emoji grid and an extra-actions
 * grid that share one panel container sized like the soft keyboard. create() sets up the input
 * manager, the preferences and an empty mention map, and the bind methods attach views and
 * listeners; panelContainer, emojiLayout, extraLayout, inputLayout, sendButton and
 * pressToTalkButton have no binder, so they must be assigned directly before any listener fires.
 * The keyboard height measured from the visible window frame is cached in preferences, so the
 * panel can match it while the keyboard is closed. The text watcher keeps atUsers in step with the
 * typed @-mentions and deletes a whole mention when its trailing space is backspaced, while
 * initEmojiPanel wires the emoji grid and its delete key.
 */
package app.chat.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.ATInfo;
import com.talravia.jtchat.widget.emoji.EmojiBean;

import app.callback2.ItemEventListener;
import app.chat.emoji.EmojiAdapter;
import app.chat.emoji.EmojiUtils;
import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActionSheet {
    public ImageView emojiToggle;
    public ImageView voiceSwitch;
    public View voiceButton;

    public EditText editText;
    public Button pressToTalkButton;
    public Button sendButton;
    public LinearLayout inputLayout;

    public RelativeLayout panelContainer;
    public LinearLayout emojiLayout;
    public LinearLayout extraLayout;

    public SharedPreferences preferences;
    public InputMethodManager inputMethodManager;

    public Activity activity;

    /**
     * Use this rather than the constructor: atUsers, preferences and inputMethodManager are set
     * only here, and the text watcher, buildAtIdsJson and the keyboard methods dereference them.
     */
    public static ActionSheet create(Activity activity) {
        ActionSheet actionSheet = new ActionSheet();
        actionSheet.activity = activity;
        actionSheet.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        actionSheet.preferences = activity.getSharedPreferences("com.chat.ui", Context.MODE_PRIVATE);
        actionSheet.atUsers = new HashMap<>();
        return actionSheet;
    }

    /**
     * Any nonzero measurement counts as visible, including a negative one.
     */
    public boolean isKeyboardVisible() {
        return getKeyboardHeight() != 0;
    }

    /**
     * Height is the root view height minus the bottom of the visible display frame, minus the
     * navigation bar when one is found; e.g. root 2340, frame bottom 1400 and bar 126 give 814.
     * Positive results are written to soft_input_height on every call, so showEmojiPanel can reuse
     * the last one after the keyboard has closed.
     */
    public final int getKeyboardHeight() {
        Rect rectangle = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
        int keyboardHeight = screenHeight - rectangle.bottom;
        if (hasNavigationBar(activity)) {
            keyboardHeight -= getNavigationBarHeight(activity);
        }
        if (keyboardHeight > 0) {
            preferences.edit().putInt("soft_input_height", keyboardHeight).apply();
        }
        return keyboardHeight;
    }

    /**
     * Scans only the decor view's direct children for one whose resource entry name is
     * navigationBarBackground, and skips children without an id, which have no entry name to look
     * up.
     */
    private boolean hasNavigationBar(Activity activity) {
        boolean hasNavigationBar = false;
        ViewGroup rootViewGroup = (ViewGroup) activity.getWindow().getDecorView();
        if (rootViewGroup != null) {
            for (int i = 0; i < rootViewGroup.getChildCount(); i++) {
                rootViewGroup.getChildAt(i).getContext().getPackageName();
                if (rootViewGroup.getChildAt(i).getId() != View.NO_ID) {
                    String id = activity.getResources().getResourceEntryName(rootViewGroup.getChildAt(i).getId());
                    if ("navigationBarBackground".equals(id)) {
                        hasNavigationBar = true;
                        break;
                    }
                }
            }
        }
        return hasNavigationBar;
    }

    /**
     * Reads the platform dimension whatever the bar's actual visibility, which is why the caller
     * checks for the bar first; returns 0 for a null context or a missing resource.
     */
    private static int getNavigationBarHeight(Context context) {
        int result = 0;
        if (context != null) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Sizes the container to the keyboard so swapping the two does not move the input bar. The
     * height is measured before hideKeyboard, since measuring afterwards would give 0. With the
     * keyboard closed, the cached height is used, or 270dp when none is cached; +0.5f rounds to
     * the nearest pixel, e.g. density 3 gives 810.5 and so 810.
     */
    public static void showEmojiPanel(ActionSheet actionSheet) {
        int softKeyboardHeight = actionSheet.getKeyboardHeight();
        //默认使用面板高度
        if (softKeyboardHeight == 0) {
            int panelHeight = (int) (270 * actionSheet.activity.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
            int pre = actionSheet.preferences.getInt("soft_input_height",
                    panelHeight);
            softKeyboardHeight = pre;
        }
        actionSheet.hideKeyboard();
        actionSheet.panelContainer.getLayoutParams().height = softKeyboardHeight;
        actionSheet.panelContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides only the emoji grid and restores the emoji icon on the toggle; the container's
     * visibility is left unchanged.
     */
    public static void hideEmojiLayout(ActionSheet actionSheet) {
        actionSheet.emojiLayout.setVisibility(View.GONE);
        actionSheet.emojiToggle.setImageResource(R.mipmap.ic_emoji);
    }

    public static void showExtraLayout(ActionSheet actionSheet) {
        actionSheet.extraLayout.setVisibility(View.VISIBLE);
    }

    public static void hideExtraLayout(ActionSheet actionSheet) {
        actionSheet.extraLayout.setVisibility(View.GONE);
    }

    /**
     * Leaves press-to-talk mode: the text field comes back and the switch shows ic_audio again.
     */
    public static void showTextInput(ActionSheet actionSheet) {
        actionSheet.pressToTalkButton.setVisibility(View.GONE);
        actionSheet.editText.setVisibility(View.VISIBLE);
        actionSheet.voiceSwitch.setImageResource(R.mipmap.ic_audio);
    }

    /**
     * Restores weight 1 on inputLayout 200ms later, undoing fixContentHeight once the keyboard and
     * panel have finished swapping. The params are changed in place, so the change shows on the
     * next layout pass.
     */
    public void replaceContentWeight() {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) inputLayout.getLayoutParams();
                contentParams.weight = 1;
            }
        }, 200);

    }

    /**
     * Pins inputLayout at its current pixel height with weight 0 so the content does not jump
     * while the keyboard and panel trade places; callers pair it with replaceContentWeight.
     * getHeight is 0 before the first layout.
     */
    public static void fixContentHeight(ActionSheet actionSheet) {
        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) actionSheet.inputLayout.getLayoutParams();
        contentParams.height = actionSheet.inputLayout.getHeight();
        contentParams.weight = 0;
    }

    /**
     * Does nothing unless the container is on screen; show=true hands the space back to the
     * keyboard, and false leaves both closed, as voice mode needs.
     */
    public void hideEmojiPanel(boolean show) {
        if (panelContainer.isShown()) {
            panelContainer.setVisibility(View.GONE);
            if (show) {
                showKeyboard();
            }
        }
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Focus is requested first and showSoftInput is posted, so it runs after the focus change has
     * been handled on the UI thread's queue.
     */
    public void showKeyboard() {
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(editText, 0);
            }
        });
    }

    public ActionSheet bindEmojiToggle(ImageView toggle) {
        emojiToggle = toggle;
        emojiToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emoji grid hidden but extra grid visible: only the grids are swapped and the
                // container is not resized.
                if (!emojiLayout.isShown()) {
                    if (extraLayout.isShown()) {
                        showEmojiLayout(ActionSheet.this);

                        return;
                    }
                } else {
                    // Emoji grid visible on its own: the icon goes back to emoji and the container
                    // is toggled against the keyboard without changing the grid.
                    if (emojiLayout.isShown() && !extraLayout.isShown()) {
                        emojiToggle.setImageResource(R.mipmap.ic_emoji);
                        if (panelContainer.isShown()) {
                            fixContentHeight(ActionSheet.this);
                            hideEmojiPanel(true);
                            replaceContentWeight();
                        } else if (isKeyboardVisible()) {
                            fixContentHeight(ActionSheet.this);
                            showEmojiPanel(ActionSheet.this);
                            replaceContentWeight();
                        } else {
                            showEmojiPanel(ActionSheet.this);
                        }
                        return;
                    }
                }
                // Reached when neither grid is visible or both are: the emoji grid is shown, then
                // the container is opened or closed.
                showEmojiLayout(ActionSheet.this);
                // If the container is open, it closes and the keyboard returns. If the keyboard is
                // up, the container replaces it at the measured height. Otherwise the container
                // opens at the cached height. The content height is pinned only in the two cases
                // where keyboard and panel swap at the same moment.
                if (panelContainer.isShown()) {
                    fixContentHeight(ActionSheet.this);
                    hideEmojiPanel(true);
                    replaceContentWeight();
                } else if (isKeyboardVisible()) {
                    fixContentHeight(ActionSheet.this);
                    showEmojiPanel(ActionSheet.this);
                    replaceContentWeight();
                } else {
                    showEmojiPanel(ActionSheet.this);
                }
            }
        });
        return this;
    }

    /**
     * The toggle switches to the keyboard icon, since the next tap goes back to typing; this also
     * hides the extra grid and leaves voice mode.
     */
    private static void showEmojiLayout(ActionSheet actionSheet) {
        actionSheet.emojiLayout.setVisibility(View.VISIBLE);
        actionSheet.emojiToggle.setImageResource(R.mipmap.ic_keyboard);
        hideExtraLayout(actionSheet);
        showTextInput(actionSheet);
    }

    //注册输入框
    public ActionSheet bindEditText(EditText input) {
        editText = input;
        editText.requestFocus();
        // On finger-up while the container is open, the keyboard takes its place with the content
        // height pinned. replaceContentWeight adds its own 200ms delay on top of this one, so the
        // weight returns about 400ms after the touch. Returning false lets the field still handle
        // the touch, for example to place the cursor.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && panelContainer.isShown()) {
                    fixContentHeight(ActionSheet.this);
                    hideEmojiPanel(true);
                    emojiToggle.setImageResource(R.mipmap.ic_emoji);
                    editText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            replaceContentWeight();
                        }
                    }, 200);
                }
                return false;
            }
        });
        // textWatcher is a field initializer, so it already exists by the time any binder runs.
        editText.addTextChangedListener(textWatcher);
        return this;
    }

    public ActionSheet bindVoiceSwitch(ImageView bar) {
        voiceSwitch = bar;
        voiceSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In voice mode, switching back restores the text field and opens the keyboard.
                if (pressToTalkButton.isShown()) {
                    showTextInput(ActionSheet.this);
                    editText.requestFocus();
                    showKeyboard();
                } else {
                    // Entering voice mode hides the field and closes whichever of container or
                    // keyboard is open, without reopening the keyboard, then hides both grids.
                    editText.clearFocus();
                    pressToTalkButton.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.GONE);
                    voiceSwitch.setImageResource(R.mipmap.ic_keyboard);
                    if (panelContainer.isShown()) {
                        hideEmojiPanel(false);
                    } else {
                        hideKeyboard();
                    }
                    hideEmojiLayout(ActionSheet.this);
                    hideExtraLayout(ActionSheet.this);
                }
            }
        });
        return this;
    }

    public ActionSheet bindExtraButton(View mExtraBtn) {
        // The extra button is kept in voiceButton, which onTextChanged swaps with sendButton
        // depending on whether the field has text.
        voiceButton = mExtraBtn;
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.clearFocus();
                showTextInput(ActionSheet.this);
                // Open with the extra grid showing: the container closes and the keyboard returns.
                // Open with the emoji grid showing: only the grids swap.
                if (panelContainer.isShown()) {
                    if (extraLayout.isShown()) {
                        fixContentHeight(ActionSheet.this);
                        hideEmojiPanel(true);
                        replaceContentWeight();
                    } else {
                        showExtraLayout(ActionSheet.this);
                        hideEmojiLayout(ActionSheet.this);
                    }
                } else if (isKeyboardVisible()) {
                    hideEmojiLayout(ActionSheet.this);
                    showExtraLayout(ActionSheet.this);
                    fixContentHeight(ActionSheet.this);
                    showEmojiPanel(ActionSheet.this);
                    replaceContentWeight();

                } else {
                    showExtraLayout(ActionSheet.this);
                    hideEmojiLayout(ActionSheet.this);
                    showEmojiPanel(ActionSheet.this);
                }
            }
        });
        return this;
    }

    @SuppressLint("NewApi")
    public int getMaxLength(EditText editText) {
        int maxLength = 500;
        InputFilter[] inputFilters = editText.getFilters();
        for (int i = 0; i < inputFilters.length; i++) {
            if (inputFilters[i] instanceof InputFilter.LengthFilter) {
                maxLength = ((InputFilter.LengthFilter) inputFilters[i]).getMax();
                break;
            }
        }
        return maxLength;
    }

    /**
     * Range of a mention to remove, found in beforeTextChanged and applied in afterTextChanged; -1
     * means nothing to remove.
     */
    public int spanStart = -1, spanEnd = -1;

    public interface AtListener {
        void onAtTriggered();
    }

    /**
     * Keyed by "@" plus the user's name, so two users with the same name share one entry and the
     * later one wins.
     */
    public Map<String, ATInfo> atUsers;

    /**
     * Quotes each id as-is into a JSON-style array, e.g. ids 7 and 9 give ["7","9"]; the order
     * follows HashMap iteration, and an empty map gives [].
     */
    public String buildAtIdsJson() {
        StringBuilder sbAt = AppUtils.newBuilderFrom("[");
        int index = 0, size = atUsers.size();
        for (ATInfo info : atUsers.values()) {
            sbAt.append("\"").append(info.getId()).append("\"");
            if (index != size - 1) {
                sbAt.append(",");
            }
            index++;
        }
        return sbAt.append("]").toString();
    }

    public ActionSheet addAtUser(ATInfo info) {
        AppUtils.newBuilderFrom("addAIInfo: add ").append(info.getName()).toString();
        atUsers.put(AppUtils.newBuilderFrom("@").append(info.getName()).toString(), info);
        return this;
    }

    public ActionSheet setAtListener(AtListener atListener) {
        this.atListener = atListener;
        return this;
    }

    public AtListener atListener;
    /**
     * The three callbacks share spanStart and spanEnd: beforeTextChanged finds a mention to drop
     * and afterTextChanged removes it.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String log = "beforeTextChanged() called with: charSequence = [" + charSequence + "], i = [" + i + "], i1 = [" + i1 + "], i2 = [" + i2 + "]";
            // Reset on every change so that a stale range is never applied.
            spanStart = spanEnd = -1;
            // Only a one-character deletion with nothing inserted, as from backspace, and only
            // when the deleted character is a space.
            if (i1 == 1 && i2 == 0) {
                String slipValue = charSequence.toString().substring(i, i + i1);
                if (slipValue.equals(" ")) {
                    // Text up to and including the deleted space; the loop below keeps the last
                    // match, which must end exactly at that space.
                    String substring = charSequence.subSequence(0, i + i1).toString();

                    // Matches "@", then the shortest run of characters that are neither "@" nor
                    // whitespace, then one whitespace character.
                    Matcher matcher = Pattern.compile("@[^@ \\f\\n\\r\\t\\v]+?\\s").matcher(substring);

                    String currentATName = null;
                    while (matcher.find()) {
                        currentATName = matcher.group();
                        AppUtils.discardConcat("beforeTextChanged: ", currentATName);
                    }
                    if (!TextUtils.isEmpty(currentATName) && substring.endsWith(currentATName)) {
                        for (String s : atUsers.keySet()) {
                            // Example: in "hi @bob " with key "@bob", deleting the space at i=7
                            // matches "@bob " (length 5). That gives spanStart 7-4=3 and spanEnd
                            // 7, and afterTextChanged then removes "@bob" from the text that has
                            // already lost its space, leaving "hi ".
                            if (currentATName.startsWith(s)) {
                                spanStart = i - (currentATName.length() - 1);
                                spanEnd = i;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String log = "onTextChanged() called with: charSequence = [" + charSequence + "], i = [" + i + "], i1 = [" + i1 + "], i2 = [" + i2 + "]";
            // Fires when one character is inserted and the whole text then ends with "@", which
            // covers typing "@" at the end.
            if (i2 == 1 && charSequence.toString().endsWith("@")) {
                if (atListener != null) {
                    atListener.onAtTriggered();
                }
            }
            // Whitespace-only text counts as empty, so the extra button stays in place of send.
            if (editText.getText().toString().trim().length() > 0) {
                sendButton.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.GONE);
                // Drops mentions whose "@name" no longer appears in the text; iterator.remove
                // avoids a concurrent modification error. This pruning runs only while the text is
                // not blank, so clearing the field leaves atUsers as it was.
                Iterator<String> iterator = atUsers.keySet().iterator();
                while (iterator.hasNext()) {
                    String user = iterator.next();
                    if (!charSequence.toString().contains(user)) {
                        iterator.remove();
                        String string = "onTextChanged: remove  " + user;
                    }
                }
            } else {
                sendButton.setVisibility(View.GONE);
                voiceButton.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String log = "afterTextChanged() called with: editable = [" + editable + "]";
            if (spanStart > -1 && spanEnd > -1) {
                // The replace re-enters the watcher, but that nested change deletes several
                // characters, so beforeTextChanged resets the range to -1 and the change does not
                // repeat.
                editable.replace(spanStart, spanEnd, "");
            }

        }
    };

    public ActionSheet initEmojiPanel() {
        // Views are looked up on the activity, so its layout must contain iv_delete and
        // recycler_emoji.
        ImageView delete = activity.findViewById(R.id.iv_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String log = AppUtils.newBuilderFrom("customImageSpanonClick: ").append(editText.getSelectionStart())
                        .append("   ")
                        .append(editText.getSelectionEnd()).toString();
                Editable editable = editText.getText();
                // With a bare cursor at 0 nothing is deleted. Otherwise emoji spans up to the
                // cursor are sorted by start, latest first, and if the nearest one ends at the
                // cursor the whole span goes, e.g. a span over 2–9 with the cursor at 9 removes
                // seven characters at once. In any other case one character before the cursor is
                // deleted.
                if (editText.getSelectionEnd() == editText.getSelectionStart()) {
                    // 光标停留在某个位置
                    if (editText.getSelectionStart() == 0) {
                        return;
                    }
                    // emoji.imagespan 当做普通字符删除
                    EmojiUtils.EmojiImageSpan[] emojiSpans = editable.getSpans(0, editText.getSelectionEnd(), EmojiUtils.EmojiImageSpan.class);
                    // 对span进行由大到小的排序
                    Arrays.sort(emojiSpans, (lhs, rhs) -> editable.getSpanStart(rhs) - editable.getSpanStart(lhs));
                    for (EmojiUtils.EmojiImageSpan span : emojiSpans) {
                        String s = AppUtils.newBuilderFrom("customImageSpanonClick: ").append(editable.getSpanStart(span))
                                .append("   ")
                                .append(editable.getSpanEnd(span)).toString();
                    }
                    if (emojiSpans.length > 0) {
                        int spanStart = editable.getSpanStart(emojiSpans[0]);
                        int spanEnd = editable.getSpanEnd(emojiSpans[0]);
                        if (spanEnd == editText.getSelectionStart()) {
                            editText.getText().delete(spanStart, spanEnd);
                            return;
                        }
                    }
                    editText.getText().delete(editText.getSelectionStart() - 1, editText.getSelectionStart());
                } else {
                    // 光标选中了文本
                    editText.getText().delete(editText.getSelectionStart(), editText.getSelectionEnd());
                }

            }
        });
        // 初始化内置表情
        RecyclerView recyclerEmoji = (RecyclerView) activity.findViewById(R.id.recycler_emoji);
        // Seven columns; the seven items with code -1 added below fill one extra row and are
        // ignored on click.
        recyclerEmoji.setLayoutManager(new GridLayoutManager(activity, 7));
        BaseRecyclerAdapter adapter = new EmojiAdapter();
        List<EmojiBean> emojiBeanList = new ArrayList<>();
        // Sorts the shared EmojiUtils.emojis list in place, in the order EmojiBean's compareTo
        // defines, before it is copied.
        Collections.sort(EmojiUtils.emojis);
        emojiBeanList.addAll(EmojiUtils.emojis);

        for (int i = 0; i < 7; i++) {
            EmojiBean emojiBean = new EmojiBean();
            emojiBean.setCode(-1);
            emojiBeanList.add(emojiBean);
        }
        adapter.setData(emojiBeanList);
        recyclerEmoji.setAdapter(adapter);
        adapter.eventListener = new ItemEventListener() {
            @Override
            public boolean onItemLongClick(Object data, RecyclerView.ViewHolder x, int position) {
                EmojiBean emojiBean = (EmojiBean) data;
                ItemViewHolder holder1 = (ItemViewHolder) x;
                return false;
            }

            @Override
            public void onItemClick(Object data, RecyclerView.ViewHolder x, int position) {
                EmojiBean emojiBean = (EmojiBean) data;
                ItemViewHolder holder1 = (ItemViewHolder) x;
                if (emojiBean.getCode() == -1) {
                    return;
                }
                int length = emojiBean.getName().length();
                // If the emoji name plus the current text would pass the field's limit, a toast is
                // shown and nothing is inserted.
                if (length + editText.getText().length() > getMaxLength(editText)) {
                    Toast.makeText(activity, "已超出长度", Toast.LENGTH_SHORT).show();
                } else {
                    String log = AppUtils.newBuilderFrom("onItemClick: ").append(editText.getSelectionStart()).append("   ").append(editText.getSelectionEnd()).toString();
                    String oldContextPP = editText.getText().toString();
                    // The selection is replaced by the emoji name and the cursor is placed just
                    // after it; e.g. "hello" with the cursor at 2 and a 4-character name puts the
                    // cursor at 6.
                    String front = oldContextPP.substring(0, editText.getSelectionStart());
                    String last = oldContextPP.substring(editText.getSelectionEnd());
                    String ss = "onItemClick: " + oldContextPP;
                    String newContext = front + emojiBean.getName() + last;
                    int start = front.length() + emojiBean.getName().length();
                    AppUtils.discardConcat("onItemClick: ", newContext);
                    EmojiUtils.setEmojiTextWithCursor(editText, newContext, start);
                    // Raises the emoji's use count and saves it to the row matching its code.
                    emojiBean.setNum(emojiBean.getNum() + 1);
                    emojiBean.saveOrUpdate("code = ?", emojiBean.getCode() + "");
                }
            }
        };
        return this;
    }
}
