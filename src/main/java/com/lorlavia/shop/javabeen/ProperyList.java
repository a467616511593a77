/*
 * Plain holder for one SKU name and value pair, with public fields.
 */
package com.lorlavia.shop.javabeen;

public class ProperyList {

	public String skuName;
	public String skuValue;
}
