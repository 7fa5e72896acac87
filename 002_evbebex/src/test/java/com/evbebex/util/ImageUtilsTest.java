/*
 * Builds a small PNG in a temporary folder and checks ImageUtils' Base64 round trip and resizing.
 */
package com.evbebex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 图片任务
 */
public class ImageUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File image() throws Exception {
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		// One red pixel keeps the image from being a single flat colour.
		img.setRGB(5, 5, 0xff0000);
		File file = tmp.newFile("src.png");
		ImageIO.write(img, "png", file);
		return file;
	}

	@Test
	public void base64RoundTrip() throws Exception {
		File src = image();
		File dest = new File(tmp.getRoot(), "dest.png");
		assertTrue(ImageUtils.GenerateImage(ImageUtils.encodeImageBase64(src.getPath()), dest.getPath()));
		// Encoding then decoding must reproduce the file byte for byte.
		assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(dest.toPath()));
		assertNull(ImageUtils.encodeImageBase64(new File(tmp.getRoot(), "none").getPath()));
		// Empty or null Base64 input is expected to report failure.
		assertFalse(ImageUtils.GenerateImage("", dest.getPath()));
		assertFalse(ImageUtils.GenerateImage(null, dest.getPath()));
	}

	@Test
	public void zoomImage() throws Exception {
		File dest = new File(tmp.getRoot(), "small.png");
		ImageUtils.zoomImage(image(), dest.getPath(), 20, 10);
		byte[] bytes = Files.readAllBytes(dest.toPath());
		// 0xFF 0xD8 opens a JPEG stream, so the resized file is JPEG even though its name ends in
		// .png.
		assertEquals((byte) 0xff, bytes[0]);
		assertEquals((byte) 0xd8, bytes[1]);
		BufferedImage small = ImageIO.read(dest);
		// The 40 by 30 source is expected at exactly 20 by 10, so its aspect ratio is not kept.
		assertEquals(20, small.getWidth());
		assertEquals(10, small.getHeight());
	}
}
