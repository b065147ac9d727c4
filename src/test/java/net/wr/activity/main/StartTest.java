/*
 * Checks a first start: the app object is MyApplication and the launcher shows the welcome screen.
 * Once login appears, the session saved in preferences must be the backend's token and equal
 * Constants.session_id.
 */
package net.wr.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.wr.AppHost;
import net.wr.AppTestRunner;
import net.wr.activity.user.LoginActivity;
import net.wr.app.MyApplication;
import net.wr.constants.Constants;
import net.wr.utils.SQLiteUtls;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Test
	public void freshStartFetchesTheSessionAndShowsLogin() {
		assertTrue(AppHost.app() instanceof MyApplication);
		assertTrue(AppHost.launch() instanceof WelcomActivity);
		// Allows up to 10000 ms for the welcome screen to hand over.
		AppHost.runUntil(LoginActivity.class, 10000);
		String saved = SQLiteUtls.readSessionFromSP(AppHost.app());
		assertTrue(saved, saved.startsWith("anon-")); // the backend's token, not the UUID made on failure
		assertEquals(saved, Constants.session_id);
	}
}
