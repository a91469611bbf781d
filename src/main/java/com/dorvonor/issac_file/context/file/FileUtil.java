package com.dorvonor.issac_file.context.file;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * SD 卡文件工具类
 */
public class FileUtil {
	/** SD 卡根目录，以分隔符结尾 */
	public static String SDPATH = Environment.getExternalStorageDirectory().getPath() + File.separator;

	public static boolean SDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).isFile();
	}

	/**
	 * 创建文件（及其上级目录）
	 */
	public static File creatFile(String path) {
		File file = new File(path);
		try {
			file.getParentFile().mkdirs();
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 读出整个文件，失败时返回 null
	 */
	public static byte[] readByteArray(String path) {
		File file = new File(path);
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int n = 0;
			while (n < bytes.length) {
				int r = in.read(bytes, n, bytes.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			return bytes;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从 start 处写入 data（断点续写）
	 */
	public static void write(String path, long start, byte[] data) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path, "rwd");
			raf.seek(start);
			raf.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (raf != null)
					raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
