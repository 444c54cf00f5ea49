/*
 * Stand-in for the map SDK's Route (the SDK cannot be had here). No routing service exists here:
 * a route is the straight line from start to end, whatever the mode.
 */
package com.sydedex.mapapi.route;

import android.content.Context;

import com.sydedex.mapapi.core.GeoPoint;
import com.sydedex.mapapi.core.SydeDexException;

import java.util.ArrayList;
import java.util.List;

public class Route {
	private final GeoPoint mStart;
	private final GeoPoint mEnd;

	private Route(GeoPoint start, GeoPoint end) {
		mStart = start;
		mEnd = end;
	}

	/**
	 * @return one route, start to end
	 * @throws SydeDexException when the start or the end is missing
	 */
	public static List<Route> calculateRoute(Context context, FromAndTo fromAndTo, int mode)
			throws SydeDexException {
		if (fromAndTo.mFrom == null || fromAndTo.mTo == null) {
			throw new SydeDexException("a route needs a start and an end");
		}
		List<Route> routes = new ArrayList<Route>();
		routes.add(new Route(fromAndTo.mFrom, fromAndTo.mTo));
		return routes;
	}

	public GeoPoint getStartPos() {
		return mStart;
	}

	public GeoPoint getEndPos() {
		return mEnd;
	}

	public static class FromAndTo {
		private final GeoPoint mFrom;
		private final GeoPoint mTo;

		public FromAndTo(GeoPoint from, GeoPoint to) {
			mFrom = from;
			mTo = to;
		}
	}
}
