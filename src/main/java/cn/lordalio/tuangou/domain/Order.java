/*
 * Holds one group-buying order as a plain serializable bean, with most values kept as strings, a
 * few int fields for a flag and buy times, and a Drawable for an image already in memory. Three
 * constructors fill different subsets of fields: one takes the order and coupon data, one the
 * contact and tip texts, and one only id and mobile. Anything a constructor skips stays null, or 0
 * for ints, until a setter is called. Getters and setters read and write fields directly with no
 * checks or conversion, and toString prints every field.
 */
package cn.lordalio.tuangou.domain;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class Order implements Serializable{
	/**
	 * Kept fixed so Java serialization treats streams of this class as compatible after fields
	 * change; changing the number makes Order objects serialized earlier fail to read back.
	 */
	private static final long serialVersionUID = -7060210544600464482L;
	private String id;//订单ID
	private String order_sn;//订单编号
	private String tuan_site;//代金券网tagID
	private String buy_time;
	private String pay_status;
	/**
	 * Prices and quantity are strings, so nothing here checks that total_price equals price times
	 * quantity; callers must parse them before any arithmetic.
	 */
	private String total_price;
	private String quantity;
	private String expire_time;
	private String end_time;
	private String tuan_title;
	private String image;
	
	private String name;
	private String address;
	
	private String mobile;
	
	private String editId;
	
	private String tuan_id;//团购活动id
	
	private String price;
	
	/**
	 * Only the 21-argument constructor or setCpsState sets this; the other constructors leave it
	 * at 0, which is not the value 1 the comment marks as yes.
	 */
	private int cpsState;//是否是CPS商户。1为是。
	
	private Drawable drawable;
	
    private String code_sn;//券TAG编码
    
    private String code_status;//PN010优惠券编码格式不正确，PN020优惠券编码已下载过，PN030优惠券编码已经被消费，PN040优惠券编码不存在，SUCCESS商品查询成功,系统错误 (PN001 PN002 PN003 PN004 PN005 PN006 PN007 PN008 )
    
    private String code_money;
    
    private String code_errmsg;
    
    /**
     * Both buy window bounds are int seconds; like cpsState they stay 0 unless the 21-argument
     * constructor or a setter fills them.
     */
    private int buy_start_time;//购买起始时间。秒
    
    private int buy_end_time;//购买结束时间。秒
	
	private String buyTip;

	private String payTip;
	
	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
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

	public String getCode_sn() {
		return code_sn;
	}

	public void setCode_sn(String code_sn) {
		this.code_sn = code_sn;
	}

	public String getCode_status() {
		return code_status;
	}

	public void setCode_status(String code_status) {
		this.code_status = code_status;
	}

	public String getCode_money() {
		return code_money;
	}

	public void setCode_money(String code_money) {
		this.code_money = code_money;
	}

	public String getCode_errmsg() {
		return code_errmsg;
	}

	public void setCode_errmsg(String code_errmsg) {
		this.code_errmsg = code_errmsg;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTotal_price() {
		return total_price;
	}

	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getTuan_id() {
		return tuan_id;
	}

	public void setTuan_id(String tuan_id) {
		this.tuan_id = tuan_id;
	}

	/**
	 * The status codes are strings, so compare with equals against "3" and the like, not with ==;
	 * the two shorter constructors leave this null, so call equals on the literal.
	 */
	private String is_buy;//Default:1 等待付款 2:订单取消 3:付款成功  4:已抽奖 5:已领券
	
	public String getIs_buy() {
		return is_buy;
	}

	public void setIs_buy(String is_buy) {
		this.is_buy = is_buy;
	}

	public String getPayTip() {
		return payTip;
	}

	public void setPayTip(String payTip) {
		this.payTip = payTip;
	}

	public String getBuyTip() {
		return buyTip;
	}

	public void setBuyTip(String buyTip) {
		this.buyTip = buyTip;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEditId() {
		return editId;
	}

	public void setEditId(String editId) {
		this.editId = editId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getTuan_site() {
		return tuan_site;
	}

	public void setTuan_site(String tuan_site) {
		this.tuan_site = tuan_site;
	}

	public String getBuy_time() {
		return buy_time;
	}

	public void setBuy_time(String buy_time) {
		this.buy_time = buy_time;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public String getExpire_time() {
		return expire_time;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

	public String getTuan_title() {
		return tuan_title;
	}

	public void setTuan_title(String tuan_title) {
		this.tuan_title = tuan_title;
	}

	/**
	 * Parameter order differs from field order (end_time comes before tuan_title, address before
	 * image) and almost every parameter is a String, so a swapped argument compiles and lands in
	 * the wrong field. It leaves expire_time, name, mobile, editId, drawable, payTip and buyTip
	 * unset.
	 */
	public Order(String id, String order_sn, String tuan_site, String buy_time,
			String pay_status, String total_price,String end_time, String tuan_title,
			String address,String image,String is_buy,String tuan_id,String quantity,String price,int cpsState,String code_sn,String code_status,
			String code_money,String code_errmsg,int buy_start_time,int buy_end_time) {
		super();
		this.id = id;
		this.order_sn = order_sn;
		this.tuan_site = tuan_site;
		this.buy_time = buy_time;
		this.pay_status = pay_status;
		this.total_price = total_price;
		this.end_time = end_time;
		this.tuan_title = tuan_title;
		this.address = address;
		this.image = image;
		this.is_buy = is_buy;
		this.tuan_id = tuan_id;
		this.quantity = quantity;
		this.price = price;
		this.cpsState = cpsState;
		this.code_sn = code_sn;
		this.code_status = code_status;
		this.code_money = code_money;
		this.code_errmsg = code_errmsg;
		this.buy_start_time = buy_start_time;
		this.buy_end_time = buy_end_time;
	}
	/**
	 * Leaves every field null or 0 for filling through setters.
	 */
	public Order(){
		
	}
	/**
	 * Fills only the contact and tip fields; the order, price and coupon fields stay null and the
	 * int fields 0. All six arguments are Strings, so the compiler does not catch a wrong order.
	 */
	public Order(String id,String name,String address,String mobile,String payTip,String buyTip){
		this.id = id;
		this.name = name;
		this.address = address;
		this.mobile = mobile;
		this.payTip = payTip;
		this.buyTip = buyTip;
		
	}
	
	/**
	 * Sets only id and mobile; everything else keeps its default.
	 */
	public Order(String id,String mobile){
		this.id = id;
		this.mobile = mobile;
	}

	/**
	 * Prints all 28 fields, writing null for unset references and using the Drawable's own
	 * toString for the image.
	 */
	@Override
	public String toString() {
		return "Order [order_sn=" + order_sn + ", tuan_site=" + tuan_site
				+ ", buy_time=" + buy_time + ", pay_status=" + pay_status
				+ ", total_price=" + total_price + ", quantity=" + quantity
				+ ", expire_time=" + expire_time + ", end_time=" + end_time
				+ ", tuan_title=" + tuan_title + ", image=" + image + ", name="
				+ name + ", address=" + address + ", mobile=" + mobile
				+ ", editId=" + editId + ", id=" + id + ", tuan_id=" + tuan_id
				+ ", price=" + price + ", cpsState=" + cpsState + ", drawable="
				+ drawable + ", code_sn=" + code_sn + ", code_status="
				+ code_status + ", code_money=" + code_money + ", code_errmsg="
				+ code_errmsg + ", buy_start_time=" + buy_start_time
				+ ", buy_end_time=" + buy_end_time + ", is_buy=" + is_buy
				+ ", payTip=" + payTip + ", buyTip=" + buyTip + "]";
	}
	

}
