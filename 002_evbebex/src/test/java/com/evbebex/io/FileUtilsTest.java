/*
 * Checks the static FileUtils helpers on files under a JUnit temporary folder, which is created
 * and removed around each test; write seeds those files with UTF-8 content.
 */
package com.evbebex.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 文件操作任务
 */
public class FileUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String content) throws Exception {
		File file = new File(tmp.getRoot(), name);
		// Creating the parent first lets names like sub/deep.txt reach into subfolders.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void readFile() throws Exception {
		File file = write("a.txt", "中文内容");
		assertEquals("中文内容", FileUtils.readFile(file.getPath(), "utf-8"));
		// A missing file is expected to read as an empty string, not an error.
		assertEquals("", FileUtils.readFile(new File(tmp.getRoot(), "none").getPath(), "utf-8"));
	}

	@Test
	public void copyFile() throws Exception {
		File src = write("src.txt", "拷贝的内容");
		File dest = new File(tmp.getRoot(), "dest.txt");
		FileUtils.copyFile(src, dest);
		assertEquals(src.length(), dest.length());
		assertEquals("拷贝的内容", FileUtils.readFile(dest.getPath(), "utf-8"));
		File other = new File(tmp.getRoot(), "other.txt");
		// Copying a missing source must not create the destination.
		FileUtils.copyFile(new File(tmp.getRoot(), "none"), other);
		assertFalse(other.exists());
	}

	@Test
	public void subFilesAndRelativeNames() throws Exception {
		File top = write("top.txt", "1");
		File deep = write("sub/deep.txt", "2");
		// Non-recursive listing returns only the top-level file, not the sub folder; recursive
		// results are compared as sets because their order is not fixed.
		assertEquals(Arrays.asList(top), FileUtils.getSubFiles(tmp.getRoot(), false));
		assertEquals(new HashSet<File>(Arrays.asList(top, deep)),
				new HashSet<File>(FileUtils.getSubFiles(tmp.getRoot(), true)));
		assertEquals("sub/deep.txt", FileUtils.getAbsFileName(tmp.getRoot().getPath(), deep));
	}

	@Test
	public void otherHelpers() throws Exception {
		String dir = new File(tmp.getRoot(), "x/y").getPath();
		FileUtils.createDirectory(dir);
		assertTrue(FileUtils.isExists(dir));
		File file = write("x/y/f.txt", "ab");
		// Opening a directory or a missing file yields null for both kinds of stream.
		assertNull(FileUtils.openFileInputStream(new File(dir)));
		assertNull(FileUtils.openFileInputStream(new File(dir, "none")));
		assertNull(FileUtils.openFileOutputStream(new File(dir), true));
		assertNull(FileUtils.openFileOutputStream(new File(dir, "none"), true));
		// Append mode keeps "ab", so writing c gives "abc".
		OutputStream out = FileUtils.openFileOutputStream(file, true);
		out.write('c');
		FileUtils.closeOutput(out);
		InputStream in = FileUtils.openFileInputStream(file);
		assertEquals('a', in.read());
		FileUtils.closeInput(in);
		assertEquals("abc", FileUtils.readFile(file.getPath(), "utf-8"));
		// The directory still holds f.txt, and the test expects delete to leave a non-empty
		// directory in place.
		FileUtils.delete(new File(dir));
		assertTrue(FileUtils.isExists(dir));
		FileUtils.delete(file);
		assertFalse(file.exists());
	}
}
