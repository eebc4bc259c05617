package app.download;

/**
 * 下载状态监听，及界面更新
 */
public interface DownloadListener {
}
