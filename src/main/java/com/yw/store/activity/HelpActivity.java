/*
 * Builds a help list from paired question and answer string resources, one inflated HelpItemLayout
 * per pair, and flips an item's answer panel on click. Each answer panel is expected to come right
 * after its header in the same parent, which both onFilpClick and the flip-end listener rely on.
 */
package com.yw.store.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yw.store.R;
import com.yw.store.ui.HelpItemLayout;
import com.yw.store.ui.YWFlipLinearLayout;
import com.yw.store.ui.YWFlipLinearLayout.onFlipEndListener;

public class HelpActivity extends ExtraBaseActivity {

	private int[] mAnswersRes = { R.string.help_answer_1,
			R.string.help_answer_2 };
	private int[] mQuestionsRes = { R.string.help_question_1,
			R.string.help_question_2 };

	private HelpItemLayout[] mLayoutItems;
	private LinearLayout mContainerLayout;

	public HelpActivity() {
		super(R.layout.extra_help);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentTitle(R.string.help);
		init();
	}

	@Override
	public void back() {
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * 初始化
	 */
	private void init() {
		mContainerLayout = (LinearLayout) findViewById(R.id.help_container);
		// The count comes from mAnswersRes, so mQuestionsRes needs at least as many entries.
		int count = mAnswersRes.length;
		mLayoutItems = new HelpItemLayout[count];
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < count; i++) {
			mLayoutItems[i] = (HelpItemLayout) inflater.inflate(
					R.layout.extra_help_item, null);
			mLayoutItems[i].setTitle(mQuestionsRes[i]);
			mLayoutItems[i].setDesc(mAnswersRes[i]);
			mContainerLayout.addView(mLayoutItems[i]);
		}
	}

	private onFlipEndListener mFlipEndListener = new onFlipEndListener() {

		@Override
		public void onFlipEnd(YWFlipLinearLayout view, boolean isSelected) {
			ViewGroup parentLayout = (ViewGroup) view.getParent();
			// The header just before the flipped view gets the flip state, as does the header's
			// second child, the indicator.
			int index = parentLayout.indexOfChild(view);
			ViewGroup indicateLayout = (ViewGroup) parentLayout
					.getChildAt(index - 1);
			View indicate = indicateLayout.getChildAt(1);
			indicateLayout.setSelected(isSelected);
			indicate.setSelected(isSelected);
		}
	};

	public void onFilpClick(View view) {
		// A click on the panel flips it directly. A click on a view inside a header goes up to the
		// header's parent and flips the child right after the header, so a header at index 2 gives
		// the panel at index 3.
		YWFlipLinearLayout flipLinearLayout = view instanceof YWFlipLinearLayout ? (YWFlipLinearLayout) view
				: (YWFlipLinearLayout) ((ViewGroup) view.getParent()
						.getParent())
						.getChildAt(((ViewGroup) view.getParent().getParent())
								.indexOfChild((View) view.getParent()) + 1);
		flipLinearLayout.startFlip(mFlipEndListener);
	}
}
