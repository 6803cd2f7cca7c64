/*
 * Stages credit-card transaction records in account_ascreditcard. OpenInsertAccountAsCreditCard
 * must run first to prepare the insert, and either InsertAccountAsCreditCard overload then adds
 * one batched row. The overloads take their values from the fields or from arguments. executeBatch
 * sends the rows and close releases the statement. Before binding, the helpers turn an offset flag
 * into the advance flag, turn a trade code into a debit/credit letter, and build a zero-padded ISO
 * amount string.
 */
package com.velvora.account.entity;

import com.velvora.account.util.NumberTools;
import com.velvora.account.write.LoanObject;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 预存虚拟信用卡交易表，用以记录发送给信用卡的消息
 */
public class AccountAsCreditCard implements LoanObject  {
	private String  CardNumber ;  	     //卡号
	private String  TranCode;            //交易代码
	private double  TranAmount;	         //交易金额
	private String  TranDate;	         //入账日期
	private String  TranTime;            //入账时间
	private String  LoanFlag;            //贷款标志
	private String  LoanTolTerm;         //贷款合同总期数
	private String  LoanCurrTerm;        //当前期次
	private String  LoanSeq;             //贷款序号
	private String  LoanOrlendFlag;      //LoanOrLendFlag--贷款/还款标志
	/**
	 * clear does not reset this field, so a following no-argument insert reuses the last offset
	 * flag.
	 */
	private String  OffFlag;             //OffsetFlag
	private String ISOTranAmount;        //ISOTransAmount--ISO交易金额

	
	/**
	 * Kept with psInsert so the insert is prepared once per connection and reused for every
	 * batched row.
	 */
	private String SqlInsert ;  // 插入 account_ascreditcard
	
	private PreparedStatement psInsert = null; //插入 account_ascreditcard
	
	
	/**
	 * psInsert stays null until this runs, and both insert methods would then throw a
	 * NullPointerException.
	 */
	public void OpenInsertAccountAsCreditCard(Connection conn) throws Exception{
		SqlInsert = "insert into account_ascreditcard("+
		"CARDNUMBER,TRANCODE,TRANAMOUNT,TRANDATE,TRANTIME,LOANFLAG,LOANTOTTERM,LOANCURRTERM,"+
		"LOANSEQ,LOANADVFLAG,LOANORLENDFLAG,ISOTRANAMOUNT"+
		") values("+
		"?,?,?,?,?,?,?,?,?,?,?,?)";
		psInsert = conn.prepareStatement(SqlInsert);
	}

	/**批量插入账户还款信息表 for 信用卡
	 * 传入的参数应该是已经经过转换的参数
	 */
	public void InsertAccountAsCreditCard() throws Exception {
		// This overload binds from the fields, and TranDate must be non-null for the slash
		// removal.
		psInsert.setString(1, CardNumber);
		psInsert.setString(2, TranCode);
		psInsert.setDouble(3, TranAmount);
		psInsert.setString(4, StringFunction.replace(TranDate,"/",""));
		// The TranTime and LoanFlag fields are not used. Their columns always receive these
		// constants.
		psInsert.setString(5, "00000000");      //入账时间全置为 0
		psInsert.setString(6, "C");   //都记为 C
		psInsert.setString(7, LoanTolTerm);
		psInsert.setString(8, LoanCurrTerm);
		psInsert.setString(9, LoanSeq);
		psInsert.setString(10,getOffFlag(OffFlag) );   // 方向标志需要转换
		// Column 11 comes from the LoanOrlendFlag field here, while the other overload derives it
		// from the trade code.
		psInsert.setString(11, LoanOrlendFlag);
		//ISO交易金额：1562 + 借贷标志 + 格式化后的金额
		String nIOTranAmount = "";
		// The flag comes from the trade code, as in the parameter-based insert.
		nIOTranAmount = "1562"  + getDebitCreditFlag(TranCode) + getStringCorp(String.valueOf(TranAmount));
		psInsert.setString(12, nIOTranAmount);
		psInsert.addBatch();
	}
	
	/**批量插入账户还款信息表 for 信用卡
	 */
	public void InsertAccountAsCreditCard(String CardNumber,String TranCode,double TranAmount,String TranDate, 
			String LoanTolTerm,String LoanCurrTerm,String LoanSeq,String offFlag) throws Exception {
		// This overload uses only its arguments and ignores the fields, apart from the shared
		// prepared statement.
		psInsert.setString(1, CardNumber);                               //CardNumber
		psInsert.setString(2, TranCode);                                 //TranCode
		psInsert.setDouble(3, TranAmount);                               //TranAmount
		psInsert.setString(4, StringFunction.replace(TranDate, "/", "")); //TranDate
		psInsert.setString(5, "00000000");      //入账时间全置为 0
		psInsert.setString(6, "C");   //都记为 C
		psInsert.setString(7, LoanTolTerm);                              //LoanTotTerm
		psInsert.setString(8, LoanCurrTerm);                             //LoanCurrTerm
		psInsert.setString(9, LoanSeq);                                  //LoanSeq
		psInsert.setString(10, getOffFlag(offFlag) );                   //OffFlag--方向标志
		// This is the same D/C letter used inside the ISO amount, so columns 11 and 12 always
		// agree here.
		psInsert.setString(11, getDebitCreditFlag(TranCode));                                 //LoanOrLendFlag
		//ISO交易金额：1562 + 借贷标志 + 格式化后的金额
		String nIOTranAmount = "";
		nIOTranAmount = "1562" + getDebitCreditFlag(TranCode) + getStringCorp(String.valueOf(TranAmount));
		psInsert.setString(12, nIOTranAmount);
		
		psInsert.addBatch();
	}
	
	
	public void executeBatch() throws Exception{
		// This guard makes the call a no-op before OpenInsertAccountAsCreditCard. Rows stay
		// batched until this is called.
		if (psInsert != null) 	psInsert.executeBatch();
	}


	/**
	 * Resetting the fields before setting the next record keeps old values from leaking into the
	 * no-argument insert. LoanOrlendFlag is reset to a single space rather than an empty string.
	 */
	public void clear(){
		CardNumber = "";     //卡号
		TranCode = "";       //交易代码
		TranAmount = 0;	     //交易金额
		TranDate = "";	     //入账日期
		TranTime	= "";     //入账时间
		LoanFlag = "";       //贷款标志
		LoanTolTerm = "";    //贷款合同总期数
		LoanCurrTerm = "";   //当前期次
		LoanSeq = "";        //贷款序号
		// The ISOTranAmount field is never read by the inserts, which compute the value again.
		LoanOrlendFlag = " ";  //贷款/还款标志
		ISOTranAmount = "";    //ISO交易金额
	}
	
	public void close() throws Exception{
		if(psInsert != null){
		  try {
			psInsert.close();
		  } catch (SQLException se) {
			se.printStackTrace();
		  }
		  psInsert = null;
		}		
	}
	
	/**
	  * OffsetFlag、OffFlag-- 方向标志
	  * switch(trim(OffFlag))
	  * {
			case "1" ：  	LoanOrlendOffFlag = " ";
			case "10"：  	LoanOrlendOffFlag = " ";    
			case "20"：  	LoanOrlendOffFlag = "Y";
			case "50":      LoanOrlendOffFlag = "Y";
			otherwise:      LoanOrlendOffFlag = "";
		}
	 * 为null或空时返回null
	 * @param offFlag
	 * @return
	 */
	public String getOffFlag(String offFlag){
		// Results: null for null or "", a space for "1" or "10", "Y" for "20" or "50", and "" for
		// any other code. Surrounding spaces are not trimmed, so " 10" gives "".
		String offsetFlag = "";
		if(offFlag==null || "".equals(offFlag))     offsetFlag=null;
		else if(offFlag.equals("1") || offFlag.equals("10"))          offsetFlag=" ";
		else if(offFlag.equals("20") || offFlag.equals("50"))         offsetFlag="Y";
		return offsetFlag;
	}
	
	/**
    * if    TranCode = "621" 
    * ||TranCode = "623" then 
    *        DebitCreditFlag="D"
    * else if TranCode="622" 
    * ||TranCode="624" then 
    *        DebitCreditFlag="C"; 
	 * @param tranCode
	 * @return
	 */
	public String getDebitCreditFlag(String tranCode){
		// The code is compared with the literal first, so a null code yields "" and not an
		// exception.
		String debitCreditFlag = "";
		if("621".equals(tranCode) || "623".equals(tranCode))
			debitCreditFlag = "D";
		else if("622".equals(tranCode) || "624".equals(tranCode))
			debitCreditFlag="C";
		return debitCreditFlag;
	}
	

	
	/**
	 * 将金额格式化为两位小数，左补0至17位，去掉小数点后在整个字符串之前再加一个0
	 * @param strAmount
	 * @return
	 */
	public String getStringCorp(String strAmount){
        //先得到整数部分的长度
        String intPartAmt = strAmount;
        // The integer part sets the width passed to NumberTools. For "123.5" that width is 3 and
        // two decimals are asked for.
        if (strAmount.indexOf(".") > 0) intPartAmt = strAmount.substring(0,strAmount.indexOf("."));
        String retValue = NumberTools.numberFormat(Double.parseDouble(strAmount),intPartAmt.length(),2);
        //左补0至17位
        int count = 17 - retValue.length() ;
        // If the formatted text is "123.50", which is 6 characters, 11 zeros are added to reach
        // 17. A value already 17 or longer gets none.
        for (int i=0; i<count; i++) retValue = "0" + retValue;	
        //为了后面的处理能够与数字型兼容，需要把小数点去掉
        retValue = "0" + retValue.substring(0,retValue.indexOf(".")) + 
                         retValue.substring(retValue.indexOf(".")+1,retValue.length());
        // The result has the dot removed and a leading "0" added. "00000000000123.50" becomes
        // "00000000000012350", which is 17 characters.
        return retValue;
    }
	
	
	
	
	public String getCardNumber() {
		return CardNumber;
	}

	public void setCardNumber(String cardNumber) {
		CardNumber = cardNumber;
	}

	public String getTranCode() {
		return TranCode;
	}

	public void setTranCode(String tranCode) {
		TranCode = tranCode;
	}

	public double getTranAmount() {
		return TranAmount;
	}

	public void setTranAmount(double tranAmount) {
		TranAmount = tranAmount;
	}

	public String getTranDate() {
		return TranDate;
	}

	public void setTranDate(String tranDate) {
		TranDate = tranDate;
	}

	public String getTranTime() {
		return TranTime;
	}

	public void setTranTime(String tranTime) {
		TranTime = tranTime;
	}

	public String getLoanFlag() {
		return LoanFlag;
	}

	public void setLoanFlag(String loanFlag) {
		LoanFlag = loanFlag;
	}

	public String getLoanTolTerm() {
		return LoanTolTerm;
	}

	public void setLoanTolTerm(String loanTolTerm) {
		LoanTolTerm = loanTolTerm;
	}

	public String getLoanCurrTerm() {
		return LoanCurrTerm;
	}

	public void setLoanCurrTerm(String loanCurrTerm) {
		LoanCurrTerm = loanCurrTerm;
	}

	public String getLoanSeq() {
		return LoanSeq;
	}

	public void setLoanSeq(String loanSeq) {
		LoanSeq = loanSeq;
	}
	
	public String getLoanOrlendFlag() {
		return LoanOrlendFlag;
	}

	public void setLoanOrlendFlag(String loanOrlendFlag) {
		LoanOrlendFlag = loanOrlendFlag;
	}

	public String getISOTranAmount() {
		return ISOTranAmount;
	}

	public void setISOTranAmount(String trAmount) {
		ISOTranAmount = trAmount;
	}


	
}
