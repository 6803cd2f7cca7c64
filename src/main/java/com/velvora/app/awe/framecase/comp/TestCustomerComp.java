/*
 * Component that wraps TestCustomerBos. Saving delegates to its upsert, a single lookup binds
 * SerialNo as a query parameter, and listing returns one page, ordered by SerialNo descending,
 * whose slice is chosen by the given limit.
 */
package com.velvora.app.awe.framecase.comp;

import com.velvora.app.awe.framecase.bos.TestCustomerBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.json.Json;

public class TestCustomerComp extends BizObjectComp<TestCustomerBos> {

	public TestCustomerComp(TestCustomerBos bos) {
		super(bos);
		
	}

	public BizObject saveCustomer(JBOTransaction tx,Json body) throws JBOException{
		return bos().saveCustomer(tx, body);
	};
	
	public BizObject getCustomer(JBOTransaction tx,String serialNo) throws JBOException {
		// SerialNo is passed as a bound DataElement and is not concatenated into the query text.
		return bos().findObject(tx, "select * from O where SerialNo=:SerialNo",
				DataElement.valueOf("SerialNo",serialNo));
	}
	
	public QueryResult findCustomer(JBOTransaction tx,QueryResult.Limit limit) throws JBOException{
		return bos().findObjects(tx, limit,"select * from O order by SerialNo desc");
	};
}
