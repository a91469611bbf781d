/*
 * Copies bundled assets to the file system, rewriting a target only when it looks outdated.
 * CopyAssets walks an asset folder and passes each entry to CopyAsset. For names ending in
 * version.dat or cert.dat, CopyAsset keeps a copy prefixed with "backup" beside the target and
 * compares the asset bytes with that copy. Other names are compared by length. Both InputStore and
 * OutputShortStore close the stream they are given, and all errors are printed and swallowed.
 */
package com.draderex.openability.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.draderex.openability.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件相关的util.
 */
public class FileUtil {
	
	/**
	 * Each entry keeps its name under newPath. If listing fails, the exception is caught and
	 * nothing is copied.
	 */
	public static void CopyAssets(Context context, String oldPath, String newPath) {  
        AssetManager assetManager = context.getAssets();  
        String[] files = null;  
        try {  
            files = assetManager.list(oldPath);  
            for (String file : files) {
            	String oPath = oldPath + "/" + file;
                String nPath = newPath + "/" + file;
                CopyAsset(context, oPath, nPath);
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    }  
	
	public static void CopyAsset(Context context, String oldPath, String newPath) {
		AssetManager assetManager = context.getAssets();  
        File file = new File(newPath);
        if(file.exists()){
        	InputStream is = null;
        	try {
				is = assetManager.open(oldPath);
				// The backup, not the target, is compared with the asset. So a target changed on
				// disk is rewritten only when the asset differs from the last backup.
				if (newPath.endsWith("version.dat") || newPath.endsWith("cert.dat")) {
					String name = file.getName();
					name = "backup" + name;
					String fileParent = file.getParent();
					String backupPath = fileParent + "/" + name;
					File backupFile = new File(backupPath);
					boolean isBackup = false;
					// The asset is read fully into memory so that the same bytes can be compared
					// once and then written twice.
					byte[] buffer = OutputShortStore(is);
					if (backupFile.exists()) {
						byte[] backupBuffer = OutputShortStore(backupFile);
						if (backupBuffer.length != buffer.length) {
							isBackup = true;
						} else {
							// This loop runs only when both lengths are equal, so index i is valid
							// in both arrays. If a 10-byte asset matches a 10-byte backup,
							// isBackup stays false and nothing is written.
							for(int i = 0; i < backupBuffer.length;i ++){
								if(backupBuffer[i] != buffer[i]){
									isBackup = true;
									break;
								}
							}
						}
					} else {
						isBackup = true;
					}
		        	if(isBackup){
		        		// Each write gets a fresh ByteArrayInputStream, because InputStore reads
		        		// its stream to the end and closes it.
		        		InputStream cis = new ByteArrayInputStream(buffer);
		        		file = createFile(file);
		        		InputStore(cis, file);
		        		Logger.d(newPath);
		        		
		        		cis = new ByteArrayInputStream(buffer);
		        		backupFile = createFile(backupFile);
		        		InputStore(cis, backupFile);
		        		Logger.d(backupPath);
		        	}
				} else {
					// A target whose length equals the asset stream's available() count is left as
					// it is, even if its bytes differ.
					if(file.length() != is.available()){
		        		file = createFile(file);
		        		InputStore(is, file);
		        		Logger.d(newPath);
		        	}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}  
        }else{
        	try {  
	            InputStream is = assetManager.open(oldPath);
	            // When the target is missing, the target and its backup are both written, so the
	            // backup always matches the last written asset.
	            if (newPath.endsWith("version.dat") || newPath.endsWith("cert.dat")) {
	            	String name = file.getName();
					name = "backup" + name;
					String fileParent = file.getParent();
					String backupPath = fileParent + "/" + name;
					File backupFile = new File(backupPath);
            		
            		byte[] buffer = OutputShortStore(is);
            		InputStream cis = new ByteArrayInputStream(buffer);
            		file = createFile(file);
            		InputStore(cis, file);
            		Logger.d(newPath);
            		
            		cis = new ByteArrayInputStream(buffer);
            		backupFile = createFile(backupFile);
            		InputStore(cis, backupFile);
            		Logger.d(backupPath);
            	} else {
            		file = createFile(file);
            		InputStore(is, file);
            		is.close();
            		Logger.d(newPath);
            	}
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }
        }
	}
	
	/**
	 * mkdirs returns false when the parent already exists, so the isDirectory check decides
	 * whether to go on. Any existing file is deleted and then recreated empty. Returns the same
	 * File object on success and null on any failure.
	 */
	public static File createFile(File file) {
		try {
			if ((!file.getParentFile().mkdirs())
					&& (!file.getParentFile().isDirectory())) {
				return null;
			} else {
				if (file.exists()) {
					if (!file.delete()) {
						return null;
					}
					if (!file.createNewFile()) {
						return null;
					}
				} else {
					if (!file.createNewFile()) {
						return null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}
	
	/**
	 * Renames only when oldName is an existing regular file. An existing target must be a regular
	 * file and is deleted first, so a target that is a directory gives false.
	 */
	public static boolean renameTo(File oldName, File newName) {
		boolean isSuccess = false;
		if (oldName.exists() && oldName.isFile()) {
			if (newName.exists()) {
				if (newName.isFile()) {
					if (newName.delete()) {
						isSuccess = oldName.renameTo(newName);
					}
				}
			} else {
				isSuccess = oldName.renameTo(newName);
			}
		}
		return isSuccess;
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns 0 or less. It then closes both streams,
	 * including the caller's input, even after an error.
	 */
	public static void InputStore(InputStream is, File file){
		OutputStream os = null;
        try {  
            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];  
            int length = 0;  
            while ((length = is.read(buffer)) > 0) {
            	os.write(buffer, 0, length);
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally {
        	try {
        		if (os != null) {
        			os.close();
        		}
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
	}
	
	/**
	 * Returns null when the file cannot be opened or read.
	 */
	public static byte[] OutputShortStore(File file){
		byte[] buffer = null;
		try {
			InputStream is = new FileInputStream(file);
			buffer = OutputShortStore(is);
		} catch (Exception e1) {
			e1.printStackTrace();
		}  
		return buffer;
	}
	
	/**
	 * Loads the whole stream into memory and closes it. Returns null when reading fails.
	 */
	public static byte[] OutputShortStore(InputStream is){
		ByteArrayOutputStream os = null;
		byte[] buffer = null;
        try {
            os = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];  
            int length = 0;  
            while ((length = is.read(buff)) > 0) {
            	os.write(buff, 0, length);
            }
            buffer = os.toByteArray();
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally {
        	try {
				os.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        return buffer;
	}
	
}
