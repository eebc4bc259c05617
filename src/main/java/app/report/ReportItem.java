package app.report;

/**
 * One entry queued for the periodic report; text must be non-null when the report is built.
 */
public class ReportItem {
    public int count;
    public int kind;
    public long time;
    public String text;
}
