/*
 * Builds the accounting entry rows in ENTRY_ARRAY_400 for a GjjBusinessInfo disbursement, and
 * hands on-line processing to GjjGetPutOutData. ReadyEntryData clears earlier rows for the
 * transaction serial number and fills one insert batch in two phases. The first phase uses the
 * entries configured for transaction code 991001; the second uses the business's PutOut_Account
 * transfer rows. setFcrPS and setIcsPS share the sFcrNum and sIcsNum counters with it to number
 * rows per kind, and the totals are written onto every row of the serial after the batch runs.
 * getMsg1 builds the length-limited digest used for the transfer rows.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.GjjGetPutOutData;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.GjjBusinessInfo;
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
import java.util.Iterator;
import java.util.Set;

/**
 * 公积金代理放款
 */
public class GjjCerterPutOutAcc extends WriteAccount {
	/**
	 * 普通账FCR笔数 
	 */
	private int sFcrNum=0; 
	
	/**
	 * 共享账ICS笔数 
	 */
	private int sIcsNum=0;
	
	//由贷款实体生成记账数据
	@Override
	public void ReadyEntryData(LoanObject loan) throws Exception {
		// The cast throws ClassCastException for any LoanObject that is not a GjjBusinessInfo.
		GjjBusinessInfo businessInfo=(GjjBusinessInfo)loan;
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn=Sqlca.conn;
		String sSql = "";

		PreparedStatement ps=null;
		
		
		//流水号
		String sSeqNo = businessInfo.getTransSerialNo();
		//交易日期
		String sTran_date = SystemConfig.getBusinessDate(conn);
		//币种
		String sCCY = businessInfo.getCurrency();
		//出账用户ID
		String sOutUserId = businessInfo.getDeductAccNo();
		//业务表的类型
		String sBussCode=businessInfo.getBusinessType();
        try{
        	//机构代码
			String sOrgID=businessInfo.getOrgID();
			
			// Old rows for the serial are removed so that a rerun neither duplicates entries nor
			// inflates the final counts.
			sSql=" delete from ENTRY_ARRAY_400 where seq_no = ? ";
			ps = conn.prepareStatement(sSql);
			ps.setString(1, sSeqNo);
			ps.execute();
			ps.close();
			
			sSql =" insert into ENTRY_ARRAY_400("+
				  "  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,KH,BankFlag) "+
				  " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			ps = conn.prepareStatement(sSql);
			
			// Reset on every call because the counters are instance state shared with the two
			// helpers.
			sFcrNum=0;
			sIcsNum=0;
			
			//-----1.根据交易码"991001"生成分录------
			//1.1表达式参数定义
			CreateLedger createLedger = new CreateLedger();
			HashMap aHashMap =new HashMap();
			aHashMap=TransProvider.SetInputPara(aHashMap,"BusinessSum",businessInfo.getBusinessSum());
			aHashMap=TransProvider.SetInputPara(aHashMap,"BusinessType",businessInfo.getBusinessType());
			
			//按照相应的类型的来区分 
			HashMap lhmTransEntry = GjjLedgerSubjectConfig.getTransactionCode("991001").getTransEntryLinkedHashMap();
			Set s = lhmTransEntry.keySet();
			String sItem = null;
			for(Iterator it = s.iterator();it.hasNext();){
				sItem = (String)it.next();
				TransEntry entry=(TransEntry)lhmTransEntry.get(sItem);
				String sAmount = null;
				sAmount = entry.getAmount();
				//发生金额
				double dTranAmt = Expression.getExpressionValue(createLedger.getExpression(aHashMap,sAmount),null).doubleValue();
				// The amount is evaluated before the ValidExpression and is not checked for zero
				// here, so a qualifying entry whose amount evaluates to 0 is still inserted and
				// counted.
				Boolean sFlag= Expression.getExpressionValue(createLedger.getExpression(aHashMap,entry.getValidExpression()),null).booleanValue();
				if(sFlag){
					String sBusinessFlag = entry.getDigest();	//账户标识ICS/FCR
					String sDRCR = entry.getDirection();	//借贷标识
					String sProductId = "";  //账号
					
					//普通会计主体
	    			if("201".equals( entry.getTeamFlag())){
	    				// Team flag 201 entries post to the business's deduction account. All
	    				// others use the account OrgInfoConfig resolves for the organisation,
	    				// subject, currency and team flag.
	    				sProductId =sOutUserId;
	    			}else{
	    				sProductId=OrgInfoConfig.getGjjNo( sOrgID, entry.getSubjectNo(),businessInfo.getCurrency(),entry.getTeamFlag());
	    			}
				
				 // ICS rows get an empty Remark2 and Tran_Type_Sdb 1, while FCR rows get Remark2
				 // RCPM02. Any other digest throws, and the commit below is then never reached.
				 if("ICS".equals(sBusinessFlag)){
					 setIcsPS(ps,sSeqNo,sTran_date,sCCY,sDRCR,"B", sProductId, dTranAmt,"公积金贷款发放", "", "1", "", "");
						
				 }else if("FCR".equals(sBusinessFlag)){
						setFcrPS(ps,sSeqNo,sTran_date,sCCY,sDRCR,"B", sProductId,dTranAmt,"公积金贷款", "RCPM02","");

				 }else{
						throw new Exception("请正确配置Trans_Entry!");
				 }
				}
			}
			
			//公积金贷款账户12
			String sIcsLoanProductId = OrgInfoConfig.getGjjNo(sOrgID,"0000012",businessInfo.getCurrency(),"12");
			//公积金代收，代付往来账户
			String sIcsTBProductId = OrgInfoConfig.getGjjNo(sOrgID,"0000013",businessInfo.getCurrency(),"13");
			
			double dTransSum=0d;
			String sDigestIn="";	//入账方摘要
			String sDigestOut="";	//出账方摘要
			String sTrsNum="";
			String sKH="";
			
			
			
			//----2.根据放款账户信息生成分录----
			String sSqlP = " select * from PutOut_Account where RelativeSerialNo = ? ";
			// Reads every PutOut_Account row linked to this business's serial number.
			PreparedStatement psP = conn.prepareStatement(sSqlP);
			psP.setString(1, businessInfo.getSerialNo());
			ResultSet rsP = psP.executeQuery();
			while(rsP.next()){
				  //账户用途
				  String sAccountType = DataConvert.toString(rsP.getString("AccountType"));
				  //币种
				  String sCurrency = DataConvert.toString(rsP.getString("Currency"));
				  //收款方账户
				  String sAccountInNo = DataConvert.toString(rsP.getString("AccountInNo"));
				  //付款方账户
				  String sAccountOutNo1 = DataConvert.toString(rsP.getString("AccountOutNo"));
				  //金额
				  double sMoney = rsP.getDouble("Sum");
				  //收款方是否允许银行账户,1：允许  2：不允许
				  String sAccountInFlag = DataConvert.toString(rsP.getString("AccountInFlag"));
				  //付款方是否为银行账户,1：写入银行账户   2：不写银行账户
				  String sAccountOutFlag = DataConvert.toString(rsP.getString("AccountOutFlag"));
				  //BankFlagIn 收款方 SDB或PAB
				  String sBankFlagIn = DataConvert.toString(rsP.getString("BankFlagIn"));
				  //BankFlagOut 付款方 SDB或PAB
				  String sBankFlagOut = DataConvert.toString(rsP.getString("BankFlagOut"));
				  //流水号
				  String sSeqPayNo = DataConvert.toString(rsP.getString("SerialNo"));
				  
				  // Only rows with AccountInFlag 1, AccountOutFlag 1 and AccountType 03 produce
				  // entries; other rows are passed over without error.
				  if(sAccountInFlag.equals("1") &&
						  sAccountOutFlag.equals("1")&& sAccountType.equals("03")
						  ){
						
					    //摘要
						String sMsg=getMsg1(businessInfo.getOrgID(),businessInfo.getCustomerName());
					//流水号以KH开头为跨行
						if(sSeqPayNo.startsWith("KH")){
					  		   // A payment serial starting with KH yields one balanced FCR pair, a
					  		   // debit from the paying account and a credit to the receiving one,
					  		   // with KH set to Y. The bank flags are not consulted in this case.
					  		   setFcrPS(ps,sSeqNo,sTran_date,sCurrency,"D","B", sAccountOutNo1,sMoney,sMsg,"RCPM11","Y");
					  		   setFcrPS(ps,sSeqNo,sTran_date,sCurrency,"C","B", sAccountInNo,sMoney,sMsg,"RCPM11","Y");
		    		   }else{ 
					    //PAB->PAB
					    if("PAB".equals(sBankFlagOut) && "PAB".equals(sBankFlagIn)){
					  		   // PAB to PAB writes the same debit and credit pair with KH empty.
					  		   setFcrPS(ps,sSeqNo,sTran_date,sCurrency,"D","B", sAccountOutNo1,sMoney,sMsg,"RCPM11","");
					  		   setFcrPS(ps,sSeqNo,sTran_date,sCurrency,"C","B", sAccountInNo,sMoney,sMsg,"RCPM11","");
					    }else if("PAB".equals(sBankFlagOut) && "SDB".equals(sBankFlagIn)){//PAB->SDB
				  		   // PAB to SDB routes the money through ICS accounts. FCR debits the
				  		   // payer and credits the organisation's subject 0000012 account, then
				  		   // ICS debits the subject 0000013 account and credits the receiver, all
				  		   // for the same sum with Tran_Type_Sdb 4. Any other bank-flag
				  		   // combination writes nothing for that row.
				  		   setFcrPS(ps,sSeqNo,sTran_date,sCurrency,"D","B", sAccountOutNo1,sMoney,sMsg,"RCPM11","");
				  		   setFcrPS(ps,sSeqNo,sTran_date,sCurrency,"C","B", sIcsLoanProductId,sMoney,sMsg,"RCPM11","");
				  		   
				  		   /********************借：公积金应收款-代收往来账***********/
				  		   setIcsPS(ps,sSeqNo,sTran_date,sCurrency,"D","B", sIcsTBProductId,sMoney,sMsg,"","4","","");
						   
						   /********************贷：中间业务对公账户*******************/
						   setIcsPS(ps,sSeqNo,sTran_date,sCurrency,"C","B",sAccountInNo,sMoney,sMsg,"","4","","");
						   
					    }
				  }
			}
		}
			// One executeBatch covers both phases and must run before the count update so that
			// update reaches every inserted row. For example, one FCR and one ICS row from 991001
			// plus one PAB to SDB transfer give FCR serials 1 to 3 and ICS serials 1 to 3, and
			// every row then gets Entry_Num '3' and Entry_Num_ICS '3'.
			ps.executeBatch(); //批量执行完成后 
			rsP.close();
			psP.close();
			ps.close();
			
			
			sSql = " update ENTRY_ARRAY_400 set Entry_Num = '"+sFcrNum+"',Entry_Num_ICS='"+sIcsNum+"' where seq_no = ? ";
			ps = conn.prepareStatement(sSql);
			ps.setString(1, sSeqNo);
			ps.execute();
			ps.close();
			
			sFcrNum=0;
			sIcsNum=0;
			
			conn.commit();	
			Sqlca.disConnect();
		}catch(Exception e){
			Sqlca.disConnect();
			throw e;
		}
	}
		
	private void setFcrPS(PreparedStatement ps,String sTS_NO,String sTran_date, String sSubjectNo,String sDirection,
			String sRedFlag, String sOrgId, double sAccountInMoney, String sMsg1,String sEntryNum,String KH) throws Exception {
		// FCR rows always carry tran_type 1 and an empty Entry_Num until the final update, and
		// sSubjectNo fills ccy. The counter is incremented first, so Entry_Serial_No starts at 1
		// in each run of ReadyEntryData.
		sFcrNum++;
        ps.setString(1, sTS_NO);
        ps.setString(2, "1");
        ps.setString(3, sTran_date);
        ps.setString(4, sSubjectNo);
        ps.setString(5, sDirection);
        ps.setString(6, sRedFlag);
        ps.setString(7, sOrgId);
        ps.setDouble(8, sAccountInMoney);
        ps.setString(9, sMsg1);
        ps.setString(10, sEntryNum);
        ps.setString(11, "");
        ps.setInt(12, sFcrNum);
        ps.setString(13, "");
        ps.setString(14, KH);
        ps.setString(15, "PAB");
        ps.addBatch();
	}
	
	private void setIcsPS(PreparedStatement ps,String sTS_NO,String sTran_date, String sSubjectNo,String sDirection,
			String sRedFlag, String sOrgId, double sAccountInMoney, String sMsg1,String sRemark2,String sTranTypeSdb,String sTran_type,String KH) throws Exception {
		// ICS rows take tran_type from sTran_type, which both callers pass as empty, and get
		// BankFlag SDB. Their Entry_Serial_No runs independently of the FCR sequence.
		sIcsNum++;
        ps.setString(1, sTS_NO);
        ps.setString(2, sTran_type);
        ps.setString(3, sTran_date);
        ps.setString(4, sSubjectNo);
        ps.setString(5, sDirection);
        ps.setString(6, sRedFlag);
        ps.setString(7, sOrgId);
        ps.setDouble(8, sAccountInMoney);
        ps.setString(9, sMsg1);
        ps.setString(10, sRemark2);
        ps.setString(11, "");
        ps.setInt(12, sIcsNum);
        ps.setString(13, sTranTypeSdb);
        ps.setString(14, KH);
        ps.setString(15, "SDB"); //记录SDB
        ps.addBatch();
	}
	
    //放款联机处理
	@Override
	public void HandTransScheduler(LoanObject loan,Connection conn) throws Exception {
		GjjBusinessInfo businessInfo = (GjjBusinessInfo)loan;
		// Disbursement on-line processing is delegated entirely to GjjGetPutOutData.PutOutAccSelf
		// on the caller's connection.
		GjjGetPutOutData data=new GjjGetPutOutData();
		//代理
		data.PutOutAccSelf(businessInfo, conn);
	}
	
	//摘要：平安+机构号前6位+客户名称，总长度不超过20（非字母数字字符计2位）
	private String getMsg1(String sOrgID, String sCustomName) {
		// Null inputs become empty strings, so an empty organisation gives the prefix 平安 alone and
		// a 16-unit budget for the name.
		if(sOrgID==null)sOrgID="";
		if(sCustomName==null)sCustomName="";
		String mesg1="";
		String mesg2="";
		int prefixLen=0;
		int len=0;
		String str="";
		if(sOrgID.length()>6){
			str=sOrgID.substring(0, 6);
		}else{
			str=sOrgID;
		}
		mesg1="平安"+str;
		// 平安 counts as 4 units, two per Chinese character, plus one unit per organisation
		// character kept.
		prefixLen+=4;
		prefixLen+=str.length();
		mesg2=sCustomName;
		StringBuffer msg=new StringBuffer();
		msg.append(mesg1);
		char ch;
		for(int i=0;i<mesg2.length();i++){
			ch=mesg2.charAt(i);
			// The class [^\s^\w] matches any character that is not whitespace, not a caret and not
			// a Java word character (ASCII letter, digit or underscore). Chinese characters
			// therefore count 2 units, and those others count 1.
			if(String.valueOf(ch).matches("[^\\s^\\w]")){//非字母数字（如汉字）
				len+=2;
			}else{
				len+=1;
			}
			// The loop stops at the first character that would exceed 20 minus the prefix, even if
			// later narrower characters would fit. Example: organisation 12345678 keeps 123456,
			// giving a 10-unit prefix and a 10-unit budget. A name of six Chinese characters then
			// keeps the first five (10 units) and breaks on the sixth (12 units).
			if(len<=20-prefixLen){
				msg.append(ch);
			}else{
				break;
			}
		}
		return msg.toString();
	}
   
}
