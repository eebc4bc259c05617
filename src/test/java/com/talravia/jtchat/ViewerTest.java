package com.talravia.jtchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.talravia.fileviewer.tbs.TBSFileViewActivity;
import com.talravia.jtchat.activity.MapActivity;
import com.talravia.jtchat.activity.MyRecvFileActivity;
import com.talravia.jtchat.activity.TbsReaderActivity;
import com.talravia.jtchat.activity.WebActivity;
import com.talravia.jtchat.bean.LocationInfo;
import com.talravia.jtchat.bean.Message;
import com.talravia.jtchat.widget.browse.ChatImagePreviewActivity;
import com.talravia.jtchat.widget.browse.ImagePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.chat.helper.ChatHelper;
import app.common.FileOpener;
import app.core.document.PdfViewer;
import app.ui.ConfigurableDialogFragment;

/**
 * The viewers: chat and feedback image previews, the document reader, the received
 * files with the file opener, the in-app web page, and the map's pick and view modes.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest extends AppTestSupport {

    /**
     * FileProvider keeps the roots it parsed in a static cache, which would point at an earlier
     * test's data directory.
     */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @org.junit.Before
    public void freshFileProvider() throws ReflectiveOperationException {
        forgetFileProviderRoots();
    }

    static File file(File dir, String name, int size) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    static Message image(String guid, long sender, String url, String path) {
        Message message = new Message();
        message.setGuid(guid);
        message.setType(1);
        message.setSenderId(sender);
        message.setContent("{\"file_url\":\"" + url + "\",\"path\":\"" + path + "\"}");
        return message;
    }

    /** A screen of the app to start others from. */
    static Activity host() {
        return org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The screen the host started, built and shown. */
    static <T extends Activity> T opened(Activity host, Class<T> type) {
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    static boolean secure(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void chatImagePreviewOpensOnTheTappedImageAndSavesOnlyOthersImages() throws IOException {
        File received = file(RuntimeEnvironment.getApplication().getFilesDir(), "received.jpg", 300);
        List<Message> messages = new ArrayList<>(Arrays.asList(
                image("img-1", 0, "", new File(received.getParent(), "mine.jpg").getPath()),
                image("img-2", 7790, "", received.getPath())));
        Activity chat = host();
        ChatImagePreviewActivity.start(chat, messages, "img-2", false);
        ChatImagePreviewActivity preview = opened(chat, ChatImagePreviewActivity.class);

        assertEquals("2/2", preview.titleView.getText().toString());
        assertTrue(secure(preview));
        assertEquals(View.VISIBLE, preview.downloadView.getVisibility());
        preview.downloadView.performClick();
        waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));

        preview.pager.setCurrentItem(0);
        assertEquals("1/2", preview.titleView.getText().toString());
        assertEquals(View.GONE, preview.downloadView.getVisibility());
    }

    @Test
    public void previewsRefuseForwardedImagesAndCloseWithoutAnyAndTheFeedbackOneHidesSave() {
        Message forwarded = image("img-3", 7790, "http://upload.example:9012/UploadFile/File/f/", "");
        forwarded.setIsfilemsgforward(true);
        Activity chat = host();
        ChatImagePreviewActivity.start(chat, new ArrayList<>(Arrays.asList(forwarded)), "img-3", true);
        ChatImagePreviewActivity preview = opened(chat, ChatImagePreviewActivity.class);
        assertFalse(secure(preview));
        assertEquals(View.GONE, preview.downloadView.getVisibility());
        preview.downloadView.performClick();
        assertEquals("保存失败，本图片禁止保存！", ShadowToast.getTextOfLatestToast());

        Message text = new Message();
        text.setGuid("txt-1");
        ChatImagePreviewActivity.start(chat, new ArrayList<>(Arrays.asList(text)), "txt-1", true);
        ChatImagePreviewActivity empty = opened(chat, ChatImagePreviewActivity.class);
        assertEquals("没有加载到图片信息！", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());

        ImagePreviewActivity.start(chat, 1,
                new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg")), false);
        ImagePreviewActivity feedback = opened(chat, ImagePreviewActivity.class);
        assertEquals("2/3", feedback.titleView.getText().toString());
        assertEquals(View.GONE, feedback.downloadView.getVisibility());

        ImagePreviewActivity.start(chat, 0, new ArrayList<>(), false);
        ImagePreviewActivity none = opened(chat, ImagePreviewActivity.class);
        assertEquals(0, none.pager.getAdapter().getCount());
    }

    @Test
    public void imagePreviewOpenedOnALaterImageSavesThatImage() throws IOException {
        File second = file(RuntimeEnvironment.getApplication().getFilesDir(), "second.jpg", 300);
        Activity chat = host();
        ImagePreviewActivity.start(chat, 1, new ArrayList<>(Arrays.asList("/sdcard/missing.jpg", second.getPath())), true);
        ImagePreviewActivity preview = opened(chat, ImagePreviewActivity.class);
        assertEquals("2/2", preview.titleView.getText().toString());
        preview.downloadView.performClick();
        waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void documentReaderTitlesTheFileAndSaysWhenItCannotOpenIt() {
        TbsReaderActivity reader = start(TbsReaderActivity.class, new Intent()
                .putExtra("fileName", "周报.v2.xlsx").putExtra("filePath", "/sdcard/周报.v2.xlsx"));
        assertEquals("周报", reader.mTitle.getText().toString());
        assertEquals("打开文件失败", ShadowToast.getTextOfLatestToast());

        TbsReaderActivity doc = start(TbsReaderActivity.class, new Intent()
                .putExtra("fileName", "会议纪要.docx").putExtra("filePath", "/sdcard/会议纪要.docx"));
        assertEquals("会议纪要.docx", doc.mTitle.getText().toString());
    }

    @Test
    public void receivedFilesAreListedByTabAndOpenInAnotherApp() throws IOException {
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        File report = file(new File(ChatHelper.getChatPathByType(2), "77"), "report.pdf", 10);
        report.setLastModified(1_000_000L);
        file(new File(ChatHelper.getChatPathByType(3), "5"), "photo.jpg", 10);
        MyRecvFileActivity screen = start(MyRecvFileActivity.class, new Intent());
        assertEquals("全部", screen.tabLayout.getTabAt(0).getText().toString());
        assertEquals("其他", screen.tabLayout.getTabAt(4).getText().toString());
        assertEquals(Arrays.asList("photo.jpg", "report.pdf"), listed(screen, 0));
        assertEquals(Arrays.asList("report.pdf"), listed(screen, 1));
        assertEquals(Arrays.asList("photo.jpg"), listed(screen, 2));

        ListView list = tab(screen, 1).listView;
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://com.talravia.jtchat.provider/files/" + report.getPath().substring(filesDir.getPath().length() + 1),
                view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        file(new File(ChatHelper.getChatPathByType(2), "77"), "notes.zip", 10);
        assertEquals(Arrays.asList("notes.zip"), listed(screen, 4));
    }

    static MyRecvFileActivity.TabFragment tab(MyRecvFileActivity screen, int position) {
        screen.viewPager.setCurrentItem(position);
        MyRecvFileActivity.TabFragment[] tab = new MyRecvFileActivity.TabFragment[1];
        waitFor(() -> (tab[0] = screen.pagerAdapter.fragmentMap.get(screen.pagerAdapter.tabInfos.get(position).hashCode())) != null
                && tab[0].listView != null && tab[0].listView.getAdapter() != null);
        return tab[0];
    }

    static List<String> listed(MyRecvFileActivity screen, int position) {
        ListView list = tab(screen, position).listView;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    @Test
    public void fileOpenerKeepsScreenshotProofFilesInTheAppAndSaysWhenNoAppOpensOne() {
        Activity chat = host();
        FileOpener.open(chat, "/data/x/合同.pdf", 1);
        Intent pdf = shadowOf(chat).getNextStartedActivity();
        assertEquals(PdfViewer.class.getName(), pdf.getComponent().getClassName());
        assertEquals(1, pdf.getIntExtra("noScreenshot", 0));

        FileOpener.open(chat, "/data/x/报价.xlsx", 1);
        TBSFileViewActivity viewer = opened(chat, TBSFileViewActivity.class);
        assertTrue(secure(viewer));
        assertEquals("报价.xlsx", viewer.getTitle().toString());
        assertEquals("打开文件失败", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        FileOpener.open(chat, chat.getFilesDir() + "/a.zip", 0);
        assertEquals("没有可以打开此文件的应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPageLoadsAUrlAndShowsOtherTextWithACopyButton() {
        WebActivity page = start(WebActivity.class, new Intent().putExtra("title", "应用指南")
                .putExtra("url", "http://service.example:9011/guide.html"));
        assertEquals("应用指南", page.mTitle.getText().toString());
        assertEquals("http://service.example:9011/guide.html", shadowOf(page.mWebView).getLastLoadedUrl());

        WebActivity text = start(WebActivity.class, new Intent().putExtra("url", "WIFI:S:office;P:1385;"));
        assertEquals(View.GONE, text.mWebView.getVisibility());
        assertEquals("WIFI:S:office;P:1385;", text.mTxtView.getText().toString());
        text.mBtn.performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) text.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("WIFI:S:office;P:1385;", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    static PoiItem poi(int i, double lat, double lon) {
        PoiItem item = new PoiItem("p" + i, new LatLonPoint(lat, lon), "地点" + i, "路" + i + "号");
        item.setProvinceName("上海市");
        item.setCityName("上海市");
        item.setAdName("黄浦区");
        return item;
    }

    static ArrayList<PoiItem> page(int from, int count) {
        ArrayList<PoiItem> items = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            items.add(poi(i, 31.23 + i * 0.001, 121.47));
        }
        return items;
    }

    static Location fix(double lat, double lon) {
        Location location = new Location("amap");
        location.setLatitude(lat);
        location.setLongitude(lon);
        Bundle extras = new Bundle();
        extras.putString("AdCode", "310101");
        extras.putString("AoiName", "人民广场");
        location.setExtras(extras);
        return location;
    }

    /**
     * The user pulls the list up for more: the layout calls the load-more listener the screen set
     * (its pull animation needs a footer view this build has none of).
     */
    static void loadMore(MapActivity map) throws ReflectiveOperationException {
        PoiSearch before = PoiSearch.last;
        java.lang.reflect.Field listener = SmartRefreshLayout.class.getDeclaredField("mLoadMoreListener");
        listener.setAccessible(true);
        ((OnLoadMoreListener) listener.get(map.refreshLayout)).onLoadMore(map.refreshLayout);
        assertNotEquals(before, PoiSearch.last);
    }

    static MapActivity pickScreen() {
        MyRecvFileActivity host = start(MyRecvFileActivity.class, new Intent());
        MapActivity.startPickLocation(host, (code, data) -> {
        });
        return start(MapActivity.class, shadowOf(host).getNextStartedActivityForResult().intent);
    }

    @Test
    public void mapPickSearchesAroundTheFixPagesAndSendsThePickedPlaceWithAShot() throws Exception {
        MapActivity map = pickScreen();
        assertEquals("发送", map.mRightTv.getText().toString());
        assertEquals(View.GONE, map.detailLayout.getVisibility());

        map.aMap.myLocationChangeListener.onMyLocationChange(fix(31.23, 121.47));
        PoiSearch nearby = PoiSearch.last;
        assertEquals("", nearby.query.keyword);
        assertEquals(1, nearby.query.pageNum);
        assertEquals(18, nearby.query.pageSize);
        assertEquals(31.23, nearby.bound.center.getLatitude(), 1e-9);
        assertEquals(1000, nearby.bound.radius);
        nearby.listener.onPoiSearched(new PoiResult(page(0, 18)), 1000);
        assertEquals(18, map.poiAdapter.getDataCount());

        // A failed page leaves the list and is asked for again; a short page is the last.
        loadMore(map);
        assertEquals(2, PoiSearch.last.query.pageNum);
        PoiSearch.last.listener.onPoiSearched(new PoiResult(new ArrayList<>()), 1802);
        assertEquals(18, map.poiAdapter.getDataCount());
        loadMore(map);
        assertEquals(2, PoiSearch.last.query.pageNum);
        assertEquals(31.23, PoiSearch.last.bound.center.getLatitude(), 1e-9);
        PoiSearch.last.listener.onPoiSearched(new PoiResult(page(18, 5)), 1000);
        assertEquals(23, map.poiAdapter.getDataCount());

        PoiSearch before = PoiSearch.last;
        PickerTest.row(map.recyclerView, 3).performClick();
        assertEquals("地点3", ((PoiItem) map.poiAdapter.getItem(0)).getTitle());
        assertEquals(31.233, map.centerMarker.getPosition().latitude, 1e-9);
        assertEquals(18, map.aMap.getCameraPosition().zoom, 0);
        assertTrue(PoiSearch.last == before);

        map.mRightTv.performClick();
        waitFor(map::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        LocationInfo info = (LocationInfo) result.getSerializableExtra("locationInfo");
        assertEquals("地点3", info.getAoiname());
        assertEquals("上海市上海市黄浦区路3号", info.getAddress());
        assertEquals(31.233, info.getLat(), 1e-9);
        assertTrue(new File(result.getStringExtra("mapShot")).length() > 0);
    }

    @Test
    public void mapKeywordSearchKeepsToTheCityOfTheFixAndGoesToTheFirstResult() {
        MapActivity map = pickScreen();
        map.aMap.myLocationChangeListener.onMyLocationChange(fix(31.23, 121.47));
        PoiSearch.last.listener.onPoiSearched(new PoiResult(page(0, 18)), 1000);

        map.searchEditText.setText("咖啡");
        map.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        PoiSearch keyword = PoiSearch.last;
        assertEquals("咖啡", keyword.query.keyword);
        assertEquals("310101", keyword.query.city);
        assertEquals(1, keyword.query.pageNum);
        assertNull(keyword.bound);
        keyword.listener.onPoiSearched(new PoiResult(page(40, 18)), 1000);
        assertEquals("地点40", ((PoiItem) map.poiAdapter.getItem(0)).getTitle());
        assertEquals(31.27, map.aMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(17, map.aMap.getCameraPosition().zoom, 0);
        // The move to the first result starts no nearby search over the keyword's results.
        assertSame(keyword, PoiSearch.last);
    }

    @Test
    public void mapViewShowsThePlaceAndOffersOnlyInstalledNavigationApps() {
        LocationInfo place = new LocationInfo();
        place.setAoiname("外滩");
        place.setAddress("上海市黄浦区中山东一路");
        place.setLat(31.24);
        place.setLon(121.49);
        Activity chat = host();
        MapActivity.startLocationView(chat, place);
        MapActivity map = opened(chat, MapActivity.class);
        assertEquals(View.VISIBLE, map.detailLayout.getVisibility());
        assertEquals("外滩", map.locationTitleView.getText().toString());
        assertEquals("上海市黄浦区中山东一路", map.locationDetailView.getText().toString());
        assertEquals(31.24, map.aMap.markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(17, map.aMap.getCameraPosition().zoom, 0);
        assertEquals(View.GONE, map.searchEditText.getVisibility());

        map.locateGuideButton.performClick();
        assertEquals("手机上未安装地图导航软件", ShadowToast.getTextOfLatestToast());

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        map.locateGuideButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView items = shownDialog(map).getView().findViewById(R.id.rv_list);
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals("高德地图", ((TextView) PickerTest.row(items, 0).findViewById(R.id.tv_item)).getText().toString());
        PickerTest.row(items, 0).performClick();
        Intent navigate = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        assertTrue(navigate.getDataString(), navigate.getDataString().startsWith("amapuri://route/plan/?sourceApplication=com.talravia.jtchat"));
        assertTrue(navigate.getDataString().contains("&dlat=31.24&dlon=121.49&dname=" + android.net.Uri.encode("外滩")));
    }

    static Fragment shownDialog(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConfigurableDialogFragment) {
                return fragment;
            }
        }
        throw new AssertionError("no dialog shown");
    }
}
