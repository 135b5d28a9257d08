package com.zalbenia.mobile.utilss.reflection;

public class ReflectionUtils {

	/**
	 * The type JsonUtility builds for a model class: the class itself.
	 */
	public static <T> Class<T> discoverType(Class<T> cls) {
		return cls;
	}
}
