/*
 * Sets the financing-guarantee flag on an AHEADWILL_INFO application. It reads the application's
 * line, product, branch and input date, then the first financingGuarantee configuration row for
 * that line. It writes '1' only when the configured branch text contains the branch, the
 * configured type text contains the product, and compare_date places the input date strictly
 * inside the configured period; otherwise it writes '0'. Without a configuration row the flag is
 * left untouched. The method always returns "true".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 分公司是否自行融资担保-标记 
 * */
public class FinancingGuaranteeist extends Bizlet {
	/**
	 * Doubles single quotes for use inside SQL literals; for example, O'Brien becomes O''Brien,
	 * and null stays null.
	 */
	private static String sqlText(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception {
		
		String sSerialNo=(String)this.getAttribute("SerialNo");
		if(sSerialNo==null) sSerialNo="";
		String sFinancingGuarantee = "";
		String sLoanAppNo = "";
		String sLineID = "";//融资主体 lineid
		String sBusinessType = "";//产品编号 businesstype
		String sInputOrgID  ="";//分公司号 inputorgid
		String sDate = "";//申请发起日期
		String sOrgID = "";//配置中的分公司号
		String sTypeNo = "";
		String sBeginDate = "";
		String sEndDate = "";
		Object CurUser = null;
		Object CurUser1 = null;
		//配置中分公司包含业务的分公司号，且产品类别包含业务的产品类别，
		//并且在 融资的开始日期与结束日期之间时
		//则将融资标记为1，否则为0
		//查询业务信息
		ASResultSet rs1 = Sqlca.getASResultSet(" SELECT AI.LINEID,AI.inputdate,AI.BUSINESSTYPE,AI.INPUTORGID FROM AHEADWILL_INFO AI WHERE AI.SERIALNO= '"+sqlText(sSerialNo)+"'");
		if(rs1.next()){
			sLineID = DataConvert.toString(rs1.getString("LINEID"));
			sBusinessType = DataConvert.toString(rs1.getString("BUSINESSTYPE"));
			sInputOrgID =  DataConvert.toString(rs1.getString("INPUTORGID"));
			sDate =  DataConvert.toString(rs1.getString("inputdate"));
		}
		//查询融资主体的融资担保配置及其起止日期
		ASResultSet rs2 = Sqlca.getASResultSet(" select OrgID,TYPENO,BeginDate,EndDate from financingGuarantee where LineID = '"+sqlText(sLineID)+"' ");
		if(rs2.next()){
			sOrgID = DataConvert.toString(rs2.getString("OrgID"));
			sTypeNo = DataConvert.toString(rs2.getString("TYPENO"));
			sBeginDate = DataConvert.toString(rs2.getString("BeginDate"));
			sEndDate = DataConvert.toString(rs2.getString("EndDate"));;
		}

		//检查规则
		if(!"".equals(sOrgID)){
			// This tests substring containment, not list membership: config "0101,0102" matches
			// branch "0101". An empty branch or product is contained in any string.
			boolean flag = sOrgID.contains(sInputOrgID);
			boolean flag2 = sTypeNo.contains(sBusinessType);
			int dates = compare_date(sBeginDate, sEndDate, sDate, sSerialNo);
			// Both date conditions must hold, so the input date must be strictly after the begin
			// date and strictly before the end date; a date equal to either bound counts as
			// outside.
			if(flag && flag2 &&(dates==2) ){
				//符合规则标记为1
				Sqlca.executeSQL(" update AheadWill_Info set financingGuarantee='1' where SERIALNO = '"+sqlText(sSerialNo)+"' ");
				System.out.println("financingGuarantee"+sSerialNo+"融资担保标记，标记成功1");
			}else{
				Sqlca.executeSQL(" update AheadWill_Info set financingGuarantee='0' where SERIALNO = '"+sqlText(sSerialNo)+"' ");
				System.out.println("financingGuarantee"+sSerialNo+"融资担保标记，标记成功0");
			}
		}else{
			System.out.println("sSerialNo融资担保该合作机构没有配置(该笔业务的分公司或者该产品)"+sSerialNo);
		}
		
		rs1.close();
		rs2.close();	
		return "true";
	}
	//返回满足的条件个数：融担开始日期在申请日期之前、融担结束日期在申请日期之后
	public static int compare_date(String date1, String date2,String date3, String aSerialNo) { 
		int flag = 0;
		DateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		try {
			Date   dt1 = format.parse(date1);
			Date   dt2 = format.parse(date2);
			Date   dt3 = format.parse(date3);

			if (dt1.getTime() < dt3.getTime()) { 
				System.out.println("申请时间 在  融担开始时间之后 "+aSerialNo);
				flag++;
			} 
			if (dt2.getTime() > dt3.getTime()){ 
				System.out.println("申请时间 在  融担结束时间之前");
				flag++;
			}
		} catch (Exception exception) { 
			exception.printStackTrace();
		} 
		return flag; 
	}
}
