/*
 * Keeps process-wide startup state in a lazily created singleton. init stores the application
 * context and, only when the calling process's name equals the package name, creates the single
 * ChatService and marks itself initialized. After a success, later calls return true at once. A
 * call from any other process returns false and leaves initialized unset. ChatHelper.init uses the
 * returned boolean to decide whether to set up storage and restore the session.
 */
package app.chat.helper;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppInitializer {

    public Context context = null;

    public static AppInitializer instance;

    public ChatService chatService = null;


    public boolean initialized = false;


    public static synchronized AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    public AppInitializer() {
        new ArrayList<>();
    }

    public synchronized boolean init(Context appContext) {

        if (initialized) {
            return true;
        }

        context = appContext;

        // 只在主进程中创建 ChatService
        if (!isMainProcess(appContext)) {
            return false;
        }

        chatService = new ChatService(context);

        initialized = true;

        return true;
    }


    private boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        String packageName = context.getApplicationInfo().packageName;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();

        // Finds this process's entry by pid; only a process named exactly after the package counts
        // as main, so a process whose name adds a suffix to the package fails.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfoList) {
            if (appProcess.pid == pid) {
                return packageName.equals(appProcess.processName);
            }
        }

        return false;
    }

}
