package com.framework.core.lockbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import com.framework.core.lockbox.eventlogger.server.LockboxNotificationService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the lockbox and file viewer tests: waiting on the app's background work, and the status
 * notices it queued.
 */
public final class LockboxTestSupport {

    private LockboxTestSupport() {
    }

    /** Runs the main looper until the condition holds (the app's work runs on io threads and main). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The LockboxNotificationService jobs queued so far (one job id serves all its notices). */
    public static List<JobInfo> notices() {
        List<JobInfo> jobs = new ArrayList<>();
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(LockboxNotificationService.class.getName())) {
                jobs.add(job);
            }
        }
        return jobs;
    }
}
