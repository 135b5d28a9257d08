/*
 * Builds wallpaper rows of two thumbnails each from data maps that hold URLs under "wpTUrl0" and
 * "wpTUrl1". Both getView variants inflate one fixed row layout and tag each image view with its
 * column, data index and URL. They hide columns whose URL is empty and give every row one height,
 * taken from the configured small-wallpaper dimensions. Only the paged getView starts image loads;
 * the unpaged one and loadImageView start none, and reLoadView loads a single view with mHandler.
 * A tap caches the data list in the application and opens ImageBrowserActivity at row * 2 +
 * column.
 */
package com.yw.store.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class YWWallPaperListAdapter2 extends YWAppListAdapter {

    /**
     * Cached row height in pixels; 0 means not yet computed.
     */
    private int mWallPaperHeight = 0;

    /**
     * Two columns; index i matches the "wpTUrl" + i key, and this count of 2 is also the
     * multiplier in the click listener.
     */
    private int[] arrayImageViewId = new int[] {
            R.id.icon_1, R.id.icon_2, 
    };

    public YWWallPaperListAdapter2(BaseFragment fragment, Context context) {
        super(fragment, context);
    }
    
    @Override
    public void reLoadView(View wp) {
        String url = (String) wp.getTag(R.layout.wallpaper_list_item_2);
        YWHttpManager.getInstance().getImageLoader().loadWPDrawable(url, (ImageView) wp, mHandler);
    }

    @Override
    public int getPageNum() {
        // Rows per page, matching the page * 8 offset in the paged getView.
        return 8;
    }

    @Override
    public void loadImageView(View view) {
        if (mHandler == null || view == null) {
            return;
        }

        List<View> iList = Arrays.asList(view.findViewById(arrayImageViewId[0]),
                view.findViewById(arrayImageViewId[1]));
        // Returns at the first view with no column tag; otherwise it only requests a new layout
        // and loads nothing.
        for (int i = 0; i < 2; i++) {
            Object object = iList.get(i).getTag(R.layout.wallpaper_list_item_0);
            if (object == null)
                return;

            view.requestLayout();
        }
    }
    
    @Override
    public View getView(int position, final int page, View convertView, ViewGroup parent) {
        // Maps a page-relative position to a data index; for example, page 1, position 5 gives 13.
        // At or past getCount(), null is returned.
        int arrayPosition = position + page * 8;
        if (arrayPosition < getCount()) {

            YWLogger.i("YWWallPaperListAdapter", "1> page:" + page + "_position:" + position);

            if (convertView != null) {
                parent.removeView(convertView);
            }

            int layoutId = R.layout.wallpaper_list_item;
            final Map<String, Object> map = mDataList.get(arrayPosition);

            LinearLayout linearLayout = (LinearLayout) mInflater.inflate(layoutId, parent, false);
            for (int i = 0; i < arrayImageViewId.length; i++) {
                View child = linearLayout.findViewById(arrayImageViewId[i]);
                child.setTag(R.layout.wallpaper_list_item_0, i);
                child.setTag(R.layout.wallpaper_list_item_1, arrayPosition);
                child.setTag(R.layout.wallpaper_list_item_2, (String) map.get("wpTUrl" + i));
                child.setOnClickListener(mClickListener);
                
                // An empty or missing URL makes the column INVISIBLE, so it keeps its space and
                // the other image stays in its own column.
                if (TextUtils.isEmpty((String) map.get("wpTUrl" + i))) {
                    child.setVisibility(View.INVISIBLE);
                } else {
                    YWHttpManager
                    .getInstance()
                    .getImageLoader()
                    .loadWPDrawable((String) map.get("wpTUrl" + i),
                            (ImageView) linearLayout.findViewById(arrayImageViewId[i]), null);
                }
            }

            linearLayout.setTag(position);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout
                    .getLayoutParams();
            // Every row gets the same height, unlike the three-column adapter, which alternates
            // heights.
            params.height = getWallPaperHeight();
            linearLayout.setLayoutParams(params);
            YWLogger.i("YWWallPaperListAdapter", "1> item height:" + params.height);
            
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

            int layoutId = R.layout.wallpaper_list_item;

            final Map<String, Object> map = mDataList.get(position);
            LinearLayout linearLayout = (LinearLayout) mInflater.inflate(layoutId, parent, false);

            // The loader is fetched and discarded; this variant starts no image loads itself.
            YWHttpManager.getInstance().getImageLoader();

            for (int i = 0; i < arrayImageViewId.length; i++) {
                View child = linearLayout.findViewById(arrayImageViewId[i]);
                child.setTag(R.layout.wallpaper_list_item_0, i);
                child.setTag(R.layout.wallpaper_list_item_1, position);
                child.setTag(R.layout.wallpaper_list_item_2, (String) map.get("wpTUrl" + i));
                child.setOnClickListener(mClickListener);
                if (TextUtils.isEmpty((String) map.get("wpTUrl" + i))) {
                    child.setVisibility(View.INVISIBLE);
                }
            }

            linearLayout.setTag(position);


            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout
                    .getLayoutParams();
            params.height = getWallPaperHeight();
            linearLayout.setLayoutParams(params);
            return linearLayout;
        }
        return null;
    }

    // Scales the configured small wallpaper size to one column's width; cached after the first call.
    private int getWallPaperHeight() {
        if (mWallPaperHeight > 0) {
            return mWallPaperHeight;
        } else {
            // Two columns share the width minus 10 dp of spacing; for example, 1080 px at density
            // 3 gives (1080 - 30) / 2 = 525.
            int content = (int) (screenWidth - 10 * density) / 2;
            int tempWidth = mContext.getResources().getInteger(R.integer.wallpaper_small_width);
            int tempHeight = mContext.getResources().getInteger(R.integer.wallpaper_small_height);    
            // Scales the configured size to the column; if the resources held 240 x 400, a 525 px
            // column would give 400 * 525 / 240 = 875.
            mWallPaperHeight = (int) (tempHeight * ((double) content / tempWidth));   
            return mWallPaperHeight;
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.layout.wallpaper_list_item_1);
            int index = (Integer) v.getTag(R.layout.wallpaper_list_item_0);
            if (mDataList.get(position).get("wpTUrl" + index) != null) {
                Intent intent = new Intent();
                intent.setClass(mContext, ImageBrowserActivity.class);
                intent.putExtra("picBrowserType", "1");
                // Flat index over two images per row; for example, row 4, column 1 gives 4 * 2 + 1
                // = 9.
                intent.putExtra("position", position * 2 + index);

                final YWApplication application = (YWApplication) ((Activity) mContext).getApplication();
                // The list reaches the browser through the application rather than the intent
                // extras, so it is cached before startActivity.
                application.setTempCacheObject(mDataList);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

        }

    };

}
