/*
 * Holds app-wide mutable static state: the loading (BD_) and unloading (BDX_) addresses with
 * coordinates and contacts, plus the request and result codes passed between activities. isZdOk
 * and isXdOk report whether each address is complete.
 */
package com.jy.wuliu.common;

import com.jy.wuliu.util.FormatUtil;

public class BaseConst {
	/**
	 * Zero marks an unset coordinate for isZdOk and isXdOk.
	 */
	public static double BD_latitude = 0;// 装货地点位置
	public static double BD_lontitude = 0;
	public static String BD_radius = "";
	public static String BD_Country = "";
	public static String BD_Province = "";// 省
	public static String BD_city = "";// 市
	public static String BD_District = "";// 县
	public static String Bd_Street = "";// 街道
	public static String BD_addr = "";// 实际
	public static String BD_oncontact = "";// 实际联系人
	public static String BD_onphone = "";// 实际联系电话
	public static double BDX_latitude = 0;// 收货地点的位置
	public static double BDX_lontitude = 0;
	public static String BDX_radius = "";
	public static String BDX_Country = "";
	public static String BDX_Province = "";// 省
	public static String BDX_city = "";// 市
	public static String BDX_District = "";// 县
	public static String BdX_Street = "";// 街道
	public static String BDX_addr = "";// 实际
	public static String BDX_downcontact = "";// 实际联系人
	public static String BDX_downphone = "";// 实际联系电话
	/**
	 * These int codes tell activity results apart; UserSettingActivity returns CODE_EIDTUSER (303)
	 * after a successful save.
	 */
	public static int REQUESTCODE = 200;
	public static int logisticquoteSize = 4;
	public static int ZD_CODE = 300;
	public static int CITY_CODE = 301;
	public static int XD_CODE = 302;
	public static int CODE_EIDTUSER = 303;
	/**
	 * Complete means both coordinates are non-zero and province, city and district are non-empty.
	 * A point at latitude 0 with all names filled still returns false, and so does one with
	 * coordinates but an empty district.
	 */
	public static boolean isZdOk() {
		return (BD_latitude != 0 && BD_lontitude != 0
				&& FormatUtil.isNoEmpty(BD_Province)
				&& FormatUtil.isNoEmpty(BD_city) && FormatUtil
					.isNoEmpty(BD_District));
	}

	public static boolean isXdOk() {
		return (BDX_latitude != 0 && BDX_lontitude != 0
				&& FormatUtil.isNoEmpty(BDX_Province)
				&& FormatUtil.isNoEmpty(BDX_city) && FormatUtil
					.isNoEmpty(BDX_District));
	}
}
