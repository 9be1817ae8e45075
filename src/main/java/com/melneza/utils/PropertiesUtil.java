/*
 * Looks up one key in a properties file stored as a raw resource, reloading the file on each call.
 */
package com.melneza.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
	
	public static String readData(Context context, String strKey, int nResId)
	{
		String  strValue = null;
		Properties props = new Properties();
		 try 
		 {
	            InputStream in= new BufferedInputStream (context.getResources().openRawResource(nResId));
	            props.load(in);
	            // Returns null when the key is absent; any error while opening or loading is
	            // printed and also yields null.
	            strValue = props.getProperty(strKey);
	            in.close();
	      } 
		 catch (Exception e)
	      {
	            e.printStackTrace();
	      }
	      return strValue;
	}
}
