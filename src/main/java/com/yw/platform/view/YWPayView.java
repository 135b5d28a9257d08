/*
 * Builds the card-payment form shown inside the platform frame and validates the card number,
 * password and face value. It stores them in the shared YWTransferInfo and runs
 * YWPayControl.phoneCardPay on a background thread. The result comes back to the UI thread through
 * a Handler, which shows the message, marks that a pay callback happened, forwards the result code
 * to the pay listener if one is set, and finishes the activity. The constructor needs
 * "payMoneyCount", "payExchangeRato" and "payGameCoinName" already in the info; a payMoneyCount of
 * 0 means the amount comes from the card value the user types.
 */
package com.yw.platform.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.platform.R;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.base.YWReturnCode;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.control.YWPayControl;
import com.yw.platform.model.YWReturnInfo;

/**
 * 点卡支付界面
 */
public class YWPayView {
	private Activity mActivity;
	private YWTransferInfo mInfo;
	private View mView;
	private Spinner mCardType;
	private EditText mCardId;
	private EditText mCardPwd;
	private EditText mCardMoney;
	private int mAmount;

	public YWPayView(Activity activity, YWTransferInfo info) {
		mActivity = activity;
		mInfo = info;
		// Unboxing cast: a missing (null) or non-Integer "payMoneyCount" or "payExchangeRato"
		// throws here, so both must be set as Integer before this view is built.
		mAmount = (Integer) info.getValueByKey("payMoneyCount");
		int rato = (Integer) info.getValueByKey("payExchangeRato");
		mView = LayoutInflater.from(activity).inflate(R.layout.yw_pay_card_view, null);
		mCardType = (Spinner) mView.findViewById(R.id.yw_card_type_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
				R.array.yw_card_type_choice, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCardType.setAdapter(adapter);
		mCardId = (EditText) mView.findViewById(R.id.yw_card_id_edit);
		mCardPwd = (EditText) mView.findViewById(R.id.yw_card_pwd_edit);
		mCardMoney = (EditText) mView.findViewById(R.id.yw_card_money_edit);
		((TextView) mView.findViewById(R.id.yw_cardpay_prompt)).setText(activity.getString(R.string.yw_pay_money)
				+ (mAmount > 0 ? mAmount + "元" : "点卡面额"));
		((TextView) mView.findViewById(R.id.yw_cardpay_result_exchange_rato)).setText(activity.getString(
				R.string.yw_pay_exchange_rato, rato, info.getValueByKey("payGameCoinName")));
		mView.findViewById(R.id.yw_card_pay_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pay(v);
			}
		});
	}

	public View getView() {
		return mView;
	}

	private void pay(final View button) {
		String cardId = mCardId.getText().toString().trim();
		String cardPwd = mCardPwd.getText().toString().trim();
		String cardMoney = mCardMoney.getText().toString().trim();
		if (TextUtils.isEmpty(cardId)) {
			Toast.makeText(mActivity, R.string.yw_pay_warning_cardid_null, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(cardPwd)) {
			Toast.makeText(mActivity, R.string.yw_pay_warning_cardpwd_null, Toast.LENGTH_SHORT).show();
			return;
		}
		// The face value must be 1 to 6 digits with no leading zero (1 to 999999), which also
		// keeps parseInt from overflowing, and it must be at least mAmount. With mAmount 50, a
		// value of 30 is refused and 100 is accepted; with mAmount 0, any valid value passes.
		if (!cardMoney.matches("[1-9][0-9]{0,5}") || Integer.parseInt(cardMoney) < mAmount) {
			Toast.makeText(mActivity, R.string.yw_pay_warning_cardmoney_null, Toast.LENGTH_SHORT).show();
			return;
		}
		mInfo.addElement("payCardId", cardId);
		mInfo.addElement("payCardPassword", cardPwd);
		mInfo.addElement("payCardMoney", cardMoney);
		// An open price takes the card value as payMoneyCount before the info goes to
		// phoneCardPay.
		if (mAmount == 0) {
			mInfo.addElement("payMoneyCount", Integer.parseInt(cardMoney));
		}
		// Blocks a second tap from starting a second payment; it is not re-enabled here because
		// the activity finishes when the result arrives.
		button.setEnabled(false);
		// Read on the UI thread before the worker starts; the position in the yw_card_type_choice
		// array is the card type passed to phoneCardPay.
		final int cardType = mCardType.getSelectedItemPosition();
		// Created on the UI thread, so handleMessage runs there and may show toasts and finish the
		// activity.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				YWBaseInfo.setIsPayCallback(true);
				if (YWCallBackListener.mOnPayProcessListener != null) {
					YWCallBackListener.mOnPayProcessListener.sendEmptyMessage(msg.what);
				}
				mActivity.finish();
			}
		};
		new Thread(new Runnable() {
			public void run() {
				// Starts with the fail code and fail text, so an exception inside the try still
				// reports a failure.
				Message msg = new Message();
				msg.what = YWReturnCode.YW_COM_PLATFORM_ERROR_PAY_FAIL;
				msg.obj = mActivity.getString(R.string.yw_pay_fail);
				try {
					YWReturnInfo ret = YWPayControl.getInstance(mActivity).phoneCardPay(cardType, mInfo);
					msg.obj = ret.getMsg();
					// Status 1 maps to success and SZF_PAY_REQUEST_SUBMITTED to request-submitted;
					// any other status keeps the fail code but shows the server's message.
					if (ret.getStatus() == 1) {
						msg.what = YWReturnCode.YW_COM_PLATFORM_SUCCESS;
					} else if (ret.getStatus() == YWReturnCode.SZF_PAY_REQUEST_SUBMITTED) {
						msg.what = YWReturnCode.YW_COM_PLATFORM_ERROR_PAY_REQUEST_SUBMITTED;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
