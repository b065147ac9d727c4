/*
 * Runs an SMTP receiver on loopback port 25, started at most once per JVM as guarded by a system
 * property. Each transaction gets its own Received handler, which parses the MIME message and
 * appends it and its recipients to the shared lists under the class lock. count, from, recipients,
 * subject and body then read the i-th stored mail until clear empties both lists.
 */
package stub.mail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import org.subethamail.smtp.MessageHandler;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.server.SMTPServer;

/**
 * Stands in for the enterprise mail provider's SMTP server (smtp.exmail.qq.com, pointed here by stubs/server/hosts)
 * that the crash report mail is sent through: SubEthaSMTP on 127.0.0.1:25, offering AUTH LOGIN and PLAIN and
 * accepting any login, keeping each received mail (from, recipients, subject, body) in memory.
 */
public class MailServer {

	private static final String PROPERTY = "stub.mail.port";

	private static final List<String[]> mails = new ArrayList<>(); // from, subject, body
	private static final List<List<String>> recipients = new ArrayList<>();
	private static SMTPServer server;

	public static synchronized void start() {
		if (server != null || System.getProperty(PROPERTY) != null) return;
		server = SMTPServer.port(25).bindAddress(InetAddress.getLoopbackAddress())
				// EHLO offers AUTH only with a handler factory; this one answers LOGIN and PLAIN, any name and password
				.authenticationHandlerFactory(new EasyAuthenticationHandlerFactory((user, password, context) -> {}))
				.messageHandlerFactory(context -> new Received()).build();
		// the server's threads load jakarta.mail's providers through the context class loader: this one, not a sandbox's
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		thread.setContextClassLoader(MailServer.class.getClassLoader());
		try {
			server.start();
		} finally {
			thread.setContextClassLoader(loader);
		}
		System.setProperty(PROPERTY, "25");
	}

	public static synchronized void stop() {
		if (server == null) return;
		server.stop();
		server = null;
		System.clearProperty(PROPERTY);
	}

	public static void main(String[] args) {
		start();
	}

	public static synchronized int count() {
		return mails.size();
	}

	public static synchronized String from(int i) {
		return mails.get(i)[0];
	}

	public static synchronized List<String> recipients(int i) {
		return new ArrayList<>(recipients.get(i));
	}

	public static synchronized String subject(int i) {
		return mails.get(i)[1];
	}

	public static synchronized String body(int i) {
		return mails.get(i)[2];
	}

	public static synchronized void clear() {
		mails.clear();
		recipients.clear();
	}

	/** One SMTP transaction: the envelope, then the message parsed into subject and text. */
	private static class Received implements MessageHandler {
		private String from;
		private final List<String> to = new ArrayList<>();

		@Override
		public void from(String from) {
			this.from = from;
		}

		@Override
		public void recipient(String recipient) {
			to.add(recipient);
		}

		@Override
		public String data(InputStream data) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			data.transferTo(bytes);
			try {
				MimeMessage message = new MimeMessage(Session.getInstance(new Properties()),
						new ByteArrayInputStream(bytes.toByteArray()));
				String[] mail = { from, message.getSubject(), String.valueOf(message.getContent()) };
				synchronized (MailServer.class) {
					mails.add(mail);
					recipients.add(to);
				}
			} catch (MessagingException e) {
				throw new IOException(e);
			}
			return null;
		}

		@Override
		public void done() {
		}
	}
}
