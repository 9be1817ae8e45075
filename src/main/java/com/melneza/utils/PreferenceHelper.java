/*
 * Wraps one SharedPreferences file and its Editor for reading and writing typed values. Getters
 * return null, false or 0 for a missing key unless a default is given. Plain put and remove
 * methods commit at once. The Delay variants only stage changes on this instance's editor, and
 * those changes become stored and readable after commit() or the next committing call.
 */
package com.melneza.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PreferenceHelper {
	private SharedPreferences m_SharedPreferences;
	private SharedPreferences.Editor m_Editor;
	
	/**
	 * The file name is a static shared by all instances; a non-empty name passed to any
	 * constructor replaces it.
	 */
	private static int MODE = Context.MODE_PRIVATE;
	private static String PREFERENCE_NAME = "appref.preference";

	private static Map<String,SharedPreferences> mapPreferenceList = null;
	
	public PreferenceHelper(Context context, String strPreferenceName) {
		if(m_SharedPreferences == null)
		{
			mapPreferenceList = new HashMap<String,SharedPreferences>();
		}
		if(strPreferenceName != null && !strPreferenceName.isEmpty())
		{
			PREFERENCE_NAME = strPreferenceName;
		}
		if(!mapPreferenceList.containsKey(strPreferenceName))
		{
			// Opens by PREFERENCE_NAME, not the argument, so a null or empty name reopens the last
			// non-empty name given to any instance, or appref.preference if none was given.
			SharedPreferences pre = context.getSharedPreferences(PREFERENCE_NAME, MODE);
			mapPreferenceList.put(strPreferenceName, pre);
			m_SharedPreferences = pre;

			// One editor per instance: edits staged through Delay calls live here and are not
			// shared with other instances' editors.
			m_Editor = m_SharedPreferences.edit();
		}
		else
		{
			m_SharedPreferences = mapPreferenceList.get(strPreferenceName);
			m_Editor = m_SharedPreferences.edit();
		}
	}
	public String getString(String strKeyName)
	{
		return m_SharedPreferences.getString(strKeyName, null);
	}
	public String getString(String strKeyName, String strDefaultValue)
	{
		return m_SharedPreferences.getString(strKeyName, strDefaultValue);
	}
	public boolean getBoolean(String strKeyName)
	{
		return m_SharedPreferences.getBoolean(strKeyName, false);
	}
	public boolean getBoolean(String strKeyName, boolean boolDefaultValue)
	{
		return m_SharedPreferences.getBoolean(strKeyName, boolDefaultValue);
	}
	public Integer getInt(String strKeyName)
	{
		return m_SharedPreferences.getInt(strKeyName, 0);
	}
	public Long getLong(String strKeyName)
	{
		return m_SharedPreferences.getLong(strKeyName, 0);
	}
	public Float getFloat(String strKeyName)
	{
		return m_SharedPreferences.getFloat(strKeyName, 0);
	}
	public Map<String, ?> getAll()
	{
		return m_SharedPreferences.getAll();
	}
	public void putString(String strKeyName, String strValue)
	{
		m_Editor.putString(strKeyName, strValue);
		// commit() writes synchronously before returning; its success flag is not passed back to
		// the caller.
		m_Editor.commit();
	}
	public void putStringDelay(String strKeyName, String strValue)
	{
		m_Editor.putString(strKeyName, strValue);
	}
	public void putBoolean(String strKeyName, boolean boolValue)
	{
		m_Editor.putBoolean(strKeyName, boolValue);
		m_Editor.commit();
	}
	public void putBooleanDelay(String strKeyName, boolean boolValue)
	{
		m_Editor.putBoolean(strKeyName, boolValue);
	}
	public void putInt(String strKeyName, Integer nValue)
	{
		// A null Integer is unboxed here and throws NullPointerException; the same holds for
		// putLong and putFloat.
		m_Editor.putInt(strKeyName, nValue);
		m_Editor.commit();
	}
	public void putIntDelay(String strKeyName, Integer nValue)
	{
		m_Editor.putInt(strKeyName, nValue);
	}
	public void putLong(String strKeyName, Long nValue)
	{
		m_Editor.putLong(strKeyName, nValue);
		m_Editor.commit();
	}
	public void putLongDelay(String strKeyName, Long nValue)
	{
		m_Editor.putLong(strKeyName, nValue);
	}
	public void putFloat(String strKeyName, Float nValue)
	{
		m_Editor.putFloat(strKeyName, nValue);
		m_Editor.commit();
	}
	public void putFloatDelay(String strKeyName, Float nValue)
	{
		m_Editor.putFloat(strKeyName, nValue);
	}
	public void remove(String strKeyName)
	{
		m_Editor.remove(strKeyName);
		m_Editor.commit();
	}
	public void removeDelay(String strKeyName)
	{
		m_Editor.remove(strKeyName);
	}
	public int getCount() {
		// Counts only committed entries; values staged by Delay calls are not included until
		// commit().
		return getAll().size();
	}

	public boolean isEmpty() {
		return getAll().isEmpty();
	}
	public void commit() {
		m_Editor.commit();
	}
	public void clear() {
		// Under the Editor contract, clear is applied before the other edits in the same commit,
		// so values staged by earlier Delay calls are still written after the wipe.
		m_Editor.clear();
		m_Editor.commit();
	}
}
