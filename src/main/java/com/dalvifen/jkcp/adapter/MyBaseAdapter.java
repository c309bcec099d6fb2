/*
 * Base list adapter that gives subclasses shared helpers for loading remote pictures into
 * ImageViews through an ImagePool. Its own BaseAdapter methods describe an empty list, so
 * subclasses override them. Each helper checks its input and shows a placeholder drawable. It then
 * tags the view with the URL it wants and hands the load to the pool with a callback. The callback
 * applies the picture only if the tag still matches that URL, so a recycled row whose tag has
 * since changed ignores the older result, and then clears the tag.
 */
package com.dalvifen.jkcp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvifen.jkcp.R;
import com.dalvifen.jkcz.disk.FileManager;
import com.dalvifen.jkcz.image.ImagePool;
import com.dalvifen.jkcz.util.SortUtils;

public class MyBaseAdapter extends BaseAdapter {

    private Context mContext;
	/**
	 * Obtained once in the constructor and used by all four image helpers.
	 */
	protected ImagePool mImagePool;

    public MyBaseAdapter(Context context) {
        mContext = context;
        mImagePool = ImagePool.getInstence(context);
    }

    @Override
    public int getCount() {
        // These defaults mean an empty list; subclasses such as GCyufangzhishi_List_Adapter
        // override them.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * 显示常规图片
     * @param imageView
     * @param imageUrl
     * @param imageWidth
     * @param imageHeight
     * @param resId
     * @param requestCount
     */
    protected void showImage(ImageView imageView, String imageUrl, int imageWidth, int imageHeight, int resId, int requestCount) {
        // The cleaned key is only used to reject empty or "0" input; the unfiltered imageUrl is
        // what gets loaded and stored as the tag.
        String imageKey = SortUtils.filterSpecialChars(imageUrl).trim();
        if ( null == imageKey || TextUtils.isEmpty(imageKey.trim()) ||imageKey.equals("0")) {
            return;
        }
        int reqW = imageWidth;
        int reqH = imageHeight;
        // If either dimension is not positive both fall back to 300, so a request of 0 by 200
        // becomes 300 by 300.
        if (reqW <= 0 || reqH <= 0) {
            reqW = 300;
            reqH = 300;
        }

        // A resId of 0 selects the shared default background as the placeholder.
        if (resId == 0) {
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_bg));
        } else {
            imageView.setImageDrawable(mContext.getResources().getDrawable(resId));
        }
        // The tag records which URL this view currently wants; a recycled view is retagged before
        // an older load can apply its picture.
        imageView.setTag(imageUrl);
        mImagePool.loadImage(imageView, imageUrl, reqW, reqH, new ImagePool.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String url, ImageView imgView) {
                if (imageDrawable != null) {
                    String curentUrl = (String) imageView.getTag();
                    // A result for a URL the view no longer wants is dropped. On a match the
                    // picture fades in over 150 ms from the default background. Then the tag is
                    // cleared, so any later callback for the same URL no longer matches.
                    if (curentUrl.equals(url)) {
                        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{mContext.getResources().getDrawable(R.drawable.default_bg), imageDrawable});
                        imageView.setImageDrawable(transition);
                        transition.startTransition(150);
                        imageView.setTag("");
                    }
                }
            }
        }, FileManager.TYPE_NORMAL_IMAGE);

    }
    
    /**
     * 显示小图片
     * @param imageView
     * @param imageUrl
     * @param resId
     * @param requestCount
     */
    protected void showSmallImage(ImageView imageView, String imageUrl, int resId, int requestCount) {
        // Unlike the other helpers there is no character filtering, no "0" check and no size
        // request; only a null or empty URL is rejected.
        if(TextUtils.isEmpty(imageUrl))return;
        if (resId == 0) {
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_bg));
        } else {
            imageView.setImageDrawable(mContext.getResources().getDrawable(resId));
        }
        imageView.setTag(imageUrl);
        mImagePool.loadSmallImage(imageView, imageUrl, new ImagePool.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String url, ImageView imageView) {
				if (imageDrawable != null) {
                    // Here the tag is read from the callback's own view argument, which shadows
                    // the view passed to showSmallImage.
                    String curentUrl = (String) imageView.getTag();
                    if (curentUrl.equals(url)) {
                        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{mContext.getResources().getDrawable(R.drawable.default_bg), imageDrawable});
                        imageView.setImageDrawable(transition);
                        transition.startTransition(150);
                        imageView.setTag("");
                    }
                }
			}
		}, FileManager.TYPE_NORMAL_IMAGE);
    }

    /**
     * 显示大图片
     * @param imageView
     * @param imageId
     * @param imageWidth
     * @param imageHeight
     * @param resId
     */
    protected void showBigImage(ImageView imageView, String imageId, int imageWidth, int imageHeight, int resId) {
        String imageKey = SortUtils.filterSpecialChars(imageId).trim();
        if ( null == imageKey || TextUtils.isEmpty(imageKey.trim()) ||imageKey.equals("0")) {
            return;
        }
        int reqW = imageWidth;
        int reqH = imageHeight;
        if (reqW <= 0 || reqH <= 0) {
            reqW = 300;
            reqH = 300;
        }

        // Unlike showImage, the pool builds the loaded URL from the cleaned key and the final
        // size, and that built URL is the tag the callback compares against.
        String imageUrl = mImagePool.getUrl(imageKey, reqW, reqH);
        if (resId == 0) {
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_bg));
        } else {
            imageView.setImageDrawable(mContext.getResources().getDrawable(resId));
        }
        imageView.setTag(imageUrl);
        mImagePool.loadBigImage(imageView, imageUrl, reqW, reqH, new ImagePool.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String url, ImageView imgView) {
                if (imageDrawable != null) {
                    String curentUrl = (String) imageView.getTag();
                    if (curentUrl.equals(url)) {
                        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{mContext.getResources().getDrawable(R.drawable.default_bg), imageDrawable});
                        imageView.setImageDrawable(transition);
                        transition.startTransition(150);
                        imageView.setTag("");
                    }
                }
            }
        }, FileManager.TYPE_NORMAL_IMAGE);
    }
    
    /**
     * 显示列表项里的图片
     * @param imageView
     * @param imageId
     * @param imageWidth
     * @param imageHeight
     * @param resId
     */
    protected void showListImage(ImageView imageView, String imageId, int imageWidth, int imageHeight, int resId) {
        String imageKey = SortUtils.filterSpecialChars(imageId).trim();
        if ( null == imageKey || TextUtils.isEmpty(imageKey.trim()) ||imageKey.equals("0")) {
            return;
        }
        
        int reqW = imageWidth;
        int reqH = imageHeight;
        if (reqW <= 0 || reqH <= 0) {
            reqW = 300;
            reqH = 300;
        }

        // Builds the URL the same way as showBigImage, but loads through loadImage instead of
        // loadBigImage.
        String imageUrl = mImagePool.getUrl(imageKey, reqW, reqH);
        if (resId == 0) {
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_bg));
        } else {
            imageView.setImageDrawable(mContext.getResources().getDrawable(resId));
        }
        imageView.setTag(imageUrl);
        mImagePool.loadImage(imageView, imageUrl, reqW, reqH, new ImagePool.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String url, ImageView imgView) {
                if (imageDrawable != null) {
                    String curentUrl = (String) imageView.getTag();
                    if (curentUrl.equals(url)) {
                        // List images are swapped in directly, with no fade transition.
                        imageView.setImageDrawable(imageDrawable);
                        imageView.setTag("");
                    }
                }
            }
        }, FileManager.TYPE_NORMAL_IMAGE);
    }

}
