/*
 * Deletes a checklist's items from CKLST_ITEM by ListID and its catalog rows from CKLST_CATALOG by
 * CheckListID, both keyed by the CRDID attribute. A missing id becomes blank, and the result is
 * always the text true.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
	Describe: --删除检查清单相关信息

 */
public class DeleteCheckListInfo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		//获取传递的参数
		String sCRDID = (String) this.getAttribute("CRDID");//检查清单编号
		if (sCRDID == null) sCRDID = "";
		//转义单引号
		sCRDID = sCRDID.replace("'", "''");
		String sSql = "";
		
		//删除检查清单条目和目录信息
		sSql = " delete from CKLST_ITEM where ListID = '"+sCRDID+"' ";
		Sqlca.executeSQL(sSql);
		
		sSql = " delete from CKLST_CATALOG where CheckListID='"+sCRDID+"' ";
		Sqlca.executeSQL(sSql);
		//删除成功
		return "true";
	}

}
