/*
 * Base for forms that attach photos and pick games from dialogs. The add and replace listeners
 * open a SingleSelectDialog flagged IMAGE_UPLOAD_TYPE, and the chosen index goes to the subclass's
 * choiceOnClick. imageChooseItem turns index 0, 1 or 2 into a gallery pick (request 0), a camera
 * capture (request 1) or removal of the tapped image. onActivityResult decodes the image on a
 * worker thread and saves upload and thumbnail copies under SAVE_PHOTO_DIR. It then hands a map to
 * a main-thread Handler, which either replaces mCurrentUploadView's entry or appends one through
 * ImageUploadHelper. The static path fields carry the camera file path from launch to result.
 */
package com.yw.store.fragactivity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.yw.store.R;
import com.yw.store.base.YWBasePath;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.dialog.SingleSelectDialog;
import com.yw.store.fragment.CommonAppFragment;
import com.yw.store.service.http.runnable.YWGameDataInfo;
import com.yw.store.utils.DialogHelper;
import com.yw.store.utils.FileUtils;
import com.yw.store.utils.ImageUtils;
import com.yw.store.utils.MediaUtils;
import com.yw.store.widget.ImageUploadHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class SelectPhotoBaseFragment extends CommonAppFragment {

	private static final String TAG = "SelectPhotoBaseFragment";

	protected static final int GAME_TYPE_DIALOG = 5;
	
	protected static final int GAME_IMAGE_DIALOG = 4;

	protected static final int GAME_SERVER_DIALOG = 3;

	protected static final int GAME_CHILD_DIALOG = 2;

	protected static final int GAME_DIALOG = 1;
	
	/**
	 * 申诉跟申诉类型一个Dialog
	 */
	protected static final int GAME_APPEAL_TYPE_DIALOG = 5;
	
	/**
	 * Flag both picture listeners pass to showSelectDialog, so choiceOnClick can tell the image
	 * menu from the game menus.
	 */
	protected static final int IMAGE_UPLOAD_TYPE = 6;

	// 图片的路径
	protected static String theLarge = "";

	/**
	 * Rebuilt for every processed image; because the path fields are static, every instance of
	 * every subclass shares them.
	 */
	protected static String theUpload = "";

	protected static String theThumbnail = "";

	protected LinearLayout mImageContainer, mAppendImageLayout;

	protected ImageUploadHelper mImageHelper;

	/**
	 * Limit on images: checkHideAppend hides the append layout once count reaches this value.
	 */
	protected int uploadCountPerTime = 1;

	/**
	 * 游戏集合
	 */
	protected List<YWGameDataInfo> mGameList = null;

	/**
	 * 游戏名
	 */
	protected String[] mGameTitles = null;

	/**
	 * 区服
	 */
	protected String[] mServerTitles = null;

	/**
	 * 当前选择的游戏
	 */
	protected int mCurrentSelect = -1;
	
	/**
	 * 当前点击的View
	 */
	protected View mCurrentUploadView = null;

	/**
	 * With uploadCountPerTime 1, count 0 shows both the prompt and the append layout, while count
	 * 1 hides both, since 1 > 0.
	 */
	protected void checkHideAppend(int count) {
		if (count > 0){
			getView().findViewById(R.id.appeal_add_photo_promat).setVisibility(View.GONE);
		}else{
			getView().findViewById(R.id.appeal_add_photo_promat).setVisibility(View.VISIBLE);
		}
		if (count > uploadCountPerTime - 1) {
			mAppendImageLayout.setVisibility(View.GONE);
		} else {
			mAppendImageLayout.setVisibility(View.VISIBLE);
		}
	}

	protected void initImageLayout() {
		// Needs mImageContainer assigned first; changes in child count drive checkHideAppend, and
		// taps on an existing image go to pickReplaceClickListener.
		mImageHelper = new ImageUploadHelper(getActivity(), mImageContainer);
		mImageHelper
				.setChildCountChangeListener(new ImageUploadHelper.ChildCountChangeListener() {
					@Override
					public void onChange(int count) {
						checkHideAppend(count);
					}
				});
		mImageHelper.setImageClickListener(pickReplaceClickListener);
	}

	@Override
	public void initRes() {

	}

	@Override
	public void initOnCreated() {

	}

	@Override
	public void processMessage(Message msg) {

	}

	@Override
	public void processLoading(YWViewInfo info) {

	}
	
	@Override
	@SuppressLint("HandlerLeak")
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks change nothing.
		if (resultCode == Activity.RESULT_OK) {
			YWLogger.d(TAG, "onActivityResult intent:" + data);

			// Created here on the main thread, so handleMessage and the posted Toast run on the UI
			// thread while decoding runs in the worker below.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1 && msg.obj != null) {
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) msg.obj;
						// A non-null view means the replace flow: the view's grandparent is the
						// item passed to replaceNormalView, and it is cleared so the next result
						// appends.
						if(mCurrentUploadView != null){
							ViewGroup parent = (ViewGroup) mCurrentUploadView.getParent().getParent();
							mImageHelper.replaceNormalView(map,parent);
							mCurrentUploadView = null;
						}else{
							mImageHelper.addNormalView(map);
						}
					}
				}
			};

			new Thread() {
				@Override
				public void run() {
					Bitmap thumailBitmap = null;
					Bitmap bitmap = null;
					// Gallery result: the path is read from the returned URI, first as a
					// non-standard URI and then through getAbsoluteImagePath.
					if (requestCode == 0) {
						if (data == null) {
							return;
						} else {
							Uri thisUri = data.getData();
							String thePath = ImageUtils
									.getAbsolutePathFromNoStandardUri(thisUri);

							if (TextUtils.isEmpty(thePath)) {
								theLarge = ImageUtils.getAbsoluteImagePath(
										getActivity(), thisUri);

							} else {
								theLarge = thePath;
							}

							// 可能选择到的不是图片格式文件
							String type = FileUtils.getFileFormat(theLarge);

							// Stops when the file's format does not map to content type "photo".
							if (!"photo".equals(MediaUtils
									.getContentType(type))) {
								// Toast 只能在主线程中显示
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getActivity(),
												getString(R.string.choose_image),
												Toast.LENGTH_SHORT).show();
									}
								});
								return;
							}

							if (TextUtils.isEmpty(theLarge)) {
							} else {
								bitmap = ImageUtils.getSmallBitmap(theLarge);
								int width = 300;
								int large = 300;
								thumailBitmap = ImageUtils
										.loadImgThumbnail(theLarge, width, large);
							}
						}
					} else if (requestCode == 1) {
						if (TextUtils.isEmpty(theLarge)) {
						} else {
							int width = 300;
							int large = 300;
							thumailBitmap = ImageUtils.loadImgThumbnail(theLarge,
									width, large);
							bitmap = ImageUtils.getSmallBitmap(theLarge);
						}
					}
					// No bitmap, for example when the path is empty, means nothing is saved and no
					// message is sent.
					if (bitmap != null) {
						String savePath = YWBasePath.SAVE_PHOTO_DIR;

						File saveDir = new File(savePath);
						if (!saveDir.exists()) {
							saveDir.mkdirs();
						}

						String fileName = FileUtils.getFileName(theLarge);
						// If getFileName returns "a.jpg", the files become upload_a.jpg and
						// thumb_a.jpg in the save directory.
						theUpload = savePath + "upload_" + fileName;
						String thumnailImg = "thumb_" + fileName;
						theThumbnail = savePath + thumnailImg;

						File uploadFile = new File(theUpload);
						// A file with the same name already present is reused as is; an
						// IOException ends the worker without posting a message.
						if (!uploadFile.exists()) {
							try {
								ImageUtils.saveImageToSD(getActivity(), theUpload,
										bitmap, 70);
							} catch (IOException e) {
								e.printStackTrace();
								return;
							}
						}
						File thumnail = new File(theThumbnail);
						if (!thumnail.exists()) {
							try {
								ImageUtils.saveImageToSD(getActivity(),
										theThumbnail, thumailBitmap, 80);
							} catch (IOException e) {
								e.printStackTrace();
								return;
							}
						}

						// Carries both saved paths plus the thumbnail bitmap to the UI thread.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("image_thumbnail",
								theThumbnail);
						map.put("image_large", theUpload);
						map.put("image_bitmap",
								thumailBitmap);

						// 通过Handler更新UI
						Message msg = new Message();
						msg.what = 1;
						msg.obj = map;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

	/**
	 * 添加图片的点击事件
	 */
	protected View.OnClickListener pickClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String[] items = new String[] { getString(R.string.img_from_album),
					getString(R.string.img_from_camera) };

			// A null current view makes the coming result append a new image.
			mCurrentUploadView = null;

			showSelectDialog(IMAGE_UPLOAD_TYPE,items,"插入图片");
		}
	};
	
	/**
	 * 替换或删除已添加图片的点击事件
	 */
	protected View.OnClickListener pickReplaceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String[] items = new String[] { getString(R.string.img_from_album),
					getString(R.string.img_from_camera),
					getString(R.string.img_cancell)};
			
			// Remembering the tapped view makes the result replace it, and the third option remove
			// it.
			mCurrentUploadView = v;

			showSelectDialog(IMAGE_UPLOAD_TYPE,items,"插入图片");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	private class ChoiceOnClickListener implements DialogInterface.OnClickListener {
		private int mFlag = GAME_DIALOG;

		public ChoiceOnClickListener(int flag) {
			mFlag = flag;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			// The subclass handles the choice before the dialog is dismissed.
			choiceOnClick(mFlag, which);
			dialogInterface.dismiss();
		}
	}

	abstract void choiceOnClick(int mFlag, int which);

	/**
	 * which is the index in the dialog items: 0 is the album, 1 the camera, 2 delete, and delete
	 * is listed only in the replace menu.
	 */
	protected void imageChooseItem(int which,View currentUploadView) {
		if (which == 0) {
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			startActivityForResult(Intent.createChooser(photoPickerIntent,
					getString(R.string.select_img_title)), 0);

		} else if (which == 1) {
			String savePath = "";
			// The camera is used only with mounted external storage; otherwise savePath stays
			// empty and a toast is shown.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				savePath = YWBasePath.SAVE_PHOTO_DIR;
				File saveDir = new File(savePath);
				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}
			}

			if (TextUtils.isEmpty(savePath)) {
				DialogHelper.showShortToast(getActivity(),
						R.string.no_sdcard_to_save_image);
			} else {
				String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss",
						Locale.US).format(new Date());
				// The name is "yw_" plus a 14-digit local timestamp plus ".jpg".
				String fileName = "yw_" + timeStamp + ".jpg";
				File out = new File(savePath, fileName);
				Uri uri = Uri.fromFile(out);

				// Stored in static theLarge because the camera result carries no path; the request
				// 1 branch reads it.
				theLarge = savePath + fileName;// 该照片的绝对路径
				Intent intent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 1);

			}
		}else if(which == 2){
			if(currentUploadView != null){
				// Same grandparent lookup as in the replace flow, so the whole item is removed.
				ViewGroup parent = (ViewGroup) currentUploadView.getParent().getParent();
				mImageHelper.removeView(parent);
			}
		}
	}
	
	/**
	 * 根据游戏的选择项来获取游戏当前的服务器
	 */
	protected String[] getGameServer(int item) {
		// item indexes mGameList; the values of its servers map become the dialog items, and the
		// result is null when there are none.
		YWGameDataInfo mDataInfo = mGameList.get(item);
		if (null != mDataInfo.servers && mDataInfo.servers.size() >= 1) {

			return arrayObj2Str(mDataInfo.servers.values().toArray());
		}

		return null;
	}

	/**
	 * 将游戏获取的区服转为String Array
	 */
	protected String[] arrayObj2Str(Object[] objs) {

		String[] strs = null;

		// Returns null, not an empty array, for null or empty input.
		if (null != objs && objs.length >= 1) {

			int length = objs.length;

			strs = new String[length];

			for (int i = 0; i < length; i++) {
				strs[i] = String.valueOf(objs[i]);
			}

		}

		return strs;
	}

	/**
	 * 解析游戏
	 */
	protected String[] getGameList(List<YWGameDataInfo> mGameList) {
		String[] strList = null;
		// Returns null for a null or empty list; otherwise names keep the list order.
		if (null != mGameList && mGameList.size() >= 1) {
			int size = mGameList.size();
			strList = new String[size];
			for (int i = 0; i < mGameList.size(); i++) {
				strList[i] = mGameList.get(i).gname;
			}
		}
		return strList;
	}
	
	/**
	 * 弹出一个SingleSelect提醒框
	 */
	protected void showSelectDialog(int flag,String[] items,String title) {

		SingleSelectDialog singleSelectDialog = new SingleSelectDialog(
				getActivity());
		singleSelectDialog.setTitleText(title);
		ChoiceOnClickListener listener = new ChoiceOnClickListener(flag);
		// The first item starts selected; the listener forwards the flag and the chosen index.
		int select = 0;
		singleSelectDialog.setSingleChoiceItems(items, select, listener);

		singleSelectDialog.show();
	}
}
