/*
 * Builds wallpaper rows of three thumbnails each, where each data map holds the image URLs under
 * keys "wpTUrl0" to "wpTUrl2". Both getView variants inflate a fresh row whose layout and height
 * follow a four-step cycle of row types. Each image view is tagged with its column, data index and
 * URL, and loading starts with no handler. loadImageView and reLoadView later request the same
 * tagged URLs again with mHandler. A tap puts the whole data list in the application's temp cache
 * and opens ImageBrowserActivity at the image's flattened index.
 */
package com.yw.store.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yw.platform.log.YWLogger;
import com.yw.store.R;
import com.yw.store.YWApplication;
import com.yw.store.fragactivity.ImageBrowserActivity;
import com.yw.store.fragment.BaseFragment;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.service.http.YWImageLoader;
import com.yw.store.utils.BitmapHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class YWWallPaperListAdapter extends YWAppListAdapter {

    /**
     * Cached row height in pixels; 0 means not yet computed, so getWallPaperHeight recomputes it
     * until the result is positive.
     */
    private int mWallPaperHeight = 0;

    /**
     * Images per row; also the multiplier that turns a row and a column into the flat index sent
     * to the browser.
     */
    private static final int ITEM_COUNT = 3;
    /**
     * Column order of the image views; index i here pairs with the "wpTUrl" + i key and with the
     * column tag.
     */
    private int[] arrayImageViewId = new int[] {
            R.id.icon_1, R.id.icon_2, R.id.icon_3
    };

    public YWWallPaperListAdapter(BaseFragment fragment, Context context) {
        super(fragment, context);
    }
    
    @Override
    public void reLoadView(View wp) {
        // The URL is stored under the wallpaper_list_item_2 tag key; this reload passes mHandler,
        // unlike the first load in getView.
        String url = (String) wp.getTag(R.layout.wallpaper_list_item_2);
        YWHttpManager.getInstance().getImageLoader().loadWPDrawable(url, (ImageView) wp, mHandler);
    }

    @Override
    public int getPageNum() {
        // Rows per page; the paged getView uses the same 8 to map a page-relative position to a
        // data index.
        return 8;
    }

    @Override
    public void loadImageView(View view) {
        if (mHandler == null || view == null) {
            return;
        }

        List<View> iList = Arrays.asList(view.findViewById(arrayImageViewId[0]),
                view.findViewById(arrayImageViewId[1]), view.findViewById(arrayImageViewId[2]));
        for (int i = 0; i < iList.size(); i++) {
            Object object = iList.get(i).getTag(R.layout.wallpaper_list_item_2);
            // Returns from the whole method, so a column with no URL tag also skips every column
            // after it.
            if (object == null)
                return;

            view.requestLayout();
            YWHttpManager.getInstance()
                    .getImageLoader()
                    .loadWPDrawable((String) (object), (ImageView) iList.get(i), mHandler);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Row types cycle 1, 2, 3, 4 by position; for example, position 6 gives type 3.
        return position % 4 + 1;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, final int page, View convertView, ViewGroup parent) {
        // Turns a page-relative position into a data index; for example, page 2, position 3 gives
        // 19. At or past getCount(), null is returned.
        int arrayPosition = position + page * 8;
        if (arrayPosition < getCount()) {

            YWLogger.i("YWWallPaperListAdapter", "1 page:" + page + "_position:" + position);

            if (convertView != null) {
                // The old row is detached rather than reused; a new row is always inflated below.
                parent.removeView(convertView);
            }

            int layoutId = R.layout.wallpaper_list_item_0;
            // Equal to arrayPosition, so the type cycle runs over the whole list, not per page.
            int type = getItemViewType(page * 8 + position);
            switch (type) {
            //@formatter:off
            case 1:     layoutId = R.layout.wallpaper_list_item_0;break;
            case 2:     layoutId = R.layout.wallpaper_list_item_1;break;
            case 3:     layoutId = R.layout.wallpaper_list_item_2;break;
            case 4:     layoutId = R.layout.wallpaper_list_item_2;break;
            //@formatter:on
            }
            final Map<String, Object> map = mDataList.get(arrayPosition);

            LinearLayout linearLayout = (LinearLayout) mInflater.inflate(layoutId, parent, false);
            for (int i = 0; i < arrayImageViewId.length; i++) {
                View child = linearLayout.findViewById(arrayImageViewId[i]);
                // Layout ids serve only as tag keys: _0 holds the column, _1 the data index, and
                // _2 the URL that loadImageView, reLoadView and the click listener read.
                child.setTag(R.layout.wallpaper_list_item_0, i);
                child.setTag(R.layout.wallpaper_list_item_1, arrayPosition);
                child.setTag(R.layout.wallpaper_list_item_2, (String) map.get("wpTUrl" + i));
                child.setOnClickListener(mClickListener);
            }

            linearLayout.setTag(position);

            YWImageLoader imageLoader = YWHttpManager.getInstance().getImageLoader();
            // A null handler starts loading without the callback that loadImageView supplies.
            imageLoader.loadWPDrawable((String) map.get("wpTUrl0"), (ImageView) linearLayout.findViewById(arrayImageViewId[0]), null);
            imageLoader.loadWPDrawable((String) map.get("wpTUrl1"), (ImageView) linearLayout.findViewById(arrayImageViewId[1]), null);
            imageLoader.loadWPDrawable((String) map.get("wpTUrl2"), (ImageView) linearLayout.findViewById(arrayImageViewId[2]), null);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            // Types 1 and 2 (layouts _0 and _1) get double height; types 3 and 4 share layout _2
            // at single height.
            if (type != 3 && type != 4) {
                params.height = getWallPaperHeight() * 2;
            } else {
                params.height = getWallPaperHeight();
            }
            linearLayout.setLayoutParams(params);
            return linearLayout;
        }

        return null;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent,
            boolean isLoadImage) {
        if (position < getCount()) {

            YWLogger.i("YWWallPaperListAdapter", "2 page:" + position);

            if (convertView != null) {
                parent.removeView(convertView);
            }

            int layoutId = R.layout.wallpaper_list_item_0;
            // Here position is already a data index, so no page offset is added.
            int type = getItemViewType(position);
            switch (type) {
            //@formatter:off
            case 1:     layoutId = R.layout.wallpaper_list_item_0;break;
            case 2:     layoutId = R.layout.wallpaper_list_item_1;break;
            case 3:     layoutId = R.layout.wallpaper_list_item_2;break;
            case 4:     layoutId = R.layout.wallpaper_list_item_2;break;
            //@formatter:on
            }

            LinearLayout linearLayout = (LinearLayout) mInflater.inflate(layoutId, parent, false);
            for (int i = 0; i < arrayImageViewId.length; i++) {
                View child = linearLayout.findViewById(arrayImageViewId[i]);
                child.setTag(R.layout.wallpaper_list_item_0, i);
                child.setTag(R.layout.wallpaper_list_item_1, position);
                child.setTag(R.layout.wallpaper_list_item_2, (String) mDataList.get(position).get("wpTUrl" + i));
                child.setOnClickListener(mClickListener);
            }

            linearLayout.setTag(position);

            Map<String, Object> map = mDataList.get(position);
            YWImageLoader imageLoader = YWHttpManager.getInstance().getImageLoader();
            imageLoader.loadWPDrawable((String) map.get("wpTUrl0"), (ImageView) linearLayout.findViewById(arrayImageViewId[0]), null);
            imageLoader.loadWPDrawable((String) map.get("wpTUrl1"), (ImageView) linearLayout.findViewById(arrayImageViewId[1]), null);
            imageLoader.loadWPDrawable((String) map.get("wpTUrl2"), (ImageView) linearLayout.findViewById(arrayImageViewId[2]), null);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            if (type != 3 && type != 4) {
                params.height = getWallPaperHeight() * 2;
            } else {
                params.height = getWallPaperHeight();
            }
            linearLayout.setLayoutParams(params);
            return linearLayout;
        }
        return null;
    }

    // Scales the default image's aspect ratio to one column's width; cached after the first call.
    private int getWallPaperHeight() {
        if (mWallPaperHeight > 0) {
            return mWallPaperHeight;
        } else {
            // The cast truncates the width minus 8 dp of spacing, then integer division splits it
            // three ways; for example, 1080 px at density 3 gives (1080 - 24) / 3 = 352.
            int content = (int) (screenWidth - 8 * density) / ITEM_COUNT;
            // The asset is decoded only to read its dimensions.
            Bitmap bm = BitmapHelper.getImageFromAssetsFile(mContext, "default_img.png");
            int tempWidth = bm.getWidth();
            int tempHeight = bm.getHeight();
            // Keeps the asset's aspect ratio; a 200 x 300 asset with a 352 px column gives 300 *
            // 352 / 200 = 528.
            mWallPaperHeight = (int) (tempHeight * ((double) content / tempWidth));
            return mWallPaperHeight;
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both tags come from getView: _1 holds the data index and _0 the column.
            int position = (Integer) v.getTag(R.layout.wallpaper_list_item_1);
            int index = (Integer) v.getTag(R.layout.wallpaper_list_item_0);
            if (mDataList.get(position).get("wpTUrl" + index) != null) {
                Intent intent = new Intent();
                intent.setClass(mContext, ImageBrowserActivity.class);
                intent.putExtra("picBrowserType", "1");
                // Flattens row and column into one image index; for example, row 5, column 2 gives
                // 5 * 3 + 2 = 17.
                intent.putExtra("position", position * ITEM_COUNT + index);

                // The list travels through the application rather than the intent, so it is cached
                // before startActivity; mContext must be an Activity for these casts.
                final YWApplication application = (YWApplication) ((Activity) mContext).getApplication();
                application.setTempCacheObject(mDataList);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

        }

    };

}
