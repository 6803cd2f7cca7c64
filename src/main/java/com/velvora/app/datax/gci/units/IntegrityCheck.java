/*
 * Reconciles general-ledger subject balances against summed loan balances for the newest
 * InputDate, and records each mismatch as a Check_Log entry. execute opens the connection named by
 * the "database" property and loads the code tables used for subject names. It then reads the
 * latest date from Subject_History and clears this flow's earlier entries for that date. After
 * that it runs six checks in a fixed order: per-subject normal balances, then overdue, dull, bad,
 * interest and interest-plus-fine totals grouped by organisation for currency '01'. Each check
 * formats both sides with handleDecimal and compares the two-decimal strings; unequal pairs are
 * traced and written through DBTools with error code 310. The row fields are shared scratch state
 * that every row overwrites.
 */
package com.velvora.app.datax.gci.units;

import com.velvora.app.datax.gci.common.DBTools;
import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.are.sql.DataSourceURI;
import com.velvora.are.sql.TabularReader;
import com.velvora.are.task.ExecuteUnit;

import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * Runs as one task unit. execute returns 1 once all six checks finish, and 2 as soon as a connect,
 * prepare, query, delete or close step throws SQLException. A NumberFormatException from
 * handleDecimal is not caught by any of those handlers.
 */
public class IntegrityCheck extends ExecuteUnit{
	
	/**
	 * Data source name passed to ARE.getDBConnection. It comes from this unit's "database"
	 * property, or from the target's property of the same key when the unit's own value is missing
	 * or blank.
	 */
	protected String database; //数据库连接字符串
	/**
	 * Opened at the start of execute and closed only after the last check. All fourteen prepared
	 * statements are created on it, and errWriter writes through it too.
	 */
	protected Connection connection;  //数据库连接
	/**
	 * Created only after the old entries have been deleted, bound to inputDate and to the same
	 * connection, and used for every mismatch entry in all six checks.
	 */
	protected DBTools errWriter; //记录日志信息
	/**
	 * Maps an upper-cased table name (the part of a CODE_TABLE_ key after the prefix) to the
	 * Properties loaded for it. initCodeTable fills it and getMappedValue reads it.
	 */
	protected HashMap codeTable; //编码转换表
	
	protected static final String PROPERTY_DATABASE = "database";
	/**
	 * Set from ARE.getLog() at the start of execute, so it is null until execute runs.
	 * initCodeTable logs its warnings through it, which is why execute assigns it before building
	 * the code table.
	 */
	protected Log logger ;
	
	public IntegrityCheck(){
		
	}
	
	/**
	 * Extended-property keys that begin with this prefix name code tables; for example,
	 * CODE_TABLE_SubjectMap is stored under SUBJECTMAP.
	 */
	public static final String PROPERTY_CODE_TABLE_PREFIX="CODE_TABLE_";

	/**
	 * Newest InputDate in Subject_History, kept as text. It is bound into the Check_Log delete and
	 * into every subject query, so all checks see the same day.
	 */
	protected String inputDate = "";		
	/**
	 * These fields, down to duebill_Balance, hold the row currently being compared. Each loop
	 * overwrites them, so after execute they describe the last row of the last check.
	 */
	protected String subjectName = "";
	protected String subjectNo = "";
	protected String orgID = "";					
	protected String currency = "";
	/**
	 * Both balances are strings produced by handleDecimal, so the checks compare two-decimal text
	 * rather than numbers.
	 */
	protected String subject_Balance = ""; 
	protected String duebill_Balance = ""; 
	
	/**
	 * Checkflow value of this unit: the delete removes rows carrying it, and every new entry is
	 * written with it.
	 */
	static final String CHECK_FLOW = "3"; 
	/**
	 * Error code passed with every mismatch entry, whichever check found it.
	 */
	static final String ERROR_CODE = "310"; 
	
	//parameters are private.
	
	private String sqlSelectSubjectMaxDate = ""; 
	/**
	 * SQL text for each statement. All of them are assigned in execute before prepareStatement
	 * runs.
	 */
	private String sqlDeleteCheckLog= ""; 
	private String sqlSelectSubjectNormalBalance= ""; 
	private String sqlSelectDuebillNormalBalance= ""; 
	private String sqlSelectSubjectOverdueBalance= ""; 
	private String sqlSelectDuebillOverdueBalance= ""; 
	private String sqlSelectSubjectDullbalance= ""; 
	private String sqlSelectDuebillDullbalance= ""; 
	private String sqlSelectSubjectDadbalance= ""; 
	private String sqlSelectDuebillDadbalance= ""; 
	private String sqlSelectSubjectInterestBalance1= ""; 
	private String sqlSelectDuebillInterestBalance1= ""; 
	private String sqlSelectSubjectInterestBalance2= ""; 
	private String sqlSelectDuebillInterestBalance2= ""; 

	
	/**
	 * Each statement is closed and set to null right after its check, so a later call to execute
	 * prepares it again.
	 */
	private PreparedStatement psSelectSubjectMaxDate = null;  
	private PreparedStatement psDeleteCheckLog = null; 
	private PreparedStatement psSelectSubjectNormalBalance = null; 
	private PreparedStatement psSelectDuebillNormalBalance = null; 
	private PreparedStatement psSelectSubjectOverdueBalance = null; 
	private PreparedStatement psSelectDuebillOverdueBalance = null; 
	private PreparedStatement psSelectSubjectDullbalance = null; 
	private PreparedStatement psSelectDuebillDullbalance = null; 
	private PreparedStatement psSelectSubjectDadbalance = null; 
	private PreparedStatement psSelectDuebillDadbalance = null; 
	private PreparedStatement psSelectSubjectInterestBalance1 = null; 
	private PreparedStatement psSelectDuebillInterestBalance1 = null; 
	private PreparedStatement psSelectSubjectInterestBalance2 = null; 
	private PreparedStatement psSelectDuebillInterestBalance2 = null; 

	
	/**
	 * A statement that is executed again closes the ResultSet it returned before, so the per-row
	 * duebill fields only ever hold the latest open result.
	 */
	private ResultSet rsSelectSubjectMaxDate = null; 
	private ResultSet rsSelectSubjectNormalBalance = null; 
	private ResultSet rsSelectDuebillNormalBalance = null; 
	private ResultSet rsSelectSubjectOverdueBalance = null; 
	private ResultSet rsSelectDuebillOverdueBalance = null; 
	private ResultSet rsSelectSubjectDullbalance = null; 
	private ResultSet rsSelectDuebillDullbalance = null; 
	private ResultSet rsSelectSubjectDadbalance = null; 
	private ResultSet rsSelectDuebillDadbalance = null; 
	private ResultSet rsSelectSubjectInterestBalance1 = null; 
	private ResultSet rsSelectDuebillInterestBalance1 = null; 
	private ResultSet rsSelectSubjectInterestBalance2 = null; 
	private ResultSet rsSelectDuebillInterestBalance2 = null; 

	/**
	 * The steps depend on their order: the date read feeds the delete and every check, and
	 * errWriter is built only after the delete has run.
	 */
	public int execute() {
		
		logger  = ARE.getLog();
		//获得连接字符串
		database = getProperty(PROPERTY_DATABASE);
		// A missing or blank own property falls back to the target's value of the same key.
		if(database == null || database.equals("")) database = getTarget().getProperty(PROPERTY_DATABASE);
		
		//获得数据库连接
		try {
			// A failed connection ends the unit with 2 before any code table or statement is set
			// up.
			connection = ARE.getDBConnection(database);
		} catch (SQLException e) {
			logger.error("Connect to database error",e);  //数据库的连接有问题，报错，直接退出节点。
			return 2;
		}
		
		//初始化编码转换表
		initCodeTable(); 
		
		// MAX over the whole table yields exactly one row. On an empty table that row holds SQL
		// NULL, so inputDate becomes null and the "= ?" filters below match no rows.
		sqlSelectSubjectMaxDate = "SELECT MAX(InputDate) AS InputDate FROM Subject_History"; 
		// Only the fixed flow value is built into the text; the date is bound as parameter 1.
		sqlDeleteCheckLog = "DELETE FROM Check_Log WHERE Checkflow = '"+CHECK_FLOW+"' and OccurDate = ?"; 
		// One row per subject, organisation and currency, limited to subjects whose ATTRIBUTE1 is
		// '00'. Each row is checked on its own.
		sqlSelectSubjectNormalBalance = "SELECT SubjectNo, OrgID, Currency, Coalesce(Balance, 0) AS Balance FROM SUBJECT_HISTORY where InputDate = ? AND SubjectNo IN (SELECT SubjectNo FROM subject_info WHERE ATTRIBUTE1 = '00')" ; 
		// Matches the current row exactly on currency, subject number and MfOrgID. Coalesce turns
		// "no matching loans" into 0 instead of NULL.
		sqlSelectDuebillNormalBalance = "SELECT Coalesce(SUM(Balance), 0) FROM Business_Duebill WHERE BusinessCurrency = ? AND SubjectNo = ? AND MfOrgID = ?" ; 
		// This and the later subject queries sum Subject_History per OrgID and Currency for
		// currency '01' only. Each takes one ATTRIBUTE1 class ('10', '20', '30', '40', '50'),
		// ordered by OrgID.
		sqlSelectSubjectOverdueBalance ="SELECT OrgID, Currency, Coalesce(SUM(Balance), 0) AS Balance FROM Subject_History WHERE Currency ='01' AND (SubjectNo IN (SELECT SubjectNo FROM Subject_Info WHERE ATTRIBUTE1 = '10')) AND InputDate = ? GROUP BY OrgID, Currency ORDER BY OrgID "; 
		// The duebill side of the grouped checks sums one Business_Duebill column per currency and
		// MfOrgID across all subjects, because the grouped subject rows carry no subject number.
		sqlSelectDuebillOverdueBalance = "SELECT Coalesce(SUM(OverdueBalance), 0) FROM Business_Duebill WHERE BusinessCurrency = ? and MfOrgID = ?" ; 
		sqlSelectSubjectDullbalance = "SELECT OrgID, Currency, Coalesce(sum(Balance), 0) AS Balance FROM Subject_History WHERE Currency = '01' AND (SubjectNo IN (SELECT SubjectNo FROM Subject_Info WHERE ATTRIBUTE1 = '20')) AND InputDate = ? GROUP BY OrgID, Currency ORDER BY OrgID" ; 
		sqlSelectDuebillDullbalance = "SELECT Coalesce(SUM(DullBalance),0) AS DullBalance FROM Business_Duebill WHERE BusinessCurrency=? AND MfOrgID = ?" ; 
		sqlSelectSubjectDadbalance = "SELECT OrgID, Currency, Coalesce(sum(Balance), 0) AS Balance FROM Subject_History WHERE Currency = '01' AND (SubjectNo IN (SELECT SubjectNo FROM Subject_Info WHERE ATTRIBUTE1 = '30')) AND InputDate = ? GROUP BY OrgID, Currency ORDER BY OrgID" ; 
		sqlSelectDuebillDadbalance = "SELECT Coalesce(SUM(BadBalance), 0) AS BadBalance FROM Business_Duebill WHERE BusinessCurrency = ? AND MfOrgID = ?" ; 
		sqlSelectSubjectInterestBalance1 = "SELECT OrgID, Currency, Coalesce(SUM(Balance), 0) AS Balance FROM Subject_History WHERE Currency = '01' AND (SubjectNo IN (SELECT SubjectNo FROM Subject_Info WHERE ATTRIBUTE1 = '40')) AND InputDate = ? GROUP BY OrgID, Currency ORDER BY OrgID" ; 
		sqlSelectDuebillInterestBalance1 = "SELECT Coalesce(SUM(InterestBalance1), 0) AS InterestBalance1 FROM Business_Duebill WHERE BusinessCurrency = ? AND MfOrgID = ?" ; 
		sqlSelectSubjectInterestBalance2 = "SELECT OrgID, Currency, Coalesce(SUM(Balance), 0) AS Balance FROM Subject_History WHERE currency='01' AND (subjectno in (select subjectno from subject_info WHERE ATTRIBUTE1 = '50')) AND InputDate = ? GROUP BY OrgID, Currency ORDER BY OrgID" ; 
		// Adds three columns per loan. A NULL column counts as 0, so the other amounts in that
		// row are still summed.
		sqlSelectDuebillInterestBalance2 = "SELECT Coalesce(SUM(Coalesce(InterestBalance2, 0) + Coalesce(FineBalance1, 0) + Coalesce(FineBalance2, 0)),0) AS InterestBalance2 FROM Business_Duebill WHERE BusinessCurrency = ? AND MfOrgID = ?" ; 

		//创建将要用到的PreparedStatement实例；
		try {
			// Every statement is prepared before any query runs, so a bad SQL text stops the unit
			// before the old check entries are deleted.
			psSelectSubjectMaxDate = connection.prepareStatement(sqlSelectSubjectMaxDate);
			psDeleteCheckLog = connection.prepareStatement(sqlDeleteCheckLog);
			psSelectSubjectNormalBalance = connection.prepareStatement(sqlSelectSubjectNormalBalance);
			psSelectDuebillNormalBalance = connection.prepareStatement(sqlSelectDuebillNormalBalance);
			psSelectSubjectOverdueBalance = connection.prepareStatement(sqlSelectSubjectOverdueBalance);
			psSelectDuebillOverdueBalance = connection.prepareStatement(sqlSelectDuebillOverdueBalance);
			psSelectSubjectDullbalance = connection.prepareStatement(sqlSelectSubjectDullbalance);
			psSelectDuebillDullbalance = connection.prepareStatement(sqlSelectDuebillDullbalance);
			psSelectSubjectDadbalance = connection.prepareStatement(sqlSelectSubjectDadbalance);
			psSelectDuebillDadbalance = connection.prepareStatement(sqlSelectDuebillDadbalance);
			psSelectSubjectInterestBalance1 = connection.prepareStatement(sqlSelectSubjectInterestBalance1);
			psSelectDuebillInterestBalance1 = connection.prepareStatement(sqlSelectDuebillInterestBalance1);
			psSelectSubjectInterestBalance2 = connection.prepareStatement(sqlSelectSubjectInterestBalance2);
			psSelectDuebillInterestBalance2 = connection.prepareStatement(sqlSelectDuebillInterestBalance2);
		} catch (SQLException e) {
			logger.error("Connect to database error",e);  //数据库的连接有问题，报错，直接退出节点。
			return 2;
		}
		
		
		try
		{	rsSelectSubjectMaxDate = psSelectSubjectMaxDate.executeQuery();
			if(rsSelectSubjectMaxDate.next()) {	
			    // The date is read as a string and bound back as a string, so its format is
			    // whatever the driver returns for that column.
			    inputDate =rsSelectSubjectMaxDate.getString("InputDate");
			}
		   //关闭 ResultSet 和 PreparedStatement
		   if ( rsSelectSubjectMaxDate != null )  { rsSelectSubjectMaxDate.close();  rsSelectSubjectMaxDate = null; }
		   // The date statement is closed here because it is needed only once per run.
		   if ( psSelectSubjectMaxDate != null )  { psSelectSubjectMaxDate.close();  psSelectSubjectMaxDate = null; }
	       
		}catch(SQLException e){
			logger.error("Connect to database error",e);  //数据库的连接有问题，报错，直接退出节点。
			return 2;			
		}
		
		try
		{	psDeleteCheckLog.setString(1,inputDate);
			// Removes this flow's entries for the date, so a rerun on the same date does not keep
			// entries from the earlier run alongside new ones.
			psDeleteCheckLog.executeUpdate();
		   //关闭 PreparedStatement
		   if ( psDeleteCheckLog != null )  { psDeleteCheckLog.close();  psDeleteCheckLog = null; }
	       
		}catch(SQLException e){
			logger.error("Connect to database error",e);  //数据库的连接有问题，报错，直接退出节点。
			return 2;			
		}
		// Built only now, because its date comes from the query above and must follow the delete.
		errWriter = new DBTools(inputDate,connection);
		
		try
		{	psSelectSubjectNormalBalance.setString(1,inputDate);			
			// Normal-balance check: one pass per subject row of the day.
			rsSelectSubjectNormalBalance = psSelectSubjectNormalBalance.executeQuery();
			while(rsSelectSubjectNormalBalance.next()) 
			{	subjectNo = rsSelectSubjectNormalBalance.getString("SubjectNo");	
				orgID = rsSelectSubjectNormalBalance.getString("OrgID");
				currency = rsSelectSubjectNormalBalance.getString("Currency");
				// Coalesce guarantees a number here, so parseDouble gets a value. For example,
				// 1234.5 becomes "1234.50".
				subject_Balance = handleDecimal(rsSelectSubjectNormalBalance.getString("Balance")); 
				// Uses the SubjectMap code table for a display name; when there is no table or no
				// entry, the subject number itself is returned.
				subjectName=getMappedValue("SubjectMap",subjectNo);		
				// A row is skipped only when both the subject number and its mapped name are empty
				// strings.
				if(!("".equals(subjectNo) && "".equals(subjectName)))
				{	psSelectDuebillNormalBalance.setString(1,currency);	
					psSelectDuebillNormalBalance.setString(2,subjectNo);	
					psSelectDuebillNormalBalance.setString(3,orgID);	
					// The same statement is reused for each row with fresh parameters, and the
					// previous result set is closed by the re-execution.
					rsSelectDuebillNormalBalance = psSelectDuebillNormalBalance.executeQuery();
					// An aggregate SUM always returns one row. The else branch would give
					// handleDecimal(0.0), which is ".00".
					if(rsSelectDuebillNormalBalance.next()) 
				    duebill_Balance = handleDecimal(rsSelectDuebillNormalBalance.getString(1));
				else
				    duebill_Balance = handleDecimal(0.0);
		        
			    // Example: a ledger value of 100.00 against a loan sum of 99.50 gives "100.00"
			    // versus "99.50", so an entry is logged. Values that round to the same cent, such
			    // as 100.004 and 100.0, count as equal.
			    if (!(subject_Balance.equals(duebill_Balance))) {
			    	ARE.getLog().trace("机构（"+orgID+"）"+" 科目 "+subjectName+"（"+subjectNo+"）总分不平，"
							+"科目总帐余额为：（"+subject_Balance+"）；科目分户汇总余额为：（"+duebill_Balance+"）");
			        // The second argument is always an empty string in this unit. The message
			        // repeats the organisation, subject and both formatted balances.
			        errWriter.writeCheckLog(CHECK_FLOW, "", subjectNo, orgID, ERROR_CODE, 
			        						"机构（"+orgID+"）"+" 科目 "+subjectName+"（"+subjectNo+"）总分不平，"
			        						+"科目总帐余额为：（"+subject_Balance+"）；科目分户汇总余额为：（"+duebill_Balance+"）");				                       
				} else {
					ARE.getLog().trace("ok:"+orgID+"|"+subjectNo);
				}
			    // Both balances are traced for every compared row, whether or not they match.
			    ARE.getLog().trace("SubjectBalance = "+subject_Balance+" | Duebill_Balance = "+duebill_Balance); 
				}
			}	
		   //关闭 ResultSet 和 PreparedStatement
		   if ( rsSelectSubjectNormalBalance != null )  { rsSelectSubjectNormalBalance.close();  rsSelectSubjectNormalBalance = null; }
		   if ( psSelectSubjectNormalBalance != null )  { psSelectSubjectNormalBalance.close();  psSelectSubjectNormalBalance = null; }
		   // Only the last duebill result set is still open at this point, so it is closed
		   // together with the two statements.
		   if ( rsSelectDuebillNormalBalance != null )  { rsSelectDuebillNormalBalance.close();  rsSelectDuebillNormalBalance = null; }
		   if ( psSelectDuebillNormalBalance != null )  { psSelectDuebillNormalBalance.close();  psSelectDuebillNormalBalance = null; }
	       
		}catch(SQLException e){
			logger.error("Connect to database error",e);  //数据库的连接有问题，报错，直接退出节点。
			return 2;			
		}
			
		try
		{	psSelectSubjectOverdueBalance.setString(1,inputDate);			
			rsSelectSubjectOverdueBalance = psSelectSubjectOverdueBalance.executeQuery();
			while(rsSelectSubjectOverdueBalance.next()) 
			{	subjectNo = "13001+136";	
				orgID = rsSelectSubjectOverdueBalance.getString("OrgID");
				currency = rsSelectSubjectOverdueBalance.getString("Currency");
				subject_Balance = handleDecimal(rsSelectSubjectOverdueBalance.getString("Balance")); 
				// A fixed display name is used here instead of a code-table lookup.
				subjectName = "逾期＋垫款";
				// Both values are non-empty literals, so every grouped row is compared.
				if(!(subjectNo == "" && subjectName == ""))
				{	psSelectDuebillOverdueBalance.setString(1,currency);	
					psSelectDuebillOverdueBalance.setString(2,orgID);
					// Matched on currency and organisation only, summing OverdueBalance over all
					// of that organisation's loans.
					rsSelectDuebillOverdueBalance = psSelectDuebillOverdueBalance.executeQuery();
					if(rsSelectDuebillOverdueBalance.next()) 
				    duebill_Balance = handleDecimal(rsSelectDuebillOverdueBalance.getString(1));
				else
				    duebill_Balance = handleDecimal(0.0);
		        
			    if (!(subject_Balance.equals(duebill_Balance))) {
			    	ARE.getLog().trace("机构（"+orgID+"）"+" 科目 "+subjectName+"（"+subjectNo+"）总分不平，"
							+"科目总帐余额为：（"+subject_Balance+"）；科目分户汇总余额为：（"+duebill_Balance+"）");
			        errWriter.writeCheckLog(CHECK_FLOW, "", subjectNo, orgID, ERROR_CODE, 
			        						"机构（"+orgID+"）"+" 科目 "+subjectName+"（"+subjectNo+"）总分不平，"
			        						+"科目总帐余额为：（"+subject_Balance+"）；科目分户汇总余额为：（"+duebill_Balance+"）");				                       
				} else {
					ARE.getLog().trace("ok:"+orgID+"|"+subjectNo);
				}
			    ARE.getLog().trace("SubjectBalance = "+subject_Balance+" | Duebill_Balance = "+duebill_Balance); 
				}
			}	
		   //关闭 ResultSet 和 PreparedStatement
		   if ( rsSelectSubjectOverdueBalance != null )  { rsSelectSubjectOverdueBalance.close();  rsSelectSubjectOverdueBalance = null; }
		   if ( psSelectSubjectOverdueBalance != null )  { psSelectSubjectOverdueBalance.close();  psSelectSubjectOverdueBalance = null; }
		   if ( rsSelectDuebillOverdueBalance != null )  { rsSelectDuebillOverdueBalance.close();  rsSelectDuebillOverdueBalance = null; }
		   if ( psSelectDuebillOverdueBalance != null )  { psSelectDuebillOverdueBalance.close();  psSelectDuebillOverdueBalance = null; }
	       
		}catch(SQLException e){
			logger.error("Connect to database error",e);  //数据库的连接有问题，报错，直接退出节点。
			return 2;			
		}
		
		try
		{	psSelectSubjectDullbalance.setString(1,inputDate);			
			rsSelectSubjectDullbalance = psSelectSubjectDullbalance.executeQuery();
			while(rsSelectSubjectDullbalance.next()) 
			{	subjectNo = "13002";			
				orgID = rsSelectSubjectDullbalance.getString("OrgID");
				currency = rsSelectSubjectDullbalance.getString("Currency");
				subject_Balance = handleDecimal(rsSelectSubjectDullbalance.getString("Balance")); 
				subjectName=getMappedValue("SubjectMap",subjectNo);	
				if(!(subjectNo == "" && subjectName == ""))
				{	psSelectDuebillDullbalance.setString(1,currency);	
					psSelectDuebillDullbalance.setString(2,orgID);	
					// Sums DullBalance for the organisation and currency of the grouped row.
					rsSelectDuebillDullbalance = psSelectDuebillDullbalance.executeQuery();
					if(rsSelectDuebillDullbalance.next()) 
				    duebill_Balance = handleDecimal(rsSelectDuebillDullbalance.getString(1));
				else
				    duebill_Balance = handleDecimal(0.0);
		        
			    if (!(subject_Balance.equals(duebill_Balance))) {
			    	ARE.getLog().trace("机构（"+orgID+"）"+" 科目 "+subjectName+"（"+subjectNo+"）总分不平，"
							+"科目总帐余额为：（"+subject_Balance+"）；科目分户汇总余额为：（"+duebill_Balance+"）");
			        errWriter.writeCheckLog(CHECK_FLOW, "", subjectNo, orgID, ERROR_CODE, 
			        						"机构（"+orgID+"）"+" 科目 "+subjectName+"（"+subjectNo+"）总分不平，"
			        						+"科目总帐余额为：（"+subject_Balance+"）；科目分户汇总余额为：（"+duebill_Balance+"）");				                       
				} else {
					ARE.getLog().trace("ok:"+orgID+"|"+subjectNo);
				}
			    ARE.getLog().trace("SubjectBalance = "+subject_Balance+" | Duebill_Balance = "+duebill_Balance); 
				}
			}	
		   //关闭 ResultSet 和 PreparedStatement
		   if ( rsSelectSubjectDullbalance != null )  { rsSelectSubjectDullbalance.close();  rsSelectSubjectDullbalance = null; }
		   if ( psSelectSubjectDullbalance != null )  { psSelectSubjectDullbalance.close();  psSelectSubjectDullbalance = null; }
		   if ( rsSelectDuebillDullbalance != null )  { rsSelectDuebillDullbalance.close();  rsSelectDuebillDullbalance = null; }
		   if ( psSelectDuebillDullbalance != null )  { psSelectDuebillDullbalance.close();  psSelectDuebillDullbalance = null; }
	       
		}catch(SQLException e){
			logger.error("Connect to database error",e);  //数据库的连接有问题，报错，直接退出节点。
			return 2;			
		}
		
		try
		{	psSelectSubjectDadbalance.setString(1,inputDate);			
			rsSelectSubjectDadbalance = psSelectSubjectDadbalance.executeQuery();
			while(rsSelectSubjectDadbalance.next()) 
			{	subjectNo = "13003";			
				orgID = rsSelectSubjectDadbalance.getString("OrgID");
				currency = rsSelectSubjectDadbalance.getString("Currency");
				subject_Balance = handleDecimal(rsSelectSubjectDadbalance.getString("Balance")); 
				subjectName=getMappedValue("SubjectMap",subjectNo);		
				if(!(subjectNo == "" && subjectName == ""))
				{	psSelectDuebillDadbalance.setString(1,currency);	
					psSelectDuebillDadbalance.setString(2,orgID);	
					rsSelectDuebillDadbalance = psSelectDuebillDadbalance.executeQuery();
					if(rsSelectDuebillDadbalance.next()) 
				    duebill_Balance = handleDecimal(rsSelectDuebillDadbalance.getString(1));
				else
				    duebill_Balance = handleDecimal(0.0);
		        
			    if (!(subject_Balance.equals(duebill_Balance))) {
			    	ARE.getLog().trace("机构（"+orgID+"）"+" 科目 "+subjectName+"（"+subjectNo+"）总分不平，"
							+"科目总帐余额为：（"+subject_Balance+"）；科目分户汇总余额为：（"+duebill_Balance+"）");
			        errWriter.writeCheckLog(CHECK_FLOW, "", subjectNo, orgID, ERROR_CODE, 
			        						"机构（"+orgID+"）"+" 科目 "+subjectName+"（"+subjectNo+"）总分不平，"
			        						+"科目总帐余额为：（"+subject_Balance+"）；科目分户汇总余额为：（"+duebill_Balance+"）");				                       
				} else {
					ARE.getLog().trace("ok:"+orgID+"|"+subjectNo);
				}
			    ARE.getLog().trace("SubjectBalance = "+subject_Balance+" | Duebill_Balance = "+duebill_Balance); 
				}
			}	
		   //关闭 ResultSet 和 PreparedStatement
		   if ( rsSelectSubjectDadbalance != null )  { rsSelectSubjectDadbalance.close();  rsSelectSubjectDadbalance = null; }
		   if ( psSelectSubjectDadbalance != null )  { psSelectSubjectDadbalance.close();  psSelectSubjectDadbalance = null; }
		   if ( rsSelectDuebillDadbalance != null )  { rsSelectDuebillDadbalance.close();  rsSelectDuebillDadbalance = null; }
		   if ( psSelectDuebillDadbalance != null )  { psSelectDuebillDadbalance.close();  psSelectDuebillDadbalance = null; }
	       
		}catch(SQLException e){
			logger.error("Connect to database error",e);  //数据库的连接有问题，报错，直接退出节点。
			return 2;			
		}
		
		try
		{	psSelectSubjectInterestBalance1.setString(1,inputDate);			
			rsSelectSubjectInterestBalance1 = psSelectSubjectInterestBalance1.executeQuery();
			while(rsSelectSubjectInterestBalance1.next()) 
			{	subjectNo = "133";			
				orgID = rsSelectSubjectInterestBalance1.getString("OrgID");
				currency = rsSelectSubjectInterestBalance1.getString("Currency");
				subject_Balance = handleDecimal(rsSelectSubjectInterestBalance1.getString("Balance")); 
				subjectName=getMappedValue("SubjectMap",subjectNo);		
				if(!(subjectNo == "" && subjectName == ""))
				{   psSelectDuebillInterestBalance1.setString(1,currency);	
					psSelectDuebillInterestBalance1.setString(2,orgID);	
					rsSelectDuebillInterestBalance1 = psSelectDuebillInterestBalance1.executeQuery();
					if(rsSelectDuebillInterestBalance1.next()) 
				    duebill_Balance = handleDecimal(rsSelectDuebillInterestBalance1.getString(1));
				else
				    duebill_Balance = handleDecimal(0.0);
		        
			    if (!(subject_Balance.equals(duebill_Balance))) {
			    	ARE.getLog().trace("机构（"+orgID+"）"+" 科目 "+subjectName+"（"+subjectNo+"）总分不平，"
							+"科目总帐余额为：（"+subject_Balance+"）；科目分户汇总余额为：（"+duebill_Balance+"）");
			        errWriter.writeCheckLog(CHECK_FLOW, "", subjectNo, orgID, ERROR_CODE, 
			        						"机构（"+orgID+"）"+" 科目 "+subjectName+"（"+subjectNo+"）总分不平，"
			        						+"科目总帐余额为：（"+subject_Balance+"）；科目分户汇总余额为：（"+duebill_Balance+"）");				                       
				} else {
					ARE.getLog().trace("ok:"+orgID+"|"+subjectNo);
				}
			    ARE.getLog().trace("SubjectBalance = "+subject_Balance+" | Duebill_Balance = "+duebill_Balance); 
				}
			}	
		   //关闭 ResultSet 和 PreparedStatement
		   if ( rsSelectSubjectInterestBalance1 != null )  { rsSelectSubjectInterestBalance1.close();  rsSelectSubjectInterestBalance1 = null; }
		   if ( psSelectSubjectInterestBalance1 != null )  { psSelectSubjectInterestBalance1.close();  psSelectSubjectInterestBalance1 = null; }
		   if ( rsSelectDuebillInterestBalance1 != null )  { rsSelectDuebillInterestBalance1.close();  rsSelectDuebillInterestBalance1 = null; }
		   if ( psSelectDuebillInterestBalance1 != null )  { psSelectDuebillInterestBalance1.close();  psSelectDuebillInterestBalance1 = null; }
	       
		}catch(SQLException e){
			logger.error("Connect to database error",e);  //数据库的连接有问题，报错，直接退出节点。
			return 2;			
		}
		
		try
		{	psSelectSubjectInterestBalance2.setString(1,inputDate);			
			rsSelectSubjectInterestBalance2 = psSelectSubjectInterestBalance2.executeQuery();
			while(rsSelectSubjectInterestBalance2.next()) 
			{	subjectNo = "705";			
				orgID = rsSelectSubjectInterestBalance2.getString("OrgID");
				currency = rsSelectSubjectInterestBalance2.getString("Currency");
				subject_Balance = handleDecimal(rsSelectSubjectInterestBalance2.getString("Balance")); 
				subjectName=getMappedValue("SubjectMap",subjectNo);		
				if(!(subjectNo == "" && subjectName == ""))
				{   psSelectDuebillInterestBalance2.setString(1,currency);	
					psSelectDuebillInterestBalance2.setString(2,orgID);	
					rsSelectDuebillInterestBalance2 = psSelectDuebillInterestBalance2.executeQuery();
					if(rsSelectDuebillInterestBalance2.next()) 
				    duebill_Balance = handleDecimal(rsSelectDuebillInterestBalance2.getString(1));
				else
				    duebill_Balance = handleDecimal(0.0);
		        
			    if (!(subject_Balance.equals(duebill_Balance))) {
			    	ARE.getLog().trace("机构（"+orgID+"）"+" 科目 "+subjectName+"（"+subjectNo+"）总分不平，"
							+"科目总帐余额为：（"+subject_Balance+"）；科目分户汇总余额为：（"+duebill_Balance+"）");
			        errWriter.writeCheckLog(CHECK_FLOW, "", subjectNo, orgID, ERROR_CODE, 
			        						"机构（"+orgID+"）"+" 科目 "+subjectName+"（"+subjectNo+"）总分不平，"
			        						+"科目总帐余额为：（"+subject_Balance+"）；科目分户汇总余额为：（"+duebill_Balance+"）");				                       
				} else {
					ARE.getLog().trace("ok:"+orgID+"|"+subjectNo);
				}
			    ARE.getLog().trace("SubjectBalance = "+subject_Balance+" | Duebill_Balance = "+duebill_Balance); 
				}
			}	
		   //关闭 ResultSet 和 PreparedStatement
		   if ( rsSelectSubjectInterestBalance2 != null )  { rsSelectSubjectInterestBalance2.close();  rsSelectSubjectInterestBalance2 = null; }
		   if ( psSelectSubjectInterestBalance2 != null )  { psSelectSubjectInterestBalance2.close();  psSelectSubjectInterestBalance2 = null; }
		   if ( rsSelectDuebillInterestBalance2 != null )  { rsSelectDuebillInterestBalance2.close();  rsSelectDuebillInterestBalance2 = null; }
		   if ( psSelectDuebillInterestBalance2 != null )  { psSelectDuebillInterestBalance2.close();  psSelectDuebillInterestBalance2 = null; }
	       
			//关闭连接
			if(connection!=null){connection.close();  connection = null;}
			// Drops the loaded tables. getMappedValue reads this map, so it must only be called
			// while execute has a table built; initCodeTable rebuilds it on the next run.
			codeTable = null;
			
		}catch(SQLException e){
			logger.error("Connect to database error",e);  //数据库的连接有问题，报错，直接退出节点。
			return 2;			
		}
		
		// Reached only when every check completed without an SQLException.
		return 1; 
		}
	
	public String handleDecimal(String sDecimal){

		// A null string throws NullPointerException and a non-numeric one throws
		// NumberFormatException; neither is caught by execute's SQLException handlers.
		double dTheNum = Double.parseDouble(sDecimal);
		
		String sTheNum = handleDecimal(dTheNum);

		return sTheNum;
	}
	
	public String handleDecimal(double dDecimal){
		
	    // The pattern always gives two decimals and no grouping separators, using the default
	    // locale's decimal sign. For example, 1234567.891 gives "1234567.89", -7.126 gives
	    // "-7.13", and 0.0 gives ".00" because the integer part is optional. Both sides of each
	    // check are formatted the same way, so they compare consistently.
	    DecimalFormat df = new DecimalFormat("###.00");
	    
	    String sTheNum = df.format(dDecimal);
	    
		return sTheNum;
	}
	
	/**
	 * Returns v1 minus v2 as a two-decimal string in the same format as the checks use.
	 */
	public String sub(double v1,double v2){
		
		// Going through Double.toString builds the decimal each double prints as, so the
		// subtraction happens on those decimal digits before the result is turned back into a
		// double. For example, sub(10.25, 0.1) gives "10.15".
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		
		String sResult = handleDecimal(b1.subtract(b2).doubleValue());
		
		return sResult;
	}
	
	private void initCodeTable() {
		codeTable = new HashMap();
		// Scans every extended property of this unit; only keys with the CODE_TABLE_ prefix are
		// loaded.
		Enumeration e = extendProperties.keys();
		while(e.hasMoreElements()) {
			String prop = (String)e.nextElement();
			if(prop.startsWith(PROPERTY_CODE_TABLE_PREFIX)) {
				try {
					// The property value is parsed as a data source URI; a malformed value raises
					// URISyntaxException and that table is skipped.
					TabularReader t = new TabularReader(new DataSourceURI(extendProperties.getProperty(prop)));
					// The Properties returned for columns 1 and 2 become the lookup map:
					// getMappedValue looks up the original value as a key in it.
					Properties p = t.getProperties(1, 2);
					//去除字段名前缀
					String col = prop.substring(PROPERTY_CODE_TABLE_PREFIX.length());
					// The name is upper-cased here and in getMappedValue, so lookups ignore case:
					// "SubjectMap" finds a table loaded from CODE_TABLE_SUBJECTMAP.
					codeTable.put(col.toUpperCase(), p);
				} catch (URISyntaxException e1) {
					// A failed table is only warned about. Lookups against it then fall back,
					// returning the original value in the two-argument form and otherValue in the
					// three-argument form.
					logger.warn("Initialize code table error,URI not avalibale",e1);
				} catch (SQLException e1) {
					logger.warn("Initialize code table error,database error.",e1);
				}
			}
		}
	}
	/**
	 * 
	 * 字段colName在编码转换表中已经初始化的情况下，查找originalValue转换后的值，如果没有找到对应的转换，则返回原来的值。
	 * 如果colName为null 或者 originalValue为null，则返回null。
	 * 
	 * @param colName 转换相关字段的名称。该字段名必须在配置文件中配置了原配值到目标值的对应。
	 * @param originalValue 转换的值。如果该值可以匹配到配置文件中的原配值，则将目标值替换为原配值的值。
	 * @return 目标值
	 */
	public String getMappedValue(String colName,String originalValue) {
		// Example: getMappedValue("SubjectMap", "13002") returns the mapped name when that table
		// has an entry for "13002"; otherwise it returns "13002" itself.
		if(colName == null || originalValue == null) return null;
		Properties p = (Properties)codeTable.get(colName.toUpperCase());
		if(p == null) return originalValue;
		return p.getProperty(originalValue, originalValue);
	}
	
	
	/**
	 * 
	 * 字段colName在编码转换表中已经初始化的情况下，查找originalValue转换后对应的值，如果没有找到对应的转换，则返回otherValue。
	 * 如果colName为null 或者 originalValue为null，则返回null。
	 * 
	 * @param colName 转换相关字段的名称。该字段名必须在配置文件中配置了原配值到目标值的对应。
	 * @param originalValue 转换的值。如果该值可以匹配到配置文件中的原配值，则将目标值替换为原配值的值。
	 * @param otherValue 找不到原值时，目标替换值。
	 * @return 目标值
	 */	
	public String getMappedValue(String colName,String originalValue, String otherValue) {
		// Unlike the two-argument form, this returns otherValue both when the table is missing and
		// when the key is absent from it.
		if(colName == null || originalValue == null) return null;
		Properties p = (Properties)codeTable.get(colName.toUpperCase());
		if(p == null) return otherValue;
		return p.getProperty(originalValue, otherValue);
	}
	
	
			
	
	
}
