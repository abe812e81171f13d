/*
 * Shows one shop's images in a swipeable gallery, with a "current/total" counter in the title bar
 * and a back button. onCreate reads the shop's image URLs and id from MainTabActivity's static
 * data, using the "shopIndex" extra and MainTabActivity.onItem, then attaches an ImageAdapter.
 * getView updates the counter, reuses item views through a ViewHolder and calls loadImg, which
 * shows a cached drawable or a placeholder at once, while the loader's callback later finds the
 * view by its URL tag. Selections are debounced: a thread waits 300 ms and commits showingIndex
 * only if no newer selection arrived.
 */
package cn.lordalio.tuangou;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lordalio.tuangou.service.MSystem;
import cn.lordalio.tuangou.util.LoadImageAysnc;
import cn.lordalio.tuangou.views.ImageAdsGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description：店铺图片展示
 */
public class ShowImages extends Activity implements View.OnClickListener{
	/**
	 * Debounce delay in milliseconds for the selection-check thread.
	 */
	private static final int TIME_OUT_DISPLAY = 300;
/**
 * Created in the ImageAdapter constructor, so loadImg only works once the adapter has been built.
 */
private 	LoadImageAysnc loadImageAysnc;
private ImageAdsGallery mGallery;

/**
 * Replaced in onCreate by the selected shop's list; its size drives getCount and the counter text.
 */
public List<String> mImagesUrl = new ArrayList<String>();
private int shopIndex = 0;
/**
 * Base cache id: position 0 uses it as is and later positions append the position, e.g. "57"
 * becomes "571" for position 1.
 */
private String mImageid = "";
 private Button back = null;
         private TextView title_center = null;
 private int which=1;
 	//正在显示的
	private int showingIndex = -1;
	//要显示的
	private int toShowIndex = 0;
	/**
	 * Shared by getView and loadImg: getView points it at the holder being bound, and loadImg puts
	 * the placeholder or cached image into that holder, so loadImg must run right after getView
	 * sets it.
	 */
	ViewHolder holder = null;
	
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	//去掉标题栏
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.image_gallery);
//得到从详情页面传过来的商家下标，根据下标在主界面获取对应商家的图片地址和id
shopIndex = getIntent().getIntExtra("shopIndex", 0);
// The shop is found through the current onItem and the passed index; with no extra, the first shop
// is used.
mImagesUrl=(MainTabActivity.dataSource.get(MainTabActivity.onItem)).get(shopIndex).mShopImages;
mImageid=(MainTabActivity.dataSource.get(MainTabActivity.onItem)).get(shopIndex).getId();

//商家图片的gallery
mGallery = (ImageAdsGallery) findViewById(R.id.gallery);
mGallery.setAdapter(new ImageAdapter(this, mGallery));
mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Recorded before the thread starts, so the thread's snapshot holds this selection.
		toShowIndex = position ;
		 	//线程使用的布置

        final Handler handler =new Handler(){  
            @Override     

            public void handleMessage(Message msg) {
            	if (showingIndex != toShowIndex){
       				showingIndex = toShowIndex;
					}
            }

	};
        //沉睡300毫秒，如果期间没有新的滚动就更新showingIndex

        Thread checkChange = new Thread(){

    	public void run(){
    		// Snapshot of the selection: if another selection replaces toShowIndex within 300 ms,
    		// this thread exits without posting. For example, when items 2, 3 and 4 are selected
    		// quickly, only the thread started for 4 posts.
    		int myIndex = toShowIndex ;
    		try {
				sleep(TIME_OUT_DISPLAY );
				if (myIndex == toShowIndex ){
					handler.sendEmptyMessage(0);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}

        };
        checkChange.start();

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	
	}
});         
// No selection callbacks fire during a fling, only once the gallery settles.
mGallery.setCallbackDuringFling(false);

    back = (Button) findViewById(R.id.title_btn_left);
    back.setBackgroundResource(R.drawable.title_back);
    back.setOnClickListener(this);
    
    title_center = (TextView) findViewById(R.id.title_text_center);
	// Shows "1/N" before any item is bound; getView overwrites it as views are bound.
	title_center.setText((which)+"/"+mImagesUrl.size());
      
}





/**
 * Caches the item's ImageView, so a reused view skips findViewById.
 */
public class ViewHolder {
    	
		public ImageView gallery_img;
	
	}
/**
 * Serves one item per image URL; the item and id are the position itself.
 */
public class ImageAdapter extends BaseAdapter {

	private final Context mContext;
	private Gallery mGallery;
	private LayoutInflater mInflater;

	public ImageAdapter(Context c, Gallery mGallery) {
		mContext = c;
		 loadImageAysnc = new LoadImageAysnc(c);
		mInflater = LayoutInflater.from(c);
		this.mGallery=mGallery;
	}

	@Override
	public int getCount() {
		return mImagesUrl.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	 // The counter follows the last bound position, e.g. binding position 2 of 5 shows "3/5".
	 title_center.setText((position+1)+"/"+mImagesUrl.size());
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gallery_item_imgs, null);
			holder.gallery_img=(ImageView) convertView.findViewById(R.id.gallery_img);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// The URL tag lets the load callback find this view with findViewWithTag. A recycled view
		// gets the new URL, so a late callback for the old URL no longer matches it.
		holder.gallery_img.setTag(mImagesUrl.get(position));
		
		if (position == 0) {
			loadImg(position,mImagesUrl.get(position), mImageid, MSystem.wifi_switch);
		} else {
			loadImg(position,mImagesUrl.get(position), mImageid + position, MSystem.wifi_switch);
		}
		return convertView;
	}

	}



	private void loadImg(final int position,String imageUrl, String id,
			Boolean mWifiSwitch) {
		Drawable cachedImage = loadImageAysnc.loadImage(position,id, imageUrl, "large.jpg",
				new LoadImageAysnc.ImageCallBack() {
					public void imageLoaded(Drawable imageDrawable, int pos) {
						// The view is looked up by tag when the image arrives. Null means no view
						// in the gallery carries that URL any more, and the drawable is dropped.
						ImageView imageViewByTag=(ImageView) mGallery
								.findViewWithTag(mImagesUrl.get(position));

						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				}, mWifiSwitch);
		// With nothing cached, the placeholder depends on MSystem.wifi_switch: load_big when it is
		// on, click_load otherwise.
		if (cachedImage == null) {
			if (MSystem.wifi_switch) {
				holder.gallery_img.setImageResource(
						R.drawable.load_big);
			} else {
				holder.gallery_img.setImageResource(
						R.drawable.click_load);
			}
		} else {
			holder.gallery_img.setImageDrawable(cachedImage);
		}
	}

	@Override
	public void onClick(View v) {

		// Only the title-bar back button is handled; it closes this screen.
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		}
	}
}
