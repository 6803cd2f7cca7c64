/*
 * Returns an empty string without reading any parameters or touching the database.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 调整分类结果
 */
public class UpdateDTreeResult extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		return "";
	}
}
