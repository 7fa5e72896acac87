/*
 * Image helpers. encodeImageBase64 reads a whole file into memory and Base64-encodes it.
 * GenerateImage decodes a Base64 string and writes the bytes to a file. zoomImage redraws an image
 * at fixed dimensions and saves it as JPEG. Each reports errors its own way: the encoder logs
 * them, the decoder returns false, and zoomImage lets IOException propagate.
 */
package com.evbebex.util;

import com.evbebex.code.Base64;
import com.evbebex.io.FileUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class ImageUtils {

	private static final Logger logger = Logger.getLogger(ImageUtils.class);
	
	/**
	 * 将给定文件进行Base64编码
	 * @param filePath 文件路径
	 * @return Base64编码后的内容
	 */
	public static String encodeImageBase64(String filePath) {
		BufferedInputStream bis = null;
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		// If reading fails, data is still null here, and that null is what reaches Base64.encode.
		byte[] data = null;
		try {
			fis = new FileInputStream(filePath);
			bis = new BufferedInputStream(fis);
			bos = new ByteArrayOutputStream();
			int len = 0;
			// The file is copied in 2 KB chunks until read returns -1.
			byte[] buffer = new byte[2 * 1024];
			while ((len = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			data = bos.toByteArray();
		} catch (IOException e) {
			logger.error("获取文件:" + filePath + "Base64编码异常", e);
		} finally {
			// Closed outermost-first. These run even after a failed read.
			FileUtils.closeOutput(bos);
			FileUtils.closeInput(bis);
			FileUtils.closeInput(fis);
		}
		return Base64.encode(data);
	}

	/**
	 * base64字符串转换成图片
	 * @param imageBase64Str Base64编码后图片数据(数据流)
	 * @param savePath 图片路径
	 * @return true or false
	 */
	public static boolean GenerateImage(String imageBase64Str, String savePath) {
		// Empty input returns false before any file at savePath is created.
		if (StringUtils.isEmpty(imageBase64Str)) {
			return false;
		}
		try {
			// Base64解码
			byte[] b = EncodeUtils.decodeBase64Bytes(imageBase64Str);
			for (int i = 0; i < b.length; ++i) {
				if (b[i] < 0) {// 调整异常数据
					b[i] += 256;
				}
			}
			// 写入图片文件
			try (OutputStream out = new FileOutputStream(savePath)) {
				// Creates or overwrites savePath with the decoded bytes exactly as decoded. Their
				// image format is not checked.
				out.write(b);
				out.flush();
			}
			return true;
		} catch (Exception e) {
			// Any exception, from bad Base64 to an unwritable path, ends as false with nothing
			// logged.
			return false;
		}
	}

	/**
	 * 根据指定长宽生成缩略图
	 * @param imageFile 源文件
	 * @param targetImageSavePath 缩略图路径
	 * @param targetWidth 目标宽度
	 * @param targetHeight 目标高度
	 * @throws IOException 异常
	 */
	public static void zoomImage(File imageFile, String targetImageSavePath,int targetWidth,int targetHeight) throws IOException {
		BufferedImage src = ImageIO.read(imageFile);
		// The exact target size is used, so the aspect ratio is not kept. TYPE_INT_RGB also drops
		// any alpha channel.
		BufferedImage result = new BufferedImage(targetWidth, targetHeight,BufferedImage.TYPE_INT_RGB);
		// SCALE_SMOOTH trades speed for quality, and the scaled image is drawn at the origin to
		// fill the whole canvas.
		result.getGraphics().drawImage(src.getScaledInstance(targetWidth, targetHeight, Image.SCALE_SMOOTH), 0, 0, null);
		// The output is always JPEG, whatever extension targetImageSavePath has.
		ImageIO.write(result, "jpg", new File(targetImageSavePath));
	}
	
	public static void main(String[] args) throws IOException {
		// Makes a 106x71 thumbnail from a local file to try it by hand.
		zoomImage(new File("D:\\DSC03088.JPG"),"D:\\1.JPG",106,71);
	}
}
