/*
 * Serves as the base for list adapters that keep their rows in an internal list and bind images
 * into row views. Subclasses call the show*Image helpers. Each helper puts a placeholder into an
 * ImageView, tags the view with the request key and asks the shared ImagePool to load the picture.
 * The pool's callback applies the result only while the view's tag still matches, then clears the
 * tag. The data methods replace, append or clear mDataList and then call notifyDataSetChanged,
 * which re-posts BaseAdapter's notification onto the UI thread, and a LoadingDialog built in the
 * constructor is shown and hidden through the progress helpers.
 */
package com.dalvifen.jkcz.ui.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvifen.jkcp.R;
import com.dalvifen.jkcp.ui.dialog.LoadingDialog;
import com.dalvifen.jkcz.disk.FileManager;
import com.dalvifen.jkcz.image.ImagePool;
import com.dalvifen.jkcz.util.DensityUtils;
import com.dalvifen.jkcz.util.SortUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SupBaseAdapter<T> extends BaseAdapter implements IBaseAdapter<T> {
    protected Context mContext;
    protected List<T> mDataList;
    protected ImagePool mImagePool;
    protected boolean hollow = true;

    /**
     * Loading dialog created once per adapter with the loading string; showProgress and
     * hideProgress toggle this same instance.
     */
    private LoadingDialog mPd;
    /**
     * Starts true and is only set and read through setIsRequest and getIsRequest here, so its
     * meaning rests with the callers.
     */
    private boolean isRequest = true;
    protected int mImagePadding;

    /**
     * Created with the no-argument constructor when the adapter is built, so it posts to the
     * Looper of the constructing thread; notifyDataSetChanged relies on it when the context is not
     * an Activity.
     */
    protected Handler mHandler = new Handler();

    @SuppressWarnings("deprecation")
    public SupBaseAdapter(Context context) {
        this.mContext = context;
        // Every image helper below goes through this one pool, obtained from the context through
        // its static getInstence accessor.
        this.mImagePool = ImagePool.getInstence(context);
        this.mPd = new LoadingDialog(context);
        mPd.setMessage(mContext.getString(R.string.loading));
        mImagePadding = DensityUtils.dip2px(mContext, 10);
        // The list object is created once here and later changed in place, so getDataList hands
        // callers the live list the adapter reads from.
        mDataList = new ArrayList<T>();
    }

    public void setIsRequest(boolean ir) {
        this.isRequest = ir;
    }

    public boolean getIsRequest() {
        return isRequest;
    }

    protected void showImage(final ImageView imageView, String id, int width,
                             int height, int defaultResId, int cycle) {
        // 过滤特殊字符
        String key = SortUtils.filterSpecialChars(id).trim();
        // An id that filters to an empty string or to "0" is skipped entirely, so the view keeps
        // whatever drawable it already had.
        if (key == null || TextUtils.isEmpty(key.trim()) || key.equals("0")) {
            return;
        }
        int w = width;
        int h = height;
        // A non-positive size in either dimension resets both to 300; for example width 0 and
        // height 200 request 300 x 300.
        if (w <= 0 || h <= 0) {
            w = 300;
            h = 300;
        }
        // A defaultResId of 0 means no placeholder was given, so the shared default_bg drawable is
        // shown while loading.
        if (defaultResId == 0) {
            imageView.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.default_bg));
        } else {
            imageView.setImageDrawable(mContext.getResources().getDrawable(
                    defaultResId));
        }

        // The tag records the latest request for this view; when a recycled row view is rebound to
        // another id, an older load finishing later no longer matches and is dropped.
        imageView.setTag(id);

        // The raw id, not a URL from getUrl, is passed as the load key and set as the tag.
        mImagePool.loadImage(imageView, id, w, h, new ImagePool.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl,
                                    ImageView imgView) {
                if (imageDrawable != null) {
                    String curentUrl = (String) imageView.getTag();
                    // Only a callback whose imageUrl equals the view's current tag is applied; a
                    // null drawable leaves the placeholder in place.
                    if (curentUrl.equals(imageUrl)) {
                        // The fade always starts from default_bg, even when a custom defaultResId
                        // was used as the placeholder, and runs for 150 ms.
                        Drawable[] drawables = new Drawable[2];
                        drawables[0] = mContext.getResources().getDrawable(
                                R.drawable.default_bg);
                        drawables[1] = imageDrawable;
                        TransitionDrawable trans = new TransitionDrawable(
                                drawables);
                        imageView.setImageDrawable(trans);

                        trans.startTransition(150);
                        // Resetting the tag to an empty string means a repeated callback for the
                        // same request no longer matches and cannot restart the fade.
                        imageView.setTag("");
                    }
                }
            }
        }, FileManager.TYPE_NORMAL_IMAGE);
    }

    /**
     * Loads through the pool's small-image path with no size, no key filtering and no "0" check;
     * only a null or empty id is skipped.
     */
    protected void showSmallImage(final ImageView imageView, String imageId,
                                  int defaultResId, int cycle) {
        if (TextUtils.isEmpty(imageId)) {
            return;
        }
        if (defaultResId == 0) {
            imageView.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.default_bg));
        } else {
            imageView.setImageDrawable(mContext.getResources().getDrawable(
                    defaultResId));
        }
        imageView.setTag(imageId);
        mImagePool.loadSmallImage(imageView, imageId, new ImagePool.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl,
                                    ImageView imageView) {
                // The callback's own imageView parameter shadows the outer one, so the tag check,
                // the new drawable and the tag reset all act on the view the pool passes back.
                if (imageDrawable != null) {
                    String curentUrl = (String) imageView.getTag();
                    if (curentUrl.equals(imageUrl)) {
                        Drawable[] drawables = new Drawable[2];
                        drawables[0] = mContext.getResources().getDrawable(
                                R.drawable.default_bg);
                        drawables[1] = imageDrawable;
                        TransitionDrawable trans = new TransitionDrawable(
                                drawables);
                        imageView.setImageDrawable(trans);

                        trans.startTransition(150);
                        imageView.setTag("");
                    }
                }
            }

        }, FileManager.TYPE_NORMAL_IMAGE);
    }

    /**
     * Same flow as showImage, but the filtered key and size are first turned into a URL by the
     * pool and loaded through loadBigImage.
     */
    protected void showBigImage(final ImageView imageView, String id, int width,
                                int height, int defaultResId) {
        // 过滤特殊字符
        String key = SortUtils.filterSpecialChars(id).trim();
        if (key == null || TextUtils.isEmpty(key.trim()) || key.equals("0")) {
            return;
        }
        int w = width;
        int h = height;
        if (w <= 0 || h <= 0) {
            w = 300;
            h = 300;
        }
        String url = mImagePool.getUrl(key, w, h);
        if (defaultResId == 0) {
            imageView.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.default_bg));
        } else {
            imageView.setImageDrawable(mContext.getResources().getDrawable(
                    defaultResId));
        }

        // Here the tag is the generated URL, so the callback's match compares URLs.
        imageView.setTag(url);
        mImagePool.loadBigImage(imageView, url, w, h, new ImagePool.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl,
                                    ImageView imgView) {
                if (imageDrawable != null) {
                    String curentUrl = (String) imageView.getTag();
                    if (curentUrl.equals(imageUrl)) {
                        Drawable[] drawables = new Drawable[2];
                        drawables[0] = mContext.getResources().getDrawable(
                                R.drawable.default_bg);
                        drawables[1] = imageDrawable;
                        TransitionDrawable trans = new TransitionDrawable(
                                drawables);
                        imageView.setImageDrawable(trans);

                        trans.startTransition(150);
                        imageView.setTag("");
                    }
                }
            }
        }, FileManager.TYPE_NORMAL_IMAGE);
    }

    /**
     * Same key filtering, sizing and URL tagging as showBigImage, but through loadImage and
     * without the fade: the loaded drawable replaces the placeholder directly.
     */
    protected void showListImage(final ImageView imageView, String id, int width,
                                 int height, int defaultResId) {
        String key = SortUtils.filterSpecialChars(id).trim();
        if (key == null || TextUtils.isEmpty(key.trim()) || key.equals("0")) {
            return;
        }
        int w = width;
        int h = height;
        if (w <= 0 || h <= 0) {
            w = 300;
            h = 300;
        }
        String url = mImagePool.getUrl(key, w, h);
        if (defaultResId == 0) {
            imageView.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.default_bg));
        } else {
            imageView.setImageDrawable(mContext.getResources().getDrawable(
                    defaultResId));
        }

        imageView.setTag(url);
        mImagePool.loadImage(imageView, url, w, h, new ImagePool.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl,
                                    ImageView imgView) {
                if (imageDrawable != null) {
                    String curentUrl = (String) imageView.getTag();
                    if (curentUrl.equals(imageUrl)) {
                        imageView.setImageDrawable(imageDrawable);
                        imageView.setTag("");
                    }
                }
            }

        }, FileManager.TYPE_NORMAL_IMAGE);
    }

    protected void showTagImage(final ImageView imageView, String imageId,
                                int cycle) {
        // No filtering or empty check here: whatever imageId is given becomes the tag and load
        // key, at a fixed 300 x 300 size, with style_default as the placeholder and the tag-image
        // file type.
        imageView.setTag(imageId);
        imageView.setImageDrawable(mContext.getResources().getDrawable(
                R.drawable.style_default));
        mImagePool.loadImage(imageView, imageId, 300, 300, new ImagePool.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl,
                                    ImageView imgView) {
                if (imageDrawable != null) {
                    String curentUrl = (String) imageView.getTag();
                    if (curentUrl.equals(imageUrl)) {
                        imageView.setImageDrawable(imageDrawable);
                        imageView.setTag("");
                    }
                }
            }
        }, FileManager.TYPE_TAG_IMAGE);
    }

    /**
     * Returns the adapter itself typed as BaseAdapter, for code that holds it through
     * IBaseAdapter.
     */
    public BaseAdapter getAdapter() {
        return this;
    }

    /**
     * Changes the text of the single dialog instance, so it applies to the dialog whether or not
     * it is showing.
     */
    protected void setProgressMessage(int resId) {
        mPd.setMessage(mContext.getString(resId));
    }

    protected void setProgressMessage(String message) {
        mPd.setMessage(message);
    }

    protected void showProgress() {
        mPd.show();
    }

    protected void hideProgress() {
        mPd.dismiss();
    }

    @Override
    public void setDataList(List<T> list) {
        // A null or empty list returns early without clearing, so the existing rows stay;
        // clearAllData is the way to empty the adapter.
        if (list == null || list.size() == 0)
            return;
        // Elements are copied into the adapter's own list, so later changes to the caller's list
        // object do not alter the rows.
        this.mDataList.clear();
        this.mDataList.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public List<T> getDataList() {
        return mDataList;
    }

    @Override
    public void addDataList(List<T> list) {
        if (list == null || list.size() == 0)
            return;
        // Appends after the current rows in the given order; duplicates are kept.
        this.mDataList.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public void clearAllData() {
        if (mDataList != null) {
            mDataList.clear();
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return null == mDataList ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list yields null for any position; otherwise the position goes straight to
        // List.get, which throws when it is out of range.
        return null == mDataList || mDataList.size() == 0 ? null : mDataList
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay attached to an item when the data changes.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // The notification is re-posted to the UI thread so the data methods may be called from a
        // worker thread; runOnUiThread runs at once when already on the UI thread, while the
        // Handler path always queues.
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyUpdate();
                }

            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyUpdate();
                }
            });
        }
    }

    private void notifyUpdate() {
        // Calls BaseAdapter's own implementation; calling the overridden notifyDataSetChanged here
        // would post again without end.
        super.notifyDataSetChanged();
    }
}
