/*
 * Shows a paged list of comments for the coupon id passed in the intent. getComment runs one page
 * request at a time on the inherited executorService, gated by isPage. The worker reports each
 * step to waitHander as a message code, and the handler toggles the loading and retry footer rows
 * on the main thread and refreshes the adapter. The adapter draws a snapshot of the shared notice
 * list taken at each refresh. Scrolling to the footer, or tapping the retry row, asks for the next
 * page.
 */
package cn.lordalio.tuangou;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.domain.Notice;
import cn.lordalio.tuangou.service.MSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 
 *评论
 */
public class CommentActivity extends ParentActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ListView mCommentList;
	CommentAdapter noticeAdapter;
	private String coupon_id;
	private View footerView,load_one,load_two;
	private Timer timer;
	// Filled by the worker while the main thread copies it.
	public List<Notice> notice = java.util.Collections.synchronizedList(new ArrayList<Notice>());
	public int noticeCount = 0;
	/**
	 * Last page number requested; reset to 1 while the list is empty, then raised by one for each
	 * further load.
	 */
	int page=1;
	/**
	 * Gate for getComment: while true one request may start; it is cleared before the request and
	 * set again only from the result or the retry row.
	 */
	boolean isPage = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	getWindow().setBackgroundDrawable(null);
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);  //自定义标题 
        setContentView(R.layout.comment);

        ((Button)findViewById(R.id.title_btn_left)).setOnClickListener(this);
        ((Button)findViewById(R.id.title_btn_left)).setBackgroundResource(R.drawable.title_back);
        ((TextView)findViewById(R.id.title_text_center)).setText("评论");
        // Null when the intent lacks the extra; the value is passed unchanged to every request.
        coupon_id = getIntent().getStringExtra("coupon_id");
        mCommentList = (ListView) findViewById(R.id.comment_list);
        noticeAdapter = new CommentAdapter(this,new Notice());
        // The footer holds two rows: load_one while a page loads, and load_two as a tap target to
        // ask again after a request got no answer.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_bottom_line, null);
    	load_one = footerView.findViewById(R.id.load_one);
    	load_two = footerView.findViewById(R.id.load_two);
    	load_two.setVisibility(View.GONE);
    	load_two.setOnClickListener(this);
    	mCommentList.addFooterView(footerView);
    	
        mCommentList.setAdapter(noticeAdapter);
        getComment();
        mCommentList.setOnScrollListener(listScrollListenerShop);
    }
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.title_btn_left:
    		finish();
    		break;
    	case R.id.load_two:
    		// Reopens the gate that a null result left closed.
    		isPage = true;
    		getComment();
    		break;
    	}
    }
    /**
     * Starts at most one request at a time: isPage is cleared here before the work is queued, and
     * only the worker or the retry row sets it again.
     */
    private void getComment() {
    	if(isPage){
    		isPage = false;
    		if(getNetConnectState(this)){
    			executorService.execute(new Thread(){
    				public void run(){
    					Boolean temp = false;
    					// Example: with an empty list page 1 is asked; after a page of notices has
    					// arrived, the next call asks page 2.
    					if(notice.size()==0){
    						page =1;
    					}else{
    						page++;
    					}
    					// 101 shows the loading row before the blocking request.
    					waitHander.sendEmptyMessage(101);
    					// A null result is handled as no answer and allows a retry; a result that
    					// is not successful ends loading.
    					MResult result = MSystem.getComment(coupon_id,notice, page);
            			if(result!=null){
            				if(result.isSuccess()){
            					// isPage() on the result tells whether more pages follow.
            					temp =result.isPage();
            					// 1 refreshes the adapter from notice and hides both footer rows.
            					waitHander.sendEmptyMessage(1);
            					// On the last page, 102 shows either the empty view or the list,
            					// and MainTabActivity's handler gets DOWN_SHOP_DATE only when more
            					// than eight notices are held.
            					if(!temp){
                        			waitHander.sendEmptyMessage(102);
                        			if(notice.size()>8)
                        				MainTabActivity.showHander.sendEmptyMessage(MainTabActivity.DOWN_SHOP_DATE);
                        		}
            				}else{
            					// After a failed answer, DOWN_SHOP_DATE is sent only when some
            					// notices exist, and 102 picks between the empty view and the
            					// list.
            					if(notice.size()>0)
        							MainTabActivity.showHander.sendEmptyMessage(MainTabActivity.DOWN_SHOP_DATE);
        						waitHander.sendEmptyMessage(102);
            				}
            			}else{
            				// No answer: the page is asked for again from the retry row.
            				if(notice.size()>0){
            					// Undoing the increment makes the retry ask the same page number;
            					// with an empty list the page is reset to 1 anyway.
            					page--;
            				}
            				// 103 swaps the loading row for the retry row.
            				waitHander.sendEmptyMessage(103);
            			}
            			// On success isPage takes the server's "more pages" flag. On failure it stays
            			// false, so scrolling triggers no more loads; after a null result the retry row
            			// opens it again.
            			isPage=temp;
    				}
    			});
    		}
    	}
	}
	/**
	 * Shows a copy of the outer notice list, taken on the UI thread at each notifyDataSetChanged,
	 * so the worker filling that list never changes the rows being drawn.
	 */
	public class CommentAdapter extends BaseAdapter {
    	private LayoutInflater mInflater;
    	private List<Notice> shown = new ArrayList<Notice>();
    	@Override
    	public void notifyDataSetChanged() {
    		// The copy is made before super.notifyDataSetChanged, so getCount and getView already
    		// see the new size when the list redraws.
    		shown = new ArrayList<Notice>(notice);
    		super.notifyDataSetChanged();
    	}
    	public CommentAdapter(Activity context,Notice item) {
    		mInflater = LayoutInflater.from(context);
    	}
    	public int getCount() {
    		return shown.size();
    	}
    	@Override
    	public Object getItem(int position) {
    		// Rows carry no item or id, so a click would get null and 0.
    		return null;
    	}
    	@Override
    	public long getItemId(int position) {
    		return 0;
    	}
    	/**
    	 * One holder field is shared by all getView calls; it only holds the views of the row
    	 * being bound at that moment.
    	 */
    	ViewHolderShop holder = null;
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		// Recycled rows reuse their tagged holder, so findViewById runs once for each inflated
    		// row.
    		if (convertView == null) {
    			holder = new ViewHolderShop();
    			convertView = mInflater.inflate(R.layout.comment_item, null);
    			holder.title = (TextView) convertView.findViewById(R.id.title);
    			holder.content = (TextView) convertView.findViewById(R.id.content);
    			holder.time = (TextView) convertView.findViewById(R.id.time);
    			holder.isread = (LinearLayout) convertView.findViewById(R.id.isread);
    			convertView.setTag(holder);
    		} else {
    			holder = (ViewHolderShop) convertView.getTag();
    		}
    		// position stays within shown because getCount returns its size; ListView does not
    		// pass its footer row to this adapter.
    		Notice item = shown.get(position);
    		holder.content.setText(item.getContent());
    		holder.time.setText(item.getCreated());
    		holder.title.setText(item.getNickname());
    		
    		return convertView;
    	}

    	public class ViewHolderShop {
    		private LinearLayout yes,no;
    		public LinearLayout isread;
    		public TextView title,content,time;
    	}
    }
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	/**
	 * Created on the main thread with the activity, so view changes asked for by the worker run
	 * here.
	 */
	public Handler waitHander = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mCommentList.setVisibility(View.VISIBLE);
				noticeAdapter.notifyDataSetChanged();
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);
				break;
			// 102 means loading has ended; the R.id.no view replaces the list when no notice
			// exists.
			case 102:
				if(notice.size()==0){
					findViewById(R.id.no).setVisibility(View.VISIBLE);
					mCommentList.setVisibility(View.GONE);
				}else{
					findViewById(R.id.no).setVisibility(View.GONE);
					mCommentList.setVisibility(View.VISIBLE);
				}
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);
				break;
			case 101:
					load_one.setVisibility(View.VISIBLE);
					load_two.setVisibility(View.GONE);
				break;
			// 103 and 104 both show only the retry row.
			case 103:
					load_one.setVisibility(View.GONE);
					load_two.setVisibility(View.VISIBLE);
				break;
			case 104:
					load_one.setVisibility(View.GONE);
					load_two.setVisibility(View.VISIBLE);
				break;
			// 3 refreshes the rows but keeps the loading row visible.
			case 3:
				noticeAdapter.notifyDataSetChanged();
				load_one.setVisibility(View.VISIBLE);
				load_two.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	private int tempId;
	/**
	 * 滑动监听
	 */
	private AbsListView.OnScrollListener listScrollListenerShop = new AbsListView.OnScrollListener() {
		// 滚动时一直回调，直到停止滚动时才停止回调。
		// 当滚动时调用此方法，一般在这里实现预加载
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// totalItemCount counts the footer, so the check for 1 skips a list holding only the
			// footer. Example: 10 rows plus the footer give 11; with 6 visible from position 5 the
			// sum reaches 11 and getComment runs. This fires on every scroll callback, so the
			// isPage gate keeps it to one request.
			if(totalItemCount>0 && firstVisibleItem+visibleItemCount>=totalItemCount && totalItemCount!=1){
				getComment();
			}
		}
		// 滑屏拖动状态 回调
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
	}
}
