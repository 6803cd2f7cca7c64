/*
 * Service for the TEST_CUSTOMER_INFO business object. Its upsert chooses between insert and update
 * based on the SERIALNO in a JSON body.
 */
package com.velvora.app.awe.framecase.bos;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.json.Json;

public class TestCustomerBos extends BizObjectService {
	
	private static String bizClass = "jbo.ui.test.TEST_CUSTOMER_INFO";
	
	@Override
	public String getBizObjectClass() {
		return bizClass;
	}
	
	public BizObject saveCustomer(JBOTransaction tx,Json body) throws JBOException{
		
		String serialNo = body.getString("SERIALNO");
		BizObject bo = null;
		// A body that carries SERIALNO loads that row for update; a body without it gets a new
		// object.
		if(serialNo!=null) {
			bo =this.getObject(tx, serialNo);
		}else {
			bo = this.newObject(tx);
		}
		
		bo.setAttributesValue(body);
		this.saveObject(tx, bo);
		
		// Reads the saved row back by the SERIALNO it holds after the save.
		return this.getObject(tx, bo.getAttribute("SERIALNO").getString());
	}
}
