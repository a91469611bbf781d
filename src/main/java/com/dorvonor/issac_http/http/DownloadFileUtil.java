/*
 * Downloads an HTTP response body into a file on external storage, either whole from offset 0 or
 * as a byte range written from a given offset, and reports progress through an Android Handler.
 * Both methods open the connection through getHttpURLConnection and post one message with arg1
 * 0x01 carrying the reported length. They then post one message with arg1 0x02 per buffer read,
 * carrying the running byte position. Each returns true only when the stream reaches its end
 * without an exception, and false when storage is not mounted, no connection is made or any step
 * throws.
 */
package com.dorvonor.issac_http.http;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class DownloadFileUtil extends HttpURLConnectionUtil{
	/**
	 * 请求下载文件
	 * @param mHandler	handler
	 * @param downUrl	请求地址，以 utf-8 解码
	 * @param params	请求参数
	 * @param dirPath	文件夹路径
	 * @param fileName	文件名
	 * @return	是否全部读完
	 */
	public static boolean downloadFile(Handler mHandler,String downUrl,Map<String,String> params,String dirPath,
			String fileName) {
		// These are declared outside the try so the finally block can release whichever of them
		// were opened before a failure.
		HttpURLConnection conn = null;
		BufferedInputStream bis = null;
		RandomAccessFile raf = null;
		boolean isCompleteDown = false;
		try{
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				return isCompleteDown;
			}

			int len;
    		byte[] buf = new byte[4096];
			
			File dir = new File(dirPath);
			// mkdirs also creates missing parent folders, and its result is not checked, so a
			// failure to create them only shows up when the file is opened.
			if (!dir.exists()) 
				dir.mkdirs();
			File file = new File(dirPath,fileName);

			/**
			 * 建立连接
			 */
			conn = HttpURLConnectionUtil.getHttpURLConnection(downUrl, params);
			if(conn == null)
				return isCompleteDown;
			/**
			 * 获取文件长度
			 */
			int fileLength = conn.getContentLength();
			/**
			 * 更新总长度
			 */
    		Message m = mHandler.obtainMessage();
			m.arg1 = 0x01;
			// getContentLength gives -1 when the server sends no length, so the handler can
			// receive -1 as the total.
			m.arg2 = fileLength;
			mHandler.sendMessage(m);
			
			/**
			 * 设置接收
			 */
			raf = new RandomAccessFile(file,"rwd");
			/**
			 * 设置断点续存
			 */
			raf.seek(0x00);
			/**
			 * 读取数据
			 */
			bis = new BufferedInputStream(conn.getInputStream());
			int currentSize = 0x00;
			// read returns -1 only at the end of the stream, and each chunk is written at the
			// file's current position, which advances after every write.
			while ( (len = bis.read(buf)) != -1 ) {
				raf.write(buf,0,len);
				currentSize +=len;
					/**
					 * 更新当前完成长度
					 */
					m = mHandler.obtainMessage();
					m.arg1 = 0x02;
					m.arg2 = currentSize;
					mHandler.sendMessage(m);
			}
			
			isCompleteDown = true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try {
				if(bis != null)
					bis.close();
				if(raf != null)
					raf.close();
				if(conn != null)
					conn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isCompleteDown;
	}
	
	/**
	 * 分段下载文件
	 * @param mHandler	handler
	 * @param downUrl	请求地址，以 utf-8 解码
	 * @param params	请求参数
	 * @param dirPath	文件夹路径
	 * @param fileName	文件名
	 * @param compeleteSize	已完成位置，也是请求开始位置
	 * @param beginSize		未使用
	 * @param endSize		请求结束位置
	 * @return	是否全部读完
	 */
	public static boolean urlDownloadFile(Handler mHandler,String downUrl,Map<String,String> params,String dirPath,
			String fileName,int compeleteSize,int beginSize,int endSize) {
		HttpURLConnection conn = null;
		BufferedInputStream bis = null;
		RandomAccessFile raf = null;
		boolean isCompleteDown = false;
		try{
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				return isCompleteDown;
			}

			int len;
    		byte[] buf = new byte[4096];
			
			File dir = new File(dirPath);
			if (!dir.exists()) 
				dir.mkdirs();
			File file = new File(dirPath,fileName);

			/**
			 * 设置请求长度（须在建立连接前，随参数作为请求头发出）
			 */
			Map<String,String> headers = new HashMap<String,String>();
			if(params != null)
				headers.putAll(params);
			// The range end is inclusive and the map is sent as request headers, so compeleteSize
			// 1000 and endSize 1999 give bytes=1000-1999, which asks for 1000 bytes. The header
			// goes into a copy, which leaves the caller's params map unchanged.
			headers.put("Range", "bytes=" + compeleteSize + "-" + endSize);
			/**
			 * 建立连接
			 */
			conn = HttpURLConnectionUtil.getHttpURLConnection(downUrl, headers);
			if(conn == null)
				return isCompleteDown;
			/**
			 * 获取文件长度
			 */
			int fileLength = conn.getContentLength();
			/**
			 * 更新总长度
			 */
    		Message m = mHandler.obtainMessage();
			// For a range response the content length is the size of the part, 1000 in the
			// example, not the size of the whole file.
			m.arg1 = 0x01;
			m.arg2 = fileLength;
			mHandler.sendMessage(m);
			
			/**
			 * 设置接收
			 */
			raf = new RandomAccessFile(file,"rwd");
			/**
			 * 设置断点续存
			 */
			raf.seek(compeleteSize);
			/**
			 * 读取数据
			 */
			bis = new BufferedInputStream(conn.getInputStream());
			// Progress starts at the resume offset, so messages carry absolute file positions. In
			// the example they run up to 2000, while the total sent earlier was 1000.
			int currentSize = compeleteSize;
			while ( (len = bis.read(buf)) != -1 ) {
				raf.write(buf,0,len);
				currentSize +=len;
					/**
					 * 更新当前完成长度
					 */
					m = mHandler.obtainMessage();
					m.arg1 = 0x02;
					m.arg2 = currentSize;
					mHandler.sendMessage(m);
			}
			
			isCompleteDown = true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try {
				if(bis != null)
					bis.close();
				if(raf != null)
					raf.close();
				if(conn != null)
					conn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isCompleteDown;
	}
}
