/*
 * Lets the user choose which contacts get a ringtone passed in through the intent. Each resume
 * starts an asynchronous contacts query. handlerQueryComplete turns the cursor into ContentValues
 * rows and posts them as message 1 to the weakly held handler. handleMessage then builds the
 * sorted models for the adapter and the letter side bar. A contact whose custom ringtone counts as
 * user-set appears twice, with a marked copy ahead of the other rows. The title bar's right button
 * writes the choices through YWRingManager and returns RESULT_OK.
 */
package com.yw.store.activity;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.ringhelper.CharacterParser;
import com.yw.store.ringhelper.ContactsSortModel;
import com.yw.store.ringhelper.PinyinComparator;
import com.yw.store.ringhelper.SideBar;
import com.yw.store.ringhelper.SideBar.OnTouchingLetterChangedListener;
import com.yw.store.ringhelper.YWContactsRingAdapter;
import com.yw.store.service.manager.YWRingManager;
import com.yw.store.utils.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContactRingSettingActivity extends ExtraBaseActivity implements
		OnClickListener {
	private ListView mListView;
	private YWContactsRingAdapter mAdapter;

	private List<ContactsSortModel> mDataList;

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	private SideBar sideBar;
	private boolean mSelectArray[];
	private TextView dialogTextView;
	/**
	 * Ring url and name are read from the intent in initData; mRingName fills the success toast.
	 */
	private String mRingUrl = "";
	private String mRingName = ""; // 当前铃声名称
	/**
	 * Compared as a string in handlerQueryComplete: a contact whose ringtone equals it is not
	 * treated as user-set.
	 */
	private Uri mURI; // 系统默认铃声 Uri
	/**
	 * Created in onCreate and set to null in onDestroy; handlerQueryComplete checks for null, so a
	 * query that finishes after destroy posts nothing.
	 */
	private Handler mHandler = null;

	private AsyncQueryHandler mQueryHandler;

	public ContactRingSettingActivity() {
		super(R.layout.ring_contact_setting_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentTitle(R.string.contacts);
		mHandler = new MyHandler(this);
		mDataList = new ArrayList<ContactsSortModel>();
		mListView = (ListView) findViewById(R.id.contact_list);
		mQueryHandler = new RingAsyncQueryHandler(this, getContentResolver());
		mURI = RingtoneManager.getActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_RINGTONE);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidebar);
		dialogTextView = (TextView) findViewById(R.id.dialogTextView);
		sideBar.setTextView(dialogTextView);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				// -1 means no row has that section, so the list stays where it is.
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});

		// The right title button acts as the complete button; its clicks reach onClick below.
		mTitleBar.setRightVisible(View.VISIBLE);
		mTitleBar.setRightText(R.string.complete);
		mTitleBar.setRightOnClickListener(this);
		initData();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		// Read before the adapter is built; a missing extra leaves the field null.
		mRingUrl = getIntent().getStringExtra("ringUrl");
		mRingName = getIntent().getStringExtra("ringName");
		mAdapter = new YWContactsRingAdapter(this, mDataList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// handlerQueryComplete reads these columns by index 0 to 3, so their order must stay as
		// written.
		String[] projection = { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.CUSTOM_RINGTONE,
				"sort_key" };
		// Runs on every resume, so the list is rebuilt from the current contacts, sorted by
		// sort_key in the locale's collation.
		mQueryHandler.startQuery(0, null, ContactsContract.Contacts.CONTENT_URI,
				projection, null, null,
				"sort_key COLLATE LOCALIZED asc");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Dropping pending messages first keeps a queued result from reaching handleMessage after
		// the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		super.onDestroy();
	}

	@Override
	public void back() {
		this.setResult(Activity.RESULT_CANCELED);
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/*
	 * 事件处理
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_right_button:
			// All choices are written before the toast and finish, so the caller gets RESULT_OK
			// only after every write call has returned.
			saveContactsRing();
			DialogHelper.showShortToast(this, String.format(
					getString(R.string.set_ring_success), mRingName));
			this.setResult(Activity.RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存联系人关联铃声
	 */
	private void saveContactsRing() {
		// For each row, a user-set and selected row gets mRingUrl. A user-set, unselected row with
		// isChangeDefault gets "". A row that is not user-set but selected gets mRingUrl. Any
		// other row is left alone. For example, rows (set, unselected, changed) and (not set,
		// selected) give "" to the first and mRingUrl to the second.
		for (ContactsSortModel item : mDataList) {
			if (item.isUserSet) { // 原本已经设置铃声
				if (item.isSelected) {
					YWRingManager.setSingleContactRing(this, mRingUrl, item.id);
				} else {
					if (item.isChangeDefault) {
						YWRingManager.setSingleContactRing(this, "", item.id);
					}
				}
			} else {
				if (item.isSelected) {
					YWRingManager.setSingleContactRing(this, mRingUrl, item.id);
				}
			}
		}
	}

	/**
	 * Holds the activity weakly, so a queued message does not keep a destroyed activity alive;
	 * once the activity is collected, the message is dropped.
	 */
	static class MyHandler extends Handler {
		private WeakReference<ContactRingSettingActivity> mOuter;

		public MyHandler(ContactRingSettingActivity activity) {
			mOuter = new WeakReference<ContactRingSettingActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			ContactRingSettingActivity outer = mOuter.get();
			if (outer != null) {
				outer.handleMessage(msg);
			}
		}
	}

	/**
	 * Turns the rows from handlerQueryComplete into ContactsSortModel items, replacing mDataList's
	 * contents in place, then sorts them and refreshes the adapter and side bar; only message 1 is
	 * handled.
	 */
	private void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			@SuppressWarnings("unchecked")
			List<ContentValues> contentValuesList = (List<ContentValues>) msg.obj;
			if (contentValuesList != null) {
				mDataList.clear();
				for (int i = 0; i < contentValuesList.size(); i++) {
					ContactsSortModel sortModel = new ContactsSortModel();
					ContentValues contentValues = contentValuesList.get(i);
					sortModel.custom = contentValues
							.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE);
					sortModel.id = contentValues
							.getAsInteger(ContactsContract.Contacts._ID);
					// The flag was stored as the string "0" or "1", and getAsInteger parses it
					// back to a number.
					if (contentValues
							.getAsInteger("user_set") == 1) {
						sortModel.isUserSet = true;
					} else {
						sortModel.isUserSet = false;
					}
					sortModel.key = contentValues
							.getAsString("sort_key");
					sortModel
							.setName(contentValues
									.getAsString("name"));
					// 该联系人姓名汉字的拼音的全拼
					String pinyin = characterParser
							.getSelling(sortModel.getName());
					// 该联系人拼音的首字母
					String sortString = pinyin.substring(0, 1).toUpperCase(
							Locale.getDefault());

					if (sortModel.isUserSet) { // 已经设置过铃声
						// 排序在前
						sortModel.setSortLetters("!");
					} else {
						// 正则表达式，判断首字母是否是英文字母
						if (sortString.matches("[A-Z]")) {
							sortModel.setSortLetters(sortString.toUpperCase(Locale
									.getDefault()));
						} else {
							// Names whose pinyin starts with anything other than A to Z, such as a
							// digit, fall under "#".
							sortModel.setSortLetters("#");
						}
					}
					// Each row starts with the default ring name; a custom ringtone whose title
					// lookup returns a non-empty name replaces it.
					String default_ring_name = getString(R.string.default_ring);
					sortModel.ringName = default_ring_name;
					if (!TextUtils.isEmpty(sortModel.custom)) {
						String name = getRingName(sortModel.custom);
						if (!TextUtils.isEmpty(name))
							sortModel.ringName = name;
					}
					mDataList.add(sortModel);
				}
				// 根据a-z进行排序
				Collections.sort(mDataList, pinyinComparator);
				mAdapter.setDataList(mDataList);
				// Sections are read from the adapter after the data is set, so the side bar
				// matches the sorted list.
				sideBar.setSection(mAdapter.getSections());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 根据铃声uri获取铃声名字
	 * 
	 * @param uri
	 * @return
	 */
	private String getRingName(String uri) {
		// Returns the Media.TITLE of the first row at the uri, or "" when there is no row or the
		// query throws, for example on a null cursor.
		String mName = "";
		Uri myUri = Uri.parse(uri);
		ContentResolver cr = this.getContentResolver();
		String[] columns = { Media.TITLE, Media.DATA };
		try {
			Cursor cursor = cr.query(myUri, columns, null, null, null);
			if (cursor.moveToNext()) {
				mName = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mName;
	}

	/**
	 * 异步查询联系人，结果交给 handlerQueryComplete 处理
	 */
	static class RingAsyncQueryHandler extends AsyncQueryHandler {
		private WeakReference<ContactRingSettingActivity> mOuter;

		/**
		 * The cast requires a ContactRingSettingActivity; onCreate passes itself.
		 */
		public RingAsyncQueryHandler(Activity activity, ContentResolver cr) {
			super(cr);
			mOuter = new WeakReference<ContactRingSettingActivity>(
					(ContactRingSettingActivity) activity);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			ContactRingSettingActivity outer = mOuter.get();
			if (outer != null) {
				outer.handlerQueryComplete(token, cookie, cursor);
			}
		}
	}

	/**
	 * Builds one row per contact with user_set "0". For a contact with a user-set ringtone it also
	 * builds a copy with user_set "1" and a fixed sort key, placed in front. For example, three
	 * contacts, one of them with a valid non-default custom ringtone, give four rows with that
	 * copy first. A null or empty cursor sends nothing.
	 */
	private void handlerQueryComplete(int token, Object cookie, Cursor cursor) {
		if (cursor != null && cursor.getCount() > 0) {
			ArrayList<ContentValues> allContacts = new ArrayList<ContentValues>();
			ArrayList<ContentValues> ringContacts = new ArrayList<ContentValues>();
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				ContentValues values = new ContentValues();
				cursor.moveToPosition(i);
				String contact_id = cursor.getString(0);
				String name = cursor.getString(1);
				String uri = cursor.getString(2);
				String key = cursor.getString(3);

				values.put(ContactsContract.Contacts._ID, contact_id);
				values.put("name", name);
				values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri);
				values.put("sort_key", key);
				values.put("user_set", "0");
				// A ringtone counts as user-set only when it is not null, is not the system
				// ringtone setting uri, differs from mURI and loads as a Ringtone; if mURI is
				// null, no contact qualifies.
				if (uri != null
						&& !uri.equals("content://settings/system/ringtone")) {
					if (mURI != null && !uri.equals(mURI.toString())) {
						// 无法获取 Ringtone 实例的 uri 不算作用户设置的铃声
						Ringtone mRingtone = RingtoneManager
								.getRingtone(this, Uri.parse(uri));
						if (mRingtone != null) {
							ContentValues userSetValues = new ContentValues();
							userSetValues.put(ContactsContract.Contacts._ID,
									contact_id);
							userSetValues.put("name", name);
							userSetValues.put(
									ContactsContract.Contacts.CUSTOM_RINGTONE,
									uri);
							userSetValues.put("sort_key",
									"***yaowan");
							userSetValues.put("user_set",
									"1");
							ringContacts.add(userSetValues);
						}
					}
				}
				allContacts.add(values);
			}
			if (allContacts.size() > 0) {
				if (ringContacts.size() > 0) {
					// Inserting at index 0 puts the user-set copies, in cursor order, ahead of
					// every regular row.
					allContacts.addAll(0, ringContacts);
				}
				mSelectArray = new boolean[allContacts.size()];
				for (int i = 0; i < allContacts.size(); i++) {
					mSelectArray[i] = false;
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = allContacts;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}
		// Closed in every case, including an empty cursor.
		if (cursor != null) {
			cursor.close();
		}
	}
}
