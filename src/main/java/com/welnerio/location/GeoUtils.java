package com.welnerio.location;

public final class GeoUtils {
	/**
	 * Haversine distance on a sphere of radius 6371 km, returned in metres. The cosine factor uses
	 * the first and third arguments.
	 */
	public static double distance(double long1, double lat1, double long2, double lat2) {
		double a, b, R = 6371;
		a = Math.toRadians(Math.abs(long1 - long2));
		b = Math.toRadians(Math.abs(lat1 - lat2));

		long1 = Math.toRadians(long1);
		long2 = Math.toRadians(long2);
		double c = Math.pow(Math.sin(a / 2), 2) + Math.cos(long1) * Math.cos(long2) * Math.pow(Math.sin(b / 2), 2);
		return R * (2 * Math.atan2(Math.sqrt(c), Math.sqrt(1 - c))) * 1000;
	}
}
