/*
 * Holds one deal or coupon listing together with its shop, area, price, time and display data as a
 * serializable bean, mostly as plain strings. A 46-argument constructor fills the core listing
 * fields, two short constructors of 8 and 10 arguments fill a small subset including the collected
 * flag, and the no-argument constructor leaves everything to the setters. Four public lists of
 * contacts, shop info and image strings are created empty on every instance whatever constructor
 * runs, and being public they can be changed in place. The two Drawables live only in memory,
 * while the lists are written out with the object.
 */
package cn.lordalio.tuangou.domain;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Shop implements Serializable {
	/**
	 * Differs from Order's value in its last digit; keeping it fixed lets serialized Shop data
	 * stay readable after field edits, and changing it breaks reading of older streams.
	 */
	private static final long serialVersionUID = -7060210544600464484L;

	private String id;

	private String title;// 特价商品名称

	private String info;

	private String sort;

	private String distance;

	private String shop_id;

	private String shop_title;// 店铺名称

	private String shop_address;// 店铺详细地址

	private String shop_tel;// 店铺固定电话

	private String shop_phone;// 店铺联系电话

	private String shop_sort;

	private String area_id;

	private String area_name;

	private String area_img;// 地区图片 的下载地址

	/**
	 * value and original_price are separate fields with no link between them, as are price and
	 * current_price; each setter writes only its own field, so code must read the one that was
	 * actually filled.
	 */
	private String value;// #原价#

	private String price;// 团购价格

	/**
	 * Distinct from expire_time declared further down: the 46-argument constructor sets this one,
	 * while expire_time is written only by setExpire_time.
	 */
	private String expireTime;// 团购结束时间

	private String discount;// 团购折扣

	private String detailed_sort;

	private String rating;

	private String use_restriction;// 团购劵使用限制

	private String use_time;// 使用时间

	private String end_time;// 商品有效时间

	private String source;// 团购 ： 今日团购，# 代金券：美团网，封面故事#

	private String use_num;

	private String buy_url;

	private String photo_small;

	private String photo_large;

	private String is_buy;

	/**
	 * Coordinates are strings; parse them before any distance math, and expect null when a short
	 * constructor built the object.
	 */
	private String lat;

	private String lng;

	private String poi_id;

	/**
	 * Set only by the 46-argument constructor or its setter, otherwise 0; the same holds for the
	 * two buy time ints below.
	 */
	private int cpsState;//是否是CPS商户。1为是。

	private int buy_start_time;//购买起始时间。秒

	private int buy_end_time;//购买结束时间。秒

	/**
	 * Neither Drawable is serializable, so both images are left out when a Shop is serialized.
	 */
	private transient Drawable drawable;//小图

	private transient Drawable largeDrawable;//大图

	private String detail;//详细信息

	/**
	 * A boxed Boolean, so it can be null, as the no-argument constructor leaves it; unboxing it in
	 * a test such as if (getIs_collected()) then throws NullPointerException.
	 */
	private Boolean is_collected;//是否已经被收藏

	private String detailCode;

	private String download_count;// 团购券下载人数

	private String comments_count;// 当用于格式内容为团购券时，
	// 表示团购券下载人数 ；
	// 当内容是产品时，表示产品评论数
	private String redirect;

	private String tagStr;//tag的字符串，各个tag之间用“ ；”或者“，”分开

	private String brand_count;//商户标签

	private String subject;//1 知名品牌  2 冷门宝地 3 冷门宝贝 4 贴心服务 5 其他推荐

	/**
	 * Plain int set by the full constructor; the short constructors leave it 0, so 0 does not tell
	 * an empty count apart from one never set.
	 */
	private int collect_num;//收藏人数

	private String jump;//跳转标识 1. 调用网页 2.跳转本地分类频道

	private String source_url;//跳转URL

	public String getSource_url() {
		return source_url;
	}

	public void setSource_url(String source_url) {
		this.source_url = source_url;
	}

	public String getJump() {
		return jump;
	}

	public void setJump(String jump) {
		this.jump = jump;
	}

	public int getCollect_num() {
		return collect_num;
	}

	public void setCollect_num(int collect_num) {
		this.collect_num = collect_num;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBrand_count() {
		return brand_count;
	}

	public void setBrand_count(String brand_count) {
		this.brand_count = brand_count;
	}

	public String getTagStr() {
		return tagStr;
	}

	public void setTagStr(String tagStr) {
		this.tagStr = tagStr;
	}

	public String getRedirect() {
		return redirect;
	}

	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}

	public String getComments_count() {
		return comments_count;
	}

	public void setComments_count(String comments_count) {
		this.comments_count = comments_count;
	}

	/**
	 * Returns likeNum, which no constructor sets; it is 0 until setLikeNum is called.
	 */
	public int getLikeNum() {//喜欢的人数
		return likeNum;
	}
	private int likeNum; 
	
	/**
	 * These lists are initialised where declared, so every constructor, the no-argument one
	 * included, gives each Shop its own empty lists rather than null. They are public and not
	 * transient, so they are serialized with the Shop and every element must be serializable or
	 * writing fails with NotSerializableException; none of them appear in toString.
	 */
	public List<Contact> mShareContacts = new ArrayList<Contact>();//分享此分店给哪些好友。
	public List<Contact> mLikeContact = new ArrayList<Contact>();//喜欢此分店的人
	public List<ShopInfo> mShopInfo = new ArrayList<ShopInfo>();
	/**
	 * Holds image strings only, not loaded images, and is kept apart from photo_small, photo_large
	 * and photo_url.
	 */
	public List<String> mShopImages = new ArrayList<String>();//分店图片
	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public String getDetailCode() {
		return detailCode;
	}

	public void setDetailCode(String detailCode) {
		this.detailCode = detailCode;
	}

	public Boolean getIs_collected() {
		return is_collected;
	}

	public void setIs_collected(Boolean is_collected) {
		this.is_collected = is_collected;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getBuy_start_time() {
		return buy_start_time;
	}

	public void setBuy_start_time(int buy_start_time) {
		this.buy_start_time = buy_start_time;
	}

	public int getBuy_end_time() {
		return buy_end_time;
	}

	public void setBuy_end_time(int buy_end_time) {
		this.buy_end_time = buy_end_time;
	}

	public Drawable getLargeDrawable() {
		return largeDrawable;
	}

	public void setLargeDrawable(Drawable largeDrawable) {
		this.largeDrawable = largeDrawable;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public int getCpsState() {
		return cpsState;
	}

	public void setCpsState(int cpsState) {
		this.cpsState = cpsState;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getPoi_id() {
		return poi_id;
	}

	public void setPoi_id(String poi_id) {
		this.poi_id = poi_id;
	}

	public String getIs_buy() {
		return is_buy;
	}

	public void setIs_buy(String is_buy) {
		this.is_buy = is_buy;
	}

	public String getPhoto_small() {
		return photo_small;
	}

	public void setPhoto_small(String photo_small) {
		this.photo_small = photo_small;
	}

	public String getPhoto_large() {
		return photo_large;
	}

	public void setPhoto_large(String photo_large) {
		this.photo_large = photo_large;
	}

	public String getBuy_url() {
		return buy_url;
	}

	public void setBuy_url(String buy_url) {
		this.buy_url = buy_url;
	}

	public String getUse_num() {
		return use_num;
	}

	public void setUse_num(String use_num) {
		this.use_num = use_num;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	/**
	 * From here on no field is set by any constructor, apart from photo_url in the two short ones;
	 * the rest are filled only through their setters.
	 */
	private String type;

	private String city;

	private String created;

	private String notice;

	private String small_img;

	private String place_id;

	private String from_url;

	/**
	 * The only image field the short constructors fill; the full constructor fills photo_small and
	 * photo_large instead and leaves this null.
	 */
	private String photo_url;

	private String store_id;

	private String category_id;

	private String num;

	private String medium_img;

	private String start_time;// 团购劵有效开始时间

	/**
	 * Second expiry field beside expireTime; nothing copies one into the other.
	 */
	private String expire_time;// 团购劵失效时间
	
	private String current_price;

	private String coupon_detail;

	private String out_goods_id;

	private String original_price;

	public String getCoupon_detail() {
		return coupon_detail;
	}

	public void setCoupon_detail(String coupon_detail) {
		this.coupon_detail = coupon_detail;
	}

	public String getCurrent_price() {
		return current_price;
	}

	public void setCurrent_price(String current_price) {
		this.current_price = current_price;
	}

	public String getOriginal_price() {
		return original_price;
	}

	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}

	public String getOut_goods_id() {
		return out_goods_id;
	}

	public void setOut_goods_id(String out_goods_id) {
		this.out_goods_id = out_goods_id;
	}

	public String getDownload_count() {
		return download_count;
	}

	public void setDownload_count(String download_count) {
		this.download_count = download_count;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getSmall_img() {
		return small_img;
	}

	public void setSmall_img(String small_img) {
		this.small_img = small_img;
	}

	public String getPlace_id() {
		return place_id;
	}

	public void setPlace_id(String place_id) {
		this.place_id = place_id;
	}

	public String getFrom_url() {
		return from_url;
	}

	public void setFrom_url(String from_url) {
		this.from_url = from_url;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getExpire_time() {
		return expire_time;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getMedium_img() {
		return medium_img;
	}

	public void setMedium_img(String medium_img) {
		this.medium_img = medium_img;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getDetailed_sort() {
		return detailed_sort;
	}

	public void setDetailed_sort(String detailed_sort) {
		this.detailed_sort = detailed_sort;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getUse_restriction() {
		return use_restriction;
	}

	public void setUse_restriction(String use_restriction) {
		this.use_restriction = use_restriction;
	}

	public String getUse_time() {
		return use_time;
	}

	public void setUse_time(String use_time) {
		this.use_time = use_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getShop_title() {
		return shop_title;
	}

	public void setShop_title(String shop_title) {
		this.shop_title = shop_title;
	}

	public String getShop_address() {
		return shop_address;
	}

	public void setShop_address(String shop_address) {
		this.shop_address = shop_address;
	}

	public String getShop_tel() {
		return shop_tel;
	}

	public void setShop_tel(String shop_tel) {
		this.shop_tel = shop_tel;
	}

	public String getShop_phone() {
		return shop_phone;
	}

	public void setShop_phone(String shop_phone) {
		this.shop_phone = shop_phone;
	}

	public String getShop_sort() {
		return shop_sort;
	}

	public void setShop_sort(String shop_sort) {
		this.shop_sort = shop_sort;
	}

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public String getArea_img() {
		return area_img;
	}

	public void setArea_img(String area_img) {
		this.area_img = area_img;
	}

	/**
	 * Assigns 46 arguments to the fields of the same name with no checks or defaults, so null
	 * arguments stay null. Most parameters are Strings in a long fixed order (use_num comes before
	 * source, and the ints cpsState, buy_start_time and buy_end_time sit between poi_id and
	 * detail), so a shifted argument still compiles. It leaves likeNum, both drawables, photo_url
	 * and every field declared from type onward unset.
	 */
	public Shop(String id, String title, String info, String sort,
			String distance, String shop_id, String shop_title,
			String shop_address, String shop_tel, String shop_phone,
			String shop_sort, String area_id, String area_name,
			String area_img, String value, String price, String expireTime,
			String discount, String detailed_sort, String rating,
			String use_restriction, String use_time, String end_time,String use_num,
			String source,String buy_url,String photo_small,String photo_large,String is_buy,
			String lat,String lng,String poi_id,int cpsState,int buy_start_time,int buy_end_time,
			String detail,Boolean is_collected,String detailCode,String download_count,String comments_count,
			String redirect,String tagStr,String brand_count,int collect_num,String jump,String source_url) {
		super();
		this.id = id;
		this.title = title;
		this.info = info;
		this.sort = sort;
		this.distance = distance;
		this.shop_id = shop_id;
		this.shop_title = shop_title;
		this.shop_address = shop_address;
		this.shop_tel = shop_tel;
		this.shop_phone = shop_phone;
		this.shop_sort = shop_sort;
		this.area_id = area_id;
		this.area_name = area_name;
		this.area_img = area_img;
		this.value = value;
		this.price = price;
		this.expireTime = expireTime;
		this.discount = discount;
		this.detailed_sort = detailed_sort;
		this.rating = rating;
		this.use_restriction = use_restriction;
		this.use_time = use_time;
		this.end_time = end_time;
		this.source = source;
		this.use_num = use_num;
		this.buy_url = buy_url;
		this.photo_small = photo_small;
		this.photo_large = photo_large;
		this.is_buy = is_buy;
		this.lat = lat;
		this.lng = lng;
		this.poi_id = poi_id;
		this.cpsState = cpsState;
		this.buy_start_time = buy_start_time;
		this.buy_end_time = buy_end_time;
		this.detail = detail;
		this.is_collected = is_collected;
		this.detailCode = detailCode;
		this.download_count = download_count;
		this.comments_count = comments_count;
		this.redirect = redirect;
		this.tagStr = tagStr;
		this.brand_count = brand_count;
		this.collect_num = collect_num;
		this.jump = jump;
		this.source_url = source_url;
	}
	/**
	 * Fields stay null or 0, while the four lists still start empty because of their initialisers.
	 */
	public Shop() {
		super();
	}
	
	/**
	 * Fills eight fields for a compact listing; shop_id and download_count stay null, which is its
	 * only difference from the 10-argument form.
	 */
	public Shop(String id, String title, String source,String value,String price,
			String photo_url,String shop_address,Boolean is_collected) {
		super();
		this.id = id;
		this.title = title;
		this.source = source;
		this.value = value;
		this.price = price;
		this.photo_url = photo_url;
		this.shop_address = shop_address;
		this.is_collected = is_collected;
	}
	
	/**
	 * Same as the 8-argument constructor plus shop_id and download_count; both share the first
	 * eight parameters, so the overload is chosen by argument count.
	 */
	public Shop(String id, String title, String source,String value,String price,
			String photo_url,String shop_address,Boolean is_collected,String shop_id,String download_count) {
		super();
		this.id = id;
		this.title = title;
		this.source = source;
		this.value = value;
		this.price = price;
		this.photo_url = photo_url;
		this.shop_address = shop_address;
		this.is_collected = is_collected;
		this.shop_id = shop_id;
		this.download_count = download_count;
	}

	/**
	 * Prints 29 listing fields in alphabetical order of name; lat, lng, poi_id, the int fields,
	 * is_collected, detail, photo_url, the drawables, the lists and every field declared from type
	 * onward, among others, are left out, so it is not a full dump.
	 */
	@Override
	public String toString() {
		return "Shop [area_id=" + area_id + ", area_img=" + area_img
				+ ", area_name=" + area_name + ", buy_url=" + buy_url
				+ ", detailed_sort=" + detailed_sort + ", discount=" + discount
				+ ", distance=" + distance + ", end_time=" + end_time
				+ ", expireTime=" + expireTime + ", id=" + id + ", info="
				+ info + ", is_buy=" + is_buy + ", photo_large=" + photo_large
				+ ", photo_small=" + photo_small + ", price=" + price
				+ ", rating=" + rating + ", shop_address=" + shop_address
				+ ", shop_id=" + shop_id + ", shop_phone=" + shop_phone
				+ ", shop_sort=" + shop_sort + ", shop_tel=" + shop_tel
				+ ", shop_title=" + shop_title + ", sort=" + sort + ", source="
				+ source + ", title=" + title + ", use_num=" + use_num
				+ ", use_restriction=" + use_restriction + ", use_time="
				+ use_time + ", value=" + value + "]";
	}

}
