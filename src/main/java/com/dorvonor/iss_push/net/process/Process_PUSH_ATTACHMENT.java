/*
 * Stores one chunk of a pushed file under the download directory and records it. The header's MD5
 * text decides whether a known local file is reused, a stale MD5 record is dropped, or the chunk
 * is written to a new file. A push file entry is added only once the full content hashes to the
 * expected MD5. The file_name field is set by process and read by insertPushFileInfo, so the
 * helpers rely on process running first.
 */
package com.dorvonor.iss_push.net.process;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dorvonor.iss_push.context.dao.FileMD5DAO;
import com.dorvonor.iss_push.context.dao.PushFileInfoDAO;
import com.dorvonor.iss_push.entity.FileMD5;
import com.dorvonor.iss_push.entity.Protocol;
import com.dorvonor.iss_push.entity.PushFileInfo;
import com.dorvonor.iss_push.protocol.MD5;
import com.dorvonor.iss_push.util.ConstantUtil;
import com.dorvonor.issac_file.context.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class Process_PUSH_ATTACHMENT {
	FileMD5DAO fmdDao;
	PushFileInfoDAO pfiDao;

	@SuppressLint("UseValueOf")
	public void process(Context context, Protocol protocol) {
		fmdDao = new FileMD5DAO(context);
		pfiDao = new PushFileInfoDAO(context);
		int position = 0;
		try {
			byte[] b8 = new byte[8];
			byte[] b4 = new byte[4]; // 长度
			byte[] b32 = new byte[32]; // md5
			// 文件名，8字节
			System.arraycopy(protocol.byte_content, position, b8, 0, 8);
			position += 8;
			file_name = new String(b8, "utf-8");

			// 文件长度
			System.arraycopy(protocol.byte_content, position, b4, 0, 4);
			position += 4;
			// Numbers are decimal digits in text, so the bytes "0128" parse to 128; anything else
			// throws NumberFormatException and the frame is dropped.
			@SuppressWarnings("unused")
			int file_size = new Integer(new String(b4, "utf-8")).intValue();

			System.arraycopy(protocol.byte_content, position, b32, 0, 32);
			position += 32;
			String file_md5 = new String(b32, "utf-8");

			System.arraycopy(protocol.byte_content, position, b4, 0, 4);
			position += 4;
			@SuppressWarnings("unused")
			int file_serial = new Integer(new String(b4, "utf-8")).intValue();

			System.arraycopy(protocol.byte_content, position, b4, 0, 4);
			position += 4;
			int file_start = new Integer(new String(b4, "utf-8"));

			System.arraycopy(protocol.byte_content, position, b4, 0, 4);
			position += 4;
			int file_length = new Integer(new String(b4, "utf-8"));
			byte[] b_content = new byte[file_length];

			// Content starts at offset 56; with length "0100", bytes 56 to 155 are copied and any
			// bytes after them in the body are ignored.
			System.arraycopy(protocol.byte_content, position, b_content, 0, file_length);
			// position与系统buff(protocol.byte_content)补齐位数
			@SuppressWarnings("unused")
			int total_position = 8 + 4 + 32 + 4 + 4 + 4 + file_length;
			// position至total_position为补齐位数
			if (FileUtil.SDCardExist()) {
				String fileAllPath = FileUtil.SDPATH + ConstantUtil.DOWNLOAD_DIR + file_name;
				// Canonical paths resolve ".." and links, so a name that would land outside the
				// download directory, or a path that cannot be resolved, makes the method return
				// without writing.
				if (!isInsideDir(FileUtil.SDPATH + ConstantUtil.DOWNLOAD_DIR, fileAllPath)) {
					return;
				}
				// 根据FileMD5表的MD5，查找本地是否有匹配
				ArrayList<FileMD5> list = fmdDao.query(null, "md5_32=?", new String[] { file_md5 }, null, null, null, null);
				if (list != null && list.size() > 0) {
					// 根据md5,本地FILE有匹配
					if (FileUtil.isFileExist(list.get(0).fileAllPath)) {
						// 文件真实存在
						md5FileExist_yes(list.get(0), fileAllPath, file_start, b_content);
					} else {
						// 文件不存在，根据md5,存入本地
						md5FileExist_no(list.get(0), fileAllPath, file_start, b_content);
					}
				} else {
					// 根据md5,本地没有匹配
					md5_no(fileAllPath, file_start, b_content, file_md5);
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void md5FileExist_yes(FileMD5 md5, String fileAllPath, int file_start, byte[] b_content) {
		byte[] bs = FileUtil.readByteArray(md5.fileAllPath);
		String md5Str = MD5.encrypt(bs);
		// md5本地已有，查询到了,再次验证md5,如果真实md5不同，还存本地
		if (md5Str.equals(md5.md5_32)) {
			insertPushFileInfo(md5.md5_32, md5.fileAllPath);
		} else {
			// 如果不存在先创建，再写入
			if (!FileUtil.isFileExist(fileAllPath)) {
				FileUtil.creatFile(fileAllPath);
			}
			FileUtil.write(fileAllPath, file_start, b_content);
			insertPushFileInfo(md5.md5_32, fileAllPath);
		}
	}

	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Appending the separator keeps a sibling directory that merely shares the prefix from
			// counting as inside.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void md5FileExist_no(FileMD5 md5, String fileAllPath, int file_start, byte[] b_content) {
		// The record points to a missing file, so it is removed before the chunk is stored as if
		// the MD5 were new.
		fmdDao.delete("_id=?", new String[] { String.valueOf(md5._id) });
		md5_no(fileAllPath, file_start, b_content, md5.md5_32);
	}

	String file_name;

	private void md5_no(String fileAllPath, long file_start, byte[] b_content, String file_md5) {
		if (!FileUtil.isFileExist(fileAllPath)) {
			FileUtil.creatFile(fileAllPath);
		}
		// Writes the chunk at offset file_start, then adds an MD5 row pointing at this path.
		FileUtil.write(fileAllPath, file_start, b_content);

		// 将文件的md5和路径存入md5表
		FileMD5 md5 = new FileMD5();
		md5.md5_32 = file_md5;
		md5.fileAllPath = fileAllPath;
		fmdDao.insert(new FileMD5[] { md5 });
		insertPushFileInfo(file_md5, fileAllPath);
	}

	private void insertPushFileInfo(String file_md5, String fileAllPath) {
		if (FileUtil.isFileExist(fileAllPath)) {
			byte[] bs = FileUtil.readByteArray(fileAllPath);
			String md5Str = MD5.encrypt(bs);
			// 再次验证md5,如果真实md5不同，不在存入
			if (md5Str.equals(file_md5)) {
				// 将任务存入推送文件表
				PushFileInfo pfi = new PushFileInfo();
				pfi.taskid = "";
				pfi.tasktime = "";
				pfi.fileAllPath = fileAllPath;
				pfi.fileName = file_name;
				pfi.isclick = 0;
				pfiDao.insert(new PushFileInfo[] { pfi });
			}
		}
	}
}
