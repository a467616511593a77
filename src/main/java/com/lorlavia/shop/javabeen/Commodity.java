/*
 * Plain data holder for one commodity line inside an order.
 */
package com.lorlavia.shop.javabeen;

public class Commodity{

public String commodityId;
public String commodityName;
public int num;
public String skuName;
public double price;
public String imgUrl;
public String orderId;
}
