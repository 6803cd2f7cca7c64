/*
 * Splits a pipe-delimited list of keys and a matching pipe-delimited list of values into a map,
 * then rewrites one borrower's professional credit-report data for a business object. Existing
 * rows found by RelativeSerialNo and BorrowerID decide which serial numbers to use. The old
 * report, paper-data and debt-item rows are deleted, the borrower's CreditRecord and flag are
 * updated, and a new report row plus six debt-detail rows are inserted. These writes run with
 * auto-commit off and are committed together, or rolled back on any exception; the result is
 * "SUCCESS" or "FAILE".
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;

/**
 * 保存专业版纸质征信报告信息
 */
public class MtgSavePaperProfessionalReport extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String)this.getAttribute("ObjectNo");//获取ObjectNo
		String sSaveFlag = (String)this.getAttribute("SaveFlag");//获取SaveFlag
		String sValue = (String)this.getAttribute("Value");//获取Value
		String sKey = (String)this.getAttribute("ID");//获取ID
		String sSerialNo = (String)this.getAttribute("SerialNo");//获取SerialNo
		String pSerialNo = "";//征信报告流水号
		String sBorrowerID = (String)this.getAttribute("BorrowerID");//获取BorrowerID
		String sFlag = (String)this.getAttribute("Flag");//获取Flag
		
		System.out.println("sObjectNo:" + sObjectNo);
		System.out.println("sSerialNo:" + sSerialNo);
		System.out.println("sSaveFlag:" + sSaveFlag);
		System.out.println("sValue:" + sValue);
		System.out.println("sKey:" + sKey);
		
		// Null attributes become "" so that the split calls in exchange and the SQL built below
		// never receive null for these six inputs.
		if(sObjectNo == null) sObjectNo = "";
		if(sSaveFlag == null) sSaveFlag = "";
		if(sValue == null) sValue = "";
		if(sKey == null) sKey = "";
		if(sSerialNo == null) sSerialNo = "";
		if(sBorrowerID == null) sBorrowerID = "";

		
		String sReturnMess = "SUCCESS";//返回信息
		String sSql = "";//SQL字符串变量
		
		String sUserID = "";
		String sOrgID = "";
		
		String sCardMonthLimit = "";//首次贷记卡的最高授信额度
		String sCartOverdue = "";//贷记卡逾期月份数
		String sLoanMonthLimit = "";//首次贷款金额
		String sLoanOverdue = "";//贷款逾期月份数
		String sCardAvgAmount = "";//贷记卡使用额度
		String sCardMaxLimit = "" ;//贷记卡最大授信额度
		String sCardLoan = "";//发卡机构数
		String sFirstLoanCardMonth = "";//首次贷款或贷记卡距今时间
		String sMax24Overdue = "";//最大逾期月份数
		String sM1Count = "";//30天内逾期月份数
		String sLast6MonthCount = "";//近6个月
		String sHouseMaxSum = "";//住房贷款最大授信额度
		String sCountBadDebt="";//信用报告中显示的呆账数量
		String sCountAssettreate="";//信用报告中显示的资产处理数
		String sCountAssurerpronoun="";//信用报告中显示的保证人代偿数
		String sForceandCivilJudgeCount="";//信用报告中显示的欠费欠税数量
		String sDGZCount="";//信用报告中显示的大于M3+的数量
		String sMas32UpCount="";//信用报告中显示的大于M2的数量
		String sMas33UpCount="";//信用报告中显示的大于M3的数量
		String sMas34UpCount="";//信用报告中显示的大于M4的数量
		String sCardCreditSum="";//贷记卡授信额度合计
		
		
		String sDataType = "";
		String sCardLimitAmount="";//贷记卡首次授信额度
		String sLoanCount = "";//发放贷款机构数
		
		/**负债统计*/
		double dNoGuarantyTotal_yfz = 0.0;//非担保--已负债
		double dNoGuarantyTotal_sxed = 0.0;//非担保--授信额度
		double dNoGuarantyTotal_sqye = 0.0;//非担保--授信余额
		double dGuarantyTotal_yfz = 0.0;//担保--已负债
		double dGuarantyTotal_sxed = 0.0;//担保--授信额度
		double dGuarantyTotal_sqye = 0.0;//担保--授信余额
		double dTotal_yfz = 0.0;//总金额--已负债
		double dTotal_sxed = 0.0;//总金额--授信额度
		double dTotal_sqye = 0.0;//总金额--授信余额
		/**-负债明细*/
		double dMonthOwes=0.0;					//月还款金额
		double dCreditSum=0.0;					//信用额度金额
		double dBalance=0.0;					//余额
		String sCreditRecord = "";//征信记录
		String sCarLoanSum = "";//其他贷款机构数
		
		// Replaced by the map exchange builds, whose keys are the names sent in "ID", so every
		// hm.get below depends on the caller using exactly these key names.
		HashMap<String,String> hm = new HashMap<String,String>();//定义一个HashMap，用来存储各个数值
		
		try{
			System.out.println("sValue=========="+sValue);
			// If Value has fewer pipe-separated parts than ID, exchange throws
			// ArrayIndexOutOfBoundsException, which the catch block turns into "FAILE".
			hm = exchange(sKey,sValue);//将数值分别放到数组中
					
			if(hm != null)//判断hm是否为空，不为空执行下面
			{
				sCardMonthLimit = DataConvert.toString(hm.get("input10"));
				sCartOverdue = DataConvert.toString(hm.get("input11"));
				sLoanMonthLimit = DataConvert.toString(hm.get("input12"));
				sLoanOverdue = DataConvert.toString(hm.get("input13"));
				sCardAvgAmount = DataConvert.toString(hm.get("input14"));
				sCardMaxLimit = DataConvert.toString(hm.get("input15"));
				sLoanCount = DataConvert.toString(hm.get("input16"));//信用报告中显示的发放贷款机构数同时也计算了首次贷款月
				sFirstLoanCardMonth = DataConvert.toString(hm.get("input17"));//信用报告中显示的首次贷款月同时也计算了贷记卡的首次日期
				sMax24Overdue = DataConvert.toString(hm.get("input18"));
				sM1Count = DataConvert.toString(hm.get("input19"));
				sLast6MonthCount = DataConvert.toString(hm.get("input20"));
				sHouseMaxSum = DataConvert.toString(hm.get("input21"));
				sCardLimitAmount = DataConvert.toString(hm.get("input22"));//信用报告中显示的首次贷记卡授信额度
				sCardLoan = DataConvert.toString(hm.get("input23"));//信用报告中显示的发卡机构数目
				
				sCarLoanSum = DataConvert.toString(hm.get("input25"));//首次车贷的发放机构数
				//其他信息
				sCountBadDebt = DataConvert.toString(hm.get("BADDEBTCOUNT"));//显示的呆账数
				sCountAssettreate = DataConvert.toString(hm.get("ASSETTREATECOUNT"));//资产处理数
				sCountAssurerpronoun = DataConvert.toString(hm.get("ASSURERPRONOUNCOUNT"));//保证人代偿数
				sForceandCivilJudgeCount = DataConvert.toString(hm.get("FORCEANDCIVILJUDGECOUNT"));//欠费欠税数量
				sDGZCount = DataConvert.toString(hm.get("DGZ"));//大于M3+的数量
				sMas32UpCount = DataConvert.toString(hm.get("MAS3_2UP"));//大于M2的数量
				sMas33UpCount = DataConvert.toString(hm.get("MAS3_3UP"));//大于M3+的数量
				sMas34UpCount = DataConvert.toString(hm.get("MAS3_4UP"));//大于M4的数量
				sCardCreditSum = DataConvert.toString(hm.get("CARD_CREDIT"));//授信额度合计
				
				//负债统计
				dNoGuarantyTotal_yfz = (Double.parseDouble(hm.get("total11")));//非担保--已负债
				dNoGuarantyTotal_sxed = (Double.parseDouble(hm.get("total12")));//非担保--授信额度
				dNoGuarantyTotal_sqye = (Double.parseDouble(hm.get("total13")));//非担保--授信余额
				dGuarantyTotal_yfz = (Double.parseDouble(hm.get("total21")));//担保--已负债
				dGuarantyTotal_sxed = (Double.parseDouble(hm.get("total22")));//担保--授信额度
				dGuarantyTotal_sqye = (Double.parseDouble(hm.get("total23")));//担保--授信余额
				dTotal_yfz = (Double.parseDouble((hm.get("total1"))));//总金额--已负债
				dTotal_sxed = (Double.parseDouble((hm.get("total2"))));//总金额--授信额度
				dTotal_sqye = (Double.parseDouble((hm.get("total3"))));//总金额--授信余额
				
				sUserID = (hm.get("userid"));
				sOrgID = (hm.get("orgid"));

				sCreditRecord = DataConvert.toString(hm.get("CreditRecord"));//征信记录true false
				System.out.println("*******************=====================++++++++++++++++++++++++专业："+sCreditRecord);
				
				//测试
				System.out.println("***************dNoGuarantyTotal_yfz*******************"+dNoGuarantyTotal_yfz);
				System.out.println("***************dNoGuarantyTotal_sxed*******************"+dNoGuarantyTotal_sxed);
				System.out.println("***************dNoGuarantyTotal_sqye*******************"+dNoGuarantyTotal_sqye);
				System.out.println("***************dGuarantyTotal_yfz*******************"+dGuarantyTotal_yfz);
				System.out.println("***************dGuarantyTotal_sxed*******************"+dGuarantyTotal_sxed);
				System.out.println("***************dGuarantyTotal_sqye*******************"+dGuarantyTotal_sqye);
				System.out.println("***************dTotal_yfz*******************"+dTotal_yfz);
				System.out.println("***************dTotal_sxed*******************"+dTotal_sxed);
				System.out.println("***************dTotal_sqye*******************"+dTotal_sqye);
				
				
				//进行专业版征信数据的保存开始
				pSerialNo = DataConvert.toString(Sqlca.getString("select serialno from MTG_icr_paper_data where RelativeSerialNo='"+escapeSql(sObjectNo)+"' and BorrowerID = '"+escapeSql(sBorrowerID)+"'"));
				//未找到已有的流水号时使用传入的流水号
				if("".equals(pSerialNo))
				{
					pSerialNo = DataConvert.toString(sSerialNo);
				}
				// Debt-item rows are linked to a report serial through relativeserialno.
				// ppSerialNo, the serial of the existing professional report (or pSerialNo if
				// there is none), chooses which old item rows the second delete removes, even when
				// it differs from pSerialNo.
				String ppSerialNo = DataConvert.toString(Sqlca.getString("select serialno from MTG_CREDIT_PROFESSIONAL_REPORT where RelativeSerialNo='"+escapeSql(sObjectNo)+"' and BorrowerID = '"+escapeSql(sBorrowerID)+"'"));
				System.out.println("pSerialNo==========="+pSerialNo);
				if("".equals(ppSerialNo))
				{
					ppSerialNo = pSerialNo;
				}
				// From here on, the deletes, the borrower update, the report insert and the six
				// detail inserts are committed together at commit(), or undone by the rollback in
				// the catch block.
				Sqlca.getConnection().setAutoCommit(false);
				//删除该笔业务原有的征信数据
				Sqlca.executeSQL("delete from MTG_icr_paper_data where RelativeSerialNo='"+escapeSql(sObjectNo)+"' and BorrowerID = '"+escapeSql(sBorrowerID)+"' ");
				Sqlca.executeSQL("delete from MTG_icr_total_item where relativeserialno='"+escapeSql(ppSerialNo)+"'");
				Sqlca.executeSQL("delete from MTG_CREDIT_PROFESSIONAL_REPORT where relativeserialno='"+escapeSql(sObjectNo)+"' and BorrowerID = '"+escapeSql(sBorrowerID)+"'");
				
				// Runs inside the same transaction as the deletes and inserts, so a later failed
				// insert also undoes this borrower update.
				Sqlca.executeSQL("Update rcs_borrower_correlative Set CreditRecord='"+escapeSql(sCreditRecord)+"',flag = '"+escapeSql(sFlag)+"' Where ID_Borrower_Correl='"+escapeSql(sBorrowerID)+"'");
				
	            // Values are listed in column order, so a new field must be added at the same
	            // position in both lists; CARDCOUNT takes sCardLoan (input23) and RELATIVESERIALNO
	            // takes ObjectNo. The totals are concatenated as Java double text inside quotes,
	            // so 1500 is written as '1500.0'.
	            sSql = " insert into MTG_CREDIT_PROFESSIONAL_REPORT (SERIALNO,BorrowerID,CARDMONTHLIMIT,CARTOVERDUE,LOANMONTHLIMIT,LOANOVERDUE,CARDAVGAMOUNT"+
						",CARDMAXLIMIT,LOANCOUNT, FIRSTLOANCARDMONTH,MAX24OVERDUE,M1COUNT,LAST6MONTHCOUNT,HOUSEMAXSUM,COUNTBADDEBT"+
						",COUNTASSETTREATE,COUNTASSURERPRONOUN,FORCEANDCIVILJUDGECOUNT,DGZCOUNT, MAS32UPCOUNT"+
						",MAS33UPCOUNT,MAS34UPCOUNT,CARDCREDITSUM,CARDCOUNT,RELATIVESERIALNO,CARDLIMITAMOUNT,NOGUARANTYTOTAL_YFZ,NOGUARANTYTOTAL_SXED,NOGUARANTYTOTAL_SQYE" +
						",GUARANTYTOTAL_YFZ,GUARANTYTOTAL_SXED,GUARANTYTOTAL_SQYE,TOTAL_YFZ,TOTAL_SXED,TOTAL_SQYE) values ("+
						"'"+ escapeSql(pSerialNo) + "','" + escapeSql(sBorrowerID) + "','"+ escapeSql(sCardMonthLimit) + "','" + escapeSql(sCartOverdue) + "'"+ ",'" + escapeSql(sLoanMonthLimit) + "'"+ 
						",'" + escapeSql(sLoanOverdue) + "','" + escapeSql(sCardAvgAmount) + "'"+ ",'" + escapeSql(sCardMaxLimit) + "','" + escapeSql(sLoanCount) + "','" + escapeSql(sFirstLoanCardMonth) + "'"+
						",'" + escapeSql(sMax24Overdue) + "','" + escapeSql(sM1Count) + "','" + escapeSql(sLast6MonthCount) + "'"+ ",'" + escapeSql(sHouseMaxSum) + "','" + escapeSql(sCountBadDebt) + "',n'" + escapeSql(sCountAssettreate) + "'"+
						",'" + escapeSql(sCountAssurerpronoun) + "','" + escapeSql(sForceandCivilJudgeCount) + "'"+ ",'" + escapeSql(sDGZCount) + "','" + escapeSql(sMas32UpCount) + "'"+
						",'" + escapeSql(sMas33UpCount) + "','" + escapeSql(sMas34UpCount) + "','" + escapeSql(sCardCreditSum) + "','" + escapeSql(sCardLoan) + "','" + escapeSql(sObjectNo) + "'"+
						",'" + escapeSql(sCardLimitAmount) + "','" + dNoGuarantyTotal_yfz + "'"+ ",'" + dNoGuarantyTotal_sxed + "','" + dNoGuarantyTotal_sqye + "'"+ 
						",'" + dGuarantyTotal_yfz + "','" + dGuarantyTotal_sxed + "'"+ ",'" + dGuarantyTotal_sqye + "','" 
						+ dTotal_yfz+ "','" + dTotal_sxed + "'"+ ",'" + dTotal_sqye + "')";
				Sqlca.executeSQL(sSql);
				
				//将数据插入MTG_icr_total_item表中开始(其实对应的就是负债明细)
				for(int i = 1;i < 7; i++)
				{
					sDataType = "00" + i + "0" ;
					// An empty string counts as 0.0, but a missing key returns null, fails the
					// "".equals test and makes parseDouble throw, so all eighteen keys must be
					// sent.
					if("".equals(hm.get("yfz"+i)))
					{					
						dMonthOwes=0.0;
					}
					else
					{
						dMonthOwes=Double.parseDouble(hm.get("yfz"+i));
					}
					if("".equals(hm.get("sxed"+i)))
					{					
						dCreditSum=0.0;
					}
					else
					{
						dCreditSum=Double.parseDouble(hm.get("sxed"+i));
					}
					if("".equals(hm.get("sqye"+i)))
					{					
						dBalance=0.0;
					}
					else
					{
						dBalance=Double.parseDouble(hm.get("sqye"+i));
					}
					// Each row gets a new serial number from DBKeyHelp and is linked to pSerialNo,
					// the serial just used for the new report row; the amounts go in unquoted, as
					// numeric literals.
					Sqlca.executeSQL(" insert into MTG_icr_total_item (serialno,relativeserialno,datatype,monthowes,creditsum,balance) "+
									" values ('" + DBKeyHelp.getSerialNo("ICR_TOTAL_ITEM","SERIALNO",Sqlca)+"','"+escapeSql(pSerialNo)+"','" + sDataType + "'"+
									"," +dMonthOwes + "," + dCreditSum + "," +dBalance + ")");
				}
				//进行提交
				Sqlca.commit();
				// Restores auto-commit after the commit, so the connection is not left in
				// manual-commit mode for later statements on this Transaction.
				Sqlca.getConnection().setAutoCommit(true);
				//将数据插入MTG_icr_total_item表中结束
				return sReturnMess;
			}
		}
		catch(Exception e){
			// Rollback also runs when the failure happens before auto-commit was switched off, for
			// example a parse error in the totals; in that case no writes have been made yet.
			Sqlca.rollback();
			Sqlca.getConnection().setAutoCommit(true);
			System.out.println("保存专业版纸质征信报告出现异常："+e.getMessage());
			sReturnMess = "FAILE";
		}
		return sReturnMess;
	}
	/**
	 * Pairs the i-th key with the i-th value. Key is split without a limit, so trailing empty keys
	 * are dropped, while Value uses -1 so trailing empty values are kept: "a|b" with "5|" gives
	 * {a=5, b=""}. A repeated key keeps its last value, and values beyond the key count are
	 * ignored.
	 */
	public HashMap<String,String> exchange(String Key,String Value) throws Exception//将前台传递过来的数据进行分割置换分别放到数组中进行封装
	{	
		HashMap<String,String> hm = new HashMap<String,String>();//新建一个新的哈希表
		String[] sTemp_Key = Key.split("\\|");
		String[] sTemp_Value = Value.split("\\|", -1);//保留末尾的空值
		
		for(int i =0; i < sTemp_Key.length; i++)//对哈希表赋值进行填充循环
		{
			hm.put(sTemp_Key[i],sTemp_Value[i]);//赋值
		}
		System.out.println("HashMap"+hm.size());
		return hm;
	}

	//转义SQL字符串常量中的单引号
	private static String escapeSql(String value)
	{
		// Doubles each single quote so the value can sit inside a '...' literal: it's becomes
		// it''s. A null input returns null, which string concatenation then writes as the text
		// null.
		return value == null ? null : value.replace("'", "''");
	}
}
