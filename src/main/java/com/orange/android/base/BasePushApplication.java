/*
 * An Application subclass that keeps one process-wide instance, reachable through getInstance once
 * onCreate has run. It carries shared public fields for a current activity, address parts,
 * coordinates and a Baidu LocationClient. It also reports the foreground task's top activity and
 * logs the low-memory and terminate callbacks.
 */
package com.orange.android.base;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.activeandroid.app.Application;
import com.baidu.location.LocationClient;

import java.util.List;

public class BasePushApplication extends Application {

    public BaseActivity mActivity;
    public String provinceStr;
    public String cityStr;
    public String districtStr;
    /**
     * Coordinates start at 0, which is what readers get until some code assigns them.
     */
    public double mLatitude = 0;
    public double mLongitude = 0;

    private static BasePushApplication instance;
    // 百度定位服务
    public LocationClient mLocationClient;
    public Boolean isOrangePusherService = true;

    // 引用
    public static synchronized BasePushApplication getInstance() {
        // Returns null until onCreate has assigned the instance.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public ComponentName getTopActivity() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Passing 1 limits the result to the most recent running task, so index 0 is that task.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

        return runningTaskInfos.get(0).topActivity;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e("BaseApplication", "onLowMemory");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.e("BaseApplication", "onTerminate");
    }


}
