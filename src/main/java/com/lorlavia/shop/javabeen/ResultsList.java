/*
 * One order record: receiver and buyer details, its commodity list, a state object and an int
 * stateId, with totalPrice and orderType kept as strings.
 */
package com.lorlavia.shop.javabeen;

import java.util.List;

public class ResultsList{

	public String regUserId;
	public String orderId;
	public String receivingUserName;
	public String phone;
	public String receivingAddress;
	public String orderType;
	public String starttime;
	public String totalPrice;
	public RegUserInfo regUserInfo;
public List<Commodity> orderCommodityList;
public MateOrderState mateOrderState;
public int stateId;

}
