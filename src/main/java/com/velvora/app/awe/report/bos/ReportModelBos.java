/*
 * Business-object service bound to jbo.finasys.REPORT_MODEL. Its one addition deletes, in the
 * caller's transaction, all rows whose RowNo matches, whatever their ModelNo, since no other
 * condition is applied.
 */
package com.velvora.app.awe.report.bos;

import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;

public class ReportModelBos extends BizObjectService{
	//当前BO类对应的完整类名称
	public String getBizObjectClass() {
		return "jbo.finasys.REPORT_MODEL";
	}
	//按行编号删除记录
	public void deleteByRowNo(JBOTransaction tx,String RowNo) throws JBOException{
		this.deleteObjects(tx, "DELETE FROM O WHERE RowNo =:RowNo", 
				new DataElement[]{DataElement.valueOf("RowNo", RowNo)});
	}
}
