/*
 * Loads repayment schedule rows from imported LoanBackStatus file rows into LoanBack_Status and
 * then fills in per-term interest amounts. After openPreparedStatement has prepared the statements
 * kept in fields, insertLoanBackStatus makes two passes over the pending rows. The first pass
 * batch-inserts terms for loans with no schedule yet and flags loans that already have one with 2.
 * The second pass computes amounts for each distinct loan still at Flag 0, writes them and flags
 * the loan's rows 1, with one commit at the end. In execute's finally block, clearResource runs
 * first and then close releases every field.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class FileToLoanStatus extends CommonExecuteUnit {
		//SQL、结果集及PreparedStatement对象
		String sSql = "";
		String sBPSql = "";
		String sLoanTemSql = "";
		/**
		 * Shared by the psBP and psBP1 lookups, so each new query replaces the previous result set
		 * held here.
		 */
		ResultSet rs = null;
		ResultSet rsLoan = null;
		ResultSet rsLS = null;
		ResultSet rsl = null;
		
		PreparedStatement ps =null;
		PreparedStatement psLoan =null;
		PreparedStatement psBP =null;
		PreparedStatement psLS =null;
		PreparedStatement psSLS =null;
		PreparedStatement psInLS =null;
		PreparedStatement psl =null;
		PreparedStatement psup2=null;
		PreparedStatement psLS1 =null;
		PreparedStatement psBP1 =null;
		PreparedStatement psSLS1 =null;
		PreparedStatement psSLS2 =null;
		
		//间计变量
		double payamount1 = 0.0;
		String orgid="";
		
		boolean isImpSuc = false;
		boolean isIn = false;
		int iCount = 0;

	public int execute() {
		
		try {
			
			if(super.init().equalsIgnoreCase("skip")) return 1;
			
			/*将文件临时表中的还款进度信息导入还款进度表*/
			insertLoanBackStatus();
			unitStatus = 1;
		} catch (Exception e) {
			unitStatus = 2;
			e.printStackTrace();
		}finally{
			clearResource();
			try {
				// Exceptions from close are only printed, so they never change the returned
				// status.
				close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return unitStatus;
	}


	/**
	 * 按信贷进度通知导入到贷款进度表
	 * */
	public void insertLoanBackStatus() throws Exception{
		
	 
		String bpSerialNo = "";
		String putOutDate = "";
		
		// Must come first, because every statement field starts out null.
		openPreparedStatement();
		
		//FileInput_TmpInfo 临时表数据
		sLoanTemSql = "select PutOutno,PayDate,PayOverDueCorp,PayInte,Currency,Sterm from FileInput_TmpInfo where InputDate = '"+deductDate+"' and FileType = 'LoanBackStatus' and Flag = '0'";
		// The first pass sees one row per term, with the amounts and the currency.
		psLoan = connection.prepareStatement(sLoanTemSql);
		rsLoan = psLoan.executeQuery();
		while(rsLoan.next()){
			//获取业务平台中借据信息
			psBP.setString(1, rsLoan.getString("PutOutno"));
			// File rows whose number matches no Business_Putout.UplSerialNo are left at Flag 0 and
			// not inserted.
			rs = psBP.executeQuery();
			if(rs.next()){
				//借据发放日期
				putOutDate = rs.getString("PutOutDate");
				//借据流水号
				bpSerialNo = rs.getString("serialno");
				psl.setString(1, bpSerialNo);
				rsl = psl.executeQuery();
				//判断LoanBack_Status是否存在当前借据流水号
				if(rsl.next()){
					//更新FileInput_TmpInfo中处理后的信息
					psup2.setString(1, deductDate);
					//借据号（我们为借据流水号）
					psup2.setString(2, rsLoan.getString("PutOutno"));
					// The existence test is per loan, not per term, so any existing schedule row
					// makes every file row of that loan Flag 2. Inserts are only batched, so
					// several terms of a new loan in the same file all miss this test and are all
					// queued.
					psup2.execute();
					continue;
				}else{
					
					//获取LOAN_BALANCE的payamount1
					payamount1 = 0.0;
					orgid = "";
					psBP1.setString(1, bpSerialNo);
					rs = psBP1.executeQuery();
					// Keeps the values of the last balance row with loanstatus 0 or 1; with none,
					// payamount1 stays 0 and orgid stays empty.
					while(rs.next()){
						payamount1 = rs.getDouble("payamount1");
						orgid = rs.getString("orgid");
					}
					
					
					//插入数据--LoanBack_Status表
					psInLS.setString(1, bpSerialNo);//putoutno
					psInLS.setDouble(2, rsLoan.getDouble("Sterm"));//sterm
					psInLS.setString(3, rsLoan.getString("PayDate"));//paydate
					psInLS.setDouble(4, rsLoan.getDouble("PayOverDueCorp"));//payoverduecorp
					psInLS.setDouble(5, rsLoan.getDouble("PayInte"));//payInte
					psInLS.setString(6, orgid);//orgid
					psInLS.setDouble(7, payamount1);//payamount1
					// Aheadnum, currency RMB and payoffflag 0 are fixed in the insert SQL; only
					// these seven values come from the row.
					psInLS.addBatch();
				}
			}
		}
		//批量执行插入操作
		psInLS.executeBatch();
		
		
		
		// Loans flagged 2 in the first pass drop out here; loans with no putout match are still
		// returned and are skipped below.
		sLoanTemSql = "select distinct PutOutno from FileInput_TmpInfo where InputDate = '"+deductDate+"' and FileType = 'LoanBackStatus' and Flag = '0'";
		psLoan = connection.prepareStatement(sLoanTemSql);
		rsLoan = psLoan.executeQuery();
		while(rsLoan.next()){
			psBP.setString(1, rsLoan.getString("PutOutno"));
			rs = psBP.executeQuery();
			if(rs.next()){
				//借据发放日期
				putOutDate = rs.getString("PutOutDate");
				//借据流水号
				bpSerialNo = rs.getString("serialno");
			}else{
				continue;
			}
		
			//下面计算月息
			payamount1 = 0.0;
			psBP1.setString(1, bpSerialNo);
			rs = psBP1.executeQuery();
			while(rs.next()){
				payamount1 = rs.getDouble("payamount1");
			}
			
			String firstpaydate="";
			String prepaydate="";
			String newpaydate="";
			
			//获取该笔借据第一次计划还款日paydate
			psSLS.setString(1, bpSerialNo);
			// The first planned pay date is taken from term '1'; without that row firstpaydate
			// stays empty.
			rsLS = psSLS.executeQuery();
			if(rsLS.next()){
				//第一次计划还款日paydate
				firstpaydate=DataConvert.toString(rsLS.getString("paydate"));
			}
			//天数
			int days =DateTools.getDays(putOutDate, firstpaydate);
			//月息
			double monthRate =NumberTools.round((payamount1*days/30), 2);
			// The first-term amount is payamount1 times the days from putout to first pay date
			// over 30, rounded to 2 places; for example, 150 × 45 / 30 = 225.00.
			System.out.println("----------"+days+"-------"+monthRate);
			//获取该笔借据最新一期的上一期计划还款日paydate
			psSLS1.setString(1, bpSerialNo);
			// Looks up the pay date of the term one below the term on the loan's latest-dated
			// schedule row.
			rsLS = psSLS1.executeQuery();
			if(rsLS.next()){
				//上一期计划还款日paydate
				prepaydate=DataConvert.toString(rsLS.getString("paydate"));
			}
			//获取该笔借据最新一次计划还款日paydate
			psSLS2.setString(1, bpSerialNo);
			rsLS = psSLS2.executeQuery();
			if(rsLS.next()){
				//最新一次计划还款日paydate
				newpaydate=DataConvert.toString(rsLS.getString("paydate"));
			}
			//天数
			int day =DateTools.getDays(prepaydate, newpaydate);
			//月息
			double monthRate1 =NumberTools.round((payamount1*day/30), 2);
			// The latest-term amount uses the days between the previous and latest pay dates; for
			// example, 150 × 30 / 30 = 150.00.
			System.out.println("----------"+days+"-------"+monthRate1);
			
			//更新LoanBack_Status
			//插入首次月息金额
			psLS.setDouble(1, monthRate);
			// Writes the first amount onto the term '1' row of this loan.
			psLS.setString(2, bpSerialNo);
			psLS.execute();
			
			psLS1.setDouble(1, monthRate1);
			psLS1.setString(2, newpaydate);
			psLS1.setString(3, bpSerialNo);
			// The latest-term amount goes to the row whose paydate equals the latest pay date
			// found above.
			psLS1.execute();
			
			//更新FileInput_TmpInfo中处理后的信息
			ps.setString(1, deductDate);
			//借据号（我们为借据流水号）
			ps.setString(2, rsLoan.getString("PutOutno"));
			// Sets Flag 1 on all pending rows of the loan; nothing is committed until the single
			// connection.commit after the loop.
			ps.execute();
		}
		//提交
		connection.commit();
	}
		

	
	/**
	 * 创建PreparedStatement对象
	 * @throws Exception
	 */
	public void openPreparedStatement() throws Exception {
		//查询逾期表LoanBack_Status是否存在当前借据流水号
		psl = connection.prepareStatement("select PutOutNo from LoanBack_Status where PutOutNo = ? ");
		//SQL
		sSql = "select serialno,PutOutDate from business_putout where UplSerialNo = ?";
		//preparedStatement
		psBP = connection.prepareStatement(sSql);
		//SQL
		sBPSql = "select payamount1,orgid,currency from LOAN_BALANCE where putoutno = ? and loanstatus in('0','1')";
		//preparedStatement
		psBP1 = connection.prepareStatement(sBPSql);
		//SQL
		psSLS=connection.prepareStatement("select paydate from loanback_status where sterm='1' and putoutno=? ");
		//SQL
		psSLS1=connection.prepareStatement("select paydate from LoanBack_Status ls where ls.sterm=(select l.sterm-1 from (select * from LoanBack_Status order by paydate desc) l where rownum =1 and l.putoutno=ls.putoutno) and ls.putoutno=?");
		
		//SQL
		psSLS2=connection.prepareStatement("select paydate from (select * from LoanBack_Status order by paydate desc) where rownum =1 and putoutno=?");
		
		
		
		//更新FileInput_TmpInfo的Flag
		psup2= connection.prepareStatement(
		"update FileInput_TmpInfo set Flag = '2' where InputDate = ? and FileType = 'LoanBackStatus' and Flag = '0' and PutOutNo = ? ");
		
		//SQL
		sSql = "Insert Into LoanBack_Status(PutOutNo,STerm,aheadnum,paydate,payoverduecorp,payinte,orgid,currency,payoffflag,PayAmount1)  Values(?, ?, '0', ?, ?, ?, ?, 'RMB', '0', ?) ";
		//preparedStatement	
		psInLS = connection.prepareStatement(sSql);//批量执行这句代码别忘了
		
		//更新FileInput_TmpInfo的Flag
		ps = connection.prepareStatement("update FileInput_TmpInfo set Flag = '1' where InputDate = ? and FileType = 'LoanBackStatus' and Flag = '0' and PutOutNo = ? ");
		
		//SQL
		sSql = " update loanback_status set payamount1=? where sterm='1' and putoutno=? ";
		//preparedStatement	
		psLS = connection.prepareStatement(sSql);
		
		//SQL
		sSql = " update loanback_status set payamount1=? where paydate=? and putoutno=? ";
		//preparedStatement	
		psLS1 = connection.prepareStatement(sSql);
	}
	
	/**
	 * 关闭resultset和PreparedStatement对象
	 * @throws Exception
	 */
	public void close() throws Exception {

		// Each field is closed only if non-null and then set to null, so calling close again does
		// nothing.
		if (ps != null) {
			ps.close();
			ps = null;
		}
		if (psLoan != null) {
			psLoan.close();
			psLoan = null;
		}
		if (psBP != null) {
			psBP.close();
			psBP = null;
		}
		if (psBP1 != null) {
			psBP1.close();
			psBP1 = null;
		}
		if (psup2 != null) {
			psup2.close();
			psup2 = null;
		}
		
		if (rsLoan != null) {
			rsLoan.close();
			rsLoan = null;
		}
		if (psLS != null) {
			psLS.close();
			psLS = null;
		}
		if (psSLS != null) {
			psSLS.close();
			psSLS = null;
		}
		if (psSLS1 != null) {
			psSLS1.close();
			psSLS1 = null;
		}
		if (psSLS2 != null) {
			psSLS2.close();
			psSLS2 = null;
		}
		if (psInLS != null) {
			psInLS.close();
			psInLS = null;
		}
		if (psl != null) {
			psl.close();
			psl = null;
		}
		if (rsl != null) {
			rsl.close();
			rsl = null;
		}
		if (rs != null) {
			rs.close();
			rs = null;
		}
		
		if (rsLS != null) {
			rsLS.close();
			rsLS = null;
		}
	}
	
	
	
}
