/*
 * Lists files received in chats, split into tabs by file extension, with each tab's file list on
 * its own ViewPager page. initData builds five TabInfo entries, and TabPagerAdapter creates one
 * TabFragment per entry, passing the TabInfo through fragment arguments. Each fragment walks two
 * chat download folders recursively, keeps files that match its tab, sorts them newest first and
 * opens one when tapped. Tabs without extensions list everything, except the "其他" tab, which keeps
 * only names that end in none of the three extension arrays.
 */
package com.talravia.jtchat.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.google.android.material.tabs.TabLayout;

import app.chat.helper.ChatHelper;
import app.common.FileOpener;
import app.ui.BaseFragment;
import app.file.browser.model.TabInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyRecvFileActivity extends BaseActivity {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;

    // Extensions of the document, picture and video tabs; the "other" tab lists files with none.
    public static final String[] DOCUMENT_EXTENSIONS = {".doc", ".xls", ".xlsx", ".ppt", ".pdf"};
    public static final String[] PICTURE_EXTENSIONS = {".jpg", ".gif", ".jpeg", ".png"};
    public static final String[] VIDEO_EXTENSIONS = {".mp4"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_recv_file;
    }

    @Override
    public void initView() {
        EditText editText = findViewById(R.id.et_content);
        tabLayout = findViewById(R.id.tl_tab);
        viewPager = findViewById(R.id.vp_content);
        LinearLayout selectBar = findViewById(R.id.ll_select);
        TextView selectDelText = findViewById(R.id.tv_select_del);
        TextView selectForwardText = findViewById(R.id.tv_select_forward);
        TextView selectWithdrawText = findViewById(R.id.tv_select_withdraw);

    }

    @Override
    public void initData() {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // The TabLayout is linked to the pager before the adapter is set, so the tabs are built
        // from the adapter's page titles once data arrives.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
        List<TabInfo> tabInfos = new ArrayList<>();
        // A null extension array means "no filter"; "全部" lists every file, and "其他" is told apart
        // from it only by its title in collect.
        tabInfos.add(new TabInfo("全部", null));
        tabInfos.add(new TabInfo("文档", DOCUMENT_EXTENSIONS));
        tabInfos.add(new TabInfo("图片", PICTURE_EXTENSIONS));
        tabInfos.add(new TabInfo("视频", VIDEO_EXTENSIONS));
        tabInfos.add(new TabInfo("其他", null));
        pagerAdapter.setData(tabInfos);

    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        public List<TabInfo> tabInfos;
        public Map<Integer, TabFragment> fragmentMap;
        private Map<Integer, Fragment> fragmentMap2;

        public TabPagerAdapter(FragmentManager fm) {
            // The 1 passed to FragmentPagerAdapter makes only the current page's fragment resumed.
            super(fm, 1);
            tabInfos = new ArrayList<>();
            fragmentMap = new HashMap<>();
            fragmentMap2 = new HashMap<>();
        }

        @Override
        public int getCount() {
            return tabInfos.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments are cached by the TabInfo's hashCode, so asking again for the same tab
            // returns the same instance instead of a new one.
            if (fragmentMap.get(tabInfos.get(position).hashCode()) == null) {
                TabFragment fragment = TabFragment.newInstance(tabInfos.get(position));
                fragmentMap.put(tabInfos.get(position).hashCode(), fragment);
                return fragment;
            } else {
                return fragmentMap.get(tabInfos.get(position).hashCode());
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabInfos.get(position).title;
        }

        /**
         * Replaces every tab and notifies the pager, which then asks for pages again through
         * getItem.
         */
        public void setData(List<TabInfo> data) {
            tabInfos.clear();
            tabInfos.addAll(data);
            notifyDataSetChanged();
        }

    }

    public static class TabFragment extends BaseFragment implements TabFragmentContract {

        /**
         * The TabInfo travels in the arguments bundle, so it is available again when the fragment
         * is recreated from saved state.
         */
        public static TabFragment newInstance(TabInfo tabInfo) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("tabInfo", tabInfo);
            TabFragment tabFragment = new TabFragment();
            tabFragment.setArguments(bundle);
            return tabFragment;
        }

        @Override
        public void onVisible() {

        }

        @Override
        public int getLayoutId() {
            return R.layout.fragment_recv_file;
        }

        public TabInfo tabInfo;
        public ListView listView;

        @Override
        public void initView() {
            Bundle bundle = getArguments();
            // collect reads this.tabInfo, so it must be set here before initData runs.
            TabInfo tabInfo = (TabInfo) bundle.getSerializable("tabInfo");
            this.tabInfo = tabInfo;
            listView = rootView.findViewById(R.id.lv_files);
            // The empty view appears whenever the adapter has no rows, for example when neither
            // folder exists.
            listView.setEmptyView(rootView.findViewById(R.id.tv_empty));
        }

        /**
         * Lists the files downloaded from single and group chats whose names end with one of the
         * tab's extensions (any file when it has none, but only files no other tab lists for the
         * "other" tab); a tap opens the file.
         */
        @Override
        public void initData() {
            // Both folders go into one list, sorted by last-modified time with the newest first.
            final List<File> files = new ArrayList<>();
            collect(new File(ChatHelper.getChatPathByType(2)), files);
            collect(new File(ChatHelper.getChatPathByType(3)), files);
            Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            List<String> names = new ArrayList<>();
            for (File file : files) {
                names.add(file.getName());
            }
            listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
            // The tapped row's position indexes files directly, because names was built from files
            // in the same order.
            listView.setOnItemClickListener((parent, view, position, id) -> FileOpener.open(getContext(), files.get(position).getPath(), 0));
        }

        public void collect(File dir, List<File> found) {
            // listFiles returns null when dir is not a readable directory, so a missing chat
            // folder adds nothing instead of failing.
            File[] children = dir.listFiles();
            if (children == null) {
                return;
            }
            for (File file : children) {
                if (file.isDirectory()) {
                    // Recurses into subfolders, so files at any depth are listed.
                    collect(file, found);
                } else if (tabInfo.extensions == null) {
                    // "report.docx" ends in none of the listed extensions, so it appears under
                    // "其他"; "photo.JPG" is excluded there because names are compared in lower
                    // case.
                    if (!"其他".equals(tabInfo.title) || !hasListedExtension(file.getName())) {
                        found.add(file);
                    }
                } else {
                    for (String extension : tabInfo.extensions) {
                        // The lower-cased name must end with the extension, dot included, so
                        // "A.PDF" matches ".pdf" but "file.xlsx" does not match ".xls"; the break
                        // adds a file at most once.
                        if (file.getName().toLowerCase().endsWith(extension)) {
                            found.add(file);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Reports whether a name would appear on the document, picture or video tab, using the
         * same lower-case suffix test as collect.
         */
        private static boolean hasListedExtension(String name) {
            String lower = name.toLowerCase();
            for (String[] extensions : new String[][]{DOCUMENT_EXTENSIONS, PICTURE_EXTENSIONS, VIDEO_EXTENSIONS}) {
                for (String extension : extensions) {
                    if (lower.endsWith(extension)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public interface TabFragmentContract {

    }
}
