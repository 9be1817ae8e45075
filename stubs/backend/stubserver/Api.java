// Stand-in for the app's back-end, which cannot be had: request handlers, answering what the app's requests read.
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import stubserver.Store.*;

/** Request handlers of the back-end stand-in. */
final class Api {

	/** One parsed HTTP request. */
	static final class Req {
		String method, path, rawQuery;
		final Map<String, String> headers = new HashMap<>(); // lower-case names
		final Map<String, String> query = new LinkedHashMap<>();
		final Map<String, String> form = new LinkedHashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		byte[] body = new byte[0];

		String p(String name) {
			String v = form.get(name);
			return v != null ? v : query.get(name);
		}

		int i(String name) {
			return toInt(p(name), 0);
		}
	}

	/** One HTTP response. */
	static final class Resp {
		int status = 200;
		String type = "application/json; charset=utf-8", location, flag = "-";
		byte[] body = new byte[0];
	}

	/**
	 * Actions whose retried identical POST must get the first answer again (Volley retries once). Not user/edituserinfo
	 * and user/login: doing them twice does no harm, and the same edit or log-in again within one second sends an
	 * identical POST.
	 */
	private static final Set<String> REPLAYED = new LinkedHashSet<>(Arrays.asList("user/register", "user/getmobilecode",
			"api/getmobilecode", "user/getemailcode", "user/getpassword", "user/editpassword", "user/editmobile",
			"user/editemail", "user/thirdrelation", "user/locallogin", "api/sync_do", "friend/addfriend",
			"friend/delfriend", "cluster/setclustermember", "cluster/updatecluster", "cluster/updateclustermember",
			"subscribe/addsubscribe", "subscribe/delsubscribe", "app/privilege", "app/removeapp", "setting/updatepush"));

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private final Store st;
	private final BackendServer server;
	private final Map<String, Object[]> replay = new HashMap<>(); // key → {expiry ms, Resp}
	private final Map<Integer, Integer> recommended = new HashMap<>(); // user id → where the next recommendation batch starts

	Api(Store st, BackendServer server) {
		this.st = st;
		this.server = server;
	}

	Resp handle(Req r) {
		String path = r.path;
		try {
			if (path.startsWith("/MobileApi/") || path.startsWith("/Mobile/Api/")) {
				String[] seg = path.substring(path.startsWith("/MobileApi/") ? 11 : 12).split("/");
				String action = (path.startsWith("/MobileApi/") ? (seg[0] + "/" + (seg.length > 1 ? seg[1] : "")) : "api/" + seg[0])
						.toLowerCase();
				String key = REPLAYED.contains(action) ? r.method + r.path + "?" + r.rawQuery + "|" + r.headers.get("time") + "|"
						+ r.headers.get("uid") + "|" + r.headers.get("tokenid") + "|" + new String(r.body, StandardCharsets.ISO_8859_1) : null;
				synchronized (st) {
					long now = System.currentTimeMillis();
					replay.values().removeIf(v -> (Long) v[0] < now);
					if (key != null && replay.containsKey(key))
						return (Resp) replay.get(key)[1];
					Resp resp = json(api(action, r));
					if (key != null)
						replay.put(key, new Object[] { now + 60000, resp });
					return resp;
				}
			}
			if (path.equals("/member/login"))
				synchronized (st) {
					return json(ufunLogin(r));
				}
			if (path.startsWith("/files/")) {
				byte[] b;
				synchronized (st) {
					b = st.files.get(path.substring(7));
				}
				if (b == null)
					return html(404, "<h1>Not found</h1>");
				Resp resp = new Resp();
				resp.type = "image/jpeg";
				resp.body = b;
				return resp;
			}
			if (path.startsWith("/Mobile/"))
				synchronized (st) {
					return page(r);
				}
			return html(404, "<h1>Not found</h1>");
		} catch (RuntimeException e) {
			e.printStackTrace();
			return json(err("服务器错误: " + e));
		}
	}

	// ---------------------------------------------------------------- API dispatch

	private Map<String, Object> api(String action, Req r) {
		checkSignature(r);
		switch (action) {
		case "user/getsalt":
			return getsalt(r);
		case "user/login":
			return login(r);
		case "user/register":
			return register(r);
		case "user/getmobilecode":
		case "api/getmobilecode":
			return sendCode(r, r.p("strMobile"), true);
		case "user/getemailcode":
			return sendCode(r, r.p("strEmail"), false);
		case "user/getpassword":
			return getpassword(r);
		case "user/locallogin":
			return locallogin(r);
		case "api/sync_do":
			return syncDo(r);
		case "api/updateavatar": {
			Token t = tokenOf(r.query.get("loginid"), r.query.get("logintoken"));
			return t == null ? err("请重新登录") : updateAvatar(st.user(t.uid), r);
		}
		default:
		}
		User me = auth(r);
		if (me == null)
			return err("请重新登录");
		switch (action) {
		case "user/getuserinfo":
			return ok("Data", profile(me));
		case "user/edituserinfo":
			return edituserinfo(me, r);
		case "user/updateavatar":
			return updateAvatar(me, r);
		case "user/editpassword":
			if (!Crypto.md5(me.salt + s(r.p("strOldPwd"))).equals(me.hash))
				return err("原密码错误");
			if (s(r.p("strNewPwd")).isEmpty())
				return err("新密码不能为空");
			st.setPassword(me, r.p("strNewPwd"));
			return ok();
		case "user/editmobile": {
			String m = s(r.p("strMobile"));
			User other = st.userByMobile(m);
			if (other != null && other != me)
				return err("该手机号已被使用");
			if (!useCode(m, r.p("strCode")))
				return err("验证码错误");
			me.strMobile = m;
			return ok();
		}
		case "user/editemail":
			if (!useCode(s(r.p("strEmail")), r.p("strCode")))
				return err("验证码错误");
			me.strEmail = r.p("strEmail");
			return ok();
		case "user/thirdrelation":
			return thirdrelation(me, r);
		case "user/getleaguemerberinfo":
			return leagueMemberInfo(me);
		case "setting/updatepush":
			return ok();
		default:
		}
		if (action.startsWith("friend/"))
			return friend(action.substring(7), me, r);
		if (action.startsWith("cluster/"))
			return cluster(action.substring(8), me, r);
		if (action.startsWith("address/"))
			return address(action.substring(8), me, r);
		if (action.startsWith("subscribe/"))
			return subscribe(action.substring(10), me, r);
		if (action.startsWith("app/"))
			return app(action.substring(4), me, r);
		return err("未知接口 " + action);
	}

	// ---------------------------------------------------------------- session

	private Map<String, Object> getsalt(Req r) {
		User u = st.userByName(r.p("strUserName"));
		if (u == null)
			return err("用户不存在");
		return ok("Data", map("nUserID", u.nUserID, "strSalt", u.salt, "nTime", now()));
	}

	private Map<String, Object> login(Req r) {
		User u = st.user(r.i("nUserID"));
		if (u == null)
			return err("用户不存在");
		if (!passwordMatches(u, r.p("strPassWord"), toLong(r.headers.get("time"), now())))
			return err("密码错误");
		if (u.needConfirm) {
			String code = Crypto.randomHex(16);
			st.confirmCodes.put(code, u.nUserID);
			return map("nFlag", 2, "strCode", code, "strRealName", s(u.strRealName), "strIDCard", s(u.strIDCard));
		}
		return ok("Data", tokenBlock(u, st.newToken(u.nUserID), u.hash));
	}

	/** strPassWord = Md5(H + T), T ≈ header TIME ≈ server clock. */
	private boolean passwordMatches(User u, String given, long headerTime) {
		if (given == null)
			return false;
		long now = now();
		for (long d = -60; d <= 60; d++)
			if ((Math.abs(d) <= 10 && given.equalsIgnoreCase(Crypto.md5(u.hash + (headerTime + d))))
					|| given.equalsIgnoreCase(Crypto.md5(u.hash + (now + d))))
				return true;
		return false;
	}

	private Map<String, Object> tokenBlock(User u, Token t, String aesKey) {
		return map("nUserID", u.nUserID, "nTokenID", t.id, "strCoreToken", Crypto.aesEncode(t.core, aesKey), "strToken", t.token);
	}

	private Map<String, Object> register(Req r) {
		String mobile = s(r.p("strMobile")), nick = s(r.p("strNickName")), pw = s(r.p("strPassWord"));
		if (mobile.isEmpty() || nick.isEmpty() || pw.isEmpty())
			return err("手机号、昵称和密码不能为空");
		if (st.userByMobile(mobile) != null)
			return err("该手机号已注册");
		if (st.userByName(nick) != null)
			return err("该昵称已被使用");
		if (!useCode(mobile, r.p("strMobileCode")))
			return err("验证码错误");
		User u = new User();
		for (User o : st.d.users)
			u.nUserID = Math.max(u.nUserID, o.nUserID + 1);
		u.strMobile = mobile;
		u.strNickName = nick;
		u.strRealName = r.p("strRealName");
		u.strIDCard = r.p("strIDCard");
		st.setPassword(u, pw);
		st.d.users.add(u);
		Token t = st.newToken(u.nUserID);
		Map<String, Object> data = tokenBlock(u, t, u.hash);
		data.put("strSalt", u.salt);
		data.put("nTime", now());
		return ok("Data", data, "nLoginId", t.id, "strToken", t.token);
	}

	private Map<String, Object> sendCode(Req r, String to, boolean mobile) {
		if (to == null || to.isEmpty())
			return err(mobile ? "请输入手机号" : "请输入邮箱");
		String safe = s(r.p("strSafeCode"));
		long t = toLong(r.p("nTime"), toLong(r.p("T"), now()));
		boolean safeOk = false;
		for (long d = -5; d <= 5 && !safeOk; d++)
			safeOk = safe.equalsIgnoreCase(Crypto.md5(to + (t + d)));
		if (!safeOk)
			log("strSafeCode mismatch for " + to + " (accepted)");
		if ("getpassword".equals(r.p("strType")) && st.userByMobile(to) == null)
			return err("该手机号未注册");
		String code = Crypto.randomDigits(6);
		st.codes.put(to, code);
		System.out.println("[backend] " + (mobile ? "SMS" : "E-mail") + " code for " + to + ": " + code);
		return ok("nID", st.newId());
	}

	private boolean useCode(String to, String code) {
		if (code == null || to == null || !code.equals(st.codes.get(to)))
			return false;
		st.codes.remove(to);
		return true;
	}

	private Map<String, Object> getpassword(Req r) {
		String mobile = s(r.p("strMobile"));
		User u = st.userByMobile(mobile);
		if (u == null)
			return err("该手机号未注册");
		if (s(r.p("strPassWord")).isEmpty())
			return err("密码不能为空");
		if (!useCode(mobile, r.p("strMobileCode")))
			return err("验证码错误");
		st.setPassword(u, r.p("strPassWord"));
		return ok();
	}

	private Map<String, Object> locallogin(Req r) {
		String uid = s(r.p("strThirdUserID")), type = s(r.p("strThirdType")), k1 = s(r.p("strKey"));
		if (uid.isEmpty() || !k1.equalsIgnoreCase(Crypto.md5(uid + type)))
			return err("第三方账号校验失败");
		Integer bound = st.thirdBindings.get(type + ":" + uid);
		User u = bound == null ? null : st.user(bound);
		if (u == null)
			return ok("Third", map("strThirdType", type, "strThirdUserID", uid));
		String k = Crypto.randomHex(32);
		Map<String, Object> data = tokenBlock(u, st.newToken(u.nUserID), k);
		data.put("strKey", Crypto.aesEncode(k, Crypto.md5(k1)));
		return ok("Data", data);
	}

	private Map<String, Object> thirdrelation(User me, Req r) {
		String uid = s(r.p("strThirdUserID")), type = s(r.p("strThirdType"));
		if (r.i("nUserID") != me.nUserID)
			return err("只能绑定自己的账号");
		if (uid.isEmpty() || type.isEmpty())
			return err("第三方账号为空");
		Integer bound = st.thirdBindings.get(type + ":" + uid);
		if (bound != null && bound != me.nUserID)
			return err("该第三方账号已绑定其他用户");
		st.thirdBindings.put(type + ":" + uid, me.nUserID);
		return ok();
	}

	private Map<String, Object> syncDo(Req r) {
		Integer id = st.confirmCodes.get(s(r.p("strCode")));
		User u = id == null ? null : st.user(id);
		if (u == null)
			return err("请重新登录");
		String mobile = s(r.p("strMobile"));
		User other = st.userByMobile(mobile);
		if (other != null && other != u)
			return err("该手机号已被使用");
		if (s(r.p("strRealName")).isEmpty() || s(r.p("strIDCard")).isEmpty())
			return err("请填写姓名和身份证号");
		if (!useCode(mobile, r.p("strMobileCode")))
			return err("验证码错误");
		u.strMobile = mobile;
		u.strRealName = r.p("strRealName");
		u.strIDCard = r.p("strIDCard");
		u.needConfirm = false;
		st.confirmCodes.remove(r.p("strCode"));
		Token t = st.newToken(u.nUserID);
		return ok("nLoginId", t.id, "strToken", t.token);
	}

	private Map<String, Object> ufunLogin(Req r) {
		for (Ufun f : st.d.ufun)
			if (f.email.equalsIgnoreCase(s(r.p("email"))) && f.password.equals(r.p("password")))
				return map("error", "0", "userid", f.userid);
		return map("error", "1", "message", map("email", "账号或密码错误"));
	}

	/** Identifies the caller by header UID + TOKENID (or, after sync_do, UID + TOKEN). */
	private User auth(Req r) {
		int uid = toInt(r.headers.get("uid"), 0);
		Token t = st.tokens.get(toInt(r.headers.get("tokenid"), toInt(r.form.get("nTokenID"), 0)));
		if (t != null && t.uid == uid)
			return st.user(uid);
		String token = r.headers.get("token");
		for (Token x : st.tokens.values())
			if (x.uid == uid && x.token.equals(token))
				return st.user(uid);
		return null;
	}

	private Token tokenOf(String loginid, String logintoken) {
		Token t = st.tokens.get(toInt(loginid, 0));
		return t != null && t.core.equals(logintoken) ? t : null;
	}

	/** strHash is md5(nTokenID + the plain core token + T + uid + the other non-empty fields, sorted, as k=v&…); a mismatch is only logged. */
	private void checkSignature(Req r) {
		String hash = r.form.get("strHash");
		if (hash == null)
			return;
		String tid = r.headers.getOrDefault("tokenid", s(r.form.get("nTokenID"))), uid = r.headers.getOrDefault("uid", "0");
		String tt = s(r.form.get("T"));
		StringBuilder q = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(r.form).entrySet())
			if (!e.getKey().equals("strHash") && !e.getKey().equals("nTokenID") && !e.getKey().equals("T") && !s(e.getValue()).isEmpty())
				q.append(q.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(Crypto.urlEncode(e.getValue()));
		Token t = st.tokens.get(toInt(tid, 0));
		String core = t == null ? "" : t.core;
		if (!hash.equalsIgnoreCase(Crypto.md5(tid + core + tt + uid + q)) && !hash.equalsIgnoreCase(Crypto.md5(tid + tt + uid + q)))
			log("signature mismatch on " + r.path + " (accepted)");
		if (Math.abs(toLong(tt, now()) - now()) > 300)
			log("signature time off by more than 5 min on " + r.path + " (accepted)");
	}

	// ---------------------------------------------------------------- user data

	private Map<String, Object> profile(User u) {
		League l = st.league(u.nLeagueID);
		return map("nUserID", u.nUserID, "strNickName", s(u.strNickName), "strRealName", s(u.strRealName), "strMobile",
				s(u.strMobile), "strEmail", s(u.strEmail), "strAvatar", s(u.strAvatar), "nGender", u.nGender, "strGender",
				gender(u), "nBirthday", u.nBirthday, "strIDCard", s(u.strIDCard), "nNationalityID", u.nNationalityID,
				"strNationality", s(u.strNationality), "nHomeTownID", u.nHomeTownID, "strHomeTown", s(u.strHomeTown), "nDegreeID",
				u.nDegreeID, "strDegree", s(u.strDegree), "strDegreecn", s(u.strDegree), "strWorkUnit", s(u.strWorkUnit),
				"strAddress", s(u.strAddress), "nAreaID", u.nAreaID, "strArea", s(u.strArea), "strAreacn", s(u.strArea),
				"strPosition", s(u.strPosition), "nLeagueID", u.nLeagueID, "strLeagueName", l == null ? "" : l.strLeagueName,
				"strLeagueCode", l == null ? "" : l.strLeagueCode, "nRoleID", u.nRoleID, "strRoleCN", s(u.strRoleCN));
	}

	private static String gender(User u) {
		return u.nGender == 1 ? "男" : u.nGender == 2 ? "女" : "";
	}

	private Map<String, Object> edituserinfo(User me, Req r) {
		String nick = r.p("strNickName");
		if (nick != null) {
			User other = st.userByName(nick);
			if (nick.trim().isEmpty() || (other != null && other != me))
				return err("该昵称已被使用");
			me.strNickName = nick;
		}
		if (r.p("strRealName") != null)
			me.strRealName = r.p("strRealName");
		if (r.p("strIDCard") != null)
			me.strIDCard = r.p("strIDCard");
		if (r.p("strPosition") != null)
			me.strPosition = r.p("strPosition");
		if (r.p("strAddress") != null)
			me.strAddress = r.p("strAddress");
		if (r.p("strWorkUnit") != null)
			me.strWorkUnit = r.p("strWorkUnit");
		me.nAreaID = toInt(r.p("nAreaID"), me.nAreaID);
		me.nDegreeID = toInt(r.p("nDegreeID"), me.nDegreeID);
		me.nNationalityID = toInt(r.p("nNationalityID"), me.nNationalityID);
		me.nHomeTownID = toInt(r.p("nHomeTownID"), me.nHomeTownID);
		me.strNationality = category("national", me.nNationalityID, me.strNationality);
		me.strDegree = category("degree", me.nDegreeID, me.strDegree);
		me.strHomeTown = category("area", me.nHomeTownID, me.strHomeTown);
		me.strArea = category("area", me.nAreaID, me.strArea);
		return ok("Data", profile(me));
	}

	/** The name of a category id as the app's pickers show it; an id the table lacks keeps the old name. */
	private String category(String table, int id, String old) {
		Map<String, String> names = st.d.categories.get(table);
		String name = names == null ? null : names.get(String.valueOf(id));
		return name != null ? name : old;
	}

	private Map<String, Object> updateAvatar(User u, Req r) {
		byte[] img = r.files.get("FileAvatar");
		if (u == null)
			return err("请重新登录");
		if (img == null || img.length == 0)
			return err("没有收到头像文件");
		String name = "avatar_" + u.nUserID + "_" + st.newId() + ".jpg";
		st.files.put(name, img);
		u.strAvatar = server.fileUrl(name);
		return ok("Data", map("strAvatar", u.strAvatar));
	}

	private Map<String, Object> leagueMemberInfo(User me) {
		League l = st.league(me.nLeagueID);
		if (l == null)
			return ok("Data", map("nStatus", 0, "nLeagueID", 0));
		return ok("Data", map("nStatus", me.nStatus, "nLeagueBranch", l.nLeagueBranch, "nCadre", me.nCadre, "nLeagueID",
				l.nLeagueID, "nFid", l.nFid, "strLeagueCode", s(l.strLeagueCode), "strLeagueName", s(l.strLeagueName), "nRoleID",
				me.nRoleID, "strRoleCN", s(me.strRoleCN)));
	}

	// ---------------------------------------------------------------- Friend

	private Map<String, Object> friendItem(User me, User u, int relation) {
		return map("nUserID", u.nUserID, "nGender", u.nGender, "nRelationship", relation, "strAvatar", s(u.strAvatar),
				"strNickName", s(u.strNickName), "strRealName", s(u.strRealName));
	}

	private Map<String, Object> friend(String act, User me, Req r) {
		List<User> found = new ArrayList<>();
		switch (act) {
		case "friendlist":
			for (User u : st.d.users)
				if (st.friends(me.nUserID, u.nUserID))
					found.add(u);
			return friendPage(me, found, r);
		case "search": {
			String kw = s(r.p("strKeyWord")).trim();
			for (User u : st.d.users)
				if (u != me && !kw.isEmpty() && (String.valueOf(u.nUserID).equals(kw) || s(u.strNickName).contains(kw)
						|| s(u.strRealName).contains(kw) || s(u.strMobile).contains(kw) || s(u.strUserName).contains(kw)))
					found.add(u);
			return friendPage(me, found, r);
		}
		case "recommendfriend":
			for (User u : st.d.users)
				if (u != me && !st.friends(me.nUserID, u.nUserID))
					found.add(u);
			found.sort(Comparator.comparingInt(u -> u.nLeagueID == me.nLeagueID && me.nLeagueID != 0 ? 0 : 1));
			// "换一批": each call goes on from where the user's last batch ended
			List<User> batch = new ArrayList<>();
			int from = recommended.getOrDefault(me.nUserID, 0);
			for (int i = 0; i < Math.min(20, found.size()); i++)
				batch.add(found.get((from + i) % found.size()));
			recommended.put(me.nUserID, found.isEmpty() ? 0 : (from + batch.size()) % found.size());
			return friendPage(me, batch, r);
		case "location": {
			try {
				me.lat = Double.valueOf(r.p("strLat"));
				me.lng = Double.valueOf(r.p("strLng"));
			} catch (RuntimeException e) {
				// no usable position sent: keep the last one
			}
			for (User u : st.d.users)
				if (u != me && u.lat != null && u.lng != null)
					found.add(u);
			if (me.lat != null && me.lng != null)
				found.sort(Comparator.comparingDouble(u -> Math.hypot(u.lat - me.lat, (u.lng - me.lng) * Math.cos(Math.toRadians(me.lat)))));
			return friendPage(me, found, r);
		}
		case "friendinfo": {
			User u = st.user(r.i("nFriendID"));
			if (u == null)
				return err("用户不存在");
			Request q = st.request(me.nUserID, u.nUserID);
			Map<String, Object> data = profile(u);
			data.put("nFriendID", st.friends(me.nUserID, u.nUserID) ? u.nUserID : 0);
			data.put("nRequestID", q == null ? 0 : q.id);
			return ok("Data", data);
		}
		case "addfriend": {
			User u = st.user(r.i("nFriendID"));
			if (u == null || u == me)
				return err(u == null ? "用户不存在" : "不能添加自己为好友");
			if (st.friends(me.nUserID, u.nUserID))
				return err("你们已是好友");
			Request back = st.request(u.nUserID, me.nUserID);
			if (back != null) { // the other side asked first: adding accepts
				st.d.requests.remove(back);
				st.d.friends.add(new int[] { me.nUserID, u.nUserID });
				return ok("strMessage", "已经添加" + s(u.strNickName) + "为好友");
			}
			if (st.request(me.nUserID, u.nUserID) != null)
				return ok("strMessage", "已经发送好友请求，请等待对方同意");
			Request q = new Request();
			q.id = st.newId();
			q.from = me.nUserID;
			q.to = u.nUserID;
			st.d.requests.add(q);
			return ok("strMessage", "已经发送好友请求，请等待对方同意", "nID", q.id); // ContactDetailActivity shows "已经发送…"
		}
		case "delfriend": {
			int other = r.i("nFriendID");
			boolean was = st.friends(me.nUserID, other);
			st.d.friends.removeIf(f -> (f[0] == me.nUserID && f[1] == other) || (f[0] == other && f[1] == me.nUserID));
			st.d.requests.removeIf(q -> (q.from == me.nUserID && q.to == other) || (q.from == other && q.to == me.nUserID));
			return was ? ok() : err("你们还不是好友");
		}
		case "memberinfo": {
			User u = r.i("nUserID") == 0 ? me : st.user(r.i("nUserID"));
			if (u == null)
				return err("用户不存在");
			League l = st.league(u.nLeagueID);
			return ok("MemberInfo", map("nUserID", u.nUserID, "nGender", u.nGender, "strNickName", s(u.strNickName),
					"strRealName", s(u.strRealName), "strAreacn", s(u.strArea), "strLeagueName", l == null ? "" : l.strLeagueName,
					"strAvatar", s(u.strAvatar), "strRoleCN", s(u.strRoleCN), "strMobile", s(u.strMobile)));
		}
		default:
			return err("未知接口 friend/" + act);
		}
	}

	private Map<String, Object> friendPage(User me, List<User> users, Req r) {
		List<Object> items = new ArrayList<>();
		for (User u : users)
			items.add(friendItem(me, u, st.relation(me.nUserID, u.nUserID)));
		return paged(r, "FriendList", items);
	}

	// ---------------------------------------------------------------- Cluster

	private Map<String, Object> cluster(String act, User me, Req r) {
		if (act.equals("getclusterlist")) {
			List<Object> personal = new ArrayList<>(), league = new ArrayList<>();
			for (Cluster c : st.d.clusters)
				if (Store.member(c, me.nUserID) != null) {
					User creator = st.user(c.nCreator);
					(c.nClusterType == 2 ? league : personal).add(map("nClusterID", c.nClusterID, "nClusterType", c.nClusterType,
							"nCreator", c.nCreator, "nMemberNums", c.members.size(), "strClusterName", s(c.strClusterName),
							"strCreateTime", s(c.strCreateTime), "strCreatorName", creator == null ? "" : s(creator.strNickName)));
				}
			return ok("Data", map("MemberChat", personal, "LeagueChat", league));
		}
		if (act.equals("setcluster")) { // a new group: the caller owns it, the picked users join it, named by its members
			Cluster c = new Cluster();
			c.nClusterID = st.newId();
			c.nClusterType = 1;
			c.nCreator = me.nUserID;
			addMember(c, me.nUserID);
			c.members.get(0).nRole = 1;
			c.strCreateTime = c.members.get(0).strJoinTime;
			for (String id : s(r.p("strAddMemberIDs")).split(","))
				addMember(c, toInt(id.trim(), 0));
			List<String> names = new ArrayList<>();
			for (Member m : c.members)
				names.add(s(st.user(m.nUserID).strNickName));
			c.strClusterName = String.join("、", names);
			st.d.clusters.add(c);
			return ok("Data", map("nClusterID", c.nClusterID, "strClusterName", c.strClusterName));
		}
		Cluster c = st.cluster(r.i("nClusterID"));
		Member mine = c == null ? null : Store.member(c, me.nUserID);
		if (mine == null)
			return err(c == null ? "群不存在" : "你不是该群成员");
		switch (act) {
		case "getclusteruserlist": {
			List<Object> users = new ArrayList<>();
			for (Member m : c.members) {
				User u = st.user(m.nUserID);
				users.add(map("nUserID", m.nUserID, "nRole", m.nRole, "strNickName",
						m.strNickName != null ? m.strNickName : u == null ? "" : s(u.strNickName), "strJoinTime", s(m.strJoinTime),
						"strAvatar", u == null ? "" : s(u.strAvatar)));
			}
			return ok("Users", users);
		}
		case "setclustermember":
			if (mine.nRole != 1)
				return err("只有群主可以管理成员");
			for (String id : s(r.p("strAddMemberIDs")).split(","))
				addMember(c, toInt(id.trim(), 0));
			for (String id : s(r.p("strDelMemberIDs")).split(",")) {
				int uid = toInt(id.trim(), 0);
				if (uid != me.nUserID)
					c.members.removeIf(m -> m.nUserID == uid);
			}
			return ok();
		case "updatecluster":
			if (s(r.p("strClusterName")).trim().isEmpty())
				return err("群名称不能为空");
			c.strClusterName = r.p("strClusterName").trim();
			return ok();
		case "updateclustermember": {
			Member m = Store.member(c, r.i("nUserID"));
			if (m == null || (m != mine && mine.nRole != 1))
				return err("不能修改该成员");
			m.strNickName = r.p("strNickName");
			return ok();
		}
		default:
			return err("未知接口 cluster/" + act);
		}
	}

	// ---------------------------------------------------------------- Address

	private Map<String, Object> cadre(User u) {
		League l = st.league(u.nLeagueID);
		return map("nLeagueID", u.nLeagueID, "nUserID", u.nUserID, "nRoleID", u.nRoleID, "strAvatar", s(u.strAvatar),
				"strLeagueName", l == null ? "" : l.strLeagueName, "strMobile", s(u.strMobile), "strRealName", s(u.strRealName),
				"strRoleCN", s(u.strRoleCN));
	}

	private Map<String, Object> address(String act, User me, Req r) {
		int leagueId = r.i("nLeagueID");
		League mine = st.league(me.nLeagueID);
		List<Object> items = new ArrayList<>();
		switch (act) {
		case "leaguelist":
			for (League l : st.d.leagues)
				if (leagueId > 0 ? l.nFid == leagueId : l.nFid == 0 || st.league(l.nFid) != null && st.league(l.nFid).nFid == 0) // first list: top and the level under it
					items.add(map("nLeagueID", l.nLeagueID, "nFid", l.nFid, "nLeagueBranch", l.nLeagueBranch, "strLeagueName",
							s(l.strLeagueName), "strLeagueCode", s(l.strLeagueCode), "strLeagueHortName", s(l.strLeagueHortName)));
			return paged(r, "LeagueList", items);
		case "leaguecadrelist":
		case "leaguecommissionerlist":
			for (User u : st.d.users) {
				League l = st.league(u.nLeagueID);
				boolean inLeague = leagueId > 0 ? u.nLeagueID == leagueId : l != null && mine != null && l.nFid == mine.nLeagueID;
				if (inLeague && (act.equals("leaguecadrelist") ? u.nCadre == 1 : u.commissioner))
					items.add(cadre(u));
			}
			return paged(r, "LeagueCadreList", items);
		case "leaguememberlist":
			for (User u : st.d.users)
				if (mine != null && u.nLeagueID == mine.nLeagueID)
					items.add(map("nUserID", u.nUserID, "strRealName", s(u.strRealName), "strAvatar", s(u.strAvatar), "strMobile",
							s(u.strMobile)));
			return paged(r, "LeagueMemberList", items);
		case "addressgroup":
			for (Agency a : st.d.agencies)
				if (a.nLeagueID == leagueId)
					items.add(map("nLeagueID", a.nLeagueID, "nTypeID", a.nTypeID, "strName", s(a.strName)));
			return paged(r, "AddrdssGroup", items);
		case "addressgrouplist":
			for (Group g : st.d.groups)
				if (g.nLeagueID == leagueId && g.nTypeID == r.i("nTypeID"))
					items.add(map("nGroupID", g.nGroupID, "nLeagueID", g.nLeagueID, "strName", s(g.strName)));
			return ok("AddrdssGroupList", items);
		case "addresslist":
			for (Group g : st.d.groups)
				if (g.nGroupID == r.i("nGroupID"))
					for (int id : g.members) {
						User u = st.user(id);
						if (u != null)
							items.add(cadre(u));
					}
			return paged(r, "AddrdssList", items);
		default:
			return err("未知接口 address/" + act);
		}
	}

	// ---------------------------------------------------------------- Subscribe

	private Map<String, Object> subItem(Subscribe s, User me) {
		News latest = null;
		for (News n : st.d.news)
			if (n.nSubscribeID == s.nSubscribeID && (latest == null || n.nNewsID > latest.nNewsID))
				latest = n;
		Map<String, Object> m = map("nSubscribeID", s.nSubscribeID, "nMemberNum", s.subscribers.size(), "strName", s(s.strName),
				"strAvatar", s(s.strAvatar), "nNewsID", latest == null ? 0 : latest.nNewsID, "strNewsTitle",
				latest == null ? "" : s(latest.strTitle), "strNewsSendTime", latest == null ? "" : s(latest.strSendTime));
		if (me != null)
			m.put("nUserID", s.subscribers.contains(me.nUserID) ? me.nUserID : 0);
		return m;
	}

	private Map<String, Object> subscribe(String act, User me, Req r) {
		List<Object> items = new ArrayList<>();
		switch (act) {
		case "search":
		case "mysubscribe":
			for (Subscribe s : st.d.subscribes)
				if (act.equals("search") ? !s(r.p("strKeyWord")).trim().isEmpty() && s(s.strName).contains(r.p("strKeyWord").trim())
						: s.subscribers.contains(me.nUserID))
					items.add(subItem(s, null));
			return ok("SubscribeList", items);
		case "getnewsupdate": {
			int ver = 0;
			for (News n : st.d.news) {
				Subscribe s = st.subscribe(n.nSubscribeID);
				if (s != null && s.subscribers.contains(me.nUserID))
					ver = Math.max(ver, n.nNewsID);
			}
			return ok("nVer", ver);
		}
		default:
		}
		Subscribe s = st.subscribe(r.i("nSubscribeID"));
		if (s == null)
			return err("公众号不存在");
		switch (act) {
		case "getsubscribeinfo":
			return ok("SubscribeData", subItem(s, me));
		case "addsubscribe":
			if (!s.subscribers.contains(me.nUserID))
				s.subscribers.add(me.nUserID);
			return ok();
		case "delsubscribe":
			return s.subscribers.remove((Integer) me.nUserID) ? ok() : err("你还没有关注该公众号");
		case "news":
			for (int i = st.d.news.size() - 1; i >= 0; i--) {
				News n = st.d.news.get(i);
				if (n.nSubscribeID == s.nSubscribeID)
					items.add(map("nNewsID", n.nNewsID, "nReadNums", n.nReadNums, "strTitle", s(n.strTitle), "strSendTime",
							s(n.strSendTime), "strImg", s(n.strImg), "strRemark", s(n.strRemark)));
			}
			return paged(r, "SubscribeNewsList", items);
		default:
			return err("未知接口 subscribe/" + act);
		}
	}

	// ---------------------------------------------------------------- App

	private Map<String, Object> app(String act, User me, Req r) {
		String uid = String.valueOf(me.nUserID);
		switch (act) {
		case "getapplist": {
			List<Object> items = new ArrayList<>();
			for (Store.App a : st.d.apps)
				if (r.i("nType") != 1 || !s(a.granted.get(uid)).isEmpty())
					items.add(map("nAppID", a.nAppID, "strName", s(a.strName), "strImgUrl", s(a.strImgUrl), "strDesc", s(a.strDesc),
							"strAppUrl", s(a.strAppUrl), "strPrivilege", s(a.strPrivilege), "strOptionalPrivilege",
							s(a.strOptionalPrivilege), "strMyPrivilege", s(a.granted.get(uid))));
			return paged(r, "AppList", items);
		}
		case "getbanner": {
			List<Object> items = new ArrayList<>();
			for (Banner b : st.d.banners)
				items.add(map("nID", b.nID, "strImageurl", s(b.strImageurl), "strSubject", s(b.strSubject), "strTargeturl",
						s(b.strTargeturl)));
			return ok("BannerList", items);
		}
		default:
		}
		Store.App a = st.app(r.i("nAppID"));
		if (a == null)
			return err("应用不存在");
		if (act.equals("privilege")) {
			Set<String> keys = new LinkedHashSet<>();
			for (String k : s(a.strPrivilege).split(","))
				if (!k.trim().isEmpty())
					keys.add(k.trim());
			for (Map.Entry<String, String> e : r.form.entrySet())
				if ("on".equals(e.getValue()))
					keys.add(e.getKey());
			a.granted.put(uid, String.join(",", keys));
			return ok("strMyPrivilege", a.granted.get(uid));
		}
		if (act.equals("removeapp"))
			return a.granted.remove(uid) != null ? ok() : err("你还没有添加该应用");
		return err("未知接口 app/" + act);
	}

	// ---------------------------------------------------------------- web pages

	private Resp page(Req r) {
		String path = r.path, lower = path.toLowerCase();
		Map<String, String> q = new HashMap<>(r.query);
		int amp = path.indexOf('&'); // "/Mobile/my/work&logintoken=…&loginid=…" has no '?'
		if (amp >= 0) {
			parseQuery(path.substring(amp + 1), q);
			lower = lower.substring(0, amp);
		}
		if (lower.equals("/mobile/mobile/showerror"))
			return html(200, "<h1>出错了</h1><p>" + esc(s(q.get("message"))) + "</p>");
		if (lower.equals("/mobile/subscribe/view")) {
			News n = st.news(toInt(q.get("id"), 0));
			if (n == null)
				return html(404, "<h1>文章不存在</h1>");
			n.nReadNums++;
			Subscribe s = st.subscribe(n.nSubscribeID);
			return html(200, "<h1>" + esc(n.strTitle) + "</h1><p>" + esc(s == null ? "" : s.strName) + " " + esc(s(n.strSendTime))
					+ "</p><div>" + esc(s(n.strBody)) + "</div>");
		}
		Token t = tokenOf(q.get("loginid"), q.get("logintoken"));
		User me = t == null ? null : st.user(t.uid);
		if (me == null) {
			Resp resp = html(302, "");
			resp.location = "/Mobile/Mobile/ShowError?message=" + Crypto.urlEncode("请重新登录");
			return resp;
		}
		StringBuilder b = new StringBuilder();
		if (lower.equals("/mobile/chat/chat") || lower.equals("/mobile/chat/index")) {
			User f = st.user(toInt(q.get("fuserid"), 0));
			if (f != null)
				return html(200, "<h1>与 " + esc(f.strNickName) + " 聊天</h1><div id='msgs'></div>");
			for (Cluster c : st.d.clusters)
				if (Store.member(c, me.nUserID) != null)
					b.append("<li>").append(esc(c.strClusterName)).append("</li>");
			return html(200, "<h1>群聊</h1><ul>" + b + "</ul>");
		}
		if (lower.startsWith("/mobile/friend/")) {
			for (User u : st.d.users)
				if (st.friends(me.nUserID, u.nUserID))
					b.append("<li>").append(esc(u.strNickName)).append("</li>");
			return html(200, "<h1>好友</h1><ul>" + b + "</ul>");
		}
		if (lower.startsWith("/mobile/app/")) {
			Store.App one = st.app(toInt(q.get("nAppID"), 0));
			for (Store.App a : st.d.apps)
				if (one == null || a == one)
					b.append("<li>").append(esc(a.strName)).append(": ").append(esc(a.strDesc)).append(" [")
							.append(esc(s(a.granted.get(String.valueOf(me.nUserID))))).append("]</li>");
			return html(200, "<h1>应用</h1><ul>" + b + "</ul>");
		}
		if (lower.startsWith("/mobile/league/")) {
			League l = st.league(me.nLeagueID);
			return html(200, "<h1>" + esc(l == null ? "未加入组织" : l.strLeagueName) + "</h1><p>" + esc(s(me.strRoleCN)) + "</p>");
		}
		if (lower.startsWith("/mobile/my/")) {
			Map<String, Object> p = profile(me);
			for (Map.Entry<String, Object> e : p.entrySet())
				b.append("<li>").append(e.getKey()).append(": ").append(esc(String.valueOf(e.getValue()))).append("</li>");
			return html(200, "<h1>" + esc(me.strNickName) + "</h1><ul>" + b + "</ul>");
		}
		return html(404, "<h1>页面不存在</h1>");
	}

	// ---------------------------------------------------------------- helpers

	/** Adds a known user to the cluster as a plain member, once. */
	private void addMember(Cluster c, int uid) {
		if (st.user(uid) != null && Store.member(c, uid) == null) {
			Member m = new Member();
			m.nUserID = uid;
			m.strJoinTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			c.members.add(m);
		}
	}

	private Map<String, Object> paged(Req r, String listName, List<Object> items) {
		int size = Math.max(1, r.i("nPageSize") > 0 ? r.i("nPageSize") : 20), page = Math.max(1, r.i("nPage"));
		int from = Math.min(items.size(), (page - 1) * size), to = Math.min(items.size(), from + size);
		return ok(listName, new ArrayList<>(items.subList(from, to)), "nMaxPage", Math.max(1, (items.size() + size - 1) / size),
				"nTotal", items.size(), "nCurPage", page);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = map("nFlag", 1);
		m.putAll(map(kv));
		return m;
	}

	private static Map<String, Object> err(String text) {
		return map("nFlag", 0, "strError", text);
	}

	/** JSON reply with every non-ASCII character escaped as \\uXXXX (multipart replies are read byte by byte). */
	private static Resp json(Map<String, Object> body) {
		String j = GSON.toJson(body);
		StringBuilder sb = new StringBuilder();
		for (char c : j.toCharArray())
			sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		Resp r = new Resp();
		r.body = sb.toString().getBytes(StandardCharsets.US_ASCII);
		r.flag = String.valueOf(body.containsKey("nFlag") ? body.get("nFlag") : "error=" + body.get("error"));
		return r;
	}

	private static Resp html(int status, String content) {
		Resp r = new Resp();
		r.status = status;
		r.type = "text/html; charset=utf-8";
		r.body = ("<!DOCTYPE html><html><head><meta charset='utf-8'></head><body>" + content + "</body></html>")
				.getBytes(StandardCharsets.UTF_8);
		return r;
	}

	private static String esc(String s) {
		return s(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}

	static void parseQuery(String q, Map<String, String> into) {
		if (q == null)
			return;
		for (String pair : q.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			try {
				into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				into.put(pair, "");
			}
		}
	}

	private static String s(String v) {
		return v == null ? "" : v;
	}

	static int toInt(String v, int def) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static long toLong(String v, long def) {
		try {
			return Long.parseLong(v.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static void log(String text) {
		System.out.println("[backend] " + text);
	}
}
