/*
 * Binds a list of app maps to list rows, each showing an icon, name, size, download count,
 * description, rank and a download button whose label follows the app's state byte. Rows come from
 * the app_list_item layout with a ViewHolder as the row tag. The row map, download URL, app id and
 * other values are also stored as view tags, so the click handlers in the owning BaseFragment can
 * read them. setAppDownloadContent caches the drawn state on the button and redraws it only on a
 * change. updateAppDownloadContent first writes the new state into the row map so that later binds
 * show it. initDataList must run before getCount or getView, which read the list directly.
 */
package com.yw.store.fragment.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.base.YWBaseImageCache;
import com.yw.store.base.YWLogger;
import com.yw.store.fragment.BaseFragment;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.utils.StringUtils;
import com.yw.store.widget.DownloadButton;

import java.util.List;
import java.util.Map;

/**
 * 应用列表Adapter
 *
 */
public class YWAppListAdapter extends BaseAdapter {

    /**
     * Sets the rows per page; the paged getView numbers rows as page*20+position+1.
     */
    protected final static byte PAGE_BASE_NUM = 20 ;
    public final static byte WP_BASE_NUM = 8 ;
    public final static byte RING_ITEM_BASE_NUM = 2 ;
    public final static byte WP_ITEM_BASE_NUM = 2 ;
    protected final static byte SORT_ITEM_BASE_NUM = 2 ;
    protected Handler mHandler ;  //回调handler
    /**
     * Is the caller's own list, not a copy, so removeObject and clearList change that same list.
     */
    public List<Map<String,Object>>  mDataList = null ;
    public int mType = 1;
    public int mListHeight ;
    /**
     * When true, ranks 1 to 3 get no number text; when false, every row shows its number.
     */
    public boolean isRank = false ;
    protected float density ;
    protected int screenWidth ;
    protected  BaseFragment mFragment = null ;
    public Context mContext ;
    public LayoutInflater mInflater = null ;
    /**
     * mFragment stays null unless the fragment is a BaseFragment. The row listeners check for
     * null.
     */
    public YWAppListAdapter(Fragment fragment, Context context){
        mContext = context ;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels ;
        density = context.getResources().getDisplayMetrics().density ;
        mInflater = LayoutInflater.from(context) ;
        if(fragment instanceof BaseFragment){
            mFragment = (BaseFragment)fragment ;
        }

    }
    /**
     * Keeps a reference to the given list without copying it.
     */
    public void initDataList(List<Map<String,Object>> data){
		mDataList = null ;
        mDataList = data ;
    }
    public List<Map<String,Object>> getDataList(){
    	return mDataList;
    }
    public void setType(int type){
        mType = type ;
    }
    public void removeObject(int location){
        mDataList.remove(location) ;
    }
    public void clearList(){
        mDataList.clear() ;
    }

    public void setHandler(Handler handler){
    	mHandler = handler ;
    }
    /**
     * Throws NullPointerException if initDataList has not been called yet.
     */
    public int getCount() {
        return mDataList.size();
    }

    /**
     * Returns no item and an id of 0; row data is read back from the view tags instead.
     */
    public Object getItem(int position) {
        return null;
    }
    public Handler getHandler(){
    	return mHandler;
    }
    public long getItemId(int arg0) {
        return 0;
    }
    //设置List组件在界面中的高度
    public void setListHeight(int listHeight) {
        this.mListHeight = listHeight;
    }
    public int getPageNum(){
    	return PAGE_BASE_NUM ;
    }
    public void reLoadView(View view){
    	
    };
    /**
     * In this paged variant, only a new row (convertView null) is filled in, and a given
     * convertView is returned as it is, still showing what it was built with. Any exception, such
     * as a missing "appState" entry failing to unbox or a ClassCastException, makes it return
     * null.
     */
    public View getView(int position, int page, View convertView, ViewGroup parent){
        if ( position >= getCount() )
            return null ;
        try  {
            if ( convertView == null) {
                ViewHolder holder = new ViewHolder() ;
                convertView = mInflater.inflate(R.layout.app_list_item, null);

                holder.appImage = (ImageView)convertView.findViewById(R.id.app_item_img) ;
                holder.appName = (TextView)convertView.findViewById(R.id.app_item_name) ;
                holder.appSize = (TextView)convertView.findViewById(R.id.app_item_size) ;
                holder.appDownload = (DownloadButton)convertView.findViewById(R.id.app_item_download_btn) ;
                holder.appTimes = (TextView)convertView.findViewById(R.id.app_item_download_times) ;
                holder.appRankTag = (TextView)convertView.findViewById(R.id.app_item_rank_tag) ;
                holder.appCollectionBtn= (Button) convertView.findViewById(R.id.app_item_collect_btn);
                holder.appOverview = (TextView)convertView.findViewById(R.id.app_item_overview) ;

                Map<String,Object> itemInfo = mDataList.get(position);
                byte appState = (Byte) itemInfo.get("appState");
                String iUrl = (String) itemInfo.get("appIUrl");
                String dUrl = (String) itemInfo.get("appDUrl");

                // Without a handler from setHandler, no icon is requested and the row keeps the
                // layout's image.
                if (mHandler !=null){
                    YWHttpManager.getInstance().getImageLoader().
                            loadDrawable(iUrl, holder.appImage,YWBaseImageCache.getDefaultIconBitmap(mContext), mHandler);
                }

                convertView.setTag(holder);
                // Stores the overall rank; for example, page 2 and position 4 give 2*20+4+1 = 45.
                convertView.setTag(R.id.pp_list_item ,page*PAGE_BASE_NUM+position+1);
                convertView.findViewById(R.id.pp_app_list_item).setTag(itemInfo.get("appId")) ;

                //动态设置点击事件
                convertView.findViewById(R.id.pp_app_list_item).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if(mFragment!=null){
                            mFragment.onListItemClick(view);
                        }
                    }
                });
                convertView.findViewById(R.id.app_item_download_btn).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if(mFragment!=null){
                            mFragment.onListItemDownloadClick(view);
                        }
                    }
                });
                int rank = page*PAGE_BASE_NUM+position+1 ;
                if( isRank ){
                    // the top three ranks show no number
                    if(rank!=1 && rank!=2 && rank!=3){
                        holder.appRankTag.setText( "" + rank );
                    }
                }else{
                    // Outside rank mode, every row, including ranks 1 to 3, gets the
                    // rank_last_mask background and its number.
                    holder.appRankTag.setBackgroundResource(R.drawable.rank_last_mask);
                    holder.appRankTag.setText( "" + rank );
                }
                holder.appImage.setTag(iUrl) ;
                holder.appOverview.setText((String) itemInfo.get("desc")) ;
                holder.appName.setText( (String) itemInfo.get("appName") );
                holder.appSize.setText((String) itemInfo.get("appSize")) ;
                holder.appTimes.setText(StringUtils.toDownloadCount((String)itemInfo.get("appDownTimes"))) ;
                // The download button carries the row map under pp_app_list_item, the download URL
                // under app_item_download_btn and the app type under app_item_text_layout;
                // updateAppDownloadContent depends on the map tag.
                holder.appDownload.setTag(R.id.pp_app_list_item, itemInfo) ;
                holder.appDownload.setTag(R.id.app_item_download_btn, dUrl) ;
                setAppDownloadContent(appState , holder.appDownload) ;
                holder.appImage.setTag(iUrl) ;
                convertView.setTag(R.id.app_item_name,itemInfo.get("appId")) ;
                holder.appSize.setTag(dUrl) ;
                holder.appName.setTag((String)itemInfo.get("appBundleId") ) ;
                holder.appDownload.setTag(R.id.app_item_text_layout, itemInfo.get("appType"));
            }
        } catch (Exception ex) {
        	convertView = null;
            ex.printStackTrace();
        }
        return convertView;
    }
    public static void setAppDownloadContent(byte appState, DownloadButton appDownload) {
        // The button's plain tag holds the last state drawn. setTag(appState) autoboxes through
        // Byte.valueOf, which returns the same cached object for each byte value, so == matches
        // exactly when the state is unchanged. A fresh button's null tag never matches.
        Byte txt = (Byte) appDownload.getTag();
        if(txt == Byte.valueOf(appState)){
            return;
        }
        appDownload.setTag( appState );
        switch ( appState ) {
            // State 1 shows the pause label and ends with the pause icon, because the second
            // setLeftResource replaces the download icon.
            case 1 :
                appDownload.setLeftResource(R.drawable.btn_download_icon);
                appDownload.setRightText(R.string.btn_pause);
                appDownload.setLeftResource(R.drawable.btn_pause_icon);
                break;
            case 2 :
                appDownload.setRightText(R.string.btn_resume);
                appDownload.setLeftResource(R.drawable.btn_countinue_icon);
                break;
            case 3 :
                appDownload.setRightText(R.string.btn_install);
                appDownload.setLeftResource(R.drawable.btn_install_icon);
                break;
            case 4 :
                appDownload.setRightText(R.string.btn_open);
                appDownload.setLeftResource(R.drawable.btn_open_icon);
                break;
            case 5 :
                appDownload.setRightText(R.string.btn_update);
                appDownload.setLeftResource(R.drawable.btn_update_icon);
                break;
            	// State 0 and any value outside 1 to 5 show the download label and icon; only the
            	// non-zero unknown states are logged as a warning.
            	default:
                appDownload.setRightText(R.string.btn_download);
                appDownload.setLeftResource(R.drawable.btn_download_icon);
                if( appState!=0 ){
                    YWLogger.w("AppListAdapter" , "get app state is:" + appState + ", by default handle") ;
                }
                break;

        }
    }
    /**
     * Delegates to the four-argument version with needUpdate set to true.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	return getView(position , convertView , parent,true);
    }
    /**
     * On the reuse path, a given convertView supplies its holder from its tag, and every call
     * rebinds all fields, tags and listeners, so a recycled row shows the current map. Any
     * exception during binding makes it return null.
     */
    public View getView(int position, View convertView, ViewGroup parent , boolean needUpdate) {
        if ( position  >= getCount() )
            return null ;
        ViewHolder holder =null ;
        if ( convertView == null) {
            holder = new ViewHolder() ;
            convertView = mInflater.inflate(R.layout.app_list_item, null);

            holder.appImage = (ImageView)convertView.findViewById(R.id.app_item_img) ;
            holder.appName = (TextView)convertView.findViewById(R.id.app_item_name) ;
            holder.appSize = (TextView)convertView.findViewById(R.id.app_item_size) ;
            holder.appDownload = (DownloadButton)convertView.findViewById(R.id.app_item_download_btn) ;
            holder.appTimes = (TextView)convertView.findViewById(R.id.app_item_download_times) ;
            holder.appRankTag = (TextView)convertView.findViewById(R.id.app_item_rank_tag) ;
            holder.appCollectionBtn= (Button) convertView.findViewById(R.id.app_item_collect_btn);
            holder.appOverview = (TextView)convertView.findViewById(R.id.app_item_overview) ;
        }else{
            holder = (ViewHolder)convertView.getTag() ;
        }
        try {
            Map<String,Object> itemInfo = mDataList.get(position);
            byte appState = (Byte) itemInfo.get("appState");
            String iUrl = (String) itemInfo.get("appIUrl");
            String dUrl = (String) itemInfo.get("appDUrl");

            if (mHandler !=null){
                YWHttpManager.getInstance().getImageLoader().
                        loadDrawable(iUrl, holder.appImage,YWBaseImageCache.getDefaultIconBitmap(mContext), mHandler);
            }

            convertView.setTag(holder);
            // Uses rank position+1 here, with no page offset.
            convertView.setTag(R.id.pp_list_item ,position+1);
            convertView.findViewById(R.id.pp_app_list_item).setTag(itemInfo.get("appId")) ;

            //动态设置点击事件
            convertView.findViewById(R.id.pp_app_list_item).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if(mFragment!=null){
                        mFragment.onListItemClick(view);
                    }
                }
            });
            convertView.findViewById(R.id.app_item_download_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if(mFragment!=null){
                        mFragment.onListItemDownloadClick(view);
                    }
                }
            });
            int rank = position+1 ;
            // Unlike the paged variant, ranks 1 to 3 are set to empty text, so a recycled row does
            // not keep an old number.
            if( isRank ){
                // the top three ranks show no number
                if(rank!=1 && rank!=2 && rank!=3)
                    holder.appRankTag.setText( "" + rank );
                else
                    holder.appRankTag.setText( "" );
            }else
                holder.appRankTag.setText( "" + rank );
            holder.appImage.setTag(iUrl) ;
            holder.appOverview.setText((String) itemInfo.get("desc")) ;
            holder.appName.setText( (String) itemInfo.get("appName") );
            holder.appSize.setText((String) itemInfo.get("appSize")) ;
            holder.appTimes.setText(StringUtils.toDownloadCount((String)itemInfo.get("appDownTimes"))) ;
            holder.appDownload.setTag(R.id.pp_app_list_item, itemInfo) ;
            holder.appDownload.setTag(R.id.app_item_download_btn, dUrl) ;
            setAppDownloadContent(appState , holder.appDownload) ;
            holder.appImage.setTag(iUrl) ;
            convertView.setTag(R.id.app_item_name,itemInfo.get("appId")) ;
            holder.appSize.setTag(dUrl) ;
            holder.appName.setTag((String)itemInfo.get("appBundleId") ) ;
            holder.appDownload.setTag(R.id.app_item_text_layout, itemInfo.get("appType"));
        } catch (Exception ex) {
            convertView = null;
            ex.printStackTrace();
        }
        return convertView;
    }
    
	/**
	 * Takes the child at index 1 of parent, detaches it from parent and returns it so the caller
	 * can reuse it.
	 */
	public View  getConvertView( int position, ViewGroup parent) {
            View v = parent.getChildAt(1);
            //移除当前的view
            parent.removeViewAt(1) ;
            return v;
	}
	/**
	 * Requests a new layout pass only for a row whose tag is a ViewHolder and whose icon carries a
	 * URL tag; null and other views are ignored.
	 */
	public void loadImageView(View view){
		if(view != null){
        	Object obj = view.getTag() ;
        	if( obj instanceof ViewHolder ){
                ViewHolder holder = (ViewHolder)obj ;
                Object obj_url = holder.appImage.getTag() ;
                if( obj_url!=null ){
                	view.requestLayout() ;
                }
            }
        }
        
    }

    /**
     * Holds a row's child views so that a recycled row can be rebound without findViewById.
     */
    public static class ViewHolder {
        public ImageView appImage ;
        public TextView appName ;
        public TextView appSize  ;
        public DownloadButton appDownload ;
        public TextView appTimes ;
        public TextView appRankTag ;
        public Button appCollectionBtn ;
        public TextView appOverview ;
    }
    /**
     * Builds a bare row in which only the icon, name, size, download count and download button are
     * looked up. The rank tag, collect button and description stay null in the holder, and no
     * listeners or data tags are set.
     */
    public  View getItemView(){
        ViewHolder holder = new ViewHolder() ;
        View convertView = mInflater.inflate(R.layout.app_list_item, null);
        holder.appImage = (ImageView)convertView.findViewById(R.id.app_item_img) ;
        holder.appName = (TextView)convertView.findViewById(R.id.app_item_name) ;
        holder.appSize = (TextView)convertView.findViewById(R.id.app_item_size) ;
        holder.appTimes = (TextView)convertView.findViewById(R.id.app_item_download_times) ;
        holder.appDownload = (DownloadButton)convertView.findViewById(R.id.app_item_download_btn) ;
        convertView.setTag(holder);
        return convertView ;
    }
    /**
     * Writes curState into the row map held under the button's pp_app_list_item tag, so a later
     * getView shows the same state, and then redraws the button. A button without that tag, such
     * as one from getItemView, is left unchanged. A null curState is stored and then throws
     * NullPointerException when it is unboxed for setAppDownloadContent.
     */
    public static void updateAppDownloadContent(Byte curState , DownloadButton appDownload) {
        Object obj = appDownload.getTag(R.id.pp_app_list_item) ;
        if( obj!=null ){
            ((Map<String,Object>)obj).put("appState" , curState) ;
            setAppDownloadContent( curState , appDownload) ;
        }
    }
}
