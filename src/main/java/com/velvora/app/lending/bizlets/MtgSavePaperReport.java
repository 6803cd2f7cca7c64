/*
 * Saves a hand-entered credit report for one borrower on one business serial. The "ID" and "Value"
 * attributes are pipe-separated parallel lists that exchange pairs into a map. run reads the
 * fields from that map and turns off auto-commit. It then deletes the borrower's earlier report
 * rows and updates the borrower's credit flag. Next it inserts one summary row and six
 * per-category total rows, and commits. Any exception rolls back, restores auto-commit and turns
 * the result from "SUCCESS" into "FAILE". The private helpers bind, queryString and executeUpdate
 * give every statement its own prepared statement, which they close themselves.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.HashMap;

public class MtgSavePaperReport extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
		String sObjectNo = (String)this.getAttribute("ObjectNo");//流水号
		String sSaveFlag = (String)this.getAttribute("SaveFlag");//保存标记
		String sSerialNo = (String)this.getAttribute("SerialNo");//流水号
		String sValue = (String)this.getAttribute("Value");
		String sKey = (String)this.getAttribute("ID");
		//借款人Id
		String sBorrowerID = (String)this.getAttribute("BorrowerID");
		//征信报告标记
		String sFlag = (String)this.getAttribute("Flag");
		System.out.println("**********************START**********************************");
		System.out.println("******************征信报告标记****************************" + sFlag);
		System.out.println("******************流水号：****************************"+sObjectNo);
		System.out.println("******************干系人ID:****************************"+sBorrowerID);
		System.out.println("**********************END************************************");
		String sReturnMess = "SUCCESS";
		String sSql = "";
		String sUserID = "";
		String sOrgID = "";
		String sOverNinetyDay_up = "";//两周内偿还债务次数上限
		String sOverNinetyDay_down = "";
		String sAcctInuse = "";
		String sQueryTimes = "";
		String sLoanCardUse="";
		String sEarlyOpenMonth="";
		String sDataType="";
		double dCreditCardAvg=0.0;
		double dHouseLoan=0.0;
		double dCreditCardMax=0.0;
		double dNoGuarantyTotal_yfz=0.0;
		double dNoGuarantyTotal_sxed=0.0;
		double dNoGuarantyTotal_sqye=0.0;
		double dGuarantyTotal_yfz=0.0;
		double dGuarantyTotal_sxed=0.0;
		double dGuarantyTotal_sqye=0.0;
		double dTotal_yfz=0.0;
		double dTotal_sxed=0.0;
		double dTotal_sqye=0.0;
		double dMonthOwes=0.0;
		double dCreditSum=0.0;
		double dBalance=0.0;
		String sCreditRecord="";
		String sCarLoanSum = "";
		HashMap<String,String> hm = new HashMap<String,String>();
		try{
			// Any parse failure inside this try, such as a missing key passed to
			// Double.parseDouble, is caught below and reported as "FAILE" rather than thrown.
			hm = exchange(sKey,sValue);
			if(hm!=null){
				sOverNinetyDay_up=hm.get("input1");//两周内偿还债务次数上限
				sOverNinetyDay_down=hm.get("input2");//两周内偿还债务次数下限
				sAcctInuse=hm.get("input3");//个人贷款笔数
				sQueryTimes=hm.get("input4");//查询次数
				dCreditCardAvg=Double.parseDouble(hm.get("input5"));//信用卡月平均透支窗期
				dHouseLoan=Double.parseDouble(hm.get("input6"));//住房贷款总额
				dCreditCardMax=Double.parseDouble(hm.get("input7"));//信用卡最大单家透支
				sLoanCardUse=hm.get("input8");//贷记卡使用率
				sEarlyOpenMonth=hm.get("input9");//信用卡最早开卡月数
				sCarLoanSum = DataConvert.toString(hm.get("input24"));//汽车贷款余额
				//无担保余额总计
				dNoGuarantyTotal_yfz=Double.parseDouble(hm.get("total11"));  //无担保余额应付账款
				dNoGuarantyTotal_sxed=Double.parseDouble(hm.get("total12")); //无担保余额授信额度
				dNoGuarantyTotal_sqye=Double.parseDouble(hm.get("total13")); //无担保余额授信余额
				//有担保余额总计
				dGuarantyTotal_yfz=Double.parseDouble(hm.get("total21"));
				dGuarantyTotal_sxed=Double.parseDouble(hm.get("total22"));
				dGuarantyTotal_sqye=Double.parseDouble(hm.get("total23"));
				//所有项目汇总合计
				dTotal_yfz=Double.parseDouble(hm.get("total1"));
				dTotal_sxed=Double.parseDouble(hm.get("total2"));
				dTotal_sqye=Double.parseDouble(hm.get("total3"));
				sUserID=hm.get("userid");
				sOrgID=hm.get("orgid");
				sCreditRecord = DataConvert.toString(hm.get("CreditRecord"));
				// The existing report serial is looked up in the professional-report table first,
				// then in the paper-data table. It is needed because the old total items are keyed
				// by that serial and not by the new SerialNo.
				String ssSerialNo = DataConvert.toString(queryString(Sqlca,"select serialno from MTG_CREDIT_PROFESSIONAL_REPORT where RelativeSerialNo=? and BorrowerID = ?",sObjectNo,sBorrowerID));
				String pSerialNo = DataConvert.toString(queryString(Sqlca,"select serialno from MTG_icr_paper_data where RelativeSerialNo=? and BorrowerID = ?",sObjectNo,sBorrowerID));
				if("".equals(ssSerialNo)){
					ssSerialNo = pSerialNo;
				}
				//开启事务
				Sqlca.getConnection().setAutoCommit(false);
				//保存前,删除该笔业务相关的原始报告数据
				executeUpdate(Sqlca,"delete from MTG_CREDIT_PROFESSIONAL_REPORT where RelativeSerialNo=? and BorrowerID = ?",sObjectNo,sBorrowerID);
				executeUpdate(Sqlca,"delete from MTG_icr_paper_data where relativeserialno=? and BorrowerID = ?",sObjectNo,sBorrowerID);
				// Runs after the lookup above. The paper-data row that supplied pSerialNo has just
				// been deleted, so the serial must be captured before this point.
				executeUpdate(Sqlca,"delete from MTG_icr_total_item where relativeserialno=?",ssSerialNo);
				//更新授信额度协议最新征信情况中的征信标记
				executeUpdate(Sqlca,"Update rcs_borrower_correlative Set CreditRecord=?,flag = ? Where ID_Borrower_Correl=?",sCreditRecord,sFlag,sBorrowerID);
				sSql = 	" insert into MTG_icr_paper_data (serialno,BorrowerID,relativeserialno,overninetyday_up,overninetyday_down,acctinuse,querytimes,"
			 			  +"creditcardavg,houseloan,creditcardmax,loancarduse,earlyopenmonth,noguarantytotal_yfz,noguarantytotal_sxed,noguarantytotal_sqye,"
			 			  +"guarantytotal_yfz,guarantytotal_sxed,guarantytotal_sqye,total_yfz,total_sxed,total_sqye) values(?,?,?,?,?,?,?,"
			 			  +"?,?,?,?,?,"
			 			  +"?,?,?,"
			 			  +"?,?,?,"
			 			  +"?,?,?)";
				executeUpdate(Sqlca,sSql,sSerialNo,sBorrowerID,sObjectNo,sOverNinetyDay_up,sOverNinetyDay_down,sAcctInuse,sQueryTimes,
						dCreditCardAvg,dHouseLoan,dCreditCardMax,sLoanCardUse,sEarlyOpenMonth,
						dNoGuarantyTotal_yfz,dNoGuarantyTotal_sxed,dNoGuarantyTotal_sqye,
						dGuarantyTotal_yfz,dGuarantyTotal_sxed,dGuarantyTotal_sqye,
						dTotal_yfz,dTotal_sxed,dTotal_sqye);
				
				//1-6类汇总数据
				for(int i=1;i<7;i++){
					// i from 1 to 6 gives data types "0010" to "0060"; for i=3 the keys read are
					// yfz3, sxed3 and sqye3, and the type is "0030".
					sDataType="00"+i+"0";
					//应付账款，授信额度，授信余额
					dMonthOwes=Double.parseDouble(hm.get("yfz"+i));
					dCreditSum=Double.parseDouble(hm.get("sxed"+i));
					dBalance=Double.parseDouble(hm.get("sqye"+i));
					// Each total item gets a fresh key from DBKeyHelp and is linked to the new
					// report through sSerialNo.
					executeUpdate(Sqlca," insert into MTG_icr_total_item "
								+" (serialno,relativeserialno,datatype,monthowes,creditsum,balance) "
								+" values "+" (?,?,?,?,?,?)",
								DBKeyHelp.getSerialNo("ICR_TOTAL_ITEM","SERIALNO",Sqlca),
								sSerialNo,sDataType,dMonthOwes,dCreditSum,dBalance);
				}
				Sqlca.commit();
				// Auto-commit is restored on both the success and failure paths, so the shared
				// transaction connection leaves in the same mode.
				Sqlca.getConnection().setAutoCommit(true);
		    }
		}catch(Exception e){
			Sqlca.rollback();
			Sqlca.getConnection().setAutoCommit(true);
			System.out.println("保存纸质征信报告出现异常："+e.getMessage());
			sReturnMess = "FAILE";
		}
		return sReturnMess;
	}
	//解析字段
	public HashMap<String,String> exchange(String Key,String Value) throws Exception{
		HashMap<String,String> hm = new HashMap<String,String>();
		String[] sTemp_Key = Key.split("\\|");
		String[] sTemp_Value = Value.split("\\|", -1);
		for(int i= 0; i<sTemp_Key.length; i++){
			hm.put(sTemp_Key[i], sTemp_Value[i]);			
		}
		return hm;		
	}

	/**
	 * JDBC indexes start at 1, so params[i] goes to position i+1. Nulls are sent as VARCHAR nulls
	 * because setObject cannot infer a type for null.
	 */
	private void bind(PreparedStatement ps, Object... params) throws Exception{
		for(int i=0;i<params.length;i++){
			if(params[i]==null){
				ps.setNull(i+1, Types.VARCHAR);
			}else{
				ps.setObject(i+1, params[i]);
			}
		}
	}

	/**
	 * Returns the first column of the first row, or null when the query returns no rows.
	 */
	private String queryString(Transaction Sqlca, String sSql, Object... params) throws Exception{
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try{
			bind(ps, params);
			ResultSet rs = ps.executeQuery();
			try{
				return rs.next() ? rs.getString(1) : null;
			}finally{
				rs.close();
			}
		}finally{
			ps.close();
		}
	}

	private int executeUpdate(Transaction Sqlca, String sSql, Object... params) throws Exception{
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try{
			bind(ps, params);
			return ps.executeUpdate();
		}finally{
			ps.close();
		}
	}

}
