/*
 * A process-wide entry point that runs the app's network and local-list tasks on one shared pool
 * of ten threads. Each public get, post, send or check method wraps its arguments, usually a
 * YWViewInfo and the caller's Handler, in a task runnable and hands it to the pool. Methods using
 * submit return a Future the caller can keep, while those using execute return nothing. The
 * manager also owns a lazily created image loader and music player, and release tears all three
 * down and drops the singleton so the next getInstance builds a fresh manager.
 */
package com.yw.store.service.http;

import android.content.Context;
import android.os.Handler;

import com.yw.store.bean.YWAppBean;
import com.yw.store.bean.YWSubmitQuestion;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragactivity.fragment.AppealEditFragment;
import com.yw.store.service.http.runnable.YWADRunnable;
import com.yw.store.service.http.runnable.YWAppCategoryListRunnable;
import com.yw.store.service.http.runnable.YWAppCollectionListRunnable;
import com.yw.store.service.http.runnable.YWAppCollectionModifyRunnable;
import com.yw.store.service.http.runnable.YWAppDetailsRunnable;
import com.yw.store.service.http.runnable.YWAppListByCategoryRunnable;
import com.yw.store.service.http.runnable.YWAppRankListRunnable;
import com.yw.store.service.http.runnable.YWAppealListRunnable;
import com.yw.store.service.http.runnable.YWAppealPlayedGameRunnable;
import com.yw.store.service.http.runnable.YWAppealSubmitRunnable;
import com.yw.store.service.http.runnable.YWDownloadCountRunnable;
import com.yw.store.service.http.runnable.YWFeedBackRunnable;
import com.yw.store.service.http.runnable.YWGetUpdateInfoRunnable;
import com.yw.store.service.http.runnable.YWHomeResultListRunnable;
import com.yw.store.service.http.runnable.YWInstallCountRunnable;
import com.yw.store.service.http.runnable.YWManagerDownloadRunnable;
import com.yw.store.service.http.runnable.YWQueryQuesListRunnable;
import com.yw.store.service.http.runnable.YWQuesDetailsRunnable;
import com.yw.store.service.http.runnable.YWQuesPlayedGameRunnable;
import com.yw.store.service.http.runnable.YWQuesReplyRunnable;
import com.yw.store.service.http.runnable.YWRecommendDataRunnable;
import com.yw.store.service.http.runnable.YWReviewListRunnable;
import com.yw.store.service.http.runnable.YWRingCategoryRunnable;
import com.yw.store.service.http.runnable.YWRingListByCategoryRunnable;
import com.yw.store.service.http.runnable.YWSearchApkRunnable;
import com.yw.store.service.http.runnable.YWSearchAssociateRunnable;
import com.yw.store.service.http.runnable.YWSearchHotKeyRunnable;
import com.yw.store.service.http.runnable.YWSearchRingRunnable;
import com.yw.store.service.http.runnable.YWSubmitQuestionRunnable;
import com.yw.store.service.http.runnable.YWSubmitReviewRunnable;
import com.yw.store.service.http.runnable.YWUpdateCountRunnable;
import com.yw.store.service.http.runnable.YWUpdateRunnable;
import com.yw.store.service.http.runnable.YWWallpaperListRunnable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class YWHttpManager {
	/**
	 * Fixed at ten threads, so up to ten tasks run at once and the rest wait in the pool's
	 * unbounded queue; after release it rejects new tasks.
	 */
	private ExecutorService mExecutorService;
	private YWImageLoader mImageLoader = null;
	private YWMusicPlayer mMusicPlayer = null;
	/**
	 * volatile lets the unlocked first check in getInstance see a fully built manager.
	 */
	private volatile static YWHttpManager instance;

	private YWHttpManager() {
		mExecutorService = Executors.newFixedThreadPool(10);
	}

	/**
	 * Double-checked locking: the lock is taken only while no instance exists, and the second
	 * check stops two threads that both saw null from building two managers and two pools.
	 */
	public static YWHttpManager getInstance() {
		if (instance == null) {
			synchronized (YWHttpManager.class) {
				if (instance == null) {
					instance = new YWHttpManager();
				}
			}
		}
		return instance;
	}

	/**
	 * The image loader is released and the music player stopped, then shutdownNow interrupts
	 * running tasks and discards queued ones, then the singleton is cleared. Code still holding
	 * the old reference gets its tasks rejected by the shut-down pool, so callers must call
	 * getInstance again after this.
	 */
	public void release() {
		if (mImageLoader != null) {
			mImageLoader.release();
		}
		if (mMusicPlayer != null) {
			mMusicPlayer.stop();
		}
		mExecutorService.shutdownNow();
		instance = null;
	}

	/**
	 * Created on first use and kept until release; synchronized so concurrent first callers share
	 * one loader.
	 */
	public synchronized YWImageLoader getImageLoader() {
		if (mImageLoader == null) {
			mImageLoader = new YWImageLoader();
		}
		return mImageLoader;
	}
	/**
	 * Created on first use and kept for the manager's lifetime; release stops it.
	 */
	public YWMusicPlayer getMusicPlayer() {
		if (mMusicPlayer == null) {
			mMusicPlayer = new YWMusicPlayer();
		}
		return mMusicPlayer;
	}

	/**
	 * Unlike the other view requests, the task also receives the caller's lstUpdate list.
	 */
	public void getDetailDataFromHttp(YWViewInfo viewInfo, Handler handler, List<Map<String, Object>> lstUpdate) {
		mExecutorService.submit(new YWAppDetailsRunnable(viewInfo, handler, lstUpdate));
	}

	/**
	 * Does nothing until getImageLoader has created a loader.
	 */
	public void flushCacheIfNeed() {
		if (mImageLoader != null) {
			mImageLoader.flushCache();
		}
	}

	/**
	 * The returned Future lets a caller cancel a lookup that is still queued or running, and holds
	 * any exception the task throws; newKeyTaskId and requestType are passed to the task
	 * unchanged.
	 */
	public Future<?> getSearchAssociateDataFromHttp(Handler handler, int newKeyTaskId, String curSearchKey,
			int requestType) {
		return mExecutorService.submit(new YWSearchAssociateRunnable(handler, newKeyTaskId, curSearchKey, requestType));
	}

	public Future<?> getSearchDataFromHttp(YWViewInfo viewInfo, Handler handler) {
		return mExecutorService.submit(new YWSearchApkRunnable(viewInfo, handler));
	}

	/**
	 * Methods built on execute give the caller no handle, so their tasks cannot be cancelled
	 * individually and an exception they throw reaches the worker thread instead of a Future.
	 */
	public void getUpdateCountFromHttp(Handler handler, Map<String, YWAppBean> installedAppsMap) {
		mExecutorService.execute(new YWUpdateCountRunnable(handler, installedAppsMap));
	}

	public void getUpdateDataFromHttp(YWViewInfo viewInfo, Handler handler, Map<String, YWAppBean> installedAppsMap) {
		mExecutorService.execute(new YWUpdateRunnable(viewInfo, handler, installedAppsMap));
	}

	public Future<?> getQuesGamesDataFromHttp(YWViewInfo viewInfo, Handler handler) {
		return mExecutorService.submit(new YWQuesPlayedGameRunnable(viewInfo, handler));
	}

	public Future<?> getPayGamesDataFromHttp(YWViewInfo viewInfo, Handler handler) {
		return mExecutorService.submit(new YWAppealPlayedGameRunnable(viewInfo, handler));
	}

	/**
	 * Submitting and replying use different runnables but take the same YWSubmitQuestion type.
	 */
	public Future<?> postSubmitDataToHttp(YWSubmitQuestion submitItem, Handler handler) {
		return mExecutorService.submit(new YWSubmitQuestionRunnable(submitItem, handler));
	}

	public Future<?> postReplyDataToHttp(YWSubmitQuestion submitItem, Handler handler) {
		return mExecutorService.submit(new YWQuesReplyRunnable(submitItem, handler));
	}

	public Future<?> getHomeResultFromHttp(YWViewInfo viewInfo, Handler handler) {
		return mExecutorService.submit(new YWHomeResultListRunnable(viewInfo, handler));
	}
	
	public Future<?> getQuesResultFromHttp(YWViewInfo viewInfo, Handler handler){
		return mExecutorService.submit(new YWQueryQuesListRunnable(viewInfo, handler));
	}

	public Future<?> getQuestionDetailsFromHttp(YWViewInfo viewInfo, Handler handler) {
		return mExecutorService.submit(new YWQuesDetailsRunnable(viewInfo, handler));
	}

	public void getSortDataFromHttp(YWViewInfo viewInfo, Handler handler) {
		mExecutorService.execute(new YWAppCategoryListRunnable(viewInfo, handler));
	}

	public void getSortListFromHttp(YWViewInfo viewInfo, Handler handler) {
		mExecutorService.execute(new YWAppListByCategoryRunnable(viewInfo, handler));
	}

	public void getRankListFromHttp(YWViewInfo viewInfo, Handler handler) {
		mExecutorService.execute(new YWAppRankListRunnable(viewInfo, handler));
	}

	public Future<?> postFeedbackToHttp(String content, String contact, Handler handler) {
		return mExecutorService.submit(new YWFeedBackRunnable(content, contact, handler));
	}

	public Future<?> postReviewToHttp(Map<String, Object> params, Handler handler) {
		return mExecutorService.submit(new YWSubmitReviewRunnable(params, handler));
	}

	public void getCollectionListFromHttp(YWViewInfo viewInfo, Handler handler) {
		mExecutorService.execute(new YWAppCollectionListRunnable(viewInfo, handler));
	}

	/**
	 * isAdd is handed to the task with the view info; this manager does not read it.
	 */
	public void modifyCollectionStateFromHttp(YWViewInfo viewInfo, boolean isAdd, Handler handler) {
		mExecutorService.execute(new YWAppCollectionModifyRunnable(viewInfo, isAdd, handler));
	}

	public Future<?> getADDataFromHttp(YWViewInfo viewInfo, Handler handler) {
		return mExecutorService.submit(new YWADRunnable(viewInfo, handler));
	}

	public Future<?> getHotKeysFromHttp(YWViewInfo viewInfo, Handler handler) {
		return mExecutorService.submit(new YWSearchHotKeyRunnable(viewInfo, handler));
	}

	public Future<?> getReviewFromHttp(YWViewInfo viewInfo, Handler handler) {
		return mExecutorService.submit(new YWReviewListRunnable(viewInfo, handler));
	}

	public Future<?> postAppealToHttp(AppealEditFragment.AppealData appealData, Handler handler) {
		return mExecutorService.submit(new YWAppealSubmitRunnable(appealData, handler));
	}
	
	public Future<?> getAppealListFromHttp(YWViewInfo viewInfo, Handler handler){
		return mExecutorService.submit(new YWAppealListRunnable(viewInfo, handler));
	}
	
	/**
	 * No Handler is passed to the two counting tasks, so the caller gets nothing back from them
	 * through this class.
	 */
	public void sendInstallCountToServer(String packagename,byte[] reTokey){
		mExecutorService.execute(new YWInstallCountRunnable(packagename,reTokey));
	}
	
	public void sendDownloadCountToServer(int appid,byte appType,byte[] reTokey){
		mExecutorService.execute(new YWDownloadCountRunnable(appid,appType,reTokey));
	}
	public Future<?> checkUpdateInfoFromHttp(Handler handler) {
		return mExecutorService.submit(new YWGetUpdateInfoRunnable(handler));
	}
	public Future<?> getRingCategoryFromHttp(YWViewInfo viewInfo,Handler handler) {
		return mExecutorService.submit(new YWRingCategoryRunnable(viewInfo, handler));
	}
	public Future<?> getRingInfoByCategoryFromHttp(YWViewInfo viewInfo,Handler handler) {
		return mExecutorService.submit(new YWRingListByCategoryRunnable(viewInfo, handler));
	}
	public Future<?> searchRingByKeyFromHttp(YWViewInfo viewInfo,Handler handler) {
		return mExecutorService.submit(new YWSearchRingRunnable(viewInfo, handler));
	}
	
	public Future<?> getWallPaperListFromHttp(YWViewInfo viewInfo,Handler handler) {
		return mExecutorService.submit(new YWWallpaperListRunnable(viewInfo, handler));
	}
	
	public Future<?> getRecommendFromHttp(YWViewInfo viewInfo,Handler handler) {
		return mExecutorService.submit(new YWRecommendDataRunnable(viewInfo, handler));
	}
	
	/**
	 * Although it reads local download lists, it shares the network pool, so it waits in the queue
	 * when all ten threads are busy.
	 */
	public Future<?> getDownloadedAndDownloadingListFromLocal(Context ct,YWViewInfo viewInfo,Handler handler) {
		return mExecutorService.submit(new YWManagerDownloadRunnable(ct,viewInfo, handler));
	}
}
