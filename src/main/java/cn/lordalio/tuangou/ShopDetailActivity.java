package cn.lordalio.tuangou;

/**
 * 团购详情: 列表中已有的团购 (extra "position", "comeFrom"). 打开的购买页面记在继承来的 mList 中.
 */
public class ShopDetailActivity extends PushDetailShopActivity {
}
