/*
 * Base screen for the app's activities. onCreate stores the screen size and two width-dependent
 * image heights in static fields, builds a loading dialog, gets the shared image pool and calls
 * initGuide 500 ms later. The isFinished flag is cleared by onResume and set by finish, and the
 * progress helpers do nothing while it is set. finish plays the exit animation chosen earlier
 * through setFinishAnim. showImage and showBigImage load images asynchronously and fade one in
 * only if the view's tag still names that request.
 */
package com.dalvifen.jkcz.ui.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.widget.ImageView;

import com.dalvifen.jkcp.R;
import com.dalvifen.jkcp.ui.dialog.LoadingDialog;
import com.dalvifen.jkcz.disk.FileManager;
import com.dalvifen.jkcz.image.ImagePool;
import com.dalvifen.jkcz.util.DensityUtils;
import com.dalvifen.jkcz.util.DeviceUtil;

public abstract class BaseActivity extends Activity {
	/** 无页面切换动画 */
	public static final int FINISH_NO_ANIM = 0;
	/** 渐隐渐现的页面切换动画 */
	public static final int FINISH_FADE = 1;
	/**
	 * Static, so every subclass reads the values written by the most recent onCreate of any
	 * instance.
	 */
	public static int SCREEN_HEIGHT = 0;
	public static int SCREEN_WIDTH = 0;
	public static int IMAGE_RANDOM_HEIGHT;
	public static int IMAGE_LEAST_HEIGHT;
	/** 结束当前界面时的动画设置，只能丛FINISH_NO_ANIM、FINISH_FADE中选择 */
	private int mFinishAnim = -1;
	/** 是否已经结束 */
	protected boolean isFinished;
	/** 进度条显示界面 */
	protected LoadingDialog mPd;

	protected int mPageSize = 21;
	protected int mCurPage = 0;

	protected ImagePool mImagePool;
	/**
	 * Built while the activity is constructed, so it uses that thread's looper and posted
	 * runnables run there.
	 */
	protected Handler mHandler = new Handler();

	public abstract String getCurrentClassName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display display = getWindowManager().getDefaultDisplay();
		SCREEN_HEIGHT = display.getHeight();
		SCREEN_WIDTH = display.getWidth();

		Log.d("BaseActivity",
				"\ufffd\ufffd\u013b\ufffd\ufffd" + SCREEN_HEIGHT + "\ufffd\ufffd\u013b\ufffd\ufffd" + SCREEN_WIDTH);

		// The width band picks both heights, e.g. width 1080 fails the first test and passes the
		// second, giving 110 dp and 90 dp converted to pixels.
		if (SCREEN_WIDTH < 720) {
			IMAGE_RANDOM_HEIGHT = DensityUtils.dip2px(this, 90f);
			IMAGE_LEAST_HEIGHT = DensityUtils.dip2px(this, 70f);
		} else if (SCREEN_WIDTH < 1280) {
			IMAGE_RANDOM_HEIGHT = DensityUtils.dip2px(this, 110f);
			IMAGE_LEAST_HEIGHT = DensityUtils.dip2px(this, 90f);
		} else {
			IMAGE_RANDOM_HEIGHT = DensityUtils.dip2px(this, 130f);
			IMAGE_LEAST_HEIGHT = DensityUtils.dip2px(this, 110f);
		}

		mPd = new LoadingDialog(this);
		mPd.setCanceledOnTouchOutside(false);

		mImagePool = ImagePool.getInstence(this);

		DeviceUtil.getAvailableMemory(this);
		getCurrentClassName();
		// initGuide does nothing here; subclasses override it, and it runs half a second after
		// creation.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				initGuide();
			}
		}, 500);
	}

	protected void onResume() {
		super.onResume();
		// Clearing the flag lets the progress helpers act again after the page comes back.
		isFinished = false;

	}

	protected void initGuide() {
	}

	protected abstract void setupViews();

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the loading dialog whenever the page leaves the foreground, also after finish().
		mPd.dismiss();
	}

	/**
	 * 销毁页面
	 */
	@Override
	public void finish() {
		super.finish();
		// The default of -1 matches neither case, so the system transition is kept unless
		// setFinishAnim was called before finish.
		switch (mFinishAnim) {
			case FINISH_NO_ANIM:
				overridePendingTransition(0, 0);
				break;
			case FINISH_FADE:
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;
		}
		// From here until onResume, the progress helpers skip the dialog.
		isFinished = true;
	}

	/**
	 * 设置结束当前页面的动画，该方法要在{@link #finish()}方法之前调用，
	 * 只能从FINISH_NO_ANIM、FINISH_FADE中选择
	 * 
	 * @param anim
	 */
	public void setFinishAnim(int anim) {
		mFinishAnim = anim;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 设置加载时提示信息
	 * 
	 * @param messageRid
	 */
	protected void setProgressMessage(int messageRid) {
		if (!isFinished) {
			mPd.setMessage(getString(messageRid));
		}
	}

	protected void setProgressMessage(String message) {
		if (!isFinished) {
			mPd.setMessage(message);
		}
	}

	/**
	 * 显示加载框
	 */
	protected void showProgress() {
		if (!isFinished) {
			mPd.show();
		}
	}

	/**
	 * 显示进度条和提示
	 * 
	 * @param msg
	 *            提示信息
	 */
	protected void showProgress(String msg) {
		setProgressMessage(msg);
		showProgress();
	}

	/**
	 * 隐藏进度条
	 */
	protected void hideProgress() {
		if (!isFinished) {
			mPd.dismiss();
		}

	}

	/**
	 * 是否显示进度条
	 * 
	 * @return
	 */
	protected boolean isShowProgress() {

		// Reports false once finished, even if the dialog is still visible.
		return !isFinished && mPd.isShowing();

	}

	/**
	 * 取消时，触发的事件
	 * 
	 * @param onCancelListener
	 */
	public void setProgressOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		// Unlike the other dialog helpers, this does not check isFinished.
		mPd.setOnCancelListener(onCancelListener);
	}

	protected void showImage(ImageView img, String imageId, int width, int height) {
		if (!TextUtils.isEmpty(imageId)) {

			// The tag holds the requested id. The callback only draws if the tag still matches, so
			// a view reused for another image ignores the stale result. The tag is cleared once
			// the image shows.
			img.setTag(imageId);
			// Requests the image by id with width and height 0 as a normal image.
			mImagePool.loadImage(img, imageId, 0, 0, new ImagePool.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl, final ImageView imageView) {
					if (imageDrawable != null) {
						String curentUrl = (String) imageView.getTag();
						// A matching tag means no newer request has replaced this one on the view.
						if (curentUrl.equals(imageUrl)) {
							// Fades from a transparent layer to the image over
							// ImagePool.SHADE_TIME.
							TransitionDrawable td = new TransitionDrawable(new Drawable[] { // 设置Drawable
									new ColorDrawable(android.R.color.transparent), imageDrawable });
							imageView.setImageDrawable(td);
							td.startTransition(ImagePool.SHADE_TIME);
							// Resetting the tag means a later callback with the same id no longer
							// matches and is not drawn again.
							imageView.setTag("");
						}
					}
				}
			}, FileManager.TYPE_NORMAL_IMAGE);

		}
	}

	protected void showBigImage(ImageView img, String imageId, int width, int height) {
		if (!TextUtils.isEmpty(imageId)) {
			// If either size is 0, both become 600, e.g. (800, 0) gives 600 by 600.
			if (width == 0 || height == 0) {
				width = 600;
				height = 600;
			}
			String imageUrl = mImagePool.getUrl(imageId, width, height);
			// Tags the view with the built URL rather than the id, because the callback compares
			// its URL argument with the tag.
			img.setTag(imageUrl);
			mImagePool.loadBigImage(img, imageUrl, width, height, new ImagePool.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl, final ImageView imageView) {
					if (imageDrawable != null) {
						String curentUrl = (String) imageView.getTag();
						if (curentUrl.equals(imageUrl)) {
							TransitionDrawable td = new TransitionDrawable(new Drawable[] { // 设置Drawable
									new ColorDrawable(android.R.color.transparent), imageDrawable });
							imageView.setImageDrawable(td);
							td.startTransition(ImagePool.SHADE_TIME);
							imageView.setTag("");
						}
					}
				}
			}, FileManager.TYPE_NORMAL_IMAGE);
		}
	}
}
