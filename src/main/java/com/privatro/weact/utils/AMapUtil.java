package com.privatro.weact.utils;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class AMapUtil {
	/**
	 * IsEmptyOrNullString
	 * <br><b>function:</b>判断字符串是否为空
	 * @param s 字符串
	 * @return
	 */
	public static boolean IsEmptyOrNullString(String s) {
		// Whitespace-only input counts as empty, e.g. "  " returns true.
		return (s == null) || (s.trim().length() == 0);
	}

	/**
	 * convertToLatLng
	 * <br><b>function:</b>将LatLonPoint转换为LatLng
	 * @param latLonPoint
	 * @return
	 */
	public static LatLng convertToLatLng (LatLonPoint latLonPoint){
		// A null point throws; only latitude and longitude are carried over.
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}
}
