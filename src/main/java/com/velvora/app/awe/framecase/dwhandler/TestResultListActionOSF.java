/*
 * Validates a record before saving by rejecting a new one whose SERIALNO already exists; edited
 * records always pass, and each rejection appends a message to errors.
 */
package com.velvora.app.awe.framecase.dwhandler;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.osf.ow.service.CommonHandler;

public class TestResultListActionOSF  extends  CommonHandler {
	protected boolean validityCheck(BizObject bo, boolean isNew) {
		if(isNew){
			try {
		        BizObjectQuery boq = manager.createQuery("SERIALNO=:SERIALNO");
		        boq.setParameter("SERIALNO", bo.getAttribute("SERIALNO").getString());
		        BizObject bo1= boq.getSingleResult(false);
		        if(bo1==null)
		        return true;
		        else
		        {
		        	errors += "\n关键字重复请重新输入:SERIALNO="+bo.getAttribute("SERIALNO").getString();
					return false;
		        }
			} catch (Exception e) {
				// A query failure also fails validation, and the exception text is appended to
				// errors.
				errors += e.toString();
				return false;
			}
		}
		else
			return true;
	}
}
