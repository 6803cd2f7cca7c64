/*
 * Holds static in-memory copies of organisation rows (Org_Info), their belonging orgs (Org_Belong)
 * and their internal accounts (Org_Account), plus in-use 'SetMessage' code entries stored into an
 * ASValuePool. loadConfig, or loadOrgInfoFromDB directly, must run before any lookup, because
 * orgInfoHashMap is null until then. Most account getters scan one org's account list for a
 * matching currency and account type. Some return "" when nothing matches, while others throw with
 * a message for that account type. getGjj201Account is the exception: it queries the given
 * connection on every call instead of using the cache.
 */
package com.velvora.account.sysconfig;

import com.velvora.account.entity.OrgAccount;
import com.velvora.account.entity.OrgInfo;
import com.velvora.account.exception.LoanException;
import com.velvora.account.util.Logger;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class OrgInfoConfig {

	private static HashMap<String, OrgInfo> orgInfoHashMap = null;
	private static HashMap<String, ArrayList<OrgAccount>> orgAccountHashMap = new HashMap<String, ArrayList<OrgAccount>>();
	/**
	 * Set by both loadOrgInfoFromDB and loadSetMessageFromDB; loadConfig skips loading once it is
	 * true unless reLoad is passed.
	 */
	private static boolean haveLoaded = false;
	private static ASValuePool asList = new ASValuePool();
	
	public static String getGjj201Account(String key, Connection conn)
			throws Exception {
		String gjj201Account = "";
		PreparedStatement ps = conn.prepareStatement("select itemdescribe from code_library where codeno='GJJCenter201Account' and itemno=? and isinuse='1'");
		ps.setString(1, key);
		ResultSet rs = ps.executeQuery();
		// Only the first matching row is read; a missing row and an empty itemdescribe both lead
		// to the exception below.
		if(rs.next()){
			gjj201Account = DataConvert.toString(rs.getString(1));
		}
		rs.close();
		ps.close();
		if("".equals(gjj201Account)){
			throw new LoanException("未找到对应类型的公积金账号，请维护！");
		}
		return gjj201Account;
	}
	
	public static OrgInfo getOrgInfo(String OrgId) throws LoanException {
		// Throws for an unknown id; calling this before any load throws a NullPointerException,
		// since the map is still null.
		if(getOrgInfoHashMap().get(OrgId) == null){
			throw new LoanException("未找到机构" + OrgId + "的定义,错误的机构编号，或者未初始化环境变量!");
		}
		return getOrgInfoHashMap().get(OrgId);
	}

	public static String getOrgName(String OrgId) throws Exception {
		return getOrgInfo(OrgId).getOrgName();
	}

	public static String getMainFrameOrgId(String OrgId) throws Exception {
		String str=DataConvert.toString(getOrgInfo(OrgId).getMainFrameOrgId());
		// An org whose MainFrameOrgId converts to an empty string is treated as having no
		// mainframe mapping.
		if(str.equals("")){
			throw new Exception("未找到["+OrgId+"]与AS400对应的机构号");
		}
		return str;
	}

	public static String getBelongOrgID(String OrgId) throws LoanException {
		return getOrgInfo(OrgId).getRelativeOrgID();
	}
	
	public static String getAccountNo(String OrgId,String ProductId,String Currency,String AccountType)throws Exception{
		String accountNo = getAccNo(OrgId, ProductId, Currency, AccountType);
		if(accountNo.equals("")){
			throw new Exception("内部账号定义表中未定义该机构的内部账号！");
		}
		return accountNo;
	}
	
	public static String getRelativeOrgAccountNo(String OrgId,String ProductId,
			String Currency,String AccountType)throws Exception{
		String accountNo = "";
		// Searches the org's own accounts first; only if that gives "" does it retry with the
		// org's RelativeOrgID. getBelongOrgID throws if the org itself is not loaded. The result
		// can still be "" when neither org has a match.
		accountNo = getAccNo(OrgId, ProductId, Currency, AccountType);
		if(accountNo.equals("")){
			accountNo = getAccNo(getBelongOrgID(OrgId), ProductId, Currency, AccountType);
		}
		return accountNo;
	}
	
	public static String getOrgAccountNo(String OrgId,String ProductId,
			String Currency,String AccountType)throws Exception{
		
		String accountNo = "";
		ArrayList<OrgAccount> OrgAccounts = getOrgAccountHashMap().get(OrgId);
		if(OrgAccounts != null){
			// When several accounts match, the loop keeps overwriting, so the last match in list
			// order wins. For example, two rows with the same currency and type give the account
			// number of the second row.
			for(int i=0;i<OrgAccounts.size();i++){
				OrgAccount orgAccount = OrgAccounts.get(i);
				if(orgAccount.getCurrency().equals(Currency) && 
						orgAccount.getAccountType().equals(AccountType)){
					accountNo = orgAccount.getAccountNo();
				}
			}
		}else{
			// Null here means the org id was absent from Org_Info at load time, because loading
			// stores a list, possibly empty, for every org it reads.
			return accountNo;
		}
		return accountNo;
		
	}
	
	public static ArrayList<OrgInfo> getLevelOrgInfo(String OrgLevel){
		Iterator it = getOrgInfoHashMap().keySet().iterator(); 
		ArrayList<OrgInfo> levelOrgs = new ArrayList<OrgInfo>();
		while(it.hasNext()){ 
			String OrgId = (String)it.next(); 
			OrgInfo orgInfo = getOrgInfoHashMap().get(OrgId);
			// A null OrgLevel on any loaded org makes this comparison throw a
			// NullPointerException.
			if(orgInfo.getOrgLevel().equals(OrgLevel)){
				levelOrgs.add(orgInfo);
			}
		} 
		return levelOrgs;
	}

	private static String getAccNo(String OrgId,String ProductId,String Currency,String AccountType)throws Exception{
		
		String accountNo = "";
		ArrayList<OrgAccount> OrgAccounts = getOrgAccountHashMap().get(OrgId);
		if(OrgAccounts != null){
			for(int i=0;i<OrgAccounts.size();i++){
				OrgAccount orgAccount = OrgAccounts.get(i);
				if(orgAccount.getCurrency().equals(Currency) && 
						orgAccount.getAccountType().equals(AccountType)){
					accountNo = orgAccount.getAccountNo();
				}
			}
		}else{
			return accountNo;
		}
		return accountNo;
		
	}
	
	public static String getCapitalControlAccNo(String OrgId,String ProductId,String Currency,String AccountType)throws Exception{
		
		String accountNo = "";
		ArrayList<OrgAccount> OrgAccounts = getOrgAccountHashMap().get(OrgId);
		// Accounts are searched only when AccountType is "30"; any other type leaves accountNo
		// empty, so the call throws.
		if(OrgAccounts != null && AccountType.equals("30")){
			for(int i=0;i<OrgAccounts.size();i++){
				OrgAccount orgAccount = OrgAccounts.get(i);
				if(orgAccount.getCurrency().equals(Currency) && 
						orgAccount.getAccountType().equals(AccountType)){
					accountNo = orgAccount.getAccountNo();
				}
			}
		}
		if(accountNo.equals("")){
			throw new Exception("未定义资金监管保证金账户，请先维护资金监管保证金账户！");
		}
		return accountNo;
		
	}
	
	public static String getBankSaveNo(String OrgId,String ProductId,String Currency,String AccountType)throws Exception{
		
		String accountNo = "";
		ArrayList<OrgAccount> OrgAccounts = getOrgAccountHashMap().get(OrgId);
		// Accounts are searched only when AccountType is "50"; any other type ends in the
		// exception below.
		if(OrgAccounts != null && AccountType.equals("50")){
			for(int i=0;i<OrgAccounts.size();i++){
				OrgAccount orgAccount = OrgAccounts.get(i);
				if(orgAccount.getCurrency().equals(Currency) && 
						orgAccount.getAccountType().equals(AccountType)){
					accountNo = orgAccount.getAccountNo();
				}
			}
		}
		if(accountNo.equals("")){
			throw new Exception("未定义银行保全户，请先维护银行保全户！");
		}
		return accountNo;
		
	}

	public static String getGjjNo(String OrgId,String ProductId,
								  String Currency,String AccountType)throws Exception{
		
	    String accountNo = "";
	    String msg = "";
	    ArrayList<OrgAccount> OrgAccounts = getOrgAccountHashMap().get(OrgId);
	    if(OrgAccounts != null){
	    	for(int i=0;i<OrgAccounts.size();i++){
	    		OrgAccount orgAccount = OrgAccounts.get(i);
	    		if(orgAccount.getCurrency().equals(Currency) && 
	    				orgAccount.getAccountType().equals(AccountType)){
	    			accountNo = orgAccount.getAccountNo();
	    		}
	    	}
	    }
	    // The message depends only on AccountType. A type not listed below leaves msg empty, so a
	    // missing account then throws an Exception with an empty message.
	    if(AccountType.equals("90")){
	    	msg = "未定义中心专用存款账户，请先维护中心专用存款账户！";
	    }
	    if(AccountType.equals("91")){
	    	msg = "未定义公积金委托存款账户，请先维护公积金委托存款账户！";
	    }
	    if(AccountType.equals("12")){
	    	msg = "未定义FCR_ICS往来账户，请先维护FCR_ICS往来账户！";
	    }
	    if(AccountType.equals("13")){
	    	msg = "未定义ICS_FCR往来账户，请先维护ICS_FCR往来账户！";
	    }
	    if(AccountType.equals("94")){
	    	msg = "未定义公积金委托贷款资金清算—本金户，请先维护公积金委托贷款资金清算—本金户！";
	    }
	    if(AccountType.equals("92")){
	    	msg = "未定义公积金委托贷款利息户，请先维护公积金委托贷款利息户！";
	    }
	    if(AccountType.equals("93")){
	    	msg = "未定义公积金委托贷款罚息户，请先维护公积金委托贷款罚息户！";
	    }
	    if(AccountType.equals("11")){
	    	msg = "未定义零售与ICS往来账户，请先维护零售与ICS往来账户！";
	    }
	    if(AccountType.equals("95")){
	    	msg = "未定义珠海公积金委托贷款资金清算—利息（客户账）账户，请先维护珠海公积金委托贷款资金清算—利息（客户账）账户！";
	    }
	    if(AccountType.equals("96")){
	    	msg = "未定义珠海公积金委托贷款资金清算—本金（客户账）账户，请先维护珠海公积金委托贷款资金清算—本金（客户账）账户！";
	    }
	    if(AccountType.equals("55")){
	    	msg = "未定义ICS保费入账专户，请先维护ICS保费帐户";
	    }
	    if(AccountType.equals("56")){
	    	msg = "未定义ICS理赔专户，请先维护ICS理赔专户";
	    }
	    if(AccountType.equals("140")){
	    	msg = "未定义个贷在FCR中暂挂科目，请先维护个贷在FCR中暂挂科目";
	    }
	    if(AccountType.equals("150")){
	    	msg = "未定义个贷在ICS中暂挂科目，请先维护个贷在ICS中暂挂科目";
	    }
	    if(accountNo.equals("")){
			throw new Exception(msg);
		}
	    return accountNo;
	}

	//获取信用卡清算往来账户
	public static String getCreditAccNo(String OrgId,String ProductId,String Currency,String AccountType)throws Exception{
		
		String accountNo = "";
		// Searches only the account list stored under the fixed key "100200", whichever OrgId is
		// passed, and only for AccountType "60".
		ArrayList<OrgAccount> OrgAccounts = getOrgAccountHashMap().get("100200");
		if(OrgAccounts != null){
			if (AccountType.equals("60")) {
				for(int i=0;i<OrgAccounts.size();i++){
					OrgAccount orgAccount = OrgAccounts.get(i);
					if(orgAccount.getCurrency().equals(Currency) && 
							orgAccount.getAccountType().equals(AccountType)){
						accountNo = orgAccount.getAccountNo();
					}
				}
			}
		}
		if("".equals(accountNo)){
			throw new Exception("未定义信用卡清算往来账户，请先维护信用卡清算往来账户！");
		}
		return accountNo;
	}

	//获取通存通兑账户
	public static String getAllDCAccNo(String OrgId,String ProductId,String Currency,String AccountType)throws Exception{
		
		String accountNo = "";
		// Same fixed key "100200" as getCreditAccNo, here matched only for AccountType "70".
		ArrayList<OrgAccount> OrgAccounts = getOrgAccountHashMap().get("100200");
		if(OrgAccounts != null){
			if (AccountType.equals("70")) {
				for(int i=0;i<OrgAccounts.size();i++){
					OrgAccount orgAccount = OrgAccounts.get(i);
					if(orgAccount.getCurrency().equals(Currency) && 
							orgAccount.getAccountType().equals(AccountType)){
						accountNo = orgAccount.getAccountNo();
					}
				}
			}
		}
		if("".equals(accountNo)){
			throw new Exception("未定义通存通兑账户，请先维护通存通兑账户！");
		}
		return accountNo;
	}
	
	public static void loadConfig(boolean reLoad, Connection conn) throws Exception {
		// Both loaders run together, so org data and SetMessage entries are refreshed as one step.
		if(reLoad || !haveLoaded){
			loadOrgInfoFromDB(conn);
			loadSetMessageFromDB(conn);
		}else{
			Logger.log("配置已加载，不需重新加载！");
		}
	}
	
	public static void loadSetMessageFromDB(Connection conn) throws SQLException {
		PreparedStatement selectPS = conn.prepareStatement("select itemno,itemdescribe from code_library cl where cl.codeno='SetMessage' and cl.isinuse='1' order by cl.itemno");
		ResultSet rs = selectPS.executeQuery();
		while(rs.next()){
			try {
				// A failure on one row is printed and skipped, so the remaining rows still load.
				asList.setAttribute(rs.getString("itemno"), DataConvert.toString(rs.getString("itemdescribe")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		rs.close();
		selectPS.close();
		// Entries are written into the existing pool, which is not replaced here.
		haveLoaded=true;
	}

	public static void loadOrgInfoFromDB(Connection conn) throws SQLException {
		
		HashMap<String, OrgInfo> orgInfoHashMap = new HashMap<String, OrgInfo>();
		HashMap<String, ArrayList<OrgAccount>> orgAccountHashMap = new HashMap<String, ArrayList<OrgAccount>>();
		
		// Org_Belong and Org_Account are queried once per Org_Info row through prepared statements
		// that are reused, re-bound with each OrgID.
		PreparedStatement selectPS = conn.prepareStatement("select * from Org_Info ");
		PreparedStatement selectPS2 = conn.prepareStatement(" select * from Org_Belong where OrgID = ? ");
		PreparedStatement selectPS3 = conn.prepareStatement(" select * from Org_Account where OrgID = ? ");
		
		ResultSet rs = selectPS.executeQuery();
		while(rs.next()){
			String OrgID = rs.getString("OrgID");
			OrgInfo orgInfo = new OrgInfo();
			orgInfo.setOrgID(rs.getString("OrgID"));
			orgInfo.setSortNo(rs.getString("SortNo"));
			orgInfo.setOrgName(rs.getString("OrgName"));
			orgInfo.setOrgLevel(rs.getString("OrgLevel"));
			orgInfo.setRelativeOrgID(rs.getString("RelativeOrgID"));
			orgInfo.setBusinessStatus(rs.getString("BusinessStatus"));
			orgInfo.setIsVisual(rs.getString("IsVisual"));
			orgInfo.setMainFrameExgId(rs.getString("MainFrameExgId"));
			orgInfo.setMainFrameOrgId(rs.getString("MainFrameOrgId"));
			orgInfo.setStatus(rs.getString("Status"));
			
			orgInfoHashMap.put(OrgID, orgInfo);
			// Each org gets its own map with one key, its own OrgID, mapping to the list of
			// BelongOrgID values.
			HashMap<String, ArrayList> orgBelongHashMap = new HashMap<String, ArrayList>();
			ArrayList<String> orgs = new ArrayList<String>();
			selectPS2.setString(1, OrgID);
			ResultSet rs2 = selectPS2.executeQuery();
			while(rs2.next()){
				orgs.add(rs2.getString("BelongOrgID"));
			}
			orgBelongHashMap.put(OrgID, orgs);
			orgInfo.setOrgBelongHashMap(orgBelongHashMap);
			rs2.close();
			
			ArrayList<OrgAccount> orgAccounts = new ArrayList<OrgAccount>();
			selectPS3.setString(1, OrgID);
			ResultSet rs3 = selectPS3.executeQuery();
			while(rs3.next()){
				OrgAccount orgAccount = new OrgAccount();
				// DataConvert.toString is applied to every account field, because the getters call
				// equals on currency and account type without null checks.
				orgAccount.setAccountNo(DataConvert.toString(rs3.getString("AccountNo")));
				orgAccount.setAccountType(DataConvert.toString(rs3.getString("AccountType")));
				orgAccount.setCurrency(DataConvert.toString(rs3.getString("Currency")));
				orgAccount.setOrgID(DataConvert.toString(rs3.getString("OrgID")));
				orgAccount.setSubjectNo(DataConvert.toString(rs3.getString("SubjectNo")));
				orgAccount.setFcrAccountNo(DataConvert.toString(rs3.getString("FCRAccountNo")));
				orgAccounts.add(orgAccount);
			}
			orgAccountHashMap.put(OrgID, orgAccounts);
			rs3.close();
		}		
		rs.close();
		selectPS2.close();
		selectPS3.close();
		selectPS.close();
		
		// The new maps are built in locals and published only after every row has been read. A
		// SQLException partway through leaves the earlier maps in use and haveLoaded unchanged.
		OrgInfoConfig.orgInfoHashMap = orgInfoHashMap;
		OrgInfoConfig.orgAccountHashMap = orgAccountHashMap;
		OrgInfoConfig.haveLoaded = true;
	}
	
	public static void main(String[] args) throws Exception {
		
		Connection conn = ConnectionManager.getConnection("jdbc:oracle:thin:@203.0.113.10:1536:b7dev1","oracle.jdbc.driver.OracleDriver","<db-user>","<db-password>" );
		// Repeatedly forces a full reload through loadConfig, then prints a value from the first
		// org at the level passed to getLevelOrgInfo.
		for (int i = 0; i < 10000; i++) {
			loadConfig(true,conn);
		}
		System.out.println(OrgInfoConfig.getLevelOrgInfo("6").get(0).getMainFrameOrgId());
		conn.close();
	}

	public static HashMap<String, OrgInfo> getOrgInfoHashMap() {
		// Returns the live shared map, not a copy, so changes made by callers affect every later
		// lookup until the next reload.
		return orgInfoHashMap;
	}

	public static HashMap<String, ArrayList<OrgAccount>> getOrgAccountHashMap() {
		return orgAccountHashMap;
	}

	public static ASValuePool getAsList() {
		return asList;
	}
	public static void setAsList(ASValuePool asList) {
		OrgInfoConfig.asList = asList;
	}
}
