/*
 * User details attached to an order; every field is a String, including the two counts.
 */
package com.lorlavia.shop.javabeen;

public class RegUserInfo{

	public String consulationCount;
	public String regUserId;
	public String regUserName;
	public String noAnswerCount;
	public String nickName;
	public String starttime;

}
