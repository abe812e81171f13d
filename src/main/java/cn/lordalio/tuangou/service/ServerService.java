/*
 * Static client for the deal server: most methods append query parameters to an endpoint from
 * API.getAPI, send it through HttpUtil (GET, GET_COMPRESS or POST), and parse the JSON in
 * MResult.data into lists, maps or domain objects that the caller passes in. The MResult is
 * returned so callers can check success and, for list calls, read the page flag set through
 * setPage. JSON errors are printed and swallowed, so a caller can get a successful MResult with
 * collections only partly filled. Some calls also write shared state: MSystem static fields, the
 * "user" SharedPreferences file, and private files holding category maps. A few payment helpers
 * return an MRsa or a bare URL string instead of an MResult.
 */
package cn.lordalio.tuangou.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.telephony.TelephonyManager;

import cn.lordalio.tuangou.ShoppingsActivity;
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
import cn.lordalio.tuangou.domain.Push;
import cn.lordalio.tuangou.domain.Shop;
import cn.lordalio.tuangou.domain.ShopInfo;
import cn.lordalio.tuangou.domain.User;
import cn.lordalio.tuangou.domain.Website;
import cn.lordalio.tuangou.util.HttpUtil;
import cn.lordalio.tuangou.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; every method builds its own request and keeps no per-call state in
 * the class itself.
 */
public class ServerService {
    public final static int TIMEOUT = 5;
	private static String newName = "image.jpg";
	/**
	 * Startup call: uploads usage counters cached in the "user" preferences, sends the last stored
	 * location, adopts a server-issued identity on first launch, and rebuilds the caller's
	 * category map in place. Key 1000 of the map gets a one-element list holding the start
	 * metadata, and keys 1 to 9 get each category group's child tags. The rebuilt map is also
	 * serialized to private files so it can be loaded without the network.
	 */
	public static MResult open(Context context, Map<Integer, List<Category>> map) {
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String sn = API.sn;
		API.sn = sn;
        // getTime() is in milliseconds; the long division by 1000 turns it into a seconds-based
        // value before it is stored in MSystem.
        MSystem.last_start_time = Math.round(new Date().getTime()/1000);
        
        // Counters are read with empty-string defaults, so a first launch sends empty fields; they
        // are reset again after any non-null reply at the end of this method.
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String last_end_time = sp.getString("last_end_time", "");
        String last_start_time = sp.getString("last_start_time", "");
        String pv = sp.getString("pv", "");
        String buy = sp.getString("buy", "");
        String detail = sp.getString("detail", "");
        String edit = sp.getString("edit", "");
        
        // Usage counters travel as POST form fields, while location, city and sn go into the query
        // string built below.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sn", sn));
		params.add(new BasicNameValuePair("market", API.market));
		params.add(new BasicNameValuePair("pv", pv));
		params.add(new BasicNameValuePair("buy", buy));
		params.add(new BasicNameValuePair("detail", detail));
		params.add(new BasicNameValuePair("end_time", last_end_time));
		params.add(new BasicNameValuePair("start_time", last_start_time));
		params.add(new BasicNameValuePair("edit", edit));
		
		if(map.get(1000) != null) {
			map.get(1000).get(0).getTag_time();
		}
		//获取用户定位信息
		SharedPreferences sp_location = context.getSharedPreferences("info", Context.MODE_PRIVATE);
        String lng = sp_location.getString("LBSlng", "");
        String lat = sp_location.getString("LBSlat", "");
        String city = sp_location.getString("city", "");
        String address = sp_location.getString("address", "");
        // Spaces are stripped before encoding, so an address "A B" goes out as "AB" instead of
        // "A+B", the form URLEncoder would give a space.
        address = address.replace(" ", "");
        try {
	        address = URLEncoder.encode(address, "utf-8");
        } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
        }
		// Only address is percent-encoded here; lng, lat, city and sn are appended exactly as
		// read.
		StringBuffer sb = new StringBuffer(API.getAPI(API.open));
		sb.append("&lng=").append(lng);
		sb.append("&lat=").append(lat);
		sb.append("&city=").append(city);
		sb.append("&address=").append(address);
		sb.append("&sn=").append(sn);
		
		 MResult result = HttpUtil.POST(sb.toString(), params);
		
		try {
			// type, category and tag_time are read with getString, so a reply missing any of them
			// throws into the outer catch and skips all map and file updates, while the counters
			// are still reset below.
			if(result != null && result.isSuccess()) {
				JSONObject item = new JSONObject(result.data);
				String status =  item.getString("type");//启动类型
				String notice = "";
				if(item.has("notice")) {
					notice =  item.getString("notice");//公告
				}
				String version = "";
				if(item.has("version")) {
					version =  item.getString("version");//新版本信息
				}
				String category =  item.getString("category");//分类
				String tag_time =  item.getString("tag_time");
				
				
				// An empty stored uid marks a first launch; it decides below whether the server's
				// identity is adopted.
				String preferencesuid = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("uid", "");
				if (result != null) {
					try {
						if (result.isSuccess()) {
							JSONObject json = new JSONObject(result.data);
							String uid = json.getString("uid");
							String nickname = json.getString("nickname");
							String session_key = json.getString("sessionKey");
							// The unread order count and remind flag are refreshed on every
							// successful start, unlike the identity fields, which are taken only
							// on first launch.
							MSystem.unReadOrder = item.getInt("order");
                            MSystem.remind = json.getInt("remind");
							
							// Only a first launch copies uid, nickname and session into MSystem
							// and the "user" file and marks the account temporary with is_tmp "1";
							// later launches keep the stored uid even when the reply carries
							// another one.
							if (preferencesuid.equals("")) {//初次登陆，赋值用户信息
								
								MSystem.uid = uid;
								MSystem.nickname = nickname;
								MSystem.isTmp = "1";
								MSystem.session = session_key;
								
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("uid", uid);
								editor.putString("session", session_key);
								editor.putString("nickname", nickname);
								editor.putString("is_tmp", "1");
								// unread_order is seeded only if the key is absent, so a count
								// already stored is not overwritten.
								if (!sp.contains("unread_order")) {
									editor.putInt("unread_order", MSystem.unReadOrder);
								}
								editor.commit();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Key 1000 lies outside the 1 to 9 range used for category groups, so the metadata
				// entry never collides with a group and is replaced on each successful start.
				List<Category> test = new ArrayList<Category>();
				test.add(new Category(status, notice, version, category, tag_time));
				map.put(1000, test);
				// Parsing is skipped for an empty string, "[]" or any value of three characters or
				// fewer; the map then keeps its previous groups next to the new key 1000 entry,
				// and no file is written.
				if (!"".equals(category) && !category.equals("[]") && category.length() > 3) {
					JSONObject categoryArray = new JSONObject(category);
					Map<Integer, String> mainCategory = new HashMap<Integer, String>();
					// Groups are looked up under the string keys "1" to "9" only; with
					// {"1":…,"12":…} only group 1 is read and "12" is ignored.
					for (int i = 1; i < 10; i++) {
						if (categoryArray.has("" + i)) {
						
							JSONObject array = categoryArray.getJSONObject(""+i);
							String name = array.getString("name");
							String child_tag = array.getString("child_tag");
						
							JSONArray tag = new JSONArray(child_tag);
							List<Category> list = new ArrayList<Category>();
							// Main labels pack the group name and a count as "name--count"; this
							// call always writes 0, so a group "Food" becomes "Food--0", whereas
							// getLinkCategory writes the server's count.
							mainCategory.put(i, name + "--" + 0);
							for (int j = 0; j < tag.length(); j++) {
								JSONObject item_tag = tag.getJSONObject(j);
								String id = item_tag.getString("id");
								String tagName = item_tag.getString("name");
								// Child tags here carry an empty count string, because this reply
								// has no per-tag counts.
								list.add(new Category(id, tagName, ""));
							}
							map.put(i, list);
						}
					}
					//同时保存总的数据到本地文件中
					if (mainCategory.size() > 0) {
						try {
							FileOutputStream mainStream = context.openFileOutput("mainCategory.txt", Context.MODE_PRIVATE);
							ObjectOutputStream out = new ObjectOutputStream(mainStream);
							out.writeObject(mainCategory);
							out.close();
							mainStream.close();
						}catch (Exception e) {
	                        e.printStackTrace();
                        }
					}
					// The whole map, including the key 1000 entry, is written with Java
					// serialization; writeObject needs every stored Category to be serializable,
					// otherwise the exception is caught just below and printed.
					try {
						FileOutputStream fs = context.openFileOutput("category.txt", Context.MODE_PRIVATE);
						ObjectOutputStream out = new ObjectOutputStream(fs);
						out.writeObject(map);
						out.close();
						fs.close();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
        }
		
		//上传结束清缓存
		if (result != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("last_end_time", "");
			editor.putString("last_start_time","");
			editor.putString("pv", "");
			editor.putString("buy", "");
			editor.putString("detail","");
			editor.putString("edit", "");
			editor.commit();
		}
		
		return result;
	}
	
	/**
	 *  获取分类和商圈数据
	 * @param smallMap 分类
	 * @param mainCategory 主分类
	 * @param mCityData 商圈
	 */
	public static MResult getLinkCategory(String city, String lat, String lng,String area, String tag,
			Map<Integer, List<Category>> smallMap, Map<Integer, String> mainCategory, 
			List<CityTag> mCityData, String distance) {
		// Refreshes category counts and business areas for a city and point in three caller-owned
		// collections. mainCategory and mCityData are cleared before refilling, while smallMap
		// only has the group keys present in the reply overwritten, so groups missing this time
		// keep their older lists. The city is percent-encoded first; if encoding fails the raw
		// value is sent.
		try {
			city = URLEncoder.encode(city, "utf-8");
		}catch (Exception e) {
			e.printStackTrace();
        }
		// lat, lng, area and tag are appended as given; distance goes out under the key k.
		StringBuffer sb = new StringBuffer(API.getAPI(API.link_category));
		sb.append("&city=").append(city);
		sb.append("&lat=").append(lat);
		sb.append("&lng=").append(lng);
		sb.append("&area=").append(area);
		sb.append("&tag=").append(tag);
		sb.append("&k=").append(distance);
		
        MResult mResult = HttpUtil.GET(sb.toString());
        if (mResult != null) {
            try {
	            if (mResult.isSuccess()) {
	            	JSONObject item = new JSONObject(mResult.data);
	            	String mCategory = "";
		            if (item.has("category")) {
			            mCategory = item.getString("category");
		            }
		            // Same guard as in open: an empty, "[]" or very short category value skips the
		            // category part without touching mainCategory or smallMap.
		            if (!"".equals(mCategory) && !mCategory.equals("[]") && mCategory.length() > 3) {
						JSONObject categoryArray = new JSONObject(mCategory);
						// mainCategory is cleared only once a usable category block is present, so
						// a reply without categories keeps the old labels.
						mainCategory.clear();
						for (int i = 1; i < 10; i++) {
							if (categoryArray.has(i+"")) {
								JSONObject array = categoryArray.getJSONObject(i+"");
								String name = array.getString("name");
								String mCount = array.getString("count");
								String child_tag = array.getString("child_tag");
							
								JSONArray mTag = new JSONArray(child_tag);
								List<Category> list = new ArrayList<Category>();
								// Labels use the "name--count" form with the server count, e.g.
								// name "Food" and count "25" give "Food--25".
								mainCategory.put(i, name + "--" + mCount);
								for (int j = 0; j < mTag.length(); j++) {
									JSONObject item_tag = mTag.getJSONObject(j);
									String id = item_tag.getString("id");
									String tagName = item_tag.getString("name");
									String count = item_tag.getString("count");
									list.add(new Category(id, tagName, count));
								}
								smallMap.put(i, list);
							}
						}
					}
		            
		            //加载商圈数据
		            String mArea = "";
		            if (item.has("area")) {
			            mArea = item.getString("area");
		            }
		            // If the reply has no "area" key, mArea stays empty, new JSONArray("") throws,
		            // and the catch below returns mResult with mCityData left as it was.
		            JSONArray mArray = new JSONArray(mArea);
		            mCityData.clear();
					for (int j = 0; j < mArray.length(); j++) {
						JSONObject item_tag = mArray.getJSONObject(j);
						String id = item_tag.getString("id");
						String tagName = item_tag.getString("tag_name");
						String count = item_tag.getString("count");
						// Each area index j gets a fresh empty list in the activity's static map,
						// replacing whatever list was stored under that index before.
						ShoppingsActivity.mCityPlace.put(j, new ArrayList<CityTag>());
						// Integer.valueOf turns the area id string into the numeric id CityTag
						// expects; a non-numeric id throws NumberFormatException, which the
						// generic catch below absorbs.
						mCityData.add(new CityTag(Integer.valueOf(id), tagName, count));
					}
					return mResult;
	            }
            } catch (JSONException e) {
				e.printStackTrace();
            } catch (Exception e) {
				e.printStackTrace();
            }
        }
		return mResult;
	}
	
	/**
	 * Appends the businesses of one area and tag to mCityPlace without clearing it, so the caller
	 * must empty the list first if it wants only this result; tag_id is sent under the key tag.
	 */
	public static MResult getLinkBusinessData(String city, Integer area_id, String tag_id, List<CityTag> mCityPlace) {
		try {
			city = URLEncoder.encode(city, "utf-8");
		}catch (Exception e) {
			e.printStackTrace();
        }
		StringBuffer sb = new StringBuffer(API.getAPI(API.link_business_data));
		sb.append("&city=").append(city);
		sb.append("&area_id=").append(area_id);
		sb.append("&tag=").append(tag_id);
		
		
        MResult mResult = HttpUtil.GET(sb.toString());
        if (mResult != null && mResult.isSuccess()) {
        	if (mResult != null) {
                try {
    	            if (mResult.isSuccess()) {
    	            	String mBusiness = "";
    		            // The business key is required; if it is missing, or an item lacks id,
    		            // tag_name or count, the JSONException is caught below and the list keeps
    		            // only the entries parsed before the error.
    		            mBusiness = new JSONObject(mResult.data).getString("business");
    		            JSONArray mArray = new JSONArray(mBusiness);
    					for (int j = 0; j < mArray.length(); j++) {
    						JSONObject item_tag = mArray.getJSONObject(j);
    						String id = item_tag.getString("id");
    						String tagName = item_tag.getString("tag_name");
    						String count = item_tag.getString("count");
    						// Integer.valueOf throws NumberFormatException for a non-numeric id;
    						// only JSONException is caught in this method, so that error reaches
    						// the caller.
    						mCityPlace.add(new CityTag(Integer.valueOf(id), tagName, count));
    					}
    					return mResult;
    	            }
                } catch (JSONException e) {
    				e.printStackTrace();
                }
            }
        }
        
		return mResult;
	}
	
	/**
	 *  上传用户最新定位信息到服务器
	 */
	public static MResult location_stat(String lat, String lng, String city, String address){
		// city and address are percent-encoded while lat and lng go out as given; the reply is
		// returned without parsing.
		try {
	        city = URLEncoder.encode(city, "utf-8");
	        address = URLEncoder.encode(address, "utf-8");
        } catch (Exception e) {
	        e.printStackTrace();
        }
		StringBuffer sb = new StringBuffer(API.getAPI(API.user_location));
		sb.append("&lng=").append(lng);
		sb.append("&lat=").append(lat);
		sb.append("&city=").append(city);
		sb.append("&address=").append(address);
		
        return HttpUtil.GET(sb.toString());
	}
	
	/**
	 *  搜索商户
	 * @param lat 纬度
	 * @param lng 经度
	 * @param page 页数
	 * @param keyword 关键字
	 * @param city 城市
	 */
	public static MResult searchShops(List<Shop> shops, String lat, String lng, int page, String keyword, String city){
		// Searches deals by keyword and appends each hit to shops. start records the list size
		// before the call so the page flag can be judged by how many items this request added.
		int start = shops.size();
		try {
	        city = URLEncoder.encode(city, "utf-8");
	        keyword = URLEncoder.encode(keyword, "utf-8");
        } catch (Exception e) {
        	e.printStackTrace();
        }
		StringBuffer sb = new StringBuffer(API.getAPI(API.search_shop));
		sb.append("&lng=").append(lng);
		sb.append("&lat=").append(lat);
		sb.append("&city=").append(city);
		sb.append("&q=").append(keyword);
		sb.append("&page=").append(page);
		// gz is set to 1 on every request in this class that goes through GET_COMPRESS.
		sb.append("&gz=").append(1);
		// Page size is 8; the page-flag test at the end of this method depends on that number.
		sb.append("&offset=").append("8");
		
        MResult result = HttpUtil.GET_COMPRESS(sb.toString());
        if (result != null) {
        	try {
                if (result.isSuccess()) {
                	// Every key read with getString or getInt is required: one missing key in any
                	// item throws, ends the loop, and leaves only the items before it appended to
                	// shops.
                	JSONArray json = new JSONArray(result.data);
		            for (int i = 0; i < json.length(); i++) {
			            JSONObject item = json.getJSONObject(i);
			            
			            String id = item.getString("id");
			            String title = item.getString("title");
			            String info = item.getString("info");
			            String sort = item.getString("sort");
			            String distance = item.getString("distance");
			            String shop_id = item.getString("shop_id");
			            String shop_title = item.getString("shop_title");
			            String shop_address = item.getString("shop_address");
			            String shop_tel = item.getString("shop_tel");
			            String shop_phone = item.getString("shop_phone");
			            String shop_sort = item.getString("shop_sort");
			            String area_id = item.getString("area_id");
			            String area_name = item.getString("area_name");
			            String area_img = item.getString("area_img");
			            String value = item.getString("value");
			            String price = item.getString("price");
		                String expireTime = item.getString("expireTime");
			            String discount = item.getString("discount");
			            String detailed_sort = item.getString("detailed_sort");
			            String rating = item.getString("rating");
			            String use_restriction = item.getString("use_restriction");
			            String use_time = item.getString("use_time");
			            String end_time = item.getString("end_time");
			            String use_num = item.getString("use_num");
			            String source = item.getString("source");
			            String buy_url = item.getString("buy_url");
			            String photo_small = item.getString("photo_small");
			            String photo_large = item.getString("photo_large");
			            String is_buy = item.getString("is_buy");
			            String mlat = item.getString("latitude");
			            String mlng = item.getString("longitude");
			            String poi_id = item.getString("poi_id");
			            int cpsState = item.getInt("is_cps");
			            int buy_start_time = item.getInt("buy_start_time");
			            int buy_end_time = item.getInt("buy_end_time");
			            String detail = item.getString("tuan_detail");
			            String download_count = item.getString("download_count");
			            String comments_count = item.getString("comments_count");
			            String is_collected = item.getString("is_like");
			            // detail_source is the one optional text field here and defaults to an
			            // empty string.
			            String detail_source = "";
			            if (item.has("detail_source")) {
				            detail_source = item.getString("detail_source");
			            }
			            String redirect = item.getString("redirect");
			            String tagStr = item.getString("subject");
			            int likeNum = item.getInt("like_num");
			            
			            Boolean isCollect = false;
			            Boolean isContact = false;
			            // Only the exact string "1" marks the deal as collected; any other value,
			            // such as "0" or "", leaves it false.
			            if (is_collected != null && is_collected.equals("1")) {
				            isCollect = true;
			            }
			            String brand_count = item.getString("had_brand");
			            int collect_num = 0;
			            // collect_num is optional in this reply and defaults to 0, while
			            // getShopsFromAround reads it as a required key.
			            if (item.has("collect_num")) {
				            collect_num = item.getInt("collect_num");
			            }
			            String jump = item.getString("jump");
			            String source_url = item.getString("source_url");
			            Shop shop = new Shop(id, title, info, sort, distance, shop_id,
			                            shop_title, shop_address, shop_tel, shop_phone, shop_sort, area_id, area_name, area_img,
			                            value, price, expireTime, discount, detailed_sort, rating,
			                            use_restriction, use_time, end_time, use_num, source,
			                            buy_url, photo_small, photo_large, is_buy, mlat,mlng,poi_id, cpsState, buy_start_time, buy_end_time, detail, isCollect, detail_source,
			                            download_count, comments_count, redirect, tagStr, brand_count, collect_num, jump, source_url);
			            // The like count is not a constructor argument, so it is set after
			            // construction.
			            shop.setLikeNum(likeNum);
			            shops.add(shop);
		            }
                }
            } catch (JSONException e) {
            	e.printStackTrace();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        
        int end = shops.size();
        if (result != null) {
        	// More pages are assumed when the list grew and its total is a multiple of 8; starting
        	// from 8 items, 8 new hits give 16 and set true, 5 new hits give 13 and set false, and
        	// no new hits set false.
        	if (end % 8 == 0 && end != start) {
	            result.setPage(true);
            } else {
            	result.setPage(false);
            }
        	
        }
		return result;
	}
	
	
	/**
	 *  获取热门联盟
	 */
	public static MResult getHotWebsite(List<Website> websites, String city){
		// Appends every partner entry in the reply to websites; the call sends only the city, and
		// no page flag is set.
		StringBuffer sb = new StringBuffer(API.getAPI(API.hot_partner));
		try {
	        sb.append("&city=").append(URLEncoder.encode(city, "utf-8"));
        } catch (Exception e) {
        	e.printStackTrace();
        }
        MResult result = HttpUtil.GET(sb.toString());
        if (result != null) {
        	try {
                if (result.isSuccess()) {
                	JSONArray json = new JSONArray(result.data);
		            for (int i = 0; i < json.length(); i++) {
			            JSONObject item = json.getJSONObject(i);
			            
			            String id = item.getString("id");
			            String name = item.getString("name");
			            String count = item.getString("count");
			            String icon = item.getString("icon");
			            
			            Website website = new Website(id, name, count, icon);
			            websites.add(website);
		            }
                }
            } catch (JSONException e) {
            	e.printStackTrace();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
		return result;
	}
	
	/**
	 * Parses each hot city into a CityTag whose count is an empty string; id is read as an
	 * integer.
	 */
	public static MResult getHotCity(List<CityTag> cityTags){
		StringBuffer sb = new StringBuffer(API.getAPI(API.hot_city));
        MResult result = HttpUtil.GET(sb.toString());
        if (result != null) {
        	try {
                if (result.isSuccess()) {
                	JSONArray json = new JSONArray(result.data);
		            for (int i = 0; i < json.length(); i++) {
			            JSONObject item = json.getJSONObject(i);
			            
			            int id = item.getInt("id");
			            String name = item.getString("name");
			            
			            CityTag cityTag = new CityTag(id, name, "");
			            cityTags.add(cityTag);
		            }
                }
            } catch (JSONException e) {
            	e.printStackTrace();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
		return result;
	}
	
	/**
	 * Returns early with a null result so the fallback word list below is never added when no
	 * reply object exists.
	 */
	public static MResult getHotWord(List<String> words){
		MResult mResult = HttpUtil.GET(API.getAPI(API.hot_keyword));
		if (mResult==null) {
			return mResult;
		}
        try {
            if (mResult.isSuccess()) {
	            String str_names = mResult.data ;
	            // Treats the body as a JSON array of strings by cutting the two leading and two
	            // trailing characters and splitting on the quote-comma-quote sequence: ["x","y"]
	            // becomes x","y and then the words x and y.
	            str_names = str_names.substring(2, str_names.length() - 2);
	            // A word that itself contains a quote followed by a comma and a quote would be
	            // split apart, since no real JSON parsing is done.
	            String[] names = str_names.split("\",\"");
	            for (int i = 0; i < names.length; i++) {
		            words.add(names[i]);
	            }
            }
        } catch (Exception e) {
			
        	// Any exception, for example the StringIndexOutOfBoundsException that substring(2, 0)
        	// raises on the body "[]", fills the list with a fixed set of fallback words; words
        	// already added before the error stay in the list.
        	words.add("郊游");
			words.add("热门电影");
			words.add("美甲");
			words.add("自助餐");
			words.add("免费停车位");
			words.add("美容");
			words.add("踏青");
			words.add("汽车保养");
			mResult.status = 1;
        	e.printStackTrace();
        }
		return mResult;
	}
	
	public static MResult getShopsFromAround(List<Shop> shops, String lat, String lng, 
			int page, String cat, String area, String city, String mDistance, 
			int sort, int order, List<String> repeatId, Boolean isAround) {
		// start here counts the items in this reply, not the size of shops; it drives the page
		// flag, so items skipped as duplicates still count towards a full page.
		int start = 0;
		
		StringBuffer sb = new StringBuffer(API.getAPI(API.coupon_list));
		try {
			// Only city is percent-encoded; cat and area are sent as given, and distance goes out
			// under the key k.
			sb.append("&gz=").append(1);
			sb.append("&lng=").append(lng);
			sb.append("&lat=").append(lat);
			sb.append("&k=").append(mDistance);
			sb.append("&sort=").append(sort);
			sb.append("&order=").append(order);
			sb.append("&cat=").append(cat);
			sb.append("&area=").append(area);
			sb.append("&page=").append(page);
			sb.append("&offset=").append("8");
			sb.append("&city=").append(URLEncoder.encode(city, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		MResult result = HttpUtil.GET_COMPRESS(sb.toString());
		if (result != null) {
			try {
				if (result.isSuccess()) {
					JSONArray json = new JSONArray(result.data);
					start = json.length();
					for (int i = 0; i < json.length(); i++) {
						JSONObject item = json.getJSONObject(i);
						
						String id = item.getString("id");
						String title = item.getString("title");
						String info = item.getString("info");
						String sort1 = item.getString("sort");
						String distance = item.getString("distance");
						String shop_id = item.getString("shop_id");
						String shop_title = item.getString("shop_title");
						String shop_address = item.getString("shop_address");
						String shop_tel = item.getString("shop_tel");
						String shop_phone = item.getString("shop_phone");
						String shop_sort = item.getString("shop_sort");
						String area_id = item.getString("area_id");
						String area_name = item.getString("area_name");
						String area_img = item.getString("area_img");
						String value = item.getString("value");
						String price = item.getString("price");
						String expireTime = item.getString("expireTime");
						String discount = item.getString("discount");
						String detailed_sort = item.getString("detailed_sort");
						String rating = item.getString("rating");
						String use_restriction = item.getString("use_restriction");
						String use_time = item.getString("use_time");
						String end_time = item.getString("end_time");
						String use_num = item.getString("use_num");
						String source = item.getString("source");
						String buy_url = item.getString("buy_url");
						String photo_small = item.getString("photo_small");
						String photo_large = item.getString("photo_large");
						String is_buy = item.getString("is_buy");
						String mlat = item.getString("latitude");
						String mlng = item.getString("longitude");
						String poi_id = item.getString("poi_id");
						int buy_start_time = item.getInt("buy_start_time");
						int buy_end_time = item.getInt("buy_end_time");
						int cpsState = item.getInt("is_cps");
						String detail = item.getString("tuan_detail");
						String redirect = item.getString("redirect");
						String subject = item.getString("subject");
						int likeNum = item.getInt("like_num");
						
						String is_collected = item.getString("is_like");
						String detail_source = "";
						if (item.has("detail_source")) {
							detail_source = item.getString("detail_source");
						}
						
						Boolean isCollect = false;
						if (is_collected != null && is_collected.equals("1")) {
							isCollect = true;
                    }
						String download_count = item.getString("download_count");
						String comments_count = item.getString("comments_count");
						String brand_count = item.getString("had_brand");
						
						// collect_num is required in this reply, so an item without it throws and
						// ends the loop.
						int collect_num = item.getInt("collect_num");
						String jump = item.getString("jump");
						String source_url = item.getString("source_url");
						Shop shop = new Shop(id, title, info, sort1, distance, shop_id,
								shop_title, shop_address, shop_tel, shop_phone, shop_sort,
                        area_id, area_name, area_img, value,
                        price, expireTime, discount, detailed_sort, rating,
                        use_restriction, use_time, end_time, use_num, source,
                        buy_url, photo_small, photo_large, is_buy, mlat, mlng,
                        poi_id, cpsState, buy_start_time, buy_end_time, detail,
                        isCollect, detail_source, download_count, comments_count,
                        redirect, subject, brand_count, collect_num, jump, source_url);
						
						//添加用户喜爱和邀请好友信息
						String share_users = item.getString("share_users");
						// share_users must be present as a JSON array string; each user_id is
						// added only once per shop, so a second entry with the same id keeps the
						// first mobile number.
						JSONArray users = new JSONArray(share_users);
						if (users.length() != 0) {
							for (int j = 0; j < users.length(); j++) {
								JSONObject user = users.getJSONObject(j);
								int userId = user.getInt("user_id");
								String mobile = user.getString("mobile");
									Boolean haved = false;
									for (int k = 0; k < shop.mShareContacts.size(); k ++) {
										// The integer id is compared as text, e.g. user_id 42
										// matches a stored uid "42".
										if (shop.mShareContacts.get(k).getUid().equals(userId + "")) {
											haved = true;
                                        }
                                    }
									if (!haved) {
										shop.mShareContacts.add(new Contact(mobile, userId + ""));
                                    }
                            }
                        }
						// like_users is also required; its entries are added without any duplicate
						// check.
						String like_users = item.getString("like_users");
						JSONArray likeusers = new JSONArray(like_users);
						if (likeusers.length() != 0) {
							for (int j = 0; j < likeusers.length(); j++) {
								JSONObject user = likeusers.getJSONObject(j);
								String userId = user.getString("uid");
								String photo_url = user.getString("photo_url");
								String mobile = user.getString("mobile");
								shop.mLikeContact.add(new Contact(mobile, "", userId, photo_url));
                            }
                        }
						
						shop.setLikeNum(likeNum);
						
						// A brand count of "0" yields one ShopInfo built from the deal's own shop
						// fields; any other value reads every entry of the brands array instead,
						// and getShop_detail treats "-1" like "0" as well.
						if (brand_count.equals("0")) {
	                		shop.mShopInfo.add(new ShopInfo(shop_title,shop_address,shop_phone, mlng, mlat));
	                	} else {
	                		String brands = item.getString("brands");
	                		JSONArray mArray = new JSONArray(brands);
	                		for ( int j = 0; j < mArray.length(); j ++) {
			                	// The cast needs every brand entry to be a JSON object; anything
			                	// else throws ClassCastException, which the generic catch below
			                	// absorbs together with the rest of the page.
			                	JSONObject object = (JSONObject) mArray.get(j);
			                	String name = object.getString("name");
			                	String street = object.getString("street");
			                	String phone = object.getString("phone");
			                	String mLng = object.getString("longitude");
			                	String mLat = object.getString("latitude");
			                	shop.mShopInfo.add(new ShopInfo(name, street, phone, mLng, mLat));
		                	}
	                	}
						
						// imgs is optional; when present, each entry is cast to String and
						// appended to the shop's image list.
						String imgs = "";
						if (item.has("imgs")) {
							imgs = item.getString("imgs");
						}
						
						if (!imgs.equals("")) {
							JSONArray mImgsArray = new JSONArray(imgs);
							for (int j = 0; j < mImgsArray.length(); j++) {
								String url = (String) mImgsArray.get(j);
								shop.mShopImages.add(url);
							}
						}
						// 按 id:shop_id 去重
						if (!repeatId.contains(id+":"+shop_id)) {
							repeatId.add(id+":"+shop_id);
		                	shops.add(shop);
		                }
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int end = shops.size();
		if (result != null) {
			// The page flag depends only on the reply size: 8 items set true even if all were
			// duplicates, and 7 or fewer set false.
			if (start < 8) {
				result.setPage(false);
			} else {
				result.setPage(true);
			}
			
		}
		return result;
	}
	
	/**
	 * Lists a partner site's deals by category, appending to shops; website_id is sent under the
	 * key p, and city is the only value percent-encoded.
	 */
	public static MResult getShopsFromHotWebsite(List<Shop> shops, String cat, String website_id, int page,
			String city, int sort, int order) {
		int start = shops.size();
		
		StringBuffer sb = new StringBuffer(API.getAPI(API.hot_partner));
        try {
	        sb.append("&cat=").append(cat);
	        sb.append("&p=").append(website_id);
	        sb.append("&sort=").append(sort);
	        sb.append("&order=").append(order);
	        sb.append("&page=").append(page);
	        sb.append("&offset=").append("8");
	        sb.append("&gz=").append(1);
	        sb.append("&city=").append(URLEncoder.encode(city, "utf-8"));
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        
        MResult result = HttpUtil.GET_COMPRESS(sb.toString());
        if (result != null) {
        	try {
                if (result.isSuccess()) {
                	JSONArray json = new JSONArray(result.data);
		            for (int i = 0; i < json.length(); i++) {
			            JSONObject item = json.getJSONObject(i);
			            
			            String id = item.getString("id");
			            String title = item.getString("title");
			            String info = item.getString("info");
			            String sort1 = item.getString("sort");
			            String distance = item.getString("distance");
			            String shop_id = item.getString("shop_id");
			            String shop_title = item.getString("shop_title");
			            String shop_address = item.getString("shop_address");
			            String shop_tel = item.getString("shop_tel");
			            String shop_phone = item.getString("shop_phone");
			            String shop_sort = item.getString("shop_sort");
			            String area_id = item.getString("area_id");
			            String area_name = item.getString("area_name");
			            String area_img = item.getString("area_img");
			            String value = item.getString("value");
			            String price = item.getString("price");
		                String expireTime = item.getString("expireTime");
			            String discount = item.getString("discount");
			            String detailed_sort = item.getString("detailed_sort");
			            String rating = item.getString("rating");
			            String use_restriction = item.getString("use_restriction");
			            String use_time = item.getString("use_time");
			            String end_time = item.getString("end_time");
			            String use_num = item.getString("use_num");
			            String source = item.getString("source");
			            String buy_url = item.getString("buy_url");
			            String photo_small = item.getString("photo_small");
			            String photo_large = item.getString("photo_large");
			            String is_buy = item.getString("is_buy");
			            String mlat = item.getString("latitude");
			            String mlng = item.getString("longitude");
			            String poi_id = item.getString("poi_id");
			            int cpsState = item.getInt("is_cps");
			            int buy_start_time = item.getInt("buy_start_time");
			            int buy_end_time = item.getInt("buy_end_time");
			            String detail = item.getString("tuan_detail");
			            // The collected flag is read from is_collected here, and the tag text from
			            // tagStr.
			            String is_collected = item.getString("is_collected");
			            String detail_source = "";
			            if (item.has("detail_source")) {
				            detail_source = item.getString("detail_source");
			            }
			            String redirect = item.getString("redirect");
			            
			            Boolean isCollect = false;
			            if (is_collected != null && is_collected.equals("1")) {
				            isCollect = true;
			            }
			            String download_count = item.getString("download_count");
			            String comments_count = item.getString("comments_count");
			            String tagStr = item.getString("tagStr");
			            String brand_count = item.getString("had_brand");
			            int collect_num = item.getInt("collect_num");
			            
			            String jump = item.getString("jump");
			            String source_url = item.getString("source_url");
			            Shop shop = new Shop(id, title, info, sort1, distance, shop_id,
			                            shop_title, shop_address, shop_tel, shop_phone, shop_sort, area_id, area_name, area_img,
			                            value, price, expireTime, discount, detailed_sort, rating,
			                            use_restriction, use_time, end_time, use_num, source,
			                            buy_url, photo_small, photo_large, is_buy, mlat,mlng,poi_id, cpsState, buy_start_time, buy_end_time,
			                            detail, isCollect, detail_source, download_count, comments_count, redirect, tagStr, brand_count, 
			                            collect_num,jump, source_url);
			            
			            shops.add(shop);
		            }
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        int end = shops.size();
        if (result != null) {
        	// More pages are assumed when this request added at least 8 deals; start 16 with 8
        	// added gives 8 and sets true, 7 added sets false.
        	if (end - start < 8) {
	            result.setPage(false);
            } else {
            	result.setPage(true);
            }
        	
        }
        
		return result;
	}
	
	/**
	 * Lists today's deals by category and sort order, appending to shops, and sets the page flag
	 * from how many were added by this request.
	 */
	public static MResult getShopsFromToday(List<Shop> shops, String cat, int page, 
			String city, int sort, int order) {
		int start = shops.size();
		
		StringBuffer sb = new StringBuffer(API.getAPI(API.today_coupon));
        try {
	        sb.append("&gz=").append(1);
	        sb.append("&cat=").append(cat);
	        sb.append("&sort=").append(sort);
	        sb.append("&order=").append(order);
	        sb.append("&page=").append(page);
	        sb.append("&offset=").append(8);
	        sb.append("&city=").append(URLEncoder.encode(city, "utf-8"));
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        MResult result = HttpUtil.GET_COMPRESS(sb.toString());
        if (result != null) {
        	try {
                if (result.isSuccess()) {
                	JSONArray json = new JSONArray(result.data);
		            for (int i = 0; i < json.length(); i++) {
			            JSONObject item = json.getJSONObject(i);
			            
			            String id = item.getString("id");
			            String title = item.getString("title");
			            String info = item.getString("info");
			            String sort1 = item.getString("sort");
			            String distance = item.getString("distance");
			            String shop_id = item.getString("shop_id");
			            String shop_title = item.getString("shop_title");
			            String shop_address = item.getString("shop_address");
			            String shop_tel = item.getString("shop_tel");
			            String shop_phone = item.getString("shop_phone");
			            String shop_sort = item.getString("shop_sort");
			            String area_id = item.getString("area_id");
			            String area_name = item.getString("area_name");
			            String area_img = item.getString("area_img");
			            String value = item.getString("value");
			            String price = item.getString("price");
		                String expireTime = item.getString("expireTime");
			            String discount = item.getString("discount");
			            String detailed_sort = item.getString("detailed_sort");
			            String rating = item.getString("rating");
			            String use_restriction = item.getString("use_restriction");
			            String use_time = item.getString("use_time");
			            String end_time = item.getString("end_time");
			            String use_num = item.getString("use_num");
			            String source = item.getString("source");
			            String buy_url = item.getString("buy_url");
			            String photo_small = item.getString("photo_small");
			            String photo_large = item.getString("photo_large");
			            String is_buy = item.getString("is_buy");
			            String mlat = item.getString("latitude");
			            String mlng = item.getString("longitude");
			            String poi_id = item.getString("poi_id");
			            int cpsState = item.getInt("is_cps");
			            int buy_start_time = item.getInt("buy_start_time");
			            int buy_end_time = item.getInt("buy_end_time");
			            String detail = item.getString("tuan_detail");
			            String is_collected = item.getString("is_collected");
			            String detail_source = "";
			            if (item.has("detail_source")) {
				            detail_source = item.getString("detail_source");
			            }
			            
			            Boolean isCollect = false;
			            if (is_collected != null && is_collected.equals("1")) {
				            isCollect = true;
			            }
			            String download_count = item.getString("download_count");
			            String comments_count = item.getString("comments_count");
			            String redirect = item.getString("redirect");
			            // The subject text is read from the tagStr key in this reply, as in
			            // getShopsFromHotWebsite.
			            String tagStr = item.getString("tagStr");
			            String brand_count = item.getString("had_brand");
			            
			            int collect_num = item.getInt("collect_num");
			            
			            String jump = item.getString("jump");
			            String source_url = item.getString("source_url");
			            Shop shop = new Shop(id, title, info, sort1, distance, shop_id,
			                            shop_title, shop_address, shop_tel, shop_phone, shop_sort, area_id, area_name, area_img,
			                            value, price, expireTime, discount, detailed_sort, rating,
			                            use_restriction, use_time, end_time, use_num, source,
			                            buy_url, photo_small, photo_large, is_buy, mlat,mlng,poi_id, cpsState, buy_start_time, buy_end_time, detail, isCollect, detail_source,
			                            download_count, comments_count, redirect, tagStr, brand_count, collect_num,jump, source_url);
			            
			            shops.add(shop);
		            }
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        int end = shops.size();
        if (result != null) {
        	// Same page test as the partner list: 8 or more new deals set true, fewer set false.
        	if (end - start < 8) {
	            result.setPage(false);
            } else {
            	result.setPage(true);
            }
        	
        }
        
		return result;
	}
	
	/**
	 * 第一次支付 获取签名
	 */
	public static MRsa first_alipay(String uid, String session, String shopId, String size, String mobile,
			String receiver_name, String receiver_address, String leave_msg,String mCouponCode){
		// Starts a first payment and returns an MRsa holding the signed order string and the
		// identity the server returns; the result is null on a null reply, a failed reply, or any
		// parse error. Receiver name, address and message are percent-encoded, the other values
		// are sent as given.
		MRsa mRsa = null;
		try {
	        receiver_name = URLEncoder.encode(receiver_name, "utf-8");
	        receiver_address = URLEncoder.encode(receiver_address, "utf-8");
	        leave_msg = URLEncoder.encode(leave_msg, "utf-8");
        } catch (Exception e) {
        	e.printStackTrace();
        }
        StringBuffer sb = new StringBuffer(API.getAPI(API.first_alipay));
		sb.append("&uid=").append(uid);
		sb.append("&mobile_session=").append(session);
		sb.append("&coupon_id=").append(shopId);
		sb.append("&mobile=").append(mobile);
		sb.append("&quantity=").append(size);
		sb.append("&receiver=").append(receiver_name);
		sb.append("&street=").append(receiver_address);
		sb.append("&ps=").append(leave_msg);
		
		// The coupon code is sent only when it is not the empty string.
		if(!"".equals(mCouponCode)) {
			sb.append("&card=").append(mCouponCode);
		}
		
		try {
        	MResult result = HttpUtil.GET(sb.toString());
            if (result != null && result.isSuccess()) {
            	// Wrapping the body in brackets lets a single JSON object be parsed as a
            	// one-element array; only index 0 is read.
            	JSONArray json = new JSONArray("[" + result.data + "]");
            	// 只取第一项
		        int i = 0;
		        if (i < json.length()) {
			        JSONObject item = json.getJSONObject(i);
			        
			        String orderinfo = item.getString("orderData");
			        String sign = item.getString("sign");
			        String sign_type = item.getString("sign_type");
		        	String mUid = item.getString("uid");
		        	String mSession = item.getString("session_key");
		        	String isTmp = item.getString("is_tmp");
			        
			        // The one-argument URLEncoder.encode uses the platform's default charset
			        // rather than naming one.
			        sign = URLEncoder.encode(sign);
			        // The payment string is the order data followed by the quoted sign and sign
			        // type, e.g. orderData "a=1", sign "xyz" and type "T" give
			        // a=1&sign="xyz"&sign_type="T".
			        String info = orderinfo+"&sign=\""+sign+"\"&sign_type=\""+sign_type+"\"";
			        mRsa = new MRsa(info, mUid, mSession, isTmp);
			        
		        }
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }catch (Exception e) {
        	e.printStackTrace();
        }
		return mRsa;
	}
	
	/**
	 * 第二次支付 获取签名
	 */
	public static MResult agian_alipay(String uid, String session, String orderId){


		
		// Rebuilds the signed payment string for an existing order and stores it on the result
		// through setInfo; if parsing fails the result is returned without info. orderId is sent
		// under the key orderId.
		StringBuffer sb = new 
				StringBuffer(API.getAPI(API.agian_alipay));
		sb.append("&gz=").append(1);
		sb.append("&uid=").append(uid);
		sb.append("&mobile_session=").append(session);
		sb.append("&orderId=").append(orderId);
		MResult result = HttpUtil.GET_COMPRESS(sb.toString());
        if (result != null) {
        	try {
                if (result.isSuccess()) {
                	// The body is one object wrapped as an array, so the loop runs once and the
                	// signed string is built the same way as in first_alipay.
                	JSONArray json = new JSONArray("[" + result.data + "]");
		        for (int i = 0; i < json.length(); i++) {
			        JSONObject item = json.getJSONObject(i);
			        
			        String orderinfo = item.getString("orderData");
			        String sign = item.getString("sign");
			        String sign_type = item.getString("sign_type");
			        
			        sign = URLEncoder.encode(sign);
			        String info = orderinfo+"&sign=\""+sign+"\"&sign_type=\""+sign_type+"\"";
			        result.setInfo(info);
		        }
		        return result;
                }
            } catch (JSONException e) {
            	e.printStackTrace();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
		return result;
	}
	
	/**
	 * 第一次支付 获取签名
	 */
	public static MRsa first_unionpay(String uid, String session, String shopId, String size, String mobile,
			String receiver_name, String receiver_address, String leave_msg,String mCouponCode){
		
		// First payment through the second channel: receiver fields are percent-encoded and
		// orderData is passed on as returned, without a sign suffix. session_key and is_tmp are
		// optional here and default to empty strings, while uid is required; any failure returns
		// null.
		MRsa mRsa = null;
		try {
	        receiver_name = URLEncoder.encode(receiver_name, "utf-8");
	        receiver_address = URLEncoder.encode(receiver_address, "utf-8");
	        leave_msg = URLEncoder.encode(leave_msg, "utf-8");
        } catch (Exception e) {
        	e.printStackTrace();
        }
        StringBuffer sb = new StringBuffer(API.getAPI(API.first_unionpay));
		sb.append("&coupon_id=").append(shopId);
		sb.append("&mobile=").append(mobile);
		sb.append("&quantity=").append(size);
		sb.append("&receiver=").append(receiver_name);
		sb.append("&street=").append(receiver_address);
		sb.append("&ps=").append(leave_msg);
		
		
		if(!"".equals(mCouponCode)) {
			sb.append("&card=").append(mCouponCode);
		}
		
		try {
        	MResult result = HttpUtil.GET(sb.toString());
            if (result != null && result.isSuccess()) {
            	JSONArray json = new JSONArray("[" + result.data + "]");
            	// 只取第一项
		        int i = 0;
		        if (i < json.length()) {
			        JSONObject item = json.getJSONObject(i);
			        
			        String orderinfo = item.getString("orderData");
		        	String mUid = item.getString("uid");
		        	String mSession = "";
		        	if (item.has("session_key")) {
			        	mSession = item.getString("session_key");
	                }
		        	
		        	String isTmp = "";
		        	if( item.has("is_tmp")) {
			        	isTmp = item.getString("is_tmp");
		        	}
		        	
			        mRsa = new MRsa(orderinfo, mUid, mSession, isTmp);
		        }
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }catch (Exception e) {
        	e.printStackTrace();
        }
		return mRsa;
	}
	
	/**
	 * 第二次支付 获取签名
	 */
	public static MResult agian_unionpay(String uid, String session, String orderId){
		
		// Refetches the order data for an existing order and stores it unchanged through setInfo;
		// the order id is sent under the key order_id.
		StringBuffer sb = new 
				StringBuffer(API.getAPI(API.agian_unionpay));
		sb.append("&gz=").append(1);
		sb.append("&uid=").append(uid);
		sb.append("&mobile_session=").append(session);
		sb.append("&order_id=").append(orderId);
		MResult result = HttpUtil.GET_COMPRESS(sb.toString());
        if (result != null) {
        	try {
                if (result.isSuccess()) {
                	JSONArray json = new JSONArray("[" + result.data + "]");
		        for (int i = 0; i < json.length(); i++) {
			        JSONObject item = json.getJSONObject(i);
			        
			        String orderinfo = item.getString("orderData");
		        	result.setInfo(orderinfo);
		        }
		        return result;
                }
            } catch (JSONException e) {
            	e.printStackTrace();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
		return result;
	}
	
	
	/**
	 * 对我的团购列表 type 的不同
	 */
	public static MResult getOrders(List<Order> orders, String uid, String sessionId, int page, int orderstatus) {
		
		// Loading page 1 clears the list first, so a refresh replaces the orders while later pages
		// append to them.
		if (page == 1) {
			orders.clear();
        }
		
		int start = orders.size();
		
		StringBuffer sb = new StringBuffer(API.getAPI(API.my_order));
		sb.append("&uid=").append(uid);
		sb.append("&mobile_session=").append(sessionId);
        sb.append("&page=").append(page);
        sb.append("&offset=").append("8");
        // orderstatus is sent under the key t to pick which orders the server lists.
        sb.append("&t=").append(orderstatus);
        sb.append("&gz=").append(1);
		
		MResult result = HttpUtil.GET_COMPRESS(sb.toString());
		
		if (result != null) {
			try {
				if (result.isSuccess()) {
					JSONArray json = new JSONArray(result.data);
					for (int i = 0; i < json.length(); i++) {
						JSONObject item = json.getJSONObject(i);
						
						String id = item.getString("id");
						String order_sn = item.getString("order_sn");
						String tuan_site = item.getString("tuan_site");
						String buy_time = item.getString("buy_time");
						String pay_status = item.getString("pay_status");
						String total_price = item.getString("total_price");
						String end_time = item.getString("end_time");
						String expire_time = item.getString("expire_time");
						String tuan_title = item.getString("tuan_title");
						String address = "";
						// address is optional and defaults to an empty string; is_cps below is
						// optional too and defaults to 0.
						if (item.has("address")) {
							address = item.getString("address");
						}
						
						String image = item.getString("image");
						String is_buy = item.getString("is_buy");
						String tuan_id = item.getString("tuan_id");
						String quantity = item.getString("quantity");
						String price = item.getString("price");
						String code_sn = item.getString("code_sn");
						String code_status = item.getString("code_status");
						String code_money = item.getString("code_money");
						String code_errmsg = item.getString("code_errmsg");
						int buy_start_time = item.getInt("buy_start_time");
						int buy_end_time = item.getInt("buy_end_time");
						int cpsState = 0;
						if (item.has("is_cps")) {
							cpsState = item.getInt("is_cps");
                        }
						
						
						Order order = new Order(id, order_sn, tuan_site, buy_time, pay_status, total_price, 
								end_time, tuan_title, address, image, is_buy, tuan_id, quantity, price,
								cpsState, code_sn, code_status, code_money, code_errmsg, buy_start_time, buy_end_time);
						// expire_time is not a constructor argument and is set separately.
						order.setExpire_time(expire_time);
						orders.add(order);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int end = orders.size();
        if (result != null) {
        	// Same multiple-of-8 test as searchShops: 8 orders after page 1 set true, 5 set false.
        	if (end % 8 == 0 && end != start) {
	            result.setPage(true);
            } else {
            	result.setPage(false);
            }
        	
        }
		return result;
	}
	
	/**
	 * 返回团购详情数据
	 */
	public static MResult getShop_detail(Shop shop, String coupon_id) {
		// Fills the Shop passed in with the detail of one deal instead of building a new one; its
		// shop-info and like-contact lists are appended to and not cleared, so repeat calls on the
		// same Shop add those entries again.
		StringBuffer sb = new StringBuffer(API.getAPI(API.shop_detail));
		
		sb.append("&gz=").append(1);
		sb.append("&cid=").append(coupon_id);
		
		MResult result = HttpUtil.GET_COMPRESS(sb.toString());
		
		if (result != null && result.isSuccess()) {
			try {
				// The detail body is one object wrapped as a one-element array.
				JSONArray json = new JSONArray("[" + result.data + "]");
				for (int i = 0; i < json.length(); i++) {
					JSONObject item = json.getJSONObject(i);
					
					String id = item.getString("id");
					String title = item.getString("title");
					String info = item.getString("info");
					String sort = item.getString("sort");
					// distance, detailed_sort and use_num are not read from this reply and are
					// reset to empty strings on the shop.
					String distance = "";
					String shop_id = item.getString("shop_id");
					String shop_title = item.getString("shop_title");
					String shop_address = item.getString("shop_address");
					String shop_tel = item.getString("shop_tel");
					String shop_phone = item.getString("shop_phone");
					String shop_sort = item.getString("shop_sort");
					String area_id = item.getString("area_id");
					String area_name = item.getString("area_name");
					String area_img = item.getString("area_img");
					String value = item.getString("value");
					String price = item.getString("price");
					String expireTime = item.getString("expireTime");
					String discount = item.getString("discount");
					String detailed_sort = "";
					String rating = item.getString("rating");
					String use_restriction = item.getString("use_restriction");
					String use_time = item.getString("use_time");
					String end_time = item.getString("end_time");
					String use_num = "";
					String source = item.getString("source");
					String buy_url = item.getString("buy_url");
					String photo_small = item.getString("photo_small");
					String photo_large = item.getString("photo_large");
					String is_buy = item.getString("is_buy");
					String mlat = item.getString("latitude");
					String mlng = item.getString("longitude");
					String poi_id = item.getString("poi_id");
					int buy_start_time = item.getInt("buy_start_time");
					int buy_end_time = item.getInt("buy_end_time");
					int cpsState = item.getInt("is_cps");
					String detail = item.getString("tuan_detail");
					int likeNum = item.getInt("like_num");
					int collect_num = item.getInt("collect_num");
					String is_collected = item.getString("is_collected");
		            String jump = item.getString("jump");
		            String source_url = item.getString("source_url");  
		            String tagStr = item.getString("subject");
		            
					String brand_count = item.getString("had_brand");
		            // A brand count of "0" or "-1" yields one ShopInfo from the deal's own fields;
		            // any other value reads the brands array, whose entries must be JSON objects.
		            if (brand_count.equals("0") |brand_count.equals("-1")) {
		            	shop.mShopInfo.add(new ShopInfo(shop_title,shop_address,shop_phone,mlng, mlat));
		            } else {
		            	String brands = item.getString("brands");
		            	JSONArray mArray = new JSONArray(brands);
		            	for ( int j = 0; j < mArray.length(); j ++) {
			            	JSONObject object = (JSONObject) mArray.get(j);
			            	String name = object.getString("name");
			            	String street = object.getString("street");
			            	String phone = object.getString("phone");
			            	String mLng = object.getString("longitude");
			            	String mLat = object.getString("latitude");
			            	shop.mShopInfo.add(new ShopInfo(name, street, phone, mLng, mLat));
			            }
		            }
					
					String detail_source = "";
					if (item.has("detail_source")) {
						detail_source = item.getString("detail_source");
					}
					
					Boolean isCollect = false;
					if (is_collected != null && is_collected.equals("1")) {
						isCollect = true;
	                }
					String download_count = item.getString("download_count");
					String comments_count = item.getString("comments_count");
					String redirect = item.getString("redirect");
					
					JSONArray likeusers;
					String like_users = item.getString("like_users");
					likeusers = new JSONArray(like_users);
					if (likeusers.length() != 0) {
						for (int j = 0; j < likeusers.length(); j++) {
							JSONObject user = likeusers.getJSONObject(j);
							String userId = user.getString("uid");
							String photo_url = user.getString("photo_url");
							// Like contacts here carry only uid and photo; mobile and the second
							// field are empty.
							shop.mLikeContact.add(new Contact("", "", userId, photo_url));
							
                        }
                    }
					
					shop.setId(id);
					shop.setTitle(title);
					shop.setInfo(info);
					shop.setSort(sort);
					shop.setDistance(distance);
					shop.setShop_id(shop_id);
					shop.setShop_title(shop_title);
					shop.setShop_address(shop_address);
					shop.setShop_tel(shop_tel);
					shop.setShop_phone(shop_phone);
					shop.setShop_sort(shop_sort);
					shop.setArea_id(area_id);
					shop.setShop_sort(shop_sort);
					shop.setArea_id(area_id);
					shop.setArea_name(area_name);
					shop.setArea_img(area_img);
					shop.setValue(value);
					shop.setPrice(price);
					shop.setExpireTime(expireTime);
					shop.setDiscount(discount);
					shop.setDetailed_sort(detailed_sort);
					shop.setRating(rating);
					shop.setUse_restriction(use_restriction);
					shop.setUse_time(use_time);
					shop.setEnd_time(end_time);
					shop.setUse_num(use_num);
					shop.setSource(source);
					shop.setBuy_url(buy_url);
					shop.setPhoto_small(photo_small);
					shop.setPhoto_large(photo_large);
					shop.setIs_buy(is_buy);
					shop.setLat(mlat);
					shop.setLng(mlng);
					shop.setPoi_id(poi_id);
					shop.setCpsState(cpsState);
					shop.setBuy_start_time(buy_start_time);
					shop.setBuy_end_time(buy_end_time);
					shop.setIs_collected(isCollect);
					shop.setCollect_num(collect_num);
					shop.setDetailCode(detail_source);
					shop.setDetail(detail);
					shop.setLikeNum(likeNum);
					shop.setDownload_count(download_count);
					shop.setComments_count(comments_count);
					shop.setRedirect(redirect);
					shop.setJump(jump);
					shop.setSource_url(source_url);
					shop.setTagStr(tagStr);
					shop.setBrand_count(brand_count);
				}
				// Returns inside the try so a successful parse skips the fallback return; any
				// parse error still returns the same result, with the shop partly filled.
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * 发提示
	 */
	public static MResult setPropose(String content, String user_id, String mobile_session) {
		
		// Only the message text is percent-encoded; the user id and session are appended as given,
		// and the reply is returned unparsed.
		try {
	        content = URLEncoder.encode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
        }
        
        StringBuffer sb = new StringBuffer(API.getAPI(API.propose));
		
        sb.append("&content=").append(content);
		sb.append("&user_id=").append(user_id);
		sb.append("&mobile_session=").append(mobile_session);
		
		return HttpUtil.GET(sb.toString());
	}
	
	/**
	 * Sends every phone number from mList and appends the contacts the server returns, with mobile
	 * and user id, to mInstalled.
	 */
	public static MResult getPhoneNumList(Context mContext, ArrayList<Contact> mList,  ArrayList<Contact> mInstalled) {
		String num = "";
		int i;
		for (i = 0; i < mList.size(); i ++) {
        	// Each number is put before the string built so far, so numbers a and b give "b,a," in
        	// reverse order and with a trailing comma.
        	num = mList.get(i).getPhoneNum() + "," + num;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone_num",
						num));
		MResult result = HttpUtil.POST(API.getAPI(API.getphonenumlist),
                        params);
		if (result != null) {
			try {
				if (result.isSuccess()) {
					
					JSONArray json = new JSONArray(result.data);
					for (i = 0; i < json.length(); i++) {
						JSONObject item = json.getJSONObject(i);
						String mobile = item.getString("mobile");
						String user_id = item.getString("user_id");
						Contact mCont = new Contact(mobile, user_id);
						mInstalled.add(mCont);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Sends a log text, percent-encoded, with the user id and session, and returns the reply
	 * unparsed.
	 */
	public static MResult setLog(String content, String user_id, String mobile_session) {
        try {
	        content = URLEncoder.encode(content, "utf-8");
        } catch (Exception e) {
        	e.printStackTrace();
        }
        StringBuffer sb = new StringBuffer(API.getAPI(API.phone_log));
		sb.append("&content=").append(content);
		sb.append("&user_id=").append(user_id);
		sb.append("&mobile_session=").append(mobile_session);
		
		MResult result = HttpUtil.GET(sb.toString());
		
		return result;
	}
	
	//登录
	public static MResult login(User mUser, String inputString, String password, String session, String uid){
		
		// Logs in with the input sent under the key email and fills mUser from the reply, also
		// updating the unread order count in MSystem.
		StringBuffer sb = new StringBuffer(API.getAPI(API.login));

		sb.append("&email=").append(inputString);
		sb.append("&password=").append(password);
		sb.append("&session=").append(session);
		sb.append("&uid=").append(uid);

		MResult result = HttpUtil.GET(sb.toString());
		if (result != null && result.isSuccess()) {
			try {
				JSONArray json = new JSONArray("[" + result.data + "]");
				for (int i = 0; i < json.length(); i++) {
					JSONObject item = json.getJSONObject(i);
					
					String id = item.getString("id");
					String nickname = item.getString("nickname");
					String sessionKey = item.getString("sessionKey");
					String isTmp = item.getString("is_tmp");
					String photo_url = item.getString("photo_url");
					// order is read before any setter runs, so a reply without it leaves mUser
					// unchanged while photo, id and the other fields are skipped too.
					MSystem.unReadOrder = item.getInt("order");
					mUser.setPhoto(photo_url);
					mUser.setId(id);
					mUser.setNickname(nickname);
					mUser.setSessionKey(sessionKey);
					mUser.setErrorCode(result.getErrorCode());
					mUser.setIsTmp(isTmp);
				}
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        return result;
	}
	
	//注册
		public static MResult register(User mUser, String showName, String phoneNumber, 
				String mPasswd, String session_id, String uid) {
			
			// Registers a phone account; only the nickname is percent-encoded, and mUser is filled
			// from the reply.
			StringBuffer sb = new StringBuffer(API.getAPI(API.register));
			sb.append("&pwd=").append(mPasswd);
			sb.append("&mobile_session=").append(session_id);
			sb.append("&uid=").append(uid);
			sb.append("&mobile=").append(phoneNumber);
			String nickName = "";
			try {
	            nickName = URLEncoder.encode(showName, "utf-8");
            } catch (UnsupportedEncodingException e1) {
	            e1.printStackTrace();
            }
			sb.append("&nickname=").append(nickName);
			
			MResult result = HttpUtil.GET(sb.toString());

			try {
				if (result != null && result.isSuccess()) {
					JSONArray json = new JSONArray("[" + result.data + "]");
					for (int i = 0; i < json.length(); i++) {
						JSONObject item = json.getJSONObject(i);

						// The new user's id comes from the uid key here, whereas login and
						// register_weibo read it from id.
						String id = item.getString("uid");
						String nickname = item.getString("nickname");
						String sessionKey = item.getString("sessionKey");
						String isTmp = item.getString("is_tmp");
						
						mUser.setId(id);
						mUser.setNickname(nickname);
						mUser.setSessionKey(sessionKey);
						mUser.setErrorCode(result.getErrorCode());
						mUser.setIsTmp(isTmp);
					}
					return result;
				} else {
					User user = new User(result.getErrorCode());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	
	//微博登录
	public static MResult register_weibo(User user, String oauth_token, String oauth_token_secret, String source,
			String session_id, String uid, String nickname) {
		// Signs in through a token pair and fills the given user; photo_url is optional, and on a
		// failed reply only the error code is copied onto the user.
		StringBuffer sb = new StringBuffer(API.getAPI(API.weibo_login));
		sb.append("&oauth_token=").append(oauth_token);
		sb.append("&oauth_token_secret=").append(oauth_token_secret);
		sb.append("&source=").append(source);
		sb.append("&mobile_session=").append(session_id);
		sb.append("&uid=").append(uid);
		try {
	        nickname = URLEncoder.encode(nickname, "utf-8");
        } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
        }
		sb.append("&nickname=").append(nickname);
		MResult result = HttpUtil.GET(sb.toString());
		
		try {
			if (result != null && result.isSuccess()) {
				JSONArray json = new JSONArray("[" + result.data + "]");
				for (int i = 0; i < json.length(); i++) {
					JSONObject item = json.getJSONObject(i);

					String id = item.getString("id");
					String nickName = item.getString("nickname");
					String sessionKey = item.getString("sessionKey");
					String isTmp = item.getString("is_tmp");
					if(item.has("photo_url")) {
						String photo_url = item.getString("photo_url");
						user.setPhoto(photo_url);
					}
					
					user.setId(id);
					user.setNickname(nickName);
					user.setSessionKey(sessionKey);
					user.setErrorCode(result.getErrorCode());
					user.setIsTmp(isTmp);
				}
				return result;
			}else {
				user.setErrorCode(result.getErrorCode());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	//找回密码界面
	public static MResult findPwd(String userName, String session, String uid) {
		// Sends a password reset request; the body is parsed only as a check that it is valid
		// JSON, and the same result is returned whether parsing succeeds or fails.
		StringBuffer sb = new StringBuffer(API.getAPI(API.findpwd));
		sb.append("&email=").append(userName);
		sb.append("&session=").append(session);
		sb.append("&uid=").append(uid);
		MResult result = HttpUtil.GET(sb.toString());
		
		if (result != null) {
			try {
				if (result.isSuccess()) {
					JSONArray json = new JSONArray("[" + result.data + "]");
					for (int i = 0; i < json.length(); i++) {
						JSONObject item = json.getJSONObject(i);
					}
					return result;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	
	
	/**
	 * Requests a code for a phone number; as in findPwd, the reply is only checked as JSON and
	 * returned unchanged.
	 */
	public static MResult registerByPhoneNum(String phoneNum, String session, String uid) {
		StringBuffer sb = new StringBuffer(API.getAPI(API.registerByPhoneNum));
		sb.append("&mobile=").append(phoneNum);
		sb.append("&session=").append(session);
		sb.append("&uid=").append(uid);
		MResult result = HttpUtil.GET(sb.toString());
		
		if (result != null) {
			try {
				if (result.isSuccess()) {
					JSONArray json = new JSONArray("[" + result.data + "]");
					for (int i = 0; i < json.length(); i++) {
						JSONObject item = json.getJSONObject(i);
					}
					return result;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Verifies a code for a given use, sending the phone number under the key email; the result is
	 * returned unchanged after the JSON check.
	 */
	public static MResult checkCode(String use, String phoneNum, String code, String session, String uid) {
		StringBuffer sb = new StringBuffer(API.getAPI(API.checkCode));
		sb.append("&use=").append(use);
		sb.append("&email=").append(phoneNum);
		sb.append("&code=").append(code);
		sb.append("&session=").append(session);
		sb.append("&uid=").append(uid);
		MResult result = HttpUtil.GET(sb.toString());
		
		if (result != null) {
			try {
				if (result.isSuccess()) {
					JSONArray json = new JSONArray("[" + result.data + "]");
					for (int i = 0; i < json.length(); i++) {
						JSONObject item = json.getJSONObject(i);
					}
					return result;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Sends only the mobile number; session and uid are accepted but not appended, and the reply
	 * is returned after the same JSON check.
	 */
	public static MResult bindMobile(String num, String session, String uid) {
		StringBuffer sb = new StringBuffer(API.getAPI(API.bindMobile));
		sb.append("&mobile=").append(num);
		MResult result = HttpUtil.GET(sb.toString());
		
		if (result != null) {
			try {
				if (result.isSuccess()) {
					JSONArray json = new JSONArray("[" + result.data + "]");
					for (int i = 0; i < json.length(); i++) {
						JSONObject item = json.getJSONObject(i);
					}
					return result;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Sets a new password for a phone number; the reply is returned unchanged after the JSON
	 * check.
	 */
	public static MResult resetPwd(String mPwd1, String phoneNum, String session, String uid) {
		StringBuffer sb = new StringBuffer(API.getAPI(API.resetpwd));
		sb.append("&mobile=").append(phoneNum);
		sb.append("&pwd=").append(mPwd1);
		sb.append("&session=").append(session);
		sb.append("&uid=").append(uid);
		MResult result = HttpUtil.GET(sb.toString());
		
		if (result != null) {
			try {
				if (result.isSuccess()) {
					JSONArray json = new JSONArray("[" + result.data + "]");
					for (int i = 0; i < json.length(); i++) {
						JSONObject item = json.getJSONObject(i);
					}
					return result;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the version reply unparsed; callers read the data themselves.
	 */
	public static MResult checkVersion() {
		StringBuffer sb = new StringBuffer(API.getAPI(API.version));
		
		return HttpUtil.GET(sb.toString());
	}
	
	/**
	 * Cancels an order, sending the id under orderId, and returns the raw reply.
	 */
	public static MResult cancel_order(String orderId, String uid, String session){
		StringBuffer sb = new StringBuffer(API.getAPI(API.cancel_order));
		sb.append("&orderId=").append(orderId);
		sb.append("&uid=").append(uid);
		sb.append("&mobile_session=").append(session);
		
		return HttpUtil.GET(sb.toString());
	}
	
	/**
	 * Checks a coupon code against a deal and quantity; all values are sent as given.
	 */
	public static MResult confirm_coupon_code(String code, String quantity, String couponId){
		StringBuffer sb = new StringBuffer(API.getAPI(API.confirm_coupon_code));
		sb.append("&code=").append(code);
		sb.append("&quantity=").append(quantity);
		sb.append("&coupon_id=").append(couponId);
		return HttpUtil.GET(sb.toString());
	}
	
	/**
	 * Builds a three-level tag tree for the city nearest the given point and stores it on cityTag.
	 * The tree is written to cityTag only after it is fully built, so a parse error leaves cityTag
	 * as it was.
	 */
	public static MResult setHotPlace(CityTag cityTag, String lat, String lng, String city) {
		try {
			city = URLEncoder.encode(city, "utf-8");
		}catch (Exception e) {
			e.printStackTrace();
        }
		StringBuffer sb = new StringBuffer(API.getAPI(API.hot_place));
		sb.append("&lat=").append(lat);
		sb.append("&lng=").append(lng);
		sb.append("&city=").append(city);
		
		
        MResult result = HttpUtil.GET(sb.toString());
        if (result != null && result.isSuccess()) {
        	// An empty body skips parsing and returns the successful result with cityTag
        	// untouched.
        	if (!"".equals(result.data)) {
        		
        		try {
            		JSONArray jsonCity = new JSONArray(result.data);
            		// Only the first element of the reply array is used; an empty array throws and
            		// is caught below.
            		JSONObject itemCity = jsonCity.getJSONObject(0);
            		int idCity = itemCity.getInt("id");
    				String tagNameCity = itemCity.getString("tag_name");
    				String tagchildCity = itemCity.getString("_child");
    				
    				List<CityTag> tags = new ArrayList<CityTag>();
					List<CityTag> fistTag = new ArrayList<CityTag>();
					// An id-0 entry with an empty child list is always put first in the tree,
					// ahead of the server's districts.
					CityTag fistcityTagDistrict = new CityTag(0, "全部商圈", fistTag);
					tags.add(fistcityTagDistrict);
    				
    				JSONArray jsonDistrict = new JSONArray(tagchildCity);
					for (int i = 0; i < jsonDistrict.length(); i++) {
						JSONObject itemDistrict = jsonDistrict.getJSONObject(i);
						int idDistrict = itemDistrict.getInt("id");
						String tagNameDistrict = itemDistrict.getString("tag_name");
						List<CityTag> tagsDistrict = new ArrayList<CityTag>();
						// Districts without a _child key are left out of the tree entirely.
						if (itemDistrict.has("_child")) {
							String tagchildDistrict = itemDistrict.getString("_child");
							try {
								JSONArray jsonChild = new JSONArray(tagchildDistrict);
								for (int j = 0; j < jsonChild.length(); j++) {
									JSONObject itemChild = jsonChild.getJSONObject(j);
									int idChild = itemChild.getInt("id");
									String tagNameChild = itemChild.getString("tag_name");
									CityTag cityTagChild = new CityTag(idChild,
											tagNameChild, "");
									tagsDistrict.add(cityTagChild);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							CityTag cityTagDistrict = new CityTag(idDistrict, tagNameDistrict, tagsDistrict);
							tags.add(cityTagDistrict);
						}
					}
					cityTag.setId(idCity);
					cityTag.setTag_name(tagNameCity);
					cityTag.setTags(tags);
            		
            	} catch (JSONException e) {
    				e.printStackTrace();
                }
        	}
        	
        }
        
        
		return result;
	}
	
	/**
	 * Sends the raw device coordinates and copies the adjusted lat, lng, city and poi_name into
	 * mylocation.
	 */
	public static MResult geo_offset(MLocation mylocation, Location location_) {
		
		StringBuffer sb = new StringBuffer(API.getAPI(API.geo_offset));
	    sb.append("&lat=").append(location_.getLatitude());
	    sb.append("&lng=").append(location_.getLongitude());
        MResult result = HttpUtil.GET(sb.toString()); 
        
        if (result != null && result.isSuccess()) {
        	
        	try {
        		JSONArray json = new JSONArray("[" + result.data + "]");
        		for (int i = 0; i < json.length(); i++) {
					JSONObject item = json.getJSONObject(i);
					
					// lat and lng are parsed with Double.parseDouble; a non-numeric value throws
					// NumberFormatException, which this method does not catch, so it reaches the
					// caller.
					double lat = Double.parseDouble(item.getString("lat"));
					double lng = Double.parseDouble(item.getString("lng"));
					String city = item.getString("city");
					String address = item.getString("poi_name");
					
					mylocation.setLat(lat);
					mylocation.setLng(lng);
					mylocation.setCity(city);
					mylocation.setAddress(address);
					
					
        		}
            } catch (JSONException e) {
    			e.printStackTrace();
            }
        }
        
		return result;
	}
	
	public static MResult isCps(String cid) {
		
		StringBuffer sb;
		// cid is appended straight after the base URL and the raw reply is returned.
		String uCps = API.getAPI(API.cps);
		sb = new StringBuffer(uCps);
		sb.append("cid=").append(cid);
        // 连接网络获取数据
        return HttpUtil.GET(sb.toString());
	}
	
	
	/**
	 * Builds and returns a payment URL without sending it; the base comes from the
	 * API.first_card_pay field itself rather than through API.getAPI. The receiver fields are
	 * percent-encoded and the coupon code is added only when non-empty.
	 */
	public static String alipay_card_first(String uid, String coupon_id, 
			String size, String tel, String receiver_name,
			String receiver_address, String leave_msg, String mCouponCode) {
		try {
			receiver_name = URLEncoder.encode(receiver_name, "utf-8");
			receiver_address = URLEncoder.encode(receiver_address, "utf-8");
			leave_msg = URLEncoder.encode(leave_msg, "utf-8");
        } catch (Exception e) {
        	e.printStackTrace();
        }
		StringBuffer sb = new StringBuffer(API.first_card_pay);
		sb.append("&uid=").append(uid);
		sb.append("&coupon_id=").append(coupon_id);
		sb.append("&tel=").append(tel);
		sb.append("&quantity=").append(size);
		if(!"".equals(mCouponCode)) {
			sb.append("&card=").append(mCouponCode);
		}
		sb.append("&receiver=").append(receiver_name);
		sb.append("&street=").append(receiver_address);
		sb.append("&ps=").append(leave_msg);
		return sb.toString();
		
	}
	
	/**
	 * Returns the repeat-payment URL for an order, built from the API.agian_card_pay field,
	 * without sending it.
	 */
	public static String alipay_card_again(String uid, String order_id) {
		StringBuffer sb = new StringBuffer(API.agian_card_pay);
		sb.append("&uid=").append(uid);
		sb.append("&orderId=").append(order_id);
		
		return sb.toString();
	}

	/**
	 * Appends every banner in the reply to advs; a parse error keeps the entries read before it.
	 */
	public static  MResult getAdvertisings(List<Advertising> advs) {
		MResult result = HttpUtil.GET(API.getAPI(API.advertising));
		if (result != null && result.isSuccess()) {
			try {
				JSONArray jsonArray = new JSONArray(result.data); 
				for (int i = 0; i < jsonArray.length(); i ++) {
					JSONObject item = jsonArray.getJSONObject(i);
					String id = item.getString("id");
					String image_url = item.getString("adv_url");
					String link_url = item.getString("link_url");
					String link_type = item.getString("link_type");
					Advertising avd = new Advertising(id, image_url, link_url, link_type);
					advs.add(avd);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Fetches a push message for a city and status and copies its fields into push. Every field is
	 * optional and defaults to an empty string, so a missing key overwrites the old value with "".
	 */
	public static MResult getPushData(Push push, String pushCity, String pushStatus, String pushid) {
		StringBuffer build = new StringBuffer(API.getAPI(API.push));
		build.append("&city=").append(Util.mEncode(pushCity));
		build.append("&status=").append(pushStatus);
		build.append("&id=").append(pushid);
		MResult result = HttpUtil.GET(build.toString());
		if (result != null && result.isSuccess()) {
			try {
				JSONObject object = new JSONObject(result.data);
				String push_type = "";
				String title = "";
				String content = "";
				String link_url = "";
				String id = "";
				
				if (object.has("push_type")) {
					push_type = object.getString("push_type");
                }
				if (object.has("title")) {
					title = object.getString("title");
                }
				if (object.has("content")) {
					content = object.getString("content");
                }
				if (object.has("link_url")) {
					link_url = object.getString("link_url");
                }
				if (object.has("id")) {
					id = object.getString("id");
                }
				
				push.setPush_type(push_type);
				push.setLink_url(link_url);
				push.setTitle(title);
				push.setContent(content);
				push.setId(id);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	/**
	 * Requests a card for the user and stores the identity in the reply in the "user" preferences.
	 * The session is written only when non-empty, so an empty session_key keeps the stored one,
	 * while uid and isTmp are always overwritten.
	 */
	public static MResult getGoodSortCard(String mUid, Context activity, GoodSortCard goodSort, String oauthToken, String send) {
		StringBuffer sb = new StringBuffer(API.getAPI(API.character_card));
		sb.append("&uid=").append(mUid);
		sb.append("&oauth_token=").append(oauthToken);
		sb.append("&send=").append(send);
		MResult result = HttpUtil.GET(sb.toString());
		if(result != null && result.isSuccess()) {
			try {
				
	            JSONObject jsonObject = new JSONObject(result.data);
	            String uid = jsonObject.getString("uid");
	            String sessionKey = jsonObject.getString("session_key");
	            String isTmp = jsonObject.getString("is_tmp");
	            
	            SharedPreferences sp = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
	            SharedPreferences.Editor edit = sp.edit();
	            edit.putString("uid", uid);
	            if(sessionKey != null && !sessionKey.equals("")) {
	            	edit.putString("session", sessionKey);
	            }
	            edit.putString("isTmp", isTmp);
	            edit.commit();
	            
	            // card is optional; when present its id and remark become the card's type and
	            // referral text.
	            if (jsonObject.has("card")) {
		            JSONObject jsonObjectCard = new JSONObject(jsonObject.getString("card"));
		            int id = jsonObjectCard.getInt("id");
		            String info = jsonObjectCard.getString("remark");
		            goodSort.setType(id);
		            goodSort.setReferral(info);
	            }
	            
            } catch (JSONException e) {
            	e.printStackTrace();
            }
			
		}
		
		return result;
	}

	//获取我的卡片
	public static MResult getMyGoodSortCards(String mUid, int type, List<GoodSortCards> goodSortCards) {
		// Appends the user's cards of the given type to goodSortCards.
		StringBuffer sb = new StringBuffer(API.getAPI(API.my_card));
		sb.append("&uid=").append(mUid);
		sb.append("&type=").append(type);
		MResult result = HttpUtil.GET(sb.toString());
		
		if (result != null && result.isSuccess()) {
			try {
				String datas = result.data;
				// A body that is a single object is wrapped in brackets, e.g. {"id":1,…} becomes
				// [{"id":1,…}], so both forms parse as an array.
				if (!result.data.startsWith("[")) {
					datas = "[" + result.data + "]";
					
				}
				JSONArray jsonArray = new JSONArray(datas);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					
					int id = item.getInt("id");
					int num = item.getInt("num");
					String info = item.getString("remark");
					
					GoodSortCards card = new GoodSortCards(id, num, info);
					goodSortCards.add(card);
				}
				
				return result;
            } catch (JSONException e) {
            	e.printStackTrace();
            }
		}
		
		return result;
	}

	//action=‘1’ 收藏    action=‘2’取消收藏
	public static MResult addCollect(String mUid, Context context, String gid, String shopid) {
		// Marks a deal as collected with type 1 and action 1; cancelCollect sends the same request
		// with action 2.
		StringBuffer sb = new StringBuffer(API.getAPI(API.doing));
		sb.append("&uid=").append(mUid);
		sb.append("&item_id=").append(gid);
		sb.append("&shop_id=").append(shopid);
		sb.append("&type=").append(1);
		sb.append("&action=").append(1);
		MResult result = HttpUtil.GET(sb.toString());
		
		if (result!=null) {
			result.isSuccess();
	    }
		
		return result;
	}
	
	/**
	 * Removes a deal from the collection: same endpoint and type as addCollect, with action 2.
	 */
	public static MResult cancelCollect(String mUid, String gid, String shopid) {
		StringBuffer sb = new StringBuffer(API.getAPI(API.doing));
		sb.append("&uid=").append(mUid);
		sb.append("&item_id=").append(gid);
		sb.append("&type=").append(1);
		sb.append("&shop_id=").append(shopid);
		sb.append("&action=").append(2);
		return HttpUtil.GET(sb.toString());
	}
	
	/**
	 * @param notice 未使用
	 */
	public static MResult getCollect(Notice notice, String uid, List<Shop> shops, int page ){
		// Appends one page of the user's collected deals, using the reduced Shop constructor and
		// setting subject and shop title afterwards; the notice argument is not read.
		int start = shops.size();
		
		StringBuffer sb = new StringBuffer(API.getAPI(API.myCollect));
		sb.append("&uid=").append(uid);
		sb.append("&page=").append(page);
		sb.append("&offset=").append("8");
		sb.append("&type=").append(1);
		MResult result = HttpUtil.GET(sb.toString());
		if(result != null) {
			try {
				if( result.isSuccess()) {
					JSONArray data = new JSONArray(result.data);
					for(int i = 0; i < data.length(); i ++) {
						JSONObject dataChild = data.getJSONObject(i);
						
						String id = dataChild.getString("id");
						String temp =  dataChild.getString("photo_url");
						String photo_url = temp.replace("''/'", "'/'");
						String shop_title = dataChild.getString("shop_title");
						String shop_id = dataChild.getString("shop_id");
						String is_collected = dataChild.getString("is_collected");
						String subject = dataChild.getString("subject");
						String value = dataChild.getString("value");
						String price = dataChild.getString("price");
						String source = dataChild.getString("source");
						
						String num = dataChild.getString("num");
						
						Boolean isCollect = false;
						if (is_collected != null && is_collected.equals("1")) {
							isCollect = true;
                        }
						Shop shop = new Shop(id, "", source,
				                value, price, photo_url, "", isCollect, shop_id, num);
						shop.setSubject(subject);
						shop.setShop_title(shop_title);
	                	shops.add(shop);
					}
				}
            } catch (JSONException e) {
            	e.printStackTrace();
            } catch (Exception e) {
            	e.printStackTrace();
            }
		}
		
		int end = shops.size();
        if (result != null) {
        	// Same multiple-of-8 page test as searchShops, based on the list size before and after
        	// this call.
        	if (end % 8 == 0 && end != start) {
	            result.setPage(true);
            } else {
            	result.setPage(false);
            }
        	
        }
		return result;
	}
	
	/**
	 * 重发短信
	 */
	public static MResult resend_Sms(String orderId, String session, String uid) {
		
		// Asks for the message of an order to be sent again; the reply is only checked as JSON and
		// returned unchanged.
		StringBuffer sb = new StringBuffer(API.getAPI(API.resendSms));
		sb.append("&order_id=").append(orderId);
		sb.append("&session=").append(session);
		sb.append("&uid=").append(uid);
		MResult result = HttpUtil.GET(sb.toString());
		
		if (result != null) {
			try {
				if (result.isSuccess()) {
					JSONArray json = new JSONArray("[" + result.data + "]");
					for (int i = 0; i < json.length(); i++) {
						JSONObject item = json.getJSONObject(i);
					}
					return result;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Uploads the file at iconPath to the avatar endpoint; any error is printed and swallowed, so
	 * the caller gets no failure signal.
	 */
	public static  void putIcon(String iconPath, SharedPreferences preFerence) {
        StringBuffer sb = new StringBuffer(API.getAPI(API.change_avatar));
        try {
	        uploadFile(sb.toString(), iconPath);
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

	/**
	 * Posts the whole file as a raw binary body and ignores the response content. A new client is
	 * created and shut down for every call, and errors propagate to the caller as exceptions.
	 */
	public static void uploadFile(String url, String filePath) throws Exception {
        HttpClient httpclient = new DefaultHttpClient(); 
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        
        HttpPost httppost = new HttpPost(url); 
        File file = new File(filePath);  
        FileEntity reqEntity = new FileEntity(file, "binary/octet-stream");  
        httppost.setEntity(reqEntity);  
        
        reqEntity.setContentType("binary/octet-stream");
        HttpResponse response = httpclient.execute(httppost); 
        HttpEntity resEntity = response.getEntity();  
        if (resEntity != null) {    
            // The response body is consumed so the connection is released before the connection
            // manager shuts down.
            resEntity.consumeContent();
        }
        httpclient.getConnectionManager().shutdown();
    } 

	
	/**
	 * Appends one page of notices and stores the id of the first item in the reply under last_id
	 * in the "user" preferences, to be sent back on a later call.
	 */
	public static MResult getNotice(Context context, String uid, List<Notice> notice, int page, String last_id) {
		int start = notice.size();
		
        StringBuffer sb = new StringBuffer(API.getAPI(API.getNotice));
        sb.append("&uid=").append(uid);
        sb.append("&page=").append(page);
        sb.append("&last_id=").append(last_id);
        sb.append("&offset=").append("8");
        MResult result = HttpUtil.GET(sb.toString());
        
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        if (result != null) {
            try {
            	if (result.isSuccess()) {
            		JSONArray json;
					json = new JSONArray(result.data);
					for (int i = 0; i < json.length(); i++) {
						JSONObject item = json.getJSONObject(i);
						
						String id = item.getString("id");
						String type = item.getString("type");
						String isRead = item.getString("is_read");
						String content = item.getString("content");
						String created = item.getString("created");
						String coupon_id = "";
						String url = "";
						if (item.has("coupon_id")) {
							coupon_id = item.getString("coupon_id");
                        }
						if (item.has("url")) {
							url = item.getString("url");
                        }
						
						Boolean unread = false;
			            
			            // is_read "1" means read and "0" means unread; any other value also counts
			            // as read, since unread stays false.
			            if (isRead != null && isRead.equals("1")) {
				            unread = false;
			            } else if (isRead != null && isRead.equals("0")) {
			            	unread = true;
                        }
			            Boolean hasRead = !unread;
			            // Only the first item's id is saved, and the commit runs once per page.
			            if (i == 0) {
				            edit.putString("last_id", id);
				            edit.commit();
			            }
			            	notice.add(new Notice(id, type, coupon_id, hasRead, content, created, url));
		            }
                }
            } catch (JSONException e) {
            	e.printStackTrace();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        
        int end = notice.size();
        if (result != null) {
        	// More pages are assumed only when 8 or more notices were added; 7 or fewer set false.
        	if (end - start <= 7) {
	            result.setPage(false);
            } else {
            	result.setPage(true);
            }
        	
        }
        
        return result;
	}
	
	public static MResult send_Share(String item_id, String shop_id, String addressee) {
		
		StringBuffer sb = new StringBuffer(API.getAPI(API.send_share));
		sb.append("&item_id=").append(item_id);
		sb.append("&shop_id=").append(shop_id);
		sb.append("&addressee=").append(addressee);
		return HttpUtil.GET(sb.toString());
	}

	/**
	 * Fills at most the first six slots of myFriendsList; the array needs at least six slots when
	 * the reply has six or more friends, or the ArrayIndexOutOfBoundsException is caught and stops
	 * parsing.
	 */
	public static MResult get_Friends(Contact[] myFriendsList) {
		StringBuffer sb = new StringBuffer(API.getAPI(API.get_friends));
		MResult result = HttpUtil.GET(sb.toString());
		if (result != null) {
			try {
				if (result.isSuccess()) {
					JSONArray jsonArray = new JSONArray(result.data);
					for (int i =0; i < jsonArray.length(); i ++) {
						JSONObject item = jsonArray.getJSONObject(i);
						String uid = item.getString("user_id");
						String name = item.getString("name");
						String img_url = item.getString("photo_url");
						
						Contact mCont = new Contact("", name, uid, img_url);
						// Friends after the sixth are parsed but not stored.
						if (i < 6) {
							myFriendsList[i] = mCont;
                        }
					}
					return result;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	/**
	 * Adds a friend by id and returns the raw reply.
	 */
	public static MResult add_Friend(String feiendId) {
		StringBuffer sb = new StringBuffer(API.getAPI(API.add_friends));
		sb.append("&friend=").append(feiendId);
		return HttpUtil.GET(sb.toString());
	}
	
	/**
	 * Invites a contact, whose id is sent under the key mobile, to a deal given by itemId.
	 */
	public static MResult invite_Friend(String feiendId, String itemId) {
		StringBuffer sb = new StringBuffer(API.getAPI(API.invite_friends));
		sb.append("&mobile=").append(feiendId);
		sb.append("&item_id=").append(itemId);
		return HttpUtil.GET(sb.toString());
	}
	
	/**
	 * Removes a friend by id and returns the raw reply.
	 */
	public static MResult remove_Friends(String feiendId) {
		StringBuffer sb = new StringBuffer(API.getAPI(API.remove_friends));
		sb.append("&friend=").append(feiendId);
		return HttpUtil.GET(sb.toString());
	}

	/**
	 * Reports a status for a notice, sending the notice's id and the type under the key status.
	 */
	public static MResult chkshare(Notice notice, int type) {
		StringBuffer sb = new StringBuffer(API.getAPI(API.chk_share));
		sb.append("&id=").append(notice.getId());
		sb.append("&status=").append(type);
		return HttpUtil.GET(sb.toString());
	}
	
	/**
	 * Returns the unread-notice count reply unparsed.
	 */
	public static MResult getMessagesCount(String uid) {
		StringBuffer sb = new StringBuffer(API.getAPI(API.noticeUnread_count));
		sb.append("&uid=").append(uid);
		return HttpUtil.GET(sb.toString());
	}

	/**
	 * Loads one page of comments for a deal, replacing the list's contents; since the list is
	 * cleared first, start is always 0.
	 */
	public static MResult getComment(String coupon_id, List<Notice> notice, int page) {
		notice.clear();
		int start = notice.size();
		
        StringBuffer sb = new StringBuffer(API.getAPI(API.getComment));
        sb.append("&coupon_id=").append(coupon_id);
        sb.append("&page=").append(page);
        // Comments are requested 100 at a time, yet the page flag below still uses the threshold
        // of 8.
        sb.append("&offset=").append("100");
        MResult result = HttpUtil.GET(sb.toString());
        if (result != null) {
            try {
            	if (result.isSuccess()) {
            		JSONArray json;
            		json = new JSONArray(result.data);
					for (int i = 0; i < json.length(); i++) {
						JSONObject item = json.getJSONObject(i);
						
						String id = item.getString("id");
						String mCoupon_id = item.getString("coupon_id");
						String user_id = item.getString("user_id");
						String nickname = item.getString("nickname");
						String content = item.getString("content");
						String created = item.getString("created");
						
			            
			            notice.add(new Notice(id, mCoupon_id, user_id, nickname, content, created));
		            }
                }
            } catch (JSONException e) {
            	e.printStackTrace();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        
        int end = notice.size();
        if (result != null) {
        	// 8 or more comments set the page flag to true, fewer set it to false.
        	if (end - start <= 7) {
	            result.setPage(false);
            } else {
            	result.setPage(true);
            }
        	
        }
        return result;
	}
	
	/**
	 * Posts a comment; only the content is percent-encoded, and the uid, deal and source and
	 * receiver ids are sent as given.
	 */
	public static MResult sendComment(String uid, String coupon_id, String content, String source_id, String receiver_id) {
		StringBuffer sb = new StringBuffer(API.getAPI(API.sendComment));
		try {
            content = URLEncoder.encode(content, "utf-8");
        } catch (Exception e) {
        	e.printStackTrace();
        }
		sb.append("&content=").append(content);
		sb.append("&uid=").append(uid);
		sb.append("&coupon_id=").append(coupon_id);
		sb.append("&source_id=").append(source_id);
		sb.append("&receiver_id=").append(receiver_id);
		return HttpUtil.GET(sb.toString());
	}
	
	/**
	 * Deletes a share by id and returns the raw reply.
	 */
	public static MResult delShare(String id) {
		StringBuffer sb = new StringBuffer(API.getAPI(API.friendshipsDel_share));
		sb.append("&id=").append(id);
		return HttpUtil.GET(sb.toString());
	}
	
	/**
	 * Sends a new nickname, percent-encoded, and returns the raw reply.
	 */
	public static MResult commonEdit(String nickname) {
		
		StringBuffer sb = new StringBuffer(API.getAPI(API.commonEdit));
		try {
	        nickname = URLEncoder.encode(nickname, "utf-8");
        } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
        }
		sb.append("&nickname=").append(nickname);
		
		return HttpUtil.GET(sb.toString());
	}
	
	/**
	 * 获取滚动图片
	 */
	public static MResult getAds(List<Advertising> adsList) {
		// Appends every banner to adsList, parsed the same way as getAdvertisings but from another
		// endpoint.
		StringBuffer sb = new StringBuffer(API.getAPI(API.get_ads));
		MResult result = HttpUtil.GET(sb.toString());
		if (result != null) {
			try {
				if (result.isSuccess()) {
					JSONArray json = new JSONArray(result.data);
					for (int i = 0; i < json.length(); i++) {
						JSONObject item = json.getJSONObject(i);
						String id = item.getString("id");
						String image_url = item.getString("adv_url");
						String link_url = item.getString("link_url");
						String link_type = item.getString("link_type");
						
						Advertising avd = new Advertising(id, image_url, link_url, link_type);
						adsList.add(avd);
					}
					return result;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	/**
	 *  统计分享状态
	 */
	public static MResult statisticsShare(String type, String uid, String version) {
		// Reports a share event with its type, the user id and the app version, which is sent
		// under the key v.
		StringBuffer sb = new StringBuffer(API.getAPI(API.statisticsShare));
		sb.append("&type=").append(type);
		sb.append("&uid=").append(uid);
		sb.append("&v=").append(version);
		return HttpUtil.GET(sb.toString());
	}
}
