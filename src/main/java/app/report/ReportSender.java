package app.report;

import android.app.Application;

/**
 * The producers' side of ReportPlugin: made by the plugin at onCreate, it stands as instance and
 * queues items for the plugin's next report.
 */
public class ReportSender {
    public static ReportSender instance;
    public Application application;
    public ReportPlugin plugin;

    public ReportSender(Application application, ReportPlugin plugin) {
        this.application = application;
        this.plugin = plugin;
        instance = this;
    }

    public void report(int kind, int count, String text) {
        ReportItem item = new ReportItem();
        item.kind = kind;
        item.count = count;
        item.text = text;
        item.time = System.currentTimeMillis();
        plugin.pendingItems.add(item);
    }
}
