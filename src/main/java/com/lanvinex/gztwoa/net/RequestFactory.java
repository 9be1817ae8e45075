/*
 * Builds signed Volley POST requests and sends multipart file uploads to a server that
 * authenticates with header tokens and a per-request MD5 signature. withoutEncryption and
 * sendRequest both get their headers from getHeaderMap. sendRequest also runs encryptionParams,
 * which adds strHash, nTokenID and T to the caller's parameter map. upLoadFile signs its
 * parameters the same way but writes the multipart body itself over HttpURLConnection and returns
 * the response text. Credentials are read through UserInfo_SF_Util into static fields shared by
 * all callers, and cleanCache resets those fields together with the stored user info.
 */
package com.lanvinex.gztwoa.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.melneza.R;
import com.melneza.model.UploadFile;
import com.melneza.utils.PhoneStateUtil;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.net.encryption.AES256Cipher;
import com.lanvinex.gztwoa.net.encryption.Md5Encode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 使用volley封装的请求框架
 */
public class RequestFactory {
	private static String SALT = null;// 盐值
	private static String VERSION = null;// 请求头中的版本号
	private static String UID = null;// 请求头的用户ID
	private static String TOKENID = null;// 请求头的令牌ID
	private static String TOKEN = null;// 请求头的令牌
	private static String CORETOKEN = null;// 加密的核心令牌
	/**
	 * Recomputed on every getUN_LOCK_CORETOKEN call, so it only holds the last decrypted value.
	 */
	private static String UN_LOCK_CORETOKEN = null;// 解密后的CORETOKEN
	private static String PSW = null;// 用户密码
	private static String IMEI = null;// 设备IMEI
	/**
	 * Zero means not yet loaded, so a stored difference of exactly zero is read again from
	 * preferences on every call.
	 */
	private static long TIME_DIFFERENCE = 0;// 与服务器的时间差（秒）
	/**
	 * Public and mutable; in this class it is applied only as the connect timeout in upLoadFile.
	 */
	public static int TIME_OUT = 10 * 1000;// 请求超时时长

	/**
	 * 不需要加密请求 用来请求无需用户验证的服务器接口
	 * 
	 * @param mContext
	 *            上下文对象
	 * @param strUrl
	 *            请求的服务器接口地址
	 * @param clazz
	 *            返回的JavaBean
	 * @param successlistener
	 *            服务器返回正确信息时接收的listener参数
	 * @param errorListener
	 *            服务器返回错误信息时接收的listener参数
	 */
	@SuppressWarnings("deprecation")
	public static <T> HttpRequest4Zun1<T> withoutEncryption(Context mContext, String strUrl, Class<T> clazz,
		TreeMap<String, String> paramsMap, Response.Listener<T> successlistener, Response.ErrorListener errorListener) {

		// Passing false leaves UID, TOKEN and TOKENID out of the headers, and the parameter map is
		// sent as given, with no signature added.
		TreeMap<String, String> headerMap = getHeaderMap(mContext, false);// 准备请求头参数

		// 发送的请求
		HttpRequest4Zun1<T> request4Zun1 =
			new HttpRequest4Zun1<T>(Method.POST, strUrl, headerMap, paramsMap, clazz, successlistener, errorListener);

		return request4Zun1;
	}

	/**
	 * 带有加密的请求 用来发送需要用户验证的服务器请求
	 * 
	 * @param mContext
	 *            上下文对象
	 * @param strUrl
	 *            请求的服务器接口地址
	 * @param clazz
	 *            返回的JavaBean
	 * @param listener
	 *            服务器返回正确信息时接收的listener参数
	 * @param errorListener
	 *            服务器返回错误信息时接收的listener参数
	 * @return 生成的请求对象
	 */
	@SuppressWarnings("deprecation")
	public static <T> HttpRequest4Zun1<T> sendRequest(Context mContext, String strUrl, Class<T> clazz,
		TreeMap<String, String> paramsMap, Response.Listener<T> listener, Response.ErrorListener errorListener) {

		// Passing true adds UID, TOKEN and TOKENID to the common headers.
		TreeMap<String, String> headerMap = getHeaderMap(mContext, true);// 准备请求头参数

		// 配置请求参数
		if (paramsMap == null)
			paramsMap = new TreeMap<String, String>();// 防止空指针

		// Mutates the caller's map. A map reused from an earlier call already holds strHash,
		// nTokenID and T, and those entries are then signed as ordinary parameters.
		encryptionParams(mContext, paramsMap);// 参数加密处理

		// 生成需要的request对象
		HttpRequest4Zun1<T> request4Zun1 =
			new HttpRequest4Zun1<T>(Method.POST, strUrl, headerMap, paramsMap, clazz, listener, errorListener);

		return request4Zun1;
	}

	/**
	 * 文件上传
	 * 
	 * @return 服务器返回内容或错误信息
	 */
	public static String upLoadFile(Context mContext, String strUrl, TreeMap<String, String> paramsMap,
		List<UploadFile> uploadFiles) {
		// Stays null when the response code is not 200 or the content encoding is neither absent
		// nor gzip.
		String strResult = null;
		// 需要请求的URL
		StringBuffer sb = new StringBuffer();
		sb.append(strUrl);
		String strRequestUrl = sb.toString();

		// 配置请求参数
		if (paramsMap == null)
			paramsMap = new TreeMap<String, String>();

		encryptionParams(mContext, paramsMap);// 参数加密处理

		String end = "\r\n";
		String twoHyphens = "--";
		// A fresh random boundary per upload separates the multipart parts.
		String boundary = UUID.randomUUID().toString();

		DataOutputStream ds = null;
		InputStream is = null;
		InputStream fStream = null;
		HttpURLConnection con = null;

		try {

			// 服务器请求参数加载
			con = (HttpURLConnection)new URL(strRequestUrl).openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setConnectTimeout(TIME_OUT);// 连接超时
			// Set directly on the connection, so this request carries no Version or APPID header,
			// unlike those built by getHeaderMap.
			con.setRequestProperty("TIME", getTime(mContext));// TIME
			con.setRequestProperty("UID", getUID(mContext));// UID
			con.setRequestProperty("TOKENID", getTOKENID(mContext));// TOKENID
			con.setRequestProperty("TOKEN", getTOKEN(mContext));// TOKEN
			con.setRequestProperty("Accept-Encoding", "gzip");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			ds = new DataOutputStream(con.getOutputStream());

			// 写参数头
			StringBuffer paramsBuffer = new StringBuffer();
			// 发送参数
			for (Map.Entry<String, String> entry : paramsMap.entrySet()) {

				// Each parameter part is written as "--boundary\r\n", the disposition line with a
				// blank line, the UTF-8 value bytes and "\r\n"; writeBytes keeps only the low byte
				// of each char, so keys must be ASCII.
				paramsBuffer.append(String.format("Content-Disposition: form-data; name=\"%s\"\r\n\r\n", entry.getKey()));
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes(paramsBuffer.toString());
				// A null value, which encryptionParams skips but leaves in the map, throws
				// NullPointerException here, and no catch below handles it.
				byte[] paramBytes = entry.getValue().getBytes(Charset.forName("UTF-8"));
				ds.write(paramBytes);
				ds.writeBytes(end);
				paramsBuffer.delete(0, paramsBuffer.length());// 清除数据
			}

			// 发送文件
			for (UploadFile file : uploadFiles) {

				ds.writeBytes(twoHyphens + boundary + end);
				// The file part header has no Content-Type line; the raw bytes follow the blank
				// line.
				ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + file.getStrName() + "\"; filename=\""
					+ file.getStrFileName() + "\"" + end);
				ds.writeBytes(end);

				/* 设置byte的大小 */
				int bufferSize = 1024;
				byte buffer[] = new byte[bufferSize];

				fStream = new ByteArrayInputStream(file.getFileBytes());
				int length = 0;

				/* 从文件读取数据到byte数组 */
				while ((length = fStream.read(buffer)) != -1) {
					/* 添加文件到ds数据流 */
					ds.write(buffer, 0, length);

				}

				ds.writeBytes(end);
			}
			// The closing delimiter is the boundary with "--" on both sides.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

			// 把数据传输到服务端
			ds.flush();
			con.getOutputStream().flush();

			is = con.getInputStream();
			int ch;
			int nServerState = con.getResponseCode();
			if (nServerState == HttpStatus.SC_OK) {// 返回200时写入正确返回值
				String contentEncoding = con.getContentEncoding();
				// With no encoding, the body is read one byte at a time and decoded as UTF-8.
				if (null == contentEncoding) {
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					while ((ch = is.read()) != -1) {
						b.write(ch);
					}

					strResult = b.toString("UTF-8");
				}
				else if (contentEncoding.equals("gzip")) {// GZIP压缩解压
					byte buffer[] = new byte[1024];
					int ret = 0;
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					while ((ret = is.read(buffer)) != -1) {
						bos.write(buffer, 0, ret);
					}

					byte[] outByte = bos.toByteArray();
					// An empty gzip body returns null at once; the finally block still closes the
					// streams.
					if (null == outByte || 0 == outByte.length)
						return null;

					// try to decompression
					bos = new ByteArrayOutputStream();

					ByteArrayInputStream bis = new ByteArrayInputStream(outByte);
					GZIPInputStream gzip;
					try {
						gzip = new GZIPInputStream(bis);
						byte[] buf = new byte[256];
						int num = -1;
						while ((num = gzip.read(buf)) >= 0) {
							bos.write(buf, 0, num);
						}
					}
					catch (IOException e) {
						e.printStackTrace();
					}

					// Decoded with the platform default charset.
					strResult = bos.toString();
				}

			}

			// 关闭
			ds.close();
			is.close();
			if (null != fStream)
				fStream.close();
			con.disconnect();

		}
		catch (ConnectTimeoutException e) {
			// Each catch replaces the result with a fixed string, so an exception never yields
			// null.
			strResult = "\ufffd\ufffd\ufffd\ufffd\u02b1";
			e.printStackTrace();
		}
		catch (ClientProtocolException e) {
			strResult = "\ufffd\ufffd\ufffd\u04f3\ufffd\u02b1";
			e.printStackTrace();
		}
		catch (IOException e) {
			strResult = "\ufffd\ufffd\ufffd\ufffd\u03ff\ufffd";
			e.printStackTrace();
		}
		finally {
			// Runs on every path and closes the streams again after the normal close above.
			try {
				if (null != ds)
					ds.close();

				if (null != is)
					is.close();

				if (null != fStream)
					fStream.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return strResult;
	}

	/**
	 * 准备请求头参数
	 * 
	 * @param mContext
	 *            上下文对象
	 * @param bLogined
	 *            是否附带用户验证信息
	 */
	private static TreeMap<String, String> getHeaderMap(Context mContext, boolean bLogined) {
		// TreeMap keeps the header names sorted.
		TreeMap<String, String> headerMap = new TreeMap<String, String>();
		String strVersion = getVersion(mContext);
		headerMap.put("Version", strVersion);// VERSION
		String TIME = getTime(mContext);
		headerMap.put("TIME", TIME);// TIME
		headerMap.put("Accept-Encoding", "gzip");// 表明可接受压缩格式
		headerMap.put("APPID", "1");

		if (bLogined) {
			headerMap.put("UID", getUID(mContext));// UID
			headerMap.put("TOKEN", getTOKEN(mContext));// TOKEN
			headerMap.put("TOKENID", getTOKENID(mContext));// TOKENID
		}

		return headerMap;
	}

	/**
	 * 参数加密处理
	 * 
	 * @param mContext
	 *            上下文对象
	 * @param paramsMap
	 *            请求参数，签名结果会写回其中
	 */
	private static void encryptionParams(Context mContext, TreeMap<String, String> paramsMap) {
		// Builds the signed text as TOKENID + decrypted core token + T + UID +
		// key=urlEncoded(value) pairs joined by "&" in TreeMap key order. For example, TOKENID 7,
		// core token "c", T 100, UID 3 and {a=1,b=2} give "7c1003a=1&b=2", which is then hashed.
		StringBuffer sb = new StringBuffer();

		sb.append(getTOKENID(mContext));

		try {
			// If decryption throws, nothing is appended and the request is still signed without
			// the core token.
			sb.append(getUN_LOCK_CORETOKEN(mContext));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		String T = getTime(mContext);
		sb.append(T);

		sb.append(getUID(mContext));

		int nIndex = 0;
		for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();

			// Null or empty values are left out of the signature but stay in the map and are still
			// sent.
			if (null == value || "".equals(value)) {
				nIndex++;
				continue;
			}

			sb.append(key).append("=");
			sb.append(StringEnCodeUtil.urlEncode(value));// URL编码UTF-8

			// The separator is decided by position, so a skipped last entry leaves a trailing "&".
			// With {a=1,b=""}, "a=1&" is built and then trimmed by the check below.
			if (nIndex + 1 < paramsMap.size()) {
				sb.append("&");
			}

			nIndex++;
		}

		String strAppend = sb.toString();

		if (strAppend.endsWith("&"))
			strAppend = strAppend.substring(0, strAppend.length() - 1);

		String strHash = Md5Encode.generatePassword(strAppend);
		// These three entries are added after hashing, so they are sent but not signed.
		paramsMap.put("strHash", strHash);// 签名
		paramsMap.put("nTokenID", getTOKENID(mContext));
		paramsMap.put("T", T);
		// Logged at error level on every signed request.
		Log.e("encryptionParams", "nTokenID=" + getTOKENID(mContext) + "     T|=" + T);
	}

	// 以下为获得参数方法
	private static String getVersion(Context mContext) {
		// Cached after the first call as "Android_" plus the version name, e.g. "Android_1.2".
		if (null == VERSION || "".equals(VERSION)) {
			String version = PhoneStateUtil.getVersionName(mContext);
			StringBuffer sfb = new StringBuffer();
			sfb.append("Android_").append(version);
			VERSION = sfb.toString();
		}
		return VERSION;
	}

	/**
	 * 清空缓存
	 */
	public static void cleanCache(Context mContext) {
		// After this reset, every getter reads from preferences again.
		SALT = null;
		VERSION = null;
		UID = null;
		TOKENID = null;
		TOKEN = null;
		CORETOKEN = null;
		UN_LOCK_CORETOKEN = null;
		PSW = null;
		IMEI = null;
		TIME_DIFFERENCE = 0;
		UserInfo_SF_Util.clean(mContext);
	}

	public static String getTime(Context mContext) {
		String strResult = null;
		{
			// Local epoch seconds shifted by the stored server difference, e.g. 1000 + 5 gives
			// "1005".
			long lCurrectTime = System.currentTimeMillis() / 1000;
			strResult = Long.toString(lCurrectTime + getTIME_DIFFERENCE(mContext));
		}
		return strResult;
	}

	public static String getUID(Context mContext) {
		// UID, TOKENID, TOKEN and CORETOKEN are read again from preferences on every call, so
		// these fields are not used as caches.
		UID = String.valueOf(UserInfo_SF_Util.getInt(mContext, R.string.GZTWOA_nUserId));
		return UID;
	}

	public static String getTOKENID(Context mContext) {
		TOKENID = String.valueOf(UserInfo_SF_Util.getInt(mContext, R.string.GZTWOA_nTokenId));
		return TOKENID;
	}

	public static String getTOKEN(Context mContext) {
		// String.valueOf turns a null stored value into the text "null".
		TOKEN = String.valueOf(UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_strToken));
		return TOKEN;
	}

	public static String getCORETOKEN(Context mContext) {
		CORETOKEN = String.valueOf(UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_strCoreToken));
		return CORETOKEN;
	}

	public static String getUN_LOCK_CORETOKEN(Context mContext) throws InvalidKeyException,
		UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException,
		InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		// For third-party logins, strKey is first decrypted with strThirdKey, and that result is
		// the key for the core token; otherwise the stored password is the key.
		if (UserInfo_SF_Util.getBoolean(mContext, R.string.GZTWOA_isThird)) {
			UN_LOCK_CORETOKEN =
				AES256Cipher.AES_Decode(
					getCORETOKEN(mContext),
					AES256Cipher.AES_Decode(UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_strKey),
						UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_strThirdKey)));
		}
		else
			UN_LOCK_CORETOKEN = AES256Cipher.AES_Decode(getCORETOKEN(mContext), getPSW(mContext));

		return UN_LOCK_CORETOKEN;
	}

	public static String getPSW(Context mContext) {
		// Cached once; a later change to the stored password is not seen until cleanCache runs.
		if (null == PSW)
			PSW = String.valueOf(UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_strPsw));
		return PSW;
	}

	public static long getTIME_DIFFERENCE(Context mContext) {
		if (0 == TIME_DIFFERENCE)
			TIME_DIFFERENCE = UserInfo_SF_Util.getLong(mContext, R.string.GZTWOA_lTime);
		return TIME_DIFFERENCE;
	}

	public static String getSALT(Context mContext) {
		// Cached on first use until cleanCache, like PSW.
		if (null == SALT)
			SALT = String.valueOf(UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_strSalt));
		return SALT;
	}

	public static String getIMEI(Context mContext) {
		// Read from the device once and kept until cleanCache.
		if (null == IMEI)
			IMEI = PhoneStateUtil.getIMEI(mContext);
		return IMEI;
	}

}
