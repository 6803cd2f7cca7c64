/*
 * Loads accounting configuration from the database into static maps and serves it through static
 * getters. The maps hold active transaction definitions with their entry lines, loan subject
 * formulas split into groups by TeamFlag, level-3 subject info, subject mapping trees, mapping
 * options, trans_config rows and cl_info_p rows. loadLedgerInfoFromDB must run before any getter
 * or lookup is used, because until then every map field is null. After the first load it does
 * nothing unless forceReload is set. deal turns each subject's flat, sortid-ordered mapping rows
 * into a SubjectMapBinaryTree of true/false branches keyed by parent sortid.
 */
package com.velvora.account.sysconfig;

import com.velvora.account.entity.ClInfoPConfig;
import com.velvora.account.entity.SubjectMap;
import com.velvora.account.entity.SubjectMapBinaryTree;
import com.velvora.account.entity.SubjectMapEntity;
import com.velvora.account.entity.SubjectMonitor;
import com.velvora.account.entity.TransConfig;
import com.velvora.account.exception.LoanException;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.SubjectInfo;
import com.velvora.account.ledger.TransEntry;
import com.velvora.account.ledger.TransactionCode;
import com.velvora.account.util.Logger;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class LedgerSubjectConfig {
	/**
	 * Set at the end of a successful load; while it is true and forceReload is false,
	 * loadLedgerInfoFromDB only logs a message.
	 */
	private static boolean haveLoaded = false; //配置是否已加载标志
	
	private static HashMap<String,TransactionCode> LedgerInfoHashMap=null;//交易配置信息,key=交易代码，value=TransactionCode
	private static HashMap<String,TransEntry> LedgerSubjectHashMap=null;//科目公式配置信息，key=科目，value=TransEntry
	private static HashMap<String,TransEntry> LedgerSubjectTeamFlagHashMap=null;//科目TeamFlag公式配置信息，key=科目TeamFlag，value=TransEntry
	private static HashMap<String,SubjectInfo> SubjectInfoHashMap=null;//科目信息配置信息，key=科目，value=SubjectInfo
	
	private static HashMap<String,TransEntry> FareLedgerSubjectHashMap =null;//收息类科目公式配置信息，key=科目，value=TransEntry
	private static HashMap<String,TransEntry> BWLedgerSubjectHashMap = null;//表外科目公式配置信息，key=科目，value=TransEntry
	private static HashMap<String,TransEntry> CDDLedgerSubjectHashMap = null;//代偿科目公式配置信息，key=科目，value=TransEntry
	private static HashMap<SubjectMonitor,String> SubjectMonitorHashMap = null;//核算科目取数配置
	private static HashMap<String,TransEntry> TransferLedgerSubjectHashMap=null;//资产转让科目信息，key=科目，value=TransEntry
	
	private static HashMap<String,SubjectMapBinaryTree> SubjectMapConfig = null;//科目映射配置，key=lassubjectno，value=SubjectMapBinaryTree
	private static HashMap<String,String> SubjectMapOption = null;//科目映射选项，key=itemno，value=itemname
	/**
	 * The key is the whole TransConfig row and the value is its TransID, so a lookup needs a key
	 * equal to a stored row under TransConfig's own equals and hashCode. The field shares its name
	 * with the class, but in `new TransConfig()` the name still means the type because that is a
	 * type context.
	 */
	private static HashMap<TransConfig,String> TransConfig = null;
	/**
	 * Key is LineID from cl_info_p and the value is that row; when two rows share a LineID, the
	 * later row replaces the earlier one.
	 */
	private static HashMap<String,ClInfoPConfig> TransInteDateConfig= null;
	
	/**
	 * 根据给定的交易代码获取对应的TransactionCode对象
	 * @param transId
	 * @return
	 * @throws LoanException
	 */
	public static TransactionCode getTransactionCode(String transId) throws LoanException{
		// Only transactions with status '1' are loaded, so an inactive id also raises
		// LoanException. Before any load the map itself is null, so this line fails with a
		// NullPointerException instead.
		TransactionCode tc = LedgerSubjectConfig.getLedgerInfoHashMap().get(transId);
		if(tc == null) throw new LoanException("未找到交易类型"+transId+"的定义，错误的交易编号，或者未初始化环境变量!");
		return tc;
	}
	
	/**
	 * 根据给定的科目获取对应的LoanWay配置值
	 * @param subjectNo
	 * @return
	 * @throws LoanException
	 */
	public static String getSubjectLoanWay(String subjectNo) throws LoanException { 
		// Only subjects with subjectlevel '3' are cached, so a subject number of any other level
		// throws here as well.
		SubjectInfo si = LedgerSubjectConfig.getSubjectInfoHashMap().get(subjectNo);
		if(si == null) throw new LoanException("未找到科目"+subjectNo+"的定义，错误的科目编号，或者未初始化环境变量!");
		return si.getLoanWay();
	}
	
	/**
	 * 从数据库中加载各项参数；加载后的参数放置在类变量中，用各类get方法取得
	 * @param forceReload
	 * @param connection
	 * @throws Exception
	 */
	public static void loadLedgerInfoFromDB(boolean forceReload,Connection connection) throws Exception {
		// Either forceReload or a first call triggers a full rebuild; otherwise the cached maps
		// are left as they are.
		if(forceReload || !haveLoaded){
			// These nine locals shadow the fields of the same name. They are filled here and
			// assigned to the fields only after every query has succeeded. The four maps below
			// are built in locals and assigned once each is complete.
			HashMap<String,TransactionCode> LedgerInfoHashMap=new HashMap<String,TransactionCode>();
			HashMap<String,TransEntry> LedgerSubjectHashMap=new HashMap<String,TransEntry>();
			HashMap<String,TransEntry> LedgerSubjectTeamFlagHashMap=new HashMap<String,TransEntry>();
			HashMap<String,SubjectInfo> SubjectInfoHashMap=new HashMap<String,SubjectInfo>();
			HashMap<String,TransEntry> FareLedgerSubjectHashMap=new HashMap<String,TransEntry>();
			HashMap<String,TransEntry> BWLedgerSubjectHashMap = new HashMap<String,TransEntry>();
			HashMap<String,TransEntry> CDDLedgerSubjectHashMap = new HashMap<String,TransEntry>();
			HashMap<SubjectMonitor,String> SubjectMonitorHashMap = new HashMap<SubjectMonitor,String>();
			HashMap<String,TransEntry> TransferLedgerSubjectHashMap = new HashMap<String,TransEntry>();
			
			HashMap<String,SubjectMapBinaryTree> subjectMapConfig = new HashMap<String,SubjectMapBinaryTree>();
			HashMap<String,String> subjectMapOption = new HashMap<String,String>();
			HashMap<TransConfig,String> transConfig = new HashMap<TransConfig,String>();
			HashMap<String,ClInfoPConfig> transInteDateConfig = new HashMap<String,ClInfoPConfig>();
			String str="select TransID,Name,DesCription,ExecuteScript,accountset,ClassName"
		       +" from Trans_action where status = '1'";
			// Prepared once and reused for every transaction by rebinding the TransID parameter.
			// The ORDER BY does not survive, because entries are stored in a HashMap keyed by
			// SortID.
			PreparedStatement stat1=connection.prepareStatement("select TransID,SortID,TeamFlag,Direction,Digest,SubjectNo,Amount,Status,ValidExpression,Cover" +
					" from trans_entry where TransID = ? and Status = '1' order by TeamFlag,SortID");
			PreparedStatement stat2=connection.prepareStatement(str);
			ResultSet rs2=stat2.executeQuery();
			while(rs2.next()){
				String transid=rs2.getString("TransID");
				TransactionCode tc=new TransactionCode();
				// The object is put into the map before it is filled; this works because the map
				// holds the same reference that the setters below modify.
				LedgerInfoHashMap.put(transid,tc);
				tc.setTransID(transid);
				tc.setName(rs2.getString("Name"));
				tc.setDescription(rs2.getString("DesCription"));
				tc.setExecuteScript(rs2.getString("ExecuteScript"));
				tc.setAccountSet(rs2.getString("accountset"));
				
				String className = DataConvert.toString(rs2.getString("ClassName"));
				// When ClassName is blank, no TransactionImpl is set. Otherwise the class is
				// loaded by reflection and needs an accessible no-argument constructor and must
				// implement TransactionImpl. Any failure propagates and aborts the rest of the
				// load.
				if(!"".equals(className))
					tc.setTransactionImpl((TransactionImpl)Class.forName(className).newInstance());
				
				HashMap<String,TransEntry> entries=new HashMap<String,TransEntry>();
				stat1.setString(1, transid);
				ResultSet rs1=stat1.executeQuery();
				while(rs1.next()){
					TransEntry entry=new TransEntry();
					// Keyed by SortID, so two active entries of one transaction with the same
					// SortID keep only the later row.
					entries.put(rs1.getString("SortID"), entry);
					entry.setTransID(rs1.getString("TransID"));
					entry.setSortID(rs1.getString("SortID"));
					entry.setTeamFlag(rs1.getString("TeamFlag"));
					entry.setDirection(rs1.getString("Direction"));
					entry.setDigest(rs1.getString("Digest"));
					entry.setSubjectNo(rs1.getString("SubjectNo"));
					entry.setAmount(rs1.getString("Amount"));
					entry.setValidExpression(rs1.getString("ValidExpression"));
					entry.setCover(rs1.getString("Cover"));
				}
				rs1.close();
				tc.setTransEntryHashMap(entries);
			}
			rs2.close();
			stat2.close();
			stat1.close();
			
			//装载LedgerSubjectHashMap
			PreparedStatement stat3=connection.prepareStatement("select SortID,TeamFlag,Direction,Digest,SubjectNo,ValidExpression" +
	       	" from loan_subject where Status = '1' and TeamFlag not in('260','538','139','610','611')");
			ResultSet rs3=stat3.executeQuery();
			while (rs3.next()){
				TransEntry entry=new TransEntry();
				// Keyed by SubjectNo, so a duplicate subject keeps the last row returned. Amount
				// is always "0" here, unlike trans_entry rows, which carry their own Amount.
				LedgerSubjectHashMap.put(rs3.getString("SubjectNo"),entry);
				entry.setSortID(rs3.getString("SortID"));
				entry.setTeamFlag(rs3.getString("TeamFlag"));
				entry.setDirection(rs3.getString("Direction"));
				entry.setDigest(rs3.getString("Digest"));
				entry.setSubjectNo(rs3.getString("SubjectNo"));
				entry.setAmount("0");
				entry.setValidExpression(rs3.getString("ValidExpression"));
			}
			rs3.close();
			stat3.close();
			
			//装载LedgerSubjectTeamFlagHashMap
			PreparedStatement stat4=connection.prepareStatement("select SortID,TeamFlag,Direction,Digest,SubjectNo,ValidExpression" +
	       	" from loan_subject where Status = '1' and TeamFlag not in('260','538','139','610','611')");
			ResultSet rs4=stat4.executeQuery();
			while (rs4.next()){
				TransEntry entry=new TransEntry();
				// The query is the same as above but keyed by TeamFlag. Several subjects sharing
				// one flag collapse to whichever row comes last, and the query has no ORDER BY to
				// fix which row that is.
				LedgerSubjectTeamFlagHashMap.put(rs4.getString("TeamFlag"),entry);
				entry.setSortID(rs4.getString("SortID"));
				entry.setTeamFlag(rs4.getString("TeamFlag"));
				entry.setDirection(rs4.getString("Direction"));
				entry.setDigest(rs4.getString("Digest"));
				entry.setSubjectNo(rs4.getString("SubjectNo"));
				entry.setAmount("0");
				entry.setValidExpression(rs4.getString("ValidExpression"));
			}
			rs4.close();
			stat4.close();
			
			//装载TransferLedgerSubjectHashMap
			PreparedStatement stat5=connection.prepareStatement("select SortID,TeamFlag,Direction,Digest,SubjectNo,ValidExpression" +
	       	" from loan_subject where Status = '1' and TeamFlag in('139','610','611')");
			ResultSet rs5=stat5.executeQuery();
			while (rs5.next()){
				TransEntry entry=new TransEntry();
				TransferLedgerSubjectHashMap.put(rs5.getString("SubjectNo"),entry);
				entry.setSortID(rs5.getString("SortID"));
				entry.setTeamFlag(rs5.getString("TeamFlag"));
				entry.setDirection(rs5.getString("Direction"));
				entry.setDigest(rs5.getString("Digest"));
				entry.setSubjectNo(rs5.getString("SubjectNo"));
				entry.setAmount("0");
				entry.setValidExpression(rs5.getString("ValidExpression"));
			}
			rs5.close();
			stat5.close();
			
			//装载SubjectInfoHashMap
			PreparedStatement stat6=connection.prepareStatement("select * from subject_info where subjectlevel='3'");
			ResultSet rs6=stat6.executeQuery();
			while (rs6.next()){
				SubjectInfo si=new SubjectInfo();
				SubjectInfoHashMap.put(rs6.getString("SubjectNo"),si);
				si.setSubjectNo(rs6.getString("SubjectNo"));
				si.setSubjectName(rs6.getString("SubjectName"));
				si.setSubjectLevel(rs6.getString("SubjectLevel"));
				si.setLoanWay(rs6.getString("LoanWay"));
				si.setSubType(rs6.getString("SubType"));
				si.setStatus(rs6.getString("Status"));
			}
			rs6.close();
			stat6.close();
			
			//装载FareLedgerSubjectHashMap
			PreparedStatement stat7=connection.prepareStatement("select SortID,TeamFlag,Direction,Digest,SubjectNo,ValidExpression"
					+" from loan_subject where Status = '1' and TeamFlag in ('168','169','268','501','510','511','521','522','403','404')");
			ResultSet rs7=stat7.executeQuery();
			while (rs7.next()){
				TransEntry entry=new TransEntry();
				FareLedgerSubjectHashMap.put(rs7.getString("SubjectNo"),entry);
				entry.setSortID(rs7.getString("SortID"));
				entry.setTeamFlag(rs7.getString("TeamFlag"));
				entry.setDirection(rs7.getString("Direction"));
				entry.setDigest(rs7.getString("Digest"));
				entry.setSubjectNo(rs7.getString("SubjectNo"));
				entry.setAmount("0");
				entry.setValidExpression(rs7.getString("ValidExpression"));
			}
			rs7.close();
			stat7.close();
			
			//装载BWLedgerSubjectHashMap
			PreparedStatement stat8=connection.prepareStatement("select SortID,TeamFlag,Direction,Digest,SubjectNo,ValidExpression"
					+" from loan_subject where Status = '1' and TeamFlag ='650' ");
			ResultSet rs8=stat8.executeQuery();
			while (rs8.next()){
				TransEntry entry=new TransEntry();
				BWLedgerSubjectHashMap.put(rs8.getString("SubjectNo"),entry);
				entry.setSortID(rs8.getString("SortID"));
				entry.setTeamFlag(rs8.getString("TeamFlag"));
				entry.setDirection(rs8.getString("Direction"));
				entry.setDigest(rs8.getString("Digest"));
				entry.setSubjectNo(rs8.getString("SubjectNo"));
				entry.setAmount("0");
				entry.setValidExpression(rs8.getString("ValidExpression"));
			}
			rs8.close();
			stat8.close();
			
			//装载CDDLedgerSubjectHashMap
			PreparedStatement stat9=connection.prepareStatement("select SortID,TeamFlag,Direction,Digest,SubjectNo,ValidExpression"
					+" from loan_subject where Status = '1' and TeamFlag in ('260','538','403')");
			ResultSet rs9=stat9.executeQuery();
			while (rs9.next()){
				TransEntry entry=new TransEntry();
				CDDLedgerSubjectHashMap.put(rs9.getString("SubjectNo"),entry);
				entry.setSortID(rs9.getString("SortID"));
				entry.setTeamFlag(rs9.getString("TeamFlag"));
				entry.setDirection(rs9.getString("Direction"));
				entry.setDigest(rs9.getString("Digest"));
				entry.setSubjectNo(rs9.getString("SubjectNo"));
				entry.setAmount("0");
				entry.setValidExpression(rs9.getString("ValidExpression"));
			}
			rs9.close();
			stat9.close();
			
			//装载SubjectMapHashMap
			PreparedStatement stat10=connection.prepareStatement("select distinct lassubjectno from las_core_subjectmap");
			PreparedStatement stat11=connection.prepareStatement("select * from las_core_subjectmap where lassubjectno = ? order by sortid");
			ResultSet rs10=stat10.executeQuery();
			while (rs10.next()){
				String lassubjectno = rs10.getString(1);
				// 遍历每个lassubjectno对应的科目映射配置项
				ArrayList<SubjectMap> list = new ArrayList<SubjectMap>();
				stat11.setString(1, lassubjectno);
				ResultSet rs11=stat11.executeQuery();
				while (rs11.next()){
					SubjectMap subjectMap= new SubjectMap();
					subjectMap.setLasSubjectno(DataConvert.toString(rs11.getString("LasSubjectno")));
					subjectMap.setSortid(DataConvert.toString(rs11.getString("Sortid")));
					subjectMap.setAttributeKey(DataConvert.toString(rs11.getString("AttributeKey")));
					subjectMap.setAttributeValue(DataConvert.toString(rs11.getString("AttributeValue")));
					subjectMap.setFinSubjectno(DataConvert.toString(rs11.getString("FinSubjectno")));
					subjectMap.setBool(DataConvert.toString(rs11.getString("Bool")));
					subjectMap.setIfSubNode(DataConvert.toString(rs11.getString("IfSubNode")));
					list.add(subjectMap);
				}
				rs11.close();
				// 遍历结束后，将配置好的项目放入hashMap
				subjectMapConfig.put(lassubjectno, deal(list));
			}
			rs10.close();
			stat11.close();
			stat10.close();
			
			SubjectMapConfig = subjectMapConfig;
			
			//装载SubjectMapOption
			PreparedStatement stat12=connection.prepareStatement("select itemno,itemname from code_library where CodeNo='SubjectMapOption' and isinuse='1' order by sortno");
			ResultSet rs12=stat12.executeQuery();
			while (rs12.next()){
				subjectMapOption.put(rs12.getString("itemno"),rs12.getString("itemname"));
			}
			rs12.close();
			stat12.close();
			SubjectMapOption = subjectMapOption;
			
			//装载trans_config
			PreparedStatement psTransConfig=connection.prepareStatement("select * from trans_config where status = '1' ");
			ResultSet rsTransConfig=psTransConfig.executeQuery();
			while (rsTransConfig.next()){
				// Every column is passed through DataConvert.toString, whereas the cl_info_p
				// columns below are stored exactly as getString returns them.
				TransConfig about = new TransConfig();
				about.setBankCodeNo(DataConvert.toString(rsTransConfig.getString("BankCodeNo")));
				about.setOrgID(DataConvert.toString(rsTransConfig.getString("OrgID")));
				about.setBusinessType(DataConvert.toString(rsTransConfig.getString("BusinessType")));
				about.setID(DataConvert.toString(rsTransConfig.getString("ID")));
				about.setTransID(DataConvert.toString(rsTransConfig.getString("TransID")));
				about.setStatus(DataConvert.toString(rsTransConfig.getString("Status")));
				about.setTopBusinessType(DataConvert.toString(rsTransConfig.getString("TopBusinessType")));
				transConfig.put(about, about.getTransID());
			}
			rsTransConfig.close();
			psTransConfig.close();
			TransConfig = transConfig;
			
			//装载TransInteDate
			PreparedStatement psTransInteDate=connection.prepareStatement("select *  from cl_info_p where 1 = 1 ");
			ResultSet rsTransInteDate=psTransInteDate.executeQuery();
			while (rsTransInteDate.next()){
				ClInfoPConfig clInfoPConfig = new ClInfoPConfig();
				clInfoPConfig.setLineID(rsTransInteDate.getString("LineID"));
				clInfoPConfig.setClTypeName(rsTransInteDate.getString("clTypeName"));
				clInfoPConfig.setCompdefine(rsTransInteDate.getString("compdefine"));
				clInfoPConfig.setCompdes(rsTransInteDate.getString("compdes"));
				clInfoPConfig.setDeductmode(rsTransInteDate.getString("deductmode"));
				clInfoPConfig.setDeductpartner(rsTransInteDate.getString("deductpartner"));
				clInfoPConfig.setNotcalinte(rsTransInteDate.getString("notcalinte"));
				clInfoPConfig.setBankInteModle(rsTransInteDate.getString("bankInteModle"));
				clInfoPConfig.setOrgID(rsTransInteDate.getString("OrgID"));
				transInteDateConfig.put(clInfoPConfig.getLineID(),clInfoPConfig);
			}
			rsTransInteDate.close();
			psTransInteDate.close();
			TransInteDateConfig = transInteDateConfig ;
			
			// The nine shadowing locals are published here in a single run of assignments after
			// all queries have finished.
			LedgerSubjectConfig.LedgerInfoHashMap = LedgerInfoHashMap;
			LedgerSubjectConfig.LedgerSubjectHashMap = LedgerSubjectHashMap;
			LedgerSubjectConfig.LedgerSubjectTeamFlagHashMap = LedgerSubjectTeamFlagHashMap;
			LedgerSubjectConfig.SubjectInfoHashMap = SubjectInfoHashMap;
			LedgerSubjectConfig.FareLedgerSubjectHashMap = FareLedgerSubjectHashMap;
			LedgerSubjectConfig.BWLedgerSubjectHashMap = BWLedgerSubjectHashMap;
			LedgerSubjectConfig.CDDLedgerSubjectHashMap = CDDLedgerSubjectHashMap;
			LedgerSubjectConfig.SubjectMonitorHashMap = SubjectMonitorHashMap;
			LedgerSubjectConfig.TransferLedgerSubjectHashMap = TransferLedgerSubjectHashMap;
			
			// Set only after every query has succeeded. If one throws, the flag keeps its old
			// value, and every map not yet assigned keeps its previous contents.
			haveLoaded = true;
		}else{
			// Reached only when a load has already succeeded and forceReload is false.
			Logger.log("配置已加载，不需重新加载！");
		}
	}
	
	/**
	 * 按sortid把科目映射项组织成以父节点sortid为键的真/假分支，并构建二叉树
	 * @param list
	 * @return
	 */
	public static SubjectMapBinaryTree deal(ArrayList<SubjectMap> list){
		// Maps each sortid to its list index so that an entity can be attached to its parent item
		// later; with a duplicate sortid, the later index wins.
		HashMap<String, Integer> tempMap = new HashMap<String, Integer> ();
		for(int i =0;i<list.size();i++){
			tempMap.put(list.get(i).getSortid(), i);
		}
		HashMap<String, SubjectMapEntity> tempEntity = new HashMap<String, SubjectMapEntity> ();
		for(int i =0;i<list.size();i++){
			SubjectMap subjectMap = list.get(i);
			SubjectMap subjectMapT = null;
			String sortid = list.get(i).getSortid();
			// The parent sortid is the sortid without its last character, and single-character
			// sortids hang under "0". For example, "121" gives "12", "12" gives "1" and "3" gives
			// "0". An empty sortid makes substring throw.
			String parSortid = "";
			if(sortid.length()==1){
				parSortid = "0";
			}else{
				parSortid = sortid.substring(0,sortid.length()-1);
			}
			// Only the first child seen for a parent builds the entity; later siblings are skipped
			// because the sibling search has already placed them.
			if(!tempEntity.containsKey(parSortid)){
				// A sibling has the same length and the same prefix; for top-level items, any
				// other single-character sortid counts. The search stops at the first match, so a
				// node takes at most two children.
				for(int j =0;j<list.size();j++){
					if(i == j)continue;
					String tempsortid = list.get(j).getSortid();
					if(sortid.length()==tempsortid.length()){
						if(sortid.length()==1){
							subjectMapT = list.get(j);
							break;
						}
						if(tempsortid.substring(0,tempsortid.length()-1).equals(sortid.substring(0,sortid.length()-1))){
							subjectMapT = list.get(j);
							break;
						}
					}else{
						continue;
					}
				}
				SubjectMapEntity sme = new SubjectMapEntity();
				// Bool "1" selects the true branch and any other value selects the false branch.
				// If both siblings have the same Bool, the sibling set below overwrites this item
				// in that slot.
				if("1".equals(subjectMap.getBool())){
					sme.setTrueSubjectMap(subjectMap);
				}else{
					sme.setFalseSubjectMap(subjectMap);
				}
				if(subjectMapT!=null){
					if("1".equals(subjectMapT.getBool())){
						sme.setTrueSubjectMap(subjectMapT);
					}else{
						sme.setFalseSubjectMap(subjectMapT);
					}
				}
				tempEntity.put(parSortid, sme);
			}
		}
		// Each item whose sortid is a parent key gets that entity as SubEntity; for example, item
		// "1" receives the entity built from "11" and "12". The "0" root entity attaches to
		// nothing unless some item has sortid "0".
		Set<String> keys = tempMap.keySet();
		for (String key : keys) {
			SubjectMapEntity subjectMapEntity = tempEntity.get(key);
			if(subjectMapEntity != null){
				list.get((tempMap.get(key))).SubEntity = subjectMapEntity;
			}
		}
		// Entities are added in HashMap key order, which is unspecified, so sbr.add receives
		// parent keys in no fixed sequence.
		SubjectMapBinaryTree sbr = new SubjectMapBinaryTree();
		Set<String> keyss = tempEntity.keySet();
		for (String key : keyss) {
			sbr.add(key,tempEntity.get(key));
		}
		return sbr;
	}

	/**
	 * Each getter returns the live static map itself, so a caller that modifies it changes the
	 * shared configuration for every other caller.
	 */
	public static HashMap<String, TransactionCode> getLedgerInfoHashMap() {
		return LedgerInfoHashMap;
	}

	public static HashMap<String, TransEntry> getLedgerSubjectHashMap() {
		return LedgerSubjectHashMap;
	}

	public static HashMap<String, TransEntry> getLedgerSubjectTeamFlagHashMap() {
		return LedgerSubjectTeamFlagHashMap;
	}
	
	public static HashMap<String, SubjectInfo> getSubjectInfoHashMap() {
		return SubjectInfoHashMap;
	}

	public static HashMap<String, TransEntry> getFareLedgerSubjectHashMap() {
		return FareLedgerSubjectHashMap;
	}
	
	public static HashMap<String, TransEntry> getBWLedgerSubjectHashMap() {
		return BWLedgerSubjectHashMap;
	}
	
	public static HashMap<String, String> getSubjectMapOption() {
		return SubjectMapOption;
	}

	public static HashMap<String, TransEntry> getCDDLedgerSubjectHashMap() {
		return CDDLedgerSubjectHashMap;
	}

	public static HashMap<SubjectMonitor, String> getSubjectMonitorHashMap() {
		return SubjectMonitorHashMap;
	}

	public static HashMap<String, TransEntry> getTransferLedgerSubjectHashMap() {
		return TransferLedgerSubjectHashMap;
	}

	public static HashMap<String, SubjectMapBinaryTree> getSubjectMapConfig() {
		return SubjectMapConfig;
	}

	public static HashMap<TransConfig, String> getTransConfig() {
		return TransConfig;
	}

	public static HashMap<String, ClInfoPConfig> getTransInteDateConfig() {
		return TransInteDateConfig;
	}

}
