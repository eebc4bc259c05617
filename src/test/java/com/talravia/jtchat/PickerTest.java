package com.talravia.jtchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinex.filepicker.FilePickerActivity;
import com.talravia.jtchat.activity.SelectorGroupsActivity;
import com.talravia.jtchat.activity.SelectorMemberActivity;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.GroupInfo;
import com.talravia.jtchat.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.filepicker.core.FilePickResult;

/**
 * The pickers: contacts, groups and files, each started through the call its
 * callers make and answered with the result the callers read.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest extends AppTestSupport {

    /** Lays the list out and returns the row the user taps. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The screen the host started for a result, built and shown. */
    static <T extends Activity> T opened(Activity host, Class<T> type) {
        return start(type, shadowOf(host).getNextStartedActivityForResult().intent);
    }

    static FragmentActivity host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    static File file(String folder, String name, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    static void friend(long id, String nick) {
        Contact contact = new Contact();
        contact.setUser_id(id);
        contact.setUser_name(nick);
        contact.setFriend_nick(nick);
        contact.setIs_friend(true);
        contact.save();
    }

    static void group(long id, String name) {
        GroupInfo group = new GroupInfo();
        group.setGroup_id(id);
        group.setName(name);
        group.setIs_join(true);
        group.save();
    }

    /** The position of the row showing this name. */
    static int rowOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (rowText(list, i, R.id.name).equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * The rows' names in list order, of the given ones only: the local tables keep other tests'
     * friends and groups.
     */
    static List<String> names(RecyclerView list, String... ofThese) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            String name = rowText(list, i, R.id.name);
            if (Arrays.asList(ofThese).contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    static boolean checked(RecyclerView list, String name) {
        return ((CheckBox) row(list, rowOf(list, name)).findViewById(R.id.checkbox)).isChecked();
    }

    static SelectorMemberActivity memberPicker(Activity host) {
        SelectorMemberActivity picker = opened(host, SelectorMemberActivity.class);
        waitFor(() -> picker.adapter.getDataCount() > 0);
        return picker;
    }

    @Test
    public void contactPickerListsFriendsAndMeByLetterAndReturnsTheChosen() {
        User me = new User();
        me.setId(13850011);
        me.setNick_name("我");
        UserSession.currentUser = me;
        friend(13850012, "张媒");
        friend(13850013, "李媒");
        friend(13850014, "王媒");
        Activity host = host();
        SelectorMemberActivity.startSelect(host, 3, false, Collections.singletonList(13850014L));
        SelectorMemberActivity picker = memberPicker(host);

        assertEquals(Arrays.asList("李媒", "我", "王媒", "张媒"), names(picker.recyclerView, "张媒", "李媒", "王媒", "我"));
        assertEquals("W", rowText(picker.recyclerView, rowOf(picker.recyclerView, "我"), R.id.header));
        assertFalse(row(picker.recyclerView, rowOf(picker.recyclerView, "王媒")).findViewById(R.id.header).getVisibility() == View.VISIBLE);
        assertTrue(checked(picker.recyclerView, "王媒"));
        row(picker.recyclerView, rowOf(picker.recyclerView, "张媒")).performClick();
        ((EditText) picker.findViewById(R.id.et_content)).setText("李媒");
        picker.findViewById(R.id.tv_setting_right).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Arrays.asList(13850014L, 13850012L), result.getSerializableExtra("MEMBERS"));
        assertEquals("张媒", ((List<Contact>) result.getSerializableExtra("FRIENDS")).get(1).getFriend_nick());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void contactPickerStopsAtItsLimitLeavesOutTheExcludedAndSearches() {
        friend(13850021, "阿媒一");
        friend(13850022, "阿媒二");
        friend(13850023, "阿媒三");
        friend(13850024, "阿媒四");
        Activity host = host();
        SelectorMemberActivity.startSelectWithLimit(host, 5, 2, false, false, null);
        SelectorMemberActivity picker = memberPicker(host);
        for (String name : new String[]{"阿媒一", "阿媒二", "阿媒三"}) {
            row(picker.recyclerView, rowOf(picker.recyclerView, name)).performClick();
        }
        assertFalse(checked(picker.recyclerView, "阿媒三"));
        assertEquals(2, picker.selectedAdapter.getDataCount());

        // A search narrows the list; a pick from it brings the whole list back.
        int all = picker.adapter.getDataCount();
        ((EditText) picker.findViewById(R.id.et_content)).setText("阿媒四");
        assertEquals(1, picker.adapter.getDataCount());
        row(picker.recyclerView, 0).performClick();
        assertEquals(all, picker.adapter.getDataCount());

        Activity other = host();
        SelectorMemberActivity.startSelectWithBlack(other, 32, null, Arrays.asList(13850021L, 13850023L));
        SelectorMemberActivity blackPicker = memberPicker(other);
        assertEquals(Arrays.asList("阿媒二", "阿媒四"), names(blackPicker.recyclerView, "阿媒一", "阿媒二", "阿媒三", "阿媒四"));
    }

    @Test
    public void groupPickerKeepsOneGroupAndReturnsIt() {
        group(13850031, "云编群");
        group(13850032, "采编群");
        FragmentActivity host = host();
        SelectorGroupsActivity.start(host, 1);
        SelectorGroupsActivity picker = opened(host, SelectorGroupsActivity.class);
        waitFor(() -> picker.groupAdapter.getDataCount() > 0);
        assertEquals(Arrays.asList("采编群", "云编群"), names(picker.recyclerView, "采编群", "云编群"));

        row(picker.recyclerView, rowOf(picker.recyclerView, "采编群")).performClick();
        row(picker.recyclerView, rowOf(picker.recyclerView, "云编群")).performClick();
        assertFalse(checked(picker.recyclerView, "采编群"));
        ((EditText) picker.findViewById(R.id.et_content)).setText("采编");
        picker.findViewById(R.id.tv_right).performClick();

        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Collections.singletonList(13850031L), result.getSerializableExtra("MEMBERS"));
        assertEquals("云编群", ((List<GroupInfo>) result.getSerializableExtra("GROUPS")).get(0).getName());

        // Picked from the member picker's groups row, the group is handed on as its result.
        FragmentActivity other = host();
        SelectorMemberActivity.startSelectWithLimit(other, 6, Integer.MAX_VALUE, false, true, null);
        SelectorMemberActivity members = opened(other, SelectorMemberActivity.class);
        members.groupsLayout.performClick();
        shadowOf(members).receiveResult(nextStarted(members), Activity.RESULT_OK, result);
        assertEquals(Collections.singletonList(13850031L), shadowOf(members).getResultIntent().getSerializableExtra("MEMBERS"));
    }

    @Test
    public void groupPickerForTheHiddenListPreselectsAndExcludes() {
        group(13850041, "甲媒组");
        group(13850042, "乙媒组");
        group(13850043, "丙媒组");
        FragmentActivity host = host();
        SelectorGroupsActivity.startWithSelection(host, Integer.MAX_VALUE, Collections.singletonList(13850041L),
                Collections.singletonList(13850043L), 33);
        SelectorGroupsActivity picker = opened(host, SelectorGroupsActivity.class);
        waitFor(() -> picker.groupAdapter.getDataCount() > 0);
        assertEquals(Arrays.asList("甲媒组", "乙媒组"), names(picker.recyclerView, "甲媒组", "乙媒组", "丙媒组"));
        assertTrue(checked(picker.recyclerView, "甲媒组"));
        row(picker.recyclerView, rowOf(picker.recyclerView, "乙媒组")).performClick();
        picker.findViewById(R.id.tv_right).performClick();
        assertEquals(Arrays.asList(13850041L, 13850042L), shadowOf(picker).getResultIntent().getSerializableExtra("MEMBERS"));
    }

    static FilePickerActivity filePicker(int limit) {
        FragmentActivity host = host();
        FilePickerActivity.start(host, limit, 0, 2222);
        FilePickerActivity picker = opened(host, FilePickerActivity.class);
        waitFor(() -> picker.commonFragment.getView() != null);
        return picker;
    }

    static RecyclerView files(FilePickerActivity picker, boolean all) {
        return (all ? picker.allFragment : picker.commonFragment).getView().findViewById(R.id.rv_files);
    }

    @Test
    public void filePickerPicksADocumentAndHandsItBackOnConfirm() throws IOException {
        File plan = file(Environment.DIRECTORY_DOWNLOADS, "plan.pdf", 2048);
        file(Environment.DIRECTORY_DOWNLOADS, "song.mp3", 10);
        FilePickerActivity picker = filePicker(9);
        waitFor(() -> picker.commonFragment.adapter.getDataCount() == 1);
        assertEquals("plan.pdf", rowText(files(picker, false), 0, R.id.tv_file_name));

        row(files(picker, false), 0).performClick();
        assertEquals("已选择2.00KB", picker.sizeText.getText().toString());
        assertEquals("确定(1/9)", picker.confirmText.getText().toString());
        picker.confirmText.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        assertEquals(plan, FilePickResult.Config.result.selectedFiles.get(0).getFile());
    }

    @Test
    public void filePickerRefusesPastItsLimitDropsOnASecondTapAndForgetsWhenLeft() throws IOException {
        file(Environment.DIRECTORY_DOWNLOADS, "a.doc", 100);
        file(Environment.DIRECTORY_DOCUMENTS, "b.xlsx", 100);
        FilePickerActivity picker = filePicker(1);
        waitFor(() -> picker.commonFragment.adapter.getDataCount() == 2);
        RecyclerView list = files(picker, false);
        row(list, 0).performClick();
        row(list, 1).performClick();
        assertEquals("最多只能选择1个文件", ShadowToast.getTextOfLatestToast());
        row(list, 0).performClick();
        assertEquals("已选择0B", picker.sizeText.getText().toString());
        row(list, 1).performClick();

        picker.onBackPressed();
        assertEquals("再次点击返回", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertTrue(FilePickResult.Config.result.selectedFiles.isEmpty());
    }

    @Test
    public void filePickerAllTabBrowsesFoldersAndGoesBackUp() throws IOException {
        File report = file("work", "report.txt", 5);
        file("", "z.txt", 5);
        FilePickerActivity picker = filePicker(9);
        picker.allTab.performClick();
        waitFor(() -> picker.allFragment != null && picker.allFragment.getView() != null
                && picker.allFragment.adapter.getDataCount() > 0);
        RecyclerView list = files(picker, true);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < picker.allFragment.adapter.getDataCount(); i++) {
            listed.add(picker.allFragment.adapter.getItem(i).getFile().getName());
        }
        // Folders come before files.
        int work = listed.indexOf("work");
        assertTrue(listed.toString(), work >= 0 && work < listed.indexOf("z.txt"));
        row(list, work).performClick();
        waitFor(() -> picker.allFragment.adapter.getDataCount() == 1);
        assertEquals("< /work", picker.allFragment.pathView.getText().toString());
        assertEquals(report, picker.allFragment.adapter.getItem(0).getFile());
        row(list, 0).performClick();
        assertEquals("确定(1/9)", picker.confirmText.getText().toString());

        picker.allFragment.pathView.performClick();
        assertEquals("/", picker.allFragment.pathView.getText().toString());
        waitFor(() -> picker.allFragment.adapter.getDataCount() > 1);

        // Back goes up a folder too; at the top it asks for a second press to leave.
        row(list, work).performClick();
        waitFor(() -> picker.allFragment.adapter.getDataCount() == 1);
        picker.onBackPressed();
        assertEquals("/", picker.allFragment.pathView.getText().toString());
        picker.onBackPressed();
        assertEquals("再次点击返回", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }
}
