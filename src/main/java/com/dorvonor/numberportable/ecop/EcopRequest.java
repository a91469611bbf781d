/*
 * Posts one request to the gateway on a new thread and reports the outcome to the EcopResponse
 * that built it. A body goes to response, and a body equal to "404" or a thrown exception goes to
 * handlerFor404. If the Timer fires first, handlerForTimeOut is called instead. The Timer is
 * scheduled before the post and sets isTimeOut when it fires, which stops the body callbacks from
 * also firing; every path cancels it. The constructor must run first, as it completes the URL and
 * creates the timer.
 */
package com.dorvonor.numberportable.ecop;

import android.util.Log;

import com.dorvonor.numberportable.util.HTTPUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ECOP请求
 * 
 */
public class EcopRequest {

	/** 接口地址 */
	public StringBuffer url = new StringBuffer(System.getProperty("ecop.url", "http://gateway.example/trymecop/"));
	/** 请求的参数 */
	public Map<String, String> mapParams = new HashMap<String, String>();
	/**header参数*/
	public Map<String, String> header_map = new HashMap<String, String>();
	/** 定时器 */
	private Timer timer = null;
	/** 是否超时 */
	private boolean isTimeOut = false;
	/** 由哪个response实现类发起的请求 */
	public EcopResponse ecopResponse = null;

	
	/**
	 * ECOP请求
	 * @param ecopResponse 由哪个response实现类发起的请求
	 * @param mapParams 请求的参数
	 * @param header_map header参数
	 * @param urlEnd 接口地址后缀
	 */
	public EcopRequest(EcopResponse ecopResponse,
			Map<String, String> mapParams,Map<String, String> header_map, String urlEnd){
		this.ecopResponse = ecopResponse;
		this.mapParams = mapParams;
		this.header_map = header_map;
		// The base comes from the system property ecop.url or its default, and urlEnd is appended
		// to it, so "smsauthcheck.do" yields base plus that suffix.
		this.url.append(urlEnd);
		Log.d("star", url.toString()+"--");
		timer = new Timer();
	}

	/** 发送请求 */
	public void request() {
		Thread req = (new Thread() {

			@Override
			public void run() {

				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						isTimeOut = true;
						ecopResponse.handlerForTimeOut();
						timer.cancel();
					}
				}, EcopCode.WHEN_TO_TIMEOUT);

				String content = "";

				try {

					content = HTTPUtils.httpDoPostForECOP(url.toString(),
							header_map, mapParams);

					// A null body becomes "", so it is handed to response as an empty string
					// rather than reported as a failure.
					if (content == null) {
						content = "";
						if (timer != null) {
							timer.cancel();
						}
					}
					if (content.equals(String.valueOf(404)))
					{
						if (timer != null) {
							timer.cancel();
						}
						// 尚未超时
						if (!isTimeOut) {
							ecopResponse
									.handlerFor404(404);
						}
					} else {
						if (timer != null) {
							timer.cancel();
						}
						if (!isTimeOut) {
							ecopResponse.response(content);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					System.err.println(e);
					if (timer != null) {
						timer.cancel();
					}

					// -1 marks a thrown exception, as distinct from the 404 body case.
					ecopResponse.handlerFor404(-1);
				}
			}
		});
		req.start();
	}

}
