/*
 * Small helpers over org.json for parsing a string into a JSONObject and checking whether a key
 * holds a usable value.
 */
package com.draderex.openability.net.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	  public static JSONObject createJSONObject(String inputString) throws JSONException {
	    return new JSONObject(inputString);
	  }

	  /**
	   * True only when the key exists and its value is not JSON null.
	   */
	  public static boolean isValid(JSONObject jsonObject, String name) { 
	    return jsonObject.has(name) && !jsonObject.isNull(name); 
	  }
	  
	  /**
	   * True only when the value is present, non-null and non-blank after trimming; a getString
	   * failure is logged and yields false.
	   */
	  public static boolean isValidString(JSONObject jsonObject, String name) {
	    boolean valid = false;
	    
	    if(!isValid(jsonObject, name)) valid = false;
	    else {
	      try {
	        String value = jsonObject.getString(name);
	        value = value.trim();
	        if(value.length() == 0) valid = false;
	        else valid = true;
	      } catch (JSONException e) {
	        e.printStackTrace();
	      }
	    }
	    
	    return valid;
	  }
}
