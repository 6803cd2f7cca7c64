/*
 * Declares an enum with exactly one constant, PostOrderData, as its only value.
 */
package com.velvora.impl.szpab.interfaces;

public enum WebServiceMethod {
	PostOrderData;
}
