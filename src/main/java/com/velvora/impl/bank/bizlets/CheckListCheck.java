/*
 * Bizlet whose run ignores its attributes and transaction and returns null.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckListCheck extends Bizlet {
    @Override
    public Object run(Transaction Sqlca) throws Exception 
    {
		return null;
    }

    
}
