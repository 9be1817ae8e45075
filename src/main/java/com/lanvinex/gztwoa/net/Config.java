/*
 * Holds server endpoint constants and builds the URLs the app opens or requests. Most endpoints
 * are REQUEST_URL plus a controller/action path, while page and upload URLs are built on
 * SERVER_URL. Each URL builder fetches an unlock token from RequestFactory and falls back to an
 * empty token if that throws. It also reads the login id stored under GZTWOA_nTokenId through
 * UserInfo_SF_Util, which yields 0 when nothing has been stored. isNeedShow and isNeedReLogin
 * inspect a given URL to decide whether a navigation bar is shown and to extract a server error
 * message.
 */
package com.lanvinex.gztwoa.net;

import android.content.Context;
import android.text.TextUtils;

import com.melneza.R;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

public class Config {
    public static final int APP_ID_GZ = 1;
    public static final int APP_ID_HZ = 28;
    private static final String SERVER = "10.0.2.17";// 内网
    public static final String FRIENDID = "nFriendID";
    public static final String SERVER_EXTRANET = "api.example";// 公网
    public static final String REQUEST_URL = "https://"
            + SERVER_EXTRANET + "/MobileApi/";
    public static final String SERVER_URL = "https://" + SERVER_EXTRANET
            + "/Mobile/";
    public static final String UfunLogin = "https://sso.example/portal/login";// ufun登录接口
    public static final String SERVER_GUIWEN = "10.0.3.40";

    public static final String LocalLogin = REQUEST_URL + "User/locallogin";// 本地登录接口
    public static final String Register = REQUEST_URL + "User/register";// 本地注册接口
    public static final String GetContactListUrl = REQUEST_URL
            + "Friend/friendlist";// 好友列表
    public static final String GetRecommendfriend = REQUEST_URL
            + "Friend/recommendfriend";// 推荐好友
    public static final String GetSetclusterUrl = REQUEST_URL
            + "Cluster/setcluster";// 添加或更新集群
    public static final String GetClusterlist = REQUEST_URL
            + "Cluster/getclusterlist";// 我的集群列表
    public static final String GetQSTW = SERVER_URL + "my/work";
    public static final String GetClusterUserList = REQUEST_URL
            + "Cluster/getclusteruserlist";// 群成员列表
    public static final String SetMember = REQUEST_URL
            + "Cluster/setclustermember";// 群成员添加或删除
    public static final String GetFriendInfo = REQUEST_URL
            + "Friend/friendinfo";
    public static final String GetCardInfo = REQUEST_URL
            + "Friend/memberinfo";
    public static final String AddFriend = REQUEST_URL + "Friend/addfriend";// 添加好友
    public static final String DelFriend = REQUEST_URL + "Friend/delfriend";// 删除好友
    public static final String UpdateCluster = REQUEST_URL
            + "Cluster/updatecluster";// 更新设置集群信息
    public static final String UpdateClusterMember = REQUEST_URL
            + "Cluster/updateclustermember";// 更新群成员信息
    public static final String SearchUsers = REQUEST_URL + "Friend/search";// 搜索用户
    public static final String GetPassword = REQUEST_URL + "User/getpassword";// 找回密码
    public static final String GetBanner = REQUEST_URL + "App/getbanner";// 首页轮播图片

    public static final String TransfreFile = REQUEST_URL + "File/transfre";//文件转发


    /******************************* 团属通讯录 ***********************************/
    public static final String GetLeaguecadreList = REQUEST_URL
            + "Address/leaguecadrelist";
    public static final String GetLeaguecommissionerlist = REQUEST_URL
            + "Address/leaguecommissionerlist";
    public static final String GetLeaguememberList = REQUEST_URL
            + "Address/leaguememberlist";

    public static final String GetLeaguemerberInfo = REQUEST_URL
            + "User/getleaguemerberinfo";
    public static final String GetleagueList = REQUEST_URL
            + "Address/leaguelist";// 我的团组织
    public static final String GetAddresslist = REQUEST_URL
            + "Address/addresslist";// 常用联系人
    public static final String GetAddressgrouplist = REQUEST_URL
            + "Address/addressgrouplist";// 常用联系群组列表
    public static final String GetAddressgroup = REQUEST_URL
            + "Address/addressgroup";// 群组详细信息

    /*******************************************************************/

    public static final String GetSubscribeInfo = REQUEST_URL
            + "Subscribe/getsubscribeinfo";// 订阅信息
    public static final String SearchSubscribe = REQUEST_URL
            + "Subscribe/search";
    public static final String GetMySubscribe = REQUEST_URL
            + "Subscribe/mysubscribe";
    public static final String DelSubscribe = REQUEST_URL
            + "Subscribe/delsubscribe";
    public static final String AddSubscribe = REQUEST_URL
            + "Subscribe/addsubscribe";
    public static final String GetSubscribeNews = REQUEST_URL + "Subscribe/news";
    public static final String GetNewsUpdate = REQUEST_URL + "Subscribe/getnewsupdate";

    public static final String QRCODE_CMD = "cmd:";
    public static final String QRCODE_WEB = "http:";

    /**
     * As strType for getUrl, TYPE_MY would give SERVER_URL +
     * "my/index?loginid=...&logintoken=...&isshow=1".
     */
    public static final String TYPE_APP = "app";
    public static final String TYPE_FRIEND = "friend";
    public static final String TYPE_LEAGUE = "league";
    public static final String TYPE_CHAT = "chat";
    public static final String TYPE_MY = "my";

    public static final String getUrl(Context mContext, String strType) {
        String strUnLockToken = "";
        // If the token lookup throws, the stack trace is printed and the URL is still built with
        // an empty logintoken value.
        try {
            strUnLockToken = RequestFactory.getUN_LOCK_CORETOKEN(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: strType "friend", stored id 42 and token "t" give SERVER_URL +
        // "friend/index?loginid=42&logintoken=t&isshow=1".
        return SERVER_URL + strType + "/index" + "?loginid=" + UserInfo_SF_Util.getInt(mContext, R.string.GZTWOA_nTokenId) + "&logintoken=" + strUnLockToken + "&isshow=1";
    }

    public static final String appendUrl(Context mContext) {
        String strUnLockToken = "";
        try {
            strUnLockToken = RequestFactory.getUN_LOCK_CORETOKEN(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result starts with "&", so it only fits after a URL that already has a "?" query
        // part.
        return "&logintoken=" + strUnLockToken + "&loginid=" + UserInfo_SF_Util.getInt(mContext, R.string.GZTWOA_nTokenId);
    }

    public static final String appendChatUrl(Context mContext, int nFriendID) {
        String strUnLockToken = "";
        try {
            strUnLockToken = RequestFactory.getUN_LOCK_CORETOKEN(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // %s on an int prints its decimal value; because of ishidenav=1, isNeedShow returns false
        // for this URL.
        return SERVER_URL + String.format(Locale.getDefault(), "Chat/chat?ishidenav=1&fuserid=%s&loginid=%s&logintoken=%s", nFriendID, UserInfo_SF_Util.getInt(mContext, R.string.GZTWOA_nTokenId), strUnLockToken);
    }

    /**
     * 获取上传url
     *
     * @param strMethod
     * @return
     */
    public static final String getUploadUrl(Context mContext, String strMethod) {
        String strUnLockToken = "";
        try {
            strUnLockToken = RequestFactory.getUN_LOCK_CORETOKEN(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike getRequestUrl, this appends the login id and token as a query string, so
        // strMethod must not already contain a "?" query.
        return SERVER_URL + "Api/" + strMethod + "?loginid=" + UserInfo_SF_Util.getInt(mContext, R.string.GZTWOA_nTokenId) + "&logintoken=" + strUnLockToken;
    }

    /**
     * The check is case-insensitive: it returns true for a null or empty url and returns false
     * only when the url contains ishidenav=1 or ishide=1. For example, "...Chat/chat?isHideNav=1"
     * gives false.
     */
    public static final boolean isNeedShow(String url) {
        boolean isNeed = true;
        if (!TextUtils.isEmpty(url)) {
            String urlTemp = url.toLowerCase();
            if (urlTemp.contains("ishidenav=1") || urlTemp.contains("ishide=1")) {
                isNeed = false;
            }
        }
        return isNeed;
    }

    public static final String isNeedReLogin(String url) {
        String strResult = "";
        if (!TextUtils.isEmpty(url)) {
            String urlTemp = url.toLowerCase();
            // The path is matched after lowercasing, and the extracted message is taken from that
            // lowercased copy, so it comes back in lower case.
            if (urlTemp.contains("/mobile/mobile/showerror?message=")) {
                try {
                    // start is the index just after the first "=" anywhere in the URL. Example:
                    // ".../mobile/mobile/showerror?message=abc%20d&x=1" puts start at "a" and end
                    // at "&", and the result is "abc d".
                    int start = urlTemp.indexOf("=") + 1;
                    int end = urlTemp.indexOf("&", start);
                    // message 为最后一个参数时取到末尾
                    if (end < 0) {
                        end = urlTemp.length();
                    }
                    // URLDecoder turns "+" into a space and %XX escapes into UTF-8 text; a
                    // malformed escape throws IllegalArgumentException, which this catch does not
                    // handle.
                    strResult = URLDecoder.decode(urlTemp.substring(start, end), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns "" when the url is empty or is not a showerror page.
        return strResult;
    }

    public static final String getRequestUrl(Context mContext, String strMethod) {
        // No login id or token is added here, unlike getUploadUrl.
        return SERVER_URL + "Api/" + strMethod;
    }
}
