/*
 * Runs a self-rescheduling sample loop on BackgroundThread: each run reads this process's
 * Debug.MemoryInfo, converts it to MB in a MemorySnapshot, publishes it in LatestSnapshot and
 * sends it through the host's sender as a FullMemoryPacket. onCreate must run first, since it
 * stores the application and host that the task uses and posts the first run. The paused flag
 * skips sampling but keeps the loop ticking. Event 2 with a switch state stops or restarts the
 * loop, and destroyed ends it for good.
 */
package app.monitor.memory.full;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Debug;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

import app.env.device.DeviceInfo;
import app.log.Logger;
import telescope.plugin.manager.HostImpl;
import telescope.plugin.thread.BackgroundThread;
import app.monitor.core.api.plugin.BasePlugin;
import app.monitor.core.api.plugin.PluginHost;
import app.monitor.core.api.event.PluginEvent;
import app.monitor.core.api.event.SwitchPluginEvent;

/**
 * Samples this process's memory on BackgroundThread every pickInterval milliseconds and sends each
 * sample as a FullMemoryPacket.
 */
public class MemoryMonitorPlugin extends BasePlugin {
    public Application application;
    /**
     * Each run posts itself again after pickInterval, so one instance is the whole loop.
     */
    public Runnable sampleTask;
    public boolean destroyed;
    public PluginHost host;
    public int pickInterval;
    public boolean paused;
    /**
     * True only while a sample is being read on BackgroundThread, so isPaused can report false
     * until the read finishes.
     */
    public boolean sampling;

    public MemoryMonitorPlugin() {
        this.pickInterval = 3000;
        Collections.synchronizedList(new ArrayList());
        this.destroyed = false;
        this.paused = false;
        this.sampling = false;
        this.sampleTask = new Runnable() {
            @Override
            public void run() {
                if (!MemoryMonitorPlugin.this.destroyed) {
                    if (!MemoryMonitorPlugin.this.destroyed && !MemoryMonitorPlugin.this.paused) {
                        MemorySnapshot record;
                        Debug.MemoryInfo mi;
                        MemoryMonitorPlugin.this.sampling = true;
                        ActivityManager mAM = (ActivityManager) MemoryMonitorPlugin.this.application.getSystemService("activity");
                        if (mAM != null) {
                            // below API 23 the own process is read through Debug directly
                            if (((DeviceInfo) null).system.sdkVersion() < 23) {
                                mi = new Debug.MemoryInfo();
                                Debug.getMemoryInfo(mi);
                                // read once more when the first read came back empty
                                if (mi.getTotalPrivateDirty() == 0) {
                                    Debug.getMemoryInfo(mi);
                                }
                            } else {
                                int[] selfPid = new int[]{android.os.Process.myPid()};
                                Debug.MemoryInfo[] selfMemoryInfos = mAM.getProcessMemoryInfo(selfPid);
                                // Only this process's pid is asked for, so element 0 is its only
                                // entry.
                                mi = selfMemoryInfos != null ? selfMemoryInfos[0] : null;
                            }
                        } else {
                            mi = null;
                        }
                        if (mi != null) {
                            record = new MemorySnapshot();
                            record.timestamp = System.currentTimeMillis();
                            // Debug.MemoryInfo gives kB, so dividing by 1024 yields MB, e.g.
                            // 204800 kB becomes 200.
                            record.totalPss = mi.getTotalPss() / 1024;
                            record.dalvikPss = mi.dalvikPss / 1024;
                            if (record.dalvikPss == 0) {
                                // When dalvikPss reads 0, the Java heap size in bytes is used
                                // instead, scaled to MB by two divisions.
                                record.dalvikPss = (int) Runtime.getRuntime().totalMemory() / 1024 / 1024;
                            }
                            record.nativePss = mi.nativePss / 1024;
                            if (record.nativePss == 0) {
                                // The native heap size in bytes stands in when nativePss reads 0,
                                // turned into MB the same way.
                                record.nativePss = (int) Debug.getNativeHeapSize() / 1024 / 1024;
                            }
                            Logger.d("memory", new Serializable[]{"memoryRecord.dalvikPss:", Integer.valueOf(record.dalvikPss), "memoryRecord.nativePss:", Integer.valueOf(record.nativePss), "memoryRecord.totalPss:", Integer.valueOf(record.totalPss)});
                            LatestSnapshot.latest = record;
                        } else {
                            record = null;
                            // A failed read clears the shared value so readers never see an older
                            // sample as current.
                            LatestSnapshot.latest = null;
                        }
                        // Cleared before sending, so isPaused may report paused while the packet
                        // is still being sent.
                        MemoryMonitorPlugin.this.sampling = false;
                        if (record != null) {
                            FullMemoryPacket packet = new FullMemoryPacket(System.currentTimeMillis(), record);
                            ((HostImpl) MemoryMonitorPlugin.this.host).sender.send(packet);
                        }
                    }
                    // Outside the pause check on purpose: a paused plugin still reschedules and
                    // resumes sampling on the next tick after onResume.
                    BackgroundThread.handler.postDelayed(MemoryMonitorPlugin.this.sampleTask, MemoryMonitorPlugin.this.pickInterval);
                }
            }
        };
    }

    @Override
    public boolean isPaused() {
        // A pause counts only once any sample in progress has finished.
        boolean paused = this.paused && !this.sampling;
        return paused;
    }

    @Override
    public void onCreate(Application application, PluginHost host, JSONObject config) {
        super.onCreate(application, host, config);
        this.application = application;
        this.host = host;
        if (config != null) {
            // A missing key or a null config keeps the default interval of 3000 ms.
            this.pickInterval = config.optInt("pick_interval", 3000);
            config.optInt("report_interval", 55000);
        }
        ((HostImpl) this.host).subscribe(1, this.pluginID);
        ((HostImpl) this.host).subscribe(2, this.pluginID);
        // The first sample runs as soon as BackgroundThread reaches it, not after one interval.
        BackgroundThread.handler.post(this.sampleTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending run still fires once, sees this flag and does not post itself again, which
        // ends the loop.
        this.destroyed = true;
    }

    @Override
    public void onEvent(int eventID, PluginEvent event) {
        super.onEvent(eventID, event);
        if (!this.destroyed) {
            switch (eventID) {
                case 2:
                    switch (((SwitchPluginEvent) event).state) {
                        case 1:
                            // Dropping the pending run stops the loop, since only a run posts the
                            // next; it stays stopped until state 2 arrives.
                            BackgroundThread.handler.removeCallbacks(this.sampleTask);
                            return;
                        case 2:
                            // State 2 restarts the loop with an immediate run, in place of
                            // a run already pending (each init's listener sends it).
                            BackgroundThread.handler.removeCallbacks(this.sampleTask);
                            BackgroundThread.handler.post(this.sampleTask);
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        }
    }

    @Override
    public void onPause(int scenario, int fragment) {
        super.onPause(scenario, fragment);
        // Only the sampling step is skipped; the task keeps posting itself.
        this.paused = true;
    }

    @Override
    public void onResume(int scenario, int fragment) {
        super.onResume(scenario, fragment);
        this.paused = false;
    }
}
