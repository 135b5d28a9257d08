/*
 * Feeds a sectioned contact list whose rows show a name, a ringtone, a check box and buttons to
 * switch between a personal and the default ringtone. getView inflates or reuses rows through
 * ViewHolder and stores each row's ContactsSortModel as the tag of its content layout. The shared
 * click and check listeners read that tag back to update the model, so changes survive row
 * recycling. Sections are keyed by the first character of each model's sort letters. The list
 * should be sorted, e.g. with PinyinComparator, so each section's rows are contiguous and only the
 * first row carries the header.
 */
package com.yw.store.ringhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class YWContactsRingAdapter extends BaseAdapter implements
		SectionIndexer {
	public List<ContactsSortModel> mDataList = null;
	private Context mContext;

	public YWContactsRingAdapter(Context mContext,
			List<ContactsSortModel> mDataList) {
		super();
		this.mContext = mContext;
		this.mDataList = mDataList;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    /**
     * The button's parent must be contact_item_content, whose tag is the model, and that layout's
     * parent must be the row root, whose tag is the ViewHolder. Otherwise the casts or tag reads
     * fail.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RelativeLayout rarentview = (RelativeLayout) v.getParent();
            View allView = (View) rarentview.getParent();
            ViewHolder holder = (ViewHolder) allView.getTag();
            ContactsSortModel mContent = (ContactsSortModel) rarentview
                    .getTag();
            switch (v.getId()) {
            // Reverts to the personal ringtone: the model flag is cleared, the default button is
            // offered again and the stored ring name is shown.
            case R.id.contact_item_personring:

                mContent.isChangeDefault = false;
                holder.setPersonRingBtn.setVisibility(View.INVISIBLE);
                holder.setDefaultRingBtn.setVisibility(View.VISIBLE);
                holder.ringName.setText(mContent.ringName);
                break;
            // Switches to the default ringtone in the model only. Only the flag and the label
            // change here, so the choice is applied wherever isChangeDefault is read.
            case R.id.contact_item_defaultring:
                mContent.isChangeDefault = true;
                holder.setPersonRingBtn.setVisibility(View.VISIBLE);
                holder.setDefaultRingBtn.setVisibility(View.INVISIBLE);
                holder.ringName.setText(mContext.getString(R.string.default_ring));
                break;
            default:
                break;
            }
        }
    };
    
	/**
	 * Writes the check state into the row's model, which getSections callers and later getView
	 * calls read back.
	 */
	private CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			RelativeLayout rarentview = (RelativeLayout) buttonView.getParent();
			ContactsSortModel mContent = (ContactsSortModel) rarentview.getTag();
			mContent.isSelected = isChecked;
		}
	};

	static final class ViewHolder {
		TextView tvTitle;
		TextView headerLetter;
		TextView ringName;
		Button setPersonRingBtn;
		Button setDefaultRingBtn;
		RelativeLayout contentLayout;
		CheckBox isCheck;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final ContactsSortModel mContent = mDataList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.ring_listitem_contact, null);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.contact_item_name);
			viewHolder.headerLetter = (TextView) convertView
					.findViewById(R.id.contact_item_alpha);
			viewHolder.ringName = (TextView) convertView
					.findViewById(R.id.contact_item_ring);
			viewHolder.setPersonRingBtn = (Button) convertView
					.findViewById(R.id.contact_item_personring);
			viewHolder.setDefaultRingBtn = (Button) convertView
					.findViewById(R.id.contact_item_defaultring);
			
			viewHolder.contentLayout = (RelativeLayout) convertView
					.findViewById(R.id.contact_item_content);
			 viewHolder.isCheck = (CheckBox) convertView.findViewById(R.id.contact_item_check);
			convertView.setTag(viewHolder);
			viewHolder.setPersonRingBtn.setOnClickListener(mListener);
			viewHolder.setDefaultRingBtn.setOnClickListener(mListener);
			viewHolder.isCheck.setOnCheckedChangeListener(mCheckListener);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The default-ring button is offered only to contacts that already use a personal
		// ringtone. isChangeDefault below may override this visibility.
		if (mContent.isUserSet) {
			//已经使用用户设置的个人铃声
			viewHolder.setDefaultRingBtn.setVisibility(View.VISIBLE);
			viewHolder.setPersonRingBtn.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.setDefaultRingBtn.setVisibility(View.INVISIBLE);
			viewHolder.setPersonRingBtn.setVisibility(View.INVISIBLE);
		}

		// A header appears only on the first row of a section. For example, with sort letters A,
		// A, B, position 1 has section 65 but getPositionForSection(65) returns 0, so its header
		// is hidden.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.headerLetter.setVisibility(View.VISIBLE);
			// The "!" section gets a text label from resources instead of the raw key.
			if (mContent.getSortLetters().equals("!")) {
			    viewHolder.headerLetter.setText(mContext.getString(R.string.had_set_ring_contact));
			}else{
			    viewHolder.headerLetter.setText(mContent.getSortLetters());
			}
		} else {
			viewHolder.headerLetter.setVisibility(View.GONE);
		}
		if (mContent.isChangeDefault) {
			viewHolder.setPersonRingBtn.setVisibility(View.VISIBLE);
			viewHolder.setDefaultRingBtn.setVisibility(View.INVISIBLE);
			viewHolder.ringName.setText(mContext.getString(R.string.default_ring));
		} else {
			// Shows the contact's ring name after StringUtils.clearMediaPostfix.
			viewHolder.ringName.setText(StringUtils.clearMediaPostfix(mDataList
					.get(position).ringName));
		}
		viewHolder.tvTitle.setText(this.mDataList.get(position).getName());
		// The tag is updated before setChecked, so a callback that setChecked fires writes to this
		// row's model rather than to the model the recycled view showed before.
		viewHolder.contentLayout.setTag(mContent);
		viewHolder.isCheck.setChecked(mContent.isSelected);
		return convertView;
	}

	public List<ContactsSortModel> getDataList() {
		return mDataList;
	}

	public void setDataList(List<ContactsSortModel> mDataList) {
		this.mDataList = null;
		this.mDataList = mDataList;
		// Triggers a redraw so the list shows the new data.
		notifyDataSetChanged();
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {
		// Linear scan for the first row whose upper-cased first sort character equals the section
		// code. It returns -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mDataList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the character code of the first sort character, e.g. "B" gives 66. An empty sort
		// string would throw StringIndexOutOfBoundsException.
		return mDataList.get(position).getSortLetters().charAt(0);
	}

	@Override
	public Object[] getSections() {
		// Collects the distinct sort strings in first-seen order. The contains check makes this
		// quadratic in the list size.
		ArrayList<String> array = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			ContactsSortModel mContent = mDataList.get(i);
			String letter = mContent.getSortLetters();
			if (!array.contains(letter)) {
				array.add(letter);
			}
		}
		return array.toArray();
	}
}
