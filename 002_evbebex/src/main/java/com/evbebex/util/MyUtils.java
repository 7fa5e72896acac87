package com.evbebex.util;

import org.apache.log4j.Logger;

public class MyUtils {

	private static final Logger logger=Logger.getLogger(MyUtils.class);
	
	/**
	 * 线程暂停
	 * @param times 持续时间，单位毫秒
	 */
	public static void sleep(long times){
		try {
			// An interrupt is logged, and the thread's interrupt flag is set again for the caller.
			Thread.sleep(times);
		} catch (Exception e) {
			if (e instanceof InterruptedException) Thread.currentThread().interrupt();
			logger.error("暂停异常", e);
		}
	}
}
