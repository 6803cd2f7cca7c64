/*
 * Reloads the configuration cache named by the CacheName attribute through
 * ASConfigure.reloadConfig, using the current transaction, and returns null.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.config.ASConfigure;

/**
 * 
 * 功能 : 刷新缓存
 * 
 */
public class RefreshCache extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String cacheName = (String) getAttribute("CacheName");
		ASConfigure.reloadConfig(cacheName, Sqlca);
		return null;
	}
	
}
