/*
 * Renders the classpath template page.ftl into a temporary folder and checks the text of the
 * generated file.
 */
package com.evbebex.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 模板生成页面任务，模板page.ftl在classpath根目录
 */
public class FreeMarkerUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void genHtmlFile() throws Exception {
		// The html folder is not created beforehand, so genHtmlFile must create it to succeed.
		String dir = new File(tmp.getRoot(), "html").getPath();
		assertTrue(FreeMarkerUtils.genHtmlFile("page.ftl", Collections.singletonMap("title", "标题"), dir, "page.html"));
		byte[] page = Files.readAllBytes(new File(dir, "page.html").toPath());
		// Reading the file as UTF-8 must give the title back intact.
		assertEquals("<h1>标题</h1>\n", new String(page, StandardCharsets.UTF_8));
		// A template that cannot be found makes it return false.
		assertFalse(FreeMarkerUtils.genHtmlFile("none.ftl", Collections.emptyMap(), dir, "none.html"));
	}
}
