/*
 * Holds a single SKU value string.
 */
package com.lorlavia.shop.javabeen;

public class ValueList  {

	private static final long serialVersionUID = 1L;
	public String skuValue;
}
