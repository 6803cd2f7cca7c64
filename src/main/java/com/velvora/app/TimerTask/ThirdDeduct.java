/*
 * Runs a timed third-party collection job. runOTC reads the system deduction date and the ESB
 * channel settings into the instance fields, then calls InsertDecData, which walks each unpaid
 * installment due on or before that date whose loan is marked for third-party deduction on channel
 * ESB. For each installment it checks third_deduct for requests already sent that day and computes
 * the amount with Calculation from the line's deduction mode. It splits that amount by the bank's
 * single-deduction limit, sends each part through TradingInterface.collectionTrade and records the
 * attempt in third_deduct. Rows that cannot be sent or are rejected are collected into an HTML
 * table and mailed at the end; a runtime failure of the whole pass is mailed by runOTC. The
 * settings must be loaded before InsertDecData runs, because each request copies them from the
 * fields.
 */
package com.velvora.app.TimerTask;

import com.velvora.account.util.NumberTools;
import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.encrypt.tools.SerialNoTools;
import com.seldetia.external.interaction.TradingInterface;

import java.sql.Connection;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Timer job class. The four connection fields are instance state written by runOTC and read only
 * inside the send loop, so calling InsertDecData on a fresh instance builds requests with empty
 * settings.
 */
public class ThirdDeduct extends TimerOTC {
	// E收宝接口服务器IP
	private String sAcceptIP = "";
	// E收宝接口服务器端口
	private String sAcceptPort = "";
	// E收宝合作方标识
	private String sPartnerCode = "";
	// E收宝KEY值
	private String sKey = "";

	/**
	 * Returns an empty string on every path that completes. sMailAddress receives both the failure
	 * summary and the crash notice; xmlFilePath is not read here. Checked exceptions from
	 * InsertDecData are not caught and propagate after the finally block closes the database.
	 */
	@Override
	public String runOTC(String sMailAddress, String xmlFilePath) throws Exception {
		System.out.println("开始三方代扣开始：...........................");
		DataBase temp_data = new DataBase();
		Connection conn = temp_data.getConnection();
		Transaction sqlca = new Transaction(conn);
		// Each statement commits on its own; InsertDecData sets the same mode again before its
		// work.
		sqlca.conn.setAutoCommit(true);

		// The query compares paydate against this value as a quoted literal, and the value is
		// stored as BUSINESSDATE on every third_deduct row written in this run.
		String sCurdeductDate = sqlca.getString("select CurdeductDate from PLOAN_SETUP"); // 系统扣款指定的日期

		String sSql = "select Attribute1,Attribute2,Attribute3,Attribute4 from code_library where codeno = 'DeductConfig' and bankno = 'ESB' AND isinuse = '1'";
		ASResultSet rs2 = sqlca.getASResultSet(sSql);
		// If several DeductConfig rows are in use, the last one read wins; with none, the fields
		// keep their values, which start as empty strings.
		while(rs2.next()){
			sAcceptIP = DataConvert.toString(rs2.getString("Attribute1"));
			sAcceptPort = DataConvert.toString(rs2.getString("Attribute2"));
			sKey = DataConvert.toString(rs2.getString("Attribute3"));
			sPartnerCode = DataConvert.toString(rs2.getString("Attribute4"));
		}
		
		if(rs2!=null){rs2.close();}
		
		try {
			InsertDecData(sqlca, sCurdeductDate, sMailAddress);
		} catch (RuntimeException e) {
			HashMap<String, String> mail = new HashMap<String, String>();
			mail.put("Subject", "【E收宝平台代收异常提醒邮件】");
			mail.put("Description", "E收宝扣款异常"+e.getMessage());
			mail.put("ToAddress", sMailAddress.trim());// 邮件发送地址
			MailSender ms = new MailSender(mail);
			ms.mailSend();

			e.printStackTrace();
			temp_data.close();
		} finally {
			// On every exit the finally block clears the transaction's connection reference and
			// closes the database.
			sqlca.conn = null;
			temp_data.close();
		}

		logger.info("开始三方代扣结束：...........................");
		return "";
	}

	/**
	 * BOB is the alert mail recipient. The locals below are overwritten for each result row. The
	 * counters that carry history from third_deduct (isHaveRecord, dSuccessSum, dSplitTotalSum,
	 * SplitNum) are reset before each check query.
	 */
	public void InsertDecData(Transaction sqlca, String curdeductDate, String BOB) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		// Header and footer of the alert mail body. Rows collected in sb go between them, one
		// table row per skipped or rejected request, giving loan number, borrower, request serial,
		// repay bank and reason.
		String sMessage_deckFront = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><table width=\"1120\" border=\"1\"><tr><td width=\"140\">借据号</td><td width=\"140\">借款人</td><td width=\"140\">请求流水号</td><td width=\"140\">扣款卡行号</td><td width=\"560\">发送失败原因</td></tr>";
		String sMessage_deckBack = "</table></body></html>";

		StringBuffer sb = new StringBuffer("");

		String sSerialNo = "";
		String sCusomerName = "";
		String sPutOutNo = "";
		String sTerm = "";
		String sSTerm = "";
		String sPayDate = "";
		String sBillNo = "";
		String sRepayBankID = "";
		String sCertType = "";
		String sCertid = "";
		String sPhoneNo = "";
		String MortgageNos = "";
		String sOrganizationNo = "";
		String sBankCode = "";
		String sDeductAccNo = "";
		String sDeductFlag = "N";
		String sLimit_DeductSum = "";
		String sFlag = "";
		double dPaymentSum = 0;
		double dCorpSum = 0d;
		double dInterestSum = 0d;
		int lastindex = 0;
		int SplitNum = 0;
		String sDeductChannel = "";
		String sSplit = "N";// 默认不拆分
		String sLineId = "";// 合同编号
		String sField = "";
		String sFieldValue = "";
		int iSplitTotalNum = 0;
		String sListSN = "";// 扣款表流水号
		double dTradeAmount = 0;// 交易总金额
		double dDrawingFee = 0;// 资金占用费
		double dPayOutIntFine = 0; // 逾期罚息
		double dPayInnerIntFine = 0; // 复利
		double dDecerateFine = 0; // 减免罚推费
		double dBlockedUpCorpus = 0; // 冻结金额
		double dCompensation = 0; // 补偿金
		double dSuccessSum = 0;// 已成功扣款总额
		double dSplitTotalSum = 0;// 待拆分总金额
		int isHaveRecord = 0;// 是否存在扣款记录
		String sToaddress = BOB;
		String issend = "";
		String DeductType = "";
		String decDcStatus = "";// 减免罚息标志
		double decDcCorp = 0d;
		double decDcInte = 0d;
		double decdcOutFine = 0d;// 逾期罚息
		double decdcInnerFine = 0d;// 复利金额
		double FundCost = 0d;// 资金占用费
		String fundCostFlag = "N";// 是否计算资金占用费
		sqlca.conn.setAutoCommit(true);
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(0); // 设置浮点数的小数位最小位数
		nf.setMinimumIntegerDigits(8); // 设置浮点数的整数位最小位数
		String sFiancleKFTDeck_Info_Sql = "";
		// Each amount column is the scheduled figure minus the part already paid, so a partly paid
		// installment yields only its remainder. Rows are ordered by loan number and then term, so
		// a loan's earlier terms are sent first.
		sFiancleKFTDeck_Info_Sql = " select bp.customername, lb.commonflag, bp.oldserialno, getcertid(bp.customerid) as Certid, bp.deductaccno, bp.serialno, ls.sterm, bp.accountrepaybankid, lb.partnername, ls.paydate, lb.orgid,"
				+ " (ls.payoverduecorp - ls.actualoverduecorp) as Corp, (ls.payinte + ls.payinnerinte+ls.payoutinte - ls.actualinte -ls.actualinnerinte-ls.actualoutinte) as Inte, (ls.payoutintefine - ls.actualoutintefine) as OutFine,"
				+ " (ls.payinnerintefine - ls.actualinnerintefine) as InteFine, (ls.payamount1 - ls.actualpayamount1) as Amount, (ls.paymoney - ls.actualpaymoney) as Cost, ls.dcstatus,"
				+ " (ls.dcpaycorp - ls.dcactualcorp) as dcpaycorp, (ls.dcpayinte-ls.dcactualinte) as dcpayinte, (ls.dcpayoutfine-ls.dcactualoutfine) as dcpayoutfine, (ls.dcpayinnerfine-ls.dcactualinnerfine) as dcpayinnerfine,"
				+ " bp.authorizeddebitchannels, lb.lineid as LineId, (select ii.mobiletelephone from ind_info ii where ii.customerid = bp.customerid) as mobiletelephone from loanback_status ls, business_putout bp, loan_balance lb"
				+ " where ls.paydate <= '"
				+ curdeductDate
				+ "'"
				+ " and ls.payoffflag = '0'"
				+ " and bp.serialno = ls.putoutno"
				+ " and lb.putoutno = bp.serialno"
				+ " and lb.commonflag is null"
				+ " and lb.loanstatus in ('0', '1')"
				+ " and bp.authorizeddebitchannels = 'ESB'"
				+ " and bp.isthirddeduct = '1'"
				+ " order by bp.authorizeddebitchannels, bp.serialno, ls.sterm";
		logger.info("===================================================sql=" + sFiancleKFTDeck_Info_Sql);
		ASResultSet rs = sqlca.getASResultSet(sFiancleKFTDeck_Info_Sql);
		String mobileTelephone = null;
		String oldserialno = null;
		while (rs.next()) {
			sCusomerName = DataConvert.toString(rs.getString("customername"));// 借款人名称
			sFlag = DataConvert.toString(rs.getString("commonflag"));
			oldserialno = DataConvert.toString(rs.getString("oldserialno"));
			// An empty commonflag is stored as "0". The flag decides whether the drawing fee joins
			// the total, and it is written to ISHAVECOMPENSATORY.
			if("".equals(sFlag)){
				sFlag = "0";
			}
			sCertid = DataConvert.toString(rs.getString("Certid"));// 客户属性证件ID
			sDeductAccNo = DataConvert.toString(rs.getString("deductaccno"));// 扣款卡号
			sPutOutNo = DataConvert.toString(rs.getString("serialno"));// 客户借据号(BILLNO)
			sTerm = DataConvert.toString(rs.getString("sterm"));// 期次
			sRepayBankID = DataConvert.toString(rs.getString("accountrepaybankid"));// 还款银行号
			sPayDate = DataConvert.toString(rs.getString("paydate"));// 还款日
			sOrganizationNo = DataConvert.toString(rs.getString("orgid"));
			sLineId = DataConvert.toString(rs.getString("LineId"));
			dCorpSum = DataConvert.toDouble(rs.getString("Corp"));// 本金
			dInterestSum = DataConvert.toDouble(rs.getString("Inte"));// 利息(包括内、表内)
			dPayOutIntFine = DataConvert.toDouble(rs.getString("OutFine"));// 逾期罚息
			dPayInnerIntFine = DataConvert.toDouble(rs.getString("InteFine"));// 复利
			dDecerateFine = DataConvert.toDouble(rs.getString("Amount"));// 减免罚推费
			dDrawingFee = DataConvert.toDouble(rs.getString("Cost"));// 资金占用费
			decDcStatus = DataConvert.toString(rs.getString("dcstatus"));// 减免罚息标志
			decDcCorp = DataConvert.toDouble(rs.getString("dcpaycorp"));
			decDcInte = DataConvert.toDouble(rs.getString("dcpayinte"));
			decdcOutFine = DataConvert.toDouble(rs.getString("dcpayoutfine"));// 逾期罚息
			decdcInnerFine = DataConvert.toDouble(rs.getString("dcpayinnerfine"));// 复利金额
			
			sDeductChannel = DataConvert.toString(rs.getString("authorizeddebitchannels"));
			mobileTelephone = DataConvert.toString(rs.getString("mobiletelephone"));// 扣款手机号码

			logger.info("借据号=" + sPutOutNo + ";期次=" + sTerm + "还款日=" + sPayDate + "===============================");

			String sbillnos = "";
			
			// 扣款前校验此流水号是否已经扣款成功过或者扣款表里是否重复记录
			isHaveRecord = 0;
			// The reset keeps a loan with no sent rows from inheriting the previous row's figures.
			dSuccessSum = 0;
			dSplitTotalSum = 0;
			SplitNum = 0;
			// Counts today's requests for this loan and term that are marked sent, with their
			// summed amount, the split total they were cut from and the highest split number. If
			// there are several groups, only the last group's figures survive the loop.
			ASResultSet rsCheck = sqlca
					.getASResultSet("select count(*) as isHaveRecord,sum(atm) as SuccessSum,splittotalsum,max(SplitNum) as HisSplitNum from third_deduct td where td.putoutno = '"
							+ sPutOutNo
							+ "' and td.businessdate = '"
							+ curdeductDate
							+ "' and td.sterm = '"
							+ sTerm
							+ "' and issend = '1' group by issplit,splittotalsum");
			while (rsCheck.next()) {
				isHaveRecord = DataConvert.toInt(rsCheck.getString("isHaveRecord"));
				dSuccessSum = DataConvert.toDouble(rsCheck.getString("SuccessSum"));
				dSplitTotalSum = DataConvert.toDouble(rsCheck.getString("splittotalsum"));
				SplitNum = DataConvert.toInt(rsCheck.getString("HisSplitNum"));// 历史最大拆分序号
			}
			if (rsCheck != null) rsCheck.close();// 关闭结果集
			// Skips the installment once the sent parts add up to the recorded split total,
			// compared with exact double equality. Example: 12000 sent as 5000, 5000 and 2000
			// gives SuccessSum 12000, equal to splittotalsum 12000, so nothing is resent.
			if(isHaveRecord > 0 && dSuccessSum == dSplitTotalSum){// 扣款成功的金额总额和分笔表数据总额想等那么跳过这次循环（没有多余的金额），否则循环
				continue;
			}
			// 指定合同只处理还款日为当前扣款日的借据
			String Setupdate = DataConvert.toString(sqlca.getString("select curdeductdate from ploan_setup"));
			if(!Setupdate.equals(sPayDate) && "RL20151210000001".equals(sLineId)){
				continue;
			}

			// Maps the repay bank to the code the channel expects. The same code selects the
			// per-bank limit and the PAB failure branch below.
			String sPABank_Code = DataConvert.toString(sqlca.getString("select bi.pabankcode from bank_info bi where bi.bankno='"
					+ sRepayBankID + "'"));

			// 解析扣款类型
			DeductType = DataConvert.toString(sqlca.getString("select DEDUCTMODE  from FiancleKFTDec_Info  where   lineid='"+sLineId+"'  and  orgid  like   '%" + sOrganizationNo + "%'")).trim();
			// Either missing value adds a failure row to the mail and moves to the next
			// installment without writing to third_deduct.
			if ("".equals(sPABank_Code)) {
				sb.append("<tr><td width=\"140\">" + sPutOutNo + "</td><td width=\"140\">" + sCusomerName
						+ "</td><td width=\"140\">" + sListSN + "</td><td width=\"140\">" + sRepayBankID
						+ "</td><td width=\"560\">" + "没有映射成E收宝提供的行号标识。" + "</td></tr>");// 没有E收宝卡行号不发送
				continue;
			} else if("".equals(DeductType)){
				sb.append("<tr><td width=\"140\">" + sPutOutNo + "</td><td width=\"140\">" + sCusomerName
						+ "</td><td width=\"140\">" + sListSN + "</td><td width=\"140\">" + sRepayBankID
						+ "</td><td width=\"560\">" + "该笔借据没有配置扣款策略!" + "</td></tr>");// 没有这个扣款类型不发送扣款请求
				continue;
			}
			

			// 计算拆分金额
			HashMap map1 = null;
			// 根据借贷还是往来判断总额是否包含资金占用费(包含)
			if ("1".equals(sFlag)) {
				map1 = Calculation(DeductType, dCorpSum, dInterestSum, dPayOutIntFine, dPayInnerIntFine, dDecerateFine,
						decDcCorp, decDcInte, decdcOutFine, decdcInnerFine);
				dTradeAmount = NumberTools.round((Double) map1.get("TotalAmount") + dDrawingFee, 2);
				// 使用老借据的扣款卡号
				sDeductAccNo = DataConvert.toString(sqlca.getString("select bp.deductaccno from business_putout bp where bp.serialno ='"+oldserialno+"'"));
				System.out.println("扣款总额含资金占用费================================" + dTradeAmount
						+ "==============================================");
			} else {
				map1 = Calculation(DeductType, dCorpSum, dInterestSum, dPayOutIntFine, dPayInnerIntFine, dDecerateFine,
						decDcCorp, decDcInte, decdcOutFine, decdcInnerFine);
				dTradeAmount = NumberTools.round((Double) map1.get("TotalAmount"), 2);
				System.out.println("扣款总额不含资金占用费================================" + dTradeAmount
						+ "==============================================");
			}
			// A zero total sends nothing and writes no record. Example: mode 3 (fines only) when
			// both fines are 0.
			if (dTradeAmount == 0) {
				continue;
			} else {
				// 查询该行号的单笔扣款上限
				sLimit_DeductSum = sqlca
						.getString("select attribute1 from code_library where codeno = 'DeductLimit' and isinuse = '1' and itemdescribe = '"
								+ sPABank_Code + "' and bankno = 'ESB'");
			}
			double dLimit_DeductSum = DataConvert.toDouble(sLimit_DeductSum);

			// 判断扣款金额是否大于扣款上限金额，如果大于就拆分，否则不拆分
			if (dTradeAmount > dLimit_DeductSum && dLimit_DeductSum > 0) {
				sSplit = "Y";
				iSplitTotalNum = (int) Math.ceil(dTradeAmount / dLimit_DeductSum);// 设置拆分总笔数
			} else {
				iSplitTotalNum = 1;// (不需拆分总笔数为1)
				sSplit = "N";
				dLimit_DeductSum = dTradeAmount;// 如果不需要拆分则扣款上限等同扣款总额
			}

			// 如果已经拆分笔数和待拆分的总笔数相等则不再拆分
			if (isHaveRecord == iSplitTotalNum) {
				continue;
			}

			// 设置所有拆分笔数总值、已存在拆分总额、已拆分笔数
			if (isHaveRecord == 0) { // 没有拆分过（第一次拆分）
				dSplitTotalSum = dTradeAmount;// 扣款总额
				SplitNum = 1;
				System.out.println("今日" + curdeductDate + "第一次拆分额================================" + dSplitTotalSum + "==============================================");
			} else { // 已经拆分过
						// 如果扣款时的待拆分总额和历史待拆分总修改不一致那么提示信息
				if (dTradeAmount != dSplitTotalSum) {
					sb.append("<tr><td width=\"140\">" + sPutOutNo + "</td><td width=\"140\">" + sCusomerName
							+ "</td><td width=\"140\">" + sListSN + "</td><td width=\"140\">" + sRepayBankID
							+ "</td><td width=\"560\">" + "再次拆分总金额和历史拆分总金额不一致!" + "</td></tr>");
					continue;
				} else {// 重新拆分余额（已经拆分过一部分）
					dSplitTotalSum = dTradeAmount;// 重新赋值修改初始拆分
					dTradeAmount = dTradeAmount - dSuccessSum;// （总额）-（已存在拆分总额）
					SplitNum += 1;
					System.out.println("今日" + curdeductDate + "重新拆分余额================================" + dTradeAmount + "==============================================");
				}
			}

			// This channel test repeats the SQL filter on authorizeddebitchannels.
			if ("ESB".equals(sDeductChannel)) {
				// Each pass sends one part and then subtracts the full limit from the remainder,
				// so the loop ends once the remainder reaches zero or goes negative. Example:
				// remainder 7000, limit 5000: send 5000, leaving 2000; send 2000; 2000 - 5000 is
				// negative, so the loop stops. Without a split the limit equals the total, so a
				// single pass leaves exactly 0.
				do {
					// 剩余金额四舍五入到两位小数
					dTradeAmount = NumberTools.round(dTradeAmount, 2);
					// 剩余金额小于扣款上限时扣剩余金额，否则按扣款上限扣款
					boolean bLastPart = dTradeAmount < dLimit_DeductSum;
					// A remainder equal to the limit is sent as the limit, which is the same
					// amount.
					double dOccrAmt = bLastPart ? dTradeAmount : dLimit_DeductSum;
					String sOpenBank = sPABank_Code;

					Date dt = new java.util.Date();
					SimpleDateFormat sm = new SimpleDateFormat("yyyyMMddHHmmssSSS");
					// The 17-character stamp splits into yyyyMMdd for the request date and
					// HHmmssSSS (time with milliseconds) for the request time.
					String sDate = sm.format(dt);
					String sRequest_Date = sDate.substring(0, 8);
					String sRequest_Timestamp = sDate.substring(8, 17);
					// A new request serial for each part. It goes into the request, the
					// third_deduct row and any mail row, so each part can be matched to its
					// record.
					String sRequest_Serial = SerialNoTools.getTradeSerialNo("2051");
					// Request sent to collectionTrade: transaction code, customer identity,
					// account, amount, and the partner code, key, server address and port taken
					// from the fields set in runOTC.
					HashMap mapHash = new HashMap();
					mapHash.put("TRAN_CODE", "1002043002");// 交易代码
					mapHash.put("PARTNER_CODE", sPartnerCode);// 合作方标识
					mapHash.put("REQUEST_DATE", sRequest_Date);// 请求日期
					mapHash.put("REQUEST_TIMESTAMP", sRequest_Timestamp);// 请求时分秒
					mapHash.put("REQUEST_SERIAL", sRequest_Serial);// 请求流水号
					mapHash.put("PRODUCT_CODE", "P001");
					mapHash.put("BANK_ACNT", sDeductAccNo);
					mapHash.put("CUST_NAME", sCusomerName);// 客户姓名
					mapHash.put("OPEN_BANK", sOpenBank);
					mapHash.put("CARD_CVV2", "");
					mapHash.put("CARD_VALID", "");
					mapHash.put("DSF_FLAG", "1");// 代收标识
					mapHash.put("IDENT_TYPE", "1");// 证件类型
					mapHash.put("IDENT_NO", sCertid);// 客户证件ID
					mapHash.put("MOBILE_TELNO", mobileTelephone);// 手机号码
					mapHash.put("CURR_CODE", "RMB");// 币种
					mapHash.put("OCCR_AMT", dOccrAmt);// 金额
					mapHash.put("BUSI_ACNT", sPutOutNo);// 业务流水号
					mapHash.put("BILL_TYPE", "");
					mapHash.put("BILL_NO", "");
					mapHash.put("BILL_PERIOD", "");
					mapHash.put("REMARK", "");
					mapHash.put("SEC_TRADER_CODE", "");
					mapHash.put("SEC_TRADER_NAME", "");
					mapHash.put("RESV", "");
					mapHash.put("KEY", sKey);
					mapHash.put("AcceptIP", sAcceptIP);
					mapHash.put("AcceptPort", sAcceptPort);
					String certtype = "1";
					// 获取主键
					String sPKValue = DBFunction.getSerialNo("THIRD_DEDUCT", "SERIALNO", "RL",null);
					try {
						/** 扣款 */
						Map map2 = TradingInterface.collectionTrade(mapHash);
						// Result code 1029 writes the row with ISSEND '1', which the check query
						// above counts on later runs.
						if ("1029".equals(map2.get("RESULT_CODE"))) {
							// 指令受理成功，插入扣款记录表
							sqlca.executeSQL("insert into third_deduct (SERIALNO, TRADECODE, REQUESTDATE, REQUESTTIME, REQUESTSERIALNO, PRODUCTCODE, BANKACCOUNT, BANKACCOUNTNAME, OPENBANKNO, TRADETYPE, CERTID, CERTTYPE, MOBILETELEPHONE, CURRENCY, ATM,PARTNERNAME, PAYDATE,STERM,ORGID, CORP, INTE, OUTFINE, INTEFINE, AMOUNT, ISSPLIT, SPLITTOTALNUM, SPLITNUM, ISSEND, ISQUERYRESULT, QUERYFLAG, DEDUCTFLAG, DEDUCT_CHANNEL, DEDUCT_RESULT, DEDUCT_TYPE, PUTOUTNO,DCSTATUS,DCPAYCORP,DCPAYINTE,DCPAYOUTFINE,DCPAYINNERFINE,SPLITTOTALSUM,FUNDCOST,ISHAVECOMPENSATORY,BUSINESSDATE) values ('"
									+ sPKValue
									+ "','1002043002','"
									+ sRequest_Date
									+ "','"
									+ sRequest_Timestamp
									+ "','"
									+ sRequest_Serial
									+ "','P001','"
									+ sDeductAccNo
									+ "','"
									+ sCusomerName
									+ "','"
									+ sRepayBankID
									+ "','1','"
									+ sCertid
									+ "','"
									+ certtype
									+ "','"
									+ mobileTelephone
									+ "','RMB',"
									+ dOccrAmt
									+ ",'"
									+ sLineId
									+ "','"
									+ sPayDate
									+ "','"
									+ sTerm
									+ "','"
									+ sOrganizationNo
									+ "',"
									+ dCorpSum
									+ ","
									+ dInterestSum
									+ ","
									+ dPayOutIntFine
									+ ","
									+ dPayInnerIntFine
									+ ","
									+ dDecerateFine
									+ ", '"
									+ sSplit
									+ "',"
									+ iSplitTotalNum
									+ ",'"
									+ SplitNum
									+ "', '1', '', '', '','"
									+ sDeductChannel
									+ "','','Signle', '"
									+ sPutOutNo
									+ "','"
									+ decDcStatus
									+ "',"
									+ decDcCorp
									+ ","
									+ decDcInte
									+ ","
									+ decdcOutFine
									+ ","
									+ decdcInnerFine
									+ ","
									+ dSplitTotalSum
									+ ","
									+ dDrawingFee
									+ ",'"
									+ sFlag
									+ "','" + curdeductDate + "')");
						} else {
							// Any other result code is added to the mail with the channel's
							// message and recorded with ISSEND '0', so the check query does not
							// count it as sent.
							sb.append("<tr><td width=\"140\">" + sPutOutNo + "</td><td width=\"140\">" + sCusomerName
									+ "</td><td width=\"140\">" + sRequest_Serial + "</td><td width=\"140\">" + sRepayBankID
									+ "</td><td width=\"560\">" + map2.get("RESULT_MESSAGE") + "</td></tr>");
							// PAB行号受理失败时记录失败原因
							if("PAB".equals(sPABank_Code)){
								sqlca.executeSQL("insert into third_deduct (SERIALNO, TRADECODE, REQUESTDATE, REQUESTTIME, REQUESTSERIALNO, PRODUCTCODE, BANKACCOUNT, BANKACCOUNTNAME, OPENBANKNO, TRADETYPE, CERTID, CERTTYPE, MOBILETELEPHONE, CURRENCY, ATM,PARTNERNAME, PAYDATE,STERM,ORGID, CORP, INTE, OUTFINE, INTEFINE, AMOUNT, ISSPLIT, SPLITTOTALNUM, SPLITNUM, ISSEND, ISQUERYRESULT, QUERYFLAG, DEDUCTFLAG, DEDUCT_CHANNEL, DEDUCT_RESULT, DEDUCT_TYPE, PUTOUTNO,DCSTATUS,DCPAYCORP,DCPAYINTE,DCPAYOUTFINE,DCPAYINNERFINE,SPLITTOTALSUM,FUNDCOST,ISHAVECOMPENSATORY,BUSINESSDATE) values ('"
																+ sPKValue
																+ "','1002043002','"
																+ sRequest_Date
																+ "','"
																+ sRequest_Timestamp
																+ "','"
																+ sRequest_Serial
																+ "','P001','"
																+ sDeductAccNo
																+ "','"
																+ sCusomerName
																+ "','"
																+ sRepayBankID
																+ "','1','"
																+ sCertid
																+ "','"
																+ certtype
																+ "','"
																+ mobileTelephone
																+ "','RMB',"
																+ dOccrAmt
																+ ",'"
																+ sLineId
																+ "','"
																+ sPayDate
																+ "','"
																+ sTerm
																+ "','"
																+ sOrganizationNo
																+ "',"
																+ dCorpSum
																+ ","
																+ dInterestSum
																+ ","
																+ dPayOutIntFine
																+ ","
																+ dPayInnerIntFine
																+ ","
																+ dDecerateFine
																+ ", '"
																+ sSplit
																+ "',"
																+ iSplitTotalNum
																+ ",'"
																+ SplitNum
																+ "', '0', '1', '', '0','"
																+ sDeductChannel
																+ "','"
																+ String.valueOf(map2.get("RESULT_MESSAGE")).replace("'", "''")
																+ "','Signle', '"
																+ sPutOutNo
																+ "','"
																+ decDcStatus
																+ "',"
																+ decDcCorp
																+ ","
																+ decDcInte
																+ ","
																+ decdcOutFine
																+ ","
																+ decdcInnerFine
																+ ","
																+ dSplitTotalSum
																+ ","
																+ dDrawingFee
																+ ",'"
																+ sFlag
																+ "','"
																+ curdeductDate + "')");
							}else{
								// Other banks record the rejected part with ISSEND '0' and blank
								// result fields.
								sqlca.executeSQL("insert into third_deduct (SERIALNO, TRADECODE, REQUESTDATE, REQUESTTIME, REQUESTSERIALNO, PRODUCTCODE, BANKACCOUNT, BANKACCOUNTNAME, OPENBANKNO, TRADETYPE, CERTID, CERTTYPE, MOBILETELEPHONE, CURRENCY, ATM,PARTNERNAME, PAYDATE,STERM,ORGID, CORP, INTE, OUTFINE, INTEFINE, AMOUNT, ISSPLIT, SPLITTOTALNUM, SPLITNUM, ISSEND, ISQUERYRESULT, QUERYFLAG, DEDUCTFLAG, DEDUCT_CHANNEL, DEDUCT_RESULT, DEDUCT_TYPE, PUTOUTNO,DCSTATUS,DCPAYCORP,DCPAYINTE,DCPAYOUTFINE,DCPAYINNERFINE,SPLITTOTALSUM,FUNDCOST,ISHAVECOMPENSATORY,BUSINESSDATE) values ('"
																+ sPKValue
																+ "','1002043002','"
																+ sRequest_Date
																+ "','"
																+ sRequest_Timestamp
																+ "','"
																+ sRequest_Serial
																+ "','P001','"
																+ sDeductAccNo
																+ "','"
																+ sCusomerName
																+ "','"
																+ sRepayBankID
																+ "','1','"
																+ sCertid
																+ "','"
																+ certtype
																+ "','"
																+ mobileTelephone
																+ "','RMB',"
																+ dOccrAmt
																+ ",'"
																+ sLineId
																+ "','"
																+ sPayDate
																+ "','"
																+ sTerm
																+ "','"
																+ sOrganizationNo
																+ "',"
																+ dCorpSum
																+ ","
																+ dInterestSum
																+ ","
																+ dPayOutIntFine
																+ ","
																+ dPayInnerIntFine
																+ ","
																+ dDecerateFine
																+ ", '"
																+ sSplit
																+ "',"
																+ iSplitTotalNum
																+ ",'"
																+ SplitNum
																+ "', '0', '', '', '','"
																+ sDeductChannel
																+ "','','Signle', '"
																+ sPutOutNo
																+ "','"
																+ decDcStatus
																+ "',"
																+ decDcCorp
																+ ","
																+ decDcInte
																+ ","
																+ decdcOutFine
																+ ","
																+ decdcInnerFine
																+ ","
																+ dSplitTotalSum
																+ ","
																+ dDrawingFee
																+ ",'"
																+ sFlag
																+ "','"
																+ curdeductDate + "')");
							}
						}
					} catch (RuntimeException e) {
						// A runtime exception from the call is recorded with ISSEND '1', the same
						// as an accepted request. The check query therefore counts this part as
						// sent and later runs do not resend it. Nothing is added to the mail.
						sqlca.executeSQL("insert into third_deduct (SERIALNO, TRADECODE, REQUESTDATE, REQUESTTIME, REQUESTSERIALNO, PRODUCTCODE, BANKACCOUNT, BANKACCOUNTNAME, OPENBANKNO, TRADETYPE, CERTID, CERTTYPE, MOBILETELEPHONE, CURRENCY, ATM,PARTNERNAME, PAYDATE,STERM,ORGID, CORP, INTE, OUTFINE, INTEFINE, AMOUNT, ISSPLIT, SPLITTOTALNUM, SPLITNUM, ISSEND, ISQUERYRESULT, QUERYFLAG, DEDUCTFLAG, DEDUCT_CHANNEL, DEDUCT_RESULT, DEDUCT_TYPE, PUTOUTNO,DCSTATUS,DCPAYCORP,DCPAYINTE,DCPAYOUTFINE,DCPAYINNERFINE,SPLITTOTALSUM,FUNDCOST,ISHAVECOMPENSATORY,BUSINESSDATE) values ('"
												+ sPKValue
												+ "','1002043002','"
												+ sRequest_Date
												+ "','"
												+ sRequest_Timestamp
												+ "','"
												+ sRequest_Serial
												+ "','P001','"
												+ sDeductAccNo
												+ "','"
												+ sCusomerName
												+ "','"
												+ sRepayBankID
												+ "','1','"
												+ sCertid
												+ "','"
												+ certtype
												+ "','"
												+ mobileTelephone
												+ "','RMB',"
												+ dOccrAmt
												+ ",'"
												+ sLineId
												+ "','"
												+ sPayDate
												+ "','"
												+ sTerm
												+ "','"
												+ sOrganizationNo
												+ "',"
												+ dCorpSum
												+ ","
												+ dInterestSum
												+ ","
												+ dPayOutIntFine
												+ ","
												+ dPayInnerIntFine
												+ ","
												+ dDecerateFine
												+ ", '"
												+ sSplit
												+ "',"
												+ iSplitTotalNum
												+ ",'"
												+ SplitNum
												+ "', '1', '', '', '','"
												+ sDeductChannel
												+ "','','Signle', '"
												+ sPutOutNo
												+ "','"
												+ decDcStatus
												+ "',"
												+ decDcCorp
												+ ","
												+ decDcInte
												+ ","
												+ decdcOutFine
												+ ","
												+ decdcInnerFine
												+ ","
												+ dSplitTotalSum
												+ ","
												+ dDrawingFee
												+ ",'"
												+ sFlag
												+ "','"
												+ curdeductDate + "')");
						e.printStackTrace();
					}
					// 事务提交
					sqlca.conn.commit();

					// 循环相减
					dTradeAmount = dTradeAmount - dLimit_DeductSum;
					System.out.println("金额循环相减会存在精度丢失:" + dTradeAmount);
					// Split numbers go up by one for each part in send order.
					SplitNum++;

				} while (dTradeAmount > 0);
			}
		}
		// After all rows, the result set is closed and the mail is sent only if at least one row
		// was reported.
		rs.close();
		String sSubject = "";
		if (sb.length() != 0) {
			sSubject = "【E收宝平台代收异常提醒邮件】";
			map.put("Subject", sSubject);
			map.put("Description", sMessage_deckFront + sb + sMessage_deckBack);
			map.put("ToAddress", sToaddress.trim());// 邮件发送地址
			MailSender ms = new MailSender(map);
			ms.mailSend();
		}
	}

	/**
	 * 根据扣款策略计算扣款金额
	 * */
	public static HashMap<String, Double> Calculation(String DeductType, double dCorpSum, double dInterestSum, double OutFine,
			double InteFine, double Amount, double decDcCorp, double decDcInte, double decdcOutFine, double decdcInnerFine)
			throws Exception {
		HashMap<String, Double> map = new HashMap<String, Double>();
		// The mode picks which amounts make up the total: modes 1 to 4 take principal, interest,
		// both fines, or the Amount column alone. Example: mode 5 with principal 1000, interest 50
		// and overdue penalty 3 gives 1053; mode 7 also adds compound interest, and mode 6 adds
		// Amount as well. Mode 8 puts its figures, including the reduction columns, into the total
		// only and leaves the item entries 0. Any other value returns an empty map with no
		// TotalAmount.
		switch (DataConvert.toInt(DeductType)) {
		case 1:
			map =CalculationV2(dCorpSum, 0, 0, 0, 0, dCorpSum);
			break;
		case 2:
			map =CalculationV2(0, dInterestSum, 0, 0, 0, dInterestSum);
			break;
		case 3:
			map =CalculationV2(0, 0, OutFine, InteFine, 0, OutFine + InteFine);
			break;
		case 4:
			map =CalculationV2(0, 0, 0, 0, Amount, Amount);
			break;
		case 5:
			map =CalculationV2(dCorpSum, dInterestSum, OutFine, 0, 0, dCorpSum + dInterestSum + OutFine);
			break;
		case 6:
			map =CalculationV2(dCorpSum, dInterestSum, OutFine, InteFine, Amount, dCorpSum + dInterestSum + OutFine + InteFine + Amount);
			break;
		case 7:
			map =CalculationV2(dCorpSum, dInterestSum, OutFine, InteFine, 0, dCorpSum + dInterestSum + OutFine + InteFine);
			break;
		case 8:
			// 只计算总额，包含减免部分的各项金额
			map =CalculationV2(0, 0, 0, 0, 0, Amount + OutFine + InteFine + decdcOutFine + decdcInnerFine + decDcCorp +
					decDcInte);
			break;
		default:
			break;
		}
		return map;
	}

	/** 组装各项扣款金额及总金额 */
	public static HashMap<String, Double> CalculationV2(double dCorpSum, double dInterestSum, double OutFine,// 逾期罚息
			double InteFine, // 复利
			double Amount, double TotalMoney) {
		// The total is passed in, not summed here, so each caller decides which items it covers.
		// InsertDecData reads only TotalAmount.
		HashMap<String, Double> map = new HashMap<String, Double>();
		map.put("Amount", Amount);
		map.put("Corp", dCorpSum);
		map.put("Inte", dInterestSum);
		map.put("OutFine", OutFine);// 逾期罚息
		map.put("InteFine", InteFine);// 复利
		map.put("TotalAmount", TotalMoney);// 总金额
		return map;
	}
}
