/*
 * Static bridge to the platform activity: toShowView saves the transfer info and starts
 * ControlCenterActivity with category and view code as extras. Once that activity registers its
 * manager through init, initCenterView shows the view with the saved info. initManage clears the
 * shared manager, so later calls do nothing until init runs again.
 */
package com.yw.platform.view.widget;

import android.content.Context;
import android.content.Intent;

import com.yw.platform.ControlCenterActivity;
import com.yw.platform.view.YWTransferInfo;

/**
 * 平台界面切换
 */
public class YWChangeCenterView {
	private static YWManageInnerView mManager;
	private static YWTransferInfo mTransferInfo;

	/**
	 * 打开平台界面
	 */
	public static void toShowView(Context ctx, int category, int viewCode,
			YWTransferInfo info) {
		addTransferInfo(info);
		Intent intent = new Intent(ctx, ControlCenterActivity.class);
		intent.putExtra("intent_category", category);
		intent.putExtra("intent_view", viewCode);
		ctx.startActivity(intent);
	}

	public static void init(YWManageInnerView manager) {
		mManager = manager;
	}

	public static void initCenterView(int category, int viewCode,
			YWTransferInfo info) {
		// A null info keeps the one saved by toShowView.
		if (info != null) {
			mTransferInfo = info;
		}
		if (mManager != null) {
			mManager.showView(viewCode, mTransferInfo);
		}
	}

	public static void exitPlatform() {
		if (mManager != null) {
			mManager.exit();
		}
	}

	public static void addTransferInfo(YWTransferInfo info) {
		mTransferInfo = info;
	}

	public static void initManage() {
		mManager = null;
	}
}
