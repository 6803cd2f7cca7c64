/*
 * Records an asset restructure. It first reads the business sum of the restructure contract. Then,
 * for each '@'-separated related contract, it inserts one restructure_relative row that carries
 * both contracts' sums and the shared inputs. All rows written in one call share one relation
 * number: for restructure types 03, 04 and 05 it is the passed ChangeSerialno, and for other types
 * it is a new serial drawn for RelativeSerialNo with the "RR" argument. The call returns that
 * relation number after "Success@".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * @classname    : 贷后中处理资产重组类
 * @description  : 发起资产重组，填写添加关联合同
 */
public class AddRestructure extends Bizlet{
	/**
	 * Doubles each single quote so a value can sit inside a quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil; null stays null, and string concatenation then writes the text null into
	 * the statement.
	 */
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

	/**
	 * @methodname   : run()
	 * @description  : 运行该类完成相应功能
	 * @param Sqlca Transaction对象，用于运行该方法过程中数据库的操作。
	 * @return       ：String类型的变量，该变量保存程序运行的结果。
	 */
	public Object run(Transaction Sqlca) throws Exception{
		
		String sRestructContract = (String)this.getAttribute("RestructContract");
		String sRelativeContract = (String)this.getAttribute("RelativeContract");
		String sCustomerID = (String)this.getAttribute("CustomerID");
		String sRestructType = (String)this.getAttribute("RestructType");
		String sStatus = (String)this.getAttribute("Status");
		String sInputDate = (String)this.getAttribute("InputDate");
		String sUserID = (String)this.getAttribute("UserID");
		String sChangeSerialno = DataConvert.toString((String) this.getAttribute("ChangeSerialno"));
		String sSerialNo = "";
		String sRestructSum = "";
		String sRelativeSum = "";
		String sRelativeContractNo = "";
		String sRelativeSerialNo = "";
		// Read once before the loop, so every inserted row repeats the same restructure sum.
		sRestructSum = Sqlca.getString("select BUSINESSSUM from business_contract where SerialNo = '"+escapeSql(sRestructContract)+"'");
		
		// "C1@C2" gives two rows; an empty string still gives one element and so one row with an
		// empty related contract, while a null attribute throws here.
		String[] sRelativeNo = sRelativeContract.split("@");
		int len = sRelativeNo.length;
		
		//生成关联id
		String sRelativeNo2 ="";
		// For types 03, 04 and 05 the rows join the existing change number; for any other type,
		// including null, a fresh relation number is drawn.
		if("03".equals(sRestructType)||"04".equals(sRestructType)||"05".equals(sRestructType))
		{
			sRelativeNo2 = sChangeSerialno;
		}else
		{
			sRelativeNo2 = DBFunction.getSerialNo("RESTRUCTURE_RELATIVE", "RelativeSerialNo", "RR", Sqlca);
		}
		
		for(int i=0 ; i<len;i++){
			sRelativeContractNo = sRelativeNo[i];
			// Each row gets its own SerialNo, unlike RelativeSerialNo, which is the same for every
			// row of the loop.
			sRelativeSerialNo = DBFunction.getSerialNo("RESTRUCTURE_RELATIVE", "SerialNo", Sqlca);
			String nextLevelLoan = "select BUSINESSSUM from business_contract where SerialNo = '"+escapeSql(sRelativeContractNo)+"'";
			sRelativeSum =Sqlca.getString(nextLevelLoan);
			Sqlca.executeSQL("insert into restructure_relative (SERIALNO, RESTRUCTCONTRACT, " +
					"RELATIVECONTRACT, RESTRUCTTYPE, CUSTOMERID, RESTRUCTSUM, " +
					"RELATIVESUM, STATUS, INPUTDATE, INPUTUSERID, RelativeSerialNo) " +
					"values('"+sRelativeSerialNo+"','"+escapeSql(sRestructContract)+"','"+escapeSql(sRelativeContractNo)+"','"+escapeSql(sRestructType)+"','" +
					escapeSql(sCustomerID)+"','"+escapeSql(sRestructSum)+"','"+escapeSql(sRelativeSum)+"','"+escapeSql(sStatus)+"','"+escapeSql(sInputDate)+"','"+escapeSql(sUserID)+"','"+escapeSql(sRelativeNo2)+"')");
		}
		
		
		
		// With type 03 and ChangeSerialno X1, the result is Success@X1.
		return "Success"+"@"+sRelativeNo2;
		
		
	}

}
