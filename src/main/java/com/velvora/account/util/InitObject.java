/*
 * Builds in-memory account objects from database rows for a bill. initBizDocument reads the
 * Loan_Bill row, then initObj uses that row's object number, type, currency and transaction id to
 * choose which account object to build. Each builder fills attributes from one table row through
 * ObjectTools.createDataPool, collects related ledger accounts from general_relative into a map
 * keyed by account number, and attaches a deduct-account map. For legal cases and six asset
 * transaction ids, that deduct map is then rewritten from putout_account rows. Every query runs on
 * the caller's Connection, which these methods use but never close.
 */
package com.velvora.account.util;

import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.app.account.jbo.BusinessObject;
import com.velvora.app.account.jbo.LedgerAccount;
import com.velvora.app.account.jbo.LegalAccount;
import com.velvora.app.account.jbo.bizDocument.BizDocument;
import com.velvora.app.account.jbo.masterAccount.AssetAccount;
import com.velvora.app.account.jbo.masterAccount.LawCaseAccount;
import com.velvora.app.account.jbo.masterAccount.LoanAccount;
import com.velvora.app.account.jbo.masterAccount.MasterAccount;
import com.velvora.app.account.jbo.masterAccount.ReceivableAccount;
import com.velvora.app.account.jbo.transaction.DeductAccountInfo;
import com.velvora.app.account.jbo.transaction.LoanTransaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class InitObject {

	/**
	 * @param SerialNo 流水号
	 * @param conn 数据库连接对象
	 * @return
	 * @throws Exception
	 * 根据SerialNo取得所有业务信息
	 */
	public static BizDocument initBizDocument(String SerialNo, Connection conn) throws Exception{
		BizDocument objcument = new BizDocument();
		objcument.setDocumentID(SerialNo);
		objcument.setObjectType("BizDocument");
		// Attributes must be loaded first, because the next two lines read OBJECTNO, OBJECTTYPE,
		// CURRENCY and TRANSID from the Loan_Bill row whose BillNo equals SerialNo. createDataPool
		// returns null when no such row exists.
		objcument.setAttributes(ObjectTools.createDataPool(SerialNo,"Loan_Bill","BillNo",conn));
		objcument.setObjectNo(objcument.getAttributeStringValue("OBJECTNO"));
		// The related object is built from the bill's own OBJECTNO and OBJECTTYPE, not from
		// SerialNo. So a bill whose OBJECTTYPE is Law_Case sends initObj into the legal-fee
		// branch.
		objcument.setRelativeBusinessObject(initObj(objcument,objcument.getAttributeStringValue("OBJECTNO"),objcument.getAttributeStringValue("OBJECTTYPE"),objcument.getAttributeStringValue("CURRENCY"),objcument.getAttributeStringValue("TRANSID"),conn));
		return objcument;
	}
	/**
	 * 根据相对应的流水号取得业务信息
	 * @param objcument 业务单据
	 * @param SerialNo 流水号
	 * @param ObjectType 对象类型
	 * @param CURRENCY 币种
	 * @param TransID 交易号
	 * @param conn
	 * @return
	 * @throws Exception 
	 */
	public static BusinessObject initObj(BizDocument objcument, String SerialNo,String ObjectType,String CURRENCY,String TransID,Connection conn) throws Exception{
		// ObjectType must be non-null, since equalsIgnoreCase is called on it. The generic
		// MasterAccount filled here is what is returned for any type not matched below.
		MasterAccount obj = new MasterAccount();
		obj.setSerialNo(SerialNo);
		obj.setObjectNo(SerialNo);
		obj.setObjectType(ObjectType);
		// ObjectType doubles as the table name here, so the row is read from the table named by
		// the type and matched on its SerialNo column.
		obj.setAttributes(ObjectTools.createDataPool(SerialNo,ObjectType,"SerialNo",conn));
		HashMap<String, LedgerAccount> serialNoList = new HashMap<String, LedgerAccount>();
		// Resolves to 'select GeneralAccountNo from general_relative where ObjectNo=? and
		// ObjectType=?', bound to SerialNo and ObjectType. Null account numbers are dropped by the
		// helper.
		ArrayList<String> list = ObjectTools.selectRelativeObjectNo(SerialNo,"ObjectNo",ObjectType,"ObjectType","GeneralAccountNo","general_relative",conn);
		LedgerAccount legl;
		// The map is keyed by account number, so a number listed twice yields one entry. For
		// example, the list [A, B, A] gives a map with two ledgers.
		for(int i=0;i<list.size();i++){
			legl = initLedgerAccount(list.get(i),conn);
			serialNoList.put(list.get(i), legl);
		}
		obj.setLedgerAccountHashMap(serialNoList);
		// Law_Case skips the default RelativeAccNo map. setSpanAccountNo later works on whatever
		// deduct map this MasterAccount already holds.
		if(!ObjectType.equalsIgnoreCase("Law_Case")){
			obj.setDeductAccountInfoMap(setAccountInfoMap(obj));
		}
		if(ObjectType.equalsIgnoreCase("Account_Receivable")){
			// This branch returns a separate ReceivableAccount loaded by initReceivableAccount.
			// The MasterAccount built above is not part of the result.
			return initReceivableAccount(SerialNo, conn);
		}else if(ObjectType.equalsIgnoreCase("Law_Case")){
			// The bill's currency is copied onto the account before the putout_account lookup
			// rewrites its deduct map.
			obj.setAttributeValue("CURRENCY", CURRENCY);
			return setSpanAccountNo(obj,SerialNo, conn);
		}else if (ObjectType.equalsIgnoreCase("PAMS_ASSET_INFO") && 
				(TransID.equalsIgnoreCase("DZ1030") ||
					TransID.equalsIgnoreCase("DZ1050") ||
					TransID.equalsIgnoreCase("DZ1070")||
					TransID.equalsIgnoreCase("DZ1015") || 
					TransID.equalsIgnoreCase("DZ1080")||
					TransID.equalsIgnoreCase("DZ1095"))) {
			obj.setAttributeValue("CURRENCY", CURRENCY);
			// For these six DZ transaction ids, the deduct accounts come from the bill's
			// putout_account rows. Those rows replace the RelativeAccNo entry set just above.
			return setSpanAccountNoDZZC(objcument,obj,SerialNo, conn);
		}else if(ObjectType.equalsIgnoreCase("LoanBalance")){
			
			// LoanBalance objects are rebuilt by initLoanAccount, which reads Loan_Balance by
			// PutOutNo rather than the LoanBalance table used above.
			return initLoanAccount(SerialNo,conn);
		}
		// Reached for any other type, and for PAMS_ASSET_INFO when TransID is none of the six
		// listed ids. In that case obj keeps its single RelativeAccNo deduct entry.
		return obj;
	}
	
	/**
	 * 处理跨币种手续费时的转出、转入账户
	 * @param receivableAccount 应收账号
	 * @param SerialNo 流水号
	 * @param conn 连接
	 * @throws SQLException 
	 */
	private static MasterAccount setSpanAccountNo(MasterAccount receivableAccount, String SerialNo,
			Connection conn) throws SQLException {
		String accountNo = "";
		String spanAccountNo = "";
		// Reads the active span account number from code_library. If several rows match, the last
		// one read wins; if none match, it stays the empty string.
		PreparedStatement ps = conn.prepareStatement(" SELECT code_library.itemname FROM code_library WHERE codeno = 'SpanNo' AND itemno = '01' AND isinuse = '1'");
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			spanAccountNo = rs.getString("itemname");
		}
		rs.close();
		ps.close();
		// Only this case's legal-fee rows in putout_account are considered.
		ps = conn.prepareStatement(" SELECT * FROM putout_account " 
				+"  where objectno = ? AND objecttype = 'Law_Case' and relativeserialno = 'legalFare'");
		ps.setString(1, SerialNo);
		String accountOutFlag = "", accountType = "", accountInNo = "";
		String accountInFlag="";
		rs = ps.executeQuery();
		while(rs.next()){
			// Rows whose SerialNo starts with KH are skipped, and SerialNo must be non-null at
			// this point.
			if(rs.getString("SerialNo").startsWith("KH")){
				continue;
			}
			accountInFlag = DataConvert.toString(rs.getString("AccountInFlag"));
			accountOutFlag = DataConvert.toString(rs.getString("AccountOutFlag"));
			// When both flags equal 1, the row's own inbound account is kept. Any other
			// combination routes the inbound side to the span account; for example, flags 1 and 0
			// give AccountInNo equal to spanAccountNo.
			if(accountInFlag.equals("1")&&accountOutFlag.equals("1")){
			accountType = DataConvert.toString(rs.getString("AccountType"));
			accountNo = DataConvert.toString(rs.getString("AccountOutNo"));
			accountInNo = DataConvert.toString(rs.getString("AccountInNo"));
			HashMap<String, DeductAccountInfo> accm = receivableAccount.getDeductAccountInfoMap();
			// Clearing before each put means the map ends with exactly the two entries of the last
			// row processed, and earlier rows leave no trace. With no qualifying row, the map is
			// left untouched.
			accm.clear();
				accm.put("AccountOutNo", new DeductAccountInfo("AccountOutNo",accountNo));
				accm.put("AccountInNo", new DeductAccountInfo("AccountInNo",accountInNo));
			
			}else{
				accountType = DataConvert.toString(rs.getString("AccountType"));
				accountNo = DataConvert.toString(rs.getString("AccountOutNo"));
				accountInNo = DataConvert.toString(rs.getString("AccountInNo"));
				HashMap<String, DeductAccountInfo> accm = receivableAccount.getDeductAccountInfoMap();
				accm.clear();
					accm.put("AccountOutNo", new DeductAccountInfo("AccountOutNo",accountNo));
					accm.put("AccountInNo", new DeductAccountInfo("AccountInNo",spanAccountNo));
			}
			
		}
		rs.close();
		ps.close();
		return receivableAccount;
	}
	/**
	 *DZ1015,DZ1030,DZ1050,DZ1070,DZ1080,DZ1095 处理跨币种交易的转出、转入账户
	 * @param SerialNo 流水号
	 * @param conn 连接
	 * @throws SQLException 
	 */
	private static  MasterAccount setSpanAccountNoDZZC(BizDocument objcument,
			MasterAccount obj, String SerialNo, Connection conn) throws SQLException {
		String accountNo = "";
		String spanAccountNo = "";
		// Uses the same span-account lookup as setSpanAccountNo, with the same last-row-wins rule.
		PreparedStatement ps = conn.prepareStatement(" SELECT code_library.itemname FROM code_library WHERE codeno = 'SpanNo' AND itemno = '01' AND isinuse = '1'");
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			spanAccountNo = rs.getString("itemname");
		}
		rs.close();
		ps.close();
		// 按单据的BILLNO查询
		ps = conn.prepareStatement(" SELECT * FROM putout_account " 
				+"  where objectno = ? AND objecttype = 'OtherApply' and relativeserialno = 'AssetInfo'");
		// Rows are matched on the BizDocument's BILLNO attribute, under object type OtherApply and
		// relative serial AssetInfo.
		ps.setString(1, objcument.getAttributeStringValue("BILLNO"));
		
		String accountOutFlag = "", accountType = "", accountInNo = "";
		String accountInFlag="";
		rs = ps.executeQuery();
		while(rs.next()){
			if(rs.getString("SerialNo").startsWith("KH")){
				continue;
			}
			accountInFlag = DataConvert.toString(rs.getString("AccountInFlag"));
			accountOutFlag = DataConvert.toString(rs.getString("AccountOutFlag"));
			if(accountInFlag.equals("1")&&accountOutFlag.equals("1")){
			accountType = DataConvert.toString(rs.getString("AccountType"));
			accountNo = DataConvert.toString(rs.getString("AccountOutNo"));
			accountInNo = DataConvert.toString(rs.getString("AccountInNo"));
			HashMap<String, DeductAccountInfo> accm = obj.getDeductAccountInfoMap();
			// initObj has already stored RelativeAccNo in this map, and clear removes it. Once a
			// row qualifies, the map holds only AccountOutNo and AccountInNo; with no qualifying
			// row, RelativeAccNo remains.
			accm.clear();
				accm.put("AccountOutNo", new DeductAccountInfo("AccountOutNo",accountNo));
				accm.put("AccountInNo", new DeductAccountInfo("AccountInNo",accountInNo));
			
			}else{
				accountType = DataConvert.toString(rs.getString("AccountType"));
				accountNo = DataConvert.toString(rs.getString("AccountOutNo"));
				accountInNo = DataConvert.toString(rs.getString("AccountInNo"));
				HashMap<String, DeductAccountInfo> accm = obj.getDeductAccountInfoMap();
				accm.clear();
					accm.put("AccountOutNo", new DeductAccountInfo("AccountOutNo",accountNo));
					accm.put("AccountInNo", new DeductAccountInfo("AccountInNo",spanAccountNo));
			}
		}
		rs.close();
		ps.close();
		return obj;
	}

	/**
	 * 初始化法律案件信息
	 * @param SerialNo 流水号
	 * @param conn 连接
	 * @return
	 * @throws Exception 
	 */
	private static LawCaseAccount initLawCaseAccount(String SerialNo, Connection conn) throws Exception {

		// Builds a LawCaseAccount from the Law_Case row. Its ledger relations are looked up under
		// ObjectType Account_Receivable, and it gets the RelativeAccNo deduct map.
		LawCaseAccount obj = new LawCaseAccount();
		
		obj.setSerialNo(SerialNo);
		obj.setObjectNo(SerialNo);
		obj.setObjectType("Law_Case");
		obj.setAttributes(ObjectTools.createDataPool(SerialNo,"Law_Case","SerialNo",conn));
		HashMap<String, LedgerAccount> serialNoList = new HashMap<String, LedgerAccount>();
		ArrayList<String> list = ObjectTools.selectRelativeObjectNo(SerialNo,"ObjectNo","Account_Receivable","ObjectType","GeneralAccountNo","general_relative",conn);
		LedgerAccount legl;
		for(int i=0;i<list.size();i++){
			legl = initLedgerAccount(list.get(i),conn);
			serialNoList.put(list.get(i), legl);
		}
		obj.setLedgerAccountHashMap(serialNoList);
		obj.setDeductAccountInfoMap(setAccountInfoMap(obj));
		return obj;
	}
	
	/**
	 * 初始化应收启息账户(产生业务账户)根据主账户流水号查询所有子账户
	 * @param SerialNo 流水号
	 * @param conn 连接
	 * @return ReceivableAccount 应收账户对象
	 * @throws Exception 
	 */
	public static ReceivableAccount initReceivableAccount(String SerialNo,
			Connection conn) throws Exception {
		// Uses the same ledger loading as initObj, fixed to type Account_Receivable, and then
		// loads the legal-fee accounts linked to the receivable.
		ReceivableAccount obj = new ReceivableAccount();
		obj.setSerialNo(SerialNo);
		obj.setObjectNo(SerialNo);
		obj.setObjectType("Account_Receivable");
		obj.setAttributes(ObjectTools.createDataPool(SerialNo,"Account_Receivable","SerialNo",conn));
		HashMap<String, LedgerAccount> serialNoList = new HashMap<String, LedgerAccount>();
		ArrayList<String> list = ObjectTools.selectRelativeObjectNo(SerialNo,"ObjectNo","Account_Receivable","ObjectType","GeneralAccountNo","general_relative",conn);
		LedgerAccount legl;
		for(int i=0;i<list.size();i++){
			
			legl = initLedgerAccount(list.get(i),conn);
			serialNoList.put(list.get(i), legl);
		}
		obj.setLedgerAccountHashMap(serialNoList);
		obj.setDeductAccountInfoMap(setAccountInfoMap(obj));
		
		/*初始化相应法律费用对象*/
		ArrayList<LegalAccount> LegalAccountList = new ArrayList<LegalAccount>();
		// Selects SerialNo from legalfare where ObjectNo is this receivable and ObjectType is
		// Account_Receivable. Each serial then loads its own legalfare row, so n links cost one
		// listing query plus n row queries.
		ArrayList<String> LegalAccountNoList = ObjectTools.selectRelativeObjectNo(SerialNo,"ObjectNo","Account_Receivable","ObjectType","SerialNo","legalfare",conn);
		LegalAccount LegalAccount;//法律费用账户对象
		for(int i = 0 ; i < LegalAccountNoList.size();i++){
			LegalAccount = new LegalAccount();
			String LegalAccountNo= LegalAccountNoList.get(i);
			LegalAccount.setObjectNo(LegalAccountNo);
			LegalAccount.setObjectType("legalfare");
			LegalAccount.setAttributes(ObjectTools.createDataPool(LegalAccountNo,"legalfare","SerialNo",conn));
			
			LegalAccountList.add(LegalAccount);
		}
		// The list is empty, never null, when no legal fee is linked.
		obj.setLegalAccountList(LegalAccountList);
		return obj;
	}
	
	/**
	 * 初始化总账账户
	 * @param AcontNo 总账账号
	 * @return LedgerAccount 总账
	 * @throws Exception 
	 */
	public static LedgerAccount  initLedgerAccount(String AcontNo,Connection conn) throws Exception {
		LedgerAccount ldgObj = new LedgerAccount();
		ldgObj.setAccountNo(AcontNo);
		ldgObj.setObjectType("LedgerAccount");
		// Ledger attributes come from LEDGER_GENERAL, matched on SerialNo equal to the account
		// number. Each caller issues one such query per related account.
		ldgObj.setAttributes(ObjectTools.createDataPool(AcontNo,"LEDGER_GENERAL","SerialNo",conn));
		return ldgObj;
	}
	/**
	 * 初始化出账交易
	 * @param SerialNo 流水号
	 * @param conn 数据库连接
	 */
	public static LoanTransaction initLoanTransAction(String SerialNo,
			Connection conn) {
		return null;
	}
	/**
	 *【出账交易】 主账户关联子账户匡扣信息
	 * @param masterAccount 主账户
	 * @return
	 * @throws SQLException 
	 */
	private static HashMap<String, DeductAccountInfo> setAccountInfoMap( MasterAccount masterAccount) throws SQLException {
		HashMap<String, DeductAccountInfo> accm = new HashMap<String, DeductAccountInfo>();
		String accountOutNo = "";
		String accountInNo = "";
		try {
			// Looks up an account through OrgInfoConfig, using the account's OrgID and Currency
			// attributes with the fixed arguments 4040203 and 10. Any exception yields an empty
			// account number instead of propagating.
			accountOutNo = OrgInfoConfig.getAccountNo(masterAccount.getAttributeStringValue("OrgID"),"4040203", masterAccount.getAttributeStringValue("Currency"), "10");
		} catch (Exception e) {
			accountOutNo = "";
		}
		// The returned map always holds exactly one key, RelativeAccNo.
		accm.put("RelativeAccNo", new DeductAccountInfo("RelativeAccNo",accountOutNo));
		
		return accm;
	}
	
	/**
	 * 【出账交易】输入流水号获取流水号对应的贷款账户
	 * @param serialNo 流水号
	 */
	public static LoanAccount initLoanAccount(String serialNo,Connection conn) throws Exception{

		LoanAccount obj = new LoanAccount();
		obj.setSerialNo(serialNo);
		obj.setObjectNo(serialNo);
		obj.setObjectType("Loan_Account");
		// Attributes come from Loan_Balance matched on PutOutNo. Ledger relations use ObjectType
		// LoanBalance, while the object itself is typed Loan_Account.
		obj.setAttributes(ObjectTools.createDataPool(serialNo,"Loan_Balance","PutOutNo",conn));
		HashMap<String,LedgerAccount> serialNoList = new HashMap<String,LedgerAccount>();
		ArrayList<String> list = ObjectTools.selectRelativeObjectNo(serialNo,"ObjectNo","LoanBalance","ObjectType","GeneralAccountNo","general_relative",conn);
		LedgerAccount legl;
		for(int i=0;i<list.size();i++){
			
			legl = initLedgerAccount(list.get(i),conn);
			serialNoList.put(list.get(i), legl);
		}
		obj.setLedgerAccountHashMap(serialNoList);
		obj.setDeductAccountInfoMap(setAccountInfoMap(obj));
		return obj;	
	}
	
	 /**
     * 【资产转让】初始化资产信息
     * @param serialNo 流水号
     * @return AssetAccount 资产信息对象
     * @throws Exception 
     */
    public static AssetAccount initAssetInfo(String serialNo,Connection conn) throws Exception{
        
        AssetAccount obj = new AssetAccount();
        obj.setSerialNo(serialNo);
        obj.setObjectNo(serialNo);
        obj.setObjectType("Asset_Account");
        // Reads pams_asset_info by SerialNo and loads the ledgers related under PAMS_ASSET_INFO.
        // Unlike the DZ branch of initObj, no putout_account rewrite follows.
        obj.setAttributes(ObjectTools.createDataPool(serialNo,"pams_asset_info","SerialNo",conn));
        HashMap<String,LedgerAccount> serialNoList = new HashMap<String,LedgerAccount>();
        ArrayList<String> list = ObjectTools.selectRelativeObjectNo(serialNo,"ObjectNo","PAMS_ASSET_INFO","ObjectType","GeneralAccountNo","general_relative",conn);
        LedgerAccount legl;
        for(int i=0;i<list.size();i++){
            
            legl = initLedgerAccount(list.get(i),conn);
            serialNoList.put(list.get(i), legl);
        }
        obj.setLedgerAccountHashMap(serialNoList);
        obj.setDeductAccountInfoMap(setAccountInfoMap(obj));
        return obj;
    }
}
