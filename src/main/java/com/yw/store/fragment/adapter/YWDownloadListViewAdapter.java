/*
 * Binds a list with two row layouts from per-position maps in mDataList. Rows whose "showType" is
 * 0 show a running download with its speed, sizes, state and a progress bar. Rows of type 1 show a
 * finished app with an open or install button. The three updateView overloads later refresh a
 * downloading row that is already shown, through the DownloadingViewHolder stored as its plain
 * tag. Progress changes are animated by one Scroller shared by all rows and driven by
 * mProgressHandler, so a new target waits until the running scroll ends.
 */
package com.yw.store.fragment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.yw.store.MainTabActivity;
import com.yw.store.R;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragment.BaseFragment;
import com.yw.store.service.YWService;
import com.yw.store.utils.BaseFun;
import com.yw.store.widget.DownloadButton;

import java.text.DecimalFormat;
import java.util.Map;

public class YWDownloadListViewAdapter extends YWAppListViewAdapter {
  private static final String TAG = "YWDownloadListViewAdapter";
  /**
   * Bytes in one megabyte; a value at or above this is shown in M, e.g. 3,145,728 bytes becomes
   * "3.00M".
   */
  public static final int BASE = 1024 * 1024;
  private BaseFragment mFragment;

  public YWDownloadListViewAdapter(BaseFragment fragment, Context context,YWViewInfo viewinfo) {
    super(fragment,context,viewinfo);
    mFragment = fragment;
    mDownloadScroller=new Scroller(context,new LinearInterpolator());
    // The handler must exist before any updateView call, because progress animation posts its
    // messages to it.
    initHandler();
    setType(2);
  }

  @Override
  public int getItemViewType(int position) {
    // The entry must be an Integer, 0 for downloading or 1 for downloaded, to match TYPE_COUNT so
    // the list recycles each layout separately; a missing entry throws when unboxed.
    int type=(Integer) getDataList().get(position).get("showType");
    return type;
  }

  @Override
  public int getViewTypeCount() {
    return TYPE_COUNT;
  }

  private static final int TYPE_COUNT=2;

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return getItemViewType(position) == 0 ? getDownloadingView(position,
        convertView, parent) : getItemViewType(position) == 1 ? 
            getDownloadedView(position, convertView, parent) : null;
  }
  /**
   * The holder is stored under the R.id.app_d_img key because the plain tag of the row is
   * overwritten with "true" or "false" below.
   */
  public View getDownloadedView(int position, View convertView, ViewGroup parent) {
    DownloadedViewHolder holder = null;
    if (convertView == null) {
      holder=new DownloadedViewHolder();
      convertView = mInflater.inflate(R.layout.downed_list_item,null);
      holder.appImage = (ImageView) convertView.findViewById(R.id.app_d_img);
      holder.appName = (TextView)convertView.findViewById(R.id.app_d_name);
      holder.appSize = (TextView)convertView.findViewById(R.id.app_d_size);
      holder.appVersion = (TextView)convertView.findViewById(R.id.app_d_version);
      holder.appBtn = (DownloadButton)convertView.findViewById(R.id.app_d_btn);
      holder.appBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mFragment.onListItemDownloadClick(v);
        }
      });
    }else{
      holder=(DownloadedViewHolder) convertView.getTag(R.id.app_d_img);
    }
    convertView.setTag(R.id.app_d_img, holder);
    try {
      Map<String, Object> map = (Map<String, Object>) mDataList.get(position);
      YWLogger.i(TAG, "item info:" + map.toString());
      holder.appImage.setImageDrawable((Drawable) map.get("appIcon"));
      holder.appName.setText((String)map.get("appName"));   
        holder.appSize.setText((String)map.get("appSize")+"");
        holder.appVersion.setText((String)map.get("appVersion")+"");
        
      // "install" must be a non-null string; for any value other than "true" or "false", the
      // button keeps the tag and look from this view's previous use.
      String state = (String)map.get("install");
      String path = (String) map.get("appPath");
      String packageName = (String)map.get("appPackageName");
      if(state.equals("true")) {
          convertView.setTag("true");
          holder.appBtn.setTag(packageName);
          setAppDownloadContent(true,holder.appBtn);
      }else if(state.equals("false")){
          convertView.setTag("false");
          holder.appBtn.setTag(path);
          setAppDownloadContent(false,holder.appBtn);
      }
      ((View)holder.appBtn.getParent()).setTag(packageName);
      holder.appName.setTag(packageName);
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure while binding, such as a missing "install" entry, makes this return null
      // instead of a row.
      return null;
    }
    YWLogger.i(TAG, "getView end:" + position);
    return convertView;
  }
  private class DownloadedViewHolder {
    public ImageView appImage;
    public TextView appName;
    public TextView appSize;
    public TextView appVersion;
    public DownloadButton appBtn;
  }
  
  
  /**
   * An installed app gets the open text and icon; otherwise the button offers install.
   */
  private void setAppDownloadContent(boolean isInstall,DownloadButton appDownload) {
    if(isInstall) {
        appDownload.setRightText(R.string.btn_open);
        appDownload.setLeftResource(R.drawable.btn_open_icon);
    }else {
        appDownload.setRightText(R.string.btn_install);
        appDownload.setLeftResource(R.drawable.btn_install_icon);
    }
  }
  
    private Handler mProgressHandler;
    protected static final int MSG_SET_DOWANLOAD_PROGRESS = 1;
    protected static final int MSG_START_SET_PROGRESS = 2;
  private Scroller mDownloadScroller;
  /**
   * The Handler is built without a Looper argument, so it uses the creating thread's Looper and
   * must be created on a thread that has one.
   */
  private void initHandler() {

        mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            // A deferred target: it starts once the scroller is idle, or waits again for the time
            // left if another scroll is still running.
            case MSG_START_SET_PROGRESS:
                int progress = msg.arg1;
                ProgressBar progressBar = (ProgressBar) msg.obj;
                if (mDownloadScroller.isFinished()) {
                    startDownloadAnimation(progress, progressBar);
                } else {
                    sendDownLoadAnimationDelay(progress,progressBar);
                }
                break;
            case MSG_SET_DOWANLOAD_PROGRESS:
                // Each message moves the scroller to the current time, sets the bar to its x, and
                // posts itself again until the 310 ms scroll ends, so the bar steps forward frame
                // by frame.
                mDownloadScroller.computeScrollOffset();
                int currentProgress = mDownloadScroller.getCurrX();
                ((ProgressBar) msg.obj).setProgress(mDownloadScroller.getCurrX());
                if (!mDownloadScroller.isFinished()) {
                    Message msg2 = Message.obtain(mProgressHandler,
                            MSG_SET_DOWANLOAD_PROGRESS);
                    msg2.obj = msg.obj;
                    msg2.sendToTarget();
                }

            }
        }
    };

    }

    // @param convertView :目标位置
    // @param state :状态
    public void updateView(View convertView, byte state) {
        // State codes match getDownloadingView: 2 paused, 1 waiting, 3 downloading. The plain tag
        // must be a DownloadingViewHolder.
        Object object = convertView.getTag();
        if (object == null)
            return;

        DownloadingViewHolder holder = (DownloadingViewHolder) object;
        if (state == 2) {
            holder.mDowningState.setText(R.string.btn_pause_download);
            // A paused row shows zero speed at once instead of the last measured value.
            holder.mAppSpeed.setText("   (0B/S)");
            holder.mDownBtn.setRightText(R.string.btn_resume);
            holder.mDownBtn.setLeftResource(R.drawable.btn_countinue_icon);
        } else if(state == 1){
        	holder.mDownBtn.setRightText(R.string.btn_pause);
      		holder.mDowningState.setText(R.string.btn_waiting_download);
      		holder.mDownBtn.setLeftResource(R.drawable.btn_pause_icon);
        }else if(state == 3){
        	holder.mDowningState.setText(R.string.btn_downloading);
        	holder.mDownBtn.setRightText(R.string.btn_pause);
        	holder.mDownBtn.setLeftResource(R.drawable.btn_pause_icon);
        }
        	// Runs for every state, including unknown codes, so the button is enabled again after
        	// onListItemControlClick.
        	holder.mDownBtn.setEnabled(true);
    }
    //updateDownloadView
    public void updateView(View convertView, long speed, int progress, long dsize ) {
    	 System.out.println("updateView:speed:"+speed+"progress:"+progress+"dsize:"+dsize);
    	DecimalFormat df = new DecimalFormat("0.00");
        if (convertView == null) {
            return;
        }
        Object obj=convertView.getTag();
        if (obj ==null){
            return;
        }
        
        DownloadingViewHolder holder = (DownloadingViewHolder)obj;
        // Picks the largest unit that gives at least 1. For example, 1536 B/s gives 0 for
        // megabytes and 1 for kilobytes, so it shows "(1.50KB/S)".
        if ((speed/BASE) > 0) {
          holder.mAppSpeed.setText("(" + df.format(speed / (double) BASE) + "M/S)");
        } else if ((speed/1024) > 0) {
          holder.mAppSpeed.setText("(" + df.format(speed / 1024.0) + "KB/S)");
        } else {
          holder.mAppSpeed.setText("(" + df.format((double) speed) + "B/S)");
        }
        // Below one megabyte the size is always shown in K, e.g. 524,288 bytes shows "512.00K/".
        if ((dsize/BASE) > 0) {
          holder.mDowningSize.setText(df.format(dsize / (double) BASE) + "M/");
        } else {
          holder.mDowningSize.setText(df.format(dsize / 1024.0) + "K/");
        }
        System.out.println("updateView:progress:"+progress);
        
        // The same choice as the MSG_START_SET_PROGRESS case, so updates that arrive during a
        // running animation are queued rather than cutting it short.
        if(mDownloadScroller.isFinished()){
            startDownloadAnimation(progress, holder.mProgress);
        }else{
            sendDownLoadAnimationDelay(progress,holder.mProgress);
        }

    
    }
	/**
	 * The delay is the time the current scroll has left, e.g. 310 − 100 = 210 ms. Each call queues
	 * its own message carrying the target and the bar.
	 */
	private void sendDownLoadAnimationDelay(int progress, ProgressBar progressBar) {
		
		//进度条动画正在执行
		 Message msg = Message.obtain(mProgressHandler,MSG_START_SET_PROGRESS);
		 msg.obj = progressBar;
		 msg.arg1 = progress;
		int currentTime = mDownloadScroller.timePassed();
		int totalTime = mDownloadScroller.getDuration();
		int delayTime=totalTime - currentTime;
		mProgressHandler.sendMessageDelayed(msg,delayTime);
		
	}

	/**
	 * Scrolls along x from the bar's current value to the target over 310 ms; e.g. from 40 to 70
	 * gives dx 30. The first message starts the frame loop in the handler.
	 */
	private void startDownloadAnimation(int progress ,ProgressBar progressBar ) {

		Message msg = Message.obtain(mProgressHandler,MSG_SET_DOWANLOAD_PROGRESS);
		msg.obj = progressBar;
		int startProgress = progressBar.getProgress();
		mDownloadScroller.startScroll(startProgress, 0, progress - startProgress, 0, 310);
	    msg.sendToTarget();
	}

	

	/**
	 * Sets the total size only, e.g. 2,097,152 bytes shows "2.00M". The tag must be a
	 * DownloadingViewHolder.
	 */
	public void updateView(View convertView, long size) {
	    DecimalFormat df = new DecimalFormat("0.00");
	    DownloadingViewHolder holder = (DownloadingViewHolder)convertView.getTag();   
	    if ((size/BASE) > 0) {
	       holder.mAppSize.setText(df.format(size / (double) BASE) + "M");
	    } else {
	        holder.mAppSize.setText(df.format(size / 1024.0) + "K"); 
	     }        
	}
	
  /**
   * Data is bound only when a new row is inflated, so a convertView passed in is not reused.
   */
  public View getDownloadingView(int position, View convertView, ViewGroup parent) {
    convertView = null;
    Bitmap bm;
    long size;
    int state;
    long speed;
    int progress;
    long dsize;
    DecimalFormat df = new DecimalFormat("0.00");
    if (convertView == null) {
      try {
        DownloadingViewHolder holder = new DownloadingViewHolder();
        convertView = mInflater.inflate(R.layout.downloading_list_item,null);
        holder.mAppImage = (ImageView) convertView.findViewById(R.id.app_item_img);
        holder.mAppName = (TextView) convertView.findViewById(R.id.app_item_name);
        holder.mAppSize = (TextView) convertView.findViewById(R.id.pp_app_size);
        holder.mDowningSize = (TextView) convertView.findViewById(R.id.pp_d_size);
        holder.mAppSpeed = (TextView) convertView.findViewById(R.id.pp_app_speed);
        holder.mDowningState = (TextView) convertView.findViewById(R.id.pp_d_state);
        holder.mProgress = (ProgressBar) convertView.findViewById(R.id.pp_d_bar);
        holder.mDownBtn = (DownloadButton) convertView.findViewById(R.id.pp_d_control_btn);
        // The holder is the plain tag, which every updateView overload reads back.
        convertView.setTag(holder);

        bm = BaseFun.bytesToBitmap((byte[]) mDataList.get(position).get("dIcon"));
        holder.mAppImage.setImageBitmap(bm);
        holder.mDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onListItemControlClick(v);
            }
          });
        
        Map<String, Object> map = (Map<String, Object>) mDataList.get(position);
        holder.mAppName.setText((String) map.get("dName"));
        YWLogger.i("t","app name:"+map.get("dName"));
        // The entries "dEdSize", "dSize", "dState", "dSpeed" and "dProgress" are numeric strings.
        // A parse failure is caught below and leaves the row partly bound.
        dsize = Long.parseLong((String) map.get("dEdSize"));
        if ((dsize/BASE) > 0) {
          holder.mDowningSize.setText(df.format(dsize / (double) BASE) + "M/");
        } else {
          holder.mDowningSize.setText(df.format(dsize / 1024.0) + "K/");
        }
        size = Long.parseLong((String) mDataList.get(position).get("dSize"));
        if ((size/BASE) > 0) {
            holder.mAppSize.setText(df.format(size / (double) BASE) + "M");
        } else {
            holder.mAppSize.setText(df.format(size / 1024.0) + "K");
        }
        state = Integer.parseInt((String) map.get("dState"));
        if (state == 2) {
          holder.mDowningState.setText(R.string.btn_pause_download);
          holder.mDownBtn.setRightText(R.string.btn_resume);
          holder.mDownBtn.setLeftResource(R.drawable.btn_countinue_icon);
        } else if(state == 1){
        	holder.mDownBtn.setRightText(R.string.btn_pause);
      		holder.mDowningState.setText(R.string.btn_waiting_download);
      		holder.mDownBtn.setLeftResource(R.drawable.btn_pause_icon);
        	
        }else if(state == 3){
        	holder.mDowningState.setText(R.string.btn_downloading);
        	holder.mDownBtn.setRightText(R.string.btn_pause);
        	holder.mDownBtn.setLeftResource(R.drawable.btn_pause_icon);
        }
        speed = Long.parseLong((String) map.get("dSpeed"));
        // This first bind uses only KB and B, e.g. 2,097,152 B/s shows "(2048.00KB/S)", while
        // updateView would show "(2.00M/S)".
        if ((speed/1024) > 0) {
          holder.mAppSpeed.setText("(" + df.format(speed / 1024.0) + "KB/S)");
        } else {
          holder.mAppSpeed.setText("(" + df.format((double) speed) + "B/S)");
        }
        progress =Integer.parseInt ((String)(map.get("dProgress")));
        // Set directly without animation; later changes animate from this value.
        holder.mProgress.setProgress(progress);
        ((ViewGroup) convertView).getChildAt(0).setTag(map.get("dId"));
        holder.mDownBtn.setTag(map.get("dUrl"));
        holder.mAppName.setTag(map.get("dType"));
      }catch (Exception e){
        // After an exception the view is still returned, bound only up to the failing step.
        e.printStackTrace();
      }
    }
    return convertView;
  }
 private class DownloadingViewHolder {
    public TextView mAppName;
    public TextView mDowningState;
    public TextView mDowningSize;
    public TextView mAppSpeed;
    public TextView mAppSize;
    public ProgressBar mProgress;
    public DownloadButton mDownBtn;
    public ImageView mAppImage;
  }
  /**
   * Climbs three parents from the button to the row root. It decides by the state text shown:
   * paused resumes through the service, and any other state stops the download.
   */
  public void onListItemControlClick(View view) {
    view.requestFocus();
    view.setEnabled(false);
    ViewGroup parent = (ViewGroup) view.getParent().getParent().getParent();
    TextView text = (TextView) parent.findViewById(R.id.pp_d_state);
    TextView name = (TextView) parent.findViewById(R.id.app_item_name);
    // The first child's tag is the "dId" string set in getDownloadingView and must parse as a
    // long.
    String s = (String) parent.getChildAt(0).getTag();
    DownloadButton control = (DownloadButton)parent.findViewById(R.id.pp_d_control_btn);
    long id = Long.parseLong(s);
    if (text.getText().equals(mContext.getString(R.string.btn_pause_download))) {
      control.setRightText(R.string.btn_pause);
      control.setLeftResource(R.drawable.btn_pause_icon);
      ((YWService) MainTabActivity.getService()).continueDownLoad(
          id, (String) view.getTag(),
          Integer.parseInt((String) name.getTag()), name.getText().toString());
      text.setText(R.string.btn_downloading);

    } else {
      control.setRightText(R.string.btn_resume);
      control.setLeftResource(R.drawable.btn_countinue_icon);
      ((YWService) MainTabActivity.getService()).stopDownLoad(id);
      text.setText(R.string.btn_pause_download);
    }
    view.setEnabled(true);
    view.clearFocus();
  }



}
