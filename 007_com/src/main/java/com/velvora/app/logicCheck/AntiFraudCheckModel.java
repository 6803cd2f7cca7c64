/*
 * Runs an anti-fraud check on one business application. The constructor reads the column lists of
 * the active model rows numbered 1000 and loads those columns from ind_info for the main borrower,
 * the spouse, each co-borrower and each guarantor. Each person's zip codes are turned into place
 * names, and the values are kept in maps that run later reads. run commits a task row, fills each
 * model row's query template with every person's values through readyColumnData, and runs the
 * filled queries on a second data source. It then inserts one ANTIFRAUD_INFO row per returned
 * record through prepareAFInsertStatement and closes the task, or rolls back and records the error
 * through recordErrorInfo.
 */
package com.velvora.app.logicCheck;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Every field is filled during construction, so run works only on an instance whose constructor
 * finished; one instance holds the data of a single application.
 */
public class AntiFraudCheckModel implements IAntiFraudCheckModel
{
	/**
	 * 业务流水主键
	 */
	private String sObjectno = "";

	/**
	 * 业务流水类型
	 */
	private String sObjectType = "";

	/**
	 * 用户ID
	 */
	private String sUserID = "";

	/**
	 * 反欺诈检测类型
	 */
	private String sCheckType = "0";

	/**
	 * 拼接字段集合
	 */
	private ArrayList<String> sMatchedColumnArray = new ArrayList<String>();
	
	/**
	 * 配置的样本字段哈希表
	 */
	private HashMap<String, String> sMatchedColumnHashMap = new HashMap<String, String>();

	/**
	 * 配置的夫妻样本字段哈希表
	 */
	private HashMap<String, String> sMatchedColumnCoupleMap = new HashMap<String, String>();

	/**
	 * 配置的共同借款人哈希表集合
	 */
	private ArrayList<Object> sMatchedColumnSharederList = new ArrayList<Object>();

	/**
	 * 配置的保证人哈希表集合
	 */
	private ArrayList<Object> sMatchedColumnTrustList = new ArrayList<Object>();

	
	/**
	 * 构造函数
	 * @param Sqlca:数据源
	 * @param sObjectno:申请业务流水
	 * @param sObjectType:业务流水类型
	 * @param sUserID:用户ID
	 * @param sCheckType:反欺诈检测类型
	 * 
	 * @throws Exception
	 */
	public AntiFraudCheckModel(Transaction Sqlca,String sObjectno, String sObjectType, String sUserID,String sCheckType) throws Exception
	{
		// 初始化参数配置
		initMatchedArgs(Sqlca, sObjectno, sObjectType, sUserID, sCheckType);
	}


	/**
	 * 初始化配置的不同主键类型的字段
	 * @param Sqlca:数据源
	 * @param sObjectno:申请业务流水
	 * @param sObjectType:业务流水类型
	 * @param sUserID:用户ID
	 * @param sCheckType:反欺诈检测类型
	 * 
	 * @throws Exception
	 */
	private void initMatchedArgs(Transaction Sqlca,String sObjectno, String sObjectType,String sUserID,String sCheckType) throws Exception
	{
		// All inputs except the user ID are required; a null data source, or a null or empty
		// object number, object type or check type, stops construction before any query runs.
		if(Sqlca == null || sObjectno == null || "".equals(sObjectno) || sObjectType == null || "".equals(sObjectType)||sCheckType == null || "".equals(sCheckType))
		{
			throw new Exception("Input valiable is null or blank string.");
		}

		// 把传进来的值赋值到类属性中
		this.sObjectno = sObjectno;
		this.sObjectType = sObjectType;
		this.sUserID = sUserID;
		this.sCheckType = sCheckType;
		
		// 当业务流水类型为“null”时，选择默认的业务流水类型 CBCreditApply
		if("null".equalsIgnoreCase(this.sObjectType))
		{
			// The text "null", in any letter case, is replaced by CBCreditApply, the same object
			// type the applicant queries in readyIndInfo filter on.
			this.sObjectType = "CBCreditApply";
		}

		// 非手工检测时，检测人员为:AUTOFRAUDER
		if(!"1".equals(this.sCheckType))
		{
			// Only check type "1" keeps the caller's user ID; every other check type records the
			// fixed user AUTOFRAUDER on the task and result rows.
			this.sUserID = "AUTOFRAUDER";
		}
		
		ASResultSet rs = null;
		String sSql = "";
		String sMatchedColumn = "";
		String[] sMatchedColumnSplitArray = null;
		// 取MatchedColumn
		System.out.println("-----1.从规则配置表中，获取信息字段--------"+System.currentTimeMillis());

		// Collects each distinct configured column once, each with a leading comma; rows
		// "FULLNAME, CERTID" and "CERTID,WORKZIP" give ",FULLNAME,CERTID,WORKZIP", and the first
		// comma is cut off after the loop.
		String columnclause = "";
		sSql = "Select matchedcolumn from ANTIFRAUD_MODEL_LIBRARY where MODELNO ='1000' and isused ='1'";

		try
		{
			rs = Sqlca.getASResultSet(sSql);
			while (rs.next()) {
				sMatchedColumn = DataConvert.toString(rs.getString("matchedcolumn"));
				// Spaces are removed so that "FULLNAME, CERTID" splits into keys that match the
				// result column names read later.
				sMatchedColumn = sMatchedColumn.replaceAll(" ", "");
				sMatchedColumnArray.add(sMatchedColumn);
				
				// 拆分样本条件字段，将key值存入哈希表中，value值预设为null
				sMatchedColumnSplitArray = sMatchedColumn.split(",");
				for(int i =0; i<sMatchedColumnSplitArray.length; i++)
				{
					if(!"".equals(sMatchedColumnSplitArray[i]))
					{
						// A key already seen in an earlier row is skipped, so no column is
						// selected twice and the map holds one null placeholder per column.
						if(!this.sMatchedColumnHashMap.containsKey(sMatchedColumnSplitArray[i]))
						{
							this.sMatchedColumnHashMap.put(sMatchedColumnSplitArray[i], null);
							columnclause +="," + sMatchedColumnSplitArray[i];
						}
					}
				}
			}
			// When no usable column name was found, columnclause is empty and substring(1) throws;
			// the catch only prints the error, columnclause stays empty and readyIndInfo then
			// loads no person data.
			columnclause = columnclause.substring(1);
		}
		catch (Exception e)
		{
			// Errors while reading the configuration are printed and not rethrown, so construction
			// goes on with whatever columns were collected.
			e.printStackTrace();
		}
		finally
		{
			if(rs != null)
			{
				rs.getStatement().close();
			}
		}
		
		// 准备样本数据
		System.out.println("-----2.准备个人信息数据--------"+System.currentTimeMillis());
		// Must run after the loop above, because it reads its values by the keys just placed in
		// sMatchedColumnHashMap.
		readyIndInfo(columnclause, Sqlca);
	}
	

	/**
	 * 准备样本数据
	 * @param columnclause 信息字段
	 * @param Sqlca
	 * @throws Exception
	 */
	private void readyIndInfo(String columnclause, Transaction Sqlca) throws Exception
	{

		ASResultSet rs = null;

		System.out.println("-----------columnclause-------"+columnclause);

		// 统计共同借款人数
		Sqlca.getString("select count(bap.applicantid) from business_applicant bap where bap.applicanttype = '020' and bap.objecttype ='CBCreditApply' and bap.objectno ='"+sqlText(sObjectno)+"'");

		// 统计保证人数
		Sqlca.getString("select count(bap.applicantid) from business_applicant bap where bap.applicanttype = '030' and bap.objecttype ='CBCreditApply' and bap.objectno ='"+sqlText(sObjectno)+"'");

		// 存拼接字段时，准备样本数据
		if(!"".equals(columnclause))
		{
			// 申请人准备数据（主借款人数据）
			String sSql = "Select "+ columnclause + " from ind_info ii where ii.customerid in (select ba.customerid from business_apply ba where ba.serialno = '"+ sqlText(sObjectno) + "')";

			try
			{
				rs = Sqlca.getASResultSet(sSql);
				// Only the first ind_info row of the main borrower is read; if none exists, the
				// map keeps its null values and readyColumnData skips every key.
				if(rs.next())
				{
					String inditemvalue = "";
					for (Object key : this.sMatchedColumnHashMap.keySet().toArray()) {
						// 取ResultSet语句查询出来的每一条数据
						inditemvalue = rs.getString(key.toString());
						// A null column value becomes "", which readyColumnData treats as missing
						// data rather than skipping the key.
						inditemvalue = inditemvalue == null? "" :inditemvalue;
						this.sMatchedColumnHashMap.put(key.toString(), inditemvalue);
					}
					// 工作单位邮编与家庭单位邮编，把邮编对应为汉字->用于模糊查询
					this.sMatchedColumnHashMap.put("WORKZIP", transferZip2City(Sqlca, this.sMatchedColumnHashMap.get("WORKZIP")));
					this.sMatchedColumnHashMap.put("FAMILYZIP", transferZip2City(Sqlca, this.sMatchedColumnHashMap.get("FAMILYZIP")));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Unlike the configuration step, a failure here is rethrown with a fixed message
				// and stops construction.
				throw new Exception("获取借款人数据失败");
			}
			finally
			{
				if(rs != null)
				{
					rs.getStatement().close();
				}
			}

			// 申请人配偶准备数据
			String sSql2 = "Select "+ columnclause + " from ind_Info ii where ii.customerid in (select cr.relativeid from customer_relative  cr where cr.relationship ='0301' and cr.customerid in (select ba.customerid from business_apply ba where ba.serialno = '"+ sqlText(sObjectno) + "'))";

			try
			{
				// The spouse is a relative with relationship 0301 of the main borrower's customer;
				// if none is found the spouse map stays empty and readyColumnData substitutes
				// nothing for it.
				rs = Sqlca.getASResultSet(sSql2);
				if(rs.next())
				{
					String inditemvalue = "";
					for (Object key : this.sMatchedColumnHashMap.keySet().toArray())
					{
						// 取ResultSet语句查询出来的每一条数据
						inditemvalue = rs.getString(key.toString());
						inditemvalue = inditemvalue == null? "" :inditemvalue;
						this.sMatchedColumnCoupleMap.put(key.toString(), inditemvalue);
					}
					this.sMatchedColumnCoupleMap.put("WORKZIP", transferZip2City(Sqlca, this.sMatchedColumnCoupleMap.get("WORKZIP")));
					this.sMatchedColumnCoupleMap.put("FAMILYZIP", transferZip2City(Sqlca, this.sMatchedColumnCoupleMap.get("FAMILYZIP")));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new Exception("获取配偶数据失败");
			}
			finally
			{
				if(rs != null)
				{
					rs.getStatement().close();
				}
			}

			// 共同借款人准备数据
			String sSql3 = "Select "	+ columnclause + " from ind_Info ii where ii.customerid in (select bap.applicantid from business_applicant bap where bap.applicanttype = '020' and bap.objecttype ='CBCreditApply' and bap.objectno ='" + sqlText(sObjectno) + "')";

			try
			{
				rs = Sqlca.getASResultSet(sSql3);
				while (rs.next())
				{
					// A new map is made for each co-borrower row (applicant type 020), so each
					// co-borrower is checked separately in run.
					HashMap<String, String> sMatchedColumnSharedHashMap = new HashMap<String, String>();
					String inditemvalue = "";
					for (Object key : this.sMatchedColumnHashMap.keySet()
							.toArray())
					{
						// 取ResultSet语句查询出来的每一条数据
						inditemvalue = rs.getString(key.toString());
						inditemvalue = inditemvalue == null? "" :inditemvalue;
						sMatchedColumnSharedHashMap.put(key.toString(), inditemvalue);
					}
					sMatchedColumnSharedHashMap.put("WORKZIP", transferZip2City(Sqlca, sMatchedColumnSharedHashMap.get("WORKZIP")));
					sMatchedColumnSharedHashMap.put("FAMILYZIP", transferZip2City(Sqlca, sMatchedColumnSharedHashMap.get("FAMILYZIP")));
					this.sMatchedColumnSharederList.add(sMatchedColumnSharedHashMap);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new Exception("获取共同借款人数据失败");
			}
			finally
			{
				if(rs != null)
				{
					rs.getStatement().close();
				}
			}

			// 保证人准备数据
			String sSql4 = "Select "
				+ columnclause
				+ " from ind_Info ii where ii.customerid in (select bap.applicantid from business_applicant bap where bap.applicanttype = '030' and bap.objecttype ='CBCreditApply' and bap.objectno ='"
				+ sqlText(sObjectno) + "')";

			try {
				rs = Sqlca.getASResultSet(sSql4);
				while (rs.next()) {
					// Guarantors (applicant type 030) are collected the same way into their own
					// list of maps.
					HashMap<String, String> sMatchedColumnTrustMap = new HashMap<String, String>();
					String inditemvalue = "";
					for (Object key : this.sMatchedColumnHashMap.keySet().toArray()) {
						// 取ResultSet语句查询出来的每一条数据
						inditemvalue = rs.getString(key.toString());
						inditemvalue = inditemvalue == null? "" :inditemvalue;
						sMatchedColumnTrustMap.put(key.toString(), inditemvalue);
					}
					sMatchedColumnTrustMap.put("WORKZIP", transferZip2City(Sqlca, sMatchedColumnTrustMap.get("WORKZIP")));
					sMatchedColumnTrustMap.put("FAMILYZIP", transferZip2City(Sqlca, sMatchedColumnTrustMap.get("FAMILYZIP")));
					this.sMatchedColumnTrustList.add(sMatchedColumnTrustMap);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception("获取保证人数据失败");
			} finally {
				if(rs != null)
				{
					rs.getStatement().close();
				}
			}
		}
	}

	/**
	 * 邮编对应汉字 -> FAMILYZIP,WORKZIP
	 * @param Sqlca
	 * @param inditemvalue
	 * @return
	 */
	private String transferZip2City(Transaction Sqlca, String inditemvalue)
	{
		try
		{
			// Finds the code item whose item number is a prefix of the zip value; item "12"
			// matches zip "123456" because '123456' like '12%' holds. A null result becomes "".
			inditemvalue = Sqlca.getString("Select itemname from code_library where codeno ='ZipCode' and isinuse ='1' and '" + sqlText(inditemvalue) +"' like itemno||'%'");
			inditemvalue = inditemvalue == null ? "" :inditemvalue;
		}
		catch (Exception e)
		{
			// If the lookup throws, the error is printed and the original zip value is returned
			// unchanged.
			e.printStackTrace();
		}
		return inditemvalue;
	}

	/**
	 * 将值转为SQL字符串常量内容（单引号成对）
	 * @param value
	 * @return
	 */
	private static String sqlText(String value)
	{
		// Doubles every single quote so the value can sit inside a '...' SQL literal, e.g. a'b
		// becomes a''b; a null becomes the text "null" through String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}


	/**
	 * 调用反欺诈模型检测
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object run(Transaction Sqlca, Transaction SqlcaRPT) throws Exception
	{
		ASResultSet rs = null;
		ASResultSet rs2 = null;

		String sSql = "";
		String sSql2 = "";

		ArrayList<String> sSqlList = new ArrayList<String>();
		ArrayList<String> sResultList = new ArrayList<String>();
		ArrayList<String> sAttribute1List = new ArrayList<String>();
		ArrayList<String> sAttribute2List = new ArrayList<String>();
		
		int count = 0;

		// The filled check queries run only on this second source; without it the method stops
		// before any task row is written.
		if(SqlcaRPT == null)
		{
			throw new Exception("failure:数据源SqlcaRPT为空.");
		}

		ArrayList<String> insertStrArray = null;
		Object[] sResultListArray = null;
		Object[] sAttribute1ListArray = null;
		Object[] sAttribute2ListArray = null;

		System.out.println("-----3.检测开始--------" + System.currentTimeMillis());

		String sATSerialNo = "";

		try
		{
			// 获取ANTIFRAUD_TASK表自动生成的ID
			sATSerialNo = DBKeyHelp.getSerialNo("ANTIFRAUD_TASK", "SERIALNO", "'RL'yyyyMMdd", "000000", new Date(), Sqlca);
			// 在ANTIFRAUD_TASK表中插入这条任务
			Sqlca.executeSQL("INSERT INTO ANTIFRAUD_TASK(SERIALNO,OBJECTNO,OBJECTTYPE,TASKSTARTTIME,TASKENDTIME,UPDATEUSERTD,UPDATETIME,STATUS,CHECKTYPE) VALUES ('"
							+ sATSerialNo
							+ "','"
							+ sqlText(sObjectno)
							+ "','"
							+ sqlText(sObjectType)
							+ "','"
							+ StringFunction.getToday()
							+ " "
							+ StringFunction.getNow()
							+ "','','"
							+ sqlText(sUserID)
							+ "','"
							+ StringFunction.getToday()
							+ " "
							+ StringFunction.getNow()
							+ "','"
							+ sqlText(sCheckType)
							+ "','"
							+ sqlText(sCheckType)
							+ "')");
			// The task row is committed at once so it survives a later rollback, which lets
			// recordErrorInfo mark it as failed; auto-commit is then switched off so the inserts
			// and cleanup below commit or roll back together.
			Sqlca.commit();
			Sqlca.getConnection().setAutoCommit(false);
			try {
				// Each active model row gives one query template built from its column, from and
				// where clauses, which contain #KEY placeholders, plus a result text and two
				// attributes.
				sSql = "Select DOWHERECLAUSE,DOCOLUMNSCLAUSE,DOFROMCLAUSE,MATCHEDRESULT,ATTRIBUTE1,ATTRIBUTE2 from ANTIFRAUD_MODEL_LIBRARY where MODELNO ='1000' and isused ='1'";
				rs = Sqlca.getASResultSet(sSql);
				while (rs.next()) {
					String sDowhereClause = DataConvert.toString(rs.getString("DOWHERECLAUSE"));
					String sDocolumnsClause = DataConvert.toString(rs.getString("DOCOLUMNSCLAUSE"));
					String sDofromClause = DataConvert.toString(rs.getString("DOFROMCLAUSE"));
					String sMatchedResult = DataConvert.toString(rs.getString("MATCHEDRESULT"));
					String sAttribute1 = DataConvert.toString(rs.getString("ATTRIBUTE1"));
					String sAttribute2 = DataConvert.toString(rs.getString("ATTRIBUTE2"));

					// 拼接检测语句 "Select "
					String sSummaryStr = "Select "+ sDocolumnsClause	+ " from "
							+ sDofromClause + " where "
							+ sDowhereClause;

					// Each person starts again from the unfilled template; because Strings are
					// immutable, readyColumnData's replacements never change sSummaryStr or
					// sMatchedResult.
					String sResultSummaryStr = sSummaryStr;
					String sResMatchedResult = sMatchedResult;

					// 拼接样本数据
					readyColumnData(Sqlca, this.sMatchedColumnHashMap,sResultSummaryStr, sResMatchedResult, sSqlList,sResultList, sAttribute1List, sAttribute1, sAttribute2List, sAttribute2);

					sResultSummaryStr = sSummaryStr;
					sResMatchedResult = sMatchedResult;
					readyColumnData(Sqlca, this.sMatchedColumnCoupleMap, sResultSummaryStr, sResMatchedResult, sSqlList, sResultList, sAttribute1List, sAttribute1, sAttribute2List, sAttribute2);

					for(Object sharedItem :this.sMatchedColumnSharederList.toArray())
					{
						sResultSummaryStr = sSummaryStr;
						sResMatchedResult = sMatchedResult;
						readyColumnData(Sqlca, (HashMap<String, String>)sharedItem, sResultSummaryStr, sResMatchedResult, sSqlList, sResultList, sAttribute1List, sAttribute1, sAttribute2List, sAttribute2);
					}
					
					for(Object trustItem :this.sMatchedColumnTrustList.toArray())
					{
						sResultSummaryStr = sSummaryStr;
						sResMatchedResult = sMatchedResult;
						readyColumnData(Sqlca, (HashMap<String, String>)trustItem, sResultSummaryStr, sResMatchedResult, sSqlList, sResultList, sAttribute1List, sAttribute1, sAttribute2List, sAttribute2);
					}
				}

			} catch (SQLException sex) {
				// Any failure while building queries is wrapped and handled by the outer catch,
				// which rolls back and records the error.
				throw new Exception(sex);
			} catch (Exception ex) {
				throw new Exception(ex);
			} finally {
				if (rs != null) {
					if (rs.getStatement() != null) {
						rs.getStatement().close();
					}
				}
			}
			rs = null;
			System.out.println("-----3.2 .检测大表查询交互SQL开始--------"+ System.currentTimeMillis());
			insertStrArray = new ArrayList<String>();

			// 取MatchedResult
			sResultListArray = sResultList.toArray();
			// 取Attribute1
			sAttribute1ListArray = sAttribute1List.toArray();
			// 取Attribute2
			sAttribute2ListArray = sAttribute2List.toArray();
			int j = 0;
			// 循环查询SqlList的查询sql结果
			for (Object sql : sSqlList.toArray()) {

				System.out.println(sql.toString());

				if (sql != null) {
					try {
						// The check queries run on SqlcaRPT, while the result rows are written
						// later through Sqlca.
						rs = SqlcaRPT.getASResultSet(sql.toString());
						ResultSetMetaData rmd = rs.getMetaData();
						// Keeps the unfilled result text so that each returned record starts from
						// it again, because the replacements below overwrite the array entry.
						Object sResultTemplate = sResultListArray[j];
						while (rs.next()) {
							sResultListArray[j] = sResultTemplate;
							String columnstr = "";
							String valuestr = "";
							// Every returned column name is reused as an ANTIFRAUD_INFO column in
							// the insert, so each check query may only return columns that exist
							// in that table.
							for (int col = 1; col <= rmd.getColumnCount(); col++)
							{
								columnstr += "," + rmd.getColumnName(col);
								valuestr += ",'" + sqlText(rs.getString(rmd.getColumnName(col)))+ "'";
								
								// The token chinese_name in the result text is replaced by the
								// quoted value of any column whose name contains chinese_name in
								// lower or upper case.
								if(((String) sResultListArray[j]).indexOf("chinese_name") > -1
										&& (rmd.getColumnName(col).indexOf("chinese_name") > -1 || rmd
												.getColumnName(col)
												.indexOf("CHINESE_NAME") > -1)) {
									sResultListArray[j] = ((String) sResultListArray[j])
											.replaceAll(
													"chinese_name",
													"'"
															+ sqlText(rs.getString(rmd
																	.getColumnName(col)))
															+ "'");
								}

								// The token PHONE_OWNER is filled from a CHINESE_NAME or
								// PHONE_OWNER column in the same way.
								if (((String) sResultListArray[j])
										.indexOf("PHONE_OWNER") > -1
										&& (rmd.getColumnName(col).indexOf(
												"CHINESE_NAME") > -1 || rmd
												.getColumnName(col).indexOf(
														"PHONE_OWNER") > -1))
								{
									sResultListArray[j] = ((String) sResultListArray[j])
											.replaceAll(
													"PHONE_OWNER",
													"'"
															+ sqlText(rs.getString(rmd
																	.getColumnName(col)))
															+ "'");
								}
							}
							
							// Text containing "@@" is split: the part before is stored as
							// AFCHECKVALUE and the part after as INFOITEMVALUE, so "x@@y" gives
							// AFCHECKVALUE 'x' and INFOITEMVALUE 'y'. Text without "@@" is stored
							// whole as AFCHECKVALUE.
							if (sResultListArray[j].toString().indexOf("@@") > -1) {
								columnstr = "INFOITEMVALUE,RELATASKNO,AFCHECKTYPE,ATTRIBUTE1,AFCHECKVALUE"
										+ columnstr;
								String[] sRlstr = sResultListArray[j].toString().split("@@");
								valuestr = "'" + sRlstr[1]
										+ "','"
										+ sATSerialNo
										+ "','"
										+ sAttribute1ListArray[j]
										+ "','"
										+ sAttribute2ListArray[j]
										+ "','" + sRlstr[0] + "'" + valuestr;
							} else {
								// As in the "@@" branch, attribute 1 is stored in AFCHECKTYPE and
								// attribute 2 in ATTRIBUTE1.
								columnstr = "RELATASKNO,AFCHECKTYPE,ATTRIBUTE1,AFCHECKVALUE"+ columnstr;
								valuestr = "'"+ sATSerialNo
											+ "','"
											+ sAttribute1ListArray[j]
											+ "','"
											+ sAttribute2ListArray[j]
											+ "','"
											+ sResultListArray[j] + "'" + valuestr;
							}

							// Each record gets its own statement and serial; statements are
							// collected here and executed only after every check query has run.
							String prepareis = prepareAFInsertStatement(columnstr, valuestr,Sqlca);
							if (prepareis != null && !"".equals(prepareis)) {
								insertStrArray.add(prepareis);
							}
						}
					} catch (SQLException ex) {
						ex.printStackTrace();
						throw new Exception(ex);
					} finally {
						if (rs != null) {
							if (rs.getStatement() != null) {
								rs.getStatement().close();
							}
						}
					}
				}
				// j advances for every entry, including a null one, so it stays aligned with the
				// parallel arrays.
				j++;
			}

			System.out.println("-----3.3 .检测结果保存Insert开始--------"+ System.currentTimeMillis());
			// 执行Insert到ANTIFRAUD_INFO表中
			for (Object insertStr : insertStrArray.toArray())
			{
				if (!"".equals(insertStr.toString()))
				{
					Sqlca.executeSQL(insertStr.toString());
				}
			}

			// 检测命中的项数
			count = insertStrArray.size();

			// If the application already has a flow task at phase 1000, the exception below is
			// caught by the outer handler, which rolls back the inserted results and marks the
			// task as failed.
			String sCount = Sqlca.getString("select COUNT(1) from flow_task ft where ft.objectno = '"
					+ sqlText(sObjectno) + "' and ft.objecttype ='" + sqlText(sObjectType)
					+ "' AND ft.Phaseno = '1000'");

			// 如果已经进入审批阶段，则检测语句不提交
			if (sCount != null && !"".equals(sCount)&& Integer.parseInt(sCount) > 0)
			{
				System.out.println("-----4.检测结束,但审批已经通过--------"+ System.currentTimeMillis());
				throw new Exception("该笔申请已经审批通过。");
			}
			// Results and tasks from earlier runs on the same object are cleared or set to status
			// 99, so after the commit only this task's results remain.
			Sqlca.executeSQL("DELETE FROM  ANTIFRAUD_INFO WHERE OBJECTNO = '"+ sqlText(sObjectno) + "' AND OBJECTTYPE = '" + sqlText(sObjectType) + "' and RELATASKNO <>'"+ sATSerialNo + "'");
			
			Sqlca.executeSQL("UPDATE  ANTIFRAUD_TASK SET STATUS ='99' WHERE OBJECTNO = '"+ sqlText(sObjectno) + "' AND OBJECTTYPE = '" + sqlText(sObjectType) + "' and SERIALNO <>'"+ sATSerialNo + "'");
			
			// 更新ANTIFRAUD_TASK检测状态
			Sqlca.executeSQL("UPDATE ANTIFRAUD_TASK SET TASKENDTIME = '"+ StringFunction.getToday() + " " + StringFunction.getNow()+ "',RESULTCOUNT = '"+ count+ "' WHERE SERIALNO = '"
							+ sATSerialNo + "'");
			// A single commit makes the inserts, the cleanup and the final task update take effect
			// together.
			Sqlca.commit();
			System.out.println("-----4.检测结束--------" + System.currentTimeMillis());
		} catch (SQLException sex) {
			// The rollback discards everything since the first commit; the task row stays and is
			// updated by recordErrorInfo.
			Sqlca.rollback();
			sex.printStackTrace();
			String errorSplitInfo = sex.getMessage();
			try {
				if (errorSplitInfo != null && errorSplitInfo.length() > 150) {
					// Messages longer than 150 characters are cut to their first 149 characters,
					// e.g. a 200-character message keeps 149.
					errorSplitInfo = errorSplitInfo.substring(0, 149);
				}
				recordErrorInfo(Sqlca, "检测SQL中断出错" + errorSplitInfo,sATSerialNo);
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception("failure:检测过程SQL失败；且记录错误信息出错");
			}


			// Failures are returned as a "failure:" string instead of thrown; the method throws
			// only when recording the error also fails.
			return "failure:" + sex.getMessage();
		} catch (Exception ex) {
			Sqlca.rollback();
			ex.printStackTrace();
			String errorSplitInfo = ex.getMessage();
			try {
				if (errorSplitInfo != null && errorSplitInfo.length() > 150) {
					errorSplitInfo = errorSplitInfo.substring(0, 149);
				}
				recordErrorInfo(Sqlca, "检测中断出错" + errorSplitInfo,sATSerialNo);
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception("failure:检测过程失败；且记录错误信息出错");
			}
			return "failure:" + ex.getMessage();
		}

		// On success the hit count is returned as an Integer, so a caller must check whether the
		// result is a count or a failure string.
		return count;
	}

	/**
	 * 记录检测错误信息
	 * @param Sqlca
	 * @param errorInfo:报错信息
	 * @param sATSerialNo:任务流水号
	 * @throws Exception
	 */
	private void recordErrorInfo(Transaction Sqlca,String errorInfo,String sATSerialNo) throws Exception
	{
		// Status 3 marks the failed task; the separate commit keeps this update even though the
		// check's own work was rolled back.
		Sqlca.executeSQL("UPDATE ANTIFRAUD_TASK SET STATUS = '3',ERRORINFO ='"+ sqlText(errorInfo)+"',TASKENDTIME = '"+ StringFunction.getToday() + " " + StringFunction.getNow() +"' WHERE SERIALNO ='"+sqlText(sATSerialNo) +"'");
		Sqlca.commit();
	}

	/**
	 * 检测SQL拼接样本数据
	 * @param Sqlca
	 * @param hashMap:信息字段哈希表
	 * @param sResultSummaryStr:查询SQL
	 * @param sResMatchedResult:结果信息
	 * @param sSqlList:SQL集合
	 * @param sResultList:结果字段集合
	 * @param sAttribute1List:属性1集合
	 * @param sAttribute1:属性1
	 * @param sAttribute2List:属性2集合
	 * @param sAttribute2:属性2
	 * @throws Exception
	 */
	private void readyColumnData(Transaction Sqlca,HashMap<String, String> hashMap,String sResultSummaryStr, String sResMatchedResult,ArrayList<String> sSqlList, ArrayList<String> sResultList,ArrayList<String> sAttribute1List, String sAttribute1,ArrayList<String> sAttribute2List, String sAttribute2) throws Exception
	{
		try
		{
			// 为检测字段替换Value
			for (Object key : hashMap.keySet().toArray()) {
				if (key.toString() != null
						&& hashMap.get(key.toString()) != null) {

					String sMatchedColumn = sqlText(hashMap.get(key.toString()));

					// 家庭地址对应地区代码
					if ("FAMILYZIP".equalsIgnoreCase(key.toString())
							&& sResultSummaryStr.indexOf("#FAREGIONCODE") > -1) {
						if (!"".equals(sMatchedColumn)) {
							sResultSummaryStr = sResultSummaryStr
									.replaceAll(
											"#FAREGIONCODE",
											sMatchedColumn);
						} else {
							sResultSummaryStr = sResultSummaryStr.replaceAll(
									"#FAREGIONCODE", "%");
						}

					}

					// 工作单位邮编对应CL与AL地区代码
					if ("WORKZIP".equalsIgnoreCase(key.toString())) {
						// The work zip fills two placeholders, each replaced by % when the place
						// name is empty.
						if (sResultSummaryStr.indexOf("#WCREGIONCODE") > -1) {
							if (!"".equals(sMatchedColumn)) {
								sResultSummaryStr = sResultSummaryStr
										.replaceAll(
												"#WCREGIONCODE",
												sMatchedColumn);
							} else {
								sResultSummaryStr = sResultSummaryStr
										.replaceAll("#WCREGIONCODE", "%");
							}
						}

						if (sResultSummaryStr.indexOf("#WAREGIONCODE") > -1) {
							if (!"".equals(sMatchedColumn)) {
								sResultSummaryStr = sResultSummaryStr
										.replaceAll(
												"#WAREGIONCODE",
												sMatchedColumn);
							} else {
								sResultSummaryStr = sResultSummaryStr
										.replaceAll("#WAREGIONCODE", "%");
							}
						}
					}

					// 工作单位
					if ("WORKCORP".equalsIgnoreCase(key.toString())
							&& !"".equals(sMatchedColumn)) {
						sResultSummaryStr = sResultSummaryStr
								.replaceAll("#WORKNAMEMATCHEDKEY",
										sMatchedColumn);
						sResultSummaryStr = sResultSummaryStr.replaceAll(
								"#WORKCORP", sMatchedColumn);
						sResMatchedResult = sResMatchedResult.replaceAll("#"
								+ key.toString(), sMatchedColumn);
					}

					// 家庭地址
					if ("FAMILYADD".equalsIgnoreCase(key.toString())
							&& !"".equals(sMatchedColumn)) {
						sResultSummaryStr = sResultSummaryStr
								.replaceAll("#FAMIADDMATCHEDKEY",
										sMatchedColumn);
						sResultSummaryStr = sResultSummaryStr.replaceAll(
								"#FAMILYADD", sMatchedColumn);
						// formatNumColumn's $ signs are escaped to \$ because replaceAll reads $
						// in a replacement as a group reference; "Rd 12 No 5" becomes $12$5$ and
						// is inserted literally.
						sResultSummaryStr = sResultSummaryStr
								.replaceAll(
										"#FAMIADDNUMKEY",
										formatNumColumn(sMatchedColumn)
												.replaceAll(
														"\\$",
														"\\\\\\$"));
						sResMatchedResult = sResMatchedResult.replaceAll("#"
								+ key.toString(), sMatchedColumn);
					}

					// 工作地址
					if ("WORKADD".equalsIgnoreCase(key.toString())
							&& !"".equals(sMatchedColumn)) {
						sResultSummaryStr = sResultSummaryStr
								.replaceAll("#WORADDMATCHEDKEY", sMatchedColumn);
						sResultSummaryStr = sResultSummaryStr.replaceAll(
								"#WORKADD", sMatchedColumn);
						sResultSummaryStr = sResultSummaryStr
								.replaceAll("#WORADDNUMKEY",
										formatNumColumn(sMatchedColumn)
												.replaceAll(
														"\\$",
														"\\\\\\$"));
						sResMatchedResult = sResMatchedResult.replaceAll("#"
								+ key.toString(), sMatchedColumn);
					}

					// 姓名、电话替换；姓名为空时，抛出异常

					if ("FULLNAME".equalsIgnoreCase(key.toString())
							|| "MOBILETELEPHONE".equalsIgnoreCase(key.toString())
							|| "FAMILYTEL".equalsIgnoreCase(key.toString())
							|| "WORKTEL".equalsIgnoreCase(key.toString())) {
						// Names and phone numbers are substituted when present; an empty FULLNAME
						// throws, which aborts the whole run, while an empty phone number leaves
						// its placeholder in the query.
						if (!"".equals(sMatchedColumn)) {
							sResultSummaryStr = sResultSummaryStr.replaceAll(
									"#" + key.toString(), sMatchedColumn);
							sResMatchedResult = sResMatchedResult.replaceAll(
									"#" + key.toString(), sMatchedColumn);
						} else {
							if ("FULLNAME".equalsIgnoreCase(key.toString())) {
								throw new Exception("人员姓名为空");
							}

						}
					}

					// 住房面积或单位面积为空时，替换为通配符%
					if ("HOUSEAREA".equalsIgnoreCase(key.toString())
							|| "CORPAREA".equalsIgnoreCase(key.toString())) {
						// An empty house or company area becomes the % wildcard in both the query
						// and the result text instead of leaving a placeholder.
						if ("".equals(sMatchedColumn)) {
							sResultSummaryStr = sResultSummaryStr.replaceAll("#" + key.toString(),"%");
							sResMatchedResult = sResMatchedResult.replaceAll("#" + key.toString(),"%");
						}
						else
						{
							sResultSummaryStr = sResultSummaryStr.replaceAll("#" + key.toString(),sMatchedColumn);
							sResMatchedResult = sResMatchedResult.replaceAll("#" + key.toString(),sMatchedColumn);	
						}
					}
					// A certificate number is required; an empty one aborts the run, and a present
					// one has its brackets rewritten by formatCertID before substitution.
					if ("CERTID".equalsIgnoreCase(key.toString())) {
						if ("".equals(sMatchedColumn)) {
							throw new Exception("人员证件号为空");
						} else {
							sResultSummaryStr = sResultSummaryStr.replaceAll("#"
									+ key.toString(),
									formatCertID(sMatchedColumn));
							sResMatchedResult = sResMatchedResult.replaceAll("#"
									+ key.toString(),
									formatCertID(sMatchedColumn));
						}
					}
				}
			}

			// 把检测语句存入sSqlList，结果描述存入sResultList，属性1存入sAttribute1List，属性2存入sAttribute2List
			if (sResultSummaryStr.indexOf("'#") <= -1) {
				sSqlList.add(sResultSummaryStr);
				sResultList.add(sResMatchedResult);
				sAttribute1List.add(sAttribute1);
				sAttribute2List.add(sAttribute2);
			}

		} catch (IndexOutOfBoundsException ex) {
			// Every failure is wrapped in a plain Exception, which run's handlers turn into a
			// rollback and a recorded error.
			throw new Exception(ex);
		} catch (Exception ex) {
			throw new Exception(ex);
		}
	}

	/**
	 * 生成ANTIFRAUD_INFO的Insert语句
	 * @param Columns
	 * @param Values
	 * @param Sqlca
	 * @return
	 * @throws Exception
	 */
	public String prepareAFInsertStatement(String Columns,String Values,Transaction Sqlca)throws Exception {

		String insertSQL = "";
		// Each result row gets its own serial; an empty serial makes the method return "", which
		// run then discards.
		String sSerialNo = DBKeyHelp.getSerialNo("ANTIFRAUD_INFO","SERIALNO", "'RL'yyyyMMdd", "000000", new Date(), Sqlca);
		if(sSerialNo != null && !"".equals(sSerialNo))
		{
			// Fixed columns come first and the caller's columns follow; the caller's values text
			// must start with a comma, as run builds it.
			insertSQL = "insert into ANTIFRAUD_INFO(SERIALNO,STATUS,OBJECTNO,OBJECTTYPE,UPDATETIME,UPDATEUSERID,"+ Columns + ") values ('"
					+ sSerialNo
					+ "','"
					+ sqlText(sCheckType)
					+ "','"
					+ sqlText(sObjectno)
					+ "','"
					+ sqlText(sObjectType)
					+ "','"
					+ StringFunction.getToday()
					+ " "
					+ StringFunction.getNow()
					+ "','"
					+ sqlText(sUserID) + "'," + Values + ") ";
			return insertSQL;
		}
		else
		{
			return "";
		}
	}

	/**
	 * 格式化模糊查询数字片段
	 *
	 * 提取字符串中的数字段，以$分隔，如：
	 * ab12cd34->$12$34$
	 *
	 * @param column
	 * @return
	 * @throws Exception
	 */
	public String formatNumColumn(String column) throws Exception
	{

		ArrayList<Object> alchar = new ArrayList<Object>();
		char[] chars = column.toCharArray();

		int lastflag = 0;
		alchar.add('$');
		try {
			for (char ch : chars) {
				// 数字
				if (ch > 47 && ch < 58) {
					// A separator is added only when digits follow non-digits and some digit has
					// already been added; this prevents a second $ at the start, so "ab12" gives
					// "$12$" and not "$$12$".
					if (lastflag == 2 && !(alchar.size() == 1 && alchar.get(0).equals('$'))) {
						alchar.add('$');

					}
					alchar.add(ch);
					lastflag = 1;
				}
				// 非数字
				else {
					lastflag = 2;
				}
			}
			// The closing $ is added only if some digit was found, so "abc" gives "$" and "12ab"
			// gives "$12$".
			if (!(alchar.size() == 1 && alchar.get(0).equals('$'))) {
				alchar.add('$');
			}

			StringBuffer sbf = new StringBuffer();
			for (Object item : alchar.toArray()) {
				sbf.append(item.toString());
			}

			return sbf.toString();
		} catch (IndexOutOfBoundsException ex) {
			throw new Exception(ex);
		} catch (NullPointerException ex) {
			throw new Exception(ex);
		} catch (Exception ex) {
			throw new Exception(ex);
		}
	}

	/**
	 * 将证件号中的括号替换为方括号
	 *
	 * @param sCertID
	 * @return
	 */
	public String formatCertID(String sCertID) {

		if (sCertID != null) {
			// Full-width and ASCII closing parentheses both become ], ASCII ( becomes [, and a
			// null input gives "".
			return sCertID.replace('）', ']').replace(')', ']').replace('(', '[');
		} else {
			return "";
		}
	}

	// *****************提供外部调用方法****************************
	public HashMap<String, String> getsMatchedColumnHashMap() {
		return sMatchedColumnHashMap;
	}

	/**
	 * Holds one comma-joined column text per configuration row, with spaces already removed.
	 */
	public ArrayList<String> getsMatchedColumnArray() {
		return sMatchedColumnArray;
	}
}
