/*
 * Hosts the store's main screen as a FragmentTabHost of six fragments, with a header bar whose
 * title follows the selected tab. onCreate first publishes the activity in a static field and
 * registers a receiver for download-count broadcasts. It then starts the service manager, seeds
 * the count from the download database, builds the tabs and checks for an app update. The count
 * and its listener lists are static and shared, and listeners are held weakly and pruned when
 * collected. Each onStart waits two seconds, then scans installed packages on a background thread
 * for update lookup, and finish undoes the receiver and service.
 */
package com.yw.store;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.platform.YWCallBackListener;
import com.yw.platform.YWPlatform;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWAppBean;
import com.yw.store.common.UpdateManager;
import com.yw.store.db.YWDMDBHelper;
import com.yw.store.db.YWSettingProperties;
import com.yw.store.fragactivity.BaseFragmentActivity;
import com.yw.store.fragactivity.fragment.MainToolFragment;
import com.yw.store.fragment.MainHomeFragment;
import com.yw.store.fragment.MainMoreFragment;
import com.yw.store.fragment.MainPagersGameFragment;
import com.yw.store.fragment.MainRecommendFragment;
import com.yw.store.fragment.MainRingFragment;
import com.yw.store.fragment.MainWallPaperListviewFragment;
import com.yw.store.guide.GuideFragmentActivity;
import com.yw.store.service.YWServiceManager;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.service.httpclient.ApiClient;
import com.yw.store.service.manager.YWApkManager;
import com.yw.store.utils.CommonFunctionUtils;
import com.yw.store.utils.SwitchActivity;
import com.yw.store.widget.HeaderBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 主页面
 */
public class MainTabActivity extends BaseFragmentActivity {
	private   final   static  String TAG		= "MainTabActivity"; 
	
	private FragmentTabHost mTabHost;
    /**导航条**/
    private HeaderBar mHeader;
    /**
     * Set at the start of onCreate and cleared in finish, so it is null whenever no main screen is
     * alive.
     */
    public  static  MainTabActivity 	YWMAINACTIVITY 			= null;
    /**
     * Created in onCreate with the application context and stopped in finish; getService returns
     * null while this is null.
     */
    public  static  YWServiceManager 	YWServiceManager 	= null;
    /**
     * Seeded from the download database's row count in onCreate, then overwritten by each
     * ACTION_DOWNLOAD_NUM_CHANGE broadcast.
     */
    protected    static  int   				sDCount 					= 0; 
    /**
     * Labels held weakly; the receiver removes entries whose TextView has been collected.
     */
    protected    static LinkedList<WeakReference<TextView>>  sDCountTVList 	= new LinkedList<WeakReference<TextView>>();
    /**
     * Listeners held weakly so registering does not keep them alive; there is no unregister, and
     * cleared entries are dropped on the next broadcast.
     */
    protected    static LinkedList<WeakReference<OnDCountChangedCallBack>>  sDCountCallBackList = new LinkedList<WeakReference<OnDCountChangedCallBack>>();
    /**
     * Registered on the application context in regReceiver and unregistered from that same context
     * in finish.
     */
    protected   BroadcastReceiver  mReceiver;
    /**旧版**/
    private Class<?> oldFragmentArray[] = {
            MainRecommendFragment.class, 	//推荐
            MainPagersGameFragment.class,   //游戏
            MainToolFragment.class,			//工具
            MainRingFragment.class,    		//铃声
            MainWallPaperListviewFragment.class,//壁纸
            MainMoreFragment.class     		//更多
            };
    
    /**
     * Parallel to the fragment array: entry i is the icon of tab i.
     */
    private int mOldImageViewArray[] = {
            R.drawable.main_tab_recommend_selector,
            R.drawable.main_tab_game_selector,
            R.drawable.main_tab_tool_selector,
            R.drawable.main_tab_ring_selector,
            R.drawable.main_tab_wallpaper_selector,
            R.drawable.main_tab_more_selector	//更多
            };
    /**
     * Parallel to the fragment array: entry i is the title of tab i and also its tab tag.
     */
    private int mOLdTitleList[] = {
            R.string.main_tab_recommend,    //推荐
            R.string.main_tab_game,     	//游戏
            R.string.main_tab_tool,     	//工具 
            R.string.main_tab_ring,   		//铃声
            R.string.main_tab_wallpaper,   	//壁纸
            R.string.main_tab_more		//更多
            };
    
    /**新版**/
    private Class<?> newFragmentArray[] = {
 		   MainHomeFragment.class,         //主页
            MainRecommendFragment.class, 	//推荐
            MainPagersGameFragment.class,   //游戏
            MainRingFragment.class,    		//铃声
            MainWallPaperListviewFragment.class,//壁纸
            MainMoreFragment.class     		//更多
            };
    
    private int mNewImageViewArray[] = {
    		R.drawable.main_tab_home_selector,//主页
            R.drawable.main_tab_recommend_selector,
            R.drawable.main_tab_game_selector,
            R.drawable.main_tab_ring_selector,
            R.drawable.main_tab_wallpaper_selector,
            R.drawable.main_tab_more_selector	//更多
            };
    private int mNewTitleList[] = {
    	R.string.main_tab_home,     	//主页
            R.string.main_tab_recommend,    //推荐
            R.string.main_tab_game,     	//游戏
            R.string.main_tab_ring,   		//铃声
            R.string.main_tab_wallpaper,   	//壁纸
            R.string.main_tab_more		//更多
            };
            
    /**
     * These three start as the old set and are replaced by the new set in the constructor, so they
     * must stay equal in length and in the same order.
     */
    private Class<?> fragmentArray[] = oldFragmentArray;
    
    private int mImageViewArray[] = mOldImageViewArray;
            
    private int mTitleList[] = mOLdTitleList;
    /**
     * Starts at 0 to match initView highlighting the first tab; the tab listener reads it to
     * un-highlight the previous tab.
     */
    private int mCurrentTabIndex = 0;
    private LayoutInflater layoutInflater;

    // 新的机制
    public MainTabActivity() {
    	// Field initializers run before the constructor body, so these assignments override the
    	// old-set defaults and every instance shows the six tabs starting with the home page.
    	fragmentArray = newFragmentArray;
    	mImageViewArray = mNewImageViewArray;
    	mTitleList = mNewTitleList;
    }
    
    /**
     * Created on the thread that constructs the activity (the main thread), so delayed runnables
     * posted to it run there.
     */
    protected Handler mHandler = new Handler();

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate and the setup below, so anything reached during setup that
    	// reads YWMAINACTIVITY sees this instance.
    	YWMAINACTIVITY = this;
        super.onCreate(savedInstanceState);
        GuideFragmentActivity.initSDK(this);
        regReceiver();
        YWServiceManager 	= new YWServiceManager(this.getApplicationContext());
        YWServiceManager.YWServiceStart();
        YWDMDBHelper dmDbHelper = new YWDMDBHelper(this.getApplicationContext());
        // getCount returns a long, narrowed here to int.
        sDCount =   (int) dmDbHelper.getCount();   
        // Must precede initView, which looks up header_bar and the tab host in this layout.
        setContentView(R.layout.main_tab_layout);
        initView();
        UpdateManager.getUpdateManager().checkAppUpdate(this, false);
    }

    /**
     * 初始化组件
     * Initialise the Components. 
     */
    private void initView(){
        layoutInflater = LayoutInflater.from(this);
        mHeader 	= (HeaderBar)findViewById(R.id.header_bar);
    	
        mTabHost 	= (FragmentTabHost)findViewById(android.R.id.tabhost);
        // setup binds the host to the support fragment manager and the realtabcontent container;
        // it must run before any addTab.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        //得到fragment的个数
        int count = fragmentArray.length;     
        for(int i = 0; i < count; i++){      
            // The tag is the localized title string, which is what getTabIndex later matches to
            // recover the index.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(mTitleList[i])).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
             // Only the first tab gets the white label and sets the header title, matching
             // mCurrentTabIndex starting at 0.
             if(i==0){
                ((TextView)mTabHost.getTabWidget().findViewById(R.id.textview)).setTextColor(this.getResources().getColor(R.color.white));
                mHeader.setTitle(mTitleList[i]);
              //设置第一个选中 
                mTabHost.getTabWidget().setSelected(true);                    
            }
             
             // On a change it turns the previous label black and the new label white, updates the
             // header title and stores the new index.
             mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
				@Override
				public void onTabChanged(String tabListName) {
					View mCurrentView  = mTabHost.getTabWidget().getChildAt(mCurrentTabIndex);
					((TextView)mCurrentView.findViewById(R.id.textview)).setTextColor(getResources().getColor(R.color.black));
					int newTabIndex  =  getTabIndex(tabListName);
					((TextView)mTabHost.getTabWidget().getChildAt(newTabIndex).findViewById(R.id.textview)).setTextColor(getResources().getColor(R.color.white));
					mCurrentTabIndex  = newTabIndex;
					mHeader.setTitle(mTitleList[mCurrentTabIndex]);
					// Forces the fragment switch queued by the tab change to be applied now rather
					// than later on the main thread.
					MainTabActivity.this.getSupportFragmentManager().executePendingTransactions();
					MemoryLog();
				}
             });
        }  
    }
    /**
     * Get the index by the tab
     * @param tabListName
     * @return
     */
    private int getTabIndex(String tabListName){
    	// Linear search comparing the tag with each localized title; for example, the game title's
    	// tag gives 2 with the new arrays, and -1 means no title matched.
    	int tabIndex = -1;
    	for(int i = 0; i < mTitleList.length; i++){
    		if(tabListName.equals(getString(mTitleList[i]))){
    			tabIndex  = i;
    			break;
    		}
    	}
    	return tabIndex;
    }
    
    /**
     * 初始化标签
     * @param index
     * @return
     */
    private View getTabItemView(int index){
        // Inflated without a parent; the tab widget attaches it when the tab is added.
        View view = layoutInflater.inflate(R.layout.main_tab_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(mImageViewArray[index]);
        TextView  textItemView  = (TextView)view.findViewById(R.id.textview);
        textItemView.setText(mTitleList[index]);
        return view;
    }

    @Override
    public void finish() 
    {
    	YWMAINACTIVITY = null;
    	// Unregisters from the application context because regReceiver registered there.
    	if(mReceiver != null){
        	this.getApplicationContext().unregisterReceiver(mReceiver);
        }
    	if(YWServiceManager != null){
    		YWServiceManager.YWServiceStop();
    	}
    	// Runs after the receiver and service are stopped and before super.finish.
    	YWHttpManager.getInstance().release();
    	super.finish();
    }
    public static void login(final Context context){
    	// Maps the platform login result code: -100 and any unlisted code show a failure toast, -5
    	// means the app is unauthorized, -1 means cancelled, and 0 means success.
    	YWPlatform.getInstance().ywLogin(context, new YWCallBackListener.OnLoginProcessListener() {
    		
    		@Override
    		public void finishLoginProcess(int code) {
    			switch (code) {
    			case -100:
    				Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
    				break;
    			case -5:
    				Toast.makeText(context, "应用未授权", Toast.LENGTH_SHORT).show();
    				break;
    			case -1:
    				Toast.makeText(context, "取消登录", Toast.LENGTH_SHORT).show();
    				break;
    			case 0:
    				// On success it starts the main screen and then collects the platform cookies.
    				Intent intent = new Intent(context, MainTabActivity.class);
    				context.startActivity(intent);
    				//1、登录成功请保存Cookie数据到本地。在发送HTTP请求时，将CookIe添加到HTTP的Head字段中。
    				List<String> cookies = YWPlatform.getInstance().getCookie(context);
    				String cookieStr ="";
    				for (int i = 0; i < cookies.size(); i++) {
    					String temp = cookies.get(i);
    					
    					//旧版手机联运，需要userid和usersign字段，
    					if(temp.contains("userid") || temp.contains("usersign")){
    						// Keeps only the text up to and including the first semicolon, so
    						// "userid=42; path=/" adds "userid=42;". A cookie without a semicolon
    						// adds nothing, since indexOf gives -1 and substring(0, 0) is empty.
    						cookieStr+=temp.substring(0, temp.indexOf(";")+1);
    					}
    					
    				}
    				// Only when at least one userid or usersign piece was kept is the string
    				// handed to ApiClient and saved in settings.
    				if(!TextUtils.isEmpty(cookieStr)){
    					ApiClient.setCookie(YWApplication.APPLICATION, cookieStr);
    					//save in preference
    					YWSettingProperties settings=YWSettingProperties.getInstance(context);
    					settings.setCookies(cookieStr);
    				}
    				// Casts context to Activity, so login must be called with an Activity context
    				// on this path.
    				SwitchActivity.startSecondLevelActivity((Activity) context, MainTabActivity.class);
    				break;
    			default:
    				Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
    				break;
    			}
    		}
    	});
    }
    public static Service getService(){
    	return YWServiceManager == null ? null : YWServiceManager.YWGetService();
    }
    
    /**
     * Synchronized on the class so concurrent registrations do not corrupt the list; it is
     * recreated if something set it to null.
     */
    public static synchronized void registerDCountChangedCallBack(OnDCountChangedCallBack callBack){
    	if(sDCountCallBackList == null){
    		sDCountCallBackList   = new LinkedList<WeakReference<OnDCountChangedCallBack>>();
    	}
    	sDCountCallBackList.add(new WeakReference<MainTabActivity.OnDCountChangedCallBack>(callBack));
    }
    private void regReceiver(){
        mReceiver = new BroadcastReceiver(){
    		@Override
    		public void onReceive(Context context, Intent intent) {
    			if(intent.getAction().equals("ACTION_DOWNLOAD_NUM_CHANGE")){
    			    // The count arrives as the long extra dCount and is narrowed to int; a missing
    			    // key reads as 0 from the Bundle.
    			    final  int   _dCount              = (int) intent.getExtras().getLong("dCount");
    			    // Stored before listeners run, so a listener reading sDCount already sees the
    			    // new value.
    			    sDCount = _dCount;
    			    YWLogger.d(TAG, "need update d num:" + sDCountTVList.size());
    			    int i = 0; 
    			    // This pass only prunes collected labels. After remove(i) the next element
    			    // shifts into slot i, so i is stepped back: for [a, cleared, b], removing at 1
    			    // gives [a, b], and b is then checked at 1.
    			    for (i = 0 ; i < sDCountTVList.size(); i++) {
    			    	TextView tv =  sDCountTVList.get(i).get();
						if(null == tv){
    			    		YWLogger.d(TAG, "tv in position:" + i + ", has recyle, ignore");
    			    		sDCountTVList.remove(i);
    			    		i--;
    			    		continue;
    			    	}
					}
    			    
    			    // Same pruning for callbacks; each live one receives the new count on the main
    			    // thread, where receivers registered without a handler are called.
    			    for (i = 0; i < sDCountCallBackList.size(); i++) {
    			    	OnDCountChangedCallBack  callBack =  sDCountCallBackList.get(i).get();
						if(null == callBack){
    			    		YWLogger.d(TAG, "callBack in position:" + i + ", has recyle, ignore");
    			    		sDCountCallBackList.remove(i);
    			    		i--;
    			    		continue;
    			    	}
							callBack.onDCountChanged(_dCount);
					}
    			}
    		}
    	};
    	IntentFilter intentFilter = new IntentFilter();
        // Receives only broadcasts with this exact custom action string.
        intentFilter.addAction("ACTION_DOWNLOAD_NUM_CHANGE");
        this.getApplicationContext().registerReceiver(mReceiver , intentFilter);
    }
    public   interface OnDCountChangedCallBack {
    	  /***
    	   * @param dCount 下载数量
    	   * ***/
    	void onDCountChanged(int dCount);
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so each return to this screen schedules a fresh installed-app scan.
		getUpdateApkListInfo();
	}

	private void getUpdateApkListInfo(){
		// Waits 2000 ms on the main handler, then does the scan on a new thread so package lookups
		// stay off the UI thread.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				// 获取已安装应用的信息；
				new Thread() {
					public void run() {
						// A fresh map per run: it is filled from the package manager, published to
						// the application, and then used to start the update-info fetch.
						HashMap<String, YWAppBean> allInstalledAppInfo = new HashMap<String, YWAppBean>();
						//开始获取已安装的应用信息。
						YWApkManager.getSInfoFromPackageManager(getApplicationContext(), allInstalledAppInfo);
						//将mapinfo的结果。存储board.
						YWApplication.setAllInstallAppInfoMap(allInstalledAppInfo);
						//在子线程启动获取更新信息
						((YWApplication) getApplication()).startGetUpdateAppInfo(allInstalledAppInfo);
					};
				}.start();
			}
		}, 2000);
	}
	
	
	/**
	 * visible is a View visibility constant; calls before initView has found the header do
	 * nothing.
	 */
	public void setHeaderVisible(int visible){
		if(mHeader!=null){
			mHeader.setVisibility(visible);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always goes through SwitchActivity.Exit and is consumed; other keys fall
		// through to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
				SwitchActivity.Exit(this);
				return true;
			}
		return super.onKeyDown(keyCode, event);
	}

	public   void   onDoNothingClick(View v){
		
	}
    
    /**
     * Logs, under the tag Memory, the two figures CommonFunctionUtils returns for this context; it
     * is called after every tab change.
     */
    public void   MemoryLog(){
    	// 当前进程实际占用
    	final int totalMem = CommonFunctionUtils.getMemoryClass(this);
    	long privateDirty = CommonFunctionUtils.getThisProcessMemeryInfo(this);
    	Log.i("Memory", "total:"+totalMem+"|dirty:"+privateDirty);
    }
}
