/*
 * Checks end to end that a trace client started for an order entity reports the device's simulated
 * position to the stub trace gateway, and that stopping the trace closes the trip there. The test
 * starts the gateway, feeds one fixed GPS fix to the shadowed location manager, and starts a
 * trace, waiting on a latch for its callback. It then polls until the gateway holds two points,
 * stops the trace and waits on a second latch. Single-element arrays carry the callback results
 * out of the anonymous listeners, which can only capture effectively final locals.
 */
package com.baidu.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import net.wr.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.trace.TraceGateway;

/** A trace started for an order sends the device's positions to the gateway, and stopping it ends the trip. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class TraceGatewayTest {

	@Test
	public void tripIsRecordedAndEnded() throws Exception {
		TraceGateway.start();
		Application app = RuntimeEnvironment.getApplication();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(31.2304);
		location.setLongitude(121.4737);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);

		// as BaiduTrackService sets it up, with short intervals
		String entity = "order-" + System.nanoTime();
		Trace trace = new Trace(app, 0L, entity, 2);
		LBSTraceClient client = new LBSTraceClient(app);
		client.setInterval(1, 2);
		client.setLocationMode(LocationMode.High_Accuracy);
		client.setProtocolType(0);
		int[] started = { -1 };
		CountDownLatch start = new CountDownLatch(1);
		client.startTrace(trace, new OnStartTraceListener() {
			@Override
			public void onTraceCallback(int errorNo, String message) {
				started[0] = errorNo;
				start.countDown();
			}

			@Override
			public void onTracePushCallback(byte messageType, String message) {
			}
		});
		// Waits up to 20 seconds for the start callback, then expects errorNo 0 and an open trip
		// for this entity.
		assertTrue(start.await(20, TimeUnit.SECONDS));
		assertEquals(0, started[0]);
		assertTrue(TraceGateway.open(entity));

		// points arrive by the pack interval while the trip is open (the sandbox's clock moves with real time here)
		for (int n = 0; n < 100 && TraceGateway.points(entity).size() < 2; n++) {
			Thread.sleep(100);
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		}
		List<double[]> points = TraceGateway.points(entity);
		assertTrue(points.size() >= 2);
		// The first point must carry the simulated fix, latitude first, to within 1e-6 degrees.
		assertEquals(31.2304, points.get(0)[0], 1e-6);
		assertEquals(121.4737, points.get(0)[1], 1e-6);
		assertTrue(TraceGateway.open(entity));

		boolean[] stopped = { false };
		CountDownLatch stop = new CountDownLatch(1);
		client.stopTrace(trace, new OnStopTraceListener() {
			@Override
			public void onStopTraceSuccess() {
				stopped[0] = true;
				stop.countDown();
			}

			@Override
			public void onStopTraceFailed(int errorNo, String message) {
				// A failure also releases the latch, so the test fails on stopped[0] at once
				// rather than waiting out the timeout.
				stop.countDown();
			}
		});
		assertTrue(stop.await(10, TimeUnit.SECONDS));
		assertTrue(stopped[0]);
		assertTrue(TraceGateway.ended(entity));
		// Stopping must not drop points recorded earlier, though the count may have grown since.
		assertTrue(TraceGateway.points(entity).size() >= points.size());
	}
}
