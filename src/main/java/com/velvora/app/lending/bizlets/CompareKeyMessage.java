/*
 * Runs getKeyInfoValues for an application with Flag "1" in the same transaction. It then counts
 * the application's keymsg_change rows whose old and new values differ. If any differ, it sets
 * business_apply.keymsgflag to '1' and returns "1"; otherwise it returns "0".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/*
 * Describe: 根据业务流水号取出A分类系统关键信息
 */
public class CompareKeyMessage extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {

		//获取参数：业务流水号：ObjectNo
		String sObjectNo = DataConvert.toString((String) this.getAttribute("ObjectNo"));
		String sReturn = "0";
		
		/*=================根据流水号取出A分类系统信息==================*/
		Bizlet getKeyInfoValues = new getKeyInfoValues();
		getKeyInfoValues.setAttribute("ObjectNo", sObjectNo);
		getKeyInfoValues.setAttribute("Flag", "1");
		getKeyInfoValues.run(Sqlca);
		/*=================根据流水号取出A分类系统信息==================*/
		
		//检查关键信息是否有变化
		String sSql="select count(1)                                        "+
				    "from keymsg_change                                  "+
				    "where objecttype = 'CBCreditApply'                     "+
				    "and objectno = '"+escapeSql(sObjectNo)+"'                 "+
				    "   and ((oldvalue<>newvalue)                         "+
				    "        or                                           "+
				    "       (oldvalue is null and newvalue is not null)   "+
				    "        or                                           "+
				    "       (oldvalue is not null and newvalue is null))  ";
		// The null checks are needed because oldvalue<>newvalue is never true in SQL when either
		// side is null.
		int iNum = DataConvert.toInt(Sqlca.getString(sSql));
		if(iNum>0){
			//更新关键信息变化标识为1
			Sqlca.executeSQL2("update business_apply set keymsgflag='1' where serialno='"+escapeSql(sObjectNo)+"'");
			sReturn = "1";
		}
		
		return  sReturn;//1,表示关键信息发生变化；0表示关键信息未发生变化
	}

	//转义单引号，防止SQL注入
	private static String escapeSql(String value){
		// Doubles each single quote for quoted SQL literals. Null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

}
