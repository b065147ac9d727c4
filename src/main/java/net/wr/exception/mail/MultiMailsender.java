package net.wr.exception.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * @description 通过SMTP发送文本邮件，收件人为toAddress，抄送receivers
 */
public class MultiMailsender {

	/**
	 * 以文本格式发送邮件
	 * @return 是否发送成功
	 */
	public static boolean sendTextMail(MultiMailSenderInfo mailInfo) {
		Properties props = new Properties();
		props.put("mail.smtp.host", mailInfo.mailServerHost);
		props.put("mail.smtp.auth", mailInfo.validate ? "true" : "false");
		Authenticator authenticator = null;
		if (mailInfo.validate) {
			final String userName = mailInfo.userName;
			final String password = mailInfo.password;
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(userName, password);
				}
			};
		}
		try {
			Session session = Session.getInstance(props, authenticator);
			Message mailMessage = new MimeMessage(session);
			mailMessage.setFrom(new InternetAddress(mailInfo.fromAddress));
			mailMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.toAddress));
			if (mailInfo.receivers != null) {
				InternetAddress[] cc = new InternetAddress[mailInfo.receivers.length];
				for (int i = 0; i < cc.length; i++) {
					cc[i] = new InternetAddress(mailInfo.receivers[i]);
				}
				mailMessage.setRecipients(Message.RecipientType.CC, cc);
			}
			mailMessage.setSubject(mailInfo.subject);
			mailMessage.setSentDate(new Date());
			mailMessage.setText(mailInfo.content);
			Transport.send(mailMessage);
			return true;
		} catch (MessagingException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 邮件的服务器、账号和内容
	 */
	public static class MultiMailSenderInfo {
		private String mailServerHost;
		private boolean validate = false;
		private String userName;
		private String password;
		private String fromAddress;
		private String toAddress;
		private String subject;
		private String content;
		private String[] receivers;

		public void setMailServerHost(String mailServerHost) {
			this.mailServerHost = mailServerHost;
		}

		public void setValidate(boolean validate) {
			this.validate = validate;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setFromAddress(String fromAddress) {
			this.fromAddress = fromAddress;
		}

		public void setToAddress(String toAddress) {
			this.toAddress = toAddress;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setReceivers(String[] receivers) {
			this.receivers = receivers;
		}
	}
}
