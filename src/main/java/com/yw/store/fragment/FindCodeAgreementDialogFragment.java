/*
 * Dialog fragment that shows the find-code agreement layout without a frame, using the
 * fragment_dialog style. newInstance only constructs it and passes no arguments. The style must be
 * set in onCreate, before the dialog is built, and onActivityCreated adds nothing beyond the base
 * class.
 */
package com.yw.store.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yw.store.R;
import com.yw.store.dialogfragment.BaseDialogFragment;

public class FindCodeAgreementDialogFragment extends BaseDialogFragment {

	/**
	 * New instance.
	 * 
	 * @return the find code agreement dialog fragment
	 */
	public static FindCodeAgreementDialogFragment newInstance() {
		FindCodeAgreementDialogFragment f = new FindCodeAgreementDialogFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.fragment_dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_find_code, null);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

}
