/*
 * Loads network images off the main thread and shows them on the main thread. Both entry points
 * hand a Callback to load, which runs on a three-thread pool. load checks the shared LruCache,
 * downloads and decodes on a miss, caches the result, then posts the callback to the main looper.
 * The pool, cache and latest-request map are static, so they are shared by the singleton and by
 * every instance built with the public constructor. Full-size and scaled copies of one url are
 * cached separately under keys that start with the request size.
 */
package slbw.com.goldenleaf.util.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** 异步加载网络图片：后台线程下载解码，内存缓存，主线程显示；同一ImageView以最后一次请求为准 */
public class ImageLoader {

	/**
	 * Through DisplayImage it is always called on the main thread, with isTran false and isSuccess
	 * equal to bitmap != null.
	 */
	public interface OnImageLoaderListener {
		void complete(ImageView imageView, Bitmap bitmap, String url, boolean isTran, boolean isSuccess);
	}

	/**
	 * Always invoked on the main thread, with null when the download or decode failed.
	 */
	private interface Callback {
		void done(Bitmap bitmap);
	}

	private static ImageLoader instance;
	/**
	 * Three threads at most download at once; further requests queue, and daemon threads do not
	 * keep the process alive.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * The budget is one eighth of the maximum heap in bytes, and sizeOf counts each bitmap's pixel
	 * bytes; a 400x300 ARGB_8888 image uses 1600 row bytes x 300 = 480000.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/** 大图请求：ImageView -> 最后请求的url（只在主线程访问） */
	private static final Map<ImageView, String> latest = new WeakHashMap<>();

	private final Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * Stores the application context, so the singleton never holds the caller's activity.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	/** 先显示占位图（drawable/mipmap或颜色），加载成功后替换；之后该View又被设置过图片则放弃 */
	public void displayImage(String url, final ImageView view, int placeholderResId) {
		// Checked on the main thread first, so a cached full-size image appears at once with no
		// placeholder flash.
		Bitmap cached = cache.get(key(url, 0));
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		Resources res = context.getResources();
		// Each call builds its own placeholder object, a ColorDrawable for a color resource or a
		// drawable otherwise.
		final Drawable placeholder = "color".equals(res.getResourceTypeName(placeholderResId))
				? new ColorDrawable(res.getColor(placeholderResId)) : res.getDrawable(placeholderResId);
		view.setImageDrawable(placeholder);
		load(url, 0, new Callback() {
			@Override
			public void done(Bitmap bitmap) {
				// The identity check drops stale results: if the view was given another image or a
				// newer placeholder meanwhile, getDrawable no longer returns this placeholder.
				if (bitmap != null && view.getDrawable() == placeholder) {
					view.setImageBitmap(bitmap);
				}
			}
		});
	}

	/** 按约reqSize像素缩小加载，结束时（成功或失败）在主线程回调listener */
	public void DisplayImage(final String url, final ImageView view, final OnImageLoaderListener listener, int reqSize) {
		// Recorded before loading, so only the url most recently requested for this view is shown
		// when results arrive out of order.
		latest.put(view, url);
		load(url, reqSize, new Callback() {
			@Override
			public void done(Bitmap bitmap) {
				if (bitmap != null && url.equals(latest.get(view))) {
					view.setImageBitmap(bitmap);
				}
				// The listener runs even when the result is dropped as stale or is null.
				listener.complete(view, bitmap, url, false, bitmap != null);
			}
		});
	}

	private static String key(String url, int reqSize) {
		// For example key(url, 200) gives "200|" + url, and displayImage uses 0 for full size.
		return reqSize + "|" + url;
	}

	private void load(final String url, final int reqSize, final Callback callback) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				String key = key(url, reqSize);
				// Checked again on the worker because an earlier task may have filled the entry;
				// two requests already queued for the same key can still both download.
				Bitmap bitmap = cache.get(key);
				if (bitmap == null) {
					bitmap = download(url, reqSize);
					if (bitmap != null) {
						// Failures are not cached, so a later request retries the download.
						cache.put(key, bitmap);
					}
				}
				final Bitmap result = bitmap;
				// Posting to the main looper lets callbacks touch views and the latest map, which
				// is only used on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.done(result);
					}
				});
			}
		});
	}

	/**
	 * Returns a decoded bitmap, or null on any network, read or decode error, including data that
	 * BitmapFactory cannot decode.
	 */
	private static Bitmap download(String url, int reqSize) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits up to 10 s to connect and 20 s between reads.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1; ) {
				out.write(buf, 0, n);
			}
			in.close();
			byte[] data = out.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (reqSize > 0) {
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				int sample = 1;
				// Doubles the sample while both halved sides stay at least reqSize: for 1600x1200
				// and 300, sample 2 gives 800x600, 4 gives 400x300, 8 would give 200 wide and
				// stops, so the decoded image is 400x300.
				while (opts.outWidth / (sample * 2) >= reqSize && opts.outHeight / (sample * 2) >= reqSize) {
					sample *= 2;
				}
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = sample;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
