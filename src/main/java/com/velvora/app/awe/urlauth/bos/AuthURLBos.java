/*
 * Data access for permission-point URL records: it looks up a record's URL by its serial number
 * and deletes records by URL, each call running in the caller's transaction.
 */
package com.velvora.app.awe.urlauth.bos;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;

public class AuthURLBos extends BizObjectService{

	@Override
	public String getBizObjectClass() {
		return "jbo.awe.AWE_FUNCTION_URL";
	}

	/**
	 * 根据权限点编号，取其权限点URL
	 * @param tx
	 * @param rightPointNo
	 * @return
	 * @throws JBOException
	 */
	public String getUrlById(JBOTransaction tx, String rightPointNo) throws JBOException{
		
		String rightPointURL = null;

		BizObject bo = findObject(tx,
				"SerialNo=:SerialNo",
				DataElement.valueOf("SerialNo",rightPointNo)
		);
		
		// When no record has that serial number, bo is null and the method returns null instead of
		// failing.
		if(bo != null){
			rightPointURL = bo.getAttribute("URL").getString();
		}
	
		return rightPointURL;
		
	}

	
	public void deleteByUrl(JBOTransaction tx, String rightPointURL)
			throws JBOException {
		this.deleteObjects(tx, "DELETE FROM O WHERE URL = :URL", 
				DataElement.valueOf("URL", rightPointURL));
	}
	

}
