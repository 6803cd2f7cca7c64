/*
 * Runs one batch pass that finds loans whose amount due on deductDate is still unpaid and requests
 * debits from the customer's card through the UMS payment service, in pieces of at most 20000.
 * execute prepares both insert statements first. For each loan it reads card and customer details
 * through InitDeductBean, and for each piece it calls getService, then InsertService, then
 * InsertUmsRepayMent when RET_CODE is "0000". getService leaves the new request serial in
 * sSerialNo and the response in map, and InsertService reads both, so those two calls must stay in
 * that order.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.util.NumberTools;
import com.velvora.app.datax.gci.service.ServiceUtil;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/***  
 * 银联支付服务，主动发起扣款
 */
	
public class UMSPayMentService extends CommonExecuteUnit {
	/**
	 * Shared working state: sSerialNo is written by getService and read by InsertService.
	 */
	String sSql = "", sSqlInsert = "", sSerialNo = "", sSqlInUmsRepayMent = "";
	private String PutOutNo;
	String AMOUNT; 
	Map map = null;
	PreparedStatement psQuery = null, psInUmsRepayment = null;
	ResultSet rs = null;
	PreparedStatement ps = null, psPay = null, psMX = null;
	ResultSet rsPay = null, rsMX = null;
	/**
	 * dPaySum is the current piece in yuan, dSpaySum the same piece in cents, and dAccSum the part
	 * still to send for the current loan.
	 */
	double dPaySum=0.00;
	int dSpaySum = 0;
	private int STerm = 0;
	private double dAccSum = 0.00;
	/**
	 * Upper limit for one debit request, in yuan.
	 */
	private double maxDeductAmt = 20000.00;
	/**
	 * Returns 1 when init answers "skip" (the finally block still runs), 1 after all loans, or 2
	 * on any exception, which also stops every loan after the failing one.
	 */
	public int execute() {
		try 
		{
			//开启单元
			if (super.init().equalsIgnoreCase("skip"))
			{
				return 1;
			}		
			//初始化插入语句
			OpenInsertService();
			OpenInsertUmsRepayMent();
			//首先查找暂未扣款的借据
			sSql = "SELECT distinct BP.SerialNo  FROM LOANBACK_STATUS LS,BUSINESS_PUTOUT BP  where LS.PutOutNo = BP.SerialNo and PayOffFlag = '0' and PayDate <= '" + deductDate + "' "
			     + " and BP.AuthorizedDebitChannels = 'YLWL' and BP.isthirddeduct = '1' and not exists (select 1 from TPOS_DEDUCT td where td.deductflag = '1'"
			     + " and td.deduct_channel = 'YLWL' and td.deduct_type = 'Batch' and td.inputdate = '" + deductDate + "' and td.putoutno = bp.serialno)";
			// The NOT EXISTS filter drops loans that already have a successful YLWL Batch row in
			// TPOS_DEDUCT for deductDate, which is the shape InsertUmsRepayMent writes. A second
			// run on the same day therefore does not charge them again. DISTINCT keeps one row per
			// loan when several LOANBACK_STATUS rows match.
			psQuery = connection.prepareStatement(sSql);
			rs = psQuery.executeQuery();
			while (rs.next()) {
				this.PutOutNo = rs.getString("SerialNo");//查询到借据号
				logger.info(PutOutNo+"扣款开始，借据号：" + PutOutNo);
				InitDeductBean idb = new InitDeductBean(connection, PutOutNo, lastDate, deductDate);
				String sName = idb.getCustomerName(); //获取客户姓名
				String sBankNo = idb.getBankNo();	//获取客户银行卡银行
				String sBankName = idb.getBankName();	//获取客户银行卡支行
				String sProvince = idb.getProvince();	//获取客户银行卡归属省份
				String sAccountNo =  idb.getAccountNo();	//获取客户银行卡号
				String sCertID = idb.getCertID();	//获取客户身份证号码
				dPaySum = idb.getPaySum();
				logger.info("扣款金额X：" + dPaySum);
				// A zero or negative amount skips the loan; dAccSum is still 0 from the reset at
				// the end of the previous loan.
				if(dPaySum<=0){
					continue;
				}
				// Split example with 65000.50 due: 20000, 20000, 20000, then 5000.50. There are at
				// most three capped rounds before the last block, which keeps sending capped amounts
				// until all that remains has been sent.
				if(dPaySum>maxDeductAmt){
					dAccSum = dPaySum - maxDeductAmt;
					dPaySum = maxDeductAmt;
				}

				// Yuan to cents: 5000.50 becomes 500050.0, then the text "500050.0", then
				// "500050", then 500050.
				dSpaySum = DataConvert.toInt(DataConvert.toString(NumberTools.round(dPaySum*100, 2)).replace(".0", ""));
				logger.info("发送扣款金额XXX：" + dSpaySum);
				//扣款
				map = getService(dSpaySum,sBankNo,sProvince,sAccountNo,sBankName,sName, sCertID); 
				//扣款信息数据库存储。
				InsertService();
				//扣款成功时新增到TPOS_DEDUCT表中
				if("0000".equals(map.get("RET_CODE")+""))
				{
					// Only successful pieces reach TPOS_DEDUCT, converted back to yuan. Failed
					// pieces are logged only in SERVICEMESS_INFO, and the remaining pieces are
					// still sent.
					InsertUmsRepayMent(sName, sCertID, sAccountNo, PutOutNo, STerm, dSpaySum/100.00, idb.getIsMX(), idb.getMXSum());
				}
				if(dAccSum>maxDeductAmt){
					dAccSum = dAccSum - maxDeductAmt;
					dPaySum = maxDeductAmt;
					//扣款金额换算，单位为分
					dSpaySum = DataConvert.toInt(DataConvert.toString(NumberTools.round(dPaySum*100, 2)).replace(".0", ""));
					logger.info("发送扣款金额2：" + dSpaySum);
					//扣款
					map = getService(dSpaySum,sBankNo,sProvince,sAccountNo,sBankName,sName, sCertID); 
					//扣款信息数据库存储。
					InsertService();
					//扣款成功时新增到TPOS_DEDUCT表中
					if("0000".equals(map.get("RET_CODE")+""))
					{
						InsertUmsRepayMent(sName, sCertID, sAccountNo, PutOutNo, STerm, dSpaySum/100.00, idb.getIsMX(), idb.getMXSum());
					}
				}
				if(dAccSum>maxDeductAmt){
					dAccSum = dAccSum - maxDeductAmt;
					dPaySum = maxDeductAmt;
					//扣款金额换算，单位为分
					dSpaySum = DataConvert.toInt(DataConvert.toString(NumberTools.round(dPaySum*100, 2)).replace(".0", ""));
					logger.info("发送扣款金额3：" + dSpaySum);
					//扣款
					map = getService(dSpaySum,sBankNo,sProvince,sAccountNo,sBankName,sName, sCertID); 
					//扣款信息数据库存储。
					InsertService();
					//扣款成功时新增到TPOS_DEDUCT表中
					if("0000".equals(map.get("RET_CODE")+""))
					{
						InsertUmsRepayMent(sName, sCertID, sAccountNo, PutOutNo, STerm, dSpaySum/100.00, idb.getIsMX(), idb.getMXSum());
					}
				}
				// Sends whatever the capped rounds left. Math.min keeps each piece within the cap,
				// so this block alone can finish any remainder.
				while(dAccSum>0){
					dPaySum = Math.min(dAccSum, maxDeductAmt);
					dAccSum = dAccSum - dPaySum;
					dSpaySum = DataConvert.toInt(DataConvert.toString(NumberTools.round(dPaySum*100, 2)).replace(".0", ""));
					logger.info("发送扣款金额4：" + dSpaySum);
					//扣款
					map = getService(dSpaySum,sBankNo,sProvince,sAccountNo,sBankName,sName, sCertID); 
					//扣款信息数据库存储。
					InsertService();
					//扣款成功时新增到TPOS_DEDUCT表中
					if("0000".equals(map.get("RET_CODE")+""))
					{
						InsertUmsRepayMent(sName, sCertID, sAccountNo, PutOutNo, STerm, dSpaySum/100.00, idb.getIsMX(), idb.getMXSum());
					}
				}
				// Reset so the next loan does not inherit this loan's amounts or remainder.
				dPaySum=0.00;
				dAccSum=0.00;
				dSpaySum=0;
			}
			//单元状态为成功
			unitStatus = 1;
		}

		catch(Exception e) {
			//异常捕获
			unitStatus = 2;
			// The exception is not rethrown; the caller learns of it only through the returned
			// status 2.
			e.printStackTrace();
		}

		finally {
			clearResource();
			close();
		}

		return unitStatus;
	}
	//关闭数据库资源
	public void close()
	{
		try
		{
			if(ps != null){
				ps.close();
			}
			if(psInUmsRepayment != null){
				psInUmsRepayment.close();
			}
			if(rs != null){
				rs.close();
			}
			if(psQuery != null){
				psQuery.close();
			}
			if(psPay != null){
				psPay.close();
			}
			if(rsPay != null){
				rsPay.close();
			}
			if(psMX != null){
				psMX.close();
			}
			if(rsMX != null){
				rsMX.close();
			}
		}
		catch (Exception e) {e.printStackTrace();}
	}

	public void OpenInsertService() throws Exception {
		//定义插入SQL语句
		sSqlInsert = "insert into SERVICEMESS_INFO(SERIALNO,DUEBILNO,TRX_CODE,VERSION,DATA_TYPE,REQ_SN,RET_CODE,ERR_MSG,ACCOUNT_NO,"
				+ "ACCOUNT_NAME,AMOUNT,INPUTDATE) values(?,?,?,?,?,?,?,?,?,?,?,?)";
		ps = connection.prepareStatement(sSqlInsert);
	}
	//插入扣划备案信息
	public void OpenInsertUmsRepayMent() throws Exception {
		//定义插入SQL语句
		sSqlInUmsRepayMent = "INSERT INTO TPOS_DEDUCT(SERIALNO,INPUTDATE,CUSTOMERNAME,CERTID,DEDUCTACCNO,PUTOUTNO,STERM,AMT,"
							+ "EXECUTEFLAG,DEDUCT_CHANNEL,DEDUCT_TYPE,DEDUCTFLAG,ISMX,MXSUM) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		psInUmsRepayment = connection.prepareStatement(sSqlInUmsRepayMent);
	}
	/**
	 * Records one successful piece. DeductFlag "1", channel YLWL and type Batch match the rerun
	 * filter in execute. LED_STATUS is left unset, and UMSRepayMent selects rows where it is null.
	 * The commit runs for each piece.
	 */
	public void InsertUmsRepayMent(String sName, String sCertID, String sAccountNo, String PutOutNo, int STerm, double dPaySum, String IsMx, double dMxSum) throws Exception
	{
		//生成流水号
		String sSerial = DBFunction.getSerialNo("TPOS_DEDUCT", "SerialNo", "RL", null);
		psInUmsRepayment.setString(1, sSerial);//SerialNo
		psInUmsRepayment.setString(2, deductDate);//InputDate
		psInUmsRepayment.setString(3, sName);//CustomerName
		psInUmsRepayment.setString(4, sCertID);//CertId
		psInUmsRepayment.setString(5, sAccountNo);//DeductAccno
		psInUmsRepayment.setString(6, PutOutNo);//PutOutNo
		psInUmsRepayment.setInt(7, STerm);//STerm
		psInUmsRepayment.setDouble(8, dPaySum);//Amt
		psInUmsRepayment.setString(9, "");//ExecuteFlag
		psInUmsRepayment.setString(10, "YLWL");//Deduct_Channel
		psInUmsRepayment.setString(11, "Batch");//Deduct_Type
		psInUmsRepayment.setString(12, "1");//DeductFlag
		psInUmsRepayment.setString(13, IsMx);//IsMX
		psInUmsRepayment.setDouble(14, dMxSum);//MXSUM
		psInUmsRepayment.execute();
		connection.commit();
	}
	//信息保存
	public void InsertService() throws Exception {
		//保存到数据里面
		ps.setString(1, sSerialNo);
		// sSerialNo and map come from the getService call made just before, so each
		// SERVICEMESS_INFO row pairs with its own request.
		ps.setString(2, PutOutNo);
		ps.setString(3, String.valueOf(map.get("TRX_CODE")));
		ps.setString(4, String.valueOf(map.get("VERSION")));
		ps.setString(5, String.valueOf(map.get("DATA_TYPE")));
		ps.setString(6, String.valueOf(map.get("REQ_SN")));
		ps.setString(7, String.valueOf(map.get("RET_CODE")));
		ps.setString(8, String.valueOf(map.get("ERR_MSG")));
		ps.setString(9, String.valueOf(map.get("ACCOUNT_NO")));
		ps.setString(10, String.valueOf(map.get("ACCOUNT_NAME")));
		AMOUNT  = String.valueOf(map.get("DEDUCT_AMT"));
		// String.valueOf on a missing key yields the text "null", which is stored as amount 0.
		if(AMOUNT =="null" ||AMOUNT.equals("null"))
		{
			AMOUNT  = "0";
		}
		// DEDUCT_AMT is in cents; the column gets yuan.
		ps.setDouble(11, DataConvert.toDouble(AMOUNT)/100.00);
		ps.setString(12, deductDate);
		ps.execute();
	}
	
	/*
	 *	银联支付服务
	 */
	//获取数据，发送扣款，并初始化Msg
	public Map getService(int dSpaySum,String sBankNo, String sProvince,String sAccountNo,String sBankName, String sName, String sCertID) throws Exception
	{
		InitDeductBean idb = null;
		// The local map shadows the field; execute stores the returned map back in the field.
		// TOTAL_SUM reads the field dSpaySum and AMOUNT reads the parameter, and execute always
		// passes the field, so both carry the same cent value.
		Map map = new HashMap();

		//生成流水号
		sSerialNo = DBFunction.getSerialNo("SERVICEMESS_INFO", "SerialNo", "RL", null);
		//获取服务实例
		ServiceUtil service = new ServiceUtil();
		//组装扣款报文
		map.put("TOTAL_SUM", String.valueOf(this.dSpaySum));
		map.put("BANK_CODE", sBankNo);			//bank_code	账户开户银行代码	
		map.put("PROVINCE", sProvince);			//province	账户开户直辖市或者省份	
		map.put("ACCOUNT_NO", sAccountNo);			//account_no	扣款账户	
		map.put("BANK_NAME", sBankName);			//bank_name	账户开户行名称	
		map.put("ACCOUNT_NAME", sName);    				//account_name	账户名称	
		map.put("AMOUNT", String.valueOf(dSpaySum));			//amount	交易金额	单位：分
		map.put("REQ_SN", sSerialNo);			//req_sn	流水号	
		map.put("ID", sCertID);	
		
		//调用服务
		map = service.sendService("UMS", "PayMentUMS", map);
		// Added after the response replaces the map, so InsertService logs the cent amount that
		// was requested.
		map.put("DEDUCT_AMT", String.valueOf(dSpaySum));
		return map;
	}
}
