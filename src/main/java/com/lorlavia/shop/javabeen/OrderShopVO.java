/*
 * Holds a single OrderCommodityVO in commodityList, not a list.
 */
package com.lorlavia.shop.javabeen;

public class OrderShopVO
{
	public OrderCommodityVO commodityList;
	
	

}
