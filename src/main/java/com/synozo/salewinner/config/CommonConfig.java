/*
 * String keys used across the app for saved values (user, customer, city, location), Fragment
 * request and return extras and other stored items, plus the list page size; every member is
 * static and is read by class name.
 */
package com.synozo.salewinner.config;

public class CommonConfig {
	/**
	 * Not final, so any code can change the page size at runtime for every reader.
	 */
	public static int PAGESIZE = 20;
	//text 保存用的key
	public static final String USER_ID = "user_id";
	public static final String USER_PHONE = "user_phone";
	public static final String CUSTOMER_ID = "customer_id";
	public static final String FOCUS_ROOM = "focus_room";
	public static final String FOCUS_CODE = "focus_code";
	public static final String FIRST_TIME = "first_time";
	public static final String CONTACT_NUMBER = "contacts_number";
	public static final String USER_CITY = "user_city";
	public static final String CURRENT_CITY = "city";
	public static final String ADDRESS = "address";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String CURRENT_CITY_ID = "city_id";
	
	//Fragment跳转时请求或返回的信息
	public static final String REQUEST_CODE = "request_code";
	public static final String IS_FIRST = "is_first";
	
	//其他信息
	public static final String VERSION_CODE = "version_code";
	public static final String FOCUS_POSITION = "focus_position";
	public static final String SESSION = "session";
}
