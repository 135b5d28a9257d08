/*
 * A lazily created, shared converter whose one output format gives lowercase, toneless pinyin with
 * ü written as v. getSelling builds the result character by character, appending the first reading
 * that pinyin4j returns or the character itself.
 */
package com.yw.store.ringhelper;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese characters into pinyin (pinyin4j); other characters are kept as they are.
 */
public class CharacterParser {
	/**
	 * Built on the first getInstance; the method is synchronized so two threads cannot each build
	 * one.
	 */
	private static CharacterParser sInstance;
	private HanyuPinyinOutputFormat mFormat;

	private CharacterParser() {
		mFormat = new HanyuPinyinOutputFormat();
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized CharacterParser getInstance() {
		if (sInstance == null) {
			sInstance = new CharacterParser();
		}
		return sInstance;
	}

	/**
	 * Full pinyin of the text, e.g. "张三a" gives "zhangsana". A null or empty text gives "#".
	 */
	public String getSelling(String chs) {
		if (TextUtils.isEmpty(chs)) {
			return "#";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyin = null;
			try {
				// Gives null for characters with no pinyin, which are then appended unchanged; for
				// characters with several readings only the first is used.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
