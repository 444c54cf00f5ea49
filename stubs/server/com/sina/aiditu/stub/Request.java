package com.sina.aiditu.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stub server (the stand-in for the app's outside servers): one HTTP exchange, with the
 * parameters of its query and of its form or multipart body, and the ways to answer it.
 */
final class Request {

	final HttpExchange exchange;
	final String path;
	/** Query and body fields; a body field wins over a query field of the same name. */
	final Map<String, String> params = new HashMap<String, String>();
	/** Multipart file parts by field name. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	Request(HttpExchange exchange) throws IOException {
		this.exchange = exchange;
		path = exchange.getRequestURI().getPath();
		parseForm(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = header("Content-Type");
		if (type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		} else if (type.startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find()) {
				parseMultipart(body, m.group(1));
			}
		}
	}

	/** The field's value, "" when absent. */
	String get(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	/** The field as a number, NaN when absent or not a number. */
	double number(String name) {
		try {
			return Double.parseDouble(get(name));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	int integer(String name, int otherwise) {
		try {
			return Integer.parseInt(get(name).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	String header(String name) {
		String value = exchange.getRequestHeaders().getFirst(name);
		return value == null ? "" : value;
	}

	void send(int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	void send(int status, String type, String text) throws IOException {
		send(status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	void json(int status, JSONObject reply) throws IOException {
		send(status, "application/json; charset=UTF-8", reply.toString());
	}

	void succ() throws IOException {
		json(200, json("result", "succ"));
	}

	void fail(String reason) throws IOException {
		json(200, json("result", "fail", "reason", reason));
	}

	/** Answers one page of items: page from 1 (the "page" field), count items a page. */
	void list(List<JSONObject> items, int count) throws IOException {
		int from = Math.max(0, (integer("page", 1) - 1) * count);
		JSONArray data = new JSONArray();
		for (int i = from; i < items.size() && i < from + count; i++) {
			data.put(items.get(i));
		}
		json(200, json("result", "succ", "data", data));
	}

	void redirect(String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	/** A JSON object of name, value pairs in order. */
	static JSONObject json(Object... pairs) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				object.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return object;
	}

	private void parseForm(String form) throws UnsupportedEncodingException {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.length() > 0) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		// With a CRLF in front, every delimiter, the first one too, reads "\r\n--" + boundary.
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(all, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			int headersEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = headersEnd < 0 ? -1 : indexOf(all, delimiter, headersEnd + 4);
			if (next < 0) {
				return;
			}
			String headers = new String(all, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(all, headersEnd + 4, next);
			String name = attribute(headers, "[;\\s]name=\"([^\"]*)\"");
			String charset = attribute(headers, "charset=([\\w-]+)");
			if (attribute(headers, "filename=\"([^\"]*)\"") != null) {
				files.put(name, content);
			} else if (name != null) {
				params.put(name,
						new String(content, charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset)));
			}
			at = next;
		}
	}

	private static String attribute(String headers, String regex) {
		Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(headers);
		return m.find() ? m.group(1) : null;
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
