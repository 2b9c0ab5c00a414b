/*
 * Runs a network speed test as a chain of tasks: start queues a setup, a ping and an upload task
 * and runs the first, and each completion callback then starts the next task from the front of the
 * queue. Progress moves through SpeedTestState steps held in the shared state field and is pushed
 * to the progress listener. The test listeners hear onFinished once the queue is drained or an
 * error ends the run. Between phases the current network type and generation are compared with
 * those stored in the result, and switches are recorded as reliability events.
 */
package com.raltatia.datacollection.measurements.speedtest;

import android.net.ConnectivityManager;

import com.raltatia.datacollection.ThreadPool;
import com.raltatia.datacollection.configurations.ConfigurationManager;
import com.raltatia.datacollection.configurations.SpeedTestConfig;
import com.raltatia.datacollection.measurements.Measurement;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.Measurements;
import com.raltatia.datacollection.measurements.core.MeasurementResult;
import com.raltatia.datacollection.measurements.core.ResultListener;
import com.raltatia.datacollection.measurements.results.ResultCollector;
import com.raltatia.datacollection.measurements.speedtest.ping.PingTask;
import com.raltatia.datacollection.measurements.speedtest.throughput.ThroughputResultHolder;
import com.raltatia.datacollection.measurements.speedtest.throughput.UploadTask;
import com.raltatia.datacollection.network.NetworkConnection;
import com.raltatia.datacollection.utils.DeviceInfo;
import com.raltatia.datacollection.utils.DeviceUtils;
import com.raltatia.datacollection.utils.NetworkUtils;
import com.raltatia.datacollection.utils.TelephonyInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpeedTestMeasurement extends Measurement implements ResultListener, SpeedTestTask.TaskListener {
	/**
	 * Static, so one flag is shared by every instance; start clears it, and once it is set the
	 * callbacks stop advancing the chain.
	 */
	public static boolean cancelled = false;
	public final NetworkConnection networkConnection;
	/**
	 * Copy-on-write, so the onFinished loops can iterate while listeners are added or removed from
	 * other threads.
	 */
	public final List<TestListener> listeners = new CopyOnWriteArrayList<>();
	public SpeedTestResult result;
	public transient SpeedTestConfig config;
	public transient ResultCollector latencyResults;
	public transient ResultCollector throughputResults;
	public transient DeviceInfo deviceInfo;
	public transient TelephonyInfo telephonyInfo;
	/**
	 * Tasks still to run; they are always taken from index 0, so they run in the order addTask
	 * queued them.
	 */
	public ArrayList<SpeedTestTask> pendingTasks = new ArrayList<>();
	public int autoDownloadLimit;
	public int manualDownloadLimit;
	public int autoUploadLimit;
	public int manualUploadLimit;
	public int pingCount;
	public int uploadCount;
	/**
	 * Volatile so a state written in one callback thread is seen by the others.
	 */
	public volatile SpeedTestState state = SpeedTestState.NOT_STARTED;
	/**
	 * Replaced only when the constructor receives a non-null listener, so by default progress
	 * reports go to this no-op.
	 */
	public SpeedTestListener progressListener = new SpeedTestListener() {
		// default callback
		@Override
		public void onProgress(SpeedTestResult result, SpeedTestState state) {

		}
	};

	/**
	 * Builds the connection from the default pool and device helper and passes null for the rest,
	 * so config comes from the global configuration and device and telephony info stay null.
	 */
	public SpeedTestMeasurement() {
		this(null, new NetworkConnection(ThreadPool.DEFAULT, DeviceUtils.getInstance()), null, null,
				null);
	}

	public SpeedTestMeasurement(SpeedTestListener progressListener, NetworkConnection networkConnection,
								SpeedTestConfig config, DeviceInfo deviceInfo,
								TelephonyInfo telephonyInfo) {
		// A null config falls back to one built from the ConfigurationManager's current
		// configuration.
		if (config == null) {
			config = SpeedTestConfig.create(ConfigurationManager.getInstance().getConfig());
		}
		this.config = config;
		if (progressListener != null) {
			this.progressListener = progressListener;
		}
		this.networkConnection = networkConnection;
		// The result starts with the network type and generation seen now; updateReliability
		// compares later readings against these.
		result = new SpeedTestResult(networkConnection.getNetworkType(), this.networkConnection.getGeneration());
		this.latencyResults = new ResultCollector();
		this.throughputResults = new ResultCollector();
		this.deviceInfo = deviceInfo;
		this.telephonyInfo = telephonyInfo;
		applyConfig(config);
	}

	/**
	 * Final, so the constructor's call cannot reach a subclass override; copies the auto and
	 * manual limits and counts that start chooses from.
	 */
	public final void applyConfig(SpeedTestConfig configuration) {
		this.autoDownloadLimit = configuration.autoDownloadLimit;
		this.manualDownloadLimit = configuration.manualDownloadLimit;
		this.autoUploadLimit = configuration.autoUploadLimit;
		this.manualUploadLimit = configuration.manualUploadLimit;
		this.pingCount = configuration.pingCount;
		this.uploadCount = configuration.uploadCount;
	}

	@Override
	public void start(MeasurementRequest measurementRequest) {
		cancelled = false;
		SpeedTestState.reset();
		state = SpeedTestState.NOT_STARTED;
		// Any request type other than "manual" picks the auto limits; only an exact "manual" match
		// selects the manual ones.
		boolean isAuto = !measurementRequest.type.equals("manual");
		int downloadLimit = isAuto ? autoDownloadLimit : manualDownloadLimit;
		int uploadLimit = isAuto ? autoUploadLimit : manualUploadLimit;
		int numberOfProxies = config.numberOfProxies;
		int numberOfIps = config.ipAddresses.size();
		SpeedTestTask setupTask = new SetupTask(numberOfProxies, numberOfIps, config);
		addTask(setupTask);
		// The ping task receives the download limit chosen above together with the ping count.
		SpeedTestTask pingTask = new PingTask(downloadLimit, pingCount, config, latencyResults, deviceInfo, telephonyInfo);
		addTask(pingTask);
		SpeedTestTask uploadTask = new UploadTask(uploadLimit, uploadCount, config,
				new ThroughputResultHolder(), throughputResults, deviceInfo, telephonyInfo);
		addTask(uploadTask);
		// A fresh result is made here so network switches are measured from the network at the
		// time this run starts, not at construction.
		result = new SpeedTestResult(networkConnection.getNetworkType(), networkConnection.getGeneration());
		// Only the first task (setup) starts here, after the state is set, so a setup that completes
		// at once advances from it. Ping and upload are started in order from onTestCompleted.
		state = SpeedTestState.PING_RUNNING;
		pendingTasks.remove(0).execute(result, ThreadPool.DEFAULT);
	}

	public final void addTask(SpeedTestTask task) {
		// A null task raises NullPointerException before anything is queued; setting listener to
		// this routes the task's progress, completion and error callbacks back here.
		if (task == null) throw null;
		task.listener = this;
		pendingTasks.add(task);
	}

	@Override
	public synchronized void onProgress(SpeedTestResult speedTestResult) {
		state = state.next();
		// Skip over the preparing states
		if (state == SpeedTestState.DL_PREPARING
				|| state == SpeedTestState.UL_PREPARING) {
			state = state.next();
		}

		SpeedTestListener listener = this.progressListener;
		if (listener != null) {
			listener.onProgress(speedTestResult, state);
		}
		state = state.next();
	}

	@Override
	public Measurements.MeasurementType getMeasurementType() {
		return Measurements.MeasurementType.SPEED;
	}

	@Override
	public void onTestProgress(SpeedTestResult speedTestResult) {
		String message = "onTestProgress() called with: speedMeasurementResult = [" + speedTestResult + "]";
		// Once cancelled, emptying the queue means no further task can be started, and state
		// returns to its starting value.
		if (cancelled) {
			this.pendingTasks.clear();
			state = SpeedTestState.NOT_STARTED;
		} else {
			// After the final report, late progress from a task is dropped so listeners get no
			// updates after completion.
			if (state == SpeedTestState.JUST_COMPLETED) {
				return;
			}

			SpeedTestListener listener = this.progressListener;
			if (listener != null) {
				listener.onProgress(speedTestResult, state);
			}
		}
	}

	@Override
	public void onTestError(SpeedTestResult result) {
		synchronized (this) {
			state.verify();
			// At the stage whose ordinal is 2 the error ends the whole run: it is reported, test
			// listeners are told, and the queue is cleared. At any other stage the error is
			// reported and then handled as a normal completion, so the remaining tasks still run.
			if (state.ordinal() == 2) {
				SpeedTestListener listener = this.progressListener;
				if (listener != null) {
					listener.onProgress(result, state);
				}
				cancelled();
				for (TestListener testListener : listeners) {
					testListener.onFinished();
				}
				this.pendingTasks.clear();
				state = SpeedTestState.NOT_STARTED;
			} else {
				SpeedTestListener listener = this.progressListener;
				if (listener != null) {
					listener.onProgress(result, state);
				}
				onTestCompleted(result);
			}
		}
	}

	@Override
	public MeasurementResult getResult() {
		// Returns the result of the latest start, or the one made in the constructor if start has
		// not run.
		return result;
	}

	@Override
	public void onTestCompleted(SpeedTestResult result) {
		synchronized (this) {
			// A cancelled run ignores completions, so no queued task is started.
			if (!cancelled) {
				state = state.next();

				// Landing on either download state jumps straight to UL_PREPARING, which also
				// selects the download and upload reliability checks below.
				if (state == SpeedTestState.DL_STARTED || state == SpeedTestState.DL_RUNNING) {
					state = SpeedTestState.UL_PREPARING;
				}

				if (state == SpeedTestState.ALREADY_COMPLETED) {
					return;
				}

				// Each phase boundary checks both the phase just ended and the one starting,
				// recording any network switch under each.
				if (state == SpeedTestState.DL_PREPARING) {
					updateReliability(SpeedTestResult.TestPhase.LATENCY);
					updateReliability(SpeedTestResult.TestPhase.DOWNLOAD);
				} else if (state == SpeedTestState.UL_PREPARING) {
					updateReliability(SpeedTestResult.TestPhase.DOWNLOAD);
					updateReliability(SpeedTestResult.TestPhase.UPLOAD);
				}

				if (!this.pendingTasks.isEmpty()) {
					// The next task starts before the listener hears the new state, and the same
					// result object is handed on so all tasks fill in one result.
					this.pendingTasks.remove(0).execute(result, ThreadPool.DEFAULT);
					SpeedTestListener listener = this.progressListener;
					if (listener != null) {
						listener.onProgress(result, state);
					}
				} else {
					// With the queue empty the run is final: upload reliability is checked once
					// more, the final state is reported, and test listeners are told only if the
					// run was not cancelled meanwhile.
					if (state != SpeedTestState.ALREADY_COMPLETED) {
						state = SpeedTestState.JUST_COMPLETED;
					}
					updateReliability(SpeedTestResult.TestPhase.UPLOAD);
					SpeedTestListener listener = this.progressListener;
					if (listener != null) {
						listener.onProgress(result, state);
					}
					if (!cancelled) {
						cancelled();
						for (TestListener testListener : listeners) {
							testListener.onFinished();
						}
					}
				}
			}
		}
	}

	@Override
	public int getTimeout() {
		return 20000;
	}

	/**
	 * Compares the connection's current type and generation with those last stored in the result
	 * and records a numbered reliability event for a switch, tagged with the phase. A type change
	 * records only the type event and returns, leaving the stored generation unchanged, so the
	 * next call still compares against the older generation.
	 */
	public void updateReliability(SpeedTestResult.TestPhase phase) {
		int newNetworkType = this.networkConnection.getNetworkType();
		int newGeneration = this.networkConnection.getGeneration();
		String message = "updateReliability() called for [" + phase + "] with networkConnection = [" + newNetworkType + "," + newGeneration + "]";

		// Network type switch?
		if (this.result.networkType != newNetworkType) {
			if (newNetworkType == ConnectivityManager.TYPE_WIFI) {
				this.result.addReliabilityEvent(9, phase);    // networkFromMobilToWifi
			} else {
				this.result.addReliabilityEvent(13, phase);    // networkFromWifiToMobil
			}
			this.result.networkType = newNetworkType;
			return;
		}

		// didswitch = true, if generationtype has changed
		boolean didswitch = this.result.generation != newGeneration;

		// Generation changes are only classified while on a mobile connection
		if (didswitch && newNetworkType == ConnectivityManager.TYPE_MOBILE) {

			// Example: a stored generation mapping to TWO_G and a new one mapping to FOUR_G gives
			// event 7; a new generation outside the named ones gives event 8.
			NetworkUtils.NetworkGeneration oldGen = NetworkUtils.getGeneration(this.result.generation);
			NetworkUtils.NetworkGeneration newGen = NetworkUtils.getGeneration(newGeneration);
			String switchMessage = "updateReliability() Generation switch  [" + oldGen + " , " + newGen + "]";
			if (oldGen == NetworkUtils.NetworkGeneration.TWO_G) {
				if (newGen == NetworkUtils.NetworkGeneration.TWO_G) {
					this.result.addReliabilityEvent(2, phase);    // g2Tog2
				} else if (newGen == NetworkUtils.NetworkGeneration.THREE_G || newGen == NetworkUtils.NetworkGeneration.THREE_POINT5_G) {
					this.result.addReliabilityEvent(5, phase);    // networkFrom2gTo3g
				} else if (newGen == NetworkUtils.NetworkGeneration.FOUR_G) {
					this.result.addReliabilityEvent(7, phase);    // networkFrom2gTo4g
				} else {
					this.result.addReliabilityEvent(8, phase);
				}
			} else if (oldGen == NetworkUtils.NetworkGeneration.THREE_G || oldGen == NetworkUtils.NetworkGeneration.THREE_POINT5_G) {
				if (newGen == NetworkUtils.NetworkGeneration.TWO_G) {
					this.result.addReliabilityEvent(10, phase);    // networkFrom3gTo2g
				} else if (newGen == NetworkUtils.NetworkGeneration.THREE_G || newGen == NetworkUtils.NetworkGeneration.THREE_POINT5_G) {
					this.result.addReliabilityEvent(3, phase);    // 3g to 3g
				} else if (newGen == NetworkUtils.NetworkGeneration.FOUR_G) {
					this.result.addReliabilityEvent(6, phase);    // networkFrom3gTo4g
				} else {
					this.result.addReliabilityEvent(8, phase);
				}
			} else if (oldGen == NetworkUtils.NetworkGeneration.FOUR_G) {
				if (newGen == NetworkUtils.NetworkGeneration.TWO_G) {
					this.result.addReliabilityEvent(12, phase);    // networkFrom4gTo2g
				} else if (newGen == NetworkUtils.NetworkGeneration.THREE_G || newGen == NetworkUtils.NetworkGeneration.THREE_POINT5_G) {
					this.result.addReliabilityEvent(11, phase);    // networkFrom4gTo3g
				} else if (newGen == NetworkUtils.NetworkGeneration.FOUR_G) {
					// A raw generation change that stays within FOUR_G records no event.
					String scenarioMessage = "updateReliability() incoherent Scenario = [" + oldGen + ", " + newGen + "] How can this be possible?!";
				} else {
					this.result.addReliabilityEvent(8, phase);
				}
			} else {
				// Old generations outside the classified ones record no event.
				String scenarioMessage = "updateReliability() unhandeled Scenario = [" + oldGen + ", " + newGen + "]";
			}
		}
		// Store whatever state we left the function in
		this.result.networkType = newNetworkType;
		// The stored values become the baseline for the next phase's check, whether or not an
		// event was recorded.
		this.result.generation = newGeneration;
	}
}
