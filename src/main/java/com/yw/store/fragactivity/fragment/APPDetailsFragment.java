/*
 * Shows the details section of an app page: version, category, developer, update time, an
 * expandable description and a single row of screenshots. getInstance stores a data map, and
 * initRes parses the app and category ids from it. processLoading fills the shared mInfo request
 * and asks the HTTP manager for detail data with this fragment's handler. completeLoading then
 * fills the views from the returned YWDetailDataInfo and hands off to the superclass.
 * initOnCreated looks views up in mContentView, which onCreateView must have inflated first.
 * Tapping a screenshot passes the URL list and position to the hosting AppDetailsActivity.
 */
package com.yw.store.fragactivity.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragactivity.AppDetailsActivity;
import com.yw.store.fragment.CommonAppFragment;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.service.http.runnable.YWDetailDataInfo;
import com.yw.store.ui.YWFlipLinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class APPDetailsFragment extends CommonAppFragment implements AdapterView.OnItemClickListener {
    private View mContentView;

    /**
     * Detail arguments from getInstance; initRes reads "appId", "appBundleId" and "appCategoryId"
     * from it, each as a String.
     */
    private Map<String, Object> mData;

    protected Bitmap mBitmapIcon;

    protected int mAppId = 0;

    protected String mAppDurl = null;

    /**
     * Set to 2 by initRes and sent as the request's keytype.
     */
    private byte mAppType;

    /**
     * Stays -1 when the map has no category id; processLoading narrows it to short.
     */
    private int mAppCategoryId = -1;

    // 图片展示GridView
    protected GridView mDetailsGallery;

    // 图片信息URL列表
    protected List<String> mDetailsImageUrlList;

    // 应用明细数据组件
    protected TextView mDetailsCategory, mDetailsVersion, mDetailsDescription,
            mDetailsSeller, mDetailsLanguage, mDetailsUpdateTime;

    /**
     * First taken from the data map, then replaced by the server's bundle id in completeLoading.
     */
    protected String mPackageName;

    private View mDetailsDescIndicate;
    protected YWFlipLinearLayout mDetailsDescLayout;

    public APPDetailsFragment() {
        // Created here so that completeLoading can append screenshot URLs without a null check.
        mDetailsImageUrlList = new ArrayList<String>();
    }
    
    public static APPDetailsFragment getInstance(Map<String, Object> data){
        APPDetailsFragment fragment = new APPDetailsFragment();
        // The map reference is stored as given; nothing reads it until initRes.
        fragment.mData = data;
        return fragment;
    }

    @Override
    public void initOnCreated() {
        mDetailsVersion = (TextView) mContentView
                .findViewById(R.id.detail_version);
        mDetailsCategory = (TextView) mContentView
                .findViewById(R.id.details_category);
        mDetailsDescription = (TextView) mContentView
                .findViewById(R.id.details_description);
        mDetailsSeller = (TextView) mContentView
                .findViewById(R.id.detail_developer);
        mDetailsGallery = (GridView) mContentView
                .findViewById(R.id.details_image_gallery);
        mDetailsUpdateTime = (TextView) mContentView
                .findViewById(R.id.detail_update_time);
        mDetailsDescLayout = (YWFlipLinearLayout) mContentView
                .findViewById(R.id.details_hide_layout);

        mDetailsDescIndicate = mContentView.findViewById(R.id.details_description_indicate);
        // Both the indicator and the description layout route to onFilpClick, which resolves the
        // flip layout itself.
        mDetailsDescIndicate.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onFilpClick(v);
            }
        });
        mDetailsDescLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onFilpClick(v);
            }
        });
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args){
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container. The view is kept for later lookups.
        mContentView = inflater.inflate(R.layout.app_details_desc_frame, null);
        return mContentView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending image load on every gallery cell, so the loader stops targeting
        // views of a destroyed fragment.
        ViewGroup parent = mDetailsGallery;
        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                YWHttpManager.getInstance().getImageLoader()
                        .cancelDisplayTask((ImageView) parent.getChildAt(i));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ((AppDetailsActivity)getActivity()).onImagesClick(mDetailsImageUrlList, position);
    }
    

    @Override
    public void initRes() {
        // parseInt throws if appId is absent or not numeric, whereas the category id is optional
        // and only parsed when non-empty.
        mAppId = Integer.parseInt((String) mData.get("appId"));
        mPackageName = (String) mData.get("appBundleId");
        String catId = (String) mData.get("appCategoryId");
        if (!TextUtils.isEmpty(catId)) {
            mAppCategoryId = Integer.parseInt(catId);
        }
        mAppType = 2;
    }

    @Override
    public void processMessage(Message msg) {
    }

    @Override
    public void processLoading(YWViewInfo info) {
        // mInfo is the superclass's request object; these fields select the app, type and category
        // for the detail query.
        mInfo.appId = mAppId;
        mInfo.keytype = mAppType;
        mInfo.catedoryid = (short) mAppCategoryId;
        mInfo.tag = 4;
        // getHandler() is passed so the response can be posted back to this fragment.
        YWHttpManager.getInstance().getDetailDataFromHttp(mInfo, getHandler(), null);
        
    }
    
    @Override
    protected void completeLoading(Object object){
        YWViewInfo info = (YWViewInfo) object;
        YWDetailDataInfo data = (YWDetailDataInfo) info.data;

        // 应用版本
        String versionStr = data.appVersion;
        // An empty version or developer name leaves whatever text the layout already holds.
        if (versionStr.length() > 0) {
            mDetailsVersion.setText(versionStr);
        }

        // 应用分类
        mDetailsCategory.setText(data.appCategoryName);

        // 更新日期
        mDetailsUpdateTime.setText(data.appUpdateTime);

        // 应用开发者名称
        String seller = data.appSeller;
        if (seller.length() > 0) {
            mDetailsSeller.setText(seller);
        }

        // 应用描述
        String text = data.appDescription;
        // The indicator is first shown, then after 500 ms it is hidden unless the flip layout
        // reports that it needs it. The delay lets the description be laid out before the layout
        // is asked.
        if (text != null && text.length() != 0) {
            mDetailsDescription.setText(text);
            ViewGroup descParent = (ViewGroup) mDetailsDescription.getParent().getParent();
            final View indicate = descParent.findViewById(R.id.details_description_indicate);
            indicate.setVisibility(View.VISIBLE);
            
            mHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    if (!((YWFlipLinearLayout) mDetailsDescription.getParent()).isIndicateVisiable()) {
                        indicate.setVisibility(View.INVISIBLE);
                    }
                    
                }
            }, 500L);
            
        }

        // 相关截图的sUrl
        String screenShotUrl = data.appScreenShotUrl;

        YWLogger.i("Details", "screenShotUrl:" + screenShotUrl);
        // With no screenshot data, the gallery's great-grandparent is hidden, removing the whole
        // screenshot section.
        if (screenShotUrl == null || screenShotUrl.length() == 0) {
            ((View) mDetailsGallery.getParent().getParent().getParent())
                    .setVisibility(View.GONE);
        } else {
            // The value is a base URL, then '!', then file names separated by newlines. For
            // example, "base/!a.jpg\nb.jpg" gives the base "base/" and the list "base/a.jpg",
            // "base/b.jpg".
            int start = screenShotUrl.indexOf('!');
            String baseUrl = screenShotUrl.substring(0, start);
            screenShotUrl = screenShotUrl.substring(start + 1);
            String[] array = screenShotUrl.split("\n");
            if (array != null && array.length > 0) {
                // 组装图片URL
                for (int i = 0; i < array.length; i++) {
                    mDetailsImageUrlList.add(baseUrl + array[i]);
                }
                int space = (int) getResources().getDimension(
                        R.dimen.pp_detail_space_five);
                int width = (int) getResources().getDimension(
                        R.dimen.pp_detail_width_one_pic);
                // 设置好具体图片组装位置的相关属性
                LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(array.length
                        * (width + space) - space,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                mDetailsGallery.setLayoutParams(rl);

                mDetailsGallery.setColumnWidth(width);
                mDetailsGallery.setHorizontalSpacing(space);
                // With no stretching and one column per image, every screenshot sits in a single
                // row of fixed-width cells.
                mDetailsGallery.setStretchMode(GridView.NO_STRETCH);
                mDetailsGallery.setNumColumns(array.length);

                String postFix = data.postFix;
                // The adapter copies the URL list into its own list when it is built.
                mDetailsGallery.setAdapter(new PPGalleryAdapter(
                        mDetailsImageUrlList, ""));
                mDetailsGallery.setOnItemClickListener(this);
                
            } else {
                ((View) mDetailsGallery.getParent().getParent().getParent())
                        .setVisibility(View.GONE);
            }
        }

        // 应用包名
        mPackageName = data.appBundleId;

        // 应用下载URL
        mAppDurl = data.appDUrl;
        // The superclass is called only after every view above has been filled.
        super.completeLoading(object);
    }

    /**
     * 展开/收起应用描述，收起失败时隐藏指示图标
     * 
     * @param view
     */
    public void onFilpClick(View view) {
        // A click on the indicator is redirected to the flip layout, since only that layout can
        // start a flip.
        if(!(view instanceof YWFlipLinearLayout)){
            view = mContentView.findViewById(R.id.details_hide_layout);
        }
       // When startFlip returns false, the indicator is hidden instead of flipping.
       boolean isIndicateVisiable = ((YWFlipLinearLayout) view).startFlip(mFlipEndListener);
       if(!isIndicateVisiable){
           ((View)getView().findViewById(R.id.details_description_indicate)).setVisibility(View.INVISIBLE);
       }
    }
    
    private YWFlipLinearLayout.onFlipEndListener mFlipEndListener = new YWFlipLinearLayout.onFlipEndListener() {
        
        @Override
        public void onFlipEnd(YWFlipLinearLayout view, boolean isSelected) {
            // The indicator's selected state mirrors the flip result, so its selector drawable
            // follows the expanded or collapsed state.
            mDetailsDescIndicate.setSelected(isSelected);
        }
    };

    /**
     * Serves one fixed-size ImageView per screenshot URL from its own copy of the list.
     */
    class PPGalleryAdapter extends BaseAdapter {
        public PPGalleryAdapter(List<String> imageUrlList, String proFix) {

            int size = imageUrlList.size();
            mImageUrlList = new ArrayList<String>(size);
            String url;
            for (int i = 0; i < size; i++) {
                url = imageUrlList.get(i);
                // 获取服务端返回的截屏图片信息
                mImageUrlList.add(url);
                YWLogger.d("Details", "Url after:" + mImageUrlList.get(i));
            }
        }

        /** 默认提示图片 */
        private Drawable mDefaultDrawable;

        /** 截屏图片完整URL信息 */
        private List<String> mImageUrlList;

        @Override
        public int getCount() {
            return mImageUrlList.size();
        }

        @Override
        public Object getItem(int position) {
            return mImageUrlList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            YWLogger.i("Details", "getItemView position:" + position + ",convertView:" + convertView);
            ImageView image = null;
            if (convertView == null) {
                image = new ImageView(getActivity());
                image.setLayoutParams(new AbsListView.LayoutParams(
                        (int) getResources().getDimension(
                                R.dimen.pp_detail_width_one_pic), (int) getResources()
                                .getDimension(R.dimen.pp_detail_height_one_pic)));
                // The first new cell loads the default image resource and caches the resulting
                // Drawable; later cells reuse that same Drawable instance.
                if (mDefaultDrawable == null) {
                    image.setBackgroundResource(R.drawable.load_default_img);
                    mDefaultDrawable = image.getBackground();
                } else {
                    image.setBackgroundDrawable(mDefaultDrawable);
                }

                // 获取图片内容
                YWHttpManager.getInstance().getImageLoader()
                        .loadDrawableNoDisc(mImageUrlList.get(position), image, null, mHandler);
            } else {
                // A recycled cell is returned as it is, and no new load is started for it.
                image = (ImageView) convertView;
            }
            return image;
        }
    }
}
