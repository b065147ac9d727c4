/*
 * Sends a crash report as a plain-text email and returns whether sending succeeded, which
 * WrUncaughtExceptionHandler uses to decide whether to delete the saved report. Server, account,
 * addresses and receivers come from the fields below. The report text becomes the mail body, and
 * the subject gets a date suffix built on each call.
 */
package net.wr.exception.impl;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.wr.exception.ExceptionSender;
import net.wr.exception.mail.MultiMailsender;

/**
 * @description 以Email方式发送异常信息
 * @package net.wr.exception.impl
 */
public class EmailExceptionSender implements ExceptionSender {

	// 企业邮箱发送机
	private String serverHost = "smtp.exmail.qq.com";
	private String userName = "";
	private String password = "";
	private String fromAddress = "";
	private String toAddress = "";
	private String subject = "APP异常";
	private String[] receivers = { "" };

	/**
	 * 以邮件发送异常信息
	 */
	@Override
	public boolean sendExceptionMessage(String exception) {
		MultiMailsender.MultiMailSenderInfo mailInfo = new MultiMailsender.MultiMailSenderInfo();
		mailInfo.setMailServerHost(serverHost);
		mailInfo.setValidate(true);
		mailInfo.setUserName(userName);
		mailInfo.setPassword(password);
		mailInfo.setFromAddress(fromAddress);
		mailInfo.setToAddress(toAddress);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yy-MM-dd");
		// Overwrites the subject field on each call. The yy-MM-dd pattern gives a two-digit year.
		subject = "爱坯布异常奔溃" + sDateFormat.format(new Date());
		mailInfo.setSubject(subject);
		mailInfo.setContent(exception);
		mailInfo.setReceivers(receivers);
		// 发送文本格式异常信息
		return MultiMailsender.sendTextMail(mailInfo);
	}
}
