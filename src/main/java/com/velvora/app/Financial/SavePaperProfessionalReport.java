/*
 * Saves a paper credit report for the application given by ObjectNo. exchange pairs the
 * pipe-separated ID keys with the Value values into a map, and run reads summary fields, nine
 * totals and six detail rows from it. Inside one transaction it deletes the application's
 * icr_paper_data, icr_total_item and CREDIT_PROFESSIONAL_REPORT rows and updates CreditRecord and
 * CarLoanSum on Business_Apply. It then inserts one CREDIT_PROFESSIONAL_REPORT row and six
 * icr_total_item rows and commits. Any exception rolls back, restores auto-commit and makes run
 * return "FAILE" instead of "SUCCESS".
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class SavePaperProfessionalReport extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String) getAttribute("ObjectNo");// 参数
		String sSaveFlag = (String) getAttribute("SaveFlag");// 参数
		String sValue = (String) getAttribute("Value");// 结果参数
		String sKey = (String) getAttribute("ID");// key参数
		String  sSerialNo=(String) getAttribute("SerialNo"); //纸质征信流水号
		String  pSerialNo=""; //纸质征信流水号
		
		System.out.println("sObjectNo:"+sObjectNo);
		System.out.println("sSerialNo:"+sSerialNo);
		System.out.println("sSaveFlag:"+sSaveFlag);
		System.out.println("sValue:"+sValue);
		System.out.println("sKey:"+sKey);
		if(sObjectNo==null) sObjectNo="";
		if(sSaveFlag==null) sSaveFlag="";
		if(sValue==null) sValue="";
		if(sKey==null) sKey="";
		if(sSerialNo==null) sSerialNo="";
		
		String sReturnMess = "SUCCESS";

		String sSql = "";
		String sUserID="";
		String sOrgID="";
		String sCardMonthLimit="";
		String sCartOverdue="";
		String sLoanMonthLimit="";
		String sLoanOverdue="";
		String sCardAvgAmount="";
		String sCardMaxLimit="";
		String sCardLoan="";
		String sFirstLoanCardMonth="";
		String sMax24Overdue="";
		String sM1Count="";
		String sLast6MonthCount="";
		String sHouseMaxSum="";
		String sCountBadDebt="";
		String sCountAssettreate="";
		String sCountAssurerpronoun="";
		String sForceandCivilJudgeCount="";
		String sDGZCount="";
		String sMas32UpCount="";
		String sMas33UpCount="";
		String sMas34UpCount="";
		String sCardCreditSum="";
		String sDataType="";
		String sCardLimitAmount="";
		String sLoanCount="";
		
		// These nine totals are filled from total11 through total3 in the map exactly as sent.
		// Nothing here adds the two groups together, so total1 to total3 are stored as given.
		double dNoGuarantyTotal_yfz = 0d;//非保证类 月负债
		double dNoGuarantyTotal_sxed = 0d; //非保证类 授信
		double dNoGuarantyTotal_sqye = 0d; //非保证类 结余
		
		double dGuarantyTotal_yfz = 0d;//保证类 月负债
		double dGuarantyTotal_sxed = 0d; //保证类 授信
		double dGuarantyTotal_sqye = 0d; //保证类 结余
		
		double dTotal_yfz = 0d;//总计 月负债
		double dTotal_sxed = 0d; //总计 授信
		double dTotal_sqye = 0d; //总计 结余
		
		double dMonthOwes = 0d ; //月负债
		double dCreditSum = 0d ; //授信额度
		double dBalance = 0d ; //结余
		
		String sCreditRecord= "";
		String sCarLoanSum= "";
		HashMap<String,String> hm = new HashMap<String,String>();
		try{
			System.out.println("sValue=========="+sValue);
			hm = exchange(sKey,sValue);
			if(hm!=null){
				//1.取得map中的值
				sCardMonthLimit = DataConvert.toString(hm.get("input10"));
				sCartOverdue = DataConvert.toString(hm.get("input11"));
				sLoanMonthLimit = DataConvert.toString(hm.get("input12"));
				sLoanOverdue = DataConvert.toString(hm.get("input13"));
				sCardAvgAmount = DataConvert.toString(hm.get("input14"));
				sCardMaxLimit = DataConvert.toString(hm.get("input15"));
				sLoanCount = DataConvert.toString(hm.get("input16"));
				sFirstLoanCardMonth = DataConvert.toString(hm.get("input17"));
				sMax24Overdue = DataConvert.toString(hm.get("input18"));
				sM1Count = DataConvert.toString(hm.get("input19"));
				sLast6MonthCount = DataConvert.toString(hm.get("input20"));
				sHouseMaxSum = DataConvert.toString(hm.get("input21"));
				sCardLimitAmount = DataConvert.toString(hm.get("input22"));
				sCardLoan = DataConvert.toString(hm.get("input23"));
				sCarLoanSum = DataConvert.toString(hm.get("input25"));
				sCountBadDebt = DataConvert.toString(hm.get("BADDEBTCOUNT"));
				sCountAssettreate = DataConvert.toString(hm.get("ASSETTREATECOUNT"));
				sCountAssurerpronoun = DataConvert.toString(hm.get("ASSURERPRONOUNCOUNT"));
				sForceandCivilJudgeCount = DataConvert.toString(hm.get("FORCEANDCIVILJUDGECOUNT"));
				sDGZCount = DataConvert.toString(hm.get("DGZ"));
				sMas32UpCount = DataConvert.toString(hm.get("MAS3_2UP"));
				sMas33UpCount = DataConvert.toString(hm.get("MAS3_3UP"));
				sMas34UpCount = DataConvert.toString(hm.get("MAS3_4UP"));
				sCardCreditSum = DataConvert.toString(hm.get("CARD_CREDIT"));
				
				// 非保证  保证  总计 
				
				dNoGuarantyTotal_yfz = Double.parseDouble(hm.get("total11"));//非保证类 月负债
				dNoGuarantyTotal_sxed = Double.parseDouble(hm.get("total12")); //非保证类 授信
				dNoGuarantyTotal_sqye = Double.parseDouble(hm.get("total13")); //非保证类 结余
				
				dGuarantyTotal_yfz = Double.parseDouble(hm.get("total21"));//保证类 月负债
				dGuarantyTotal_sxed = Double.parseDouble(hm.get("total22")); //保证类 授信
				dGuarantyTotal_sqye = Double.parseDouble(hm.get("total23")); //保证类 结余
				
				dTotal_yfz = Double.parseDouble(hm.get("total1"));//总计 月负债
				dTotal_sxed = Double.parseDouble(hm.get("total2")); //总计 授信
				dTotal_sqye = Double.parseDouble(hm.get("total3")); //总计 结余
			
			    sUserID=hm.get("userid");
			    sOrgID = hm.get("orgid");
			    
			    sCreditRecord =  DataConvert.toString(hm.get("CreditRecord"));
			    
			    System.out.println("*******************=====================++++++++++++++++++++++++专业："+sCreditRecord);
			    System.out.println("***************dNoGuarantyTotal_yfz*******************"+dNoGuarantyTotal_yfz);
			    System.out.println("***************dNoGuarantyTotal_sxed*******************"+dNoGuarantyTotal_sxed);
			    System.out.println("***************dNoGuarantyTotal_sqye*******************"+dNoGuarantyTotal_sqye);
			    System.out.println("***************dGuarantyTotal_yfz*******************"+dGuarantyTotal_yfz);
			    System.out.println("***************dGuarantyTotal_sxed*******************"+dGuarantyTotal_sxed);
			    System.out.println("***************dGuarantyTotal_sqye*******************"+dGuarantyTotal_sqye);
			    System.out.println("***************dTotal_yfz*******************"+dTotal_yfz);
			    System.out.println("***************dTotal_sxed*******************"+dTotal_sxed);
			    System.out.println("***************dTotal_sqye*******************"+dTotal_sqye);
			    
			    // The serial number of an existing icr_paper_data row for this application is
			    // reused when one is found; otherwise the SerialNo attribute is used. For example,
			    // with no earlier row and SerialNo "P1", the new report and its detail rows are
			    // keyed "P1".
			    pSerialNo  = DataConvert.toString(queryString(Sqlca, "select serialno from icr_paper_data where RelativeSerialNo=?", sObjectNo));
			    if("".equals(pSerialNo)){//说明是新增加纸质征信信息
			    	pSerialNo=DataConvert.toString(sSerialNo);
			    }
			    
			    // The existing detail rows are linked to the old CREDIT_PROFESSIONAL_REPORT serial
			    // number, so it is looked up before the deletes below. When there is none, the
			    // delete falls back to pSerialNo.
			    String ppSerialNo  = DataConvert.toString(queryString(Sqlca, "select serialno from CREDIT_PROFESSIONAL_REPORT where RelativeSerialNo=?", sObjectNo));
			    System.out.println("pSerialNo==========="+pSerialNo);
			    if("".equals(ppSerialNo)){
			    	ppSerialNo=pSerialNo;
			    }
			    
				// Both lookups run before auto-commit is switched off. From here on, the three
				// deletes, the update and every insert share one commit.
				Sqlca.getConnection().setAutoCommit(false);
				// The deletes run first so that saving again replaces the report and its detail
				// rows instead of adding a second copy.
				executeUpdate(Sqlca, "delete from icr_paper_data where RelativeSerialNo=?", sObjectNo);
				executeUpdate(Sqlca, "delete from icr_total_item where relativeserialno=?", ppSerialNo);
				executeUpdate(Sqlca, "delete from CREDIT_PROFESSIONAL_REPORT where relativeserialno=?", sObjectNo);
				executeUpdate(Sqlca, "Update Business_Apply Set CreditRecord=?,CarLoanSum=? Where SerialNo=?", sCreditRecord, sCarLoanSum, sObjectNo);
				
			    // The 34 columns, the 34 placeholders and the 34 arguments below must stay in the
			    // same order. CARDCOUNT receives the input23 value, and RELATIVESERIALNO receives
			    // the ObjectNo.
			    sSql = " insert into CREDIT_PROFESSIONAL_REPORT (SERIALNO,CARDMONTHLIMIT,CARTOVERDUE,LOANMONTHLIMIT,LOANOVERDUE,CARDAVGAMOUNT,CARDMAXLIMIT,LOANCOUNT," +
				       " FIRSTLOANCARDMONTH,MAX24OVERDUE,M1COUNT,LAST6MONTHCOUNT,HOUSEMAXSUM,COUNTBADDEBT,COUNTASSETTREATE,COUNTASSURERPRONOUN,FORCEANDCIVILJUDGECOUNT,DGZCOUNT," +
				       " MAS32UPCOUNT,MAS33UPCOUNT,MAS34UPCOUNT,CARDCREDITSUM,CARDCOUNT,RELATIVESERIALNO,CARDLIMITAMOUNT," +
				       "NOGUARANTYTOTAL_YFZ,NOGUARANTYTOTAL_SXED,NOGUARANTYTOTAL_SQYE,GUARANTYTOTAL_YFZ,GUARANTYTOTAL_SXED,GUARANTYTOTAL_SQYE,TOTAL_YFZ,TOTAL_SXED,TOTAL_SQYE)"+
					  " values (?,?,?,?,?,?,?,?," +
					  "?,?,?,?,?,?,?,?," +
					  "?,?,?,?,?,?,?," +
					  "?,?,?,?,?," +
					  "?,?,?,?,?,?)";
				// The totals are passed as String.valueOf text, for example "1500.0", so
				// executeUpdate binds them with setString rather than setDouble.
				executeUpdate(Sqlca, sSql, pSerialNo, sCardMonthLimit, sCartOverdue, sLoanMonthLimit, sLoanOverdue, sCardAvgAmount, sCardMaxLimit, sLoanCount,
						sFirstLoanCardMonth, sMax24Overdue, sM1Count, sLast6MonthCount, sHouseMaxSum, sCountBadDebt, sCountAssettreate, sCountAssurerpronoun,
						sForceandCivilJudgeCount, sDGZCount, sMas32UpCount, sMas33UpCount, sMas34UpCount, sCardCreditSum, sCardLoan,
						sObjectNo, sCardLimitAmount, String.valueOf(dNoGuarantyTotal_yfz), String.valueOf(dNoGuarantyTotal_sxed), String.valueOf(dNoGuarantyTotal_sqye),
						String.valueOf(dGuarantyTotal_yfz), String.valueOf(dGuarantyTotal_sxed), String.valueOf(dGuarantyTotal_sqye), String.valueOf(dTotal_yfz), String.valueOf(dTotal_sxed), String.valueOf(dTotal_sqye));
				// Builds detail rows for i from 1 to 6, each with DataType "00"+i+"0" (0010 up to
				// 0060) and the yfz, sxed and sqye entries for that i. An empty entry counts as 0,
				// but a missing one reaches parseDouble as null and throws.
				for(int i=1;i<7;i++){//明细信息
					sDataType = "00"+i+"0";
					if("".equals(hm.get("yfz"+i))){
						dMonthOwes = 0d;
					}else{
						dMonthOwes = Double.parseDouble(hm.get("yfz"+i));
					}
					
					if("".equals(hm.get("sxed"+i))){
						dCreditSum = 0d;
					}else{
						dCreditSum = Double.parseDouble(hm.get("sxed"+i));
					}
					
					if("".equals(hm.get("sqye"+i))){
						dBalance = 0d;
					}else{
						dBalance = Double.parseDouble(hm.get("sqye"+i));
					}
					
					// Each detail row gets a new key from DBKeyHelp.getSerialNo on the same
					// Transaction and is linked to pSerialNo. The three amounts are autoboxed to
					// Double, so they are bound with setDouble.
					executeUpdate(Sqlca, " insert into icr_total_item (serialno,relativeserialno,datatype,monthowes,creditsum,balance) "+
                            " values (?,?,?,?,?,?)", DBKeyHelp.getSerialNo("ICR_TOTAL_ITEM", "SERIALNO", Sqlca), pSerialNo, sDataType, dMonthOwes, dCreditSum, dBalance);
				}
				Sqlca.commit();
				Sqlca.getConnection().setAutoCommit(true);
			}
		}catch(Exception e){
			// The exception is not rethrown: the caller sees only FAILE, and the message is
			// printed to standard output.
			Sqlca.rollback();
			Sqlca.getConnection().setAutoCommit(true);
			System.out.println("保存专业版纸质征信报告出现异常："+e.getMessage());
			sReturnMess = "FAILE";
		}

		return sReturnMess ;
	}
	public HashMap<String,String> exchange(String Key,String Value) throws Exception{
		HashMap<String,String> hm = new HashMap<String,String>();
		String[] sTemp_Key = Key.split("\\|") ;
		// Values keep trailing empty segments because of the -1 limit, so an empty yfz, sxed or
		// sqye field reaches the map as "" and is read as 0. A Value with fewer segments than Key
		// throws ArrayIndexOutOfBoundsException.
		String[] sTemp_Value = Value.split("\\|", -1) ;
		for(int i=0;i<sTemp_Key.length;i++)
		{
			hm.put(sTemp_Key[i], sTemp_Value[i]);
		}
		System.out.println("HashMap"+hm.size());

		return hm;

	}

	/**
	 * Returns the first column of the first row, or null when no row matches. The result set and
	 * the statement are closed on every path.
	 */
	private static String queryString(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Binds parameters by position from index 1, using setDouble for Double and String.valueOf
	 * text for anything else, so a null becomes "null". Returns the affected row count.
	 */
	private static int executeUpdate(Transaction Sqlca, String sSql, Object... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) {
				if (params[i] instanceof Double) {
					ps.setDouble(i + 1, ((Double) params[i]).doubleValue());
				} else {
					ps.setString(i + 1, String.valueOf(params[i]));
				}
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

}
