/*
 * Binds the business object service to the TEST_CUSTOMER_INFO object class and adds an unfiltered
 * query of every row.
 */
package com.velvora.app.osf.demo.customer;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;

import java.util.List;

public class CustomerBos extends BizObjectService{

	@Override
	public String getBizObjectClass() {
		return "jbo.ui.test.TEST_CUSTOMER_INFO";
	}

	/**
	 * @return 所有的对象
	 */
	public List<BizObject> findAll() throws Exception{
		// Runs without a transaction and applies no where clause.
		return findObjects(JBOTransaction.NO_TRANSACTION, new QueryResult.Limit(),"select * from o");
	}
}
