package telescope.init;

import java.io.FileWriter;
import java.io.IOException;

import common.util.ApiClient;
import telescope.core.DeviceInfo;

/**
 * Runs on the background thread after init: when the CPU/GPU values were read from the device
 * rather than the cache, writes them to the cache file, one per line in the order start reads them.
 */
public class PostInitTask implements Runnable {
    public TelescopeInit init;

    public PostInitTask(TelescopeInit init) {
        this.init = init;
    }

    @Override
    public void run() {
        DeviceInfo info = DeviceInfo.Holder.INSTANCE;
        // Values from the cache are already on disk.
        if (info.loadedFromCache) {
            return;
        }
        StringBuilder frequencies = new StringBuilder();
        // Comma-joined without a trailing comma, e.g. "1800.0,2400.0".
        for (int i = 0; i < info.coreFrequencies.length; i++) {
            frequencies.append(i == 0 ? "" : ",").append(info.coreFrequencies[i]);
        }
        FileWriter writer = null;
        try {
            // FileWriter truncates, so the file holds only this run; null strings become empty
            // lines to keep the line order start reads.
            writer = new FileWriter(info.infoFilePath);
            writer.write((info.gpuVendor == null ? "" : info.gpuVendor) + "\n"
                + (info.gpuRenderer == null ? "" : info.gpuRenderer) + "\n"
                + (info.cpuName == null ? "" : info.cpuName) + "\n"
                + info.cpuCoreCount + "\n"
                + info.cpuMaxFreq + "\n"
                + info.totalMemory + "\n"
                + info.cpuCurFreq + "\n"
                + frequencies + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ApiClient.closeQuietly(writer);
        }
    }
}
