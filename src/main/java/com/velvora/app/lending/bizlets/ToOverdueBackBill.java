/*
 * Builds one back_bill row that either moves a loan's normal principal and interest into overdue
 * (bill type 80) or returns an overdue amount to normal (bill type 81), as chosen by the CorpType
 * attribute. run loads the loan's balances into LoanBalance and checks the request against
 * registration, balance and existing-bill queries. It returns a short code string for each
 * refusal, or 'suc' after inserting. Auto-commit is turned off on the caller's connection before
 * any work, and on any exception the connection is rolled back and a new exception without a
 * message is thrown.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 生成转逾期/逾期转正常的账单
 * 
 */
public class ToOverdueBackBill extends Bizlet{
	public Object run(Transaction sqlca) throws Exception {
		
		//获得组件参数
		String sPutOutNo = (String)getAttribute("putoutno");//出账号
		String sCorpType = (String)getAttribute("CorpType"); //账单类型：
		//toOverdue(转逾期) OverdueToNormal(逾期转正常)
		String sToOverdueBackBill = (String)getAttribute("ToOverdueBackBill");
	   // 将空值转化为空字符串
		if(sToOverdueBackBill == null) sToOverdueBackBill = "";
		if(sPutOutNo == null) sPutOutNo="";
		if(sCorpType==null) sCorpType="";
		//定义变量	
		double dToOverdueBackBill = DataConvert.toDouble(sToOverdueBackBill);//逾期应还款金额（表单）
		
		ResultSet rs1=null;
		ResultSet rs2=null;
		ResultSet rs3=null;
		ResultSet rs4=null; 
		ResultSet rs5=null; 
		PreparedStatement ps1=null;
		PreparedStatement ps2=null;
		PreparedStatement ps3=null;
		PreparedStatement ps4=null;
		PreparedStatement ps5=null;
		try{
		//设置不自动提交
		sqlca.conn.setAutoCommit(false);
		//获取放贷回款信息
		LoanBalance lb = new LoanBalance();
		lb.SetLoanBalance(sPutOutNo, sqlca.conn); 
		
		String sCurDate = SystemConfig.getBusinessDate(sqlca.conn);
		//利息账户余额
		double dInterestBalance = 0;
		// Interest is computed on the normal balance up to the business date; only the toOverdue
		// branch uses it.
		dInterestBalance = CalInterest.getInterest(lb,"0",lb.getNormalBalance(),sCurDate);//正常+表内
		
		double dpays = 0;// 当期应还款总金额
		double daises = 0;// 已还/代偿金额总金额
		//正常本金
		double dPayOverdueCorp = 0;// 当期逾期应还款本金
		double dActualOverdueCorp = 0;// 逾期已还/代偿本金已还金额
		//正常表内利息
		double dPayInnerInte = 0;// 当期表内利息应还款本金
		double dActualInnerInte = 0;// 表内利息已还/代偿本金
		//正常表外利息
		double dPayOutInte = 0;// 当期表外利息应还款本金
		double dActualOutInte = 0;// 表外利息已还/代偿本金
		
		String sAccDate = "";// 会计日期
		String sCurrency = "";// 币种
		String sBillNo = "";// 流水号
		String sDeductAccNo = "",sDeductAccNo1="",sDeductAccNo2= ""; //扣款帐号
		String sBillType = "";//本次生成账单类型
		int isterm= 0;//期数
		
		//获取转逾期登记信息
		String sTransFerSql = "select IsTransfer,GetIntebase,ToOverduecorp from loanbalance_relative"+
		" where putoutno = ? and TransFerFlag = '0'";
		String sGraCp = "";//是否转逾期
		double dGraIntebase = 0;
		double dToOverduecorp = 0;//导入逾期时的金额
		
		String sBackSql="";
		
		//取当前已到期未结清期次的应还、实还利息汇总及期数
		sBackSql=" select sum(ActualInte+ActualInnerInte+ActualOutInte+ActualInnerInteFine+ActualOutInteFine) as Actual, "+
			 " sum(PayInte+PayInnerInte+PayOutInte+PayInnerInteFine+PayOutInteFine) as Pay,count(*) as Cnt from LoanBack_Status "+
			 " where PayOffFlag = '0' and putoutno =? "+
			 " and Paydate <= ? ";
		
		// Checks run in this order and the first failure returns its code: no registration row
		// with TransFerFlag '0' gives noRegistered, an amount above the registered ToOverduecorp
		// gives BigThanFirst, one below the current overdue balance gives notEqual, a business
		// date past maturity gives haveMature, and an active type 81 bill already dated today
		// gives have. With ToOverduecorp 5000 and an overdue balance of 5000, only exactly 5000
		// passes both amount checks.
		if(sCorpType.equals("OverdueToNormal")){//逾期转正常 的账单
			//是否做过转逾期
			sBillType = "81";
			ps3 = bindStatement(sqlca,sTransFerSql,new String[]{sPutOutNo});
			rs3 = ps3.executeQuery();
			if(rs3.next()){
				sGraCp = rs3.getString("IsTransfer");
				dGraIntebase = rs3.getDouble("GetIntebase");
				dToOverduecorp = rs3.getDouble("ToOverduecorp");
				if(sGraCp==null) sGraCp = "";
			} else return "noRegistered";//未登记转逾期信息
			
			if(dToOverdueBackBill > dToOverduecorp) return "BigThanFirst";//输入的金额大于原转逾期时的金额
			if(dToOverdueBackBill < lb.getOverDueBalance()) return "notEqual";//逾期应还款金额必须全额还款
			if(sCurDate.compareTo(lb.getMaturityDate())>0) return "haveMature";// 贷款已到期
	
			//判断当天是否已生成逾期转正常的账单
			ps4 = bindStatement(sqlca,"SELECT COUNT(*) as cnt FROM back_bill WHERE putoutno = ?"
					+ " AND BillType ='81' AND billstatus = '1' AND accdate = ?",new String[]{sPutOutNo,sCurDate});
			rs4 = ps4.executeQuery();
			if(rs4.next() && rs4.getInt("cnt")>0) return "have";
			
			// Sums the unpaid instalments due by the business date: more than one gives
			// notOnceTerm, and any unpaid interest or fine (Pay above Actual) gives
			// intrestNotPayOff.
			ps5 = bindStatement(sqlca,sBackSql,new String[]{sPutOutNo,SystemConfig.getBusinessDate()});
			rs5 = ps5.executeQuery();
			if(rs5.next()){
				if(rs5.getInt("Cnt")>1) return "notOnceTerm";//只有一期未还清，才能一次性收回逾期还款金额
				double dActual = rs5.getDouble("Actual");
				double dPay = rs5.getDouble("Pay");
				int iCnt = rs5.getInt("Cnt");
				if(dPay-dActual >0) return "intrestNotPayOff";// 正常户应还利息尚未全部结清,现在不能做逾期结清返还
			}else return "notFind";
			
			String sMaxUsefulValueSql = " select max(sterm) as Sterm from loanback_status "+
			 " where putoutno = ? and Paydate <= ?";
			
			// The bill's STerm is the highest term due by the business date; if there is no such
			// term the SQL max is null, getInt reads it as 0, and isterm stays 0.
			ps2 = bindStatement(sqlca,sMaxUsefulValueSql,new String[]{sPutOutNo,SystemConfig.getBusinessDate()});
			rs2 = ps2.executeQuery();
			if(rs2.next()){
				isterm = rs2.getInt("Sterm");
			}
			
			
			//当期逾期还款金额重新赋值
			dPayOverdueCorp = dToOverdueBackBill;
			
			sCurrency = lb.getCurrency();
			sAccDate = sCurDate;
			sDeductAccNo = lb.getDeDuctAccNo();
			sDeductAccNo1 = lb.getDeDuctAccNo1();	
			sDeductAccNo2 = lb.getDeDuctAccNo2();	
		} else if(sCorpType.equals("toOverdue")){//转逾期 的账单		
			//判断当天是否已经生成转逾期账单
			ps1 = bindStatement(sqlca,"SELECT COUNT(*) as cnt FROM back_bill WHERE putoutno = ? AND BillType ='80' AND billstatus = '1' AND accdate = ?",new String[]{sPutOutNo,sCurDate});
			// Only one active type 80 bill per loan per accounting day is allowed; a second
			// request returns have.
			rs1 = ps1.executeQuery();
			if(rs1.next()){
				if(rs1!=null && rs1.getInt("cnt") > 0) return "have";
			}
			
			sBillType = "80";//转逾期
			
			//当期逾期还款金额重新赋值
			dPayOverdueCorp = lb.getNormalBalance();
			
			// The interest goes to PayInnerInte for status '0' and to PayOutInte for '1'; statuses
			// '4' and '5', and any other status, leave both at zero, so only principal is billed.
			if("0".equals(lb.getLoanStatus())){//正常
				//当期正常表内利息应还款本金
				dPayInnerInte =  dInterestBalance;
			}else if("1".equals(lb.getLoanStatus())){//欠息
				//当期正常表外利息应还款本金
				dPayOutInte =  dInterestBalance;
			}else if("4".equals(lb.getLoanStatus())||"5".equals(lb.getLoanStatus())){//逾期|呆滞
				dPayOutInte =  0;
			}
			sCurrency = lb.getCurrency();
			sAccDate = sCurDate;
			// Here STerm is the loan's current term from LoanBalance, not a value queried from the
			// schedule.
			isterm = lb.getSTerm(); 
			sDeductAccNo = lb.getDeDuctAccNo();
			sDeductAccNo1 = lb.getDeDuctAccNo1();	
			sDeductAccNo2 = lb.getDeDuctAccNo2();	
		}		
	
		
		//获取流水号
		sBillNo = DBFunction.getSerialNo("BACK_BILL","BillNo","",null);
		
		//新增一张还款计划中的账单
		PreparedStatement psInsert = bindStatement(sqlca," insert into back_bill "+
				" (PutOutNo,BillNo,Currency,BillType,PayDate,AccDate, "+
				" PayInte,ActualInte, "+
				" PayOverdueCorp,ActualOverdueCorp, "+
				" PayInnerInte,ActualInnerInte, "+
				" PayOutInte,ActualOutInte, "+
				" PayInnerInteFine,PayOutInteFine, "+
				" ActualInnerInteFine,ActualOutInteFine, "+
				" DeductAccNo, DeductAccNo1,DeductAccNo2,BillStatus,AheadNum,Term,STerm ) "+
				" values( "+
				"?,?,?,?,?,?, "+
				" 0,0, "+//应还/实还利息
				" "+dPayOverdueCorp+","+dActualOverdueCorp+"," +//逾期本金
				" "+dPayInnerInte+","+dActualInnerInte+"," +//表内利息
				" "+dPayOutInte+","+dActualOutInte+"," +//表外利息
				" 0,0,0,0, "+//罚息
				" ?,"+//扣款账号
				" ?,?,"+//扣款账号
				" 0,0,0,"+isterm+") ",
				new String[]{sPutOutNo,sBillNo,sCurrency,sBillType,sAccDate,sAccDate,sDeductAccNo,sDeductAccNo1,sDeductAccNo2}
					);		
		// The amounts and STerm are written into the SQL text from the doubles, while the other
		// nine values are bound; paid amounts, fines, BillStatus, AheadNum and Term are all 0, and
		// PayDate and AccDate both take the business date.
		try{
			psInsert.executeUpdate();
		}finally{
			psInsert.close();
		}
		
		return "suc";
		}catch(Exception e){
			e.printStackTrace();
			// The rollback undoes work on this connection before a fresh Exception is thrown; the
			// original cause is only printed.
			sqlca.conn.rollback();
			String sRsMessage = "fail";
			throw new Exception();
		}finally{
			// Runs on every return, including the early code returns, and closes whichever queries
			// were opened.
			if(rs1!=null) rs1.close();
			if(rs2!=null) rs2.close();
			if(rs3!=null) rs3.close();
			if(rs4!=null) rs4.close();
			if(rs5!=null) rs5.close();
			if(ps1!=null) ps1.close();
			if(ps2!=null) ps2.close();
			if(ps3!=null) ps3.close();
			if(ps4!=null) ps4.close();
			if(ps5!=null) ps5.close();
		}
	}

	/**
	 * Binds parameters to placeholders 1..n as strings; the caller closes the statement.
	 */
	private static PreparedStatement bindStatement(Transaction sqlca,String sSql,String[] sParams) throws Exception
	{
		PreparedStatement ps = sqlca.conn.prepareStatement(sSql);
		for(int i=0;i<sParams.length;i++) ps.setString(i+1,sParams[i]);
		return ps;
	}
}
