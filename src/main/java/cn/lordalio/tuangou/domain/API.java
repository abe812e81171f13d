/*
 * Builds request URLs for the server: getAPI appends an endpoint name, the version and sn to the
 * base address and leaves a trailing "&" for parameters. BASE and the two card-pay URLs are
 * computed once when the class loads, so later changes to the system property or to mVersion do
 * not reach them. getAPI reads sn and mVersion afresh on each call.
 */
package cn.lordalio.tuangou.domain;

/**
 * 接口地址. The server's base address is the setting "tuangou.api" (a system property), which
 * points at the backend on this machine by default.
 */
public class API {
	/**
	 * The default ends with "/", and a value set in the property needs one too, because endpoint
	 * names are appended directly after it.
	 */
	private static final String BASE = System.getProperty("tuangou.api", "http://127.0.0.1:8089/");

	/** 服务器地址 */
	public static String base() {
		return BASE;
	}

	/**
	 * Public and mutable; getAPI reads it on each call, so a new value affects only URLs built
	 * afterwards.
	 */
	public static String sn = "";
	public static String market = "lordalio";
	public static String mVersion = "1.0";
	public static String voiceclound_appid = "4f8e9b2c";

	/**
	 * Each value equals its field name and becomes the path segment after the base address when
	 * passed to getAPI.
	 */
	public static final String open = "open";
	public static final String link_category = "link_category";
	public static final String link_business_data = "link_business_data";
	public static final String user_location = "user_location";
	public static final String search_shop = "search_shop";
	public static final String hot_partner = "hot_partner";
	public static final String hot_city = "hot_city";
	public static final String hot_keyword = "hot_keyword";
	public static final String coupon_list = "coupon_list";
	public static final String today_coupon = "today_coupon";
	public static final String first_alipay = "first_alipay";
	public static final String agian_alipay = "agian_alipay";
	public static final String first_unionpay = "first_unionpay";
	public static final String agian_unionpay = "agian_unionpay";
	public static final String my_order = "my_order";
	public static final String shop_detail = "shop_detail";
	public static final String propose = "propose";
	public static final String getphonenumlist = "getphonenumlist";
	public static final String phone_log = "phone_log";
	public static final String login = "login";
	public static final String register = "register";
	public static final String weibo_login = "weibo_login";
	public static final String findpwd = "findpwd";
	public static final String registerByPhoneNum = "registerByPhoneNum";
	public static final String checkCode = "checkCode";
	public static final String bindMobile = "bindMobile";
	public static final String resetpwd = "resetpwd";
	public static final String version = "version";
	public static final String cancel_order = "cancel_order";
	public static final String confirm_coupon_code = "confirm_coupon_code";
	public static final String hot_place = "hot_place";
	public static final String geo_offset = "geo_offset";
	public static final String cps = "cps";
	public static final String advertising = "advertising";
	public static final String push = "push";
	public static final String character_card = "character_card";
	public static final String my_card = "my_card";
	public static final String doing = "doing";
	public static final String myCollect = "myCollect";
	public static final String resendSms = "resendSms";
	public static final String change_avatar = "change_avatar";
	public static final String getNotice = "getNotice";
	public static final String send_share = "send_share";
	public static final String get_friends = "get_friends";
	public static final String add_friends = "add_friends";
	public static final String invite_friends = "invite_friends";
	public static final String remove_friends = "remove_friends";
	public static final String chk_share = "chk_share";
	public static final String noticeUnread_count = "noticeUnread_count";
	public static final String getComment = "getComment";
	public static final String sendComment = "sendComment";
	public static final String friendshipsDel_share = "friendshipsDel_share";
	public static final String commonEdit = "commonEdit";
	public static final String get_ads = "get_ads";
	public static final String statisticsShare = "statisticsShare";

	/** 银行卡支付页面 */
	public static String first_card_pay = base() + "first_card_pay?v=" + mVersion;
	/**
	 * These URLs carry v but not sn and do not end with "&", so the caller adds "&" before any
	 * further parameter.
	 */
	public static String agian_card_pay = base() + "agian_card_pay?v=" + mVersion;

	/** 接口的完整地址, 以 & 结尾, 调用者在后面追加参数 */
	public static String getAPI(String key) {
		// Nothing is URL-encoded. For example, getAPI(login) with sn "42" gives the base followed
		// by "login?v=1.0&sn=42&".
		return base() + key + "?v=" + mVersion + "&sn=" + sn + "&";
	}
}
