/*
 * Shows one group-buy product and handles buying, liking, calling, mapping and opening the detail
 * page for it. onCreate starts getShop on the shared executor, which fills mShop through
 * MSystem.getShopDetail and posts 2 or 1 to waitHander. That handler runs on the main thread only
 * after onCreate returns, so initData has already built the pager views that setData then binds. A
 * one-second Timer lowers time, and timeHandler redraws the countdown through getQuot. Like and
 * unlike requests run in the background and report back as messages 12, 13 and 14, which
 * showCollectRes turns into local state changes.
 */
package cn.lordalio.tuangou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordalio.tuangou.domain.Contact;
import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.domain.Shop;
import cn.lordalio.tuangou.service.LocationService;
import cn.lordalio.tuangou.service.MSystem;
import cn.lordalio.tuangou.util.LoadImageAysnc;
import cn.lordalio.tuangou.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 商品详细信息
 */
public class PushDetailShopActivity extends ParentActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Seconds left before the deal ends. The Timer thread lowers it each tick, and getQuot reads
     * it on the main thread after each tick.
     */
    private long time = 0L;
    /**
     * Merchant number used by call(). setData copies it from the shop's tel, so until data arrives
     * call() finds it empty and shows the no-number toast.
     */
    private String phoneNum = "";
    private TextView end_time, info, price, old_price, comment;
    private TextView phone, address;
    protected ImageView detail, area_img;
    private RelativeLayout rl_comment, rl_address, rl_phone;
    /**
     * Static, so other screens can reach it. setData rebinds it to the buy button of the current
     * page, and it stays disabled while a purchase attempt is in progress.
     */
    public static Button buy;
    private Button btn_tel;
    /**
     * Copied from the shop in setData. Any value above 0 sends a buy tap through the MSystem.isCps
     * check instead of the purchase-hours check.
     */
    private int cpsState = 0;
    /**
     * Shop id taken from the bound item in setData and passed to MSystem.isCps when buying.
     */
    private String cid = "";
    /**
     * At most one countdown is kept. setData and setExpireTime cancel the previous timer before
     * starting a new one, and the non-push back path cancels it too.
     */
    private Timer timer;

    // 图文详情
    private String url1;
    private String redirect;
    private String source;
    private Button back = null;

    /**
     * Eight inflated page layouts, created once in initData. The adapter picks one by position
     * modulo the list size.
     */
    private List<View> mListViews;// Tab界面
    protected ViewPager viewPager;// ViewPager界面
    private LayoutInflater mInflater;
    int shopIndex = 0;

    // 自由购购输入信息
    public TextView text_shop_name = null;
    public TextView text_pay_price = null;
    public TextView text_shop_size = null;
    public TextView text_user_name = null;
    public TextView text_shop_address = null;
    public TextView text_buyTip = null;
    public TextView text_shop_mobile = null;
    public EditText order_name = null;
    public EditText order_address = null;
    public EditText order_mobile = null;
    public EditText order_size = null;
    public TextView payTip = null;

    private ProgressBar progressBar_wait;
    ScrollView scrollView;
    Button rightButton;
    Button leftButton;
    int x;
    int init;
    int lastX;

    private String mErrorCode = "";

    private String itemId;
    private String mShareUid;
    private String collectId = "";
    protected Shop mShop = new Shop();
    /**
     * Whether the user currently likes this shop. It chooses between cancelCollect and addCollect,
     * and only setData and showCollectRes change it.
     */
    private Boolean collected = false;
    private String comments_count = "";
    private TextView buy_count, like_count;
    private LoadImageAysnc loadImageAysnc;
    /**
     * Page indices whose large image the user tapped to load. Once 0 is in the list, a later
     * setData loads the big picture even with the wifi switch off.
     */
    private List<Integer> mClicked = new ArrayList<Integer>();
    /**
     * Static list of open instances. initData adds each new instance, and the non-push back path
     * removes it again.
     */
    public static List<Activity> mList = new ArrayList<Activity>();
    private Boolean[] mHasContact = { false, false, false, false, false, false };
    public static String shareShopid;
    public static String shareShopImage;
    public static Boolean updateMyFriends = true;
    private String[] shareUid = { "", "", "", "", "", "" };
    private String shopId;

    /**
     * 该方法通过遍历给定Map(search)中的每一条记录,查找key值等于Type的记录并返回其value值;
     * 
     * 参数说明：
     * 
     * @param search
     *            :带查询的map项目
     * @param Type
     *            :用于查询map的key值(传入参数String)
     * @return fid :返回key值为Type的value值(String)，未找到时返回""
     */
    public static String SearchName(Map<String, String> search, String Type) {
        // Stays empty unless a matching key is found, so a null Type or a missing key both return
        // "". For example, a map holding "a"→"x" searched with "a" returns "x".
        String fid = "";

        Set entries = search.entrySet();

        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();

            if (Type != null) {
                if (Type.equals(entry.getKey())) {
                    fid = (String) entry.getValue();
                    // The first equal key ends the loop. A Map holds each key only once, so there
                    // can be no later match to miss.
                    break;
                }
            }
        }
        return fid;
    }

    /**
     * Gets one empty message per Timer tick. Calling getQuot here keeps the TextView update on the
     * main thread instead of the Timer thread.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getQuot(); // 显示剩余秒数
        }
    };

    /**
     * Main-thread receiver for background results: 1 is a failed load, 2 a loaded shop, 5 a page
     * refresh, and 12, 13 and 14 the outcome of a like or unlike request.
     */
    public Handler waitHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)// 获取商品加载失败
            {
                hideProgress();

            } else if (msg.what == 2)// 获取查询内容
            {
                hideProgress();
                if (mShop != null) {
                    // getShopDetail wrote the shop's fields into mShop on the worker thread, so
                    // setData reads them from the same object.
                    setData(mShop);
                } else {
                    Toast.makeText(PushDetailShopActivity.this, "暂没有获得数据，稍后再试", Toast.LENGTH_LONG).show();
                }
            } else if (msg.what == 5) {
                // Makes the ViewPager read getCount and its page views again.
                adapter.notifyDataSetChanged();
                if (text_center != null) {
                    text_center.setText("商品详情");
                }

            } else if (msg.what == 6) {

            } else if (msg.what == 7) {

            } else if (msg.what == 12) {
                showCollectRes(12);
            } else if (msg.what == 13) {
                showCollectRes(13);
            } else if (msg.what == 14) {
                showCollectRes(14);
            }
        }
    };

    /**
     * Applies a like result locally without reloading the shop. Code 12 adds one to the like count
     * and marks the shop liked; 13 subtracts one and unmarks it; 14 keeps the liked state and
     * shows the expiry text. For example, a count of 5 becomes 6 on code 12 and 4 on code 13. The
     * custom toast view is shown for codes 13 and 14.
     */
    private void showCollectRes(int flagMag) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_collect,
                (ViewGroup) findViewById(R.id.llToast));

        ImageView view = (ImageView) layout.findViewById(R.id.tvImageToast);

        TextView text = (TextView) layout.findViewById(R.id.tvTextToast);
        int temp = mShop.getLikeNum();
        if (flagMag == 12) {
            this.mShop.setLikeNum(++temp);
            text.setText("　喜欢成功　");
            this.collected = true;
            like_count.setText("共" + mShop.getLikeNum() + "人喜欢");
            this.mShop.setIs_collected(true);
            hideProgress();
        } else {
            if (flagMag == 13) {
                this.mShop.setLikeNum(--temp);
                text.setText("　取消成功　");
                like_count.setText("共" + mShop.getLikeNum() + "人喜欢");
                this.collected = false;
                this.mShop.setIs_collected(false);

            } else if (flagMag == 14) {
                text.setText("该商品已过期，不能添加喜欢");

                // Both branches keep collected as it was and copy it into the shop, so a failed
                // request never flips the liked state.
                if (!this.collected) {
                    this.collected = false;
                    this.mShop.setIs_collected(false);
                } else {
                    this.collected = true;
                    this.mShop.setIs_collected(true);
                }
            }
            hideProgress();

            Toast toast = new Toast(PushDetailShopActivity.this);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the window features are fixed once content is
        // set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shop_detail);
        shopId = getIntent().getStringExtra("shopid");
        // Starts the background load before initData builds the pager. waitHander handles the
        // result only after onCreate returns, so the views setData needs exist by then.
        getShop(shopId);
        loadImageAysnc = new LoadImageAysnc(this);
        // Marks a screen opened from a push. The back paths then lead to the main tab screen
        // instead of only closing, and location updates are started here.
        if (getIntent().hasExtra("isPush")) {
            isPush = true;
            LocationService locationService = new LocationService(this);
            locationService.start();
        }
        initData();
    }

    /** 可翻看的团购数 */
    protected int pageCount() {
        // Number of pages the adapter reports. With 1, only the first of the eight inflated views
        // is ever shown.
        return 1;
    }

    /**
     * Runs the network fetch on executorService. getShopDetail fills the given mShop in place, so
     * only a message code travels back to the main thread. No connection, a null result and an
     * unsuccessful result all lead to message 1, which only hides the progress indicator.
     */
    protected void getShop(final String shopId) {
        executorService.execute(new Thread() {
            public void run() {
                if (getNetConnectState(PushDetailShopActivity.this)) {
                    showProgress(1);

                    MResult mRes = MSystem.getShopDetail(mShop, shopId);
                    if (mRes != null) {
                        Boolean isSucc = mRes.isSuccess();
                        // A result that is not successful is a failure too, message 1.
                        if (isSucc) {
                            waitHander.sendEmptyMessage(2);
                        } else {
                            waitHander.sendEmptyMessage(1);
                        }

                    } else {
                        waitHander.sendEmptyMessage(1);
                    }
                } else {
                    waitHander.sendEmptyMessage(1);
                }
            }
        });
    }

    private void initData() {
        setViews();

        // 检测是否为首次使用本页面
        int mCode = preFerence.getInt("initCode", 0);
        if (mCode == 0) {
            Toast.makeText(this, R.string.shopDetail_toast, Toast.LENGTH_LONG)
                    .show();
            preFerence.edit().putInt("initCode", 1).commit();
        }

        // 设定用户请选择商品所在位置
        Intent intent = this.getIntent();
        // Requested start page. ViewPager clamps it to the range of available pages, so with one
        // page any value ends on page 0.
        int position = intent.getIntExtra("position", 0);
        shopIndex = position;
        // The instance is added before the pager is set up, so it is in mList even when the shop
        // fails to load.
        mList.add(this);
        adapter = new PageAdapter();
        viewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
        mListViews = new ArrayList<View>();
        mInflater = getLayoutInflater();
        // Eight page views are inflated up front and reused. instantiateItem and destroyItem map
        // positions onto them with a modulo.
        for (int i = 0; i < 8; i++) {
            View view = mInflater.inflate(R.layout.scrollviews, null);
            mListViews.add(view);
        }

        viewPager.setAdapter(adapter);// 绑定Adapter
        viewPager.setCurrentItem(shopIndex);
        adapter.notifyDataSetChanged();
    }

    private PageAdapter adapter;

    /**
     * Only the title-bar widgets live in the activity layout. Every other view is looked up inside
     * a page by setData.
     */
    private void setViews() {
        back = (Button) findViewById(R.id.title_btn_left);
        back.setBackgroundResource(R.drawable.title_back);
        text_center = (TextView) findViewById(R.id.title_text_center);
    }

    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageCount();

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the view itself, because instantiateItem returns the view it
            // added.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

            ((ViewPager) container).removeView(mListViews
                    .get(position % mListViews.size()));

        }

        /**
         * 载入页面，用当前的position 除以 页面列表长度取余数是关键
         */
        @Override
        public Object instantiateItem(View container, int position) {

            ((ViewPager) container).addView(
                    mListViews.get(position % mListViews.size()), 0);

            return mListViews.get(position % mListViews.size());
        }
    }

    String getIdToString(int tempId) {
        return getResources().getString(tempId);
    }

    /**
     * Called from setData once the page's views are found; back comes from setViews. Every tap
     * goes to onClick, which dispatches on the view id.
     */
    private void setOnClickListeners() {

        buy.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        rl_phone.setOnClickListener(this);

        detail.setOnClickListener(this);

        rl_comment.setOnClickListener(this);

        btn_tel.setOnClickListener(this);
        back.setOnClickListener(this);
        like_count.setOnClickListener(this);
    }

    /**
     * 水平平移动画
     * 
     * @param viewToAnimateIn
     *            执行动画的view
     * @param durationMillis
     *            动画持续时间
     * @param startOff
     *            方向：1 从右侧移入，2 向右侧移出
     */
    public static void startAnimationsIn(ViewGroup viewToAnimateIn,
            int durationMillis, int startOff) {
        viewToAnimateIn.setVisibility(View.VISIBLE);
        viewToAnimateIn.setClickable(false);
        viewToAnimateIn.setFocusable(false);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewToAnimateIn
                .getLayoutParams();
        Animation fadeInNow = null;
        // Plays a 400-pixel horizontal slide with an overshoot of tension 2. startOff must be 1
        // (slide in from the right) or 2 (slide out to the right), since any other value leaves
        // the animation null and the next call throws. setFillAfter keeps the group at its end
        // position, and it stays non-clickable and non-focusable.
        if (startOff == 1) {
            fadeInNow = new TranslateAnimation(400, 0, 0, 0);
        } else if (startOff == 2) {
            fadeInNow = new TranslateAnimation(0, 400, 0, 0);

        }
        fadeInNow.setFillAfter(true);
        fadeInNow.setDuration(durationMillis);

        fadeInNow.setInterpolator(new OvershootInterpolator(2));
        viewToAnimateIn.startAnimation(fadeInNow);
    }

    @Override
    public void onClick(View v) {
        // 统计商品访问量
        MSystem.pv++;
        switch (v.getId()) {

        case R.id.buy:// 立即抢购
            // Disabled at once so repeated taps can't start several orders. It is enabled again
            // only after a failed CPS check, a cancelled dialog, or the back key in that dialog.
            buy.setEnabled(false);
            if (cpsState > 0) {
                // 判断商品是否是可直接购买商品
                MResult mRes = MSystem.isCps(cid);
                if (mRes.isSuccess()) {
                    Intent intent_order = new Intent(PushDetailShopActivity.this,
                            OrderApprobateActivity.class);
                    // The drawable is cleared before the shop goes into the intent, so the extra
                    // carries the shop data without the loaded image.
                    mShop.setDrawable(null);
                    intent_order.putExtra("shop", mShop);
                    startActivity(intent_order);
                } else {
                    Toast.makeText(PushDetailShopActivity.this, R.string.sorry_tips3,
                            Toast.LENGTH_LONG).show();
                    buy.setEnabled(true);
                }
            } else {
                // 判断当前时间是否在购买时间内

                Integer hour = Util.getCurSysTime();
                if (hour >= mShop.getBuy_start_time()
                        && hour < mShop.getBuy_end_time()) {

                    Intent intent_order = new Intent(PushDetailShopActivity.this,
                            OrderApprobateActivity.class);
                    mShop.setDrawable(null);
                    intent_order.putExtra("shop", mShop);
                    startActivity(intent_order);
                } else {
                    // Outside purchase hours the user may still order. Confirming opens the same
                    // order screen, while cancel or back re-enables the buy button.
                    new AlertDialog.Builder(PushDetailShopActivity.this)
                            .setIcon(R.drawable.icon)
                            .setTitle("是否继续购买？")
                            .setMessage(
                                    mShop.getBuy_end_time()
                                            + ":00-"
                                            + mShop.getBuy_start_time()
                                            + ":00间的订单，我们将在第二天工作时间帮您处理")
                            .setPositiveButton(R.string.alert_dialog_ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            Intent intent_order = new Intent(
                                                    PushDetailShopActivity.this,
                                                    OrderApprobateActivity.class);
                                            mShop.setDrawable(null);
                                            intent_order.putExtra("shop", mShop);
                                            startActivity(intent_order);
                                        }

                                    })
                            .setNegativeButton(R.string.alert_dialog_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                            buy.setEnabled(true);
                                            dialog.dismiss();
                                        }
                                    })
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                public boolean onKey(DialogInterface dialog,
                                        int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        buy.setEnabled(true);
                                    }
                                    // Returning false lets the dialog still handle back itself
                                    // after the button is re-enabled.
                                    return false;
                                }
                            }).create().show();
                }

            }

            break;

        case R.id.title_btn_left:
            // From a push, back returns to the main tabs: setMoving when the tab host exists,
            // otherwise a new MainTabActivity. This path removes the instance from
            // ShopDetailActivity's list rather than from this class's mList.
            if (isPush) {

                if (ShopDetailActivity.mList.contains(this)) {
                    ShopDetailActivity.mList.remove(this);
                }
                if (HomeActivity.parentMainTab != null) {
                    MainTabActivity.setMoving();
                } else {

                    Intent mIntent = new Intent(PushDetailShopActivity.this,
                            MainTabActivity.class);
                    startActivity(mIntent);
                    finish();
                }

            }

            else {
                if (timer != null) {
                    timer.cancel();
                }
                if (mList.contains(this)) {
                    mList.remove(this);
                }

            }
            // Every back path ends by closing this screen.
            finish();
            break;
        case R.id.rl_address:
            map(mShop.getLat(), mShop.getLng(), mShop.getShop_address());
            break;
        case R.id.like_count:// 喜欢 (收藏) 或取消
            // The liked state is read once at the start, so the message reports which request was
            // sent: 13 for a successful cancel, 12 for a successful add, and 14 for a null or
            // failed result of either.
            executorService.execute(new Thread() {
                public void run() {
                    boolean cancel = collected;
                    MResult mRes = cancel ? MSystem.cancelCollect(mShop.getId(), mShop.getShop_id(), MSystem.uid)
                            : MSystem.addCollect(PushDetailShopActivity.this, mShop.getId(), mShop.getShop_id());
                    waitHander.sendEmptyMessage(mRes != null && mRes.isSuccess() ? (cancel ? 13 : 12) : 14);
                }
            });
            break;
        case R.id.rl_phone:
        case R.id.btn_tel:
            call();
            break;
        case R.id.rl_comment:
            Intent comments = new Intent(this, CommentActivity.class);
            comments.putExtra("coupon_id", mShop.getId());
            startActivity(comments);
            break;
        case R.id.detail:
            // A non-empty detail URL is preferred, sent with its redirect and source. Otherwise a
            // non-empty detailCode is sent as the source. With neither, a toast says the deal has
            // no detail yet.
            url1 = mShop.getDetail();
            String detailCode = mShop.getDetailCode();
            redirect = mShop.getRedirect();
            source = mShop.getSource();
            if (!"".equals(url1)) {
                Intent intent1 = new Intent(PushDetailShopActivity.this,
                        GoogsDetailActivity.class);
                intent1.putExtra("url", url1);
                intent1.putExtra("redirect", redirect);
                intent1.putExtra("source", source);
                startActivity(intent1);
            } else if (detailCode != null && !detailCode.equals("")) {
                Intent intent1 = new Intent(PushDetailShopActivity.this,
                        GoogsDetailActivity.class);
                intent1.putExtra("source", detailCode);
                startActivity(intent1);
            } else {
                Toast.makeText(this, "抱歉，本团购暂时还没有详情!", Toast.LENGTH_LONG).show();
            }

            break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            int id = v.getId();
            if (id == buy.getId()) {

            }
            break;
        }
        // Returning false leaves the touch to the click listener on the same button.
        return false;
    }

    private boolean isPush = false;

    /**
     * 根据提供的商户坐标，显示地图，并设定该商户为目的地， 且以当前定位为起始地，为用户进行路线规划。
     * 参数说明：
     * 
     * @param shop_lat
     *            :商户纬度
     * @param shop_lng
     *            :商户经度
     * @param address
     *            :商户地址
     */
    public void map(String shop_lat, String shop_lng, String address) {
        // A missing, "null" or "0" latitude means the merchant has no map position. An empty
        // MSystem.lat is treated as an unknown user position. Both coordinate pairs go through
        // Double.parseDouble, so they must be numeric text.
        if (notNull(shop_lat) && !shop_lat.equals("0")) {

            if ("".equals(MSystem.lat)) {
                Toast.makeText(this, "尚未知道你的坐标", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this,
                        cn.lordalio.tuangou.MapRoutePlanActivity.class);// 打开地图
                intent.putExtra("city", MSystem.city);
                intent.putExtra("start_address", MSystem.address);// 起始地
                intent.putExtra("start_lat", Double.parseDouble(MSystem.lat));// 起始地Latitude
                intent.putExtra("start_lng", Double.parseDouble(MSystem.lng));// 起始地Longitude
                intent.putExtra("end_address", address);// 商户地址
                intent.putExtra("end_lat", Double.parseDouble(shop_lat));// 商户Latitude
                intent.putExtra("end_lng", Double.parseDouble(shop_lng));// 商户Longitude
                startActivity(intent);// 执行Intent对象
            }
        } else {
            Toast.makeText(this, "该商户不支持地图服务", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 拨打商户电话，没有号码时给出提示
     */
    public void call() {
        // Null and empty both end with the no-number toast. Otherwise a tel: URI with ACTION_VIEW
        // opens the dialer with the number filled in, without placing the call.
        if ("".equals(this.phoneNum) || this.phoneNum == null) {
            Toast.makeText(this, R.string.not_phone_number, Toast.LENGTH_LONG).show();
            return;
        } else {
            Uri uri = Uri.parse("tel:" + this.phoneNum);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, this.getPackageName());
            startActivity(intent);
        }
    }

    private TextView text_center;

    public void setData(final Shop item) {
        // Binds to the page at the current item. The views are looked up again on each call
        // because each page layout has its own widgets.
        View scrollView0 = mListViews.get(viewPager.getCurrentItem() % mListViews.size());
        buy = (Button) scrollView0.findViewById(R.id.buy);
        scrollView = (ScrollView) scrollView0.findViewById(R.id.scrollViews);
        buy.setOnClickListener(this);
        buy.setOnTouchListener(this);
        area_img = (ImageView) scrollView0.findViewById(R.id.area_img);
        progressBar_wait = (ProgressBar) scrollView0
                .findViewById(R.id.progressBar_wait);

        end_time = (TextView) scrollView0.findViewById(R.id.end_time);
        info = (TextView) scrollView0.findViewById(R.id.info);
        price = (TextView) scrollView0.findViewById(R.id.price);
        old_price = (TextView) scrollView0.findViewById(R.id.old_price);

        phone = (TextView) scrollView0.findViewById(R.id.phone);

        detail = (ImageView) scrollView0.findViewById(R.id.detail);

        buy_count = (TextView) scrollView0.findViewById(R.id.buy_count);
        like_count = (TextView) scrollView0.findViewById(R.id.like_count);
        comment = (TextView) scrollView0.findViewById(R.id.comment);
        address = (TextView) scrollView0.findViewById(R.id.address);
        rl_comment = (RelativeLayout) scrollView0.findViewById(R.id.rl_comment);
        rl_address = (RelativeLayout) scrollView0.findViewById(R.id.rl_address);
        rl_phone = (RelativeLayout) scrollView0.findViewById(R.id.rl_phone);
        btn_tel = (Button) scrollView0.findViewById(R.id.btn_tel);

        // Stops any countdown from an earlier bind before a new end time is applied.
        if (timer != null) {
            timer.cancel();
        }

        String title = item.getTitle();
        String shop_title = item.getShop_title();
        String value = item.getValue();
        String price = item.getPrice();
        String end_time = item.getEnd_time();
        String info = item.getInfo();

        String[] info_arr = info.split("团购须知：");

        String shop_address = item.getShop_address();
        String shop_tel = item.getShop_tel();

        String expireTime = item.getExpireTime();
        int likeNum = item.getLikeNum();
        cpsState = item.getCpsState();
        collected = item.getIs_collected();

        String buyCount = item.getDownload_count();
        comments_count = item.getComments_count();

        like_count.setText("共" + likeNum + "人喜欢");
        if (buyCount != null) {
            // A download count of null, "" or "0" hides the buyer line. Otherwise "12", for
            // example, is shown as 12人已购买.
            if (buyCount.equals("0") | buyCount.equals("")) {
                buy_count.setVisibility(View.GONE);
            } else {
                buy_count.setVisibility(View.VISIBLE);
                buy_count.setText(buyCount + "人已购买");
            }
        } else {
            buy_count.setVisibility(View.GONE);
        }

        if (comments_count != null) {
            // Same rule for the comment count, which is shown as the bare number.
            if (comments_count.equals("0") | comments_count.equals("")) {
                comment.setVisibility(View.GONE);
            } else {
                comment.setVisibility(View.VISIBLE);
                comment.setText(comments_count);
            }
        } else {
            comment.setVisibility(View.GONE);
        }

        this.price.setText(price + "元");

        cid = item.getId();

        // 拨打商户电话的号码
        phoneNum = shop_tel;

        String photo_url = item.getPhoto_large();
        if (text_center != null) {
            text_center.setText("商品详情");
        }

        // 读取加载图片并显示；非wifi模式下点击图片后加载大图
        if (notNull(photo_url)) {
            final String id = item.getId();
            // With the wifi switch on, the large photo loads at once. Otherwise it loads only
            // after the user taps the image; the tap adds page 0 to mClicked, so a later bind
            // loads it straight away.
            if (MSystem.wifi_switch) {
                loadImg(0, item.getPhoto_large(), id, MSystem.wifi_switch);
            } else {
                if (mClicked.contains(0)) {
                    loadImg(0, item.getPhoto_large(), id, true);
                } else {
                    loadImg(0, item.getPhoto_large(), id, MSystem.wifi_switch);
                }
                area_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mClicked.add(0);
                        progressBar_wait.setVisibility(View.VISIBLE);
                        loadImg(0, item.getPhoto_large(), id, true);
                    }
                });
            }
        }

        List<Contact> mLikeContact = mShop.mLikeContact;
        // 设置商户信息
        setOnClickListeners();

        if (notNull(title)) {
            this.info.setText(title);
        }

        // 商户电话
        if (notNull(shop_tel)) {
            phone.setText(shop_tel);
        } else {
            rl_phone.setVisibility(View.GONE);
        }
        notNull(expireTime);
        // 商户地址
        if (notNull(shop_address)) {
            address.setText(shop_address);
        } else {
            rl_address.setVisibility(View.GONE);
        }
        // 原价
        if (notNull(value) && !value.equals(getIdToString(R.string.No_))) {
            value = getIdToString(R.string.yuan) + value;
            old_price.setText(value);
        } else {
            old_price.setText(R.string.no_original_price);
        }

        if (notNull(end_time)) {
            // end_time is a count of seconds left. For example, 3600 starts a countdown from one
            // hour, while 0 or less marks the deal expired. Text that is not a number makes
            // parseLong throw NumberFormatException.
            long expireTimes = Long.parseLong(end_time);
            // 截止时间
            if (expireTimes > 0) {
                setExpireTime(expireTimes);
            } else {
                this.end_time.setText(R.string.has_expired);
            }
        } else {
            this.end_time.setText(R.string.No_);
        }

        // Buying is blocked by comparing the shown text with the has_expired string, so only the
        // expired branch above disables the button.
        if (this.end_time.getText().equals(
                getResources().getString(R.string.has_expired))) {
            buy.setText(R.string.end_buy);
            buy.setEnabled(false);
        }
    }

    private void loadImg(int i, String uri, final String id,
            Boolean switchCode) {
        // Asks LoadImageAysnc for the large image under the file name large.jpg. A non-null return
        // is shown at once; otherwise the callback sets the image later and hides the spinner.
        Drawable drawable = loadImageAysnc.loadImage(i, id, uri, "large.jpg",
                new LoadImageAysnc.ImageCallBack() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable, int position) {
                        area_img.setBackgroundDrawable(imageDrawable);
                        progressBar_wait.setVisibility(View.GONE);
                    }
                }, switchCode);
        if (drawable == null) {
            // Placeholder until the image arrives: load_big when loading is automatic, click_load
            // when a tap is needed.
            if (MSystem.wifi_switch) {
                area_img.setBackgroundResource(R.drawable.load_big);
            } else {
                area_img.setBackgroundResource(R.drawable.click_load);
            }
            // 200 dp converted to pixels for this screen. At density 2.0 the minimum height is 400
            // px.
            area_img.setMinimumHeight((int) (TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 200, getResources()
                            .getDisplayMetrics())));
        } else {
            area_img.setBackgroundDrawable(drawable);
            area_img.setMinimumHeight((int) (TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 200, getResources()
                            .getDisplayMetrics())));
        }
    }

    /**
     * Replaces any running timer with a new one that fires at once and then every 1000 ms. The
     * TimerTask runs on the Timer's own thread, so it only changes time and posts to timeHandler.
     */
    public void setExpireTime(long t) {
        if (timer != null) {
            timer.cancel();
        }
        time = t;
        TimerTask task = new TimerTask() {
            public void run() {
                time = time - 1;
                timeHandler.sendEmptyMessage(0); // 发送一条空消息对象
            }
        };
        timer = new Timer();
        timer.schedule(task, 0, 1000);
    }

    // 获取剩余时间
    public void getQuot() {

        // Splits the seconds into days, hours, minutes and seconds. For example, 90061 gives 1
        // day, 1 hour, 1 minute and 1 second, shown as 剩余1天1时1分1秒.
        long day = time / (60 * 60 * 24);

        long hour = (time % (60 * 60 * 24)) / 3600;

        long minute = (time % (60 * 60 * 24)) % 3600 / 60;

        long second = (time % (60 * 60 * 24)) % 3600 % 60;

        // 将long类型转换成字符串

        String str_day = String.valueOf(day) + "天";

        String str_hour = String.valueOf(hour) + "时";

        String str_minute = String.valueOf(minute) + "分";

        String str_second = String.valueOf(second) + "秒";

        String str_time = str_day + str_hour + str_minute + str_second;

        end_time.setText("购买时间：剩余" + str_time);

    }

    public Boolean notNull(String message) {

        // Treats null, "" and the literal text "null" as no value, so a server field holding the
        // word null hides its row too.
        return ((message != null) && !(message.equals("")) && (message != "") && !message
                .equals("null"));
    }

    /**
     * Returns true only for the back key, which is handled like the title back button: push
     * screens return to the main tabs, others cancel the timer and leave mList.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 判断键盘是否是返回键
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            b = true;
            if (isPush) {

                if (ShopDetailActivity.mList.contains(this)) {
                    ShopDetailActivity.mList.remove(this);
                }
                if (HomeActivity.parentMainTab != null) {
                    MainTabActivity.setMoving();
                } else {

                    Intent mIntent = new Intent(PushDetailShopActivity.this,
                            MainTabActivity.class);
                    startActivity(mIntent);
                    finish();
                }

            } else {

                if (timer != null) {
                    timer.cancel();
                }
                if (mList.contains(this)) {
                    mList.remove(this);
                }

            }
            finish();
        }
        return b;
    }
}
