/*
 * Central set of JSON key names for file transfer, server address strategy, task tracking and
 * notifications, plus two helpers that turn a JSON string into a map.
 */
package com.dorvonor.iss_push.json;

import com.dorvonor.issac_json.json.parse.GsonParse;

import java.util.Map;

public class JsonParse {
	
	// 上传文件
	public static String file_name_k="file_name";
	public static String file_size_k="file_size";
	public static String file_serial_k="file_serial";
	// 下载文件
	public static String file_start_k="file_start";
	public static String file_length_k="file_length";
	public static String file_content_k="file_content";
	
	
	/**
	 * 解析--推送服务器IP PORT策略
	 */
	
	public static String uuid_k="uuid";
	public static String ip_k="ip";
	public static String port_k="port";
	public static String keep_k="keep";
	public static String space_k="space";
	public static String status_k="status";
	
	/**
	 * 解析--数据
	 */
	public static String data_k="data";
	
	
	
	/**
	 * 解析--任务taskid和isclick
	 */
	public static String taskid_k="taskid";
	public static String isclick_k="isclick";
	public static String tasktime_k="tasktime";
	public static String leave_k="leave";
	
	/**
	 * 解析--通知title,content,ts,data们需要用Map<String, String> KEY和VALUE都是String
	 */
	public static String title_k="title";
	public static String content_k="content";
	public static String ts_k="ts";
	public static String url_k="url";
	
	
	/**
	 * JSON转MAP
	 */
	public static Map<String, String> parseValueString(String jsonContent) {
		// A new GsonParse is built on every call and its map is returned as is, so handlers such
		// as the IP/port processors read values straight from it.
		GsonParse gsonParse = new GsonParse();
		Map<String,String> map = gsonParse.json2MapByValueString(jsonContent);
		return map;
	}
	/**
	 * Same as parseValueString but asks for Object values, leaving each caller to cast the entries
	 * it reads.
	 */
	public static Map<String, Object> parseValueObject(String jsonContent) {
		GsonParse gsonParse = new GsonParse();
		Map<String,Object> map = gsonParse.json2MapByValueObject(jsonContent);
		return map;
	}
	
}
