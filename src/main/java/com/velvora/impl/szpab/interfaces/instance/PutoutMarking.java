/*
 * Handles a disbursement instruction for a loan draft. execute runs outputProcess, which validates
 * the request with inputCheck. It then either cancels the draft (FUNCTION_TYPE 010/020) or books
 * it (030) through poutouAccount. Results are reported through RET_STATUS, RET_CODE and RET_MSG in
 * eSBTransaction.constantsList, which execute turns into the response; lookups outside the try
 * blocks can still throw out of execute. BIZ_SEQ_NO is instance state: outputProcess copies it
 * from the request, poutouAccount forwards it to the account writer and ESB calls, and execute
 * clears it afterwards.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.util.NumberTools;
import com.velvora.account.write.LoanAccountWrite;
import com.velvora.account.write.SWLoanAccountWrite;
import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;

public class PutoutMarking implements IExecuteUnit {
	
	/**
	 * Request serial number; outputProcess must set it before poutouAccount runs, since the
	 * account writer and ESB calls take it from here.
	 */
	private String BIZ_SEQ_NO = "";
	
	public CompositeData execute(CompositeData request, ESBTransaction eSBTransaction, Transaction sqler) throws Exception {
		CompositeData returnCompositeData = null;
		
		outputProcess(request, eSBTransaction, sqler);
		
		// Passes no parameter map, so the response is built only from the constants that
		// outputProcess wrote.
		returnCompositeData = eSBTransaction.getResponseCompositeData(null, sqler.conn);
		
		// Cleared after the response is built so a later call on the same object does not reuse
		// the previous serial number.
		BIZ_SEQ_NO = "";
		
		return returnCompositeData;
	}
	
	/**============================== 放款处理流程  ==================================*/
	private void outputProcess(CompositeData request, ESBTransaction eSBTransaction, Transaction sqler) throws Exception {
		
		String SERIALNO = DataConvert.toString((String) ESBInstance.getValue(request, "LOAN_ACCT_NO"));						//借据号
		String FUNCTION_TYPE = DataConvert.toString((String) ESBInstance.getValue(request, "FUNCTION_TYPE"));					//处理指令（必输）
		BIZ_SEQ_NO = DataConvert.toString((String) ESBInstance.getValue(request, "BIZ_SEQ_NO"));  							//流水号
		
		String RET_STATUS = "";   //返回结果  S:成功；F:失败
		String RET_CODE = "";     //返回码
		String RET_MSG = "";      //返回报文
		
		// Holds "S" when all checks pass, otherwise the failing check's message, which the last
		// else branch returns as RET_MSG.
		String sResult = inputCheck(SERIALNO, FUNCTION_TYPE, eSBTransaction, sqler);
		
		// Looked up before the check result is known, but used only in the success branch to reach
		// the customer's mobile number.
		String sContractNo = DataConvert.toString(sqler.getString("select CONTRACTNO from syd_business_putout_temp where serialno = '"+escapeSql(SERIALNO)+"'"));
		
		if("S".equals(sResult)){
			
			String sCustomerID = DataConvert.toString(sqler.getString("select customerid from business_contract where serialno = '"+escapeSql(sContractNo)+"'"));
			String sMobile = sqler.getString("select MOBILETELEPHONE from ind_info where customerid = '"+escapeSql(sCustomerID)+"'");
			// MOBILE is put into the response constants before the instruction runs, so it is
			// present whatever the outcome.
			eSBTransaction.constantsList.put("MOBILE",sMobile);
			
			if("010".equals(FUNCTION_TYPE) || "020".equals(FUNCTION_TYPE)){   //010、020：取消放款
				try {
					sqler.executeSQL("update SYD_BUSINESS_PUTOUT_TEMP set STATUS_CODE='070' where serialno='"+escapeSql(SERIALNO)+"'");
					sqler.executeSQL("update BUSINESS_PUTOUT set PUTOUTSTATUS='6' where serialno='"+escapeSql(SERIALNO)+"'");
					
					ASResultSet rs = sqler.getASResultSet("select contractserialno,businesstype from business_putout where serialno='"+escapeSql(SERIALNO)+"'");
					String ContractSerialNo = "";
					String businesstype = "";
					// If several rows match, the last one wins; if none match, both stay empty and
					// the contract reset below is skipped.
					while(rs.next()){
						ContractSerialNo = DataConvert.toString(rs.getString("contractserialno"));
						businesstype = DataConvert.toString(rs.getString("businesstype"));
					}
					rs.close();
					
					// On cancellation, only business types starting with "2" have the contract's
					// usebalance and UseSum cleared.
					if(businesstype.startsWith("2"))
					{
						sqler.executeSQL("update business_contract set usebalance='',UseSum='' where serialno='"+escapeSql(ContractSerialNo)+"'");
					}
					
					RET_STATUS = "S";
					RET_CODE = "000000";
					RET_MSG = "取消成功！";
					
					eSBTransaction.constantsList.put("RET_STATUS", RET_STATUS);  
					eSBTransaction.constantsList.put("RET_CODE", RET_CODE);
					eSBTransaction.constantsList.put("RET_MSG", RET_MSG);
					
				} catch (Exception e) {
					// Any failure in the updates or the lookup becomes an F / 000001 response
					// instead of propagating; updates already run are not rolled back here.
					RET_MSG="取消放款出现异常！";
					
					eSBTransaction.constantsList.put("RET_MSG", RET_MSG);   
					eSBTransaction.constantsList.put("RET_STATUS", "F");  
					eSBTransaction.constantsList.put("RET_CODE", "000001");
					
					e.printStackTrace();
				}
			}else if("030".equals(FUNCTION_TYPE)){  //出账 
				
				String loanbanlance_sql="select 1 from Loan_balance lb where lb.putoutno = '"+escapeSql(SERIALNO)+"'";
				String loanbanlance=DataConvert.toString(sqler.getString(loanbanlance_sql));
				
				// A Loan_balance row for this serial number means the loan is already booked, so a
				// repeated 030 request is rejected instead of booking twice.
				if(!"1".equals(loanbanlance))
				{
					try {
						
						// Auto-commit is turned off so that poutouAccount decides when accounting
						// writes are committed or rolled back.
						sqler.conn.setAutoCommit(false);
						String accounts = this.poutouAccount(SERIALNO, sqler);
						if(accounts.startsWith("S")){
							System.out.println("------account--sucess-------");
							sqler.executeSQL("update SYD_BUSINESS_PUTOUT_TEMP set STATUS_CODE='060' where serialno='"+escapeSql(SERIALNO)+"'");
							sqler.executeSQL("update BUSINESS_PUTOUT set PUTOUTSTATUS='1' where serialno='"+escapeSql(SERIALNO)+"'");
							
							eSBTransaction.constantsList.put("RET_STATUS", "S");  
							eSBTransaction.constantsList.put("RET_CODE", "000000");
							eSBTransaction.constantsList.put("RET_MSG", "放款成功");
						}else{
							// A failed result is expected as "F@reason", and element 1 is the
							// reason; without an "@" the index access throws and the catch below
							// reports an exception failure.
							String[] arraccount = accounts.split("@");
							eSBTransaction.constantsList.put("RET_STATUS", "F");  
							eSBTransaction.constantsList.put("RET_CODE", "000001");
							eSBTransaction.constantsList.put("RET_MSG", "放款失败："+arraccount[1]);
						}
						
					} catch (Exception e) {
						RET_MSG="F:出账失败，出账过程出现异常！"+e.getMessage();
						
						eSBTransaction.constantsList.put("RET_MSG", RET_MSG);   
						eSBTransaction.constantsList.put("RET_STATUS", "F");  
						eSBTransaction.constantsList.put("RET_CODE", "000001");
						
					}
					
				}else{
					RET_MSG = "贷款:"+SERIALNO+"已出账，请勿重复提交！";
					
					eSBTransaction.constantsList.put("RET_MSG", RET_MSG);   
					eSBTransaction.constantsList.put("RET_STATUS", "F");  
					eSBTransaction.constantsList.put("RET_CODE", "000001");
				}
				
			}else{
				eSBTransaction.constantsList.put("RET_MSG", "放款指令错误！");   
				eSBTransaction.constantsList.put("RET_STATUS", "F");  
				eSBTransaction.constantsList.put("RET_CODE", "000001");
			}
		}else{
			eSBTransaction.constantsList.put("RET_MSG", sResult);   
			eSBTransaction.constantsList.put("RET_STATUS", "F");  
			eSBTransaction.constantsList.put("RET_CODE", "000001");
		}
		
	}
	
	/**============================== 输入有效性校验  ==================================*/
	private String inputCheck(String SERIALNO,String FUNCTION_TYPE,ESBTransaction eSBTransaction, Transaction sqler) {
		// The checks run in a fixed order, and the first one that fails sets the message: service
		// hours, both inputs non-empty, serial number present in SYD_BUSINESS_PUTOUT_TEMP, then a
		// known instruction code. For example, an empty FUNCTION_TYPE within service hours returns
		// the completeness message without querying the table.
		String sResult = "";
		try {
			//服务时间校验
			if(!CommonUnit.checkLogin(sqler)){
				throw new Exception("尊敬的客户，提款服务时间为每日8：00-21：00，谢谢。");
			}
			
			if("".equals(SERIALNO) || "".equals(FUNCTION_TYPE) ){
				throw new Exception("传入数据不完整，贷款账号、放款指令为必输项");   
			}
			
			//如果贷款账号不存在
			if("0".equals(sqler.getString("select count(*) from SYD_BUSINESS_PUTOUT_TEMP where serialno = '"+escapeSql(SERIALNO)+"'"))){
				throw new Exception("贷款帐号不存在");   
			}
			
			//指令无法识别
			if(!("010".equals(FUNCTION_TYPE) || "020".equals(FUNCTION_TYPE) || "030".equals(FUNCTION_TYPE))){
				throw new Exception("放款指令无法识别");
			}
			
			sResult = "S";
		} catch (Exception e) {
			sResult = e.getMessage();
		}
		
		return sResult;
	}
	
	/**
	 * Writes the three response fields in one call, using the same keys that the branches of
	 * outputProcess set one by one.
	 */
	private void esbTransactionPut(ESBTransaction eSBTransaction,String RET_MSG,String RET_STATUS,String RET_CODE){
		eSBTransaction.constantsList.put("RET_MSG", RET_MSG);   
		eSBTransaction.constantsList.put("RET_STATUS", RET_STATUS);  
		eSBTransaction.constantsList.put("RET_CODE", RET_CODE);
	}
	
	public String myTrans(String sql) {
		String newSql = sql;
		
		return newSql;
	}
	
	/**
	 * Books a draft and returns the writer's result text. Pending PUTOUT_ACCOUNT rows (either flag
	 * not '1') are first summed into a combined 'KH'-prefixed row, which is committed. The writer
	 * for the business type then runs. On success, the 'KH' rows are deleted, pending transfers
	 * are sent and SMS notices go out. On a failed result or an exception, the work is rolled back
	 * and the 'KH' rows are deleted and committed.
	 */
	private String poutouAccount(String serialNo,Transaction sqler) throws Exception{
		
		String sReturn = "";
		String contractSerialNo = "",businessType = "";
		ASResultSet rs = sqler.getASResultSet("select BusinessType,ContractSerialNo from business_putout where serialno = '"+escapeSql(serialNo)+"'");
		// Only the first matching row is read; with none, businessType stays empty and the
		// dispatch below throws.
		if(rs.next()){
			businessType = DataConvert.toString(rs.getString("BusinessType"));
			contractSerialNo = DataConvert.toString(rs.getString("ContractSerialNo"));
		}
		rs.close();
		try {
			// Adds Sum and TurnFee over rows not yet marked '1' on both sides; for example,
			// pending rows 1000+10 and 500+0 give 1510, which is written as a literal into the
			// insert.
			Double sum = DataConvert.toDouble(sqler.getString("select sum(Sum+TurnFee) from PUTOUT_ACCOUNT where RelativeSerialNo = '"+escapeSql(serialNo)+"' and (AccountInFlag <> '1' or AccountOutFlag <> '1')"));
			if(sum > 0.0d){
				// The combined row copies a single source row (rownum = 1), marks both flags '1',
				// takes FromAccountNo as the in-account and prefixes SerialNo with 'KH' so the
				// cleanup deletes can find it.
				String insertSql = " insert into PUTOUT_ACCOUNT "
						+ " (SerialNo,RelativeSerialNo,AccountInFlag,AccountOutFlag,AccountOutNo,AccountOutName,AccountOutBank,"
		                + " ApproveOutStatus,ApproveOutOpinion,AccountInNo,AccountInName,AccountInBank,ApproveInStatus,ApproveInOpinion,"
		                + " Modified,Currency,Sum,AccountType,InputOrgID,InputUserID,UpdateDate,InputDate,Istodaytrans,TransDate,TRANSPHASE) "
		                + " (select 'KH'||SerialNo,RelativeSerialNo,'1','1',AccountOutNo,AccountOutName,AccountOutBank,"
		                + " ApproveOutStatus,ApproveOutOpinion,FromAccountNo,'个贷转账账户','前海大数金融',ApproveInStatus,ApproveInOpinion,"
		                + " Modified,Currency,"+sum+",AccountType,InputOrgID,InputUserID,UpdateDate,InputDate,Istodaytrans,TransDate,TRANSPHASE "
		                + " from PUTOUT_ACCOUNT where RelativeSerialNo = '"+escapeSql(serialNo)+"' and rownum = 1 )";
				sqler.executeSQL(insertSql);
				// This row is committed on its own, so a later rollback does not remove it; that
				// is why every cleanup path deletes 'KH' rows explicitly.
				sqler.conn.commit();
			}
			
			sqler.conn.setAutoCommit(false);
			// Types starting with "1" use LoanAccountWrite and types starting with "2" use
			// SWLoanAccountWrite with the serial number; any other type throws into the catch
			// below, which cleans up and rethrows.
			if(businessType.startsWith("1")){
				LoanAccountWrite zhbl = new LoanAccountWrite();
				sReturn = zhbl.loanAccountWrite(serialNo, sqler);
			}else if(businessType.startsWith("2")){
				SWLoanAccountWrite zhbl = new SWLoanAccountWrite();
				zhbl.BIZ_SEQ_NO = BIZ_SEQ_NO;
				sReturn = zhbl.SWloanAccountWrite(serialNo, sqler);
				zhbl.BIZ_SEQ_NO = "";
			}else{
				throw new Exception("出账失败!");
			}
			
			if(sReturn.startsWith("S")){
				// The combined row is needed only while the writer runs, so it is deleted and the
				// booking is committed together.
				sqler.executeSQL(" delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and RelativeSerialNo = '"+escapeSql(serialNo)+"'");
				sqler.conn.commit();
				
				try {
					// Each row still pending after booking gets its own transfer; failures in this
					// loop are printed and do not change the returned result.
					ASResultSet rs1 = sqler.getASResultSet(" select SerialNo from PUTOUT_ACCOUNT where RelativeSerialNo = '"+escapeSql(serialNo)+"' and (AccountInFlag <> '1' or AccountOutFlag <> '1') ");
					while(rs1.next()){   /* 跨行转账 */
						String sInnerAccountSumno = DataConvert.toString(rs1.getString(1));
						ESBInstance eSBInstance = new ESBInstance();
						eSBInstance.BIZ_SEQ_NO = BIZ_SEQ_NO;
						CompositeData cDataResult = eSBInstance.strideBankTransfer("001","wangyin",sInnerAccountSumno);
						String Ret_Status =(String) ESBInstance.getValue(cDataResult, "RET_STATUS");
						String Msg =(String) ESBInstance.getValue(cDataResult, "RET_MSG");
				
						// Status and message are joined, so only the status prefix decides the
						// outcome; a null status gives "null@..." and counts as a failure.
						if(!(Ret_Status+"@"+Msg).startsWith("S")){
							// The mail goes to the contract's sales manager work ID and the flow
							// task user, and only if the contract join finds a row.
							String USERID = sqler.getString(" select UserID from FLOW_TASK where ObjectNo = '"+escapeSql(serialNo)+"' and ObjectType = 'CBPutOutApply'  ");
							//发送邮件
							ASResultSet rs_s = sqler.getASResultSet(" select BC.CustomerName,SM.WorkID from BUSINESS_CONTRACT BC,SALE_MANAGER SM where  BC.OperateUserID = SM.SerialNo  and BC.SerialNo in(select ContractSerialNo from BUSINESS_PUTOUT where SerialNo = '"+escapeSql(serialNo)+"')  ");
							if(rs_s.next()){
								HashMap map=new HashMap();
								map.put("Subject","跨行转账通知");
								map.put("Description","您的客户："+rs_s.getString(1)+"，在放款跨行转账发送时出现问题:"+Msg+"，账户流水为："+sInnerAccountSumno+"，请及时处理！<br>");
								map.put("toList",rs_s.getString(2)+"@bank.example,"+USERID+"@bank.example");
								System.out.println((String)map.get("toList"));
								MailSend ms = new MailSend(map);
								ms.mailSend(); 
							}
							rs_s.close();
						}
					}
					rs1.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {   /* 放款成功发送短信 */
					String sCustomerId = "",customername = "",sBusinesssum = "",sLoantem = "";
					String sOperateUserID = "";
					// A draft is skipped only when its BusinessType is '1150040' and its
					// OperateOrgID is '100110116'; such a draft gets no SMS.
					ASResultSet rs2 = sqler.getASResultSet(" select CustomerID,CustomerName,getSellCorpName(SaleTeamID) as SaleTeamName,OperateUserID,BusinessSum,LoanTerm  from BUSINESS_PUTOUT  where SerialNo = '"+escapeSql(serialNo)+"' "
							+ " and (BusinessType<>'1150040' or OperateOrgID<>'100110116' ) ");
					if(rs2.next()){
						sCustomerId = DataConvert.toString(rs2.getString("CustomerID"));
						customername = DataConvert.toString(rs2.getString("CustomerName"));
						sBusinesssum = DataConvert.toString(rs2.getString("BusinessSum"));
						sLoantem = DataConvert.toString(rs2.getString("LoanTerm"));
						sOperateUserID = DataConvert.toString(rs2.getString("OperateUserID"));
						String moblietele = sqler.getString(" select MobileTelePhone from IND_INFO where CustomerID = '"+escapeSql(sCustomerId)+"' ");
						if(moblietele==null) moblietele = "";
						String SaleMoblietele = sqler.getString(" select Phone from Sale_Manager where SerialNo = '"+escapeSql(sOperateUserID)+"' ");
						if(SaleMoblietele==null) SaleMoblietele = "";
						ESBInstance eSBInstance = new ESBInstance();
						eSBInstance.BIZ_SEQ_NO = BIZ_SEQ_NO;
						// Type "1140140" gets a single customer SMS with the amount rounded to 2
						// places and the loan term; all other types send the same template to the
						// customer and then to the sales manager.
						if(businessType.equals("1140140"))
						{
							try 
							{
								HashMap smsMap=new HashMap();
								smsMap.put("name", customername);
								// A BusinessSum that does not parse as a number throws here, and
								// the catch skips this SMS.
								smsMap.put("loan", DataConvert.toString(Double.valueOf(NumberTools.round(Double.parseDouble(sBusinesssum),2))));
								smsMap.put("month",sLoantem);
								eSBInstance.signalMessage("1","amdin",moblietele,"","","YH_XF140307002",smsMap);
							}catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							HashMap map2=new HashMap();
							map2.put("name", customername);
							map2.put("money", sBusinesssum);
							try {
								eSBInstance.signalMessage("1","amdin",moblietele,"","","YX_LS09072905",map2);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Each send has its own try, so a failed customer SMS still lets the
							// manager SMS go out.
							try {   /* 发送短信给客户经理 */
								eSBInstance.signalMessage("1","amdin",SaleMoblietele,"","","YX_LS09072905",map2);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					rs2.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else{
				// The rollback undoes the writer's work but not the 'KH' row committed earlier,
				// hence the explicit delete and commit.
				sqler.conn.rollback();
				sqler.executeSQL(" delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and RelativeSerialNo = '"+escapeSql(serialNo)+"'");
				sqler.conn.commit();
			}
		
		} catch (Exception e) {
			// Same cleanup as a failed result; the exception is then rethrown to outputProcess,
			// which reports it as an F response.
			sqler.conn.rollback();
			sqler.executeSQL(" delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and RelativeSerialNo = '"+escapeSql(serialNo)+"'");
			sqler.conn.commit();
			throw e;
		}
		return sReturn;
	}
	
	//转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		// Doubles single quotes, so O'Neil becomes O''Neil inside a quoted SQL literal; null stays
		// null, which concatenation writes as the text null.
		return value == null ? null : value.replace("'", "''");
	}
}
