/*
 * Runs the whole app once under Robolectric with native graphics. The servers start before the
 * class, and the welcome screen is launched and drawn. The main looper then runs in 100 ms steps
 * until another activity is in front, which must be the login or the main screen, and that screen
 * is drawn too. Each drawn screen becomes a numbered PNG, so the files sort in the order the
 * screens appeared.
 */
package net.wr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import net.wr.activity.main.MainActivity;
import net.wr.activity.main.WelcomActivity;
import net.wr.activity.user.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the servers, then the app as Android does, MyApplication and the launcher
 * activity, until the welcome screen moves on; writes a PNG of each screen to target/screens.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private static final File SCREENS = new File("target/screens");

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@AfterClass
	public static void stopServers() {
		stub.backend.Backend.stop();
		stub.mail.MailServer.stop();
	}

	@Test
	public void start() throws Exception {
		// mkdirs returns false when the folder already exists, and that result is ignored; if the
		// folder can't be made, the PNG write throws instead.
		SCREENS.mkdirs();
		Activity welcome = AppHost.launch();
		show(welcome);
		while (AppHost.current() instanceof WelcomActivity) {
			AppHost.run(100);
		}
		// A further second of looper time lets the next screen lay out before it is checked and
		// drawn.
		AppHost.run(1000);
		Activity next = AppHost.current();
		if (!(next instanceof LoginActivity || next instanceof MainActivity)) {
			throw new AssertionError("welcome moved on to " + next);
		}
		show(next);
	}

	/**
	 * Counts the screens drawn in this run: with n at 0, the welcome screen is written as
	 * 01-WelcomActivity.png.
	 */
	private static int n;

	private static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A decor view not yet laid out reports 0, so 480 by 800 is used instead; measuring and
		// laying out at exactly that size before drawing makes the views fill the bitmap.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(SCREENS, String.format("%02d-%s.png", ++n, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + activity.getClass().getName() + " -> " + file);
	}
}
