/*
 * Builds a fixed carousel of recommended-app pages for a JazzyViewPager. The fragment constructor
 * inflates one page per data map up front, fills name, size and version text, starts the logo and
 * banner image loads with the given Handler, and routes down-button and tool-area clicks to this
 * adapter's onClick, which forwards them to the MainRecommendFragment. instantiateItem then reuses
 * those prebuilt views instead of inflating, moves each into the pager container and registers it
 * with the JazzyViewPager for its position.
 */
package com.yw.store.fragment.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.yw.store.R;
import com.yw.store.fragment.MainRecommendFragment;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommendViewPagerAdapter extends PagerAdapter implements View.OnClickListener {
 
    private int imagewidth;
    private Context context;
    private Handler mHandler;
    private List<Map<String, Object>> data;
    /**
     * Prebuilt page views, index for index with the data list; instantiateItem returns these same
     * objects.
     */
    public List<View> mADList;
    /**
     * Fixed at data.size() during construction, so later changes to the data list do not change
     * the page count.
     */
    private int mCount = 0;
    private MainRecommendFragment mFragment;
    private JazzyViewPager jazzyViewPager;
    ScaleAnimation scaleAnimation = null;
    
    /**
     * Sets only the context; mADList, mFragment and jazzyViewPager stay null, so instantiateItem
     * and onClick need the fragment constructor.
     */
    public RecommendViewPagerAdapter(Context context) {
        this.context = context;
    }

    public RecommendViewPagerAdapter(MainRecommendFragment fragment, 
            List<Map<String, Object>> data, Handler handler, JazzyViewPager jazzyViewPager) {
        context = fragment.getActivity();
        mFragment = fragment;
        mHandler = handler;
        this.mCount = data.size();
        this.data = data;
        this.jazzyViewPager = jazzyViewPager;
        mADList = new ArrayList<View>(this.mCount);
        mFlags = new byte[this.mCount];
        LayoutInflater inflater = LayoutInflater.from(context);
        for(int i = 0; i < this.mCount; i++){
            View v =  inflater.inflate(R.layout.recommend_viewpager_fragment,null);
            RoundImageView iv=(RoundImageView)v.findViewById(R.id.fragment_imagview);
            // The banner view carries its whole data map as its tag; instantiateItem reads it back
            // to clear the load_error flag.
            iv.setTag(data.get(i));
             
            TextView title =(TextView)v.findViewById(R.id.fragment_app_name);
            title.setText((String)data.get(i).get("apptitle"));
            
            TextView appsize =(TextView)v.findViewById(R.id.fragment_app_size);
            appsize.setText((String)data.get(i).get("appsoftsize"));
            
            TextView appversions =(TextView)v.findViewById(R.id.fragment_app_versions);
            appversions.setText((String)data.get(i).get("appVersion"));
              
            View downbtn = v.findViewById(R.id.down_button);
            downbtn.setOnClickListener(this);
            
            ImageView appIv =(ImageView)v.findViewById(R.id.icon_recommend);
             
            // Both loads run through the shared loader with the caller's Handler, so images arrive
            // after the constructor returns.
            YWHttpManager.getInstance().getImageLoader().loadDrawable(String.valueOf(data.get(i).get("applogo")), appIv, handler);
            YWHttpManager.getInstance().getImageLoader().loadAD((String)data.get(i).get("app_images"),iv, handler);
            Log.i("imageurl", "" + data.get(i).get("app_images"));
             
            View rl = v.findViewById(R.id.recommend_tool);
            rl.setOnClickListener(this);
            
            mADList.add(v);
            
        }
    }


    public int getCount() {
        return mCount;
    }

    /**
     * Each call attaches a fresh listener on the whole page that opens the fragment's details
     * dialog, replacing any earlier one.
     */
    @Override
    public Object instantiateItem(View adapterView, int position) {    
        View image = mADList.get(position);
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFragment.showDetailsDialog();
            }
        }); 
          
        Map<String, Object> map = (Map<String, Object>) image.findViewById(R.id.fragment_imagview).getTag();
        if(map != null){
            Boolean isError = (Boolean)map.get("load_error");
            // Clearing the flag leaves the map without load_error, so a failed banner is no longer
            // marked as failed once the page comes back.
            if(isError != null && isError ){
                map.remove("load_error");
            }
        }
        
        
        // The prebuilt view may still be attached from an earlier call, and adding a view that
        // already has a parent throws, so it is removed before being added again at index 0.
        ViewGroup vp = ((ViewGroup) adapterView);
        int index = vp.indexOfChild(image);
        if (index >= 0) {
            vp.removeViewAt(index);
        }
        vp.addView(image, 0);
        
        // Jazzy transitions find page views by position, so the mapping is registered every time a
        // page is instantiated.
        jazzyViewPager.setObjectForPosition(image, position);
        return image;
    }
        
    @Override  
    public void destroyItem(View adapterView, int position, Object view) {
        ((ViewPager) adapterView).removeView((View) view);
    } 

    @Override  
    public boolean isViewFromObject(View view, Object obj) {  
        // The page object returned by instantiateItem is the view itself, so identity is the
        // match.
        return view == obj;  
    }   
      
    @Override  
    public float getPageWidth(int position) {  
        // Each page takes the full pager width.
        return(1f);  
    }        
    
    private byte[] mFlags;
    
    public void onClick(View arg0) {
        switch(arg0.getId()){
        case R.id.down_button:
            // Walks two levels up from the button to the page layout to find its logo ImageView,
            // which is what onDownClick receives; this relies on the button sitting exactly two
            // levels below a view that contains icon_recommend.
            View btnview = (View)(arg0.getParent().getParent());
            View v =btnview.findViewById(R.id.icon_recommend);
           
            mFragment.onDownClick(v);  
            break;
        case R.id.recommend_tool:
            mFragment.onToolClick(arg0);
            break;
               
        }
    }
 
}
