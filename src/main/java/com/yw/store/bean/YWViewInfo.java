/*
 * Holds a list view's state: paging numbers, selected position, category and search key, the
 * current rows as maps, pending data, status and ringtone totals. Fields are public and mutable,
 * so the code passing an instance decides which of them it fills.
 */
package com.yw.store.bean;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: YWViewInfo
 * @description 将View的基础属性统一定义
 * 
 */
public class YWViewInfo extends YWBaseImplEntity
{

	private static final long	serialVersionUID	= 1L;

	/* 刷新判断 */
	public boolean				islast, Loaded;

	public int					position;
	/**
	 * pagerPostion and eventId start at -1 instead of Java's default 0, so an unset value stays
	 * distinct from 0.
	 */
	public byte					pagerPostion		= -1;

	/* 铃声分类ID */
	public short				catedoryid;
	/* 分页 */
	public int					pageno, oldPageno, tag;
	public String				key;
	public byte					keytype;
	/* 应用ID */
	public int					appId;
	/* 事件ID */
	public byte					eventId				= -1;
	/* 当前的列表 */
	public List<Map<String, Object>>	dataList;
	/* 需要更新的数据 */
	public Object				data;
	/* 数据的状态码 */
	public int					status;
	public String				desc;
	/* 铃声，总数 */
	public int					ringCount;
	/* 总共大小 */
	public String				ringTotalSize;

	@Override
	public String toString()
	{
		return "YWViewInfo [islast=" + islast + ", Loaded=" + Loaded + ", position=" + position + ", pagerPostion=" + pagerPostion + ", catedoryid=" + catedoryid + ", pageno=" + pageno +
				", oldPageno=" + oldPageno + ", tag=" + tag + ", key=" + key + ", keytype=" + keytype + ", appId=" + appId + ", eventId=" + eventId + ", dataList=" + dataList + ", data=" + data +
				", status=" + status + ", desc=" + desc + "]";
	}
}
