// Stand-in for the app's back-end, which cannot be had: its in-memory state, seeded from seed.json.
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

/** In-memory state of the back-end stand-in, seeded from stubs/backend/seed.json. */
final class Store {

	static final class User {
		int nUserID, nGender, nBirthday, nNationalityID, nHomeTownID, nDegreeID, nAreaID, nLeagueID, nRoleID, nStatus, nCadre;
		String strUserName, strMobile, strEmail, strNickName, strRealName, strIDCard, strNationality, strHomeTown, strDegree,
				strWorkUnit, strAddress, strArea, strPosition, strRoleCN, strAvatar = "";
		String password; // plaintext, seed only
		String salt, hash; // hash = Md5(salt + password)
		boolean commissioner, needConfirm;
		Double lat, lng;
	}

	static final class Token {
		int id, uid;
		String core, token;
	}

	static final class Request {
		int id, from, to;
	}

	static final class Member {
		int nUserID, nRole;
		String strNickName, strJoinTime;
	}

	static final class Cluster {
		int nClusterID, nClusterType, nCreator;
		String strClusterName, strCreateTime;
		List<Member> members = new ArrayList<>();
	}

	static final class League {
		int nLeagueID, nFid, nLeagueBranch;
		String strLeagueName, strLeagueCode, strLeagueHortName;
	}

	static final class Agency {
		int nLeagueID, nTypeID;
		String strName;
	}

	static final class Group {
		int nGroupID, nLeagueID, nTypeID;
		String strName;
		List<Integer> members = new ArrayList<>();
	}

	static final class Subscribe {
		int nSubscribeID;
		String strName, strAvatar;
		List<Integer> subscribers = new ArrayList<>();
	}

	static final class News {
		int nNewsID, nSubscribeID, nReadNums;
		String strTitle, strSendTime, strImg, strRemark, strBody;
	}

	static final class App {
		int nAppID;
		String strName, strImgUrl, strDesc, strAppUrl, strPrivilege, strOptionalPrivilege;
		Map<String, String> granted = new HashMap<>(); // user id → strMyPrivilege
	}

	static final class Banner {
		int nID;
		String strImageurl, strSubject, strTargeturl;
	}

	static final class Ufun {
		String email, password, userid;
		int boundUserID;
	}

	/** The seed file's shape; after loading it is the live state. */
	static final class Seed {
		List<User> users = new ArrayList<>();
		List<Ufun> ufun = new ArrayList<>();
		List<int[]> friends = new ArrayList<>();
		List<Request> requests = new ArrayList<>();
		List<Cluster> clusters = new ArrayList<>();
		List<League> leagues = new ArrayList<>();
		List<Agency> agencies = new ArrayList<>();
		List<Group> groups = new ArrayList<>();
		List<Subscribe> subscribes = new ArrayList<>();
		List<News> news = new ArrayList<>();
		List<App> apps = new ArrayList<>();
		List<Banner> banners = new ArrayList<>();
		Map<String, Map<String, String>> categories = new HashMap<>(); // the app's gzoa.db tables: table → id → name
	}

	final Seed d;
	final Map<Integer, Token> tokens = new HashMap<>();
	final Map<String, Integer> thirdBindings = new HashMap<>(); // "ufun:<userid>" → nUserID
	final Map<String, String> codes = new HashMap<>(); // mobile or e-mail → last code
	final Map<String, Integer> confirmCodes = new HashMap<>(); // login strCode → nUserID
	final Map<String, byte[]> files = new LinkedHashMap<>();
	private int nextId = 100000;

	Store(File seed) throws Exception {
		d = new Gson().fromJson(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8), Seed.class);
		for (User u : d.users) {
			setPassword(u, u.password);
			u.password = null;
		}
		for (Ufun f : d.ufun)
			if (f.boundUserID != 0)
				thirdBindings.put("ufun:" + f.userid, f.boundUserID);
	}

	/** Finds the seed file: -Dbackend.seed, else stubs/backend/seed.json in the working folder or above it. */
	static File findSeed() {
		String p = System.getProperty("backend.seed");
		if (p != null)
			return new File(p);
		for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			File f = new File(dir, "stubs/backend/seed.json");
			if (f.isFile())
				return f;
		}
		throw new IllegalStateException("stubs/backend/seed.json not found (set -Dbackend.seed)");
	}

	synchronized int newId() {
		return ++nextId;
	}

	void setPassword(User u, String password) {
		u.salt = Crypto.randomHex(8);
		u.hash = Crypto.md5(u.salt + password);
	}

	User user(int id) {
		for (User u : d.users)
			if (u.nUserID == id)
				return u;
		return null;
	}

	/** Login name: user name, mobile, nickname or e-mail. */
	User userByName(String name) {
		if (name == null || name.isEmpty())
			return null;
		for (User u : d.users)
			if (name.equals(u.strUserName) || name.equals(u.strMobile) || name.equals(u.strNickName) || name.equals(u.strEmail))
				return u;
		return null;
	}

	User userByMobile(String mobile) {
		for (User u : d.users)
			if (mobile != null && mobile.equals(u.strMobile))
				return u;
		return null;
	}

	Token newToken(int uid) {
		Token t = new Token();
		t.id = newId();
		t.uid = uid;
		t.core = Crypto.randomHex(32);
		t.token = Crypto.randomHex(32);
		tokens.put(t.id, t);
		return t;
	}

	League league(int id) {
		for (League l : d.leagues)
			if (l.nLeagueID == id)
				return l;
		return null;
	}

	boolean friends(int a, int b) {
		for (int[] f : d.friends)
			if ((f[0] == a && f[1] == b) || (f[0] == b && f[1] == a))
				return true;
		return false;
	}

	Request request(int from, int to) {
		for (Request r : d.requests)
			if (r.from == from && r.to == to)
				return r;
		return null;
	}

	/** Search/recommend relation code: 1 friend or request sent, 2 the other asked me, 3 none. */
	int relation(int me, int other) {
		if (friends(me, other) || request(me, other) != null)
			return 1;
		return request(other, me) != null ? 2 : 3;
	}

	Cluster cluster(int id) {
		for (Cluster c : d.clusters)
			if (c.nClusterID == id)
				return c;
		return null;
	}

	static Member member(Cluster c, int uid) {
		for (Member m : c.members)
			if (m.nUserID == uid)
				return m;
		return null;
	}

	Subscribe subscribe(int id) {
		for (Subscribe s : d.subscribes)
			if (s.nSubscribeID == id)
				return s;
		return null;
	}

	News news(int id) {
		for (News n : d.news)
			if (n.nNewsID == id)
				return n;
		return null;
	}

	App app(int id) {
		for (App a : d.apps)
			if (a.nAppID == id)
				return a;
		return null;
	}
}
