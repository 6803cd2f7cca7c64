/* Stand-in for the platform's constants aecd.common.constant.DataExchangeMethod (whether a call exchanges one or many records). */
package com.velvora.aecd.common.constant;

public enum DataExchangeMethod {
	SINGLE, MULTIPLE
}
