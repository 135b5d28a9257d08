/*
 * Binds app reviews to list rows, reusing the rows through a ViewHolder kept in the view tag. Each
 * item map supplies userIconUrl, userName, reviewContent, phoneType and publishTime. The user icon
 * is loaded through the shared image loader. The indexed getView overload returns null past the
 * end and otherwise delegates to the plain getView.
 */
package com.yw.store.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.fragment.ListAppFragment;
import com.yw.store.fragment.adapter.YWAppListAdapter;
import com.yw.store.service.http.YWHttpManager;

import java.util.Map;

public class YWReviewListAdapter extends YWAppListAdapter {

    private Context mContext;

    public YWReviewListAdapter(ListAppFragment fragment, Context context) {
        super(fragment, context);
        mContext = context;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.review_list_item, null);
            holder.userIcon = (ImageView) convertView.findViewById(R.id.review_person_icon);
            holder.userName = (TextView) convertView.findViewById(R.id.review_item_user);
            holder.reviewContent = (TextView) convertView.findViewById(R.id.review_item_content);
            holder.phoneType = (TextView) convertView.findViewById(R.id.review_item_phone_type);
            holder.publishTime = (TextView) convertView.findViewById(R.id.review_item_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> data = mDataList.get(index);

        String iconUrl = (String) data.get("userIconUrl");
        YWHttpManager.getInstance().getImageLoader().loadDrawable(iconUrl, holder.userIcon);

        String userName = (String) data.get("userName");
        // A null or empty user name falls back to the visitor string, so anonymous reviews still
        // show a name.
        userName = TextUtils.isEmpty(userName) ? mContext.getString(R.string.visitor) : userName;
        holder.userName.setText(userName);

        holder.reviewContent.setText((String) data.get("reviewContent"));

        // The review_from string is used as a format pattern with the phone type as its single
        // argument.
        holder.phoneType.setText(String.format(mContext.getString(R.string.review_from),
                (String) data.get("phoneType")));
        holder.publishTime.setText((String) data.get("publishTime"));
        return convertView;
    }

    @Override
    public View getView(int index, int position, View convertView, ViewGroup parent) {
        // An index at or past getCount() yields null instead of an out-of-range lookup.
        return index >= getCount() ? null : getView(index, convertView, parent);
    }

    public static class ViewHolder {
        public ImageView userIcon;
        public TextView userName;
        public TextView reviewContent;
        public TextView phoneType;
        public TextView publishTime;
    }
}
