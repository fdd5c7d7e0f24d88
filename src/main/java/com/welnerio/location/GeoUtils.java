package com.welnerio.location;

public final class GeoUtils {
	/**
	 * Haversine distance on a sphere of radius 6371 km, returned in metres. Latitude comes before
	 * longitude for each point; the cosine factor uses the two latitudes.
	 */
	public static double distance(double lat1, double long1, double lat2, double long2) {
		double a, b, R = 6371;
		a = Math.toRadians(Math.abs(lat1 - lat2));
		b = Math.toRadians(Math.abs(long1 - long2));

		lat1 = Math.toRadians(lat1);
		lat2 = Math.toRadians(lat2);
		double c = Math.pow(Math.sin(a / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(b / 2), 2);
		return R * (2 * Math.atan2(Math.sqrt(c), Math.sqrt(1 - c))) * 1000;
	}
}
