/*
 * Serializable base for parsed entities, carrying shared constants: the UTF-8 charset name and the
 * root node name, used as written.
 */
package com.yw.store.bean;

import java.io.Serializable;

/**
 * @ClassName: YWBaseEntity
 * @description 解析用的基础实体，定义公用的字段字符串
 * 
 */
public class YWBaseEntity implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	/**  UTF8解码 **/
	public final static String	UTF8				= "UTF-8";
	/**  root **/
	public final static String	NODE_ROOT			= "roor";

}
