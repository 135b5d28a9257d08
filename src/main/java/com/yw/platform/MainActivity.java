/*
 * A demo entry screen. onCreate wires an exit-confirmation button and two login buttons, then
 * starts platform initialization through ywInital with an app id, key and context. The first login
 * button opens Game when the login result is 0; the second only prints the state.
 * toControlActivity opens ControlCenterActivity on view code 10. The byte constants are message
 * codes for mHandler, and processLoading posts one of them.
 */
package com.yw.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.yw.platform.YWCallBackListener.OnInitCompleteListener;
import com.yw.platform.YWCallBackListener.OnLoginProcessListener;
import com.yw.platform.base.model.YWAppInfo;
import com.yw.store.R;

public class MainActivity extends Activity {

	Button button,enter,enter2;
	String name ="testplayer123";
	String pwd = "123456abc";
	
	
	private Dialog mProgressdialog = null;
    protected View mLoadingView = null;
    protected View mErrorView = null;
	private Handler mHandler = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout comes from com.yw.platform.R, while the view ids below come from the imported
		// com.yw.store.R.
		setContentView(com.yw.platform.R.layout.activity_main);	
		// This installs the exit-confirmation dialog on the "standard" button; no login happens
		// here.
		TesstLogin();
				
		
		enter = (Button)findViewById(R.id.tablet);			
		enter.setOnClickListener(new Button.OnClickListener() {  
	            public void onClick(View arg0) {     	            	
	            	// Only code 0 is treated as success and opens Game; every other code is
	            	// dropped.
	            	YWPlatform.getInstance().ywLogin(MainActivity.this, new OnLoginProcessListener() {	
						@Override
						public void finishLoginProcess(int code) {	
							if( code == 0 ){
								Intent intent = new Intent(MainActivity.this,Game.class);												
								startActivity(intent);
							}							
						}
					});
	            }                 
	     });
		
		
		enter2 = (Button)findViewById(R.id.cubein);			
		enter2.setOnClickListener(new Button.OnClickListener() {  
	            public void onClick(View arg0) {     	            	
	            	YWPlatform.getInstance( ).ywLogin( MainActivity.this ,new OnLoginProcessListener(){

						@Override
						public void finishLoginProcess(int state) {
							System.out.println( "登录状态:"+state );
								
							
						}
            		});	    	            	            
	            }                 
	    });
		


		// The app id, key and context go into YWAppInfo for ywInital; onComplete only logs code
		// and description, and its case 0 branch is empty.
		YWAppInfo appInfo = new YWAppInfo();
		appInfo.setAppId("YOUR_APP_ID");
		appInfo.setAppKey("YOUR_APP_KEY");
		appInfo.setCtx( MainActivity.this );
		
		YWPlatform.getInstance().ywInital( appInfo, new OnInitCompleteListener(){
			public void onComplete(int responseCode, String description) {
				System.out.println("OnInitCompleteListener: code ="+
						responseCode+"|desc="+description );
				switch (responseCode) {
				case 0:
					
					break;

				default:
					break;
				}							
			}
		});
	}
	
	/**
	 * Sleeps 1.5 seconds on the calling thread, then sends COMPLETE_REFRESH with a four-string
	 * array as msg.obj, delayed a further 100 ms.
	 */
	public void processLoading() {
		try {
			Thread.sleep( 1500 );
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String[] a = { "an", "and", "android", "abc" };
		Message msg = Message.obtain( mHandler,
				COMPLETE_REFRESH );
		msg.obj = a;
		mHandler.sendMessageDelayed( msg, 100 );
	}

	

	/**
	 * Message codes 2 to 7 for mHandler; COMPLETE_REFRESH is the only one used in this class.
	 */
	public final static byte ON_REFRESH = 2;
	
	/**
	 * "No" does nothing and "Yes" finishes this activity.
	 */
	public void TesstLogin( ){		 
		 button = (Button)findViewById(R.id.standard);
		 button.setOnClickListener(new Button.OnClickListener() {  
	            public void onClick(View v) {  
	            	 new AlertDialog.Builder( MainActivity.this )
		                .setTitle( "You are to exit the program" )
		                .setMessage( "Are you sure?" )
		                .setNegativeButton( "No",new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int which) {
		                  
		                }
		               })
		               .setPositiveButton("Yes",
		                 new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog,int whichButton) 
		              {			            	 
		            	  finish();
		              }
		              })
		               .show();      
	                                                     
	            }                 
	        });  
	}		
	
	

     
	public final static byte PLAY_NEXT_AV = 3;
	

	public final static byte COMPLETE_REFRESH = 6;

	public final static byte COMPLETE_LOADING_NEXT = 7;
	
	public final static byte NETWORK_ERROR = 5;

	/**
	 * Only "intent_view" is set, so ControlCenterActivity reads category as -1 and view code as
	 * 10.
	 */
	public void toControlActivity(){
		Intent intent = new Intent(this, ControlCenterActivity.class);
		intent.putExtra("intent_view", 10);
		startActivity(intent);
	}
	
	public final static byte FIRST_COMAPLETE_LOADING = 4;
    
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(com.yw.platform.R.menu.main, menu);
		return true;
	}

}
