/*
 * Copies a customer's earlier survey report into a new one. run finds the customer and employee
 * type through the application, picks the highest survey_report serial number for that pair, and
 * builds an insert-select from the SR_SR column mapping in data_copy. The placeholders are
 * replaced before the statement is executed. It returns 1 when the copy ran and 0 when no earlier
 * report exists.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import org.apache.commons.lang.StringEscapeUtils;

public class CopyOfSurveyReport extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
		//前一笔调查报告编号、申请编号
		String sSerialNo = DataConvert.toString((String)this.getAttribute("SurSerialNo"));
		String sApplySerialNo = DataConvert.toString((String)this.getAttribute("ApplySerialNo"));
		String sRelaSerialNo = "";
		String flag="1";//1,执行了复制，0,没有执行复制组件
		
		ASResultSet rs1 =null;
		
		//取得此次调查报告的客户类型
		String sCustomerID = DataConvert.toString(Sqlca.getString("select CustomerID from Business_Apply  where SerialNo='"+StringEscapeUtils.escapeSql(sApplySerialNo)+"'"));
		String sEmployeeType = DataConvert.toString(Sqlca.getString("select EmployeeType from Ind_Info where customerid='"+sCustomerID+"' "));
		
		// max on SerialNo picks the greatest serial, and that report becomes the source of the
		// copy.
		rs1=Sqlca.getASResultSet(" select max(SerialNo) from survey_report where employeetype='"+sEmployeeType+"' and CustomerID = '"+sCustomerID+"'  ");
		if(rs1.next())  sRelaSerialNo=DataConvert.toString(rs1.getString(1));
		rs1.close();	
		if("".equals(sRelaSerialNo)) return "0";//没有相同客户类型调查报告可复制
		
		//需要替换的常量
		String[][] tmp={{"#SERIALNO#",StringEscapeUtils.escapeSql(sSerialNo)},
						{"#RELATIVESERIALNO#",StringEscapeUtils.escapeSql(sApplySerialNo)},
						{"#CUSTOMERID#",StringEscapeUtils.escapeSql(sCustomerID)}
						};

		//建立条件串
		String sWhereSerial = " where serialno = '"+sRelaSerialNo+"' ";

		//拼写插入语句
		String sqlformat = CopyUnit.formatInsert(Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'SR_SR' and IsInUse = '1'"),"survey_report","survey_report",sWhereSerial);
		
		System.out.println("执行拷贝："+CopyUnit.pretreatConstant(sqlformat,tmp));
		Sqlca.executeSQL(CopyUnit.pretreatConstant(sqlformat,tmp));
		return flag;
	}
		
}
