/*
 * Binds a business-object service to jbo.finasys.FINANCE_ITEM. Its one addition deletes every row
 * whose ItemNo equals the given value, within the caller's transaction.
 */
package com.velvora.app.awe.report.bos;

import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;

public class FinanceItemBos extends BizObjectService {
	//当前BO类对应的完整类名称
	@Override
	public String getBizObjectClass() {
		return "jbo.finasys.FINANCE_ITEM";
	};
	//按条件删除记录
	public void deleteByItemNO(JBOTransaction tx,String ItemNo) throws JBOException{
		this.deleteObjects(tx, "DELETE FROM O WHERE ItemNo =:ItemNo", 
				new DataElement[]{DataElement.valueOf("ItemNo", ItemNo)});
	}
}
