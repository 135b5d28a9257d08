/*
 * Serializable carrier for a submitted question: its text fields, an image File and the question
 * id; File is itself Serializable.
 */
package com.yw.store.bean;

import java.io.File;
import java.io.Serializable;

/**
 * @ClassName: YWSubmitQuestion
 * @description 提交问题的封装的实体
 * 
 */
public class YWSubmitQuestion implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	public String				game_id, type_id, district_id, title, content, rolename, telephone;

	public File					extraimg;

	public String				questioId;
}
