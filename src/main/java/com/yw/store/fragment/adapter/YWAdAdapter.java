/*
 * Shows ad images in a ViewPager. It builds one clickable ImageView per ad map up front and reuses
 * those views for every page. With more than three ads the page count is multiplied so that
 * swiping wraps around, and each page maps back to a view by its position modulo the ad count.
 * instantiateItem and destroyItem share mFlags so that a view moved to a new page is not removed
 * when its old page is destroyed.
 */
package com.yw.store.fragment.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yw.store.R;
import com.yw.store.service.http.YWHttpManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 广告推荐adapter
 *
 */
public class YWAdAdapter extends PagerAdapter{
	/**
	 * Holds one entry per ad. A value of 1 means instantiateItem detached and re-added that view,
	 * so the next destroyItem for the slot must leave it in place.
	 */
	private byte[] mFlags;
	private int mCount = 0;
	private Handler mHandler;
	public List<View> mADList;

	public YWAdAdapter(Context context, View.OnClickListener ls, List<Map<String, Object>> adList, Handler handler){
		mHandler = handler;
		mCount = adList.size();
		mADList = new ArrayList<View>(mCount);
		mFlags = new byte[mCount];
		LayoutInflater inflater = LayoutInflater.from(context);
        ImageView imgview = null ;
       Drawable bg = null ;
       Map<String , Object > info = null ;
		for(int i=0;i<mCount;i++){
			info = adList.get(i);
            imgview= (ImageView) inflater.inflate(R.layout.ad_imageview, null);
            // Only the first view loads the default background, and every later view gets that
            // same Drawable object.
            if( bg==null ){
                imgview.setBackgroundResource(R.drawable.default_ad_img);
                bg = imgview.getBackground() ;
            }else{
                imgview.setBackgroundDrawable(bg);
            }
			imgview.setTag(info);
			imgview.setOnClickListener(ls);
			YWHttpManager.getInstance().getImageLoader().loadAD((String)info.get("adImageUrl"), imgview, handler);
			mADList.add(imgview);
		}
	}

	@Override
	public int getCount() {
		// For example, 5 ads give 150 pages, and page 7 shows view 7 % 5 = 2. With three or fewer
		// ads, each ad shows once and there is no wrapping.
		return mCount <=3 ? mCount : (mCount*30);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View imgview = mADList.get(position%mCount);
		// reload the image if its previous load failed
		Map<String,Object> info = (Map<String,Object>)imgview.getTag();
    	// The "load_error" entry is removed before the retry, so another reload happens only after
    	// a new failure flag is set.
    	if(info != null){
            Boolean flag = (Boolean)info.get("load_error");
            if(flag != null && flag){
                info.remove("load_error");
            	YWHttpManager.getInstance().getImageLoader().loadAD((String)info.get("adImageUrl"), (ImageView) imgview, mHandler);
            }
        }
		ViewGroup vp = (ViewGroup) container; 
		int idx = vp.indexOfChild(imgview);
		// A view can be requested for a new page while it is still attached for an old one, and a
		// view can have only one parent, so it is detached first and its slot is flagged.
		if(idx >=0) {
			vp.removeViewAt(idx);
			mFlags[position%mCount] = 1;
			}
		vp.addView(imgview, 0);
		return imgview;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Clears the flag and skips removal, because the view is now shown for the newer page.
		if(mFlags[position%mCount]==1){
			mFlags[position%mCount]=0;
			return;
		}else{
			((ViewPager) container).removeView((View) object);
		}
	}
	
}
