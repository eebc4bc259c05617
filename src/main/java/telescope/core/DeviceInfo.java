package telescope.core;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import common.util.ApiClient;

/**
 * The device as the APM sees it: build, screen, memory, storage and OS read at every init, and the
 * CPU/GPU values that are slow to read, which init keeps in the infoFilePath cache between runs.
 * Frequencies are in MHz, totalMemory in kB.
 */
public class DeviceInfo {
    public Context context;
    public String infoFilePath;
    /**
     * True when init took the CPU/GPU values from the cache file; PostInitTask then writes
     * nothing.
     */
    public boolean loadedFromCache;

    public String model;
    public String brand;
    public int screenWidth;
    public int screenHeight;
    public int screenDensity;
    public long availMemory;
    public boolean lowMemory;
    public long storageTotal;
    public long storageFree;
    public String osVersion;
    public int sdkVersion;

    public String gpuVendor;
    public String gpuRenderer;
    public String cpuName;
    /**
     * 0 means unknown; getCoreCount then falls back to the runtime's processor count, which is at
     * least 1.
     */
    public Integer cpuCoreCount = 0;
    public Float cpuMaxFreq = 0F;
    public Float cpuCurFreq = 0F;
    public Long totalMemory;
    public float[] coreFrequencies;

    /**
     * Holder idiom: INSTANCE is made on first use of Holder, and class initialization makes that
     * thread-safe.
     */
    public static class Holder {
        public static final DeviceInfo INSTANCE = new DeviceInfo();
    }

    public void collectBuildInfo() {
        model = Build.MODEL;
        brand = Build.BRAND;
    }

    public void collectScreenInfo() {
        // context must be set before this and collectMemoryInfo are called.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.densityDpi;
    }

    public void collectMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        availMemory = info.availMem;
        lowMemory = info.lowMemory;
    }

    public void collectStorageInfo() {
        // Sizes in bytes of the data partition.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        storageTotal = stat.getTotalBytes();
        storageFree = stat.getAvailableBytes();
    }

    public void collectOsInfo() {
        osVersion = Build.VERSION.RELEASE;
        sdkVersion = Build.VERSION.SDK_INT;
    }

    public int getCoreCount() {
        return cpuCoreCount > 0 ? cpuCoreCount : Runtime.getRuntime().availableProcessors();
    }

    /**
     * The chip name from /proc/cpuinfo ("Hardware" on ARM, "model name" elsewhere), else the build's
     * hardware name.
     */
    public void loadCpuName() {
        cpuName = Build.HARDWARE;
        // An unreadable file gives "", so the loop sees one empty line and the build's hardware
        // name stays.
        for (String line : readFile("/proc/cpuinfo").split("\n")) {
            if (line.startsWith("Hardware") || line.startsWith("model name")) {
                // Takes the text after the first colon, e.g. "model name\t: X" gives "X".
                cpuName = line.substring(line.indexOf(':') + 1).trim();
                break;
            }
        }
    }

    /**
     * GL strings need a current GL context, so a 1x1 pbuffer one is made for the read and released.
     * Without GL the values stay unknown.
     */
    public void loadGpuInfo() {
        // Throwable is caught so a device without GL cannot fail init; the GPU fields then keep
        // their prior values.
        try {
            EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // version gets the EGL major version at index 0 and the minor at index 1.
            EGL14.eglInitialize(display, version, 0, version, 1);
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Asks for one config that can render OpenGL ES 2.0; each attribute list ends with
            // EGL_NONE.
            EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE}, 0, configs, 0, 1, count, 0);
            EGLContext glContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0], new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            // glGetString reads from the context current on this thread, so it must be made
            // current first.
            EGL14.eglMakeCurrent(display, surface, surface, glContext);
            gpuVendor = GLES20.glGetString(GLES20.GL_VENDOR);
            gpuRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
            // Unbinding first lets the surface and context be freed right away; EGL defers
            // destroying ones still current.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, glContext);
            EGL14.eglTerminate(display);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Each core's current frequency, the highest maximum of all cores, and the cores' mean current
     * frequency, from cpufreq in /sys (kHz there).
     */
    public void loadCpuFrequencies() {
        // e.g. 4 cores reading 1800000, 1800000, 2400000, 2400000 kHz give 1800.0, 1800.0, 2400.0,
        // 2400.0 MHz and cpuCurFreq 2100.0.
        int count = getCoreCount();
        coreFrequencies = new float[count];
        float max = 0F;
        float sum = 0F;
        for (int i = 0; i < count; i++) {
            String dir = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/";
            // A core whose file can't be read counts as 0 MHz and still goes into the mean.
            coreFrequencies[i] = readNumber(readFile(dir + "scaling_cur_freq")) / 1000F;
            max = Math.max(max, readNumber(readFile(dir + "cpuinfo_max_freq")) / 1000F);
            sum += coreFrequencies[i];
        }
        cpuMaxFreq = max;
        // count is at least 1 (see getCoreCount), so this never divides by zero.
        cpuCurFreq = sum / count;
    }

    /**
     * MemTotal of /proc/meminfo, 0 when it can't be read.
     */
    public void loadTotalMemory() {
        totalMemory = 0L;
        for (String line : readFile("/proc/meminfo").split("\n")) {
            if (line.startsWith("MemTotal")) {
                // e.g. "MemTotal:  3882312 kB" gives 3882312, already in kB.
                totalMemory = readNumber(line);
                break;
            }
        }
    }

    /**
     * The digits of the text as one number, 0 when there are none.
     */
    static long readNumber(String text) {
        // All digits are joined, so "1.5" reads as 15; a run of digits beyond the long range
        // throws NumberFormatException.
        String digits = text.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0L : Long.parseLong(digits);
    }

    /**
     * Any IOException gives "", so callers see no exception for a missing file; stream stays null
     * when opening throws.
     */
    static String readFile(String path) {
        FileInputStream stream = null;
        try {
            stream = ApiClient.openInputStream(new File(path));
            return ApiClient.readString(stream, Charset.forName("utf-8"));
        } catch (IOException e) {
            return "";
        } finally {
            ApiClient.closeQuietly(stream);
        }
    }
}
