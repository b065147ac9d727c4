/*
 * Starts a Baidu trace for one entity when the service is started and stops it when the service is
 * destroyed. onStartCommand takes "entityName" from the intent extras, initializes the map SDK and
 * opens an LBSTraceClient with a new Trace. onDestroy stops that same trace through the shared
 * fields. START_REDELIVER_INTENT has the system restart the service with the last intent, so the
 * entity name comes back after a kill.
 */
package net.wr.activity.order.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.LocationMode;
import com.baidu.trace.OnStartTraceListener;
import com.baidu.trace.OnStopTraceListener;
import com.baidu.trace.Trace;

public class BaiduTrackService extends Service {
	private Trace trace = null;
	// Baidu trace service id
	private long serviceId = 0L;
	private String entityName;
	private int traceType = 2;
	private LBSTraceClient client = null;
	private String TAG;
	private OnStartTraceListener startTraceListener = null;
	private OnStopTraceListener stopTraceListener = null;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	@SuppressWarnings("deprecation")
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getExtras() != null) {
			// Without extras, entityName keeps its previous value, which is null on the first
			// start.
			this.entityName = intent.getExtras().getString("entityName");
		}
		// Every start command builds a new Trace and client and overwrites the fields, so
		// stopTrace only stops the most recent pair.
		init();
		super.onStartCommand(intent, flags, startId);
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopTrace();
	}

	private void init() {
		SDKInitializer.initialize(getApplicationContext());
		initStartListener();
		startTrace();
	}

	private void initStartListener() {
		startTraceListener = new OnStartTraceListener() {
			@Override
			public void onTraceCallback(int arg0, String arg1) {
				Log.e(TAG, arg1);
			}

			@Override
			public void onTracePushCallback(byte arg0, String arg1) {
				Log.e(TAG, arg1);
			}
		};
	}

	private void startTrace() {
		trace = new Trace(getApplicationContext(), serviceId, entityName, traceType);
		client = new LBSTraceClient(getApplicationContext());
		int gatherInterval = 5;
		int packInterval = 40;
		// The gather and pack intervals are passed as-is, in whatever units the SDK uses.
		client.setInterval(gatherInterval, packInterval);
		LocationMode tracingMode = LocationMode.High_Accuracy;
		client.setLocationMode(tracingMode);
		int protocolType = 0;
		client.setProtocolType(protocolType);
		client.startTrace(trace, startTraceListener);
	}

	private void stopTrace() {
		stopTraceListener = new OnStopTraceListener() {
			@Override
			public void onStopTraceSuccess() {
			}
			@Override
			public void onStopTraceFailed(int arg0, String arg1) {
			}
		};
		// Relies on init having run at least once; the stop listener ignores both the success and
		// the failure outcome.
		client.stopTrace(trace, stopTraceListener);
	}
}
