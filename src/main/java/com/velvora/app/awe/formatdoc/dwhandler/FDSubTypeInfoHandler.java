/*
 * Validates a document sub-category before save by rejecting any TypeNo that another row already
 * holds; the reason is set in errors.
 */
package com.velvora.app.awe.formatdoc.dwhandler;

import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.impl.StateBizObject;
import com.velvora.osf.ow.service.CommonHandler;

@SuppressWarnings("unused")
public class FDSubTypeInfoHandler extends CommonHandler {
	
	/**
	 * 校验参数输入的合法性
	 * @param bo
	 * @param isInsert
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	@Override
	protected boolean validityCheck(BizObject bo, boolean isInsert) {
		try{
			String sTypeNo = bo.getAttribute("TypeNo").getString();
			String sOriginalTypeNo = (String)((StateBizObject)bo).getOriginalValue("TypeNo");
			// The test runs only on insert, or when an update changes TypeNo, because an unchanged
			// number would find its own row.
			if(isInsert || !sTypeNo.equals(sOriginalTypeNo)){
				// The query is a bare condition that counts every row with this TypeNo, across the
				// whole table.
				BizObjectQuery bq = manager.createQuery("TypeNo=:TypeNo").setParameter("TypeNo", sTypeNo);
				if(bq.getTotalCount() > 0){
					errors = "电子报告子分类编号重复";
					return false;
				}
			}
			
			return true;
		}catch(JBOException e){
			// Any query failure rejects the record, reports the exception message and logs the
			// exception at debug level.
			errors = e.getMessage();
			ARE.getLog(this.getClass()).debug(e);
			return false;
		}
	}

}
