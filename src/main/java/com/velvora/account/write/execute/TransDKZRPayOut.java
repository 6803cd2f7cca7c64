/*
 * Writes the accounting entries for a loan transfer payout recorded as DKZRTransfer.
 * ReadyEntryData reads the transfer's PutOut_Account rows and handles each one whose in and out
 * accounts are both flagged '1'. For each such row it adds entry pairs chosen by the serial's KH
 * prefix and the incoming bank flag. It then stamps entry counts on every row of the serial and
 * commits. setFcrPS and setIcsPS each bind one ENTRY_ARRAY_400 row and advance the counters that
 * the final update reads, while getMsg1 builds the length-limited summary text.
 */
package com.velvora.account.write.execute;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TransDKZRPayOut extends WriteAccount {
	/**
	 * These are per-call counts of FCR and ICS rows that also serve as Entry_Serial_No. Numbering
	 * therefore continues across PutOut_Account rows and restarts only after the final update.
	 */
	private int sFcrNum = 0;
	private int sIcsNum = 0;

	@Override
	public void HandTransScheduler(LoanObject loanBalance, Connection conn) throws Exception {
		
	}
	
	/**
	 * Uses its own Transaction from StringTools.getSqlca() and commits it. The old rows for
	 * transSerialNo are deleted first, so a rerun replaces them.
	 */
	@Override
	public void ReadyEntryData(LoanObject obj) throws Exception {
		LoanBalance loanBalance = (LoanBalance) obj;
		Transaction SQLCA = StringTools.getSqlca();
		Connection connection = SQLCA.conn;
		String TransferContractNo=loanBalance.getTransferContractNo();
		String systemDate = SystemConfig.getBusinessDate(SQLCA.conn);
		
		String ContractSerialno=loanBalance.getContractSerialNo();
		String transSerialNo = loanBalance.getTransSerialNo();
		String customerName=loanBalance.getCustomerName();
		//定义变量
		String orgId = loanBalance.getOrgID();
		String userID=loanBalance.getUserID();
		
		String FcrAccountNo1 = ""; //贷款本金(发往人行)
		String FcrAccountNo2 = ""; //贷款本金(发往人行)
		// Both configured accounts are fetched with the currency fixed to RMB and are used only on
		// the PAB route.
		FcrAccountNo1 = OrgInfoConfig.getGjjNo(orgId, "0000012", "RMB","12");
		FcrAccountNo2 = OrgInfoConfig.getGjjNo(orgId, "0000013", "RMB","13");
		
		PreparedStatement preparedStatement=null;
		ResultSet resultSet1=null;
		String sql1="";
		//删除已存在的数据
		preparedStatement = connection.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
		preparedStatement.setString(1, transSerialNo);
		preparedStatement.execute();
		preparedStatement.close();

		preparedStatement = connection.prepareStatement(" insert into ENTRY_ARRAY_400( " +
				" seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,KH,BankFlag,OTHERNAME,OTHERRAC" +
				"  ) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		String tran_type_sdb="020";
		String bankFlagIn="",bankFlagOut="";
		String accountType = "",currency="",AccountInNo="",AccountOutNo="",SerialNo="";
		String AccountInFlag="",AccountOutFlag="";
		double sum=0;
		String otherName="",otherRac="";
		//贷款发放表获取发放帐号
		sql1=" select * from PutOut_Account where SerialNo = ? and ObjectType='DKZRTransfer'";
		// PutOut_Account is matched on the contract serial number, and every matching row can add
		// its own entries.
		PreparedStatement queryStatement = connection.prepareStatement(sql1);
		queryStatement.setString(1, ContractSerialno);
		resultSet1 = queryStatement.executeQuery();
		while(resultSet1.next()) {
			accountType = DataConvert.toString(resultSet1.getString("AccountType"));
			currency = DataConvert.toString(resultSet1.getString("Currency"));//币种
			AccountInNo = DataConvert.toString(resultSet1.getString("AccountInNo"));//转入账号
			AccountOutNo = DataConvert.toString(resultSet1.getString("AccountOutNo"));//转出账号
			sum = resultSet1.getDouble("Sum");//金额
			AccountInFlag=DataConvert.toString(resultSet1.getString("AccountInFlag"));//转入账号标识
			AccountOutFlag=DataConvert.toString(resultSet1.getString("AccountOutFlag"));//转出账号标识
			bankFlagIn = DataConvert.toString(resultSet1.getString("BankFlagIn"));//转入账号银行标识
			bankFlagOut = DataConvert.toString(resultSet1.getString("BankFlagOut"));//转出账号银行标识
			SerialNo=DataConvert.toString(resultSet1.getString("SerialNo"));//名义借款借据号标识
			// A row where either flag is not '1' adds nothing. The customer name and organisation
			// only feed the summary built by getMsg1.
			if(AccountInFlag.equals("1")&&AccountOutFlag.equals("1") ){
				otherName=customerName;
				otherRac = AccountOutNo;
				String remark1=getMsg1(orgId,otherName);
				//贷款发放来源渠道(KH)
				if(SerialNo.startsWith("KH")){
					// With bank flag PAB, whether or not the serial starts with KH, the ICS side
					// debits the out account against FcrAccountNo2 and the FCR side debits
					// FcrAccountNo1 against the in account, giving four rows. A KH serial with any
					// other flag gets one ICS pair straight from the out account to the in
					// account, with KH set to 'Y'.
					if("PAB".equals(bankFlagIn)){//平安发往人行
						setIcsPS(preparedStatement,transSerialNo,systemDate,currency, "D","B",AccountOutNo,sum,remark1,"","4","","","","");  
						setIcsPS(preparedStatement,transSerialNo,systemDate,currency,"C", "B",FcrAccountNo2,sum,remark1,"","4","","","","");
						
						setFcrPS(preparedStatement,transSerialNo,systemDate,currency, "D","B",FcrAccountNo1,sum,remark1,"RCPM11","");
						setFcrPS(preparedStatement,transSerialNo,systemDate,currency,"C", "B",AccountInNo,sum,remark1,"RCPM11","");
					}else{
						setIcsPS(preparedStatement,transSerialNo,systemDate,currency, "D","B",AccountOutNo,sum,remark1,"","4",tran_type_sdb,"Y","","");  
						setIcsPS(preparedStatement,transSerialNo,systemDate,currency,"C", "B",AccountInNo,sum,remark1,"","4",tran_type_sdb,"Y","","");
					}
					
				}else{
					// For a non-KH serial, SDB gives one direct ICS pair without the KH mark, PAB
					// takes the four-row route, and any other flag adds no rows.
					if("SDB".equals(bankFlagIn)){
						setIcsPS(preparedStatement,transSerialNo,systemDate,currency, "D","B",AccountOutNo,sum,remark1,"","3",tran_type_sdb,"","","");  
						setIcsPS(preparedStatement,transSerialNo,systemDate,currency,"C", "B",AccountInNo,sum,remark1,"", "3",tran_type_sdb,"","","");
					}else if("PAB".equals(bankFlagIn)){//平安发往人行
						setIcsPS(preparedStatement,transSerialNo,systemDate,currency, "D","B",AccountOutNo,sum,remark1,"","4","","","","");  
						setIcsPS(preparedStatement,transSerialNo,systemDate,currency,"C", "B",FcrAccountNo2,sum,remark1,"","4","","","","");
						
						setFcrPS(preparedStatement,transSerialNo,systemDate,currency, "D","B",FcrAccountNo1,sum,remark1,"RCPM11","");
						setFcrPS(preparedStatement,transSerialNo,systemDate,currency,"C", "B",AccountInNo,sum,remark1,"RCPM11","");
					}
				}
			}
		}
		// Example: one qualifying row on the PAB route yields two FCR and two ICS rows, so all
		// four get Entry_Num '2' and Entry_Num_Ics '2'. A second such row would make both counts
		// '4'.
		preparedStatement.executeBatch();
		preparedStatement.close();
		preparedStatement = connection.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '"+sFcrNum+"',Entry_Num_Ics='"+sIcsNum+"' where seq_no = ? ");
		preparedStatement.setString(1, transSerialNo);
		preparedStatement.execute();
		preparedStatement.close();
		sFcrNum=0; //分录笔数清零
		sIcsNum=0;
		// 提交事务
		connection.commit();
	}
	/**
	* 发往人行
	* @param preparedStatement
	* @param transSerialNo 交易流水号
	* @param trandate 交易日期
	* @param ccy 币种
	* @param DrCrFlag 借贷发生标识
	* @param RedFlag 交易类型标识
	* @param cardOrAcctNo 账号
	* @param TranAmt 金额
	* @param Remark1 摘要
	* @param Remark2 摘要
	* @throws Exception
	*/
	private void setFcrPS(PreparedStatement preparedStatement,String transSerialNo,String trandate,String ccy,
			String DrCrFlag,String RedFlag,String cardOrAcctNo,double TranAmt,String Remark1,String Remark2
			,String KH) throws Exception{
		// Binds the seventeen placeholders in column order: tran_type '1', Entry_Num empty,
		// Entry_Serial_No the incremented sFcrNum, and Tran_Type_Sdb empty. KH comes from the
		// caller, BankFlag is PAB, and OTHERNAME and OTHERRAC are empty.
		int i =0;
		String trantype = "1";//emas
		sFcrNum++;
		String NorInd="";
			
		i++;
		preparedStatement.setString(i, transSerialNo);//交易流水
		i++;
		preparedStatement.setString(i, trantype); //emas-人行
		i++;
		preparedStatement.setString(i, trandate); 
		i++;
		preparedStatement.setString(i, ccy); 
		i++;
		preparedStatement.setString(i, DrCrFlag); 
		i++;
		preparedStatement.setString(i, RedFlag); 
		i++;
		preparedStatement.setString(i, cardOrAcctNo); 
		i++;
		preparedStatement.setDouble(i, TranAmt);
		i++;
		preparedStatement.setString(i, Remark1); 
		i++;
		preparedStatement.setString(i, Remark2);
		i++;
		preparedStatement.setString(i, "");
		i++;
		preparedStatement.setInt(i, sFcrNum); 
		i++;
		preparedStatement.setString(i, "");
		i++;
		preparedStatement.setString(i, KH);
		i++;
		preparedStatement.setString(i, "PAB");
		i++;
		preparedStatement.setString(i, NorInd);
		i++;
		preparedStatement.setString(i, "");
		preparedStatement.addBatch();
	};

	
	/**
	* 发往SDB
	* @param preparedStatement
	* @param transSerialNo 交易流水号
	* @param trandate 交易日期
	* @param ccy 币种
	* @param DrCrFlag 借贷发生标识
	* @param RedFlag 交易类型标识
	* @param cardOrAcctNo 账号
	* @param TranAmt 金额
	* @param Remark1 摘要
	* @param Remark2 摘要
	* @param tran_type_sdb SDB交易类别码
	* @param trantype 渠道
	* @throws Exception
	*/
	private void setIcsPS(PreparedStatement preparedStatement,String transSerialNo,String trandate,String ccy,
			String DrCrFlag,String RedFlag,String cardOrAcctNo,double TranAmt,String Remark1,String Remark2
			,String tran_type_sdb,String trantype,String KH,String otherName,String otherRac) throws Exception{
		// Uses the same seventeen columns, with sIcsNum as Entry_Serial_No. Arguments are bound by
		// position, so the eleventh fills Tran_Type_Sdb and the twelfth fills tran_type. In the
		// calls above, '4' or '3' lands in Tran_Type_Sdb, and '020' or an empty string lands in
		// tran_type.
		int i =0;
		sIcsNum++;
		i++;
		preparedStatement.setString(i, transSerialNo);//交易流水
		i++;
		preparedStatement.setString(i, trantype);
		i++;
		preparedStatement.setString(i, trandate); 
		i++;
		preparedStatement.setString(i, ccy); 
		i++;
		preparedStatement.setString(i, DrCrFlag); 
		i++;
		preparedStatement.setString(i, RedFlag); 
		i++;
		preparedStatement.setString(i, cardOrAcctNo); 
		i++;
		preparedStatement.setDouble(i, TranAmt);
		i++;
		preparedStatement.setString(i, Remark1); 
		i++;
		preparedStatement.setString(i, Remark2);
		i++;
		preparedStatement.setString(i, "");
		i++;
		preparedStatement.setInt(i, sIcsNum); 
		i++;
		preparedStatement.setString(i, tran_type_sdb);
		i++;
		preparedStatement.setString(i, KH);
		i++;
		preparedStatement.setString(i, "SDB");
		i++;
		preparedStatement.setString(i, otherName);
		i++;
		preparedStatement.setString(i, otherRac);
		preparedStatement.addBatch();
	};
	
	
	//拼接直冲摘要
    private String getMsg1(String orgid,String customerName){
        // Null inputs become empty strings. The result is a fixed two-character prefix, then at
        // most the first six characters of orgid, then as much of the name as fits a width of 20.
        // Within that width the prefix counts 4 and each orgid character counts 1.
        if(orgid==null){
            orgid="";
        }
        if(customerName==null){
            customerName="";
        }

        //取借款人姓名和机构号拼接总长度 不能大于20位
        String msg = "";
        String msg1 = "";

        if(orgid.length()>6){
            msg1=orgid.substring(0, 6);
        }else{
            msg1=orgid;
        }
        msg="平安"+msg1;

        //客户文字的长度
        int len1 = customerName.length();
        //机构号文字的长度
        int len2 = msg1.length();

        StringBuffer sb  = new StringBuffer(msg);
        //已拼接姓名的长度,非单词字符计2位
        int index=0;
        //循环拼接 借款人姓名  如果超过最大 位数将跳出来
        for(int i=0;i<len1;i++){
            char c = customerName.charAt(i);
            // Characters that are neither whitespace, '^' nor ASCII word characters, such as CJK
            // characters, count as width 2; all others count 1.
            if(String.valueOf(c).matches("[^\\s^\\w]")){
                index+=2;
            }else{
                index+=1;
            }

            // The loop stops at the first character that would exceed the limit, even if a later
            // narrower one would fit. Example: orgid '123456' leaves 20-6-4 = 10. A six-character
            // CJK name reaches widths 2, 4, 6, 8 and 10, and the sixth character would make 12, so
            // five characters are kept.
            if(index > 20-len2-4){
                break;
            }else{
                sb.append(c);
            }
        }
        return sb.toString();
    }
    
}
