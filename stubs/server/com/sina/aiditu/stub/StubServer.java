package com.sina.aiditu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for every outside server the app calls (the LBS API, the auto portal, Google's geocoder,
 * Sina's OAuth and Weibo API, the avatar and photo hosts): one HTTP server on 127.0.0.1:80, which
 * stubs/hosts points all their host names at. It routes by path, whatever the host, and keeps all
 * its state in memory for the JVM's life. Its data files are in stubs/server/data.
 */
public final class StubServer {

	/**
	 * Set once the server listens. A system property, not a static field: Robolectric loads this
	 * class once per sandbox, but the port can be bound once per JVM.
	 */
	private static final String STARTED = "com.sina.aiditu.stub.started";

	private StubServer() {
	}

	/** Starts the server unless this JVM already runs it; returns once it listens. */
	public static void start() {
		synchronized (System.class) {
			if (System.getProperty(STARTED) != null) {
				return;
			}
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				server.createContext("/", new HttpHandler() {
					@Override
					public void handle(HttpExchange exchange) throws IOException {
						Request request = new Request(exchange);
						try {
							route(request);
						} catch (RuntimeException e) {
							e.printStackTrace();
							request.send(500, "text/plain; charset=UTF-8", String.valueOf(e));
						}
					}
				});
				// No executor: requests are handled one at a time, so the state needs no locks.
				server.start();
			} catch (IOException e) {
				throw new IllegalStateException("the stub server cannot listen on 127.0.0.1:80", e);
			}
			System.setProperty(STARTED, "true");
		}
	}

	private static void route(Request r) throws IOException {
		if (!Points.handle(r) && !Traffic.handle(r) && !Portal.handle(r) && !Geocoder.handle(r)
				&& !Weibo.handle(r)) {
			r.send(404, "text/plain; charset=UTF-8", "not found: " + r.path);
		}
	}

	/** Great-circle distance in km between two positions given as longitude, latitude. */
	static double km(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A data file's text; paths are relative to the project root, the tests' working directory. */
	static String data(String name) {
		try {
			return new String(Files.readAllBytes(Paths.get("stubs/server/data", name)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONArray dataArray(String name) {
		try {
			return new JSONArray(data(name));
		} catch (JSONException e) {
			throw new IllegalStateException(name, e);
		}
	}
}
