/*
 * Pager adapter that decodes all five guide images when it is built and hands each position its
 * bitmap, flagging the final page so that its fragment shows the open button. The bitmaps stay
 * owned here until destory recycles them.
 */
package com.yw.store.guide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.yw.store.R;

import java.io.IOException;
import java.io.InputStream;

public class GuideImageAdapter extends FragmentPagerAdapter{
	private static final int[] mArrayRes = {R.drawable.app_guide_1,R.drawable.app_guide_2,R.drawable.app_guide_3,R.drawable.app_guide_4,
			R.drawable.app_guide_5};
	private static final int COUNT = mArrayRes.length;
	private Bitmap[] mBitmaps = new Bitmap[COUNT];
	
	public GuideImageAdapter(FragmentManager fm,FragmentActivity mActivity) {
		super(fm);
		for(int  i=0;i < COUNT; i++ ){  
			InputStream is = mActivity.getResources().openRawResource(mArrayRes[i]);  
			BitmapFactory.Options options = new BitmapFactory.Options();  
			options.inJustDecodeBounds = false;
			// Decodes at half width and half height, a quarter of the pixels: a 1080x1920 image
			// becomes 540x960.
			options.inSampleSize = 2;
			mBitmaps[i] = BitmapFactory.decodeStream(is,null,options);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
        }  
	}

	@Override
	public Fragment getItem(int position) {
		boolean isLast = false;
		if(position ==  (COUNT-1)){
			isLast = true;
		}
		return GuideImageFragment.getInstance(mBitmaps[position],isLast,position);
	}

	@Override
	public int getCount() {
		return COUNT;
	}

	@Override
	public long getItemId(int position) {
		// Ids run from 10000 to 10004, one per page, and stay fixed for each position.
		return position + 10000;
	}
	
	public void destory(){
		for(int i=0;i<COUNT;i++){
			// Recycles each bitmap once and clears its slot. Call this only when no fragment still
			// displays them.
			if(!mBitmaps[i].isRecycled()){
				mBitmaps[i].recycle();
				mBitmaps[i] = null;
			}
		}
	}

}
