/*
 * Builds the scorecard detail for one applicant and returns its total score. It loads the
 * CustomerScord_Info row for the report and certificate as a script object, then passes it with
 * Apply, Deal and ObjectType to GetCustomerCardData to build inputs and store item results in
 * CustomerCard_Detail. Finally it sums totalsum for the same report, certificate and object
 * number.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.account.Deal.GetCustomerCardData;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.script.ScriptObject;

import java.util.HashMap;

/**
 *  计算特征2
 */
public class InitCustomerApplyScoreDate 
{
	/**
	 * 获取评分卡数据
	 * @param Sqlca
	 * @param CertType
	 * @param CertID
	 * @param reportno
	 * @param ReportDate
	 * @param Apply
	 * @throws Exception
	 */
	public static String initializecreditScoreCardDate(Transaction Sqlca,String CertType,String CertID,
			String reportno,String ReportDate,ScriptObject Apply,String Deal,String ObjectType,String ObjectNo)throws Exception{
		
		// The escaped copies are used only in the SQL strings written here; cardDealInfo receives
		// the raw values.
		String sReportNo = escapeSqlLiteral(reportno);
		String sCertID = escapeSqlLiteral(CertID);
		String sCertType = escapeSqlLiteral(CertType);
		String sObjectNo = escapeSqlLiteral(ObjectNo);
		ScriptObject CusomterSocrd = InitMemoryUnit.creditASValuePool(Sqlca, " select * from CustomerScord_Info where ReportNo = '"+sReportNo+"' and CertID='"+sCertID+"' and CertType='"+sCertType+"' ", true);
		String fdOrientation = "";
		String dDebt = "0";
		Object sOperationMode = null;
		GetCustomerCardData Cardebal = new GetCustomerCardData();
		System.out.println("---"+DataConvert.toString((String)CusomterSocrd.getAttribute("EMPLOYEETYPE")));
		//Deal项目参数为系统中对应评分类别      输入参数集合
		HashMap DealMap = Cardebal.InputPara(Apply,CusomterSocrd,Deal,ObjectType);
		//对照模型将输入的信用报告对应的数据有不同的计算方法，将计算好的信息数据存放在CUSTOMERCARD_DETAIL
		Cardebal.cardDealInfo(reportno,CertType,CertID,ObjectNo,DataConvert.toString((String)CusomterSocrd.getAttribute("EMPLOYEETYPE")),DealMap,Sqlca);
		ASResultSet rs2= Sqlca.getASResultSet("select sum(totalsum) as sum from CustomerCard_Detail where Reportno='"+sReportNo+"' and CertID='"+sCertID+"'and CertType='"+sCertType+"' and  objectNo='"+sObjectNo+"' ");
		
		// dDebt keeps "0" only when no row is returned. Otherwise the value of the sum column
		// becomes the result.
		if(rs2.next()){
			dDebt = DataConvert.toString(rs2.getString("sum"));
		}
		rs2.close();
		return dDebt;
	}

	private static String escapeSqlLiteral(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
