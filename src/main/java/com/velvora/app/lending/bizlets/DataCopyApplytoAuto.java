/*
 * Turns an approved credit application (a Business_Apply row keyed by the ObjectNo attribute) into
 * a loan contract, a putout record, their linked rows, and an open putout approval flow. It then
 * tries to generate a contract stamp page and post the loan to accounting. The work runs in two
 * transactional phases on the shared Sqlca connection. The first phase closes the application's
 * open tasks, copies the application data, and creates the flow rows, then commits. The second
 * phase pages through an ECIF customer query to confirm that the guaranty's account exists, calls
 * the accounting writer, and either moves the flow to the approved phase or clears the putout
 * status.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.XBLoan.CodeArray;
import com.velvora.XBLoan.CopyUnit;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.write.LoanAccountWrite;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.ECIFTools;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.util.Date;

public class DataCopyApplytoAuto extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {		
		// ObjectNo is the Business_Apply serial number. UserID is written into the flow rows and
		// the credit copy. GuarantyID keys every xb_* lookup below.
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sUserID = (String)this.getAttribute("UserID");
		String sGuarantyId = (String)this.getAttribute("GuarantyID");
		// When no GuarantyID is supplied, the InsurNo of the guaranty linked to this CBCreditApply
		// is used instead. If no such row exists, the value can still be null, and the later
		// quotes then carry null through escapeQuotes.
		if(sGuarantyId==null||"".equals(sGuarantyId))
		{
			String InsurNoSql = "select InsurNo from guaranty_info gi,guaranty_relative gr where gi.guarantyid = gr.guarantyid and gr.objecttype = 'CBCreditApply' and gr.objectno = '"+escapeQuotes(sObjectNo)+"'";
			sGuarantyId = Sqlca.getString(InsurNoSql);
		}
		String sCustomerID = "";
		String sCustomerName = "";
		String sContractNo = "";
		String sPutOutBalance = "";
		String sPutOutNo = "";
		String sPutOutContractBalance = "";
		String sPaySerialNo = "";
		String sPutOutSerialNo = "";
		// sLoanCardNo is never reassigned before the constants table is built, so #GCSerialNo# is
		// substituted with an empty string.
		String sLoanCardNo = "";
		String sOrgID = "";
		String sUserName = "";
		String sUserID1 = "";
		String nomonthScale = "";
		String sPayTypeWhere = "";
		String sCertType = "";
		String sCustomerBalance = "";
		double dMonthRepayAmt = 0d;
		String sPayType="";
		//获取放款方式
		String PayTypeSQL = "SELECT PAYTYPE FROM BUSINESS_APPLY WHERE SERIALNO='"+escapeQuotes(sObjectNo)+"'";
		sPayType = Sqlca.getString(PayTypeSQL);
		// A blank or missing pay type defaults to Q01. Q01 creates a putout_account row from
		// xb_business. Q02 instead stamps fee fields on the new contract. Any other value gets
		// neither.
		if(sPayType==null||sPayType.equals("")){
			sPayType = "Q01";
		}
		// This single business date feeds #DeductDate#, the maturity calculation,
		// FLOW_OBJECT.InputDate, and the begin times of the new flow rows.
		String sBusinessDate = Sqlca.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP");
		ASResultSet rs = Sqlca.getASResultSet("select * from Business_Apply where SerialNo = '"+escapeQuotes(sObjectNo)+"'");
		// Everything below runs only when the application row exists. Otherwise nothing is written
		// and the method still returns "1".
		if(rs.next()){
			sCustomerName = rs.getString("CustomerName");
			sCustomerID = rs.getString("CustomerID");
			String sRateMode = rs.getString("RateMode");
			String sRateFloatType = rs.getString("RateFloatType");
			int sTermMonth = rs.getInt("LoanTerm");
			double dRateFloat = rs.getDouble("rateFloat");// 执行年利率（客户费率-基准费率）
			String sOperateUserID=rs.getString("OperateuserID");
			String sOperateOrgID=rs.getString("OperateOrgID");
			String sContractRelativeSql = "select objectno from Apply_Relative where objecttype='GuarantyContract' and SerialNo = '"+escapeQuotes(sObjectNo)+"'";
			String contractno = "";
			contractno = Sqlca.getString(sContractRelativeSql);
			// The base rate is looked up by the fixed code "010" and the loan term in months. The
			// execute rate is derived from it with the application's rate mode, float type, and
			// float value.
			String sBaseRate = String.valueOf(InterestRateConfig.getBaseRateVaue("010", sTermMonth));
			String sExeRate = String.valueOf(CalInterest
					.getExecuteRate(sRateMode, sRateFloatType, dRateFloat, Double.parseDouble(sBaseRate), 0d));
			// The maturity date is the business date moved forward by the loan term in months. For
			// example, a 12-month term matures 12 months after sBusinessDate.
			String mDate = DateTools.getMaturityDate(sBusinessDate, "M",sTermMonth);
			// All four serial numbers are reserved before any insert. The contract, putout, and
			// account numbers can then be injected through the constants table, and the putout
			// number can key the later flow and status statements.
			String sBCNo = DBFunction.getSerialNo("BUSINESS_CONTRACT", "SERIALNO", Sqlca);
			String sBPNo = DBFunction.getSerialNo("BUSINESS_PUTOUT", "SERIALNO", Sqlca);
			String sFTNo = DBFunction.getSerialNo("FLOW_TASK", "SERIALNO", Sqlca);
		    String sPANo = DBFunction.getSerialNo("PUTOUT_ACCOUNT", "SERIALNO", Sqlca);
			// sWhere is reassigned at the guaranty copy and again for the guaranty relation. Each
			// copy must run before the next reassignment.
			String sWhere = " where SerialNo = '"+escapeQuotes(sObjectNo)+"' ";
			/***** 需要替换的常量 *****/
			String[][] sConstants = { { "#CustomerName#", sCustomerName },
					{ "#CustomerID#", sCustomerID },
					{ "#BCSerialNo#", sBCNo}, 
					{ "#BPSerialNo#", sBPNo },
					{ "#PASerialNo#", sPANo},
					{ "#GCSerialNo#", sLoanCardNo}, 
					{ "#BaseRate#", sBaseRate },
					{ "#ExecuteRate#", sExeRate },
					{ "#DeductDate#", sBusinessDate },
					{ "#OrgID#", sOperateOrgID },
					{ "#UserID#", sUserID },
					{ "#MaturityDate#", mDate } };
			
			// With auto-commit off, the task close, data copies, and new flow rows become visible
			// together at the first commit. An exception before that commit leaves run without
			// committing.
			Sqlca.conn.setAutoCommit(false);
			
			String sEndTime = DateTools.getDateTime(new Date(), "yyyy/MM/dd HH:mm:ss");
			// Only tasks still open (EndTime null) for this application are closed, so tasks that
			// already finished keep their times.
			String sql = "update Flow_Task set EndTime = '"+sEndTime+"' where OBJECTTYPE = 'CBCreditApply' and ObjectNo = '"+escapeQuotes(sObjectNo)+"' and EndTime is null";
			System.out.println("执行关闭原来FLOW_TASK："+sql);
			Sqlca.executeSQL(sql);
			
			// The contract and the putout are both copied from the same Business_Apply row, using
			// the CodeArray column lists. The constants then replace the #...# tokens, such as the
			// new serial numbers, rates, and dates.
			String sSql1 = CopyUnit.formatInsert(CodeArray.CONTRACT_ARR, "Business_Apply", "business_contract", sWhere);
			System.out.println("执行合同："+CopyUnit.pretreatConstant(sSql1, sConstants));
			Sqlca.executeSQL(CopyUnit.pretreatConstant(sSql1, sConstants));
			String sSql2 = CopyUnit.formatInsert(CodeArray.PUT_ARR, "Business_Apply", "business_putout", sWhere);
			System.out.println("执行出账："+CopyUnit.pretreatConstant(sSql2, sConstants));
			Sqlca.executeSQL(CopyUnit.pretreatConstant(sSql2, sConstants));
			String sSqlI = "";
			sWhere = " where GuarantyID = '"+escapeQuotes(sGuarantyId)+"'";
			double dConfirmValue = 0d;
			// The insurance confirm value becomes the contract's AccountExpenses, but only on the
			// Q02 path.
			double dAccountExpenses = Sqlca.getDouble("select xi.confirmvalue from xb_insurance xi,xb_business xb where xi.guarantyid = xb.guarantyid and xb.guarantyid='"+escapeQuotes(sGuarantyId)+"'");
			// Each pair holds a CREDIT_INTEGRATION_INFO column and the IND_INFO column or SQL
			// expression that fills it. Quoted entries are literals; RELATIVESERIALNO, for
			// example, ties the row to the new contract. AGE subtracts the first four characters
			// of birthday from the current four-digit year, and falls back to 0 when the result is
			// null.
			String[][] sColParams1 = { 
					{"CERTTYPE", "CERTTYPE" },
					{"CERTID", "CERTID" },
					{"FULLNAME", "FULLNAME" },
					{"CUSTOMERID", "CUSTOMERID" },
					{"RELATIVESERIALNO", "'"+sBCNo+"'" },			
					{"APPLICANTTYPE", "'"+"010"+"'" },
					{"BQUERYRESULT", "BQUERYRESULT" },
					{"AGE", "nvl(substrb(to_char(sysdate,'yyyymmdd'),0,4)-substrb(birthday,0,4),0)" },
					{"RISKTYPE", "RISKTYPE" },
					{"JOBTYPE", "JOBTYPE" },
					{"STOCKLOT", "STOCKLOT" },
					{"CORPTRADEFLAG", "CORPTRADEFLAG" },
					{"CORPREGISTERDATE", "CORPREGISTERDATE" },
					{"REGISTERFINANCING", "REGISTERFINANCING" },
					{"TAKINGSMONTHLY", "TAKINGSMONTHLY" },
					{"PROFITMARGINMONTHLY", "PROFITMARGINMONTHLY" },
					{"CONFIRMTAKING", "CONFIRMTAKINGFLAG" },
					{"SALARYINCOME", "SALARYINCOME" },
					{"CONVERTINCOME", "CONVERTINCOME" },
					{"RENTINCOME", "RENTINCOME" },
					{"OTHERINCOME", "OTHERINCOME" },
					{"INCOMEREMARK", "INCOMEREMARK" },
					{"DEBTFLAG", "DEBTFLAG" },
					{"DEBTMONTHLY", "DEBTMONTHLY" },
					{"DEBTMONTHLYREMARK", "DEBTMONTHLYREMARK" },
					{"BPCREDITLEVEL", "BPCREDITLEVEL" },
					{"CREDITREMARK", "CREDITREMARK" },
					{"CONSISTENTFLAG", "CONSISTENTFLAG" },
					{"REALTYCONTRACTCOUNT", "REALTYCONTRACTCOUNT" },
					{"RPCLIVEDFLAG", "RPCLIVEDFLAG" },
					{"SALARYACCOUNTFLAG", "SALARYACCOUNTFLAG" },
					{"NATIVEFLAG", "NATIVEFLAG" },
					{"BETTERCUSTYPE", "BETTERCUSTYPE" },
					{"EMPLOYEETYPE", "EMPLOYEETYPE" },
					{"STAFFTYPE", "STAFFTYPE" },
					{"DEPARTMENT", "DEPARTMENT" },
					{"SPECIALQUALIFICATIONTYPE", "SPECIALQUALIFICATIONTYPE" },
					{"BANKRELATIVEFLAG", "BANKRELATIVEFLAG" },
					{"REALTYBONDEDFLAG", "REALTYBONDEDFLAG" },
					{"CREDITRESULT", "CREDITRESULT" },
					{"INCOMEDEBTFLAG", "'"+""+"'" } };
			// The customer's IND_INFO data is copied without the constants table, so no #...#
			// tokens are resolved in this statement.
			Sqlca.executeSQL (CopyUnit.formatInsert(
					sColParams1, "IND_INFO", "CREDIT_INTEGRATION_INFO", "WHERE CUSTOMERID ='"+sCustomerID+"'"));
			//生成转账信息putout_account表
			if(sPayType.equals("Q01")){//转账支付
			// The transfer account row is copied from the xb_business record of the guaranty,
			// using the guaranty where clause set just above.
			String sSql3 = CopyUnit.formatInsert(CodeArray.PA_XB, "xb_business xb", "putout_account", sWhere);
			System.out.println("生成转账信息："+CopyUnit.pretreatConstant(sSql3, sConstants));
			Sqlca.executeSQL(CopyUnit.pretreatConstant(sSql3, sConstants));
			}
			//贷款卡支付信息
			if(sPayType.equals("Q02")){
				// The new contract is found by the serial number reserved earlier, because the
				// contract insert has already run in this transaction.
				String updateSQL = "update business_contract set FeeType='03', FeeMethod='03',FareMoneyType='01',AccountExpenses="+dAccountExpenses+" where serialNo='"+sBCNo+"'";
				System.out.println("更新合同信息");
				Sqlca.executeSQL(updateSQL);
			}
			/**********以下代码为关联对应合同生成****************/
			//生成合同相对协议关系
			if(contractno!=null && contractno.length()>0){
				sql = "insert into Contract_Relative(serialno, objecttype, objectno) values('"+sBCNo+"','GuarantyContract','"+contractno+"')";
				System.out.println("生成Contract_Realtive："+sql);
				Sqlca.executeSQL(sql);
				//生成担保关系
				sWhere = " where objecttype = 'CBCreditApply' and objectno = '"+escapeQuotes(sObjectNo)+"'";
				String  sSql5 = CopyUnit.formatInsert(CodeArray.GR_GR, "Guaranty_relative", "Guaranty_relative", sWhere);
				System.out.println("生成Guaranty_relative："+CopyUnit.pretreatConstant(sSql5, sConstants));
				Sqlca.executeSQL(CopyUnit.pretreatConstant(sSql5, sConstants));
			}
			/**********以上代码为关联对应合同生成****************/
			
			//往出账流程添加任务
			String sInsertSql = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName," +
					"CurOrgID,CurOrgName)  values ('CBPutOutApply','"+sBPNo+"','0100','CBPutOutApply','CBPutOutFlow','放贷审批流程','0930','出账审查'," +
					"'"+sOperateOrgID+"','"+OrgInfoConfig.getOrgName(sOperateOrgID)+"','"+sUserID+"','"+sOperateUserID+"','"+sBusinessDate+"', '"+sBusinessDate+" "+StringFunction.getNow()+"','OPS','','','')";
			System.out.println("出账流程中FLOW_OBJECT："+sInsertSql);
			Sqlca.executeSQL(sInsertSql);
			//插入一条新的flow_task记录
			
			String sBegInTime = sBusinessDate+" "+StringFunction.getNow();
			// The matching task reuses the reserved FLOW_TASK serial number and is assigned to
			// OPS. It stays open (no EndTime) until the accounting phase moves it on.
			sInsertSql = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime)  " +
					"values ('"+sFTNo+"','CBPutOutApply','"+sBPNo+"','0100','CBPutOutApply','CBPutOutFlow'," +
					"'放贷审批流程','0930','出账审查','','OPS','','','"+sBegInTime+"' )";
			System.out.println("出账流程中FLOW_TASK："+sInsertSql);
			Sqlca.executeSQL(sInsertSql);
			// This ends the first phase. Everything from here on cannot undo the contract, putout,
			// or flow rows.
			Sqlca.conn.commit();
			/*****自动生成合同签章页*****/
			try{
				System.out.println("---create stamper----开始生成签章页--------:");
				Bizlet createStamper = new SingleStamperCreate();
				createStamper.setAttribute("ContractSerialNo", sBCNo);
				createStamper.setAttribute("InputUserID", sUserID);
				createStamper.setAttribute("ItemNo", "040");
				createStamper.run(Sqlca);
				Sqlca.conn.commit();
			}catch(Exception e)
			{
				System.out.println("---create stamper fail----生成签章页失败:"+e.getMessage());
				e.printStackTrace();
			}
			System.out.println("\u5f00\u59cb\u53d1\u9001\u51fa\u8d26\u4ea4\u6613----------------------------------CreateOffApply.java---------------------------------");
			// Auto-commit is switched off again, so accounting-side writes can be rolled back as a
			// unit.
			Sqlca.conn.setAutoCommit(false);//取消自动提交
			
			try
			{			
				{
					ESBInstance esb = new ESBInstance();
					
					String sSerialNo = null;
					String sresponse               = "F";//接受返回状态（账户存在状态）
					String sAccount                = "";
					String sCertTYpe               = "";
					String sCustomerID2             = "";
					String sACCT_NO1               = ""; 
					String sCARD_NO1               = ""; 
					
					// 获取贷款卡号,并校验该卡号是否存在，只有存在才可以发生交易
					sAccount = Sqlca.getString("select Account from xb_business where guarantyid = '"+escapeQuotes(sGuarantyId)+"'");
					sCertTYpe = Sqlca.getString("select certtype  from xb_customer where guarantyid = '"+escapeQuotes(sGuarantyId)+"'");
					sCustomerID2 = Sqlca.getString("select customerid from xb_customer where guarantyid = '"+escapeQuotes(sGuarantyId)+"'");
					//----------------- 校验账号 读取发送请求ESB的报文的附加数据 -----------------
					String sFCRESBContral0020 = Sqlca.getString("select ItemAttribute from code_library where codeno = 'FCREsbContral' and ItemNo = '0020'");
					String sFCRESBContral0030 = Sqlca.getString("select ItemAttribute from code_library where codeno = 'FCREsbContral' and ItemNo = '0030'");
					
					// Without an account number, sresponse stays "F", and the putout status is
					// cleared further down.
					if(sAccount !=null)
					{
						FCRESBInstance fcr = new FCRESBInstance();
							String sECIFNo = new ECIFTools().findECIF(sCertTYpe,sCustomerID2,Sqlca);
								
							boolean isLast = false;
							int nPageCount = 1;
							// 按页查询客户的账户和卡信息，直到找到该账号或查询结束
							while(!isLast){
								CompositeData outCD1 = fcr.queryCustomerFromECIFByXB(sECIFNo ,
								                                                 sCertTYpe,
								                                                 sCustomerID2,
								                                                 sFCRESBContral0030,
								                                                 sFCRESBContral0020,
								                                                 Integer.toString(nPageCount));
								sresponse = (String)ESBInstance.getValue(outCD1,"RET_STATUS");
								String sEndFlag = (String)FCRESBInstance.getValue(outCD1, "END_FLAG");
								if(!"S".equals(sresponse))
									isLast = true;
								else if("S".equals(sresponse)){
									// sresponse is reset on every successful page; a match on the
									// page sets "S" and ends the paging.
									sresponse = "F";
									sSerialNo = "";
									Array partyarray = (Array)ESBInstance.getValue(outCD1, "ACCT_ARRAY");
									for(int i=0;partyarray!=null&&i<partyarray.size();i++)
									{
										CompositeData cd = partyarray.getStruct(i); 
										sACCT_NO1 = (String)ESBInstance.getValue(cd, "ACCT_NO");
										sCARD_NO1 = (String)ESBInstance.getValue(cd, "CARD_NO");
										
										if(sAccount.equals(sACCT_NO1)||sAccount.equals(sCARD_NO1))
										{
											sresponse = "S";
											break;
										}
									}
									partyarray = (Array)ESBInstance.getValue(outCD1, "CARD_ARRAY");
									for(int i=0;partyarray!=null && "F".equals(sresponse)&&i<partyarray.size();i++)
									{
										CompositeData cd = partyarray.getStruct(i); 
										
										if(sAccount.equals((String)ESBInstance.getValue(cd, "CARD_NO")))
										{
											sresponse = "S";
											break;//有此卡号就是状态正常
										}
									}
									if("S".equals(sresponse))
										isLast = true;
								}
								nPageCount++;
								if("Y".equals(sEndFlag))
									isLast = true;
							}
					}
					
					// Posting happens only after the account was found in the customer's ECIF
					// data.
					if("S".equals(sresponse))
					{
							// 生成发送记账交易的相关数据,将数据存入数据库中。
						String sReturnValue = new LoanAccountWrite().loanAccountWrite(sBPNo,Sqlca);
						System.out.println("returnValue="+sReturnValue);
						// The writer's result is '@'-separated. A first field of "S" counts as
						// posted.
						String[] sreturnValue = sReturnValue.split("@");
						// On success, both flow rows for the new putout move to phase 1000 (type
						// 1100) and are committed together.
						if("S".equals(sreturnValue[0]))
						{
							//更新放款审批流程表 FLOW_OBJECT
							Sqlca.executeSQL("update FLOW_OBJECT set PhaseType = '1100',PhaseNo = " +
									"'1000',PhaseName = '审批通过' where ObjectType = 'CBPutOutApply' and ObjectNo = '"+sBPNo+"'");
							
							//更新流程任务表 FLOW_TASK
							String sUpdateSql = "update FLOW_TASK set PhaseType = '1100',PhaseNo = '1000',PhaseName = '审批通过' where ObjectType = 'CBPutOutApply' and ObjectNo = '"+sBPNo+"'";
							Sqlca.executeSQL(sUpdateSql);
							System.out.println("放贷审批流程FLOW_TASK审批通过："+sUpdateSql);
							Sqlca.conn.commit();
							System.out.println("发送交易，记账成功");
						}else{
							// Rolling back first discards any partial accounting writes. The later
							// status updates then run under auto-commit, so they persist
							// immediately.
							Sqlca.conn.rollback();
							Sqlca.conn.setAutoCommit(true);//自动提交
							// A result ending in "@T" is handled exactly like success, so the flow
							// is approved. Any other result leaves the flow at 0930 and clears
							// PUTOUTSTATUS.
							if(sReturnValue.endsWith("@T"))
							{
								//返回以@T结尾时按审批通过处理
								//更新放款审批流程表 FLOW_OBJECT
								Sqlca.executeSQL("update FLOW_OBJECT set PhaseType = '1100',PhaseNo = " +
										"'1000',PhaseName = '审批通过' where ObjectType = 'CBPutOutApply' and ObjectNo = '"+sBPNo+"'");
								
								//更新流程任务表 FLOW_TASK
								String sUpdateSql = "update FLOW_TASK set PhaseType = '1100',PhaseNo = '1000',PhaseName = '审批通过' where ObjectType = 'CBPutOutApply' and ObjectNo = '"+sBPNo+"'";
								Sqlca.executeSQL(sUpdateSql);
								System.out.println("放贷审批流程FLOW_TASK审批通过："+sUpdateSql);
								Sqlca.conn.commit();
							}else{
							
								Sqlca.executeSQL(" update business_putout set PUTOUTSTATUS = '' where serialno = '"+sBPNo+"'");
								System.out.println("发送交易，记账失败！任务为：出账审查");
							}
						}
					}else{
						// Auto-commit makes the status reset stick, because no commit follows on
						// this path. The flow remains at the 0930 review phase.
						Sqlca.conn.setAutoCommit(true);//自动提交
						Sqlca.executeSQL(" update business_putout set PUTOUTSTATUS = '' where serialno = '"+sBPNo+"'");
						System.out.println("校验卡号出错！任务为：出账审查");
					}
				}
					
			}catch(Exception e){
				// Any exception from the ECIF lookup or from posting rolls back the open work. The
				// same "@T" rule is then applied to the exception message, which is checked for
				// null first.
				Sqlca.conn.rollback();
				Sqlca.conn.setAutoCommit(true);//自动提交
				if(e.getMessage() != null && e.getMessage().endsWith("@T"))
				{
					//异常信息以@T结尾时按审批通过处理
				
					//更新放款审批流程表 FLOW_OBJECT
					Sqlca.executeSQL("update FLOW_OBJECT set PhaseType = '1100',PhaseNo = " +
							"'1000',PhaseName = '审批通过' where ObjectType = 'CBPutOutApply' and ObjectNo = '"+sBPNo+"'");
					
					//更新流程任务表 FLOW_TASK
					String sUpdateSql = "update FLOW_TASK set PhaseType = '1100',PhaseNo = '1000',PhaseName = '审批通过' where ObjectType = 'CBPutOutApply' and ObjectNo = '"+sBPNo+"'";
					Sqlca.executeSQL(sUpdateSql);
					System.out.println("放贷审批流程FLOW_TASK审批通过："+sUpdateSql);
					Sqlca.conn.commit();
				}else{
					Sqlca.executeSQL(" update business_putout set PUTOUTSTATUS = '' where serialno = '"+sBPNo+"'");
					System.out.println("发送交易出现异常！任务为：出账审查");
					e.printStackTrace();
				}
			}	
		}
		// The result set is closed only when run reaches this line. The return value is "1"
		// whenever no exception escapes.
		rs.close();
		return "1";
	}
	
	/**
	 * Doubling each single quote lets a value sit inside the quoted SQL literals built above; for
	 * example, a'b becomes a''b. A null input stays null.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
}
