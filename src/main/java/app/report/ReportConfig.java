package app.report;

/**
 * Process-wide report flags shared through static fields.
 */
public class ReportConfig {
    public static short type;
    public static  long lastSentTime = -1L;
    public static  boolean enabled = true;
    /**
     * Set and cleared by ReportPlugin on switch events with states 1 and 2.
     */
    public static boolean paused;
    public static String[] tags;
}
