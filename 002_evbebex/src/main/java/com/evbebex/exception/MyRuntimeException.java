package com.evbebex.exception;

/**
 * 运行时异常
 */
public class MyRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * 构造函数
	 * @param message 异常信息
	 */
	public MyRuntimeException(String message) {
		super(message);
	}
}
