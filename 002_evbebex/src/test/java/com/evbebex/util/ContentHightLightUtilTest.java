/*
 * Checks keyword highlighting with a length limit, and MyUtils.sleep.
 */
package com.evbebex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 关键字高亮与线程暂停任务
 */
public class ContentHightLightUtilTest {

	private static final String CONTENT = "今天的天气很好，我们去公园散步。公园里有很多花。";

	@Test
	public void hightLight() {
		String result = ContentHightLightUtil.hightLight(CONTENT, "公园", "<b>", "</b>", 10);
		assertTrue(result, result.contains("<b>公园</b>"));
		// Without a match, or with a null keyword, the content is cut to its first 10 characters.
		assertEquals("今天的天气很好，我们", ContentHightLightUtil.hightLight(CONTENT, "大海", "<b>", "</b>", 10));
		assertEquals("今天的天气很好，我们", ContentHightLightUtil.hightLight(CONTENT, null, "<b>", "</b>", 10));
		// With an empty keyword and a limit above the content length, the whole text comes back.
		assertEquals(CONTENT, ContentHightLightUtil.hightLight(CONTENT, "", "<b>", "</b>", 100));
	}

	@Test
	public void sleep() {
		long start = System.nanoTime();
		MyUtils.sleep(50);
		// 50 ms is 50,000,000 ns.
		assertTrue(System.nanoTime() - start >= 50000000L);
	}
}
