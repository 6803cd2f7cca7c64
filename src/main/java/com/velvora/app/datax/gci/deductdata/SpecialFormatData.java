/*
 * Builds the day's ICS_PAMS posting rows for deductDate as one batch unit. execute first deletes
 * rows already stamped with that date, then runs formatGjj, formatXB and formatHX in that order.
 * Each format method reads source rows for the date and derives amounts, plus an outgoing and an
 * incoming account, through OrgInfoConfig. It hands each row to insertIcsPams, which binds the
 * insert and adds it to a JDBC batch. The counters deductDateNum and icount live on the instance
 * and are shared by all three methods, so batching and serial numbering carry on across them.
 */
package com.velvora.app.datax.gci.deductdata;

import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.impl.szpab.esb.ESBTransaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * @name 生成今日特殊批扣数据（到ICS核心记账处理）
 *
 */

public class SpecialFormatData extends CommonExecuteUnit{
	/**
	 * Threshold on deductDateNum; each format method runs executeBatch once the count reaches it,
	 * checked after each source row.
	 */
	private int commitNum = 500;//当处理的记录数达到此值就提交
	/**
	 * Rows added to the current batch since the last flush; insertIcsPams raises it, and it is
	 * reset to 0 only at a threshold flush, so a leftover count from one method carries into the
	 * next.
	 */
	private int deductDateNum = 0;
	/**
	 * Running count of rows built in this run, never reset; it forms the tail of each generated
	 * SERIALNO.
	 */
	private int icount = 0;

	/**
	 * Returns 1 when init asks to skip or when all steps finish, and 2 when any step throws; once
	 * a step fails, the later steps do not run.
	 */
	public int execute() {
		try {
			//初始化
			String returnStr = super.init();
			if (returnStr.equalsIgnoreCase("skip")) {
				return 1;
			}

			//清空今日的数据
			String sql = " delete from ICS_PAMS where Inputdate = ?" ;
			logger.info("清空 ICS_PAMS今日的数据:sql="+sql);
			// Deleting by the same date the inserts store in INPUTDATE lets the unit be rerun for
			// a date without piling up duplicate rows.
			PreparedStatement statement = connection.prepareStatement(sql);
			statement.setString(1, deductDate);
			statement.execute();
			logger.info("清空ICS_PAMS今日的数据完成 ");
			statement.close();

			//针对公积金，提档
			logger.info("生成今日特殊批扣数据（到ICS核心记账处理）--start");
			formatGjj();
			logger.info("生成今日特殊批扣数据（到ICS核心记账处理）--over");

			//针对小消，提档
			logger.info("生成今日特殊批扣数据（小消到ICS核心记账处理）--start");
			formatXB();
			logger.info("生成今日特殊批扣数据（小消到ICS核心记账处理）--over");

			//针对核销后收回，提档
			logger.info("生成今日特殊批扣数据（核销后收回核心记账处理）--start");
			formatHX();
			logger.info("生成今日特殊批扣数据（核销后收回核心记账处理）--over");

			// clearResource is called on both the success and the failure path before the status
			// is returned.
			unitStatus = 1;
			this.clearResource();
			return unitStatus;

		} catch(Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			this.clearResource();
			return unitStatus;
		}
	}



	/**
	 * 针对公积金，提档（计算公积金金额、付款科目等）
	 * 给予账户区分，set目标表和sql语句
	 */
	public void formatGjj() throws Exception {
		//SQL语句:插入ICS_PAMS
		PreparedStatement statement = connection.prepareStatement("insert into ICS_PAMS (SERIALNO,PUTOUTNO, ORGID, CURRENCY, PAYTYPE, PAYAMOUNT, ACTUALAMOUNT, ACCOUNT_OUT, ACCOUNT_IN , DIGEST, BUSINESSSERIALNO, TRANSSERIALNO, INPUTDATE,FLAG)  values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
		StringBuffer sb = new StringBuffer();
		// Picks repayment bills of date deductDate for the five business types handled below,
		// limited to bill types 22 or 23 whose summed collected amounts are positive;
		// actualinnerintefine and actualintefine are left out of that filter sum.
		sb.append("select lb.putoutno,bb.actualoverduecorp,bb.actualinte,bb.actualinnerinte,bb.actualinnerintefine,")
			.append("bb.actualoutinte,bb.actualoutintefine,bb.actualintefine, ")
			.append("lb.orgid,lb.businesstype,lb.currency ")
			.append("from back_bill bb,loan_balance lb ")
			.append("where bb.putoutno=lb.putoutno  and lb.businesstype in")
			.append(" ('1200010','1200020','1200030','1200040','1200050') ")
			.append("and bb.accdate=? ")
			.append("and bb.actualoverduecorp+bb.actualinte+bb.actualinnerinte")
			.append("+bb.actualoutinte+bb.actualoutintefine>0 ")
			.append("and bb.billtype in('22','23')");
		PreparedStatement statement1 = connection.prepareStatement(sb.toString());
		statement1.setString(1, deductDate);
		ResultSet rs = statement1.executeQuery();
		while (rs.next()) {

			String businesstype = rs.getString("businesstype");
			String putoutno = rs.getString("putoutno");
			String orgid = rs.getString("orgid");
			double actualoverduecorp = rs.getDouble("actualoverduecorp");
			double actualinte = rs.getDouble("actualinte");
			double actualinnerinte = rs.getDouble("actualinnerinte");
			double actualinnerintefine = rs.getDouble("actualinnerintefine");
			double actualoutinte = rs.getDouble("actualoutinte");
			double actualoutintefine = rs.getDouble("actualoutintefine");
			double actualintefine = rs.getDouble("actualintefine");
			//利息部分
			double actualinteDeduct = actualinte+actualinnerinte+actualoutinte-actualintefine;
			//罚息部分
			double actualinteFinesDeduct = actualintefine+actualinnerintefine+actualoutintefine;
			//逾期本金部分
			double actualoverdueCorpDeduct = actualoverduecorp;

			//声明一些常用变量
			String currency = rs.getString("currency");
			// Worked example for the sums above: actualinte 100, actualinnerinte 20, actualoutinte
			// 5 and actualintefine 10 give interest 100+20+5-10 = 115; with actualinnerintefine 3
			// and actualoutintefine 2, the penalty is 10+3+2 = 15.
			String deductMianOrgId = OrgInfoConfig.getMainFrameOrgId(orgid);
			// One serial number per source row; both serial columns of every row built from this
			// bill get the same value.
			String bzSerialNo = ESBTransaction.getBZSerialNo(connection);
			String bzSerialNo2 = bzSerialNo;

			// The same outgoing account is used for all five business types.
			String accountOut = OrgInfoConfig.getAccountNo(orgid,"0000011",currency,"11");
			// For 1200010 up to three rows are written, for interest, penalty and overdue
			// principal, each with its own incoming account and each only when its amount is above
			// zero; the principal row moves from accountIn2 to accountIn3 rather than from
			// accountOut.
			if("1200010".equals(businesstype)){
				String accountIn = OrgInfoConfig.getGjjNo(orgid,"0000092",currency,"92");
				String accountIn1 = OrgInfoConfig.getGjjNo(orgid,"0000093",currency,"93");
				String accountIn2 = OrgInfoConfig.getGjjNo(orgid,"0000091",currency,"91");
				String accountIn3 = OrgInfoConfig.getGjjNo(orgid,"0000094",currency,"94");
				if(actualinteDeduct>0.0){
					statement = insertIcsPams(statement,putoutno,currency,actualinteDeduct,accountOut,accountIn,deductMianOrgId,bzSerialNo,bzSerialNo2);//利息
				}
				if(actualinteFinesDeduct>0.0){
					statement = insertIcsPams(statement,putoutno,currency,actualinteFinesDeduct,accountOut,accountIn1,deductMianOrgId,bzSerialNo,bzSerialNo2);//罚息
				}
				if(actualoverdueCorpDeduct>0.0){
					statement = insertIcsPams(statement,putoutno,currency,actualoverdueCorpDeduct,accountIn2,accountIn3,deductMianOrgId,bzSerialNo,bzSerialNo2);//逾期金额
				}
			}else if("1200020".equals(businesstype)){
				String accountIn = OrgInfoConfig.getGjjNo(orgid,"0000092",currency,"92");
				String accountIn1 = OrgInfoConfig.getGjjNo(orgid,"0000091",currency,"91");
				// For the other four types, accountIn4 and accountIn5 are looked up under a fixed
				// organisation id per type instead of the loan's orgid; the four branches differ
				// only in that id.
				String accountIn4 = OrgInfoConfig.getGjjNo("200530003","0000094",currency,"95");
				String accountIn5 = OrgInfoConfig.getGjjNo("200530003","0000092",currency,"96");
				// Interest and penalty are merged here. In the example above, 115+15 = 130 is
				// posted twice, first from accountOut to accountIn, then from accountIn on to
				// accountIn5.
				if(actualinteDeduct+actualinteFinesDeduct>0.0){
					statement = insertIcsPams(statement,putoutno,currency,actualinteDeduct+actualinteFinesDeduct,accountOut,accountIn,deductMianOrgId,bzSerialNo,bzSerialNo2);
					statement = insertIcsPams(statement,putoutno,currency,actualinteDeduct+actualinteFinesDeduct,accountIn,accountIn5,deductMianOrgId,bzSerialNo,bzSerialNo2);
				}
				if(actualoverdueCorpDeduct>0.0){
					statement = insertIcsPams(statement,putoutno,currency,actualoverdueCorpDeduct,accountIn1,accountIn4,deductMianOrgId,bzSerialNo,bzSerialNo2);
				}
			}else if("1200030".equals(businesstype)){
				String accountIn = OrgInfoConfig.getGjjNo(orgid,"0000092",currency,"92");
				String accountIn1 = OrgInfoConfig.getGjjNo(orgid,"0000091",currency,"91");
				String accountIn4 = OrgInfoConfig.getGjjNo("200650027","0000094",currency,"95");
				String accountIn5 = OrgInfoConfig.getGjjNo("200650027","0000092",currency,"96");
				if(actualinteDeduct+actualinteFinesDeduct>0.0){
					statement = insertIcsPams(statement,putoutno,currency,actualinteDeduct+actualinteFinesDeduct,accountOut,accountIn,deductMianOrgId,bzSerialNo,bzSerialNo2);
					statement = insertIcsPams(statement,putoutno,currency,actualinteDeduct+actualinteFinesDeduct,accountIn,accountIn5,deductMianOrgId,bzSerialNo,bzSerialNo2);
				}
				if(actualoverdueCorpDeduct>0.0){
					statement = insertIcsPams(statement,putoutno,currency,actualoverdueCorpDeduct,accountIn1,accountIn4,deductMianOrgId,bzSerialNo,bzSerialNo2);
				}
			}else if("1200040".equals(businesstype)){
				String accountIn = OrgInfoConfig.getGjjNo(orgid,"0000092",currency,"92");
				String accountIn1 = OrgInfoConfig.getGjjNo(orgid,"0000091",currency,"91");
				String accountIn4 = OrgInfoConfig.getGjjNo("200660002","0000094",currency,"95");
				String accountIn5 = OrgInfoConfig.getGjjNo("200660002","0000092",currency,"96");
				if(actualinteDeduct+actualinteFinesDeduct>0.0){
					statement = insertIcsPams(statement,putoutno,currency,actualinteDeduct+actualinteFinesDeduct,accountOut,accountIn,deductMianOrgId,bzSerialNo,bzSerialNo2);
					statement = insertIcsPams(statement,putoutno,currency,actualinteDeduct+actualinteFinesDeduct,accountIn,accountIn5,deductMianOrgId,bzSerialNo,bzSerialNo2);
				}
				if(actualoverdueCorpDeduct>0.0){
					statement = insertIcsPams(statement,putoutno,currency,actualoverdueCorpDeduct,accountIn1,accountIn4,deductMianOrgId,bzSerialNo,bzSerialNo2);
				}
			}else if("1200050".equals(businesstype)){
				String accountIn = OrgInfoConfig.getGjjNo(orgid,"0000092",currency,"92");
				String accountIn1 = OrgInfoConfig.getGjjNo(orgid,"0000091",currency,"91");
				String accountIn4 = OrgInfoConfig.getGjjNo("200540004","0000094",currency,"95");
				String accountIn5 = OrgInfoConfig.getGjjNo("200540004","0000092",currency,"96");
				if(actualinteDeduct+actualinteFinesDeduct>0.0){
					statement = insertIcsPams(statement,putoutno,currency,actualinteDeduct+actualinteFinesDeduct,accountOut,accountIn,deductMianOrgId,bzSerialNo,bzSerialNo2);
					statement = insertIcsPams(statement,putoutno,currency,actualinteDeduct+actualinteFinesDeduct,accountIn,accountIn5,deductMianOrgId,bzSerialNo,bzSerialNo2);
				}
				if(actualoverdueCorpDeduct>0.0){
					statement = insertIcsPams(statement,putoutno,currency,actualoverdueCorpDeduct,accountIn1,accountIn4,deductMianOrgId,bzSerialNo,bzSerialNo2);
				}
			}

			// A bill can add up to three rows before this check, so a flush may send slightly more
			// than commitNum; for example, 499 pending plus 3 gives 502.
			if (this.deductDateNum >= commitNum) {
				statement.executeBatch();
				deductDateNum = 0;
				logger.info("已汇总公积金到ICS扣款数据" + commitNum + "条！");
			}
		}
		rs.close();
		// Sends whatever is left after the loop, including the case where nothing was added since
		// the last flush.
		statement.executeBatch();
		statement1.close();
		statement.close();
	}

	/**
	 * 针对小消，提档（计算小消金额、付款科目等）
	 * 给予账户区分，set目标表和sql语句
	 */
	public void formatXB() throws Exception {
		//SQL语句:插入ICS_PAMS
		PreparedStatement statement = connection.prepareStatement("insert into ICS_PAMS (SERIALNO," +
				"PUTOUTNO, ORGID, CURRENCY, PAYTYPE, PAYAMOUNT, ACTUALAMOUNT, ACCOUNT_OUT, " +
				"ACCOUNT_IN , DIGEST, BUSINESSSERIALNO, TRANSSERIALNO, INPUTDATE,FLAG)  values" +
				" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
		StringBuffer sb = new StringBuffer();
		// Selects backup deduction records for deductDate on business type 1150060 with amount
		// attribute 3, a positive amount and a non-null deduction account, joined to the loan for
		// its organisation and currency.
		sb.append("select lb.putoutno,apb.actualamount,lb.orgid,lb.currency from loan_balance lb,as400_pams_bak apb ")
			.append("where lb.putoutno=apb.putoutno ")
			.append("and lb.businesstype='1150060' ")
			.append("and   apb.inputdate=? ")
			.append("and  apb.amountattribute='3' ")
			.append("and apb.actualamount>0 and lb.bankflag='PAB' ")
			.append("and apb.deductaccno is not null ");
		PreparedStatement statement1 = connection.prepareStatement(sb.toString());
		statement1.setString(1, deductDate);
		ResultSet rs = statement1.executeQuery();
		while (rs.next()) {
			String putoutno = rs.getString("putoutno");
			double actualamount = rs.getDouble("actualamount");
			String orgid = rs.getString("orgid");
			String currency = rs.getString("currency");
			String deductMianOrgId = OrgInfoConfig.getMainFrameOrgId(orgid);
			String serialNo = ESBTransaction.getBZSerialNo(connection);
			// Both accounts come from fixed arguments, so for a given currency every row of this
			// method shares the same pair; only amount, loan, organisation and serial differ.
			String deductAccNo = OrgInfoConfig.getGjjNo("1","2620018",currency,"150");
			String dealName = OrgInfoConfig.getGjjNo("200580001","1150060",currency,"55");
			statement = insertIcsPams(statement,putoutno,currency,actualamount,deductAccNo,dealName,deductMianOrgId,serialNo,serialNo);
			if (this.deductDateNum >= commitNum) {
				statement.executeBatch();
				deductDateNum = 0;
				logger.info("已汇总小消至ICS扣款数据" + commitNum + "条！");
			}
		}
		rs.close();
		statement.executeBatch();
		statement1.close();
		statement.close();
	}


	/**
	 * 针对核销后收回，提档（计算核销后收回金额、付款科目等）
	 * 给予账户区分，set目标表和sql语句
	 */
	public void formatHX() throws Exception {
		//SQL语句:插入ICS_PAMS
		PreparedStatement statement = connection.prepareStatement("insert into ICS_PAMS (SERIALNO," +
				"PUTOUTNO, ORGID, CURRENCY, PAYTYPE, PAYAMOUNT, ACTUALAMOUNT, ACCOUNT_OUT, ACCOUNT_IN " +
				", DIGEST, BUSINESSSERIALNO, TRANSSERIALNO, INPUTDATE,FLAG)  values" +
				" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
		StringBuffer sb = new StringBuffer();
		// Takes backup deduction records for the date on loans whose status is 4 or 5, with no
		// business-type or amount-attribute filter.
		sb.append("select lb.putoutno,apb.actualamount,lb.orgid,lb.currency,lb.bankFlag  from loan_balance lb, ") 
		.append("as400_pams_bak apb where lb.putoutno=apb.putoutno ") 
		.append("and apb.deductaccno is not null and apb.inputdate =? ") 
		.append("and lb.loanstatus in ('4','5') and apb.actualamount>0 ");
		PreparedStatement statement1 = connection.prepareStatement(sb.toString());
		statement1.setString(1, deductDate);
		ResultSet rs = statement1.executeQuery();
		while (rs.next()) {
			String putoutno = rs.getString("putoutno");
			double actualamount = rs.getDouble("actualamount");
			String orgid = rs.getString("orgid");
			String currency = rs.getString("currency");
			String deductMianOrgId = OrgInfoConfig.getMainFrameOrgId(orgid);
			String bankFlag = rs.getString("bankFlag");
			String serialNo = ESBTransaction.getBZSerialNo(connection);
			String serialNo2 = serialNo;
			String deductAccNo = OrgInfoConfig.getAccountNo(orgid,"0000011",currency,"11");
			String dealName = OrgInfoConfig.getAccountNo(orgid,"0000120",currency,"120");
			String dealName_sdb = OrgInfoConfig.getAccountNo(orgid,"0000130",currency,"130");
			// Only a bankFlag of exactly "SDB" picks the account looked up with key 130; any other
			// value, null included, uses key 120.
			if("SDB".equals(bankFlag)){
				statement = insertIcsPams(statement,putoutno,currency,actualamount,deductAccNo,dealName_sdb,deductMianOrgId,serialNo,serialNo2);
			}else{
				statement = insertIcsPams(statement,putoutno,currency,actualamount,deductAccNo,dealName,deductMianOrgId,serialNo,serialNo2);
			}
			if (this.deductDateNum >= commitNum) {
				statement.executeBatch();
				deductDateNum = 0;
				logger.info("已汇总小消至ICS扣款数据" + commitNum + "条！");
			}
		}
		rs.close();
		statement.executeBatch();
		statement1.close();
		statement.close();
	}


	//JDBC包装
	@SuppressWarnings("static-access")
	public PreparedStatement insertIcsPams(PreparedStatement statement,String putoutno, String currency, double actualamount,
			String deductAccNo, String dealName, String deductMainOrgId, String serialNo, String serialNo2) throws SQLException, Exception {
		// Incremented before use, so the first row of a run gets suffix 1.
		icount++;
		String formattedDeductDate = DateTools.getStringDate(deductDate);
		// The suffix is appended as decimal text; for example, formatted date D and icount 12 give
		// D12. Because the prefix is the same for the whole run, the serials differ within it.
		String pamsSerialNo = formattedDeductDate +icount;
		statement.setString(1, pamsSerialNo);
		statement.setString(2, putoutno);
		statement.setString(3, deductMainOrgId);
		statement.setString(4, currency);
		// Every row is written with PAYTYPE 2, ACTUALAMOUNT 0, an empty DIGEST and FLAG 0; only
		// the caller's amount goes to PAYAMOUNT.
		statement.setString(5, "2");
		statement.setDouble(6, actualamount);
		statement.setDouble(7, 0);
		statement.setString(8, deductAccNo);
		statement.setString(9, dealName);
		statement.setString(10, "");
		statement.setString(11, serialNo);
		statement.setString(12, serialNo2);
		// INPUTDATE takes the raw deductDate, not the formatted value used in the serial, which
		// matches the key execute deletes on.
		statement.setString(13, deductDate);
		statement.setString(14, "0");
		// The row is only queued; nothing reaches the database until a caller runs executeBatch.
		statement.addBatch();
		this.deductDateNum++;
		// Returns the same statement it was given, which callers assign back to their local
		// variable.
		return statement;
	}
}
