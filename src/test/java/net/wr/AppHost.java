package net.wr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.wr.service.ForegroundService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays Android's part for the app under Robolectric: starts the servers of stubs/server, then the manifest's
 * launcher activity, and from there each activity and service that the app itself starts.
 */
public class AppHost {

	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	public static final List<Service> services = new ArrayList<>();

	public static void startServers() {
		stub.backend.Backend.start();
		stub.trace.TraceGateway.start();
		stub.mail.MailServer.start();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity, as the home screen does. */
	public static Activity launch() {
		stack.clear();
		services.clear();
		last = System.currentTimeMillis();
		// the service that the base activities bind: created and its binder handed to them, as Android does
		Intent bind = new Intent(app(), ForegroundService.class);
		shadowOf(app()).setComponentNameAndServiceForBindService(bind.getComponent(),
				Robolectric.buildService(ForegroundService.class, bind).create().get().onBind(bind));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		ResolveInfo info = app().getPackageManager().resolveActivity(main, 0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return start(main);
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
				top.pause();
				if (!top.get().isFinishing()) {
					top.stop();
				}
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
			stack.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity in front. */
	public static Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/**
	 * Runs the main looper, starts what the app asked to start and removes finished activities, for ms milliseconds
	 * of real time; the looper's clock moves with it, since the app's HTTP calls and timers run on their own threads.
	 */
	public static void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
			step();
		} while (System.currentTimeMillis() < end);
	}

	/** Runs until the activity in front is of class c, or fails after ms milliseconds. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T runUntil(Class<T> c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!c.isInstance(current())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("expected " + c.getSimpleName() + ", front is " + current());
			}
			run(20);
		}
		return (T) current();
	}

	@SuppressWarnings("unchecked")
	private static long last = System.currentTimeMillis();

	private static void step() {
		long now = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - last)));
		last = now;
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			start(intent);
			shadowOf(Looper.getMainLooper()).idle();
		}
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				Service s = Robolectric.buildService(c, intent).create().startCommand(0, 1).get();
				services.add(s);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (controller.get().isFinishing()) {
				stack.remove(i);
				if (i == stack.size() && i > 0) {
					stack.get(i - 1).restart().resume();
				}
				controller.pause().stop().destroy();
			}
		}
	}
}
