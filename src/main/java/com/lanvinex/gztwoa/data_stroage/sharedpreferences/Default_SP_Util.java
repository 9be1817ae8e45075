/*
 * Stores two small values in private SharedPreferences files named by string resources: a
 * splash-page version string, which is checked against a caller's version, and the last login
 * name. Each method opens its file afresh and writes with commit(). Setters therefore block until
 * the write finishes and return whether it succeeded.
 */
package com.lanvinex.gztwoa.data_stroage.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.melneza.R;

public class Default_SP_Util {

    /**
     * 匹配欢迎页版本
     */
    public static boolean getSplashVersion(Context mContext, String strSplashVersion) {
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.SPLASH), Context.MODE_PRIVATE);
        String version = preferences.getString(mContext.getString(R.string.SPLASH_strVERSION), "");
        // A missing key reads as "", so on a fresh install any non-empty version gives false; a
        // null argument also gives false because equals(null) is false.
        return version.equals(strSplashVersion);
    }

    /**
     * 设置欢迎页版本
     */
    public static boolean setSplashVersion(Context mContext, String strSplashVersion) {
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.SPLASH), Context.MODE_PRIVATE);
        return preferences.edit().putString(mContext.getString(R.string.SPLASH_strVERSION), strSplashVersion).commit();
    }

    /**
     * 清除欢迎页版本
     */
    public static boolean clearSplashVersion(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.SPLASH), Context.MODE_PRIVATE);
        // clear() empties the whole SPLASH file, not only the version key.
        return preferences.edit().clear().commit();
    }

    /**
     * 设置登录的用户名
     */
    public static boolean putLoginName(Context mContext, String strLoginName) {
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.LAST_LOGIN_NAME), Context.MODE_PRIVATE);
        // The same resource string serves as both the file name and the key.
        return preferences.edit().putString(mContext.getString(R.string.LAST_LOGIN_NAME), strLoginName).commit();
    }

    /**
     * 获取登录的用户名
     */
    public static String getLoginName(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.LAST_LOGIN_NAME), Context.MODE_PRIVATE);
        // Returns "" when no name has been saved yet.
        return preferences.getString(mContext.getString(R.string.LAST_LOGIN_NAME), "");
    }

}
