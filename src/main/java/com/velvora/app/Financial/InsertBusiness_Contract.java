/*
 * Creates the full set of contract records for the object behind a flow task. The set is created
 * only once: if Business_Contract_Relative already has rows for the object, nothing is inserted.
 * Otherwise it writes the loan, guarantee and mortgage contracts (types 10, 20, 30), then one
 * type-40 contract per guarantor, then the service agreement (50) and the withholding contract
 * (60). Every row gets status '1', the task's user and the value from getTodayNow.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class InsertBusiness_Contract extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {

		String sSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
		String sSql = "";
		ASResultSet rs = null;
		// aa and bb are never changed, so they add the fixed text "00" to each guarantor contract
		// number.
		int aa = 0;
		int bb = 0;
		int ssContractNo = 0;
		String sData = StringFunction.getTodayNow();
		String sObjectNo = "";
		String sObjectType = "";
		String sUserId = "";
		String sCustomerId = "";
		String sID_BORROWER_CORREL = "";
		if(sSerialNo == null) sSerialNo = "";
		sSql = "select ObjectNo,ObjectType,UserId from Flow_Task where SerialNo = '"+escapeQuotes(sSerialNo)+"'";
		rs = Sqlca.getASResultSet(sSql);
		// The last task row read supplies the object, its type and the handling user. With no task
		// row these stay empty.
		while (rs.next()){
			sObjectNo = rs.getString("ObjectNo");
			sObjectType = rs.getString("ObjectType");
			sUserId = rs.getString("UserId");//任务的处理用户
		}
		rs.getStatement().close();
		String sCount = Sqlca.getString("select count(1) from Business_Contract_Relative where objectno = '"+escapeQuotes(sObjectNo)+"'");
		int Count = Integer.parseInt(sCount);
		// This guard makes a repeat call do nothing. Without it, the fixed contract numbers would
		// be inserted again for the same object.
		if(Count <=0 )
		{
			//查询借款人id
			sCustomerId = Sqlca.getString("select customerid  from business_apply where serialno = '"+escapeQuotes(sObjectNo)+"'");
			//贷款合同
			sSql = "insert into Business_Contract_Relative (contractno,objectno,customerid,objecttype,contracttype,status,inputuser,inputtime) values('"+escapeQuotes(sObjectNo)+"JKHT',"+
					"'"+escapeQuotes(sObjectNo)+"','"+escapeQuotes(sCustomerId)+"','"+escapeQuotes(sObjectType)+"','10','1','"+escapeQuotes(sUserId)+"','"+escapeQuotes(sData)+"')";  
			Sqlca.executeSQL(sSql); 
			//保证合同
			sSql = "insert into Business_Contract_Relative (contractno,objectno,customerid,objecttype,contracttype,status,inputuser,inputtime) values('"+escapeQuotes(sObjectNo)+"BZHT',"+
					"'"+escapeQuotes(sObjectNo)+"','"+escapeQuotes(sCustomerId)+"','"+escapeQuotes(sObjectType)+"','20','1','"+escapeQuotes(sUserId)+"','"+escapeQuotes(sData)+"')";  
			Sqlca.executeSQL(sSql); 
			//抵押合同
			sSql = "insert into Business_Contract_Relative (contractno,objectno,customerid,objecttype,contracttype,status,inputuser,inputtime) values('"+escapeQuotes(sObjectNo)+"DYHT',"+
					"'"+escapeQuotes(sObjectNo)+"','"+escapeQuotes(sCustomerId)+"','"+escapeQuotes(sObjectType)+"','30','1','"+escapeQuotes(sUserId)+"','"+escapeQuotes(sData)+"')";  
			Sqlca.executeSQL(sSql); 
			//每个保证人一条合同记录
			sSql = "select ID_BORROWER_CORREL from rcs_borrower_correlative where (objectno = '"+escapeQuotes(sObjectNo)+"' and CORRELATIVE_TYPE = '02') or" +
					" ((objectno = '"+escapeQuotes(sObjectNo)+"' And IS_WARRANTOR = 'Y'))";
			rs = Sqlca.getASResultSet(sSql);
			while(rs.next()){
				ssContractNo++;
				sID_BORROWER_CORREL = rs.getString("ID_BORROWER_CORREL");
				// The numbering uses string concatenation from left to right. For object A1, the
				// second guarantor gets A1FDBZY002. The guarantor's ID_BORROWER_CORREL is stored
				// in the customerid column instead of the borrower's id.
				sSql = " insert into Business_Contract_Relative (contractno,objectno,customerid,objecttype,contracttype,status,inputuser,inputtime) values('"+escapeQuotes(sObjectNo)+"FDBZY"+aa+bb+ssContractNo+"',"+
						" '"+escapeQuotes(sObjectNo)+"','"+escapeQuotes(sID_BORROWER_CORREL)+"','"+escapeQuotes(sObjectType)+"','40','1','"+escapeQuotes(sUserId)+"','"+escapeQuotes(sData)+"')";
				Sqlca.executeSQL(sSql);
			}
			rs.getStatement().close();
			//信贷服务协议
			sSql = "insert into Business_Contract_Relative (contractno,objectno,customerid,objecttype,contracttype,status,inputuser,inputtime) values('"+escapeQuotes(sObjectNo)+"ZXFW',"+
					"'"+escapeQuotes(sObjectNo)+"','"+escapeQuotes(sCustomerId)+"','"+escapeQuotes(sObjectType)+"','50','1','"+escapeQuotes(sUserId)+"','"+escapeQuotes(sData)+"')";  
			Sqlca.executeSQL(sSql); 
			//委托代扣
			sSql = "insert into Business_Contract_Relative (contractno,objectno,customerid,objecttype,contracttype,status,inputuser,inputtime) values('"+escapeQuotes(sObjectNo)+"WTDB',"+
					"'"+escapeQuotes(sObjectNo)+"','"+escapeQuotes(sCustomerId)+"','"+escapeQuotes(sObjectType)+"','60','1','"+escapeQuotes(sUserId)+"','"+escapeQuotes(sData)+"')";  
			Sqlca.executeSQL(sSql); 
                return "";
		}else 
		 return "";
	}

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
