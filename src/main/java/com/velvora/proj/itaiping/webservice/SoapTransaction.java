/*
 * Contract for each dispatched service: turn an unpacked request Message into a response Message.
 */
package com.velvora.proj.itaiping.webservice;

import com.velvora.message.Message;

public abstract interface SoapTransaction
{
	public abstract Message execute(Message request) throws Exception;
}
