/*
 * Stand-in for the app's own back end at http://203.0.113.10/<context>/...
 * Every action the app calls is answered from a store kept in memory, for runs and tests on this
 * machine; the app reaches it through the JVM's HTTP proxy setting (http.proxyHost/http.proxyPort).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valrerix.medicalfigure.tool.MajorArr;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	private static final int PAGE_SIZE = 10;
	private static final Pattern PHONE = Pattern.compile("^1[358][0-9]{9}$");
	/** The seeded categories: the app's own list of majors. */
	private static final String[] CATEGORIES = MajorArr.majorss;

	private static class User {
		int userId;
		int totalMark;
		String mobile = "", password = "", neckName = "", cmajor = "", isStudent = "", itype = "", iconPath = "";
		String outerId;
	}

	/** A post (originId 0) or a reply (originId = the post, srcId = the post or the replied reply). */
	private static class Bulletin {
		int id, originId, srcId, author, shares;
		String detail = "", image = "", imagePath = "", keyCode = "";
		List<String> classids = new ArrayList<String>();
	}

	private final HttpServer server;
	private final Random random = new Random();
	private final List<User> users = new ArrayList<User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Long> codeTimes = new HashMap<String, Long>();
	private final Map<String, String> sentCodes = new HashMap<String, String>();
	private final List<Bulletin> bulletins = new ArrayList<Bulletin>();
	private final List<int[]> favourites = new ArrayList<int[]>(); // {user, post}
	private final List<int[]> follows = new ArrayList<int[]>(); // {user, followed user}
	private final List<String[]> suggestions = new ArrayList<String[]>();
	private final List<String> errorReports = new ArrayList<String>();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private int lastBulletinId;
	private int lastPicture;
	private long codeLifetime = 5 * 60 * 1000;
	private int newestVersion = 1;
	private String downloadUrl = "http://203.0.113.10/app/downloads/client.apk";
	private String versionDesc = "";
	private Map<String, String> params;

	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in server on port " + s.port());
	}

	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port);
	}

	private StandInServer(int port) throws IOException {
		BufferedImage logo = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				logo.setRGB(x, y, 0x2e8bcc);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(logo, "png", png);
		pictures.put("logo/logo.png", png.toByteArray());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized String lastCode(String phone) {
		return sentCodes.get(phone);
	}

	public synchronized void setCodeLifetimeMillis(long ms) {
		codeLifetime = ms;
	}

	public synchronized List<String[]> suggestions() {
		return new ArrayList<String[]>(suggestions);
	}

	public synchronized void setNewestVersion(int code, String downloadUrl, String desc) {
		newestVersion = code;
		this.downloadUrl = downloadUrl;
		versionDesc = desc;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			// "", context, namespace, action (or "pic", picture name)
			String[] seg = ex.getRequestURI().getPath().split("/", 4);
			if (seg.length == 4 && seg[2].equals("pic") && pictures.containsKey(seg[3])) {
				send(ex, 200, seg[3].endsWith(".png") ? "image/png" : "image/jpeg", pictures.get(seg[3]));
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			params = new HashMap<String, String>();
			readForm(ex.getRequestURI().getRawQuery());
			if (type == null || !type.startsWith("multipart/")) {
				readForm(new String(body, StandardCharsets.UTF_8));
			}
			JSONObject reply = seg.length < 4 ? null
					: answer(seg[1], seg[2] + "/" + seg[3].replaceFirst("\\.action$", ""), body, type);
			if (reply == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

	private void readForm(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private String p(String key) {
		String value = params.get(key);
		return value == null ? "" : value;
	}

	private int n(String key) {
		try {
			return Integer.parseInt(p(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private JSONObject answer(String context, String action, byte[] body, String type) throws JSONException {
		switch (action) {
		case "user/getBulletinClass":
			return categories();
		case "checkphone/sendCode":
			return sendCode(p("phone"));
		case "user/userAdd":
			return userAdd();
		case "user/authentication":
			User login = userByMobile(p("mobile"));
			return result(String.valueOf(login != null && login.password.equals(p("pwd"))));
		case "user/getSingleUser":
			return userResult(userByMobile(p("mobile")));
		case "user/getSingleUserByUserId":
			return userResult(user(n("userid")));
		case "user/getSingleUser_Outer":
			User outer = userByOuterId(p("userkey"));
			return outer == null ? result("outer_user_does_not_exist")
					: result("outer_user_exist").put("result1", json(outer, true));
		case "user/outerUserAdd":
			return outerUserAdd();
		case "user/userUpdate":
			return userUpdate();
		case "user/getSingleByUser":
			User viewed = user(n("buserid"));
			return userList(viewed == null ? new ArrayList<User>() : Arrays.asList(viewed), n("userid"));
		case "user/attentionUser":
			if (!has(follows, n("userid"), n("buserid"))) {
				follows.add(new int[] { n("userid"), n("buserid") });
			}
			return result("success");
		case "user/unAttentionUser":
			follows.removeIf(f -> f[0] == n("userid") && f[1] == n("buserid"));
			return result("success");
		case "user/getAttentionUserList":
			return userList(page(followList(n("userid"), 0, 1)), n("userid"));
		case "user/getAttentionedUserList":
			return userList(page(followList(n("userid"), 1, 0)), n("userid"));
		case "user/addTSuggestion":
			suggestions.add(new String[] { p("tsuggestion.feedback"), p("tsuggestion.mobile"), p("Tsuggestion.t_user_ID") });
			return result("success");
		case "user/getNewVersion":
			return result(new JSONArray().put(new JSONObject().put("needUpdate", newestVersion > n("icurrentVer"))
					.put("download_url", downloadUrl).put("desc", versionDesc)));
		case "bulletion/errorMessage":
			System.out.println("error report: " + p("message"));
			errorReports.add(p("message"));
			return result("success");
		case "bulletion/getItem":
			return postList(b -> true);
		case "bulletion/getItemByClass":
			return postList(b -> b.classids.contains(p("classid")));
		case "bulletion/getItemByUser":
			return postList(b -> b.author == n("userid"));
		case "bulletion/getItemReplyByUser":
			return postList(b -> bulletins.stream().anyMatch(r -> r.originId == b.id && r.author == n("userid")));
		case "bulletion/getItemCollectByUser":
			return postList(b -> has(favourites, n("userid"), b.id));
		case "bulletion/addBulletion":
			return addBulletion();
		case "bulletion/getItemReplyAll":
			return replies(n("sBulletinID"));
		case "bulletion/addFavorite":
			if (!has(favourites, n("userid"), n("sBulletinID"))) {
				favourites.add(new int[] { n("userid"), n("sBulletinID") });
			}
			return result(favouriteCount(n("sBulletinID")));
		case "bulletion/delFavorite":
			favourites.removeIf(f -> f[0] == n("userid") && f[1] == n("sBulletinID"));
			return result(favouriteCount(n("sBulletinID")));
		case "bulletion/delBulletionItem":
			Bulletin post = post(n("sBulletinID"));
			if (post == null) {
				return result("fail");
			}
			bulletins.removeIf(b -> b == post || b.originId == post.id);
			favourites.removeIf(f -> f[1] == post.id);
			return result("success");
		case "bulletion/getItemShare":
			Bulletin shared = post(n("sBulletinID"));
			if (shared != null) {
				shared.shares++;
			}
			return result("http://203.0.113.10/" + context + "/share/" + n("sBulletinID"));
		case "picture/upload":
			return upload(body, type);
		default:
			return null;
		}
	}

	private static JSONObject result(Object value) throws JSONException {
		return new JSONObject().put("result", value);
	}

	private JSONObject categories() throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < CATEGORIES.length; i++) {
			list.put(new JSONObject().put("classId", i + 1).put("className", CATEGORIES[i]).put("display", 1)
					.put("imagePath", "logo/logo.png").put("edition", 1).put("sortNo", i + 1));
		}
		return result(list);
	}

	private JSONObject sendCode(String phone) throws JSONException {
		if (!PHONE.matcher(phone).matches()) {
			return result("phone_formate_error");
		}
		if (userByMobile(phone) != null) {
			return result("phone_exist");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		codeTimes.put(phone, System.currentTimeMillis());
		sentCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return result("success");
	}

	private JSONObject userAdd() throws JSONException {
		String phone = p("tuser.mobile");
		if (!PHONE.matcher(phone).matches()) {
			return result("phone_formate_error");
		}
		if (userByMobile(phone) != null) {
			return result("phone_exist");
		}
		if (!p("code").equals(codes.get(phone))) {
			return result("code_error");
		}
		if (System.currentTimeMillis() - codeTimes.get(phone) > codeLifetime) {
			return result("code_out_of_date");
		}
		if (p("tuser.neckName").isEmpty()) {
			return result("username_empty");
		}
		if (p("tuser.password").isEmpty()) {
			return result("password_empty");
		}
		User u = newUser();
		u.mobile = phone;
		u.password = p("tuser.password");
		codes.remove(phone);
		codeTimes.remove(phone);
		return result("regist_success").put("result1", new JSONObject().put("userId", u.userId));
	}

	private JSONObject outerUserAdd() throws JSONException {
		User u = userByOuterId(p("tuser.outerId"));
		if (u == null) {
			u = newUser();
			u.outerId = p("tuser.outerId");
			u.iconPath = p("tuser.icon_Path");
		}
		return result(json(u, true));
	}

	/** A user from the tuser.* params every sign-up sends. */
	private User newUser() {
		User u = new User();
		u.userId = users.size() + 1;
		u.neckName = p("tuser.neckName");
		u.cmajor = p("tuser.cmajor");
		u.isStudent = p("tuser.isStudent");
		u.itype = p("tuser.itype");
		users.add(u);
		return u;
	}

	private JSONObject userUpdate() throws JSONException {
		User u = user(n("tuser.userId"));
		if (u == null) {
			return result("user_does_not_exist");
		}
		u.neckName = params.getOrDefault("tuser.neckName", u.neckName);
		u.mobile = params.getOrDefault("tuser.mobile", u.mobile);
		u.password = params.getOrDefault("tuser.password", u.password);
		u.cmajor = params.getOrDefault("tuser.cmajor", u.cmajor);
		u.isStudent = params.getOrDefault("tuser.isStudent", u.isStudent);
		return result("success");
	}

	private User user(int userId) {
		return userId >= 1 && userId <= users.size() ? users.get(userId - 1) : null;
	}

	private User userByMobile(String mobile) {
		return users.stream().filter(u -> !mobile.isEmpty() && u.mobile.equals(mobile)).findFirst().orElse(null);
	}

	private User userByOuterId(String outerId) {
		return users.stream().filter(u -> outerId.equals(u.outerId)).findFirst().orElse(null);
	}

	private JSONObject userResult(User u) throws JSONException {
		return u == null ? result("user_does_not_exist") : result(json(u, true));
	}

	/** full: the signed-in user's own record; otherwise the fields friend lists show. */
	private static JSONObject json(User u, boolean full) throws JSONException {
		JSONObject o = new JSONObject().put("userId", u.userId).put("neckName", u.neckName).put("mobile", u.mobile)
				.put("totalMark", u.totalMark).put("cmajor", u.cmajor).put("icon_Path", u.iconPath);
		return full ? o.put("password", u.password).put("isStudent", u.isStudent) : o;
	}

	private static boolean has(List<int[]> pairs, int a, int b) {
		return pairs.stream().anyMatch(pair -> pair[0] == a && pair[1] == b);
	}

	/** 0: viewer does not follow the user, 1: follows, 2: follows and is followed back. */
	private int followState(int viewer, int userId) {
		return !has(follows, viewer, userId) ? 0 : has(follows, userId, viewer) ? 2 : 1;
	}

	/** The users on the other side of userId's follows: from = 0 those userId follows, from = 1 its followers. */
	private List<User> followList(int userId, int from, int to) {
		List<User> list = new ArrayList<User>();
		for (int[] f : follows) {
			if (f[from] == userId && user(f[to]) != null) {
				list.add(user(f[to]));
			}
		}
		return list;
	}

	private JSONObject userList(List<User> list, int viewer) throws JSONException {
		JSONArray result = new JSONArray();
		JSONArray states = new JSONArray();
		for (User u : list) {
			result.put(json(u, false));
			states.put(new JSONObject().put("zt", followState(viewer, u.userId)));
		}
		return result(result).put("result1", states);
	}

	private <T> List<T> page(List<T> list) {
		int from = (params.containsKey("PageNO") ? n("PageNO") : n("pageNO")) * PAGE_SIZE;
		return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
	}

	private Bulletin post(int id) {
		Bulletin b = bulletin(id);
		return b != null && b.originId == 0 ? b : null;
	}

	private Bulletin bulletin(int id) {
		return bulletins.stream().filter(b -> b.id == id).findFirst().orElse(null);
	}

	private String neckName(int userId) {
		User u = user(userId);
		return u == null ? "" : u.neckName;
	}

	private int replyCount(int postId) {
		return (int) bulletins.stream().filter(b -> b.originId == postId).count();
	}

	private int favouriteCount(int postId) {
		return (int) favourites.stream().filter(f -> f[1] == postId).count();
	}

	/** The posts that match, newest first, a page at a time; zt 1 marks the favourites of userid. */
	private JSONObject postList(Predicate<Bulletin> filter) throws JSONException {
		List<Bulletin> posts = new ArrayList<Bulletin>();
		for (int i = bulletins.size() - 1; i >= 0; i--) {
			Bulletin b = bulletins.get(i);
			if (b.originId == 0 && filter.test(b)) {
				posts.add(b);
			}
		}
		JSONArray result = new JSONArray();
		JSONArray states = new JSONArray();
		for (Bulletin b : page(posts)) {
			result.put(new JSONObject().put("bulletinId", b.id).put("totalFavorite", favouriteCount(b.id))
					.put("originId", b.originId).put("detail", b.detail).put("image", b.image)
					.put("imagePath", b.imagePath).put("srcNeck", neckName(b.author))
					.put("totalReply", replyCount(b.id)).put("ftUserID", b.author).put("totalShare", b.shares));
			states.put(new JSONObject().put("zt", has(favourites, n("userid"), b.id) ? 1 : 0));
		}
		return result(result).put("result1", states);
	}

	private JSONObject addBulletion() throws JSONException {
		Bulletin b = new Bulletin();
		b.id = ++lastBulletinId;
		b.detail = p("data.detail");
		if (params.containsKey("data.originId")) {
			b.originId = n("data.originId");
			b.srcId = n("data.srcId");
			b.author = n("data.reply_ID");
			bulletins.add(b);
			return result(replyCount(b.originId));
		}
		b.author = n("data.ftUserID");
		b.imagePath = p("data.imagePath");
		b.image = p("data.image");
		b.keyCode = p("data.keyCode");
		for (String id : p("classids").trim().split("\\s+")) {
			if (!id.isEmpty()) {
				b.classids.add(id);
			}
		}
		bulletins.add(b);
		return result(b.id);
	}

	/** The post's replies, oldest first; srcNeck/ftUserID name the author of what each one answers. */
	private JSONObject replies(int postId) throws JSONException {
		JSONArray result = new JSONArray();
		for (Bulletin r : bulletins) {
			if (r.originId != postId) {
				continue;
			}
			Bulletin target = bulletin(r.srcId);
			int targetAuthor = target == null ? 0 : target.author;
			result.put(new JSONObject().put("bulletinId", r.id).put("originId", r.originId).put("srcId", r.srcId)
					.put("reply_ID", r.author).put("replyNeck", neckName(r.author)).put("detail", r.detail)
					.put("srcNeck", neckName(targetAuthor)).put("ftUserID", targetAuthor));
		}
		return result(result);
	}

	/** Stores the multipart part named uploadify as a new picture. */
	private JSONObject upload(byte[] body, String type) throws JSONException {
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
		while (start >= 0) {
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
			if (end < 0) {
				break;
			}
			if (new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1).contains("name=\"uploadify\"")) {
				String name = ++lastPicture + ".jpg";
				pictures.put(name, Arrays.copyOfRange(body, headEnd + 4, end));
				return result(name);
			}
			start = end + 2;
		}
		return result("fail");
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = from; i <= data.length - part.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return i;
			}
		}
		return -1;
	}
}
