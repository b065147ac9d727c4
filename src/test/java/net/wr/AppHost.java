/*
 * Stands in for the Android system around the app under test: it keeps its own activity back
 * stack, a list of running services and a list of intents meant for other apps, all static and
 * shared within a test. launch and endProcess bracket each simulated process and reset static
 * state between them. run and step drive everything: every helper such as click, runUntil or login
 * goes through them, moving the main looper on by real elapsed time and then acting on what the
 * app asked the shadow application to start, stop or finish.
 */
package net.wr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import cn.jpush.android.api.JPushInterface;

import com.baidu.trace.LBSTraceClient;

import net.wr.activity.main.MainActivity;
import net.wr.activity.user.LoginActivity;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.location.LocationUtils;
import net.wr.service.ForegroundService;
import net.wr.utils.DialogUtils;
import net.wr.utils.SQLiteHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays Android's part for the app under Robolectric: starts the servers of stubs/server, then the manifest's
 * launcher activity, and from there each activity and service that the app itself starts.
 */
public class AppHost {

	/**
	 * The back stack in start order; the last entry is the activity in front, and step removes
	 * entries whose activity is finishing.
	 */
	private static final List<Entry> stack = new ArrayList<>();
	/**
	 * Services the app started, each created and given one startCommand; endServices and
	 * stopService intents destroy them and take them out.
	 */
	public static final List<Service> services = new ArrayList<>();
	/** Intents for other apps (dialer, camera, album, browser, installer...): the test plays their part. */
	public static final List<Intent> outside = new ArrayList<>();

	/**
	 * launch does not call this, so a test starts the stub servers first.
	 */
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
		// Ending any earlier process first makes a second launch in the same test start from a
		// clean state, like a cold start.
		endProcess();
		outside.clear();
		newProcess();
		// Registers Media under the media store authority, so the camera path's scanFile call
		// reaches it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device: no bitmap from a file that isn't one
		// native graphics looks up its JNI classes at the first decode, with that thread's JNIEnv kept: the main thread's,
		// so that the app's decodes on its own threads don't abort the JVM
		BitmapFactory.decodeByteArray(new byte[1], 0, 1);
		// Resets the looper clock baseline, so the first step does not move the main looper on by
		// all the time since the class loaded.
		last = System.currentTimeMillis();
		// the service that the base activities bind: created and its binder handed to them, as Android does
		Intent bind = new Intent(app(), ForegroundService.class);
		shadowOf(app()).setComponentNameAndServiceForBindService(bind.getComponent(),
				Robolectric.buildService(ForegroundService.class, bind).create().get().onBind(bind));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		// Resolves the launcher activity from the manifest, as the home screen would; a manifest
		// without one gives null and fails here.
		ResolveInfo info = app().getPackageManager().resolveActivity(main, 0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return start(main);
	}

	/**
	 * Ends the app's process, if one ran (at a new start, and at the end of each test through {@link AppTestRunner}):
	 * its services, then waits for the order trace (one per process) to stop, for the app's threads, AsyncTasks and HTTP
	 * requests to finish (a late answer or write would open the old process's database for the new one; a service that
	 * an answer starts meanwhile is ended too) and for the push poller to end.
	 */
	public static void endProcess() {
		// The push poller's timer is cancelled first, so it schedules no more work while the loop
		// below waits.
		Timer poller = ReflectionHelpers.getStaticField(JPushInterface.class, "timer");
		if (poller != null) {
			poller.cancel();
		}
		// endServices runs on every round, because a late answer can start a service while the
		// loop waits; the loop ends once the trace client's current trace is gone, the app is
		// quiet and the jpush-poll thread has ended, or fails after 10 seconds.
		runUntil(() -> {
			endServices();
			return ReflectionHelpers.getStaticField(LBSTraceClient.class, "current") == null && quiet()
					&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("jpush-poll"));
		}, 10000);
		reset(JPushInterface.class);
		// The stack is cleared without pausing or destroying its activities; the next launch
		// builds new ones.
		stack.clear();
	}

	/** True when the app's threads, AsyncTasks and HTTP requests have finished. */
	private static boolean quiet() {
		// Quiet means that no AsyncTask pool thread is active, no live thread is of a net.wr.
		// class, and no thread is running inside the HTTP library's request class.
		return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
				&& Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey().getClass().getName().startsWith("net.wr.")
						|| Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals("com.loopj.android.http.AsyncHttpRequest")));
	}

	/** Runs until the app is quiet and its answers are handled (nothing due on the main looper), or fails after ms milliseconds. */
	public static void runUntilQuiet(long ms) {
		// Also requires the main looper to be idle, so callbacks posted by finished requests have
		// already run.
		runUntil(() -> quiet() && shadowOf(Looper.getMainLooper()).isIdle(), ms);
	}

	/** Ends the app's services, those that the last answers started too. */
	private static void endServices() {
		for (Service s : services) {
			try {
				// onDestroy is called directly, because services are kept here as plain objects
				// rather than through their controllers.
				s.onDestroy();
			} catch (IllegalArgumentException receiverOfTheOldContext) {
				// UpdateVersionService unregisters from the old process's context, which this test no longer has
			}
		}
		services.clear();
	}

	/** The app's static state as a new process has it: the classes that keep any; MyApplication starts the push poller. */
	private static void newProcess() {
		LocationUtils.closeLocationService(); // the old process's reporting ends with it
		// Clears those classes' mutable statics before Constants is initialised again and the push
		// client starts.
		reset(SQLiteHelper.class, DialogUtils.class, LocationUtils.class);
		try {
			// Runs the static initialiser of Constants again, as a fresh process would, so the
			// values it sets are set anew.
			RobolectricInternals.performStaticInitialization(Constants.class);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		JPushInterface.init(app());
	}

	private static void reset(Class<?>... classes) {
		try {
			for (Class<?> c : classes) {
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						// Every non-final static becomes null, or false for booleans; a static of
						// another primitive type makes set throw IllegalArgumentException, so the
						// classes reset here must hold only references and booleans.
						f.set(null, f.getType() == boolean.class ? false : null);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** An activity on the stack, with the one that started it for a result and the request code. */
	private static class Entry {
		final ActivityController<? extends Activity> controller;
		/**
		 * Null, with requestCode -1, when the activity was not started for a result, or its intent
		 * did not match the caller's pending request.
		 */
		final Activity caller;
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
			this.controller = controller;
			this.caller = caller;
			this.requestCode = requestCode;
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1).controller;
			// singleTask: if an instance is already on the stack, everything above it is destroyed
			// and that instance gets the new intent, rather than a new activity being built.
			if (app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
				for (int i = 0; i < stack.size(); i++) {
					ActivityController<? extends Activity> task = stack.get(i).controller;
					if (c.isInstance(task.get())) { // brought to front with the new intent; those above it finish
						while (stack.size() > i + 1) {
							stack.remove(stack.size() - 1).controller.pause().stop().destroy();
						}
						// The activity in front only pauses around onNewIntent; one further down
						// was already stopped, so it restarts before resuming.
						if (task == top) {
							task.pause().newIntent(intent).resume();
						} else {
							task.newIntent(intent).restart().resume();
						}
						return task.get();
					}
				}
			}
			Activity caller = null;
			int requestCode = -1;
			if (top != null) {
				// The front activity's next pending for-result request is matched by intent filter
				// equality; on a match it is consumed, and the caller and request code are kept so
				// the result can be delivered when the new activity finishes.
				IntentForResult forResult = shadowOf(top.get()).peekNextStartedActivityForResult();
				if (forResult != null && forResult.intent.filterEquals(intent)) {
					shadowOf(top.get()).getNextStartedActivityForResult();
					caller = top.get();
					requestCode = forResult.requestCode;
				}
				top.pause();
				// An activity that finished while starting the next one is left paused; step then
				// removes and destroys it.
				if (!top.get().isFinishing()) {
					top.stop();
				}
			}
			// setup runs create, start, postCreate, resume and visible, so the returned activity
			// is already in front.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
			stack.add(new Entry(controller, caller, requestCode));
			return controller.get();
		} catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The system makes the activity in front again, as after a rotation: its state saved, then handed to the new one. */
	public static Activity recreate() {
		// Only the front activity is recreated; its stack entry keeps the same controller.
		return stack.get(stack.size() - 1).controller.recreate().get();
	}

	/** The driver leaves the activity in front for the home screen, then comes back to it. */
	public static void leaveAndReturn() {
		// Runs the full pause, stop, restart and resume cycle on the front activity only; the ones
		// below are untouched.
		stack.get(stack.size() - 1).controller.pause().stop().restart().resume();
	}

	/** Starts the app from the launcher and logs in through the login screen; the app moves on to MainActivity. */
	public static MainActivity login(String mobile, String password) {
		launch();
		runUntil(LoginActivity.class, 10000);
		type(R.id.user_et, mobile);
		type(R.id.psw_et, password);
		ImageView protocol = view(R.id.protocol_iv);
		// The protocol toggle is clicked only while its image shows the off drawable, so logging
		// in again leaves it on.
		if (shadowOf(protocol.getDrawable()).getCreatedFromResId() == R.drawable.protocol_off) {
			click(R.id.protocol_ll);
		}
		click(R.id.login_bt);
		return runUntil(MainActivity.class, 10000);
	}

	/** A view of the activity in front. */
	@SuppressWarnings("unchecked")
	public static <V extends View> V view(int id) {
		View v = current().findViewById(id);
		if (v == null) {
			// Failing with the resource name and the activity shows a wrong screen in the message,
			// rather than as a null pointer later.
			throw new AssertionError("no view " + current().getResources().getResourceEntryName(id) + " in " + current());
		}
		return (V) v;
	}

	public static void type(int id, String text) {
		AppHost.<EditText>view(id).setText(text);
	}

	public static void click(int id) {
		click(view(id));
	}

	public static void click(View v) {
		// performClick returns false when the view has no click listener, which fails at once
		// rather than waiting for a screen that never comes.
		if (!v.performClick()) {
			throw new AssertionError("not clickable: " + v);
		}
		// A 50 ms run after every click lets posted work and any started activity take effect
		// before the test's next step.
		run(50);
	}

	/** Runs until the condition holds, or fails after ms milliseconds. */
	public static void runUntil(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// The message names the front activity and the latest toast.
				throw new AssertionError("timed out in " + current() + "; toast " + toast());
			}
			run(20);
		}
	}

	/** The first shown view under v that matches, or null. */
	public static View find(View v, Predicate<View> p) {
		// A hidden or gone view hides its whole subtree; the search is depth-first in child order.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (p.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), p);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The text of the latest toast, or null. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs until a toast with that text shows, or fails after ms milliseconds. */
	public static void runUntilToast(String text, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!text.equals(toast())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("expected toast " + text + ", latest is " + toast());
			}
			run(20);
		}
	}

	/** The activity in front. */
	public static Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/**
	 * Runs the main looper, starts what the app asked to start and removes finished activities, for ms milliseconds
	 * of real time; the looper's clock moves with it, since the app's HTTP calls and timers run on their own threads.
	 */
	public static void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			try {
				// Each round sleeps 10 ms so background threads get real time, then steps; the
				// do-while runs at least one step, even when ms is 0.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the run early, without a further step.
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

	/**
	 * Wall time of the last step; step moves the main looper on by the real time since then.
	 */
	private static long last = System.currentTimeMillis();

	@SuppressWarnings("unchecked")
	private static void step() {
		long now = System.currentTimeMillis();
		// Moving the looper clock by the elapsed real time, never a negative amount, lets the
		// app's posted timers come due at the pace its background threads see.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - last)));
		last = now;
		Intent intent;
		// Activity starts are taken one at a time, and the looper is idled after each, so work the
		// new activity posted runs before the next start is taken.
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			// An intent with no component, or one for another package, goes to outside, where the
			// test plays the other app.
			if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app().getPackageName())) {
				outside.add(intent);
				continue;
			}
			start(intent);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Each started service is built, created and given one onStartCommand with flags 0 and
		// start id 1.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				Service s = Robolectric.buildService(c, intent).create().startCommand(0, 1).get();
				services.add(s);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		// A stopService intent destroys every kept instance of that class.
		while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
			for (Iterator<Service> it = services.iterator(); it.hasNext();) {
				Service s = it.next();
				if (s.getClass().getName().equals(intent.getComponent().getClassName())) {
					s.onDestroy();
					it.remove();
				}
			}
		}
		// Walks the stack from the top, so removing an entry does not shift the ones still to
		// check.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry entry = stack.get(i);
			Activity activity = entry.controller.get();
			if (activity.isFinishing()) {
				stack.remove(i);
				if (entry.caller != null) { // its result goes back to the activity that asked for it
					shadowOf(entry.caller).callOnActivityResult(entry.requestCode, shadowOf(activity).getResultCode(),
							shadowOf(activity).getResultIntent());
				}
				// Only when the removed entry was the top (i now equals the new size) does the one
				// below come back to front through restart and resume; a finishing activity lower
				// down changes nothing in front.
				if (i == stack.size() && i > 0) {
					stack.get(i - 1).controller.restart().resume();
				}
				// The finished activity is destroyed only after its result is delivered and the
				// new front activity has resumed.
				entry.controller.pause().stop().destroy();
			}
		}
	}
	/** The camera's part: the file where the photo of the app's IMAGE_CAPTURE intent goes. */
	public static File photoFile(Intent camera) {
		// Looks up the file that the app's scanFile call registered for the camera's output uri;
		// gives null if that uri was never scanned.
		return Media.scanned.get(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}

	/**
	 * The device's media store, as far as the camera needs it: the app targets SDK 22, so Android hands the camera a
	 * file's EXTRA_OUTPUT as the content uri that MediaStore.scanFile gets for it.
	 */
	public static class Media extends ContentProvider {
		/**
		 * Keyed by the content uri handed back; it is static and never cleared, so entries stay
		 * across launches in one JVM.
		 */
		static final Map<Uri, File> scanned = new HashMap<>();

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Ids count up from 1 by how many paths were already scanned, so the third scan gets
			// id 3 on the external images uri; scanning one path twice gives two uris.
			Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned.size() + 1);
			scanned.put(uri, new File(path));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded; the query and write methods return
			// nothing, since the camera flow here only goes through call.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
