/*
 * Recomputes per-loan overdue statistics for one data date and writes them into the
 * Owner_Loan_History rows whose inputdate equals that date. Each method runs one query that
 * returns repayment-term rows for the loans in its thread's slice, including rows of extended
 * loans from business_putout reported under their old serial number, sorted by loan number so each
 * loan's terms arrive together. Running counters for the current loan are copied into an
 * ASValuePool in a HashMap keyed by loan number whenever the loan number changes, and once more
 * after the last row. The map is then written back as UPDATE statements on the caller's
 * connection, which commits; rows that do not already exist are not created. The two methods set
 * different columns and share no state.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.util.DateTools;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Keeps no fields; every counter, map and statement is local to a call, so state never carries
 * over between calls.
 */
public class BackUpLoanLbInfo {
	/**
	 * @description 易鑫逾期信息更新
	 * @param sDate 数据日期
	 * @param conn
	 * @param iThreadNo
	 * @param iThreadCount
	 * @throws Exception
	 */
	public void UpdateYiXinOverInfo(String sDate, Connection conn, int iThreadNo, int iThreadCount) throws Exception {
		// Works in two passes: scan every term row of the shard while keeping per-loan counters,
		// then update Owner_Loan_History from the collected map.
		try {

			String sPayDate = "",sTerm = "",sPutoutNo = "",sMinPayte = "",sOverStatus = "",sOverCount = "",sMaxOverTemp ="0";
			String putoutno = "",sCurretTerm = "",sTotalTerm = "",sPayType = "";
			int iBatch = 0;
			
			String sM3Count = "",sM6Count ="",sMT3Count = "",sMT6Count = "";
			String sOverYCount = "",accdate = "";
			// month and month1 both hold the days between due date and settlement date (zero
			// within the same month); month2 holds the same value but zero for paid-off terms and
			// feeds only the maximum; month3 and month4 are not read.
			int month = 0,month1 = 0,month2 = 0,month3= 0,iOverYCount=0,iMaxOverTemp = 0,iOverCount = 0,iM3Count = 0,iM6Count = 0,iMT3Count = 0,iMT6Count = 0;//iMT6Count开始日期为150天的
			int  iMinPayDays = 0,iContractCounts = 0,iMontnMob = 0,month4=0;
			double dPayMonSum = 0.0;
			HashMap hMap = new HashMap();
			ASValuePool ap = new ASValuePool();

			//分为有展期情况和无展期情况
			String sSql = " select "+
			" aa.accdate, "+
			" aa.paydate, "+
			" aa.sterm, "+
			" aa.putoutno, "+
			" aa.sMinPayte, "+
			" aa.PayMonSum ,aa.putoutdate,aa.loanstatus,aa.payoffflag "+
			" from  "+
			" (select  "+
			" (case when ls.payoffflag = '1' then "+
			" ls.accdate "+
			" else  "+
			"  ? "+ // 数据日期sDate
			" end) as accdate, "+
			" ls.paydate, "+
			" ls.sterm, "+
			" ls.putoutno, "+
			" 		(select min(paydate) from loanback_status  where putoutno = ls.putoutno "+
			" 		and payoffflag <> '1') as sMinPayte, "+
			" 		(select sum(lss.payoverduecorp + lss.payinte + lss.payinnerinte + lss.payoutinte + lss.payamount1) from loanback_status lss "+
			" 		where lss.putoutno = ls.putoutno and lss.sterm = '2') as PayMonSum, "+
			" lb.putoutdate ,lb.loanstatus,ls.payoffflag "+
			" from loanback_status ls,loan_balance lb where ls.putoutno = lb.putoutno "+
			" and  lb.commonflag  is null  "+
			"        and  (select  count(1) "+
			"               from loan_balance lbb "+
			"               where lbb.commonflag='1' "+
			"               and  lbb.contractserialno=lb.contractserialno "+
			"        )<1"+
			"         "+
			" and  ls.paydate < ?  "+ //数据日期sDate  
			" UNION  ALL   "+ 
			" select "+
			" (case  when (select finishdate "+
			" from loan_balance  where contractserialno = bp.contractserialno "+
			" and commonflag = '1'  and rownum = 1) is null "+
			" then (case  when ls.payoffflag = '1' then  "+
			" ls.accdate  else ? end)  "+ //数据日期sDate
			" else    ( case when ls.payoffflag = '1' then "+
			" ls.accdate  else (select finishdate  from loan_balance  "+
			" where contractserialno = bp.contractserialno "+
			" and commonflag = '1' and rownum = 1) end ) end) as accdate,    "+
			" ls.paydate, "+
			" ls.sterm,  "+
			" bp.oldserialno as putoutno, "+
			" (case  when (select finishdate "+
			" 	      from loan_balance  "+
			" 	      where contractserialno = bp.contractserialno "+
			" 	      and commonflag = '1'  and rownum = 1) is null "+
			" then (select min(paydate) from loanback_status  where putoutno = ls.putoutno "+
			" and payoffflag <> '1') else '' "+
			" end) as sMinPayte, "+
			" (select sum(lss.payoverduecorp + lss.payinte + lss.payinnerinte + "+
			" lss.payoutinte + lss.payamount1) from loanback_status lss "+
			" where lss.putoutno = ls.putoutno and lss.sterm = '2') as PayMonSum,"+
			" bp.putoutdate, "+
			" (select loanstatus from loan_balance "+
			" where contractserialno = bp.contractserialno "+
			" and commonflag = '1'  and rownum = 1) as loanstatus,ls.payoffflag "+
			" from loanback_status ls,business_putout bp "+
			" where ls.putoutno = bp.serialno and bp.dcstatus='2' "+
			"    and ls.paydate < ? )  aa "+ // 数据日期sDate
			" where aa.putoutno in (select lb.putoutno "+
			" from  loan_balance lb where lb.commonflag is null and "+
			" MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ? ) " +// 按线程参数取模分片
			" order by aa.putoutno";

			// Parameters 5 and 9 both receive the maximum overdue days, 8 receives the PayMonSum
			// sum, 11 the months on book, and 13 and 14 pick the row by loan number and data date.
			String sUpdateSql = "update Owner_Loan_History"+
					" set OVERSTAUTS=?,OVERCOUNT=?,M3COUNT=?,M6COUNT=?,Overdays=?,MT3COUNT=?,MT6COUNT=?,Latownerloanpmt=?,Ownerloanoddays=?,OVERYCOUNT=?,Unsettledlomob=?,PAYSTATUS=? where PUTOUTNO=? and inputdate=?";
			// Placeholders 1 to 4 all take sDate: the unpaid settlement date and paydate bound in
			// each branch of the UNION.
			PreparedStatement ps = conn.prepareStatement(sSql);
			ps.setString(1, sDate);
			ps.setString(2, sDate);
			ps.setString(3, sDate);
			ps.setString(4, sDate);
			// iThreadNo is bound as the MOD divisor and iThreadCount as the remainder the row
			// position must equal.
			ps.setInt(5, iThreadNo);
			ps.setInt(6, iThreadCount);
			ResultSet rs = ps.executeQuery();

			// Relies on the ORDER BY putoutno; if one loan's rows were not adjacent, its counters
			// would be stored more than once and the later map entry would replace the earlier.
			while(rs.next()) {
				accdate = DataConvert.toString(rs.getString("accdate"));
				sPayDate = DataConvert.toString(rs.getString("paydate"));
				sTerm = DataConvert.toString(rs.getString("sterm"));
				putoutno = DataConvert.toString(rs.getString("putoutno"));
				String putoutdate = DataConvert.toString(rs.getString("putoutdate"));
				String loanstatus = DataConvert.toString(rs.getString("loanstatus"));
				// Runs only on a loan-number change; on the first row sPutoutNo is still empty, so
				// nothing is stored.
				if (!sPutoutNo.equals(putoutno) && !"".equals(sPutoutNo)) {
					ASValuePool ap2 = new ASValuePool();
					ap2.setAttribute("sOverStatus", sOverStatus);
					ap2.setAttribute("sOverCount", sOverCount);
					ap2.setAttribute("sM3Count", sM3Count);
					ap2.setAttribute("sM6Count", sM6Count);
					ap2.setAttribute("dMaxOverTemp", iMaxOverTemp);
					ap2.setAttribute("sMT3Count", sMT3Count);
					ap2.setAttribute("sMT6Count", sMT6Count);
					ap2.setAttribute("dLatownerloanpmt", dPayMonSum);
					ap2.setAttribute("dMaxOverTemp", iMaxOverTemp);
					ap2.setAttribute("sOverYCount", sOverYCount);
					ap2.setAttribute("dMontnMob", iMontnMob);
					ap2.setAttribute("PAYSTATUS", sPayType);
					// The int and double values are autoboxed to Integer and Double, which the
					// update loop casts back; an existing key is overwritten.
					hMap.put(sPutoutNo, ap2);
					// sOverStatus, sPayType and sMT6Count are not cleared here because each is
					// assigned again for every row.
					sPayDate = "";
					month = 0;
					month1 = 0;
					month2 = 0;
					month3 = 0;
					iOverCount = 0;
					sMinPayte = "";
					iOverYCount = 0;
					sOverCount = "";
					iM3Count = 0;
					sM3Count = "";
					iM6Count = 0;
					sM6Count = "";
					iMT3Count = 0;
					sMT3Count = "";
					iMT6Count = 0;
					iMaxOverTemp = 0;
					dPayMonSum = 0.0;
					iMontnMob=0;
				}
				sPutoutNo = putoutno;
				//提前结清合同不算做逾期
				String payoffflag = DataConvert.toString(rs.getString("payoffflag"));
				// getDouble gives 0 when the loan has no term with sterm '2' and the sum is NULL.
				dPayMonSum = rs.getDouble("PayMonSum");
				// Same for every row of a loan: its earliest unpaid due date, or empty for an
				// extension branch whose new loan has a finish date or for a loan with nothing
				// unpaid.
				sMinPayte = DataConvert.toString(rs.getString("sMinPayte"));
				if (sMinPayte == null) {
					sMinPayte = "";
				}
				// 根据状态判断时点mob
				if("0".equals(loanstatus) || "1".equals(loanstatus) || "35".equals(loanstatus)){
					iMontnMob= DateTools.getMonths(putoutdate, sDate);
				}
				// M1
				if(rs.getString("accdate").substring(0, 7).equals(rs.getString("paydate").substring(0, 7))) {
					month = 0;
				} else {
					month = DateTools.getDays(rs.getString("paydate"),rs.getString("accdate"));
				}
				// M3 
				if(rs.getString("accdate").substring(0, 7).equals(rs.getString("paydate").substring(0, 7))) {
					month1 = 0;
				} else {
					month1 = DateTools.getDays(rs.getString("paydate"),rs.getString("accdate"));
				}
				// 最大逾期天数
				//提前结清合同不算做逾期
				if("1".equals(payoffflag)){
					month2 = 0;
				}else{
					month2 = DateTools.getDays(rs.getString("paydate"),rs.getString("accdate"));
					
				}

				// Terms more than 7 days late are counted in iOverYCount, and more than 90 and 180
				// days in the M3 and M6 counts; month1 below uses the same day value with
				// thresholds 7, 60 and 150.
				if((month-7)>0){
					iOverYCount = iOverYCount + 1;
				}
				if (month > 90) {
					iM3Count++;
				}
				if (month > 180) {
					iM6Count++;
				}
				if (month2 > iMaxOverTemp){ 
					iMaxOverTemp = month2;
				}

				if((month1-7)>0){
					iOverCount = iOverCount + 1;
				}
				if (month1 > 60) {
					iMT3Count++;
				}
				if (month1 > 150) {
					iMT6Count++;
				}

				// sMinPayte is measured against the data date, not the settlement date: fewer than
				// 8 days gives 正常, 8 or more gives 逾期, and an empty date gives 结清 with zero days.
				if(!"".equals(sMinPayte) && sMinPayte != null){
					iMinPayDays = DateTools.getDays(sMinPayte,sDate);
					if(iMinPayDays <8){
						sPayType = "正常";
					}else{
						sPayType = "逾期";
					}
				}else{
					iMinPayDays = 0;
					sPayType = "结清";
				}

				// Status buckets by days since the earliest unpaid due date: 45 days falls in
				// 31–60 and gives M2, 7 days gives an empty status, and 200 days gives M6+.
				if(iMinPayDays <=30&& iMinPayDays>7){
					sOverStatus="M1";
				}else if(iMinPayDays < 8){
					sOverStatus="";
				}else if(iMinPayDays>30 && iMinPayDays <=60){
					sOverStatus="M2";
				}else if(iMinPayDays>60 && iMinPayDays <=90){
					sOverStatus="M3";
				}else if(iMinPayDays >90 && iMinPayDays <=120){
					sOverStatus="M4";
				}else if(iMinPayDays >120 && iMinPayDays <=150){
					sOverStatus="M5";
				}else if(iMinPayDays >150 && iMinPayDays <=180){
					sOverStatus="M6";
				}else{
					sOverStatus="M6+";
				}

				// The string copies are refreshed on each row so that a flush triggered by the
				// next loan sees this loan's final counts.
				sOverCount = String.valueOf(iOverCount);
				sOverYCount = String.valueOf(iOverYCount);
				sM3Count = String.valueOf(iM3Count);
				sM6Count = String.valueOf(iM6Count);
				sMT3Count = String.valueOf(iMT3Count);
				sMT6Count = String.valueOf(iMT6Count);
			}

			// Stores the last loan, which no change of loan number flushes. With no rows at all,
			// an entry keyed by the empty string with empty counts is stored and still sent as an
			// update.
			ASValuePool ap1 = new ASValuePool();
			ap1.setAttribute("sOverStatus", sOverStatus);
			ap1.setAttribute("sOverCount", sOverCount);
			ap1.setAttribute("sM3Count", sM3Count);
			ap1.setAttribute("sM6Count", sM6Count);
			ap1.setAttribute("dMaxOverTemp", iMaxOverTemp);
			ap1.setAttribute("sMT3Count", sMT3Count);
			ap1.setAttribute("sMT6Count", sMT6Count);
			ap1.setAttribute("dLatownerloanpmt", dPayMonSum);
			ap1.setAttribute("dMaxOverTemp", iMaxOverTemp);
			ap1.setAttribute("sOverYCount", sOverYCount);
			ap1.setAttribute("dMontnMob", iMontnMob);
			ap1.setAttribute("PAYSTATUS", sPayType);
			hMap.put(sPutoutNo, ap1);
			sPayDate = "";
			month = 0;
			month1 = 0;
			month2 = 0;
			month3 = 0;
			iOverCount = 0;
			sMinPayte = "";
			iOverYCount = 0;
			sOverCount = "";
			iM3Count = 0;
			sM3Count = "";;
			iM6Count = 0;
			sM6Count = "";
			iMT3Count = 0;
			sMT3Count = "";
			iMT6Count = 0;
			iMaxOverTemp = 0;
			dPayMonSum = 0.0;
			iMontnMob=0;

			ps.close();
			rs.close();

			// Map iteration order is unspecified, so updates are not issued in loan-number order.
			Set hs = hMap.keySet();
			for (Iterator it = hs.iterator(); it.hasNext();) {
				String sNo = (String) it.next();
				ASValuePool ap2 = (ASValuePool) hMap.get(sNo);
				// A new statement is prepared for each loan, and only that loan's update is added
				// to its batch.
				PreparedStatement ps1 = conn.prepareStatement(sUpdateSql);
				ps1.setString(1,(String) ap2.getAttribute("sOverStatus"));
				ps1.setString(2,(String) ap2.getAttribute("sOverCount"));
				ps1.setString(3,(String) ap2.getAttribute("sM3Count"));
				ps1.setString(4,(String) ap2.getAttribute("sM6Count"));		
				// Integer cast: setAttribute received an int, so the value comes back boxed as
				// Integer.
				ps1.setInt(5, (Integer) ap2.getAttribute("dMaxOverTemp"));	
				ps1.setString(6,(String) ap2.getAttribute("sMT3Count"));
				ps1.setString(7,(String) ap2.getAttribute("sMT6Count"));
				ps1.setDouble(8, (Double) ap2.getAttribute("dLatownerloanpmt"));
				ps1.setInt(9, (Integer) ap2.getAttribute("dMaxOverTemp"));
				ps1.setString(10,(String) ap2.getAttribute("sOverYCount"));	
				ps1.setInt(11, (Integer) ap2.getAttribute("dMontnMob"));	
				ps1.setString(12,(String) ap2.getAttribute("PAYSTATUS"));	
				ps1.setString(13,sNo);	
				ps1.setString(14,sDate);
				ps1.addBatch();
				iBatch++;
				// iBatch counts all loans processed so far, so the progress line prints after
				// every 200th loan.
				if(iBatch %200==0) {
					ps1.executeBatch();
					System.out.println("宜信线程["+iThreadNo+","+iThreadCount+"]"+"已处理"+iBatch+"笔");
					conn.commit();
				}				
				conn.commit();
				ps1.executeBatch();
				ps1.close();
			}
			conn.commit();
		} catch (Exception e) {
			throw e;
		}		
	}


	/**
	 * @description 天眼逾期更新
	 * @param sDate 输入日期
	 * @param conn
	 * @param iThreadNo
	 * @param iThreadCount
	 * @throws Exception
	 */
	public void UpdateTianyanOverInfo(String sDate, Connection conn, int iThreadNo, int iThreadCount) throws Exception {
		// Same scan-then-update pattern as the overdue status method, but only terms due within 24
		// months before sDate are read, and three window statistics are kept per loan.
		try {
			String sPayDate = "",sTerm = "",sPutoutNo = "",sMinPayte = "",putoutno = "",accdate = "";
			// The 24, 12 and 6 suffixes name the window each maximum and count covers; month,
			// month1 and month2 hold one term's overdue days inside each window.
			int iBatch = 0,iMaxOverTemp24 = 0,iOverM1Count24 = 0,iMaxOverTemp12 = 0,iOverM1Count12 = 0,iMaxOverTemp6 = 0,iOverM1Count6 = 0,
					month = 0,month1 = 0,month2 = 0;
			HashMap hMap = new HashMap();
			ASValuePool ap = new ASValuePool();

			//分为有展期情况和无展期情况
			String sSql = "select "+
			" aa.accdate,aa.paydate,aa.putoutno "+
			" from  ( select "+
			" (case when ls.payoffflag = '1' then "+
			" ls.accdate  else "+ 
			"  ? "+ //数据日期sDate
			" end) as accdate,  "+
			" ls.paydate,ls.putoutno  from loanback_status ls,loan_balance lb where "+
			" ls.paydate < ? " + //数据日期sDate
			" and ls.paydate >= ? "+  //24个月前的日期
			" and   ls.putoutno = lb.putoutno "+
			" and  lb.commonflag  is null  "+
			" and  (select  count(1) "+
			"        from loan_balance lbb "+
			"        where lbb.commonflag='1' "+
			"        and  lbb.contractserialno=lb.contractserialno "+
			" )<1 "+
			" UNION  ALL "+ 
			" select ( case when (select  finishdate from "+
			" 	      loan_balance  where  contractserialno = bp.contractserialno"+
			" 	      and commonflag ='1' and rownum =1) is  null "+
			" 	  then   (case  when ls.payoffflag = '1' then ls.accdate else "+ 
			"        		? "+  //数据日期sDate 
			" 	                   end)"+
			" else (case when ls.payoffflag = '1' then ls.accdate  else (select finishdate  from loan_balance  "+ 
			" 	      where contractserialno = bp.contractserialno "+ 
			" 	      and commonflag = '1' and rownum = 1) end ) end ) as accdate, "+ 
			" ls.paydate,bp.oldserialno as putoutno from loanback_status ls,business_putout bp "+ 
			" where ls.putoutno = bp.serialno  and  bp.dcstatus='2' "+
			" and ls.paydate < ? " + //数据日期sDate
			" and ls.paydate >= ? "+  //24个月前的日期
			" ) aa "+
			" where  aa.putoutno in (select lb.putoutno "+
			" from  loan_balance lb where lb.commonflag is null and "+
			" MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ? ) "+ //按线程参数取模分片
			" order by aa.putoutno";
			String sUpdateSql = "update Owner_Loan_History "+
			" set OdDaysL24=?,ODM1L24=?,ODDAYSL12=?,ODM1L12=?,OdDaysL6=?,ODM1L6=? "+ 
			" where PUTOUTNO=? "+
			" and Inputdate=?";
			
			// The window starts are computed once from sDate; for example, sDate minus 12 months
			// is the lower bound for the 12-month columns.
			String sDateTemp24 = DateTools.getRelativeDate(sDate, "M", -24);
			String sDateTemp12 = DateTools.getRelativeDate(sDate, "M", -12);
			String sDateTemp6 = DateTools.getRelativeDate(sDate, "M", -6);
			// Binding order matches the UNION: sDate for the unpaid settlement date, sDate as
			// upper bound and the 24-month start as lower bound in each branch, then divisor and
			// remainder for the shard.
			PreparedStatement ps = conn.prepareStatement(sSql);
			ps.setString(1, sDate);
			ps.setString(2, sDate);
			ps.setString(3, sDateTemp24);
			ps.setString(4, sDate);
			ps.setString(5, sDate);
			ps.setString(6, sDateTemp24);
			ps.setInt(7, iThreadNo);
			ps.setInt(8, iThreadCount);
			ResultSet rs = ps.executeQuery();

			while (rs.next()) {
				putoutno = DataConvert.toString(rs.getString("putoutno"));
				sPayDate = rs.getString("paydate");
				//借据编号变化时保存上一笔借据的统计结果
				if (!"".equals(sPutoutNo) && !sPutoutNo.equals(putoutno)) { 
					ASValuePool ap2 = new ASValuePool();
					ap2.setAttribute("dMaxOverTemp24", iMaxOverTemp24);
					ap2.setAttribute("dOverM1Count24", iOverM1Count24);
					ap2.setAttribute("dMaxOverTemp12", iMaxOverTemp12);
					ap2.setAttribute("dOverM1Count12", iOverM1Count12);
					ap2.setAttribute("dMaxOverTemp6", iMaxOverTemp6);
					ap2.setAttribute("dOverM1Count6", iOverM1Count6);

					hMap.put(sPutoutNo, ap2);

					month = 0;
					month1 = 0;
					month2 = 0;
					iOverM1Count24 = 0;
					iOverM1Count12 = 0;
					iOverM1Count6 = 0;
					iMaxOverTemp24 = 0;
					iMaxOverTemp12 = 0;
					iMaxOverTemp6 = 0;
				}
				// Dates are compared as strings, which gives date order only when all dates share
				// one fixed-width format; the 24-month check repeats the query's filter.
				if(sPayDate.compareTo(sDateTemp24)>=0 && sDate.compareTo(sPayDate)>0){
					//24个月逾期
					if(rs.getString("paydate").substring(0, 7).equals(rs.getString("accdate").substring(0, 7))) {
						month = 0;
					} else {
						month = DateTools.getDays(rs.getString("paydate"),rs.getString("accdate"));
					}
					// The maximum is zeroed only when a new maximum under 8 is set; for example,
					// terms 5 then 20 days late give 5, reset to 0, then 20.
					if(month>iMaxOverTemp24){
						iMaxOverTemp24 = month;
						if(iMaxOverTemp24<8) iMaxOverTemp24=0;
					}
					// A term counts toward ODM1 only when it is more than 7 days late.
					if((month-7)>0){
						iOverM1Count24++;
					}
				}
				
				// A term due 3 months before sDate passes all three window checks and updates
				// every window.
				if(sPayDate.compareTo(sDateTemp12)>=0 && sDate.compareTo(sPayDate)>0){
					//12个月逾期
					if(rs.getString("paydate").substring(0, 7).equals(rs.getString("accdate").substring(0, 7))) {
						month1 = 0;
					} else {
						month1 = DateTools.getDays(rs.getString("paydate"),rs.getString("accdate"));
					}
					if(month1>iMaxOverTemp12){
						iMaxOverTemp12 = month1;
						if(iMaxOverTemp12<8) iMaxOverTemp12=0;
					}
					if((month1-7)>0){
						iOverM1Count12++;
					}
				}
				
				if(sPayDate.compareTo(sDateTemp6)>=0 && sDate.compareTo(sPayDate)>0){
					//6个月逾期
					if(rs.getString("paydate").substring(0, 7).equals(rs.getString("accdate").substring(0, 7))) {
						month2 = 0;
					} else {
						month2 = DateTools.getDays(rs.getString("paydate"),rs.getString("accdate"));
					}
					if(month2>iMaxOverTemp6){
						iMaxOverTemp6 = month2;
						if(iMaxOverTemp6<8) iMaxOverTemp6=0;
					}
					if((month2-7)>0){
						iOverM1Count6++;
					}
				}
				// Updated after the row is counted, so the change check on the next row compares
				// against this loan.
				sPutoutNo = putoutno;
			}

			// Stores the last loan; an empty result still yields one entry keyed by the empty
			// string with all zeros.
			ASValuePool ap1 = new ASValuePool();
			ap1.setAttribute("dMaxOverTemp24", iMaxOverTemp24);
			ap1.setAttribute("dOverM1Count24", iOverM1Count24);
			ap1.setAttribute("dMaxOverTemp12", iMaxOverTemp12);
			ap1.setAttribute("dOverM1Count12", iOverM1Count12);
			ap1.setAttribute("dMaxOverTemp6", iMaxOverTemp6);
			ap1.setAttribute("dOverM1Count6", iOverM1Count6);
			hMap.put(sPutoutNo, ap1);
			month = 0;
			month1 = 0;
			month2 = 0;
			iOverM1Count24 = 0;
			iOverM1Count12 = 0;
			iOverM1Count6 = 0;
			iMaxOverTemp24 = 0;
			iMaxOverTemp12 = 0;
			iMaxOverTemp6 = 0;

			rs.close();
			ps.close();
			
			// One update per map entry; each sets six columns on the row matching loan number and
			// inputdate.
			Set hs = hMap.keySet();
			for (Iterator it = hs.iterator(); it.hasNext();) {
				String sNo = (String) it.next();
				ASValuePool ap2 = (ASValuePool) hMap.get(sNo);
				PreparedStatement ps1 = conn.prepareStatement(sUpdateSql);
				//24个月
				if(ap2.getAttribute("dMaxOverTemp24") == null){
					int iDefault = 0;
				}
				if(ap2.getAttribute("dMaxOverTemp24") == null){
					int iDefault = 0;
				}
				if(ap2.getAttribute("dOverM1Count24") == null){
					int iDefault = 0;
				}
				//12个月
				if(ap2.getAttribute("dMaxOverTemp12") == null){
					int iDefault = 0;
				}
				if(ap2.getAttribute("dMaxOverTemp12") == null){
					int iDefault = 0;
				}
				//6个月
				if(ap2.getAttribute("dMaxOverTemp6") == null){
					int iDefault = 0;
				}
				if(ap2.getAttribute("dOverM1Count6") == null){
					int iDefault = 0;
				}
				// Every entry was filled from int counters by one of the two flush blocks, so each
				// cast receives a boxed Integer.
				ps1.setInt(1, (Integer) ap2.getAttribute("dMaxOverTemp24"));	
				ps1.setInt(2, (Integer) ap2.getAttribute("dOverM1Count24"));
				ps1.setInt(3,(Integer) ap2.getAttribute("dMaxOverTemp12"));
				ps1.setInt(4,(Integer) ap2.getAttribute("dOverM1Count12"));
				ps1.setInt(5, (Integer) ap2.getAttribute("dMaxOverTemp6"));	
				ps1.setInt(6,(Integer) ap2.getAttribute("dOverM1Count6"));
				ps1.setString(7,sNo);	
				ps1.setString(8,sDate);
				ps1.addBatch();
				iBatch++;
				// Prints progress and commits after every 200th loan; iBatch keeps counting across
				// the whole map.
				if(iBatch %200==0) {
					ps1.executeBatch();
					System.out.println("天眼线程["+iThreadNo+","+iThreadCount+"]"+"已处理"+iBatch+"笔");
					conn.commit();
				}				
				conn.commit();
				ps1.executeBatch();
				ps1.close();
			}
			conn.commit();
		}catch(Exception e) {
			throw e;
		}
	}
}
