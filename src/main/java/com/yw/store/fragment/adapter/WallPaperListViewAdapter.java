/*
 * Shows wallpapers two per row from maps keyed wpTUrl0 and wpTUrl1. getView returns a recycled row
 * untouched when its position tag and both shown URLs still match; otherwise it rebinds both
 * ImageViews with column, row and URL tags, the shared click listener, a default bitmap and an
 * async load. Tapping a cell stores the whole data list in the application's temp cache and opens
 * ImageBrowserActivity at the flat index row * 2 + col. Row height is computed once from screen
 * width and the configured thumbnail ratio and kept in mWallPaperHeight.
 */
package com.yw.store.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yw.platform.log.YWLogger;
import com.yw.store.R;
import com.yw.store.YWApplication;
import com.yw.store.base.YWBaseImageCache;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragactivity.ImageBrowserActivity;
import com.yw.store.frame.YWRefreshListAdapter;
import com.yw.store.service.http.YWHttpManager;

import java.util.Map;

public class WallPaperListViewAdapter extends YWRefreshListAdapter {

    public WallPaperListViewAdapter(Fragment fragment, Context context, YWViewInfo ywViewInfo) {
        super(fragment, context, ywViewInfo);
    }

    /**
     * 0 means not yet computed; getWallPaperHeight fills it on first use.
     */
    private int mWallPaperHeight = 0;

    /**
     * Column i of a row shows the map entry wpTUrl + i.
     */
    private int[] arrayImageViewId = { R.id.icon_1, R.id.icon_2 };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Layout ids serve only as unique tag keys: wallpaper_list_item_0 holds the column, _1
            // the row and _2 the URL, all set in getView.
            int row = (Integer) view.getTag(R.layout.wallpaper_list_item_1);
            int col = (Integer) view.getTag(R.layout.wallpaper_list_item_0);

            // A tap on a column with no URL does nothing.
            if (mDataList.get(row).get("wpTUrl" + col) == null) {
                return;
            }

            Intent intent = new Intent();
            intent.setClass(mContext, ImageBrowserActivity.class);

            intent.putExtra("picBrowserType", "1");
            // Example: row 3, column 1 opens the browser at item 7; this flat index assumes every
            // row holds exactly two entries.
            intent.putExtra("position", row * 2 + col);
            ((YWApplication) ((Activity) mContext).getApplication()).setTempCacheObject(mDataList);
            // The list is placed in the application cache before starting, so the browser can read
            // it instead of receiving it through the intent.
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Map<String, Object> map = (Map<String, Object>) mDataList.get(position);
        LinearLayout layoutLinear;

        // a recycled row that already shows this position's wallpapers is reused as is
        if (convertView != null) {
            // Every row built here carries its position as an Integer tag, set below, which this
            // cast relies on.
            int layoutTag = (Integer) convertView.getTag();
            if (layoutTag == position && showsUrls(convertView, map)) {
                return convertView;
            }
        }

        int layoutResId = R.layout.wallpaper_list_item;

        if (convertView == null) {
            layoutLinear = (LinearLayout) mInflater.inflate(layoutResId, parent, false);
            ViewGroup.LayoutParams lpPrent = layoutLinear.getLayoutParams();
            // Height is applied only on a fresh inflate; recycled rows already carry it.
            lpPrent.height = getWallPaperHeight();

            layoutLinear.setLayoutParams(lpPrent);
        } else {
            layoutLinear = (LinearLayout) convertView;
        }

        layoutLinear.setTag(position);

        for (int i = 0; i < arrayImageViewId.length; i++) {
            View view3 = layoutLinear.findViewById(arrayImageViewId[i]);

            view3.setTag(R.layout.wallpaper_list_item_0, i);
            view3.setTag(R.layout.wallpaper_list_item_1, position);
            view3.setTag(R.layout.wallpaper_list_item_2, (String) map.get("wpTUrl" + i));

            view3.setOnClickListener(mClickListener);
            // Visibility is reset because a recycled cell may have been hidden for an earlier row.
            view3.setVisibility(View.VISIBLE);

            // INVISIBLE rather than GONE keeps the empty cell's space, so the other column stays
            // in place.
            if (TextUtils.isEmpty((String) map.get("wpTUrl" + i))) {
                YWLogger.i("WallPaperListViewAdapter", "wpTUrl" + i + " is null");
                view3.setVisibility(View.INVISIBLE);
            } else {
                ImageView imageView = (ImageView) layoutLinear.findViewById(arrayImageViewId[i]);
                // The default bitmap is set first so a recycled cell does not show the previous
                // wallpaper while the new one loads.
                imageView.setImageBitmap(YWBaseImageCache.getDefaultWPBitmap(mContext));
                YWHttpManager.getInstance().getImageLoader()
                        .loadWPDrawable((String) map.get("wpTUrl" + i), (ImageView) layoutLinear.findViewById(arrayImageViewId[i]), null);
            }
        }

        // Assign the view we are converting to a local variable
        convertView = layoutLinear;

        return convertView;
    }

    @Override
    public void reLoadView(View v) {
        // Reloads from the URL tag set in getView, passing mHandler where getView passes null.
        String url = (String) v.getTag(R.layout.wallpaper_list_item_2);
        YWHttpManager.getInstance().getImageLoader().loadWPDrawable(url, (ImageView) v, mHandler);

    }

    /**
     * TextUtils.equals treats two nulls as equal, so a column with no URL still matches an empty
     * shown cell.
     */
    private boolean showsUrls(View row, Map<String, Object> map) {
        for (int i = 0; i < arrayImageViewId.length; i++) {
            Object shown = row.findViewById(arrayImageViewId[i]).getTag(R.layout.wallpaper_list_item_2);
            if (!TextUtils.equals((String) shown, (String) map.get("wpTUrl" + i))) {
                return false;
            }
        }
        return true;
    }

    private int getWallPaperHeight() {
        // get image dimension from resources
        int height = 0;

        if (mWallPaperHeight > 0) {
            height = mWallPaperHeight;
            return height;
        }

        // The cast covers only the difference before halving: screenWidth 720 and density 2 give
        // (720 - 20) / 2 = 350.
        int shortEdge = (int) ((screenWidth) - 10 * density) / 2;
        int width = mContext.getResources().getInteger(R.integer.wallpaper_small_width);
        int pictureHeight = mContext.getResources().getInteger(R.integer.wallpaper_small_height);

        // Scales the configured thumbnail size to the cell width: with width 200 and height 300, a
        // shortEdge of 350 gives 1.75 * 300 = 525.
        mWallPaperHeight = (int) (((double) shortEdge / (double) width) * pictureHeight);
        height = mWallPaperHeight;

        return height;
    }

    @Override
    public int getPageNum() {
        return 8;
    }

}
