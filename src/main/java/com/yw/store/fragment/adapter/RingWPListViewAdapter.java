/*
 * Renders a list where each data map is one row of up to two category cells, keyed by suffix 0 or
 * 1 (id0, name0, download_num0, appIUrl0 and so on). getView clears a recycled row and rebuilds
 * its cells every time through setSortItemView, which inflates a cell, sizes it to half the screen
 * minus margins, makes the icon square, tags it with the category id and icon URL, and forwards
 * clicks to the BaseFragment's onListItemClick. The paged getView overload ignores the page and
 * delegates.
 */
package com.yw.store.fragment.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragment.BaseFragment;
import com.yw.store.frame.YWRefreshListAdapter;
import com.yw.store.image.YWLibImageLoader;
import com.yw.store.utils.StringUtils;

import java.util.Map;

public class RingWPListViewAdapter extends YWRefreshListAdapter {

    private BaseFragment mFragment;

    private class ViewHolder {

        public ImageView resImage;
        public TextView resName;
        public TextView resCount;
    }

    /**
     * Leaves mFragment unset; cell clicks call mFragment.onListItemClick, so they work only with
     * the three-argument constructor.
     */
    public RingWPListViewAdapter(Fragment fragment, Context context) {
        super(fragment, context);
    }

    public RingWPListViewAdapter(BaseFragment fragment, Context context, YWViewInfo viewInfo) {
        super(fragment, context, viewInfo);
        mFragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout parentLayout;

        if (convertView == null) {
            parentLayout = (LinearLayout) mInflater.inflate(R.layout.sort_list_item_container, null);
        } else {
            parentLayout = (LinearLayout) convertView;
            // setSortItemView always adds new children, so without this clear a recycled row would
            // keep its old cells and grow past two.
            parentLayout.removeAllViews();
        }

        Map<String, Object> map = mDataList.get(position);
        for (int i = 0; i < 2; i++) {
            setSortItemView(map, parentLayout, i);
        }

        return parentLayout;
    }

    @Override
    public View getView(int position, int page, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    private void setSortItemView(Map<String, Object> map, ViewGroup parentLayout, int position) {
        // A missing id skips the cell, so a row with only id0 shows a single cell.
        if (map.get("id" + position) == null) {
            return;
        }

        ViewGroup sortView = (ViewGroup) mInflater.inflate(R.layout.sort_list_item_rw, parentLayout, false);

        ViewHolder viewHolder = new ViewHolder();

        viewHolder.resImage = (ImageView) sortView.findViewById(R.id.yw_ring_category_icon);
        viewHolder.resName = (TextView) sortView.findViewById(R.id.yw_ring_category_name_text);
        viewHolder.resCount = (TextView) sortView.findViewById(R.id.yw_ring_download_num_text);

        viewHolder.resName.setText((String) map.get("name" + position));
        // String.valueOf turns a missing count into the text "null" before formatting.
        viewHolder.resCount.setText(StringUtils.toDownloadCount2(String.valueOf(map.get("download_num" + position))));

        ((ViewGroup) sortView.getChildAt(0)).setTag(map.get("id" + position));
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) sortView.getLayoutParams();

        // The outer margin is quadrupled, left for cell 0 and right for cell 1, so the screen
        // edges get a wider gap than the space between cells; each inflate yields fresh params, so
        // the factor does not build up over calls.
        if (position == 0) {
            lp.leftMargin *= 4;
        } else {
            lp.rightMargin *= 4;
        }

        int margin = lp.leftMargin + lp.rightMargin;

        // Example: screenWidth 720 with base margins of 4 gives leftMargin 16 plus rightMargin 4,
        // so margin is 20 and the cell width is 360 - 20 = 340.
        lp.width = screenWidth / 2 - margin;

        ViewGroup.MarginLayoutParams lpp = (ViewGroup.MarginLayoutParams) ((ViewGroup) viewHolder.resImage.getParent()).getLayoutParams();
        // The icon container becomes square, its side being the cell width minus its own
        // horizontal margins.
        lpp.height = lp.width - lpp.leftMargin - lpp.rightMargin;
        lpp.width = lp.width - lpp.leftMargin - lpp.rightMargin;

        parentLayout.addView(sortView);

        // The click listener receives the cell itself, so onListItemClick reads the id from this
        // plain tag and the icon URL from the keyed tag.
        sortView.setTag(map.get("id" + position));
        sortView.setTag(R.id.yw_ring_category_icon, map.get("appIUrl" + position));

        sortView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mFragment.onListItemClick(arg0);
            }
        });

        YWLibImageLoader.getInstance().loadDrawable((String) map.get("appIUrl" + position), viewHolder.resImage);
    }
}
