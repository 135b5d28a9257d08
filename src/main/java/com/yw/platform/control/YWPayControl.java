/*
 * Builds payment order requests for a game payment backend and turns the replies into results for
 * the caller. One lazily created instance holds the Context and a single HttpService that every
 * call shares. phoneCardPay copies the card and order fields from a YWTransferInfo into the query
 * string of URL, also builds a parameter set with gerPhoneCardParams, sends a GET and parses the
 * JSON reply into a YWReturnInfo. JCardPay posts the set from gerJCardParams to ALIPAY_URL and
 * hands back the raw reply text. The label helpers wrap content in XML-style start and end tags,
 * and AlipayParams holds request field names as constants.
 */
package com.yw.platform.control;

import android.content.Context;
import android.text.TextUtils;

import com.zalbenia.mobile.net.RequestParams;
import com.zalbenia.mobile.service.HttpService;
import com.zalbenia.mobile.utilss.json.JsonUtility;
import com.zalbenia.mobile.utilss.reflection.ReflectionUtils;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.log.Log;
import com.yw.platform.model.YWReturnInfo;
import com.yw.platform.view.YWTransferInfo;

/**
 * 充值接口
 */
public class YWPayControl extends YWBaseControl {
	private static final String TAG = "YWPayControl";

	private static final String ALIPAY_URL = "http://wappaygw.alipay.com/service/rest.htm";

	/**
	 * Base address for the phone-card order. Every later parameter is added with a leading '&',
	 * which relies on the query that this string already starts.
	 */
	private static String URL = "http://mobile.gamecenter.example/?m=appPay&action=makeOrder";

	private static YWPayControl instance;
	private Context mContext;

	private HttpService mHttpService = new HttpService();

	private YWPayControl(Context context) {
		mContext = context;
	}

	/**
	 * The instance is built on the first call only. Later calls ignore their argument, so mContext
	 * stays the Context from that first call.
	 */
	public static YWPayControl getInstance(Context context) {
		if (instance == null) {
			instance = new YWPayControl(context);
		}

		return instance;
	}

	/**
	 * 生成支付宝下单请求参数
	 * 
	 * @param dataInfo
	 * @return
	 */
	private RequestParams gerAlipayParams(YWTransferInfo dataInfo) {
		// Returns null when dataInfo is null. Otherwise each value passes through String.valueOf,
		// which turns a null value into the text "null" instead of leaving the parameter out.
		RequestParams params = null;

		if (dataInfo == null) {
			return params;
		}
		Log.i(TAG, dataInfo.toString());
		params = new RequestParams();
		params.put("game_id", YWBaseInfo.gAppId);
		params.put("server_id", String.valueOf(dataInfo.getValueByKey("payServerId")));
		// Always sends payment_id 1 here, while phoneCardPay puts payment_id=2 into its URL.
		params.put("payment_id", "1");
		params.put("money", String.valueOf(dataInfo.getValueByKey("payMoneyCount")));
		params.put("tel", "13800000000");
		params.put("source", "001");
		params.put("fac_orderno", String.valueOf(dataInfo.getValueByKey("cooOrderSerial")));

		return params;
	}

	/**
	 * 获取交易号
	 * 
	 * @param appId
	 * @param serverId
	 * @param payMoney
	 * @param uid
	 * @param orderId
	 */
	public void getTradeNo(String appId, String serverId, int payMoney, int uid, String orderId) {

	}

	/**
	 * 点卡支付
	 * 
	 * @param cardType
	 * @param dataInfo
	 * @return
	 */
	public YWReturnInfo phoneCardPay(int cardType, YWTransferInfo dataInfo)
			throws Exception {

		// dataInfo is not null-checked, so a null argument throws NullPointerException on this
		// first read, before any request is made.
		String cardNum = String.valueOf(dataInfo.getValueByKey("payCardId"));
		String cardPwd = String.valueOf(dataInfo.getValueByKey("payCardPassword"));
		String money = String.valueOf(dataInfo.getValueByKey("payMoneyCount"));
		String cardMoney = String.valueOf(dataInfo.getValueByKey("payCardMoney"));

		String serverId = String.valueOf(dataInfo.getValueByKey("payServerId"));
		String fac_orderno = String.valueOf(dataInfo.getValueByKey("cooOrderSerial"));
		String custom_1 = String.valueOf(dataInfo.getValueByKey("custom_1"));
		String custom_2 = String.valueOf(dataInfo.getValueByKey("custom_2"));
		String custom_3 = String.valueOf(dataInfo.getValueByKey("custom_3"));
		// Example: with serverId "5", money "10" and order "A1", the URL continues
		// "...&server_id=5&payment_id=2&money=10&tel=&source=&fac_orderno=A1...". The tel and
		// source values are always empty.
		String url = URL + "&appid=" + YWBaseInfo.gAppId + "&game_id=" + YWBaseInfo.gPayAppId + "&server_id=" + serverId +
				"&payment_id=2" + "&money=" + money + "&tel=" + "&source=" +
				"&fac_orderno=" + fac_orderno + "&card_number=" + cardNum + "&card_money=" + cardMoney +
				"&card_password=" + cardPwd + "&card_type=" + cardType +
				"&custom_1=" + custom_1 + "&custom_2=" + custom_2 + "&custom_3=" + custom_3;

		// The same card data is also placed in params, and httpGet receives params together with
		// the already complete URL.
		RequestParams params = gerPhoneCardParams(cardType, dataInfo);
		String result = mHttpService.httpGet(url, params);
		System.out.println(TAG + ":" + result);
		// Any network or JSON failure is thrown out of this method, because it declares Exception
		// and catches nothing.
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(ReflectionUtils
				.discoverType(YWReturnInfo.class), result);
		System.out.println(TAG + ":" + ret);

		return ret;
	}

	/**
	 * 金卡支付
	 * 
	 * @param dataInfo
	 * @return
	 */
	public String JCardPay(YWTransferInfo dataInfo)
			throws Exception {
		// "-1" is what the caller gets when there is no transfer data. Otherwise the gateway's
		// reply text is returned unparsed.
		String result = "-1";

		if (dataInfo == null) {
			return result;
		}
		RequestParams params = gerJCardParams(dataInfo);
		result = mHttpService.httpPost(ALIPAY_URL, params);

		return result;
	}

	private RequestParams gerPhoneCardParams(int cardType, YWTransferInfo dataInfo) {
		RequestParams params = null;

		if (dataInfo == null) {
			return params;
		}
		params = new RequestParams();
		params.put("cardTypeCombine", String.valueOf(cardType));
		params.put("cardMoney", String.valueOf(dataInfo.getValueByKey("payMoneyCount")));
		params.put("cardNo", String.valueOf(dataInfo.getValueByKey("payCardId")));
		params.put("cardPwd", String.valueOf(dataInfo.getValueByKey("payCardPassword")));
		params.put("merOrderid", String.valueOf(dataInfo.getValueByKey("cooOrderSerial")));

		params.put("server_id", String.valueOf(dataInfo.getValueByKey("payServerId")));
		params.put("payment_id", "1");

		return params;
	}

	/**
	 * Builds the same card fields as gerPhoneCardParams, without cardTypeCombine and payment_id.
	 * It returns null for null input.
	 */
	private RequestParams gerJCardParams(YWTransferInfo dataInfo) {
		RequestParams params = null;

		if (dataInfo == null) {
			return params;
		}
		params = new RequestParams();
		params.put("cardMoney", String.valueOf(dataInfo.getValueByKey("payMoneyCount")));
		params.put("cardNo", String.valueOf(dataInfo.getValueByKey("payCardId")));
		params.put("cardPwd", String.valueOf(dataInfo.getValueByKey("payCardPassword")));
		params.put("merOrderid", String.valueOf(dataInfo.getValueByKey("cooOrderSerial")));

		params.put("server_id", String.valueOf(dataInfo.getValueByKey("payServerId")));

		return params;
	}

	/**
	 * Holds only compile-time string constants, so callers read them as AlipayParams.X without
	 * needing an instance. Each value is the request field name itself.
	 */
	final class AlipayParams {
		// 接口名称
		public static final String SERVICE = "service";
		// 版本
		public static final String VERSION = "v";
		// 签名
		public static final String SIGN = "sign";
		// 请求格式
		public static final String FORMAT = "format";
		// 请求号
		public static final String REQ_ID = "req_id";
		// 安全校验码
		public static final String SEC_ID = "sec_id";
		// 签约支付宝账户或卖家支付宝帐户
		public static final String SELLER_ACCOUNT_NAME = "seller_account_name";
		// 合作者身份ID(签约账号)
		public static final String PARTNER = "partner";
		// 订单详细信息
		public static final String REQ_DATA = "req_data";
		// 商户网站唯一订单号
		public static final String OUT_TRADE_NO = "out_trade_no";
		public static final String DIRECT_TRADE_CREATE_REQ = "direct_trade_create_req";
		// 总金额
		public static final String TOTAL_FEE = "total_fee";
		// 商品名称
		public static final String SUBJECT = "subject";
		// 支付完成后通知地址
		public static final String NOTIFY_URL = "notify_url";
		// 页面返回地址
		public static final String CALL_BACK_URL = "call_back_url";
		// 商户网站地址
		public static final String MERCHANT_URL = "merchant_url";
		// 附加信息
		public static final String OUT_USER = "out_user";
		// 支付失效时间
		public static final String PAY_EXPIRE = "pay_expire";
		
	}

	/**
	 * 添加开始标签;如:<xx>
	 * 
	 * @param label
	 * @return
	 */
	public String addStartLabel(String label) {
		// Example: "total_fee" gives "<total_fee>". A null label gives "<null>", because
		// StringBuilder appends null as that text.
		return new StringBuilder().append("<").append(label).append(">").toString();
	}

	/**
	 * 添加结束标签;如</xx>
	 * 
	 * @param label
	 * @return
	 */
	public String addEndLabel(String label) {
		// Example: "total_fee" gives "</total_fee>".
		return new StringBuilder().append("</").append(label).append(">").toString();
	}

	/**
	 * 获取标签内容
	 * 
	 * @param label
	 * @param content
	 * @return
	 */
	public String getLabelContent(String label, String content) {
		// Starts as "", so a null or zero-length label or content returns an empty string instead
		// of an empty or broken element.
		String result = "";

		if (TextUtils.isEmpty(label)) {
			return result;
		}
		if (TextUtils.isEmpty(content)) {
			return result;
		}

		// Example: label "total_fee" with content "10" yields "<total_fee>10</total_fee>". The
		// content is inserted as given, with no escaping.
		result = new StringBuilder().append(addStartLabel(label)).append(content).append(
				addEndLabel(label)).toString();
		System.out.println("getLabelContent:" + result);

		return result;
	}
}
