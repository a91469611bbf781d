/*
 * Gson adapter that writes and reads java.util.Date as a JSON string in one SimpleDateFormat
 * pattern, the default unless a subclass or same-package caller passes another; GsonParse builds
 * one per call and registers it for Date.class.
 */
package com.dorvonor.issac_json.json.parse;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Gson日期自定义处理器，用于处理Gson日期
 */
public class GsonDateProcessor implements JsonDeserializer<Date>,JsonSerializer<Date>{
	/**
	 * 默认的日期格式字符串，yyyy-MM-dd HH:mm:ss
	 */
	private String format = "yyyy-MM-dd HH:mm:ss";
	protected GsonDateProcessor() {}
	protected GsonDateProcessor(String format) {
		this.format = format;
	}
	@Override
	public Date deserialize(JsonElement json, Type typeOfT,JsonDeserializationContext context) {
		Date date = null;
		try {
			// For a JSON string such as "12:00", toString returns it with its quotes, so dropping
			// the first and last character leaves 12:00 for the parser.
			String jsonStr = json.toString();
			jsonStr = jsonStr.substring(1, jsonStr.length()-1); // 去掉前后的引号
			// A new formatter per call means no SimpleDateFormat state is shared between calls or
			// threads.
			date = new SimpleDateFormat(format).parse(jsonStr);
		} catch (ParseException e) {
			// Wrapping keeps Gson's own exception type, which the GsonParse methods catch and turn
			// into a null result.
			throw new JsonParseException(e);
		}
		return date;
	}
	@Override
	public JsonElement serialize(Date src, Type typeOfSrc,JsonSerializationContext context) {
		return new JsonPrimitive(new SimpleDateFormat(format).format(src));
	}

}
