/*
 * Derives a loan amount from the applicant's credit report. The result is the largest
 * Credit_Limit_Amount among the bank contract rows that match the application and whose 24-month
 * payment history passes a check. The value is returned as text. On an exception the value reached
 * so far is returned, which is 0.0 if no row qualified.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获取个人借款申请中借款金额的自动计算
 *
 */
public class ReceiveCardLoan extends Bizlet {

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception {
		
		String sSerialNo = (String)this.getAttribute("SerialNo");//流水号
		if(sSerialNo==null) sSerialNo = "";
		String sSql = "";
		ASResultSet rs = null;
		String sStr = "";
		String sRefID = "";
		String sRef_ID = "";
		String sCredit_Limit_Amount = "";
		double sFinalValue = 0.0;
		try {
			//Step1,查询个人征信24个月还款状态是否符合条件。获取最终金额
			sSql = "Select "+
					  "Paying.RefID as RefID,"+
					  "bank.Credit_Limit_Amount as Credit_Limit_Amount,"+
					  "bank.Payment_Rating as Payment_Rating,"+
					  "bank.Payment_Rating,Paying.Snumber as Snumber,"+
					  "(Twenty_four||Twenty_three||Twenty_two||Twenty_one||Twenty||Nineteen||Eighteen||Seventeen||Sixteen||Fifteen||Fourteen||Thirteen||Twelve||Eleven||Ten||Nine||Eight||Seven||Six||Five||Four||Three||Two||One) As myValue "+
						"From Ccf_Pbc_Bank_Contract_Info Bank, "+
						" Ccf_Pbc_Credit_Detail Detail, "+
						" Ccf_Payingstateoflatest24mon  Paying "+
						" Where Bank.Refid = Detail.Refid "+
						" And Detail.Refid = Paying.Refid "+
						" And Detail.Seq_No = Bank.Ref_Id "+
						" And Detail.Seq_No = Paying.Snumber "+
						" And Detail.Credit_Detail_Type_Cd = '1' "+
						" And Bank.Type_Cd = '21' " +
						" And Detail.State in('1|正常','2|逾期') And Detail.Refid = (Select RefID From Business_Apply Where SerialNo='"+escapeLiteral(sSerialNo)+"')"+
						" And exists(select 1 From noguaranty_loanmonthpay where typecd=Bank.Type_Cd and guaranteetype = Detail.Credit_Detail_Type_Cd and isinuse='1')";
			rs = Sqlca.getASResultSet(sSql);
			while(rs.next()){
				sStr = DataConvert.toString(rs.getString("myValue"));
				// A row qualifies only if its history contains an N and at least 11 characters
				// follow the first N. With the first N at index 5 of 24 characters, 18 follow and
				// the row counts. With the first N at index 13, only 10 follow and the row is
				// skipped.
				if(sStr.contains("N")){
					sStr = sStr.substring(sStr.indexOf("N")+1);
						if(sStr.length()>=11){
							sRefID = DataConvert.toString(rs.getString("RefID"));
							sRef_ID=  DataConvert.toString(rs.getString("Snumber"));
							sStr = DataConvert.toString(rs.getString("myValue"));
							sCredit_Limit_Amount = DataConvert.toString(rs.getString("Credit_Limit_Amount"));
							
							// Only the largest limit is kept, so the order of the rows does not
							// matter.
							sFinalValue = Math.max(sFinalValue, DataConvert.toDouble(sCredit_Limit_Amount));
							System.out.println(sRefID+","+sRef_ID+","+sCredit_Limit_Amount+","+sStr+"@"+sFinalValue+"\t\t申请流水号："+sSerialNo);
						}
				}
			}
			rs.getStatement().close();
			System.out.println("最终得到车贷贷款金额："+sFinalValue+"\t\t申请流水号："+sSerialNo);
		} catch (Exception e) {
			// The error is only printed. Execution continues to the return, so a failure mid-loop
			// yields the partial maximum rather than an exception.
			System.out.println("获取车贷金额发生异常！  申请流水号："+"["+sSerialNo+"]");
		}
		return DataConvert.toString(Double.valueOf(sFinalValue));
	}
	
}
