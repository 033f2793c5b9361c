/*
 * Sets up crash reporting once per process, when the application object is created.
 */
package ent.lynnshyu.elepiano;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
    }
}
