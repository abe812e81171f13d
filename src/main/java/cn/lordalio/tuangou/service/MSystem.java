/*
 * Holds app-wide state in static fields (location, chosen city, login identity, Wi-Fi preference,
 * counters) and forwards each request to ServerService, adding the stored uid and session where a
 * call needs them. Most list and search methods first work out which city to send and write it
 * back into the shared city field, so that field always holds the city of the latest such request.
 * The rule is: use the located city when no city was picked by hand and a fix exists, otherwise
 * use selectCity. uid, session, nickname and Photo start empty; isLogin loads them from the "user"
 * preferences while they are still empty. Calls made before that send empty identity values.
 */
package cn.lordalio.tuangou.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.test.AndroidTestCase;
import android.widget.Toast;

import cn.lordalio.tuangou.LoginActivity;
import cn.lordalio.tuangou.domain.API;
import cn.lordalio.tuangou.domain.Advertising;
import cn.lordalio.tuangou.domain.Category;
import cn.lordalio.tuangou.domain.CityTag;
import cn.lordalio.tuangou.domain.Contact;
import cn.lordalio.tuangou.domain.GoodSortCard;
import cn.lordalio.tuangou.domain.GoodSortCards;
import cn.lordalio.tuangou.domain.MLocation;
import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.domain.MRsa;
import cn.lordalio.tuangou.domain.Notice;
import cn.lordalio.tuangou.domain.Order;
import cn.lordalio.tuangou.domain.Shop;
import cn.lordalio.tuangou.domain.User;
import cn.lordalio.tuangou.domain.Website;
import cn.lordalio.tuangou.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 全局系统类
 */
public class MSystem extends AndroidTestCase {
	/**
	 * Not assigned in this class. While it is null, the query methods cannot use the located city
	 * and fall back to selectCity, and lat and lng keep whatever values they last had.
	 */
	public static MLocation mLocation;//定位信息
	
	// 统计
	public static int pv = 0;  // 访问量
	public static int buy = 0;  // 订单量  
	public static int detail = 0;  // 详情量
	
	// 翻盘红利基本信息
	
	public static int last_start_time = 0;  //上次启动时间
	public static int last_end_time = 0; //本次关闭时间
	public static int edit = 0; //商家更新时间(初始为0)
	
	/**
	 * Starts as a default. Each city-resolving query method overwrites it with the city it sends,
	 * which may be the empty selectCity.
	 */
	public static String city = "北京";  //本次定位城市
	/**
	 * An empty value means no city was picked by hand, which lets the located city win whenever
	 * mLocation is set.
	 */
	public static String selectCity = ""; // 手动选择的城市
	public static String area = "";  
	public static String areaName = "";
	//当前坐标
	public static String lat = "40.05218";
	/**
	 * Defaults held as strings. searchShops and setHotPlace overwrite lat and lng from mLocation
	 * when it is set. getShopsFromAround and other readers send whatever they hold at that moment.
	 */
	public static String lng = "116.30261";
	public static String address = "";
	public static String Photo;//头像
	
	// 用户登陆信息
	public static String uid = "";
	/**
	 * isLogin fills session and uid from preferences only while they are empty. Most
	 * identity-bound calls below read these shared values instead of taking them as parameters.
	 */
	public static String session = "";
	public static String nickname = "";//用户昵称（主要用于手机号码注册或分享等）
	
	/**
	 * The effective setting. isLogin and MobileNetworkListener set it true on Wi-Fi; on any other
	 * network state they copy mCacheWifiSwitch.
	 */
	public static Boolean wifi_switch = true; //wifi开关(默认打开)
	
	/**
	 * Mirror of the saved "wifi_switch" preference. isLogin rereads it on every call and falls
	 * back to true when it was never saved.
	 */
	public static Boolean mCacheWifiSwitch = true; //wifi开关（默认打开）
	
	/**
	 * Set only by isLoginDummy, from the stored "isTmp" value, which falls back to "1" when
	 * absent.
	 */
	public static String isTmp = "";  //信息是否完整标志
	
	public static String lat_temp = "";
	public static String lng_temp = "";
	
	public static Timer timer_shoppings;
	public static TimerTask task = null; 
	public static boolean ok_shoppings = true; //时间计时用于抓附近商家
	
	// 会员本地信息存储
	public static SharedPreferences mSharedPreference  = null;
	
	public static int remind = 0; // 订单提醒
	public static int unReadOrder = 0; // 未读订单数
	
	
	/**
	 * Fetches hot websites into a throwaway list. As a side effect it resolves the city and stores
	 * it in the shared city field.
	 */
	public static void test() {
		
		List<Website> web = new ArrayList<Website>();
		getHotWebsite(web);
	}
	
	public static MResult open(Context mContext, Map<Integer, List<Category>> mCatMap){
		return ServerService.open(mContext, mCatMap);
	}
	
	public static MResult location_stat(String lat2, String lng2, String city2, String address2) {
		return ServerService.location_stat(lat2, lng2, city2, address2);
	}
	//***********************用户系统{***********************
	
	/**
	 * 检测是否登陆，若没有登陆且ifsend为1则跳转到登陆页
	 */
	public static boolean isLogin(Activity activity , int ifsend){
		// Returns true when uid or session is non-empty after loading. When both are empty and
		// ifsend is 1, it also shows a toast and opens LoginActivity. Every call also recomputes
		// wifi_switch.
		boolean result = false;
		// 获取SharedPreference对象
		if(mSharedPreference == null){
			// Created once from the first Activity passed in. Later calls, including isLoginDummy,
			// reuse this same instance whatever activity they receive.
			mSharedPreference = activity.getSharedPreferences("user",Context.MODE_PRIVATE);
		}
		if("".equals(uid)){  //获取ID
			uid = mSharedPreference.getString("uid", "");
		}
		if("".equals(session)){    //获取session
			session = mSharedPreference.getString("session", "");
		}
		if("".equals(nickname)){
			nickname = mSharedPreference.getString("nickname", "");
		}
		if(Photo == null || "".equals(Photo)){    //获取头像
			Photo = mSharedPreference.getString("photo", "");
		}
		// Wi-Fi always turns the switch on. On mobile data or with no network, the user's saved
		// choice decides.
		Boolean isWiFiNet = Util.getWiFiState(activity);
		mCacheWifiSwitch = mSharedPreference.getBoolean("wifi_switch", true);  //获取wifi开关
		if(!isWiFiNet){ //当前不是wifi状态
			if(mCacheWifiSwitch){
				wifi_switch = true;
			}else{
				wifi_switch = false;
			}
		}else{
			wifi_switch = true;
		}
		// "".endsWith(s) is true only when s is empty. So this branch runs only when both uid and
		// session are empty, and a stored session without a uid still counts as logged in.
		if("".endsWith(uid) && "".endsWith(session)){
			result = false;
			if(ifsend == 1){
				Toast.makeText(activity ,"嗨，快去登录吧", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(activity , LoginActivity.class);
				activity.startActivity(intent);
			}
		}else{
			
			result = true;
		}
		return result;
	}
	
	/**
	 * Unlike isLogin, it always overwrites session from preferences and leaves uid alone. It
	 * returns true when the stored isTmp is "1" or missing, because the default is "1".
	 */
	public static boolean isLoginDummy(Activity a){
		boolean result = false;
		// 获取SharedPreference对象
		if(mSharedPreference == null){
			mSharedPreference = a.getSharedPreferences("user",Context.MODE_PRIVATE);
		}
		session = mSharedPreference.getString("session", "");
		isTmp = mSharedPreference.getString("isTmp", "1");
		if("1".equals(isTmp)){
			result = true;
		}
		return result;
	}
	/**
	 * 登陆
	 */
	public static MResult Login(User result , String txtEmail , String txtPassword){
		// Sends the shared session and uid, which are empty unless isLogin or other code has
		// filled them.
		return ServerService.login(result , txtEmail , txtPassword , session , uid);
	}
	/**
	 * 注册
	 */
	
	public static MResult Register(User result , String name , String phoneNumber , String password){
		return ServerService.register(result, name, phoneNumber, password, session, uid);
	}
	
	/**
	 * 微博登录或注册
	 */
	public static MResult login_register_weibo(User user, String oauth_token,String oauth_token_secret, String weibo_key,String nickname){
		return ServerService.register_weibo(user, oauth_token,oauth_token_secret, weibo_key,session, uid,nickname);
	}
	
	/**
	 * 找回密码
	 */
	public static MResult FindPwd(String txtEmail){
		// Identity values come from the shared fields, as in the other account calls here.
		return ServerService.findPwd(txtEmail, session, uid);
	}
	
	/**
	 * 手机快速注册
	 */
	public static MResult registerByPhoneNum(String phoneNum){
		return ServerService.registerByPhoneNum(phoneNum, session, uid);
	}
	
	/**
	 * 检索
	 */
	public static MResult searchShops(List<Shop> mCost_store, int mCurrentPage, String mKey){
		
		// Refreshes the shared coordinates from the current fix before searching. Without a fix,
		// the previous or default coordinates are sent.
		if(mLocation != null){
			lat = String.valueOf(mLocation.getLat());
			lng = String.valueOf(mLocation.getLng());
		}
		// Without a manual city and without a fix, city becomes the empty selectCity.
		if ("".equals(selectCity) && mLocation != null) {
			city = mLocation.getCity();
		} else {
			city = selectCity;
		}
		return ServerService.searchShops(mCost_store, lat, lng, mCurrentPage, mKey,city);
	}
	
	/**
	 * 获取周边商品
	 */
	public static MResult getShopsFromAround(List<Shop> mCost_store, int mCurrentPage, String cat, String area, String distance, int sort, int order, List<String> repeatId, Boolean isAround){
		// A nearby search uses the located city and ignores a manual selection; before the first
		// fix it is treated like the other searches.
		if (isAround && mLocation != null) {
			city = mLocation.getCity();
		} else if ("".equals(selectCity) && mLocation != null) {
			city = mLocation.getCity();
		} else {
			city = selectCity;
		}
		// lat and lng are not refreshed here, so the request carries the coordinates last stored
		// by searchShops or setHotPlace, or the defaults.
		return ServerService.getShopsFromAround(mCost_store, lat, lng, mCurrentPage, cat, area, city, distance, sort, order, repeatId, isAround);
	}
	
	/**
	 * 获取今日上新 
	 */
	public static MResult getShopsFromToday(List<Shop> mCost_store, String cat,int mCurrentPage, int sort, int order){
		// Example: with selectCity "" and a fix, the fix's city is sent. With selectCity set, that
		// value is sent even when a fix exists. With neither, the empty string is sent.
		if ("".equals(selectCity) && mLocation != null) {
			city = mLocation.getCity();
		} else {
			city = selectCity;
		}
		return ServerService.getShopsFromToday(mCost_store, cat, mCurrentPage, city, sort, order);
	}
	
	/**
	 * 从网址入口得到
	 */
	public static MResult getShopsFromHotWebsite(List<Shop> mCost_store, String cat, String website_id, int mCurrentPage, int sort, int order){
		if("".equals(selectCity) && mLocation != null){
			city = mLocation.getCity();
		}else{
			city = selectCity;
		}
		// The resolved city also stays in MSystem.city for later readers.
		return ServerService.getShopsFromHotWebsite(mCost_store,cat, website_id, mCurrentPage,city,sort,order);
	}
	
	/**
	 * 获取热门网站入口
	 */
	public static MResult getHotWebsite(List<Website> mWebSite){
		// Uses the same resolution as the other list methods, so calling this changes MSystem.city
		// too.
		if ("".equals(selectCity) && mLocation != null) {
			city = mLocation.getCity();
		} else {
			city = selectCity;
		}
		return ServerService.getHotWebsite(mWebSite,city);
	}
	
	/**
	 * 获取热门城市列表
	 */
	public static MResult getHotCity(List<CityTag> mGetHotCity){
		return ServerService.getHotCity(mGetHotCity);
	}

	/**
	 * 获取热门检索词入口
	 */
	public static MResult getHotWord(List<String> desk_hotWord){
		return ServerService.getHotWord(desk_hotWord);
	}

	/**
	 * 查询所有订单列表
	 */
	public static MResult getOrders(List<Order> mList, int mCurrentPage, int flag){
		// The identity is not checked here. An empty uid or session is sent as is.
		return ServerService.getOrders(mList, uid, session, mCurrentPage,flag);
	}
	
	/**
	 * 获取广告接口
	 * 返回值 广告列表
	 */
	public static MResult getAdvertisings(List<Advertising> mPosters ,String orderId){
		return ServerService.getAdvertisings(mPosters);
	}
	
	/**
	 * 取消订单
	 */
	public static MResult cancel_order(String order_id){
		// Sends the shared uid and session along with the order id.
		return ServerService.cancel_order(order_id, uid, session);
	}
	
	/**
	 * 确认订单
	 * @param code
	 * @param quantity
	 * @param couponId
	 * @return
	 */
 	public static MResult confirm_Coupon_Code(String code, String quantity ,String couponId){
		// Neither uid nor session is passed for this confirmation.
		return ServerService.confirm_coupon_code(code, quantity,couponId);
	}
	
	/**
	 * 获取单值详情接口
	 * 周边商家和 首选商家都用此方法
	 */
	public static MResult getShopDetail(Shop mShopView, String coupon_id){
		return ServerService.getShop_detail(mShopView, coupon_id);
	}
	/**
	 * 意见反馈
	 * @param content
	 */
	public static MResult setPropose(String content){
		return ServerService.setPropose(content, uid, session);
	}
	/**
	 * 获取手机联系人
	 * @return
	 */
	public static MResult getPhoneNumList(Context mContext,ArrayList<Contact> mList,ArrayList<Contact> mInstalled){
		return ServerService.getPhoneNumList(mContext,mList,mInstalled);
	}
	
	/**
	 * 上传Log
	 * @param content
	 */
	public static MResult setLog(String content){
		// Like setPropose, it attaches the shared uid and session to the uploaded content.
		return ServerService.setLog(content, uid, session);
	}
	/**
	 * 查看版本信息
	 */
	public static MResult checkVersion(){
		return ServerService.checkVersion();
	}
	/**
	 * 轮流热点反馈提交
	 * @param mLetMeTryView
	 * @return
	 */
	public static MResult setHotPlace(CityTag mLetMeTryView){
		// Uses the same coordinate and city refresh as searchShops, but checks mLocation first.
		// The resolved values stay in the shared fields.
		if (mLocation != null) {
			lat = String.valueOf(mLocation.getLat());
			lng = String.valueOf(mLocation.getLng());
		}
		if (mLocation != null && "".equals(selectCity)) {
			city = mLocation.getCity();
		} else {
			city = selectCity;
		}
		return ServerService.setHotPlace(mLetMeTryView ,lat,lng,city);
	}
	/**
	 * 上传用户移动位置
	 */
	public static MResult geo_offset(MLocation geo_offset_location,Location position){
		// The location and position objects are passed straight through; no shared field is read
		// or written.
		return ServerService.geo_offset(geo_offset_location,position);
	}
	/**
	 * 判断cps是否来自SDK，或拉广告页链接
	 */
	public static MResult isCps(String cid){
		return ServerService.isCps(cid);
	}
	/**
	 * 银联第一次支付
	 * @param mUid				String		用户ID
	 * @param session			String		session
	 * @param shopId			String		商品ID
	 * @param size				String		数量
	 * @param mobile			String		手机号码
	 * @param receiver_name		String		收货人
	 * @param receiver_address	String		收货地址
	 * @param leave_msg			String		留言
	 * @param mCouponCode		String		优惠码
	 */
	public static MRsa first_unionpay(String mUid, String session, String shopId, String size, String mobile,
			String receiver_name, String receiver_address, String leave_msg, String mCouponCode){
		// Uses the uid and session given as arguments rather than the shared fields, so the caller
		// chooses the identity.
		return ServerService.first_unionpay(mUid, session, shopId, size, mobile, receiver_name, receiver_address, leave_msg, mCouponCode);
	}
	/**
	 * 支付宝第一次支付
	 * @param mUid				String		用户ID
	 * @param session			String		session
	 * @param shopId			String		商品ID
	 * @param size				String		数量
	 * @param mobile			String		手机号码
	 * @param receiver_name		String		收货人
	 * @param receiver_address	String		收货地址
	 * @param leave_msg			String		留言
	 * @param mCouponCode		String		优惠码
	 */
	public static MRsa first_alipay(String mUid, String session, String shopId, String size, String mobile,
			String receiver_name, String receiver_address, String leave_msg, String mCouponCode){
		return ServerService.first_alipay(mUid, session, shopId, size, mobile, receiver_name, receiver_address, leave_msg, mCouponCode);
	}
	
	// ***********************再次支付部分{***********************
	/**
	 * 支付宝再次支付
	 * @param uid			String		用户ID
	 * @param session		String    	session
	 * @param orderId		String		订单ID
	 */
	public static MResult agian_alipay(String uid, String session, String orderId){
		// Here too the caller supplies both uid and session. The shared values are not consulted.
		return ServerService.agian_alipay(uid, session, orderId);
	}
	/**
	 * 翻盘红利支付宝第一次支付
	 */
	public static String alipay_card_first(String uid, String coupon_id, String size, String tel, String receiver_name,
			String receiver_address, String leave_msg, String mCouponCode){
		// Only a uid is passed, and no session, unlike first_alipay.
		return ServerService.alipay_card_first(uid, coupon_id, size, tel, receiver_name, receiver_address, leave_msg, mCouponCode);
	}
	public static String alipay_card_again(String uid, String order_id){
		return ServerService.alipay_card_again(uid, order_id);
	}
	/**
	 * 银联再次支付
	 * @param uid			String		用户ID
	 * @param orderId		String		订单ID
	 */
	public static MResult agian_unionpay(String uid, String orderId){
		// Mixes sources: uid comes from the argument, while session comes from the shared field.
		return ServerService.agian_unionpay(uid, session, orderId);
	}
	
	/**
	 * 获取一个红包
	 */
	public static MResult getGoodSortCard(Context mContext,GoodSortCard goodSortCard, String oauth_token, String send){
		// The uid comes from the shared field; the token and send flag are passed through
		// unchanged.
		return ServerService.getGoodSortCard(uid,mContext,goodSortCard, oauth_token, send);
	}
	
	/**
	 * 领取好乐卡列表
	 */
	public static MResult getMyGoodSortCards(List<GoodSortCards> goodSortCards, int current_page){
		// Uses the shared uid, with the page number placed before the output list in the server
		// call.
		return ServerService.getMyGoodSortCards(uid,current_page,goodSortCards);
	}
	
	/**
	 * 添加收藏
	 */
	public static MResult addCollect(Context mContext,String gid, String shopid){
		// The shared uid is used, while cancelCollect and getCollect take the uid as an argument.
		return ServerService.addCollect(uid,mContext, gid, shopid);
	}
	
	/**
	 * 取消收藏
	 */
	public static MResult cancelCollect(String gid, String shopid, String mUid){
		// The uid here is the argument, not MSystem.uid.
		return ServerService.cancelCollect(mUid,gid,shopid);
	}
	
	/**
	 * 获取收藏
	 */
	public static MResult getCollect(Notice notice, List<Shop> shops , int current_page , String mUid){
		return ServerService.getCollect(notice,mUid, shops, current_page);
	}
	/**
	 * 重新发送短信
	 * @param order_id
	 */
	public static MResult Resend_Sms(String order_id){
		// Argument order differs from the other calls: session comes before uid.
		return ServerService.resend_Sms(order_id,session,uid);
	}
	
	/**
	 * 验证短信验证码
	 * @param code 
	 * @param phNum   
	 */
	public static MResult checkCode(String use,String phNum,String code){
		// use, phNum and code are passed in that order, followed by the shared session and uid.
		return ServerService.checkCode(use,phNum,code,session,uid);
	}
	/**
	 * 绑定手机号码
	 * @param phNum 
	 */
	public static MResult bindMobile(String phNum){
		return ServerService.bindMobile(phNum,session,uid);
	}
	/**
	 * 重置密码
	 * @param pwd   
	 * @param phNum 
	 */
	public static MResult ResetPwd(String pwd,String phNum){
		return ServerService.resetPwd(pwd,phNum,session,uid);
	}
	
	/**
	 * 保存图像到SharedPreferences
	 * @param icon 
	 * @param share   
	 */
	public static void putIcon(String icon,SharedPreferences share){
		// The store is given by the caller, not the shared mSharedPreference.
		ServerService.putIcon(icon,share);
	}
	
	//***********************免费推荐{***********************
	
	/**
	 * 获取网络收藏、评论
	 * @param current_page 
	 * @param notice
	 */
	
	public static MResult getNotice(Context mContext,List<Notice> notice, int current_page,String last_id){
		// Only the shared uid is attached; session is not sent.
		return ServerService.getNotice(mContext,uid, notice, current_page,last_id);
	}
	
	
	/**
	 * 分享
	 * @param item_id 
	 * @param shop_id
	 * @param addressee
	 */
	public static MResult sendShare(String item_id,String shop_id,String addressee){
		
		return ServerService.send_Share(item_id, shop_id ,addressee);
	}
	
	/**
	 * 获取好友列表
	 */
	public static MResult mGetMyFriends(Contact myFriendsList[]){
		return ServerService.get_Friends(myFriendsList);
	}
	/**
	 * 查看是否分享成功
	 * @param mNotice
	 * @param flag
	 */
	public static MResult chkshare(Notice mNotice, int flag){
		return ServerService.chkshare(mNotice, flag);
	}
	public static MResult getMessagesCount(){
		return ServerService.getMessagesCount(uid);
	}
	/**
	 * 添加好友
	 * @param is_focus
	 */
	public static MResult addFriend(String is_focus){
		return ServerService.add_Friend(is_focus);
	}

	/**
	 * 邀请好友
	 * @param mobile
	 * @param itemId
	 */
	public static MResult inviteFriend(String mobile, String itemId){
		return ServerService.invite_Friend(mobile, itemId);
	}

	/**
	 * 删除好友
	 * @param is_drop
	 */
	public static MResult removeFriends(String is_drop){
		return ServerService.remove_Friends(is_drop);
	}
	
	//***********************评论系统{***********************

	/**
	 * 查看评论
	 * @param current_page 
	 * @param notice 
	 * @param s
	 */
	public static MResult getComment(String s,List<Notice> notice,int current_page){
		return ServerService.getComment(s, notice, current_page);
	}
	/**
	 * 发表评论
	 * @param s
	 * @param content
	 * @param origin_id
	 * @param receive_id
	 */
	public static MResult sendComment(String s,String content,String origin_id,String receive_id){
		// The shared uid is prepended to the caller's arguments.
		return ServerService.sendComment(uid,s, content, origin_id ,receive_id);
	}
	
	/**
	 * 删除自己分享的信息
	 * @param id
	 */
	public static MResult delShare(String id){
		return ServerService.delShare(id);
	}

	public static MResult commonEdit(String nickname){
		return ServerService.commonEdit(nickname);
	}
	
	//***********************热点城市{***********************
	/**
	 * 获取联动分类
	 * @param lat 
	 * @param lng 
	 * @param area_id 
	 * @param city 
	 * @param category_id  
	 * @param mCatMap  
	 */
	public static MResult getLinkCategory(String city,String lat,String lng,String area_id,String category_id,Map<Integer,List<Category>> mCatMap,Map<Integer,String> mLinkCat,List<CityTag> mCityTag,String types,Boolean isCurr){
		// city1 starts as the argument, but every path that reaches the request replaces it: with
		// the fix's city when isCurr is true, otherwise by the shared selection rule. Unlike the
		// list methods, it never writes the shared city.
		String city1 = city;
		if(isCurr){
			// With isCurr set and no fix yet, this returns null instead of an MResult, so callers
			// must check for null.
			if (mLocation == null) {
				return null;
			}
			city1 = mLocation.getCity();
		} else {
			if ("".equals(selectCity) && mLocation != null) {
				city1 = mLocation.getCity();
			} else {
				city1 = selectCity;
			}
		}
		return ServerService.getLinkCategory(city1, lat, lng, area_id,category_id,mCatMap,mLinkCat,mCityTag,types);
	}
	/**
	 * 获取联动商业区热点以及地区
	 * @param city 
	 * @param area_id 
	 * @param tag_id 
	 * @param mLinkArea  
	 */
	public static MResult getLinkBusinessData(String city,Integer area_id,String tag_id,List<CityTag> mLinkArea){
		// Unlike the other list calls, the city is sent exactly as the caller passes it.
		return ServerService.getLinkBusinessData(city,area_id,tag_id,mLinkArea);
	}
	/**
	 * 获取广告数据
	 * @param mAds  
	 */
	public static MResult getAds(List<Advertising> mAds){
		return ServerService.getAds(mAds);
	}
	
	/**
	 * 统计
	 */
	public static MResult statisticsShare(String source){
		// Adds the shared uid and the client version from API.mVersion to the source tag.
		return ServerService.statisticsShare(source,uid, API.mVersion);
	}
	
	
}
