/*
 * Pay form where the user picks a game, then one of its servers, enters an amount and submits it
 * to the platform payment call. processLoading fetches the game list, and completeLoading stores
 * it together with its titles in the inherited selection fields. The selection dialogs call back
 * choiceOnClick, with flag 1 for a game and 3 for a server. Picking a game rebuilds the server
 * titles and fills in the first server. Submit requires a chosen game, maps the shown server name
 * back to its id, rejects amounts below 10, records an analytics event and then starts the
 * payment.
 */
package com.yw.store.fragactivity.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.YWPlatform;
import com.yw.platform.log.YWLogger;
import com.yw.store.R;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.utils.DialogHelper;
import com.yw.store.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AppPayFragment extends SelectPhotoBaseFragment implements View.OnClickListener {

	private TextView mGameNameTextView;
	private TextView mGameServerTextView;
	private EditText mPayCountEdit;
	private LinearLayout mGameLayout;
	private LinearLayout mServerLayout;
	private Button mPayButton;
	
	private TextView mPayAccount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.extra_pay_frame, null);
	}
	
	@Override
	public void initRes() {}

	@Override
	public void initOnCreated(){
		mGameLayout = (LinearLayout) getView().findViewById(R.id.pay_game_layout);
		mServerLayout = (LinearLayout) getView().findViewById(R.id.pay_game_server_layout);
		mPayCountEdit = (EditText) getView().findViewById(R.id.pay_money_count);
		mPayButton = (Button) getView().findViewById(R.id.pay_submit);
		mGameNameTextView = (TextView)getView().findViewById(R.id.pay_game);
		mGameServerTextView = (TextView)getView().findViewById(R.id.pay_game_server);

		mGameLayout.setOnClickListener(this);
		mServerLayout.setOnClickListener(this);
		mPayButton.setOnClickListener(this);
		
		mPayAccount = (TextView) getView().findViewById(R.id.pay_account);
		// The pay account shown is the one the platform reports for the current activity.
		mPayAccount.setText(YWPlatform.getInstance().ywGetAccount(getActivity()));
	}
	
	@Override
	public void processMessage(Message msg){}
	
	@Override
	public void processLoading(YWViewInfo info) {
		mInfo.tag = 4;
		YWHttpManager.getInstance().getPayGamesDataFromHttp(mInfo,getHandler());
	}

	@Override
	protected void completeLoading(Object object) {
		// The loaded object is cast without a check, so it must be a list of game entries that
		// each carry gid and servers.
		mGameList = (ArrayList)object;
		mGameTitles = getGameList(mGameList);
		super.completeLoading(object);
	}

	/**初始化选择**/
	private void initSelect() {
		if (mGameList != null) {
			// The server titles are rebuilt for the current game index. When a game is selected,
			// the first server is filled in, or an empty string is shown when there are no titles.
			mServerTitles = getGameServer(mCurrentSelect);
			if(mCurrentSelect != -1) {
				mGameServerTextView.setText(mServerTitles == null ? "" : mServerTitles[0]);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_game_layout:
			// An empty or missing game list shows a toast instead of an empty dialog.
			if(StringUtils.isStringArrayEmpty(mGameTitles)) {
				DialogHelper.showShortToast(getActivity(), R.string.account_no_played_games);
			}
			else {
				showSelectDialog(1,mGameTitles,getString(R.string.dialog_select_game));
			}
			break;
		case R.id.pay_game_server_layout:
			// The server list stays empty until a game has been chosen, so a prompt is shown
			// instead.
			if(StringUtils.isStringArrayEmpty(mServerTitles)) {
				DialogHelper.showShortToast(getActivity(), R.string.please_select_a_pay_game);
			}
			else {
				showSelectDialog(3,mServerTitles,getString(R.string.dialog_select_server));
			}
			break;
		case R.id.pay_submit:
			if(checkParams()) {
				// The index is safe to use here because checkParams has already rejected -1.
				String gameId = mGameList.get(mCurrentSelect).gid;
				String gameName = mGameNameTextView.getText().toString();
				String serverName = mGameServerTextView.getText().toString();
				String serverId = "";
				Map<String,Object> serverMap = mGameList.get(mCurrentSelect).servers; 
				// The map keys are server ids and its values are display names, so the id is found
				// by matching the shown name. The first match wins, and the id stays "" when no
				// name matches.
				Set<Map.Entry<String, Object>> set = serverMap.entrySet();
				Iterator<Map.Entry<String, Object>> iter = set.iterator();  
				while(iter.hasNext()) {
					Map.Entry<String, Object> entry = iter.next();  
					String key = entry.getKey();  
					String val = (String)entry.getValue(); 
					if(serverName.equals(val)) {
						serverId = key;
						break;
					}
				}
				
				String text = mPayCountEdit.getText().toString();
				// An empty field counts as 0 and fails the minimum; text beyond int range makes
				// parseInt throw.
				int count = 0;
				if (!TextUtils.isEmpty(text)) {
					count = Integer.parseInt(text);  
				}
				// The minimum is 10 units, e.g. 9 is rejected and 10 goes through.
				if(count < 10) {
					DialogHelper.showShortToast(getActivity(), R.string.pay_is_not_enough);   
					return;
				}
				// The analytics event is sent before the payment starts, so it is counted even if
				// the payment later fails.
				statisticsPayClick(gameId,gameName,serverId,serverName,count);
				// The order id is the current time in milliseconds, and the callback only logs the
				// result code.
				YWPlatform.getInstance().ywPayForAllGame(getActivity(),gameId, 10, "游戏币",
		    			"" + System.currentTimeMillis(), count,
		    			"pay for all game", serverId, 
		    			new YWCallBackListener.OnPayProcessListener() {
							@Override
							public void finishPayProcess(int code) {
								YWLogger.i("pay","for_all_game_pay finishPayProcess :" + code);
							}
						});
			}
			break;
		}
		
	}

	private boolean checkParams(){
		// -1 means no game has been chosen yet.
		if(mCurrentSelect == -1){
			DialogHelper.showShortToast(getActivity(),R.string.please_select_game);
			return false;
		}
		return true;
	}

	public void statisticsPayClick(String gameId,String gameName,String serverId,String serverName,int payCount) { 
		// The amount is turned into a string because the event map holds only strings.
		HashMap<String, String> map_ekv = new HashMap<String, String>();
		map_ekv.put("gameId", gameId);   
		map_ekv.put("gameName", gameName);   
		map_ekv.put("serverName", serverName);   
		map_ekv.put("serverId", serverId);   
		map_ekv.put("payCount", payCount + "");        	  
		MobclickAgent.onEvent(getActivity(),"001", map_ekv);
	}
	
	@Override
	void choiceOnClick(int flag,int which) {
		switch (flag) {
		case 1:
			// The index must be set before initSelect, which reads it to rebuild the server titles
			// and reset the server text.
			mCurrentSelect = which;
			initSelect();
			mGameNameTextView.setText(mGameTitles[which]);
			break;
		case 3:
			mGameServerTextView.setText(mServerTitles[which]);
			break;
		}
	}



}
