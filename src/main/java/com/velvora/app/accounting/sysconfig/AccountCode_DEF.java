/*
 * Holds in-memory copies of accounting configuration read from CODE_LIBRARY and answers balance
 * questions about a business object's sub-ledgers. load rebuilds the static maps from four
 * queries, and lookups such as getAccountCode and getBalanceType read them afterwards, throwing
 * DataException for unknown keys, so load has to run before any of them. Balance reads take the
 * objects related under "SubsidiaryLedger" that share the business object's OrgID. They select
 * them by account code number or by the BalanceType of their account code template, then sum them
 * with a sign set by each ledger's Direction against the requested direction.
 * setBusinessObjectBalance writes an amount back over the same selection.
 */
package com.velvora.app.accounting.sysconfig;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.sysconfig.loader.SysConfigLoader;
import com.velvora.app.accounting.trans.script.BasicTransactionScript;
import com.velvora.app.accounting.util.NumberTools;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Only load is an instance method; every other member is static and works on the maps that load
 * assigns.
 */
public class AccountCode_DEF implements SysConfigLoader{

	/**
	 * Outer key is the CodeNo of one of the nine mapping codes queried in load; the inner map goes
	 * from ItemNo to RelativeCode, so a repeated ItemNo under one code keeps the row read last.
	 */
	public static HashMap<String, HashMap<String, String>> COLUMNS_MAPPING;//栏目映射关系 <CodeNo,栏目转换关系> 

	public static HashMap<String, HashMap<String, double[]>> CODES_VALUES;// 码表取值范围 <CodeNo,<ItemNo,[Min,Max]>>  

	/**
	 * Reached through getAccountCode, which getSubsidiaryledger calls once per matching ledger and
	 * getCoreAccountCode once per call.
	 */
	private static HashMap<String, BusinessObject> LAS_ACCOUNTCODE;//分类分户账模板 <AccountCodeNo,分户账模板记录>
	
	/**
	 * Entries carry the name, rate and day-basis attributes read in load, but not the
	 * BalanceTypeNo itself, which exists only as the key.
	 */
	public static HashMap<String, BusinessObject> BALANCE_TYPE;//业务余额类型<BalanceTypeNo,业务余额类型>

	/**
	 * load does not assign this map; getCoreAccountNo reads it.
	 */
	public static HashMap<String, ArrayList<BusinessObject>> ORG_ACCOUNT;//<OrgID,BusinessObject>
	
	/**
	 * Each loaded account code number maps to itself, so the map serves as a set of known codes.
	 */
	public static HashMap<String, String> ACCOUNTCODELIST; //分类帐代码列表
	
	//根据机构编号、货币币种、账户类型，查询相应的扣款账户、收款账户
	public static String getCoreAccountNo(String orgid,String currency,String accounttype) throws DataException{
		// A missing OrgID key throws DataException rather than returning an empty result.
		ArrayList<BusinessObject> accountList = ORG_ACCOUNT.get(orgid);
		
		if(accountList == null){
			throw new DataException("未找到传入的机构编号!"+"orgid="+orgid);
		}
		Iterator iterator = accountList.iterator();
		while(iterator.hasNext()){
			BusinessObject account = (BusinessObject) iterator.next();
			// All three fields must match, and OrgID is checked again on each record; the first
			// matching record's CoreAccountNo is returned and no match throws.
			if(orgid.equals(account.getAttributeStringValue("OrgID")) && currency.equals(account.getAttributeStringValue("currency")) && accounttype.equals(account.getAttributeStringValue("AccountType"))){
				return account.getAttributeStringValue("CoreAccountNo");				
			}			
		}
		throw new DataException("未找到机构"+orgid+"对应的账户!"+"accounttype="+accounttype);
	}
	
	/**
	 * Returns the map as is, which is null until load has run.
	 */
	public static HashMap<String, String> getAccountCodeList() throws DataException{
		if(ACCOUNTCODELIST == null){
			return null;
		}
		return ACCOUNTCODELIST;
	}
	

	/**
	 * Throws instead of returning null, so a ledger whose AccountCodeNo has no template stops any
	 * walk through getSubsidiaryledger.
	 */
	public static BusinessObject getAccountCode(String accountcodeno) throws DataException{
		BusinessObject accountcode = LAS_ACCOUNTCODE.get(accountcodeno);
		if(accountcode == null){
			throw new DataException("未找到传入的分类帐编号!"+"accountcodeno="+accountcodeno);
		}
		return accountcode;
	}
	
	public static BusinessObject getBalanceType(String balancttype) throws DataException{
		BusinessObject balance = BALANCE_TYPE.get(balancttype);
		if(balance == null){
			throw new DataException("未找到传入的余额类型!"+"BalanceType="+balancttype);
		}
		return balance;
	}
	
	public static double getSubsidiaryBalanceByCode(BusinessObject businessobject,String subjectno,String direction) throws DataException, LoanException{
		double balance = 0d;
		// Selects ledgers by AccountCodeNo instead of balance type, then sums them with the same
		// sign rules as getBusinessObjectBalance.
		ArrayList<BusinessObject> subdiaryList = getSubsidiaryledgerByCodeNo(subjectno, businessobject);
		balance = getSubsidiaryListBalance(subdiaryList,direction);
		
		return balance;
	}
	/**
	 * @param businessobject
	 * @param balancetype
	 * @return  根据余额类型获取业务余额
	 */
	public static double getBusinessObjectBalance(BusinessObject businessobject,String balancetype) throws DataException, LoanException{
		// Defaults to the debit view, so credit-direction ledgers reduce the total.
		double balance = getBusinessObjectBalance(businessobject,balancetype,"D");
		
		return balance;
	}
	
	/**
	 * @param businessobject
	 * @param balancetype
	 * @param direction  "D"/"C"/"B"
	 * @return  根据余额类型获取业务余额
	 */
	public static double getBusinessObjectBalance(BusinessObject businessobject,String balancetype,String direction) throws DataException, LoanException{
		double balance = 0.00d;
		ArrayList<BusinessObject> subsidiaryledgers = getSubsidiaryledger(balancetype, businessobject);
		balance = getSubsidiaryListBalance(subsidiaryledgers,direction);		
		return balance;
	}
	
	/**
	 * @param subsidiaryledgers
	 * @param direction
	 * @return  按指定方向汇总子账户余额
	 */
	public static double getSubsidiaryListBalance(ArrayList<BusinessObject> subsidiaryledgers,String direction) throws DataException, LoanException{
		double balance = 0d;
		// A business object with no matching ledgers yields 0 instead of an error.
		if(subsidiaryledgers==null || subsidiaryledgers.isEmpty()){
			return 0d;
		}
		Iterator<BusinessObject> iterator = subsidiaryledgers.iterator();
		while(iterator.hasNext()){
			BusinessObject subsidiaryledger = iterator.next();
			// Same direction adds the ledger's own side and opposite direction subtracts it: a
			// debit ledger with DebitBalance 100 and a credit ledger with CreditBalance 30, read
			// with "D", give 100 - 30 = 70, and read with "C" give -70.
			String acct_direction = subsidiaryledger.getAttributeStringValue("Direction");
			//余额方向和分层方向一致时直接累加金额
			if(acct_direction.equals("D") && direction.equals("D")){
				balance += subsidiaryledger.getAttributeMoneyValue("DebitBalance");
				
			}else if(acct_direction.equals("C") && direction.equals("D")){
				balance -= subsidiaryledger.getAttributeMoneyValue("CreditBalance");
				
			}else if(acct_direction.equals("C") && direction.equals("C")){
				balance += subsidiaryledger.getAttributeMoneyValue("CreditBalance");
				
			}else if(acct_direction.equals("D") && direction.equals("C")){
				balance -= subsidiaryledger.getAttributeMoneyValue("DebitBalance");
				
			}else if(direction.equals("B")){//查询余额方向为双向的子账户金额
				double netBalance = subsidiaryledger.getAttributeMoneyValue("DebitBalance") - subsidiaryledger.getAttributeMoneyValue("CreditBalance");
				netBalance = NumberTools.round(netBalance, 2);
				if(direction.equals("C")){
					//贷向								
					balance -= netBalance;
					
				}else{
					//借向	
					balance += netBalance;
					
				}
			}else{
				// Reached when direction is not D, C or B, and also when a ledger's Direction is
				// neither D nor C while direction is D or C.
				throw new DataException("子账户的余额方向不正确！"+direction);
			}
		}
			
		return balance;
	}

	
	/**
	 * 传入分类帐代码与业务对象，过滤出该分类帐下的子账户；
	 * @param businessobject
	 * @param accountcodeno
	 * @return
	 */
	
	public static ArrayList<BusinessObject> getSubsidiaryledgerByCodeNo(String accountcodeno,BusinessObject businessobject) throws DataException{
		// Both sub-ledger filters share this shape: a missing relation gives an empty list, never
		// null.
		ArrayList<BusinessObject> subsidiaryledgers = businessobject.getRelativeObjects("SubsidiaryLedger");
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		if(subsidiaryledgers == null){
			return result;
		}
		Iterator<BusinessObject> iterator = subsidiaryledgers.iterator();

		while(iterator.hasNext()){
			BusinessObject subsidiaryledger = iterator.next();
			//是本业务对应机构的账户
			if(businessobject.getAttributeStringValue("OrgID").equals(subsidiaryledger.getAttributeStringValue("OrgID"))){
				String accountcodeno_temp = subsidiaryledger.getAttributeStringValue("AccountCodeNo");
				if(!accountcodeno_temp.equals(accountcodeno))
					continue;
				result.add(subsidiaryledger);
			}
		}
		
		return result;
	}
	
	/**
	 * @param balancetype
	 * @param businessobject
	 * @return 根据业务余额类型过滤出相应的子账户；
	 */
	public static ArrayList<BusinessObject> getSubsidiaryledger(String balancetype , BusinessObject businessobject) throws DataException{
		ArrayList<BusinessObject> subsidiaryledgers = businessobject.getRelativeObjects("SubsidiaryLedger");
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		if(subsidiaryledgers == null){
			return result;
		}
		Iterator<BusinessObject> iterator = subsidiaryledgers.iterator();

		while(iterator.hasNext()){
			BusinessObject subsidiaryledger = iterator.next();
			//是本业务对应机构的账户
			if(businessobject.getAttributeStringValue("OrgID").equals(subsidiaryledger.getAttributeStringValue("OrgID"))){
				String accountcodeno = subsidiaryledger.getAttributeStringValue("AccountCodeNo");
				// Each ledger's template is looked up to read its BalanceType, so an unknown
				// AccountCodeNo throws here.
				BusinessObject accountcode = AccountCode_DEF.getAccountCode(accountcodeno);
				String acctcde_balancetype = accountcode.getAttributeStringValue("BalanceType");
				// Templates with no BalanceType never match any requested type, even an empty one.
				if(acctcde_balancetype == null || acctcde_balancetype.equals(""))
					continue;
				if(acctcde_balancetype.equals(balancetype)){
					result.add(subsidiaryledger);
				}
			}

		}
		
		return result;
	}
	
	public static String getCoreAccountCode(String accountcodeno,BusinessObject businessobject) throws Exception{		
		BusinessObject accountcodedef = AccountCode_DEF.getAccountCode(accountcodeno);
		String coreaccountscript = accountcodedef.getAttributeStringValue("CoreAccountScript");
		// An empty or absent script yields an empty string instead of an evaluation error.
		if(coreaccountscript == null || coreaccountscript.equals("")){
			return "";
		}
		// The template script and the business object go through
		// BasicTransactionScript.replaceAllIgnoreCase, and the resulting expression is evaluated
		// for its string value.
		String script_replace = BasicTransactionScript.replaceAllIgnoreCase(coreaccountscript, businessobject);
		return BasicTransactionScript.getExpressionValue(script_replace).stringValue();
	}
	
	/**
	 * 按余额类型将金额依次分配到本机构的子账户；
	 * @param businessobject
	 * @param balancetype
	 * @param balance
	 */
	public static void setBusinessObjectBalance(BusinessObject businessobject,String balancetype,double balance) throws DataException, LoanException{
		
		// Unlike the read methods, writing requires at least one matching ledger and reports the
		// object type and number when there is none.
		ArrayList<BusinessObject> subsidiaryledgers = getSubsidiaryledger(balancetype, businessobject);
		if(subsidiaryledgers == null || subsidiaryledgers.isEmpty()){
			throw new LoanException("业务对象"+businessobject.getId().getObjectType()+"-"+businessobject.getId().getObjectNo() +"下未找到余额类型为"+balancetype+"的子账户！");
		}
		Iterator<BusinessObject> iterator = subsidiaryledgers.iterator();
		BusinessObject lastledger = null;

		while(iterator.hasNext()){
			BusinessObject subsidiaryledger = iterator.next();
			//是本业务对应机构的账户
			if(subsidiaryledger.getAttributeStringValue("OrgID").equals(businessobject.getAttributeStringValue("OrgID"))){
				//业务对象传入的金额对应子账户余额足够时，当前子账户分到部分或所有金额，返回结束；
				//小于子账户余额时，当前子账户被分到部分，跳出方法前往下个子账户分配金额；
				double subledgerbalance = getSubledgerBalance(subsidiaryledger);
				lastledger = subsidiaryledger;
				// Allocation walks the matching sub-ledgers in list order. A ledger whose own
				// balance is below what is left keeps its value; the first one that covers it is
				// set to the remainder and later ledgers are cleared. For example, 150 over ledgers
				// holding 100 and 80: 100 < 150 leaves 50, then 80 >= 50 sets the second ledger to
				// 50. A remainder left after the last ledger is added to that ledger.
				if(subledgerbalance >= balance){
					 if(subledgerbalance != balance){
						 setSubledgerBalance(subsidiaryledger,balance);
					 }
					 balance = 0d;
				}else{
					// Rounding to 2 places keeps floating-point residue from leaving a tiny
					// nonzero remainder for the final step.
					balance = NumberTools.round(balance - subledgerbalance, 2);
				}
			}
		}
		// Example: 150 over ledgers holding 100 and 30 leaves 50 and then 20, so the last ledger
		// becomes 30 + 20 = 50.
		if(lastledger != null && balance != 0d){
			setSubledgerBalance(lastledger, NumberTools.round(getSubledgerBalance(lastledger) + balance, 2));
		}
	}
	
	/**
	 * Writes only the side named by the ledger's own Direction; the other side is left unchanged.
	 */
	private static void setSubledgerBalance(BusinessObject subsidiaryledger,double balance) throws DataException{
		String accountcodeno = subsidiaryledger.getAttributeStringValue("AccountCodeNo");
		String direction = subsidiaryledger.getAttributeStringValue("Direction");
		
		// The AccountCodeNo check comes first, so a ledger without one fails before its Direction
		// is read.
		if(accountcodeno == null || accountcodeno.equals("")){
			throw new DataException("子账户中对应的业务代号未找到！"+accountcodeno);
		}
		
		if(direction.equals("D")){
			subsidiaryledger.setAttribute("DebitBalance", balance);	
		}else if(direction.equals("C")){
			subsidiaryledger.setAttribute("CreditBalance", balance);
		}else if(direction.equals("B")){
			// A two-sided ledger is refused because one amount cannot be split between its debit
			// and credit sides.
			throw new DataException("余额方向为双向的子账户不允许使用此方法！");
		}else{
			throw new DataException("子账户的余额方向不正确！"+direction);
		}
	}
	
	/**
	 * @param subledger
	 * @return
	 * 根据明细账户传入余额方向，获得余额
	 */
	public static double getSubledgerBalance(BusinessObject subledger,String balancedirection) throws DataException{
		String accountcodeno = subledger.getAttributeStringValue("AccountCodeNo");
		// A ledger without an account code reads as 0 on every direction.
		if(accountcodeno == null || accountcodeno.equals("")){
			return 0d;
		}
		if(balancedirection.equals("D")){
			return subledger.getAttributeMoneyValue("DebitBalance");	
		}else if(balancedirection.equals("C")){
			return subledger.getAttributeMoneyValue("CreditBalance");
		}else if(balancedirection.equals("B")){
			double netBalance = subledger.getAttributeMoneyValue("DebitBalance") - subledger.getAttributeMoneyValue("CreditBalance");
			netBalance = NumberTools.round(netBalance, 2);
			// The net is returned as a magnitude: debit 100 and credit 130 give |−30| = 30, so the
			// sign of the net is lost.
			return Math.abs(netBalance);
		}else{
			throw new DataException("子账户的余额方向不正确！"+balancedirection);
		}
	}
	
	/**
	 * @param subledger
	 * @return
	 * 子账户的显示余额，根据子账户本身的方向取值
	 */
	public static double getSubledgerBalance(BusinessObject subledger) throws DataException{
		String accountcodeno = subledger.getAttributeStringValue("AccountCodeNo");
		String direction = subledger.getAttributeStringValue("Direction");
		
		// This overload uses the ledger's own Direction; setBusinessObjectBalance relies on it to
		// compare and top up balances.
		if(accountcodeno == null || accountcodeno.equals("")){
			return 0d;
		}
		
		if(direction.equals("D")){
			return subledger.getAttributeMoneyValue("DebitBalance");	
		}else if(direction.equals("C")){
			return subledger.getAttributeMoneyValue("CreditBalance");
		}else if(direction.equals("B")){
			double netBalance = subledger.getAttributeMoneyValue("DebitBalance") - subledger.getAttributeMoneyValue("CreditBalance");
			netBalance = NumberTools.round(netBalance, 2);
			return Math.abs(netBalance);
		}else{
			throw new DataException("子账户的余额方向不正确！"+direction);
		}
	}

	@Override
	public boolean load(Connection cn) throws Exception {
		/* 栏目转换关系 */
		COLUMNS_MAPPING = new HashMap<String, HashMap<String, String>>();
				
		// IsInUse values '0' and '1' are both accepted, here and in the three queries below.
		PreparedStatement ps = cn.prepareStatement("select * from CODE_LIBRARY " +
				" where CodeNo in ('BP-Loan_ColumnsMapping','BP-BusinessOff_ColumnsMapping'," +
				"'BP-Loan-YT_ColumnsMapping',  'AA-Loan_ColumnsMapping','BP_LetterOff_Mapping' " +
				",'YT-Loan_ColumnsMapping','GJLetterOfCredit_Off_Mapping', 'FEESELF_ColumnsMapping','BP-Contract_ColumnsMapping') " +
				" and IsInUse in ('0','1')");
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			String codeno = rs.getString("CodeNo");
			HashMap<String, String> columnMap = COLUMNS_MAPPING.get(codeno);
			if(columnMap ==null){
				columnMap = new HashMap<String, String>();
				COLUMNS_MAPPING.put(codeno, columnMap);
			}
			String bpcolumn = rs.getString("RelativeCode");// 栏目
			String loancolumn = rs.getString("ItemNo");// 栏目
			// Keyed by ItemNo with RelativeCode as value, the opposite of the column order in the
			// SELECT results.
			columnMap.put(loancolumn, bpcolumn);
		}
		rs.close();
		ps.close();
		
		/* 业务余额类型 <BalanceTypeNo,业务余额类型>*/
		BALANCE_TYPE = new HashMap<String,BusinessObject>();	
		
		ps = cn.prepareStatement("select * from CODE_LIBRARY where CodeNo='NewBalanceType' and IsInUse in ('0','1')");
		rs = ps.executeQuery();
		while (rs.next()) {
			// ItemNo is used only as the map key and is not stored on the object.
			String balancetypeid = rs.getString("ItemNo");//业务余额类型编号；
			BusinessObject balancetype = new BusinessObject();
			balancetype.setAttribute("BalanceTypeName", rs.getString("ItemName"));
			
			String script = rs.getString("ItemAttribute");
			balancetype.setAttribute("RateAttribute", script);
			script = rs.getString("RelativeCode");
			balancetype.setAttribute("RateCode", script);
			script = rs.getString("Attribute1");
			balancetype.setAttribute("InteBearingType", script);
			script = rs.getString("Attribute2");
			balancetype.setAttribute("BaseDays", script);
			BALANCE_TYPE.put(balancetypeid, balancetype);		
		}
		rs.close();
		ps.close();
				
		/* 分类账户模板    <AccountCodeNo,分类帐户记录>*/
		LAS_ACCOUNTCODE = new HashMap<String,BusinessObject>();	
		ACCOUNTCODELIST = new HashMap<String,String>();
		
		// Each row becomes one account code template and is also recorded in ACCOUNTCODELIST under
		// the same number.
		ps = cn.prepareStatement("select * from CODE_LIBRARY where CodeNo='分类帐模板' and IsInUse in ('0','1')");
		rs = ps.executeQuery();
		while (rs.next()) {
			String accountcodeno = rs.getString("ItemNo");		//分类帐编号；
			BusinessObject accountcode = new BusinessObject();
			accountcode.setAttribute("AccountCodeNo", accountcodeno);
			accountcode.setAttribute("AccountCodeName", rs.getString("ItemName"));// 分类帐名称
			accountcode.setAttribute("AccountLevel", rs.getString("ItemAttribute"));// 分类帐层次
			accountcode.setAttribute("AccountType", rs.getString("ItemDescribe"));// 账户分类
			
			String coreaccountcode_script = rs.getString("RelativeCode");
			accountcode.setAttribute("CoreAccountScript", coreaccountcode_script);// 核心账户id取值脚本
			accountcode.setAttribute("Direction", rs.getString("BankNo"));// 借贷方向
			accountcode.setAttribute("CreatePermission", rs.getString("Attribute1"));// 创建权限码
			// Attribute2 is the value getSubsidiaryledger compares against a requested balance
			// type.
			accountcode.setAttribute("BalanceType", rs.getString("Attribute2"));// 余额类型
			LAS_ACCOUNTCODE.put(accountcodeno, accountcode);	
			ACCOUNTCODELIST.put(accountcodeno, accountcodeno);
		}
		rs.close();
		ps.close();
		
		/* 码表取值范围 */
		CODES_VALUES = new HashMap<String, HashMap<String, double[]>>();
				
		ps = cn.prepareStatement("select * from CODE_LIBRARY"
				+ " where CodeNo in ('FeeTerm','FeeSum')"
				+ " and IsInUse in ('0','1')");
		rs = ps.executeQuery();
		while (rs.next()) {
			String codeno = rs.getString("CodeNo");
			HashMap<String, double[]> valuesMap = CODES_VALUES.get(codeno);
			if (valuesMap == null) {
				valuesMap = new HashMap<String, double[]>();
				CODES_VALUES.put(codeno, valuesMap);
			}
			// Lower and upper limits come from attribute1 and attribute2 in that order, matching
			// the [Min,Max] layout of CODES_VALUES.
			double lowerLimit = DataConvert.toDouble(rs.getString("attribute1"));
			double upperLimit = DataConvert.toDouble(rs.getString("attribute2"));
			double[] limitValues = new double[] { lowerLimit, upperLimit };
			String itemno = rs.getString("ItemNo");
			valuesMap.put(itemno, limitValues);
		}
		rs.close();
		ps.close();
				
		return true;
	}

	/*
	 * 返回一个业务对象的机构编号(OrgID)
	 */
	public static String getBusinessObjectOrgID(BusinessObject businessobject) throws DataException, LoanException{
		ArrayList<BusinessObject> subsidiaryledgers = businessobject.getRelativeObjects("SubsidiaryLedger");
		// A missing relation throws, while an empty relation returns an empty string.
		if(subsidiaryledgers == null){
			throw new DataException("不存在分户账！");
		}
		String orgid = "";
		Iterator iterator = subsidiaryledgers.iterator();
		// Only the first sub-ledger is read; other ledgers' OrgIDs are not checked.
		if(iterator.hasNext()){
			BusinessObject subsidiaryledger = (BusinessObject) iterator.next();
			orgid = subsidiaryledger.getAttributeStringValue("OrgID");
		}
		return orgid;
	}
	
}
