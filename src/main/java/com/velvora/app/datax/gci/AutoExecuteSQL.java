/*
 * Declares the public class AutoExecuteSQL, which has no fields or methods of its own.
 */
package com.velvora.app.datax.gci;

public class AutoExecuteSQL {
	
}
