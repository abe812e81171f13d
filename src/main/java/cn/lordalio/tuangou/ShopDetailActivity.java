/*
 * Shows deals already loaded in a list through the parent's detail screen: each ViewPager page
 * index is an index into shops(), and swiping replaces mShop and redraws it with setData.
 */
package cn.lordalio.tuangou;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.lordalio.tuangou.domain.Shop;
import cn.lordalio.tuangou.service.MSystem;

import java.util.List;

/**
 * 团购详情: 列表中已有的团购 (extra "position", "comeFrom"), 左右翻看列表中的其他团购.
 * 打开的购买页面记在继承来的 mList 中.
 */
public class ShopDetailActivity extends PushDetailShopActivity {

	private List<Shop> shops() {
		return MainTabActivity.dataSource.get(MainTabActivity.onItem);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mShop = shops().get(position);
				setData(mShop);
			}
		});
	}

	/** 列表中已有的团购, 不再从服务器获取 */
	@Override
	protected void getShop(String shopId) {
		// shopId is ignored here; the deal comes from the list at the extra position, which
		// defaults to 0, and waitHander gets message 2 at once.
		mShop = shops().get(getIntent().getIntExtra("position", 0));
		waitHander.sendEmptyMessage(2);
	}

	@Override
	protected int pageCount() {
		return shops().size();
	}

	/** 自动加载图片时, 点击大图查看该团购的全部图片 */
	@Override
	public void setData(Shop item) {
		super.setData(item);
		// With the switch off, the large image keeps whatever listener the parent set.
		if (!MSystem.wifi_switch) {
			return;
		}
		area_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent images = new Intent(ShopDetailActivity.this, ShowImages.class);
				// The current page index is also the shop's index in shops().
				images.putExtra("shopIndex", viewPager.getCurrentItem());
				startActivity(images);
			}
		});
	}
}
