/*
 * Rebuilds the Org_Account table of per-organisation account mappings inside one database
 * transaction. It deletes the rows of twelve account types, queues fresh inserts through one
 * shared prepared statement, commits, and then reloads the organisation configuration through
 * OrgInfoConfig.loadConfig. Eight of the types get one row per in-use Code_Library currency for
 * each qualifying organisation, and four get a single RMB row per organisation. A qualifying
 * organisation is one returned for level "6" or "3" whose main-frame org id is not null. The
 * helpers only add to the batch, so they must run after the delete and before executeBatch.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.OrgInfo;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.util.ArrayList;

public class InitOrgAccount extends Bizlet {

	
	/**
	 * Returns "true" after the commit and the reload, or "false" after a rollback when any step
	 * throws. Exceptions are printed and not rethrown, so the caller learns only from the returned
	 * string.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		
		// With auto-commit off, the delete and every batched insert become visible together at the
		// commit, and a failure in between leaves the old rows in place after the rollback.
		Sqlca.conn.setAutoCommit(false);
		try {
			// The type list matches the twelve initAccountType methods below. RMB-only types lose
			// their RMB rows; per-currency types lose their rows in every in-use currency.
			Sqlca.executeSQL("delete from Org_Account where (accounttype IN('20','40','80','81') and currency='RMB') or (accounttype IN('10','11','12','13','100','110','120','130') and currency IN(select ItemNo from Code_Library where CodeNo = 'Currency' and IsInUse='1')) ");
			
			// All twelve helpers share this one statement. Each helper sets all six parameters
			// before every addBatch, so no value carries over from the previous row.
			PreparedStatement ps = Sqlca.conn.prepareStatement(
					" insert into Org_Account(OrgID,SubjectNo,Currency,AccountNo,AccountType,FCRAccountNo) " +
					" values(?,?,?,?,?,?) "
					);
			// The call order only sets the order of rows within the batch. Example: with 3 in-use
			// currencies and 5 qualifying organisations, the eight per-currency helpers add
			// 8×15=120 rows and the four RMB-only helpers add 4×5=20, so the batch holds 140
			// inserts.
			initAccountType10(ps,Sqlca);
			initAccountType11(ps,Sqlca);
			initAccountType12(ps,Sqlca);
			initAccountType13(ps,Sqlca);
			initAccountType20(ps,Sqlca);
			initAccountType40(ps,Sqlca);
			initAccountType80(ps,Sqlca);
			initAccountType81(ps,Sqlca);
			initAccountType100(ps,Sqlca);
			initAccountType110(ps,Sqlca);
			initAccountType120(ps,Sqlca);
			initAccountType130(ps,Sqlca);
			// Every row reaches the database in this single executeBatch, because the helpers
			// themselves write nothing.
			ps.executeBatch();
			ps.close();
			// The commit comes after executeBatch, so an exception from the batch rolls back
			// before anything is committed.
			Sqlca.conn.commit();
			// The reload runs after the commit, so it reads the new rows. If it throws, the catch
			// rolls back a transaction that is already committed, so "false" is returned while the
			// new rows stay.
			OrgInfoConfig.loadConfig(true, Sqlca.conn);
			System.out.println("--------------------账号初始化完成-----------------------------");
		} catch (Exception e) {
			// Exceptions from the delete, any helper, the batch or the commit all land here, and
			// the rollback undoes the delete together with any inserts already executed.
			Sqlca.conn.rollback();
			e.printStackTrace();
			return "false";
		}
		return "true";
	}

	/**
	 * 自营资金账号（按币种初始化）
	 * @param ps
	 * @param tx
	 * @throws Exception
	 */
	private void initAccountType10(PreparedStatement ps,Transaction tx) throws Exception {
		// Adds one type-10 row for each in-use currency and qualifying organisation, with subject
		// 4040203 and the same account number in both AccountNo and FCRAccountNo.
		String accountNo = "";
		String accountTypeFlag = "10";
		String subjectNo = "";
		String fcrAccountType = "";
		String currency = "";
		String fcrAccountNo = "";
		String orgID = "";
		// The outer loop runs over the Code_Library rows with CodeNo 'Currency' and IsInUse '1'.
		// When there are none, this method adds nothing.
		ASResultSet ars = tx.getASResultSet("select ItemNo,Attribute1 from Code_Library where CodeNo = 'Currency' and IsInUse='1' ");
		while(ars.next()){
			currency = ars.getString("ItemNo");
			fcrAccountType = ars.getString("Attribute1");
			// The organisation list is fetched again for each currency row: level "6"
			// organisations first, then level "3" ones appended to that same list.
			ArrayList<OrgInfo> orgList = OrgInfoConfig.getLevelOrgInfo("6");
			orgList.addAll(OrgInfoConfig.getLevelOrgInfo("3"));
			for(int i=0;i<orgList.size();i++){
				orgID = orgList.get(i).getOrgID();
				subjectNo = "4040203";
				accountTypeFlag = "10";
				accountNo = "";
				// An organisation without a main-frame org id gets no row in any currency.
				if(orgList.get(i).getMainFrameOrgId()!=null){
					accountNo = "403102031";
					// fcrAccountNo is assigned right before binding, so a value left from an
					// earlier iteration is never written.
					fcrAccountNo = accountNo;
					ps.setString(1, orgID);				//1	ORGID
					ps.setString(2, subjectNo);		//2	SUBJECTNO
					ps.setString(3, currency);			//3	CURRENCY
					ps.setString(4, accountNo);			//4	ACCOUNTNO
					ps.setString(5, accountTypeFlag);	//5	ACCOUNTTYPE
					ps.setString(6, fcrAccountNo);		//6	FCRACCOUNTNO
					ps.addBatch();
				}
			}
		}
		ars.close();
	}
	
	/**
	 * 保证金存款账号（按币种初始化）
	 * @param ps
	 * @param tx
	 * @throws Exception
	 */
	private void initAccountType11(PreparedStatement ps,Transaction tx) throws Exception {
		// Uses the same loop as type 10 with subject 0000011 and account 4031503. FCRAccountNo is
		// reset to an empty string for each organisation and is written empty.
		String accountNo = "";
		String accountTypeFlag = "11";
		String subjectNo = "";
		String fcrAccountType = "";
		String currency = "";
		String fcrAccountNo = "";
		String orgID = "";
		ASResultSet ars = tx.getASResultSet("select ItemNo,Attribute1 from Code_Library where CodeNo = 'Currency' and IsInUse='1' ");
		while(ars.next()){
			currency = ars.getString("ItemNo");
			fcrAccountType = ars.getString("Attribute1");
			ArrayList<OrgInfo> orgList = OrgInfoConfig.getLevelOrgInfo("6");
			orgList.addAll(OrgInfoConfig.getLevelOrgInfo("3"));
			for(int i=0;i<orgList.size();i++){
				orgID = orgList.get(i).getOrgID();
				subjectNo = "0000011";
				accountTypeFlag = "11";
				accountNo = "";
				fcrAccountNo = "";
				if(orgList.get(i).getMainFrameOrgId()!=null){
					accountNo = "4031503";

					ps.setString(1, orgID);				//1	ORGID
					ps.setString(2, subjectNo);		//2	SUBJECTNO
					ps.setString(3, currency);			//3	CURRENCY
					ps.setString(4, accountNo);			//4	ACCOUNTNO
					ps.setString(5, accountTypeFlag);	//5	ACCOUNTTYPE
					ps.setString(6, fcrAccountNo);		//6	FCRACCOUNTNO
					ps.addBatch();
				}
			}
		}
		ars.close();
	}
	
	/**
	 * 法定准备金账号（按币种初始化）
	 * @param ps
	 * @param tx
	 * @throws Exception
	 */
	private void initAccountType12(PreparedStatement ps,Transaction tx) throws Exception {
		// Per-currency like type 10, with subject 0000012, account 403102141 and an empty
		// FCRAccountNo.
		String accountNo = "";
		String accountTypeFlag = "12";
		String subjectNo = "";
		String fcrAccountType = "";
		String currency = "";
		String fcrAccountNo = "";
		String orgID = "";
		ASResultSet ars = tx.getASResultSet("select ItemNo,Attribute1 from Code_Library where CodeNo = 'Currency' and IsInUse='1' ");
		while(ars.next()){
			currency = ars.getString("ItemNo");
			fcrAccountType = ars.getString("Attribute1");
			ArrayList<OrgInfo> orgList = OrgInfoConfig.getLevelOrgInfo("6");
			orgList.addAll(OrgInfoConfig.getLevelOrgInfo("3"));
			for(int i=0;i<orgList.size();i++){
				orgID = orgList.get(i).getOrgID();
				subjectNo = "0000012";
				accountTypeFlag = "12";
				accountNo = "";
				fcrAccountNo = "";
				if(orgList.get(i).getMainFrameOrgId()!=null){
					accountNo = "403102141";
				
					ps.setString(1, orgID);				//1	ORGID
					ps.setString(2, subjectNo);		//2	SUBJECTNO
					ps.setString(3, currency);			//3	CURRENCY
					ps.setString(4, accountNo);			//4	ACCOUNTNO
					ps.setString(5, accountTypeFlag);	//5	ACCOUNTTYPE
					ps.setString(6, fcrAccountNo);		//6	FCRACCOUNTNO
					ps.addBatch();
				}
			}
		}
		ars.close();
	}
	
	/**
	 * 超额准备金账号（按币种初始化）
	 * @param ps
	 * @param tx
	 * @throws Exception
	 */
	private void initAccountType13(PreparedStatement ps,Transaction tx) throws Exception {
		// Per-currency like type 10, with subject 0000013, account 4031502 and an empty
		// FCRAccountNo.
		String accountNo = "";
		String accountTypeFlag = "13";
		String subjectNo = "";
		String fcrAccountType = "";
		String currency = "";
		String fcrAccountNo = "";
		String orgID = "";
		ASResultSet ars = tx.getASResultSet("select ItemNo,Attribute1 from Code_Library where CodeNo = 'Currency' and IsInUse='1' ");
		while(ars.next()){
			currency = ars.getString("ItemNo");
			fcrAccountType = ars.getString("Attribute1");
			ArrayList<OrgInfo> orgList = OrgInfoConfig.getLevelOrgInfo("6");
			orgList.addAll(OrgInfoConfig.getLevelOrgInfo("3"));
			for(int i=0;i<orgList.size();i++){
				orgID = orgList.get(i).getOrgID();
				subjectNo = "0000013";
				accountTypeFlag = "13";
				accountNo = "";
				fcrAccountNo = "";
				if(orgList.get(i).getMainFrameOrgId()!=null){
					accountNo = "4031502";

					ps.setString(1, orgID);				//1	ORGID
					ps.setString(2, subjectNo);		//2	SUBJECTNO
					ps.setString(3, currency);			//3	CURRENCY
					ps.setString(4, accountNo);			//4	ACCOUNTNO
					ps.setString(5, accountTypeFlag);	//5	ACCOUNTTYPE
					ps.setString(6, fcrAccountNo);		//6	FCRACCOUNTNO
					ps.addBatch();
				}
			}
		}
		ars.close();
	}
	/**
	 * 内部资金账户（仅人民币）
	 * @param ps
	 * @param tx
	 * @throws Exception
	 */
	private void initAccountType20(PreparedStatement ps,Transaction tx) throws Exception {
		// Adds one RMB row per qualifying organisation with subject 5370100. It reads no
		// Code_Library rows, so it writes the row even when RMB is not an in-use currency.
		String orgID = "";
		ArrayList<OrgInfo> orgList = OrgInfoConfig.getLevelOrgInfo("6");
		orgList.addAll(OrgInfoConfig.getLevelOrgInfo("3"));
		String currency = "RMB";
		String subjectNo = "5370100";
		String accountTypeFlag = "20";
		String fcrAccountType = "";
		String fcrAccountNo = "";
		String accountNo = "528101011";
		for(int i=0;i<orgList.size();i++){
			orgID = orgList.get(i).getOrgID();
			if(orgList.get(i).getMainFrameOrgId()!=null){
				ps.setString(1, orgID);				//1	ORGID
				ps.setString(2, subjectNo);		//2	SUBJECTNO
				ps.setString(3, currency);			//3	CURRENCY
				ps.setString(4, accountNo);			//4	ACCOUNTNO
				ps.setString(5, accountTypeFlag);	//5	ACCOUNTTYPE
				// FCRAccountNo is bound to accountNo rather than to the empty fcrAccountNo
				// variable, so both columns carry 528101011.
				ps.setString(6, accountNo);		//6	FCRACCOUNTNO
				ps.addBatch();
			}
		}
	}
	/**
	 * 联行清算资金账户（仅人民币）
	 * @param ps
	 * @param tx
	 * @throws Exception
	 */
	private void initAccountType40(PreparedStatement ps,Transaction tx) throws Exception {
		// RMB-only like type 20, with subject 1330104 and 132201051 in both account columns.
		String orgID = "";
		ArrayList<OrgInfo> orgList = OrgInfoConfig.getLevelOrgInfo("6");
		orgList.addAll(OrgInfoConfig.getLevelOrgInfo("3"));
		String currency = "RMB";
		String subjectNo = "1330104";
		String accountTypeFlag = "40";
		String fcrAccountType = "";
		String fcrAccountNo = "";
		String accountNo = "132201051";
		for(int i=0;i<orgList.size();i++){
			orgID = orgList.get(i).getOrgID();
			if(orgList.get(i).getMainFrameOrgId()!=null){
				ps.setString(1, orgID);				//1	ORGID
				ps.setString(2, subjectNo);		//2	SUBJECTNO
				ps.setString(3, currency);			//3	CURRENCY
				ps.setString(4, accountNo);			//4	ACCOUNTNO
				ps.setString(5, accountTypeFlag);	//5	ACCOUNTTYPE
				ps.setString(6, accountNo);		//6	FCRACCOUNTNO
				ps.addBatch();
			}
		}
	}
	/**
	 * 对外贷款账号（仅人民币）
	 * @param ps
	 * @param tx
	 * @throws Exception
	 */
	private void initAccountType80(PreparedStatement ps,Transaction tx) throws Exception {
		// RMB-only like type 20. Subject and account number are the same value, 265103041, which
		// is also written as FCRAccountNo.
		String orgID = "";
		ArrayList<OrgInfo> orgList = OrgInfoConfig.getLevelOrgInfo("6");
		orgList.addAll(OrgInfoConfig.getLevelOrgInfo("3"));
		String currency = "RMB";
		String subjectNo = "265103041";
		String accountTypeFlag = "80";
		String fcrAccountType = "";
		String fcrAccountNo = "";
		String accountNo = "265103041";
		for(int i=0;i<orgList.size();i++){
			orgID = orgList.get(i).getOrgID();
			if(orgList.get(i).getMainFrameOrgId()!=null){
				ps.setString(1, orgID);				//1	ORGID
				ps.setString(2, subjectNo);		//2	SUBJECTNO
				ps.setString(3, currency);			//3	CURRENCY
				ps.setString(4, accountNo);			//4	ACCOUNTNO
				ps.setString(5, accountTypeFlag);	//5	ACCOUNTTYPE
				ps.setString(6, accountNo);		//6	FCRACCOUNTNO
				ps.addBatch();
			}
		}
	}
	
	/**
	 * 逾期贷款账号（仅人民币）
	 * @param ps
	 * @param tx
	 * @throws Exception
	 */
	private void initAccountType81(PreparedStatement ps,Transaction tx) throws Exception {
		// RMB-only like type 20, with 2651102 written as subject, account number and FCR account
		// number.
		String orgID = "";
		ArrayList<OrgInfo> orgList = OrgInfoConfig.getLevelOrgInfo("6");
		orgList.addAll(OrgInfoConfig.getLevelOrgInfo("3"));
		String currency = "RMB";
		String subjectNo = "2651102";
		String accountTypeFlag = "81";
		String fcrAccountType = "";
		String fcrAccountNo = "";
		String accountNo = "2651102";
		for(int i=0;i<orgList.size();i++){
			orgID = orgList.get(i).getOrgID();
			if(orgList.get(i).getMainFrameOrgId()!=null){
				ps.setString(1, orgID);				//1	ORGID
				ps.setString(2, subjectNo);		//2	SUBJECTNO
				ps.setString(3, currency);			//3	CURRENCY
				ps.setString(4, accountNo);			//4	ACCOUNTNO
				ps.setString(5, accountTypeFlag);	//5	ACCOUNTTYPE
				ps.setString(6, accountNo);		//6	FCRACCOUNTNO
				ps.addBatch();
			}
		}
	}
	
	/**
	 * 自营利息收入（按币种初始化）
	 * @param ps
	 * @param tx
	 * @throws Exception
	 */
	private void initAccountType100(PreparedStatement ps,Transaction tx) throws Exception {
		// Per-currency like type 10, with subject 0000100, account 1291205 and an empty
		// FCRAccountNo.
		String accountNo = "";
		String accountTypeFlag = "100";
		String subjectNo = "";
		String fcrAccountType = "";
		String currency = "";
		String fcrAccountNo = "";
		String orgID = "";
		ASResultSet ars = tx.getASResultSet("select ItemNo,Attribute1 from Code_Library where CodeNo = 'Currency' and IsInUse='1' ");
		while(ars.next()){
			currency = ars.getString("ItemNo");
			fcrAccountType = ars.getString("Attribute1");
			ArrayList<OrgInfo> orgList = OrgInfoConfig.getLevelOrgInfo("6");
			orgList.addAll(OrgInfoConfig.getLevelOrgInfo("3"));
			for(int i=0;i<orgList.size();i++){
				orgID = orgList.get(i).getOrgID();
				subjectNo = "0000100";
				accountTypeFlag = "100";
				accountNo = "";
				fcrAccountNo = "";
				if(orgList.get(i).getMainFrameOrgId()!=null){
					accountNo = "1291205";

					ps.setString(1, orgID);				//1	ORGID
					ps.setString(2, subjectNo);		//2	SUBJECTNO
					ps.setString(3, currency);			//3	CURRENCY
					ps.setString(4, accountNo);			//4	ACCOUNTNO
					ps.setString(5, accountTypeFlag);	//5	ACCOUNTTYPE
					ps.setString(6, fcrAccountNo);		//6	FCRACCOUNTNO
					ps.addBatch();
				}
			}
		}
		ars.close();
	}
	
	/**
	 * 自营非利息收入（按币种初始化）
	 * @param ps
	 * @param tx
	 * @throws Exception
	 */
	private void initAccountType110(PreparedStatement ps,Transaction tx) throws Exception {
		// Per-currency like type 10, with subject 0000110, account 1291105 and an empty
		// FCRAccountNo.
		String accountNo = "";
		String accountTypeFlag = "110";
		String subjectNo = "";
		String fcrAccountType = "";
		String currency = "";
		String fcrAccountNo = "";
		String orgID = "";
		ASResultSet ars = tx.getASResultSet("select ItemNo,Attribute1 from Code_Library where CodeNo = 'Currency' and IsInUse='1' ");
		while(ars.next()){
			currency = ars.getString("ItemNo");
			fcrAccountType = ars.getString("Attribute1");
			ArrayList<OrgInfo> orgList = OrgInfoConfig.getLevelOrgInfo("6");
			orgList.addAll(OrgInfoConfig.getLevelOrgInfo("3"));
			for(int i=0;i<orgList.size();i++){
				orgID = orgList.get(i).getOrgID();
				subjectNo = "0000110";
				accountTypeFlag = "110";
				accountNo = "";
				fcrAccountNo = "";
				if(orgList.get(i).getMainFrameOrgId()!=null){
					accountNo = "1291105";

					ps.setString(1, orgID);				//1	ORGID
					ps.setString(2, subjectNo);		//2	SUBJECTNO
					ps.setString(3, currency);			//3	CURRENCY
					ps.setString(4, accountNo);			//4	ACCOUNTNO
					ps.setString(5, accountTypeFlag);	//5	ACCOUNTTYPE
					ps.setString(6, fcrAccountNo);		//6	FCRACCOUNTNO
					ps.addBatch();
				}
			}
		}
		ars.close();
	}
	
	/**
	 * 自营利息支出（按币种初始化）
	 * @param ps
	 * @param tx
	 * @throws Exception
	 */
	private void initAccountType120(PreparedStatement ps,Transaction tx) throws Exception {
		// Per-currency like type 10, with subject 0000120, account 1291206 and an empty
		// FCRAccountNo.
		String accountNo = "";
		String accountTypeFlag = "120";
		String subjectNo = "";
		String fcrAccountType = "";
		String currency = "";
		String fcrAccountNo = "";
		String orgID = "";
		ASResultSet ars = tx.getASResultSet("select ItemNo,Attribute1 from Code_Library where CodeNo = 'Currency' and IsInUse='1' ");
		while(ars.next()){
			currency = ars.getString("ItemNo");
			fcrAccountType = ars.getString("Attribute1");
			ArrayList<OrgInfo> orgList = OrgInfoConfig.getLevelOrgInfo("6");
			orgList.addAll(OrgInfoConfig.getLevelOrgInfo("3"));
			for(int i=0;i<orgList.size();i++){
				orgID = orgList.get(i).getOrgID();
				subjectNo = "0000120";
				accountTypeFlag = "120";
				accountNo = "";
				fcrAccountNo = "";
				if(orgList.get(i).getMainFrameOrgId()!=null){
					accountNo = "1291206";

					ps.setString(1, orgID);				//1	ORGID
					ps.setString(2, subjectNo);		//2	SUBJECTNO
					ps.setString(3, currency);			//3	CURRENCY
					ps.setString(4, accountNo);			//4	ACCOUNTNO
					ps.setString(5, accountTypeFlag);	//5	ACCOUNTTYPE
					ps.setString(6, fcrAccountNo);		//6	FCRACCOUNTNO
					ps.addBatch();
				}
			}
		}
		ars.close();
	}

	/**
	 * 自营非利息支出（按币种初始化）
	 * @param ps
	 * @param tx
	 * @throws Exception
	 */
	private void initAccountType130(PreparedStatement ps,Transaction tx) throws Exception {
		// Per-currency like type 10, with subject 0000130, account 1291106 and an empty
		// FCRAccountNo.
		String accountNo = "";
		String accountTypeFlag = "130";
		String subjectNo = "";
		String fcrAccountType = "";
		String currency = "";
		String fcrAccountNo = "";
		String orgID = "";
		ASResultSet ars = tx.getASResultSet("select ItemNo,Attribute1 from Code_Library where CodeNo = 'Currency' and IsInUse='1' ");
		while(ars.next()){
			currency = ars.getString("ItemNo");
			fcrAccountType = ars.getString("Attribute1");
			ArrayList<OrgInfo> orgList = OrgInfoConfig.getLevelOrgInfo("6");
			orgList.addAll(OrgInfoConfig.getLevelOrgInfo("3"));
			for(int i=0;i<orgList.size();i++){
				orgID = orgList.get(i).getOrgID();
				subjectNo = "0000130";
				accountTypeFlag = "130";
				accountNo = "";
				fcrAccountNo = "";
				if(orgList.get(i).getMainFrameOrgId()!=null){
					accountNo = "1291106";

					ps.setString(1, orgID);				//1	ORGID
					ps.setString(2, subjectNo);		//2	SUBJECTNO
					ps.setString(3, currency);
					ps.setString(4, accountNo);
					ps.setString(5, accountTypeFlag);	
					ps.setString(6, fcrAccountNo);		
					ps.addBatch();
				}
			}
		}
		ars.close();
	}
	
	/**
	 * Joins the three arguments with a single "0" after the first, so ("A","B","C") gives "A0BC".
	 * A null argument becomes the text "null" through Java string concatenation.
	 */
	private String getAccountNo(String p1,String p2,String p3){
		return p1+"0"+p2+p3;
	}
	
	
}
