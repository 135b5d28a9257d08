/*
 * Message codes, each a byte, shared through an interface so implementing classes can use the
 * names without qualifying them. They cover loading and refresh progress, network and parse
 * errors, review and rating results, login and registration outcomes, search, ads, collections and
 * download list updates. Values are distinct except that NO_DATA_TO_GET and ADD_COLLECTION_SUCCESS
 * both hold 125, so a receiver cannot tell those two apart by value.
 */
package com.yw.store.base;

/**
 * @ClassName: YWBaseMessage
 * @description 统一定义的消息常量
 * 
 */
public interface YWBaseMessage
{

	/* 进入主界面 */
	public final static byte ENTRY_MAIN_ACTIVITY = 34;
	
	
	/* 评论太长 */
	public final static byte	REVIEW_TOO_LONG			= 27;
	/* 评分的时候  tokenkey错误 */
	public final static byte	RATING_TOKENKEY_ERROR	= 26;
	/* 第一次网络请求结束 */
	public final static byte	FIRST_COMAPLETE_LOADING	= 4;
	/* 升级（忽略）应用数据刷新 */
	public static final byte 	DOWNLAODED_DATA_REFRESH = 70;
	/* 没有升级（忽略）应用 */
	public static final byte 	DOWNLAODED_NO_DATA = 72;
	/* 刷新 */
	public final static byte	ON_REFRESH				= 2;
	public final static byte	PLAY_NEXT_AV			= 3;

	/* 网络错误 */
	public final static byte	NETWORK_ERROR			= 5;
	/* 刷新完毕 */
	public final static byte	COMPLETE_REFRESH		= 6;
	/* 加载下一页完毕 */
	public final static byte	COMPLETE_LOADING_NEXT	= 7;

	public final static byte	SEARCH_NO_RES			=8;
	public final static byte	SEARCH_R_APP			=9;

	public final static byte	UPDATE_D_COUNT			= 10;
	public final static byte	UPDATE_M_PLAY_STATE		= 11;

	public final static byte	OUT_OF_MEMORY_ERROR		= 12;

	public final static byte	ADD_REVIEW				= 13;
	public final static byte	NO_REVIEW				= 14;
	public final static byte	RELOAD					= 15;
	public final static byte	GETMORE					= 16;
	/* 评论太过频繁 */
	public final static byte	REVIEW_TOO_FREQUENT		= 17;
	public final static byte	NEGATIVE_VALUE			= 18;
	public final static byte	TOKENKEY_ERROR			= 19;
	public final static byte	REVIEW_ERROR			= 20;

	public final static byte	RATING_SUCCEED			= 21;
	/* 刷新个数 */
	public final static byte	UPDATE_COUNT			= 22;
	/* 刷新完毕 */
	public final static byte	FINISH_LOADING			= 25;
	/* 其他错误错误 */
	public final static byte	OTHRE_ERROR				= 24;

	/* 初始化广告完成 */
	public final static byte	COMPLETE_LOADING_AD		= 30;
	/* 刷新广告完成 */
	public final static byte	COMPLETER_REFRESH_AD	= 31;
	/* 加载广告失败 */
	public final static byte	LOADING_AD_ERROR		= 32;
	/**
	 * Codes are grouped loosely by feature rather than numbered in declaration order, so check the
	 * whole interface before choosing a new number.
	 */
	public final static byte	UPDATE_COUNT_DELAY		= 33;
	

	/* 获取评分信息 */
	public final static byte	DETAILS_RATING			= 28;
	public final static byte	DETAILS_REVIEW			= 29;
	public final static byte	DETAILS_RECOMMEND		= 39;
	public final static byte	REVIEW_SCUCCESS			= 38;
	public final static byte	UPDATE_ONE_APP_STATE	= 36;
	public final static byte	UPDATE_ALL_APP_STATE	= 35;
	public final static byte	SEND_HOME_INFO_DELAY	= 37;
	/* 搜索页面，热门搜索完毕 */
	public final static byte	SEARCH_RECOMMEND_COMPLETE	= 40;
	public final static byte	LOADING_STOPIC_COMPLETE	= 41;

	public final static byte	NETWORK_ERROR_LOGIN		= 57;

	public final static byte	UPDATE_COUNT_BEFORE		= 58;

	public final static byte	EVENT_LOADING_HOME_AD_INFO	= 62;

	public final static byte	GET_SEARCH_ASSOCIATE_INFO	= 59;
	public final static byte	SEARCH_ASSOCIATE_INFO_COMPLETE	= 60;
	/* 获取评分错误信息 */
	public final static byte	DETAILS_RATING_ERROR	= 61;

	/* 版本更新 **/
	public final static byte	GET_UPDATE_INFO_SUCCESS	= 122;
	public final static byte	POST_APPEAL_SUCCESS		= 123;

	public final static byte	CANCELL_COLLECTION_SUCCESS	= 124;
	public final static byte	ADD_COLLECTION_SUCCESS	= 125;
	/* 热门搜索成功 */
	public final static byte	GET_SEARCH_HOT_WORDS_SUCCESS	= 121;

	/** 评论模块 */
	public final static byte	ADD_REVIEW_REPLAY		= 42;
	/* 消息发送成功 */
	public final static byte	MSG_SUCCESS				= 127;

	/**
	 * Same value as ADD_COLLECTION_SUCCESS, so a switch can hold a case for only one of the two
	 * names.
	 */
	public final static byte	NO_DATA_TO_GET			= 125;

	public final static byte	REVIEW_REPLY_SCUCCESS	= 43;
	public final static byte	REGISTER_ERROR			= 44;
	public final static byte	REGISTER_SUCCESS		= 45;
	public final static byte	USERNAME_FORMAT_ERROR	= 46;

	public final static byte	OPERATION_INVALID		= 47;

	public final static byte	USERNAME_ALREADY_EXISTS	= 48;
	public final static byte	DATABASE_ERROR			= 49;
	public final static byte	SESSION_TIMEOUT			= 50;
	public final static byte	PASSWORD_ERROR			= 51;

	/* 回复评论消息回复太频繁 */
	public final static byte	REVIEW_TOO_MUCH			= 52;

	public final static byte	USERNAME_DONT_EXISTS	= 53;
	public final static byte	USER_LOGIN_FORBIDEN		= 54;
	public final static byte	LOGIN_SUCCESS			= 55;
	public final static byte	LOGIN_ERROR				= 56;
	
	/**
	 * With 121 to 125 and 127 also taken, no byte value above 120 is free.
	 */
	public final static byte UPDATE_FRAGMENT_STATE = 126;
	
	public final static byte SUBMIT_QUESTION_SUCCESS = 64;
	
	
	public final static byte	DOWNLAODING_NO_DATA = 73;
	public final static byte DETAILS_INFO_DOWNLOAD = 63;
	
	public final static byte YHOME_UPDATE_QUESTION_SUCCESS = 74;
	
	
	public final static byte DOWNLAODED_DATA_SUCCESS = 69;
	public final static byte DOWNLAODING_DATA_SUCCESS = 68;
	
	
	public final static byte DOWNLAODING_DATA_REFRESH = 71;
	
	public final static byte REPLY_QUESTION_SUCCESS = 67;
	
	public final static byte PARSE_XML_ERROR = 66;
	public final static byte PARSE_JSON_ERROR = 65;
	 
}
