/*
 * Runs one pass of third-party automatic deductions through the KFT gateway for a business date.
 * It selects the unpaid instalments due by that date for loans bound to the KFT channel, keeping
 * one ROWID-based share of them, and skips rows that earlier records or missing configuration rule
 * out. For each remaining row it computes the amount for the loan's configured deduction mode and
 * splits it into chunks no larger than a per-bank limit. Each chunk is saved to third_deduct and
 * committed before the gateway call, then updated with the outcome. Rows that cannot be sent are
 * collected into one HTML alert mail. `deal` must run first, because it sets the cut-off time and
 * the gateway client that the other methods read.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.util.NumberTools;
import com.velvora.account.util.UMSplitTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;
import com.lycheepay.gateway.client.GatewayClientException;
import com.lycheepay.gateway.client.KftService;
import com.lycheepay.gateway.client.dto.CollectFromBankAccountDTO;
import com.lycheepay.gateway.client.dto.TradeResultDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

/**
 * 处理过程
 * 第三方代扣处理过程
 */


public class KFTAutoTaskProcess {
	/**
	 * Gateway client created in `deal` and used by `singlePayment`; it is null until `deal` has
	 * run.
	 */
	private KftService service;
	/**
	 * Cut-off time as an "HH:mm" string. The row loop compares it as text with the current time
	 * and stops once the clock is past it.
	 */
	public String LimitTime;
	/**
	 * Set by `deal`, but `InsertDecData` works from its own `deductDate` parameter.
	 */
	private String deductDate = null;
	
	/**
	 * Entry point: `i` is the modulus and `j` the remainder used to pick this run's share of rows,
	 * so runs with `j` from 0 to `i-1` split the work between them.
	 */
	public void deal(String deductDate, int i, int j, Connection conn) throws Exception {
		System.out.println("开始快付通：第三方自动扣款......");
		this.deductDate = deductDate;
		// If more than one config row matches, the last one read wins. If none match, `LimitTime`
		// keeps its earlier value, which is null on first use, and the time comparison in the row
		// loop then throws.
		ResultSet rs = conn.createStatement().executeQuery("select Attribute1 from code_library where codeno = 'DeductConfig' and bankno = 'KFT' AND isinuse = '1'");
		while(rs.next()) {
			LimitTime = DataConvert.toString(rs.getString("Attribute1"));
		}
		// The statement is closed first through the result set, so both are released.
		if(rs!=null) rs.getStatement().close();
		if(rs!=null) rs.close();
		// The service must exist before `InsertDecData`, because every `singlePayment` call goes
		// through it.
		service = CreateKFTService.getService();
	
		InsertDecData(conn,deductDate,CreateKFTService.getProperty(),i,j);
	}
	
    /**
     * Builds one collect-from-bank-account request and sends it synchronously. `deductatm` must
     * already be an integer string in cents, as the caller formats it. Every `KFT_` property read
     * here must be present, because each value is trimmed.
     */
    public  TradeResultDTO singlePayment(String deductcode, String deductatm, String deduttime, String banknum, String bankaccounts, String UserRealName, String usercert, String agreeno,Properties properties) throws GatewayClientException {
    	
    	
        System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@==========" + deductatm);
        System.out.println("--------singlePayment---------------->>");
        
        CollectFromBankAccountDTO requestDto = new CollectFromBankAccountDTO();
        String version = properties.getProperty("KFT_InterfaceVersion").trim();
        String merchantId = properties.getProperty("KFT_MerchantId").trim();
        String productNo = properties.getProperty("KFT_ProductNo").trim();
        String merchantBankAccountNo = properties.getProperty("KFT_MerchantBankAccountNo").trim();
        String currencystr = properties.getProperty("KFT_Currency").trim();
        String custCertificationType = properties.getProperty("KFT_CustCertificationType").trim();
        
        // The gateway service code comes from configuration, so a different collect operation can
        // be chosen without code changes.
        requestDto.setService(properties.getProperty("KFT_Collect").trim());
        requestDto.setVersion(version);
        requestDto.setMerchantId(merchantId);
        requestDto.setProductNo(productNo);
        // The third_deduct serial number doubles as the merchant order number, so a gateway
        // response can be matched back to its row.
        requestDto.setOrderNo(deductcode);
        requestDto.setTradeName(String.valueOf(UserRealName) + "快付通第三方扣款");
        requestDto.setMerchantBankAccountNo(merchantBankAccountNo);
        // The trade time is the moment of sending, not the `deduttime` string the caller passes
        // in.
        requestDto.setTradeTime(new Date());
        requestDto.setAmount(deductatm);
        requestDto.setCurrency(currencystr);
        requestDto.setCustBankNo(banknum);
        requestDto.setCustBankAccountNo(bankaccounts);
        requestDto.setCustName(UserRealName);
        requestDto.setCustCertificationType(custCertificationType);
        requestDto.setCustID(usercert);
        requestDto.setCustProtocolNo(agreeno);
        // Gateway failures surface as `GatewayClientException`. The caller's per-row catch block
        // then marks the already committed record.
        TradeResultDTO tradeResultDto = service.collectFromBankAccount(requestDto);
        System.out.println("----------->>" + requestDto);
        System.out.println("响应信息为:" + tradeResultDto);
        return tradeResultDto;
    }
	
	/**
	 * Processes every selected instalment row in turn. Each row is checked against existing
	 * third_deduct records, bank mapping, deduction mode and split limit, then sent in one or more
	 * chunks. Failures are gathered into `sb` and mailed at the end.
	 */
	public void InsertDecData(Connection conn,String deductDate,Properties properties,int i,int j) throws Exception{
		
		// Mail parameters for `MailSender`: subject, HTML description and recipient.
		HashMap hashmap = new HashMap();
		StringBuffer sb = new StringBuffer();
		String MailTitle = "【快付通代收异常提醒邮件】";
		String MailContext = "";
		String Header="<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><table width=\"1120\" border=\"1\"><tr><td width=\"140\">借据号</td><td width=\"140\">借款人</td><td width=\"140\">请求流水号</td><td width=\"140\">扣款卡行号</td><td width=\"560\">发送失败原因</td></tr>";
		String Tail="</table></body></html>";
		String MailBody="";
		String name="";
		String certid="";
		String deductaccno = "";
		String serialno = "";
		String sterm = "";
		String accountrepaybankid = "";
		String treatyno = "";
		String paydate = "";
		String mobiletelephone = "";
		String orgid = "";
		// These per-row values are declared outside the loop and overwritten for each row. The
		// counters that drive skipping are reset explicitly at the start of each row.
		double Corp = 0.0;
		double Inte = 0.0;
		double OutFine = 0.0;
		double InteFine = 0.0;
		double Amount = 0.0;
		HashMap hgMap = null;
		double TotalAmount = 0;	
		int SplitTotalNum=0;
		double Cost =0.0;
		int HisSplitNum=0;
		// `IsSplit` and `SplitTotalNum` are set again for every row that reaches the limit check,
		// so values from earlier rows never leak through.
		String IsSplit = "N";
		String AuthorizedDebitChannles="";
		int isHaveRecord=0;
		ResultSet rs = null;
		String DCstatus="";
		double DCPaycorp=0.0;
		double DCPayinte=0.0;
		double DCPayoutfine=0.0;
		double DCPayinnerfine=0.0;
		
		double SplitTotalSum=0.0; 
		double SuccessSum=0.0;
		
		
		// Selects instalments that are not paid off and are due on or before the deduction date,
		// for loans on the KFT channel with third-party deduction enabled. Each amount column is
		// what is still owed: the due value minus the actual paid value for that component. The
		// MOD filter joins the datafile and block numbers of the loan_balance ROWID, so the same
		// physical block always lands in the same share. Ordering by loan and term keeps all of a
		// loan's periods together.
		String sql = " select bp.customername, getcertid(bp.customerid) as Certid, bp.deductaccno, bp.serialno, ls.sterm, bp.accountrepaybankid, "+ 
				" bp.treatyno, lb.partnername, ls.paydate, lb.orgid, "+ 
				" (ls.payoverduecorp - ls.actualoverduecorp) as Corp, "+ 
				"(ls.payinte + ls.payinnerinte+ls.payoutinte - ls.actualinte -ls.actualinnerinte-ls.actualoutinte) as Inte, "+ 
				"(ls.payoutintefine - ls.actualoutintefine) as OutFine, "+ 
				"(ls.payinnerintefine - ls.actualinnerintefine) as InteFine, "+ 
				"(ls.payamount1 - ls.actualpayamount1) as Amount, "+ 
				"(ls.paymoney - ls.actualpaymoney) as Cost, "+ 
				"ls.dcstatus, (ls.dcpaycorp - ls.dcactualcorp) as dcpaycorp, "+
				"(ls.dcpayinte-ls.dcactualinte) as dcpayinte, "+
				"(ls.dcpayoutfine-ls.dcactualoutfine) as dcpayoutfine, "+
				"(ls.dcpayinnerfine-ls.dcactualinnerfine) as dcpayinnerfine, "+
				"bp.authorizeddebitchannels, "+
				"lb.lineid as LineId, "+
				"(select ii.mobiletelephone from ind_info ii where ii.customerid = bp.customerid) as mobiletelephone "+
				"from loanback_status ls, business_putout bp, loan_balance lb where ls.paydate <= ?"+
				" and ls.payoffflag = '0' "+
				" and bp.serialno = ls.putoutno "+
				" and lb.putoutno = bp.serialno "+
				" and lb.commonflag is null "+
				" and lb.loanstatus in ('0', '1') "+
				" and bp.authorizeddebitchannels = 'KFT'"+
				" and bp.isthirddeduct = '1'"+
				" and MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ? "+
				" order by bp.authorizeddebitchannels, bp.serialno, ls.sterm";
		PreparedStatement stt = null;
		ResultSet rss = null;
		PreparedStatement stmt = null;
		// Current wall time is formatted to "HH:mm", so it compares as text against `LimitTime` in
		// the same format.
		SimpleDateFormat simpletimeformat = new SimpleDateFormat("HH:mm");
		PreparedStatement ps = null;
		// Pattern "0" prints the cent amount with no decimals; for example, 123.45 × 100 prints as
		// "12345".
		DecimalFormat decimalFormat = new DecimalFormat("0");	
		String deductcode="";
		ps = conn.prepareStatement(sql);
		ps.setString(1, deductDate);
		ps.setInt(2, i);
		ps.setInt(3, j);
		rs = ps.executeQuery();
		
		// `rs.next()` runs before the time check, so the row fetched when the cut-off passes is
		// left unprocessed. All later rows are left too.
		while(rs.next() && simpletimeformat.format(new Date()).compareTo(LimitTime) <=0){
			try{
				// Cleared for each row, so the catch block's deductflag '4' update only targets a
				// record inserted for the current row.
				deductcode = "";
				name = DataConvert.toString(rs.getString("customername"));
				certid = DataConvert.toString(rs.getString("Certid"));
				deductaccno = DataConvert.toString(rs.getString("deductaccno"));
				serialno = DataConvert.toString(rs.getString("serialno"));
				sterm = DataConvert.toString(rs.getString("sterm"));
				accountrepaybankid = DataConvert.toString(rs.getString("accountrepaybankid"));
				treatyno = DataConvert.toString(rs.getString("treatyno"));
				paydate = DataConvert.toString(rs.getString("paydate"));
				orgid = DataConvert.toString(rs.getString("orgid"));
				String lineid = DataConvert.toString(rs.getString("LineId"));
				Corp = DataConvert.toDouble(rs.getString("Corp"));
				Inte = DataConvert.toDouble(rs.getString("Inte"));
				OutFine = DataConvert.toDouble(rs.getString("OutFine"));
				InteFine = DataConvert.toDouble(rs.getString("InteFine"));
				Amount = DataConvert.toDouble(rs.getString("Amount"));
				Cost = DataConvert.toDouble(rs.getString("Cost"));
				DCstatus = DataConvert.toString(rs.getString("dcstatus"));
				DCPaycorp = DataConvert.toDouble(rs.getString("dcpaycorp"));
				DCPayinte= DataConvert.toDouble(rs.getString("dcpayinte"));
				DCPayoutfine = DataConvert.toDouble(rs.getString("dcpayoutfine"));
				DCPayinnerfine = DataConvert.toDouble(rs.getString("dcpayinnerfine"));
				AuthorizedDebitChannles = DataConvert.toString(rs.getString("authorizeddebitchannels"));
				mobiletelephone = DataConvert.toString(rs.getString("mobiletelephone"));
				// These hold today's history for this loan and term; they are reset so that a row
				// with no history skips none of the checks below.
				isHaveRecord=0;	
				SuccessSum=0.0;
				SplitTotalSum=0.0;
				HisSplitNum=0;
				System.out.println("=============借据:"+serialno+"===================期次:"+sterm);
				// For this one product line, only the instalment due exactly on the deduction date
				// is collected. Rows with an earlier paydate are skipped.
				if(!deductDate.equals(paydate)&&"RL20151210000001".equals(lineid)){//判断是否跨期以及跨期的产品类型
					continue;
				}
				// Gathers today's records with DEDUCTFLAG '1' or '0' for this loan and term: how
				// many there are, the sum of their ATM and the split total they were sent under.
				// If more than one group comes back, the last row read wins.
				stt = conn.prepareStatement("select count(*) as isHaveRecord,sum(atm) as SuccessSum,splittotalsum,max(SplitNum) as HisSplitNum " +
						"from third_deduct td where td.putoutno = ? and td.businessdate = ?" +
						" and td.sterm = ? and td.DEDUCTFLAG in('1','0') " +
						"group by issplit,splittotalsum");
				stt.setString(1, serialno);
				stt.setString(2, deductDate);
				stt.setString(3, sterm);
				rss = stt.executeQuery();
				while(rss.next()) {
					isHaveRecord = DataConvert.toInt(rss.getString("isHaveRecord"));
					SuccessSum = DataConvert.toDouble(rss.getString("SuccessSum"));
					SplitTotalSum = DataConvert.toDouble(rss.getString("splittotalsum"));
	        		HisSplitNum = DataConvert.toInt(rss.getString("HisSplitNum"));
				}	
				if(rss!=null) rss.close();
		        stt.close();
		        //今日已发起的扣款金额已达到拆分总额，则跳过
		        if(isHaveRecord>0&&SuccessSum==SplitTotalSum){
		        	continue;
		        }
		        // There is no date filter, so a record flagged '2' or '3' on any day blocks this
		        // loan and term from automatic deduction. The gateway's abnormal-status branch
		        // below writes '2'.
		        stt = conn.prepareStatement("select count(*) as isHaveExceptionRecord " +
						"from third_deduct td where td.putoutno = ?" +
						" and td.sterm = ? and td.DEDUCTFLAG in('2','3') ");
		        stt.setString(1, serialno);
		        stt.setString(2, sterm);
				rss = stt.executeQuery();
				int isHaveExceptionRecord = 0;
	        	while(rss.next()) {
	        		isHaveExceptionRecord = DataConvert.toInt(rss.getString("isHaveExceptionRecord"));
	        	}
				if(rss!=null) rss.close();
		        stt.close();
		        if(isHaveExceptionRecord>0){
		        	continue;
		        } 
				// Maps the repayment bank id to the bank number the gateway expects. The same
				// value also keys the per-bank split limit lookup.
				stt = conn.prepareStatement("select bi.bankcardno from bank_info bi where bi.bankno=?");
				stt.setString(1, accountrepaybankid);
				rss = stt.executeQuery();
				String bankno ="";
				while(rss.next()){
					 bankno = DataConvert.toString(rss.getString("bankcardno"));
				}
				if(rss!=null) rss.close();
				stt.close();
				if("".equals(bankno)){
					
					sb.append("<tr><td width=\"140\">").append(serialno).append("</td><td width=\"140\">").append(name).append("</td><td width=\"140\"></td><td width=\"140\">").append(accountrepaybankid).append("</td><td width=\"560\">没有映射成快付通提供的行号标识。").append("</td></tr>");
					continue;
				}
				// The LIKE pattern matches any configured orgid string that contains this loan's
				// orgid. If several rows match, the last DEDUCTMODE read is used.
				stt = conn.prepareStatement("select DEDUCTMODE  from FiancleKFTDec_Info where lineid=?  and  orgid  like   ?");
				stt.setString(1, lineid);
				stt.setString(2, "%"+orgid+"%");
				rss = stt.executeQuery();
				String DeductMode = "";
				while(rss.next()){
					 DeductMode = DataConvert.toString(rss.getString("DEDUCTMODE")).trim();
				}
				if(rss!=null) rss.close();
				stt.close();
				if("".equals(DeductMode)){
					sb.append("<tr><td width=\"140\">").append(serialno).append("</td><td width=\"140\">").append(name).append("</td><td width=\"140\"></td><td width=\"140\">").append(accountrepaybankid).append("</td><td width=\"560\">该笔借据没有配置扣款策略!").append("</td></tr>");
					continue;
				}
				// An unknown mode gives an empty map, so reading "TotalAmount" fails. The row then
				// ends in the catch block and is reported in the mail.
				hgMap = Calculation(DeductMode,Corp, Inte, OutFine, InteFine, Amount,DCPaycorp,DCPayinte,DCPayoutfine,DCPayinnerfine);
				TotalAmount = (Double) hgMap.get("TotalAmount");
				// Rounded to cents so the zero test and the split arithmetic below work on
				// two-decimal values.
				TotalAmount = NumberTools.round(TotalAmount,2);
				System.out.println("扣款总额不含资金占用费================================"+TotalAmount+"==============================================");
				if(TotalAmount==0){//判断本期拆分总额是否为 0
					continue;
				}
				double SplitMent = 0;		
				int SplitNum = 0;
				double limitbase =0;
				// Per-bank single-deduction limit. If no row is found, `limitbase` stays 0, which
				// means no split.
				stmt = conn.prepareStatement("select attribute1 from code_library where codeno = 'DeductLimit' and isinuse = '1' and itemdescribe = ? and bankno = 'KFT'");
				stmt.setString(1, bankno);
				ResultSet rsdebj = stmt.executeQuery();
				
				while (rsdebj.next()) {
					limitbase = DataConvert.toDouble(rsdebj.getString("attribute1"));
				}
				
				if(rsdebj!=null) rsdebj.close();
				if(stmt!=null) stmt.close();
				
				// Example: a total of 12000 with a limit of 5000 gives ceil(2.4) = 3 chunks of
				// 5000, 5000 and 2000. With no limit, or a total within it, the whole amount is
				// one chunk and `limitbase` becomes the total.
				if (TotalAmount > limitbase && limitbase > 0) {//需要拆分
					IsSplit = "Y";
					SplitTotalNum = (int) Math.ceil((TotalAmount/limitbase));
				} else { // 无需拆分
					SplitTotalNum = 1;
					IsSplit = "N";
					limitbase = TotalAmount;
				}
				// Every planned chunk already has a record for today, so nothing is sent.
				if(isHaveRecord==SplitTotalNum) continue;
				// First attempt today: `SplitMent` keeps the full total and is stored as
				// SPLITTOTALSUM on each chunk, which later runs compare against.
				if(isHaveRecord==0){
					SplitMent = TotalAmount;
					SplitNum = 1;
					System.out.println("今日"+deductDate+"第一次拆分额================================"+SplitMent+"==============================================");
				}else if(TotalAmount==SplitTotalSum){
					SplitMent = TotalAmount;
					SplitNum = HisSplitNum+1;
					TotalAmount = TotalAmount-SuccessSum;
					System.out.println("今日"+deductDate+"重新拆分余额================================"+TotalAmount+"==============================================");
				}else{
					sb.append("<tr><td width=\"140\">").append(serialno).append("</td><td width=\"140\">").append(name).append("</td><td width=\"140\"></td><td width=\"140\">").append(accountrepaybankid).append("</td><td width=\"560\">再次拆分总金额和历史拆分总金额不一致!").append("</td></tr>");
					continue;
				}
				if("KFT".equals(AuthorizedDebitChannles)){
					// Each pass sends one chunk. The pass sends the whole remainder when it is
					// below the limit, and exactly `limitbase` otherwise.
					do{
						TotalAmount = NumberTools.round(TotalAmount,2);
						System.out.println("===================================================拆分金额限制:"+limitbase);
						long start = 0;
						// Last chunk: the remainder is smaller than the limit, so ATM is the
						// rounded remainder.
						if(TotalAmount < limitbase){
							deductcode = DBFunction.getSerialNo("THIRD_DEDUCT", "SERIALNO", "RL", null);
							Date now1 = new Date();
							String deductdata = new SimpleDateFormat("yyyyMMddHHmmss").format(now1);
							start = System.currentTimeMillis();
							// CERTTYPE is fixed at '0' and CURRENCY at 'CNY'. SPLITTOTALSUM stores
							// `SplitMent`, which is the row total and not the chunk amount.
							PreparedStatement statements = conn.prepareStatement("insert into third_deduct (SERIALNO,REQUESTDATE, REQUESTTIME, " +
									"BANKACCOUNT, BANKACCOUNTNAME, OPENBANKNO, CERTID, CERTTYPE, MOBILETELEPHONE, " +
									"CURRENCY, ATM,PARTNERNAME, PAYDATE,STERM,ORGID, CORP, INTE, OUTFINE, INTEFINE, " +
									"AMOUNT, ISSPLIT, SPLITTOTALNUM, SPLITNUM,DEDUCT_CHANNEL,DEDUCT_TYPE, PUTOUTNO," +
									"DCSTATUS,DCPAYCORP,DCPAYINTE,DCPAYOUTFINE,DCPAYINNERFINE,SPLITTOTALSUM,FUNDCOST,BUSINESSDATE) " +
									"values (?,?,?,?,?,?,?,'0',?,'CNY',?,?,?,?,?,?,?,?,?,?,?,?,?,?,'Signle',?,?,?,?,?,?,?,?,?)");
							statements.setString(1, deductcode);
							// Splits "yyyyMMddHHmmss" into its 8-character date part and
							// 6-character time part for REQUESTDATE and REQUESTTIME.
							statements.setString(2, deductdata.substring(0,8));
							statements.setString(3, deductdata.substring(8,14));
							statements.setString(4, deductaccno);
							statements.setString(5, name);
							statements.setString(6, accountrepaybankid);
							statements.setString(7, certid);
							statements.setString(8, mobiletelephone);
							statements.setDouble(9, TotalAmount);
							statements.setString(10, lineid);
							statements.setString(11, paydate);
							statements.setString(12, sterm);
							statements.setString(13, orgid);
							statements.setDouble(14, Corp);
							statements.setDouble(15, Inte);
							statements.setDouble(16, OutFine);
							statements.setDouble(17, InteFine);
							statements.setDouble(18, Amount);
							statements.setString(19, IsSplit);
							statements.setInt(20, SplitTotalNum);
							statements.setString(21, String.valueOf(SplitNum));
							statements.setString(22, AuthorizedDebitChannles);
							statements.setString(23, serialno);
							statements.setString(24, DCstatus);
							statements.setDouble(25, DCPaycorp);
							statements.setDouble(26, DCPayinte);
							statements.setDouble(27, DCPayoutfine);
							statements.setDouble(28, DCPayinnerfine);
							statements.setDouble(29, SplitMent);
							statements.setDouble(30, Cost);
							statements.setString(31, deductDate);
							statements.executeUpdate();
							// Committed before the gateway call, so the request record survives
							// even if the call throws. The catch block can then flag it '4'.
							conn.commit();
							statements.close();
							// The chunk is rounded to cents and converted to an integer cent
							// string for the gateway.
							TradeResultDTO tradeResultDto = singlePayment(deductcode, decimalFormat.format((NumberTools.round(TotalAmount, 2)*100)), deductdata , bankno, deductaccno, name, certid,treatyno, properties);
							long end = System.currentTimeMillis();
							System.out.println("===================================================处理时间1:"+(end-start));								
							// A null status becomes an empty string and falls into the
							// abnormal-status branch.
							String status = DataConvert.toString((tradeResultDto.getStatus() == null ? "" : tradeResultDto.getStatus().toString()));
							if("1".equals(status)){
								System.out.println("KFT单笔扣款返回成功");			
								UMSplitTools tool = new UMSplitTools();
								// Only modes 4, 6 and 8 post the collected amount to the loan
								// through `UMSplitTools`; other modes only mark the record
								// successful. For mode 4 on this product line, the repayment is
								// applied to the current term, not spread by `SplitMentSum`.
								if("4".equals(DeductMode)){
									if("RL20151210000001".equals(lineid)){
										tool.appointStermRepay(AuthorizedDebitChannles, serialno, deductDate, "Fee", TotalAmount, "0",sterm,conn,deductcode);
									}else{
										tool.SplitMentSum(AuthorizedDebitChannles, serialno, deductDate, "Fee", TotalAmount, "0",conn,deductcode);
									}
								}
								else if("6".equals(DeductMode)){
									tool.SplitMentSum(AuthorizedDebitChannles, serialno, deductDate, "All", TotalAmount, "0",conn,deductcode);
								}else if("8".equals(DeductMode)){
									tool.SplitMentSum(AuthorizedDebitChannles, serialno, deductDate, "DCAll", TotalAmount, "0",conn,deductcode);
								}
								// Success: the record is marked sent, result known and deductflag
								// '1'. It then counts toward today's '1'/'0' sums in later runs.
								PreparedStatement sss = conn.prepareStatement("update third_deduct set issend='1',isqueryresult = '1',deductflag = '1',deduct_result =? where serialno = ?");
								sss.setString(1, String.valueOf(tradeResultDto.getFailureDetails()));
								sss.setString(2, deductcode);
	    						sss.executeUpdate();
	    						sss.close();
							}else if ("2".equals(status)){
								System.out.println("KFT单笔扣款返回失败");
								// Declined: deductflag '0'. The record still counts toward today's
								// sum and number of chunks.
								PreparedStatement sss = conn.prepareStatement("update third_deduct set issend='1',isqueryresult = '1',deductflag = '0',deduct_result =? where serialno = ?");
								sss.setString(1, String.valueOf(tradeResultDto.getFailureDetails()));
								sss.setString(2, deductcode);
	    						sss.executeUpdate();
	    						sss.close();
							}
							else{
								System.out.println("KFT单笔扣款异常状态....");
								// Any other status sets deductflag '2', which makes the exception
								// check skip this loan and term in later runs. The loan_balance
								// fine flags are reset to '0'.
								PreparedStatement sss = conn.prepareStatement("update third_deduct set issend='1',isqueryresult = '1',deductflag = '2',deduct_result =? where serialno = ?");
								sss.setString(1, String.valueOf(tradeResultDto.getFailureDetails()));
								sss.setString(2, deductcode);
	    						sss.executeUpdate();
	    						sss.close();
	    						PreparedStatement aaa = conn.prepareStatement("update loan_balance set CORPFINEFLAG  = '0',INTEFINEFLAG = '0' where putoutno = ?");
	    						aaa.setString(1, serialno);
	    						aaa.executeUpdate();
	    						aaa.close();
							}		
							// Commits the posting and the status update together, after the insert
							// has already been committed.
							conn.commit();
						}else{
							// Full-size chunk: the same steps as above, but ATM, the gateway
							// amount and any posting all use `limitbase`.
							deductcode = DBFunction.getSerialNo("THIRD_DEDUCT", "SERIALNO", "RL", null);
							Date now1 = new Date();
							String deductdata = new SimpleDateFormat("yyyyMMddHHmmss").format(now1);
							start = System.currentTimeMillis();
							PreparedStatement statements = conn.prepareStatement("insert into third_deduct (SERIALNO,REQUESTDATE, REQUESTTIME, " +
									"BANKACCOUNT, BANKACCOUNTNAME, OPENBANKNO, CERTID, CERTTYPE, MOBILETELEPHONE, " +
									"CURRENCY, ATM,PARTNERNAME, PAYDATE,STERM,ORGID, CORP, INTE, OUTFINE, INTEFINE, " +
									"AMOUNT, ISSPLIT, SPLITTOTALNUM, SPLITNUM,DEDUCT_CHANNEL,DEDUCT_TYPE, PUTOUTNO," +
									"DCSTATUS,DCPAYCORP,DCPAYINTE,DCPAYOUTFINE,DCPAYINNERFINE,SPLITTOTALSUM,FUNDCOST,BUSINESSDATE) " +
									"values (?,?,?,?,?,?,?,'0',?,'CNY',?,?,?,?,?,?,?,?,?,?,?,?,?,?,'Signle',?,?,?,?,?,?,?,?,?)");
							statements.setString(1, deductcode);
							statements.setString(2, deductdata.substring(0,8));
							statements.setString(3, deductdata.substring(8,14));
							statements.setString(4, deductaccno);
							statements.setString(5, name);
							statements.setString(6, accountrepaybankid);
							statements.setString(7, certid);
							statements.setString(8, mobiletelephone);
							statements.setDouble(9, limitbase);
							statements.setString(10, lineid);
							statements.setString(11, paydate);
							statements.setString(12, sterm);
							statements.setString(13, orgid);
							statements.setDouble(14, Corp);
							statements.setDouble(15, Inte);
							statements.setDouble(16, OutFine);
							statements.setDouble(17, InteFine);
							statements.setDouble(18, Amount);
							statements.setString(19, IsSplit);
							statements.setInt(20, SplitTotalNum);
							statements.setString(21, String.valueOf(SplitNum));
							statements.setString(22, AuthorizedDebitChannles);
							statements.setString(23, serialno);
							statements.setString(24, DCstatus);
							statements.setDouble(25, DCPaycorp);
							statements.setDouble(26, DCPayinte);
							statements.setDouble(27, DCPayoutfine);
							statements.setDouble(28, DCPayinnerfine);
							statements.setDouble(29, SplitMent);
							statements.setDouble(30, Cost);
							statements.setString(31, deductDate);
							statements.executeUpdate();
							conn.commit();
							statements.close();
							// `limitbase` is a two-decimal amount here; for example, 5000.00
							// becomes "500000" cents.
							TradeResultDTO tradeResultDto = singlePayment(deductcode, decimalFormat.format((NumberTools.round(limitbase, 2)*100)), deductdata , bankno, deductaccno, name, certid,treatyno,properties);
							String status = DataConvert.toString((tradeResultDto.getStatus() == null ? "" : tradeResultDto.getStatus().toString()));
							long end = System.currentTimeMillis();
							System.out.println("===================================================处理时间1:"+(end-start));
							if("1".equals(status)){
								System.out.println("KFT单笔扣款返回成功");		
								UMSplitTools tool = new UMSplitTools();
								if("4".equals(DeductMode)){
									if("RL20151210000001".equals(lineid)){
										tool.appointStermRepay(AuthorizedDebitChannles, serialno, deductDate, "Fee", limitbase, "0",sterm,conn,deductcode);
									}else{
										tool.SplitMentSum(AuthorizedDebitChannles, serialno, deductDate, "Fee", limitbase, "0",conn,deductcode);
									}
								}else if("6".equals(DeductMode)){
									tool.SplitMentSum(AuthorizedDebitChannles, serialno, deductDate, "All", limitbase, "0",conn,deductcode);
								}else if("8".equals(DeductMode)){
									tool.SplitMentSum(AuthorizedDebitChannles, serialno, deductDate, "DCAll", limitbase, "0",conn,deductcode);
								}
								PreparedStatement sss = conn.prepareStatement("update third_deduct set issend='1',isqueryresult = '1',deductflag = '1',deduct_result =? where serialno = ?");
								sss.setString(1, String.valueOf(tradeResultDto.getFailureDetails()));
								sss.setString(2, deductcode);
	    						sss.executeUpdate();
	    						sss.close();
							}else if ("2".equals(status)){
								System.out.println("KFT单笔扣款返回失败");
								PreparedStatement sss = conn.prepareStatement("update third_deduct set issend='1',isqueryresult = '1',deductflag = '0',deduct_result =? where serialno = ?");
								sss.setString(1, String.valueOf(tradeResultDto.getFailureDetails()));
								sss.setString(2, deductcode);
	    						sss.executeUpdate();
	    						sss.close();
							}else{
								System.out.println("KFT单笔扣款异常状态....");
								PreparedStatement sss = conn.prepareStatement("update third_deduct set issend='1',isqueryresult = '1',deductflag = '2',deduct_result =? where serialno = ?");
								sss.setString(1, String.valueOf(tradeResultDto.getFailureDetails()));
								sss.setString(2, deductcode);
								sss.executeUpdate();
								sss.close();
								PreparedStatement aaa = conn.prepareStatement("update loan_balance set CORPFINEFLAG  = '0',INTEFINEFLAG = '0' where putoutno = ?");
								aaa.setString(1, serialno);
								aaa.executeUpdate();
								aaa.close();
							}	
							conn.commit();
						}
						long end = System.currentTimeMillis();
						System.out.println("===================================================处理时间1:"+(end-start));
						// Example: a remainder of 2000 with a limit of 5000 becomes -3000, which
						// ends the loop after the last chunk. A remainder of exactly 5000 becomes
						// 0 and also ends it.
						TotalAmount = NumberTools.round(TotalAmount-limitbase,2);
						// Keeps SPLITNUM increasing for the next chunk of this row.
						SplitNum = SplitNum + 1;
					}while(TotalAmount>0);
				}
			}catch(Exception e){
				// Any failure for this row, including a gateway exception or a missing amount from
				// `Calculation`, is added to the mail table with the exception message.
				sb.append("<tr><td width=\"140\">").append(serialno).append("</td><td width=\"140\">").append(name).append("</td><td width=\"140\"></td><td width=\"140\">").append(accountrepaybankid).append("</td><td width=\"560\">").append(e.getMessage()).append("</td></tr>");
				// Discards uncommitted work such as a partial posting. Inserts and status updates
				// already committed stay in place.
				conn.rollback();
				// Flags the most recent record inserted for this row as '4' and commits, so it is
				// kept apart from the '1'/'0' records counted by later runs.
				PreparedStatement failStmt = conn.prepareStatement("update third_deduct set deductflag='4' where serialno = ?");
				failStmt.setString(1, deductcode);
	        	failStmt.executeUpdate();
	        	failStmt.close();
	        	conn.commit();
				e.printStackTrace();
			}
		}
		rs.close();
		ps.close();
		// A mail goes out only if at least one row was reported. The recipient comes from the
		// "EmailSender" property.
		if(sb.length() != 0){
			hashmap.put("Subject", MailTitle);
	    	// The collected rows are wrapped between the fixed table header and closing tags to
	    	// form one HTML document.
	    	MailBody = Header + sb + Tail;
	    	MailContext = MailBody;
	    	hashmap.put("Description", MailContext);	    
	    	hashmap.put("ToAddress", CreateKFTService.getProperty().getProperty("EmailSender").trim()); 
	    	MailSender mailsender = new MailSender(hashmap);
	    	mailsender.mailSend();
		}
	}
	
	/**
	 * Chooses which owed components make up the amount to collect for a deduction mode (1 to 8).
	 * The result is returned in the map shape built by `CalculationV2`, with the sum under
	 * "TotalAmount".
	 */
	public static HashMap<String,Double> Calculation(String deductmode,double Corp,double Inte,double OutFine,double InteFine,double Amount,
			double DCPaycorp, double DCPayinte, double DCPayoutfine, double DCPayinnerfine) throws Exception{
		HashMap DateSource=new HashMap();
		
		// Any mode outside 1 to 8 hits the default case and returns an empty map without a
		// "TotalAmount" entry.
		switch(DataConvert.toInt(deductmode))
		{
		 case 1:
			// 只扣本金
			DateSource = CalculationV2(Corp,0,0,0,0,Corp);
			break;
		 case 2:
			//  只扣利息，表内利息＋表外利息
			 DateSource = CalculationV2(0,Inte,0,0,0,Inte);
			 break;
		 case 3:
			// 只扣罚息
			 DateSource = CalculationV2(0,0,OutFine,InteFine,0,OutFine+InteFine);
			 break;
		 case 4:
			// 只扣其它费用
			 DateSource = CalculationV2(0,0,0,0,Amount,Amount);
			 break;
		 case 5:
			// 扣本金、利息、表外罚息
			 DateSource = CalculationV2(Corp,Inte,OutFine,0,0,Corp+Inte+OutFine);
			 break;
		 case 6:
			// 扣本金利息、罚息和其它费用
			 DateSource = CalculationV2(Corp,Inte,OutFine,InteFine,Amount,Corp+Inte+OutFine+InteFine+Amount);
			 break;
		 case 7:
			// 扣本金、利息和罚息
			 DateSource =  CalculationV2(Corp,Inte,OutFine,InteFine,0,Corp+Inte+OutFine+InteFine);
			 break;
		 case 8:
			// 扣罚息服务费惩罚性利息
			 DateSource =  CalculationV2(0,0,0,0,0,Amount+OutFine+InteFine+DCPayoutfine+DCPayinnerfine+DCPaycorp+DCPayinte);
			 break;
		 default:
			 break;
		}
		return DateSource;
	}
	/**
	 * Packs the five component amounts and their total into a map, under keys matching the
	 * parameter names. The total is stored as given and is not recomputed from the components.
	 */
	public static HashMap<String,Double> CalculationV2(double Corp,double Inte,double OutFine,double InteFine,double Amount,double TotalAmount)
	{
		HashMap DateSource=new HashMap();
		DateSource.put("Amount", Amount);
		DateSource.put("Corp", Corp);
		DateSource.put("Inte", Inte);
		DateSource.put("OutFine", OutFine);
		DateSource.put("InteFine", InteFine);
		DateSource.put("TotalAmount", TotalAmount);
		return DateSource;
	}
}
