/*
 * Loads images for list positions asynchronously, trying a memory cache of soft references, then a
 * file under /sdcard/tuangou, then the network. loadImage either posts a placeholder or calls
 * loading. loading answers live cache hits at once; otherwise it queues a pool task that reads the
 * disk file or starts a separate thread to download, decode, cache and save the image. Results
 * reach ImageCallBack through a Handler created on the calling thread, so loadImage must run on a
 * thread with a Looper, such as the UI thread.
 */
package cn.lordalio.tuangou.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import cn.lordalio.tuangou.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoadImageAysnc {
	/**
	 * Used only to look up the placeholder drawable.
	 */
	private Context mContext;
	// 对图片的缓存, written by the pool and download threads while the UI thread reads it
	private Map<String, SoftReference<Drawable>> imageCache;
	private ThreadPoolExecutor executor;
	private BlockingQueue<Runnable> queue;

	public LoadImageAysnc(Context context) {
		mContext = context;
		imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
		queue = new LinkedBlockingQueue<Runnable>();
		// Core 3, max 15 threads, 180 s keep-alive; because the queue is unbounded,
		// ThreadPoolExecutor never grows past the 3 core threads and further tasks wait in the
		// queue.
		executor = new ThreadPoolExecutor(3, 15, 180, TimeUnit.SECONDS, queue);
	}

	/**
	 * Returns a drawable only on a live memory-cache hit and null otherwise; when an image or
	 * placeholder is produced, it also arrives through imageCallBack with the same position.
	 * WifiSwitch is unboxed, so a null value throws NullPointerException.
	 */
	public Drawable loadImage(final int position, String id, String iconSrc,
			String type, final ImageCallBack imageCallBack, Boolean WifiSwitch) {
		Drawable mDraw = null;
		if (WifiSwitch) {
			mDraw = loading(position, id, iconSrc, type, imageCallBack);
		} else {
			// With WifiSwitch false the callback gets the tap-to-load placeholder.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Drawable drawable = mContext.getResources().getDrawable(
							R.drawable.click_load);
					imageCallBack.imageLoaded(drawable, position);
				}

			};
			// Posted rather than delivered inline, so the callback runs after loadImage returns,
			// on this thread's Looper.
			handler.sendEmptyMessage(0);
		}
		return mDraw;
	}

	private Drawable loading(final int position, final String id,
			final String iconSrc, final String type,
			final ImageCallBack imageCallBack) {
		// A hit whose soft reference the garbage collector has cleared falls through to a reload,
		// just like a miss; on a live hit the callback runs synchronously before returning.
		if (imageCache.containsKey(id)) {
			SoftReference<Drawable> softReference = imageCache.get(id);
			Drawable drawable1 = softReference.get();
			if (drawable1 != null) {
				imageCallBack.imageLoaded(drawable1, position);
				return drawable1;
			}
		}
		 // Built on the caller's thread, so drawables sent from the pool and download threads are
		 // delivered back on that thread.
		 final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Drawable drawable = (Drawable) msg.obj;
				imageCallBack.imageLoaded(drawable, position);	
			}
		};
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Disk path is the directory plus id and type concatenated, so id 42 with type
				// .jpg gives /sdcard/tuangou/42.jpg; type must include its own dot.
				String filePath = "/sdcard/tuangou/" + id+type;
				File file = new File(filePath);
				if (file.exists()) {
					try {
						Drawable drawable = Drawable.createFromPath(filePath);
						imageCache.put(id, new SoftReference<Drawable>(drawable));
						Message msg = handler.obtainMessage(0,drawable);
						msg.sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// The download runs on a new thread outside the pool, so the pool thread is
					// freed at once and the pool size does not limit concurrent downloads.
					new Thread() {
						@Override
						public void run() {
							try {
								// 请求网络地址
								HttpURLConnection conn = HttpUtil.getHttpURLConnection(iconSrc);
								conn.setDoInput(true);
								if (conn.getResponseCode() == 200)
								{
									// 将获取的网络输入流进行解析
									InputStream is = conn.getInputStream();
									// A value of -1 means the server sent no length.
									int size = conn.getContentLength();
									if(is != null)
									{
										Bitmap bitmap = BitmapFactory.decodeStream(is);
										Drawable drawable = new BitmapDrawable(bitmap);
										if (drawable != null)
										{
											// Images are cached and delivered when the declared
											// length exceeds 4 bytes, or, when the length is
											// unknown (-1), when the image decoded.
											if(size > 4 || (size == -1 && bitmap != null))
											{
													// Cached and delivered before the disk write, so a
													// failed save still shows the image.
													imageCache.put(id, new SoftReference<Drawable>(drawable));
													Message msg = handler.obtainMessage(0,drawable);
													msg.sendToTarget();
													try 
													{
														String filePath = "/sdcard/tuangou/" + id+type;
														// Names ending in .png are saved as PNG; all others
														// are saved as JPEG at quality 100.
														if(type.endsWith(".png"))
														{
															saveBitMap_Png(bitmap, filePath);
														}
														else
														{
															saveBitMap(bitmap, filePath);
														}		
													} 
													catch (Exception e) 
													{
														e.printStackTrace();
													}
											}
										}
									}
										
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// When /sdcard/tuangou is missing, this call creates only the directory
						// and its .nomedia file, which hides the folder from the media scanner;
						// when the directory exists, it writes the bitmap as JPEG.
						private void saveBitMap(Bitmap bitmap, String filePath)
								throws IOException, FileNotFoundException {
							File fp = new File("/sdcard/tuangou");
							File file = new File("/sdcard/tuangou/.nomedia");
							if (!fp.exists()) 
							{
								fp.mkdir();
								if (!file.exists()) 
								{
									file.createNewFile();
								}
							}
							else
							{
								File f = new File(filePath);
								f.createNewFile();
								FileOutputStream fos = new FileOutputStream(f);
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
								fos.flush();
								fos.close();
							}
							
						}
						// Same as saveBitMap but compresses as PNG, for which the quality argument
						// is ignored.
						private void saveBitMap_Png(Bitmap bitmap, String filePath)
								throws IOException, FileNotFoundException {
							File fp = new File("/sdcard/tuangou");
							File file = new File("/sdcard/tuangou/.nomedia");
							if (!fp.exists()) 
							{
								fp.mkdir();
								if (!file.exists()) 
								{
									file.createNewFile();
								}
							}
							else
							{
								File f = new File(filePath);
								f.createNewFile();
								FileOutputStream fos = new FileOutputStream(f);
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
								fos.flush();
								fos.close();
							}
							
						}

					}.start();
				}
			}
		});
		// A cache miss returns null here; the image arrives later through the callback, or not at
		// all if loading fails.
		return null;

	}

	// 回调接口
	public interface ImageCallBack {
		/**
		 * Receives the drawable together with the position passed to loadImage, so the caller can
		 * match it to the right row.
		 */
		public void imageLoaded(Drawable drawable, int position);
	}
}
