/*
 * Fetches the games for an appeal form: run posts to the game-list address with no parameters,
 * parse turns the JSON array reply into YWGameDataInfo objects, and sendInfoMsg passes the result
 * to the handler. The handler gets the list with code 4, or the given view info with code 5 when
 * the request throws or a non-empty reply fails to parse.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;
import android.text.TextUtils;

import com.yw.store.YWApplication;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.service.httpclient.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YWAppealPlayedGameRunnable extends YWRunnable{
	private static final String GET_URL = "http://www.gamecenter.example/?m=AppTicket&action=getGameList";
	private static String SERVER_TAG = "servers";
	private static String GID_TAG = "gid";
	private static String GNAME_TAG = "gname";
	private static String SID_TAG = "sid";
	private static String SNAME_TAG = "sname";
	private Handler mHandler = null;
	private YWViewInfo mInfo;
	public YWAppealPlayedGameRunnable(YWViewInfo vi, Handler handler){
		mHandler = handler;
		mInfo = vi ;
	}
	@Override
	public void run() {
		String result = null;
		try{
			result = ApiClient._postString(YWApplication.APPLICATION, GET_URL, null, null, false);
		}catch(Exception e){
			sendInfoMsg(mHandler, mInfo , 5);
			return ;
		}
		List<YWGameDataInfo> list = parse(result);
		// An empty reply makes parse return null without error, so it falls through and the
		// handler gets a null list with code 4.
		if(list == null && !TextUtils.isEmpty(result)){
			sendInfoMsg(mHandler, mInfo , 5);
			return ;
		}
		sendInfoMsg(mHandler, list , 4);
	}

	private List<YWGameDataInfo > parse (String jsonStr){
		List<YWGameDataInfo > list = null;
		if(TextUtils.isEmpty(jsonStr))
			return list;
		list = new ArrayList<YWGameDataInfo>();
		try{
			JSONArray jsonArray = new JSONArray(jsonStr);
			JSONArray servers = null;
			for(int i = 0 ; i < jsonArray.length(); i++){
				YWGameDataInfo info = new YWGameDataInfo();
				JSONObject game = jsonArray.getJSONObject(i);
				info.gid = game.getString(GID_TAG);
				info.gname = game.getString(GNAME_TAG);
				// Servers are optional; a value that is not an array is skipped, leaving the game
				// with an empty server map.
				if(game.opt(SERVER_TAG) != null)
				{
					try{
						servers = game.getJSONArray(SERVER_TAG);
					}catch(Exception e)
					{
						servers = null;
					}
					if(servers != null)
					{
						for(int j = 0; j < servers.length(); j++){
							JSONObject server = servers.getJSONObject(j);
							// Keyed by sid, so a repeated sid keeps the last sname.
							info.servers.put(server.getString(SID_TAG),  server.getString(SNAME_TAG));
						}
					}
				}
				
				list.add(info);
			}
			
		}catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
}
