/*
 * Parses a JSON string into the requested class with Gson, returning null whenever parsing throws.
 */
package com.talletix.mifm.bean;

import com.google.gson.Gson;

public class JsonToBean {

	public static <T> T getPerson(String result, Class<T> cls) {
		T person =null;
		try {
			person = new Gson().fromJson(result, cls);
		} catch (Exception localException) {

		}
		return person;
	}

}
