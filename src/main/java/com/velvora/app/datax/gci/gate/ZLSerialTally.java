/*
 * Posts ZL channel deductions that were taken but not yet fully accounted into the repayment plan,
 * then mails a table of any failures. ZLTally selects its share of the qualifying main deduction
 * rows and splits each unaccounted amount according to the product's deduct mode. It then raises
 * the accounted total and marks the matching details as tallied, committing row by row. Rows that
 * throw are rolled back and listed by loan and term in the HTML mail body.
 */
package com.velvora.app.datax.gci.gate;

import com.velvora.account.util.UMSplitTools;
import com.velvora.app.datax.gci.util.DBAction;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;

import java.io.FileInputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Properties;

public class ZLSerialTally {
	
	/**
	 * n and m partition the rows: a row is taken when its row file number followed by its block
	 * number, read as one number, gives m modulo n. Runs with n=4 and m from 0 to 3 therefore
	 * cover each row once.
	 */
	public String ZLTally(Connection tx,int n,int m) throws Exception{
		String serialNo = "";   //通道流水号
		String acctotalamt = "";	//入账总金额
		String ddt_acctotalamt = "";//主表入账总金额
		String tradeAmt = "";   //入账金额
		Properties ip = new Properties();
		//读取文件获取系统路径
		String path = System.getProperty("user.dir")+"/etc/"+"sendMasage.properties";
		path = path.replace("\\", "/");
		// The properties are loaded up front because the failure mail needs the recipient address
		// from them.
		ip.load(new FileInputStream(path));
		String messagesBefore="<html xmlns=\"http://www.w3.org/1999/xhtml\">"+
							"<body>"+
							"<table width=\"1120\" border=\"1\">"+
								"<tr>"+
									"<td width=\"140\">借据号</td>"+
									"<td width=\"140\">期次</td>"+
									"<td width=\"560\">发送失败原因</td>"+
								"</tr>";
		String messagesAfter="</table>"+"</body>"
				+ "</html>";
        StringBuffer sb = new StringBuffer(); 
        //先查询出没有做过入账处理(扣款成功)的数据
		String sSql = "select td.serialno,td.partnername,td.orgid,(td.deducttotalamt-td.acctotalamt) as tallyamount,td.businessdate,td.putoutno,td.sterm,td.acctotalamt,td.deductflag"
				+ " from third_deduct td where ((td.deductflag='1' and td.deducttotalamt-td.acctotalamt>0) or"
				+" (td.deductflag='5'))"
				+ " and td.deduct_channel='ZL' "
				+ "and "
				+ "MOD(Dbms_Rowid.Rowid_Relative_Fno(td.ROWID)||Dbms_Rowid.Rowid_Block_Number(td.ROWID),"+n+") = "+ m;
		String[][] strs = new DBAction().executeSearchAll(sSql,new String[0],tx);
		if(strs!=null){	
			for(int i=0;i<strs.length;i++){
				try{
					System.out.println("要进行记账的记账流水为:"+strs[i][0]);
					tx.setAutoCommit(false);
					// For flag 5 both fine flags are reset to 0 and committed at once, so a later
					// failure in this row does not undo them.
					if("5".equals(strs[i][8])){
						new DBAction().executeUpdate("update loan_balance set CORPFINEFLAG  = '0',INTEFINEFLAG = '0' where putoutno = '"+strs[i][5]+"'",tx);	
						tx.commit();
					}
					String sql1 ="select DEDUCTMODE  from FiancleKFTDec_Info where lineid='"+strs[i][1]+"'  and  "
							+ "orgid  like   '%"+strs[i][2]+"%'" ;
					String[] strs3= new DBAction().executeSearch(sql1,tx);
					UMSplitTools umsplittools = new UMSplitTools();
					// Uses the same mode mapping as the result query: 4 is Fee, or a term
					// repayment for one partner line, 6 is All, 8 is DCAll, and anything else
					// throws.
					if("4".equals(strs3[0])){
						if("RL20151210000001".equals(strs[i][1])){
							umsplittools.appointStermRepay("ZL",strs[i][5], strs[i][4], "Fee", DataConvert.toDouble(strs[i][3]), "0", strs[i][6],tx,strs[i][0]);			
						}else{
							umsplittools.SplitMentSum("ZL",strs[i][5], strs[i][4], "Fee", DataConvert.toDouble(strs[i][3]), "0",tx,strs[i][0]);//逾期期次计划分账
						}
					}else if("6".equals(strs3[0])){
						umsplittools.SplitMentSum("ZL",strs[i][5], strs[i][4], "All", DataConvert.toDouble(strs[i][3]), "0",tx,strs[i][0]); //全额还款
					}else if("8".equals(strs3[0])){
						umsplittools.SplitMentSum("ZL",strs[i][5], strs[i][4], "DCAll", DataConvert.toDouble(strs[i][3]), "0",tx,strs[i][0]);    //代偿计划分账
					}else{
						throw new Exception("未配置有效的代扣模式:"+strs3[0]);
					}
					// The new accounted total is tallyamount plus the old total, which equals the
					// deducted total: 100 deducted and 40 accounted gives 60 to split and 100
					// stored.
					String sql2="update third_deduct set acctotalamt = '"+DBFunction.add(strs[i][3],strs[i][7])+"',"
							+ "accflag='1' where serialno='"+strs[i][0]+"'" ;           //更改Third_Deduct表入账总金额 
					new DBAction().executeUpdate(sql2,tx);
					// All details for the same loan and term are marked as tallied.
					String sql3 = "update third_deduct_detail set tallystatus='1' where putoutno='"+strs[i][5]+"' and sterm='"+strs[i][6]+"'"; //更改Third_Deduct_Detail表入账状态
					new DBAction().executeUpdate(sql3,tx);
					tx.commit();
					}catch(Exception e){
						// The failing row's loan number, term and message become one table row of
						// the mail.
						sb.append("<tr><td width=\"140\">"+strs[i][5]+"</td><td width=\"140\">"+strs[i][6]+"</td><td width=\"560\">"+e.getMessage()+"</td></tr>");
						System.out.println("出账编号:"+strs[i][5]+"期次："+strs[i][6]+"记账失败,失败原因:"+e);
						tx.rollback();	
					}
			}
		}else{
			System.out.println("暂时没有要进行记账的数据！！！");
		}
		// Mail is sent only when at least one row failed, and it goes to the address in the
		// EmailSender property.
		if(sb.length()!=0){
			HashMap<String, String> paramentMap = new HashMap<String, String>();
			paramentMap.put("Subject", "【证联记账异常提醒邮件】");
			paramentMap.put("Description", messagesBefore+sb+messagesAfter);
			paramentMap.put("ToAddress", ip.getProperty("EmailSender"));//设置收件人邮箱
			MailSender mailSender = new MailSender(paramentMap);
			mailSender.mailSend();
		}
		return null;  
	}
}
