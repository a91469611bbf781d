package com.dorvonor.NetworkManagerDoubleSim;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具：调用隐藏的系统类和方法。找不到类、方法或调用失败时不抛异常，返回 null / false。
 */
public class Util {

	private static final String TAG = "Util";

	public static boolean classSupported(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	public static boolean methodSupported(Object obj, String methodName, Class[] argTypes) {
		if (obj == null) {
			return false;
		}
		try {
			obj.getClass().getMethod(methodName, argTypes);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	public static Object callMethod(Object obj, String methodName, Class[] argTypes, Object[] args) {
		if (obj == null) {
			return null;
		}
		try {
			Method m = obj.getClass().getMethod(methodName, argTypes);
			m.setAccessible(true);
			return m.invoke(obj, args);
		} catch (Throwable e) {
			Log.e(TAG, "callMethod " + methodName + " fail: " + e);
			return null;
		}
	}

	public static Object callStaticMethod(String className, String methodName, Class[] argTypes, Object[] args) {
		try {
			Method m = Class.forName(className).getMethod(methodName, argTypes);
			m.setAccessible(true);
			return m.invoke(null, args);
		} catch (Throwable e) {
			Log.e(TAG, "callStaticMethod " + className + "." + methodName + " fail: " + e);
			return null;
		}
	}

	public static Object getFieldValue(Object obj, String fieldName) {
		if (obj == null) {
			return null;
		}
		try {
			Field f = obj.getClass().getField(fieldName);
			f.setAccessible(true);
			return f.get(obj);
		} catch (Throwable e) {
			Log.e(TAG, "getFieldValue " + fieldName + " fail: " + e);
			return null;
		}
	}
}
