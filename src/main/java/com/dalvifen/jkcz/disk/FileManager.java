/*
 * Finds, creates and clears the app's storage folders and decodes stored image files into bitmaps.
 * Each folder getter goes through getBaseFolder, which picks a base folder on external storage
 * when it is mounted and the app cache directory when it is not. Image and log files are placed by
 * an int type code in getBitmap, getSmallBitmap, createFile and getFile. Bitmap loading resolves a
 * path, reads the bytes through Utilities.decryptionImage and decodes them with a chosen
 * inSampleSize. The cleanup methods delete the folder contents, some of them on new threads.
 */
package com.dalvifen.jkcz.disk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.dalvifen.jkcz.util.DeviceUtil;
import com.dalvifen.jkcz.util.ImageUtil;
import com.dalvifen.jkcz.util.LogUtils;
import com.dalvifen.jkcz.util.Utilities;

import java.io.File;
import java.io.IOException;

public class FileManager {

	/**
	 * Lazily created shared instance; getInstance keeps whatever Context it receives first.
	 */
	private static FileManager mInstance;
	private Context mContext;
	private boolean isGetDownload;

	/**
	 * A resolved base path containing this name is how the folder getters tell that external
	 * storage is in use.
	 */
	private static final String BASE_FOLDER = "bjzs_hospital";
	private static final String NORMAL_IMAGE_FOLDER = "normal_image";
	private static final String SAVE_IMG_FOLDER = "download_image";
	private static final String CACHE_FOLDER = "temp";
	private static final String TAG = FileManager.class.getSimpleName();

	/**
	 * Type codes for getBitmap, getSmallBitmap, createFile and getFile; TYPE_LOG is handled only
	 * by createFile and getFile.
	 */
	public static final int TYPE_NORMAL_IMAGE = 0;
	public static final int TYPE_TAG_IMAGE = 1;
	public static final int TYPE_LOG = 2;
	private static final String TAG_IMAGE_FOLDER = "tag_image";
	private static final String LOG_FOLDER = "log";

	// 图片过期时间，超过这两天删除图片
	private static final long LIMIT_OUT_OF_DATE_MILLIS = 2 * 24 * 60 * 60 * 1000;

	public FileManager(Context context) {
		this.mContext = context;

	}

	/**
	 * Locks on the class, so concurrent first calls build one instance; a later call's context is
	 * ignored. The constructor is public, so separate instances can still be made directly.
	 */
	public static synchronized FileManager getInstance(Context con) {
		if (mInstance == null) {
			mInstance = new FileManager(con);
		}
		return mInstance;
	}

	public Bitmap getBitmap(String fileName, int Type, int width, int height) {

		Bitmap bitmap = null;
		// A null or empty name returns null before any path work.
		if (TextUtils.isEmpty(fileName)) {
			return bitmap;
		}
		String pathName = "";
		// Any type other than the two image codes leaves pathName empty, so the file check below
		// fails and null is returned.
		switch (Type) {
		case TYPE_NORMAL_IMAGE:
			if (getImageFolder().getPath().endsWith("/")) {
				pathName = getImageFolder().getPath() + fileName;
			} else {
				pathName = getImageFolder().getPath() + "/" + fileName;
			}
			break;
		case TYPE_TAG_IMAGE:
			if (getTagFolder().getPath().endsWith("/")) {
				pathName = getTagFolder().getPath() + fileName;
			} else {
				pathName = getTagFolder().getPath() + "/" + fileName;
			}
			break;
		default:
			break;
		}

		File file = new File(pathName);
		LogUtils.info(TAG, "The image path: " + file.getPath());
		if (file.exists()) {
			// Uses the four-argument decode, whose sample sizes are 1 or 2, a lighter reduction
			// than getSmallBitmap's.
			bitmap = decodeByteArraySample(file, width, height, Type);

		}

		return bitmap;
	}

	/**
	 * 描述：根据文件名获取图片
	 *
	 * @param fileName 文件名
	 * @param Type     图片类型TYPE_NORMAL_IMAGE：普通图片，TYPE_TAG_IMAGE：tag图片
	 * @param width    控件宽
	 * @param height   控件高
	 * @return 压缩后的图片
	 */
	public Bitmap getSmallBitmap(String fileName, int Type, int width, int height) {

		Bitmap bitmap = null;
		if (TextUtils.isEmpty(fileName)) {
			return bitmap;
		}
		String pathName = "";
		switch (Type) {
		case TYPE_NORMAL_IMAGE:
			if (getImageFolder().getPath().endsWith("/")) {
				pathName = getImageFolder().getPath() + fileName;
			} else {
				pathName = getImageFolder().getPath() + "/" + fileName;
			}
			break;
		case TYPE_TAG_IMAGE:
			if (getTagFolder().getPath().endsWith("/")) {
				pathName = getTagFolder().getPath() + fileName;
			} else {
				pathName = getTagFolder().getPath() + "/" + fileName;
			}
			break;
		default:
			break;
		}

		File file = new File(pathName);
		LogUtils.info(TAG, "The image path: " + file.getPath());
		if (file.exists()) {
			// Uses the three-argument decode, whose sample sizes are 3 or 5, for a smaller
			// thumbnail.
			bitmap = decodeByteArraySample(file, width, height);

		}

		return bitmap;
	}

	/**
	 * 描述：获取普通图片存放的路径。 如果没有sd卡，则存放在缓存的路径下。
	 *
	 * @return 该路径文件
	 */
	public File getImageFolder() {
		File baseFolder;
		// getBaseFolder runs first and creates the base directory, so the single-level mkdir below
		// has a parent to create into. Without external storage the cache directory itself is
		// returned, so every file type shares one folder.
		if (getBaseFolder().getPath().contains(BASE_FOLDER)) {
			baseFolder = new File(getBaseFolder() + File.separator + NORMAL_IMAGE_FOLDER);

			if (!baseFolder.exists()) {
				baseFolder.mkdir();
			}
		} else {
			baseFolder = getBaseFolder();
		}
		return baseFolder;
	}

	/**
	 * 描述：获取下载图片存放的路径。 如果没有sd卡，则存放在缓存的路径下。
	 *
	 * @return 该路径文件
	 */
	public File getDownloadImageFolder() {
		File baseFolder;
		if (getBaseFolder().getPath().contains(BASE_FOLDER)) {
			baseFolder = new File(getBaseFolder() + File.separator + SAVE_IMG_FOLDER);

			if (!baseFolder.exists()) {
				baseFolder.mkdir();
			}
		} else {
			baseFolder = getBaseFolder();
		}
		return baseFolder;
	}

	/**
	 * 描述：获取tag图片存放的路径。 如果没有sd卡，则存放在缓存的路径下。
	 *
	 * @return 该路径文件
	 */
	public File getTagFolder() {
		File baseFolder;
		if (getBaseFolder().getPath().contains(BASE_FOLDER)) {
			baseFolder = new File(getBaseFolder() + File.separator + TAG_IMAGE_FOLDER);
			if (!baseFolder.exists()) {
				baseFolder.mkdir();
			}
		} else {
			baseFolder = getBaseFolder();
		}
		return baseFolder;
	}

	/**
	 * 描述：获取缓存文件存放的路径。 如果没有sd卡，则存放在缓存的路径下。
	 *
	 * @return 该路径文件
	 */
	public File getCacheFolder() {
		File baseFolder;
		if (getBaseFolder().getPath().contains(BASE_FOLDER)) {
			baseFolder = new File(getBaseFolder() + File.separator + CACHE_FOLDER);
			if (!baseFolder.exists()) {
				baseFolder.mkdir();
			}
		} else {
			baseFolder = getBaseFolder();
		}

		return baseFolder;
	}

	/**
	 * 描述：获取Log文件存放的路径。 如果没有sd卡，则存放在缓存的路径下。
	 *
	 * @return 该路径文件
	 */
	public File getLogFolder() {
		File baseFolder;
		if (getBaseFolder().getPath().contains(BASE_FOLDER)) {
			baseFolder = new File(getBaseFolder().getPath() + File.separator + LOG_FOLDER);
			if (!baseFolder.exists()) {
				baseFolder.mkdir();
			}
		} else {
			baseFolder = getBaseFolder();
		}
		return baseFolder;
	}

	/**
	 * 描述：获取根目录。 如果没有sd卡，则存放在缓存的路径下。
	 *
	 * @return 该路径文件
	 */
	public File getBaseFolder() {
		File baseDir;
		// Checked on every call, so the result can switch between external storage and the cache
		// directory while the app runs.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			baseDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + BASE_FOLDER);
			if (!baseDir.exists()) {
				baseDir.mkdir();
			}
		} else {
			baseDir = mContext.getCacheDir();
		}
		return baseDir;
	}

	/**
	 * 描述：获取文件名
	 *
	 * @param url
	 * @return
	 */
	public String getFilename(String url) {
		String fileName;
		// For "a/b/abc_123.jpg" the last segment is "abc_123.jpg" and the part before the first
		// underscore gives "abc". For "_x.jpg" that part is empty, so the whole segment is kept.
		// url must be non-null.
		if (url.contains("/")) {
			String[] splits = url.split("/");
			fileName = splits[splits.length - 1];
			String name = null;
			if (fileName.contains("_")) {
				name = fileName.split("_")[0];
			}
			if (!TextUtils.isEmpty(name)) {
				fileName = name;
			}
		} else {
			fileName = url;
		}
		return fileName;
	}

	/**
	 * Same as getFilename but keeps the whole last segment, for example "abc_123.jpg".
	 */
	public String getBigFilename(String url) {
		String fileName;
		if (url.contains("/")) {
			String[] splits = url.split("/");
			fileName = splits[splits.length - 1];
		} else {
			fileName = url;
		}
		return fileName;
	}

	// 解码二进制加密图片文件
	public Bitmap decodeByteArraySample(File file, int width, int height, int type) {
		Bitmap bitmap = null;
		byte[] result;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Halves each side when the device memory level is 3, when both requested sides are at
		// least 1000, or when the height reaches 4096.
		if (DeviceUtil.getMemoryLevel() == 3 || (width >= 1000 && height >= 1000) || height >= 4096) {
			options.inSampleSize = 2;
		}

		// On pre-Ice Cream Sandwich devices or memory level 3, the value from computeSameleSize
		// replaces the one set above.
		if (DeviceUtil.getSDKVersionInt() < Build.VERSION_CODES.ICE_CREAM_SANDWICH || DeviceUtil.getMemoryLevel() == 3) {
			computeSameleSize(width, height, options);
		}

		if (isGetDownload) {
			isGetDownload = false;
			options.inSampleSize = 1;
		}

		options.inJustDecodeBounds = false;

		try {
			// An empty or null byte result, or a decode that gives no bitmap, returns null. An
			// Exception is printed and also returns null.
			result = Utilities.decryptionImage(file);

			if (result == null || result.length <= 0) {
				return bitmap;
			}

			bitmap = BitmapFactory.decodeByteArray(result, 0, result.length, options);

			if (bitmap == null) {
				return bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
			bitmap = null;
		}

		return bitmap;
	}

	public Bitmap decodeByteArraySample(File file, int width, int height) {
		Bitmap bitmap = null;
		byte[] result;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The decoder rounds sizes that are not powers of two down, so 3 acts as 2 and 5 acts as
		// 4.
		options.inSampleSize = 3;
		if (DeviceUtil.getMemoryLevel() == 3 || (width >= 1000 && height >= 1000) || height >= 4096) {
			options.inSampleSize = 5;
		}

		if (DeviceUtil.getSDKVersionInt() < Build.VERSION_CODES.ICE_CREAM_SANDWICH || DeviceUtil.getMemoryLevel() == 3) {
			computeSameleSize(width, height, options);
		}

		if (isGetDownload) {
			isGetDownload = false;
			options.inSampleSize = 3;
		}

		options.inJustDecodeBounds = false;

		try {
			result = Utilities.decryptionImage(file);

			if (result == null || result.length <= 0) {
				return bitmap;
			}

			bitmap = BitmapFactory.decodeByteArray(result, 0, result.length, options);

			if (bitmap == null) {
				return bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * Caps the width at the screen width and scales the height to match. With 2000x1000 on a
	 * 1080-wide screen this gives 1080x540, so 540 and 583200 go to ImageUtil.computeSampleSize.
	 */
	private void computeSameleSize(int width, int height, BitmapFactory.Options options) {
		int w, h;
		if (width > Utilities.getScreenWidth(mContext)) {
			w = Utilities.getScreenWidth(mContext);
			h = (w * height / width);
		} else {
			w = width;
			h = height;
		}
		int minSideLength = Math.min(w, h);
		options.inSampleSize = ImageUtil.computeSampleSize(options, minSideLength, w * h);
	}

	// 配置keepAlive
	public void disableConnectionReuseIfNecessary() {
		// Work around pre-Froyo bugs in HTTP connection reuse.
		if (hasHttpConnectionBug()) {
			// A system property, so it affects every HTTP connection in the process.
			System.setProperty("http.keepAlive", "false");
		}
	}

	public static boolean hasHttpConnectionBug() {
		// True only below API 8.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
	}

	/**
	 * 描述：清除App所有的数据
	 *
	 */
	public synchronized void cleanAll() {
		File tagFolder = getTagFolder();
		if (tagFolder != null && tagFolder.isDirectory()) {
			for (File f : tagFolder.listFiles()) {
				f.delete();
			}
		}

		cleanCacheFolder();
		File imgFolder = getImageFolder();
		if (imgFolder != null && imgFolder.isDirectory()) {

			for (File f : imgFolder.listFiles()) {
				f.delete();
			}
		}
	}

	/**
	 * 清除所有缓存的图片。
	 */
	public void clearAllNormalImage() {
		Thread clicleThread = new Thread(new Runnable() {

			@Override
			public void run() {

				// Runs without the instance lock, so it can overlap with cleanAll or
				// cleanOutOfDateImg.
				File imgFolder = getImageFolder();
				if (imgFolder != null && imgFolder.isDirectory()) {

					for (File f : imgFolder.listFiles()) {
						f.delete();
					}
				}
			}
		});

		clicleThread.start();
	}

	/**
	 * 下载图片文件的超过两天的文件
	 */
	public synchronized void cleanOutOfDateImg() {
		// Deletes files at least 172,800,000 ms old (2 × 24 × 60 × 60 × 1000). Without external
		// storage, every file in the cache-based folder is deleted whatever its age.
		File imgFolder = getImageFolder();
		long currentTime = System.currentTimeMillis();
		if (imgFolder != null && imgFolder.isDirectory()) {
			File[] listFiles = imgFolder.listFiles();
			if (listFiles != null) {
				for (File f : listFiles) {

					// SD卡不可用时（图片存放在缓存目录下），全部删除
					if ((currentTime - f.lastModified()) >= LIMIT_OUT_OF_DATE_MILLIS || !isSDcardExist()) {
						f.delete();
						LogUtils.info(TAG, "fileTime:" + f.lastModified() + ", currenTime:" + System.currentTimeMillis()
								+ ",limit:" + LIMIT_OUT_OF_DATE_MILLIS);
					}
				}
			}
		}

	}

	/**
	 * 在子线程中删除过期的普通图片
	 */
	public void cleanNormalImageFolder() {
		Thread clicleThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Calls the synchronized method, so this thread waits for any other locked cleanup
				// on this instance.
				cleanOutOfDateImg();
			}
		});
		clicleThread.start();
	}

	/**
	 * 描述：清除缓存的文件
	 *
	 */
	public synchronized void cleanCacheFolder() {

		// Only the thread start is under the lock; the deletion itself runs unlocked on the new
		// thread.
		Thread clicleThread = new Thread(new Runnable() {

			@Override
			public void run() {
				File cacheFolder = getCacheFolder();
				if (cacheFolder != null && cacheFolder.isDirectory()) {
					for (File f : cacheFolder.listFiles()) {
						f.delete();
					}
				}
			}
		});

		clicleThread.start();
	}

	/**
	 * Blocking version of cleanCacheFolder; it deletes under the lock before returning.
	 */
	public synchronized void cleanCacheFolderOnCurThread() {

		File cacheFolder = getCacheFolder();
		if (cacheFolder != null && cacheFolder.isDirectory()) {
			for (File f : cacheFolder.listFiles()) {
				f.delete();
			}
		}
	}

	/**
	 * 判断SD卡是否已挂载
	 *
	 * @return SD卡是否已挂载
	 */
	public boolean isSDcardExist() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	public File createFile(String fileName, int type) {
		File folder = null;
		switch (type) {
		case TYPE_NORMAL_IMAGE:
			folder = getImageFolder();
			break;
		case TYPE_TAG_IMAGE:
			folder = getTagFolder();
			break;
		case TYPE_LOG:
			folder = getLogFolder();
			break;
		default:
			break;
		}
		// An unknown type leaves folder null, so the file is resolved from fileName alone,
		// relative to the working directory.
		File file = new File(folder, fileName);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Builds the same path as createFile but touches nothing on disk; the file may not exist.
	 */
	public File getFile(String fileName, int type) {
		File folder = null;
		switch (type) {
		case TYPE_NORMAL_IMAGE:
			folder = getImageFolder();
			break;
		case TYPE_TAG_IMAGE:
			folder = getTagFolder();
			break;
		case TYPE_LOG:
			folder = getLogFolder();
			break;
		default:
			break;
		}
		File file = new File(folder, fileName);
		return file;
	}
}
