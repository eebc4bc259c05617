package com.talravia.jtchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Debug;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.device.DeviceProfile;
import app.monitor.core.api.plugin.BasePlugin;
import app.monitor.core.api.record.Packable;
import app.monitor.memory.full.LatestSnapshot;
import app.monitor.memory.full.MemoryMonitorPlugin;
import app.report.AppInfoRecord;
import app.report.ReportConfig;
import app.report.ReportPlugin;
import app.report.ReportSender;
import common.util.ApiClient;
import telescope.core.DeviceInfo;
import telescope.init.TelescopeInit;
import telescope.plugin.manager.PluginDataManager;
import telescope.plugin.manager.PluginManager;

/**
 * The APM plug-ins: Telescope's init (L1), the memory monitor (L2), the report plugin (L3) and
 * the records the host decodes (L4). The app's own init already ran in MyApplication.onCreate;
 * each test inits again as the app does, with a data callback of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ApmTest extends AppTestSupport {

    /**
     * The process's memory as a phone reports it (Robolectric reports none): 50 MB dalvik, 30 MB
     * native, 20 MB other PSS.
     */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = 50 * 1024;
            info.nativePss = 30 * 1024;
            info.otherPss = 20 * 1024;
            return new Debug.MemoryInfo[]{info};
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    /** Inits Telescope as MyApplication does, under this device tag; returns the packets sent. */
    static List<Packable> init(String deviceTag, String pluginConfig) throws IOException {
        if (pluginConfig != null) {
            write(new File(ApiClient.getStorageDir(app(), "config", false), "plugin_config_" + deviceTag + ".json"), pluginConfig);
        }
        List<Packable> packets = Collections.synchronizedList(new ArrayList<>());
        TelescopeInit.InitParams.appBuild = "1";
        TelescopeInit.InitParams params = new TelescopeInit.InitParams();
        params.context = app();
        params.appId = app().getPackageName();
        params.deviceTag = deviceTag;
        params.userId = "13850000301";
        params.callback = packets::add;
        TelescopeInit.init(params);
        return packets;
    }

    static String config(String disabled, int pickInterval, int reportInterval) {
        return "{\"version\":\"2\",\"forceDisable\":[" + disabled + "],\"plugins\":["
                + "{\"name\":\"MemoryPlugin\",\"enable\":true,\"params\":{\"pick_interval\":" + pickInterval + "}},"
                + "{\"name\":\"UploadPlugin\",\"enable\":true,\"params\":{\"report_interval\":" + reportInterval + "}},"
                + "{\"name\":\"CpuPlugin\",\"enable\":true}]}";
    }

    /** The 20-byte memory packet (type 515): time, total, native, dalvik PSS in MB. */
    static int[] pss(Packable packet) {
        assertEquals(515, packet.getType());
        ByteBuffer data = ByteBuffer.wrap(packet.pack());
        assertEquals(20, data.remaining());
        data.getLong();
        return new int[]{data.getInt(), data.getInt(), data.getInt()};
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Moves the clock on; the background thread runs what falls due. */
    static void after(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void initReadsTheDeviceCacheAndTheConfigAndStartsTheEnabledPlugins() throws IOException {
        write(new File(ApiClient.getStorageDir(app(), "", false), "gpu_cpu.info"),
                "Mali\nMali-G78\nTestChip\n8\n2800.0\n7654321\n1900.0\n1800.0,1900.0\n");
        BasePlugin upload = PluginManager.plugins.get("UploadPlugin");
        init("media-l1", config("\"UploadPlugin\"", 1000, 30000));

        DeviceInfo device = DeviceInfo.Holder.INSTANCE;
        assertEquals("TestChip", device.cpuName);
        assertEquals(8, device.cpuCoreCount.intValue());
        assertEquals(7654321L, device.totalMemory.longValue());
        assertEquals(1900.0f, device.coreFrequencies[1], 0);

        MemoryMonitorPlugin memory = (MemoryMonitorPlugin) PluginManager.plugins.get("MemoryPlugin");
        assertEquals(1000, memory.pickInterval);
        assertSame(PluginManager.host, memory.host);
        assertSame(upload, PluginManager.plugins.get("UploadPlugin"));
        assertFalse(PluginManager.plugins.containsKey("CpuPlugin"));
    }

    @Test
    public void initWithoutItsParamsOrWithABrokenConfigKeepsWhatItHad() throws IOException {
        Map<String, ?> configs = PluginDataManager.pluginConfigs;
        BasePlugin memory = PluginManager.plugins.get("MemoryPlugin");
        TelescopeInit.InitParams params = new TelescopeInit.InitParams();
        params.context = app();
        params.appId = app().getPackageName();
        params.userId = "1";
        TelescopeInit.init(params);
        assertSame(memory, PluginManager.plugins.get("MemoryPlugin"));

        init("media-l1-broken", "{\"forceDisable\":[\"MemoryPlugin\"],\"plugins\":[]}");
        assertSame(configs, PluginDataManager.pluginConfigs);
        assertTrue(PluginDataManager.pluginConfigs.containsKey("MemoryPlugin"));
        assertNotSame(memory, PluginManager.plugins.get("MemoryPlugin"));
    }

    @Test
    @Config(shadows = ProcessMemory.class)
    public void memoryMonitorSendsItsSampleEachIntervalAndRestsInTheBackground() throws IOException {
        List<Packable> packets = init("media-l2", config("", 1000, 30000));
        waitFor(() -> packets.size() == 1);
        assertEquals(100, pss(packets.get(0))[0]);
        assertEquals(30, pss(packets.get(0))[1]);
        assertEquals(50, pss(packets.get(0))[2]);
        assertEquals(100, LatestSnapshot.latest.totalPss);

        after(1000);
        waitFor(() -> packets.size() == 2);

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.pause().stop();
        int sent = packets.size();
        after(3000);
        sleep(300);
        assertEquals(sent, packets.size());

        screen.start();
        waitFor(() -> packets.size() > sent);
        // The app's own init and this second one each follow the activities: still one sample an interval.
        sleep(300);
        int back = packets.size();
        after(1000);
        waitFor(() -> packets.size() > back);
        sleep(300);
        assertEquals(back + 1, packets.size());
    }

    @Test
    public void reportPluginTakesTheQueuedItemsEachIntervalAndPausesInTheBackground() throws IOException {
        List<Packable> packets = init("media-l3", config("", 3000, 1000));
        ReportPlugin plugin = (ReportPlugin) PluginManager.plugins.get("UploadPlugin");
        assertEquals(1000, plugin.reportIntervalMs);
        ReportSender.instance.report(1, 2, "页面卡顿");
        ReportSender.instance.report(3, 1, "内存告警");
        assertEquals(2, plugin.pendingItems.size());
        after(1000);
        waitFor(plugin.pendingItems::isEmpty);
        // Both go to the data callback in one report: time, body length, item count, then each item.
        waitFor(() -> new ArrayList<>(packets).stream().anyMatch(p -> p.getType() == ReportConfig.type));
        ByteBuffer report = ByteBuffer.wrap(new ArrayList<>(packets).stream().filter(p -> p.getType() == ReportConfig.type).findFirst().get().pack());
        report.getLong();
        assertEquals(2 * 20 + 24, report.getInt());
        assertEquals(2, report.getInt());
        assertEquals(12, report.getInt());
        byte[] text = new byte[12];
        report.get(text);
        assertEquals("页面卡顿", new String(text, StandardCharsets.UTF_8));

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.pause().stop();
        assertTrue(ReportConfig.paused);
        screen.start();
        assertFalse(ReportConfig.paused);
    }

    @Test
    public void deviceProfileCarriesItsNamesAsTheirBytes() {
        DeviceProfile profile = new DeviceProfile();
        profile.model = "Mate 60";
        profile.brand = "华为";
        ByteBuffer data = ByteBuffer.wrap(profile.pack());
        data.getShort();
        data.position(data.getInt() + data.position());
        byte[] brand = new byte[data.getInt()];
        data.get(brand);
        assertEquals("华为", new String(brand, StandardCharsets.UTF_8));
    }

    @Test
    @Config(shadows = ProcessMemory.class)
    public void appInfoRecordCarriesTheLatestSampleOrMarksItMissing() throws IOException {
        // The monitor the app's own init started takes no sample meanwhile.
        MemoryMonitorPlugin running = (MemoryMonitorPlugin) PluginManager.plugins.get("MemoryPlugin");
        if (running != null) {
            running.onDestroy();
            waitFor(() -> !running.sampling);
        }
        LatestSnapshot.latest = null;
        ByteBuffer before = ByteBuffer.wrap(new AppInfoRecord(1L, "启动", null).pack());
        assertEquals("启动".getBytes().length, before.getInt());
        before.position(before.position() + "启动".getBytes().length);
        assertEquals(0, before.getInt());
        assertEquals(-1, before.getInt());
        assertEquals(-1, before.getInt());
        assertEquals(-1, before.getInt());
        assertEquals(-1, before.getShort());
        assertEquals(-1, before.getShort());
        assertFalse(before.hasRemaining());

        List<Packable> packets = init("media-l4", config("", 3000, 30000));
        waitFor(() -> packets.size() == 1);
        AppInfoRecord record = new AppInfoRecord(2L, "", "x");
        assertEquals(263, record.getType());
        ByteBuffer after = ByteBuffer.wrap(record.pack());
        assertEquals(0, after.getInt());
        assertEquals(1, after.getInt());
        after.get();
        assertEquals(100, after.getInt());
        assertEquals(30, after.getInt());
        assertEquals(50, after.getInt());
    }
}
