package com.zalbenia.mobile.model;

/**
 * How a password is sent; HttpService sends it as given whichever is passed.
 */
public enum EncryptType {
	NONE
}
