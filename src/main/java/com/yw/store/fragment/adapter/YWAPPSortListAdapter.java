/*
 * Lists categories two to a row; each row's map holds cell 0 fields and optionally cell 1 fields
 * (id, name, subname, appIUrl with suffix 0 or 1). getView reuses a recycled row's left cell and
 * adds or drops the right cell when the needed count differs from what the row holds.
 * setSortItemView either sets up a new cell (holder, half-screen width, click forwarding to the
 * fragment, added to the row) or, for a cell that already has a holder, just updates its id tag
 * and resets its icon; both paths then fill name and subname and start the icon load.
 */
package com.yw.store.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.fragment.BaseFragment;
import com.yw.store.service.http.YWHttpManager;

import java.util.Map;

public class YWAPPSortListAdapter extends YWAppListAdapter {
  private BaseFragment mFragment = null;

  public YWAPPSortListAdapter(BaseFragment fragment, Context context) {
    super(fragment, context);
    mFragment = fragment;
  }

  private class ViewHolder {
    public ImageView resImage;
    public TextView resName;
    public TextView resSubName;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Positions past the end get null rather than a view.
    if (position >= getCount()) {
      return null;
    }

    LinearLayout parentLayout;
    ViewGroup leftLayout = null;
    ViewGroup rightLayout = null;

    Map<String, Object> map = (Map<String, Object>) mDataList.get(position);

    int newChildCount = 1;

    // A second cell is built only when the map has name1.
    if (map.get("name1") != null) {
      newChildCount = 2;
    }

    int oldChildCount = 0;

    if (convertView != null) {
      oldChildCount = ((ViewGroup) convertView).getChildCount();
    }

    if (convertView == null) {
      parentLayout = (LinearLayout) mInflater.inflate(R.layout.sort_list_item_container, null);
    } else {
      parentLayout = (LinearLayout) convertView;
    }

    if (convertView == null) {

      leftLayout =
          (ViewGroup) mInflater.inflate(R.layout.store_sort_list_item_sgt_left, parentLayout, false);

      if (newChildCount == 2) {
        rightLayout =
            (ViewGroup) mInflater.inflate(R.layout.store_sort_list_item_sgt_right, parentLayout,
                false);
      }
    } else {
      leftLayout = (ViewGroup) ((ViewGroup) convertView).getChildAt(0);

      // Going from two cells to one removes child 1; going from one to two inflates a right cell
      // with no holder, which setSortItemView then sets up and adds.
      if (newChildCount != oldChildCount) {
        if (newChildCount == 1) {
          ((ViewGroup) convertView).removeView((ViewGroup) ((ViewGroup) convertView).getChildAt(1));
        } else {
          rightLayout =
              (ViewGroup) mInflater.inflate(R.layout.store_sort_list_item_sgt_right, parentLayout,
                  false);
        }
      } else if (newChildCount == 2) {
        // With two cells on both sides, the existing right cell is reused.
        rightLayout = (ViewGroup) ((ViewGroup) convertView).getChildAt(1);
      }
    }

    convertView = parentLayout;
    setSortItemView(map, leftLayout, parentLayout, 0);

    if (newChildCount == 2) {
      setSortItemView(map, rightLayout, parentLayout, 1);
    }

    return convertView;
  }

  private void setSortItemView(Map<String, Object> map, ViewGroup sortView,
      LinearLayout parentLayout, int position) {
    // The holder sits under the R.layout.sort_list_item_container key, apart from the plain tag
    // that holds the category id, so setting the id never overwrites it.
    ViewHolder viewHolder =
        (ViewHolder) sortView.getTag(R.layout.sort_list_item_container);

    ViewHolder viewHolder0 = null;

    // A cell that already holds a holder has been set up and added before. Only its id tag is
    // updated and its icon reset, so the previous image does not show while the new one loads.
    if (parentLayout.getChildCount() > 0 && viewHolder != null) {
      viewHolder0 =
          (ViewHolder) sortView.getTag(R.layout.sort_list_item_container);
      sortView.setTag(map.get("id" + position));
      viewHolder0.resImage.setImageResource(R.drawable.app_default_image);
    } else {
      viewHolder = new ViewHolder();
      viewHolder.resImage = (ImageView) sortView.findViewById(R.id.sort_res_img);
      viewHolder.resName = (TextView) sortView.findViewById(R.id.sort_res_name);
      viewHolder.resSubName = (TextView) sortView.findViewById(R.id.sort_subname);

      sortView.setTag(map.get("id" + position));

      ViewGroup.LayoutParams lp = sortView.getLayoutParams();
      // Example: screenWidth 720 gives each cell 360, with no margin taken off.
      lp.width = screenWidth / 2;

      parentLayout.addView(sortView);

      sortView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
          mFragment.onListItemClick(arg0);
        }
      });

      sortView.setTag(R.layout.sort_list_item_container, viewHolder);
    }

    // Text is set on both paths, so a reused cell shows the new row's name and subname.
    viewHolder.resName.setText((String) map.get("name" + position));
    viewHolder.resSubName.setText((String) map.get("subname" + position));

    String iUrl = (String) map.get("appIUrl" + position);

    YWHttpManager.getInstance().getImageLoader()
        .loadDrawable(iUrl, viewHolder.resImage);
  }
}
