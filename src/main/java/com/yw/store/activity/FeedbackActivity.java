/*
 * Collects feedback text and optional contact details and posts them through YWHttpManager, whose
 * reply arrives on mHandle. Submitting shows a loading dialog that both the handler and onPause
 * hide. The server's status decides whether the screen closes.
 */
package com.yw.store.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import com.yw.store.utils.SwitchActivity;

import java.util.Map;

public class FeedbackActivity extends ExtraBaseActivity {
	private EditText mContentEdit;
	private EditText mContactEdit;
	private Button mSubmit;
	private ProgressDialog mDialog;

	public FeedbackActivity() {
		super(R.layout.extra_feedback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentTitle(R.string.advice_feedback);
		mContentEdit = (EditText) findViewById(R.id.feedback_advice_edit);
		mContactEdit = (EditText) findViewById(R.id.feedback_contact_edit);
		mSubmit = (Button) findViewById(R.id.feedback_submit);
		// Any keyboard action on the contact field, the last input, submits the form whatever the
		// action id.
		mContactEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				mSubmit.performClick();
				return true;
			}
		});
		mSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String content = mContentEdit.getText().toString();
				// Empty content stops here with a toast, and nothing is sent.
				if (TextUtils.isEmpty(content)) {
					DialogHelper.showShortToast(FeedbackActivity.this,
							getString(R.string.please_input_content));
				} else {
					mDialog = DialogHelper.showLoading(FeedbackActivity.this,
							getString(R.string.submit_ing));
					mDialog.show();
					String contact = mContactEdit.getText().toString();
					if (TextUtils.isEmpty(contact)) {
						// An empty contact is sent as "default" instead.
						contact = "default";
					}
					YWHttpManager.getInstance().postFeedbackToHttp(content,
							contact, mHandle);
				}
			}
		});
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
			System.out.println("FeedbackActivity:" + response);
			switch (msg.what) {
			case 5:
				DialogHelper.showShortToast(FeedbackActivity.this,
						R.string.network_error);
				break;
			case 65:
				DialogHelper.showShortToast(FeedbackActivity.this,
						R.string.parse_error);
				break;
			case 127:
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				String result = String.valueOf(map.get("status"));
				String desc = String.valueOf(map.get("desc"));
				// Only status "1" closes the screen; desc is shown in either case, so for example
				// status 0 leaves the form open with the server's message.
				if (result.equals("1")) {
					SwitchActivity.finishActivity(FeedbackActivity.this);
				}
				DialogHelper.showShortToast(FeedbackActivity.this, desc);
				break;
			default:
				DialogHelper.showShortToast(FeedbackActivity.this,
						R.string.unknown_error);
				break;
			}

		}
	};

	@Override
	public void back() {
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

	}

}
