// Stand-in for the app's web server: in-memory, for runs and tests.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
	static final String[] USER_KEYS = {"user_id", "first_name", "last_name", "email", "strAddress", "city", "state", "zipCode"};
	static final String[] LETTER_KEYS = {"greetings", "subject", "title", "description", "yourname"};
	static final String[] ORDER_KEYS = {"message", "links", "isImage", "lastFourDigit", "senderEmail", "user_id", "fName_inmate", "lName_inmate", "inmateID_inmate", "bsdAssignment_inmate", "institutionName", "institutionAddress", "city_inmate", "state_inmate", "zip_inmate", "fName_sender", "lName_sender", "address_sender", "city_sender", "state_sender", "zip_sender", "email_sender", "platform", "mail"};
	static final double LETTER_PRICE = 2.99, SHIPPING_PRICE = 1.50, MINIMUM_ORDER = 5.00, PHOTO_PRICE = 0.99, PHOTO_PRICE_FROM_5 = 0.79;
	static final Map<String, String> PROMOS = new LinkedHashMap<>();
	static {
		PROMOS.put("SAVE5", "5.00");
		PROMOS.put("WELCOME10", "10.00");
		PROMOS.put("FREEORDER", "100.00");
	}
	static final String PAY_SUCCESS = "https://shop.example/payments/success.php", PAY_ERROR = "https://shop.example/payments/error.php";

	private final HttpServer http;
	private final List<JSONObject> users = new ArrayList<>();
	private final List<JSONObject> letters = new ArrayList<>();
	private final List<JSONObject> inmates = new ArrayList<>();
	private final List<JSONObject> orders = new ArrayList<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private int nextId = 1;
	private boolean paymentsAccepted;

	private StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
		http.start();
	}

	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized void setPaymentsAccepted(boolean accepted) {
		paymentsAccepted = accepted;
	}

	public synchronized List<JSONObject> getOrders() {
		List<JSONObject> copy = new ArrayList<>();
		for (JSONObject o : orders)
			copy.add(copy(o));
		return copy;
	}

	public static void main(String[] args) {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server running at http://localhost:" + s.getPort() + "/");
	}

	private synchronized void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Multipart mp = type != null && type.toLowerCase().startsWith("multipart/") ? new Multipart(body, type) : null;
		Map<String, String> f = mp != null ? mp.fields : parseForm(new String(body, StandardCharsets.UTF_8));
		if (method.equals("GET") && path.startsWith("/pages/")) {
			String page = page(path.substring(7));
			if (page == null)
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (method.equals("GET") && path.startsWith("/uploads/")) {
			byte[] data = uploads.get(path.substring(9));
			if (data == null)
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "application/octet-stream", data);
			return;
		}
		JSONObject r;
		switch (method + " " + path) {
		case "POST /api/login": r = login(f); break;
		case "POST /api/fb_login": r = fbLogin(f); break;
		case "POST /api/register": r = register(f); break;
		case "POST /api/forget_password": r = forgetPassword(f); break;
		case "POST /api/get_profile": r = getProfile(f); break;
		case "POST /api/update_profile": r = updateProfile(f); break;
		case "POST /api/create_letter": r = createLetter(f); break;
		case "POST /api/list_letters": r = listOf(letters, f, LETTER_KEYS); break;
		case "POST /api/list_inmates": r = listOf(inmates, f, new String[] {"first_name", "last_name", "inmate_id", "bed_assignment", "institution_name", "institution_address", "city", "state", "zip"}); break;
		case "POST /api/upload_image": r = uploadImage(mp); break;
		case "POST /api/upload_pdf": r = uploadPdf(mp); break;
		case "POST /api/images_email": r = imagesEmail(f); break;
		case "GET /api/config": r = config(query); break;
		case "GET /api/promo": r = promo(query); break;
		case "POST /payments/pay":
			ex.getResponseHeaders().set("Location", pay(f.get("params"), query.get("total")) ? PAY_SUCCESS : PAY_ERROR);
			ex.sendResponseHeaders(302, -1);
			return;
		default:
			send(ex, 404, "application/json", refuse("Not found.").toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/json", r.toString().getBytes(StandardCharsets.UTF_8));
	}

	// Users

	private JSONObject login(Map<String, String> f) throws JSONException {
		JSONObject u = userBy("email", f.get("email"));
		if (u == null || !u.has("password") || !u.getString("password").equals(f.get("password")))
			return refuse("Invalid email or password.");
		return ok().put("userinfo", userInfo(u));
	}

	private JSONObject fbLogin(Map<String, String> f) throws JSONException {
		String fbId = f.get("f_id"), email = f.get("email");
		if (blank(fbId) && blank(email))
			return refuse("Facebook login failed.");
		JSONObject u = blank(fbId) ? null : userBy("fb_id", fbId);
		if (u == null && !blank(email))
			u = userBy("email", email);
		if (u == null) {
			u = new JSONObject().put("user_id", String.valueOf(nextId++)).put("email", nz(email)).put("first_name", nz(f.get("firstname"))).put("last_name", nz(f.get("lastname")))
					.put("strAddress", "").put("city", "").put("state", "").put("zipCode", "");
			users.add(u);
		}
		if (!blank(fbId))
			u.put("fb_id", fbId);
		return ok().put("userinfo", userInfo(u).put("fb_id", u.optString("fb_id")));
	}

	private JSONObject register(Map<String, String> f) throws JSONException {
		for (String k : new String[] {"email", "password", "firstname", "lastname", "strAddress", "city", "state", "zipCode"})
			if (f.get(k) == null || (blank(f.get(k)) && (k.equals("email") || k.equals("password") || k.equals("firstname") || k.equals("lastname"))))
				return refuse("Missing field: " + k + ".");
		if (userBy("email", f.get("email")) != null)
			return refuse("This email is already registered.");
		JSONObject u = new JSONObject().put("user_id", String.valueOf(nextId++)).put("email", f.get("email").trim()).put("password", f.get("password"))
				.put("first_name", f.get("firstname")).put("last_name", f.get("lastname")).put("strAddress", f.get("strAddress"))
				.put("city", f.get("city")).put("state", f.get("state")).put("zipCode", f.get("zipCode"));
		users.add(u);
		return ok().put("userinfo", userInfo(u));
	}

	private JSONObject forgetPassword(Map<String, String> f) throws JSONException {
		if (userBy("email", f.get("email")) == null)
			return refuse("No account found for this email.");
		return ok().put("message", "Password reset mail sent.");
	}

	private JSONObject getProfile(Map<String, String> f) throws JSONException {
		JSONObject u = userBy("user_id", f.get("user_id"));
		return u == null ? refuse("User not found.") : ok().put("info", new JSONArray().put(userInfo(u)));
	}

	private JSONObject updateProfile(Map<String, String> f) throws JSONException {
		JSONObject u = userBy("user_id", f.get("user_id"));
		if (u == null)
			return refuse("User not found.");
		String email = f.get("email");
		if (email != null) {
			if (blank(email))
				return refuse("Email is required.");
			JSONObject other = userBy("email", email);
			if (other != null && other != u)
				return refuse("This email is already registered.");
		}
		for (String k : USER_KEYS)
			if (!k.equals("user_id") && f.get(k) != null)
				u.put(k, k.equals("email") ? f.get(k).trim() : f.get(k));
		return ok().put("message", "Profile updated.");
	}

	private JSONObject userBy(String key, String value) {
		if (blank(value))
			return null;
		for (JSONObject u : users)
			if (key.equals("email") ? u.optString(key).equalsIgnoreCase(value.trim()) : u.optString(key).equals(value))
				return u;
		return null;
	}

	private static JSONObject userInfo(JSONObject u) throws JSONException {
		JSONObject info = new JSONObject();
		for (String k : USER_KEYS)
			info.put(k, u.optString(k));
		return info;
	}

	// Letters and inmates

	private JSONObject createLetter(Map<String, String> f) throws JSONException {
		String userId = f.get("user_id");
		if (userBy("user_id", userId) == null)
			return refuse("User not found.");
		JSONObject letter = null;
		if (!blank(f.get("letterid")))
			for (JSONObject l : letters)
				if (l.getString("id").equals(f.get("letterid")) && l.getString("user_id").equals(userId))
					letter = l;
		if (letter == null) {
			letter = new JSONObject().put("id", String.valueOf(nextId++)).put("user_id", userId);
			letters.add(letter);
		}
		for (String k : LETTER_KEYS)
			letter.put(k, nz(f.get(k)));
		return ok().put("message", "Letter saved.").put("letterid", letter.getString("id"));
	}

	private JSONObject listOf(List<JSONObject> rows, Map<String, String> f, String[] keys) throws JSONException {
		String userId = f.get("user_id");
		if (userBy("user_id", userId) == null)
			return refuse("User not found.");
		JSONArray info = new JSONArray();
		for (JSONObject row : rows)
			if (row.getString("user_id").equals(userId)) {
				JSONObject o = new JSONObject().put("id", row.getString("id"));
				for (String k : keys)
					o.put(k, row.optString(k));
				info.put(o);
			}
		return ok().put("info", info);
	}

	// Adds an inmate to the user's list unless it is already there (same row id, or same names and inmate_id).
	private void addInmate(String userId, String rowId, String first, String last, String inmateId, String bed, String instName, String instAddr, String city, String state, String zip) throws JSONException {
		for (JSONObject i : inmates)
			if (i.getString("user_id").equals(userId) && (!blank(rowId) && i.getString("id").equals(rowId)
					|| i.getString("first_name").equals(nz(first)) && i.getString("last_name").equals(nz(last)) && i.getString("inmate_id").equals(nz(inmateId))))
				return;
		inmates.add(new JSONObject().put("id", String.valueOf(nextId++)).put("user_id", userId).put("first_name", nz(first)).put("last_name", nz(last))
				.put("inmate_id", nz(inmateId)).put("bed_assignment", nz(bed)).put("institution_name", nz(instName)).put("institution_address", nz(instAddr))
				.put("city", nz(city)).put("state", nz(state)).put("zip", nz(zip)));
	}

	private void addInmate(Map<String, String> f) throws JSONException {
		addInmate(f.get("user_id"), null, f.get("fName_inmate"), f.get("lName_inmate"), f.get("inmateID_inmate"), f.get("bsdAssignment_inmate"),
				f.get("institutionName"), f.get("institutionAddress"), f.get("city_inmate"), f.get("state_inmate"), f.get("zip_inmate"));
	}

	// Uploads and orders

	private String store(Multipart mp) {
		if (mp == null || mp.fileName == null)
			return null;
		String name = (nextId++) + "_" + mp.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		uploads.put(name, mp.fileData);
		return name;
	}

	private JSONObject uploadImage(Multipart mp) throws JSONException {
		String name = store(mp);
		if (name == null)
			return refuse("No file uploaded.");
		return ok().put("path", "uploads/" + name).put("link", "http://localhost:" + getPort() + "/uploads/" + name);
	}

	private JSONObject uploadPdf(Multipart mp) throws JSONException {
		if (mp == null || userBy("user_id", mp.fields.get("user_id")) == null)
			return refuse("User not found.");
		if (mp.fileName == null)
			return refuse("No file uploaded.");
		JSONObject order = newOrder(mp.fields, "letter_received").put("pdf", "uploads/" + store(mp));
		addInmate(mp.fields);
		return ok().put("order_id", order.getString("id"));
	}

	private JSONObject imagesEmail(Map<String, String> f) throws JSONException {
		String userId = f.get("user_id");
		if (userBy("user_id", userId) == null)
			return refuse("User not found.");
		JSONObject order = null;
		for (JSONObject o : orders)
			if (o.optString("user_id").equals(userId) && o.optString("status").equals("letter_received"))
				order = o;
		if (order == null)
			newOrder(f, "sent");
		else
			order.put("status", "sent").put("links", nz(f.get("links"))).put("mail", nz(f.get("mail")));
		addInmate(f);
		return ok().put("message", "Order sent.");
	}

	private JSONObject newOrder(Map<String, String> f, String status) throws JSONException {
		JSONObject order = new JSONObject().put("id", String.valueOf(nextId++)).put("status", status);
		for (String k : ORDER_KEYS)
			if (f.get(k) != null)
				order.put(k, f.get(k));
		orders.add(order);
		return order;
	}

	// Prices

	private JSONObject config(Map<String, String> q) throws JSONException {
		int images;
		try {
			images = Integer.parseInt(nz(q.get("images_count")).trim());
		} catch (NumberFormatException e) {
			images = 0;
		}
		return ok().put("shipping_label", "First Class Mail (1-3 days)").put("shipping_price", SHIPPING_PRICE).put("letter_price", LETTER_PRICE)
				.put("photo_price", images >= 5 ? PHOTO_PRICE_FROM_5 : PHOTO_PRICE).put("minumum_order", MINIMUM_ORDER);
	}

	private JSONObject promo(Map<String, String> q) throws JSONException {
		String amount = PROMOS.get(nz(q.get("promo")).trim().toUpperCase());
		if (amount == null)
			return refuse("Invalid promo code.");
		return ok().put("message", "Promo code applied.").put("result", new JSONObject().put("amount", amount));
	}

	// The form holds amount and params, the order as Base64 JSON. Returns whether the payment went through.
	private boolean pay(String b64, String total) {
		try {
			if (b64 == null || !paymentsAccepted)
				return false;
			JSONObject params = new JSONObject(new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8));
			String userId = params.optString("user_id");
			if (userBy("user_id", userId) == null)
				return false;
			JSONObject payment = params.optJSONObject("payment"), letter = params.optJSONObject("letter");
			JSONObject order = new JSONObject().put("id", String.valueOf(nextId++)).put("status", "paid").put("user_id", userId).put("total", nz(total))
					.put("isLetterOnly", params.opt("isLetterOnly")).put("isCoverLetter", params.opt("isCoverLetter"))
					.put("images", params.optJSONArray("images") == null ? new JSONArray() : params.optJSONArray("images"));
			if (payment != null)
				order.put("amount", payment.optString("amount")).put("currency", payment.optString("currency")).put("promo", payment.optString("promo"));
			if (letter != null) {
				for (Iterator<String> it = letter.keys(); it.hasNext();) {
					String k = it.next();
					if (!order.has(k))
						order.put(k, letter.get(k));
				}
				addInmate(userId, letter.optString("i_id"), letter.optString("i_firstName"), letter.optString("i_lastName"), "", letter.optString("i_bedAssignment"),
						letter.optString("i_institutionName"), letter.optString("i_institutionAddress"), letter.optString("i_city"), letter.optString("i_state"), letter.optString("i_zip"));
			}
			orders.add(order);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// Pages

	private static String page(String name) {
		String title, body;
		switch (name) {
		case "index.html": title = "Connect Inmate"; body = "<p>Send letters and photos to your loved ones in prison.</p>"; break;
		case "help.html": title = "Help"; body = "<p>Write a letter, add photos, enter the inmate's address and pay. We print and mail it.</p>"; break;
		case "why_us.html": title = "Why Us"; body = "<p>Fast, simple and affordable mail to inmates.</p>"; break;
		case "terms.html": title = "Terms of Service"; body = "<p>Orders are printed and mailed as sent. Contents must follow the institution's rules.</p>"; break;
		case "pricing.html":
			title = "Pricing";
			body = String.format(java.util.Locale.ENGLISH, "<table><tr><td>Letter</td><td>$%.2f</td></tr><tr><td>Photo (1-4)</td><td>$%.2f each</td></tr>"
					+ "<tr><td>Photo (5 or more)</td><td>$%.2f each</td></tr><tr><td>Shipping</td><td>$%.2f</td></tr><tr><td>Minimum order</td><td>$%.2f</td></tr></table>",
					LETTER_PRICE, PHOTO_PRICE, PHOTO_PRICE_FROM_5, SHIPPING_PRICE, MINIMUM_ORDER);
			break;
		default: return null;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}

	// Helpers

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("success", "1");
	}

	private static JSONObject refuse(String message) {
		try {
			return new JSONObject().put("success", "0").put("message", message);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static Map<String, String> parseForm(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null || s.isEmpty())
			return m;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			try {
				m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				// skip a malformed pair
			}
		}
		return m;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	// A multipart/form-data body: text fields, and the "file" part's name and exact bytes.
	static class Multipart {
		final Map<String, String> fields = new HashMap<>();
		String fileName;
		byte[] fileData;

		Multipart(byte[] body, String contentType) {
			String boundary = null;
			for (String p : contentType.split(";")) {
				p = p.trim();
				if (p.toLowerCase().startsWith("boundary="))
					boundary = p.substring(9).replace("\"", "");
			}
			if (boundary == null)
				return;
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
					break;
				int next = indexOf(body, delim, start);
				if (next < 0)
					break;
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (headEnd < 0 || headEnd > next)
					break;
				String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int end = next;
				if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n')
					end -= 2;
				byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
				String name = param(headers, "name"), file = param(headers, "filename");
				if (file != null) {
					if (fileName == null || "file".equals(name)) {
						fileName = file.isEmpty() ? "upload" : file;
						fileData = content;
					}
				} else if (name != null) {
					String charset = param(headers, "charset");
					fields.put(name, new String(content, charset != null && java.nio.charset.Charset.isSupported(charset) ? java.nio.charset.Charset.forName(charset) : StandardCharsets.UTF_8));
				}
				pos = next;
			}
		}

		private static String param(String headers, String key) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[;\\s]" + key + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(headers);
			return m.find() ? (m.group(2) != null ? m.group(2) : m.group(1)) : null;
		}

		private static int indexOf(byte[] data, byte[] pat, int from) {
			outer:
			for (int i = from; i <= data.length - pat.length; i++) {
				for (int j = 0; j < pat.length; j++)
					if (data[i + j] != pat[j])
						continue outer;
				return i;
			}
			return -1;
		}
	}
}
