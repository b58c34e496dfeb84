/*
 * Shows an image fetched over HTTP, using a file cache on external storage indexed by ImageDb and
 * a bitmap memory cache in ImageCacheEntity. setImageUrl tries memory first, then a recorded local
 * file, and otherwise downloads on the shared thread pool. Loaded bitmaps come back to the UI
 * through mHandler as FILL_IMG. A result is applied only while the view's tag still equals the
 * URL, so callers set the tag to the URL before loading, which keeps recycled rows from showing
 * another row's image. onBegin and setImageUrlByHander let a list defer loading until scrolling
 * pauses.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.calbedor.dealers.R;
import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.ImageDb;
import com.calbedor.dealers.entity.ImageCacheEntity;
import com.calbedor.dealers.util.MD5;
import com.calbedor.dealers.util.SystemHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * @Description: 网络图片加载类
 */
public class RemoteImageView extends ImageView implements IImageDoLoadListener,
		Serializable {

	/**
	 * 线程池任务上限
	 */
	private static int MAX_THREAD_COUNT = 15;
	/**
	 * Shared by every instance, so at most 15 downloads or decodes run at once across all views;
	 * further tasks wait in the pool's queue.
	 */
	public static ExecutorService threadPool = Executors
			.newFixedThreadPool(MAX_THREAD_COUNT);
	/**
	 * Download tasks check this gate when they start running, so onBegin(false) makes downloads
	 * that are still queued skip their work.
	 */
	protected boolean mIsShownImg = true;
	/**
	 * 默认背景
	 */
	public Drawable mBackgroundDrawable;
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 是否显示圆角
	 */
	private boolean mIsRound = false;
	/**
	 * 图片路径
	 */
	private String mUrl = "";
	/**
	 * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
	 * created the view; worker threads use it to bring bitmaps and the no-space toast back to that
	 * thread.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BEGIN_LOAD_IMG:
				// Deferred load from onBegin, using the URL last stored by setImageUrl or
				// setImageUrlByHander.
				setImageUrl(mUrl);
				break;
			case FILL_IMG:
				setImageBitmap((Bitmap) msg.obj);
				break;
			case HAVE_NOT_SPACE:
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.sdcardnospace),
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * <B>方法名称：</B>RemoteImageView<BR>
	 * <B>概要说明：</B>构造函数<BR>
	 * 
	 * @param context
	 * @param attrs
	 */
	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * <B>方法名称：</B>RemoteImageView<BR>
	 * <B>概要说明：</B>构造函数<BR>
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	/**
	 * <B>方法名称：</B>RemoteImageView<BR>
	 * <B>概要说明：</B>构造函数<BR>
	 * 
	 * @param context
	 */
	public RemoteImageView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * <B>方法名称：</B>setIsRound<BR>
	 * <B>概要说明：</B>设置是否使用圆角图片<BR>
	 * 
	 * @param isRound
	 */
	public void setIsRound(boolean isRound) {
		mIsRound = isRound;
	}

	/**
	 * 布局转化为view之后调用，一般写在方法onMeasure方法之前，通过这个方法布局数据可以初始化完成，方便调用
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 保存背景
		mBackgroundDrawable = this.getBackground();
	}

	/**
	 * <B>方法名称：</B>setImageUrl<BR>
	 * <B>概要说明：</B>设置图片路径<BR>
	 * 
	 * @param url
	 */
	public void setImageUrl(final String url) {

		// Null or empty URLs are ignored and the current image stays in place.
		if (url != null && !url.equals("")) {

			// 设置图片路径
			mUrl = url;
			// setBackgroundDrawable is overridden below to set the image drawable, so this shows
			// the saved placeholder as the image until the real bitmap arrives.
			if (mBackgroundDrawable != null) {
				this.setBackgroundDrawable(mBackgroundDrawable);
			}

			// A memory hit is used only when the tag matches; otherwise the code falls through to
			// the file or network path even if the bitmap is cached.
			if (ImageCacheEntity.getInstance().getBitmapFromMemCache(url) != null
					&& url.equals(getTag())) {
				this.setImageBitmap(ImageCacheEntity.getInstance()
						.getBitmapFromMemCache(url));
			} else {

				// 如果本地已经有文件则直接读取
				if (!isExit(url)) {
					// 执行本地下载图片
					loadImg(url);
				} else {
					// The file is already recorded and non-empty, so it is decoded off the UI
					// thread and createBitmap posts the result.
					threadPool.submit(new Runnable() {
						public void run() {
							createBitmap(url);
						}
					});
				}
			}
		}
	}

	/**
	 * <B>方法名称：</B> <B>概要说明：(通过句柄加载图片)</B><BR>
	 * 
	 * @param url
	 */
	public void setImageUrlByHander(String url) {
		// Only records the URL and shows the placeholder; no load starts until onBegin(true) fires
		// BEGIN_LOAD_IMG. An empty URL clears the image instead, and the URL must not be null.
		if (url.equals("")) {
			setImageBitmap(null);
		} else {
			mUrl = url;
			if (mBackgroundDrawable != null) {
				this.setBackgroundDrawable(mBackgroundDrawable);
			}
		}
	}

	/**
	 * <B>方法名称：</B>onBegin<BR>
	 * <B>概要说明：</B>刷新时候调用，防止快速滑动时候下载图片<BR>
	 * 
	 * @param value
	 */
	@Override
	public void onBegin(boolean value) {
		mIsShownImg = value;
		// Removing any pending load first means rapid calls keep only the last one; e.g.
		// onBegin(true) at 0 ms and again at 200 ms loads once at 500 ms, and a later
		// onBegin(false) cancels it.
		if (mHandler.hasMessages(BEGIN_LOAD_IMG)) {
			mHandler.removeMessages(BEGIN_LOAD_IMG);
		}
		// 启动300毫秒之后加载
		if (value) {
			mHandler.sendEmptyMessageDelayed(BEGIN_LOAD_IMG, 300);
		}
	}

	// 加载的常量
	private static final int BEGIN_LOAD_IMG = 1;
	/**
	 * FILL_IMG carries the decoded Bitmap in msg.obj; HAVE_NOT_SPACE asks the handler's thread to
	 * show the storage-full toast.
	 */
	private static final int FILL_IMG = 2;
	private static final int HAVE_NOT_SPACE = 3;

	/**
	 * <B>方法名称：</B>loadImg<BR>
	 * <B>概要说明：</B>加载图片<BR>
	 * 
	 * @param taskUrl
	 */
	protected void loadImg(final String taskUrl) {
		threadPool.submit(new Runnable() {
			public void run() {
				// mIsShownImg is read when the task runs, not when it was queued, so a task queued
				// before onBegin(false) does nothing.
				if (mIsShownImg) {
					if (!SystemHelper.sdCardHaveSpace()) {
						mHandler.sendEmptyMessage(HAVE_NOT_SPACE);
						return;
					}
					InputStream ins = null;
					FileOutputStream fos = null;
					File file = null;
					String strImgPath = Constants.APP_PATH_IMG;

					// 下载的图片以.tmp/.pngtmp为扩展名保存
					String filename = MD5.md5(taskUrl) + taskUrl.substring(
							taskUrl.lastIndexOf('/') + 1).replace(".jpg",
							".tmp");
					// The name is the MD5 of the full URL plus the last path segment, with .jpg
					// turned into .tmp and .png into .pngtmp; e.g. .../car.jpg gives <md5>car.tmp
					// and .../logo.png gives <md5>logo.pngtmp. The MD5 prefix keeps same-named
					// files from different URLs apart.
					filename = filename.replace(".png", ".pngtmp");

					try {
						File dir = new File(strImgPath);
						if (!dir.isDirectory()) {
							dir.mkdirs();
						}

						file = new File(dir, filename);
						// The output is opened before connecting, so the file is created or
						// truncated even if the request then fails.
						fos = new FileOutputStream(file);
						URL pictureURL = new URL(taskUrl);
						HttpURLConnection conlocal = (HttpURLConnection) pictureURL
								.openConnection();
						conlocal.setRequestProperty("Referer",
								"http://www.carsite.example/china");
						conlocal.setDoInput(true);
						conlocal.connect();
						ins = conlocal.getInputStream();
						// Copies the response body to the file in 256-byte chunks until end of
						// stream.
						byte[] bytes = new byte[256];
						int numRead = 0;
						while ((numRead = ins.read(bytes)) != -1) {
							fos.write(bytes, 0, numRead);
						}
						// Only a completed copy is recorded in ImageDb. On any exception the
						// URL-to-file mapping is not added, so isExit keeps returning false for
						// this URL unless an earlier record exists.
						ImageDb.getInstance().add(taskUrl, filename);
					} catch (Exception e) {
						Log.e(getClass().getName(), "Couldn't load bitmap from url: "
								+ taskUrl + " e = " + e);
					} finally {
						if (ins != null) {
							try {
								ins.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// Runs after the streams are closed, even after a failed download;
					// createBitmap then finds no record, or an older one, and shows nothing new.
					createBitmap(taskUrl);
				}
			}
		});
	}

	/**
	 * <B>方法名称：</B>createBitmap<BR>
	 * <B>概要说明：</B>生成图片<BR>
	 * 
	 * @param taskUrl
	 */
	private void createBitmap(String taskUrl) {
		// The first tag check skips the database lookup and the decode when the view has already
		// moved on to another URL.
		if (taskUrl.equals(getTag())) {

			String imgname = ImageDb.getInstance().search(taskUrl);
			// An empty name from ImageDb means there is no record for this URL.
			if (!imgname.equals("")) {

				Bitmap bitmap = getBitmap(taskUrl, imgname);
				if (bitmap != null) {
					// The bitmap is cached before the second tag check, so the decode is kept for
					// a later setImageUrl even when this view no longer wants it.
					ImageCacheEntity.getInstance().addBitmapToMemoryCache(taskUrl,
							bitmap);

					// 防止停留在同一页的时候一次性下载多张图片，有的空白页会出现本页的图片
					if (taskUrl.equals(getTag())) {
						mHandler.sendMessage(mHandler.obtainMessage(FILL_IMG,
								bitmap));
					}
				}

			}
		}
	}

	/**
	 * <B>方法名称：</B>getBitmap<BR>
	 * <B>概要说明：</B>获得图片文件到应用<BR>
	 * 
	 * @param taskUrl
	 * @param imgname
	 * @return
	 */
	private Bitmap getBitmap(String taskUrl, String imgname) {
		Bitmap bitmap = null;
		try {
			// Decodes the whole file without sampling. Throwable is caught so that an
			// OutOfMemoryError or a decode failure yields null, which createBitmap treats as
			// nothing to show.
			bitmap = BitmapFactory.decodeFile(Constants.APP_PATH_IMG + File.separator + imgname);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * <B>方法名称：</B>saveTempImg<BR>
	 * <B>概要说明：</B>保存临时图片<BR>
	 * 
	 * @param taskUrl
	 */
	public void saveTempImg(final String taskUrl) {

		// Works like loadImg but always writes to the single file temp.jpg, replacing the previous
		// one. It neither records the file in ImageDb nor shows it.
		threadPool.submit(new Runnable() {
			public void run() {
				if (mIsShownImg) {
					if (!SystemHelper.sdCardHaveSpace()) {
						mHandler.sendEmptyMessage(HAVE_NOT_SPACE);
						return;
					}
					File file = null;
					String strImgPath = Constants.APP_PATH_IMG;

					InputStream ins = null;
					FileOutputStream fos = null;
					try {
						File dir = new File(strImgPath);
						if (!dir.isDirectory()) {
							dir.mkdirs();
						}

						file = new File(dir, "temp.jpg");
						fos = new FileOutputStream(file);
						URL pictureURL = new URL(taskUrl);
						HttpURLConnection conlocal = (HttpURLConnection) pictureURL
								.openConnection();
						conlocal.setRequestProperty("Referer",
								"http://www.carsite.example/china");
						conlocal.setDoInput(true);
						conlocal.connect();
						ins = conlocal.getInputStream();
						byte[] bytes = new byte[256];
						int numRead = 0;
						while ((numRead = ins.read(bytes)) != -1) {
							fos.write(bytes, 0, numRead);
						}
					} catch (Exception e) {
						Log.e(getClass().getName(), "Couldn't load bitmap from url: "
								+ taskUrl + " e = " + e);
						// The finally block still runs after this return and closes both streams.
						return;
					} finally {
						try {
							if (ins != null) {
								ins.close();
							}
							if (fos != null) {
								fos.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}// end run
		});
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		// Overridden so the drawable is kept as the placeholder and set as the image content
		// rather than as the view background.
		this.mBackgroundDrawable = d;
		super.setImageDrawable(d);
	}

	/**
	 * 设置图片，圆角模式下先裁剪出圆角
	 * 
	 * @param bm
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Round mode draws an opaque rounded rectangle of radius 12 px into a transparent
		// ARGB_8888 bitmap the same size as bm, then draws bm with SRC_IN so only pixels inside
		// the rounded shape keep their colour. The mask colour itself never shows, and a new
		// bitmap is made on every call.
		if (mIsRound == true && bm != null) {
			int w = bm.getWidth();
			int h = bm.getHeight();
			Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xFF424242;
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, w, h);
			RectF rectF = new RectF(rect);
			float roundPx = 12;
			// 设置画笔抗锯齿
			paint.setAntiAlias(true);
			// Clears to fully transparent so the corners outside the rounded rectangle stay at
			// alpha 0 after SRC_IN.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			// 画圆角
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bm, rect, rect, paint);

			super.setImageBitmap(output);
		} else {
			super.setImageBitmap(bm);
		}
	}

	/**
	 * <B>方法名称：</B>isExit<BR>
	 * <B>概要说明：</B>判断本地图片是否存在<BR>
	 * 
	 * @param imgUrl
	 * @return
	 */
	private boolean isExit(String imgUrl) {
		// True only when ImageDb has a name for the URL and that name is a regular file longer
		// than 0 bytes; a leftover empty file sends setImageUrl back to downloading.
		boolean exists = false;
		String imgname = ImageDb.getInstance().search(imgUrl);
		if (!imgname.equals("")) {
			File file = new File(Constants.APP_PATH_IMG + "/" + imgname);
			// 地址存在且文件大小不为0
			if (file.isFile() && file.length() > 0) {
				exists = true;
			}
		}
		return exists;
	}
}
