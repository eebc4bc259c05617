/*
 * Starts a monitoring SDK from an InitParams object. It validates the parameters, then builds the
 * static ApmConfig. It fills the shared DeviceInfo singleton from a line-per-value cache file and
 * probes the device for anything still missing. It loads plugin settings from a stored JSON file,
 * a bundled asset or a built-in list into PluginDataManager's static collections. Last, it
 * installs the data callback, posts a background task, registers an app-state listener,
 * initializes PluginManager and adds every enabled plugin that is not force-disabled; init must
 * run first, because start writes through the static instance.
 */
package telescope.init;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import common.util.ApiClient;
import app.util.AppUtils;

import telescope.base.callback.IDataInterface;
import telescope.core.ConfigManager;
import telescope.core.DeviceInfo;
import telescope.core.config.ApmConfig;
import telescope.log.LogUtils;
import telescope.log.TelescopeLog;
import telescope.plugin.lifecycle.AppStateListener;
import telescope.plugin.manager.HostImpl;
import telescope.plugin.manager.PluginDataManager;
import telescope.plugin.manager.PluginManager;
import telescope.plugin.manager.model.PluginConfig;
import telescope.plugin.thread.BackgroundThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initialization Class
 */
public class TelescopeInit {

    /**
     * Assigned by init just before start runs; start sets the callback through
     * instance.dataCenter, so calling start on an object other than this one leaves that object's
     * callback unset.
     */
    public static TelescopeInit instance;
    /**
     * Created in start and handed to PluginManager.init, so plugins report through this host.
     */
    public HostImpl dataCenter = null;
    public Application application = null;

    public TelescopeInit(Application application) {
        this.application = application;
    }

    /**
     * A null required field throws, but the catch below logs it, so init never fails outward.
     * deviceTag defaults to an empty string and passes the check. appBuild is a static field and
     * must be set on InitParams before calling.
     */
    public static void init(InitParams params) {
        try {
            if (params.context == null || params.appId == null
                || params.deviceTag == null || params.userId == null
                || params.callback == null
                || InitParams.appBuild == null) {
                throw new RuntimeException("You must set application!");
            }

            // Must precede start, which reads instance.dataCenter.
            instance = new TelescopeInit(params.context);

            // Set before start so logging during startup already uses the caller's level and debug
            // flag.
            TelescopeLog.logLevel = params.logLevel;
            LogUtils.debug = params.debugMode;

            instance.start(params);

            // Runs only after start has copied the context into this instance and
            // ApiClient.application; clearing it earlier would lose it.
            params.context = null;
            params.logLevel = 1;
            params.debugMode = false;

        } catch (Throwable t) {
            t.printStackTrace();

            LogUtils.error("init", "build failed! check your init params.", t);
        }
    }


    /**
     * Returns true whenever it completes; any exception propagates to init's catch instead.
     */
    public final boolean start(InitParams params) {

        // label is fixed to "undefined"; channel, version and build are static and copied from the
        // static fields of InitParams.
        ApmConfig config = new ApmConfig();
        config.appId = params.appId;
        config.deviceTag = params.deviceTag;
        config.userId = params.userId;
        config.label = "undefined";
        ApmConfig.appChannel = InitParams.appChannel;
        ApmConfig.appVersion = InitParams.appVersion;
        ApmConfig.appBuild = InitParams.appBuild;
        config.uploadEnabled = params.uploadEnabled;

        //配置初始化
        ConfigManager.init(config);

        //加载本地缓存的数据--比如CPU信息
        DeviceInfo deviceInfo = DeviceInfo.Holder.INSTANCE;
        // DeviceInfo is a process-wide singleton, so these values are visible to all later
        // readers.
        deviceInfo.context = this.application;
        // The cache path is the storage directory plus separator plus "gpu_cpu.info".
        deviceInfo.infoFilePath = ApiClient.getStorageDir(this.application, "", false) + File.separator + "gpu_cpu.info";
        deviceInfo.collectBuildInfo();
        deviceInfo.collectScreenInfo();
        deviceInfo.collectMemoryInfo();
        deviceInfo.collectStorageInfo();
        deviceInfo.collectOsInfo();
        String retryPath = deviceInfo.infoFilePath + "retry";
        File infoFile = new File(deviceInfo.infoFilePath);
        BufferedReader reader = null;
        // loadedFromCache is set as soon as the file exists, even if it is empty. Lines are read
        // in this fixed order: GPU vendor, GPU renderer, CPU name, core count, max frequency,
        // total memory, current frequency, then comma-separated per-core frequencies. A missing
        // trailing line leaves its field unset. A malformed number jumps to the outer catch and
        // skips all later lines, so the probes below fill those fields.
        if (infoFile.exists()) {
            deviceInfo.loadedFromCache = true;
            // The cache file holds one value per line
            try {
                reader = new BufferedReader(new FileReader(infoFile));
                deviceInfo.gpuVendor = reader.readLine();
                deviceInfo.gpuRenderer = reader.readLine();
                deviceInfo.cpuName = reader.readLine();
                String coreCountLine = reader.readLine();
                if (coreCountLine != null) {
                    deviceInfo.cpuCoreCount = Integer.parseInt(coreCountLine);
                }
                String maxFreqLine = reader.readLine();
                if (maxFreqLine != null) {
                    deviceInfo.cpuMaxFreq = Float.parseFloat(maxFreqLine);
                }
                String totalMemoryLine = reader.readLine();
                if (totalMemoryLine != null) {
                    deviceInfo.totalMemory = Long.parseLong(totalMemoryLine);
                }
                String curFreqLine = reader.readLine();
                if (curFreqLine != null) {
                    deviceInfo.cpuCurFreq = Float.parseFloat(curFreqLine);
                    // A cached current frequency of zero or below falls back to the max frequency;
                    // for example, 0.0 becomes 2.4 if max was 2.4.
                    if (deviceInfo.cpuCurFreq <= 0.0F) {
                        deviceInfo.cpuCurFreq = deviceInfo.cpuMaxFreq;
                    }
                }
                String coreFreqLine = reader.readLine();
                // Whenever the cache file exists, this array is allocated, even when the frequency
                // line is absent.
                if (deviceInfo.coreFrequencies == null) {
                    deviceInfo.coreFrequencies = new float[deviceInfo.getCoreCount()];
                }
                if (coreFreqLine != null) {
                    try {
                        String[] parts = coreFreqLine.split(",");
                        if (parts != null && parts.length > 0) {
                            // If the line has more values than the array has slots, the extra
                            // index throws into the inner catch. The earlier slots stay filled:
                            // with 4 slots and "1.8,1.8,2.4,2.4,2.8", the first four are kept.
                            for (int i = 0; i < parts.length; i++) {
                                deviceInfo.coreFrequencies[i] = Float.parseFloat(parts[i]);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ApiClient.closeQuietly(reader);
            }
        }
        // Fill in whatever the cache did not provide
        if (deviceInfo.cpuName == null) {
            deviceInfo.loadCpuName();
        }
        if (deviceInfo.gpuRenderer == null || deviceInfo.gpuVendor == null) {
            deviceInfo.loadGpuInfo();
        }
        // A core count of zero falls back to the JVM's available processor count.
        if (deviceInfo.cpuCoreCount.intValue() == 0) {
            deviceInfo.cpuCoreCount = Runtime.getRuntime().availableProcessors();
        }
        // Frequencies are reloaded if any of the three values is missing or zero; the array is
        // null only when no cache file existed.
        if (deviceInfo.coreFrequencies == null || deviceInfo.cpuMaxFreq.floatValue() == 0.0F || deviceInfo.cpuCurFreq.floatValue() == 0.0F) {
            deviceInfo.loadCpuFrequencies();
        }
        if (deviceInfo.totalMemory == null) {
            deviceInfo.loadTotalMemory();
        }

        //Read configuration
        Context context = this.application;
        // The device tag names the stored config file; tag "abc" gives "plugin_config_abc.json",
        // and the default empty tag gives "plugin_config_.json".
        PluginDataManager.configTag = params.deviceTag;
        String configDirPath = ApiClient.getStorageDir(context, "config", false);
        File configDir = new File(configDirPath);
        // mkdir creates only the last directory level.
        if (!configDir.exists()) {
            configDir.mkdir();
        }
        String configFileName = String.format("plugin_config_%s.json", PluginDataManager.configTag);
        File configFile = new File(configDir, configFileName);
        String configStr;
        try {
            // The stored file is used only if it exists and is non-empty; otherwise the bundled
            // asset telescope/pluginConfig.json is read. An IOException from either source leaves
            // configStr null, which selects the built-in list below.
            if (configFile.exists() && configFile.length() > 0L) {
                Charset charset = Charset.forName("utf-8");
                FileInputStream stream = null;
                try {
                    stream = ApiClient.openInputStream(configFile);
                    configStr = ApiClient.readString(stream, charset == null ? Charset.defaultCharset() : charset);
                } finally {
                    ApiClient.closeQuietly(stream);
                }
            } else {
                configStr = ApiClient.readString(context.getAssets().open("telescope/pluginConfig.json"), Charset.forName("utf-8"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            configStr = null;
        }
        // Built-in list: the shared collections are cleared and refilled. CrashReportPlugin is
        // both put in the disabled list and passed false; every other listed plugin is passed
        // true.
        if (TextUtils.isEmpty(configStr)) {
            PluginDataManager.pluginConfigs.clear();
            PluginDataManager.disabledPlugins.clear();
            //关闭crash插件
            PluginDataManager.disabledPlugins.add("CrashReportPlugin");
            AppUtils.putJsonEntry("CrashReportPlugin", false, null, PluginDataManager.pluginConfigs, "CrashReportPlugin");

            AppUtils.putJsonEntry("CpuPlugin", true, null, PluginDataManager.pluginConfigs, "CpuPlugin");
            AppUtils.putJsonEntry("StartPrefPlugin", true, null, PluginDataManager.pluginConfigs, "StartPrefPlugin");
            AppUtils.putJsonEntry("PageLoadPlugin", true, null, PluginDataManager.pluginConfigs, "PageLoadPlugin");
            AppUtils.putJsonEntry("SmoothPlugin", true, null, PluginDataManager.pluginConfigs, "SmoothPlugin");
            AppUtils.putJsonEntry("MemoryPlugin", true, null, PluginDataManager.pluginConfigs, "MemoryPlugin");
            AppUtils.putJsonEntry("MemoryLeakPlugin", true, null, PluginDataManager.pluginConfigs, "MemoryLeakPlugin");
            AppUtils.putJsonEntry("AppEventDetectPlugin", true, null, PluginDataManager.pluginConfigs, "AppEventDetectPlugin");
            AppUtils.putJsonEntry("MemBitmapPlugin", true, null, PluginDataManager.pluginConfigs, "MemBitmapPlugin");
            AppUtils.putJsonEntry("FdOverflowPlugin", true, null, PluginDataManager.pluginConfigs, "FdOverflowPlugin");
            AppUtils.putJsonEntry("MainThreadBlockPlugin", true, null, PluginDataManager.pluginConfigs, "MainThreadBlockPlugin");
            AppUtils.putJsonEntry("MainThreadIoPlugin", true, null, PluginDataManager.pluginConfigs, "MainThreadIoPlugin");
            AppUtils.putJsonEntry("ResourceLeakPlugin", true, null, PluginDataManager.pluginConfigs, "ResourceLeakPlugin");

            AppUtils.putJsonEntry("UploadPlugin", true, null, PluginDataManager.pluginConfigs, "UploadPlugin");
        } else {
            //Local configuration
            Map<String, PluginConfig> plugins = new HashMap<>();
            ArrayList<String> disableList = new ArrayList<>();
            boolean setSuccess = false;
            try {
                JSONObject jsonObject = new JSONObject(configStr);
                // A missing "version" key throws here and aborts the whole parse.
                String version = jsonObject.getString("version");
                // forceDisable is optional; without it, the disabled list ends up empty.
                if (jsonObject.has("forceDisable")) {
                    //Force disabled
                    JSONArray forceDisableArray = jsonObject.getJSONArray("forceDisable");
                    for (int i = 0; i < forceDisableArray.length(); i++) {
                        String pluginName = forceDisableArray.getString(i);
                        disableList.add(pluginName);
                    }
                } else {
                    TelescopeLog.warn("PluginDataManager", new String[]{"localConfig file no 'disable' phase!"});
                }
                //Plugin list
                JSONArray pluginsArray = jsonObject.getJSONArray("plugins");
                //Read the default configuration of all the plugins
                for (int i = 0; i < pluginsArray.length(); i++) {
                    JSONObject pluginJson = pluginsArray.getJSONObject(i);
                    // Each entry needs "name" and "enable", while "params" is optional and stays
                    // null. A repeated name overwrites the earlier entry in the map.
                    String pluginName = pluginJson.getString("name");
                    boolean pluginEnable = pluginJson.getBoolean("enable");
                    JSONObject paramJson = null;

                    if (pluginJson.has("params")) {
                        paramJson = pluginJson.getJSONObject("params");
                    }

                    plugins.put(pluginName, new PluginConfig(pluginName, pluginEnable, paramJson));
                }

                setSuccess = true;
            } catch (JSONException e) {
                LogUtils.error("PluginDataManager", "localConfig file json error", e);
            } catch (Exception e) {
                LogUtils.error("PluginDataManager", "localConfig file error", e);
            }

            // Only a fully parsed config replaces the shared collections; the old ones are cleared
            // before the references are swapped.
            if (setSuccess) {
                PluginDataManager.pluginConfigs.clear();
                PluginDataManager.disabledPlugins.clear();
                PluginDataManager.pluginConfigs = plugins;
                PluginDataManager.disabledPlugins = disableList;
            }
        }


        //Initialize the callback interface
        dataCenter = new HostImpl();
        // init already rejects a null callback, so the DEFAULT branch is reached only when start
        // is called directly.
        if (params.callback != null) {
            instance.dataCenter.callback = params.callback;
        } else {
            instance.dataCenter.callback = IDataInterface.DEFAULT;
        }


        // The task runs later on the background thread, not before the remaining steps of start.
        BackgroundThread.handler.post(new PostInitTask(this));
        ApiClient.application = params.context;
        AppStateListener appStateListener = new AppStateListener();
        // The listener list is created lazily; each start call appends another AppStateListener.
        if (ApiClient.listeners == null) {
            ApiClient.listeners = new ArrayList<>();
        }
        ApiClient.listeners.add(appStateListener);

        // Must precede the addPlugin calls below.
        PluginManager.init(TelescopeInit.this.application, dataCenter);

        //Action of the configuration
        Map<String, PluginConfig> plugins = PluginDataManager.pluginConfigs;
        // The map is a HashMap, so plugins are added in no defined order.
        for (String pluginName : plugins.keySet()) {

            final PluginConfig pluginConfig = plugins.get(pluginName);

            // Filtering uses the config's own name rather than the map key; parsed entries use the
            // same string for both.
            String key = pluginConfig.name;
            if (PluginDataManager.disabledPlugins.contains(key)) {
                continue;
            }
            if (!pluginConfig.enabled) {
                continue;
            }

            //CrashReportPlugin is loaded by reflection
            if ("CrashReportPlugin".equals(pluginConfig.name)) {
                String pageName = pluginConfig.name;
                JSONObject params1 = pluginConfig.params;
                try {
                    PluginManager.addPlugin(pageName, Class.forName("com.ali.telescope." + pageName), params1);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            } else {
                //获取对应的worker,生成插件
                if (PluginManager.pluginClasses.containsKey(pluginConfig.name)) {
                    String pageName = pluginConfig.name;
                    PluginManager.addPlugin(pageName, PluginManager.pluginClasses.get(pageName), pluginConfig.params);
                } else {
                    TelescopeLog.error("PLUGIN_MANAGER",
                        new String[]{"The plugin [" + pluginConfig.name + "] is not supported!"});
                }
            }
        }

        return true;
    }


    /**
     * init requires context, appId, userId, callback and the static appBuild to be non-null. The
     * three static fields are shared by all instances and must be set on the class itself.
     */
    public static class InitParams {
        /**
         * Log level (default 1)
         */
        public int logLevel = 1;
        //Set whether it is a debug mode
        public boolean debugMode = false;

        public static String appVersion;
        public static String appChannel;
        public static String appBuild;
        /**
         * Context(Necessary parameters)
         */
        public Application context = null;
        /**
         * clientId
         */
        public String appId = null;
        /**
         * deviceTag
         */
        public String deviceTag = "";
        /**
         * userId
         */
        public String userId = null;


        /**
         * Whether or not to report data
         */
        public Boolean uploadEnabled = false;

        /**
         * Must be non-null for init to proceed; it becomes the callback of the HostImpl.
         */
        public IDataInterface callback;


    }
}
