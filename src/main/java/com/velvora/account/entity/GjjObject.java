/*
 * Marker interface with no methods; implementing it requires nothing.
 */
package com.velvora.account.entity;

public interface GjjObject {
	
}
