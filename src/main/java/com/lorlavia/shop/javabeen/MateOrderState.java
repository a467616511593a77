/*
 * Plain holder for the name of one order state, with a public field.
 */
package com.lorlavia.shop.javabeen;

public class MateOrderState{

	public String stateName;
}
