/*
 * Holds the Application and process name passed to the constructor, which the factories read
 * directly from its fields. Its static creators return the RxJava IO scheduler, the Android
 * main-thread scheduler, and new RootDetector and CallUtils objects.
 */
package com.framework.core.di;

import android.app.Application;

import com.framework.core.security.RootDetector;
import com.framework.ui.call.CallUtils;

public class AppModule {

    final Application application;
    String processName;

    public AppModule(Application application, String proccess) {
        this.application = application;
        processName = proccess;
    }

    static io.reactivex.Scheduler createIoScheduler() {
        return io.reactivex.schedulers.Schedulers.io();
    }

    static io.reactivex.Scheduler createMainScheduler() {
        return io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
    }

    /**
     * Each call constructs a new RootDetector; nothing here keeps or reuses one.
     */
    static RootDetector createExecutor() {
        return new RootDetector();
    }

    static CallUtils createCallController() {
        return new CallUtils();
    }

}
