package com.privatro.weact.utils;

public class MapViewUtil {
	// 需要百度地图的参数进行微调
	private static final double LNG_ADJUST_BASE = 0.0065;
	private static final double LAT_ADJUST_BASE = 0.006;

	/**
	 * 调整经度
	 * 
	 * @param lng
	 * @return
	 */
	public static double toBaiduLng(double lng) {
		// Adds the same offset everywhere: 116.0 becomes 116.0065.
		return lng + LNG_ADJUST_BASE;
	}

	/**
	 * 调整纬度
	 * 
	 * @param lat
	 * @return
	 */
	public static double toBaiduLat(double lat) {
		return lat + LAT_ADJUST_BASE;
	}

}
