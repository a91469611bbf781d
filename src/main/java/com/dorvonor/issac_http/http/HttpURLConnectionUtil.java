/*
 * Opens POST connections that send their parameter map as request headers, then reads the response
 * as text, a stream, bytes or a Bitmap. Every reader first calls getHttpURLConnection, which
 * decodes the URL, applies the shared TIMEOUT as the connect timeout and keeps only 200 or 206
 * responses. Each reader then reads the body and disconnects, except urlRequest_InputStream, which
 * hands the still-open stream to its caller. responseCharset chooses the text decoding used by
 * urlRequest_Str.
 */
package com.dorvonor.issac_http.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;

/**
 * Shared connection helpers. Each returns null when no 200 (or 206) connection is made, and failures are
 * only printed, never thrown.
 */
public class HttpURLConnectionUtil {
	/**
	 * This is the connect timeout in milliseconds, read each time a connection is opened. It is
	 * public and static, so changing it affects every later call in the process.
	 */
	public static int TIMEOUT = 30000;
	
	/**
	 * 建立 POST 连接，参数作为请求头；响应码非 200/206 或出错时返回 null
	 */
	public static HttpURLConnection getHttpURLConnection(String url,Map<String,String> params){
		HttpURLConnection conn = null;
		URL urlConn = null;
		try {
			// The URL is percent-decoded as UTF-8 before parsing, so escaped sequences reach new
			// URL as the literal characters they encode.
			url = URLDecoder.decode(url, "utf-8");
			urlConn = new URL(url);
			conn = (HttpURLConnection) urlConn.openConnection();
			if(conn == null)
				return null;
			conn.setConnectTimeout(TIMEOUT);
			if(params != null)
			{
				for(Map.Entry<String, String> en:params.entrySet()){
					// setRequestProperty replaces any earlier value for the same key, so each map
					// entry yields one header, and all of them must be set before connect.
					conn.setRequestProperty(en.getKey() , en.getValue());
				}
			}		
			conn.setRequestMethod("POST");
			conn.connect();
			// Only 200, or 206 for a Range request, passes. Any other status closes the connection and returns null.
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK
					&& conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
			{
				if(conn != null)
					conn.disconnect();
				conn = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(conn != null)
				conn.disconnect();
			// Any exception, such as a malformed URL or an unreachable host, ends in a null
			// return, so callers cannot tell the causes apart.
			conn = null;
		}
		return conn;
	}
	
	/**
	 * url请求，返回字符串
	 */
	public static String urlRequest_Str(String urlStr,Map<String,String> params)
	{
		HttpURLConnection urlConn = null;
		StringBuffer sb = null;
		InputStream is = null;
        try {
        	urlConn = HttpURLConnectionUtil.getHttpURLConnection(urlStr, params);
        	/**
             * 若建立连接失败则返回null
             */
            if(urlConn == null)
                return null;
            /**
             * 读取数据
             */
            sb = new StringBuffer("");
            is = urlConn.getInputStream();
        	int size = 0x00;
        	char[] buf = new char[4096];
        	// The bytes are decoded with the charset named in the Content-Type header, or with the
        	// platform default when none usable is given.
        	InputStreamReader reader = new InputStreamReader(is, responseCharset(urlConn));
            while ((size = reader.read(buf)) != -1)
            {
            	sb.append(buf,0,size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally
        {
            try {
                if(is != null)
                    is.close();
                if(urlConn != null)
                    urlConn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The result is null when no connection was made. If reading fails part way, the text read
        // so far is returned because sb already exists.
        return sb == null ? null : sb.toString();
	}
	
	private static Charset responseCharset(HttpURLConnection conn) {
		String type = conn.getContentType();
		if (type != null) {
			// For text/html; charset="UTF-8" the parts are text/html and charset="UTF-8". The
			// prefix check ignores case, substring(8) drops charset= and the quotes are removed,
			// which gives UTF-8.
			for (String part : type.split(";")) {
				part = part.trim();
				if (part.toLowerCase(Locale.ROOT).startsWith("charset=")) {
					try {
						return Charset.forName(part.substring(8).trim().replace("\"", ""));
					} catch (Exception e) {
						// An unknown or illegal charset name ends the search and falls back to the
						// default instead of trying the later parts.
						break;
					}
				}
			}
		}
		return Charset.defaultCharset();
	}
	
	/**
	 * url请求，返回流数据
	 */
	public static InputStream urlRequest_InputStream(String urlStr,Map<String,String> params)
	{
		HttpURLConnection urlConn = null;
		InputStream is = null;
        try {
        	urlConn = HttpURLConnectionUtil.getHttpURLConnection(urlStr, params);
        	/**
             * 若建立连接失败则返回null
             */
            if(urlConn != null)
            	is = urlConn.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally
        {
            try {
            	// 返回的流仍需连接，只在未取得流时断开
            	if(urlConn != null && is == null)
            		urlConn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return is;
	}
	
	/**
	 * url请求，返回字节数组
	 */
	public static byte[] urlRequest_bytes(String urlStr,Map<String,String> params)
	{
		HttpURLConnection urlConn = null;
		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] bytes = null;
        try {
        	urlConn = HttpURLConnectionUtil.getHttpURLConnection(urlStr, params);
        	if(urlConn != null)
        	{
        		is = urlConn.getInputStream();
        		int size = 0x00;
        		byte[] buf = new byte[4096];
        		while ((size = is.read(buf)) != -1)
        		{
        			baos.write(buf, 0 , size);
        		}
        		// bytes is set only after the whole body has been read, so a failure part way
        		// through returns null rather than a partial array.
        		bytes = baos.toByteArray();
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally
        {
            try {
            	if(baos != null)
            		baos.close();
            	if(is != null)
            		is.close();
            	if(urlConn != null)
            		urlConn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
	}
	
	/**
	 * url请求，返回Bitmap
	 */
	public static Bitmap urlRequest_Bitmap(String urlStr,Map<String,String> params)
	{
		HttpURLConnection urlConn = null;
		Bitmap bitmap = null;
        try {
        	urlConn = HttpURLConnectionUtil.getHttpURLConnection(urlStr, params);
        	/**
             * 若建立连接失败则返回null
             */
            if(urlConn != null)
            	bitmap = BitmapFactory.decodeStream(urlConn.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally
        {
            try {
            	if(urlConn != null)
            		urlConn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
	}
}
