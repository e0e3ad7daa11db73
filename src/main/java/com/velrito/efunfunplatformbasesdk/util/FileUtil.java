/*
 * Static helpers for small UTF-8 text files. writeFile creates missing directories and replaces
 * the contents, readFile returns the whole file as a String, and getSdCardPath gives the external
 * storage root to use as path.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SD卡上小文本文件的读写
 */
public class FileUtil {

	public static boolean isSdCardAvailable() {
		return FileHelper.isSdCardAvailable();
	}

	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isFileExist(String path, String fileName) {
		// Uses isFile, so a directory with that name counts as absent.
		return new File(path, fileName).isFile();
	}

	/**
	 * 写入文件，目录不存在时先创建，已有内容被替换
	 */
	public static void writeFile(String path, String fileName, String content) throws IOException {
		File dir = new File(path);
		if (!dir.exists()) {
			// The result of mkdirs is not checked. If it fails, the FileOutputStream below throws
			// instead.
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			out.write(content.getBytes("utf-8"));
		} finally {
			// Closing in finally releases the file even when the write fails.
			out.close();
		}
	}

	public static String readFile(String path, String fileName) throws IOException {
		FileInputStream in = new FileInputStream(new File(path, fileName));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 1024-byte chunks until read returns -1. A 2500-byte file takes chunks of
			// 1024, 1024 and 452.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoding only after every byte is in keeps multi-byte UTF-8 characters that straddle
			// chunks intact.
			return out.toString("utf-8");
		} finally {
			in.close();
		}
	}

}
