/*
 * Opens a deposit-offset loan link ("存抵贷") for a loan put-out: FinacingLoanAccNo checks the
 * contract's business-type configuration, finds or creates the customer's financing account, and
 * links it to the customer's put-outs. For gold contracts with no active account it gets the
 * account number from the ESB/ECIF services (GetFinacingAccNo), checks and sets its remote status,
 * then calls openFinacingAccNo. openFinacingAccNo writes Finacing_Account and Finacing_Relative
 * rows and, once per account, opens zero-balance ledger rows through LedgerDeal and
 * getLedgerSubjectList. The four instance fields are set by FinacingLoanAccNo and read by the
 * later private methods, so FinacingLoanAccNo must run first on each instance.
 */
package com.velvora.account.write;

import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.ledger.CreateLedger;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.TransEntry;
import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.sysconfig.LedgerSubjectConfig;
import com.velvora.account.util.StringTools;
import com.velvora.amarscript.Expression;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.ECIFTools;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class InsertFinacingLoanAccNo extends TransProvider {
	/**
	 * Operator and date context copied from the put-out at the start of FinacingLoanAccNo;
	 * openFinacingAccNo writes them into every row it inserts or updates, and GetFinacingAccNo's
	 * non-ECIF branch sends orgID and userID to the account query.
	 */
	private String deductDate = "";
	private String userID = "";
	private String orgID = "";
	/**
	 * Type stored on new or reactivated Finacing_Account rows: the contract's FinacingType, or the
	 * default from Saving_Credit_Config when the contract has none.
	 */
	private String FinacingType = "";
	/**
	 * Entry point; it does nothing unless the contract's business type has FINACING "1". An active
	 * account is linked directly, while a new account is opened only for gold contracts (GoldFlag
	 * "1") whose deduct account is a card number. Failures are reported by throwing an Exception
	 * with a message.
	 */
	public void FinacingLoanAccNo(BusinessPutOut up,String InputDate,Transaction trc) throws SQLException,Exception{
		this.deductDate = InputDate;
		this.userID = up.getOperateUserID();
		this.orgID  = up.getOperateOrgID();		
		String ContractSerialNo = up.getContractSerialNo();
		String SerialNo =up.getSerialNo();
		String CustomerID = up.getCustomerID();
		String AccNo = "";
		String GoldFlag = "";
		//通过表Business_Contract查询合同的信息	
		String sql = "SELECT BUSINESSTYPE FROM BUSINESS_CONTRACT WHERE SERIALNO = ?";
		// sql is reused to hold the contract's business type, which is then the key into the
		// business-define map for this org.
		sql = queryString(trc, sql, ContractSerialNo);
		String sFinacing = DataConvert.toString((String) BusinessTypeConfig.getBusinessDefineHashMap(DataConvert.toString(sql),orgID).get("FINACING"));
		PreparedStatement contractPs = trc.conn.prepareStatement("select GoldFlag,FinacingType from Business_Contract where SerialNo = ?");
		contractPs.setString(1, ContractSerialNo);
		ResultSet rs = contractPs.executeQuery();
		if(rs.next()){
			GoldFlag = DataConvert.toString(rs.getString("GoldFlag"));
			// The default type comes from the first active default Saving_Credit_Config row, with
			// "F" given to DataConvert.toString as the fallback; it is only used when the
			// contract's own FinacingType is empty.
			AccNo = DataConvert.toString(trc.getString("Select FinacingType From Saving_Credit_Config Where IsDefault = '1' and Status='1'"), "F");
			FinacingType = DataConvert.toString(rs.getString("FinacingType"),AccNo);
		}
		rs.close();
		contractPs.close();
		//业务品种配置为存抵贷时方可开通存抵贷
		if("1".equals(sFinacing)){	
			FCRESBInstance Fbi = new FCRESBInstance();
			String FinacingAccNo = "";
			String Flag = "";
			PreparedStatement finaccQueryPs = trc.conn.prepareStatement("select FinacingAccNo,Flag from Finacing_Account where CustomerID = ? and Status='1'");
			finaccQueryPs.setString(1, CustomerID);
			ResultSet FinaccRs = finaccQueryPs.executeQuery();
			// Only the first active account row for the customer is used.
			if(FinaccRs.next()){
				FinacingAccNo = DataConvert.toString(FinaccRs.getString("FinacingAccNo"));
				Flag = DataConvert.toString(FinaccRs.getString("Flag"));
			}
			FinaccRs.close();
			finaccQueryPs.close();
			if("".equals(FinacingAccNo))
			{
				if(GoldFlag.equals("1")){
					//黄金走接口开通卡号对应的虚拟账号
					String CardNo = queryString(trc, "select DeductAccNo from Business_PutOut BP where SerialNo = ?", SerialNo);
					String Type = OCIConfig.CheckCardAccNo(CardNo);
					// Any other result of CheckCardAccNo leaves the method without opening
					// anything and without an error.
					if("CardNo".equals(Type))
					{
						String RetAccNo = GetFinacingAccNo(SerialNo, CardNo,trc); //在查询虚拟账户的时候已经校验日日生金冲突
						if("".equals(RetAccNo)||RetAccNo == null){
							throw new Exception("未取到账号，存抵贷开通失败!");
						}
						String FlagStatus = "false";
						// The status reply is an "@"-separated string: field 0 is the "true"/other
						// flag, field 1 the branch number mapped to an OrgID below, and field 2 is
						// compared with "8104" to reject the open.
						String sAccountStatus = Fbi.queryAccountStatusByStatus(RetAccNo,"RMB", "", "", "", "", "66");
						FlagStatus = sAccountStatus.split("@")[0];
						String BranchNo = sAccountStatus.split("@")[1];
						// This local orgID hides the field: it is passed as OperateOrgID, while
						// the field still holds the put-out's operate org, which openFinacingAccNo
						// writes into OrgID and InputOrg.
						String orgID = DataConvert.toString(queryString(trc, "Select OrgID from Org_Info where Mainframeorgid=?", BranchNo));
						if("".equals(orgID))
						{
							throw new Exception("开通存抵贷失败，个贷系统未找到网点号:"+BranchNo+"所对应的机构！");
						}	
						if("8104".equals(sAccountStatus.split("@")[2])){
							throw new Exception("开通存抵贷失败，已经开通日日生金业务！");
						}
						if("true".equals(FlagStatus))
						{
							//增加Finacing_Account、Finacing_Relative表的数据
							openFinacingAccNo(SerialNo, RetAccNo,orgID,trc);
						}else{
							// When the flag is not "true", an "A" call must return RET_STATUS "S"
							// before the local rows are written. If writing them fails, a "D" call
							// is sent for the same account and a generic exception replaces the
							// original, which is only printed.
							CompositeData cd = Fbi.freezeAndUnfreeze("66", "A", RetAccNo, "", "RMB","","","");
							String RET_STATUS = (String) ESBInstance.getValue(cd, "RET_STATUS"); 
							String RET_MSG = (String) ESBInstance.getValue(cd, "RET_MSG"); 
							if("S".equalsIgnoreCase(RET_STATUS))
							{
								try{
									openFinacingAccNo(SerialNo, RetAccNo,orgID,trc);
								}catch(Exception e){
									Fbi.freezeAndUnfreeze("66", "D", RetAccNo, "", "RMB","","","");
									e.printStackTrace();
									throw new Exception("个贷系统开通存抵贷失败！");
								}
							}else {
								throw new Exception("开通存抵贷失败:"+RET_MSG);
							}
						}
					}
				}	
			}else{
				// An existing account flagged "OLD" is left unlinked; any other flag links it with
				// an empty OperateOrgID, so its ledger rows get an empty OrgID.
				if(!"OLD".equals(Flag))
				{
					//客户已有存抵贷账号，直接关联
					openFinacingAccNo(SerialNo, FinacingAccNo,"",trc);
				}	
			}
			
		}
	}
	//增加Finacing_Account、Finacing_Relative的数据
	private void openFinacingAccNo(String ContractSerialNo,String RetAccNo,String OperateOrgID ,Transaction trc) throws SQLException,Exception{
		// The first parameter is matched against Business_PutOut.SerialNo. If no put-out row
		// matches, nothing is written and the statements are simply closed.
		PreparedStatement finaccPs = trc.conn.prepareStatement(" insert into Finacing_Account(FinacingAccNo,CustomerID,BeginDate,Status,ApplicantStatus,UserID,OrgID,FinacingAccCard,FinacingType,OperateOrgID) values(?,?,?,?,?,?,?,?,?,?) ");
		PreparedStatement finrelPs = trc.conn.prepareStatement(" insert into Finacing_Relative(FinacingAccNo,SavingAccNo,InputDate,InputUser,InputOrg,Status,AccountType) values(?,?,?,?,?,?,?)");
		PreparedStatement bpPs = trc.conn.prepareStatement(" select SerialNo,DeductAccNo,CustomerID,Currency from Business_PutOut BP where SerialNo = ? ");
		bpPs.setString(1, ContractSerialNo);
		ResultSet BP = bpPs.executeQuery();
		if(BP.next()){
			String CardNo = BP.getString("DeductAccNo");
			String CustomerID = BP.getString("CustomerID");
			String currency = BP.getString("Currency");
			// The put-out's deduct card number is stored as FinacingAccCard on a newly inserted
			// account row.
			String FinacingAccNo = CardNo;
			
			PreparedStatement faPs = trc.conn.prepareStatement(" Select 1 from Finacing_Account where Status = '1' and CustomerID = ?");
			faPs.setString(1, CustomerID);
			ResultSet FA = faPs.executeQuery();
			// The customer already has an active account: only missing "02" links from the
			// customer's accounts to this put-out are added.
			if(FA.next()){
				int icount = 0;
				ResultSet frRs = null;
				//查询Finacing_Relative表，执行插入操作
				PreparedStatement frPs = trc.conn.prepareStatement(" select count(*) as iCount from Finacing_Relative where FinacingAccNo = ? and SavingAccNo=? and AccountType='02' "); 
				// The join has no Status filter, so every Finacing_Account row of the customer,
				// active or not, is checked for a link to this put-out serial.
				PreparedStatement frCardPs = trc.conn.prepareStatement(" select FA.FinacingAccNo,BP.DeductAccNo,BP.SerialNo from Finacing_Account FA,Business_PutOut BP  where FA.CustomerID = BP.CustomerID and BP.SerialNo = ? ");
				frCardPs.setString(1, ContractSerialNo);
				ResultSet frCard = frCardPs.executeQuery();
				while(frCard.next()){
					icount = 0;
					frPs.setString(1, frCard.getString("FinacingAccNo"));
					frPs.setString(2, frCard.getString("SerialNo"));
					frRs = frPs.executeQuery();
					if(frRs.next()){
						icount = frRs.getInt("iCount");
					}
					frRs.close();
					// A zero count means no "02" link exists yet; existing links are left as they
					// are, so repeat calls do not duplicate them.
					if(icount == 0){
						finrelPs.setString(1, frCard.getString("FinacingAccNo"));
						finrelPs.setString(2, frCard.getString("SerialNo"));	
						finrelPs.setString(3, deductDate);
						finrelPs.setString(4, userID);	
						finrelPs.setString(5, orgID);	
						finrelPs.setString(6, "1");	
						finrelPs.setString(7, "02");	
						finrelPs.execute();
					}
				}
				frPs.close();
				frCard.close();
				frCardPs.close();
			}else{
				// An account row with the same number and the same BeginDate (deductDate) is
				// reactivated and its cancel fields cleared; otherwise a new row is inserted with
				// ApplicantStatus "0".
				String flag = DataConvert.toString(queryString(trc, "select FinacingAccNo from Finacing_Account where FinacingAccNo = ? and BeginDate = ?", RetAccNo, deductDate));
				if(!flag.equals("")){
					executeUpdate(trc, " update Finacing_Account set  Status='1',canceldate='',cancelreason='',UserID=?,OrgID=?,FinacingType=?,OperateOrgID=?"
							+" where FinacingAccNo=? and begindate =?", userID, orgID, FinacingType, OperateOrgID, RetAccNo, deductDate);
				}else{
					finaccPs.setString(1, RetAccNo);
					finaccPs.setString(2, CustomerID);
					finaccPs.setString(3, deductDate);
					finaccPs.setString(4, "1");
					finaccPs.setString(5, "0");
					finaccPs.setString(6, userID);
					finaccPs.setString(7, orgID);
					finaccPs.setString(8, FinacingAccNo);
					finaccPs.setString(9, FinacingType);
					finaccPs.setString(10, OperateOrgID);
					finaccPs.execute();
				}
				// The account also gets a self link of type "01" whose FinacingAccNo and
				// SavingAccNo are both RetAccNo, updated instead of inserted when one already
				// exists for deductDate.
				flag = DataConvert.toString(queryString(trc, "select finacingaccno from finacing_relative where finacingaccno = ? and savingaccno = ? and inputdate = ?", RetAccNo, RetAccNo, deductDate));
				if(!flag.equals("")){
					executeUpdate(trc, " update Finacing_Relative set  Status='1',Inputuser=?,Inputorg=?"
							+" where FinacingAccNo=? "
							+"and SavingAccno = ? and Inputdate =?", userID, orgID, RetAccNo, RetAccNo, deductDate);
				}else{
					finrelPs.setString(1, RetAccNo);
					finrelPs.setString(2, RetAccNo);	
					finrelPs.setString(3, deductDate);
					finrelPs.setString(4, userID);	
					finrelPs.setString(5, orgID);	
					finrelPs.setString(6, "1");	
					finrelPs.setString(7, "01");	
					finrelPs.execute();
				}
				
				String sql1 = "select SerialNo from Business_PutOut where PutOutStatus <> '6' and CustomerID = ? and SerialNo in" ;
				// getPutOutNo supplies the IN list as SQL text, e.g. "('P1','P2')". Only
				// CustomerID is a bind parameter, so the list itself is built from escaped
				// strings.
				PreparedStatement asTempPs = trc.conn.prepareStatement(sql1+getPutOutNo(trc,CustomerID));
				asTempPs.setString(1, CustomerID);
				ResultSet asTemp = asTempPs.executeQuery();
				// Each eligible put-out gets a "02" link, again keyed by account, serial and
				// deductDate so a same-day rerun updates instead of inserting.
				while(asTemp.next()){
					flag = DataConvert.toString(queryString(trc, "select finacingaccno from finacing_relative where finacingaccno = ? and savingaccno = ? and inputdate = ?", RetAccNo, asTemp.getString("SerialNo"), deductDate));
					if(!flag.equals("")){
						executeUpdate(trc, " update Finacing_Relative set  Status='1',Inputuser=?,Inputorg=?"
								+" where FinacingAccNo=? "
								+"and SavingAccno = ? and Inputdate =?", userID, orgID, RetAccNo, asTemp.getString("SerialNo"), deductDate);
					}else{
						finrelPs.setString(1, RetAccNo);
						finrelPs.setString(2, asTemp.getString("SerialNo"));	
						finrelPs.setString(3, deductDate);
						finrelPs.setString(4, userID);	
						finrelPs.setString(5, orgID);	
						finrelPs.setString(6, "1");	
						finrelPs.setString(7, "02");	
						finrelPs.execute();
					}
				}
				asTemp.close();
				asTempPs.close();
			}
			FA.close();
			faPs.close();
			
			// Runs in both branches: ledger rows are opened only when no Ledger_General row exists
			// for "DL" plus the account number, e.g. account "A100" gives "DLA100".
			String RetNo = DataConvert.toString(queryString(trc, "Select 1 from Ledger_General where PutOutNo = ?", getCDDPutOutNo(RetAccNo)));
			if(RetNo.equals("")){
				HashMap<String, AttributeField> tmpInput = new HashMap<String, AttributeField>();
				tmpInput = SetInputPara(tmpInput,"PutOutNo",getCDDPutOutNo(RetAccNo));
				tmpInput = SetInputPara(tmpInput,"Currency",currency);
				tmpInput = SetInputPara(tmpInput,"OrgID",OperateOrgID);
				LedgerDeal(tmpInput,trc.conn);
			}
		}
		finaccPs.close();
		finrelPs.close();
		BP.close();
		bpPs.close();
		
		
	}
	/**
	 * Opens batched writers on the caller's connection and adds one general-ledger row per subject
	 * from getLedgerSubjectList, each with a new serial from the SEQ_CLEAN sequence and with the
	 * subject's direction. The batches are executed at the end, so nothing is written if building
	 * the list throws.
	 */
	public void LedgerDeal(HashMap<String, AttributeField> tmpInput,Connection conn) throws Exception{
		LedgerDetail led_temp = new LedgerDetail();
		LedgerGeneral led_personal = new LedgerGeneral() ;
		
		led_temp.OpenInsertLedgerDetail(conn);
		led_personal.OpenUpAndInLedgerGeneral(conn);
		
		ArrayList<LedgerDetail> LedgerSubjectList = getLedgerSubjectList(tmpInput);
		LedgerDetail led_DetailDeal = new LedgerDetail();
		for(int k =0;k<LedgerSubjectList.size();k++){
			LedgerDetail ldTemp = LedgerSubjectList.get(k);
			led_personal.setPutOutNo(ldTemp.getPutOutNo());
			led_personal.setAccountNo(ldTemp.getAccountNo());
			led_personal.setSubjectNo(ldTemp.getSubjectNo());
			led_personal.setSubjectName(ldTemp.getSubjectname());
			led_personal.setCurrency(ldTemp.getCurrency());
			led_personal.setDebitBalance(ldTemp.getDebitAmt());
			led_personal.setCreditBalance(ldTemp.getCreditAmt());	
			led_personal.setOrgID(ldTemp.getOrgID());
			led_personal.setSerialNo(getAccountNo(conn));
			led_personal.setDirection(ldTemp.getLoanWay());
			led_personal.InsertLedgerGeneral();
		}
		
		led_personal.executeBatch();
		led_personal.executeBatch();

		led_temp.executeBatch();
		led_temp.close();
		led_personal.close();
		
	}
	/**
	 * Builds one zero-amount LedgerDetail per configured deposit-offset ledger subject whose valid
	 * expression evaluates to true for tmpInput. HashMap iteration gives no fixed order, so the
	 * order of the returned rows may vary.
	 */
	public static ArrayList<LedgerDetail> getLedgerSubjectList(HashMap<String, AttributeField> tmpInput) throws Exception{
		LedgerDetail ld_temp =null;
		ArrayList<LedgerDetail> LedgerSubjectList =  new ArrayList<LedgerDetail>();
		HashMap<String, TransEntry> LedgerSubjectHashMap = LedgerSubjectConfig.getCDDLedgerSubjectHashMap();
		
		for(String LedgerSubjectNo : LedgerSubjectHashMap.keySet()){
			TransEntry amountConfig = LedgerSubjectHashMap.get(LedgerSubjectNo);
			// The subject's valid expression is filled with the PutOutNo, Currency and OrgID
			// values from tmpInput before it is evaluated.
			String sExpression = CreateLedger.getExpression(tmpInput,amountConfig.getValidExpression());
			
			if(Expression.getExpressionValue(sExpression, null).booleanValue()){
				ld_temp = new LedgerDetail();
				ld_temp.setPutOutNo(getStringInputPara(tmpInput, "PutOutNo"));
				// The subject's team flag is used as the account number of the ledger row.
				ld_temp.setAccountNo(amountConfig.getTeamFlag());
				ld_temp.setOrgID(getStringInputPara(tmpInput, "OrgID"));
				ld_temp.setCurrency(getStringInputPara(tmpInput, "Currency"));
				
				// Rows start with zero debit and credit, so this opens the accounts without
				// posting amounts.
				ld_temp.setDebitAmt(0.00);
				ld_temp.setCreditAmt(0.00);
				ld_temp.setSubjectNo(amountConfig.getSubjectNo());
				ld_temp.setSubjectname(amountConfig.getDigest());
				ld_temp.setLoanWay(amountConfig.getDirection());
				LedgerSubjectList.add(ld_temp);
			}
		}
		
		return LedgerSubjectList;
	}
	/**
	 * Returns the deposit-offset account number tied to CardNo for the put-out's customer, or ""
	 * when none is found; the caller treats "" as a failure. The ECIF branch throws if the card
	 * already belongs to a "8104" account.
	 */
	private String GetFinacingAccNo(String ContractNo,String CardNo,Transaction trc) throws Exception
	{
		String ReturnFinacingAccNo = "";
		String IdNo = "";
		String IdType = "";
		String OperateOrgID= "";
		
		// Certificate ID and type and the operate org come from the customer joined to the
		// put-out; they stay "" when there is no row.
		PreparedStatement poPs = trc.conn.prepareStatement("select CI.CertID,CI.CertType,BP.Operateorgid from Customer_Info CI,Business_PutOut BP where CI.CustomerID=BP.CustomerID and BP.SerialNo= ? ");
		poPs.setString(1, ContractNo);
		ResultSet PO = poPs.executeQuery();
		if(PO.next()){
			IdNo = DataConvert.toString(PO.getString("CertID"));
			IdType = DataConvert.toString(PO.getString("CertType"));
			OperateOrgID= DataConvert.toString(PO.getString("Operateorgid"));
		}
		PO.close();
		poPs.close();
		PO = null;
		
		// Any AS400 ESB flag other than "0" selects the paged ECIF query; "0" selects a single
		// queryAccount call.
		if(!"0".equals(OCIConfig.getAS400EsbFlag())){
			FCRESBInstance  fci = new FCRESBInstance();
			ECIFTools et = new ECIFTools();
			String ecifNo = et.findECIF(IdType, IdNo,trc);
			
			
			
			boolean hasNext = false;
			Array sa = null;
			CompositeData cd = null;
			String RET_STATUS = "";
			String PageNo = "";
			String END_FLAG = ""; 
			int iPageNo = 1;
			
			// Pages are fetched from 1 upward. Paging stops when a reply has a RET_STATUS other
			// than "S" or END_FLAG "Y".
			while(!hasNext){
				cd = fci.queryCustomerFromECIF(ecifNo, IdType, IdNo,OperateOrgID,Integer.toString(iPageNo));
				RET_STATUS = (String) ESBInstance.getValue(cd, "RET_STATUS"); 
				END_FLAG = (String) FCRESBInstance.getValue(cd, "END_FLAG"); 
				
				if(!"S".equals(RET_STATUS))
					hasNext = true;
				PageNo = "";
				
				if("S".equals(RET_STATUS)){
					sa = (Array) ESBInstance.getValue(cd, "ACCT_ARRAY");
					CompositeData acctStruct = null;
					accountLoop:
					for(int i=0;sa!=null && i<sa.size();i++){
						 acctStruct	= sa.getStruct(i);
				    	  Array tmp_cardArray = (Array) ESBInstance.getValue(acctStruct, "CARD_ARRAY");
				    	  for(int j =0;tmp_cardArray != null && j < tmp_cardArray.size();j++){
				    		  String tmpCardNo = DataConvert.toString( (String) ESBInstance.getValue(tmp_cardArray.getStruct(j), "CARD_NO"));
				    		  String BussType =  DataConvert.toString( (String) ESBInstance.getValue(acctStruct, "BUSS_TYPE"));
				    		  if(CardNo.equals(tmpCardNo) && "8104".equals(BussType)){ //账号中含有日日生金类型
				    			  throw new Exception("开通存抵贷失败：此卡号已经开通日日生金业务！");
				    		  }
				    	  }
				    	  // A matching card on an account with any type other than "8101" does not
				    	  // change the result.
				    	  for(int j =0;tmp_cardArray != null && j < tmp_cardArray.size();j++){
				    		  String tmpCardNo = DataConvert.toString( (String) ESBInstance.getValue(tmp_cardArray.getStruct(j), "CARD_NO"));
				    		  if(CardNo.equals(tmpCardNo)){
				    			  String BussType =  DataConvert.toString( (String) ESBInstance.getValue(acctStruct, "BUSS_TYPE"));
				    			  String Account = DataConvert.toString( (String) ESBInstance.getValue(acctStruct, "ACCT_NO"));
				        		  if("8101".equals(BussType)){//账号中含有存抵贷类型
				        			  if(!"".equals(Account))
				        				  ReturnFinacingAccNo = Account;
				        			  // The later accounts and pages are still checked, so a later
				        			  // "8104" match still throws and a later "8101" match can
				        			  // replace the result.
				        			  continue accountLoop;
				        		  }
				    		  }
				    	  }
					}
				}
				iPageNo=iPageNo+1;
				if("Y".equals(END_FLAG)){
					hasNext = true;
				}
			}
		}else {
			// This branch sends the field orgID and userID, so FinacingLoanAccNo must have set
			// them. It takes the first account whose RELATE_CARD_NO equals the card and does not
			// check BUSS_TYPE.
			ESBInstance esb = new ESBInstance();
			CompositeData  cd = esb.queryAccount(this.orgID, this.userID, IdType, IdNo, "", "", "");
			if("S".equals((String) ESBInstance.getValue(cd, "RET_STATUS"))){
				Array sa = (Array) ESBInstance.getValue(cd, "ACCT_ARRAY");
				CompositeData acctStruct =null;
				for(int i=0;sa!=null && i<sa.size();i++){
					 acctStruct=sa.getStruct(i);
			    	  String tmpCardNo = DataConvert.toString( (String) ESBInstance.getValue(acctStruct, "RELATE_CARD_NO"));
			    	  if(CardNo.equals(tmpCardNo)){
			    		  String Account = DataConvert.toString( (String) ESBInstance.getValue(acctStruct, "ACCT_NO"));
			    		  if(!"".equals(Account))
			    			  ReturnFinacingAccNo = Account;
			    		  break;
			    	  }
				}
			}
		}
		
		return ReturnFinacingAccNo;
	}
	/**
	 * Serial numbers for general-ledger rows come from the SEQ_CLEAN sequence.
	 */
	private String getAccountNo(Connection conn) throws Exception {
		return StringTools.getSequence(conn,"SEQ_CLEAN");
	}
	/**
	 * Builds a SQL IN-list of the customer's RCPM put-outs with status other than "6" whose
	 * business define has Finacing "1". Example: serials P1 and O'K give "('P1','O''K')"; no match
	 * gives "('')" so the caller's SQL stays valid.
	 */
	public static String getPutOutNo(Transaction trc,String CustomerID) throws Exception{
		ResultSet rs = null;
		
		String sql = "Select bp.Businesstype, bp.Operateorgid, bp.Serialno From Business_Putout bp Where bp.Customerid = ? And bp.Putoutstatus <> '6' And bp.Businesskind = 'RCPM'";
		String BusinessType = "" ; 
		String OperateOrgID= "";
		String SerialNo = "";
	    PreparedStatement ps = trc.conn.prepareStatement(sql);
	    ps.setString(1, CustomerID);
	    rs = ps.executeQuery();
		String ReturnStr = "(";
		while(rs.next()){
			BusinessType = DataConvert.toString(rs.getString("BusinessType"));
			OperateOrgID = DataConvert.toString(rs.getString("OperateOrgID"));
			SerialNo = DataConvert.toString(rs.getString("SerialNo"));
			
			// Rows with an empty business type, org or serial are skipped.
			if(!"".equals(BusinessType) && !"".equals(OperateOrgID) && !"".equals(SerialNo)){
				// Branch-level setting: a six-character OrgID that belongs to the put-out's
				// operate org.
				sql = "select Finacing from BUSINESS_DEFINE where TypeNo = ? and OrgID in (select OrgID from org_belong where BelongOrgID = ? and length(OrgID) = 6) and Finacing is not null";
				String flag = queryString(trc, sql, BusinessType, OperateOrgID);
				if("1".equals(flag)){
					ReturnStr = ReturnStr+"'"+SerialNo.replace("'", "''")+"',";
				}else if(flag == null){
					//分行未配置时取总行配置
					sql = "select Finacing from BUSINESS_DEFINE where TypeNo = ? and OrgID ='1' and Finacing is not null";
					flag = queryString(trc, sql, BusinessType);
					if("1".equals(flag)){
						ReturnStr = ReturnStr+"'"+SerialNo.replace("'", "''")+"',";
					}
				}
			}
		}
		// Closing the statement also closes its result set under JDBC.
		rs.getStatement().close();
		
		if("(".equals(ReturnStr)||ReturnStr.length()<=1){
			ReturnStr = "('')";
		}else{
			// Drops the trailing comma and closes the parenthesis.
			ReturnStr = ReturnStr.substring(0, ReturnStr.length()-1)+")";
		}
		return ReturnStr;
	}
	/**
	 * Prefixes "DL" to form the ledger put-out number, e.g. "A100" gives "DLA100"; null or ""
	 * gives "".
	 */
	public static String getCDDPutOutNo(String BusinessPutOutNo) throws Exception{
		String ReturnPutOutNo = "";
		if(BusinessPutOutNo == null || "".equals(BusinessPutOutNo)){
			return ReturnPutOutNo;
		}
		ReturnPutOutNo = "DL"+BusinessPutOutNo;
		return ReturnPutOutNo;
	}
	/**
	 * Binds each parameter as a string in order and returns the first column of the first row, or
	 * null when there is no row, so callers that test against "" wrap it in DataConvert.toString.
	 */
	private static String queryString(Transaction trc, String sql, String... params) throws SQLException {
		PreparedStatement ps = trc.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
	/**
	 * Binds each parameter as a string in order and returns the affected row count, which the
	 * callers here ignore.
	 */
	private static int executeUpdate(Transaction trc, String sql, String... params) throws SQLException {
		PreparedStatement ps = trc.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
