/*
 * Validates and books a loan pledged against a flexible time deposit. execute checks the login,
 * then dealAgilityLoan copies the request fields into instance fields and validates them. It then
 * runs checkArticle, which queries the core for the deposit balance and the account and card
 * status, and checkCustomer, which checks the customer against ECIF and the local customer table.
 * If the agreement already has a local contract, getConTractMessage cross-checks it. Finally an
 * AgilityDepositBean is built and handed to AgilityDepositLoanData.executeImpawnLoan. The steps
 * share state through instance fields, so the order matters: checkArticle fills actual_bal,
 * mature_date, orgID, ch_client_name, draw_type and acct_open_date, and later steps read them.
 * Every failure is recorded by esbTransactionPut in the transaction's constantsList.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.entity.IndInfo;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Keeps per-request state in fields, so one instance holds the data of the call it is serving and
 * the methods depend on being called in the order used by dealAgilityLoan.
 */
public class AgilityDepositLoan implements IExecuteUnit
{
	private String artificialno = "";	//协议号
	private String client_no = "";  	//ECIF客户号
	private String client_name = "";    //客户姓名
	private String global_type = ""; 	//证件种类
	private String global_id = ""; 		//证件号
	private String pledge_acct_no = ""; //质押卡号/账号
	private String serial_no = ""; 		//序列号
	private String ccy = ""; 			//币种
	/**
	 * The amount fields default to zero, and validation rejects values of zero or below, so an
	 * absent LOAN_AMT, CORPUS, LIMIT_AMT or INT_RATE fails the request.
	 */
	private double amt = 0.00; 			//协议可申请核心贷款金额
	private double int_rate = 0.00; 	//利率
	private double pledge_amt = 0; 		//质押金额(存单金额)
	private double limit_amt = 0.00; 	//额度占用金额
	private String maturity_date = ""; 	//到期日
	private String reply_acct_no = ""; 	//还款账户号
	private String bussType = "";	 	//业务种类
	private String BIZ_SEQ_NO = ""; 	//交易编号
	/**
	 * Guards the validation cascade: once a check sets it false, later checks are skipped, so the
	 * code of the first failing rule is the one reported.
	 */
	private boolean sTempFlag = true;
	private String sCustomerID = "";//客户编号
	/**
	 * Holds the deposit balance from the core, converted to RMB when the deposit currency is not
	 * RMB; it must equal pledge_amt exactly.
	 */
	private double actual_bal = 0.00;
	/**
	 * Set from ACCT_NAME on each checkAcctStatus call. checkArticle calls it for the repayment
	 * account last, so this ends up holding that account's name, which checkCustomer compares with
	 * the ECIF name.
	 */
	private String ch_client_name = "";
	private String draw_type = "";	//支取方式
	private String orgID = "";
	/**
	 * Deposit expiry date from the core, unlike maturity_date, which is the requested loan end
	 * date.
	 */
	private String mature_date = "";
	private String acct_open_date = "";
	private String businessChannel = ""; //渠道
	/**
	 * Default operator and remark for the bean; setAgilityBean replaces both when the channel is
	 * "04".
	 */
	private String userID = "WLAGILITY";
	private String remark = "网银灵活定存质押贷款";
	private String sPurpose = "";//贷款用途
	private String sOtherPurpose = "";//其他贷款用途
	private String sContractSerialno = ""; //合同号
	private String sMobile = ""; //手机号码
	
	AgilityDepositBean sAgilityBean = null;

	@Override
	public CompositeData execute(CompositeData aParaData, ESBTransaction aESBTransaction, Transaction tx) throws Exception  {
		boolean isOK = CommonUnit.checkLogin(tx);
		if(isOK)//验证登陆
		{
			dealAgilityLoan(aParaData, aESBTransaction, tx);
		}
		else
		{
			// Failed login yields status F with code 501.
			esbTransactionPut(aESBTransaction,"系统繁忙，请稍后处理","F","501");
		}
		
		return aESBTransaction.getResponseCompositeData(null,tx.conn);
	}
	
	public void dealAgilityLoan(CompositeData aParaData, ESBTransaction aESBTransaction, Transaction tx) throws Exception
	{
		//数据
		artificialno = DataConvert.toString((String) ESBInstance.getValue(aParaData,"AGREETMENT_NO"));// 协议号
		client_no = DataConvert.toString((String) ESBInstance.getValue(aParaData,"ECIF_CLIENT_NO")); 	// ECIF客户号
		client_name = DataConvert.toString((String) ESBInstance.getValue(aParaData,"CLIENT_NAME"));	// 客户姓名
		global_type = DataConvert.toString((String) ESBInstance.getValue(aParaData,"GLOBAL_TYPE")); 	// 证件类型
		global_id = DataConvert.toString((String) ESBInstance.getValue(aParaData,"GLOBAL_ID")); 		// 证件号码
		pledge_acct_no = DataConvert.toString((String) ESBInstance.getValue(aParaData,"PLEDGE_ACCT_NO")); // 质押卡号/账号
		serial_no = DataConvert.toString((String) ESBInstance.getValue(aParaData,"SERIAL_NO"));			// 序列号
		ccy = DataConvert.toString((String) ESBInstance.getValue(aParaData,"CCY")); 	//币种
		// Numeric fields are cast straight to Double, so a value of another type raises
		// ClassCastException out of this method.
		if(ESBInstance.getValue(aParaData, "LOAN_AMT")!=null)amt = (Double) ESBInstance.getValue(aParaData, "LOAN_AMT"); //协议可申请核心贷款金额
		if(ESBInstance.getValue(aParaData, "CORPUS")!=null) pledge_amt = (Double) ESBInstance.getValue(aParaData, "CORPUS");// 质押金额(存单金额)
		if(ESBInstance.getValue(aParaData, "LIMIT_AMT")!=null) limit_amt = (Double) ESBInstance.getValue(aParaData, "LIMIT_AMT"); // 额度占用金额
		if(ESBInstance.getValue(aParaData, "INT_RATE")!=null) int_rate = (Double) ESBInstance.getValue(aParaData, "INT_RATE"); // 利率
		maturity_date = DataConvert.toString((String) ESBInstance.getValue(aParaData,"LOAN_END_DATE")); // 贷款到期日
		reply_acct_no = DataConvert.toString((String) ESBInstance.getValue(aParaData,"REPAY_ACCT_NO")); // 还款账号
		bussType = DataConvert.toString((String) ESBInstance.getValue(aParaData,"BUSS_TYPE")); // 业务种类
		businessChannel = DataConvert.toString((String) ESBInstance.getValue(aParaData,"CHANNEL_TYPE")); // 渠道
		sPurpose = DataConvert.toString((String) ESBInstance.getValue(aParaData,"LOAN_PURPUSE_CODE")); // 贷款用途
		sOtherPurpose = DataConvert.toString((String) ESBInstance.getValue(aParaData,"LOAN_USAGE")); // 其他贷款用途
		sMobile = DataConvert.toString((String) ESBInstance.getValue(aParaData,"MOBILE")); // 手机号码
		this.BIZ_SEQ_NO = DataConvert.toString((String)ESBInstance.getValue(aParaData, "BIZ_SEQ_NO"));
		// Either a client number or both certificate type and id must be present. For example,
		// client_no "" with global_type set but global_id "" fails here and is reported as 000002.
		if("".equals(this.artificialno) || ("".equals(this.client_no) && ("".equals(this.global_type) || "".equals(this.global_id)))
				|| "".equals(this.pledge_acct_no) || "".equals(this.ccy) 
				|| this.amt<=0 || "".equals(this.maturity_date) || "".equals(this.reply_acct_no) || this.pledge_amt<=0 
				|| this.limit_amt<=0 || "".equals(this.serial_no) || this.int_rate<=0 )
		{
			// The generic code "000" survives only when no specific check below matches. Example:
			// serial_no is empty but pledge_acct_no has 16 or more characters, so the outer test
			// fires while the serial-number check is skipped; if every other check passes, "000"
			// is returned.
			String errorCode = "000";
			String errorMsg="传入数据不完整";
			
			if("".equals(this.artificialno)){ errorCode = "000001"; errorMsg = "灵活定存协议号必输"; sTempFlag=false;}
			if(sTempFlag && "".equals(this.client_no) && ("".equals(this.global_type) || "".equals(this.global_id))){errorCode = "000002"; errorMsg = "客户号和证件类型、号码必输其一"; sTempFlag=false;}
			if(sTempFlag && "".equals(this.pledge_acct_no)) {errorCode = "000003";errorMsg="传入质押卡号/账号需必输"; sTempFlag=false;}
			if(sTempFlag && "".equals(this.serial_no) && this.pledge_acct_no.length()<16) {errorCode = "000004";errorMsg="传入顺序号不能为空"; sTempFlag=false;}
			if(sTempFlag && "".equals(this.ccy)){errorCode = "000005"; errorMsg = "传入币种不能为空";	sTempFlag=false;}
			if(sTempFlag && this.amt<=0) 		 {errorCode = "000006"; errorMsg = "传入贷款金额有误"; 	sTempFlag=false;}
			if(sTempFlag && "".equals(this.maturity_date)){errorCode = "000007";errorMsg="传入贷款到期日不能为空"; sTempFlag=false;}
			if(sTempFlag && "".equals(this.reply_acct_no)){errorCode = "000008";errorMsg="传入还款账号/卡号必输"; sTempFlag=false;}
			if(sTempFlag && this.pledge_amt<=0) {errorCode = "000009";errorMsg="传入存单金额有误"; 	sTempFlag=false;}
			if(sTempFlag && this.limit_amt<=0)  {errorCode = "000010";errorMsg="额度金额为0"; 	sTempFlag=false;}
			if(sTempFlag && this.int_rate<=0)   {errorCode = "000011";errorMsg="利率输入有误"; 	sTempFlag=false;}
			
			//直接返回异常
			esbTransactionPut(aESBTransaction,errorMsg,"F",errorCode);
			return;
		}
		else
		{
			// When OCIConfig classifies the pledge number as an account number, the business type
			// is cleared, so both the balance query and the bean get an empty type.
			if("AccNo".equals(OCIConfig.CheckCardAccNo(this.pledge_acct_no)))//判断是否为账号
			{
				this.bussType = "";
			}
			//处理请求
			if(checkArticle(aParaData, aESBTransaction,tx))//调用核心校验存单信息
			{
				if(checkCustomer(aESBTransaction,tx))//校验客户信息
				{
					try
					{
						AgilityDepositLoanData sDepLoan=new AgilityDepositLoanData();
						sDepLoan.BIZ_SEQ_NO = this.BIZ_SEQ_NO;
						boolean isLocalSystem = false;
						// checkMessage returns true when no local contract carries this agreement
						// number, so the negated branch below handles an existing contract.
						isLocalSystem = AgilityDepositLoan.checkMessage(artificialno,tx);
						
						if(!isLocalSystem)//本地已存在该协议的合同
						{
							// For an existing contract, the contract number and customer id are
							// read and checked first; the bean is built either way but executed
							// only if the checks passed.
							boolean isFlag = getConTractMessage(tx, aESBTransaction, artificialno);//校验协议下出帐信息
							sAgilityBean = setAgilityBean(tx);
							if(isFlag)
							{
								sDepLoan.executeImpawnLoan(aParaData, aESBTransaction, tx,sAgilityBean,isLocalSystem);
							}
						}
						else//本地不存在该协议的合同
						{
							// For a new agreement, sCustomerID comes from checkCustomer (an
							// existing local customer or a newly allocated serial).
							sAgilityBean = setAgilityBean(tx);
							sDepLoan.executeImpawnLoan(aParaData, aESBTransaction, tx,sAgilityBean,isLocalSystem);
						}
					}
					catch(Exception e)
					{
						// Any exception here overwrites whatever code was already stored with 301.
						esbTransactionPut(aESBTransaction,"操作过程出错！","F","301");
						e.printStackTrace();
					}
				}
			}
		}	
	}
	
	
	public boolean checkArticle(CompositeData aParaData, ESBTransaction aESBTransaction, Transaction tx) throws Exception
	{
		// Returns true only when the balance query succeeds, every listed deposit matches the
		// serial and passes the status checks, both accounts are in a normal state, and the amount
		// and date rules below hold.
		boolean isFlag = false;
		CompositeData sReturnCD = null;
		FCRESBInstance sESBInstance = new FCRESBInstance();
		sESBInstance.BIZ_SEQ_NO = this.BIZ_SEQ_NO;
		String RET_STATUS  = "";
		int months = -1;
		
		try
		{
			sReturnCD = sESBInstance.queryAccountBalance(this.pledge_acct_no, this.ccy, this.bussType, this.serial_no, "", "", "", "", "1");
			RET_STATUS = (String) ESBInstance.getValue(sReturnCD,"RET_STATUS");
			String vRET_MSG = (String) ESBInstance.getValue(sReturnCD,"RET_MSG");
			// Converts the requested loan end date in place, so every later comparison, including
			// the one in getConTractMessage, uses the converted form.
			this.maturity_date = DateTools.turnEsbDate(this.maturity_date);

			if("S".equals(RET_STATUS))
			{ 	
				Array sTran_List_Array_Array = (Array) ESBInstance.getValue(sReturnCD,"TRAN_LIST_ARRAY");
				String RET_ACCT_NO = "";
				CompositeData sTran_List_Array = null;
				
				if(sTran_List_Array_Array != null)
				{
					for(int i = 0; i < sTran_List_Array_Array.size(); i++)
					{
						sTran_List_Array = sTran_List_Array_Array.getStruct(i);
						String acct_no = DataConvert.toString((String) ESBInstance.getValue(sTran_List_Array,"ACCT_NO"));//账号
						String deposit_serial_no = DataConvert.toString((String) ESBInstance.getValue(sTran_List_Array,"DEPOSIT_SERIAL_NO"));//存单序号
						String branch_id = DataConvert.toString((String) ESBInstance.getValue(sTran_List_Array,"BRANCH_ID"));//开户机构
						// Every entry returned must carry the requested serial number; the first
						// mismatch fails with 000012, and an empty serial_no fails here whenever
						// the list is not empty.
						if("".equals(this.serial_no) || !this.serial_no.equals(deposit_serial_no))
						{
							esbTransactionPut(aESBTransaction, "查询账户存单序号:"+deposit_serial_no+"与输入存单序号："+this.serial_no+"不一致，请核实","F","000012");
							return isFlag;
						}
						else
						{
							// Overwritten on each entry, so with several matching entries the last
							// one's balance and expiry date are kept.
							this.actual_bal = (Double) ESBInstance.getValue(sTran_List_Array,"CORPUS_BALANCE");//本金实在余额
							String str_ccy=DataConvert.toString((String) ESBInstance.getValue(sTran_List_Array,"CCY"));
							//将该币种余额计算成人民币金额
							if(!"RMB".equals(str_ccy))
							{
								// Converts through the database function GetERateAmount; if it
								// yields null, actual_bal stays in the original currency.
								String sRmbAmount = getERateAmount(tx, this.actual_bal, str_ccy);
								if(sRmbAmount!=null)
									this.actual_bal=Double.parseDouble(sRmbAmount);
							}
							
							this.mature_date = DataConvert.toString((String) ESBInstance.getValue(sTran_List_Array,"EXPIRY_DATE"));//存单到期日
							// Checks the pledge account, passing the serial so that
							// checkAcctStatus also records the account open date.
							if(!checkAcctStatus(aParaData, aESBTransaction, tx, sESBInstance, acct_no,str_ccy, this.serial_no))
							{
								return isFlag;
							}
							
							this.orgID = DataConvert.toString(AgilityDepositLoan.getOrgID(branch_id, tx));
							if("".equals(this.orgID))
							{
								esbTransactionPut(aESBTransaction, "未取到开户机构","F","000029");
								return isFlag;
							}
							
						}
					}
				}
				// months is the month difference between deposit expiry and loan end and must be
				// zero for the request to pass.
				this.mature_date = DateTools.turnEsbDate(this.mature_date);
				months = DateTools.getMonths(this.mature_date,this.maturity_date);

				// Checks the repayment account with an empty serial; this call also overwrites
				// ch_client_name and draw_type.
				if(!checkAcctStatus(aParaData, aESBTransaction, tx, sESBInstance, this.reply_acct_no, this.ccy, ""))
				{
					return isFlag;
				}
				
				// The rules run in order: the balance must equal the pledge amount exactly (plain
				// double equality), the limit must not exceed the pledge, the months must match,
				// and the loan end must not precede the business date.
				if(actual_bal != this.pledge_amt)
				{
					esbTransactionPut(aESBTransaction, "输入存单金额与查询的存单余额不符，请核实！","F","000015");
					return isFlag;
				}
				else if(this.limit_amt > this.pledge_amt)
				{
					esbTransactionPut(aESBTransaction, "额度占用金额大于存单金额，请核实！","F","000038");
					return isFlag;
				}
				else if(months != 0)
				{
					esbTransactionPut(aESBTransaction, "输入贷款到期日与质押卡号/账户的到期日不相等","F","000016");
					return isFlag;
				}
				else if(DateTools.getDays(SystemConfig.getBusinessDate(tx.conn), this.maturity_date) < 0)
				{
					// getDays returns a negative value when the loan end date falls before the
					// system business date.
					esbTransactionPut(aESBTransaction, "贷款到期日期不能小于当前数据库日期:"+SystemConfig.getBusinessDate(tx.conn),"F","000017");
					return isFlag;
				}
				else
				{
					isFlag = true;
					return isFlag;
				}
			}
			else
			{
				// Any status other than S from the balance query fails with the core's message
				// attached.
				esbTransactionPut(aESBTransaction, "查询账户余额失败:"+vRET_MSG,"F","000013");
				return isFlag;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Exceptions are caught here and converted into code 000034, so the caller sees false,
			// not an exception.
			esbTransactionPut(aESBTransaction, "查询账户余额异常:"+e.getMessage(),"F","000034");
			return isFlag;
		}
	}
	
	//获协议下出帐信息
	public boolean getConTractMessage(Transaction tx,ESBTransaction aESBTransaction, String artificialno) throws Exception
	{
		// Starts true, and each check tests isFlag, so only the first mismatch sets its code. If
		// no contract row is found, the method passes without any checks.
		boolean isFlag = true;
		try
		{
			// Reads only the first row of the pledge guaranty linked to the contract with this
			// agreement number.
			String SQL ="select gi.rightid,gi.depositserialno,gi.currency,gi.Confirmvalue,gi.date2,bc.serialno,bc.customerid from guaranty_info gi, guaranty_relative gr, business_contract bc where gi.guarantyid = gr.guarantyid and bc.serialno = gr.objectno and gr.objecttype = 'CBContractApply' and gi.guarantytype='030010' and bc.businesstype='1130050' and bc.artificialno = '"+StringEscapeUtils.escapeSql(artificialno)+"'";
			ASResultSet rs = tx.getASResultSet(SQL);
			String rightId="",depositSerialno="",currency="",date2="";
			double confirmValue =0.00;
			if(rs.next())
			{
				rightId = DataConvert.toString(rs.getString("rightid")); 						//存单账号
				depositSerialno = DataConvert.toString(rs.getString("depositserialno")); 		//存单序号
				currency = DataConvert.toString(rs.getString("currency")); 						//币种
				confirmValue = Double.valueOf(rs.getDouble("Confirmvalue")); 					//质押物确认价值(金额)
				date2 = DataConvert.toString(rs.getString("date2"));							//质押物到期日
				sContractSerialno = DataConvert.toString(rs.getString("serialno"));				//合同号
				// Sets the shared contract number and customer id that setAgilityBean later copies
				// into the bean.
				sCustomerID = DataConvert.toString(rs.getString("customerid") );			//客户编号
				
				if(!rightId.equals(this.pledge_acct_no))
				{
					esbTransactionPut(aESBTransaction,"输入存单帐号和系统已有帐号不符，请核实","F","000018");
					isFlag=false;
				}
				// Serials are compared as integers, so "001" and "1" are treated as equal.
				if(isFlag && DataConvert.toInt(depositSerialno) != DataConvert.toInt(this.serial_no))
				{
					esbTransactionPut(aESBTransaction,"输入存单序号和系统已有序号不符，请核实","F","000019");
					isFlag=false;
				}
				if(isFlag && !currency.equals(this.ccy))
				{
					esbTransactionPut(aESBTransaction,"输入存单币种和系统已有币种不符，请核实","F","000020");
					isFlag=false;
				}
				if(isFlag && confirmValue != this.pledge_amt)
				{
					esbTransactionPut(aESBTransaction,"输入存单金额和系统已有存单金额不符，请核实","F","000021");
					isFlag=false;	
				}
				// The maturity comparison is skipped for contract numbers that contain "QY".
				if(isFlag && !date2.equals(this.maturity_date) && this.sContractSerialno.indexOf("QY")==-1)
				{
					esbTransactionPut(aESBTransaction,"输入存单到期日和系统已有存单到期日不符，请核实","F","000022");
					isFlag=false;	
				}
				
				//校验还款账号
				String sDeductAccNo = DataConvert.toString(tx.getString("select deductaccno from loan_balance where contractserialno='"+StringEscapeUtils.escapeSql(sContractSerialno)+"'"));
				// The repayment account must equal the deduction account stored in loan_balance
				// for this contract.
				if(isFlag && !sDeductAccNo.equals(this.reply_acct_no))
				{
					esbTransactionPut(aESBTransaction,"输入还款帐号和系统已有还款帐号不符，请核实","F","000033");
					isFlag=false;	
				}
				
				//校验余额
				if(isFlag && (confirmValue-(getConTractSum(tx,sContractSerialno) + this.limit_amt)) < 0)
				{
					// Example: confirmValue 100000, existing put-out total 80000 and limit_amt
					// 30000 give 100000 - 110000 < 0, so the request fails with 000023.
					esbTransactionPut(aESBTransaction,"额度余额小于贷款金额","F","000023");
					isFlag=false;
				}
			}
			
			//更新手机号
			if(isFlag && !"".equals(sMobile))
			{
				// The mobile number is updated and committed on the connection before the loan is
				// executed, so the update stays even if a later step fails.
				SQL = "update ind_info set MOBILETELEPHONE='"+StringEscapeUtils.escapeSql(sMobile)+"' where customerid='"+StringEscapeUtils.escapeSql(sCustomerID)+"'";
				tx.executeSQL(SQL);
				tx.conn.commit();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			esbTransactionPut(aESBTransaction, "协议项下出帐校验失败:"+e.getMessage(), "F","000035");
			isFlag = false;
		}
		
		return isFlag;
	}
	
	//从ECIF和核心系统校验客户
	public boolean checkCustomer(ESBTransaction aESBTransaction,Transaction tx) throws Exception
	{
		// ECIF is queried only when a client number was supplied; otherwise the method goes
		// straight to the local lookup.
		boolean isFlag = true;
		
		try
		{
			if(client_no != null && !"".equals(client_no))//该客户在ECIF系统存在客户号
			{
				IndInfo sIndInfo = new IndInfo();
				sIndInfo.setQuery_status_code("100000");
				sIndInfo.setQuery_type("1010010000");
				sIndInfo.setMfCustomerID(this.client_no);
				
				ESBInstance instance = new ESBInstance();
				instance.BIZ_SEQ_NO = this.BIZ_SEQ_NO;
				CompositeData sReturnCD = instance.queryCustomerFromECIF("1", "WLLoan", sIndInfo);
				
				String RET_STATUS = DataConvert.toString((String) ESBInstance.getValue(sReturnCD,"RET_STATUS"));
				String RET_MSG = DataConvert.toString((String) ESBInstance.getValue(sReturnCD,"RET_MSG"));
				if(!"S".equals(RET_STATUS))
				{
					esbTransactionPut(aESBTransaction, "查询ECIF客户信息失败，"+RET_MSG, "F","000024");
					isFlag = false;
					return isFlag;
				}
				else
				{
					String vGLOBAL_TYPE = DataConvert.toString((String) ESBInstance.getValue(sReturnCD,"GLOBAL_TYPE"));
					String vGLOBAL_ID = DataConvert.toString((String) ESBInstance.getValue(sReturnCD,"GLOBAL_ID"));
					String vCH_CLIENT_NAME = DataConvert.toString((String) ESBInstance.getValue(sReturnCD,"CH_CLIENT_NAME"));
					if(!"".equals(vGLOBAL_TYPE) && !"".equals(vGLOBAL_ID) && !"".equals(vCH_CLIENT_NAME))
					{
						// When the caller gave both certificate fields, they must match ECIF; the
						// ECIF values are then copied into the fields.
						if(!"".equals(this.global_type) && !"".equals(this.global_id) && (!vGLOBAL_TYPE.equals(this.global_type) || !vGLOBAL_ID.equals(this.global_id)))
						{
							esbTransactionPut(aESBTransaction, "输入证件类型、号码与客户证件类型、号码不匹配","F","000025");
							isFlag = false;
							return isFlag;
						}
						else
						{
							// The ECIF Chinese name must equal the account name captured by
							// checkAcctStatus.
							if(!vCH_CLIENT_NAME.equals(this.ch_client_name))
							{
								esbTransactionPut(aESBTransaction, "帐户姓名和客户姓名不匹配","F","000032");
								isFlag = false;
								return isFlag;
							}
							this.global_type = vGLOBAL_TYPE;
							this.global_id = vGLOBAL_ID;
						}
					}
					else
					{
						// This branch does not return, so the conversion and local lookup below
						// still run, but the method returns false.
						esbTransactionPut(aESBTransaction, "未查询到客户有效证件","F","000026");
						isFlag = false;
					}
				}
			}
			//将证件类型转化为RCPM系统对应代码
			this.global_type = CommonUnit.transCodeToRCPM("ESB", "CertType", this.global_type);
			boolean isLocalSystem = false;
			isLocalSystem = AgilityDepositLoan.checkMessage(artificialno,tx);
			
			// Only new agreements look up a local customer by certificate and name; the lowest
			// customerid wins.
			if(isLocalSystem)//本地不存在该协议的合同
			{
				String SQL = "select MFCustomerID,CustomerID from customer_info where CertType = '"+StringEscapeUtils.escapeSql(global_type)+"' and CertID = '"+StringEscapeUtils.escapeSql(global_id)+"' and CustomerName='"+StringEscapeUtils.escapeSql(this.ch_client_name)+"' order by customerid";
				ASResultSet rs = tx.getASResultSet(SQL);
				if(rs.next())
				{
					String amrSoftCustomerId = DataConvert.toString(rs.getString("MFCustomerID"));
					String mfCID = DataConvert.toString(rs.getString("CustomerID"));
					
					// A conflict is raised only when both the stored and the supplied ECIF numbers
					// are non-empty and differ.
					if(!"".equals(amrSoftCustomerId) && !"".equals(client_no) && !amrSoftCustomerId.equals(this.client_no))
					{
						esbTransactionPut(aESBTransaction, "根据证件类型和号码查询的ECIF客户号与传入客户不匹配","F","000027");
						isFlag = false;
					}
					else{
						sCustomerID = mfCID;//客户编号
						
						//更新手机号
						if(!"".equals(sMobile))
						{
							tx.executeSQL("update ind_info set MOBILETELEPHONE='"+StringEscapeUtils.escapeSql(this.sMobile)+"' where customerid='"+StringEscapeUtils.escapeSql(sCustomerID)+"'");
							tx.conn.commit();
						}
					}
				}
				else
				{
					// No local match allocates a fresh customer id from the CUSTOMER_INFO serial
					// sequence.
					sCustomerID = DBFunction.getSerialNo("CUSTOMER_INFO","CUSTOMERID",null);
				}
				if(rs!=null){rs.close();}	
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			esbTransactionPut(aESBTransaction,"校验客户信息异常:"+e.getMessage(),"F","000036");
			isFlag = false;
		}
		return isFlag;
	}
	
	//验证协议账户状态
	public boolean  checkAcctStatus(CompositeData aParaData, ESBTransaction aESBTransaction, Transaction tx, FCRESBInstance sESBInstance, String Acct_No,String str_ccy,String SERIAL_NO) throws Exception
	{
		// A status counts as abnormal when its code maps to a non-empty description in the tables
		// loaded from code_library.
		String str_acct_status = "";
		String str_op_status = "";
		boolean isFlag = false;
		CompositeData sReturnCD = null;
		HashMap<String, String> cardStatus = new HashMap<String, String>();
		// Loaded outside the try block; getStatus swallows SQL errors and returns a partial or
		// empty map, and an empty map flags no status.
		cardStatus = AgilityDepositLoan.getStatus(tx, "1130050", "CardLoanStatus");
		HashMap<String, String> acctStatus = new HashMap<String, String>();
		acctStatus = AgilityDepositLoan.getStatus(tx, "1130050", "AcctLoanStatus");
		
		try
		{
			sReturnCD = sESBInstance.queryAccountStatus(Acct_No, str_ccy, SERIAL_NO, "", "网银", "网银");
			
			String RET_STATUS = DataConvert.toString((String) ESBInstance.getValue(sReturnCD,"RET_STATUS"));
			String RET_MSG = DataConvert.toString((String) ESBInstance.getValue(sReturnCD,"RET_MSG"));
			if("S".equals(RET_STATUS))
			{
				this.ch_client_name = (String) FCRESBInstance.getValue(sReturnCD,"ACCT_NAME");
				// The account's certificate is checked only when no client number was given and
				// both certificate fields are present.
				if(!"".equals(global_type) && !"".equals(global_id) && "".equals(client_no))//校验证件类型和号码
				{
					String esbglobalId = DataConvert.toString((String) ESBInstance.getValue(sReturnCD,"GLOBAL_ID"));
					String esbglobalType = DataConvert.toString((String) ESBInstance.getValue(sReturnCD,"GLOBAL_TYPE"));
					if(!esbglobalId.equals(global_id) || !esbglobalType.equals(global_type))
					{
						esbTransactionPut(aESBTransaction, "质押帐户证件类型和证件号码与输入的证件类型和号码不匹配", "F","000028");
						return isFlag;
					}
				}
				this.draw_type = DataConvert.toString((String) ESBInstance.getValue(sReturnCD,"DRAW_TYPE"));//支取方式
				Array sCERT_ARRAY = (Array) FCRESBInstance.getValue(sReturnCD,"CERT_ARRAY"); //证件信息重复节点
				Array sACCT_ARRAY = (Array) FCRESBInstance.getValue(sReturnCD,"ACCT_ARRAY");//查询账户重复节点
				CompositeData sCERT_CD = null;
				CompositeData sACCT_CD = null;
				CompositeData sCERT_PROPERTY_ARRAY = null;
				CompositeData sACCT_PROPERTY_ARRAY = null;
				
				// The request fails with 000042 only when both the certificate and account arrays
				// are absent.
				if(sCERT_ARRAY == null && sACCT_ARRAY == null)
				{
					esbTransactionPut(aESBTransaction, "系统中查无此帐号，请确认帐号输入正确！","F","000042");
					return isFlag;
				}
				if(sCERT_ARRAY != null)
				{
					certLoop:
					for(int i = 0; i < sCERT_ARRAY.size(); i++)
					{
						sCERT_CD = sCERT_ARRAY.getStruct(i);
						String str_cert_type = DataConvert.toString((String) FCRESBInstance.getValue(sCERT_CD,"CERT_TYPE"));//证件类型
						// For these certificate types the card-status table is replaced by the
						// CertLoanStatus table before the card statuses are scanned.
						if("071".equals(str_cert_type) || "072".equals(str_cert_type) || "073".equals(str_cert_type))
						{
							cardStatus.clear();
							cardStatus = AgilityDepositLoan.getStatus(tx, "1130050", "CertLoanStatus");
						}
						Array sCARD_PROPERTY_ARRAY = (Array) FCRESBInstance.getValue(sCERT_CD,"CERT_PROPERTY_ARRAY");//卡片信息重复节点
						if(sCARD_PROPERTY_ARRAY != null)
						{
							for(int j = 0; j < sCARD_PROPERTY_ARRAY.size(); j++)
							{
								sCERT_PROPERTY_ARRAY = sCARD_PROPERTY_ARRAY.getStruct(j);
								str_op_status = DataConvert.toString((String) FCRESBInstance.getValue(sCERT_PROPERTY_ARRAY,"CERT_STATUS"));//卡状态
								System.out.println("==============卡状态==============："+str_op_status);
								//发现异常卡状态即停止遍历
								if(cardStatus.get(str_op_status) != null && !"".equals(cardStatus.get(str_op_status)))
								{
									// Leaving through the label keeps str_op_status at the
									// abnormal code; after a full scan it holds the last status
									// seen, which maps to no description, so the final check
									// passes.
									break certLoop;
								}
							}
						}
					}
				}
				if(sACCT_ARRAY != null)
				{
					acctLoop:
					for(int i = 0; i < sACCT_ARRAY.size(); i++)
					{
						sACCT_CD = sACCT_ARRAY.getStruct(i);
						String deposit_serial_no = DataConvert.toString((String) FCRESBInstance.getValue(sACCT_CD,"DEPOSIT_SERIAL_NO"));//存单序号
						// The open date is captured only on the pledge call (non-empty SERIAL_NO)
						// and when the currency and deposit serial match the request.
						if(ccy.equals(str_ccy) && this.serial_no.equals(deposit_serial_no) && !"".equals(SERIAL_NO))
						{
							this.acct_open_date =  DataConvert.toString((String) ESBInstance.getValue(sACCT_CD,"ACCT_OPEN_DATE"));//开户日期
							this.acct_open_date = DateTools.turnEsbDate(this.acct_open_date);
						}
						
						Array sACCT_PROPERTY_ARRAY_ARRAY = (Array) FCRESBInstance.getValue(sACCT_CD,"ACCT_PROPERTY_ARRAY");//账户信息重复节点
						if(sACCT_PROPERTY_ARRAY_ARRAY != null)
						{
							for(int j = 0; j < sACCT_PROPERTY_ARRAY_ARRAY.size(); j++)
							{
								sACCT_PROPERTY_ARRAY = sACCT_PROPERTY_ARRAY_ARRAY.getStruct(j);
								str_acct_status = DataConvert.toString((String) FCRESBInstance.getValue(sACCT_PROPERTY_ARRAY,"ACCT_STATUS"));//帐户状态
								System.out.println("==============帐户状态==============："+str_acct_status);
								//发现异常帐户状态即停止遍历
								if(acctStatus.get(str_acct_status) != null && !"".equals(acctStatus.get(str_acct_status)))
								{
									break acctLoop;
								}
							}
						}
					}
				}

				// Account status is reported before card status, so when both are abnormal the
				// error code is 000030.
				if(!"".equals(acctStatus.get(str_acct_status)) && acctStatus.get(str_acct_status) !=null)//帐户状态
				{
					esbTransactionPut(aESBTransaction,"帐户状态异常:"+acctStatus.get(str_acct_status),"F","000030");
					return isFlag;
				}
				else if(!"".equals(cardStatus.get(str_op_status)) && cardStatus.get(str_op_status) != null)//卡状态
				{
					esbTransactionPut(aESBTransaction, "卡状态异常:"+cardStatus.get(str_op_status),"F","000039");
					return isFlag;
				}
				else
				{
					isFlag = true;
					return isFlag;
				}
			}
			else
			{
				esbTransactionPut(aESBTransaction, "查询帐户状态失败:"+RET_MSG,"F","000031");
				return isFlag;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			esbTransactionPut(aESBTransaction, "校验帐户状态异常:"+e.getMessage(),"F","000037");
			return isFlag;
		}
	}
	
	//获取灵活定期的已申请额度
	public double getConTractSum(Transaction tx,String sContractSerialno) throws Exception
	{
		// Uses nvl so rows with a null limit count as zero; returns 0.00 when no row is read.
		double dLimitsum = 0.00;
		ASResultSet rs = tx.getASResultSet("select sum(nvl(limitsum,0)) as limitsum from business_putout where contractserialno='"+StringEscapeUtils.escapeSql(sContractSerialno)+"'");
		if(rs.next()){dLimitsum=DataConvert.toDouble(rs.getString("limitsum"));}
		if(rs != null){rs.close();}
		return dLimitsum;
	}
	
	//将指定币种金额折算为人民币金额
	private static String getERateAmount(Transaction tx, double amount, String currency) throws SQLException
	{
		// Uses bound parameters; the statement is closed in finally even if the query throws.
		PreparedStatement stmt = tx.conn.prepareStatement("select GetERateAmount(?,?,'RMB') from dual");
		try
		{
			stmt.setDouble(1, amount);
			stmt.setString(2, currency);
			ResultSet rs = stmt.executeQuery();
			String value = null;
			// Returns the first column of the first row as a string, or null when no row comes
			// back.
			if(rs.next()){value = rs.getString(1);}
			rs.close();
			return value;
		}
		finally
		{
			stmt.close();
		}
	}
	
	//根据核心机构号取本系统机构号
	public static String  getOrgID(String MainframeOrgId, Transaction tx) throws Exception
	{
		// Returns "" when no local organisation maps to the core branch; checkArticle treats that
		// as error 000029.
		String orgid = "";
		ASResultSet rs = tx.getASResultSet("select orgid from org_info oi where oi.mainframeorgid = '"+StringEscapeUtils.escapeSql(MainframeOrgId)+"'");
		if(rs.next())
		{
			orgid = rs.getString("orgid");
		}
		if(rs != null){rs.close();}
		
		return orgid;
	}
	
	//本地不存在该协议号的合同时返回true
	public static boolean checkMessage(String artificialno,Transaction tx)throws Exception
	{
		// True means no business_contract row has this agreement number.
		boolean isFlag = false;
		String sql="select 1 from business_contract where ArtificialNo='"+StringEscapeUtils.escapeSql(artificialno)+"'";
		ASResultSet rs = tx.getASResultSet(sql);
		if(!rs.next()){isFlag = true;}
		if(rs != null){rs.close();}	
		return isFlag;
	}
	
	public AgilityDepositBean setAgilityBean(Transaction tx) throws Exception 
	{
		// Replaces the shared bean with a snapshot of the current field values, so it must be
		// called after the checks have filled them in.
		sAgilityBean = new AgilityDepositBean();
		String sBusinessDate = SystemConfig.getBusinessDate(tx.conn);
		sAgilityBean.setSCustomerID(sCustomerID);
		sAgilityBean.setSGlobaltype(CommonUnit.transCodeToRCPM("ESB", "CertType", global_type));
		sAgilityBean.setSGlobalId(global_id);
		sAgilityBean.setSActualBal(actual_bal);
		sAgilityBean.setSDrawType(draw_type);
		sAgilityBean.setSOrgID(orgID);
		sAgilityBean.setSCustomerName(ch_client_name);
		sAgilityBean.setSDealDate(sBusinessDate);
		sAgilityBean.setSRightID(pledge_acct_no);
		sAgilityBean.setSDepostitSerialNo(serial_no);
		sAgilityBean.setSDate2(mature_date);
		sAgilityBean.setSAcctOpenDate(acct_open_date);
		sAgilityBean.setSMaturityDate(maturity_date);
		sAgilityBean.setSDeductAcctNo(reply_acct_no);
		sAgilityBean.setSAmt(amt);
		sAgilityBean.setSLimitAmt(limit_amt);
		sAgilityBean.setSCcy(ccy);
		sAgilityBean.setSBusinessKind(bussType);
		sAgilityBean.setSPurpose(sPurpose);
		sAgilityBean.setSOtherPurpose(sOtherPurpose);
		sAgilityBean.setSContractSerialno(sContractSerialno);
		sAgilityBean.setSBusinessChannel(businessChannel);
		sAgilityBean.setSExecuteRate(int_rate);
		sAgilityBean.setSArtificialno(artificialno);
		sAgilityBean.setSClientNo(client_no);
		// Changes userID and remark on the instance itself, not only on this bean.
		if("04".equals(this.businessChannel))
		{
			this.userID = "BICSAGILITY";
			this.remark = "柜面灵活定存质押贷款";
		}
		sAgilityBean.setSUserID(userID);
		sAgilityBean.setSRemark(remark);
		sAgilityBean.setSMobile(sMobile);
		return sAgilityBean;
	}
	
	public void esbTransactionPut(ESBTransaction aESBTransaction,String aResponse,String aRetStatus,String aRetCode)
	{
		// Each call overwrites the three keys, so the last call before the response is built
		// decides what the caller sees.
		aESBTransaction.constantsList.put("RET_STATUS",aRetStatus);
		aESBTransaction.constantsList.put("RET_CODE",aRetCode);
		aESBTransaction.constantsList.put("RET_MSG",aResponse);
	}

	public static  HashMap<String, String> getStatus(Transaction tx,String businessType,String codeNo)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		try
		{
			// itemattribute is matched as a substring, so any row whose attribute contains
			// businessType is included.
			String SQL = "select sortno,itemdescribe from code_library where codeno=? and isinuse='1' and itemattribute like ?";
			PreparedStatement stmt = tx.conn.prepareStatement(SQL);
			stmt.setString(1, codeNo);
			stmt.setString(2, "%"+businessType+"%");
			ResultSet rs = stmt.executeQuery();
			while(rs.next())
			{
				
				// Keys are status codes (sortno) and values their descriptions; a duplicate sortno
				// keeps the last row read.
				map.put(DataConvert.toString(rs.getString("sortno")),DataConvert.toString(rs.getString("itemdescribe")));
			}
			rs.close();
			stmt.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return map;
	}	
}
