/*
 * One commodity in a submitted order: its id, quantity and SKU name.
 */
package com.lorlavia.shop.javabeen;

public class OrderCommodityVO{
	public String commodityId;
	public int num;
	public String skuName;
}
