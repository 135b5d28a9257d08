package com.zalbenia.mobile.utilss.json;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class JsonUtility {

	/**
	 * A new instance of type (no-arg constructor) whose fields, its superclasses' included, take
	 * the values of the JSON keys of the same name. Other keys and fields of other types are left.
	 */
	public static Object createStrongObjectFromJSON(Class<?> type, String json) throws Exception {
		JSONObject jo = new JSONObject(json);
		Constructor<?> c = type.getDeclaredConstructor();
		c.setAccessible(true);
		Object obj = c.newInstance();
		for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				String n = f.getName();
				if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) != 0 || !jo.has(n) || jo.isNull(n))
					continue;
				f.setAccessible(true);
				Class<?> t = f.getType();
				if (t == String.class)
					f.set(obj, jo.getString(n));
				else if (t == int.class || t == Integer.class)
					f.set(obj, jo.getInt(n));
				else if (t == long.class || t == Long.class)
					f.set(obj, jo.getLong(n));
				else if (t == boolean.class || t == Boolean.class)
					f.set(obj, jo.getBoolean(n));
				else if (t == double.class || t == Double.class)
					f.set(obj, jo.getDouble(n));
				else if (t == float.class || t == Float.class)
					f.set(obj, (float) jo.getDouble(n));
			}
		}
		return obj;
	}
}
