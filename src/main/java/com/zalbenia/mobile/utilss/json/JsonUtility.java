package com.zalbenia.mobile.utilss.json;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class JsonUtility {

	/**
	 * A new instance of type (no-arg constructor) whose own String, int and long fields take the
	 * values of the JSON keys of the same name. Other keys and fields of other types are left.
	 */
	public static Object createStrongObjectFromJSON(Class<?> type, String json) throws Exception {
		JSONObject jo = new JSONObject(json);
		Constructor<?> c = type.getDeclaredConstructor();
		c.setAccessible(true);
		Object obj = c.newInstance();
		for (Field f : type.getDeclaredFields()) {
			String n = f.getName();
			if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) != 0 || !jo.has(n) || jo.isNull(n))
				continue;
			f.setAccessible(true);
			Class<?> t = f.getType();
			if (t == String.class)
				f.set(obj, jo.getString(n));
			else if (t == int.class)
				f.set(obj, jo.getInt(n));
			else if (t == long.class)
				f.set(obj, jo.getLong(n));
		}
		return obj;
	}
}
