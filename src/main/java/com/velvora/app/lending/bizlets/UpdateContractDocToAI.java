/*
 * Copies one submitted loan form into the AheadWill_Info row whose SerialNo matches, and the
 * product line ID in LineID decides which columns are written. run reads each request attribute
 * and doubles the single quotes in every value except the line ID. It then replaces nulls with
 * empty strings and tests an if/else chain of literal IDs, where the first match runs one UPDATE
 * built by string concatenation. Most branches fall through to a commit on Sqlca.conn, two return
 * before it, and an ID matching no branch issues no UPDATE but still reaches the commit.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 按产品线更新预申请信息(AheadWill_Info)
 */
public class UpdateContractDocToAI extends Bizlet {

	/**
	 * Returns the string "true" on every path that completes, including when no branch matched, so
	 * the result does not show whether a row was changed. A failure in executeSQL or in the commit
	 * leaves run as an Exception. All inputs are attributes that must be set on this bizlet before
	 * run is called, and every statement runs through the Transaction passed in.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// LineID is the only attribute not passed through escapeSql. It is only compared against
		// string literals in the branch chain and is never concatenated into SQL.
		String sContractID = DataConvert.toString((String)this.getAttribute("LineID"));		
		// Every UPDATE below filters on SerialNo equal to this value, so a serial number that
		// matches no row makes the statement change nothing.
		String sSerialNo = escapeSql(DataConvert.toString((String)this.getAttribute("ASerialNo")));                //流水号
		// Escaping happens before the null checks below, so escapeSql receives any null itself and
		// returns null, and the checks then replace it.
		String sBusinessSum = escapeSql(DataConvert.toString((String)this.getAttribute("BusinessSum")));          //贷款金额
		String sPayMentCardID = escapeSql(DataConvert.toString((String)this.getAttribute("PayMentCardID")));      //银行卡账号	    
		String AssistantName = escapeSql(DataConvert.toString((String)this.getAttribute("BusinessAssistant")));   //助理姓名
		String sFamilyAdd = escapeSql(DataConvert.toString((String)this.getAttribute("FamilyAdd")));              //家庭地址
		String AccountRepayBank = escapeSql(DataConvert.toString((String)this.getAttribute("AccountRepayBank"))); //银行卡开户行
		String AccountRepayBankId = escapeSql(DataConvert.toString((String)this.getAttribute("AccountRepayBankId"))); //开户行号
		String FamilyTel = escapeSql(DataConvert.toString((String)this.getAttribute("FamilyTel")));               //家庭电话
		// Purpose is written by only four branches: RL20151210000001, RL20161012000001,
		// RL20170310000002 and RL20170516000001.
		String Purpose = escapeSql(DataConvert.toString((String)this.getAttribute("Purpose")));                   //贷款用途
		String WorkAdd = escapeSql(DataConvert.toString((String)this.getAttribute("WorkAdd")));                         //工作地址
		String LoanTerm = escapeSql(DataConvert.toString((String)this.getAttribute("LoanTerm")));                       //贷款期限
		// This value is stored in the GatheringCardID column, not in a column with its own name,
		// in every branch that uses it.
		String SKPayMentCardID = escapeSql(DataConvert.toString((String)this.getAttribute("SKPayMentCardID")));     //收款银行卡号
		String FamilyProvinces = escapeSql(DataConvert.toString((String)this.getAttribute("FamilyProvinces"))); //家庭所在省份
		String WorkProvinces = escapeSql(DataConvert.toString((String)this.getAttribute("WorkProvinces")));      //工作单位所在省份
		// PaymentAccountBank and PaymentAccountBankNo feed the AccountInsubBank and
		// AccountInsubBankId columns, which only some branches write.
		String AccountinsubBank = escapeSql(DataConvert.toString((String)this.getAttribute("PaymentAccountBank"))); //提现账户所在行
		String AccountinsubBankId = escapeSql(DataConvert.toString((String)this.getAttribute("PaymentAccountBankNo"))); //提现账户所在行行号
		                         
		// GatheringName is written by five branches, always alongside GatheringCardID.
		String GatheringName = escapeSql(DataConvert.toString((String)this.getAttribute("GatheringName")));      //收款人姓名 
	
		// Without these checks a null would be concatenated as the text null, so the column would
		// receive 'null' instead of ''. For sContractID the check changes no outcome, because each
		// branch calls equals on the literal, which returns false for both null and an empty
		// string.
		if(sContractID == null) sContractID = "";
		if(sSerialNo == null) sSerialNo = "";
		if(sBusinessSum == null) sBusinessSum = "";
		if(sPayMentCardID == null) sPayMentCardID = "";
		if(AssistantName == null) AssistantName = "";
		if(sFamilyAdd == null) sFamilyAdd = "";
		if(AccountRepayBank == null) AccountRepayBank = "";
		if(AccountRepayBankId == null) AccountRepayBankId = "";
		if(FamilyTel == null) FamilyTel = "";
		if(Purpose == null) Purpose = "";
		if(WorkAdd == null) WorkAdd = "";
		if(LoanTerm == null) LoanTerm = "";
		if(SKPayMentCardID == null) SKPayMentCardID = "";
		if(FamilyProvinces == null) FamilyProvinces = "";
		if(WorkProvinces == null) WorkProvinces = "";
		if(GatheringName == null) GatheringName = "";
		if(AccountinsubBank == null) AccountinsubBank = "";
		if(AccountinsubBankId == null) AccountinsubBankId = "";
		// The chain is tested top to bottom and at most one branch runs. Every branch sets
		// PayMentCardID, BusinessAssistant, FamilyAdd and FamilyProvinces, and all but one also
		// set BusinessSum. This first branch writes only those five, so the repay-bank columns
		// keep their stored values.
		if("RL20141128000002".equals(sContractID)){
			Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
				     "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',FamilyProvinces='"+FamilyProvinces+"' "+
					 "  where SerialNo='"+sSerialNo+"'");
		}else if("RL20150105000002".equals(sContractID)){
			// Adds AccountRepayBank and AccountRepayBankid to the first branch's columns. These
			// seven columns are the set that most later branches repeat unchanged, 21 of the 31
			// that follow.
			Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
				     "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
				     "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
					 "   where SerialNo='"+sSerialNo+"'");
		}else if("RL20150331000005".equals(sContractID)){
			// Uses the seven-column set unchanged.
			Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
				     "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
				     "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
					 "   where SerialNo='"+sSerialNo+"'");
		}else if("RL20150629000003".equals(sContractID)){
			// Writes the seven-column set plus FamilyTel and LoanTerm. This is the only branch
			// that uses either of those attributes.
			Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
				     "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
				     "AccountRepayBankid='"+AccountRepayBankId+"',FamilyTel='"+FamilyTel+"',LoanTerm='"+LoanTerm+"',"
				     +"FamilyProvinces='"+FamilyProvinces+"' "+
					 "   where SerialNo='"+sSerialNo+"'");
		}else if("RL20151110000001".equals(sContractID)){
			Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
				     "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
				     "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
					 "    where SerialNo='"+sSerialNo+"'");
		}else if("RL20151210000001".equals(sContractID)){
			// The only branch that leaves BusinessSum as stored. It writes the widest column list,
			// including Purpose, the payee name and card, the AccountInsubBank pair, and WorkAdd
			// and WorkProvinces, which no other branch touches.
			Sqlca.executeSQL("update AheadWill_Info set PayMentCardID='"+sPayMentCardID+"',"+
				     "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',"+
				     "AccountRepayBank='"+AccountRepayBank+"',AccountRepayBankid='"+AccountRepayBankId+"',"
				     +"Purpose='"+Purpose+"',WorkAdd='"+WorkAdd+"',FamilyProvinces='"+FamilyProvinces+"',"
				     +"WorkProvinces='"+WorkProvinces+"',GatheringName='"+GatheringName+"',GatheringCardID='"+SKPayMentCardID+"',"
				     +"AccountInsubBank='"+AccountinsubBank+"',AccountInsubBankId='"+AccountinsubBankId+"' "
					 +"   where SerialNo='"+sSerialNo+"'");
		}
		
		else if("RL20151021000002".equals(sContractID)){
			
            // Writes the seven-column set plus GatheringName, GatheringCardID and the
            // AccountInsubBank pair.
            Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
			     "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
			     "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"',GatheringName='"+GatheringName+"',"+
			     "GatheringCardID='"+SKPayMentCardID+"',AccountInsubBank='"+AccountinsubBank+"',AccountInsubBankId='"+AccountinsubBankId+"' "+
				 "    where SerialNo='"+sSerialNo+"'");
			
			
		}
		
		else if("RL20151127000001".equals(sContractID)){
			
			 // Uses the seven-column set unchanged, as do the two branches after it.
			 Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
					 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
					 "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
				     "    where SerialNo='"+sSerialNo+"'");
			 
		}
		else if("RL20151214000001".equals(sContractID)){
			 Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
					 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
					 "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
				     "    where SerialNo='"+sSerialNo+"'");
		}
		else if("RL20160413000004".equals(sContractID)){
			 // Writes the seven-column set plus GatheringCardID alone, without the payee name or
			 // the AccountInsubBank pair.
			 Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
					 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
					 "AccountRepayBankid='"+AccountRepayBankId+"',   GatheringCardID='"+SKPayMentCardID+"',FamilyProvinces='"+FamilyProvinces+"' "+
				     "    where SerialNo='"+sSerialNo+"'");
		}
		else if("RL20160427000001".equals(sContractID)){
			 Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
					 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
					 "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
				     "  where SerialNo='"+sSerialNo+"'");
			 
		}
		else if("RL20160418000001".equals(sContractID)){
			 // The early return still yields "true" while this row change is pending on the
			 // connection, and the next branch behaves the same way.
			 Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
					 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
					 "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
				     "   where SerialNo='"+sSerialNo+"'");
			 // 此分支不在此处提交
			 return "true";
		}
		else if("RL20160509000001".equals(sContractID)){
			 Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
					 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
					 "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
				     "   where SerialNo='"+sSerialNo+"'");
			 // 此分支不在此处提交
			 return "true";
		}
		else if("RL20160602000001".equals(sContractID)){
			 // This branch and the ones up to RL20170104000002 write the seven-column set, except
			 // RL20161012000001.
			 Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
					 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
					 "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
				     "    where SerialNo='"+sSerialNo+"'");
		}
		else if("RL20160801000001".equals(sContractID)){
			Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
					 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
					 "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
				     "    where SerialNo='"+sSerialNo+"'");
		}
		else if("RL20161029000001".equals(sContractID)){
			Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
					 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
					 "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
				     "   where SerialNo='"+sSerialNo+"'");
		}
		else if("RL20161012000001".equals(sContractID)){
			// Writes the seven-column set plus Purpose.
			Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
					 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
					 "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"',Purpose='"+Purpose+"' "+
				     "    where SerialNo='"+sSerialNo+"'");
		}
	    else if("RL20161206000001".equals(sContractID)){
		    Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
					 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
					 "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
				     "    where SerialNo='"+sSerialNo+"'");
		}
	    else if("RL20161202000001".equals(sContractID)){
	          Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
						 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
						 "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
					     "    where SerialNo='"+sSerialNo+"'");
		}
	    else if("RL20161214000001".equals(sContractID)){
	          Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
						 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
						 "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
					     "    where SerialNo='"+sSerialNo+"'");
		}
	    else if("RL20170104000002".equals(sContractID)){
	          // Writes the seven-column set plus GatheringCardID and the AccountinsubBank pair,
	          // but not GatheringName. RL20170214000001 below builds an identical statement.
	          Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
						 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
						 "AccountRepayBankid='"+AccountRepayBankId+"',GatheringCardID='"+SKPayMentCardID+"',FamilyProvinces='"+FamilyProvinces+
						 "',AccountinsubBank = '"+AccountinsubBank+"',AccountinsubBankId = '"+AccountinsubBankId+"' "+
					     "where SerialNo='"+sSerialNo+"'");
		}
	    else if("RL20161207000001".equals(sContractID)){
	          Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
						 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
						 "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
					     "    where SerialNo='"+sSerialNo+"'");
		}
	    else if("RL20161104000001".equals(sContractID)){
	          Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
						 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
						 "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
					     "    where SerialNo='"+sSerialNo+"'");
		}
	    else if("RL20170214000001".equals(sContractID)){
	          Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
						 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
						 "AccountRepayBankid='"+AccountRepayBankId+"',GatheringCardID='"+SKPayMentCardID+"',FamilyProvinces='"+FamilyProvinces
						 	+"',AccountinsubBank = '"+AccountinsubBank+"',AccountinsubBankId = '"+AccountinsubBankId+"' "+
					     "where SerialNo='"+sSerialNo+"'");
		}
	    else if("RL20170306000002".equals(sContractID)){
	          // Uses the seven-column set unchanged.
	          Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
						 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
						 "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
					     "    where SerialNo='"+sSerialNo+"'");
		}
	    else if("RL20170414000001".equals(sContractID)){
	          // Same columns as the RL20170104000002 statement, with GatheringName added.
	          Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
						 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
						 "AccountRepayBankid='"+AccountRepayBankId+"',GatheringCardID='"+SKPayMentCardID+"',GatheringName='"+GatheringName+
						 "',FamilyProvinces='"+FamilyProvinces+"',AccountinsubBank = '"+AccountinsubBank+"',AccountinsubBankId = '"+AccountinsubBankId+"' "+
					     "where SerialNo='"+sSerialNo+"'");
		}
	    else if("RL20170310000002".equals(sContractID)){
	          // Adds Purpose to the RL20170414000001 column list. RL20170516000001 below writes
	          // exactly the same list.
	          Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
						 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
						 "AccountRepayBankid='"+AccountRepayBankId+"',Purpose='"+Purpose+"',GatheringCardID='"+SKPayMentCardID+"',GatheringName='"+
						 GatheringName+"',FamilyProvinces='"+FamilyProvinces+"',AccountinsubBank = '"+AccountinsubBank+"',AccountinsubBankId = '"+AccountinsubBankId+"' "+
					     "where SerialNo='"+sSerialNo+"'");
		}
	    else if("RL20170516000001".equals(sContractID)){
	          Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
						 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
						 "AccountRepayBankid='"+AccountRepayBankId+"',Purpose='"+Purpose+"',GatheringCardID='"+SKPayMentCardID+"',GatheringName='"+
						 GatheringName+"',FamilyProvinces='"+FamilyProvinces+"',AccountinsubBank = '"+AccountinsubBank+"',AccountinsubBankId = '"+AccountinsubBankId+"' "+
					     "where SerialNo='"+sSerialNo+"'");
		}
	    else if("RL20170516000002".equals(sContractID)){
	          // This branch and every remaining one write the seven-column set unchanged.
	          Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
						 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
						 "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
					     "    where SerialNo='"+sSerialNo+"'");
		}
	    else if("RL20170707000001".equals(sContractID)){
	          Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
						 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
						 "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
					     "    where SerialNo='"+sSerialNo+"'");
		}
	    else if("RL20170912000001".equals(sContractID)){
	          Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
						 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
						 "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
					     "    where SerialNo='"+sSerialNo+"'");
		}
		else if("RL20170901000001".equals(sContractID)){
			Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
					 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
					 "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
				     "    where SerialNo='"+sSerialNo+"'");
		}
		else if("RL20171027000001".equals(sContractID)){
			Sqlca.executeSQL("update AheadWill_Info set BusinessSum='"+sBusinessSum+"',PayMentCardID='"+sPayMentCardID+"',"+
					 "BusinessAssistant='"+AssistantName+"',FamilyAdd='"+sFamilyAdd+"',AccountRepayBank='"+AccountRepayBank+"',"+
					 "AccountRepayBankid='"+AccountRepayBankId+"',FamilyProvinces='"+FamilyProvinces+"' "+
				     "    where SerialNo='"+sSerialNo+"'");
		}
		// Reached after every branch except the two early returns, and also when no ID matched, in
		// which case it commits although this run issued no UPDATE.
		Sqlca.conn.commit();
		// The caller receives the same "true" whether or not a row matched SerialNo, because the
		// update count from executeSQL is not examined.
		return "true";
	}

	// 转义单引号，防止拼接SQL时被注入
	private static String escapeSql(String value) {
		// Doubles each single quote, so it's becomes it''s, and inside the '...' literals that run
		// builds the SQL parser reads the quote as part of the value instead of as the end of the
		// string. A null input is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
}
