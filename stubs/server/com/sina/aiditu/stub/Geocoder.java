/*
 * Answers from a fixed city list read once at class load, not from Google's address data.
 */
package com.sina.aiditu.stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stub server: stands in for Google's geocoder on maps.google.com: reverse
 * (/maps/api/geocode/json?latlng=LAT,LNG: the nearest city of data/cities.txt within 200 km and its
 * road, no result farther out) and forward (/maps/geo?q=CITY&output=csv: "200,8,LAT,LNG", or
 * "602,0,0,0" for an unknown name).
 */
final class Geocoder {

	private static final class City {
		final String name;
		final double lat;
		final double lng;
		final String road;

		City(String[] fields) {
			name = fields[0];
			lat = Double.parseDouble(fields[1]);
			lng = Double.parseDouble(fields[2]);
			road = fields[3];
		}
	}

	private static final List<City> CITIES = new ArrayList<City>();

	static {
		for (String line : StubServer.data("cities.txt").split("\n")) {
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				CITIES.add(new City(line.trim().split("\t")));
			}
		}
	}

	private Geocoder() {
	}

	static boolean handle(Request r) throws IOException {
		if (r.path.equals("/maps/api/geocode/json")) {
			reverse(r);
		} else if (r.path.equals("/maps/geo")) {
			String reply = "602,0,0,0";
			for (City city : CITIES) {
				// Only an exact listed city name matches, where Google also reads free-form
				// addresses.
				if (city.name.equals(r.get("q").trim())) {
					reply = "200,8," + city.lat + "," + city.lng;
				}
			}
			r.send(200, "text/plain; charset=UTF-8", reply);
		} else {
			return false;
		}
		return true;
	}

	private static void reverse(Request r) throws IOException {
		String[] latLng = r.get("latlng").split(",");
		double lat = latLng.length == 2 ? number(latLng[0]) : Double.NaN;
		double lng = latLng.length == 2 ? number(latLng[1]) : Double.NaN;
		City nearest = null;
		double nearestKm = Double.MAX_VALUE;
		for (City city : CITIES) {
			double km = StubServer.km(lng, lat, city.lng, city.lat);
			if (km < nearestKm && km <= 200) {
				nearest = city;
				nearestKm = km;
			}
		}
		JSONArray results = new JSONArray();
		if (nearest != null) {
			JSONArray components = new JSONArray();
			components.put(component(nearest.road, new JSONArray().put("route")));
			components.put(component(nearest.name, new JSONArray().put("locality").put("political")));
			// The country is always 中国 and there is one result, where Google names the real
			// country.
			components.put(component("中国", new JSONArray().put("country").put("political")));
			results.put(Request.json("formatted_address", "中国" + nearest.name + nearest.road,
					"address_components", components));
		}
		r.json(200, Request.json("status", nearest != null ? "OK" : Double.isNaN(lat + lng) ? "INVALID_REQUEST"
				: "ZERO_RESULTS", "results", results));
	}

	private static JSONObject component(String name, JSONArray types) {
		return Request.json("long_name", name, "short_name", name, "types", types);
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
}
