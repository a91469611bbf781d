/*
 * Helpers that turn JSON text into beans, generic types, string maps, object maps or string
 * arrays, and beans back into JSON, each building a fresh Gson per call. The date-aware methods
 * register a GsonDateProcessor for java.util.Date, using the first optional pattern argument or
 * yyyy-MM-dd HH:mm:ss. Each method catches every exception and prints a stack trace; the bean and
 * JSON methods then return null, while the map and array methods return an empty collection.
 */
package com.dorvonor.issac_json.json.parse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 使用谷歌的第三方JsonAPI<br/>
 * 1.可以将数据库中的时间数据转化成正常时间<br/>
 */
public class GsonParse {
	/**
	 * json字符串转成实体JavaBean/表单<br/>
	 * 如果是java.util.Date的json字符串，需要对应的解析格式，默认是yyyy-MM-dd HH:mm:ss<br/>
	 * 例如：new Gson().fromJson(jsonString, clazz);
	 * @param jsonString
	 * @param clazz
	 * @param dateFormatString
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public Object json2DTO(String jsonString,Class clazz,String... dateFormatString) {
		Object DTO = null;
		try {
			GsonDateProcessor gpdp = null;
			// Only the first extra argument is read; with none, for example json2DTO(s,
			// User.class), the default pattern is used.
			if (dateFormatString == null || dateFormatString.length == 0)
				gpdp = new GsonDateProcessor("yyyy-MM-dd HH:mm:ss");
			else
				gpdp = new GsonDateProcessor(dateFormatString[0]);
			GsonBuilder gsonBuilder = new GsonBuilder();
			// The adapter registered for Date.class is what reads User.dates and other Date
			// fields, so their text must match gpdp's pattern exactly.
			Gson gson = gsonBuilder.registerTypeAdapter(Date.class, gpdp).setDateFormat(DateFormat.LONG).create();
			DTO = gson.fromJson(jsonString, clazz);
		} catch (Exception e) {
			// Any parse or pattern error ends here, and the method returns the null set above.
			e.printStackTrace();
			System.out.println("不是有效的json字符串");
		}
		return DTO;
	}
	
	/**
	 * json字符串转成实体JavaBean/表单泛型<br/>
	 * 如果是java.util.Date的json字符串，需要对应的解析格式，默认是yyyy-MM-dd HH:mm:ss<br/>
	 * 例如：Type type = tt.getType();<br/>
	 *		 return new Gson().fromJson(jsonString, type);
	 * @param jsonString
	 * @param tt
	 * @param dateFormatString
	 * @return
	 */
	public Object json2Object(String jsonString,TypeToken<?> tt,String... dateFormatString) {
		Object DTO = null;
		try {
			GsonDateProcessor gpdp = null;
			if (dateFormatString == null || dateFormatString.length == 0)
				gpdp = new GsonDateProcessor("yyyy-MM-dd HH:mm:ss");
			else
				gpdp = new GsonDateProcessor(dateFormatString[0]);
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.registerTypeAdapter(Date.class, gpdp).setDateFormat(DateFormat.LONG).create();
			// The TypeToken carries the full generic type, such as List<User>, which a plain Class
			// cannot express.
			Type type = tt.getType();
			DTO = gson.fromJson(jsonString, type);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("不是有效的json字符串");
		}
		return DTO;
	}
	/**
	 * 将json字符串转换成Map<String,String>集合
	 * @param jsonString
	 * @return Map<String,String>
	 */
	public Map<String, String> json2MapByValueString(String jsonString) {
		System.out.println("json2MapByValueString.jsonString01="+jsonString);
		Map<String, String> map = null;
		try {
			Gson gson = new Gson();
			// The empty anonymous subclass keeps Map<String, String> as its type argument so Gson
			// knows the value type at runtime.
			TypeToken<Map<String, String>> tt = new TypeToken<Map<String, String>>() {
			};
			Type type = tt.getType();
			map = gson.fromJson(jsonString, type);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("不是有效的json字符串");
			// Unlike json2DTO, failure yields an empty map rather than null.
			map = new HashMap<String, String>();
		}
		return map;
	}
	/**
	 * 将json字符串转换成Map<String,Object>集合。<br/>
	 * 如果Value包括java.util.Date类型的话，不能使用此方法
	 * @param jsonString
	 * @return Map<String,Object>
	 */
	public Map<String, Object> json2MapByValueObject(String jsonString) {
		Map<String, Object> map = null;
		try {
			Gson gson = new Gson();
			TypeToken<Map<String, Object>> tt = new TypeToken<Map<String, Object>>() {
			};
			Type type = tt.getType();
			// Plain Gson reads JSON numbers into Object slots as Double, so {"a":1} gives a mapped
			// to 1.0.
			map = gson.fromJson(jsonString, type);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("不是有效的json字符串");
			map = new HashMap<String, Object>();
		}
		return map;
	}

	/**
	 * 将json字符串转换成String[]
	 * @param jsonString
	 * @return String[]
	 */
	public String[] json2StringArray(String jsonString) {
		String[] ss = null;
		try {
			Gson gson = new Gson();
			TypeToken<String[]> tt = new TypeToken<String[]>() {
			};
			Type type = tt.getType();
			ss = gson.fromJson(jsonString, type);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("不是有效的json字符串");
			// Failure yields a zero-length array, not null.
			ss = new String[0];
		}
		return ss;
	}

	/**
	 * 将java对象转换成json字符串<br/>
	 * 如果是java.util.Date相关类型的话，需要对应的解析格式，默认是yyyy-MM-dd HH:mm:ss
	 * @param o
	 * @param dateFormatString
	 * @return
	 */
	public String dto2Json(Object o, String... dateFormatString) {
		String jsonString = null;
		try {
			GsonDateProcessor gpdp = null;
			if (dateFormatString == null || dateFormatString.length == 0)
				gpdp = new GsonDateProcessor("yyyy-MM-dd HH:mm:ss");
			else
				gpdp = new GsonDateProcessor(dateFormatString[0]);
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.registerTypeAdapter(Date.class, gpdp).setDateFormat(DateFormat.LONG).create();
			// Date fields are written through gpdp, so a null pattern argument would fail here and
			// make the method return null.
			jsonString = gson.toJson(o);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("不是有效的json字符串");
		}
		return jsonString;
	}
}
