/*
 * Copies each row of the import file's result set into the Business_Duebill table, inserting it
 * when no row with that SerialNo exists and updating it otherwise. prepare reads the two flags and
 * prepares four statements, processRow then runs once per file row, and postProcess flushes the
 * pending insert and update batches and closes statements, so calls must come in that order. For
 * each row, processRow loads every column into instance fields. preprocess then looks up the
 * stored Business_Duebill row and the BUSINESS_PUTOUT row to fill null file values and to derive
 * the customer, business type, organisation and the two relative serial numbers. Finally
 * insertDuebill or updateDuebill binds those same fields, so the fields act as per-row state that
 * each step reads and overwrites.
 */
package com.velvora.app.datax.gci.units;

import com.velvora.app.datax.gci.GCIException;
import com.velvora.app.datax.gci.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 迁入借据信息
 * 
 * 参数说明
 * initCustomerIdWithMFCustomerId: 是否以金融机构的MFCustomerId做为CustomerId，缺省为否
 * setFinishDateOnZeroBalance: 是否处理结清日期，当所有贷款余额都为0且结清日期为空，则以入账日期作为结清日期
 * 
 * 迁入处理步骤
 * 1.判断是否能找到放款信息，找到时则用放款信息中的合同编号，否则用迁移合同编号
 * 2.按放款信息处理借据
 */
public class BizInfoEx extends AbstractFileImport {

	/**
	 * Property names read in prepare through getProperty, with false passed as the default for
	 * both.
	 */
	public static final String PROPERTY_INIT_CUSTOMERID_WITH_MFCUSTOMERID = "initCustomerIdWithMFCustomerId";
	public static final String PROPERTY_SET_FINISHDATE_ON_ZERO_BALANCE = "setFinishDateOnZeroBalance";
	
	/**
	 * Set in prepare. The first lets preprocess fall back to the file's MainCustomerID when
	 * neither lookup yields a customer. The second lets processRow use the input date as
	 * FinishDate for a row whose balances sum to zero.
	 */
	private boolean initCustomerIdWithMFCustomerId = false;
	private boolean setFinishDateOnZeroBalance = false;
	
	//迁移借据编号字段
    private String  serialNo = "";
	//迁移合同编号字段
    private String  relativeSerialNo2 = "";
    //迁移放款编号字段
    private String  relativeSerialNo1 = "";
    //迁移入账日期字段
    private String  inputDate = "";
    //迁移客户编号字段
    private String  mainCustomerID = "";
    //迁移客户名称字段
    private String  customerName = ""; 
    //迁移科目号字段
    private String  subjectNo = "";
    //迁移原币种借款金额字段
    private double  businessSum = 0;
    //迁移币种字段
    private String  businessCurrency = "";
    //迁移执行利率字段
    private double  businessRate = 0;
    //迁移借据余额字段
    private double  balance = 0;
    //迁移正常余额字段
    private double  normalBalance = 0;
    //迁移逾期余额字段
    private double  overdueBalance = 0;
    //迁移呆滞余额字段
    private double  dullBalance = 0;
    //迁移呆帐余额字段
    private double  badBalance = 0;
    //迁移应收表内利息字段
    private double  interestBalance1 = 0;
    //迁移应收表表外利息字段
    private double  interestBalance2 = 0;
    //迁移罚息余额1字段
    private double  fineBalance1 = 0;
    //迁移罚息余额2字段
    private double  fineBalance2 = 0;
    //迁移实际发放日期字段
    private String  actualPutoutDate = "";
    //迁移实际到期日期字段
    private String  actualMaturity = "";
    //迁移结清日期字段
    private String  finishDate = "";
    //转让金额字段
    private double  tABalance = 0;
    //转让利息余额字段
    private double  tAInterestBalance = 0;
    //转让次数字段
    private int     tATimes = 0;
    //垫款次数字段
    private int     lCATimes = 0;
    //展期次数字段
    private int     extendTimes = 0;
    /**
     * Read from the file's AdvanceFlag column and bound unchanged by both insert and update.
     */
    private String  advanceFlag = "";
    //还款账号字段
    private String  payBackAccount = "";
    //付息账号字段
    private String  payInterestAccount = "";
    //保证金账号字段
    private String  bailAccount = "";
    //发放账号字段
    private String  putOutAccount = "";
    //迁移机构编号字段
    private String  mainOrgID = "";
    //四级分类字段
    private String  classify4 = null;
    //还款方式字段
    private String  returnType = null;
    //保证金比例字段
    private double  bailPercent = 100.00;
    //支付方式字段
    private String  paymentType = null;
    //还款周期字段
    private String  termsFreq = null;
    //业务状态字段
    private String  businessStatus = null;
   
    /**
     * Derived per row by preprocess rather than read from the file; processRow clears them before
     * each row and preprocess assigns each of them.
     */
    private String  customerId = null;
    private String  businessType = null;
    private String  operateOrgId = null;
    
    /**
     * One-based number of the row being processed, used in the error message; reset to 0 in
     * prepare.
     */
    private int     recordCount = 0;
    /**
     * Set by preprocess from whether the Business_Duebill select found the SerialNo; processRow
     * chooses update or insert from it.
     */
    private boolean duebillExists = false;
    
    /**
     * SQL text built in prepare and used there to prepare the matching statements below.
     */
    private String  sqlSelectBusiness_Duebill = null;
    private String  sqlInsertBusiness_Duebill = null;
    private String  sqlUpdateBusiness_Duebill = null;
    private String  sqlSelectBusiness_Putout = null;
    
    //以下定义迁移时SQL语句prepareStatement
    private PreparedStatement psSelectBusiness_Duebill = null;
    /**
     * Insert and update run as JDBC batches, while the two selects execute immediately for each
     * row.
     */
    private PreparedStatement psInsertBusiness_Duebill = null;
    private PreparedStatement psUpdateBusiness_Duebill = null;
    private PreparedStatement psSelectBusiness_Putout = null;
        
    /**
     * Rows added to each batch since its last executeBatch. When one reaches commitRecord, that
     * batch runs and its counter returns to zero; with commitRecord 500, for example, the 500th
     * queued row sends the batch.
     */
    private int insertBusiness_Duebill = 0;
    private int updateBusiness_Duebill = 0;

	/**
	 * 所有初始化工作
	 */
	protected void prepare() throws GCIException {
		//取迁入参数
		initCustomerIdWithMFCustomerId = getProperty(PROPERTY_INIT_CUSTOMERID_WITH_MFCUSTOMERID, false);
		setFinishDateOnZeroBalance = getProperty(PROPERTY_SET_FINISHDATE_ON_ZERO_BALANCE, false);
		
		// Reset so that row numbers in error messages start at 1 for each run.
		recordCount = 0;
		
		// The insert lists 45 columns and 45 placeholders, and insertDuebill binds them by
		// position, so adding a column means adding a placeholder and shifting every later index.
		sqlInsertBusiness_Duebill = 
				"INSERT INTO Business_Duebill ("
					+"SerialNo, "
					+"RelativeSerialNo1, "
					+"RelativeSerialNo2, "
					+"CustomerID, "
					+"BusinessType, "
					+"MFCustomerID, "
					+"CustomerName, "                     
                    +"SubjectNo, "          
                    +"BusinessSum, "        
                    +"BusinessCurrency, "             
                    +"ActualBusinessRate, "           
                    +"Balance, "                      
                    +"NormalBalance, "                
                    +"OverdueBalance, "               
                    +"DullBalance, "                  
                    +"BadBalance, "                   
                    +"InterestBalance1, "             
                    +"InterestBalance2, "             
                    +"FineBalance1, "                 
                    +"FineBalance2, "                 
                    +"PUTOUTDATE, "         
                    +"Maturity, "                     
                    +"ActualMaturity, "               
                    +"FinishDate, "                   
                    +"TABalance, "                    
                    +"TAInterestBalance, "            
                    +"TATimes, "                      
                    +"LcaTimes, "                     
                    +"ExtendTimes, "                  
                    +"AdvanceFlag, "                  
                    +"PayBackAccount, "               
                    +"PayInterestAccount, "           
                    +"BailAccount, "                  
                    +"PutOutAccount, " 				
					+"OperateOrgID, "
					+"InPutOrgID, "
					+"MfOrgID, "
					+"InputDate, "
					+"UpdateDate, "
					+"Classify4, "
					+"ReturnType, "
					+"BailPercent, "				
					+"PaymentType, "
					+"TermsFreq, "
					+"BusinessStatus "
				+") VALUES("
					+"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
					+"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
					+"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
					+"?, ?, ?, ?, ?, ?, ?, ? ,?, ?, ?, ?, ?, ?, ? "
				+")";
		// The update sets 40 columns and keys on SerialNo as parameter 41. Unlike the insert, it
		// leaves PUTOUTDATE, Maturity, InPutOrgID and InputDate as stored.
		sqlUpdateBusiness_Duebill = 
				"UPDATE Business_Duebill SET "
					+" RelativeSerialNo1 = ? "
					+", RelativeSerialNo2 = ? "
					+", CustomerID = ? "
					+", BusinessType = ? "
					+", MFCustomerID = ? "
					+", CustomerName = ?"
                    +", SubjectNo = ? "  
                    +", BusinessSum = ? "  
                    +", BusinessCurrency = ? "  
                    +", ActualBusinessRate = ? "  
                    +", Balance = ? "  
                    +", NormalBalance = ? "  
                    +", OverdueBalance = ? "  
                    +", DullBalance = ? "  
                    +", BadBalance = ? "  
                    +", InterestBalance1 = ? "  
                    +", InterestBalance2 = ? "  
                    +", FineBalance1 = ? "  
                    +", FineBalance2 = ? "  
                    +", ActualMaturity = ? "  
                    +", FinishDate = ? "  
					+", TABalance = ? "
					+", TAInterestBalance = ? "
					+", TATimes = ? "
					+", LcaTimes = ? "
					+", ExtendTimes = ? "
					+", AdvanceFlag = ? "
					+", PayBackAccount = ? "
					+", PayInterestAccount = ? "
					+", BailAccount = ? "
					+", PutOutAccount = ? "
					+", OperateOrgID = ? "
					+", MfOrgID = ? "
					+", UpdateDate = ? "
					+", Classify4 = ?"
					+", ReturnType = ?"	
					+", BailPercent = ?"	
					+", PaymentType = ?"
					+", TermsFreq = ?"
					+", BusinessStatus = ? "
				+" WHERE SerialNo = ? ";
		
		
		// Fetches the putout record's contract, customer, business type and organisation, which
		// preprocess prefers over the stored duebill values.
		sqlSelectBusiness_Putout = "select ContractSerialNo,CustomerID,BusinessType,OperateOrgId from BUSINESS_PUTOUT where SerialNo=?";
		// Reads the stored fields that preprocess uses as fallbacks for null file values, plus the
		// stored relative serial numbers.
		sqlSelectBusiness_Duebill = 
				"SELECT "
					+"CustomerId, "
					+"BusinessType, "
					+"OperateOrgID, "
					+"FinishDate, "
					+"Classify4, "
					+"ReturnType, "
					+"BailPercent, "
					+"PaymentType, "
					+"TermsFreq, "
					+"BusinessStatus, "
					+"RelativeSerialNo1, "
					+"RelativeSerialNo2 "
				+"FROM Business_Duebill WHERE SerialNo = ?";
		
		// If any prepare fails, releaseResource closes the statements already prepared before the
		// exception is wrapped.
		try {
			psSelectBusiness_Duebill = connection.prepareStatement(sqlSelectBusiness_Duebill);
			psInsertBusiness_Duebill = connection.prepareStatement(sqlInsertBusiness_Duebill);
			psUpdateBusiness_Duebill = connection.prepareStatement(sqlUpdateBusiness_Duebill);
			psSelectBusiness_Putout = connection.prepareStatement(sqlSelectBusiness_Putout);
		}catch (SQLException e){
   			releaseResource();
   			throw new GCIException("打开statement出错", e); 
		}
	}
	
	/**
	 * 处理一行迁移数据
	 */
	protected void processRow() throws GCIException {
		// Counted before reading, so the error message names the row that failed.
		recordCount++;
		// Cleared before each row; preprocess then assigns them from the lookups.
		customerId = null;
		businessType = null;
		operateOrgId = null;
		finishDate = null;
		try {
			//从游标中获取要迁移借据信息
			serialNo = (fileResultSet.getString("SerialNo"));
			relativeSerialNo1 = (fileResultSet.getString("relativeSerialNo1"));
			relativeSerialNo2 = (fileResultSet.getString("relativeSerialNo2"));
			// Dates are turned into strings by Tools.formatDate and later bound with setString.
			inputDate = Tools.formatDate(fileResultSet.getDate("InputDate"));
			mainCustomerID = (fileResultSet.getString("MainCustomerID"));
			customerName = (fileResultSet.getString("CustomerName"));
			subjectNo = (fileResultSet.getString("SubjectNo"));
			businessSum = fileResultSet.getDouble("BusinessSum");
			businessCurrency = (fileResultSet.getString("BusinessCurrency"));
			businessRate = fileResultSet.getDouble("BusinessRate");
			balance = fileResultSet.getDouble("Balance");
			normalBalance = fileResultSet.getDouble("NormalBalance");
			overdueBalance = fileResultSet.getDouble("OverdueBalance");
			dullBalance = fileResultSet.getDouble("DullBalance");
			badBalance = fileResultSet.getDouble("BadBalance");
			interestBalance1 = fileResultSet.getDouble("InterestBalance1");
			interestBalance2 = fileResultSet.getDouble("InterestBalance2");
			fineBalance1 = fileResultSet.getDouble("FineBalance1");
			fineBalance2 = fileResultSet.getDouble("FineBalance2");
			actualPutoutDate = Tools.formatDate(fileResultSet.getDate("ActualPutoutDate"));
			actualMaturity = Tools.formatDate(fileResultSet.getDate("ActualMaturity"));
			finishDate = Tools.formatDate(fileResultSet.getDate("FinishDate"));
			tABalance = fileResultSet.getDouble("TABalance");
			tAInterestBalance = fileResultSet.getDouble("TAInterestBalance");
			tATimes = fileResultSet.getInt("TATimes");
			lCATimes = fileResultSet.getInt("LCATimes");
			extendTimes = fileResultSet.getInt("ExtendTimes");
			advanceFlag = (fileResultSet.getString("AdvanceFlag"));
			payBackAccount = (fileResultSet.getString("PaybackAccount"));
			payInterestAccount = (fileResultSet.getString("PayInterestAccount"));
			bailAccount = (fileResultSet.getString("BailAccount"));
			putOutAccount = fileResultSet.getString("PutOutAccount");
			mainOrgID = fileResultSet.getString("MainOrgID");
			classify4 = fileResultSet.getString("Classify4");
			returnType = fileResultSet.getString("ReturnType");
			bailPercent = fileResultSet.getDouble("BailPercent");
			paymentType = fileResultSet.getString("PaymentType");
			termsFreq = fileResultSet.getString("TermsFreq");
			businessStatus = fileResultSet.getString("BusinessStatus");
			
			//执行迁移开始
			preprocess(serialNo, relativeSerialNo1, relativeSerialNo2);
			// Runs after preprocess, so a FinishDate already stored in the table wins over the
			// input date. The test is exact: balance 0 with all four interest and fine balances 0
			// sums to 0, and with the flag on and no FinishDate, finishDate becomes inputDate; a
			// balance of 0.01 leaves it unchanged.
			if(balance+interestBalance1+interestBalance2+fineBalance1+fineBalance2 == 0)	
				if( finishDate == null && setFinishDateOnZeroBalance)
					finishDate = inputDate;
			// Either path only queues the row in a batch, so the database write may happen later.
			if (duebillExists) {
				updateDuebill(serialNo);
			} 
			else {
				insertDuebill();
			}
			//迁移结束
		}
		catch(SQLException e){
			// Statements are closed before rethrowing, so processing stops at the failed row.
			releaseResource();
   			throw new GCIException("处理第"+recordCount+"行数据出错", e);
		}
	}

	/**
	 * 执行最后语句、关闭没指定关闭的资源
	 */
	protected void postProcess() throws GCIException {
		// A flush error is held so that releaseResource still runs, and is then rethrown.
		GCIException ex = null;
		try{
	    	// Sends the rows left below commitRecord in each batch; if the insert batch fails, the
	    	// update batch is not sent.
	    	if (psInsertBusiness_Duebill != null)
    			psInsertBusiness_Duebill.executeBatch();
			if (psUpdateBusiness_Duebill != null)
    			psUpdateBusiness_Duebill.executeBatch();
    	} 
    	catch(SQLException e){
    		ex = new GCIException("最后更新借据表失败", e);
    	}
    	releaseResource();
    	if( ex != null)
    		throw ex;
	}

	/**
	 * 释放资源，关闭打开的资源
	 */
	private void releaseResource() {
        if (psSelectBusiness_Duebill != null){
        	try { psSelectBusiness_Duebill.close(); } catch (SQLException e) {logger.warn("psSelectBusiness_Duebill.close()", e);}
		}
        if (psInsertBusiness_Duebill != null){
        	try { psInsertBusiness_Duebill.close(); } catch (SQLException e) {logger.warn("psInsertBusiness_Duebill.close()", e);}
		}
        if (psUpdateBusiness_Duebill != null){
        	try { psUpdateBusiness_Duebill.close(); } catch (SQLException e) {logger.warn("psUpdateBusiness_Duebill.close()", e);}
		}
		// Nulling lets a repeated call skip statements already closed, and makes the null checks
		// in postProcess skip the flush.
		psSelectBusiness_Duebill = null;
		psInsertBusiness_Duebill = null;
		psUpdateBusiness_Duebill = null;
	}

	/**
	 * 插入新借据
	 * @throws SQLException
	 */
	private void insertDuebill() throws SQLException{
		// Parameter indexes follow the column order of the insert SQL built in prepare.
		psInsertBusiness_Duebill.setString(1,serialNo);
		psInsertBusiness_Duebill.setString(2,relativeSerialNo1);
		psInsertBusiness_Duebill.setString(3,relativeSerialNo2);
		psInsertBusiness_Duebill.setString(4,customerId);
		psInsertBusiness_Duebill.setString(5,businessType);
		psInsertBusiness_Duebill.setString(6,mainCustomerID);
		psInsertBusiness_Duebill.setString(7,customerName);
		psInsertBusiness_Duebill.setString(8, subjectNo);
		psInsertBusiness_Duebill.setDouble(9, businessSum);
		// The currency code is converted through the CurrencyMap mapping before storing; the
		// update does the same.
		psInsertBusiness_Duebill.setString(10, getMappedValue("CurrencyMap", businessCurrency));
		psInsertBusiness_Duebill.setDouble(11, businessRate);
		psInsertBusiness_Duebill.setDouble(12, balance);
		psInsertBusiness_Duebill.setDouble(13, normalBalance);
		psInsertBusiness_Duebill.setDouble(14, overdueBalance);
		psInsertBusiness_Duebill.setDouble(15, dullBalance);
		psInsertBusiness_Duebill.setDouble(16, badBalance);
		psInsertBusiness_Duebill.setDouble(17, interestBalance1);
		psInsertBusiness_Duebill.setDouble(18, interestBalance2);
		psInsertBusiness_Duebill.setDouble(19, fineBalance1);
		psInsertBusiness_Duebill.setDouble(20, fineBalance2);
		psInsertBusiness_Duebill.setString(21, actualPutoutDate);
		// Maturity and ActualMaturity both receive the file's ActualMaturity, while PUTOUTDATE
		// takes ActualPutoutDate.
		psInsertBusiness_Duebill.setString(22, actualMaturity);
		psInsertBusiness_Duebill.setString(23, actualMaturity);
		psInsertBusiness_Duebill.setString(24, finishDate);
		psInsertBusiness_Duebill.setDouble(25, tABalance);
		psInsertBusiness_Duebill.setDouble(26, tAInterestBalance);
		psInsertBusiness_Duebill.setInt(27, tATimes);
		psInsertBusiness_Duebill.setInt(28, lCATimes);
		psInsertBusiness_Duebill.setInt(29, extendTimes);
		psInsertBusiness_Duebill.setString(30, advanceFlag);
		psInsertBusiness_Duebill.setString(31, payBackAccount);
		psInsertBusiness_Duebill.setString(32, payInterestAccount);
		psInsertBusiness_Duebill.setString(33, bailAccount);
		psInsertBusiness_Duebill.setString(34, putOutAccount);
		// OperateOrgID and InPutOrgID both receive the derived operateOrgId, while MfOrgID keeps
		// the file's MainOrgID unmapped.
		psInsertBusiness_Duebill.setString(35, operateOrgId);
		psInsertBusiness_Duebill.setString(36, operateOrgId);
		psInsertBusiness_Duebill.setString(37, mainOrgID);
		// InputDate and UpdateDate both take the file's input date.
		psInsertBusiness_Duebill.setString(38, inputDate);
		psInsertBusiness_Duebill.setString(39, inputDate);
		psInsertBusiness_Duebill.setString(40, classify4);
		psInsertBusiness_Duebill.setString(41, returnType);
		psInsertBusiness_Duebill.setDouble(42, bailPercent);
		psInsertBusiness_Duebill.setString(43, paymentType);
		psInsertBusiness_Duebill.setString(44, termsFreq);
		psInsertBusiness_Duebill.setString(45, businessStatus);
		
		psInsertBusiness_Duebill.addBatch();
		insertBusiness_Duebill++;
		// Queued rows are not yet in the table, so a SerialNo repeated within one unsent batch is
		// still looked up as absent by preprocess.
		if (insertBusiness_Duebill >= commitRecord){
			psInsertBusiness_Duebill.executeBatch();
			insertBusiness_Duebill = 0;
		}
	}
	
	/**
	 * 更新借据
	 * @param duebillNo
	 * @throws SQLException
	 */
	private void updateDuebill(String duebillNo) throws SQLException{
		// Indexes follow the SET order of the update SQL, with the SerialNo key last at 41.
		psUpdateBusiness_Duebill.setString(1,relativeSerialNo1);
		psUpdateBusiness_Duebill.setString(2,relativeSerialNo2);
		psUpdateBusiness_Duebill.setString(3,customerId);
		psUpdateBusiness_Duebill.setString(4,businessType);
		psUpdateBusiness_Duebill.setString(5,mainCustomerID);
		psUpdateBusiness_Duebill.setString(6,customerName);
		psUpdateBusiness_Duebill.setString(7, subjectNo);
		psUpdateBusiness_Duebill.setDouble(8, businessSum);
		psUpdateBusiness_Duebill.setString(9, getMappedValue("CurrencyMap", businessCurrency));
		psUpdateBusiness_Duebill.setDouble(10, businessRate);
		psUpdateBusiness_Duebill.setDouble(11, balance);
		psUpdateBusiness_Duebill.setDouble(12, normalBalance);
		psUpdateBusiness_Duebill.setDouble(13, overdueBalance);
		psUpdateBusiness_Duebill.setDouble(14, dullBalance);
		psUpdateBusiness_Duebill.setDouble(15, badBalance);
		psUpdateBusiness_Duebill.setDouble(16, interestBalance1);
		psUpdateBusiness_Duebill.setDouble(17, interestBalance2);
		psUpdateBusiness_Duebill.setDouble(18, fineBalance1);
		psUpdateBusiness_Duebill.setDouble(19, fineBalance2);
		psUpdateBusiness_Duebill.setString(20, actualMaturity);
		psUpdateBusiness_Duebill.setString(21, finishDate);
		psUpdateBusiness_Duebill.setDouble(22, tABalance);
		psUpdateBusiness_Duebill.setDouble(23, tAInterestBalance);
		psUpdateBusiness_Duebill.setInt(24, tATimes);
		psUpdateBusiness_Duebill.setInt(25, lCATimes);
		psUpdateBusiness_Duebill.setInt(26, extendTimes);
		psUpdateBusiness_Duebill.setString(27, advanceFlag);
		psUpdateBusiness_Duebill.setString(28, payBackAccount);
		psUpdateBusiness_Duebill.setString(29, payInterestAccount);
		psUpdateBusiness_Duebill.setString(30, bailAccount);
		psUpdateBusiness_Duebill.setString(31, putOutAccount);
		psUpdateBusiness_Duebill.setString(32, operateOrgId);
		psUpdateBusiness_Duebill.setString(33, mainOrgID);
		// UpdateDate takes the file's input date; the stored InputDate is kept.
		psUpdateBusiness_Duebill.setString(34, inputDate);
		psUpdateBusiness_Duebill.setString(35, classify4);
		psUpdateBusiness_Duebill.setString(36, returnType);
		psUpdateBusiness_Duebill.setDouble(37, bailPercent);
		psUpdateBusiness_Duebill.setString(38, paymentType);
		psUpdateBusiness_Duebill.setString(39, termsFreq);
		psUpdateBusiness_Duebill.setString(40, businessStatus);
		psUpdateBusiness_Duebill.setString(41,duebillNo);
		psUpdateBusiness_Duebill.addBatch();
		updateBusiness_Duebill++;
		if (updateBusiness_Duebill >= commitRecord){
			psUpdateBusiness_Duebill.executeBatch();
			updateBusiness_Duebill = 0;
		}
	}


	/**
	 * 获取迁移必要的属性
	 * @param duebillNo
	 * @param putoutNo
	 * @param contractNo
	 */
	protected void preprocess(String duebillNo, String putoutNo, String contractNo) throws SQLException{
		// These hold the stored row's values. When no row is found they stay null and BailPercent
		// stays 100, so the merges below then change only bailPercent.
		String dueCustomerId = null, dueBusinessType = null, dueOperateOrgId = null, dueFinishDate = null, 
				duePutoutNo =null, dueContractNo = null;
		// Reset per row so that a previous row's match cannot turn this row into an update.
		duebillExists = false;
		String dueClassify4 = null;
		String dueReturnType = null;
		double dueBailPercent = 100.00;
		String duePaymentType = null;
		String dueTermsFreq = null;
		String dueBusinessStatus = null;
		//判断借据是否存在
		psSelectBusiness_Duebill.setString(1, duebillNo);
		ResultSet duebillRs = psSelectBusiness_Duebill.executeQuery();
		if (duebillRs.next()){
			//duebillExists借据已经存在
			duebillExists = true;
			dueCustomerId = duebillRs.getString("CustomerID");
			dueBusinessType = duebillRs.getString("BusinessType");
			dueOperateOrgId = duebillRs.getString("OperateOrgID");
			dueFinishDate = duebillRs.getString("finishDate");
			duePutoutNo = duebillRs.getString("RelativeSerialNo1");
			dueContractNo = duebillRs.getString("RelativeSerialNo2");
			dueClassify4 = duebillRs.getString("Classify4");
			dueReturnType = duebillRs.getString("ReturnType");
			dueBailPercent = duebillRs.getDouble("BailPercent");
			duePaymentType = duebillRs.getString("PaymentType");
			dueTermsFreq = duebillRs.getString("TermsFreq");
			dueBusinessStatus = duebillRs.getString("BusinessStatus");
		}
		duebillRs.close();

		//判断放款是否存在
		String putContractNo = null, putCustomerId = null, putBusinessType = null, putOperateOrgId = null;
		// The putout lookup uses only the putout number from the file; a number recovered from the
		// stored row further down is not looked up.
		if (putoutNo != null){
			psSelectBusiness_Putout.setString(1, putoutNo);
			ResultSet putoutRs = psSelectBusiness_Putout.executeQuery();
			if (putoutRs.next()){
				//放款已经存在
				putContractNo = putoutRs.getString("ContractSerialNo");
				putCustomerId = putoutRs.getString("CustomerID");
				putBusinessType = putoutRs.getString("BusinessType");
				putOperateOrgId = putoutRs.getString("OperateOrgId");
			}
			putoutRs.close();
		}

		// Each merge fills a file value only when it is null and the stored one is not; otherwise
		// the file value wins.
		if (dueFinishDate != null && finishDate == null)
			finishDate = dueFinishDate;
		if(dueClassify4!=null && classify4 == null)
			classify4 = dueClassify4;
		if(dueReturnType!=null && returnType == null)
			returnType = dueReturnType;
		// BailPercent is a double, so 0 counts as missing. A file NULL reads as 0 and takes a
		// stored 80, or 100 when no stored row exists; a real file value of 0 is also replaced,
		// and a stored NULL reads as 0 and replaces nothing.
		if(dueBailPercent!=0 && bailPercent == 0)
			bailPercent = dueBailPercent;
		if(duePaymentType!=null && paymentType == null)
			paymentType = duePaymentType;
		if(dueTermsFreq!=null && termsFreq == null)
			termsFreq = dueTermsFreq;
		if(dueBusinessStatus!=null && businessStatus == null)
			businessStatus = dueBusinessStatus;
		//计算CustomerId
		customerId = putCustomerId;
		// Customer priority is the putout record, then the stored row, then the file's
		// MainCustomerID only when the flag is on; otherwise it stays null.
		if(customerId == null)
			customerId = dueCustomerId;
		if(customerId == null && initCustomerIdWithMFCustomerId)
			customerId = mainCustomerID;
		
		//计算BusinessType
		businessType = (putBusinessType == null) ? dueBusinessType : putBusinessType;

		//计算OperateOrgId
		operateOrgId = (putOperateOrgId == null) ? dueOperateOrgId : putOperateOrgId;
		// Business type and organisation follow the same putout-then-stored order; an organisation
		// still missing is mapped from the file's MainOrgID through OrgMap.
		if (operateOrgId == null)
			operateOrgId = getMappedValue("OrgMap", mainOrgID);

		// Stored relative numbers fill in when the file omits them. These reassign only the
		// parameters; the fields are set below.
		if (putoutNo == null && duePutoutNo != null)
			putoutNo = duePutoutNo;
		if (contractNo == null && dueContractNo != null)
			contractNo = dueContractNo;
		//找不到点交信息时，取迁移合同编号
		if(putoutNo == null){
			// With no putout number, the duebill number is used: SerialNo D1 with no contract
			// gives RelativeSerialNo1 D1 and RelativeSerialNo2 D1, and with contract C1 it gives
			// D1 and C1.
			relativeSerialNo2 = (contractNo == null) ? duebillNo : contractNo;
			relativeSerialNo1 = duebillNo;
		}else{
			// A contract number from the putout record overrides both the file and the table. In
			// this branch relativeSerialNo1 takes the known putout number, from the file or the table.
			relativeSerialNo1 = putoutNo;
			// If putout P1 is found with contract C9, the result is P1 and C9 whatever the file's
			// contract. If P1 is not found, contract C1 gives P1 and C1, and no contract gives P1
			// for both.
			if(putContractNo != null)
				relativeSerialNo2 = putContractNo;
			else
				relativeSerialNo2 = (contractNo == null) ? putoutNo : contractNo;		
		}
	}
}
