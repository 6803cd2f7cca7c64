/*
 * Turns one batch of imported Business_PL rows into customer, application, contract, guaranty,
 * putout and account records, and separately turns one batch of ahead_pl rows into loan_change
 * entries. runCreateApply first makes sure each row's customer exists through getCustomerID, which
 * commits on its own and may call the ECIF service. It then turns auto-commit off, writes the loan
 * records row by row and commits once. Most statements copy from the source table with SQL built
 * by formatInsert or formatUpdate; pretreatConstant fills their #Name# tokens from per-row values
 * before update binds the remaining ? parameters. Every method works on the one shared Transaction
 * connection.
 */
package com.velvora.app.excel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.dc.eai.data.CompositeData;

public class CreateOffApply {
	
	/**
	 * Shared connection: every query and update here goes through Sqlca.conn, so each commit or
	 * rollback covers all statements issued since auto-commit was last turned off.
	 */
	Transaction Sqlca = null;
	
	/**
	 * UserID and OrgID are passed to the ECIF call and written as the input user and organisation
	 * of new customers; OrgID also fills the #OrgID# token.
	 */
	private String UserID = "";//柜员ID
	private String OrgID = "";//机构代码
	/**
	 * Start date for every row's putout; the maturity date is derived from it.
	 */
	private String deductDate = "";
	/**
	 * Set to "1" for each row that is processed and written back to Business_PL.Status.
	 */
	private String status = "0";//批量状态
	
	public CreateOffApply(Transaction Sqlca,String UserID,String OrgID,String deductDate) throws Exception{
		
		this.Sqlca = Sqlca;
		this.UserID = UserID;
		this.OrgID = OrgID;
		this.deductDate = deductDate;
		
	}
	
	/**
	 * 生成业务数据
	 * @param batchNo 批量编号
	 * @throws Exception
	 */
	public String runCreateApply(String batchNo) throws Exception{
		String userName = Sqlca.getString("select UserName from User_Info where UserID = '"+UserID+"' "); //柜员名称
		
		String sGuarantyContract = "";//担保合同编号
		String sBusinessContract = "";//业务合同编号
		String sBCSerialNo = ""; //业务合同流水号
		String sGCSerialNo = ""; //担保合同流水号
		String sBASerialNo = ""; //业务流水号
		String sBPSerialNo = ""; //放款流水号
		String sDocumentNo = "";//指令编号
		String sCertType = "";//证件类型
	    String sCertID = "";//证件号码
	    String sCustomerName = "";//客户名称
		String sSex = "";
		String sBirthDay = "";
	    String sStatus = "0";//通过状态
	    String sTemp = "0";//临时标记
	    
	    String sLoanNo = "";//借据编号
	    String sLoanType = "";//个贷类型
	    String sLoanRate = "";//贷款利率
	    String sReRate = "";//商贷利率
	    String sBaseRate = "";//基准利率
	    String sRateFloatType = "";//利率浮动类型
	    String sLoanPurpose = "";//贷款用途
	    String getGCSerialNo = "";
	    String biClassify = "";
	    
	    String sCurrency = "";//币种
	    String sFSerialNo = "";//原业务编号
	    String sMessage = "";//返回状态
	    String sLoginState = "";//登录错误返回码
	    String sBCContractFlag="";//合同存在标记
	    String sBanckSerialNo = "";
		
	    String sDeductAccount = "";//扣款账户
	    String sSchoolAccount = "";//学校业务账户
	    String sPutoutSum = "";//批量总金额
		String sPutOutCurrency = "";//货币币种
	    String sArtificialNo = "";//合同号
	    
	    String sLineID = "";//授信
	    String sExecuteRate = "";//执行利率
	    String sArtificialno = "";
	    String sRateCode = "01";//执行利率原则
	    
	    
	    String sCertNO = "";
	    String sCustomerID = "";
	    String sRemark = "";
	    String sMessageContent = "";
	    
	    String sLoanTerm = "";
	    
	    double dRateFloat = 0.0;
	    
	    String sDeductDate = "";
	    String sOrgID = "";
	    String sMaturityDate = "";
	    
	    double dSum = 0.0;
	    
	    
	    
	    String sLineCustomerID ="";
	    String sLineCustomerName = "";
		// This first pass runs before auto-commit is turned off because getCustomerID commits its
		// own inserts. Creating all customers here lets the second pass find them with a read
		// only. A failure here, such as a missing ECIF number, throws out of the method before any
		// loan rows are written.
		ResultSet rs = query("select * from business_pl where batchno = ?", batchNo);

		while(rs.next()){

			String sCertTyp = rs.getString("CertType");
			String sCertI = rs.getString("CertID");
			String sCustomerNam = rs.getString("CustomerName");
			getCustomerID(sCertTyp,sCertI,sCustomerNam,rs.getString("Sex"),rs.getString("Birthday")); //预先生成客户号
			
		}
		rs.getStatement().close();
		
		// From here one transaction covers the whole batch, so a failing row rolls back every
		// row's loan records; customers created above stay committed.
		Sqlca.conn.setAutoCommit(false);
		
		try{
			rs = query("select * from business_pl where batchno = ?", batchNo);
			
			int printCount = 0;
			while(rs.next()){
				printCount++;
				
			   //获得所有页面信息
				
				sCertType = DataConvert.toString(rs.getString("CertType")); //证件类型
				sDocumentNo = DataConvert.toString(rs.getString("SerialNo"));//获取指令编号
				sCertID = DataConvert.toString(rs.getString("CertID"));//证件号码
				sCustomerName = DataConvert.toString(rs.getString("CustomerName"));//户名
				sRateFloatType = DataConvert.toString(rs.getString("RateFloatType"));//利率浮动类型
				// getInt returns 0 for SQL NULL, so a missing term becomes "0".
				sLoanTerm = DataConvert.toString(rs.getInt("LoanTerm")+"");//贷款期限
				dRateFloat = rs.getDouble("rateFloat");//执行浮动
				sLineID = DataConvert.toString(rs.getString("LineID"));//授信流水号
				sArtificialNo = DataConvert.toString(rs.getString("ArtificialNo"));//核心编号
				sDeductAccount = DataConvert.toString(rs.getString("DeductAccNo"));//扣款账户
				sSchoolAccount = DataConvert.toString(rs.getString("SchoolAccNo"));//学校业务账户
				sPutoutSum = DataConvert.toString(rs.getString("PutoutSum"));//批量总金额
				sPutOutCurrency = DataConvert.toString(rs.getString("Currency"));//货币币种
				sSex = DataConvert.toString(rs.getString("Sex"));//性别
				sBirthDay = DataConvert.toString(rs.getString("Birthday"));//生日
				
				String clSql = "select * from CL_Info where LineID = ? ";
				// CL_Info supplies the guarantor's customer id and name, which the guaranty
				// contract insert further down binds.
				ResultSet clrs = query(clSql, sLineID);
				if(clrs.next()){
					sLineCustomerID = DataConvert.toString(clrs.getString("CustomerID"));
					sLineCustomerName = DataConvert.toString(clrs.getString("CustomerName"));
				}
				clrs.getStatement().close();
				
				//生成客户号
					sCustomerID= getCustomerID(sCertType, sCertID, sCustomerName,sSex,sBirthDay);
										
					// The base rate is looked up under code "010" for the term. The executed rate
					// is then derived from it using rate principle sRateCode "01", the float type
					// and the float value.
					sBaseRate = String.valueOf(InterestRateConfig.getBaseRateVaue("010",Integer.parseInt(sLoanTerm)));		
					
					sExecuteRate = String.valueOf(CalInterest.getExecuteRate(sRateCode, sRateFloatType,
								dRateFloat, Double.parseDouble(sBaseRate),0.0));
										
					sDeductDate = deductDate;
					sOrgID = OrgID;
					// The maturity date is the deduct date plus sLoanTerm units of "M", for
					// example a term of 12 gives twelve units after deductDate, as computed by
					// DateTools.
					sMaturityDate = DateTools.getMaturityDate(deductDate, "M", Integer.parseInt(sLoanTerm));
									
					// An existing contract with this ArtificialNo means the row only adds a new
					// putout under it, and that contract's SerialNo becomes sBCSerialNo.
					String conSql = " select CustomerID,SerialNo from Business_Contract where ArtificialNo=?";
					ResultSet crs = query(conSql, sArtificialNo);
					
					String sContractCustomerID = ""; 
					if(crs.next()){
						sContractCustomerID = crs.getString("CustomerID");
						sBCSerialNo = crs.getString("SerialNo");
					}
					crs.getStatement().close();


					// A contract owned by another customer stops the whole batch. Everything since
					// auto-commit was turned off is rolled back, and the message names the 1-based
					// row, for example 第【3】行 for the third row.
					if(!"".equals(sContractCustomerID) && !sContractCustomerID.equals(sCustomerID))
					{
						sMessage = "第【"+printCount+"】行合同号和客户信息不一致,请检查!";						
						Sqlca.conn.rollback();
						return sMessage;
					}
					
					
					//获取流水号
					
					if("".equals(sContractCustomerID))
					{
						// Example: batchNo "B7" with instruction SerialNo "42" gives "PLB7000042".
						String sCount = getTaskNo(sDocumentNo);
						sBASerialNo = "PL" + batchNo + sCount;
						sGCSerialNo = DBFunction.getSerialNo("guaranty_contract", "SerialNo", "", null);
						sBCSerialNo = DBFunction.getSerialNo("business_contract", "SerialNo", "", null);
					}
					// Every row gets a new putout serial, whether or not its contract already
					// existed.
					sBPSerialNo = DBFunction.getSerialNo("business_putout", "SerialNo", "", null);
					
					
					// Token-to-value pairs. pretreatConstant replaces each token anywhere in the
					// generated SQL text, including any tokens inside the CodeArray source
					// expressions, so these values are fixed into the statement before it runs.
					String psearray[][] = {
							{"#CustomerName#",sCustomerName},		
							{"#CustomerID#",sCustomerID},
							{"#BASerialNo#",sBASerialNo},
							{"#BCSerialNo#",sBCSerialNo},
							{"#BPSerialNo#",sBPSerialNo},
							{"#GCSerialNo#",sGCSerialNo},
							{"#BaseRate#",sBaseRate},
							{"#ExecuteRate#",sExecuteRate},
							{"#DeductDate#",sDeductDate},
							{"#OrgID#",sOrgID},
							{"#MaturityDate#",sMaturityDate},
							};

					// Both ? are bound to this row's SerialNo and batchNo in each update call
					// below, selecting exactly this source row. sWhereStr2 picks the ind_info row
					// to change by customer id.
					String sWhereStr1 = " where SerialNo = ? and batchNo = ?"; 
					String sWhereStr2 = " where CustomerID = '"+sCustomerID+"'";					
					//判断合同是否存在,不存在,建立业务信息
					if("".equals(sContractCustomerID))
					{
						//更新个人信息表
						String isql1 = formatUpdate(CodeArray.IND_ARR, "Business_PL", "IND_INFO", sWhereStr1, sWhereStr2);
						// Copies the mapped Business_PL columns of this row into the customer's
						// IND_INFO row.
						update(pretreatConstant(isql1, psearray), sDocumentNo, batchNo);
						
						//建立业务申请
						String sql2 = formatInsert(CodeArray.APPLY_ARR,  "Business_PL", "business_APPLY", sWhereStr1);
						update(pretreatConstant(sql2, psearray), sDocumentNo, batchNo);
						
						//业务合同信息表
						String sql3 = formatInsert(CodeArray.CONTRACT_ARR, "Business_PL", "business_contract", sWhereStr1);
						update(pretreatConstant(sql3, psearray), sDocumentNo, batchNo);
						
						//担保关联信息表
						String sql4 = "insert into contract_relative(SerialNo,ObjectType,ObjectNo)"+
									"values('#BCSerialNo#','GuarantyContract','#GCSerialNo#')";
						// Links the new contract to its guaranty contract. No ? remains after
						// token substitution, so it goes through executeSQL instead of update.
						Sqlca.executeSQL(pretreatConstant(sql4, psearray));
						
						//担保合同表
						String sql5 ="insert into guaranty_contract(SerialNo,ContractType,VouchType,ContractStatus,GUARANTORID,GUARANTORNAME,LINEID)  " +
								"values('#GCSerialNo#','010','010','020',?,?,?)";
						// Tokens are replaced first; the three ? are then bound to the guarantor's
						// customer id, the guarantor's name and the line id.
						update(pretreatConstant(sql5, psearray), sLineCustomerID, sLineCustomerName, sLineID);
					}
					
					//新建贷款信息表
					String sql6 = formatInsert(CodeArray.PUT_ARR, "Business_PL", "business_putout", sWhereStr1);
					update(pretreatConstant(sql6, psearray), sDocumentNo, batchNo);

					//如果学校保证金账户号不为空
					if(sSchoolAccount != null && !"".equals(sSchoolAccount)){
						String porSerialNo = DBFunction.getSerialNo("Putout_Account", "SerialNo", Sqlca);
						String sql7 = " insert into Putout_Account(SerialNo,RelativeSerialNo,AccountType,Sum,"+
								"AccountInNo,AccountOutNo,AccountInFlag,AccountOutFlag,Currency,BankFlagIn,BankFlagOut) "+
								"values(?,?,'03',"
														+"?,?,?,"
														+"'1','1',?,'SDB','PAB')";
						update(sql7, porSerialNo, sBPSerialNo, sPutoutSum, sSchoolAccount, sDeductAccount, sPutOutCurrency);
					}
					
					// Marks the source row as processed.
					status = "1"; 
					String uPLsql = " update Business_PL set Status = ? where SerialNo = ? and batchNo = ?  ";
					update(uPLsql, status, sDocumentNo, batchNo);
					
					
				}									
				rs.getStatement().close();
				
				// One commit for the whole batch. sMessage is still "" here, so an empty return
				// means success.
				Sqlca.conn.commit();
				Sqlca.conn.setAutoCommit(true);
				return sMessage;
		} catch (Exception e) {
			// Errors come back as text instead of being thrown, so callers must treat any
			// non-empty result as a failure.
			Sqlca.conn.rollback();
			return e.getMessage();
		}finally {
			try {
				if (rs != null) rs.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}
	
	
	/**
	 * 生成
	 * @param sBatchNo 批量编号
	 * @return
	 * @throws Exception
	 */
	public String runCreateAhead(String sBatchNo) throws Exception{
		
		{
			
			// Stays "" on success; on failure it holds the exception text.
			String msg = "";
			
			
			ResultSet rs = query("select * from ahead_pl where batchno = ?", sBatchNo);
			try{
			// One transaction covers the whole batch: every row's inserts are committed together
			// or rolled back together.
			Sqlca.conn.setAutoCommit(false);
			while(rs.next()){
				
				String sSerialno = rs.getString("SERIALNO");
				String sPutoutno = rs.getString("PUTOUTNO");
				String sChangeDate = rs.getString("CHANGEDATE");
				String sBillKind = rs.getString("BILLKIND");
				// getDouble yields 0.0 for NULL, and String.valueOf below writes, for example,
				// 1500 as "1500.0".
				Double sAheadCorp = rs.getDouble("AHEADCORP");
				String sCorpType = rs.getString("CORPTYPE");
				Double sPoundage = rs.getDouble("POUNDAGE");
				
	       // Each ahead_pl row becomes six loan_change rows that share CHANGESERIALNO and
	       // OBJECTNO. Each of them names one column in COLNAME and carries its new value in
	       // NEWVALUE.
	       String Sql1=  "insert into loan_change(OBJECTTYPE,CHANGEDATE,STATUS,CHANGETYPE,NEWVALUE," +
	       		"COLNAME,CHANGESERIALNO,OBJECTNO) " +
	       		"values('LoanBalance',?,'1','100',?," +
	       		"'AheadCorp',?,?)";
	       update(Sql1, sChangeDate, String.valueOf(sAheadCorp), sSerialno, sPutoutno);
		   
		   String Sql2 =  "insert into loan_change(OBJECTTYPE,CHANGEDATE,STATUS,CHANGETYPE,NEWVALUE,"+
		       		"COLNAME,CHANGESERIALNO,OBJECTNO) "+
		       		"values('LoanBalance',?,'1','100',?,"+
		       		"'BillKind',?,?)";
		       update(Sql2, sChangeDate, sBillKind, sSerialno, sPutoutno);
		   
		   String Sql3=  "insert into loan_change(OBJECTTYPE,CHANGEDATE,STATUS,CHANGETYPE,NEWVALUE,"+
		       		"COLNAME,CHANGESERIALNO,OBJECTNO) "+
		       		"values('LoanBalance',?,'1','100',?,"+
		       		"'CorpType',?,?)";
		       update(Sql3, sChangeDate, sCorpType, sSerialno, sPutoutno);
		   
		   String Sql4=  "insert into loan_change(OBJECTTYPE,CHANGEDATE,STATUS,CHANGETYPE,NEWVALUE,"+
		       		"COLNAME,CHANGESERIALNO,OBJECTNO) "+
		       		"values('LoanBalance',?,'1','100',?,"+
		       		"'Poundage',?,?)";
		       update(Sql4, sChangeDate, String.valueOf(sPoundage), sSerialno, sPutoutno);
		   
		   String Sql5=  "insert into loan_change(OBJECTTYPE,CHANGEDATE,STATUS,CHANGETYPE,NEWVALUE,"+
		       		"COLNAME,CHANGESERIALNO,OBJECTNO) "+
		       		"values('LoanBalance',?,'1','100',?,"+
		       		"'BillNo',?,?)";
		       // The BillNo entry records the putout number itself as its value.
		       update(Sql5, sChangeDate, sPutoutno, sSerialno, sPutoutno);
		   
		   String Sql6=  "insert into loan_change(OBJECTTYPE,CHANGEDATE,STATUS,CHANGETYPE,NEWVALUE,"+
		       		"COLNAME,CHANGESERIALNO,OBJECTNO) "+
		       		"values('LoanBalance',?,'1','100','0',"+
		       		"'AheadTerm',?,?)";
		       // The AheadTerm entry always records '0'.
		       update(Sql6, sChangeDate, sSerialno, sPutoutno);
		   
		   String sSql = "update ahead_pl set BATCHSTATUS='1' where batchno=?";
		   // Marks every row of the batch. It repeats on each iteration with the same result.
		   update(sSql, sBatchNo);
			
		       
			}
			Sqlca.conn.commit();
			
			
			
			return msg;
			
			}
			
			
			catch (Exception ex) {
				Sqlca.conn.rollback();
				ex.printStackTrace();
				msg = ex.toString();
				return msg;				
	
			}
			finally{
				// Restores auto-commit whether the batch was committed or rolled back.
				Sqlca.conn.setAutoCommit(true);
				rs.getStatement().close();
			}
					
		}
	}
	
	/**
	 * 判断客户是否存在,并返回客户号
	 * @param sCertType 证件类型
	 * @param sCertID 证件号码
	 * @param sCustomerName 客户名称
	 * @return 客户编号
	 * @throws Exception
	 */
	public String getCustomerID(String sCertType,String sCertID,String sCustomerName,String sSex,String sBirthDay) throws Exception{
		
		String sCustomerID = "";
		String sSql = "";
		
		//判断客户是否存在
		sSql = "select * from customer_info where certType = ? and certID = ?";
		// Matching uses certificate type and number only. The name, sex and birthday of an
		// existing customer are neither compared nor updated.
		ResultSet rs = query(sSql, sCertType, sCertID);
		// Returns on the first row found, so with several matches it returns whichever row the
		// database yields first.
		while(rs.next()){
			
			sCustomerID = rs.getString("CustomerID");
			rs.getStatement().close();
			return sCustomerID;
		}
		
		sCustomerID = DBFunction.getSerialNo("customer_info", "CustomerID", "", null);		
		
		sSql = " insert into ind_info ( CUSTOMERID, FULLNAME,CERTTYPE,CERTID,BIRTHDAY,SEX) values ( " +
		" ?,?,?,?,?,?)";
		update(sSql, sCustomerID, sCustomerName, sCertType, sCertID, sBirthDay, sSex);
		// Commits straight away, which also commits anything the caller has pending on the shared
		// connection.
		Sqlca.conn.commit();
		
		String sJuristicID = "";
		// The ECIF service is called with the org, the user and the new id; its CLIENT_NO is the
		// external customer number.
		CompositeData cData = new ESBInstance().createCustomerECIF(OrgID, UserID, sCustomerID);
		sJuristicID = DataConvert.toString((String)ESBInstance.getValue(cData, "CLIENT_NO"));
		String retmsg = DataConvert.toString((String)ESBInstance.getValue(cData, "RET_MSG"));	
		// Without a client number, the ind_info row is deleted and committed so that no
		// half-created customer remains. The exception then carries RET_MSG.
		if("".equals(sJuristicID)){
			update("delete from Ind_Info where CustomerID=?", sCustomerID);
			Sqlca.conn.commit();
			throw new Exception("未取到Ecif客户号！"+retmsg);
		} 
		//入库客户信息表
		sSql = " insert into customer_info ( CUSTOMERID, CUSTOMERNAME, CUSTOMERTYPE,CERTTYPE,CERTID , CUSTOMERPASSWORD,INPUTORGID,INPUTUSERID,"+
		"INPUTDATE, REMARK, STATUS,BELONGGROUPID,CHANNEL,MFCUSTOMERID   ) values ( " +
		"?,?,'03',?,?,"+
		" '', ?,?,?,'批量自动导入','','','1',?"+ "  )";
		// MFCUSTOMERID stores the ECIF client number, and the input date is today.
		update(sSql, sCustomerID, sCustomerName, sCertType, sCertID, OrgID, UserID, StringFunction.getToday(), sJuristicID);
		Sqlca.conn.commit();
		rs.getStatement().close();
		rs = null;
		return sCustomerID;
	}
	
	/**
	 * 指令编号左补零至6位,并返回
	 * @param sTaskNo 指令编号
	 * @return 补零后的编号
	 */
	public String getTaskNo(String sTaskNo){
		
		// Left-pads 1 to 6 characters to width six, for example "42" becomes "000042". An empty
		// string or one longer than six returns "".
		String sNo = "";
		if(sTaskNo.length() == 1){
			sNo = "00000" + sTaskNo;
		}
		if(sTaskNo.length() == 2){
			sNo = "0000" + sTaskNo;
		}
		if(sTaskNo.length() == 3){
			sNo = "000" + sTaskNo;
		}
		if(sTaskNo.length() == 4){
			sNo = "00" + sTaskNo;
		}
		if(sTaskNo.length() == 5){
			sNo = "0" + sTaskNo;
		}
		if(sTaskNo.length() == 6){
			sNo = sTaskNo;
		}
		return sNo;
	}
	
	/**
	 * Each pair is {target column, source expression}. For example {{"A","X"},{"B","Y"}} gives
	 * "update T set (A,B)=( select X,Y from S <sSQLCode>) <sKeyCode>". The leading comma is
	 * stripped, and an empty array leaves both lists empty.
	 */
	public final String formatUpdate(String saFIELDS[][], String sFromETab,
			String sToTab, String sSQLCode, String sKeyCode) {
		String sReturn = "";
		String sToField = "";//新表字段
		String sFromFiles = "";//旧表字段
		for (int i = 0; i < saFIELDS.length; i++) {
			sToField = sToField + "," + saFIELDS[i][0];
			sFromFiles = sFromFiles + "," + saFIELDS[i][1];
		}
		if (sToField.length() > 1) sToField = sToField.substring(1);
		if (sFromFiles.length() > 1) sFromFiles = sFromFiles.substring(1);

		sReturn = "update " + sToTab + " set (" + sToField + ")=( select "
				+ sFromFiles + " from " + sFromETab + " " + sSQLCode
				+ ") " + sKeyCode;

		return sReturn;
	}

	/**
	 * 拼接从源表查询并插入目标表的SQL
	 */
	public final String formatInsert(String saFIELDS[][], String sFromFiles,
			String sInsertTab, String sSQLCode) {
		// Pairs work as in formatUpdate: {{"A","X"},{"B","Y"}} gives "INSERT INTO T(A,B) select
		// X,Y from S <sSQLCode>".
		String sReturn = "";
		String sFields = "";// 字段名
		String sValues = ""; //字段值
		for (int i = 0; i < saFIELDS.length; i++) {
			sFields = sFields + "," + saFIELDS[i][0]; //字段名
			sValues = sValues + "," + saFIELDS[i][1]; //字段值
		}
		if (sFields.length() > 1)
			sFields = sFields.substring(1);
		if (sValues.length() > 1)
			sValues = sValues.substring(1);

		sReturn = "INSERT INTO " + sInsertTab + "(" + sFields + ") "
				+ "select " + sValues + " from " + sFromFiles + " "
				+ sSQLCode;

		return sReturn;
	}
	
	/**
	 * Trims the SQL, then replaces every occurrence of each token with its value, with single
	 * quotes doubled so the value can sit inside a quoted literal such as '#GCSerialNo#'. A null
	 * value leaves its token unchanged.
	 */
	private final String pretreatConstant(String sql, String[][] uKeysArray)
			throws Exception {

		sql = sql.trim();
		
		for (int i = 0; i < uKeysArray.length; i++) {

			String sValue = uKeysArray[i][1];
			if (sValue != null) sValue = sValue.replace("'", "''");
			sql = this.ReplaceAll(sql, uKeysArray[i][0], sValue);
		}

		return sql;
	}
	
	/**
	 * After each replacement the loop searches again from the start, so sReplace2 must not contain
	 * sReplace1. Any null argument returns the input unchanged.
	 */
	private final String ReplaceAll(String sString,
			String sReplace1, String sReplace2) {
		if (sString == null || sReplace1 == null || sReplace2 == null)
			return sString;
		while (sString.indexOf(sReplace1) > -1)
			sString = sString.substring(0, sString.indexOf(sReplace1))
					+ sReplace2
					+ sString.substring(sString.indexOf(sReplace1)
							+ sReplace1.length());
		return sString;
	}
	
	/**
	 * Binds every parameter as a string. The statement is left open; callers close it through
	 * rs.getStatement().close().
	 */
	private ResultSet query(String sql, String... params) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
		return ps.executeQuery();
	}
	
	/**
	 * Binds every parameter as a string and always closes the statement, returning the affected
	 * row count.
	 */
	private int update(String sql, String... params) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	
	/**
	 * Builds a new Transaction from fixed Oracle thin-driver connection settings through
	 * ConnectionManager.
	 */
	public static Transaction getSqlca() throws Exception {
		return ConnectionManager.getTransaction(
				"jdbc:oracle:thin:@203.0.113.10:1521:pams", 
				"oracle.jdbc.driver.OracleDriver", 
				"pams", 
				"PASSWORD");
	}
	
}
