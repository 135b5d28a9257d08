/*
 * Binds one ringtone per row from map entries keyed ringName, ringTime, ringSize, ringUrl, downUrl
 * and ringState. Each row's views are cached in a ViewHolder the first time the row is inflated.
 * On every bind, the row and its buttons are re-tagged with the item's URLs and position, so click
 * handlers attached once at inflation still report the current item. Those handlers forward the
 * clicked view to RingListFragment only when the adapter was built with one; with any other
 * fragment, clicks do nothing.
 */
package com.yw.store.fragment.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yw.platform.log.YWLogger;
import com.yw.store.R;
import com.yw.store.dialogfragment.RingListFragment;
import com.yw.store.widget.DownloadButton;

import java.util.Map;

public class YWRingListAdapter extends YWAppListAdapter{
	/**
	 * Stays null unless the constructor receives a RingListFragment; every click handler checks it
	 * before forwarding.
	 */
	private RingListFragment mFragment = null;
	
	public YWRingListAdapter(Fragment fragment, Context context) {
		super(fragment, context);
		if (fragment instanceof RingListFragment){
			mFragment = (RingListFragment) fragment;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions past the end of the data produce no row.
		if (position >= getCount()) {
			return null;
		}

		YWLogger.i("YWRingDialogListAdapter", "position:" + position);

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ringtone_list_item, null);
			holder = new ViewHolder();
			holder.rank = (TextView) convertView.findViewById(R.id.ringtone_list_item_num_tv);
			holder.ringName = (TextView) convertView.findViewById(R.id.name_tv);
			holder.ringTime = (TextView) convertView.findViewById(R.id.time_tv);
			holder.ringSize = (TextView) convertView.findViewById(R.id.size_tv);
			holder.downloadBtn = (DownloadButton) convertView.findViewById(R.id.ring_item_download_btn);
			holder.playArea = (RelativeLayout) convertView.findViewById(R.id.rl_play_area);
			holder.mSetLayout = convertView.findViewById(R.id.ring_set_layout);
			holder.mSetPhone = (TextView) convertView.findViewById(R.id.ring_set_phone);
			holder.mSetSMS = (TextView) convertView.findViewById(R.id.ring_set_sms);
			holder.mSetClock = (TextView) convertView.findViewById(R.id.ring_set_alarm_clock);
			holder.mSetContacts = (TextView) convertView.findViewById(R.id.ring_set_contacts);
			
			holder.mSetPhone.setOnClickListener(mOnSetClickListener);
			holder.mSetSMS.setOnClickListener(mOnSetClickListener);
			holder.mSetClock.setOnClickListener(mOnSetClickListener);
			holder.mSetContacts.setOnClickListener(mOnSetClickListener);
			
			holder.mDelBtn = (Button) convertView.findViewById(R.id.ring_del_btn);
			
			// The holder is stored under the R.id.rl_play key rather than as the plain tag, and
			// the recycle branch below must read it back with the same key.
			convertView.setTag(R.id.rl_play, holder);
			
			// Listeners are attached only when a row is inflated; they carry no item data
			// themselves and rely on the tags rebound further down on each call.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mFragment != null){
						mFragment.onRingListPlayClick(view);
					}
				}
			});
			
			holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mFragment != null){
						mFragment.onRingDownLoadClick(view);
					}
				}
			});
			
			holder.mDelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mFragment != null){
						mFragment.onRingDeleteClick(v);
					}
				}
			});

		}else{
			holder = (ViewHolder) convertView.getTag(R.id.rl_play);
		}

		// Visibility is set on both branches so a recycled row never keeps the delete button from
		// an earlier bind; it shows only when the inherited mType is 2.
		if (mType == 2){
			holder.mDelBtn.setVisibility(View.VISIBLE);
		}else{
			holder.mDelBtn.setVisibility(View.GONE);
		}
		
		Map<String, Object> map = mDataList.get(position);
		holder.ringName.setText((String) map.get("ringName"));
		holder.ringTime.setText(getRingTime((String) map.get("ringTime")));
		holder.ringSize.setText((String) map.get("ringSize"));
		// The whole item map rides on the size view so handlers can reach every field of the row.
		holder.ringSize.setTag(map);

		// The row itself is the view passed to the play handler, so it carries ringUrl under the
		// name_tv key and the position under the time_tv key.
		convertView.setTag(R.id.name_tv, map.get("ringUrl"));
		convertView.setTag(R.id.time_tv, position);

		// The download button holds ringUrl both as its plain tag and under its own id, and
		// downUrl under the size_tv key.
		holder.downloadBtn.setTag(map.get("ringUrl"));
		holder.downloadBtn.setTag(R.id.ring_item_download_btn, map.get("ringUrl"));
		holder.downloadBtn.setTag(R.id.size_tv, map.get("downUrl"));

		// 设置状态内容
		setRingDownloadBtn((Byte) map.get("ringState"), holder.downloadBtn);

		return convertView;
	}

	@Override
	public View getView(int position, int page, View convertView, ViewGroup parent) {
		if (position >= this.getCount()) {
			return null;
		}
		return getView(position, convertView, parent);
	}

	/**
	 * The last state applied is cached on the button under the R.id.rl_play_area key, and a bind
	 * with the same state returns early. State 1 shows the set text with the open icon; every
	 * other value, including 0, 2 and 3, shows the download text and icon.
	 */
	public static void setRingDownloadBtn(byte curState, DownloadButton ringDownloadBtn) {

		Object obj = ringDownloadBtn.getTag(R.id.rl_play_area);
		if (obj instanceof Byte && ((Byte) obj).byteValue() == curState) {
			return;
		}

		ringDownloadBtn.setTag(R.id.rl_play_area, Byte.valueOf(curState));

		switch (curState) {
		case 1:
			ringDownloadBtn.setRightText(R.string.ring_set);
			ringDownloadBtn.setLeftResource(R.drawable.btn_open_icon);
			break;
		case 2:
		case 0:
		case 3:
		default:
			ringDownloadBtn.setRightText(R.string.ring_download);
			ringDownloadBtn.setLeftResource(R.drawable.btn_download_icon);
			break;
		}

	}

	/**
	 * Renders a seconds count as "00:SS" plus "s". For example, "7" gives "00:07s" and "45" gives
	 * "00:45s". Empty, null or non-digit input such as "1:30" keeps the default and gives
	 * "00:00s".
	 */
	public static String getRingTime(String ringTime) {
		String mTimeStr = "00:00";
		if (TextUtils.isEmpty(ringTime)) {
			return mTimeStr + "s";
		}

		// Trimming comes before the digit check, so " 12 " still gives "00:12s".
		ringTime = ringTime.trim();
		if (TextUtils.isDigitsOnly(ringTime)) {
			int tempTime = Integer.parseInt(ringTime);
			// Values of 10 and up are written as they are; 0 to 9 get a leading zero.
			if (tempTime > 9) {
				mTimeStr = "00:" + tempTime;
			} else {
				mTimeStr = "00:0" + tempTime;
			}

		}

		return mTimeStr + "s";
	}
	
	/**
	 * One listener is shared by the phone, SMS, alarm-clock and contacts buttons, and the fragment
	 * tells them apart by the view it receives.
	 */
	private View.OnClickListener mOnSetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mFragment != null){
				mFragment.onRingSetClick(v);
			}
		}
	};

	/**
	 * Child views of one ringtone row, looked up once when the row is inflated.
	 */
	public static class ViewHolder {
		public TextView rank;
		public TextView ringName;
		public TextView ringTime;
		public TextView ringSize;
		public DownloadButton downloadBtn;
		public RelativeLayout playArea;
		public ImageView playLayer;
		public ImageView playActionBg;
		public ImageView playAction;
		public ImageView playActionLoading;
		public View mSetLayout;
		public TextView mSetPhone;
		public TextView mSetSMS;
		public TextView mSetClock;
		public TextView mSetContacts;
		public Button mDelBtn;
	}
}
