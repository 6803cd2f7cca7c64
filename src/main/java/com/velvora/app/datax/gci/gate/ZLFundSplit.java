/*
 * Splits each pending ZL-channel deduction into detail rows that are no larger than a per-bank
 * limit, and mails a report of the records it cannot split. AmountSplit reads its share of
 * third_deduct rows and looks up each record's repayment bank and that bank's limit. It builds one
 * insert per chunk plus one status update and hands the array to executeStatements, which runs
 * them on the caller's connection. Auto-commit is switched off, so each record is committed or
 * rolled back on its own. Failures from all records become rows of one HTML table, which is mailed
 * once after the loop.
 */
package com.velvora.app.datax.gci.gate;

import com.velvora.account.util.NumberTools;
import com.velvora.app.datax.gci.util.DBAction;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Has no fields, so all state lives in locals of AmountSplit and each call starts fresh.
 */
public class ZLFundSplit {
	
	/***
	 * 拆分金额
	 * @param Mod 取模
	 * @param Sub 取模值
	 * @param toAddress 接收邮件地址
	 * @param nowDate 当前营业期
	 * @return 是否有记录拆分成功
	 * @throws Exception
	 */
	public boolean AmountSplit(Connection batchConn,int Mod,int Sub,String toAddress,String nowDate)throws Exception{
		// Set to true once any record is committed, so a run where every record failed or lacked a
		// bank mapping returns false.
		boolean successSplit =false;
		// Header of the mail table; the failure rows gathered in htmlBody go between it and
		// ending, and only when at least one row exists.
		String initStr = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>"+
				 		 "<table width=\"1120\" border=\"1\">"+
				 		 "<tr><td width=\"140\">借据编号</td><td width=\"140\">期次</td><td width=\"560\">拆分失败原因</td></tr>";
		String ending = "</table></body></html>";
		StringBuffer htmlBody = new StringBuffer();
		int splitNum =0;//拆分总次数
		String channelID ="";
		String putoutNo ="";
		String customerName ="";
		String deductAccountNo ="";
		String sTerm ="";
		String certID="";
		String certtype ="";
		String bankcode = "";
		String[] strArray = new String[0];
		//拆分表中插入的赋予的流水号，由DBFunction获取
		String orderNo ="";
		
	    // The pattern is 19 characters long, so substring(11,19) below keeps just the HH:mm:ss
	    // part.
	    SimpleDateFormat formatsj=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");   
        // Taken once per call, so every detail row written in this call carries the same request
        // time.
        Date   date=new   Date();   
        
		// Filled by index at positions 0 to 2 for each record, so it must be empty before those
		// add calls; this is why both the success path and the catch block clear it.
		List<String> params = new ArrayList<String>();
		int start =0;//参数起始下标
		// Written to spiltpos, it counts 1, 2, 3 and so on within a record.
		int end =1;//拆分序号
		
		// Set at the start of each record and read only by the failure log line, so it names the
		// record that was being processed when the exception occurred.
		String account = null;//拆分异常时，日志输出的出账编号
		
		//关闭自动提交事物
		batchConn.setAutoCommit(false);
		//获取证联通道、扣款标识为空且未拆分的记录
		String searchSql = "select serialno,atm,deduct_channel,putoutno,bankaccountname,rootbatchno,sterm from third_deduct where issplit is null and deductflag is null and deduct_channel='ZL' and businessdate =(select curdeductDate from ploan_setup) and MOD(Dbms_Rowid.Rowid_Relative_Fno(ROWID)||Dbms_Rowid.Rowid_Block_Number(ROWID),"+Mod+") = "+Sub+"";
		// Columns come back as 0 serialno, 1 amount, 2 channel, 3 putout number, 4 account name, 5
		// root batch number and 6 term, and the code below reads them by these indexes.
		String[][] moduleArray = new DBAction().executeSearchAll(searchSql,strArray,batchConn);
		if(moduleArray!=null){
			// j is the write position in valueOk and valueParams, and it is shared across records.
			// It returns to 0 after a batch has run or after a record has failed.
			for(int i =0,j=0;i<moduleArray.length;i++){
					try{
					    //当前正在执行扣款的出账编号
					    account = moduleArray[i][3];
						String isSplit = "N";
						double limit =0;//拆分限额
						double split =0;//拆分次数
						//获取还款开户行的行号和行名
						String bankSql = "select bankcode,bankname from bank_info bi where bi.bankno=(select accountrepaybankid from business_putout where serialno=?)";
						String[] bankCodePut = new String [1];
						bankCodePut[0] = moduleArray[i][3];
						String[] bankCodeOK = new DBAction().executeSearch(bankSql, bankCodePut, batchConn);
								
						// Without a bank mapping the record only gets a mail row and nothing is
						// written, so its issplit stays null and it still matches the selection
						// query.
						if(bankCodeOK!=null){
							//获取扣款账户对应的中心代码的银行的限额限制
							StringBuffer limitsSql= new StringBuffer().append("select limitedAmt from third_deduct_split where  institutionid = ? and bankcode =? and bankname like ?||'银行%'")
													.append(" and status='1'");
							
							params.add(start,moduleArray[i][2]);//扣款渠道
							params.add(1,bankCodeOK[0]);//银行代码
							// A bank name that lacks this word makes indexOf return -1 and
							// substring throw, which sends the record to the catch block and its
							// mail row.
							params.add(2,(bankCodeOK[1]).substring(0, (bankCodeOK[1]).indexOf("银行")));//银行名称前缀
							String[] surplusFundSplit = new String[params.size()];
							for (int k = 0; k < surplusFundSplit.length; k++)
								surplusFundSplit[k] = params.get(k);
							params.clear();
							//查询拆分限额
							String[] orOfSplit = new DBAction().executeSearch(limitsSql.toString(), surplusFundSplit, batchConn);
							double restAmt =NumberTools.round(DataConvert.toDouble(moduleArray[i][1]),2);//待拆分金额
							if(orOfSplit!=null){//证联只有固定的银行才需要拆分
								limit =DataConvert.toDouble(orOfSplit[0]);
								
								//向上取整得到拆分次数
								split = (int)Math.ceil(restAmt/limit);
							}else{
								// With no configured limit, limit stays 0, so the loop writes the
								// whole amount as one detail row.
								split =1;
							}
							
							//获取客户证件、银行及扣款账户信息
							String[] leftInfo = null;
							StringBuffer getSLeftInfo = new StringBuffer().append("select ci.certid,nvl((select attribute6 from code_library where codeno='CertType' and itemno=ci.certtype),'07') as certtype,")
																		  .append("(select '0'||bankcode from bank_info where bankno = bp.accountrepaybankid  and rownum=1) bankcode,bp.customername,bp.deductaccno from business_putout bp,customer_info ci where ")
																		  .append(" bp.customerid=ci.customerid and bp.serialno=?");
							
							String[] getLeftInfoPut = new String[1];
							getLeftInfoPut[0] = moduleArray[i][3];
							leftInfo = new DBAction().executeSearch(getSLeftInfo.toString(), getLeftInfoPut, batchConn);
							// When the customer lookup misses, these become null, and
							// String.valueOf below then stores the text "null" in those columns.
							if(leftInfo==null){
								
								certID=null;
								certtype =null;
								bankcode= null;
								customerName= null;
								deductAccountNo= null;
							}else{
								certID=leftInfo[0];
								certtype =leftInfo[1];
								bankcode= leftInfo[2];
								customerName= leftInfo[3];
								deductAccountNo= leftInfo[4];
							}
					        // Slots 0 to split-1 hold the inserts and the last slot holds the
					        // update; the batch runs only when j reaches that last slot, so the
					        // number of chunks must equal split.
					        String[] valueOk = new String[(int)split+1];//每次拆分的插入语句加最后一条更新语句
					        String[][] valueParams = new String[(int)split+1][];
					        
							//拆分处理
							do {
								System.out.println("==================================================="+"拆分金额限制:"+limit);
								//未配置限额或剩余金额不超过限额
								if(restAmt<=limit||limit==0){
									
									orderNo = DBFunction.getSerialNo("THIRD_DEDUCT_DETAIL", "ORDERNO","SRL", null);
									
									valueOk[j] = new StringBuffer().append("insert into THIRD_DEDUCT_DETAIL")
									.append("(orderno,tradecode,requestdate,requesttime,requestorderno,")
									.append("tradeamount,spiltpos,issend, ")
									.append("isqueryresult,deductflag,paychannel,orgorderno,tallystatus,rootbatchno,putoutno,sterm,customername,deductaccountno,certid,bankcode,certtype")
									.append(")")
									.append("values ")
									.append("(?,null,?,?,null,?,?,null,null,'0',?,?,'2',?,?,?,?,?,?,?,?)")
									.toString();
									valueParams[j] = new String[]{
										String.valueOf(orderNo),
										String.valueOf(nowDate),
										(formatsj.format(date)).substring(11,19),
										String.valueOf(restAmt),
										String.valueOf(end),
										String.valueOf(moduleArray[i][2]),
										String.valueOf(moduleArray[i][0]),
										String.valueOf(moduleArray[i][5]),
										String.valueOf(moduleArray[i][3]),
										String.valueOf(moduleArray[i][6]),
										String.valueOf(customerName),
										String.valueOf(deductAccountNo),
										String.valueOf(certID),
										String.valueOf(bankcode),
										String.valueOf(certtype)};
									j++;
								}else{
									// Marks the record as split as soon as one chunk is capped at
									// the limit.
									isSplit = "Y";
									
									orderNo = DBFunction.getSerialNo("THIRD_DEDUCT_DETAIL", "ORDERNO","SRL", null);
									
									valueOk[j] = new StringBuffer().append("insert into THIRD_DEDUCT_DETAIL")
									.append("(orderno,tradecode,requestdate,requesttime,requestorderno,")
									.append("tradeamount,spiltpos,issend, ")
									.append("isqueryresult,deductflag,paychannel,orgorderno,tallystatus,rootbatchno,putoutno,sterm,customername,deductaccountno,certid,bankcode,certtype")
									.append(")")
									.append("values ")
									.append("(?,null,?,?,null,?,?,null,null,'0',?,?,'2',?,?,?,?,?,?,?,?)")
									.toString();
									valueParams[j] = new String[]{
										String.valueOf(orderNo),
										String.valueOf(nowDate),
										(formatsj.format(date)).substring(11,19),
										String.valueOf(limit),
										String.valueOf(end),
										String.valueOf(moduleArray[i][2]),
										String.valueOf(moduleArray[i][0]),
										String.valueOf(moduleArray[i][5]),
										String.valueOf(moduleArray[i][3]),
										String.valueOf(moduleArray[i][6]),
										String.valueOf(customerName),
										String.valueOf(deductAccountNo),
										String.valueOf(certID),
										String.valueOf(bankcode),
										String.valueOf(certtype)};
									j++;
									end++;
								}
								//扣减本次拆分金额
								restAmt = NumberTools.round(DBFunction.sub(restAmt,limit),2);
								
								//更新原扣款记录的拆分状态
								valueOk[j] = new StringBuffer().append("update THIRD_DEDUCT set issplit=?")
								.append(",splittotalnum=")
								.append((int)split).append(",splitnum='")
								.append("1").append("'")
								.append(" where serialno=?").toString();
								valueParams[j] = new String[]{isSplit, String.valueOf(moduleArray[i][0])};
								
								// Tracing 250 with a limit of 100: j goes 1, 2, 3, and at 3 all
								// four statements run together.
								if(j == valueOk.length-1){
									//批量执行
									int formateArray  = executeStatements(batchConn, valueOk, valueParams);
									j=0;
									end = 1;
									if(formateArray<0){
										throw new Exception("插入拆分金额失败!");
									}
								}
								
							}while(restAmt>0&&j!=0);
							// Commits only this record's statements, so a later failure rolls back
							// just that record and earlier commits stand.
							batchConn.commit();
							successSplit =true;
							
						}else{//未找到行号映射
							htmlBody.append(new StringBuffer().append("<tr><td width=\"140\">").append(moduleArray[i][3]).append("</td>").append("<td width=\"140\">").append(moduleArray[i][6]).append("</td>")
									.append("<td width=\"560\">没有映射提供的行号标识").append("</td></tr>").toString());
						}
					
					}catch(Exception e){
						// Without these resets, the next record would continue writing into the
						// abandoned arrays' slot positions and reuse a stale split position.
						params.clear();
						j = 0;
						end = 1;
						batchConn.rollback();
						
						htmlBody.append(new StringBuffer().append("<tr><td width=\"140\">").append(moduleArray[i][3]).append("</td><td width=\"140\">").append(moduleArray[i][6]).append("</td>")
								 .append("<td width=\"560\">").append(e.getMessage()).append("</td></tr>").toString());
						
						System.out.println("资金拆分异常,出账编号:"+account+",期次："+moduleArray[i][6]+",异常信息:"+e);
					}
			}	
		}
		// Mail goes out only when at least one record failed or lacked a mapping.
		if(htmlBody.length()!=0){
			HashMap<String,String> mailMap =new HashMap<String,String>();
			mailMap.put("Subject","【证联拆分金额异常提醒邮件】");
			mailMap.put("Description",initStr+htmlBody+ending);
			mailMap.put("ToAddress",toAddress.trim());
			MailSender msender = new MailSender(mailMap);
			msender.mailSend();
			
		}
		
		return successSplit;
	}
	
	/**
	 * Runs the statements in order on the caller's connection without committing, binding every
	 * parameter as a string from position 1; a null parameter array runs the statement unbound.
	 * Returns the summed update counts, and each statement is closed in finally, so a thrown
	 * SQLException still closes it and skips the rest.
	 */
	private static int executeStatements(Connection conn, String[] sqls, String[][] sqlParams) throws SQLException {
		int count = 0;
		for (int k = 0; k < sqls.length; k++) {
			PreparedStatement ps = conn.prepareStatement(sqls[k]);
			try {
				String[] p = sqlParams[k];
				if (p != null) {
					for (int n = 0; n < p.length; n++)
						ps.setString(n + 1, p[n]);
				}
				count += ps.executeUpdate();
			} finally {
				ps.close();
			}
		}
		return count;
	}
	
}
