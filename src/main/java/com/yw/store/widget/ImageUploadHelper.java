/*
 * Manages a list of image thumbnails inside a given LinearLayout and keeps two URL lists, for
 * thumbnails and for large images, that track the images shown. Each item view carries its own two
 * URLs as tags, so removing or replacing that item can take exactly those URLs out of the lists.
 * Adding or removing an item reports the container's new child count through an internal forwarder
 * to the optional ChildCountChangeListener. A tap on an item's delete control removes the item,
 * and a tap on its image goes to the listener given to setImageClickListener.
 */
package com.yw.store.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yw.store.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageUploadHelper {
    public static final String SAVE_PHOTO_NAME_PREFIX = "yw_";
    /**
     * These keys are read from the map passed to addNormalView and replaceNormalView: two URL
     * strings and the Bitmap to display.
     */
    public final static String IMAGE_THUMBNAIL_KEY = "image_thumbnail";
    public final static String IMAGE_LARGE_KEY = "image_large";
    public final static String IMAGE_BITMAP_KEY = "image_bitmap";

    private Context mContext;
    private LinearLayout mImagesContainer;
    private LayoutInflater mInflater;

    /**
     * Tracks the item views added through addView, in insertion order, and both removeView
     * overloads keep it in step with the container.
     */
    private List<ViewGroup> mItemList = new ArrayList<ViewGroup>();
    /**
     * Entries may be null or duplicated, because the add methods append whatever they get and
     * List.remove takes out only the first equal string.
     */
    private List<String> mThumbnailUrlList = new ArrayList<String>();
    private List<String> mLargeUrlList = new ArrayList<String>();

    public ImageUploadHelper(Context context, LinearLayout container) {
        mContext = context;
        mImagesContainer = container;
        mInflater = LayoutInflater.from(mContext);
    }

    public void addView(View child) {
        // Each item is a square whose sides both equal the image_upload_thumbmail_height
        // dimension, truncated from float to whole pixels.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int) mContext.getResources().getDimension(
                R.dimen.image_upload_thumbmail_height), (int) mContext.getResources().getDimension(
                R.dimen.image_upload_thumbmail_height));
        mImagesContainer.addView(child, lp);
        // child must be a ViewGroup for this cast to succeed.
        mItemList.add((ViewGroup) child);
        // The item must contain image_upload_del and image_upload_content views, because listeners
        // are attached to both.
        child.findViewById(R.id.image_upload_del).setOnClickListener(mCancellListener);
        child.findViewById(R.id.image_upload_content).setOnClickListener(mReplaceListener);
        // The reported count is the container's full child count, which includes any children that
        // were not added through this helper.
        onChangeListener.onChange(mImagesContainer.getChildCount());
    }

    public void removeView(View view) {
        // URLs are read from the tags while the view is still intact; the tags themselves are left
        // unchanged.
        removeUrls(view);
        mItemList.remove(view);
        mImagesContainer.removeView(view);
        onChangeListener.onChange(mImagesContainer.getChildCount());
    }

    public void removeView(int index) {
        // This overload removes the view at the index but leaves the URL lists unchanged, unlike
        // removeView(View).
        mItemList.remove(mImagesContainer.getChildAt(index));
        mImagesContainer.removeViewAt(index);
        onChangeListener.onChange(mImagesContainer.getChildCount());
    }

    private View.OnClickListener mCancellListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The delete control's grandparent is treated as the item root, so the control must
            // sit exactly two levels below it.
            ViewGroup parent = (ViewGroup) v.getParent().getParent();
            removeView(parent);
        }
    };

    private View.OnClickListener mImageClickListener = null;
    /**
     * A fixed listener is attached to every item, so setImageClickListener can be called before or
     * after items exist. The v it passes on is the tapped image view, not the item root.
     */
    private View.OnClickListener mReplaceListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mImageClickListener != null) {
                mImageClickListener.onClick(v);
            }
        }
    };

    public View addNormalView(Map<String, Object> imageInfoMap) {
        // Inflated without a parent; addView then supplies the square layout params.
        View itemView = mInflater.inflate(R.layout.image_upload_list_item, null);
        ImageView iv = (ImageView) itemView.findViewById(R.id.image_upload_content);

        String thumnailUrl = (String) imageInfoMap.get(ImageUploadHelper.IMAGE_THUMBNAIL_KEY);
        String largeUrl = (String) imageInfoMap.get(ImageUploadHelper.IMAGE_LARGE_KEY);
        Bitmap b = (Bitmap) imageInfoMap.get(ImageUploadHelper.IMAGE_BITMAP_KEY);

        // URLs are appended even when null or empty. removeUrls skips empty tags, so such entries
        // stay in the lists.
        addThumbnailUrl(thumnailUrl);
        addLargelUrl(largeUrl);
        itemView.setTag(R.id.camera_thumail_id, thumnailUrl);
        itemView.setTag(R.id.camera_upload_id, largeUrl);

        // addView fires the child-count callback before the bitmap is set on the image.
        addView(itemView);
        iv.setImageBitmap(b);
        return itemView;
    }

    /**
     * replaceView is the item root. Its old URLs are removed from the lists and the new ones added.
     */
    public View replaceNormalView(Map<String, Object> imageInfoMap, View replaceView) {
        // The replaced item keeps its position in the container and no child-count callback fires;
        // only its image, tags and list entries change.
        View itemView = replaceView;

        // This must run before the tags are overwritten below, because it reads the old URLs from
        // those tags.
        removeUrls(itemView);

        ImageView iv = (ImageView) itemView.findViewById(R.id.image_upload_content);

        String thumnailUrl = (String) imageInfoMap.get(ImageUploadHelper.IMAGE_THUMBNAIL_KEY);
        String largeUrl = (String) imageInfoMap.get(ImageUploadHelper.IMAGE_LARGE_KEY);
        
        Bitmap b = (Bitmap) imageInfoMap.get(ImageUploadHelper.IMAGE_BITMAP_KEY);
        iv.setImageBitmap(b);
        addThumbnailUrl(thumnailUrl);
        addLargelUrl(largeUrl);
        itemView.setTag(R.id.camera_thumail_id, thumnailUrl);
        itemView.setTag(R.id.camera_upload_id, largeUrl);
        return itemView;
    }

    /** Removes the item's URLs from the lists. */
    private void removeUrls(View itemView) {
        String oldThumnailUrl = (String) itemView.getTag(R.id.camera_thumail_id);
        String oldBigUrl = (String) itemView.getTag(R.id.camera_upload_id);
        // Missing or empty tags are skipped, and only the first equal entry in each list is
        // removed.
        if (!TextUtils.isEmpty(oldThumnailUrl)) {
            mThumbnailUrlList.remove(oldThumnailUrl);
        }
        if (!TextUtils.isEmpty(oldBigUrl)) {
            mLargeUrlList.remove(oldBigUrl);
        }
    }

    public void addThumbnailUrl(String url) {
        mThumbnailUrlList.add(url);
    }

    /**
     * Returns the live list, so callers see later changes and any change they make affects this
     * helper.
     */
    public List<String> getThumbnailUrl() {
        return mThumbnailUrlList;
    }

    public List<String> getLargeUrl() {
        return mLargeUrlList;
    }

    public void addLargelUrl(String url) {
        mLargeUrlList.add(url);
    }

    public void removeThumbnailUrl(String url) {
        mThumbnailUrlList.remove(url);
    }

    public void setImageClickListener(View.OnClickListener listener) {
        mImageClickListener = listener;
    }

    public interface ChildCountChangeListener {
        void onChange(int count);
    }

    /**
     * add and remove always call this forwarder, which drops the count when no listener has been
     * set.
     */
    private ChildCountChangeListener onChangeListener = new ChildCountChangeListener() {
        @Override
        public void onChange(int count) {
            if (onChildChangeListener != null) {
                onChildChangeListener.onChange(count);
            }
        }

    };

    private ChildCountChangeListener onChildChangeListener = null;

    public void setChildCountChangeListener(ChildCountChangeListener listener) {
        onChildChangeListener = listener;
    }

    public int getChildCount() {
        return mImagesContainer.getChildCount();
    }

}
