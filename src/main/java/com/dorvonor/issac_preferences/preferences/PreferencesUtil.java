package com.dorvonor.issac_preferences.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * SharedPreferences字符串存取工具类
 */
public class PreferencesUtil {
	/**SharedPreferences对象，对应本实例的文件*/
	private SharedPreferences sp;

	/**
	 * 构造方法
	 * @param context 上下文对象，使用ApplicationContext
	 * @param fileName 文件名
	 */
	public PreferencesUtil(Context context,String fileName) {
		// Each instance uses the file named by its own fileName.
		sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * 往SharedPreferences中保存一条String数据
	 * @param k 键
	 * @param v 值
	 * @return boolean 是否成功
	 */
	public boolean save(String k, String v) {
		// commit writes synchronously and reports whether the write succeeded.
		return sp.edit().putString(k, v).commit();
	}

	/**
	 * 往SharedPreferences中保存多条String数据
	 * @param map 要保存的多个key/value对，key/value都为String
	 * @return boolean 是否成功
	 */
	public boolean save(Map<String, String> map) {
		if(map!=null){
			// All entries go into one editor and one commit, so they are written together. A null
			// map returns false and changes nothing.
			Editor editor = sp.edit();
			Set<Entry<String, String>> entrySet = map.entrySet();
			Iterator<Entry<String, String>> iterator = entrySet.iterator();
			while(iterator.hasNext()){
				Entry<String, String> e = iterator.next();
				editor.putString(e.getKey(), e.getValue());
			}
			return editor.commit();
		}else{
			return false;
		}
	}

	/**
	 * 获取SharedPreferences中的一条String数据
	 * @param k 键
	 * @return String 值
	 */
	public String get(String k) {
		// A missing key and a stored empty string both return "".
		return sp.getString(k, "");
	}

	/**
	 * 获取SharedPreferences中的多条String数据
	 * @param ks 键的集合
	 * @return 获取的多个key/value对，返回Map<String, String>
	 */
	public Map<String, String> get(String[] ks) {
		// Keys that are missing or hold "" are left out of the map. A null array gives an empty
		// map.
		Map<String, String> map = new HashMap<String, String>();
		if(ks!=null){
			for(int i=0; i<ks.length; i++){
				String value = sp.getString(ks[i], "");
				if(!"".equals(value) && value!=null){
					map.put(ks[i], value);
				} 
			}
			return map;
		}else{
			return map;
		}
	}

	/**
	 * 获取SharedPreferences中的多条String数据
	 * @param list 键的列表
	 * @return 获取的多个key/value对，返回Map<String, String>
	 */
	public Map<String, String> get(List<String> list) {
		// Same rules as the array version: missing or empty values are skipped, and a null list
		// gives an empty map.
		Map<String, String> map = new HashMap<String, String>();
		if(list!=null){
			int size = list.size();
			for(int i=0; i<size; i++){
				String k = list.get(i);
				String value = sp.getString(k, "");
				if(!"".equals(value) && value!=null){
					map.put(k, value);
				} 
			}
			return map;
		}else{
			return map;
		}
	}

	/**
	 * 获取SharedPreferences中的所有数据
	 * @return 所有数据，返回Map<String, String>
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getAll() {
		// The cast assumes every stored value is a String. Any other type fails only when an entry
		// is read as a String.
		Map<String, String> map = (Map<String, String>) sp.getAll();
		return map;
	}

	/**
	 * 删除SharedPreferences中的一条数据
	 * @param key 要删除的数据对应的key
	 * @return boolean 是否成功
	 */
	public boolean remove(String key) {
		return sp.edit().remove(key).commit();
	}

	/**
	 * 删除SharedPreferences中的多条数据
	 * @param ks 要删除的数据对应的key集合
	 * @return boolean 是否成功
	 */
	public boolean remove(String[] ks) {
		// A null array returns false. An empty array still commits and returns its result.
		if(ks!=null){
			Editor edit = sp.edit();
			for(int i=0; i<ks.length; i++){
				edit.remove(ks[i]);
			}
			return edit.commit();
		}else{
			return false;
		}
	}

	/**
	 * 删除SharedPreferences中的多条数据
	 * @param list 要删除的数据对应的key列表
	 * @return boolean 是否成功
	 */
	public boolean remove(List<String> list) {
		if(list!=null){
			Editor edit = sp.edit();
			int size = list.size();
			for(int i=0; i<size; i++){
				edit.remove(list.get(i));
			}
			return edit.commit();
		}else{
			return false;
		}
	}

	/**
	 * 删除SharedPreferences中的所有数据<br/>
	 * @return boolean 是否成功
	 */
	public boolean clear() {
		// Removes every key in the file chosen by this instance's constructor call.
		return sp.edit().clear().commit();
	}

}
