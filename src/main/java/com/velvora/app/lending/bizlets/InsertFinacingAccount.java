/*
 * Opens an inventory-pledge supervision account after a chain of checks, each of which can stop
 * the call with its own code. In order: an active account with the same number gives "1"; the same
 * number with the same begin date gives "2"; the number already used as a deposit account under an
 * active account gives "3"; an active account for the customer gives "4". After that,
 * CheckFinacingAccAcount and the core query through FCRESBInstance can stop with "1000@" and a
 * message. Otherwise openFinacingAccNo writes the account and its relation rows. If the core
 * reports the account as not yet converted, the code freezes it with action "A" first, and
 * reverses that with "D" when the write fails.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.write.InsertFinacingLoanAccNo;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.interfaces.instance.CheckFinacingAccAcount;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.util.HashMap;

/**
 *判断是否有重复开立的存货质押监管账户的账号
 */
public class InsertFinacingAccount extends Bizlet 
{
	/**
	 * Returned as the result of run. openFinacingAccNo sets it back to "true" after a successful
	 * open, and the early-exit paths overwrite it with their own code.
	 */
	private String message = "true";//判断插入是否成功
	/**
	 * @param Sqlca
	 * @return sMessage:"true"（成功）;"1"（存货质押账号在已生效列表中已经存在）;"2"（存货质押账号在历史纪录中已经存在）;
	 * @throws Exception
	 */
	
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sFinacingAccNo = (String)this.getAttribute("FinacingAccNo");//存货质押监管账号
		String sCustomerID = (String)this.getAttribute("CustomerID");//客户码
		String sBeginDate = (String)this.getAttribute("BeginDate");//开户时间
		String sUserID = (String)this.getAttribute("UserID");//操作人员
		String sOrgID = (String)this.getAttribute("OrgID");//操作机构
		String sFinacingAccCardNo = (String)this.getAttribute("FinacingAccCardNo");//监管账号开户行
		String sFinacingType = (String)this.getAttribute("FinacingType");//监管账户类型
		
		
		String sSql = "";
		ASResultSet rs = null;
		
		if(sFinacingAccNo == null) sFinacingAccNo = "";
		if(sCustomerID == null) sCustomerID = "";
		if(sBeginDate == null) sBeginDate = "";
		if(sUserID == null) sUserID = "";		
		if(sOrgID == null) sOrgID = "";	
		if(sFinacingAccCardNo == null) sFinacingAccCardNo = "";	
		if(sFinacingType == null) sFinacingType = "";	
				
		//判断是否有处于生效状态的相同的存货质押账号
		sSql = DataConvert.toString(Sqlca.getString("select FinacingAccNo from Finacing_Account "+
									 " where FinacingAccNo = '"+sFinacingAccNo.replace("'","''")+"' and Status ='1' "));
		// DataConvert.toString turns a missing row into an empty string here, so a non-empty
		// result means a matching row was found.
		if(!sSql.equals("")){
			message = "1";//表示该账号已经存在
			return message;
		}
		
		//判断是否有相同的存货质押账号(历史纪录)
		sSql = DataConvert.toString(Sqlca.getString("select FinacingAccNo from Finacing_Account "+
										 " where FinacingAccNo = '"+sFinacingAccNo.replace("'","''")+"' and BeginDate ='"+sBeginDate.replace("'","''")+"' "));
		if(!sSql.equals("")){
			message = "2";//表示该账号在历史纪录中已经存在
			return message;
		}else
		{
			//插入业务数据
			
			//判断该监管机构是否已经有存货质押的存款账号且状态为有效
			sSql = "select count(*) from Finacing_Relative FR,Finacing_Account FA "+
					" where FA.FinacingAccNo=FR.FinacingAccNo and FR.SavingAccNo = '"+sFinacingAccNo.replace("'","''")+"' and FA.Status ='1' ";
			rs = Sqlca.getASResultSet(sSql);
			int iCount = 0;
			if(rs.next())
				iCount = rs.getInt(1);
			rs.getStatement().close();
			if (iCount > 0) {
				message = "3";//该监管账号已经有关联的存货质押账号且为有效状态
				return message;
			}
			//判断该客户是否已经有存货质押的直接监管账号且状态为有效
			int iAccountCount = Integer.parseInt(DataConvert.toString(Sqlca.getString("select count(*) from Finacing_Account where CustomerID = '"+sCustomerID.replace("'","''")+"' and Status = '1'")));
			if(iAccountCount > 0){
				message = "4";//该客户已经有存货质押的直接监管账号且状态为有效;
				return message;
			}
			
			//判断该客户是否是开通了日日即金成功的
			String status = new CheckFinacingAccAcount().getAccount(sCustomerID,sFinacingAccCardNo,Sqlca);
			// Status "8104" from the customer check ends the call with an error message before the
			// core system is contacted.
			if("8104".equals(status)){
				return message = "1000@已经开通日日生金业务！";
			}

			
			
			//发往核心，判断账号是否转存货质押账号
			FCRESBInstance esbinstance = new FCRESBInstance();
			String freeAccount = "false";
			// The reply is expected in the form "flag@branch". Part 0 decides whether a freeze is
			// needed, and part 1 is the core branch code mapped to a local OrgID; a reply without
			// '@' makes split("@")[1] throw ArrayIndexOutOfBoundsException.
			String tmpcomposite = esbinstance.queryAccountStatusByStatus(sFinacingAccNo, "RMB", "", "", "", "","66");
			freeAccount = tmpcomposite.split("@")[0];
			String branchcons = tmpcomposite.split("@")[1];
			String orgid = DataConvert.toString(Sqlca.getString("Select OrgID from Org_Info where Mainframeorgid='" + branchcons + "'"));
			//个贷系统中无此机构信息，返回错误
			if ("".equals(orgid)) {
				return message = "1000@开通存抵贷失败，个贷系统未找到网点号:" + branchcons
						+ "所对应的机构！";
			}
			// Only the "false" flag leads to a freeze with code "66" and action "A". Any non-"S"
			// RET_STATUS returns "1000@" followed by the core message, with nothing written
			// locally.
			if("false".equals(freeAccount)){
				//发往核心，转存货质押业务
				CompositeData ynio = esbinstance.freezeAndUnfreeze("66","A", sFinacingAccNo, "", "RMB", "", "", "");
				String retStatus = (String)ESBInstance.getValue(ynio, "RET_STATUS");
				String msg = (String)ESBInstance.getValue(ynio, "RET_MSG");
				if(!"S".equals(retStatus))
				{
					return "1000@"+msg;
				}
				
				try{
					openFinacingAccNo(sFinacingAccNo,sCustomerID,sBeginDate,sUserID,sOrgID,sFinacingAccCardNo,sFinacingType,orgid,Sqlca);
					} catch(Exception e){
						// Reverses the freeze with action "D" when the local write throws, so the
						// core and the local tables stay matched. The reversal result is not
						// checked. In the other branch no freeze was made, so exceptions from
						// openFinacingAccNo propagate out of run.
						esbinstance.freezeAndUnfreeze("66","D", sFinacingAccNo, "", "RMB", "", "", "");
						e.printStackTrace();
						return message = "1000@存抵贷账号存在冲突";
					}
			}else{
				openFinacingAccNo(sFinacingAccNo,sCustomerID,sBeginDate,sUserID,sOrgID,sFinacingAccCardNo,sFinacingType,orgid,Sqlca);
			}
				
			return message;
		}//else结束
	}
	
	/**
	 * Writes the Finacing_Account row with Status '1', ApplicantStatus '0' and OperateOrgID set to
	 * the organization mapped from the core branch. It then batches Finacing_Relative rows: one
	 * with AccountType '02' for each qualifying loan of the customer, and one with AccountType
	 * '01' linking the account to itself. If the ledger row for the derived putout number is
	 * missing, it creates one. The batch is executed last, after the ledger step.
	 */
	private void openFinacingAccNo(String sFinacingAccNo,String sCustomerID,String sBeginDate,String sUserID,String sOrgID,
								   String sFinacingAccCardNo,String sFinacingType,String orgid,Transaction Sqlca) throws Exception
	{
		//将输入的存货质押存款账号写到Finacing_Account中
		String sFinacingSql = " insert into Finacing_Account (FinacingAccNo,CustomerID,BeginDate,Status,UserID,OrgID,ApplicantStatus,FinacingAccCard,FinacingType,OperateOrgID)  "+
							  " values ('"+sFinacingAccNo.replace("'","''")+"','"+sCustomerID.replace("'","''")+"','"+sBeginDate.replace("'","''")+"','1','"+sUserID.replace("'","''")+"','"+sOrgID.replace("'","''")+"','0','"+sFinacingAccCardNo.replace("'","''")+"','"+sFinacingType.replace("'","''")+"','"+orgid.replace("'","''")+"') ";
		Sqlca.executeSQL(sFinacingSql);

		//将该存货质押存款账号和根据该存货质押存款账号开立的借据相关的存货质押监管账号插入到表“存货质押关系表-Finacing_Relative”中
		PreparedStatement ps = Sqlca.conn.prepareStatement(" insert into Finacing_Relative(FinacingAccNo,SavingAccNo,InputDate,InputUser,InputOrg,Status,AccountType) " +
					 " values(?,?,?,?,?,?,?) ");
		
		ASResultSet rs = null;
		// The statement ends with "in", and getPutOutNo appends the parenthesised list. Both
		// queries use the same loan statuses, '0', '1', '4' and '5'.
		String sSql = "select PutOutNo from Loan_Balance LB where CustomerID = '"+sCustomerID.replace("'","''")+"' and LoanStatus in('0','1','4','5') and PutOutNo in"; 

		//找出该客户根据用户输入的存货质押存款账号开立的借据,将存货质押监管账号与借据产生关联关系插入到“存货质押关系表-Finacing_Relative”中
		rs = Sqlca.getASResultSet(sSql + getPutOutNo(Sqlca,sCustomerID));
		while(rs.next()) {
			ps.setString(1,sFinacingAccNo);
			ps.setString(2,rs.getString("PutOutNo"));
			ps.setString(3,sBeginDate);
			ps.setString(4,sUserID);
			ps.setString(5,sOrgID);
			ps.setString(6,"1");
			ps.setString(7,"02");
			ps.addBatch();
		}
		rs.close();
		
		//将输入的存货质押存款账号插入到“存货质押关系表-Finacing_Relative”中
		ps.setString(1,sFinacingAccNo);
		ps.setString(2,sFinacingAccNo);
		ps.setString(3,sBeginDate);
		ps.setString(4,sUserID);
		ps.setString(5,sOrgID);
		ps.setString(6,"1");
		ps.setString(7,"01");
		ps.addBatch();
		
		// The putout number is derived from the account number. The Ledger_General lookup makes
		// sure the ledger is created only once per account.
		String ChuangDai = InsertFinacingLoanAccNo.getCDDPutOutNo(sFinacingAccNo);
		String sPutOutNo = DataConvert.toString(Sqlca.getString("Select 1 from Ledger_General where PutOutNo = '"+ChuangDai+"'"));
		if(sPutOutNo.equals("")){
			//为客户插入此存抵贷账号的总账信息（每次开存抵贷只有一笔业务）。
			HashMap<String,AttributeField> inputparam = TransProvider.SetInputPara(new HashMap<String,AttributeField>(),"PutOutNo",ChuangDai);
			inputparam = TransProvider.SetInputPara(inputparam,"Currency","RMB");
			inputparam = TransProvider.SetInputPara(inputparam,"OrgID",orgid);
			new InsertFinacingLoanAccNo().LedgerDeal(inputparam,Sqlca.conn);
		}
		
		// The relation rows reach the database only here, so an exception thrown earlier in this
		// method leaves none of them written.
		ps.executeBatch();
		ps.close();
		message = "true";
	}
	
	/**
	 * Builds a SQL IN list of the customer's loan putout numbers that allow inventory pledge. Only
	 * loans with status '0', '1', '4' or '5', BusinessKind 'RCPM' and non-blank type, organization
	 * and putout number are considered. A loan is included when BUSINESS_DEFINE gives Finacing '1'
	 * for its type under a six-character organization that its OrgID belongs to. When no such row
	 * is found, the definition under OrgID '1' is checked instead; any other non-null value
	 * excludes the loan without that fallback.
	 */
	public static String getPutOutNo(Transaction Sqlca,String sCustomerID) throws Exception{
		
		//根据条件找到用于存抵贷的借据号
		ASResultSet rs = null;
		String sPutOutNo = "(";
		rs = Sqlca.getASResultSet("select BusinessType,OrgID,PutOutNo from Loan_Balance where CustomerID = '"+sCustomerID.replace("'","''")+"' and LoanStatus in('0','1','4','5') and BusinessKind ='RCPM'");
		while(rs.next())
		{
			String businesstype = DataConvert.toString(rs.getString("BusinessType"));
			String orgid = DataConvert.toString(rs.getString("OrgID"));
			String putoutno = DataConvert.toString(rs.getString("PutOutNo"));
			if(!"".equals(businesstype) && !"".equals(orgid) && !"".equals(putoutno))
			{
				String finacing = Sqlca.getString("select Finacing from BUSINESS_DEFINE where TypeNo = '"+businesstype+"' and OrgID in (select OrgID from org_belong where BelongOrgID = '"+orgid+"' and length(OrgID) = 6) and Finacing is not null");
				if("1".equals(finacing)){
					sPutOutNo += "'"+putoutno+"',";
				}
				else if(finacing == null){
					finacing = Sqlca.getString("select Finacing from BUSINESS_DEFINE where TypeNo = '"+businesstype+"' and OrgID ='1' and Finacing is not null");
					if("1".equals(finacing)){
						sPutOutNo += "'"+putoutno+"',";
					}
				}
			}
		}
		rs.getStatement().close();
		
		// Both tests describe the same case, since the string always starts with "(". An empty
		// list becomes ('') so the IN clause stays valid. Otherwise, for loans P1 and P2 the text
		// "('P1','P2'," loses its trailing comma and becomes "('P1','P2')".
		if("(".equals(sPutOutNo) || sPutOutNo.length() <= 1){
			sPutOutNo = "('')";
		}else{
			sPutOutNo = sPutOutNo.substring(0,sPutOutNo.length()-1) + ")";
		}
		return sPutOutNo;
	}
	
}
