/*
 * One guide page. It shows the bitmap passed to getInstance and a slogan on the middle pages. On
 * the last page it adds a button that records the guide as seen through the host
 * GuideFragmentActivity and opens MainTabActivity. Page state lives in plain fields that
 * getInstance sets, and onActivityCreated fills the views from those fields.
 */
package com.yw.store.guide;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.yw.store.MainTabActivity;
import com.yw.store.R;
import com.yw.store.utils.SwitchActivity;

public class GuideImageFragment extends Fragment  {
	/**
	 * Slogans for the pages between the first and the last; entry i belongs to position i+1.
	 */
	private static final int[] mArrayRes = {R.drawable.guide_slogan_2,R.drawable.guide_slogan_3,R.drawable.guide_slogan_4};
	private Bitmap mBitmap;
	private ImageView mBackGround;
	private ImageView mSlogan;
	private Button mOpenButton;
	private boolean isLast;
	private int mPosition;
	public static GuideImageFragment getInstance(Bitmap bitmap,boolean isLast,int position ){
		GuideImageFragment faragment = new GuideImageFragment();
		faragment.mBitmap = bitmap;
		faragment.isLast = isLast;
		faragment.mPosition = position;
		return faragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.guide_item_imag, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		mBackGround = (ImageView) getView().findViewById(R.id.guide_imageview);
		mOpenButton = (Button) getView().findViewById(R.id.open_app_btn);
		mSlogan = (ImageView) getView().findViewById(R.id.guide_slogan_imageview);
		// With five pages, positions 1, 2 and 3 show slogans 0, 1 and 2. Positions 0 and 4 hide
		// the slogan but keep its layout space.
		if(mPosition != 0 && !isLast){
			mSlogan.setVisibility(View.VISIBLE);
			mSlogan.setImageResource(mArrayRes[mPosition-1]);
		}else{
			mSlogan.setVisibility(View.INVISIBLE);
		}
		if(isLast){
			mOpenButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((GuideFragmentActivity)getActivity()).setGuided();
			        SwitchActivity.startSecondLevelActivity(getActivity(), MainTabActivity.class);
				}
			});
		}else{
			// GONE rather than INVISIBLE, so the button takes no space on earlier pages.
			mOpenButton.setVisibility(View.GONE);
		}
		mBackGround.setImageBitmap(mBitmap); 		
	}
	
	@Override
	 public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}
}
