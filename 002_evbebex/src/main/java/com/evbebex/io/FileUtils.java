/*
 * Static helpers for file I/O: closing streams, readers, writers and channels without raising
 * errors, reading a whole file into a string, channel-based copying, deleting, creating
 * directories, listing files and building relative paths. Most methods catch their IOExceptions
 * and log them, then return an empty string, null or nothing, so callers see a failure only
 * through those values. readFile and copyFile do their cleanup through the close helpers in
 * finally blocks.
 */
package com.evbebex.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 文件操作工具类
 * @ClassName: FileUtils
 * @Description: 文件操作工具类
 */
public class FileUtils {
    
    /** 日志工具 **/
    private static final Logger logger = Logger.getLogger(FileUtils.class);
    /** 文件拷贝缓存 30M */
    private static final long FILE_COPY_BUFFER_SIZE = 30 * 1024 * 1024;
    
    /**
     * 关闭流
     * @param channel
     */
    public static void closeChannel(FileChannel channel) {
        // Any IOException from close is swallowed; assigning null to the parameter changes only
        // this local copy, not the caller's reference.
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (IOException e) {
            channel = null;
        } finally {
            channel = null;
        }
    }
    
    /**
     * 关闭流
     * @param input
     */
    public static void closeInput(InputStream input) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            input = null;
        } finally {
            input = null;
        }
    }
    
    /**
     * 关闭流
     * @param output
     */
    public static void closeOutput(OutputStream output) {
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            output = null;
        } finally {
            output = null;
        }
    }
    
    /**
     * 关闭流
     * @param output
     */
    public static void closeWriter(Writer output) {
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            output = null;
        } finally {
            output = null;
        }
    }
    
    /**
     * 关闭流
     * @param input
     */
    public static void closeReader(Reader input) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            input = null;
        } finally {
            input = null;
        }
    }
    
    /**
     * 读文件
     * @param fileName 文件路径
     * @param encoding 编码
     * @return String
     */
    public static String readFile(String fileName, String encoding) {
        BufferedInputStream bis = null;
        FileInputStream fs = null;
        ByteArrayOutputStream buffer = null;
        // Stays empty if opening, reading or decoding fails; an unknown encoding throws
        // UnsupportedEncodingException, which is an IOException, so it is logged below and the
        // empty string is returned.
        String content = "";
        try {
            // 建立一个输入流对象fs
            fs = new FileInputStream(fileName);
            // 用缓冲流包装输入流fs
            bis = new BufferedInputStream(fs);
            buffer = new ByteArrayOutputStream();
            int len = -1;
            byte[] buff = new byte[1024];
            // The whole file is gathered in memory 1024 bytes at a time before decoding, so a
            // multi-byte character split across two reads is still decoded correctly.
            while ((len = bis.read(buff)) != -1) {
                buffer.write(buff, 0, len);
            }
            content = new String(buffer.toByteArray(), encoding);
        } catch (FileNotFoundException e) {
            logger.error("读流文件不存在出现异常", e);
        } catch (IOException e) {
            logger.error("IO操作异常", e);
        } finally {
            closeOutput(buffer);
            closeInput(bis);
            closeInput(fs);
        }
        return content;
    }
    
    /**
     * 拷贝文件，并可选择是否保持最后修改时间
     * @param srcFile 源文件
     * @param destFile 目标文件
     * @param preserveFileDate 是否保持最后修改时间
     * @return void
     */
    private static void copyFile(final File srcFile, final File destFile,
            final boolean preserveFileDate)throws IOException {
        // 检查源文件是否存在
        if (srcFile == null || !srcFile.exists()) {
            throw new IOException("源文件不存在!");
        }
        // 目标位置不能是目录
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("目标位置不是文件路径!");
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        try {
            // 开始拷贝文件
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            input = fis.getChannel();
            output = fos.getChannel();
            final long size = input.size(); // 文件大小
            long count = 0; // 拷贝大小
            long pos = 0; // 拷贝位置
            while (pos < size) {
                // Each pass asks for at most FILE_COPY_BUFFER_SIZE bytes and advances pos by what
                // transferFrom actually moved: a 70 MB source is copied as chunks of 30, 30 and 10
                // MB.
                count = size - pos > FILE_COPY_BUFFER_SIZE ? FILE_COPY_BUFFER_SIZE
                        : size - pos;
                pos += output.transferFrom(input, pos, count);
            }
        } finally {
            // These closes run even if the copy throws, and in that case the exception also skips
            // the size check and the date setting below.
            closeChannel(output);
            closeOutput(fos);
            closeChannel(input);
            closeInput(fis);
        }
        // 判断拷贝前后的大小是否保持一致
        if (srcFile.length() != destFile.length()) {
            // A size mismatch is reported as an IOException after the destination file has already
            // been written.
            throw new IOException("由于拷贝前后大小不一,拷贝失败");
        }
        // 如果设置最后一次修改时间和拷贝前文件的最后修改时间
        if (preserveFileDate) {
            destFile.setLastModified(srcFile.lastModified());
        }
    }
    
    /**
     * 拷贝文件
     * @param srcFile 源文件
     * @param destFile 目标文件
     * @return void
     */
    public static void copyFile(final File srcFile, final File destFile) {
        try {
            // Copies without keeping the modification time; every failure, including a missing
            // source, is only logged, so the caller cannot tell that it failed.
            copyFile(srcFile, destFile, false);
        } catch (IOException e) {
            logger.error("拷贝文件异常",e);
        }
    }
    
    /**
     * 删除文件,可以是单个文件或空文件夹
     * @param file 待删除的文件
     */
    public static void delete(final File file){
        if(file==null||!file.exists()){
            return;
        }
        // The boolean result of File.delete is ignored, so a non-empty directory or a file that
        // cannot be removed stays in place without notice.
        file.delete();
    }
    
    /**
     * 创建文件夹
     * @param path
     */
    public static void createDirectory(String path){
        File directory=new File(path);
        if(!directory.exists()){
            // mkdirs also creates any missing parent directories; its result is not checked.
            directory.mkdirs();
        }
    }
    
    /**
     * 文件是否存在
     * @param path
     * @return
     */
    public static boolean isExists(String path){
        File file=new File(path);
        return file.exists();
    }
    
    /**
     * 得到base路径下的所有文件
     * @param baseDir 父文件目录
     * @param isAll 当为true时递归获取baseDir下各级子目录中的文件， false只获取baseDir下的文件
     * @return List<File>
     */
    public static List<File> getSubFiles(File baseDir, boolean isAll) {
        List<File> ret = new ArrayList<File>();
        // listFiles returns null when baseDir is not a directory or cannot be read, and the loop
        // condition turns that into an empty list.
        File[] tmp = baseDir.listFiles();
        for (int i = 0; tmp != null && i < tmp.length; i++) {
            if (tmp[i].isFile()) {
                ret.add(tmp[i]);
            }
            if (tmp[i].isDirectory() && isAll) {
                // Recursion is depth-first, so a subdirectory's files appear in the list at the
                // point where that subdirectory was listed.
                ret.addAll(getSubFiles(tmp[i], true));
            }
        }
        return ret;
    }
    
    /**
     * 获取文件相对于父文件路径的路径
     * @param baseDir 父文件路径
     * @param realFile 源文件
     * @return 返回：相对路径文件名
     */
    public static String getAbsFileName(String baseDir, File realFile) {
        File real = realFile;
        File baseFile = new File(baseDir);
        String realFileName = real.getName();
        // Walks up from realFile, prepending each parent's name until baseDir is reached: with
        // baseDir "/a" and realFile "/a/b/c.txt" the result is "b/c.txt". File.equals compares
        // path strings, so baseDir must be written in the same form as realFile's parents; if it
        // never matches, the walk goes on to the root and every ancestor name is prepended.
        while (true) {
            if (real.equals(baseFile)) {
                break;
            } else {
                real = real.getParentFile();
                if (real == null || real.equals(baseFile)) {
                    break;
                }
                realFileName = real.getName() + "/" + realFileName;
            }
        }
        return realFileName;
    }
    
    /**
     * 获取FileInputStream对象
     * @param file 文件对象
     * @return
     * @throws FileNotFoundException
     */
    public static InputStream openFileInputStream(File file) throws FileNotFoundException {
        if (file == null || !file.exists()) {
            // Returns null rather than throwing for a null, missing or directory argument;
            // FileNotFoundException can still come from the constructor, for example when the file
            // cannot be read.
            return null;
        }
        // 判断是否为文件
        if (file.isDirectory()) {
            return null;
        }
        return new FileInputStream(file);
    }
    
    /**
     * 获取FileOutputStream对象
     * @param file 文件对象
     * @param append true 追加 false 覆盖
     * @return OutputStream
     * @throws FileNotFoundException
     */
    public static OutputStream openFileOutputStream(File file, boolean append) throws FileNotFoundException {
        // The file must already exist, so unlike a bare FileOutputStream this never creates a new
        // file and returns null instead.
        if (file == null || !file.exists()) {
            return null;
        }
        if (file.isDirectory()) {
            return null;
        }
        return new FileOutputStream(file, append);
    }
    
    /** 测试方法 **/
    public static void main(String[] args) {
        // Manual check that reads a fixed local template file as UTF-8 and prints it.
        String content=readFile("O:/YK/YqService/src/resources/mail_new_template.tpl","utf-8");
        System.out.println(content);
    }
}
