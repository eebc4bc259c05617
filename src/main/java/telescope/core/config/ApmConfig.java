package telescope.core.config;

/**
 * The APM settings of this app and user, built from the init params.
 */
public class ApmConfig {
    /**
     * Static, so the app version, build and channel are shared by every config, unlike the
     * per-user fields below.
     */
    public static String appVersion;
    public static String appBuild;
    public static String appChannel;

    public String appId;
    public String deviceTag;
    public String userId;
    public String label;
    public Boolean uploadEnabled;
}
