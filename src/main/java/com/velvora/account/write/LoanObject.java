/*
 * Declares no members, so it only marks implementing types.
 */
package com.velvora.account.write;

public interface LoanObject {
	
}
