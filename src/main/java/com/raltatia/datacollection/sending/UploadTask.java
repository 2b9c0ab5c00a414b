/*
 * Builds the daily report and POSTs its UTF-8 JSON bytes to the DAILY endpoint. It signs them with
 * an HMAC header and records size, response code, duration and time in an UploadRecord, which it
 * then saves. The OkHttp call is synchronous, so run blocks its thread until the request ends.
 */
package com.raltatia.datacollection.sending;

import com.raltatia.datacollection.SdkContext;
import com.raltatia.datacollection.configurations.SdkConfiguration;
import com.raltatia.datacollection.measurements.Measurements.MeasurementType;
import com.raltatia.datacollection.utils.HttpUtils;
import com.raltatia.datacollection.utils.ThreadTracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadTask implements Runnable {
    public final SendingParams params;
    /**
     * Filled in during run and saved only when a request was attempted and the trackers were
     * present.
     */
    public final SendHistory.UploadRecord result;

    public UploadTask(SendingParams sendingParams, SendHistory.UploadRecord uploadRecord) {
        this.params = sendingParams;
        this.result = uploadRecord;
    }

    @Override
    public void run() {
        // UnsupportedEncodingException, NullPointerException, IllegalArgumentException or
        // IllegalStateException end the run silently without saving the record. That includes the
        // NullPointerException from each throw null below.
        try {
            JSONObject payload = new DailyReportBuilder().build();
            // The same bytes are signed and sent, so the HMAC covers the exact body.
            byte[] bytes = payload.toString().getBytes("utf-8");
            payload.toString();
            Request.Builder requestBuilder = new Request.Builder();
            SdkConfiguration config = this.params.config;
            SendingHelper sendingHelper = SendingHelper.Holder.INSTANCE;
            // The singleton's config is set just before getUrl so the URL follows this task's
            // configuration.
            sendingHelper.config = config;
            requestBuilder.url(sendingHelper.getUrl(this.params.collector, MeasurementType.DAILY)).addHeader("Accept", "*/*").addHeader("X-CLIENT-ID", this.params.collector.getClientId()).post(HttpUtils.createBody(bytes));
            requestBuilder.addHeader("X-hmac", HttpUtils.hmac(bytes, this.params.collector.getSecretKey()));
            requestBuilder.addHeader("X-hmac-version", "2");
            // Counted in bytes, not characters: "é" adds 2.
            this.result.payloadSize = bytes.length;
            long currentTimeMillis = System.currentTimeMillis();
            ThreadTracker tracker = ThreadTracker.Holder.INSTANCE;
            Thread.currentThread();
            if (tracker != null) {
                Response response = null;
                try {
                    // An IOException leaves response null, which is recorded below as code 0.
                    response = SdkContext.getHttpClient().newCall(requestBuilder.build()).execute();
                } catch (IOException e) {
                } catch (Throwable th) {
                    // Other throwables go back up to the caller.
                    ThreadTracker failureTracker = ThreadTracker.Holder.INSTANCE;
                    Thread.currentThread();
                    if (failureTracker == null) {
                        throw null;
                    }
                    throw th;
                }
                ThreadTracker finishedTracker = ThreadTracker.Holder.INSTANCE;
                Thread.currentThread();
                if (finishedTracker != null) {
                    if (response != null) {
                        this.result.addResponseCode(response.code());
                        // The body is closed once the code is read, releasing the connection.
                        response.close();
                    } else {
                        // A 0 entry records an attempt that got no HTTP response.
                        this.result.responseCodes.add(Integer.valueOf(0));
                    }
                    // Measured from just before the request, so it includes connection and
                    // transfer time.
                    this.result.duration = System.currentTimeMillis() - currentTimeMillis;
                    this.result.timestamp = System.currentTimeMillis();
                    this.result.uploadCount = 1;
                    // Saved last, after every field is set.
                    this.result.save();
                    return;
                }
                throw null;
            }
            throw null;
        } catch (UnsupportedEncodingException | NullPointerException | IllegalArgumentException | IllegalStateException e) {
        }
    }
}
