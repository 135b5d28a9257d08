/*
 * Shows a swipeable full-screen browser of wallpaper images and lets the user set, crop or
 * download the current one. The image list comes from the application's temp cache as rows of two
 * images, and the intent supplies the starting position and a browse type. A ViewPager adapter
 * builds one page per image, reusing at most one recycled page. It records each live page in
 * mAllView by position and starts a YWLibImageLoader load whose callbacks find the page again
 * through the image view's position tag to toggle the loading and error overlays. The set and crop
 * buttons load the raw image into a hidden ImageView; on completion the bitmap either becomes the
 * system wallpaper on a worker thread or is handed to the crop screen. mGetFromHttp, chosen in
 * initBase, decides whether URLs are used as given or resolved under the local download path.
 */
package com.yw.store.fragactivity;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.yw.store.MainTabActivity;
import com.yw.store.R;
import com.yw.store.YWApplication;
import com.yw.store.base.YWBaseImageCache;
import com.yw.store.base.YWBasePath;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWBaseDTask;
import com.yw.store.cropimage.WallpaperCropActivity;
import com.yw.store.image.YWLibImageLoader;
import com.yw.store.service.YWService;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.service.manager.YWFileManager;
import com.yw.store.utils.BaseFun;
import com.yw.store.utils.CommonFunctionUtils;
import com.yw.store.utils.DialogHelper;
import com.yw.store.utils.FileUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***
 * 图片浏览界面
 * 接受的是一个图片list和position
 */
public class ImageBrowserActivity extends BaseExtraFragmentActivity implements ViewPager.OnPageChangeListener {
	private static final String TAG = "ImageBrowserActivity";
	
	/**
	 * Each mDataList row carries keys with suffix 0 and 1, so position p lives in row p / 2 under
	 * suffix p % 2; for example, position 5 is row 2, suffix 1. The value also sets the pager's
	 * offscreen page limit.
	 */
	private static final int WP_ITEM_CPUNT=2;//主题(图片)浏览时，一个listitem的主题(图片)个数，在xml中修改时，这里要对应改下
	private ViewPager mViewPager;
	private ImagePagerAdapter mAdapter;
	/**
	 * Each row Map holds string entries under keys such as "wpId0", "wpMUrl0" and "wpPUrl0", read
	 * by the position helpers below.
	 */
	protected List<Map<String, Object>> mDataList;
	protected LayoutInflater mInflater;
	/**
	 * Live page roots keyed by adapter position. instantiateItem fills it and destroyItem removes
	 * entries; the loader callbacks and the reload handler read it. An absent position means the
	 * page is not currently built.
	 */
	protected SparseArray<ViewGroup> mAllView;
	/**
	 * Holds at most one page removed in destroyItem; the next instantiateItem takes it and clears
	 * the field, and a newer removal overwrites an unused one.
	 */
	protected ViewGroup mRecyleView;
	protected View mErrorPage;
	protected View mLoadingPage;
	protected Animation mLoadingAnimation;
	protected ExecutorService mThreadPool;
	protected Drawable mTDrawable;
	protected int mScreenWidth;
    protected int mWPHeight;
	/**
	 * True from the start of setWallPaper until its success or failure toast; while true,
	 * onImageBrowserBackClick ignores taps.
	 */
	protected boolean mSetting = false;
    protected boolean mGetFromHttp=false;//用于标识是否为网络请求来的数据
    protected int mScreenHeight=0;
    
    
    
    
    /**
     * The pager is built only on the first onResume, so returning to the activity keeps the
     * current page and its loads.
     */
    private boolean mFirst = true;
    protected Handler mHandler = null;
    private ProgressDialog mWallpaperLoadDialog = null;
    private ProgressDialog mSetWallpaperLoadDialog = null;
    /**
     * Off-screen load target for downloadHighImage; its tag holds the operation code (0 set
     * wallpaper, 1 crop) instead of a page position.
     */
    private ImageView mHideImageView = null;
    
    /** 表示裁剪画面的请求码. */
    public static final int REQUEST_CODE_CROP_IMAGE = 3;

	/**
	 * Only selects the pager layout through mLayoutId, a field of the base class.
	 */
	public ImageBrowserActivity() {
		super();
		mLayoutId = R.layout.wallpaper_browser_pager;		
	}

	/**
	 * Reads the shared list, screen size and browse type. The "picBrowserType" extra must be
	 * present; "1" marks network data, and any other value leaves mGetFromHttp false. Only "2"
	 * also trims the toolbar and creates a three-thread pool.
	 */
	@Override
	protected void initBase() {
		
		mTitle = getString(R.string.main_tab_wallpaper);
		mInflater = getLayoutInflater();
		mHandler = new Handler();
		mAllView = new SparseArray<ViewGroup>(3);
		// Unchecked cast: the caller must place a List of row Maps in the application's temp cache
		// before starting this activity.
		mDataList = (List<Map<String, Object>>)YWApplication.APPLICATION.getTempCacheObject();
		Bundle bundle = getIntent().getExtras();
		String type=bundle.getString("picBrowserType");
		mErrorPage = findViewById(R.id.pp_network_error);
		mLoadingPage = findViewById(R.id.pp_loading);
		// Default wallpaper drawable, used as the icon of download tasks built in
		// onWallPaperSaveClick.
		mTDrawable = new BitmapDrawable(this.getResources(), YWBaseImageCache.getDefaultWPBitmap(getApplicationContext()));
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
        mWPHeight = BaseFun.getWPHeightByWidth(mScreenWidth);
        if(type.equals("1")) 
        { 	mGetFromHttp=true;
        }
        else if(type.equals("2")) 
        {	mGetFromHttp=false;
        	/*图片浏览调节界面上，把中间的图片浏览对话框删除掉*/
        	ViewGroup tool=(ViewGroup) findViewById(R.id.pp_image_brower_tool);
        	tool.removeViewAt(3);
        	mThreadPool = Executors.newFixedThreadPool(3);
        }
        mHideImageView = new ImageView(this);

	}
	
	/**
	 * The current item is set from the "position" extra, defaulting to 0, after the adapter is
	 * attached.
	 */
	@Override
    protected void onResume() {
    	super.onResume();
    	if (mFirst) {
    		mFirst = false;
    		mAdapter = new ImagePagerAdapter();
            mViewPager = (ViewPager) findViewById(R.id.pager);
            mViewPager.setOnPageChangeListener(this);
            mViewPager.setAdapter(mAdapter);
            mViewPager.setPageMargin(5);
            // A limit of 2 keeps up to two pages on each side alive, so mAllView holds up to five
            // pages at once.
            mViewPager.setOffscreenPageLimit(WP_ITEM_CPUNT);//设置预加载page数目
            int position = getIntent().getIntExtra("position", 0);
            mViewPager.setCurrentItem(position);
            mLoadingAnimation = AnimationUtils.loadAnimation(
                    this.getApplicationContext(), R.anim.rotate);
		}			
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Dismisses the set-wallpaper dialog and cancels any raw-image load still running on
	 * mHideImageView before the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		CommonFunctionUtils.cancelDialog(mSetWallpaperLoadDialog);
        cancelDownloadHighImage();
		super.onPause();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * When the newly shown page still shows its error overlay, a retry starts at once through the
	 * reload button's handler. Pages missing from mAllView are skipped.
	 */
	@Override
	public void onPageSelected(int position) {
		YWLogger.d(TAG, "onPageSelected position:"+position+",curItem:"+mViewPager.getCurrentItem());
		ViewGroup group = mAllView.get(position);
		if (group != null) {
			View errorPage = group.findViewById(R.id.pp_network_error);
			if (errorPage.getVisibility() == View.VISIBLE) {
				onFirstReLoadingClick(null);
			}
			
		}
	}
	
	public void loadMidWPImage(String url,ImageView iv,View loadingPage,Bitmap bitmap){
	}
	/**
	 * Starts a display load for one pager page. onLoadingStarted uses the passed loading view
	 * directly. The other callbacks look up the page through the view's Integer tag in mAllView,
	 * so a page already destroyed is left untouched.
	 */
	public void loadWPImage2(String url, ImageView successView, final View loadView) {
		final String targetUrl = checkUrlFormat(url);
		// Clears the view first so a recycled page does not show its previous image while the new
		// one loads.
		successView.setImageBitmap(null);
		YWLibImageLoader.getInstance().loadWPContainCallback(targetUrl, successView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				YWLogger.d(TAG, "onLoadingStarted url :" + imageUri);
				loadView.setVisibility(View.VISIBLE);
				loadView.findViewById(R.id.pp_loading_image).setAnimation(mLoadingAnimation);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				// A cancelled load shows the placeholder colour, stops the spinner and shows the
				// error overlay, so onPageSelected or the reload button can retry it.
				Object object = view.getTag();
				if (object != null && object instanceof Integer) {
					YWLogger.d(TAG, "onLoadImageCancelled position :" + object);
					int position = ((Integer)object).intValue();
					if (position != -1) {
						ViewGroup group = mAllView.get(position);
						if (group != null) {
							((ImageView)group.findViewById(R.id.wp_browser_image)).setImageResource(R.drawable.pp_w_browser_color);
							View loading = group.findViewById(R.id.pp_loading);
							loading.setVisibility(View.GONE);
							loading.findViewById(R.id.pp_loading_image).clearAnimation();
							group.findViewById(R.id.pp_network_error).setVisibility(View.VISIBLE);
						}
					}
				}
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Maps the failure type to a short English message for a toast, then swaps in the
				// same error overlay as a cancellation.
				String message = null;
	            switch (failReason.getType()) {
	                case IO_ERROR:
	                    message = "Input/Output error";
	                    break;
	                case DECODING_ERROR:
	                    message = "Image can't be decoded";
	                    break;
	                case NETWORK_DENIED:
	                    message = "Downloads are denied";
	                    break;
	                case OUT_OF_MEMORY:
	                    message = "Out Of Memory error";
	                    break;
	                case UNKNOWN:
	                    message = "Unknown error";
	                    break;
	            }
	            Toast.makeText(ImageBrowserActivity.this, message, Toast.LENGTH_SHORT).show();
	        
	            Object object = view.getTag();
				if (object != null && object instanceof Integer) {
					YWLogger.d(TAG, "onLoadImageError position :" + object);
					int position = ((Integer)object).intValue();
					if (position != -1) {
						ViewGroup group = mAllView.get(position);
						if (group != null) {
							((ImageView)group.findViewById(R.id.wp_browser_image)).setImageResource(R.drawable.pp_w_browser_color);
							View loading = group.findViewById(R.id.pp_loading);
							loading.setVisibility(View.GONE);
							loading.findViewById(R.id.pp_loading_image).clearAnimation();
							group.findViewById(R.id.pp_network_error).setVisibility(View.VISIBLE);
						}
					}
				}
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				YWLogger.d(TAG, "onLoadingComplete url :" + imageUri);
				// Success only stops and hides the spinner; the bitmap argument is not used here.
				Object object = view.getTag();
				if (object != null && object instanceof Integer) {
					YWLogger.d(TAG, "onLoadImageSuccess position :" + object);
					int position = ((Integer)object).intValue();
					if (position != -1) {
						ViewGroup group = mAllView.get(position);
						if (group != null) {
							View loading = group.findViewById(R.id.pp_loading);
							loading.findViewById(R.id.pp_loading_image).clearAnimation();
							loading.setVisibility(View.GONE);

						}
					}
				}
			}
		});
	
	}

	/**
	 * Parses the id under "wpId" plus slot, e.g. position 3 reads row 1, key "wpId1". A missing
	 * row, missing key (parseInt of null) or non-numeric text is caught and yields -1.
	 */
	public int getImagePidByPosition(int position) {
		int group = position / WP_ITEM_CPUNT;//分组
		int start = position % WP_ITEM_CPUNT;//分组中的哪个位置
		try {
			int id = Integer.parseInt((String)mDataList.get(group).get(
					"wpId" + start));
			return id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Network data uses the medium URL under "wpMUrl"; position 4 reads row 2, key "wpMUrl0".
	 * Local data uses the raw "wpPUrl" entry, which checkUrlFormat later resolves to a file URI.
	 */
	public String getImageUrlByPosition(int position) {

		if(mGetFromHttp){
			int group = position / 2;
			int start = position % 2;
			String tmp = (String)mDataList.get(group).get("wpMUrl" + start);
			
			return tmp;
		}else{
			String mResUrl=getImageRawUrlByPosition(position);
			return mResUrl;
		}
				
	}

	/**
	 * Raw image URL, used for setting, cropping and saving; returns null when the row lacks the
	 * key.
	 */
	public String getImageRawUrlByPosition(int position) {
		int group = position / 2;
		int start = position % 2;
		String tmp = (String)mDataList.get(group).get("wpPUrl" + start);
		return tmp;
	}

	/**
	 * Operation code 0 makes the completion callback in downloadHighImage call setWallPaper.
	 */
	public void onSetWallPaperClick(View view) {
		String url = getImageRawUrlByPosition(mViewPager.getCurrentItem());
		downloadHighImage(url, mHideImageView, 0);
	}
	
	/**
	 * Operation code 1 makes the completion callback route the bitmap to startCropWallpaper.
	 */
	public void onWallPaperCropClick(View view){
		String url = getImageRawUrlByPosition(mViewPager.getCurrentItem());
        this.downloadHighImage(url, mHideImageView, 1);    
	}
	/**
	 * 全局屏幕裁剪功能
	 * @param url
	 * @param bitmap
	 */
    private void startCropWallpaper(final String url, Bitmap bitmap) {
        // The body runs on a new thread. For network data the bitmap is first written to local
        // storage if YWFileManager does not already report the file. intentToCrop then resolves a
        // local path from the same URL.
        final Bitmap mHightBitmap = bitmap;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(mHightBitmap == null){}
                if (mGetFromHttp && !YWFileManager.checkFileExists((byte) 2, url)) {
                    YWHttpManager.getInstance().getImageLoader().saveFileToDWPSDCard(url, mHightBitmap);
                }                    
                    CommonFunctionUtils.cancelDialog(mWallpaperLoadDialog);
                    intentToCrop(url);
                    
                
               
            }         
        }).start();
    }
	/**
	 * Resolves the local file for the URL. If there is none, a "please wait" toast is posted and
	 * nothing starts. Otherwise the crop screen opens with aspect and output both equal to the
	 * screen size, e.g. 1080 by 1920, under request code 3.
	 */
	public void intentToCrop(String url) {
        String path = YWFileManager.getWPPathByUrl(url);
        if (TextUtils.isEmpty(path)) {
        	// Posted to the handler because this method is reached from the worker thread in
        	// startCropWallpaper.
        	mHandler.post(new Runnable(){
                @Override
                public void run() {
                	DialogHelper.showShortToast(ImageBrowserActivity.this, R.string.loading_please_waiting);
                }
            });
            return;
        }
        Intent intent = new Intent(this, WallpaperCropActivity.class);
        intent.putExtra("image-path",path);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX",mScreenWidth);
        intent.putExtra("aspectY",mScreenHeight);
        intent.putExtra("outputX",mScreenWidth);
        intent.putExtra("outputY",mScreenHeight);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
       
    }	
	
	public void onWPMiddleBrowClick(View view) {
		}

	/**
	 * Queues a download of the current raw image through the service held by MainTabActivity. Name
	 * and file name are the text after the last '/': ".../a/b.jpg" gives "b.jpg", and a URL
	 * without '/' is used whole, since lastIndexOf returns -1.
	 */
	public void onWallPaperSaveClick(View v) {
		String url = getImageRawUrlByPosition(mViewPager.getCurrentItem());
		YWBaseDTask task = new YWBaseDTask();
		task.id = 0;
		task.icon = mTDrawable;
		task.url = url;
		task.name = url.substring(url.lastIndexOf("/")+1);
		task.fileName = url.substring(url.lastIndexOf("/")+1);
		task.size = 0;
		task.dsize = 0;
		task.type = 2;
		
		((YWService) MainTabActivity
				.getService()).downLoad(task);
	}


	
	/**
	 * Adapter whose pages are the inflated item layouts themselves, keyed by position in mAllView.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
        	// Count is rows times two, minus trailing null "wpPUrl" slots in the last row. For
        	// example, three rows whose last has only "wpPUrl0" gives 6 - 1 = 5. An empty list
        	// gives 0 and skips the loop, which would otherwise read row -1.
        	int count = mDataList.size()* WP_ITEM_CPUNT;
        	if(count!=0){
        		//避免返回给服务器的为[[null,null],[null,null]]的无效数据,如果最后一组图片总数为2，但一个有效ID都没有，去除这组虚，去除虚假url
        		//总数应减去最后一组缺少图片数
        		for(int i=WP_ITEM_CPUNT-1;i>=0;i--){
        			Object object = mDataList.get(mDataList.size()-1).get("wpPUrl" + i);
        			if (object == null) {
						count --;
					}else{
						//如果最后一位不为空，，最后一组是满的，，直接return，,结束
						break ;
					}
        		}
        	}
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        /**
         * Detaches the page and keeps it as the single recycled view. It drops the page from
         * mAllView so late loader callbacks ignore it, hides its error overlay and, if the spinner
         * is still visible, stops it and cancels the pending load.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Remove the view from the pager and keep it for reuse.
        	YWLogger.d(TAG, "destroyItem position :" + position);
            container.removeView((View) object);
            mRecyleView = (ViewGroup) object;

            ViewGroup group = mAllView.get(position);
            mAllView.remove(position);
            
            //Hide error page and stop loading animation.
            ImageView iv = (ImageView)group.findViewById(R.id.wp_browser_image);
            group.findViewById(R.id.pp_network_error).setVisibility(View.GONE);
            View loadingPage;
        	loadingPage = group.findViewById(R.id.pp_loading);
            if (loadingPage.getVisibility() != View.GONE) {
            	loadingPage.findViewById(R.id.pp_loading_image).clearAnimation();
            	loadingPage.setVisibility(View.GONE);
            	//Abort displayImage if image is still loading.
            	YWLibImageLoader.getInstance().cancelDisplayTask(iv);
            }   
            
           
            
        }

        /**
         * Reuses the recycled page or inflates a new one, tags its image view with the position,
         * registers it and starts the image load.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Get a cached view from adapter.
        	YWLogger.d(TAG, "instantiateItem position :" + position);
            View imageLayout = null;
            ImageView iv=null;
            if (mRecyleView != null) {
                imageLayout = mRecyleView;
                mRecyleView = null;
            } else {
                imageLayout = mInflater.inflate(R.layout.wp_image_browser_item, null);
                iv=(ImageView) imageLayout.findViewById(R.id.wp_browser_image);
            }
            if (iv==null){
            	iv= (ImageView) imageLayout.findViewById(R.id.wp_browser_image);
            }
            View loadingPage;
        	loadingPage = imageLayout.findViewById(R.id.pp_loading);
			
        	String url = getImageUrlByPosition(position);
        	ImageView successView=(ImageView) imageLayout.findViewById(R.id.wp_browser_image);
        	// The tag must be set before loadWPImage2, because its callbacks read it to find the
        	// page.
        	successView.setTag(Integer.valueOf(position));
        	
            // Add imageLayout to container.
        	container.addView(imageLayout);
        	// Registered before the load starts, so any callback, even one delivered during
        	// loadWPImage2, finds the page in mAllView.
        	mAllView.put(position, (ViewGroup) imageLayout);
        	
            // Load image.
        	loadWPImage2(url, successView, loadingPage);
        	return imageLayout;
        }
	}
	
	/**
	 * 第一个重连按钮的点击
	 */
	public void onFirstReLoadingClick(View v) {

		// Retries the current page: hides the error overlay, shows and animates the spinner, and
		// reloads the page's URL. Also called from onPageSelected with a null view. The current
		// page must be present in mAllView.
		YWLogger.d(TAG, "onFirstReLoadingClick");
		ViewGroup group = mAllView.get(mViewPager.getCurrentItem());
			
    	group.findViewById(R.id.pp_network_error).setVisibility(View.GONE);
    	ImageView iv = (ImageView)group.findViewById(R.id.wp_browser_image);
    	View loading = group.findViewById(R.id.pp_loading);
    	loading.setVisibility(View.VISIBLE);
    	loading.findViewById(R.id.pp_loading_image).setAnimation(mLoadingAnimation);

		String url = getImageUrlByPosition(mViewPager.getCurrentItem());
    	loadWPImage2(url, iv, loading);
		
	}
	
	/**
	 * 第二个重连按钮的点击
	 */
	public void onErrorPageClick(View v) {
		
	}
	
	public void onDoNothingClick(View v) {
		
	}	
    
	
	/**
	 * On-screen back button: ignored while a wallpaper is being applied, otherwise closes with a
	 * fade.
	 */
	public void onImageBrowserBackClick(View view) {
		if (mSetting) {
			return;
		}else{
			finish();
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}
	}

	/**
     * Download high quality picture by just clicking.
     *
     * @param url the wallpaper url
     */
    private void downloadHighImage(String url, ImageView iv, final int mOPERATOR) {
        // Loads the raw image into the hidden view with the operation code as its tag. On
        // completion, a null bitmap shows an error toast, code 0 goes to setWallPaper, and any
        // other code goes to startCropWallpaper.
        final ImageView siv = iv;
        siv.setTag(Integer.valueOf(mOPERATOR));
        

    	// The unformatted URL is kept because setWallPaper and startCropWallpaper use it as the
    	// file key, while the loader gets the formatted one.
    	final String rawUrl = url;
    	url = checkUrlFormat(url);
		YWLibImageLoader.getInstance().loadWPContainCallback(url, siv, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				YWLogger.i(TAG, "onLoadingStarted url :" + imageUri);
				// One progress dialog is created lazily and reused. It is indeterminate and not
				// cancelable, so the key listener below handles dismissal.
				if (mWallpaperLoadDialog == null) {
					mWallpaperLoadDialog = ProgressDialog.show(
		                    ImageBrowserActivity.this, null,
		                    getString(R.string.please_waiting_wp),
		                    true, false);
				} else {
					mWallpaperLoadDialog.show();
				}
				
				// Any key event while the dialog shows cancels the download and is consumed,
				// because onKey returns true for every key.
				mWallpaperLoadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	                @Override
	                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                    cancelDownloadHighImage();
	                    return true;
	                }
	            });
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				CommonFunctionUtils.cancelDialog(mWallpaperLoadDialog);

			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				CommonFunctionUtils.cancelDialog(mWallpaperLoadDialog);
				String message = null;
	            switch (failReason.getType()) {
	                case IO_ERROR:
	                    message = "Input/Output error";
	                    break;
	                case DECODING_ERROR:
	                    message = "Image can't be decoded";
	                    break;
	                case NETWORK_DENIED:
	                    message = "Downloads are denied";
	                    break;
	                case OUT_OF_MEMORY:
	                    message = "Out Of Memory error";
	                    break;
	                case UNKNOWN:
	                    message = "Unknown error";
	                    break;
	            }
	            Toast.makeText(ImageBrowserActivity.this, message, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				CommonFunctionUtils.cancelDialog(mWallpaperLoadDialog);
				YWLogger.i(TAG, "onLoadingComplete url :" + imageUri);
				Object object = view.getTag();
				if (object != null && object instanceof Integer) {
					YWLogger.i(TAG, "onLoadImageSuccess position :" + object);
					int position = ((Integer)object).intValue();
					// Here the tag is the operation code set above, not a page position.
					if (position != -1) {
						if (bitmap == null) {
				            mHandler.post(new Runnable() {
				                @Override
				                public void run() {
				                    DialogHelper.showShortToast(ImageBrowserActivity.this, R.string.wallpaper_loading_error);
				                }
				            });
				        } else if(position == 0) {
				            setWallPaper(rawUrl, bitmap);
				        } else {
				        	startCropWallpaper(rawUrl, bitmap);
				        }
					}
				}
			}
		});
    }
    
    /**
     * Cancel download high image.
     */
    private void cancelDownloadHighImage() {
        // Dismisses the download dialog and cancels any load on the hidden view. Called from
        // onPause, the back key and the dialog's key listener.
        CommonFunctionUtils.cancelDialog(mWallpaperLoadDialog);
        if (mHideImageView != null) {
        	YWLibImageLoader.getInstance().cancelDisplayTask(mHideImageView);
        }
    }
    

	
	/**
	 * Sets mSetting and shows a dialog that a touch outside can dismiss. A worker thread applies
	 * the bitmap through WallpaperManager and, for network data, saves the file if it is absent.
	 * Success and failure toasts, which reset mSetting, are posted to the main thread.
	 */
	public void setWallPaper(final String imageUrl, final Bitmap bitmap) {
		mSetting = true;
		if (mSetWallpaperLoadDialog == null) {
			mSetWallpaperLoadDialog = ProgressDialog.show(
				ImageBrowserActivity.this, null,
                getString(R.string.please_waiting_set_wp),
                true, false);
			mSetWallpaperLoadDialog.setCanceledOnTouchOutside(true);
		} else {
			mSetWallpaperLoadDialog.show();
		}
		
    	final Bitmap mHightBitmap = bitmap;
    	new Thread(new Runnable() {
			@Override
			public void run() {
            	try {
            		if(mHightBitmap == null)
            		{
            			setWpError(null);
            		}
            		
                    WallpaperManager wpm = WallpaperManager.getInstance(getApplicationContext());
                    wpm.setBitmap(mHightBitmap);	
                    
                    if (mGetFromHttp && !YWFileManager.checkFileExists((byte) 2, imageUrl)) {
                        YWHttpManager.getInstance().getImageLoader().saveFileToDWPSDCard(imageUrl, mHightBitmap);
                    }
                    
            		mHandler.post(new Runnable() {
						@Override
						public void run() {
							DialogHelper.showShortToast(getApplicationContext(),
									R.string.wallpaper_set_success);
							mSetting = false;
						}
            		});
        			 
            	}catch(Exception e) {
            		mHandler.post(new Runnable() {
						@Override
						public void run() {
							setWpError(null);
						}
            		});
            		e.printStackTrace();
            	}
            	// Runs after both the success and the exception path, so the dialog closes either
            	// way.
            	mSetWallpaperLoadDialog.dismiss();
            }
    	}).start();
    }
	
	/**
	 * Shows the failure toast and clears mSetting so the back button works again.
	 */
	private void setWpError(View loadingImage){
		DialogHelper.showShortToast(getApplicationContext(),
				R.string.wallpaper_set_failed);
		mSetting = false;
	}

	
	/**
	 * 判断url的格式
	 * 
	 * @param urlString
	 * @return
	 */
	private String checkUrlFormat(String urlString) {
		// Network URLs pass through unchanged. Local names are prefixed with the download
		// directory and converted to a URI string by FileUtils, e.g. "a.jpg" becomes the URI of
		// WDOWNLOADPATH + "a.jpg".
		String url = urlString;
		if (!mGetFromHttp) {
			url = YWBasePath.WDOWNLOADPATH + urlString;
			url = FileUtils.getImageUri(url).toString();
		}
		return url;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back closes the set-wallpaper dialog, then either cancels a showing download dialog or
	    // finishes with a fade; it does not check mSetting. Other keys return false and are left
	    // unhandled.
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	CommonFunctionUtils.cancelDialog(mSetWallpaperLoadDialog);
            if (mWallpaperLoadDialog!= null && mWallpaperLoadDialog.isShowing()){
            	cancelDownloadHighImage();
            } else {
            	finish();
            	overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
	        break;
	    default:
	        return false;
	    }
	    return true;
	}
}
