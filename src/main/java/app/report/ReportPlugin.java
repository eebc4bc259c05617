package app.report;

import android.app.Application;

import common.util.ApiClient;

import app.monitor.core.api.event.IntPluginEvent;
import app.monitor.core.api.event.PluginEvent;
import app.monitor.core.api.event.SwitchPluginEvent;
import app.monitor.core.api.plugin.BasePlugin;
import app.monitor.core.api.plugin.PluginHost;
import app.monitor.core.api.plugin.PluginSettings;
import app.monitor.core.api.record.Packable;
import telescope.plugin.manager.HostImpl;
import telescope.plugin.thread.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Reporting plugin that collects ReportItem entries in pendingItems and, every reportIntervalMs,
 * drains them, serializes them into one byte buffer and hands it to the host's data callback.
 */
public class ReportPlugin extends BasePlugin {
    public Application application;
    public PluginHost host;
    public PluginSettings settings;
    /**
     * Synchronized so producers can add while the report task drains; the drain also locks it so
     * the copy and clear happen together.
     */
    public List<ReportItem> pendingItems = Collections.synchronizedList(new ArrayList<ReportItem>());
    public int reportIntervalMs = 30000;

    @Override
    public void onCreate(Application application, PluginHost host, JSONObject config) {
        super.onCreate(application, host, config);
        this.application = application;
        this.host = host;
        this.settings = ((HostImpl) host).settings;
        if (config != null) {
            // Falls back to 30000 ms when "report_interval" is absent or not a number.
            this.reportIntervalMs = config.optInt("report_interval", 30000);
        }
        ((HostImpl) this.host).subscribe(1, this.pluginID);
        ((HostImpl) this.host).subscribe(2, this.pluginID);
        // Constructed only for its side effects; the instance is not kept here.
        new ReportSender(this.application, this);
        // Starts the periodic cycle; each run of reportTask schedules the next one.
        BackgroundThread.handler.postDelayed(reportTask, reportIntervalMs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause(int arg1, int arg2) {
        super.onPause(arg1, arg2);
    }

    @Override
    public void onResume(int arg1, int arg2) {
        super.onResume(arg1, arg2);
    }

    @Override
    public void onEvent(int eventId, PluginEvent event) {
        super.onEvent(eventId, event);
        if (eventId == 1) {
            // The value is read but not used.
            int value = ((IntPluginEvent) event).value;

        } else if (eventId == 2) {
            int state = ((SwitchPluginEvent) event).state;
            // State 1 pauses reporting and state 2 resumes it; any other state leaves
            // ReportConfig.paused unchanged.
            if (state == 1) {
                ReportConfig.paused = true;
            } else if (state == 2) {
                ReportConfig.paused = false;
            }
        }

    }

    public Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            // The actual work is posted as a separate message, so the reschedule below happens
            // even when there is nothing to send.
            BackgroundThread.handler.post(new Runnable() {
                @Override
                public void run() {
                    List<ReportItem> items;
                    // An empty list returns early without allocating a buffer.
                    if (pendingItems == null || pendingItems.isEmpty()) return;
                    synchronized (pendingItems) {
                        // Copying then clearing under the lock means an item added concurrently
                        // lands either in this batch or the next, never both or neither.
                        items = new ArrayList<ReportItem>(pendingItems);
                        pendingItems.clear();
                    }
                    long time = System.currentTimeMillis();
                    int num = items.size();
                    if (num > 0) {
                        try {
                            Iterator iterator = items.iterator();

                            int len;
                            // First pass sizes the body: each item takes 20 bytes plus its text
                            // bytes. Example: two items with texts of 3 and 5 bytes give off = 48.
                            int off = 0;
                            while (iterator.hasNext()) {
                                ReportItem item = (ReportItem) iterator.next();
                                // Byte length in the default charset, not char count; the same
                                // encoding is used when writing, so sizes agree.
                                len = item.text.getBytes().length;
                                off += 4;//len
                                off += len;//text bytes
                                off += 4;//kind
                                off += 4;//count
                                off += 8;//time

                            }
                            // header: time (8) + body length (4) + item count (4)
                            byte[] buffer = new byte[16 + off];
                            // len now serves as the write cursor into buffer.
                            len = 0;

                            byte[] payload = ApiClient.toBytes(time);
                            System.arraycopy(payload, 0, buffer, len, payload.length);
                            len += payload.length;
                            payload = ApiClient.toBytes(off);
                            System.arraycopy(payload, 0, buffer, len, payload.length);
                            len += payload.length;
                            payload = ApiClient.toBytes(num);
                            System.arraycopy(payload, 0, buffer, len, payload.length);
                            len += payload.length;

                            for (ReportItem item : items) {
                                String text = item.text;
                                byte[] textBytes = text.getBytes();
                                int textLength = textBytes.length;
                                // Field order must match the sizing loop above: length, text,
                                // kind, count, time.
                                payload = ApiClient.concat(ApiClient.toBytes(textLength), textBytes, ApiClient.toBytes(item.kind), ApiClient.toBytes(item.count), ApiClient.toBytes(item.time));
                                System.arraycopy(payload, 0, buffer, len, payload.length);
                                len = len + payload.length;

                            }
                            ((HostImpl) host).sender.send(new Packable() {
                                @Override
                                public short getType() {
                                    return ReportConfig.type;
                                }

                                @Override
                                public long getTimestamp() {
                                    return time;
                                }

                                @Override
                                public byte[] pack() {
                                    return buffer;
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Rescheduling keeps the cycle alive; removing it stops reporting after the first run.
            BackgroundThread.handler.postDelayed(reportTask, reportIntervalMs);
        }
    };
}
