/*
 * Order submission data: receiver details, order type, remark, user id and the list of
 * commodities.
 */
package com.lorlavia.shop.javabeen;

import java.util.List;

public class OderSubmitVO{
	public String receivingUserName;
	public String phone;

	public String receivingAddress;
	public int orderType;
	public String remark;
	public String regUserId;
	public List<OrderCommodityVO> orderCommodityList;
}
