/*
 * Converts objects to and from JSON with Gson, behind a lazily created singleton. Serialisation
 * and the Class-based fromJson share one Gson held by the instance. The other parse methods build
 * a fresh default Gson on each call and return null for an empty string. Failures are rethrown
 * wrapped in a plain Exception, except in the Type-based fromJson, which logs a parse error and
 * returns null.
 */
package com.melneza.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class JsonHelper {
	private static JsonHelper mJsonHelper;

	public static JsonHelper getInstance() {
		if (mJsonHelper == null) {
			mJsonHelper = new JsonHelper();
		}
		return mJsonHelper;
	}

	private Gson mGson;

	private JsonHelper() {
	}

	public String toJson(Object obj) throws Exception {
		try {
			return this.getGson().toJson(obj);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	public <T> T fromJson(String json, Class<T> classOfT) throws Exception {
		try {
			return this.getGson().fromJson(json, classOfT);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * A null json throws NullPointerException from isEmpty before the try, so it escapes
	 * unwrapped.
	 */
	public <T> T fromJsonClass2(String json, Class<T> classOfT) throws Exception {
		if (json.isEmpty()) {
			return null;
		}
		GsonBuilder gsonbuilder = new GsonBuilder();
		Gson gson = gsonbuilder.create();
		try {
			return gson.fromJson(json, classOfT);
		} catch (Exception ex) {
			throw new Exception(ex);
		}
	}

	public <T> T fromJson(String json, Type typeOfT) throws Exception {
		try {
			if (json.isEmpty()) {
				return null;
			}
			GsonBuilder gsonbuilder = new GsonBuilder();
			Gson gson = gsonbuilder.create();
			try {
				return gson.fromJson(json, typeOfT);
			} catch (Exception ex) {
				// A parse failure is logged with the JSON text and target type as the tag and the
				// error as the message, then null is returned; only a null json, failing in
				// isEmpty, reaches the outer catch.
				Log.e(json + " 无法转换为 " + typeOfT.toString() + " 对象!", ex.toString());
			}
			return null;
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	public <T> T fromJsonTypeToken(String json, TypeToken<T> typetoken) throws Exception {
		if (json.isEmpty()) {
			return null;
		}
		GsonBuilder gsonbuilder = new GsonBuilder();
		Gson gson = gsonbuilder.create();
		try {
			return gson.fromJson(json, typetoken.getType());
		} catch (Exception ex) {
			throw new Exception(ex);
		}
	}

	private Gson getGson() {
		if (mGson == null) {
			mGson = new Gson();
		}
		return mGson;
	}
}
