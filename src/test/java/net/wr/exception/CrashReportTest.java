/*
 * Checks the crash-report path with a stub mail server that records each mail. MultiMailsender
 * must deliver a text mail, and WrUncaughtExceptionHandler must write a report file on an uncaught
 * exception. When initialised again with a sender, the handler must mail that report and delete
 * it. It sends the earlier report on a thread of its own, so joinSender waits for those threads
 * before the file and mail count are checked. setUp and tearDown keep the JVM's default handler as
 * it was, since installing the crash handler changes it.
 */
package net.wr.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Process;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import net.wr.AppTestRunner;
import net.wr.app.MyApplication;
import net.wr.exception.impl.EmailExceptionSender;
import net.wr.exception.mail.MultiMailsender;
import net.wr.exception.mail.MultiMailsender.MultiMailSenderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import stub.mail.MailServer;

/** The crash report: written by the handler, mailed through MultiMailsender at the next start, then deleted. */
@RunWith(AppTestRunner.class)
public class CrashReportTest {

	/**
	 * The host the stub mail server answers for; mail to other hosts fails.
	 */
	private static final String HOST = "smtp.exmail.qq.com";

	/**
	 * Saved before each test and put back after it.
	 */
	private Thread.UncaughtExceptionHandler previous;

	@Before
	public void setUp() {
		MailServer.start();
		// Emptied before each test so mail counts start at zero.
		MailServer.clear();
		previous = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(previous);
	}

	@Test
	public void textMailReachesTheServer() {
		assertTrue(MultiMailsender.sendTextMail(info(HOST, "report body")));
		assertEquals(1, MailServer.count());
		assertEquals("app@freight.example", MailServer.from(0));
		assertEquals(Arrays.asList("dev@freight.example", "ops@freight.example"), MailServer.recipients(0));
		assertEquals("APP crash", MailServer.subject(0));
		assertEquals("report body", MailServer.body(0).trim());

		// A failure returns false rather than throwing, and delivers nothing. The cases are an
		// unknown host and then the stub server stopped, which is restarted in finally for later
		// tests.
		assertFalse(MultiMailsender.sendTextMail(info("smtp.unknown.example", "report body")));
		MailServer.stop();
		try {
			assertFalse(MultiMailsender.sendTextMail(info(HOST, "report body")));
		} finally {
			MailServer.start();
		}
		assertEquals(1, MailServer.count());
	}

	@Test
	public void crashIsReportedAtTheNextStart() throws Exception {
		Context context = RuntimeEnvironment.getApplication().getApplicationContext();
		File report = new File(context.getExternalCacheDir(), "exception/exception.txt");
		assertTrue(context instanceof MyApplication); // its onCreate installed the handler with EmailExceptionSender
		// Waits for any report sending started when the app started, so it cannot race the crash
		// below.
		joinSender();

		Thread crash = new Thread(() -> {
			throw new IllegalStateException("crash");
		});
		// The thread dies from the exception. The handler writes the report, kills the process and
		// exits with status 1, which the runner captures instead of ending the JVM.
		crash.start();
		crash.join();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(Integer.valueOf(1), AppTestRunner.SystemExit.take());
		String text = new String(Files.readAllBytes(report.toPath()));
		// the crash and the device data; here android.os.Build's reflection stops at the instance field Robolectric
		// adds, and the handler records that exception after the crash trace
		assertTrue(text, text.contains("java.lang.IllegalStateException: crash"));
		assertTrue(text, text.contains("versionName=1.0") && text.contains("versionCode=1"));

		// the given sender's empty settings: the send fails and the report stays
		startApp(context, new EmailExceptionSender());
		assertTrue(report.exists());
		assertEquals(0, MailServer.count());

		// A sender that mails the report to the stub server. Success deletes the file, and one
		// mail arrives carrying the report text.
		startApp(context, exception -> MultiMailsender.sendTextMail(info(HOST, exception)));
		assertFalse(report.exists());
		assertEquals(1, MailServer.count());
		assertTrue(MailServer.body(0).contains("versionName=1.0"));
	}

	/** As MyApplication.onCreate, then waits for the handler's thread that sends an earlier report. */
	private static void startApp(Context context, ExceptionSender sender) throws InterruptedException {
		// A fresh handler each call, initialised with the given sender; a report already on disk
		// is sent from the handler's thread.
		WrUncaughtExceptionHandler.newInstance().init(context, sender);
		joinSender();
	}

	private static void joinSender() throws InterruptedException {
		// Matches threads by their class's enclosing class, so only the handler's own thread types
		// are joined. getAllStackTraces lists live threads only.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getEnclosingClass() == WrUncaughtExceptionHandler.class) thread.join();
		}
	}

	/**
	 * Fixed settings with validation on, one To address and one extra receiver; the first test
	 * expects both as the recipient list.
	 */
	private static MultiMailSenderInfo info(String host, String content) {
		MultiMailSenderInfo info = new MultiMailSenderInfo();
		info.setMailServerHost(host);
		info.setValidate(true);
		info.setUserName("app@freight.example");
		info.setPassword("secret");
		info.setFromAddress("app@freight.example");
		info.setToAddress("dev@freight.example");
		info.setReceivers(new String[] { "ops@freight.example" });
		info.setSubject("APP crash");
		info.setContent(content);
		return info;
	}
}
