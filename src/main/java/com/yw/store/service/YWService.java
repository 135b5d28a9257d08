/*
 * Runs a bound Android service that downloads app packages, ringtones and other files over HTTP
 * and tracks each one as a database record through YWDMDBHelper. Callers queue work through
 * downLoad or continueDownLoad. Up to mMaxThread worker threads then drain one shared waiting list
 * and call excuteTask for each task. That method writes to a ".temp" file, sends progress to
 * YWDownloadUIUpdate, and renames the file once it is complete. Stop and delete requests are only
 * ids added to two shared sets; workers check these sets between reads. In the database, state 1
 * marks queued tasks, 3 marks tasks being transferred and 2 marks stopped ones.
 */
package com.yw.store.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.yw.store.YWApplication;
import com.yw.store.base.YWBasePath;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWBaseDTask;
import com.yw.store.db.YWDMDBHelper;
import com.yw.store.db.YWSettingProperties;
import com.yw.store.service.manager.YWApkManager;
import com.yw.store.service.manager.YWFileManager;
import com.yw.store.service.manager.YWRingManager;
import com.yw.store.service.manager.YWViewManager;
import com.yw.store.utils.BaseFun;
import com.yw.store.utils.IOStreamUtils;
import com.yw.store.widget.DownloadButton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class YWService extends Service {
	/**
	 * Suffix for partly downloaded files. excuteTask renames the file without it once the file
	 * length matches the expected size.
	 */
	private static final String POSTFIX = ".temp";

	/**
	 * Static, so one toast is reused across service instances; showHint sets its text instead of
	 * stacking new toasts.
	 */
	protected static Toast mToast;

	/**
	 * Toasts and DownloadButton updates are posted through this handler rather than run on worker
	 * threads.
	 */
	protected static Handler mHandler = new Handler();
	protected YWDMDBHelper mDMDBHelper;

	protected Binder myBinder = new YWDownloadServiceBinder();
	/**
	 * Ids whose stop was requested while the task may be running. A worker removes an id when
	 * checkIsStop acts on it.
	 */
	protected Set<Long> mStopIdList;
	/**
	 * Ids whose delete was requested while the task may be running. excuteTask removes an id when
	 * it discards that task's temp file.
	 */
	protected Set<Long> mDelIdList;
	/**
	 * Queue shared by all worker threads. Each worker takes from index 0 until the list is empty.
	 */
	protected List<YWBaseDTask> mDWaitingList;
	/**
	 * Together with mNowThread, caps concurrent workers. Both counters are changed only under the
	 * service's monitor.
	 */
	protected byte mMaxThread;
	protected byte mNowThread;

	protected Random mRandom = new Random(System.currentTimeMillis());
	/**
	 * Number of excuteTask attempts per task in a worker before the task is marked stopped.
	 */
	protected byte mReDownLoad = 2;
	/**
	 * Count of download records, pushed to the UI through updateDN on every change; downLoad
	 * raises it back to zero if it has gone negative.
	 */
	protected long mDCount = 0;

	/**
	 * Logs every message at error level under a single tag.
	 */
	public void Log_d(String log) {
		Log.e("YWService_download", log);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return myBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The helper must exist before the count query and the restart of queued tasks that
		// follow.
		mDMDBHelper = new YWDMDBHelper(this);
		mStopIdList = Collections.synchronizedSet(new HashSet<Long>());
		mDelIdList = Collections.synchronizedSet(new HashSet<Long>());
		mDWaitingList = Collections.synchronizedList(new ArrayList<YWBaseDTask>());
		mMaxThread = 3;
		mNowThread = 0;

		getDownloadListCount();
		startAllWaitingDownloadTask();
	}

	/**
	 * Copies the queued tasks from the database into memory and starts workers for them. An empty
	 * table leaves the list untouched and starts no thread.
	 */
	private void startAllWaitingDownloadTask() {
		if (mDMDBHelper.getCount() == 0) {
			return;
		} else {
			List<YWBaseDTask> WaitingList = mDMDBHelper.queryAllWaitingTaskId();
			for (int i = 0; i < WaitingList.size(); i++) {
				mDWaitingList.add(WaitingList.get(i));
			}

			// Each call starts at most one worker and is refused once mNowThread reaches
			// mMaxThread, so with the default of 3 these calls start up to three workers.
			startDownLoadThread();
			startDownLoadThread();
			startDownLoadThread();
		}
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Reloads mDCount from the record count in the database.
	 */
	public void getDownloadListCount() {
		mDCount = mDMDBHelper.getCount();
	}

	/**
	 * Safe to call from worker threads because the toast work is posted to mHandler. When several
	 * hints arrive close together, the last text replaces earlier ones in the same toast.
	 */
	private synchronized void showHint(final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(YWService.this, msg, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(msg);
				}
				mToast.show();
			}
		});
	}

	/**
	 * Affects only later startDownLoadThread calls; workers already running are not stopped.
	 */
	public void setMaxThread(byte maxthread) {
		this.mMaxThread = maxthread;
	}

	/**
	 * Synchronized on the service, the same monitor that startDownLoadThread and a worker's exit
	 * block hold while they read or change the count.
	 */
	public synchronized void reduceNowThread() {
		mNowThread--;
	}

	public synchronized void increaseNowThread() {
		mNowThread++;
	}

	/**
	 * Returns false when the id is already present, so repeated stop requests for one task do
	 * nothing more.
	 */
	public synchronized boolean addStopId(Long id) {
		return mStopIdList.add(id);
	}

	public synchronized boolean addDelId(Long id) {
		return mDelIdList.add(id);
	}

	/**
	 * Gives bound clients direct access to the service instance; getService can only be called
	 * from this package.
	 */
	public class YWDownloadServiceBinder extends Binder {
		YWService getService() {
			return YWService.this;
		}
	}

	/**
	 * When waiting is true, the record, its count entry and its temp file are removed at once.
	 * Otherwise the id goes into mDelIdList, and any record still in the waiting list is dropped
	 * there.
	 */
	public synchronized void delDownLoad(long id, boolean waiting, String filename) {
		if (waiting) {
			mDMDBHelper.delete(id);
			mDCount--;
			YWDownloadUIUpdate.updateDN(this, mDCount);
			YWDownloadUIUpdate.updateComplete(this, id);
			YWFileManager.delDownLoadingFile(filename);
		} else {
			// If the task was not in the waiting list, the id stays in mDelIdList. A running
			// worker then deletes the temp file at its next read. The record and the count are
			// still removed here.
			if (addDelId(id)) {
				for (int i = 0; i < mDWaitingList.size(); i++) {
					YWBaseDTask downloadinfo = mDWaitingList.get(i);
					if (downloadinfo.id == id) {
						Log_d("从等待下载队列找到该下载任务,对任务进行删除");
						boolean isremove = mDWaitingList.remove(downloadinfo);
						YWLogger.i("Service", "remove id from list del success:" + isremove);
						if (isremove) {
							mDelIdList.remove(id);
							mDMDBHelper.delete(downloadinfo.id);
							mDCount--;
							YWDownloadUIUpdate.updateDN(this, mDCount);
							YWDownloadUIUpdate.updateComplete(this, id);
							return;
						}
						break;
					}
				}
				// item be deleted maybe downloaded completed
				mDCount--;
				mDMDBHelper.delete(id);
				YWDownloadUIUpdate.updateDN(this, mDCount);
				YWDownloadUIUpdate.updateComplete(this, id);
			}
		}
	}

	/**
	 * A task still in the waiting list is removed and marked stopped (state 2) right away, and its
	 * id leaves mStopIdList. Otherwise the id remains in the set for a running worker's
	 * checkIsStop.
	 */
	public synchronized void stopDownLoad(final long id) {
		this.Log_d("stopDownLoad id = " + id);
		if (addStopId(id)) {
			Log_d("stopDownLoad add id " + id + "success");
			for (int i = 0; i < mDWaitingList.size(); i++) {
				YWBaseDTask downloadinfo = mDWaitingList.get(i);
				if (downloadinfo.id == id) {
					Log_d("等待下载队列找到该下载任务,移除等待下载任务");
					boolean isremove = mDWaitingList.remove(downloadinfo);
					
					YWLogger.i("Service", "remove id from list stop success:" + isremove);
					if (isremove) {
						mStopIdList.remove(id);
						mDMDBHelper.update(id, (byte) 2);
						YWDownloadUIUpdate.updateState(this, id, (byte) 2);
					}
					return;
				}
			}
		}
	}

	/**
	 * Resumes a stopped task only on Wi-Fi or when the setting allows other networks, and only
	 * when query(url) returns no positive id.
	 */
	public synchronized void continueDownLoad(long id, String url, int type, String appname) {
		if (!allowDownload()) {
			showHint("2G/3G网络环境不建议进行资源下载任务,请切换到wifi网络");
		} else {
			Log_d("continueDownLoad id = " + id);
			long rid = mDMDBHelper.query(url);
			if (rid <= 0) {
				Log_d("continueDownLoad id = " + id + "success");

				YWBaseDTask downloadinfo = new YWBaseDTask();
				downloadinfo.id = id;
				downloadinfo.url = url;
				downloadinfo.msgRingSetting = false;
				downloadinfo.phoneRingSetting = false;
				downloadinfo.name = appname;
				downloadinfo.type = (byte) type;
				// Type 3 names drop the last extension and are filtered: "song.mp3" becomes
				// "song". A leading dot gives index 0, so ".x" is kept whole. Type 2 keeps the
				// URL's last segment: ".../a.jpg" gives "a.jpg".
				if (type == 3) {
					int index = appname.lastIndexOf('.');
					String r_name = (index > 0 ? appname.substring(0, index) : appname);
					downloadinfo.fileName = BaseFun.filterString(r_name);
				} else if (type == 2) {
					downloadinfo.fileName = url.substring(url.lastIndexOf("/") + 1);
				} else {
					downloadinfo.fileName = IOStreamUtils.parsePackname(downloadinfo.url);
				}

				// The task is queued again only if a stopped record (state 2) exists for the URL.
				// Its sizes and flags are reloaded so the download can resume from the stored byte
				// count.
				downloadinfo.id = mDMDBHelper.query(downloadinfo.url, (byte) 2);
				if (downloadinfo.id > 0) {
					YWDMDBHelper.YWSize size = mDMDBHelper.query(id);
					downloadinfo.dsize = size.dsize;
					downloadinfo.size = size.tsize;
					downloadinfo.install = size.install;
					downloadinfo.support = size.support;

					mDWaitingList.add(downloadinfo);
					mDMDBHelper.update(downloadinfo.id, (byte) 1);
					YWDownloadUIUpdate.updateState(this, downloadinfo.id, (byte) 1);
					startDownLoadThread();
				}
			}
		}
	}

	/**
	 * Returns true only when a new record was inserted. Denied networks, URLs already active,
	 * finished files found by checkFile and resumed stopped tasks all return false.
	 */
	public boolean downLoad(Object o) {
		boolean queryko = false;
		if (mDCount < 0) {
			mDCount = 0;
		}
		if (!allowDownload()) {
			showHint("2G/3G网络环境不建议进行资源下载任务,请切换到wifi网络");
		} else {
			YWBaseDTask downloadinfo = (YWBaseDTask) o;
			YWLogger.i("service", "download name:" + downloadinfo.name);

			long rid = mDMDBHelper.query(downloadinfo.url);
			if (rid > 0) {
				showHint(new StringBuilder(String.valueOf(downloadinfo.name)).append("正在下载").toString());
			} else {
				// checkFile installs the file or shows a hint when the finished file already
				// exists, so nothing is queued in that case.
				boolean file = checkFile(downloadinfo);
				if (!file) {
					// A stopped record for the same URL is resumed with its stored sizes instead
					// of creating a second record.
					downloadinfo.id = mDMDBHelper.query(downloadinfo.url, (byte) 2);
					if (downloadinfo.id > 0) {
						YWDMDBHelper.YWSize size = mDMDBHelper.query(downloadinfo.id);
						downloadinfo.dsize = size.dsize;
						downloadinfo.size = size.tsize;
						downloadinfo.install = size.install;
						downloadinfo.support = size.support;
						mDMDBHelper.update(downloadinfo.id, (byte) 1);
						YWDownloadUIUpdate.updateState(this, downloadinfo.id, (byte) 1);

						showHint(new StringBuilder(String.valueOf(downloadinfo.name)).append("继续下载").toString());
					} else {
						// Fails before any insert when the SD card check fails, so no record or
						// count change is left behind.
						if (!BaseFun.isSDCardAvaiable()) {
							showHint("存储空间不足");
							return queryko;
						} else {
							queryko = true;
						}
						ContentValues info = new ContentValues();
						info.put("url", downloadinfo.url);
						info.put("name", downloadinfo.name);
						info.put("type", downloadinfo.type);
						info.put("state", (byte) 1);

						info.put("dsize", 0);
						info.put("size", 0);
						info.put("speed", 0);
						info.put("progress", 0);

						info.put("icon", BaseFun.drawableToBytes(downloadinfo.icon));
						info.put("support", (downloadinfo.support == true ? 1 : 0));
						info.put("install", (downloadinfo.install == true ? 1 : 0));

						// The generated id is put into the values after the insert so that
						// updateRecord gets the full row.
						downloadinfo.id = mDMDBHelper.insert(info);
						info.put("id", downloadinfo.id);

						// Held on the service, the same monitor as the decrements in delDownLoad
						// and excuteTask.
						synchronized (this) {
							mDCount++;
							YWDownloadUIUpdate.updateDN(this, mDCount);
						}
						YWDownloadUIUpdate.updateRecord(this, info);

						showHint(new StringBuilder(String.valueOf(downloadinfo.name)).append("开始下载").toString());
					}
					// Reached for both resumed and new tasks; startDownLoadThread adds a worker
					// only if the cap allows one.
					mDWaitingList.add(downloadinfo);
					startDownLoadThread();
				}
			}
		}
		return queryko;
	}

	/**
	 * Each worker loops until the shared list is empty, then leaves. A task queued while all
	 * workers are busy is picked up by one of them when it next checks the list.
	 */
	private synchronized void startDownLoadThread() {
		if (mNowThread >= mMaxThread) {
			Log_d("目前启动的线程等于最大线程数");
			return;
		} else {
			increaseNowThread();
			Thread tasker = new Thread(new Runnable() {
				@Override
				public void run() {
					Log_d("启动下载线程");
					while (!mDWaitingList.isEmpty()) {
						YWBaseDTask downloadinfo;
						try {
							// Another worker may empty the list between isEmpty and remove. The
							// exception is caught and the loop checks again.
							downloadinfo = mDWaitingList.remove(0);
						} catch (Exception e1) {
							e1.printStackTrace();
							continue;
						}

						if (downloadinfo != null) {
							// Only types 1 and 4 are probed for range support, and a positive
							// result is stored so the probe is not repeated. Other types download
							// from byte zero.
							boolean needCheckSupport = downloadinfo.support;
							if (needCheckSupport == false) {
								if ((downloadinfo.type == 1 || downloadinfo.type == 4)) {
									try {
										needCheckSupport = isSupportResumeBrokenDown(downloadinfo.url);
										if (needCheckSupport == true) {
											downloadinfo.support = true;
											mDMDBHelper.updateSupport(downloadinfo.id, downloadinfo.support);
										}
									} catch (Exception e) {
										Log_d("下载异常" + e);
										if (mStopIdList.contains(downloadinfo.id)) {
											mStopIdList.remove(downloadinfo.id);
										}
										mDMDBHelper.update(downloadinfo.id, (byte) 2);
										YWDownloadUIUpdate.updateState(getApplicationContext(), downloadinfo.id,
												(byte) 2);
										// This break leaves the while loop, so the worker goes on
										// to its exit block.
										break;
									}
								}
							}

							Log_d("下载网络正常");
							// State 3 is what isDownloading looks for together with state 1.
							mDMDBHelper.update(downloadinfo.id, (byte) 3);
							YWDownloadUIUpdate.updateState(getApplicationContext(), downloadinfo.id, (byte) 3);
							// With mReDownLoad at 2, a thrown exception sleeps one second before
							// the second attempt. A negative result retries at once. On the last
							// failure the task is marked stopped.
							for (int retry = 0; retry < mReDownLoad; retry++) {
								int res = -2;
								try {
									res = excuteTask(downloadinfo, needCheckSupport);
								} catch (Exception e) {
									Log_d("任务下载失败重新连接" + retry);
									if (retry == mReDownLoad - 1) {
										Log_d("多次执行下载任务异常,停止下载任务");
										mDMDBHelper.update(downloadinfo.id, (byte) 2);
										YWDownloadUIUpdate.updateState(getApplicationContext(), downloadinfo.id,
												(byte) 2);
										break;// 重试指定次数后直接结束任务
									} else {
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
										continue;
									}
								}

								if (res == 0) {
									Log_d("下载任务完成下载，继续进行下一个任务");
									break;// 下载完成就继续执行下一个任务
								} else if (res < 0) {
									Log_d("下载任务下载过程出现异常重新下载一次");
									if (retry == mReDownLoad - 1) {
										Log_d("多次执行改下载任务失败,停止下载任务");
										mDMDBHelper.update(downloadinfo.id, (byte) 2);
										YWDownloadUIUpdate.updateState(getApplicationContext(), downloadinfo.id,
												(byte) 2);
									}
								} else if (res == 1) {
									Log.e("下载没有完成退出下载任务", "res == 1");
									break;// 下载未完成，临时文件保留在本地
								}
							}
							// Acts on a stop request that arrived after excuteTask returned, so
							// the id does not linger in mStopIdList.
							checkIsStop(downloadinfo.id);
						}
					} // while end

					// Only the last running worker (count 1) clears the stop ids that no running
					// task consumed, and it marks each of them stopped.
					synchronized (YWService.this) {
						if (mNowThread == 1 && !mStopIdList.isEmpty()) {
							Iterator<Long> it = mStopIdList.iterator();
							while (it.hasNext()) {
								Long id = it.next();
								YWDownloadUIUpdate.updateState(getApplicationContext(), id, (byte) 2);
								mDMDBHelper.update(id, (byte) 2);
								Log_d("暂停下载任务 in stop id list");
							}
							mStopIdList.clear();
						}
						Log_d("找不到下载任务进行下载线程退出");
						reduceNowThread();
					}
					Log_d("下载线程完美退出");
				}

			});
			tasker.start();
		}
	}

	/**
	 * Asks for the first two bytes. The server is treated as supporting resume only when it
	 * answers 206 Partial Content and both bytes arrive. Any exception counts as no support.
	 */
	private boolean isSupportResumeBrokenDown(String url) {
		Log_d("url:" + url);
		boolean isSupport = false;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL link = new URL(url);
			conn = (HttpURLConnection) link.openConnection();
			conn.setAllowUserInteraction(true);
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Range", ("bytes=" + 0 + "-" + 1));
			conn.setRequestProperty("p", "" + mRandom.nextInt());
			conn.setRequestProperty("u", "" + mRandom.nextInt());
			is = conn.getInputStream();
			byte[] arr = new byte[2];
			int code = conn.getResponseCode();
			// The random "p" and "u" headers change on every request.
			if (code == 206 && is.read(arr, 0, 2) == 2) {
				isSupport = true;
			}
		} catch (Exception e) {
			this.Log_d("tt " + e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
				}
			}
		}
		if (conn != null) {
			conn.disconnect();
		}
		Log_d("isSupportResumeBrokenDown:" + isSupport);
		return isSupport;
	}

	/**
	 * Returns 0 when complete and 1 when stopped, deleted or short. It returns -1 when the temp
	 * file cannot be opened, -2 when the connection cannot be set up and -3 when the transfer
	 * fails.
	 */
	public int excuteTask(YWBaseDTask downloadinfo, boolean support) {
		String path = new String();
		switch (downloadinfo.type) {
		case 1:
			path = YWBasePath.SDOWNLOADPATH;
			break;
		case 2:
			path = YWBasePath.WDOWNLOADPATH;
			break;
		case 3:
			path = YWBasePath.RDOWNLOADPATH;
			break;
		case 4:
			path = YWBasePath.GDOWNLOADPATH;
			break;
		default:
			path = YWBasePath.SDOWNLOADPATH;
			break;
		}

		File ps = new File(path);
		if (!ps.exists()) {
			ps.mkdirs();
		}

		// A missing temp file resets dsize to 0, so stored progress is not used without data on
		// disk.
		File file = new File(path + downloadinfo.fileName + POSTFIX);
		RandomAccessFile raf = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
				downloadinfo.dsize = 0;
			}
			raf = new RandomAccessFile(file, "rw");
		} catch (Exception e1) {
			// temp file could not be created or opened
			YWDownloadUIUpdate.updateState(this, downloadinfo.id, (byte) 2);
			mDMDBHelper.update(downloadinfo.id, (byte) 2);
			Log_d("暂停下载任务" + downloadinfo.fileName);
			Log_d("excuteTask 创建文件异常");
			e1.printStackTrace();
			return -1;
		}

		Log_d("从网络获取数据");
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			URL link = new URL(downloadinfo.url);
			conn = (HttpURLConnection) link.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setAllowUserInteraction(true);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("p", "" + mRandom.nextInt());
			conn.setRequestProperty("u", "" + mRandom.nextInt());
			conn.setReadTimeout(10 * 1000);
			if (support) {
				long start = 0;
				// With resume support and dsize 1000, start is 999. The file pointer and the Range
				// header both move there, and total later starts at 999 so that it keeps following
				// that position.
				if (downloadinfo.dsize > 0) {
					start = downloadinfo.dsize - 1;
				}
				Log_d("文件大小起始位置=" + start);
				raf.seek(start);// offset
				conn.setRequestProperty("Range", ("bytes=" + start + "-"));
				if (start == 0) {
					Log_d("文件大小:" + downloadinfo.size);
					// The size is read only when starting from zero; a resumed request keeps the
					// size stored earlier.
					downloadinfo.size = Long.parseLong(conn.getHeaderField("Content-Length"));
					Log_d("获取文件大小:" + downloadinfo.size);
					mDMDBHelper.update(downloadinfo.id, downloadinfo.size);
					YWDownloadUIUpdate.updateSize(this, downloadinfo.id, downloadinfo.size);
				}
				Log_d("支持断点续传");
			} else {
				Log_d("不支持断点续传");
				conn.setRequestProperty("Range", "bytes=0-");
				Log_d("task size :" + downloadinfo.size);
				downloadinfo.size = Long.parseLong(conn.getHeaderField("Content-Length"));
				downloadinfo.dsize = 0;
				mDMDBHelper.update(downloadinfo.id, downloadinfo.size);
				YWDownloadUIUpdate.updateSize(this, downloadinfo.id, downloadinfo.size);
				raf.seek(0);
			}
			in = conn.getInputStream();
		} catch (Exception e1) {
			e1.printStackTrace();
			Log_d("excuteTask" + e1.getMessage());
			if (conn != null) {
				conn.disconnect();
			}
			try {
				raf.close();
			} catch (IOException e) {
			}
			return -2;
		}

		Log_d("excuteTask process");
		// Reads 8 KB at a time.
		byte[] buffer = new byte[8 * 1024];
		int len = 0;
		long st = System.nanoTime();
		// download size init
		long loadsize = 0;
		// speed init
		long speed = 0;

		long total = downloadinfo.dsize - 1;
		long temptime = 0;
		try {
			while ((len = in.read(buffer)) != -1) {
				if (checkIsStop(downloadinfo.id)) {
					break;
				}
				// A delete request closes and removes the temp file. The later length check then
				// fails, so the method returns 1.
				if (!mDelIdList.contains(downloadinfo.id)) {
					temptime = System.nanoTime() - st;
					loadsize += len;
					total += len;
					// Progress is saved about once per second. For example, 300000 bytes read over
					// 1.5e9 ns: integer division gives 1 second, so speed is 300000.
					if (temptime >= 1000000000l) {
						speed = (long) (loadsize / (temptime / 1000000000l));
						loadsize = 0;
						st = System.nanoTime();

						// With total 5000000 and size 10000000, size/100 is 100000, which gives
						// progress 50.
						int progress = (int) (total / (downloadinfo.size / 100));
						downloadinfo.dsize = total;
						mDMDBHelper.update(downloadinfo.id, (int) speed, progress, total);
						YWDownloadUIUpdate.updateProgress(this, downloadinfo.id, speed, progress, total);
					}
					raf.write(buffer, 0, len);
				} else {
					// downloading... delete...
					mDelIdList.remove(downloadinfo.id);
					raf.close();
					file.delete();
					Log.e("下载没有完成退出下载任务", "删除下载任务" + downloadinfo.name);
					break;
				}
			}
			Log_d("file.length() = " + file.length());
			Log_d("task.size = " + downloadinfo.size);
			raf.close();
			conn.disconnect();
			// Completion is judged only by the file length matching the expected size; the record
			// is then deleted and the count lowered.
			if (file.length() == downloadinfo.size) {
				YWDownloadUIUpdate.updateProgress(this, downloadinfo.id, 0, 100, total);
				mDMDBHelper.delete(downloadinfo.id);

				synchronized (this) {
					mDCount--;
					YWDownloadUIUpdate.updateDN(this, mDCount);
				}
				YWDownloadUIUpdate.updateComplete(this, downloadinfo.id);

				// Types 1 and 4 become ".apk" and type 3 becomes ".mp3". Type 2 keeps its file
				// name with no extension added.
				if (downloadinfo.type == 1 || downloadinfo.type == 4) {
					// rename
					File mFile = new File(path + downloadinfo.fileName + ".apk");
					file.renameTo(mFile);
					WeakReference<DownloadButton> wd = downloadinfo.itemDownload;
					DownloadButton itemDownload = null;
					boolean hasitem = false;
					if (wd != null && wd.get() != null) {
						hasitem = true;
						itemDownload = wd.get();
					}

					YWViewManager.updateAppListItemImageViewIfNeed(mHandler, downloadinfo.map, wd);
					if (downloadinfo.install == true) {
						YWApkManager.checkRootPermission();
						((YWApplication) getApplication()).installApk(null, (String) downloadinfo.dataString, path + downloadinfo.fileName + ".apk",
								downloadinfo.name);
						// The button shows the installing text only when root was found and the
						// list item view still exists.
						if (YWApkManager.mHasRoot && hasitem) {
							final DownloadButton button = itemDownload;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									button.setRightText("安装中");
								}
							});
						}
					} else {
						showHint(new StringBuilder(String.valueOf(downloadinfo.name)).append("下载已完成").toString());
					}
				} else if (downloadinfo.type == 3) {
					// rename
					File mFile = new File(path + downloadinfo.fileName + ".mp3");
					file.renameTo(mFile);
					if (downloadinfo.phoneRingSetting) {
						YWRingManager.setRing(this, (path + downloadinfo.fileName + ".mp3"), true, false, false);
					} else if (downloadinfo.msgRingSetting) {
						YWRingManager.setRing(this, (path + downloadinfo.fileName + ".mp3"), false, true, false);
					} else {
						showHint(new StringBuilder(String.valueOf(downloadinfo.name)).append("下载已完成").toString());
					}
					YWViewManager.updateRingListItemButton(mHandler, downloadinfo.name, downloadinfo.map, downloadinfo.itemDownload);
				} else if (downloadinfo.type == 2) {
					// rename
					File mFile = new File(path + downloadinfo.fileName);
					file.renameTo(mFile);
					showHint(new StringBuilder(String.valueOf(downloadinfo.name)).append("下载已完成").toString());
				}
				return 0;
			} else {
				Log.e("excuteTask", "任务还没有下载完成");
				if (file.exists()) {
					mDMDBHelper.update(downloadinfo.id, (byte) 2);
					YWDownloadUIUpdate.updateState(this, downloadinfo.id, (byte) 2);
				}
				return 1;
			}
		} catch (Exception e) {
			// Releases the connection and the file before returning -3; the caller retries
			// negative results.
			conn.disconnect();
			try {
				raf.close();
			} catch (IOException e1) {
			}
			e.printStackTrace();
			Log_d(e.getMessage());
			return -3;
		}

	}

	/**
	 * Consuming a stop request marks the task stopped and removes its id, so each request acts
	 * once.
	 */
	private boolean checkIsStop(long id) {
		boolean stop = false;
		if (mStopIdList.contains(id)) {
			YWDownloadUIUpdate.updateState(this, id, (byte) 2);
			mDMDBHelper.update(id, (byte) 2);
			mStopIdList.remove(id);
			Log_d("暂停下载任务" + id);
			stop = true;
		}
		return stop;
	}

	/**
	 * Returns true when the finished file for the task's type already exists. In that case it
	 * installs the apk, sets the ring or shows a hint, depending on the task's flags.
	 */
	public boolean checkFile(YWBaseDTask downloadinfo) {
		boolean result = false;
		String path = new String();
		if (downloadinfo.type == 1) {
			path = YWBasePath.SDOWNLOADPATH;
			File file = new File(path + downloadinfo.fileName + ".apk");
			if (file.exists()) {
				if (downloadinfo.install) {
					((YWApplication) getApplication()).installApk(null, (String) downloadinfo.dataString, path + downloadinfo.fileName + ".apk",
							downloadinfo.name);
				} else {
					showHint("app " + downloadinfo.name + "已下载");
				}
				result = true;
			}
		} else if (downloadinfo.type == 3) {
			path = YWBasePath.RDOWNLOADPATH;
			File file = new File(path + downloadinfo.fileName + ".mp3");
			if (file.exists()) {
				if (downloadinfo.phoneRingSetting) {
					YWRingManager.setRing(this, file.getAbsolutePath(), true, false, false);
				} else if (downloadinfo.msgRingSetting) {
					YWRingManager.setRing(this, file.getAbsolutePath(), false, true, false);
				} else {
					showHint("铃声 " + downloadinfo.name + "已下载");
				}
				result = true;
			}
		} else if (downloadinfo.type == 2) {
			path = YWBasePath.WDOWNLOADPATH;
			File file = new File(path + downloadinfo.fileName);
			if (file.exists()) {
				showHint("壁纸 " + downloadinfo.name + "已下载");
				result = true;
			}
		} else if (downloadinfo.type == 4) {
			path = YWBasePath.GDOWNLOADPATH;
			File file = new File(path + downloadinfo.fileName + ".apk");
			if (file.exists()) {
				if (downloadinfo.install) {
					((YWApplication) getApplication()).installApk(null, (String) downloadinfo.dataString, path + downloadinfo.fileName + ".apk",
							downloadinfo.name);
				} else {
					showHint(new StringBuilder(String.valueOf(downloadinfo.name)).append("已下载").toString());
				}
				result = true;
			}
		}
		return result;
	}
	/**
	 * Deletes a finished apk for type 1 or 4, so the next checkFile does not find it and a fresh
	 * download can run.
	 */
	public void updateCheckFile(YWBaseDTask downloadinfo) {
		String path = new String();
		if (downloadinfo.type == 1) {
			path = YWBasePath.SDOWNLOADPATH;
			File file = new File(path + downloadinfo.fileName + ".apk");
			if (file.exists()) {
				file.delete();
			}
		} else if (downloadinfo.type == 4) {
			path = YWBasePath.GDOWNLOADPATH;
			File file = new File(path + downloadinfo.fileName + ".apk");
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	/**
	 * The saved setting can allow downloads without Wi-Fi; otherwise a connected Wi-Fi network is
	 * required.
	 */
	private boolean allowDownload() {
		return (YWSettingProperties.getInstance(getApplicationContext()).getAllowEWD() || isWifiActive());
	}

	/**
	 * Checks every network the system reports and returns true only when one named "WIFI" is
	 * connected.
	 */
	public boolean isWifiActive() {
		Context context = getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * A URL counts as downloading when it has a record in the queued state (1) or the active state
	 * (3).
	 */
	public boolean isDownloading(String url) {
		return (mDMDBHelper.query(url, (byte) 1) > 0) || (mDMDBHelper.query(url, (byte) 3) > 0);
	}

	/**
	 * A URL counts as paused when it has a record in state 2.
	 */
	public boolean isPauseDownLoad(String url) {
		return mDMDBHelper.query(url, (byte) 2) > 0;
	}
}
