/*
 * Reconciles subject figures of the lending system against the U8 finance system for one batch
 * date, records each mismatch as an error row, and mails an alert when error rows exist. execute
 * loads settings and, when the configured frequency allows a run on nextDate, prepares a shared
 * batch insert into DEDUCT_CHECK_RESULT and seeds the serial counters. It then reads the U8
 * service URL, collects local subject numbers and enabled account sets, and fetches U8 subjects
 * and balances through U8DataJson. Finally it compares occurrence amounts and sends the mail. The
 * comparison methods share psDCR, the serial counters and the dealNum batch counter, so
 * getMaxSerialNo must run before any recordError, and psDCR must be prepared before any
 * comparison.
 */
package com.velvora.app.datax.gci.deductdata;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.app.datax.gci.deductacc.u8dudect.U8Code;
import com.velvora.app.datax.gci.deductacc.u8dudect.U8DataJson;
import com.velvora.app.datax.gci.deductacc.u8dudect.U8SubjectBalance;
import com.velvora.app.datax.gci.deductacc.u8dudect.U8WebService;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * u8核对余额，试算平衡
 */
public class U8CheckOccBalance extends CommonExecuteUnit{

	// 取最大的序列号
	private int iSerialCount = 0; 
	// 取差额调整表最大的序列号 
	private int iAjustSerial = 0; 
	// 处理笔数的计数器 
	private int dealNum = 0;
	// 控制的末尾值
	private static final int LIMITVALUE = 1;

	/**
	 * Read from the MegType property and used only as a prefix in log messages.
	 */
	private String megType;
	// 模型时间的标记(D/M/Y)
	private String frequency;
	// 批量提交条数
	private int commitNum;
	// 接收邮件地址
	private String sMail = "";
	// 当前年
	private int iYear;

	// 上月末
	private String endOfLastMonth = "";
	// 上上月末
	private String endOfLastMonth2 = ""; 
	// 控制调整差额的日期
	private String sControlDate = ""; 
	// 存放u8科目信息的列表
	ArrayList<U8Code> listU8code = new ArrayList<U8Code>();
	// 存放信贷科目信息的列表
	private ArrayList<String> dspmSubjectInfo = new ArrayList<String>();  
	// 存放信贷启用账套信息的列表 
    private ArrayList<String> dspmAccID = new ArrayList<String>();
	// 存放u8科目余额信息的列表
	private ArrayList<U8SubjectBalance> listSubjectBalance = new ArrayList<U8SubjectBalance>();

	// 存放u8科目是否包含“损益”的Map
	private HashMap<String, String> mapCodeClass = new HashMap<String, String>(); 

	// 存放历史处理结果明细的prepareStatement
	private PreparedStatement psDCR = null;

	/**
	 * Runs the whole reconciliation and returns unitStatus, which is set to 1 on every path: skip,
	 * success and failure. Failures are not reported through the return value; they are logged and
	 * sent by exception mail instead.
	 */
	public int execute() {
		String ret = "";
		try {
			ret = super.init();
			// A "skip" answer from the base init ends the unit at once, before any settings are
			// read.
			if (ret.equalsIgnoreCase("skip")) {
				unitStatus=1;
				return unitStatus;
			}
			// Must come before the frequency test, because frequency is only known after initPara.
			initPara();
			
			// 模型频率：“每日”、“每月（1日）”、“每年（1月1日）”，否则以上维度未打开
			if( "D".equals(frequency) || 
					("M".equals(frequency) && nextDate.endsWith("01")) || 
					("Y".equals(frequency) && nextDate.endsWith("01/01")
				) ){
				// The nine placeholders are filled by recordError, and rows are only queued with
				// addBatch; the comparison loops decide when the queue is flushed.
				String sql = " insert into DEDUCT_CHECK_RESULT(serialno,inputdate,batchdate,datatype,batchsrc,errorlevel,reason,Status,CheckType) values(?,?,?,?,?,?,?,?,?)";
				psDCR = connection.prepareStatement(sql);
	
				// 取当天最大序列号
				logger.info(" 取当天最大序列号，开始....");
				// Seeds iSerialCount and iAjustSerial from stored rows, so that serial numbers
				// created later in this run continue after those already written for the same
				// deductDate.
				getMaxSerialNo();
				logger.info("取当天最大序列号，结束....");
				
				logger.info(megType + " 取U8 WebService链接 开始...");
				getU8URL();
				logger.info(megType + " 取U8 WebService链接 结束...");
				
				// 获取信贷所有科目信息
				logger.info(megType + " 获取信贷所有科目信息 开始...");
				// The local subject list and the account-set list filled here and on the next step
				// are the inputs to getSubjectInfo, so both must be loaded before it runs.
				getDSPMSubjectInfo(); 
				logger.info(megType + " 获取信贷所有科目信息 结束...");
				
				// 获取信贷启用的账套信息
				logger.info(megType + " 获取信贷启用的账套信息 开始...");
				getDSPMAccID(); 
				logger.info(megType + " 获取信贷启用的账套信息 结束...");
				
				// 获取U8对应的所有科目信息
				logger.info(megType + " 获取U8科目信息 开始...");
				getSubjectInfo();
				logger.info(megType + " 获取U8科目信息 结束...");
				
				// 获取U8各科目的余额
				logger.info(megType + " 获取U8科目余额 开始...");
				// Depends on listU8code from the previous step; with an empty code list there is
				// nothing to request balances for.
				getSubjectBalance();
				logger.info(megType + " 获取U8科目余额 结束...");
				
				// u8余额查询信贷科目的发生额进行对账
				logger.info(megType + " U8余额与信贷科目发生额对账 开始...");
				// Any failure here is rethrown, which jumps to the catch block and skips
				// sendErrorMail.
				checkOccurAmt();
				logger.info(megType + " U8余额与信贷科目发生额对账 结束...");
				
				// 发送对账出错邮件
				logger.info("发送对账出错邮件，开始....");
				// Counts the error rows already stored in the database, so the result covers every
				// unresolved U8 row for the date, including rows written earlier that day.
				sendErrorMail();
				logger.info("发送对账出错邮件，结束....");
			}

			if (psDCR != null) psDCR.close();
			unitStatus=1;
			
			return unitStatus;
		} catch (Exception e) {
			// Sends the exception message to the configured address; a failure while mailing is
			// printed and does not stop the logging below.
			try {
				sendExceptionMail(e.getMessage());
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			logger.error(e.toString());
			e.printStackTrace();
		} finally {
			// Runs on every path, including the skip return, so the base class can release its
			// resources.
			super.clearResource();
		}
		unitStatus=1;
		return unitStatus;
	}

	/**
	 * 初始化参数
	 */
	private void initPara() throws Exception {

		// Setting names and defaults come from the unit's configuration: frequency defaults to D,
		// and commitNum defaults to 1.
		megType = getProperty("MegType");
		frequency = getProperty("frequency","D");
		
		String sCommitNum = getProperty("commitNum","1");
		// A non-numeric value throws here and reaches the catch in execute. A value of zero or
		// less is replaced by 100.
		commitNum = Integer.parseInt(sCommitNum);
		if (commitNum <= 0) commitNum = 100;

		sMail = getProperty("ToAddress","1");
		if (sMail == null||sMail.equals("")) sMail = "alerts@mailhost.example";

		// 当前年
		iYear = Integer.valueOf(currentYear);
		// lastMonth plus "/01" names the first day of the previous month, from which its last day
		// is taken. endOfLastMonth2 then steps one month back from that date and again takes the
		// month end. For example, if lastMonth is month 5, the two values are the last days of
		// month 5 and month 4.
		endOfLastMonth = DateTools.getEndDateOfMonth(lastMonth+"/01");
		endOfLastMonth2 = DateTools.getRelativeDate(endOfLastMonth,"M",-1);
		endOfLastMonth2 = DateTools.getEndDateOfMonth(endOfLastMonth2);
	}

	/**
	 * 获取url地址
	 */
	private void getU8URL() throws Exception {
		// The nameSpace column is selected alongside the URL, but only the URL is passed to
		// U8WebService.
		String sql = "select itemdescribe as u8URL,itemattribute as nameSpace "+
				" from code_library cl where cl.codeno='U8WebServiceURL' and cl.isinuse='1'";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.prepareStatement(sql);
			rs = ps.executeQuery();
			// Only the first active row is used. If there is none, the URL held by U8WebService is
			// left as it was.
			if (rs.next()) U8WebService.setURL(rs.getString("u8URL"));
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("取U8 WebService的URL配置出错："+e.getMessage());
		} finally {
			if (rs!=null&&!rs.isClosed())rs.close();
			if (ps!=null&&!ps.isClosed())ps.close();
		}
	}
	
	/**
	 * 获取控制差额调整值实施的日期
	 */
	private void getControlDate() throws Exception {
		// Fills sControlDate, which checkBalance compares with deductDate to decide whether
		// differences are written to the adjustment table. Without a row, the field keeps its
		// initial value.
		String sql = "select itemdescribe as controlDate from code_library cl where cl.codeno='U8ADJUSTAMTDATE' and cl.isinuse='1'";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.prepareStatement(sql);
			rs = ps.executeQuery();
			if (rs.next()) sControlDate = rs.getString("controlDate");
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("取控制对账差额调整值控制日期出错："+e.getMessage());
		} finally {
			if (rs!=null&&!rs.isClosed())rs.close();
			if (ps!=null&&!ps.isClosed())ps.close();
		}
	}
	

	/**
	 * 信贷全量科目信息
	 */
	private void getDSPMSubjectInfo() throws Exception {
		// Subject numbers beginning with LAS are excluded from the list sent to U8.
		String sql = "select nvl(SubjectNo,'') as SubjectNo from subject_info si where si.subjectno not like 'LAS%'";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()) dspmSubjectInfo.add(rs.getString("SubjectNo"));
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("取信贷全量科目信息出错："+e.getMessage());
		} finally {
			if (rs!=null&&!rs.isClosed())rs.close();
			if (ps!=null&&!ps.isClosed())ps.close();
		}
	}
	
	/**
	 * 信贷启用的账套信息
	 */
	private void getDSPMAccID() throws Exception {
		// distinct keeps each U8 account set once, even when several local account sets map to it.
		String sql = "select distinct(u8accid) as u8accid from u8_accountid_map uam where uam.isuseflag='1'";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()) dspmAccID.add(rs.getString("u8accid"));
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("取信贷启用的账套信息："+e.getMessage());
		} finally {
			if (rs!=null&&!rs.isClosed())rs.close();
			if (ps!=null&&!ps.isClosed())ps.close();
		}
	}

	/**
	 * 获取科目信息，调用U8的WebService
	 */
	private void getSubjectInfo() throws Exception {
		try{
			// Asks U8 for the current year's subjects, filtered by the local subject and
			// account-set lists. Exceptions in this method are printed and not rethrown, so
			// execute continues with whatever listU8code holds.
			listU8code = new U8DataJson().getSubjectInfo(iYear,dspmSubjectInfo,dspmAccID);
			if (listU8code == null) throw new Exception("查询U8科目失败"); 
			for (U8Code u8 : listU8code) {
				// Maps each U8 subject code to its class text. The balance checks use this text to
				// separate profit-and-loss subjects from the others.
				mapCodeClass.put(u8.getCode(), u8.getCclass());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取科目余额，调用U8的WebService
	 */
	private void getSubjectBalance() throws Exception {
		try{
			// The month is passed without slashes. A null result becomes an exception that
			// propagates to execute.
			listSubjectBalance = new U8DataJson().getSubjectBalance(listU8code, currentMonth.replace("/", ""));
			if (listSubjectBalance == null) throw new Exception("查询U8科目余额失败"); 
		}catch (Exception e){
			e.printStackTrace();
			throw new Exception("查询U8科目余额异常："+e.getMessage());
		}
	}

	
	/**
	 * 核对余额，平衡取模块中设置的判断条数，
	 */
	private void checkBalance() throws Exception {
	
		// Compares end-of-day balances of non profit-and-loss subjects, per account set and
		// subject, between the local subject_balance table and U8. Stored adjustment amounts are
		// taken into account. Mismatches are queued through recordError.
		String sErrorIndex ="余额余额对账（非损益类）";
		
		// 信贷非损益科目的余额
		String sDSPMSubjectBalance = "select nvl(sum(sb.debitbalance),0) as DebitBalance,nvl(sum(sb.creditbalance),0) as CreditBalance, "+
				"abs(nvl(sum(sb.debitbalance) - sum(sb.creditbalance),0)) as SumAmt "+
				"from subject_balance sb where sb.inputdate=? and sb.subjectno=? "+
				"and sb.orgid in (select oi.orgid from org_info oi, u8_accountid_map uam where uam.isuseflag='1' and oi.mainframeexgid=uam.dspmaccid and uam.u8accid=?) "+
				"and sb.accountset='IRR' and sb.currency='RMB'";
		// 信贷余额差额调整
		String sDSPMSubjectBalanceAdjust = "select nvl(sba.debitadjustamt,0) as debitadjustamt,nvl(sba.creditadjustamt,0) as creditadjustamt "+
				"from subject_balance_adjust sba  where sba.accid=? and sba.subjectno=? and sba.accountset=? and sba.currency=? and sba.status='1'";
		
		PreparedStatement psDSPMSubjectBalance = null;
		ResultSet rsDSPMSubjectBalance = null;
		PreparedStatement psDSPMSubjectBalanceAdjust = null;
		ResultSet rsDSPMSubjectBalanceAdjust = null;
		
		// U8科目余额
		Double dU8DebitBalance = 0.00;
		Double dU8CreditBalance = 0.00;
		// 信贷科目余额
		Double dDSPMDebitBalance = 0.00;
		Double dDSPMCreditBalance = 0.00;
		Double debitAdjustAmt = 0.00;
		Double creditAdjustAmt = 0.00;
		
		boolean isHaveAdjust = false;
		
		DecimalFormat df = new DecimalFormat("0.00");  
		
		int i=0;
		try {
			psDSPMSubjectBalance = connection.prepareStatement(sDSPMSubjectBalance);
			psDSPMSubjectBalanceAdjust = connection.prepareStatement(sDSPMSubjectBalanceAdjust);
			// Each U8 balance row is one account set and subject pair. The local query sums
			// IRR/RMB balances over every organisation mapped to that U8 account set.
			for(U8SubjectBalance u8 : listSubjectBalance) {
				// 判断是否是非损益科目，如果是损益类科目就跳出本次循环
				if (mapCodeClass.get(u8.getCode()).contains("损益")) continue;
				
				// Reset for every subject so an earlier mismatch cannot trigger an adjustment for
				// this one.
				isHaveAdjust = false;
				
				psDSPMSubjectBalance.setString(1,deductDate);
				psDSPMSubjectBalance.setString(2, u8.getCode());
				psDSPMSubjectBalance.setString(3, u8.getAccID());
				rsDSPMSubjectBalance = psDSPMSubjectBalance.executeQuery();
				// The query is an aggregate with nvl, so a missing subject shows up as zero sums
				// rather than as an absent row.
				if(rsDSPMSubjectBalance.next()) {
					dU8DebitBalance = u8.getReme_d();
					dU8CreditBalance = u8.getReme_c();
					dDSPMDebitBalance = NumberTools.round(DataConvert.toDouble(rsDSPMSubjectBalance.getString("DebitBalance")),2);
					dDSPMCreditBalance = NumberTools.round(DataConvert.toDouble(rsDSPMSubjectBalance.getString("CreditBalance")),2);
					
					// Cleared before the lookup so that a subject without an active adjustment row
					// is compared with zero adjustment.
					debitAdjustAmt = 0.00;
					creditAdjustAmt = 0.00;
					
					psDSPMSubjectBalanceAdjust.setString(1,u8.getAccID());
					psDSPMSubjectBalanceAdjust.setString(2, u8.getCode());
					psDSPMSubjectBalanceAdjust.setString(3, "IRR");
					psDSPMSubjectBalanceAdjust.setString(4, "RMB");
					rsDSPMSubjectBalanceAdjust = psDSPMSubjectBalanceAdjust.executeQuery();
					if(rsDSPMSubjectBalanceAdjust.next()) {
						debitAdjustAmt = NumberTools.round(DataConvert.toDouble(rsDSPMSubjectBalanceAdjust.getString("debitadjustamt")),2);
						creditAdjustAmt = NumberTools.round(DataConvert.toDouble(rsDSPMSubjectBalanceAdjust.getString("creditadjustamt")),2);
					}
					
					// 借方对比
					if(Math.round(Math.abs(dDSPMDebitBalance - dU8DebitBalance - debitAdjustAmt)*100) > LIMITVALUE) {
						// The check rounds the remaining gap to whole cents and flags it when it
						// is above LIMITVALUE (1 cent). For example, local 100.00, U8 99.98 and
						// adjustment 0.00 give 2 cents, which is flagged, while a gap of 0.01
						// gives exactly 1 and passes.
						recordError(sErrorIndex, "账套"+u8.getAccID()+",科目"+u8.getCode()+":信贷借方余额="
								+df.format(dDSPMDebitBalance)+",差额调整值="+df.format(debitAdjustAmt)+"。U8财务科目借方余额="+df.format(dU8DebitBalance));
						i++;
						isHaveAdjust = true;
					}
					
					// 贷方对比
					if(Math.round(Math.abs(dDSPMCreditBalance - dU8CreditBalance - creditAdjustAmt)*100) > LIMITVALUE) {
						recordError(sErrorIndex, "账套"+u8.getAccID()+",科目"+u8.getCode()+":信贷贷方余额="
								+df.format(dDSPMCreditBalance)+",差额调整值="+df.format(creditAdjustAmt)+"。U8财务科目贷方余额="+df.format(dU8CreditBalance));
						i++;
						isHaveAdjust = true;
					}
					
					// 如果是控制调整差额的日期，且对账差额不为0，则在调整差额值信息表中记录该条控制
					if(sControlDate.equals(deductDate) && isHaveAdjust) {
						// 差额调整
						subjectBalanceAdjust(u8.getAccID(),u8.getCode(),dDSPMDebitBalance-u8.getReme_d(),dDSPMCreditBalance-u8.getReme_c());
					}
				}
				// 处理笔数加1
				dealNum ++;
				// dealNum counts processed subjects, not errors, and is shared with the other
				// checks. With commitNum 100, the queue is flushed on the 101st subject and the
				// counter restarts from 0.
				if (dealNum > commitNum) {
					psDCR.executeBatch();
					dealNum = 0;
				}
			}
			// 循环后提交
			psDCR.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(rsDSPMSubjectBalance!=null&&!rsDSPMSubjectBalance.isClosed())rsDSPMSubjectBalance.close();
			if(psDSPMSubjectBalance!=null&&!psDSPMSubjectBalance.isClosed())psDSPMSubjectBalance.close();
			if(psDSPMSubjectBalanceAdjust!=null&&!psDSPMSubjectBalanceAdjust.isClosed())psDSPMSubjectBalanceAdjust.close();
			if(rsDSPMSubjectBalanceAdjust!=null&&!rsDSPMSubjectBalanceAdjust.isClosed())rsDSPMSubjectBalanceAdjust.close();
		}
	}
	
	/**
	 * 核对余额，平衡取模块中设置的判断条数，
	 */
	private void checkBalance2() throws Exception {
	
		// Handles profit-and-loss subjects. Their local balances are cumulative, so each balance
		// is first reduced by a previous month-end balance before it is compared with U8.
		String sErrorIndex ="余额余额对账（损益类）";
		
		// 信贷损益科目的余额
		String sDSPMSubjectBalance = "select nvl(sum(sb.debitbalance),0) as DebitBalance,nvl(sum(sb.creditbalance),0) as CreditBalance, "+
				"abs(nvl(sum(sb.debitbalance) - sum(sb.creditbalance),0)) as SumAmt "+
				"from subject_balance sb where sb.inputdate=? and sb.subjectno=? "+
				"and sb.orgid in (select oi.orgid from org_info oi, u8_accountid_map uam where uam.isuseflag='1' and oi.mainframeexgid=uam.dspmaccid and uam.u8accid=?) "+
				"and sb.accountset='IRR' and sb.currency='RMB'";
		// 信贷余额差额调整
		String sDSPMSubjectBalanceAdjust = "select nvl(sba.debitadjustamt,0) as debitadjustamt,nvl(sba.creditadjustamt,0) as creditadjustamt "+
				"from subject_balance_adjust sba  where sba.accid=? and sba.subjectno=? and sba.accountset=? and sba.currency=? and sba.status='1'";
		
		PreparedStatement psDSPMSubjectBalance = null;
		ResultSet rsDSPMSubjectBalance = null;
		ResultSet rsDSPMSubjectBalance2 = null;
		ResultSet rsDSPMSubjectBalance3 = null;
		PreparedStatement psDSPMSubjectBalanceAdjust = null;
		ResultSet rsDSPMSubjectBalanceAdjust = null;
		
		// U8科目余额
		Double dU8DebitBalance = 0.00;
		Double dU8CreditBalance = 0.00;
		// 信贷科目余额
		Double dDSPMDebitBalance = 0.00;
		Double dDSPMCreditBalance = 0.00;
		Double iDSPMDebitBalance2 = 0.00;
		Double iDSPMCreditBalance2 = 0.00;
		Double iDSPMDebitBalance3 = 0.00;
		Double iDSPMCreditBalance3 = 0.00;

		DecimalFormat df = new DecimalFormat("0.00");
		
		int i=0;
		try {
			psDSPMSubjectBalance = connection.prepareStatement(sDSPMSubjectBalance);
			psDSPMSubjectBalanceAdjust = connection.prepareStatement(sDSPMSubjectBalanceAdjust);
			for(U8SubjectBalance u8:listSubjectBalance) {
				// 判断是否是损益科目，如果不是损益类科目就跳出本次循环
				if (!mapCodeClass.get(u8.getCode()).contains("损益")) continue;
					// The same prepared query is run three times per subject, with only the date
					// changed: deductDate, then the last month end, then the month end before
					// that.
					psDSPMSubjectBalance.setString(1,deductDate);
					psDSPMSubjectBalance.setString(2, u8.getCode());
					psDSPMSubjectBalance.setString(3, u8.getAccID());
					rsDSPMSubjectBalance = psDSPMSubjectBalance.executeQuery();
					if(rsDSPMSubjectBalance.next()) {
						dU8DebitBalance = u8.getReme_d();
						dU8CreditBalance = u8.getReme_c();
						dDSPMDebitBalance = NumberTools.round(DataConvert.toDouble(rsDSPMSubjectBalance.getString("DebitBalance")),2);
						dDSPMCreditBalance = NumberTools.round(DataConvert.toDouble(rsDSPMSubjectBalance.getString("CreditBalance")),2);
						
						iDSPMDebitBalance2=0.00;
						iDSPMCreditBalance2=0.00;
						
						iDSPMDebitBalance3=0.00;
						iDSPMCreditBalance3=0.00;
						
						// Re-executing the statement replaces the earlier result, which was
						// already read, so the three ResultSets can be handled one after another.
						psDSPMSubjectBalance.setString(1,endOfLastMonth);
						psDSPMSubjectBalance.setString(2, u8.getCode());
						psDSPMSubjectBalance.setString(3, u8.getAccID());
						rsDSPMSubjectBalance2 = psDSPMSubjectBalance.executeQuery();
						if(rsDSPMSubjectBalance2.next()) {
							iDSPMDebitBalance2 = NumberTools.round(DataConvert.toDouble(rsDSPMSubjectBalance2.getString("DebitBalance")),2);
							iDSPMCreditBalance2 = NumberTools.round(DataConvert.toDouble(rsDSPMSubjectBalance2.getString("CreditBalance")),2);
						}
						
						psDSPMSubjectBalance.setString(1,endOfLastMonth2);
						psDSPMSubjectBalance.setString(2, u8.getCode());
						psDSPMSubjectBalance.setString(3, u8.getAccID());
						rsDSPMSubjectBalance3 = psDSPMSubjectBalance.executeQuery();
						if(rsDSPMSubjectBalance3.next()) {
							iDSPMDebitBalance3 = NumberTools.round(DataConvert.toDouble(rsDSPMSubjectBalance3.getString("DebitBalance")),2);
							iDSPMCreditBalance3 = NumberTools.round(DataConvert.toDouble(rsDSPMSubjectBalance3.getString("CreditBalance")),2);
						}
						
						// 借方对比
						if(Math.round(Math.abs(dDSPMDebitBalance - iDSPMDebitBalance2 - dU8DebitBalance)*100) > LIMITVALUE && 
								Math.round(Math.abs(dDSPMDebitBalance - iDSPMDebitBalance3 - dU8DebitBalance)*100) > LIMITVALUE) {
							// An error is recorded only when both candidate differences miss by
							// more than one cent. For example, local 500.00, last month end
							// 300.00, the month before 250.00 and U8 200.00 give 0 and 50.00
							// cents-scale differences; the first matches, so nothing is recorded.
							recordError(sErrorIndex,"账套"+u8.getAccID()+",科目"+u8.getCode()+":信贷借方余额="
									+df.format(dDSPMDebitBalance)+"，上月末余额="+df.format(iDSPMDebitBalance2)+"，上上月末余额="
									+df.format(iDSPMDebitBalance3)+"。U8财务科目借方余额="+df.format(dU8DebitBalance));
							i++;
						}
						
						// 贷方对比
						if(Math.round(Math.abs(dDSPMCreditBalance - iDSPMCreditBalance2 - dU8CreditBalance)*100) > LIMITVALUE && 
								Math.round(Math.abs(dDSPMCreditBalance - iDSPMCreditBalance3 - dU8CreditBalance)*100) > LIMITVALUE) {
							recordError(sErrorIndex,"账套"+u8.getAccID()+",科目"+u8.getCode()+":信贷贷方余额="
									+df.format(dDSPMCreditBalance)+"，上月末余额="+df.format(iDSPMCreditBalance2)+"，上上月末余额="
									+df.format(iDSPMCreditBalance3)+"。U8财务科目贷方余额="+df.format(dU8CreditBalance));
							i++;
						}
					}
					// 处理笔数加1
					dealNum ++;
					if (dealNum > commitNum) {
						psDCR.executeBatch();
						dealNum = 0;
					}
				}
			// 循环后提交
			psDCR.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(rsDSPMSubjectBalance!=null&&!rsDSPMSubjectBalance.isClosed())rsDSPMSubjectBalance.close();
			if(psDSPMSubjectBalance!=null&&!psDSPMSubjectBalance.isClosed())psDSPMSubjectBalance.close();
			if(rsDSPMSubjectBalance2!=null&&!rsDSPMSubjectBalance2.isClosed())rsDSPMSubjectBalance2.close();
			if(rsDSPMSubjectBalance3!=null&&!rsDSPMSubjectBalance3.isClosed())rsDSPMSubjectBalance3.close();
			if(psDSPMSubjectBalanceAdjust!=null&&!psDSPMSubjectBalanceAdjust.isClosed())psDSPMSubjectBalanceAdjust.close();
			if(rsDSPMSubjectBalanceAdjust!=null&&!rsDSPMSubjectBalanceAdjust.isClosed())rsDSPMSubjectBalanceAdjust.close();
		}
	}
	
	
	/**
	 * 核对发生额，平衡取模块中设置的判断条数
	 */
	private void checkOccurAmt() throws Exception {
		
		// Compares each subject's debit and credit occurrence amounts for currentMonth between the
		// local Subject_Occuramt table and U8. Unlike the balance checks, it applies to every
		// subject, and it rethrows failures.
		String sErrorIndex ="发生额对账";
		
		// The three date conditions compare year-month prefixes. They count amounts that occurred
		// this month, or that were entered this month for a month before the latest closed month,
		// or that were entered this month after the close time for the closed month itself.
		String sDSPMSubjectOccurAmt = "select nvl(sum(so.debitamt),0) as DebitBalance,nvl(sum(so.creditamt),0) as CreditBalance, "+
				"abs(nvl(sum(so.debitamt) - sum(so.creditamt),0)) as SumAmt "+
				"from Subject_Occuramt so "+
				"where ( substr(so.OccurDate,1,7)=?  or " + // 当月的发生额
				" ( substr(so.OccurDate,1,7) < (select max(closemonth) from U8_Close_Acc where closeflag='1') " + // 早于结账月份的发生额
				"and substr(so.inputdate,1,7)=? ) or " + // 且录入日期是当月
				" ( substr(so.OccurDate,1,7) = (select max(closemonth) from U8_Close_Acc where closeflag='1') and so.inputdate >= (select max(InputDate) from U8_Close_Acc where closeflag='1') " + // 结账月份、结账后录入的发生额
				"and substr(so.inputdate,1,7)=? ) " + ") " + // 且录入日期是当月
				"and so.subjectno=? and so.orgid in (select oi.orgid from org_info oi, u8_accountid_map uam where uam.isuseflag='1' and oi.mainframeexgid=uam.dspmaccid and uam.u8accid=?) "+
				"and so.accountset='IRR' and so.currency='RMB'";
		
		PreparedStatement psDSPMSubjectOccurAmt = null;
		ResultSet rsDSPMSubjectOccurAmt = null;
		
		// U8科目发生额
		Double dU8OccurDebitAmt = 0.00;
		Double dU8OccurCreditAmt = 0.00;
		// 信贷科目发生额
		Double dDSPMOccurDebitAmt = 0.00;
		Double dDSPMOccurCreditAmt = 0.00;

		DecimalFormat df = new DecimalFormat("0.00");  
		
		int i=0;
		try {
			psDSPMSubjectOccurAmt = connection.prepareStatement(sDSPMSubjectOccurAmt);
			for(U8SubjectBalance u8:listSubjectBalance) {
					// The same month value fills all three month placeholders; the subject code
					// and U8 account set follow.
					psDSPMSubjectOccurAmt.setString(1,currentMonth);
					psDSPMSubjectOccurAmt.setString(2,currentMonth);
					psDSPMSubjectOccurAmt.setString(3,currentMonth);
					psDSPMSubjectOccurAmt.setString(4, u8.getCode());
					psDSPMSubjectOccurAmt.setString(5, u8.getAccID());
					rsDSPMSubjectOccurAmt = psDSPMSubjectOccurAmt.executeQuery();
					// U8 supplies occurrence amounts per subject, while the local sums are rounded
					// to 2 decimals before the same one-cent rule used elsewhere is applied.
					if(rsDSPMSubjectOccurAmt.next()) {
						// u8借贷方发生额
						dU8OccurDebitAmt = u8.getOccur_d();
						dU8OccurCreditAmt = u8.getOccur_c();
						
						// 信贷系统借贷方发生额
						dDSPMOccurDebitAmt = NumberTools.round(DataConvert.toDouble(rsDSPMSubjectOccurAmt.getString("DebitBalance")),2);
						dDSPMOccurCreditAmt = NumberTools.round(DataConvert.toDouble(rsDSPMSubjectOccurAmt.getString("CreditBalance")),2);
						
						// 借方对比
						if(Math.round(Math.abs(dDSPMOccurDebitAmt - dU8OccurDebitAmt)*100) > LIMITVALUE) {
							recordError(sErrorIndex,"账套"+u8.getAccID()+",科目"+u8.getCode()+":信贷借方发生额="
									+df.format(dDSPMOccurDebitAmt)+"。U8财务科目借方发生额="+df.format(dU8OccurDebitAmt));
							i++;
						}
						
						// 贷方对比
						if(Math.round(Math.abs(dDSPMOccurCreditAmt - dU8OccurCreditAmt)*100) > LIMITVALUE) {
							recordError(sErrorIndex,"账套"+u8.getAccID()+",科目"+u8.getCode()+":信贷贷方发生额="
									+df.format(dDSPMOccurCreditAmt)+"。U8财务科目贷方发生额="+df.format(dU8OccurCreditAmt));
							i++;
						}
						
					}else {
						// Queued as an ordinary error row with the same error level, so it is
						// counted and mailed like a mismatch.
						recordError(sErrorIndex,"发生额对账：信贷系统找不到科目信息，账套："+u8.getAccID()+"，科目："+u8.getCode());
						i++;
					}
					// 处理笔数加1
					dealNum ++;
					// Shares dealNum with the other loops, so a partial count left by an earlier
					// check carries over into this one.
					if (dealNum > commitNum) {
						psDCR.executeBatch();
						dealNum = 0;
					}
				}
			// 循环后提交
			psDCR.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
			// The wrapped message reaches execute, which mails it as an exception.
			throw new Exception("U8余额与信贷科目发生额对账出错："+e.getMessage());
		}finally {
			if(rsDSPMSubjectOccurAmt!=null&&!rsDSPMSubjectOccurAmt.isClosed())rsDSPMSubjectOccurAmt.close();
			if(psDSPMSubjectOccurAmt!=null&&!psDSPMSubjectOccurAmt.isClosed())psDSPMSubjectOccurAmt.close();
		}
	}
	
	/**
	 * 科目余额差额调整
	 * 
	 * @param accId
	 * @param subjectNo
	 * @param debitadjustamt
	 * @param creditadjustamt
	 * @throws SQLException 
	 */
	private void subjectBalanceAdjust(String accId,String subjectNo,Double debitadjustamt,Double creditadjustamt) throws SQLException {

		// The merge key is account set, subject, currency, accounting set and status, with status
		// bound to "0". A matching row has its adjustment amounts overwritten; otherwise a full
		// 12-column row is inserted.
		String sql = "merge into subject_balance_adjust sba "+
				"using(select ? as accid,? as subjectno, ? as currency,? as accountset,? as status from dual) sb "+
				" on (sba.accid=sb.accid and sba.subjectno=sb.subjectno and sba.currency=sb.currency and sba.accountset=sb.accountset and sba.status=sb.status ) "+
				"when matched then update set sba.debitadjustAmt=?,sba.creditadjustAmt=?,sba.balanceadjustAmt=? "+
				"when not matched then insert values(?,?,?,?,?,?,?,?,?,?,?,?)";

		PreparedStatement ps = null;
		try {
			ps=connection.prepareStatement(sql);
			// Parameters 1 to 5 build the merge key, 6 to 8 are the update values, and 9 to 20 are
			// the insert values, in table column order.
			ps.setString(1, accId);
			ps.setString(2, subjectNo);
			ps.setString(3, "RMB");
			ps.setString(4, "IRR");
			ps.setString(5, "0");
			ps.setDouble(6, debitadjustamt);
			ps.setDouble(7, creditadjustamt);
			ps.setDouble(8, 0.00);
			
			// Pre-increments the counter seeded by getMaxSerialNo, so a new row takes the next
			// number after the stored maximum. This happens even when the merge ends up updating
			// an existing row.
			ps.setString(9, String.valueOf(++iAjustSerial));
			ps.setString(10, accId);
			ps.setString(11, subjectNo);
			ps.setString(12, "");
			ps.setString(13, "");
			ps.setString(14, "RMB");
			ps.setDouble(15, debitadjustamt);
			ps.setDouble(16, creditadjustamt);
			ps.setDouble(17, 0.00);
			
			// New rows store the batch date and status "1", the status that checkBalance's
			// adjustment lookup reads.
			ps.setString(18, deductDate);
			ps.setString(19, "IRR");
			ps.setString(20, "1");
			ps.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ps!=null&&!ps.isClosed())ps.close();
		}
	}


	/**
	 * 获取当天最大序列号
	 */
	private void getMaxSerialNo() throws SQLException {

		// DEDUCT_CHECK_RESULT serials are looked up per inputdate, while adjustment serials are
		// taken across the whole table.
		String msSql = "select max(serialno) as SerialNo from DEDUCT_CHECK_RESULT DCR where dcr.inputdate=?";
		String msSqlAj = "select max(serialno) as SerialNo from subject_balance_adjust";
		PreparedStatement msPs = null;
		PreparedStatement msPsa = null;
		ResultSet msRs = null;
		ResultSet msRsa = null;
		try {
			msPs = connection.prepareStatement(msSql);
			msPs.setString(1,deductDate);
			msRs = msPs.executeQuery();
			if (msRs.next()) {
				// Stored serials have the form RL, the date without slashes, then the counter.
				// Removing both leaves the counter text; for example, RL followed by the date and
				// 000042 yields 42.
				String msTempSerialNo = DataConvert.toString(msRs.getString("SerialNo"));
				if (msTempSerialNo != null && !msTempSerialNo.equals("")) {
					String temCurrDate = deductDate.replace("/", "");
					msTempSerialNo = msTempSerialNo.replaceAll("RL", "");
					msTempSerialNo = msTempSerialNo.replaceAll(temCurrDate, "");
					iSerialCount = Integer.valueOf(msTempSerialNo);
					// 超过999999则从0重新计数
					if(iSerialCount>999999) iSerialCount=0;
				}
			}

			msPsa = connection.prepareStatement(msSqlAj);
			msRsa = msPsa.executeQuery();
			if (msRsa.next()) {
				String msTempSerialNo = DataConvert.toString(msRsa.getString("SerialNo"));
				if (msTempSerialNo != null && !msTempSerialNo.equals("")) {
					// Adjustment serials are plain numbers. A parse failure is caught below,
					// leaving the counter at its earlier value.
					iAjustSerial = Integer.valueOf(msTempSerialNo);
					// 超过999999则从0重新计数
					if(iAjustSerial>999999) iAjustSerial=0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Commits in the finally block, so the commit also happens when reading the maximum
			// fails.
			connection.commit();
			if (msPs != null && !msPs.isClosed()) msPs.close();
			if (msRs != null && !msRs.isClosed()) msRs.close();
		}
	}
	

	/**
	 * 生成序列号
	 */
	private String createSerialNo() throws Exception {
		// The counter grows by one for every error row in this run.
		iSerialCount++;
		// Pads to six digits; for example, 7 becomes 000007. getMaxSerialNo resets counts above
		// 999999 to zero, which keeps the padded part at six digits.
		String sFormatNum = NumberTools.lPad(iSerialCount, 6, '0');
		return "RL" + (deductDate.replace("/", "")) + sFormatNum;
	}

	/**
	 * 记录错误，加入DEDUCT_CHECK_RESULT的批量插入
	 * errorLevel :错误等级（对账类型）
	 * errorReason :核对原因
	 */
	private void recordError(String errorLevel,String errorReason) throws Exception{
		// Each call queues one row and does not write it. The row reaches the table only when a
		// comparison loop flushes psDCR.
		psDCR.setString(1,createSerialNo());
		psDCR.setString(2,deductDate);
		psDCR.setString(3,deductDate);
		psDCR.setString(4,"ERR");
		psDCR.setString(5,"U8");
		psDCR.setString(6,errorLevel);
		psDCR.setString(7,errorReason);
		// Status "0" together with CheckType U8 are the values sendErrorMail counts.
		psDCR.setString(8, "0");
		psDCR.setString(9, "U8");
		psDCR.addBatch();
	}

	/**
	 * 发送邮件
	 */
	private void sendErrorMail() throws Exception {
		// Counts rows in the database, so rows still queued in psDCR are not included; every
		// comparison loop flushes its queue before it returns.
		String sErrorSql = "select count(*) as cnt from DEDUCT_CHECK_RESULT DCR where dcr.status='0' and dcr.CheckType='U8' and dcr.inputdate=?";
		PreparedStatement psError = null;
		ResultSet rsError = null;
		
		int iErrCount = 0;
		try {
			psError = connection.prepareStatement(sErrorSql);
			psError.setString(1,deductDate);
			rsError = psError.executeQuery();
			if (rsError.next()) {
				iErrCount = DataConvert.toInt(rsError.getString("cnt"));
			}
			
			// No mail is sent when the count is zero.
			if (iErrCount>0) {
				
				String htmlStart       ="<html xmlns=\"http://www.w3.org/1999/xhtml\">";
				String head            ="<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head>";
				String bodyStart       ="<body>";
				String bodyEnd         ="</body>";
				String htmlEnd         ="</html>";
				String message         ="信贷系统与U8财务系统科目余额对账不平，请登陆信贷系统核对！";

				HashMap<String, String> outputMap_Mail = new HashMap<String, String>();
				outputMap_Mail.put("Subject", deductDate + " 信贷系统与U8财务系统科目余额对账不平");
				outputMap_Mail.put("Description",htmlStart+head+bodyStart+message+bodyEnd+htmlEnd);
				outputMap_Mail.put("ToAddress",sMail);
				// The body is a small HTML page with a fixed message; the error details themselves
				// stay in DEDUCT_CHECK_RESULT.
				MailSender mail = new MailSender(outputMap_Mail);
				mail.mailSend();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The commit also runs when counting or mailing fails, which keeps the error rows
			// flushed by the comparison loops.
			connection.commit();
			if (psError != null && !psError.isClosed()) psError.close();
			if (rsError != null && !rsError.isClosed()) rsError.close();
		}
	}
	
	/*
	 * 如果执行过程中间有异常，发送邮件
	 */
	private void sendExceptionMail(String exceptionInfo) throws Exception {
		
		try {
			// Builds the same HTML wrapper as sendErrorMail, but carries the exception text.
			String htmlStart       ="<html xmlns=\"http://www.w3.org/1999/xhtml\">";
			String head            ="<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head>";
			String bodyStart       ="<body>";
			String bodyEnd         ="</body>";
			String htmlEnd         ="</html>";
			// The raw exception message is appended to the body as-is, and it can be null when the
			// exception has no message.
			String message         ="信贷系统与U8财务系统科目余额对账出现异常:\n"+exceptionInfo;;

			HashMap<String, String> outputMap_Mail = new HashMap<String, String>();
			outputMap_Mail.put("Subject", deductDate + " 信贷系统与U8财务系统科目余额对账出现异常");
			outputMap_Mail.put("Description",htmlStart+head+bodyStart+message+bodyEnd+htmlEnd);
			outputMap_Mail.put("ToAddress",sMail);
			MailSender mail = new MailSender(outputMap_Mail);
			mail.mailSend();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
