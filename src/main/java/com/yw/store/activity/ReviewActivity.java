/*
 * Posts a review of the app whose id comes in the intent, together with the phone's manufacturer
 * and model, through YWHttpManager and shows the reply from mHandle. The result intent carries
 * RESULT_KEY false from creation and switches to true only when the server reports status "1". A
 * loading dialog covers the request and is hidden by the handler or on pause.
 */
package com.yw.store.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.yw.store.R;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.utils.DialogHelper;
import com.yw.store.utils.PhoneBaseInfoHelper;
import com.yw.store.utils.SwitchActivity;

import java.util.HashMap;
import java.util.Map;

public class ReviewActivity extends ExtraBaseActivity {
	public static final String RESULT_KEY = "review_result";
	private EditText mContentEdit;
	private Button mSubmit;
	private ProgressDialog mDialog;
	private Intent mResultIntent;
	private int appId = 0;

	public ReviewActivity() {
		super(R.layout.extra_submit_review);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentTitle(R.string.review_publish);
		mContentEdit = (EditText) findViewById(R.id.review_content_edit);
		mSubmit = (Button) findViewById(R.id.review_submit);
		mContentEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				mSubmit.performClick();
				return true;
			}
		});
		// 点击监听
		mSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String content = mContentEdit.getText().toString();
				if (TextUtils.isEmpty(content)) {
					DialogHelper.showShortToast(ReviewActivity.this,
							getString(R.string.please_input_content));
				} else {
					mDialog = DialogHelper.showLoading(ReviewActivity.this,
							getString(R.string.submit_ing));
					mDialog.show();
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("reviewCount", content);// 点评内容
					// Built as manufacturer, "-", model; String.valueOf turns a null manufacturer
					// into "null".
					params.put(
							"phoneType",
							new StringBuilder(String.valueOf(PhoneBaseInfoHelper
									.getPhoneManufacturer()))
									.append("-")
									.append(PhoneBaseInfoHelper.getPhoneModel())
									.toString()); // 手机型号
					// appId is read from the intent at the end of onCreate, 0 when absent, so it
					// is set before any click can reach here.
					params.put("appId", appId);// 应用ID
					YWHttpManager.getInstance().postReviewToHttp(params, mHandle);
				}
			}
		});
		// 获取传递参数信息
		appId = getIntent().getIntExtra("appId", 0);
		// The result defaults to canceled with RESULT_KEY false, so leaving without a successful
		// post reports false.
		mResultIntent = new Intent();
		mResultIntent.putExtra(RESULT_KEY, false);
		this.setResult(Activity.RESULT_CANCELED, mResultIntent);
	}

	@Override
	protected void onPause() {
		DialogHelper.hideLoading(mDialog);
		super.onPause();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DialogHelper.hideLoading(mDialog);
			String response = String.valueOf(msg.obj);
			System.out.println("ReviewActivity:" + response);
			switch (msg.what) {
			case 5:
				DialogHelper.showShortToast(ReviewActivity.this,
						R.string.network_error);
				break;
			case 65:
				DialogHelper.showShortToast(ReviewActivity.this,
						R.string.parse_error);
				break;
			case 127:
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				String result = String.valueOf(map.get("status"));
				String desc = String.valueOf(map.get("desc"));
				if (result.equals("1")) {
					// Marks the same intent given to setResult in onCreate, before finishing, so a
					// caller reading RESULT_KEY sees true.
					mResultIntent.putExtra(RESULT_KEY, true);
					SwitchActivity.finishActivity(ReviewActivity.this);
				}
				DialogHelper.showShortToast(ReviewActivity.this, desc);
				break;
			default:
				DialogHelper.showShortToast(ReviewActivity.this,
						R.string.unknown_error);
				break;
			}

		}
	};

	@Override
	public void back() {
		// 返回事件
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

	}

}
