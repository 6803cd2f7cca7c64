/*
 * Runs one anti-fraud check for a credit application. The first constructor reads the active rule
 * columns of model 1000 from ANTIFRAUD_MODEL_LIBRARY. It loads those columns from ind_info for the
 * applicant, the spouse, each co-borrower and each guarantor into maps, and turns the two zip
 * codes into city names. run() reads the same rules again and fills each rule's SQL template from
 * every person's map through readyColumnData. It then runs the filled queries on the middle
 * transaction, turns each hit into an ANTIFRAUD_INFO insert, and keeps the batch state in
 * ANTIFRAUD_TASK. run depends on the maps the constructor filled, and it commits and rolls back on
 * the caller's main transaction.
 */
package com.velvora.app.logicCheck;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AntiFraudCheckModel implements IAntiFraudCheckModel{

	private String sObjectno = "";
	private String sObjectType = "";
	private String sUserID = "";
	/**
	 * Written unchanged into STATUS and CHECKTYPE of the task row, and into STATUS of every result
	 * row, so it keeps this default only when the second constructor is used.
	 */
	private String sCheckType = "0";
	//需要查询的信息项
	private ArrayList<String> sMatchedColumnArray = new ArrayList<>();
	//业务中申请主人的信息哈希表
	private HashMap<String, String> sMatchedColumnHashMap = new HashMap<>();
	//业务中配偶信息表项哈希表
	private HashMap<String, String> sMatchedColumnCoupleMap = new HashMap<>();
	//业务中共贷人信息表项哈希表列表
	private ArrayList<Object> sMatchedColumnSharederList = new ArrayList<>();
	//业务中保证人信息表项哈希表列表
	private ArrayList<Object> sMatchedColumnTrustList = new ArrayList<>();

	/**
	 * 构造方法:初始化数据
	 * @param transaction
	 * @param sObjectno 
	 * @throws Exception 
	 */
	public AntiFraudCheckModel(Transaction transaction,String sObjectno,
			String sObjectType,String sUserID, String sCheckType) throws Exception{
		
		// All person data is loaded here, before run is called, so a failed load makes
		// construction itself fail.
		initMatchedArgs(transaction,sObjectno, sObjectType, sUserID, sCheckType);
	}

	/**
	 * 构造函数2
	 * @param transaction
	 * @param sMatchedColumnHashMap
	 * @throws Exception
	 */
	public AntiFraudCheckModel(Transaction transaction, HashMap<String, String> sMatchedColumnHashMap) throws Exception {
		// The caller's map is kept by reference, so the zip-to-city rewrite below also changes the
		// caller's map. The spouse map and both lists stay empty, and sObjectno stays "", so run
		// only checks this one map.
		this.sMatchedColumnHashMap = sMatchedColumnHashMap;
		this.sMatchedColumnHashMap.put("WORKZIP", transferZip2City(transaction, sMatchedColumnHashMap.get("WORKZIP")));
		this.sMatchedColumnHashMap.put("FAMILYZIP", transferZip2City(transaction, sMatchedColumnHashMap.get("FAMILYZIP")));
	}

	/**
	 * 初始化业务相关参数
	 * @param transaction
	 * @param sObjectno
	 * @param sObjectType
	 * @param sUserID
	 * @param sCheckType 检测类型，非"1"时更新人记为AUTOFRAUDER
	 * @throws Exception
	 */
	private void initMatchedArgs(Transaction transaction, String sObjectno,
			String sObjectType, String sUserID, String sCheckType) throws Exception{
		// sUserID is not checked here, because any check type other than "1" overwrites it below.
		if(transaction == null 
				|| sObjectno == null 
				|| "".equals(sObjectno)
				|| sObjectType == null
				|| "".equals(sObjectType)
				|| sCheckType == null
				|| "".equals(sCheckType)){
			throw new Exception("Input valiable is null or blank string.");
		}
		
		this.sObjectno = sObjectno;
		this.sObjectType = sObjectType;
		this.sUserID = sUserID;
		this.sCheckType = sCheckType;
		// The literal text "null", in any case, also counts as a missing object type and falls
		// back to CBCreditApply.
		if("null".equalsIgnoreCase(this.sObjectType)){
			this.sObjectType = "CBCreditApply";
		}
		
		if(!"1".equals(this.sCheckType)){
			this.sUserID = "AUTOFRAUDER";
		}
		ASResultSet rs = null;
		String sMatchedColumn = "";
		
		String columnclause = "";
		String sql = "";
		String[] args = null;
		//step1:从规则配置表中，获取信息字段
		System.out.println("-----1.从规则配置表中，获取信息字段--------"+System.currentTimeMillis());
		// Each active rule row holds a comma list of ind_info column names. The union of these
		// lists becomes the columns read for every person.
		sql = "Select matchedcolumn from ANTIFRAUD_MODEL_LIBRARY where MODELNO ='1000' and isused ='1'";
		try{
			rs = transaction.getASResultSet(sql);
			while(rs.next()){
				// Spaces are stripped, so "FULLNAME, CERTID" becomes "FULLNAME,CERTID" and the
				// split gives clean names.
				sMatchedColumn = DataConvert.toString(rs.getString("matchedcolumn")).replaceAll(" ", "");
				sMatchedColumnArray.add(sMatchedColumn);
				
				args = sMatchedColumn.split(",");
				for(int i = 0 ; i < args.length; i++){
					// Empty entries and names already seen in an earlier rule are skipped. A
					// column is therefore selected once, and each key starts with a null value
					// until readyIndInfo fills it.
					if(!"".equals(args[i]) && !sMatchedColumnHashMap.containsKey(args[i])){
						sMatchedColumnHashMap.put(args[i], null);
						columnclause = columnclause + "," + args[i];
					}
				}
			}
			// Drops the leading comma, e.g. ",FULLNAME,CERTID" becomes "FULLNAME,CERTID". With no
			// columns, substring(1) on "" throws, the catch below swallows it, and columnclause
			// stays "", so readyIndInfo queries nothing.
			columnclause = columnclause.substring(1);
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(rs != null){
				rs.getStatement().close();
			}
		}
		System.out.println("-----2.准备个人信息数据--------"+System.currentTimeMillis());
		//step2:准备个人信息数据
		readyIndInfo(columnclause,transaction);
		
	}

	/**
	 * 准备业务、配偶、共贷人、保证人数据
	 * @param columnclause
	 * @param transaction
	 * @throws Exception
	 */
	private void readyIndInfo(String columnclause,Transaction transaction) throws Exception{
		// Fills the four person holders in order: applicant, spouse, co-borrowers, guarantors. The
		// key set of the applicant map is the column list for all four, so every person map ends
		// up with the same keys.
		ASResultSet rs=null;
		String sql="";
		System.out.println("-----------columnclause-------"+columnclause);
		//查询共贷人总数、保证人总数（结果未使用）
		transaction.getString("select count(bap.applicantid) from business_applicant bap where bap.applicanttype = '020' and bap.objecttype ='CBCreditApply' and bap.objectno ='"+this.sObjectno+"'");
		
		transaction.getString("select count(bap.applicantid) from business_applicant bap where bap.applicanttype = '030' and bap.objecttype ='CBCreditApply' and bap.objectno ='"+this.sObjectno+"'");
		
		// An empty clause would produce "Select  from", so no person data is loaded when no rule
		// column was found.
		if(!"".equals(columnclause)){
			//申请人员信息
			sql = "Select "+columnclause+" from ind_info ii where ii.customerid in (select ba.customerid from business_apply ba where ba.serialno = '" + this.sObjectno+"')";
			
			try{
				rs = transaction.getASResultSet(sql);
				// Only the first matching row is used, even if several customers match the serial
				// number.
				if(rs.next()){
					for(Object key : sMatchedColumnHashMap.keySet().toArray())
					{
						String keyValue = rs.getString(key.toString());
						if(keyValue == null)
						{
							keyValue = "";
						}
						// Null column values become "", so readyColumnData treats them as present
						// but empty rather than skipping them.
						sMatchedColumnHashMap.put(key.toString(), keyValue);
					}

					// WORKZIP and FAMILYZIP are replaced by the city names found for them. The
					// region placeholders are later filled with these names, not with raw zip
					// codes.
					sMatchedColumnHashMap.put("WORKZIP", transferZip2City(transaction, sMatchedColumnHashMap.get("WORKZIP")));
					sMatchedColumnHashMap.put("FAMILYZIP", transferZip2City(transaction, sMatchedColumnHashMap.get("FAMILYZIP")));
				}
			}catch (Exception e) {
				e.printStackTrace();
				// Any read failure is rethrown with a message naming the person type, so
				// construction stops.
				throw new Exception("获取借款人数据失败");
			}finally{
				if(rs != null){
					rs.getStatement().close();
				}
			}
			
			//配偶信息
			sql = "Select "+columnclause+" from ind_Info ii where ii.customerid in (select cr.relativeid from customer_relative  cr where cr.relationship ='0301' "
							+ "and cr.customerid in (select ba.customerid from business_apply ba where ba.serialno = '" + sObjectno+"'))";
			try{
				rs = transaction.getASResultSet(sql);
				// Spouse is the relative with relationship '0301'. Only the first row is taken,
				// and with no spouse the map stays empty.
				if(rs.next()){
					for(Object key : sMatchedColumnHashMap.keySet().toArray())
					{
						String keyValue = rs.getString(key.toString());
						if(keyValue == null)
						{
							keyValue = "";
						}
						sMatchedColumnCoupleMap.put(key.toString(), keyValue);
					}

					sMatchedColumnCoupleMap.put("WORKZIP", transferZip2City(transaction, sMatchedColumnCoupleMap.get("WORKZIP")));
					sMatchedColumnCoupleMap.put("FAMILYZIP", transferZip2City(transaction, sMatchedColumnCoupleMap.get("FAMILYZIP")));
				}
			}catch (Exception e) {
				e.printStackTrace();
				throw new Exception("获取配偶数据失败");
			}finally{
				if(rs != null){
					rs.getStatement().close();
				}
			}
			
			//共贷信息
			sql = "Select "+columnclause+" from ind_Info ii where ii.customerid "
						+ "in (select bap.applicantid from business_applicant bap where bap.applicanttype = '020'"
								+ " and bap.objecttype ='CBCreditApply' and bap.objectno ='" + this.sObjectno+"')";
			try{
				rs = transaction.getASResultSet(sql);
				// Each co-borrower (applicant type '020') gets its own map, because an application
				// can have several.
				while(rs.next()){
					//构造一个map
					HashMap oneMap = new HashMap();
					for(Object key : sMatchedColumnHashMap.keySet().toArray())
					{
						String keyValue = rs.getString(key.toString());
						if(keyValue == null)
						{
							keyValue = "";
						}
						oneMap.put(key.toString(), keyValue);
					}
					oneMap.put("WORKZIP", transferZip2City(transaction, (String)oneMap.get("WORKZIP")));
					oneMap.put("FAMILYZIP", transferZip2City(transaction, (String)oneMap.get("FAMILYZIP")));
					
					this.sMatchedColumnSharederList.add(oneMap);
				}
			}catch (Exception e) {
				e.printStackTrace();
				throw new Exception("获取共同借款人数据失败");
			}finally{
				if(rs != null){
					rs.getStatement().close();
				}
			}
			
			//保证人信息
			sql = "Select "+columnclause+" from ind_Info ii where ii.customerid "
						+ "in (select bap.applicantid from business_applicant bap where bap.applicanttype = '030'"
								+ " and bap.objecttype ='CBCreditApply' and bap.objectno ='" + this.sObjectno+"')";
			try{
				rs = transaction.getASResultSet(sql);
				// Guarantors (applicant type '030') are collected the same way as co-borrowers,
				// one map per row.
				while(rs.next()){
					//构造一个map
					HashMap oneMap = new HashMap();
					for(Object key : sMatchedColumnHashMap.keySet().toArray())
					{
						String keyValue = rs.getString(key.toString());
						if(keyValue == null)
						{
							keyValue = "";
						}
						oneMap.put(key.toString(), keyValue);
					}
					oneMap.put("WORKZIP", transferZip2City(transaction, (String)oneMap.get("WORKZIP")));
					oneMap.put("FAMILYZIP", transferZip2City(transaction, (String)oneMap.get("FAMILYZIP")));
					
					this.sMatchedColumnTrustList.add(oneMap);
				}
			}catch (Exception e) {
				e.printStackTrace();
				throw new Exception("获取保证人数据失败");
			}finally{
				if(rs != null){
					rs.getStatement().close();
				}
			}
		}
		
	}

	/**
	 * 邮编转城市，邮编经过处理后，作为检测信息项
	 * @param transaction
	 * @param familyzip 邮编
	 * @return 城市名称，未找到时为空串
	 */
	private String transferZip2City(Transaction transaction, String familyzip) {
		// The code_library entry whose itemno is a prefix of the zip is chosen, e.g. zip "200030"
		// matches an itemno of "2000". When nothing is found the result is "". If the query
		// throws, the original zip is returned unchanged.
		try {
			familyzip = transaction.getString("Select itemname from code_library where codeno ='ZipCode' and isinuse ='1' "
														+ "and '"+escapeSql(familyzip)+"' like itemno||'%'");
			if(familyzip == null){
				familyzip = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return familyzip;
	}

	/**
	 * 将文本转为SQL字符串字面量内容（单引号加倍）
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value) {
		// Doubles single quotes so the value can sit inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil. Null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 调用反欺诈检测模块检测逻辑如下：
	 * 1、获取规则：按规则开始进行检测；
	 * 2、规则使用sql查询并记录信息
	 * 3、按检测相关性（共同、配偶、保证人、无关）记录检测结果到检测表
	 * 4、返回检测结果条数
	 */
	@Override
	public Object run(Transaction transaction, Transaction middleTransaction) throws Exception {
		// Returns the number of result rows inserted as an Integer on success. On a handled
		// failure it returns a "failure:" String, so callers must check the type.
		ASResultSet rs = null;//存储检测规则sql查询结果
		String taskSerialNo = "";//检测批次号
		String sql = "";//临时sql
		ArrayList sqlList = new ArrayList();//存储所有检测sql
		ArrayList sqlmatchedResults = new ArrayList();//存储所有用规则sql查出来的匹配结果数据
		ArrayList matchedCoupleType = new ArrayList();//存储所有用规则sql查出来的关联关系，如：配偶、无关、保证人等
		ArrayList attributeList = new ArrayList();//备用字段
		int checkCount = 0;//检测结果篇数
		
		//check datasource
		if(middleTransaction == null){
			// The rule queries run on this second data source, while all writes go to transaction.
			throw new Exception("failure:数据源SqlcaRPT为空.");
		}
		
		Object[] sqlArray = null;//存储所有检测sql
		Object[] matchedCoupleArray = null;//存储所有用规则sql查出来的关联关系，如：配偶、无关、保证人等
		Object[] matchedResultArray = null;//存储所有用规则sql查出来的匹配结果数据
		Object[] attributeArray = null;//备用字段
		
		//step1:创建检测批次记录，记录开始时间
		System.out.println("-----3.检测开始--------"+System.currentTimeMillis());
		
		//汇报开始状态
		try{
			//创建检测批次
			taskSerialNo = DBFunction.getSerialNo("ANTIFRAUD_TASK",
					"SERIALNO", "yyyyMMdd", "000000",new Date(),"RL",transaction.conn);
			sql = "INSERT INTO ANTIFRAUD_TASK"
					+ "(SERIALNO,OBJECTNO,OBJECTTYPE,"
					+ "TASKSTARTTIME,TASKENDTIME,UPDATEUSERTD,"
					+ "UPDATETIME,STATUS,CHECKTYPE)"
					+ " VALUES "
					+ "('"+taskSerialNo+"','"+this.sObjectno+"','"+this.sObjectType+"',"
					+ "'"+StringFunction.getToday()+" "+StringFunction.getNow()+"'"
					+ ",'','"+this.sUserID+"',"
					+ "'"+StringFunction.getToday()+" "+StringFunction.getNow()+"'"
					+ ",'"+this.sCheckType+"','"+this.sCheckType+"')";
			
			// The task row is committed on its own, so a later rollback does not remove it.
			// recordErrorInfo can then mark it as failed.
			transaction.executeSQL(sql);
			transaction.conn.commit();
			// From here on, all inserts, deletes and updates stay uncommitted until the commit at
			// the end, or are rolled back together in the catch blocks.
			transaction.conn.setAutoCommit(false);
			//step2:获取规则，准备SQL
			try {
				sql = "Select DOWHERECLAUSE,DOCOLUMNSCLAUSE,DOFROMCLAUSE,MATCHEDRESULT,ATTRIBUTE1,ATTRIBUTE2 from "
						+ "ANTIFRAUD_MODEL_LIBRARY where MODELNO ='1000' and isused ='1'";
				
				rs = transaction.getASResultSet(sql);
				while(rs.next()){	
					String whereclause = DataConvert.toString(rs.getString("DOWHERECLAUSE"));
					String columnsclause = DataConvert.toString(rs.getString("DOCOLUMNSCLAUSE"));
					String FromClause = DataConvert.toString(rs.getString("DOFROMCLAUSE"));
					String matchedResult = DataConvert.toString(rs.getString("MATCHEDRESULT"));
					String attribute = DataConvert.toString(rs.getString("ATTRIBUTE1"));
					String attribute2 = DataConvert.toString(rs.getString("ATTRIBUTE2"));
					
					sql = "Select "+columnsclause+" from "+FromClause+" where "+whereclause;
					//通过哈希表替换参数
					readyColumnData(transaction,this.sMatchedColumnHashMap,sql,matchedResult,sqlList,sqlmatchedResults,matchedCoupleType,attribute, attributeList, attribute2);
					// An empty spouse map substitutes nothing, so the rule is queued for the
					// spouse only if its SQL holds no quoted placeholder.
					readyColumnData(transaction,this.sMatchedColumnCoupleMap,sql,matchedResult,sqlList,sqlmatchedResults,matchedCoupleType,attribute, attributeList, attribute2);
					
					for(Object sharedHashMap : this.sMatchedColumnSharederList.toArray()){
						readyColumnData(transaction,(HashMap)sharedHashMap,sql,matchedResult, sqlList,sqlmatchedResults,matchedCoupleType,attribute, attributeList, attribute2);
					}
					for(Object trustHashMap : this.sMatchedColumnTrustList.toArray()){
						readyColumnData(transaction,(HashMap)trustHashMap,sql,matchedResult,sqlList,sqlmatchedResults,matchedCoupleType,attribute, attributeList, attribute2);
					}
					
				}//while(rs.next())
			} catch (SQLException e) {
				throw new Exception(e);
			}catch (Exception e) {
				throw new Exception(e);
			}finally{
				if(rs != null && rs.getStatement() != null){
					rs.getStatement().close();
				}
			}
			
			//step3:在AntiFraud库中获取检测SQL，并使用中间库执行
			//遍历SQL，直到为空
			ASResultSet tmpRS = null;//MIDDLE库
			// Each queued SQL, one per rule and person, is run on the middle database, and each
			// returned row becomes one pending insert.
			System.out.println("-----3.2 .检测大表查询交互SQL开始--------"+System.currentTimeMillis());
			ArrayList allInsertColumnsSql = new ArrayList();//存放待执行的Insert语句
			// i indexes the parallel arrays built from the four lists, so each SQL is paired with
			// its own result template, match type and attribute.
			int i = 0;
			sqlArray = sqlList.toArray();
			matchedResultArray = sqlmatchedResults.toArray();
			matchedCoupleArray = matchedCoupleType.toArray();
			attributeArray = attributeList.toArray();
			for(Object sqlObj : sqlArray)
			{
				System.out.println(sqlObj.toString());
				if(sqlObj != null){
					try {
						tmpRS = middleTransaction.getASResultSet(sqlObj.toString());
						ResultSetMetaData rsm = tmpRS.getMetaData();
						// The template is restored for every row, because the name replacements
						// below overwrite matchedResultArray[i] with the current row's values.
						Object originalMatchedResult = matchedResultArray[i];
						while(tmpRS.next()){
							String insertColumnsClause = "";
							String insertValuesClause = "";
							matchedResultArray[i] = originalMatchedResult;
							
							//将检测记录的各字段及客户姓名等填入匹配结果
							for(int key = 1;key <= rsm.getColumnCount();key++)
							{
								insertColumnsClause += (","+rsm.getColumnName(key) );
								// Every column the rule query returns is copied into the insert
								// under its own name, so rule columns must exist in
								// ANTIFRAUD_INFO.
								insertValuesClause += (",'"+escapeSql(tmpRS.getString(rsm.getColumnName(key))) +"'" );
								
								// The text chinese_name in the template is replaced by the quoted
								// value of a name column, matched in either case. The PHONE_OWNER
								// block below does the same from a CHINESE_NAME or PHONE_OWNER
								// column.
								if(matchedResultArray[i].toString().indexOf("chinese_name")>-1
										&& (rsm.getColumnName(key).indexOf("chinese_name")>-1
											|| rsm.getColumnName(key).indexOf("CHINESE_NAME")>-1))
								{
									matchedResultArray[i] = matchedResultArray[i].toString().replaceAll("chinese_name","'"+ escapeSql(tmpRS.getString(rsm.getColumnName(key)))+"'");
								}
								if(matchedResultArray[i].toString().indexOf("PHONE_OWNER")>-1
										&& (rsm.getColumnName(key).indexOf("CHINESE_NAME")>-1
											|| rsm.getColumnName(key).indexOf("PHONE_OWNER")>-1))
								{
									matchedResultArray[i] = matchedResultArray[i].toString().replaceAll("PHONE_OWNER","'"+ escapeSql(tmpRS.getString(rsm.getColumnName(key)))+"'");
								}
								
							}
							
							//获取符合同一个检测规则的检测信息项值
							String tmpColumsValue = "";
							String tmpValuesClause = "";
							
							// A template such as "A@@B" is split, storing "A" as AFCHECKVALUE and
							// "B" as INFOITEMVALUE. Without "@@", the whole template goes to
							// AFCHECKVALUE.
							if(matchedResultArray[i].toString().indexOf("@@")>-1)
							{
								tmpColumsValue = "INFOITEMVALUE"+",RELATASKNO"+",AFCHECKTYPE"+",ATTRIBUTE1"+",AFCHECKVALUE";
								String[] tmp = matchedResultArray[i].toString().split("@@");
								tmpValuesClause = "'"+tmp[1]+"','"+taskSerialNo+"','"+matchedCoupleArray[i]+"','"+attributeArray[i]+"','"+tmp[0]+"'";
							}else
							{
								tmpColumsValue = "RELATASKNO"+",AFCHECKTYPE"+",ATTRIBUTE1"+",AFCHECKVALUE";
								tmpValuesClause = "'"+taskSerialNo+"','"+matchedCoupleArray[i]+"','"+attributeArray[i]+"','"+matchedResultArray[i]+"'";
							}
							// A new serial number is drawn for each result row. An empty serial
							// gives "", which is not queued.
							sql = prepareAFInsertStatement(tmpColumsValue+insertColumnsClause,tmpValuesClause+insertValuesClause,transaction);
							
							if(sql != null && !"".equals(sql)){
								allInsertColumnsSql.add(sql);
							}
						}
					} catch (SQLException e) {
						e.printStackTrace();
						throw new Exception(e);
					}finally{
						if(tmpRS != null && tmpRS.getStatement() != null){
							tmpRS.getStatement().close();
						}
					}
				}
				// i advances for every entry, null or not, so the parallel arrays stay aligned.
				i++;
			}
			//记录所有检测结果
			System.out.println("-----3.3 .检测结果保存Insert开始--------"+System.currentTimeMillis());
			for(Object sqlObj : allInsertColumnsSql.toArray()){
				if(!"".equals(sqlObj.toString())){
					transaction.executeSQL(sqlObj.toString());
				}
			}
			// The count is the number of insert statements queued, one per matched row across all
			// rules and persons.
			checkCount = allInsertColumnsSql.size();
			//检测完成之后，若流程审批通过，则提示已通过，检测结果不做保存。
			
			sql = "select COUNT(1) from flow_task ft where ft.objectno = '"+sObjectno+"' and ft.objecttype ='"+sObjectType+"' AND ft.Phaseno = '1000'";
			String tmpPass = transaction.getString(sql);
			// If the application already has a flow task in phase 1000, the exception below rolls
			// back this run's results. The task is then marked as an error, and run returns a
			// failure string instead of the count.
			if(tmpPass != null && !"".equals(tmpPass) && Integer.parseInt(tmpPass)>0){
				System.out.println("-----4.检测结束,但审批已经通过--------"+System.currentTimeMillis());
				throw new Exception("该笔申请已经审批通过。");
			}
			//记录检测结果到检测表
			sql = "DELETE FROM  ANTIFRAUD_INFO WHERE OBJECTNO = '"+sObjectno+"' AND OBJECTTYPE = '"+sObjectType+"' and RELATASKNO <>'"+taskSerialNo+"'";
			transaction.executeSQL(sql);
			
			// Earlier tasks for the same object are set to status 99, and the current task keeps
			// its own status.
			sql = "UPDATE  ANTIFRAUD_TASK SET STATUS ='99' WHERE OBJECTNO = '"+sObjectno+"' AND OBJECTTYPE = '"+sObjectType+"' and SERIALNO <>'"+taskSerialNo+"'";
			transaction.executeSQL(sql);
			
			//step4:记录检测结束的批次状态,并记录结束日期
			sql = "UPDATE ANTIFRAUD_TASK SET TASKENDTIME = '"+StringFunction.getToday()+" "+StringFunction.getNow()+"',"
					+ "RESULTCOUNT = '"+checkCount+"'"
					+ " WHERE SERIALNO = '"+taskSerialNo+"'";
			
			transaction.executeSQL(sql);
			transaction.conn.commit();
		} catch (SQLException e) {
			// The rollback undoes only the work after the commit at the start, so the task row
			// survives and is marked failed below.
			transaction.conn.rollback();
			e.printStackTrace();
			String sMessage = e.getMessage();
			try
			{
				if(sMessage != null && sMessage.length() > 150)
				{
					// The message is cut to 149 characters when it is longer than 150, before it
					// is stored in ERRORINFO.
					sMessage = sMessage.substring(0, 149); 
				}
				recordErrorInfo(transaction, "检测SQL中断出错"+sMessage, taskSerialNo);
			}catch (Exception e2)
			{
				e2.printStackTrace();
				throw new Exception("failure:检测过程SQL失败；且记录错误信息出错");
			}
			// A failure that is recorded is returned as text, not thrown. An exception is thrown
			// only when recording the failure also fails.
			return "failure:"+e.getMessage();
		}catch (Exception e) {
			transaction.conn.rollback();
			e.printStackTrace();
			String sMessage = e.getMessage();
			try
			{
				if(sMessage != null && sMessage.length() > 150)
				{
					sMessage = sMessage.substring(0, 149); 
				}
				recordErrorInfo(transaction, "检测中断出错"+sMessage, taskSerialNo);
			}catch (Exception e2)
			{
				e2.printStackTrace();
				throw new Exception("failure:检测过程失败；且记录错误信息出错");
			}
			return "failure:"+e.getMessage();
		}
		
		System.out.println("-----4.检测结束--------"+System.currentTimeMillis());
		return checkCount;
		
	}

	/**
	 * 记录错误信息
	 * @param transaction
	 * @param sErrorInfo 错误信息
	 * @param taskSerialNo 检测批次号
	 * @throws Exception 
	 */
	private void recordErrorInfo(Transaction transaction, String sErrorInfo, String taskSerialNo) throws Exception {
		
		// Sets status '3', the error text and the end time on the task row. It commits right away
		// so the failure stays recorded after the caller's rollback.
		String sql = "UPDATE ANTIFRAUD_TASK SET STATUS = '3',"
				+ "ERRORINFO ='"+escapeSql(sErrorInfo)+"',"
				+ "TASKENDTIME = '"+StringFunction.getToday()+" "+StringFunction.getNow()+"'"
				+ " WHERE SERIALNO ='"+taskSerialNo+"'";
		
		transaction.executeSQL(sql);
		transaction.conn.commit();
	}

	/**
	 * 准备数据，用于替换SQL中的特殊部分
	 * 包括对人员姓名、区域编号、邮编、电话号码等信息的SQL分隔
	 * @param sqlHashMap 用于存储参数的哈希表,如申请人信息、配偶信息、共借人信息等
	 * @param sql 检测规则查询SQL
	 * @throws Exception 
	 */
	private void readyColumnData(Transaction transaction, HashMap<String, String> sqlHashMap ,String sql,
				String InfoItemValue, ArrayList<String> sqlList,ArrayList<String> InfoItemValueList, 
				ArrayList<String> matchedCoupleTypeList, String matchedCoupleType,
				ArrayList<String> attributeList, String attribute) throws Exception {
		// Returns nothing; it adds the filled SQL and its result template to the lists only when
		// no quoted placeholder is left. Placeholders are replaced with "#" plus the map key
		// exactly as stored, so their case must match the key.
		try{
			//遍历哈希表构造查询SQL，直至所有符合条件都构造完毕
			for(Object key : sqlHashMap.keySet().toArray()){
				if(key.toString() != null){
					//key为信息项字段名
					String value = escapeSql((sqlHashMap.get(key.toString())));
					
					// Null values are skipped, which leaves their placeholders in place. Maps from
					// readyIndInfo hold "" rather than null.
					if(value !=null){
						//替换家庭地区占位符，无值时用通配符
						if("FAMILYZIP".equalsIgnoreCase(key.toString())
								&& sql.indexOf("#FAREGIONCODE")>-1)
						{
							// An empty city becomes "%", so a LIKE condition on the region matches
							// any region instead of dropping the rule.
							if(!"".equals(value)){
								sql = sql.replaceAll("#FAREGIONCODE", value);
							}else
							{
								sql = sql.replaceAll("#FAREGIONCODE", "%");
							}
						}
						
						if("WORKZIP".equalsIgnoreCase(key.toString()))
						{
							if(sql.indexOf("#WCREGIONCODE")>-1)
							{
								if(!"".equals(value)){
									sql = sql.replaceAll("#WCREGIONCODE", value);
								}else
								{
									sql = sql.replaceAll("#WCREGIONCODE", "%");
								}
							}
							if(sql.indexOf("#WAREGIONCODE")>-1)
							{
								if(!"".equals(value)){
									sql = sql.replaceAll("#WAREGIONCODE", value);
								}else
								{
									sql = sql.replaceAll("#WAREGIONCODE", "%");
								}
							}
						}
								
						if("WORKCORP".equalsIgnoreCase(key.toString())
								&& !"".equals(value)){
							// An empty employer leaves these placeholders unfilled, so any rule
							// that quotes them is dropped for this person.
							sql = sql.replaceAll("#WORKNAMEMATCHEDKEY", value)
									.replaceAll("#WORKCORP", value);
							InfoItemValue = InfoItemValue.replaceAll("#"+key.toString(), value);
						}
						
						if("FAMILYADD".equalsIgnoreCase(key.toString()) 
								&& !"".equals(value)){
							sql = sql.replaceAll("#FAMIADDMATCHEDKEY", value).replaceAll("#FAMILYADD", value)
							.replaceAll("#FAMIADDNUMKEY", formatNumColumn(value).replaceAll("\\$","\\\\\\$"));
							InfoItemValue = InfoItemValue.replaceAll("#"+key.toString(), value);
						}
						
						if("WORKADD".equalsIgnoreCase(key.toString()) 
								&& !"".equals(value)){
							sql = sql.replaceAll("#WORADDMATCHEDKEY", value).replaceAll("#WORKADD", value)
								.replaceAll("#WORADDNUMKEY", formatNumColumn(value).replaceAll("\\$",  "\\\\\\$"));
							InfoItemValue = InfoItemValue.replaceAll("#"+key.toString(), value);
						}
						//姓名、手机、家庭电话、单位电话
						if("FULLNAME".equalsIgnoreCase(key.toString())
								|| "MOBILETELEPHONE".equalsIgnoreCase(key.toString())
								|| ("FAMILYTEL".equalsIgnoreCase(key.toString()))
								|| ("WORKTEL".equalsIgnoreCase(key.toString()))){
							if(!"".equals(value)){
								sql = sql.replaceAll("#"+key.toString(), value);
								InfoItemValue = InfoItemValue.replaceAll("#"+key.toString(), value);
							}else if("FULLNAME".equalsIgnoreCase(key.toString())){
								// A person without a name stops the whole run, not just this rule.
								throw new Exception("人员姓名为空");
							}
						}
						//单位地区、住宅地区
						if("HOUSEAREA".equalsIgnoreCase(key.toString())
								|| "CORPAREA".equalsIgnoreCase(key.toString())){
							if("".equals(value)){
								// An empty area matches any area through "%", unlike the address
								// keys, where an empty value leaves the rule unfilled.
								sql = sql.replaceAll("#"+key.toString(), "%");
								InfoItemValue = InfoItemValue.replaceAll("#"+key.toString(), "%");
							}else{
								sql = sql.replaceAll("#"+key.toString(), value);
								InfoItemValue = InfoItemValue.replaceAll("#"+key.toString(), value);
							}
						}
						//准备证件号
						if("CERTID".equalsIgnoreCase(key.toString())){
							if("".equals(value)){
								// A missing ID number stops the whole run, like a missing name.
								throw new Exception("人员证件号为空");
							}
							// Both the query and the stored template get the bracketed form of the
							// ID.
							sql = sql.replaceAll("#"+key.toString(), formatCertID(value));
							InfoItemValue = InfoItemValue.replaceAll("#"+key.toString(), formatCertID(value));
						}
						
					}
				}
			}
			//防止死查询,不包含未替换的占位符才进行检测
			if(sql.indexOf("'#")>-1){
				
			}else{
				// A leftover "'#" means a quoted placeholder had no value. Such a query is not
				// run, for example where name = '#FULLNAME' with no FULLNAME key.
				sqlList.add(sql);	
				InfoItemValueList.add(InfoItemValue);
				matchedCoupleTypeList.add(matchedCoupleType);
				attributeList.add(attribute);
			}

		}catch (IndexOutOfBoundsException e) {
			throw new Exception(e);
		}catch (Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * 准备插入到检测结果表的数据字符串
	 * @param insertColumns
	 * @param insertParams
	 * @param transaction
	 * @return
	 * @throws Exception 
	 */
	public String prepareAFInsertStatement(String insertColumns,
			String insertParams, Transaction transaction) throws Exception {
		String serialno="";
		try
		{
			// Each call draws a new ANTIFRAUD_INFO serial number through the main connection.
			serialno = DBFunction.getSerialNo("ANTIFRAUD_INFO",
					"SERIALNO", "yyyyMMdd", "000000",new Date(),"RL",transaction.conn);
			
		}catch (Exception e) {
			throw new Exception(e);
		}
		
		if(serialno != null && !"".equals(serialno))
		{
			// The fixed columns come first and match the fixed values below position by position.
			// insertColumns and insertParams must likewise pair up in count and order.
			String sInsertSQL = "insert into ANTIFRAUD_INFO(SERIALNO,"
					+ "STATUS,"
					+ "OBJECTNO,"
					+ "OBJECTTYPE,"
					+ "UPDATETIME,"
					+ "UPDATEUSERID,"
					+ insertColumns+""
					+ ") values ("
					+ "'"+serialno+"',"
					+ "'"+this.sCheckType+"',"
					+ "'"+this.sObjectno+"',"
					+ "'"+this.sObjectType+"',"
					+ "'"+StringFunction.getToday()+" "+StringFunction.getNow()+"',"
					+ "'"+this.sUserID+"',"
					+ insertParams+") ";
			return sInsertSQL;
		}
		else
		{
			return "";
		}
	}

	/**
	 * 格式化数字栏位：提取其中的数字，连续数字段之间以及首尾用$分隔
	 * @param numColumn
	 * @return
	 * @throws Exception 
	 */
	public String formatNumColumn(String numColumn) throws Exception {
		// Traced for "Room 12-3B": the digits 1 and 2 are appended; at 3 the previous character
		// was not a digit and digits already exist, so "$" is added first. The result is "$12$3$".
		// "No.5" gives "$5$", and a value with no digits gives "$".
		ArrayList NumList = new ArrayList();
		char[] numColumnChar = numColumn.toCharArray();
		
		char charAscii;
		int charState = 0;//0:尚无字符；1:前一个字符是数字；2:前一个字符非数字
		NumList.add('$');
		try{
			for(char c : numColumnChar){
				charAscii = c;
				if(charAscii > 47 && charAscii < 58){
					
					//前一位非数字且之前已有数字，则先加入分隔符
					if(charState == 2 && (NumList.size()!= 1 || (!NumList.get(0).equals('$')))){
						NumList.add('$');
					}
					NumList.add(c);
					charState = 1;
				}else{
					charState = 2;
				}
			}
			if(NumList.size()!= 1 || (!NumList.get(0).equals('$'))){
				NumList.add('$');
			}
			
			StringBuffer result = new StringBuffer();
			for(Object obj : NumList.toArray()){
				
				result.append(obj.toString());
			}
			
			return result.toString();
		}catch (IndexOutOfBoundsException e) {
			throw new Exception(e);
		}catch (NullPointerException e){
			throw new Exception(e);
		}catch (Exception e) {
			throw new Exception(e);
		}
	}
	
	/**
	 * Traced: "A123(4)" becomes "A123[4]", and "A123(4）" also ends with "]". A null ID gives "".
	 */
	public String formatCertID(String certid){
		if(certid!=null){
			//将中英文右括号替换为']'，左括号替换为'['
			String certid2 = certid.replace('）', ']');
			String certid3 = certid2.replace(')',']');
			String certid4 = certid3.replace('(', '[');
			return certid4;
		}else{
			return "";
		}
	}

	/**
	 * @return the sMatchedColumnHashMap
	 */
	public HashMap<String, String> getsMatchedColumnHashMap() {
		// Returns the live map, so changes made by the caller affect the values run substitutes.
		return sMatchedColumnHashMap;
	}

	/**
	 * @return the sMatchedColumnArray
	 */
	public ArrayList<String> getsMatchedColumnArray() {
		// Holds one space-stripped matchedcolumn string per active rule row read at construction,
		// duplicates included.
		return sMatchedColumnArray;
	}

}
