package net.wr.exception;

/**
 * @description 异常信息的发送方式，在后台线程中调用
 */
public interface ExceptionSender {

	/**
	 * @param exception 异常信息
	 * @return 是否发送成功
	 */
	boolean sendExceptionMessage(String exception);
}
