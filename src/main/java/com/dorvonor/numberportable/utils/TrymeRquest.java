/*
 * Sends HTTP POST requests through one shared instance and returns the response body as a string,
 * or null on failure. doRequest builds the URL, skips the call when NetUtil reports no network,
 * retries once on an empty result and re-decodes the body with the configured encoding.
 * httpRequest sends either form parameters or raw string bytes and stores HttpCode and HttpStat on
 * shared fields that callers read afterwards. getTokens derives a header token and a DES token
 * from the master number and one shared random value.
 */
package com.dorvonor.numberportable.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dorvonor.numberportable.ecop.TokenEncryptUtil;
import com.dorvonor.numberportable.util.Debug;
import com.dorvonor.numberportable.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class TrymeRquest {

	public static TrymeRquest trymeRquest;
	public int HttpStat; // 0 初始化，1 成功, 2 失败
	public int HttpCode; // HTTP协议状态代码，如200
	public String errCode; // 错误代码
	public String errMessage; // 描述错误信息
	protected String Url = "http://api.example/tryme";
	private String encoding = "UTF-8";// 通过HTTP连接的 返回值编码
	public static final int REQUEST_OK = 1;
	public static final int REQUEST_ERROR = 2;
	/**
	 * With FAILURE_COUNT 1 and REQUEST_COUNT counting consecutive empty results, a request is
	 * attempted at most twice.
	 */
	private final int FAILURE_COUNT = 1;
	private int TIMEOUT_CONNECT = 10 * 1000;// 连接超时
	private int TIMEOUT_SOCKET = 10 * 1000;// 请求超时
	private int REQUEST_COUNT = 0;// 请求次数

	/**
	 * Synchronized so concurrent first calls cannot create two instances; all callers share its
	 * status fields and retry counter.
	 */
	public static synchronized TrymeRquest getTrymeRquest() {
		if (trymeRquest == null) {
			trymeRquest = new TrymeRquest();
		}
		return trymeRquest;
	}

	public void setNetFailreConnectCount(int count) {
		this.REQUEST_COUNT = count;
	}

	public void setHttpUrl(String url) {
		this.Url = url;
	}

	public void setTimeOut(int socket, int connect) {
		this.TIMEOUT_SOCKET = socket;
		this.TIMEOUT_CONNECT = connect;
	}

	public String getHttpUrl() {
		return this.Url;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getEncoding() {
		return this.encoding;
	}

	public String doRequest(Context context, String action, Map<String, String> params) {
		return this.doRequest(context, action, params, null);
	}

	public String doRequest(Context context, String action) {
		return this.doRequest(context, action, null, null);
	}

	public String doRequest(Context context, String action, String stringData) {
		return this.doRequest(context, action, null, stringData);
	}

	public String doRequest(Context context, String action, Map<String, String> params, String stringData) {
		String response = null;
		try {
			String httpUrl = Url;
			// An action starting with http replaces the base URL; otherwise it is appended with a
			// leading slash, e.g. "login" becomes Url + "/login".
			if (action.startsWith("http")) {
				httpUrl = action;
			} else {
				if (!action.startsWith("/")) {
					action = "/" + action;
				}
				httpUrl += action;
			}
			Debug.d("request httpUrl :" + httpUrl);

			if (params == null) {
				params = new HashMap<String, String>();
			}

			Iterator<String> it = params.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Debug.d(key + " :  " + params.get(key));
			}

			// 有网络时发送请求
			if (NetUtil.checkNetStatus(context)) {
				response = httpRequest(httpUrl, params, stringData);
			} else {
				this.HttpStat = REQUEST_ERROR;
				errMessage = "net connection failure";
				Debug.e("net connection failure");
			}
			if (response != null && response.length() > 0) { // 返回的response存在并且响应后的字符串长度大于0
				if (encoding != null && encoding.length() > 0) { // 编码方式存在并且长度大于0
					// httpRequest decoded the body as ISO-8859-1, one char per byte, so
					// getBytes("ISO-8859-1") recovers the original bytes for decoding with the
					// real encoding.
					response = new String(response.getBytes("ISO-8859-1"), encoding); // 解决中文乱码问题
				}
				Debug.d("response :" + response);
				this.REQUEST_COUNT = 0;
				return response;
			} else {
				// First empty result: 0 < 1, the count becomes 1 and the request repeats; second:
				// 1 < 1 fails, the count resets to 0 and the empty result is returned. Setting the
				// count to 1 first through setNetFailreConnectCount skips the retry.
				if (this.REQUEST_COUNT++ < this.FAILURE_COUNT) {
					response = this.doRequest(context, action, params, stringData);
					return response;
				} else {
					REQUEST_COUNT = 0;
					return response;
				}
			}
		} catch (Exception e) {
			REQUEST_COUNT = 0;
			e.printStackTrace();
		}
		return response;
	}

	protected String httpRequest(String httpUrl, Map<String, String> map, String StringData) {
		String result = null;
		try {
			HttpPost post = new HttpPost(httpUrl);
			String pCode = "UTF-8";
			if (encoding != null && encoding.length() > 0) {
				pCode = encoding;
			}
			// Non-empty parameters win and stringData is then ignored; with neither, the POST has
			// no body.
			if (map != null && map.size() > 0) {

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				//将键值对转换为表单参数
				for (Map.Entry<String, String> entry : map.entrySet()) {
					params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				post.addHeader("Content-type", "application/x-www-form-urlencoded;charset=" + pCode);
				// 设置表单实体
				post.setEntity(new UrlEncodedFormEntity(params, pCode));
			} else {
				//发送字符串数据
				post.addHeader("Content-type", "charset=" + pCode);
				if (StringData != null) {
					post.setEntity(new ByteArrayEntity(StringData.getBytes(pCode)));
				}
			}

			HttpClient httpClient = new DefaultHttpClient();
			HttpParams hparams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(hparams, this.TIMEOUT_CONNECT);
			HttpConnectionParams.setSoTimeout(hparams, this.TIMEOUT_SOCKET);

			HttpResponse httpResponse = httpClient.execute(post); // 获得相应报文
			this.HttpCode = httpResponse.getStatusLine().getStatusCode(); // 获取当前状态代码

			//判断响应报文是否正常，成功解析状态码，即状态码为200
			if (this.HttpCode == HttpStatus.SC_OK) {
				this.HttpStat = REQUEST_OK;
				Debug.d("getStatusCode OK");
				result = (encoding != null && encoding.length() > 0)
						? new String(EntityUtils.toByteArray(httpResponse.getEntity()), "ISO-8859-1")
						: EntityUtils.toString(httpResponse.getEntity());
			} else {
				this.HttpStat = REQUEST_ERROR;
				Debug.e("getStatusCode Error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.errMessage = e.getMessage();
			this.HttpStat = REQUEST_ERROR;
		}
		return result;
	}

	protected String getSimIMSI(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getSubscriberId(); // 返回 SIM 卡的 IMSI
	}

	public String[] getTokens(String masternumber) {
		/* Token生成 */
		int[] header_param = { 4, 13, 22, 31 };
		int[] phone_param = { 2, 6, 10, 14 };
		// One random value, generated with header_param's length 4, feeds both tokens; a step that
		// throws leaves its slot null in the returned array.
		String random_number = TokenEncryptUtil.generateNumberString(header_param.length);
		String header_str = null;
		try {
			header_str = TokenEncryptUtil.getHeaderToken(masternumber, random_number, header_param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String token = null;
		try {
			token = TokenEncryptUtil.getDESToken(masternumber, random_number, phone_param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] tokens = { header_str, token };
		return tokens;
	}

	/**
	 * doRequest never calls this, so values such as errMessage stay set from an earlier request
	 * until overwritten.
	 */
	protected void reset() {
		this.HttpStat = 0;
		this.HttpCode = 0;
		this.errCode = null;
		this.errMessage = null;
	}

}
