/*
 * Loads images into ImageViews from a shared memory cache, a disk cache and the network, through
 * one process-wide instance. Each load method first checks the memory cache and, on a miss, hands
 * a Runnable to a cached thread pool that builds a DownloadImageTask and passes it to executeTask.
 * executeTask sends tasks whose file is already on disk to a small disk pool and the rest to the
 * network pool. The instance owns the URL map the tasks use to avoid duplicate loads, the memory
 * cache they fill and the Handler they post callbacks through.
 */
package com.dalvifen.jkcz.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dalvifen.jkcz.disk.FileManager;
import com.dalvifen.jkcz.net.DefaultThreadFactory;
import com.dalvifen.jkcz.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ImagePool
{
	/**
	 * Threads made here are named with a counter that starts at 0 and rises by one for each new
	 * thread.
	 */
	public static ThreadFactory threadFactory = new ThreadFactory() // 定义一个ThreadFactory
	{
		private final AtomicInteger integer = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r)
		{
			return new Thread(r, "myThreadPool thread:" + integer.getAndIncrement());
		}

	};
	public static final int DEFAULT_HEAD_WIDTH = 300;
	public static final int DEFAULT_HEAD_HEIGHT = 300;
	public static final int SQUARE_HEAD_IMG_HEIGHT = 560;
	public static final int SQUARE_HEAD_IMG_WIDTH = 1136;

	public static final int COUPON_DETAIL_IMG_HEIGHT = 450;
	public static final int COUPON_DETAIL_IMG_WIDTH = 640;

	public static final int DEFAULT_POST_NORMAL_WIDTH = 300;
	public static final int DEFAULT_POST_NORMAL_HEIGHT = 300;
	public static final int DEFAULT_POST_DETAIL_WIDTH = 600;
	public static final int DEFAULT_POST_DETAIL_HEIGHT = 600;
	public static final int PERSONAL_COVER_HEIGHT = 132;
	public static final int PG_IMAGE_THUMB_MAX_HEIGHT = 120;

	/** 渐变显示时间 */
	public static final int SHADE_TIME = 100;
	public static final int MAX_IMAGE_SIZE = 640;
	private Context mContext;
	/**
	 * Shared with every DownloadImageTask, which adds a URL while loading it and removes it when
	 * done; the pool itself only hands the map out.
	 */
	private Map<String, String> mRequestUrlContainer;
	private LIFOLinkedBlockingDeque<Runnable> mTaskQueue;
	private LIFOLinkedBlockingDeque<Runnable> mDiskQueue;
	/**
	 * Created on the thread that first calls getInstence, which must have a Looper; every task
	 * callback is posted to it.
	 */
	private Handler mHandler;
	private ExecutorService mThreadPool;
	/**
	 * Cached pool that builds tasks and checks the disk, keeping that work off the caller's
	 * thread.
	 */
	private Executor taskDistributor;
	private Executor taskExecutorForCachedImages;
	private FileManager mFileManager;
	private ImageMemoryCache mMemoryCache;
	private static ImagePool instance;
	/**
	 * Last image type passed to the six-argument loadImage; the five-argument loadImage reads it.
	 */
	private int mImageType = 0;
	/**
	 * Set true here and not changed in this class, so tasks without a disk file are submitted.
	 */
	private boolean mImageLoadFag = true;
	private static final int MAX_THREAD_NUM = 4;
	/**
	 * Disk-queue length at which executeTask removes one queued task.
	 */
	private static final int DEQUE_SIZE = 20;

	private ImagePool(Context context)
	{
		this.mHandler = new Handler();
		this.mContext = context;
		this.mRequestUrlContainer = new HashMap<String, String>();
		this.mMemoryCache = new ImageMemoryCache(this.mContext);
		this.mFileManager = FileManager.getInstance(mContext);

		mTaskQueue = new LIFOLinkedBlockingDeque<Runnable>();
		mDiskQueue = new LIFOLinkedBlockingDeque<Runnable>();
		this.taskDistributor = Executors.newCachedThreadPool();
		// Disk pool with 3 core threads, up to 4, whose extra threads end after 1000 ms idle. With
		// CallerRunsPolicy a rejected task runs on the submitting taskDistributor thread instead
		// of being lost.
		this.taskExecutorForCachedImages = new ThreadPoolExecutor(3, MAX_THREAD_NUM, 1000, TimeUnit.MILLISECONDS, mDiskQueue,
				createThreadFactory(Thread.MIN_PRIORITY, "uil-pool-"), new ThreadPoolExecutor.CallerRunsPolicy());
		// Network pool with 4 core threads, up to 5, and the same idle time and rejection policy
		// as the disk pool.
		mThreadPool = new ThreadPoolExecutor(MAX_THREAD_NUM, MAX_THREAD_NUM + 1, 1000, TimeUnit.MILLISECONDS, mTaskQueue,
				createThreadFactory(Thread.MIN_PRIORITY, "uil-pool-"), new ThreadPoolExecutor.CallerRunsPolicy());
	}

	/**
	 * The context of the first call is kept for the life of the process; later calls get the same
	 * instance whatever context they pass.
	 */
	public static synchronized ImagePool getInstence(Context context)
	{
		if (instance == null)
		{
			instance = new ImagePool(context);
		}
		return instance;
	}
	
	private ThreadFactory createThreadFactory(int threadPriority, String threadNamePrefix)
	{
		return new DefaultThreadFactory(threadPriority, threadNamePrefix);
	}
	
	public Map<String, String> getRequestUrlContainer()
	{
		return this.mRequestUrlContainer;
	}
	
	public ImageMemoryCache getMemoryCache()
	{
		return this.mMemoryCache;
	}
	
	/**
	 * isRequest is ignored; the call goes to the six-argument form.
	 */
	public void loadImage(ImageView imageView, String url, int imageWidth, int imageHeight, ImageCallback callback, int imageType, boolean isRequest)
	{
		loadImage(imageView, url, imageWidth, imageHeight, callback, imageType);
	}
	
	public void loadImage(final ImageView imageView, final String url, final int imageWidth, final int imageHeight, 
			final ImageCallback callback, final int imageType)
	{
		// mImageType is one field for the whole pool. The five-argument loadImage reads it at once,
		// so each call's task keeps its own type.
		mImageType = imageType;
		loadImage(imageView, url, imageWidth, imageHeight, callback);
	}
	
	public void loadImage(final ImageView imageView, final String url, final int imageWidth, final int imageHeight, 
			final ImageCallback callback)
	{
		// One fixed URL string is skipped outright: no cache lookup, no task and no callback.
		if (!"http://img.sample-host.example/image/getimage/ _300_300".equals(url))
		{
			final int imageType = mImageType;
			Bitmap bitmap = this.mMemoryCache.getBitmapFromCache(url);
			if (bitmap != null)
			{
				// A cached bitmap is used only if it is not recycled and the view's tag still
				// equals the URL. Otherwise the entry is dropped, and the image is loaded afresh.
				if (bitmap.isRecycled() || !url.equals(imageView.getTag()))
				{
					mMemoryCache.removeBitmap(url);
					bitmap = null;
				}
				else
				{
					imageView.setImageDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
				}
			}
			// A miss, a recycled bitmap or a view whose tag no longer matches all start a task; a
			// good memory hit sets the drawable directly and never calls the callback.
			if (bitmap == null)
			{
				this.taskDistributor.execute(new Runnable()
				{
					@Override
					public void run()
					{
						// The task carries the type copied into imageType above and is flagged
						// neither big nor small.
						DownloadImageTask task = new DownloadImageTask.Builder(mContext).setView(imageView).setUrl(url)
								.setImageWidth(imageWidth).setImageHeiht(imageHeight).setImageType(imageType)
								.setCallBack(callback).isBigImage(false).setHandler(mHandler).build();
						executeTask(url, task, false);
					}
				});
			}
		}
	}
	
	/**
	 * Loads a small (300x300) image, using the memory cache when it holds the bitmap.
	 * @param imageView
	 * @param url
	 * @param callback
	 * @param foldType
	 */
	public void loadSmallImage(ImageView imageView, final String url, final ImageCallback callback, final int foldType)
	{
		// A hit passes the same checks as in loadImage; a good bitmap goes through
		// ImageUtil.initBitmap with the argument 3 before display, and the call ends there.
		Bitmap bitmap = this.mMemoryCache.getBitmapFromCache(url);
		if (bitmap != null)
		{
			if (bitmap.isRecycled() || !url.equals(imageView.getTag()))
			{
				this.mMemoryCache.removeBitmap(url);
			}
			else
			{
				imageView.setImageDrawable(ImageUtil.bitmapToDrawable(ImageUtil.initBitmap(bitmap, 3)));
				return;
			}
		}
		
		// Exceptions thrown while submitting are swallowed, and the view then stays as it was.
		try
		{
			taskDistributor.execute(new Runnable()
			{
				public void run()
				{
					// Small tasks ask for DEFAULT_POST_NORMAL_WIDTH by DEFAULT_POST_NORMAL_HEIGHT,
					// 300 by 300, whatever the view's size.
					DownloadImageTask task = new DownloadImageTask.Builder(mContext).setView(imageView).setUrl(url)
							.setImageWidth(DEFAULT_POST_NORMAL_WIDTH).setImageHeiht(DEFAULT_POST_NORMAL_HEIGHT).setImageType(foldType)
							.setCallBack(callback).isSmallImage(true).setHandler(mHandler).build();
					executeTask(url, task, false);
				}
			});
		}
		catch (Exception e1)
		{
		}
	}
	
	public void loadBigImage(final ImageView imageView, final String url, final int imageWidth, final int imageHeight, 
			final ImageCallback callback, final int foldType)
	{
		if (!"http://img.sample-host.example/image/getimage/ _300_300".equals(url))
		{
			Bitmap bitmap = this.mMemoryCache.getBitmapFromCache(url);
			if (bitmap != null)
			{
				if (bitmap.isRecycled() || !url.equals(imageView.getTag()))
				{
					this.mMemoryCache.removeBitmap(url);
				}
				else
				{
					imageView.setImageDrawable(ImageUtil.bitmapToDrawable(bitmap));
					return;
				}
			}
			
			try
			{
				taskDistributor.execute(new Runnable()
				{
					public void run()
					{
						DownloadImageTask task = new DownloadImageTask.Builder(mContext).setView(imageView).setUrl(url)
								.setImageWidth(imageWidth).setImageHeiht(imageHeight).setImageType(foldType)
								.setCallBack(callback).isBigImage(true).setHandler(mHandler).build();
						// true makes executeTask look for the big filename, the name the big task
						// reads and writes.
						executeTask(url, task, true);
					}
				});
			}
			catch (Exception e1)
			{
			}
		}
	}
	
	public void loadHeadImage(ImageView iv, String url, ImageCallback callback, int type, boolean isRequest)
	{
		loadCircleImage(iv, url, callback, type);
	}

	/**
	 * Unlike the other loaders, a memory hit skips the tag check and calls the callback at once on
	 * the caller's thread instead of setting the drawable.
	 */
	public void loadCircleImage(final ImageView head, final String url, final ImageCallback callback, final int type)
	{
		if (!"http://img.sample-host.example/image/getimage/ _300_300".equals(url))
		{
			Bitmap bitmap = this.mMemoryCache.getBitmapFromCache(url);
			if (bitmap != null)
			{
				if (bitmap.isRecycled())
				{
					this.mMemoryCache.removeBitmap(url);
				}
				else
				{
					callback.imageLoaded(ImageUtil.bitmapToDrawable(bitmap), url, head);
					return;
				}
			}
			taskDistributor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					// Head images are requested at 120 by 120, with PG_IMAGE_THUMB_MAX_HEIGHT used
					// for both sides.
					DownloadImageTask task = new DownloadImageTask.Builder(mContext).setView(head).setUrl(url)
							.setImageWidth(ImagePool.PG_IMAGE_THUMB_MAX_HEIGHT)
							.setImageHeiht(ImagePool.PG_IMAGE_THUMB_MAX_HEIGHT).setImageType(type).setCallBack(callback)
							.isBigImage(false).setHandler(mHandler).build();
					executeTask(url, task, false);
				}

			});
		}
	}
			
	/**
	 * The disk check looks for the file that the task itself reads: the big filename when isBig,
	 * in the folder of the task's image type.
	 */
	private void executeTask(String url, DownloadImageTask task, boolean isBig)
	{
		File file = mFileManager.getFile(isBig ? mFileManager.getBigFilename(url) : mFileManager.getFilename(url),
				task.getImageType());
		if (file != null && file.exists())
		{
			this.taskExecutorForCachedImages.execute(task);
			// The task is queued before this check; removeLast takes the element at the deque's
			// tail, and that task never runs, so its view gets no callback.
			if (this.mDiskQueue.size() >= DEQUE_SIZE)
			{
				this.mDiskQueue.removeLast();
			}
		}
		else
		{
			// Without a disk file, the task goes to the network pool.
			if (mImageLoadFag)
			{
				this.mThreadPool.execute(task);
			}
		}
	}

	/**
	 * Returns the fixed base path followed by imageId_width_height; for example id 42 at 300 by
	 * 300 ends in 42_300_300. A null, empty or -1 id gives the empty string.
	 */
	public String getUrl(String imageId, int width, int height)
	{
		if (imageId != null && !imageId.equals("-1") && !TextUtils.isEmpty(imageId))
		{
			return "http://img.sample-host.example/image/getimage/" + imageId + "_" + width + "_" + height;
		}
		return "";
	}
	
	public void onCreate()
	{
		
	}
	
	/**
	 * Clears only the memory cache; the executors, disk files and singleton stay.
	 */
	public void onDestory()
	{
		this.mMemoryCache.clearCache();
	}

	/**
	 * Inner class, so it uses the pool's context and Handler. It decodes the response body
	 * straight into a bitmap, with no disk file and no entry in the URL map, then caches it and
	 * posts the callback as DownloadImageTask does.
	 */
	public class HttpConnectionTask implements Runnable
	{
		private View mView;
		private String url;
		private ImageCallback mCallBack;

		public HttpConnectionTask(View v, String url, ImageCallback callback)
		{
			this.mView = v;
			this.url = url;
			this.mCallBack = callback;
		}

		public void run()
		{

			URL myFileUrl = null;

			try
			{
				myFileUrl = new URL(url);
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				// A malformed URL ends the task with no callback.
				return;
			}
			HttpURLConnection conn = null;
			try
			{
				conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();

				InputStream is = conn.getInputStream();
				// A body that does not decode gives null, which skips caching and the callback;
				// the stream is still closed below.
				final Bitmap bmp = BitmapFactory.decodeStream(is);
				if (bmp != null)
				{
					ImagePool.getInstence(mContext).getMemoryCache().addBitmapToCache(url, bmp);
					mHandler.post(new Runnable()
					{
						public void run()
						{
							mCallBack.imageLoaded(new BitmapDrawable(mContext.getResources(), bmp), url, (ImageView) mView);
						}
					});
				}
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				// releases the connection, and its stream when reading or decoding fails
				if (conn != null)
				{
					conn.disconnect();
				}
			}
		}
	}
	
	/**
	 * Implemented by callers; it runs on the pool's Handler thread for task results, and on the
	 * caller's thread for a memory hit in loadCircleImage.
	 */
	public interface ImageCallback
	{
		public void imageLoaded(Drawable imageDrawable, String url, ImageView mImageView);
	}

}
