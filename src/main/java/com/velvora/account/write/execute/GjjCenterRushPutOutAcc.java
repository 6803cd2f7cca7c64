/*
 * Builds the reversal accounting rows for a disbursement bill, stages them in ENTRY_ARRAY_400, and
 * separately updates bill and business statuses. ReadyEntryData first deletes earlier rows for the
 * transaction serial number. It then adds rows from PutOut_Account and rows from the entry
 * configuration of transaction code 994001, all through setFcrPS or setIcsPS into one insert
 * batch, and finally writes each side's row count back onto the staged rows. The two counter
 * fields tie ReadyEntryData to the setters, so the setters must only be called while a
 * ReadyEntryData run is filling its batch. HandTransScheduler works on a connection supplied by
 * the caller.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransProvider;
import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.ledger.CreateLedger;
import com.velvora.account.ledger.TransEntry;
import com.velvora.account.sysconfig.GjjLedgerSubjectConfig;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.amarscript.Expression;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Set;

public class GjjCenterRushPutOutAcc extends WriteAccount{
	   //定义账务系统计数器
		private int fcrNum=0;//定义FCR流水行计数器
		/**
		 * Each setter increments its own counter before binding, so the FCR and ICS rows are
		 * numbered separately from 1 in Entry_Serial_No; the final values are also the totals
		 * written back by ReadyEntryData.
		 */
		private int icsNum=0;//定义ICS流水行计数器
		
		 /**
		  * Opens its own connection and commits only after every row and the count update succeed.
		  * On any exception it disconnects without reaching that commit and rethrows.
		  */
		 public void ReadyEntryData(LoanObject loanObject) throws Exception {
			    BackBill gBill = (BackBill)loanObject;
				Transaction sqlca = StringTools.getSqlca();// 获得数据库连接
				Connection conn = sqlca.conn;
				
			    String serialNo = gBill.getTransSerialNo(); // 入账主键
			    String tranDate = SystemConfig.getBusinessDate(conn);// 入账日期
			    String currency = gBill.getCurrency(); // 入账币种
			    String bankFlag = gBill.getDeductAccNo();  //扣款账号
			    String businessType = gBill.getBusinessType();  //业务品种
			    
			    PreparedStatement ups = null;
				String orgId = gBill.getOrgID();
				
				try {//删除虚拟表中数据
					// Removing earlier rows for the same seq_no lets a rerun replace the staged
					// rows instead of adding duplicates beside them.
					String sDelete = " delete from ENTRY_ARRAY_400 where seq_no = ? ";
					  ups = conn.prepareStatement(sDelete);
					  ups.setString(1, serialNo);
					  ups.execute();
					  ups.close();

				//定义向虚拟表插入数据的语句
				  String sInsert = " insert into ENTRY_ARRAY_400(  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,KH,BankFlag)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";//插入虚拟表的记录
					  ups = conn.prepareStatement(sInsert);
					  // Counters restart here so the rows of this serial number are numbered from
					  // 1 even if an earlier run on this instance failed before its reset.
					  fcrNum = 0;
					  icsNum = 0;
					  String tranType = "";//定义交易码
					  String gjjNo ="";//定义资金中心科目
					  String gjjNoSd ="";//定义商贷资金中心科目
					  String subjectNo ="";//定义分录科目号
					  String accountType = "";//账户性质
					  String accountCurrency = "";//发放账户币种
					  String accountInNo = "";//资金中心（贷方）账号（存款人银行卡号）
					  String accountOutNo = "";//部门（借方）账号（发放账号）
					  
					  // Both subjects are looked up once with fixed subject and team codes. Only
					  // the cross-side branch below uses them.
					  gjjNo =OrgInfoConfig.getGjjNo(orgId, "0000012", gBill.getCurrency(),"12");//住房一集中资金中心科目，固定值
					  gjjNoSd = OrgInfoConfig.getGjjNo(orgId, "0000013", gBill.getCurrency(),"13");//商贷集中资金中心科目，固定值
					  double sum = 0.0d;//发放账户下金额
					  
					  String accountInFlag = "";//贷方行内标识
					  String accountOutFlag = "";//借方行内标识
					  String bankFlagIn = "";//资金转入银行标识
					  String bankFlagOut = "";//资金转出银行标识
					  
					  //设定发放账号的分录
					  //通过放款申请表的流水号查询发放账户表流水号，此处发放账户流水号=放款申请流水号
					  String sql = " select * from PutOut_Account where RelativeSerialNo = ? ";
					   PreparedStatement ps = conn.prepareStatement(sql); 
					   ps.setString(1, gBill.getPutOutNo());
					   //定义结果集 
					   ResultSet resultSet = ps.executeQuery();//查询发放账户序列中的数据
					   // The fields are overwritten on each row, and a row adds entries only if it
					   // passes every test below. Rows that fail any test contribute nothing.
					   while (resultSet.next()) {
						   accountType = DataConvert.toString(resultSet.getString("AccountType"));//账户性质
						   accountCurrency = DataConvert.toString(resultSet.getString("Currency"));//币种
						   accountInNo = DataConvert.toString(resultSet.getString("AccountInNo"));//存款人银行卡号
						   accountOutNo = DataConvert.toString(resultSet.getString("AccountOutNo"));//发放账号
						   sum = resultSet.getDouble("Sum");//发放金额
						   accountInFlag = DataConvert.toString(resultSet.getString("AccountInFlag")); //存款人银行卡号行内标识
						   accountOutFlag = DataConvert.toString(resultSet.getString("AccountOutFlag"));//发放账号行内标识
						   bankFlagIn = DataConvert.toString(resultSet.getString("BankFlagIn"));//资金转入银行标识
						   bankFlagOut = DataConvert.toString(resultSet.getString("BankFlagOut"));//资金转出银行标识
						   DataConvert.toString(resultSet.getString("SerialNo"));

						  //如果存款人银行卡号和发放账号都是行内的
					   if(accountInFlag.equals("1") && accountOutFlag.equals("1") && accountType.equals("03")){//特殊账户（代发），扣款账户是我行，交易码固定为RCPM11
						   tranType = "RCPM11";
						   // With an empty remark, getMsg1 returns only its fixed prefix plus up
						   // to six leading characters of the org id.
						   String msg1 = getMsg1(gBill.getOrgID(),"");
						   if("PAB".equals(bankFlagOut) && "PAB".equals(bankFlagIn)){//当借方账号和贷方账号都是平安时
							   	 //借方（存款人银行卡号）
							     setFcrPS(ups,serialNo,tranDate,accountCurrency,"D","B",accountInNo,sum,msg1,tranType,"");
							   	   
							   	 //贷方（发放账号）
							     setFcrPS(ups,serialNo,tranDate,accountCurrency,"C","B",accountOutNo,sum,msg1,tranType,"");
							}else if("PAB".equals(bankFlagOut) && "SDB".equals(bankFlagIn)){//当借方是平安时，贷方是深发展时	
				 
								 //借方平安的资金中心科目
							   	 setFcrPS(ups,serialNo,tranDate,accountCurrency,"D","B",gjjNo,sum,msg1,tranType,"");
								 
								 //贷方（扣款账户）
								 setFcrPS(ups,serialNo,tranDate,accountCurrency,"C","B",accountOutNo,sum,msg1,tranType,""); 
								 
								 //借方（存款人银行卡号）
	 							 setIcsPS(ups,serialNo,tranDate,accountCurrency,"D","B",accountInNo,sum,msg1,"","4","","");
	 							
	 							 //贷方（商贷资金中心科目）
	 							 setIcsPS(ups,serialNo,tranDate,accountCurrency,"C","B",gjjNoSd,sum,msg1,"","4","","");
							 }
						    }
					   }
					   // flag becomes 1 only when the related bill's AccDate equals today's
					   // business date. If no related bill row exists, bAccDate stays "" and flag
					   // stays 0. The flag suppresses only configured ICS rows; FCR rows are
					   // always written.
					   int flag = 0;//关联单据当日已入账标志
		   		       String todBusinessDate = SystemConfig.getBusinessDate(); //系统的营业日期
		   		       String bAccDate ="";
		   		       StringBuilder bSql = new StringBuilder().append(" select AccDate from back_bill where BillNo = ? ");//入账表
		   		       PreparedStatement bPs = conn.prepareStatement(bSql.toString());
		   		       bPs.setString(1, gBill.getRelativeBillNo());
		   		       ResultSet bRs = bPs.executeQuery();
		   		       if(bRs.next()){
		   		    	 bAccDate = DataConvert.toString(bRs.getString("AccDate"));
		   		       }
		   		       bRs.close();
		   		       bPs.close();
		   		       if(todBusinessDate.equals(bAccDate)){//关联单据当日已入账,flag = 1
		   		    	 flag  = 1;
		   		       }

						CreateLedger itl = new CreateLedger();
						//设置入账参数,入账金额
						HashMap<String, AttributeField> inputField = new HashMap<String, AttributeField>();
						// Only BusinessSum and BusinessType are available to the configured
						// expressions, and BusinessSum is taken from the bill's overdue-corp
						// amount.
						inputField = TransProvider.SetInputPara(inputField, "BusinessSum", gBill.getPayOverdueCorp());
						inputField = TransProvider.SetInputPara(inputField, "BusinessType", gBill.getBusinessType());
						HashMap transEntryMap = GjjLedgerSubjectConfig.getTransactionCode("994001").getTransEntryLinkedHashMap();// 读取此类入账账务配置
						TransEntry tEntry = null;
						// The amount is evaluated and made non-negative before the validity check.
						// Every entry's amount expression therefore runs, even for entries that
						// are then skipped.
						for (String sorlnx : (Set<String>) transEntryMap.keySet()) {
							tEntry = (TransEntry) transEntryMap.get(sorlnx);
							double tmpValue = 0.0d;// 借贷中间变量
							tmpValue = Math.abs(Expression.getExpressionValue(CreateLedger.getExpression(inputField, tEntry.getAmount()), null).doubleValue());
							boolean validFlag = Expression.getExpressionValue(CreateLedger.getExpression(inputField, tEntry.getValidExpression()), null).booleanValue();
							if (!validFlag) {
								continue;
							}
							String rbankFlag = tEntry.getDigest();// 分支判断
							String drcrFlag = tEntry.getDirection(); // 借贷标志
							String accNo = "";
							// Team flag "201" posts to the bill's deduction account. Any other
							// team flag resolves the account through getGjjNo with the entry's own
							// subject and team flag.
							if("201".equals(tEntry.getTeamFlag()))
							{
								accNo = bankFlag;
							}else
							{
								accNo = OrgInfoConfig.getGjjNo(orgId,tEntry.getSubjectNo(),
										   gBill.getCurrency(),
										   tEntry.getTeamFlag());
							}
							
							// Digest selects the side. Any value other than "ICS" or "FCR" throws,
							// and the catch block below then disconnects without committing.
							if ("ICS".equals(rbankFlag)) {
									   if (flag == 0) {
										// The argument order places "1" in Tran_Type_Sdb and
										// leaves tran_type empty for these configured ICS rows.
										setIcsPS(ups,serialNo,tranDate,currency,drcrFlag,"R",accNo,tmpValue,"\u516c\u79ef\u91d1\u8d37\u6b3e\u51b2\u9500","","1","","");
									   }
							} else if ("FCR".equals(rbankFlag)) {
									setFcrPS(ups,serialNo,tranDate,currency,drcrFlag,"R",accNo,tmpValue,"\u516c\u79ef\u91d1\u8d37\u6b3e\u51b2\u9500","RCPM02","");//资金中心科目
							} else {
								throw new Exception("\u8bf7\u6b63\u786e\u914d\u7f6eTrans_Entry!");
							}
						}
					
				     // The batch runs only after all rows are bound, so at this point the counters
				     // hold the final totals for both sides.
				     ups.executeBatch();
					 resultSet.close();
					 ps.close();
					 ups.close();
				
				  //更新分录数
				  String updSql=" update ENTRY_ARRAY_400 set Entry_Num = '"+fcrNum+"',Entry_Num_ICS='"+ icsNum + "' where seq_no = ? ";
				  PreparedStatement updFCPs = conn.prepareStatement(updSql);
				  updFCPs.setString(1, serialNo);
			   	  updFCPs.execute();
				  updFCPs.close();
				  fcrNum = 0;//重置fcr行计数器
				  icsNum = 0;//重置ics行计数器
				  //提交数据库
					conn.commit();
					sqlca.disConnect();
					} catch (Exception ex) {
					// 断开连接并抛出异常
					sqlca.disConnect();
					throw ex;
				} 
		 }
			 
		 
			//设定PS参数
			private void setFcrPS(PreparedStatement ups, String serialNo ,String tranDate, String currency, String dcFlag, String rFlag,String cardNo,
				   		double tranAmount, String rmk1, String rmk2, String kh) throws Exception {
				   	 	// Binds one row of the shared insert: tran_type is fixed "1", Remark2
				   	 	// carries the caller's code, Entry_Num stays "" until the count update,
				   	 	// Tran_Type_Sdb is empty, and BankFlag is "PAB".
				   	 	fcrNum++; 
				   		ups.setString(1, serialNo);
				   		ups.setString(2, "1");
				   		ups.setString(3, tranDate);
				   		ups.setString(4, currency);
				   		ups.setString(5, dcFlag);
				   		ups.setString(6, rFlag);
				   		ups.setString(7, cardNo);
				   		ups.setDouble(8, tranAmount);
				   		ups.setString(9, rmk1);
				   		ups.setString(10, rmk2);
				   		ups.setString(11, "");
				   		ups.setInt(12, fcrNum);
				   		ups.setString(13, "");
				   		ups.setString(14,kh);
				   		ups.setString(15, "PAB");
				   		ups.addBatch();
			}
		 
			//设定PS参数
			private void setIcsPS(PreparedStatement ups, String serialNo, String tranDate, String currency, String dcFlag,String rFlag,String cardNo, 
		   			double tranAmount, String rmk1, String rmk2,String sdb,String sType,String kh) throws Exception {
		   		// Same layout as setFcrPS, but tran_type comes from sType and Tran_Type_Sdb from
		   		// sdb. It numbers rows with icsNum and marks them "SDB".
		   		icsNum++;
		   		ups.setString(1, serialNo);
		   		ups.setString(2, sType);
		   		ups.setString(3, tranDate);
		   		ups.setString(4, currency);
		   		ups.setString(5, dcFlag);
		   		ups.setString(6, rFlag);
		   		ups.setString(7, cardNo);
		   		ups.setDouble(8, tranAmount);
		   		ups.setString(9, rmk1);
		   		ups.setString(10, rmk2);
		   		ups.setString(11,"");
		   		ups.setInt(12, icsNum);
		   		ups.setString(13, sdb);
		   		ups.setString(14, kh);
		   		ups.setString(15, "SDB");
		   		ups.addBatch();
		    }
			 
			 /**
			  * Calls the scheduler with code "5010" and sets the related bill to status '2' and
			  * this bill to '1', both stamped with the business date. It then sets the business
			  * info row keyed by the put-out number to LoanStatus '80' and Status '3'. It neither
			  * commits nor closes conn.
			  */
			 public void HandTransScheduler(LoanObject loanObject,Connection conn) throws Exception{//此处注意确认流水号

				 BackBill gBill = (BackBill)loanObject;
			  TransScheduler as = new TransScheduler(conn);
			  as.HandTransScheduler("5010",gBill.getBillNo(),SystemConfig.getBusinessDate(conn));
			  
			  String sql = " update Back_Bill set BillStatus='2',accDate = ? where BillNo = ? ";
			  PreparedStatement as2 = conn.prepareStatement(sql);
			  as2.setString(1, SystemConfig.getBusinessDate(conn));
			  as2.setString(2, gBill.getRelativeBillNo());
			  as2.execute();
			  as2.close();
			   
			   
		       sql = " update Back_Bill set BillStatus='1',AccDate= ? where BillNo= ? ";
		  	   as2 = conn.prepareStatement(sql);
		  	   as2.setString(1, SystemConfig.getBusinessDate(conn));
		  	   as2.setString(2, gBill.getBillNo());
		  	   as2.execute();
		  	   as2.close();
		  	   
		  	 //更新经营表中的状态
			  sql = " update Gjj_business_info set LoanStatus ='80',Status = '3' where serialno = ? ";
			     
			  as2 = conn.prepareStatement(sql);
			  as2.setString(1, gBill.getPutOutNo());
			  as2.execute();
			  as2.close();
		  	   
			 }
		 
		 
		/**
		 * The fixed prefix counts as width 4, so len = 4 + org part length, and remark characters
		 * are appended while the running width stays within 20 - len. Characters matching [^\s^\w]
		 * count 2 and all others 1. Example: org "123456" leaves 10, so remark "AB" plus five wide
		 * characters keeps A, B and four wide characters (widths 1, 2, 4, 6, 8, 10), then stops at
		 * 12.
		 */
		private String getMsg1(String orgId,String remark){
				//1.orgId 机构代码
				//2.remark 用途
				String PSRemark2 ="";  //摘要信息中从第7位读到20位  14
				// Null inputs are treated as empty strings, so a null org id yields just the
				// prefix.
				if(orgId == null)  orgId ="";
				if(remark == null) remark ="";
				//获取机构号缩写
				String orgId_s = "";//前6位
				if(orgId.length() > 6){
					orgId_s =orgId.substring(0,6);
				}else{
					orgId_s = orgId;
				}
				String msg1 ="\u5e73\u5b89"+orgId_s;
				int len = 0 ;
				len = 4 + orgId_s.length();
				
				String comment = remark; //摘要信息
				StringBuffer msg1_prt =new StringBuffer(msg1);
				int cnt = 0;
				for(int j=0;j<comment.length();j++){
					char ch=comment.charAt(j);
					if(String.valueOf(ch).matches("[^\\s^\\w]")){//汉字
						cnt += 2;
					}else{ //字符
						cnt ++;
					}
					if(cnt<= 20 - len){
						msg1_prt.append(ch);
					}else{
						break;
					}
				}
				msg1 = msg1_prt.toString();
			
				return msg1;
			}
			  
}
