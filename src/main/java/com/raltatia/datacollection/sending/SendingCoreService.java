/*
 * JobScheduler path to the same core send. schedule builds a job that waits at least delay ms and
 * needs some network, walks the pending jobs, and submits it. onStartJob starts the send on an
 * AsyncTask and returns true, so the job stays active until onPostExecute calls jobFinished.
 */
package com.raltatia.datacollection.sending;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;

import com.raltatia.datacollection.jobs.JobSchedulerUtils;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.utils.SdkPreferences;
import com.raltatia.datacollection.utils.SdkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class SendingCoreService extends JobService {

    public static class SendingAsyncTask extends AsyncTask {

        /**
         * A weak reference, so the running task does not keep the service alive. If the service is
         * gone, jobFinished is skipped.
         */
        public WeakReference<JobService> serviceRef;

        public SendingAsyncTask(SendingCoreService sendingCoreService) {
            this.serviceRef = new WeakReference<>(sendingCoreService);
        }

        @Override // android.os.AsyncTask
        public Object doInBackground(Object[] params) {
            // onStartJob passes a one-element array. The parameters are returned so onPostExecute
            // can finish the right job.
            JobParameters jobParameters = ((JobParameters[]) params)[0];
            MeasurementSender.sendPendingMeasurements();
            SdkPreferences.Holder.INSTANCE.getPreferences().edit().putBoolean("is_first_core_reading_sent", true).apply();
            return jobParameters;
        }

        @Override // android.os.AsyncTask
        public void onPostExecute(Object result) {
            JobParameters jobParameters = (JobParameters) result;
            super.onPostExecute(jobParameters);
            JobService jobService = this.serviceRef.get();
            if (jobService != null) {
                // false asks the system not to reschedule the job.
                jobService.jobFinished(jobParameters, false);
            }
        }
    }

    public static void schedule(Context context, long delay) {
        ComponentName componentName = new ComponentName(context, SendingCoreService.class);
        // A fixed id makes a new schedule call replace any pending job with the same id, so only
        // one send job waits at a time.
        JobInfo.Builder builder = new JobInfo.Builder(-1930356100, componentName);
        // A minimum, not an exact time: the job runs no earlier than delay ms from now, once a
        // network is present.
        builder.setMinimumLatency(delay);
        // Any connection will do.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        JobInfo build = builder.build();
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        JobSchedulerUtils.checkScheduler(jobScheduler);
        build.getTransientExtras();
        ArrayList<JobInfo> pendingJobs = (ArrayList<JobInfo>) JobSchedulerUtils.getPendingJobs(jobScheduler);
        try {
            // Each pending job is only touched through getTransientExtras. Any exception during
            // the walk sends control to the reset below.
            Iterator<JobInfo> it = pendingJobs.iterator();
            while (it.hasNext()) {
                JobInfo jobInfo = it.next();
                jobInfo.getTransientExtras();
            }
        } catch (Exception e) {
            // Pending jobs could not be read, so the routines are reset and restarted
            RoutineManager.Holder.INSTANCE.reset();
            RoutineService.restartRoutines();
        }
        try {
            // The result code from schedule is not acted on, and an exception here is swallowed,
            // so no job is left pending then.
            int schedule = jobScheduler.schedule(build);
            new StringBuilder("schedule() with Id: [").append(build.getId()).append("] returned: ").append(schedule);
        } catch (Exception e) {
        }
    }

    @Override // android.app.job.JobService
    public boolean onStartJob(JobParameters jobParameters) {
        // The job can be the first thing that runs in its process, as a broadcast can.
        SdkUtils.updateContext(this);
        new SendingAsyncTask(this).execute(new JobParameters[]{jobParameters});
        // true tells the system the work goes on on another thread until jobFinished is called.
        return true;
    }

    @Override // android.app.job.JobService
    public boolean onStopJob(JobParameters jobParameters) {
        // If the system stops the job, it is not rescheduled, and the running AsyncTask is not
        // cancelled here.
        return false;
    }
}
