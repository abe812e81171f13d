/*
 * Shows the user's notices in a paged list backed by the shared MainTabActivity.mNoticeList. On
 * creation it merges notices saved in a private file into that list, then loads pages from the
 * server on a worker thread through MSystem.getNotice. The worker reports progress as message
 * codes to waitHander, which updates the footer, the empty view and the refresh button on the UI
 * thread. The static page and isPage fields act as a cursor and a guard: getNotice starts a load
 * only while isPage is true, clears it during the load and sets it again from the server's answer.
 * Tapping a notice marks it read and opens it, a long press offers deletion, and back saves the
 * list to the same file before it navigates or exits.
 */
package cn.lordalio.tuangou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.domain.Notice;
import cn.lordalio.tuangou.service.MSystem;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeActivity extends ParentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Filled in onCreate from notice_readed.txt; being static, it outlives each activity instance.
	 */
	public static List<Notice> mCacheList = new ArrayList<Notice>();
	/**
	 * The server page requested next: reset to 1 on creation and on refresh, and incremented only
	 * after a successful load that reports further pages.
	 */
	public static int page = 1;													// 起始显示列表页数
	/**
	 * Guard for getNotice: true means a load may start. It is false while a load runs and after
	 * the last page.
	 */
	public static boolean isPage = true;
	/**
	 * Footer row holding load_one, shown by message 101 when a load starts, and load_two, shown by
	 * messages 103 and 104.
	 */
	private View footerView;
	private View load_one;
	private View load_two;
	public int noticeCount = 0;
	private Button mTitle_btn_right;
	NoticeAdapter noticeAdapter;
	private ListView noticeList;
	/**
	 * Index that message 4 reads to find the notice to update and remove.
	 */
	private int delPosition;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().setBackgroundDrawable(null);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noitice);
		((Button) findViewById(R.id.title_btn_left)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text_center)).setText("通知");
		mTitle_btn_right = ((Button) findViewById(R.id.title_btn_right));
		mTitle_btn_right.setVisibility(View.VISIBLE);
		mTitle_btn_right.setOnClickListener(this);
		mTitle_btn_right.setText("刷新");
		mTitle_btn_right.setBackgroundResource(R.drawable.btn_bluetwo);
		noticeList = (ListView) findViewById(R.id.notice_list);
		noticeAdapter = new NoticeAdapter(this, new Notice());
		footerView = LayoutInflater.from(this).inflate(R.layout.list_bottom_line, null);
		load_one = footerView.findViewById(R.id.load_one);
		load_two = footerView.findViewById(R.id.load_two);
		load_two.setVisibility(View.GONE);
		load_two.setOnClickListener(this);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		noticeList.addFooterView(footerView);
		noticeList.setAdapter(noticeAdapter);
		noticeList.setOnItemClickListener(this);
		noticeList.setOnScrollListener(listScrollListenerShop);
		noticeList.setOnItemLongClickListener(mLongClickListener);
		MainTabActivity.showHander.sendEmptyMessage(11);
		// Resetting the cursor here makes every new instance start from the first page.
		NoticeActivity.page = 1;
		NoticeActivity.isPage = true;
		// Cleared while this screen is created and set again in onPause.
		MainTabActivity.showNotice = false;
		// 合并本地缓存中尚未在列表里的通知
		StringBuffer sb = new StringBuffer("&&");
		// Example: ids 12 and 7 give "&&12&&7&&". A cached id 2 is searched as "&&2&&", is not
		// found and is added, even though "12" contains "2".
		for (int i = 0; i < MainTabActivity.mNoticeList.size(); i++) {
			sb.append(MainTabActivity.mNoticeList.get(i).getId() + "&&");
		}
		// A missing or unreadable file only prints the exception; the list keeps what it had, and
		// getNotice still runs.
		try {
			FileInputStream fileInputStream = openFileInput("notice_readed.txt");
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
			// The file holds whatever saveNotice last wrote, which is the whole mNoticeList.
			mCacheList = (ArrayList<Notice>) objectInputStream.readObject();
			for (int j = 0; j < mCacheList.size(); j++) {
				// The ids are joined with "&&" and tested with the "&&" on both sides, so a cached
				// notice counts as present only when its whole id is in the list.
				if (!sb.toString().contains("&&" + mCacheList.get(j).getId() + "&&")) {
					MainTabActivity.mNoticeList.add(mCacheList.get(j));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		getNotice();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-copies the shared list into the adapter, so rows changed while the screen was away,
		// such as read flags, are drawn again.
		noticeAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MainTabActivity.showNotice = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		noticeAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Both title buttons restart paging from page 1. The left one also toggles the side view
		// through setMoving and sends message 1 at once.
		switch (v.getId()) {
		case R.id.title_btn_left:
			MainTabActivity.setMoving();
			NoticeActivity.isPage = true;
			NoticeActivity.page = 1;
			getNotice();
			waitHander.sendEmptyMessage(1);
			break;
		case R.id.title_btn_right:
			NoticeActivity.isPage = true;
			NoticeActivity.page = 1;
			getNotice();
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the UI thread, so messages posted by worker threads are handled there and may
	 * touch views.
	 */
	public Handler waitHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				noticeList.setVisibility(View.VISIBLE);
				noticeAdapter.notifyDataSetChanged();
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);
				mTitle_btn_right.setEnabled(true);
				break;
			case 3:
				noticeAdapter.notifyDataSetChanged();
				break;
			case 4:
				hideProgress();
				Toast.makeText(NoticeActivity.this, "删除此通知成功!", Toast.LENGTH_LONG).show();
				if (MainTabActivity.mNoticeList.get(delPosition).getIs_read().equals("0")) {
					MainTabActivity.mNoticeList.get(delPosition).setIs_read(false);
					if (MSystem.remind > 0) {
						MSystem.remind--;
					}
				}
				// Removal is by object, so the notice at delPosition is found and removed by
				// equality.
				MainTabActivity.mNoticeList.remove(MainTabActivity.mNoticeList.get(delPosition));
				// An empty list hides the ListView and shows the "no" view instead.
				if (MainTabActivity.mNoticeList.size() == 0) {
					findViewById(R.id.no).setVisibility(View.VISIBLE);
					noticeList.setVisibility(View.GONE);
				} else {
					findViewById(R.id.no).setVisibility(View.GONE);
					noticeList.setVisibility(View.VISIBLE);
				}
				noticeAdapter.notifyDataSetChanged();
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);
				break;
			case 5:
				hideProgress();
				Toast.makeText(NoticeActivity.this, "删除通知失败请重试!", Toast.LENGTH_LONG).show();
				noticeAdapter.notifyDataSetChanged();
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);
				break;
			case 6:
				showProgress(6);
				break;
			case 101:
				load_one.setVisibility(View.VISIBLE);
				load_two.setVisibility(View.GONE);
				break;
			case 102:
				// Message 102 ends a load, whether it failed or reached the last page. It also
				// re-enables the refresh button that getNotice disabled.
				if (MainTabActivity.mNoticeList.size() == 0) {
					findViewById(R.id.no).setVisibility(View.VISIBLE);
					noticeList.setVisibility(View.GONE);
				} else {
					findViewById(R.id.no).setVisibility(View.GONE);
					noticeList.setVisibility(View.VISIBLE);
				}
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);
				mTitle_btn_right.setEnabled(true);
				break;
			case 103:
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.VISIBLE);
				break;
			case 104:
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * 加载通知
	 */
	private String last_id = "";
	/**
	 * Sends the last_id kept in preferences with each request. Without a network nothing is
	 * loaded, and isPage stays false until a title button sets it again.
	 */
	private void getNotice() {
		last_id = preFerence.getString("last_id", "");
		if (NoticeActivity.isPage) {
			mTitle_btn_right.setEnabled(false);
			NoticeActivity.isPage = false;
			if (getNetConnectState(NoticeActivity.this)) {
				executorService.execute(new Thread() {
					public void run() {
						Boolean temp = false;
						waitHander.sendEmptyMessage(101);
						// Runs on the worker and blocks until the server answers, passing the
						// shared list, the current page and last_id.
						MResult result = MSystem.getNotice(NoticeActivity.this, MainTabActivity.mNoticeList,NoticeActivity.page,last_id);
						if (result != null) {
							if (result.isSuccess()) {
								// True when the server reports another page. Example: page 1 with
								// more gives page 2 and isPage true, so the next scroll to the end
								// loads page 2. When no more follow, page stays put and isPage
								// ends false.
								temp = result.isPage();
								waitHander.sendEmptyMessage(1);
								if (!temp) {
									waitHander.sendEmptyMessage(102);
									if (MainTabActivity.mNoticeList.size() > 8) {
										MainTabActivity.showHander.sendEmptyMessage(MainTabActivity.DOWN_SHOP_DATE);
									}
								} else {
									NoticeActivity.page++;
								}
							} else {
								if (MainTabActivity.mNoticeList.size() > 0) {
									MainTabActivity.showHander.sendEmptyMessage(MainTabActivity.DOWN_SHOP_DATE);
								}
								waitHander.sendEmptyMessage(102);
							}
						} else {
							// No answer ends the load as a failure does, so refresh can try again.
							waitHander.sendEmptyMessage(102);
						}
						// Reopens the guard only when another page exists; a failure, null result
						// or last page leaves it false.
						NoticeActivity.isPage = temp;
					}
				});
			}
		}
	}

	/**
	 * The rows are a copy of MainTabActivity.mNoticeList, taken on the UI thread at each
	 * notifyDataSetChanged, so a worker filling that list never changes the rows being drawn.
	 */
	public class NoticeAdapter extends BaseAdapter {
		ViewHolderShop holder = null;
		private LayoutInflater mInflater;
		private List<Notice> shown = new ArrayList<Notice>();

		@Override
		public void notifyDataSetChanged() {
			shown = new ArrayList<Notice>(MainTabActivity.mNoticeList);
			super.notifyDataSetChanged();
		}

		public NoticeAdapter(Activity activity, Notice cart) {
			mInflater = LayoutInflater.from(activity);
		}

		public int getCount() {
			return shown.size();
		}

		public Object getItem(int i) {
			return null;
		}

		public long getItemId(int i) {
			return 0;
		}

		public View getView(int position, View view, ViewGroup viewgroup) {
			// New rows are inflated and their views looked up once. Recycled rows reuse the holder
			// stored in their tag.
			if (view == null) {
				holder = new ViewHolderShop();
				view = mInflater.inflate(R.layout.notice_item, null);
				holder.notice_type = (TextView) view.findViewById(R.id.notice_type);
				holder.txt_time = (TextView) view.findViewById(R.id.txt_time);
				holder.txt_notice = (TextView) view.findViewById(R.id.txt_notice);
				holder.img_read = (ImageView) view.findViewById(R.id.img_read);
				view.setTag(holder);
			} else {
				holder = (ViewHolderShop) view.getTag();
			}
			Notice item = shown.get(position);
			String content = item.getContent();
			holder.txt_notice.setText(content);
			String time;
			// Only the first 9 characters are shown; a 16-character value keeps characters 0
			// through 8, and shorter values are shown whole.
			if (item.getCreated().length() > 9) {
				time = item.getCreated().substring(0, 9);
			} else {
				time = item.getCreated();
			}
			holder.txt_time.setText(time);
			// Type "1" marks a system notice, and any other value marks a comment notice.
			// onItemClick makes the same split when choosing what to open.
			if (item.getType().equals("1")) {
				holder.notice_type.setText("【系统通知】");
			} else {
				holder.notice_type.setText("【评论通知】");
			}
			// The unread marker is visible only while the notice is unread.
			if (item.getIs_read()) {
				holder.img_read.setVisibility(View.INVISIBLE);
			} else {
				holder.img_read.setVisibility(View.VISIBLE);
			}
			return view;
		}

	}

	/**
	 * Caches one row's views so getView does not look them up again on each bind.
	 */
	public class ViewHolderShop {
		public TextView notice_type;
		public TextView txt_notice;
		public TextView txt_time;
		public ImageView img_read;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row lies past the end of the list.
		if (position >= MainTabActivity.mNoticeList.size()) {
			return;
		}
		if (MainTabActivity.mNoticeList.size() > 0) {
			// Only unread notices lower the unread count, and it is never taken below zero.
			if (!MainTabActivity.mNoticeList.get(position).getIs_read() && MSystem.remind > 0) {
				MSystem.remind--;
				new MainTabActivity().mHander.sendEmptyMessage(4);
			}
			if (MainTabActivity.mNoticeList.get(position).getType().equals("1")) {
				// System notices open their URL with ACTION_VIEW. Others open the shop detail
				// screen with the notice's coupon id under "shopid".
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(MainTabActivity.mNoticeList.get(position).getUrl()));
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, PushDetailShopActivity.class);
				intent.putExtra("shopid", MainTabActivity.mNoticeList.get(position).getCoupon_id());
				startActivity(intent);
			}
		}
		// The read flag is set after the unread count has been decremented, so a second tap does
		// not decrement it again.
		MainTabActivity.mNoticeList.get(position).setIs_read(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back always saves the list first. It then calls setMoving, or steps the flipper back, or
		// counts toward exiting, depending on the side view's padding and the flipper's child.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveNotice();
			if (MainTabActivity.leftView.getPaddingLeft() != -10) {
				MainTabActivity.setMoving();
			} else {
				if (MainTabActivity.viewFlippers.getDisplayedChild() == 1) {
					MainTabActivity.viewBack();
				} else {
					// Each earlier press increments exit and shows a warning; once exit has
					// reached 2, the next back press saves state and ends the process.
					if (exit == 2) {
						// Milliseconds divided by 1000 give whole seconds, so 5,999 ms becomes 5.
						MSystem.last_end_time = Math.round(new Date().getTime() / 1000);
						SharedPreferences.Editor edit = preFerence.edit();
						edit.putString("last_end_time", MSystem.last_end_time + "");
						edit.putString("last_start_time", MSystem.last_start_time + "");
						edit.putString("pv", MSystem.pv + "");
						edit.putString("buy", MSystem.buy + "");
						edit.putString("detail", MSystem.detail + "");
						edit.putString("edit", MSystem.edit + "");
						// isTmp is written as "1" only when isSelected is false or absent.
						if (!preFerence.getBoolean("isSelected", false)) {
							edit.putString("isTmp", "1");
						}
						edit.commit();
						// ids.txt is written only when there are ids; otherwise the previous file
						// is left untouched.
						if (MainTabActivity.ids.size()>0) {
							try {
								FileOutputStream fileOutputStream = openFileOutput("ids.txt",MODE_PRIVATE);
								ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
								objectOutputStream.writeObject(MainTabActivity.ids);
								objectOutputStream.close();
								fileOutputStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// The process is killed here, so everything that must persist has to be
						// committed above this line.
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					} else {
						exit++;
						MainTabActivity.showHander.sendEmptyMessageDelayed(4, 4000);
						Toast.makeText(NoticeActivity.this, "再按一次将退出" + getResources().getString(R.string.app_name) + "!", Toast.LENGTH_LONG).show();
					}
				}
			}
		} else {
			// Keys other than back get the default handling and its result.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * 长按删除通知
	 */
	private AdapterView.OnItemLongClickListener mLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View view, final int position, long id) {
			// The footer row lies past the end of the list.
			if (position >= MainTabActivity.mNoticeList.size()) {
				return true;
			}
			// The notice is taken now, so a list changed meanwhile does not lose another one.
			final Notice notice = MainTabActivity.mNoticeList.get(position);
			AlertDialog.Builder builder = new AlertDialog.Builder(NoticeActivity.this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle("删除通知");
			builder.setMessage("确定删除该条通知吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					executorService.execute(new Thread() {
						public void run() {
							super.run();
							// This removes the pressed notice on the worker thread, and the
							// adapter is refreshed through message 3.
							MainTabActivity.mNoticeList.remove(notice);
							waitHander.sendEmptyMessage(3);
						}
					});
				}
			});
			builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Cancelling only hides the progress display; the list is untouched.
					hideProgress();
				}
			});
			builder.show();
			return true;
		}
	};
	private AbsListView.OnScrollListener listScrollListenerShop = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Fires when the last row, the footer, is visible and there is more than one row.
			// Example: 10 notices plus the footer give 11 rows, and first 4 with 7 visible reaches
			// 11. The isPage guard in getNotice stops the repeated scroll callbacks from starting
			// parallel loads.
			if (totalItemCount > 0 && ((firstVisibleItem + visibleItemCount) >= totalItemCount) && totalItemCount != 1) {
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);
				getNotice();
				load_one.setVisibility(View.GONE);
				load_two.setVisibility(View.GONE);
			}
		}
	};
	
	// 保存通知
		private void saveNotice() {
			// Writes the whole shared list, replacing the previous file, and onCreate merges it
			// back. A write failure is only printed.
			ObjectOutputStream out;
			FileOutputStream mReadStream;
			try {
				mReadStream =  openFileOutput("notice_readed.txt",
						MODE_PRIVATE);
				out = new ObjectOutputStream(mReadStream);
				out.writeObject(MainTabActivity.mNoticeList);
				out.close();
				mReadStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

}
