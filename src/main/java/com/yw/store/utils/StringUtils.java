package com.yw.store.utils;

import android.text.Html;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	private static final String HTML_TAG_NAMES = "p|br|span|div|img|a|b|strong|em|i|u|s|font|strike|small|big|sub|sup"
			+ "|ul|ol|li|dl|dt|dd|h[1-6]|table|tbody|thead|tr|td|th|hr|center|pre|blockquote";
	/** HTML markup, raw or escaped inside element text; the feed's own XML element names are not in the list. */
	private static final Pattern HTML_TAG = Pattern.compile("</?(?:" + HTML_TAG_NAMES + ")(?:\\s[^>]*)?/?>",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern ESCAPED_TAG = Pattern.compile("&lt;/?(?:" + HTML_TAG_NAMES
			+ ")(?:\\s(?:(?!&gt;).)*)?/?&gt;", Pattern.CASE_INSENSITIVE);
	/** Named HTML entities that XML does not know, such as &nbsp; or &ldquo;. */
	private static final Pattern HTML_ENTITY = Pattern.compile("&(?!(?:amp|lt|gt|quot|apos);)[a-zA-Z]+[0-9]*;");
	private static final Pattern RAW_IMG = Pattern.compile("<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]+)[\"']?[^>]*>",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern ESCAPED_IMG = Pattern.compile("&lt;img\\b(?:(?!&gt;).)*?\\bsrc\\s*=\\s*(?:&quot;|[\"'])?"
			+ "((?:(?!&quot;|&gt;)[^\"'\\s])+)(?:&quot;|[\"'])?(?:(?!&gt;).)*&gt;", Pattern.CASE_INSENSITIVE);

	/** Strips HTML markup and HTML-only entities from an XML body, leaving its elements. */
	public static String cancelHtmlTags(String xml) {
		String str = HTML_TAG.matcher(xml).replaceAll("");
		str = ESCAPED_TAG.matcher(str).replaceAll("");
		Matcher m = HTML_ENTITY.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(Html.fromHtml(m.group()).toString()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** As cancelHtmlTags, but images become "src=URL " so the gallery keeps its pictures. */
	public static String cancelDetailsHtmlTagFromXML(String xml) {
		String str = RAW_IMG.matcher(xml).replaceAll("src=$1 ");
		str = ESCAPED_IMG.matcher(str).replaceAll("src=$1 ");
		return cancelHtmlTags(str);
	}

	public static String replaceBlank(String str) {
		return str == null ? "" : str.replaceAll("\\s", "");
	}

	private static String formatCount(String count) {
		long n = (TextUtils.isEmpty(count) || !TextUtils.isDigitsOnly(count)) ? 0 : Long.parseLong(count);
		if (n >= 10000) {
			return String.format(Locale.US, "%.1f万", n / 10000f);
		}
		return String.valueOf(n);
	}

	public static String toDownloadCount(String count) {
		return formatCount(count) + "次下载";
	}

	public static String toDownloadCount2(String count) {
		return "下载" + formatCount(count) + "次";
	}

	public static boolean isStringArrayEmpty(String[] array) {
		return array == null || array.length == 0;
	}

	public static String html2Text(String html) {
		return Html.fromHtml(html).toString().trim();
	}

	public static String getCurrnetDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	/** "Song.mp3" gives "Song". */
	public static String clearMediaPostfix(String name) {
		int index = name.lastIndexOf('.');
		return index > 0 ? name.substring(0, index) : name;
	}

	public static String addParentheses(int count) {
		return "(" + count + ")";
	}
}
