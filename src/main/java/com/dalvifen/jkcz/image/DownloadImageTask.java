/*
 * Loads one image for a view. It waits while another task holds the same URL, reads the bitmap
 * from the disk cache, downloads and stores it when absent, then puts it in the memory cache and
 * posts the callback through the given Handler. Builder collects the inputs and run starts the
 * work. The URL map shared through ImagePool marks a URL as in flight from the start of
 * downloadImage until callBackBmp. The flags pick the file: big images use the big filename, small
 * ones are read through getSmallBitmap, and both small and normal images are written under the
 * plain filename.
 */
package com.dalvifen.jkcz.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dalvifen.jkcz.disk.FileManager;
import com.dalvifen.jkcz.net.HttpClientStack;
import com.dalvifen.jkcz.util.DeviceUtil;
import com.dalvifen.jkcz.util.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class DownloadImageTask implements Runnable
{
	private static final String TAG = DownloadImageTask.class.getSimpleName();
	private boolean mIsBigImage;
	private boolean mIsSmallImage;
	private Context mContext;
	private View mView;
	private FileManager mFileManager;
	/**
	 * The pool-wide map of URLs being loaded, taken from the ImagePool singleton; each key and its
	 * value are the same URL.
	 */
	private Map<String, String> mRequestUrlContainer;
	
	private String mUrl;
	private int mImageWidth;
	private int mImageHeight;
	private int mImageType;
	private ImagePool.ImageCallback mCallBack;
	/**
	 * Handler that runs the callback; all bitmap work stays on the thread that runs this task.
	 */
	private Handler mHandler;

	public DownloadImageTask(Builder build)
	{
		this.mContext = build.context;
		this.mView = build.view;
		this.mUrl = build.url;
		this.mImageWidth = build.imageWidth;
		this.mImageHeight = build.imageHeight;
		this.mImageType = build.imageType;
		this.mIsBigImage = build.isBigImage;
		this.mIsSmallImage = build.isSmallImage;
		this.mCallBack = build.callBack;
		this.mHandler = build.handler;
		this.mFileManager = FileManager.getInstance(this.mContext);
		this.mRequestUrlContainer = ImagePool.getInstence(this.mContext).getRequestUrlContainer();
	}

	@Override
	public void run()
	{
		startDownload(0);
	}
	
	/**
	 * Polls the shared map once a second while another task holds this URL, at most five times:
	 * counts 0 to 4 sleep, and at count 5 the download goes ahead even if the URL is still held.
	 * An interrupt during a sleep ends the task with no download and no callback.
	 */
	private void startDownload(final int count)
	{
		if (this.mRequestUrlContainer.containsKey(this.mUrl) && count < 5)
		{
			try
			{
				Thread.sleep(1000);
				startDownload(count + 1);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			downloadImage();
		}
	}

	private void downloadImage()
	{
		// Marks the URL as in flight before any disk or network work; the finally block below
		// clears it, so a failure in getBitmap still releases waiting tasks.
		this.mRequestUrlContainer.put(this.mUrl, this.mUrl);
		Bitmap bitmap = null;
		try
		{
			bitmap = getBitmap();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs with a null bitmap too, which only clears the mark and skips the callback.
			callBackBmp(bitmap);
		}
	}
	
	private Bitmap getBitmap()
	{
		Bitmap bitmap;
		// A null URL, or one without the text http, yields null and so no callback.
		if (null != mUrl && mUrl.contains("http"))
		{
			if (mIsBigImage)
			{
				bitmap = mFileManager.getBitmap(mFileManager.getBigFilename(mUrl), mImageType, mImageWidth, mImageHeight);
			} 
			else if(mIsSmallImage)
			{
				bitmap = mFileManager.getSmallBitmap(mFileManager.getFilename(mUrl), mImageType, mImageWidth, mImageHeight);
			}
			else
			{
				bitmap = mFileManager.getBitmap(mFileManager.getFilename(mUrl), mImageType, mImageWidth, mImageHeight);
			}

			// Only a miss on disk goes to the network; download writes the file under the same
			// name this branch reads next time.
			if(bitmap == null)
			{
				bitmap = downloadImage(mContext, mUrl, mImageWidth, mImageHeight, mImageType);
			}
		}
		else
		{
			bitmap = null;
		}
		return bitmap;
	}

	private Bitmap downloadImage(Context context, String url, int imageWidth, int imageHeight, int type)
	{
		// download writes the response body into the cache file; decodeByteArraySample then turns
		// that file into a bitmap for the requested width, height and type.
		File file = download(context, url, type);
		if (null == file)
		{
			return null;
		} 
		else
		{
			return mFileManager.decodeByteArraySample(file, imageWidth, imageHeight, type);
		}
	}
	
	public void callBackBmp(final Bitmap bmp)
	{
		// Cleared first and for every result, so tasks waiting in startDownload can proceed even
		// when no bitmap came back.
		this.mRequestUrlContainer.remove(mUrl);
		
		if (bmp != null)
		{
			// Cached under the URL before the post, so a later load of the same URL can be served
			// from memory.
			ImagePool.getInstence(mContext).getMemoryCache().addBitmapToCache(mUrl, bmp);
			// The callback runs on the Handler's thread, and the view must be an ImageView, as the
			// cast requires.
			mHandler.post(new Runnable()
			{
				public void run()
				{
					mCallBack.imageLoaded(new BitmapDrawable(mContext.getResources(), bmp), mUrl, (ImageView) mView);
				}
			});
		}
	}
		
	/**
	 * Returns null for any status but 200 and on an exception. A 200 creates the cache file and
	 * writes the entity, if present, through Utilities.encryptionImage; a file left half written
	 * by an exception is deleted. The caller then decodes the file that comes back.
	 */
	private File download(Context context, String urlString, int type)
	{
		File cacheFile = null;
		try
		{
			Map<String, String> headers = new HashMap<String, String>();
	        headers.put("User-Agent", DeviceUtil.getUserAgent(context));
			HttpResponse httpResponse = HttpClientStack.getInstance().performRequest(urlString, headers);
			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine.getStatusCode() != HttpStatus.SC_OK)
			{
				// an error body is no image; reading it frees the connection
				EntityUtils.consume(httpResponse.getEntity());
				return null;
			}
			else
			{
				String fileName;
				// Small images take the plain filename here, the same name getBitmap reads them
				// by.
				if(mIsBigImage){
					fileName = mFileManager.getBigFilename(urlString);
				}else{
					fileName = mFileManager.getFilename(urlString);
				}
				cacheFile = mFileManager.createFile(fileName, type);
				mFileManager.disableConnectionReuseIfNecessary();
				if (httpResponse.getEntity() != null)
				{
					InputStream inStream = httpResponse.getEntity().getContent();
					Utilities.encryptionImage(cacheFile, inStream);
				}
			}
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (cacheFile != null)
			{
				cacheFile.delete();
				cacheFile = null;
			}
		}
		
		return cacheFile;
	}
	
	/**
	 * Downloads the image with AndroidHttpClient and stores it in the cache file.
	 * 
	 * @param urlString
	 *            The URL of the image to download.
	 * @return The cache file, or null if the image was not downloaded.
	 */
	public File downloadBitmapByHttpClient(Context context, String urlString, int type)
	{
		File cacheFile = null;

		// A new client per call; the finally block aborts the request and shuts down the client's
		// connections whether or not the download worked.
		final AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
		final HttpGet httpGet = new HttpGet(urlString);

		try
		{
			HttpResponse ressponse = httpClient.execute(httpGet);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String fileName;
				if(mIsBigImage){
					fileName = mFileManager.getBigFilename(urlString);
				}else{
					fileName = mFileManager.getFilename(urlString);
				}
				cacheFile = mFileManager.createFile(fileName, type);
				mFileManager.disableConnectionReuseIfNecessary();
				Utilities.encryptionImage(cacheFile, ressponse.getEntity().getContent());
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error in httpClient downloadBitmap - " + e);
			if (cacheFile != null)
			{
				cacheFile.delete();
				cacheFile = null;
			}
		}
		finally
		{
			httpGet.abort();
			shutdownHttpClient(httpClient);
		}

		return cacheFile;
	}

	/**
	 * Downloads the image with HttpURLConnection and stores it in the cache file.
	 * 
	 * @param urlString
	 *            The URL of the image to download.
	 * @return The cache file, or null if the image was not downloaded.
	 */
	public File downloadBitmap(Context context, String urlString, int type)
	{
		File cacheFile = null;

		HttpURLConnection urlConnection = null;
		try
		{
			final URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			// Gives up connecting after 3 seconds and reading after 6 seconds; a timeout raises an
			// IOException, and null comes back.
			urlConnection.setConnectTimeout(3000);
			urlConnection.setReadTimeout(6000);
			urlConnection.setUseCaches(true);
			urlConnection.setRequestProperty("User-Agent", DeviceUtil.getUserAgent(context));
			
			if (urlConnection.getResponseCode() == HttpStatus.SC_OK)
			{
				String fileName;
				if(mIsBigImage){
					fileName = mFileManager.getBigFilename(urlString);
				}else{
					fileName = mFileManager.getFilename(urlString);
				}
				cacheFile = mFileManager.createFile(fileName, type);
				mFileManager.disableConnectionReuseIfNecessary();
				Utilities.encryptionImage(cacheFile, urlConnection.getInputStream());
			}
		}
		catch (final IOException e)
		{
			Log.e(TAG, "Error in downloadBitmap - " + e);
			if (cacheFile != null)
			{
				cacheFile.delete();
				cacheFile = null;
			}
		}
		finally
		{
			if (urlConnection != null)
			{
				// Runs on every path once a connection was opened, releasing it.
				urlConnection.disconnect();
			}
		}
		return cacheFile;
	}
	
	private void shutdownHttpClient(AndroidHttpClient httpClient)
	{
		if (httpClient != null)
		{
			if (httpClient.getConnectionManager() != null)
			{
				httpClient.getConnectionManager().shutdown();
			}
			httpClient.close();
		}
	}
	
	public String getUrl()
	{
		return this.mUrl;
	}

	public View getView()
	{
		return this.mView;
	}

	public int getImageType()
	{
		return this.mImageType;
	}
	
	/**
	 * Fields left unset keep Java defaults: null references, zero sizes and false flags. A task
	 * that yields a bitmap calls handler.post and callBack.imageLoaded, so both must be set for
	 * that case.
	 */
	public static class Builder
	{	
		private Context context;
		private View view;
		private String url;
		private int imageWidth;
		private int imageHeight;
		private int imageType;
		private boolean isBigImage;
		private boolean isSmallImage;
		private ImagePool.ImageCallback callBack;
		private Handler handler;
		
		public Builder(Context context)
		{
			this.context = context;
		}
		
		public Builder setView(View view)
		{
			this.view = view;
			return this;
		}
		
		public Builder setUrl(String url)
		{
			this.url = url;
			return this;
		}
		
		public Builder setImageWidth(int imageWidth)
		{
			this.imageWidth = imageWidth;
			return this;
		}
		
		public Builder setImageHeiht(int imageHeight)
		{
			this.imageHeight = imageHeight;
			return this;
		}
		
		public Builder setImageType(int imageType)
		{
			this.imageType = imageType;
			return this;
		}
		
		public Builder isBigImage(boolean isBigImage)
		{
			this.isBigImage = isBigImage;
			return this;
		}
		
		public Builder isSmallImage(boolean isSmallImage)
		{
			this.isSmallImage = isSmallImage;
			return this;
		}
		
		public Builder setCallBack(ImagePool.ImageCallback callBack)
		{
			this.callBack = callBack;
			return this;
		}
		
		public Builder setHandler(Handler handler)
		{
			this.handler = handler;
			return this;
		}
		
		public DownloadImageTask build()
		{
			return new DownloadImageTask(this);
		}
	}
}
