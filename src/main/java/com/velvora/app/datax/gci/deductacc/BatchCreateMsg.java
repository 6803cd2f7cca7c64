/*
 * Builds the day's loan text-message records. execute() first reopens user login and deletes
 * today's Message_Info rows not marked SucFlag '1'. It then seeds the serial counter and runs one
 * generator per message kind in a fixed order, and finally resets recent send failures. Each
 * generator queries loan, deduction or change tables for a date derived from deductDate, lastDate
 * or a preDays offset. It skips rows already messaged for deductDate, picks a phone, and queues a
 * Message_Info insert with SucFlag '0'. The generators share the serial counter, the pending-row
 * count and a running total kept in fields.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.app.datax.gci.BatchErrorRecord;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;

/**
 * 
 * 日批提醒短信生成
 *
 */
public class BatchCreateMsg extends CommonExecuteUnit {
	
	/**
	 * Days ahead of deductDate that reminder queries look. awokeAheadDeduct and awokeDeduct each
	 * re-read it from property preDays at the start of their call, so each call sets it again
	 * before using it.
	 */
	private int preDays;
	/**
	 * Inserts queued since the last executeBatch. It is compared with commitNum to trigger a
	 * flush. Every generator resets it to 0 at its end, so the next generator starts with an empty
	 * count.
	 */
	private int dealNum = 0;
	/**
	 * Last sequence number used in a serial. initSerialCount seeds it from the highest stored
	 * serial for deductDate, and createSerialNo increments it before each use, so numbers keep
	 * rising across every generator in one run.
	 */
	private int iSerialCount = 0;
	/**
	 * Running total of queued messages. It is never reset between generators, so each generator's
	 * "total" log line shows the count for the whole run so far, not for that message kind alone.
	 */
	private int icount = 0;
	/**
	 * Batch size for inserts, read in execute from property commitNum with 5 as the fallback. It
	 * must be set before any generator runs. With a value of 0 or less, every row is flushed as
	 * soon as it is queued, because dealNum >= commitNum then holds after each increment.
	 */
	private int commitNum = 0;

	public BatchCreateMsg(){}
	
	/**
	 * Runs the whole job. An exception from any step skips every later step, logs the error, sets
	 * unitStatus to 2 and still calls clearResource.
	 */
	public int execute(){
		try {
			// When init() returns "skip" in any letter case, the run ends with 1 before any
			// database change is made.
			String init = super.init();
			if(init.equalsIgnoreCase("skip")){
				return 1;
			}
			logger.info("开启用户登陆功能......");
			Statement st = connection.createStatement();
			// Sets login to '0' on every Ploan_Setup row; the log lines around this step describe
			// it as opening user login.
			st.execute("update Ploan_Setup set login='0' ");
			st.close();
			logger.info("用户登陆功能已开启！");
			//清空消息表中今日未成功的短信
			String deSql = new StringBuilder(" delete from Message_Info ")
			.append("where Inputdate = '").append(deductDate).append("' ")
			.append("and SucFlag <> '1' ")
			.toString();
			logger.info("清空 Message_Info:sql="+deSql);
			// Today's rows other than SucFlag '1' are deleted first, so a rerun regenerates only
			// messages not yet marked sent. The kept rows still make returnIsEx skip duplicates of
			// them.
			PreparedStatement pcd = connection.prepareStatement(deSql);
			pcd.execute();
			logger.info("清空Message_Info今日未成功数据完成 ");
			pcd.close();
			// This must follow the delete. The counter then resumes from the highest serial that
			// survived it, so new serials continue after the kept rows instead of colliding with
			// them.
			initSerialCount();
			// Read before the generators because each one compares dealNum against it.
			commitNum = this.getProperty("commitNum", 5);
			
			logger.info("生成还款提醒短信.....");
			// The generators run in this fixed order and share iSerialCount, icount and dealNum.
			// Each one leaves dealNum at 0 for the next.
			this.awokeDeduct();//还款提醒短信
			logger.info("生成还款提醒短信完成！");
			
			logger.info("生成还款成功提醒短信.....");
			this.awokeReturnSucceed();//生成还款成功提醒短信
			logger.info("生成还款成功提醒短信完成！");
			
			logger.info("生成欠款提醒短信.....");
			this.awokeOverDueBalance();//生成欠款提醒短信
			logger.info("生成欠款提醒短信完成！");
			
			logger.info("生成利率变更短信.....");
			this.awokeNewRate();
			logger.info("生成利率变更短信完成！");
			
			logger.info("生成全部提前还款不成功短信.....");
			allAheadDeductFalse();//生成全部提前还款不成功短信
			logger.info("生成全部提前还款不成功短信完成.....");
			
			logger.info("生成部分提前还款不成功短信.....");
			partAheadDeductFalse();//生成部分提前还款不成功短信
			logger.info("生成部分提前还款不成功短信完成.....");
			
			logger.info("生成全部提前还款成功短信.....");
			allAheadDeductSucceed();//生成全部提前还款成功短信
			logger.info("生成全部提前还款成功完成.....");
			
			logger.info("生成部分提前还款成功短信.....");
			partAheadDeductSucceed();//生成部分提前还款成功短信
			logger.info("生成部分提前还款成功完成.....");
			
			logger.info("生成贷款还款不成功（当期还款不成功首次提示）短信.....");
			awokeReturnFalse();//生成贷款还款不成功（当期还款不成功首次提示）短信
			logger.info("生成贷款还款不成功（当期还款不成功首次提示）短信完成.....");
			logger.info("生成提前还款提醒短信.....");
			awokeAheadDeduct();
			logger.info("生成提前还款提醒短信完成.....");
			
			logger.info("检查修改三天内发送失败短信状态.....");
			// Runs after every generator, once all new rows have been queued and flushed.
			updateMsgFalg();
			logger.info("检查修改三天内发送失败短信状态！");
			// 1 marks success; the catch block below sets 2.
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			// The error is logged and also printed. Batches already executed by earlier generators
			// are not undone in this block.
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	}

	/**
	 * Reads the largest SerialNo stored for deductDate and takes characters 9 to 16 as the last
	 * sequence number. Serials from createSerialNo are "B", the date part, then 8 digits, so this
	 * slice is the digit part only when the date part is 8 characters long. Example: a maximum
	 * ending in 00000042 seeds 42, and the next serial ends in 00000043.
	 */
	private void initSerialCount() throws SQLException{
	
		String sql = new StringBuilder(" select nvl(max(SerialNo),'') as SerialNo from Message_Info ")
			.append("where Inputdate = '").append(deductDate).append("' ")
			.toString();
		PreparedStatement pcd = connection.prepareStatement(sql);
		ResultSet rs = pcd.executeQuery();
		if (rs.next()) {
			// A null or empty maximum, as when no rows exist for deductDate, starts the counter at
			// 0, so the first serial ends in 00000001.
			if(rs.getString("SerialNo") == null || rs.getString("SerialNo").length() == 0){
				iSerialCount = 0;
			}else{
				// substring throws if the serial is shorter than 17 characters, and
				// Integer.valueOf throws if the slice holds any non-digit. Either exception aborts
				// execute with status 2.
				iSerialCount = Integer.valueOf(rs.getString("SerialNo").substring(9, 17));
			}
		}
		rs.close();
		pcd.close();
	}
	
	/**
	 * 提前还款提醒短信
	 */
	public void awokeAheadDeduct() throws Exception{
		// Re-read on every call with "5" as the fallback argument; parseInt throws on a
		// non-numeric value.
		preDays = Integer.parseInt(getProperty("preDays", "5"));//提前天数
		// The target date lies preDays days after deductDate. Only early repayments whose change
		// date equals it get a reminder.
		String preDate = DateTools.getRelativeDate(deductDate, "D", preDays);//提前天数后时点
		// This column order fixes the parameter positions used below: 1 SerialNo, 2 ModeNo, 3 and
		// 4 org, 5 and 6 customer, 7 MobileTelephone, 8 ExTime, 9 EndTime, 10 to 14 Attribute1 to
		// Attribute5, 15 inputDate, 16 SucFlag.
		PreparedStatement insert = connection.prepareStatement(
			" insert into Message_Info(SerialNo,ModeNo,OrgID,OrgName,CustomerID," +
			"  CustomerName,MobileTelephone,ExTime,EndTime,Attribute1," +
			"  Attribute2,Attribute3,Attribute4,Attribute5,inputDate," +
			"  SucFlag) values(?,?,?,?,?," +
			" ?,?,?,?,?," +
			" ?,?,?,?,?, " +
			" ?) ");
		//各模板是否已生成同样信息
		PreparedStatement pr = connection.prepareStatement(
			" select count(*) as i from Message_Info where Inputdate = ? and CustomerID = ? and ModeNo = ? and Attribute5=? ");
		// Joins each early-repayment change dated preDate to its loan, contract and customer rows
		// to fetch the amounts, both phones and the org name. preDate is written into the SQL text
		// rather than bound as a parameter.
		String sql = new StringBuilder(" select lca.changedate as ChangeDate,lca.aheadcorp as AheadCorp, lca.billkind as BillKind, ")
			.append("lca.corptype as CorpType, lca.poundage as PounDage, lca.calcpayinte as CalcPayinte,")
			.append("lca.farepayinte as FarePayinte, getsellerphone(bc.OperateUserID) as ManagerPhone,")
			.append("ii.mobiletelephone as CustomerPhone ,bc.customertype as CustomerType ,")
			.append("lb.putoutno as PutoutNo, lb.orgid as OrgId, getOrgName(lb.orgid) as OrgName, ")
			.append("lb.customerid as CustomerID,lb.CustomerName as CostomerName ")
			.append("from loan_change_ahead lca,loan_balance lb,business_contract bc,ind_info ii ")
			.append("where lca.putoutno = lb.putoutno and lb.contractserialno = bc.serialno ")
			.append("and ii.customerid = bc.customerid ")
			.append("and lca.changedate = '").append(preDate).append("'")
			.toString();
		System.out.println("提前还款提醒短信:"+sql);

		PreparedStatement deduct = connection.prepareStatement(sql);
		ResultSet rs = deduct.executeQuery();
		// One candidate message per change row. A row is queued only after passing the template
		// check and the empty-phone check.
		while(rs.next()){
			String customerName = DataConvert.toString(rs.getString("CostomerName"));			
			String managerPhone = DataConvert.toString(rs.getString("ManagerPhone"));		//客户经理电话
			String customerPhone = DataConvert.toString(rs.getString("CustomerPhone"));		//客户电话
			// getDouble yields 0 for SQL NULL, so missing amounts take part in the sums below as
			// 0.
			double aheadCorp = Double.valueOf(rs.getDouble("AheadCorp"));
			String billKind = DataConvert.toString(rs.getString("BillKind"));				//提前还款类型
			String corpType = DataConvert.toString(rs.getString("CorpType"));				//本金偿还方式
			double poundage = Double.valueOf(rs.getDouble("PounDage"));						//解约违约金
			double calcPayinte = Double.valueOf(rs.getDouble("CalcPayinte"));				//其中已计提利息
			double farePayinte = Double.valueOf(rs.getDouble("FarePayinte"));				//其中已确认费用
			String customerType = DataConvert.toString(rs.getString("CustomerType"));		//客户类型
			String customerId = DataConvert.toString(rs.getString("CustomerID"));			//客户号
			String orgId = DataConvert.toString(rs.getString("OrgID"));						//机构号
			String orgName = DataConvert.toString(rs.getString("OrgName"));					//机构名
			
			String phone = customerPhone;
			double pamount = 0;//扣款金额
			double actamount = 0;//实际扣款额
			String modeNo = "";
			
			
			// Template choice: billKind "10" (whole, per the comment) or any other value (part),
			// each split by whether farePayinte is non-zero, which gives four possible templates.
			if("10".equals(billKind))//全部
			{
				if(farePayinte != 0){
					modeNo = "YH_DK120529010";
				}else{
					modeNo = "YH_DK120529009";
				}
			}else{														//部分
				if(farePayinte != 0){
					modeNo = "YH_DK120529002";
				}else{
					modeNo = "YH_DK120529001";
				}
			}
			
			
			// CustomerType "05" sends to the manager's phone instead of the customer's. Every
			// generator here does the same swap except awokeAheadDeductFalse.
			if("05".equals(customerType))
			{//客户经理贷
				phone = managerPhone;
			}
			
			// With corpType "0", pamount is the early principal and actamount adds penalty,
			// accrued interest and fees, rounded to 2 places. Example: aheadCorp 10000, poundage
			// 50, calcPayinte 120 and farePayinte 30 give pamount 10000 and actamount 10200.
			if("0".equals(corpType))
			{//等额本金
				pamount = aheadCorp;
				actamount = NumberTools.round(aheadCorp + poundage + calcPayinte + farePayinte, 2);
			}
			else
			{//等额本息  也就是部分提前还款
				// With any other corpType, calcPayinte is subtracted from aheadCorp for pamount
				// and left out of actamount. The same example gives pamount 9880 and actamount
				// 10080.
				pamount = NumberTools.round(aheadCorp - calcPayinte, 2);
				actamount = NumberTools.round(aheadCorp + poundage + farePayinte, 2);
			}
			
			// The dedupe key here is farePayinte as a string, such as "30.0", which matches the
			// Attribute5 value set below. A customer therefore gets one message per template and
			// fee amount per deductDate, not one per loan.
			if(!this.returnIsEx(pr, customerId, modeNo, String.valueOf(farePayinte))){//是否存在
				continue;
			}
			//输出模板
			if("".equals(phone))//手机为空
			{
				continue;
			}
			// Each queued row takes the next serial. Rows skipped above take none, so serials stay
			// consecutive.
			insert.setString( 1,  createSerialNo());
			insert.setString( 2,  modeNo);
			insert.setString( 3,  orgId);
			insert.setString( 4,  orgName);
			insert.setString( 5,  customerId);
			insert.setString( 6,  customerName);
			insert.setString( 7,  phone);
			insert.setString( 8,  "");
			// EndTime carries the change date. Attribute1 to Attribute5 hold the total, principal,
			// penalty, interest and fees.
			insert.setString( 9,  rs.getString("ChangeDate"));
			insert.setString(10,  String.valueOf(actamount));	//还款金额
			insert.setString(11,  String.valueOf(pamount));
			insert.setString(12,  String.valueOf(poundage));
			insert.setString(13,  String.valueOf(calcPayinte));
			insert.setString(14,  String.valueOf(farePayinte));
			insert.setString(15,  deductDate);
			insert.setString(16,  "0");
			// addBatch only queues the row. Rows reach the database when dealNum reaches
			// commitNum. Example: with commitNum 5 and 12 rows, flushes happen after the 5th and
			// 10th rows, and the executeBatch after the loop sends the last 2.
			insert.addBatch();
			icount ++;
			dealNum++;
			
			if (dealNum >= commitNum) {
				insert.executeBatch();
				dealNum = 0;
				logger.info("已生成提前还款提醒短信"+icount+"条！");
			}
			
		}
		
		rs.close();
		// Sends the rows left over after the last full batch, before the statements are closed.
		insert.executeBatch();
		insert.close();
		deduct.close();
		pr.close();
		
		logger.info("总共生成提前还款提醒短信"+icount+"条！");
		// Reset so the next generator counts its own batch from 0.
		dealNum = 0;
	}
	
	
	/**
	 * 还款提醒短信
	 */
	
	public void awokeDeduct() throws Exception{
		// Same preDays read as in awokeAheadDeduct. This generator runs first in execute, so its
		// read sets the field for the run.
		preDays = Integer.parseInt(getProperty("preDays", "5"));//提前天数
		String preDate = DateTools.getRelativeDate(deductDate, "D", preDays);//提前天数后时点
		PreparedStatement insert = connection.prepareStatement(
				" insert into Message_Info(SerialNo,ModeNo,OrgID,OrgName,CustomerID," +
				"  CustomerName,MobileTelephone,ExTime,EndTime,Attribute1," +
				"  Attribute2,Attribute3,Attribute4,Attribute5,inputDate," +
				"  SucFlag) values(?,?,?,?,?," +
				" ?,?,?,?,?," +
				" ?,?,?,?,?, " +
				" ?) ");
		//各模板是否已生成同样信息
		PreparedStatement pr = connection.prepareStatement(
				" select count(*) as i from Message_Info where Inputdate = ? and CustomerID = ? and ModeNo = ? and Attribute5=? ");
		// Selects instalments due on preDate whose pre-deduct date is also preDate, for loans in
		// status 0, 1, 4 or 5. The amount is principal, interest, fine and fee summed in SQL. The
		// last two conditions drop business type 1150040 only at org 100110116, and drop type
		// 1150020 unless disDate is before deductDate.
		String sql = new StringBuilder(
				" select pd.PutOutNo,getOrgName(lb.orgid) as OrgName,lb.CustomerName,ii.MobileTelephone,lb.OrgID,lb.CustomerID,")
				.append("(pd.PayCorp + pd.PayInte + pd.PayFine+pd.PayFare) as sMonthpay,pd.paydate as DeductDate, ")
				.append("bc.customertype as CustomerType,getsellerphone(bc.OperateUserID) as ManagerPhone ")
				.append("from prededuct_data  pd,Loan_balance  lb,business_contract bc, Ind_Info ii ")
				.append("where pd.PutOutNo = lb.PutOutNo and lb.contractserialno = bc.serialno and ii.customerid = lb.customerid ")
				.append("and pd.paydate = '").append(preDate).append("' ")
				.append("and PreDeductDate = '").append(preDate).append("' ")
				.append("and lb.LoanStatus  in ('0','1','4','5') and ( lb.BusinessType <> '1150040' ")
				.append("or lb.OrgID <> '100110116' ) and (lb.BusinessType <> '1150020' ")
				.append("or lb.disDate < '").append(deductDate).append("') ")
				.toString();
				System.out.println("生成还款提醒短信:"+sql);
				PreparedStatement deduct = connection.prepareStatement(sql);
				ResultSet rs = deduct.executeQuery();
				while(rs.next()){
					
					// The dedupe key is the loan number, which is also stored in Attribute5, so a
					// customer gets at most one reminder per loan per deductDate. The check runs
					// before the phone is resolved.
					if(!this.returnIsEx(pr, rs.getString("CustomerID"), "YX_LS09072901", rs.getString("PutOutNo"))){//是否存在
						continue;
					}
					//输出模板
					String mt = DataConvert.toString(rs.getString("MobileTelephone"));
					// Same manager-phone swap as in awokeAheadDeduct. A phone that is empty after
					// conversion skips the row without using a serial.
					if("05".equals(DataConvert.toString(rs.getString("CustomerType"))))
					{//客户经理贷
						mt = DataConvert.toString(rs.getString("ManagerPhone"));
					}
					if("".equals(mt))//手机为空
					{
						continue;
					}
					insert.setString( 1,  createSerialNo());
					insert.setString( 2,  "YX_LS09072901");
					insert.setString( 3,  rs.getString("OrgID"));
					insert.setString( 4,  rs.getString("OrgName"));
					insert.setString( 5,  rs.getString("CustomerID"));
					insert.setString( 6,  rs.getString("CustomerName"));
					insert.setString( 7,  mt);
					insert.setString( 8,  "");
					insert.setString( 9,  "");
					// Attribute1 holds the instalment total and Attribute2 the due date.
					insert.setString(10,  rs.getString("sMonthpay"));//还款金额
					insert.setString(11,  rs.getString("DeductDate"));
					insert.setString(12,  "");
					insert.setString(13,  "");
					insert.setString(14,  rs.getString("PutOutNo"));
					insert.setString(15,  deductDate);
					insert.setString(16,  "0");
					insert.addBatch();
					icount ++;
					dealNum++;
					// Same batch rule: flush every commitNum queued rows, then send the remainder
					// after the loop.
					if (dealNum >= commitNum) {
						insert.executeBatch();
						dealNum = 0;
						logger.info("已生成提醒短信"+ icount+"条！");
					}
				}
				rs.close();
				insert.executeBatch();
				insert.close();
				deduct.close();
				pr.close();
				
				logger.info("总共生成提醒短信"+icount+"条！");
				dealNum = 0;
	}

	/**
	 * 还款成功提醒短信
	 */
	public void awokeReturnSucceed() throws Exception{
		
		// The insert and dedupe statements are prepared once per generator and reused for every
		// row. Each generator closes its own three statements after its final flush.
		PreparedStatement insert = connection.prepareStatement(
				" insert into Message_Info(SerialNo,ModeNo,OrgID,OrgName,CustomerID," +
				"  CustomerName,MobileTelephone,ExTime,EndTime,Attribute1," +
				"  Attribute2,Attribute3,Attribute4,Attribute5,inputDate," +
				"  SucFlag) values(?,?,?,?,?," +
				" ?,?,?,?,?," +
				" ?,?,?,?,?, " +
				" ?) ");
		//各模板是否已生成同样信息
		PreparedStatement pr = connection.prepareStatement(
				" select count(*) as i from Message_Info where Inputdate = ? and CustomerID = ? and ModeNo = ? and Attribute5=? ");
		// Picks loans with an attribute-4 deduction on deductDate that took the whole requested
		// amount (payamount equals actualamount). The sum of overdue balance and unpaid interest
		// and fines must be zero or less. Balance adds the normal, current, default and overdue
		// balances. The same business-type and org exclusions as in awokeDeduct apply.
		StringBuilder sb = new StringBuilder(" select (lb.normalbalance + lb.currentbalance + lb.defaultbalance + lb.overduebalance) as Balance, ")
				.append("  ab.actualamount as ActualDeduct,  lb.CustomerName,getorgname(lb.orgid) as OrgName,ii.MobileTelephone as Mobile,")
				.append("lb.CustomerID as CustomerID,  lb.OrgID as OrgID,lb.PutoutNo,bc.customertype as CustomerType,")
				.append("getsellerphone(bc.OperateUserID) as ManagerPhone ")
				.append(" from as400_pams_bak ab, loan_balance lb, Ind_Info ii,business_contract bc ")
				.append(" where ii.CustomerID = lb.CustomerID and lb.putoutno = ab.putoutno and ab.inputdate ='").append(deductDate).append("' ")
				.append("and lb.contractserialno = bc.serialno ")
				.append(" and (lb.Overduebalance+lb.payinnerinte+lb.payoutinte+lb.payinnerintefine+lb.payoutintefine+lb.payinte)<=0 ")
				.append(" and ab.amountattribute = '").append("4").append("'")
				.append(" and ab.payamount = ab.actualamount ")
				.append("and ( lb.BusinessType <> '1150040' or lb.OrgID <> '100110116' ) ")
				.append("and (lb.BusinessType <> '1150020' or lb.disDate < '").append(deductDate).append("')  ");
		String sql = sb.toString();
		System.out.println("生成还款成功提醒短信:"+sql);	
		PreparedStatement deduct = connection.prepareStatement(sql);
		ResultSet rs = deduct.executeQuery();
		while(rs.next()){
			// The dedupe key is the loan number, matching the value written to Attribute5.
			if(!this.returnIsEx(pr, rs.getString("CustomerID"), "YX_LS09072902", rs.getString("PutoutNo"))){//是否存在
				continue;
			}
			//输出模板
			String mt = DataConvert.toString(rs.getString("Mobile"));
			if("05".equals(DataConvert.toString(rs.getString("CustomerType"))))
			{//客户经理贷
				mt = DataConvert.toString(rs.getString("ManagerPhone"));
			}
			if("".equals(mt))//手机为空
			{
				continue;
			}
			insert.setString( 1,  createSerialNo());
			insert.setString( 2,  "YX_LS09072902");
			insert.setString( 3,  rs.getString("OrgID"));
			insert.setString( 4,  rs.getString("OrgName"));
			insert.setString( 5,  rs.getString("CustomerID"));
			insert.setString( 6,  rs.getString("CustomerName"));
			insert.setString( 7,  mt);
			insert.setString( 8,  "");
			insert.setString( 9,  "");
			// Attribute1 holds the remaining balance and Attribute2 the amount deducted today.
			insert.setString(10,  rs.getString("Balance"));
			insert.setString(11,  rs.getString("ActualDeduct"));
			insert.setString(12,  "");
			insert.setString(13,  "");
			insert.setString(14,  rs.getString("PutoutNo"));
			insert.setString(15,  deductDate);
			insert.setString(16,  "0");
			insert.addBatch();
			
			dealNum++;
			icount ++;
			// Same batch flush rule as the other generators.
			if (dealNum >= commitNum) {
				insert.executeBatch();
				dealNum = 0;
				logger.info("已生成足额扣款短信"+icount+"条！");
			}
		}
		
		rs.close();
		insert.executeBatch();
		insert.close();
		deduct.close();
		pr.close();
		
		logger.info("总共生成足额扣款短信"+icount+"条！");
		dealNum = 0;
	}
	
	/**
	 * 贷款还款不成功提醒短信
	 * @throws Exception 
	 */
	public void awokeReturnFalse() throws Exception{
		PreparedStatement insert = connection.prepareStatement(
				" insert into Message_Info(SerialNo,ModeNo,OrgID,OrgName,CustomerID," +
				"  CustomerName,MobileTelephone,ExTime,EndTime,Attribute1," +
				"  Attribute2,Attribute3,Attribute4,Attribute5,inputDate," +
				"  SucFlag) values(?,?,?,?,?," +
				" ?,?,?,?,?," +
				" ?,?,?,?,?, " +
				" ?) ");
		//各模板是否已生成同样信息
		PreparedStatement pr = connection.prepareStatement(
				" select count(*) as i from Message_Info where Inputdate = ? and CustomerID = ? and ModeNo = ? and Attribute5=? ");
		// Sums, per loan, the shortfall payamount minus actualamount over deductDate's deduction
		// rows, with NULL amounts as 0. Only loans with a positive shortfall are kept. Rows need a
		// deduction account, and the loan's last interest date must equal deductDate. Example:
		// rows of 500 asked and 200 taken, and 300 asked and 300 taken, give awokeBalance 300.
		StringBuilder sb = new StringBuilder(" select nvl(sum(nvl(ap.payamount,0) - nvl(ap.actualamount,0)),0) as awokeBalance,")
			.append("lb.CustomerName, ii.MobileTelephone as Mobile, ")
			.append("lb.CustomerID as CustomerID, lb.OrgID as OrgID, getorgname(lb.orgid) as OrgName, ")
			.append("lb.PutoutNo, bc.customertype as CustomerType,getsellerphone(bc.OperateUserID) as ManagerPhone ")
			.append(" from as400_pams_bak ap, loan_balance lb, ind_info ii,business_contract bc where ap.putoutno = lb.putoutno ")
			.append("and lb.contractserialno=bc.serialno and ii.customerid = lb.customerid ")
			.append(" and lb.lastintedate = ap.inputdate and ap.inputdate = '").append(deductDate).append("' ")
			.append("and ap.deductaccno is not null ")
			.append("group by lb.CustomerName,ii.MobileTelephone ,")
			.append(" lb.CustomerID,lb.OrgID, getorgname(lb.orgid),lb.PutoutNo,bc.customertype,getsellerphone(bc.OperateUserID) ")
			.append("having sum(nvl(ap.payamount,0) - nvl(ap.actualamount,0))>0");
		String sql = sb.toString();
		System.out.println("贷款还款不成功（当期还款不成功首次提示）:"+sql);
		PreparedStatement deduct = connection.prepareStatement(sql);
		ResultSet rs = deduct.executeQuery();
		while(rs.next()){
			// Keyed by loan number, like the other loan-level generators.
			if(!this.returnIsEx(pr, rs.getString("CustomerID"), "YH_DK120529005", rs.getString("PutoutNo"))){//是否存在
				continue;
			}
			//输出模板
			String mt = DataConvert.toString(rs.getString("Mobile"));
			if("05".equals(DataConvert.toString(rs.getString("CustomerType"))))
			{//客户经理贷
				mt = DataConvert.toString(rs.getString("ManagerPhone"));
			}
			if("".equals(mt))//手机为空
			{
				continue;
			}
			insert.setString( 1,  createSerialNo());
			insert.setString( 2,  "YH_DK120529005");
			insert.setString( 3,  rs.getString("OrgID"));
			insert.setString( 4,  rs.getString("OrgName"));
			insert.setString( 5,  rs.getString("CustomerID"));
			insert.setString( 6,  rs.getString("CustomerName"));
			insert.setString( 7,  mt);
			insert.setString( 8,  "");
			insert.setString( 9,  "");
			insert.setString(10,  "");
			insert.setString(11,  "");
			// The shortfall goes to Attribute3. The other amount-bearing kinds use Attribute1 or
			// Attribute2.
			insert.setString(12,  rs.getString("awokeBalance"));
			insert.setString(13,  "");
			insert.setString(14,  rs.getString("PutoutNo"));
			insert.setString(15,  deductDate);
			insert.setString(16,  "0");
			insert.addBatch();
			
			dealNum++;
			icount ++;
			if (dealNum >= commitNum) {
				insert.executeBatch();
				dealNum = 0;
				logger.info("已生成还款不成功（首次）短信"+icount+"条！");
			}
		}
		
		rs.close();
		insert.executeBatch();
		insert.close();
		deduct.close();
		pr.close();
		
		logger.info("总共生成还款不成功（首次）短信"+icount+"条！");
		dealNum = 0;
	}
	
	/**
	 * 贷款欠款提示（当期还款不成功非首次提示）
	 */
	public void awokeOverDueBalance() throws Exception{
		PreparedStatement insert = connection.prepareStatement(
				" insert into Message_Info(SerialNo,ModeNo,OrgID,OrgName,CustomerID," +
				"  CustomerName,MobileTelephone,ExTime,EndTime,Attribute1," +
				"  Attribute2,Attribute3,Attribute4,Attribute5,inputDate," +
				"  SucFlag) values(?,?,?,?,?," +
				" ?,?,?,?,?," +
				" ?,?,?,?,?, " +
				" ?) ");
		//各模板是否已生成同样信息
		PreparedStatement pr = connection.prepareStatement(
				" select count(*) as i from Message_Info where Inputdate = ? and CustomerID = ? and ModeNo = ? and Attribute5= ? ");
		// Two branches are combined with UNION ALL. RCPM loans find fees in fare_detail by loan
		// number; SWPM loans reach fare_detail through acct_fee_info. Outer joins keep loans
		// without fee rows, whose NULL fee sum becomes 0 through nvl. Balance is overdue
		// principal, interest and fines plus unpaid fees. Only loans with a positive overdue part
		// and OverDays of 1, 3 or 5 qualify. Example: overdue parts of 1000 and one fee of 80 with
		// 30 paid give 1050.
		String sql = new StringBuilder(" (select lb.PutOutNo,(lb.Overduebalance+lb.Payinnerinte+lb.PayOutInte+lb.PayInnerInteFine+lb.PayOutInteFine+ nvl(sum(fd.paymoney-fd.actualmoney),0)) as Balance, getOrgName(lb.Orgid) as OrgName,")
			.append("ii.MobileTelephone as MobileTel,lb.CustomerID as CustomerID,lb.CustomerName,lb.OrgID as OrgID,bc.customertype as CustomerType,getsellerphone(bc.OperateUserID) as ManagerPhone ")
			.append("from loan_balance lb,Ind_Info ii,loanBalance_relative lr,fare_detail fd,business_contract bc ").append(" where lb.CustomerID=ii.CustomerID and lb.PutOutNo = lr.PutOutNo ")
			.append("and lb.contractserialno = bc.serialno and lb.putoutno = fd.putoutno(+)  ")
			.append("and ( lb.BusinessType <> '1150040' or lb.OrgID <> '100110116' ) ")
			.append("and (lb.BusinessType <> '1150020' or lb.disDate < '").append(deductDate).append("') ")
			.append(" and (lb.Overduebalance+lb.Payinnerinte+lb.PayOutInte+lb.PayInnerInteFine+lb.PayOutInteFine)>0 and lr.OverDays in ('1','3','5') and lb.businesskind='RCPM'")
			.append(" group by lb.PutOutNo,lb.Orgid,ii.MobileTelephone,lb.CustomerID,lb.CustomerName,lb.OrgID,lb.Overduebalance + lb.Payinnerinte + lb.PayOutInte +lb.PayInnerInteFine + lb.PayOutInteFine,")
			.append(" bc.customertype ,getsellerphone(bc.OperateUserID))").append(" union all ")
			.append(" (select lb.PutOutNo,(lb.Overduebalance+lb.Payinnerinte+lb.PayOutInte+lb.PayInnerInteFine+lb.PayOutInteFine+ nvl(sum(fd.paymoney-fd.actualmoney),0)) as Balance,")
			.append(" getOrgName(lb.Orgid) as OrgName,ii.MobileTelephone as MobileTel,lb.CustomerID as CustomerID,lb.CustomerName,lb.OrgID as OrgID,bc.customertype as CustomerType,getsellerphone(bc.OperateUserID) as ManagerPhone")
			.append(" from loan_balance lb,Ind_Info ii,loanBalance_relative lr,fare_detail fd,acct_fee_info afi,business_contract bc ")
			.append(" where lb.CustomerID=ii.CustomerID and lb.PutOutNo = lr.PutOutNo and lb.contractserialno = bc.serialno and lb.putoutno = afi.objectno(+) and afi.serialno = fd.putoutno(+) ")
			.append(" and ( lb.BusinessType <> '1150040' or lb.OrgID <> '100110116' ) ")
			.append("and (lb.BusinessType <> '1150020' or lb.disDate < '").append(deductDate).append("') ")
			.append(" and (lb.Overduebalance+lb.Payinnerinte+lb.PayOutInte+lb.PayInnerInteFine+lb.PayOutInteFine)>0 and lr.OverDays in ('1','3','5') and lb.businesskind='SWPM'")
			.append(" group by lb.PutOutNo,lb.Orgid,ii.MobileTelephone,lb.CustomerID,lb.CustomerName,lb.OrgID,lb.Overduebalance + lb.Payinnerinte + lb.PayOutInte +lb.PayInnerInteFine + lb.PayOutInteFine,")
			.append(" bc.customertype ,getsellerphone(bc.OperateUserID))")
			.toString();
		System.out.println("贷款逾期提示（当期还款不成功非首次提示）:"+sql);
		PreparedStatement deduct = connection.prepareStatement(sql);
		ResultSet rs = deduct.executeQuery();
		while(rs.next()){
			// The dedupe key is the loan number. Because the two branches filter different
			// businesskind values, a loan comes from at most one of them.
			if(!this.returnIsEx(pr, rs.getString("CustomerID"), "YX_LS09072903", rs.getString("PutOutNo"))){//是否存在
				continue;
			}
			//输出模板
			String mt = DataConvert.toString(rs.getString("MobileTel"));
			if("05".equals(DataConvert.toString(rs.getString("CustomerType"))))
			{//客户经理贷
				mt = DataConvert.toString(rs.getString("ManagerPhone"));
			}
			if("".equals(mt))//手机为空
			{
				continue;
			}
			insert.setString( 1,  createSerialNo());
			insert.setString( 2,  "YX_LS09072903");
			insert.setString( 3,  rs.getString("OrgID"));
			insert.setString( 4,  rs.getString("OrgName"));
			insert.setString( 5,  rs.getString("CustomerID"));
			insert.setString( 6,  rs.getString("CustomerName"));
			insert.setString( 7,  mt);
			insert.setString( 8,  "");
			insert.setString( 9,  "");
			// Attribute1 carries the total owed, fees included.
			insert.setString(10,  rs.getString("Balance"));
			insert.setString(11,  "");
			insert.setString(12,  "");
			insert.setString(13,  "");
			insert.setString(14,  rs.getString("PutOutNo"));
			insert.setString(15,  deductDate);
			insert.setString(16,  "0");
			insert.addBatch();
			
			dealNum++;
			icount ++;
			if (dealNum >= commitNum) {
				insert.executeBatch();
				dealNum = 0;
				logger.info("已生成还款不成功（非首次）短信"+icount+"条！");
			}
		}
		
		rs.close();
		insert.executeBatch();
		insert.close();
		deduct.close();
		pr.close();
		
		logger.info("总共生成还款不成功（非首次）短信"+icount+"条！");
		dealNum = 0;
	}
	
	/**
	 * 利率调整短信提醒
	 * @throws Exception 
	 */
	public void awokeNewRate() throws Exception{
		// Same insert layout and dedupe statement as the other generators.
		PreparedStatement insert = connection.prepareStatement(
				" insert into Message_Info(SerialNo,ModeNo,OrgID,OrgName,CustomerID," +
				"  CustomerName,MobileTelephone,ExTime,EndTime,Attribute1," +
				"  Attribute2,Attribute3,Attribute4,Attribute5,inputDate," +
				"  SucFlag) values(?,?,?,?,?," +
				" ?,?,?,?,?," +
				" ?,?,?,?,?, " +
				" ?) ");
		//各模板是否已生成同样信息
		PreparedStatement pr = connection.prepareStatement(
				" select count(*) as i from Message_Info where Inputdate = ? and CustomerID = ? and ModeNo = ? and Attribute5 = ? ");
		// Finds executed-rate changes logged on lastDate with status '2' and a value that differs
		// from the old one, under the same business-type and org exclusions. The messages are
		// still stamped with deductDate as their inputDate.
		String sql = new StringBuilder(" select lb.PutOutNo,lb.orgid as OrgID,lb.CustomerName as CustomerName,lcl.newvalue as newRate")
			.append(",lcl.oldvalue,getOrgName(lb.Orgid) as OrgName")
			.append(", ii.mobiletelephone as MobileTel, ii.CustomerID,lb.orgid AS OrgID,bc.customertype as CustomerType,getsellerphone(bc.OperateUserID) as ManagerPhone ")
			.append("from loan_change_log lcl,loan_balance lb,Ind_Info ii,business_contract bc ")
			.append(" where lcl.objectno = lb.putoutno and lb.contractserialno=bc.serialno ").append("and lcl.colname='EXECUTERATE' ")
			.append("and lb.Customerid = ii.Customerid and lcl.changedate= '").append(lastDate).append("' ")
			.append("and lcl.status='2' and lcl.newvalue<>lcl.oldvalue ")
			.append("and ( lb.BusinessType <> '1150040' or lb.OrgID <> '100110116' ) ") 
			.append(" and (lb.BusinessType <> '1150020' or lb.disDate < '").append(deductDate).append("') ")
			.toString();
		PreparedStatement deduct = connection.prepareStatement(sql);
		
		ResultSet rs = deduct.executeQuery();
		while(rs.next()){

			// Keyed by loan number, so each loan gets at most one rate message per deductDate.
			if(!this.returnIsEx(pr, rs.getString("CustomerID"), "YX_LS09072904", rs.getString("PutOutNo"))){//是否存在
				continue;
			}
			//输出模板
			String mt = DataConvert.toString(rs.getString("MobileTel"));
			if("05".equals(DataConvert.toString(rs.getString("CustomerType"))))
			{//客户经理贷
				mt = DataConvert.toString(rs.getString("ManagerPhone"));
			}
			if("".equals(mt))//手机为空
			{
				continue;
			}
			insert.setString( 1 , createSerialNo());
			insert.setString( 2 , "YX_LS09072904");
			insert.setString( 3 ,  rs.getString("OrgID"));
			insert.setString( 4 ,  rs.getString("OrgName"));
			insert.setString( 5 ,  rs.getString("CustomerID"));
			insert.setString( 6 ,  rs.getString("CustomerName"));
			insert.setString( 7 ,  mt);
			insert.setString( 8 ,  "");
			insert.setString( 9 ,  "");
			// Attribute1 holds the new rate.
			insert.setString(10 ,  rs.getString("newRate"));
			insert.setString(11 ,  "");
			insert.setString(12 ,  "");
			insert.setString(13 ,  "");
			insert.setString(14 ,  rs.getString("PutOutNo"));
			insert.setString(15 ,  deductDate);
			insert.setString(16 ,  "0");
			insert.addBatch();
			icount++;
			dealNum++;
			if (dealNum >= commitNum) {
				insert.executeBatch();
				dealNum = 0;
				logger.info("已生成利率调整短信"+ icount+"条！");
			}
		}
		
		rs.close();
		insert.executeBatch();
		insert.close();
		deduct.close();
		pr.close();
		
		logger.info("总共生成利率调整短信"+icount+"条！");
		dealNum = 0;
	}
	
	/**
	 *生成提前还款不成功短信
	 */
	public void awokeAheadDeductFalse() throws Exception{
		PreparedStatement insert = connection.prepareStatement(
				" insert into Message_Info(SerialNo,ModeNo,OrgID,OrgName,CustomerID," +
				"  CustomerName,MobileTelephone,ExTime,EndTime,Attribute1," +
				"  Attribute2,Attribute3,Attribute4,Attribute5,inputDate," +
				"  SucFlag) values(?,?,?,?,?," +
				" ?,?,?,?,?," +
				" ?,?,?,?,?, " +
				" ?) ");
		//各模板是否已生成同样信息
		PreparedStatement pr = connection.prepareStatement(
				" select count(*) as i from Message_Info where Inputdate = ? and CustomerID = ? and ModeNo = ? and Attribute5 = ? ");
		// Selects distinct applicants whose change application is linked through loan_change to
		// any serial in Ahead_Deduct_Data. The query has no date filter, so the rows returned
		// depend on what that table holds when the method runs.
		PreparedStatement deduct = connection.prepareStatement(
				" select distinct CustomerID,CustomerName,InputOrgID,getOrgName(InputOrgID) as InputOrgName,ApprovePhone,ObjectNo from loan_changeapply " +
				" where changeserialno in " +
				" (select distinct Relativeserialno from loan_change " +
				" where changeserialno in " +
				" (select ChangeSerialno From Ahead_Deduct_Data) ) ");
		ResultSet rs = deduct.executeQuery();
		while(rs.next()){
			// Keyed by the application's ObjectNo, which is also written to Attribute5.
			if(!this.returnIsEx(pr, rs.getString("CustomerID"), "YH_LS10090703", rs.getString("ObjectNo"))){//是否存在
				continue;
			}

			//输出模板
			insert.setString( 1,  createSerialNo());
			insert.setString( 2,  "YH_LS10090703");
			insert.setString( 3,  rs.getString("InputOrgID"));
			insert.setString( 4,  rs.getString("InputOrgName"));
			insert.setString( 5,  rs.getString("CustomerID"));
			insert.setString( 6,  rs.getString("CustomerName"));
			// ApprovePhone is stored as returned, without the manager-phone swap or the
			// empty-phone skip that the other generators apply.
			insert.setString( 7,  rs.getString("ApprovePhone"));
			insert.setString( 8,  "");
			insert.setString( 9,  "");
			insert.setString(10,  "");
			insert.setString(11,  "");
			insert.setString(12,  "");
			insert.setString(13,  "");
			insert.setString(14,  rs.getString("ObjectNo"));
			insert.setString(15,  deductDate);
			insert.setString(16,  "0");
			insert.addBatch();
			icount ++;
			dealNum++;
			if (dealNum >= commitNum) {
				insert.executeBatch();
				dealNum = 0;
				logger.info("已生成提前还款不成功短信"+icount+"条！");
			}
		}
		
		rs.close();
		insert.executeBatch();
		insert.close();
		deduct.close();
		pr.close();
		
		logger.info("总共生成提前还款不成功短信"+icount+"条！");
		dealNum = 0;
	}
	
	/**
	 *生成全部提前还款不成功短信
	 */
	public void allAheadDeductFalse() throws Exception{
		PreparedStatement insert = connection.prepareStatement(
				" insert into Message_Info(SerialNo,ModeNo,OrgID,OrgName,CustomerID," +
				"  CustomerName,MobileTelephone,ExTime,EndTime,Attribute1," +
				"  Attribute2,Attribute3,Attribute4,Attribute5,inputDate," +
				"  SucFlag) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		//各模板是否已生成同样信息
		PreparedStatement pr = connection.prepareStatement(
				" select count(*) as i from Message_Info where Inputdate = ? and CustomerID = ? and ModeNo = ? and Attribute5 = ? ");
		// Matches deductions on deductDate with a same-day loan change of type 100 that set
		// BILLKIND to '10', where actualamount <= 0 means nothing was taken. The next three
		// methods use the same join and change only the BILLKIND value, the amount test and, in
		// partAheadDeductSucceed, an extra Balance column.
		StringBuilder sb = new StringBuilder(" select ab.inputdate,lb.orgid as OrgID,")
		.append("lb.customerid as CustomerID,lb.CustomerName as CustomerName,getOrgName(lb.Orgid) as OrgName,")
		.append("lb.putoutno as PutoutNo,ii.mobiletelephone as MobileTel, bc.customertype as CustomerType,getsellerphone(bc.OperateUserID) as ManagerPhone ")
		.append("from as400_pams_bak ab, loan_change lc, loan_balance lb, ind_info ii,business_contract bc ")
		.append("where ab.putoutno = lc.objectno and ab.putoutno = lb.putoutno and lb.contractserialno = bc.serialno and lb.customerid = ii.customerid ")
		.append("and lc.changedate = ab.inputdate ")
		.append("and ab.inputdate = '").append(deductDate).append("' ")
		.append(" and ab.actualamount <= 0 ")
		.append("and lc.changetype = '100' and upper(colname) = 'BILLKIND' and lc.newvalue = '10'");
		String sql = sb.toString();
		System.out.println("全部提前还款扣款不成功:"+sql);
		PreparedStatement deduct = connection.prepareStatement(sql);
		ResultSet rs = deduct.executeQuery();
		while(rs.next()){
			// Keyed by loan number. The actualamount test keeps this kind and the matching success
			// kind from applying to the same deduction row.
			if(!this.returnIsEx(pr, rs.getString("CustomerID"), "YH_DK120529011", rs.getString("PutoutNo"))){//是否存在
				continue;
			}
			//输出模板
			
			String mt = DataConvert.toString(rs.getString("MobileTel"));
			if("05".equals(DataConvert.toString(rs.getString("CustomerType"))))
			{//客户经理贷
				mt = DataConvert.toString(rs.getString("ManagerPhone"));
			}
			if("".equals(mt))//手机为空
			{
				continue;
			}
			insert.setString( 1,  createSerialNo());
			insert.setString( 2,  "YH_DK120529011");
			insert.setString( 3,  rs.getString("OrgID"));
			insert.setString( 4,  rs.getString("OrgName"));
			insert.setString( 5,  rs.getString("CustomerID"));
			insert.setString( 6,  rs.getString("CustomerName"));
			insert.setString( 7,  mt);
			insert.setString( 8,  "");
			insert.setString( 9,  "");
			insert.setString(10,  "");
			insert.setString(11,  "");
			insert.setString(12,  "");
			insert.setString(13,  "");
			// Only Attribute5, the loan number, is filled, because this template carries no
			// amounts.
			insert.setString(14,  rs.getString("PutoutNo"));
			insert.setString(15,  deductDate);
			insert.setString(16,  "0");
			insert.addBatch();
			icount ++;
			dealNum++;
			if (dealNum >= commitNum) {
				insert.executeBatch();
				dealNum = 0;
				logger.info("已生成全部提前还款扣款不成功短信"+icount+"条！");
			}
		}
		
		rs.close();
		insert.executeBatch();
		insert.close();
		deduct.close();
		pr.close();
		
		logger.info("总共生成全部提前还款扣款不成功短信"+icount+"条！");
		dealNum = 0;
	}
	
	/**
	 *生成部分提前还款不成功短信
	 * @throws Exception 
	 */
	public void partAheadDeductFalse() throws Exception{
		PreparedStatement insert = connection.prepareStatement(
				" insert into Message_Info(SerialNo,ModeNo,OrgID,OrgName,CustomerID," +
				"  CustomerName,MobileTelephone,ExTime,EndTime,Attribute1," +
				"  Attribute2,Attribute3,Attribute4,Attribute5,inputDate," +
				"  SucFlag) values(?,?,?,?,?," +
				" ?,?,?,?,?," +
				" ?,?,?,?,?, " +
				" ?) ");
		//各模板是否已生成同样信息
		PreparedStatement pr = connection.prepareStatement(
				" select count(*) as i from Message_Info where Inputdate = ? and CustomerID = ? and ModeNo = ? and Attribute5 = ? ");
		// Same join as allAheadDeductFalse, but with BILLKIND '11' and a deduction that took
		// nothing.
		StringBuilder sb = new StringBuilder(" select ab.inputdate,lb.orgid as OrgID,")
			.append("lb.customerid as CustomerID,lb.CustomerName as CustomerName,")
			.append("getOrgName(lb.Orgid) as OrgName,lb.putoutno as PutoutNo,")
			.append(" ii.mobiletelephone as MobileTel, bc.customertype as CustomerType,getsellerphone(bc.OperateUserID) as ManagerPhone ")
			.append("from as400_pams_bak ab, loan_change lc, loan_balance lb, ind_info ii,business_contract bc ")
			.append("where ab.putoutno = lc.objectno and ab.putoutno = lb.putoutno and lb.contractserialno = bc.serialno and lb.customerid = ii.customerid ")
			.append("and lc.changedate = ab.inputdate ")
			.append("and ab.inputdate = '").append(deductDate).append("' ")
			.append(" and ab.actualamount <= 0 ")
			.append("and lc.changetype = '100' and upper(colname) = 'BILLKIND' and lc.newvalue = '11'");
		String sql = sb.toString();
		System.out.println("部分提前还款扣款不成功:"+sql);
		PreparedStatement deduct = connection.prepareStatement(sql);
		ResultSet rs = deduct.executeQuery();
		while(rs.next()){
			// Keyed by loan number, like its sibling methods.
			if(!this.returnIsEx(pr, rs.getString("CustomerID"), "YH_DK120529003", rs.getString("PutoutNo"))){//是否存在
				continue;
			}
			//输出模板
			String mt = DataConvert.toString(rs.getString("MobileTel"));
			if("05".equals(DataConvert.toString(rs.getString("CustomerType"))))
			{//客户经理贷
				mt = DataConvert.toString(rs.getString("ManagerPhone"));
			}
			if("".equals(mt))//手机为空
			{
				continue;
			}
			insert.setString( 1 , createSerialNo());
			insert.setString( 2 , "YH_DK120529003");
			insert.setString( 3 ,  rs.getString("OrgID"));
			insert.setString( 4 ,  rs.getString("OrgName"));
			insert.setString( 5 ,  rs.getString("CustomerID"));
			insert.setString( 6 ,  rs.getString("CustomerName"));
			insert.setString( 7 ,  mt);
			insert.setString( 8 ,  "");
			insert.setString( 9 ,  "");
			insert.setString(10 ,  "");
			insert.setString(11 ,  "");
			insert.setString(12 ,  "");
			insert.setString(13 ,  "");
			insert.setString(14 ,  rs.getString("PutoutNo"));
			insert.setString(15 ,  deductDate);
			insert.setString(16 ,  "0");
			insert.addBatch();
			icount ++;
			dealNum++;
			if (dealNum >= commitNum) {
				insert.executeBatch();
				dealNum = 0;
				logger.info("已生成部分提前还款扣款不成功短信"+icount+"条！");
			}
		}
		
		rs.close();
		insert.executeBatch();
		insert.close();
		deduct.close();
		pr.close();
		
		logger.info("总共生成部分提前还款扣款不成功短信"+icount+"条！");
		dealNum = 0;
	}
	
	/**
	 *生成全部提前还款成功短信
     */
	public void allAheadDeductSucceed() throws Exception{
		PreparedStatement insert = connection.prepareStatement(
				" insert into Message_Info(SerialNo,ModeNo,OrgID,OrgName,CustomerID," +
				"  CustomerName,MobileTelephone,ExTime,EndTime,Attribute1," +
				"  Attribute2,Attribute3,Attribute4,Attribute5,inputDate," +
				"  SucFlag) values(?,?,?,?,?," +
				" ?,?,?,?,?," +
				" ?,?,?,?,?, " +
				" ?) ");
		//各模板是否已生成同样信息
		PreparedStatement pr = connection.prepareStatement(
				" select count(*) as i from Message_Info where Inputdate = ? and CustomerID = ? and ModeNo = ? and Attribute5=? ");
		// BILLKIND '10' with actualamount > 0 selects deductions that took money today. No amount
		// is stored in the message.
		StringBuilder sb = new StringBuilder(" select ab.inputdate,lb.orgid as OrgID,")
			.append("lb.customerid as CustomerID,lb.CustomerName as CustomerName,")
			.append("getOrgName(lb.Orgid) as OrgName,lb.putoutno as PutoutNo,")
			.append(" ii.mobiletelephone as MobileTel, bc.customertype as CustomerType,getsellerphone(bc.OperateUserID) as ManagerPhone ")
			.append("from as400_pams_bak ab, loan_change lc, loan_balance lb, ind_info ii,business_contract bc ")
			.append("where ab.putoutno = lc.objectno and ab.putoutno = lb.putoutno and lb.contractserialno = bc.serialno and lb.customerid = ii.customerid ")
			.append("and lc.changedate = ab.inputdate ")
			.append("and ab.inputdate = '").append(deductDate).append("' ")
			.append(" and ab.actualamount > 0 ")
			.append("and lc.changetype = '100' and upper(colname) = 'BILLKIND' and lc.newvalue = '10'");
		String sql = sb.toString();
		System.out.println("全部提前还款成功:"+sql);
		PreparedStatement deduct = connection.prepareStatement(sql);
		ResultSet rs = deduct.executeQuery();
		while(rs.next()){
			// The dedupe key is the loan number, matching the value stored in Attribute5.
			if(!this.returnIsEx(pr, rs.getString("CustomerID"), "YH_DK120529012", rs.getString("PutoutNo"))){//是否存在
				continue;
			}
			//输出模板
			String mt = DataConvert.toString(rs.getString("MobileTel"));
			if("05".equals(DataConvert.toString(rs.getString("CustomerType"))))
			{//客户经理贷
				mt = DataConvert.toString(rs.getString("ManagerPhone"));
			}
			if("".equals(mt))//手机为空
			{
				continue;
			}
			insert.setString( 1 , createSerialNo());
			insert.setString( 2 , "YH_DK120529012");
			insert.setString( 3 ,  rs.getString("OrgID"));
			insert.setString( 4 ,  rs.getString("OrgName"));
			insert.setString( 5 ,  rs.getString("CustomerID"));
			insert.setString( 6 ,  rs.getString("CustomerName"));
			insert.setString( 7 ,  mt);
			insert.setString( 8 ,  "");
			insert.setString( 9 ,  "");
			insert.setString(10 ,  "");
			insert.setString(11 ,  "");
			insert.setString(12 ,  "");
			insert.setString(13 ,  "");
			insert.setString(14 ,  rs.getString("PutoutNo"));
			insert.setString(15 ,  deductDate);
			insert.setString(16 ,  "0");
			insert.addBatch();
			icount ++;
			dealNum++;
			if (dealNum >= commitNum) {
				insert.executeBatch();
				dealNum = 0;
				logger.info("已生成全部提前还款成功短信"+icount+"条！");
			}
		}
		
		rs.close();
		insert.executeBatch();
		insert.close();
		deduct.close();
		pr.close();
		
		logger.info("总共生成全部提前还款成功短信"+icount+"条！");
		dealNum = 0;
	}
	
	/**
	 *生成部分提前还款成功短信
     */
	public void partAheadDeductSucceed() throws Exception{
		PreparedStatement insert = connection.prepareStatement(
				" insert into Message_Info(SerialNo,ModeNo,OrgID,OrgName,CustomerID," +
				"  CustomerName,MobileTelephone,ExTime,EndTime,Attribute1," +
				"  Attribute2,Attribute3,Attribute4,Attribute5,inputDate," +
				"  SucFlag) values(?,?,?,?,?," +
				" ?,?,?,?,?," +
				" ?,?,?,?,?, " +
				" ?) ");
		//各模板是否已生成同样信息
		PreparedStatement pr = connection.prepareStatement(
				" select count(*) as i from Message_Info where Inputdate = ? and CustomerID = ? and ModeNo = ? and Attribute5=? ");
		// BILLKIND '11' with actualamount > 0. This method also selects the remaining balance
		// across the normal, current, default and overdue buckets.
		StringBuilder sb = new StringBuilder(" select ab.inputdate,lb.orgid as OrgID,")
			.append("lb.customerid as CustomerID,lb.CustomerName as CustomerName,")
			.append("getOrgName(lb.Orgid) as OrgName,lb.putoutno as PutoutNo, ")
			.append("ii.mobiletelephone as MobileTel,")
			.append("(lb.normalbalance + lb.currentbalance + lb.defaultbalance + lb.overduebalance) as Balance, ")
			.append("bc.customertype as CustomerType,getsellerphone(bc.OperateUserID) as ManagerPhone ")
			.append("from as400_pams_bak ab, loan_change lc, loan_balance lb, ind_info ii,business_contract bc ")
			.append("where ab.putoutno = lc.objectno and ab.putoutno = lb.putoutno and lb.contractserialno = bc.serialno and lb.customerid = ii.customerid ")
			.append("and lc.changedate = ab.inputdate ")
			.append("and ab.inputdate = '").append(deductDate).append("' ")
			.append(" and ab.actualamount > 0 ")
			.append("and lc.changetype = '100' and upper(colname) = 'BILLKIND' and lc.newvalue = '11' ");
		String sql = sb.toString();
		System.out.println("部分提前还款成功:"+sql);
		PreparedStatement deduct = connection.prepareStatement(sql);
		ResultSet rs = deduct.executeQuery();
		while(rs.next()){
			// Keyed by loan number, like the other early-repayment kinds.
			if(!this.returnIsEx(pr, rs.getString("CustomerID"), "YH_DK120529004", rs.getString("PutoutNo"))){//是否存在
				continue;
			}
			//输出模板
			
			String mt = DataConvert.toString(rs.getString("MobileTel"));
			if("05".equals(DataConvert.toString(rs.getString("CustomerType"))))
			{//客户经理贷
				mt = DataConvert.toString(rs.getString("ManagerPhone"));
			}
			if("".equals(mt))//手机为空
			{
				continue;
			}
			insert.setString( 1,  createSerialNo());
			insert.setString( 2,  "YH_DK120529004");
			insert.setString( 3 ,  rs.getString("OrgID"));
			insert.setString( 4,  rs.getString("OrgName"));
			insert.setString( 5,  rs.getString("CustomerID"));
			insert.setString( 6,  rs.getString("CustomerName"));
			insert.setString( 7,  mt);
			insert.setString( 8,  "");
			insert.setString( 9,  "");
			// Attribute1 carries the balance left after today's deduction.
			insert.setString(10,  rs.getString("Balance"));
			insert.setString(11,  "");
			insert.setString(12,  "");
			insert.setString(13,  "");
			insert.setString(14,  rs.getString("PutoutNo"));
			insert.setString(15,  deductDate);
			insert.setString(16,  "0");
			insert.addBatch();
			
			dealNum++;
			icount ++;
			if (dealNum >= commitNum) {
				insert.executeBatch();
				dealNum = 0;
				logger.info("已生成部分提前还款成功短信"+icount+"条！");
			}
		}
		
		rs.close();
		insert.executeBatch();
		insert.close();
		deduct.close();
		pr.close();
		
		logger.info("总共生成部分提前还款成功短信"+icount+"条！");
		dealNum = 0;
	}
	
	/**
	 * 错误记录表
	 */
	public void errorRecord(String objectNo,String describe)
		throws SQLException, ParseException
	{
		// Fills one error row for a loan object with the job and task names and descriptions and
		// deductDate.
		BatchErrorRecord ber = new BatchErrorRecord();
		ber.setObjectNo(objectNo);
		ber.setObjectType("LoanBalance");// 对象类型 贷款余额表
		ber.setTargetName(getTarget().getName());// job名称
		ber.setTargetDescribe(getTarget().getDescribe());// job描述
		ber.setTaskName(getName());//该组件名称
		ber.setTaskDescribe(getDescribe());//该组件描述
		ber.setInputDate(this.deductDate);// 保存日期
		ber.setErrorDescribe(describe);// 错误描述
		// Saving runs on this unit's connection, and any SQLException or ParseException goes to
		// the caller.
		ber.errorRecord(connection);// 保存错误记录表
	}
	
	/**
	 * 生成流水号："B" + 日期 + 8位序号.
	 * 
	 * @return 流水号
	 * @throws Exception 
	 */
	private String createSerialNo() throws Exception{
		
		// Incremented before formatting, so after a seed of 0 the first serial ends in 00000001.
		iSerialCount++;
		String iDate = DateTools.getStringDate(this.nextDate);
		// Padded on the left with '0' to 8 places, so 43 becomes 00000043. initSerialCount relies
		// on this fixed width when it slices the digits back out.
		String iSerial = NumberTools.lPad(iSerialCount, 8, '0');
		StringBuilder serialNo = new StringBuilder("B");
		serialNo.append(iDate).append(iSerial);

		return serialNo.toString();
	}
	
	/**
	 * 修改3天内发送失败的 短信置成0
	 * @throws Exception 
	 */
	public void updateMsgFalg() throws Exception{
		String lastDate = this.lastDate;
		// tDate is two days before lastDate, and BETWEEN includes both ends, so three input dates
		// are covered. Example: if lastDate is the 10th, rows from the 8th to the 10th are
		// updated.
		String tDate = DateTools.getRelativeDate(lastDate, "D", -2);
		String upMsgSql = new StringBuilder().append("update message_info ")
		.append("set sucflag='0' ")
		.append("where inputdate between '")
		.append(tDate)
		.append("' and '").append(lastDate).append("' ")
		.append("and sucflag='2' ")
		.append("and mobiletelephone is not null ")
		.toString();
		logger.info(upMsgSql);
		// Turns SucFlag '2' back into '0' only for rows that have a phone.
		Statement st = connection.createStatement();
		// The affected-row count is logged so the number of messages reset can be checked.
		int i = st.executeUpdate(upMsgSql);
		logger.info("修改了"+i+"条");
		st.close();
	}
	
	/**
	 * @param pr 预编译语句
	 * @param customerid 客户号
	 * @param modeno 模板编号
	 * @param putOutNo 借据号
	 * @return 不存在相同记录时为true
	 * @throws SQLException
	 */
	private boolean returnIsEx(PreparedStatement pr,String customerid,
			String modeno,String putOutNo) throws SQLException{

		// This local icount shadows the field, so the check never changes the running message
		// total.
		int icount=0;
		// Binding order must match the query: deductDate, customer, template, then the Attribute5
		// key. Callers pass a loan or object number, except awokeAheadDeduct, which passes the fee
		// amount.
		pr.setString(1,deductDate);				//job运行日期
		pr.setString(2,customerid);				//客户号
		pr.setString(3,modeno);					//模板编号
		pr.setString(4,putOutNo);				//借据号
		ResultSet r = pr.executeQuery();
		// count(*) without GROUP BY returns exactly one row, so r.next() succeeds and icount takes
		// the match count.
		if(r.next()){
			icount = r.getInt("i");
		}
		r.close();
		// Any existing match returns false and makes the caller skip the row; a count of 0 returns
		// true and lets the row be queued.
		if(icount>0){
			return false;//如已存在
		}else{
			return true;//如没有
		}
		
	}
	
}
