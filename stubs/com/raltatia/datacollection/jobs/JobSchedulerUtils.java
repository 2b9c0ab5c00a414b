package com.raltatia.datacollection.jobs;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the data-collection SDK's JobScheduler helper (outside code that cannot be had).
 */
public class JobSchedulerUtils {

    public static void checkScheduler(JobScheduler scheduler) {
        if (scheduler == null) {
            throw new IllegalStateException("No JobScheduler");
        }
    }

    public static List<JobInfo> getPendingJobs(JobScheduler scheduler) {
        return new ArrayList<>(scheduler.getAllPendingJobs());
    }
}
