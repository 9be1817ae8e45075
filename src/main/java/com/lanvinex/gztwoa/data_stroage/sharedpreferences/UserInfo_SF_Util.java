/*
 * Persists a user profile and assorted typed values into one private SharedPreferences file, keyed
 * by the text of string resource IDs. Every getter and setter first calls getInstance, which opens
 * the file on first use and caches the handle in a static field shared by all later calls.
 * localizeUserInfo spreads a UserInfo object over many keys through setString and setInt. Each
 * setter issues its own commit(), so every field is written synchronously and separately. When a
 * key is absent, getters return 0, "", false or null.
 */
package com.lanvinex.gztwoa.data_stroage.sharedpreferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.melneza.R;
import com.melneza.model.UserInfo;

import java.util.Set;

public class UserInfo_SF_Util {
    /**
     * Set lazily by getInstance and then reused; the methods below read this field directly, so
     * they must call getInstance before touching it.
     */
    private static SharedPreferences preferences;

    private static SharedPreferences getInstance(Context mContext) {
        // Only the first call opens the file; later calls return the cached handle whichever
        // Context they pass.
        if (null == preferences)
            preferences = mContext.getSharedPreferences(mContext.getString(R.string.GZTWOA), Context.MODE_PRIVATE);
        return preferences;
    }

    /**
     * 本地化用户信息
     */
    public static boolean localizeUserInfo(Context mContext, UserInfo info) {
        // The return value is ignored; the call only makes sure the cached handle exists before
        // the setters run.
        getInstance(mContext);
        // setString skips null and empty values, so a blank field in info leaves any previously
        // stored value for that key in place.
        setString(mContext, R.string.GZTWOA_USER_strRealName, info.getStrRealName());
        setString(mContext, R.string.GZTWOA_USER_strNickName, info.getStrNickName());
        // int fields are always written, including 0.
        setInt(mContext, R.string.GZTWOA_USER_nGender, info.getnGender());
        setString(mContext, R.string.GZTWOA_USER_strGender, info.getStrGender());
        setInt(mContext, R.string.GZTWOA_USER_nBirthday, info.getnBirthday());
        setString(mContext, R.string.GZTWOA_USER_strIdNum, info.getStrIDCard());

        setInt(mContext, R.string.GZTWOA_USER_nNationlityId, info.getnNationalityID());
        setString(mContext, R.string.GZTWOA_USER_strMobile, info.getStrMobile());
        setString(mContext, R.string.GZTWOA_USER_strNationlity, info.getStrNationality());
        setInt(mContext, R.string.GZTWOA_USER_nHometown, info.getnHomeTownID());
        setString(mContext, R.string.GZTWOA_USER_strHometown, info.getStrHomeTown());
        setInt(mContext, R.string.GZTWOA_USER_nEducationId, info.getnDegreeID());
        setString(mContext, R.string.GZTWOA_USER_strEducation, info.getStrDegree());
        setString(mContext, R.string.GZTWOA_USER_strUnit, info.getStrWorkUnit());
        setString(mContext, R.string.GZTWOA_USER_strAddress, info.getStrAddress());
        setInt(mContext, R.string.GZTWOA_USER_nAreaId, info.getnAreaID());
        setString(mContext, R.string.GZTWOA_USER_strArea, info.getStrArea());
        setString(mContext, R.string.GZTWOA_USER_strProfession, info.getStrPosition());
        setString(mContext, R.string.GZTWOA_USER_strEmail, info.getStrEmail());
        setString(mContext, R.string.GZTWOA_USER_strPhoto, info.getStrAvatar());
        return true;
    }

    /**
     * 清除用户信息
     */
    public static boolean clean(Context mContext) {
        getInstance(mContext);
        // clear() removes every key in the file, including ones not written by localizeUserInfo,
        // such as the GZTWOA_nTokenId value that Config reads through getInt.
        return preferences.edit().clear().commit();
    }

    /**
     * 获取 int
     */
    public static int getInt(Context mContext, int nResID) {
        getInstance(mContext);
        // The key is the text that nResID resolves to, not the number itself; an absent key gives
        // 0.
        return preferences.getInt(mContext.getString(nResID), 0);
    }

    /**
     * 获取 string
     */
    public static String getString(Context mContext, int nResID) {
        getInstance(mContext);
        return preferences.getString(mContext.getString(nResID), "");
    }

    /**
     * 获取 boolean
     */
    public static boolean getBoolean(Context mContext, int nResID) {
        getInstance(mContext);
        // An absent key gives false, which cannot be told apart from a stored false.
        return preferences.getBoolean(mContext.getString(nResID), false);
    }

    /**
     * 获取 long
     */
    public static long getLong(Context mContext, int nResID) {
        getInstance(mContext);
        return preferences.getLong(mContext.getString(nResID), 0);
    }

    /**
     * 获取 float
     */
    public static float getFloat(Context mContext, int nResID) {
        getInstance(mContext);
        return preferences.getFloat(mContext.getString(nResID), 0);
    }


    /**
     * 获取 StringSet
     */
    @SuppressLint("NewApi")
    public static Set<String> getStringSet(Context mContext, int nResID) {
        getInstance(mContext);
        // An absent key gives null rather than an empty set, so callers must check for null.
        return preferences.getStringSet(mContext.getString(nResID), null);
    }

    /**
     * 设置 int
     */
    public static boolean setInt(Context mContext, int nResID, int value) {
        getInstance(mContext);
        // commit() writes synchronously and returns false if the write fails.
        return preferences.edit().putInt(mContext.getString(nResID), value).commit();
    }

    /**
     * 设置 long
     */
    public static boolean setLong(Context mContext, int nResID, long value) {
        getInstance(mContext);
        return preferences.edit().putLong(mContext.getString(nResID), value).commit();
    }

    /**
     * 设置 float
     */
    public static boolean setFloat(Context mContext, int nResID, float value) {
        getInstance(mContext);
        return preferences.edit().putFloat(mContext.getString(nResID), value).commit();
    }


    /**
     * 设置 String，空值不保存
     */
    public static boolean setString(Context mContext, int nResID, String value) {
        // Null and "" are rejected before the handle is even fetched, and the method returns false
        // without changing anything, so this setter cannot blank out a key.
        if (null != value && !"".equals(value)) {
            getInstance(mContext);
            return preferences.edit().putString(mContext.getString(nResID), value).commit();
        }
        return false;
    }

    /**
     * 设置 boolean
     */
    public static boolean setBoolean(Context mContext, int nResID, boolean value) {
        getInstance(mContext);
        return preferences.edit().putBoolean(mContext.getString(nResID), value).commit();
    }

    /**
     * 设置 StringSet
     */
    @SuppressLint("NewApi")
    public static boolean setStringSet(Context mContext, int nResID,
                                       Set<String> value) {
        getInstance(mContext);
        return preferences.edit().putStringSet(mContext.getString(nResID), value).commit();
    }
}
