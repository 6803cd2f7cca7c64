/*
 * Maps one row of the gjj_business_info table onto 41 column fields and writes those fields back
 * through JDBC batches. Rows are loaded either by the static lookup on SerialNo or by copying the
 * current row of a caller's ResultSet. Writing needs a fixed order: OpenInsert or OpenUpdate
 * prepares a statement on the caller's connection, each Insert or Update binds the instance's
 * current field values and queues them, executeBatch sends the queued rows, and close releases the
 * statements. The connection and its transaction stay with the caller, since nothing here commits
 * or closes it.
 */
package com.velvora.account.entity;

import com.velvora.account.exception.LoanException;
import com.velvora.account.write.LoanObject;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 
 * 	说明：
 * 		对应数据表：GJJ_BUSINESS_INFO
 * 		对于该实体类实例化对象的操作，统一使用PreparedStatement的批量方式(addBatch/executeBatch)进行提交
 */
public class GjjBusinessInfo  implements LoanObject{	

	/**
	 * Row key: the static reader matches on it, and Update both rewrites it and uses it in the
	 * WHERE clause, so it must hold the stored row's key when an update is queued.
	 */
	private String SerialNo;
	private String GJJSerialNo;
	private String CustomerID;
	private String CustomerName;
	private String CertType;
	private String CertID;
	private String Sex;
	/**
	 * Amounts and rates are primitive doubles bound with setDouble, so they can never carry SQL
	 * NULL, and one that was never set is written as 0.0.
	 */
	private double BusinessSum;
	private String OrgID;
	/**
	 * Bound with setInt, so a term that was never set is written as 0.
	 */
	private int LoanTerm;
	private String PutoutDate;
	private String MaturityDate;
	private String RateTerm;
	private double BusinessRate;
	private double FineRate;
	private String AdjustRateType;
	private String ReturnType;
	private String MainReturnType;
	private String BeginDate;
	private String StampTaxType;
	private double StampTaxSum;
	private String DeductAccNo;
	private String OperateUserID;
	private String InputOrgID;
	private String InputUserID;
	private String InputDate;
	private String UpdateUserID;
	private String UpdateDate;
	private String LoanStatus;
	private String Status;
	private String Contract;
	private String BusinessType;
	private String FamilyTel;
	private String MobileTelephone;
	private String Commadd;
	private String WorkCorp;
	private String WorkTel;
	private String PhaseStatus;
	private String Currency;
	private String OperateOrgID;
	private String transSerialNo="";
	/**
	 * Starts non-null, unlike the other String fields, and is the 41st column of both statements.
	 */
	private String GjjTransSerialNo="" ;
	
	/**
	 * Created by OpenInsert and OpenUpdate and null until then. Calling Insert or Update before
	 * the matching Open call throws NullPointerException, while executeBatch and close skip a null
	 * statement.
	 */
	private PreparedStatement psInsert=null;
	private PreparedStatement psUpdate=null;
	
	/**
	 * Prepares the insert on the caller's connection. The order of the column list must stay in
	 * step with the index numbers used in Insert, so adding a column means editing the list, the
	 * values clause and Insert together.
	 */
	public void OpenInsert(Connection conn) throws Exception{
		// The values clause has 41 markers, eight groups of five plus one, matching the 41 columns
		// named.
		psInsert = conn.prepareStatement("insert into gjj_business_info ("+
				" SerialNo, GJJSerialNo, CustomerID, CustomerName, CertType, CertID, Sex, BusinessSum, OrgID, LoanTerm,"+
				" PutoutDate, MaturityDate, RateTerm, BusinessRate, FineRate, AdjustRateType, ReturnType, MainReturnType,"+
				" BeginDate, StampTaxType, StampTaxSum, DeductAccNo, OperateUserID, InputOrgID, InputUserID, InputDate,"+
				" UpdateUserID, UpdateDate, LoanStatus, Status, Contract, BusinessType, FamilyTel, MobileTelephone,"+
				" Commadd, WorkCorp, WorkTel, PhaseStatus, Currency,OperateOrgID,GjjTransSerialNo) "+
				" values ( ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?)");
	}
		
/**
 * Prepares an update whose 41 SET placeholders follow the insert's column order and whose 42nd
 * placeholder is the WHERE key, so the row to change is found by SerialNo.
 */
public void OpenUpdate(Connection conn) throws Exception{
		
		psUpdate = conn.prepareStatement("update gjj_business_info set SerialNo=?, GJJSerialNo=?, CustomerID=?,"+
				" CustomerName=?, CertType=?, CertID=?, Sex=?, BusinessSum=?, OrgID=?,"+
				" LoanTerm=?, PutoutDate=?, MaturityDate=?, RateTerm=?, BusinessRate=?, FineRate=?,"+
				" AdjustRateType=?, ReturnType=?, MainReturnType=?, BeginDate=?, StampTaxType=?,"+
				" StampTaxSum=?, DeductAccNo=?, OperateUserID=?, InputOrgID=?, InputUserID=?,"+
				" InputDate=?, UpdateUserID=?, UpdateDate=?, LoanStatus=?, Status=?,"+
				" Contract=?, BusinessType=?, FamilyTel=?, MobileTelephone=?, Commadd=?,"+
				" WorkCorp=?, WorkTel=?, PhaseStatus=?, Currency=?,OperateOrgID=?,GjjTransSerialNo =? "+
				" where SerialNo=? ");
	}
	/**
	 * Binds the current field values to the insert in column order and queues them; nothing
	 * reaches the database until executeBatch. One statement per instance is reused, so batching
	 * several rows means changing the fields through the setters between calls, and each call
	 * captures the values as they are at that moment.
	 */
	public void Insert() throws Exception{
		// Parameter indexes follow OpenInsert's column list one for one: 1 is SerialNo, 8
		// BusinessSum, 10 LoanTerm and 41 GjjTransSerialNo.
		psInsert.setString(1, SerialNo);
		psInsert.setString(2, GJJSerialNo);
		psInsert.setString(3, CustomerID);
		psInsert.setString(4, CustomerName);
		psInsert.setString(5, CertType);
		psInsert.setString(6, CertID);
		psInsert.setString(7, Sex);
		// setDouble and setInt must match the double and int field types. Every other parameter,
		// dates included, is bound as a string, so dates reach the database in whatever text form
		// the fields hold.
		psInsert.setDouble(8, BusinessSum);
		psInsert.setString(9, OrgID);
		psInsert.setInt(10, LoanTerm);
		psInsert.setString(11, PutoutDate);
		psInsert.setString(12, MaturityDate);
		psInsert.setString(13, RateTerm);
		psInsert.setDouble(14, BusinessRate);
		psInsert.setDouble(15, FineRate);
		psInsert.setString(16, AdjustRateType);
		psInsert.setString(17, ReturnType);
		psInsert.setString(18, MainReturnType);
		psInsert.setString(19, BeginDate);
		psInsert.setString(20, StampTaxType);
		psInsert.setDouble(21, StampTaxSum);
		psInsert.setString(22, DeductAccNo);
		psInsert.setString(23, OperateUserID);
		psInsert.setString(24, InputOrgID);
		psInsert.setString(25, InputUserID);
		psInsert.setString(26, InputDate);
		psInsert.setString(27, UpdateUserID);
		psInsert.setString(28, UpdateDate);
		psInsert.setString(29, LoanStatus);
		psInsert.setString(30, Status);
		psInsert.setString(31, Contract);
		psInsert.setString(32, BusinessType);
		psInsert.setString(33, FamilyTel);
		psInsert.setString(34, MobileTelephone);
		psInsert.setString(35, Commadd);
		psInsert.setString(36, WorkCorp);
		psInsert.setString(37, WorkTel);
		psInsert.setString(38, PhaseStatus);
		psInsert.setString(39, Currency);
		psInsert.setString(40, OperateOrgID);
		psInsert.setString(41, GjjTransSerialNo);
		// Queues this row. Calling Insert again before executeBatch adds another row rather than
		// replacing this one.
		psInsert.addBatch();
	}
	
	/**
	 * Queues an update of every column for the row keyed by this instance's SerialNo. A key that
	 * matches no row queues an update that changes nothing, and no error is raised here.
	 */
	public void Update() throws Exception{
		// Indexes 1 to 41 repeat the insert's order exactly, so a column added to one statement
		// must be added at the same position in the other.
		psUpdate.setString(1, SerialNo);
		psUpdate.setString(2, GJJSerialNo);
		psUpdate.setString(3, CustomerID);
		psUpdate.setString(4, CustomerName);
		psUpdate.setString(5, CertType);
		psUpdate.setString(6, CertID);
		psUpdate.setString(7, Sex);
		psUpdate.setDouble(8, BusinessSum);
		psUpdate.setString(9, OrgID);
		psUpdate.setInt(10, LoanTerm);
		psUpdate.setString(11, PutoutDate);
		psUpdate.setString(12, MaturityDate);
		psUpdate.setString(13, RateTerm);
		psUpdate.setDouble(14, BusinessRate);
		psUpdate.setDouble(15, FineRate);
		psUpdate.setString(16, AdjustRateType);
		psUpdate.setString(17, ReturnType);
		psUpdate.setString(18, MainReturnType);
		psUpdate.setString(19, BeginDate);
		psUpdate.setString(20, StampTaxType);
		psUpdate.setDouble(21, StampTaxSum);
		psUpdate.setString(22, DeductAccNo);
		psUpdate.setString(23, OperateUserID);
		psUpdate.setString(24, InputOrgID);
		psUpdate.setString(25, InputUserID);
		psUpdate.setString(26, InputDate);
		psUpdate.setString(27, UpdateUserID);
		psUpdate.setString(28, UpdateDate);
		psUpdate.setString(29, LoanStatus);
		psUpdate.setString(30, Status);
		psUpdate.setString(31, Contract);
		psUpdate.setString(32, BusinessType);
		psUpdate.setString(33, FamilyTel);
		psUpdate.setString(34, MobileTelephone);
		psUpdate.setString(35, Commadd);
		psUpdate.setString(36, WorkCorp);
		psUpdate.setString(37, WorkTel);
		psUpdate.setString(38, PhaseStatus);
		psUpdate.setString(39, Currency);
		psUpdate.setString(40, OperateOrgID);
		psUpdate.setString(41, GjjTransSerialNo);
		// Parameter 42 is the WHERE key, bound from the same SerialNo as parameter 1, so the SET
		// writes the key back to its own value. Example: with SerialNo A1, the queued update
		// rewrites every column of the row keyed A1 and leaves its key as A1.
		psUpdate.setString(42, SerialNo);
		psUpdate.addBatch();
	}

	
	
	/**
	 * 根据流水号提取公积金业务
	 */
	public static GjjBusinessInfo createGjjBusinessInfo(String serialno,Connection conn) throws SQLException, LoanException{
		
		// Stays null when no row has the given serial, and the caller receives null in that case.
		GjjBusinessInfo gbi = null;
		// Selects all columns, so each named read below depends on that column existing in the
		// table.
		PreparedStatement ps = conn.prepareStatement(" Select * FROM Gjj_Business_Info WHERE SerialNo=? ");
		ps.setString(1, serialno);
		ResultSet rs = ps.executeQuery();
		// Only the first matching row is read; any further rows with the same SerialNo are
		// ignored.
		if(rs.next()){
			gbi = new GjjBusinessInfo();
			// This list of reads is the same as in SetGjjBusinessInfo, and both must change
			// together with the two statements.
			gbi.setSerialNo(DataConvert.toString(rs.getString("SerialNo")));
			gbi.setGJJSerialNo(DataConvert.toString(rs.getString("GJJSerialNo")));
			gbi.setCustomerID(DataConvert.toString(rs.getString("CustomerID")));
			gbi.setCustomerName(DataConvert.toString(rs.getString("CustomerName")));
			gbi.setCertType(DataConvert.toString(rs.getString("CertType")));
			gbi.setCertID(DataConvert.toString(rs.getString("CertID")));
			gbi.setSex(DataConvert.toString(rs.getString("Sex")));
			// Numeric columns are fetched as strings and converted through DataConvert before they
			// reach the primitive setters.
			gbi.setBusinessSum(DataConvert.toDouble(rs.getString("BusinessSum")));
			gbi.setOrgID(DataConvert.toString(rs.getString("OrgID")));
			gbi.setLoanTerm(DataConvert.toInt(rs.getString("LoanTerm")));
			gbi.setPutoutDate(DataConvert.toString(rs.getString("PutoutDate")));
			gbi.setMaturityDate(DataConvert.toString(rs.getString("MaturityDate")));
			gbi.setRateTerm(DataConvert.toString(rs.getString("RateTerm")));
			gbi.setBusinessRate(DataConvert.toDouble(rs.getString("BusinessRate")));
			gbi.setFineRate(DataConvert.toDouble(rs.getString("FineRate")));
			gbi.setAdjustRateType(DataConvert.toString(rs.getString("AdjustRateType")));
			gbi.setReturnType(DataConvert.toString(rs.getString("ReturnType")));
			gbi.setMainReturnType(DataConvert.toString(rs.getString("MainReturnType")));
			gbi.setBeginDate(DataConvert.toString(rs.getString("BeginDate")));
			gbi.setStampTaxType(DataConvert.toString(rs.getString("StampTaxType")));
			gbi.setStampTaxSum(DataConvert.toDouble(rs.getString("StampTaxSum")));
			gbi.setDeductAccNo(DataConvert.toString(rs.getString("DeductAccNo")));
			gbi.setOperateUserID(DataConvert.toString(rs.getString("OperateUserID")));
			gbi.setInputOrgID(DataConvert.toString(rs.getString("InputOrgID")));
			gbi.setInputUserID(DataConvert.toString(rs.getString("InputUserID")));
			gbi.setInputDate(DataConvert.toString(rs.getString("InputDate")));
			gbi.setUpdateUserID(DataConvert.toString(rs.getString("UpdateUserID")));
			gbi.setUpdateDate(DataConvert.toString(rs.getString("UpdateDate")));
			gbi.setLoanStatus(DataConvert.toString(rs.getString("LoanStatus")));
			gbi.setStatus(DataConvert.toString(rs.getString("Status")));
			gbi.setContract(DataConvert.toString(rs.getString("Contract")));
			gbi.setBusinessType(DataConvert.toString(rs.getString("BusinessType")));
			gbi.setFamilyTel(DataConvert.toString(rs.getString("FamilyTel")));
			gbi.setMobileTelephone(DataConvert.toString(rs.getString("MobileTelephone")));
			gbi.setCommadd(DataConvert.toString(rs.getString("Commadd")));
			gbi.setWorkCorp(DataConvert.toString(rs.getString("WorkCorp")));
			gbi.setWorkTel(DataConvert.toString(rs.getString("WorkTel")));
			gbi.setPhaseStatus(DataConvert.toString(rs.getString("PhaseStatus")));
			gbi.setCurrency(DataConvert.toString(rs.getString("Currency")));
			gbi.setOperateOrgID(DataConvert.toString(rs.getString("OperateOrgID")));
			gbi.setGjjTransSerialNo(DataConvert.toString(rs.getString("GjjTransSerialNo")));
		}
		// The lookup statement is local and is closed before returning. The returned object has
		// neither batch statement open, so OpenUpdate must be called before it can be saved.
		rs.close();
		ps.close();
		return gbi;
	}
	
	/**
	 * 将结果集当前行信息填入本公积金对象实例
	 * @param rs 结果集
	 */
	public void SetGjjBusinessInfo(ResultSet rs) throws SQLException{
		
		// Copies from whatever row the cursor is on without moving it, so the caller must first
		// have called next() and got true. The result set needs every one of these 41 column
		// labels, because getString throws SQLException for an unknown label.
		setSerialNo(DataConvert.toString(rs.getString("SerialNo")));
		setGJJSerialNo(DataConvert.toString(rs.getString("GJJSerialNo")));
		setCustomerID(DataConvert.toString(rs.getString("CustomerID")));
		setCustomerName(DataConvert.toString(rs.getString("CustomerName")));
		setCertType(DataConvert.toString(rs.getString("CertType")));
		setCertID(DataConvert.toString(rs.getString("CertID")));
		setSex(DataConvert.toString(rs.getString("Sex")));
		setBusinessSum(DataConvert.toDouble(rs.getString("BusinessSum")));
		setOrgID(DataConvert.toString(rs.getString("OrgID")));
		setLoanTerm(DataConvert.toInt(rs.getString("LoanTerm")));
		setPutoutDate(DataConvert.toString(rs.getString("PutoutDate")));
		setMaturityDate(DataConvert.toString(rs.getString("MaturityDate")));
		setRateTerm(DataConvert.toString(rs.getString("RateTerm")));
		setBusinessRate(DataConvert.toDouble(rs.getString("BusinessRate")));
		setFineRate(DataConvert.toDouble(rs.getString("FineRate")));
		setAdjustRateType(DataConvert.toString(rs.getString("AdjustRateType")));
		setReturnType(DataConvert.toString(rs.getString("ReturnType")));
		setMainReturnType(DataConvert.toString(rs.getString("MainReturnType")));
		setBeginDate(DataConvert.toString(rs.getString("BeginDate")));
		setStampTaxType(DataConvert.toString(rs.getString("StampTaxType")));
		setStampTaxSum(DataConvert.toDouble(rs.getString("StampTaxSum")));
		setDeductAccNo(DataConvert.toString(rs.getString("DeductAccNo")));
		setOperateUserID(DataConvert.toString(rs.getString("OperateUserID")));
		setInputOrgID(DataConvert.toString(rs.getString("InputOrgID")));
		setInputUserID(DataConvert.toString(rs.getString("InputUserID")));
		setInputDate(DataConvert.toString(rs.getString("InputDate")));
		setUpdateUserID(DataConvert.toString(rs.getString("UpdateUserID")));
		setUpdateDate(DataConvert.toString(rs.getString("UpdateDate")));
		setLoanStatus(DataConvert.toString(rs.getString("LoanStatus")));
		setStatus(DataConvert.toString(rs.getString("Status")));
		setContract(DataConvert.toString(rs.getString("Contract")));
		setBusinessType(DataConvert.toString(rs.getString("BusinessType")));
		setFamilyTel(DataConvert.toString(rs.getString("FamilyTel")));
		setMobileTelephone(DataConvert.toString(rs.getString("MobileTelephone")));
		setCommadd(DataConvert.toString(rs.getString("Commadd")));
		setWorkCorp(DataConvert.toString(rs.getString("WorkCorp")));
		setWorkTel(DataConvert.toString(rs.getString("WorkTel")));
		setPhaseStatus(DataConvert.toString(rs.getString("PhaseStatus")));
		setCurrency(DataConvert.toString(rs.getString("Currency")));
		setOperateOrgID(DataConvert.toString(rs.getString("OperateOrgID")));
		setGjjTransSerialNo(DataConvert.toString(rs.getString("GjjTransSerialNo")));
	}
	
	/**
	 * Runs the queued inserts before the queued updates, so an update in the same round can target
	 * a row that the inserts just added. Either statement may be absent, which lets an instance be
	 * used only for inserts or only for updates. The update counts returned by the driver are
	 * discarded.
	 */
	public void executeBatch() throws Exception{
		
		if(psInsert!=null) psInsert.executeBatch();
		if(psUpdate!=null) psUpdate.executeBatch();
	}
	
	/**
	 * Closes whichever statements were opened. The fields still refer to the closed statements, so
	 * reuse needs a fresh OpenInsert or OpenUpdate.
	 */
	public void close() throws Exception{
		if(psInsert!=null) psInsert.close();
		if(psUpdate!=null) psUpdate.close();
	}

	public String getSerialNo() {
		return SerialNo;
	}

	/**
	 * Setters only assign and do no checking, so any value, null included for Strings, is kept as
	 * given and later bound unchanged.
	 */
	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}

	public String getGJJSerialNo() {
		return GJJSerialNo;
	}

	public void setGJJSerialNo(String gJJSerialNo) {
		GJJSerialNo = gJJSerialNo;
	}

	public String getCustomerID() {
		return CustomerID;
	}

	public void setCustomerID(String customerID) {
		CustomerID = customerID;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}

	public String getCertType() {
		return CertType;
	}

	public void setCertType(String certType) {
		CertType = certType;
	}

	public String getCertID() {
		return CertID;
	}

	public void setCertID(String certID) {
		CertID = certID;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public double getBusinessSum() {
		return BusinessSum;
	}

	public void setBusinessSum(double businessSum) {
		BusinessSum = businessSum;
	}

	public String getOrgID() {
		return OrgID;
	}

	public void setOrgID(String orgID) {
		OrgID = orgID;
	}

	public int getLoanTerm() {
		return LoanTerm;
	}

	public void setLoanTerm(int loanTerm) {
		LoanTerm = loanTerm;
	}

	public String getPutoutDate() {
		return PutoutDate;
	}

	public void setPutoutDate(String putoutDate) {
		PutoutDate = putoutDate;
	}

	public String getMaturityDate() {
		return MaturityDate;
	}

	public void setMaturityDate(String maturityDate) {
		MaturityDate = maturityDate;
	}

	public String getRateTerm() {
		return RateTerm;
	}

	public void setRateTerm(String rateTerm) {
		RateTerm = rateTerm;
	}

	public double getBusinessRate() {
		return BusinessRate;
	}

	public void setBusinessRate(double businessRate) {
		BusinessRate = businessRate;
	}

	public double getFineRate() {
		return FineRate;
	}

	public void setFineRate(double fineRate) {
		FineRate = fineRate;
	}

	public String getAdjustRateType() {
		return AdjustRateType;
	}

	public void setAdjustRateType(String adjustRateType) {
		AdjustRateType = adjustRateType;
	}

	public String getReturnType() {
		return ReturnType;
	}

	public void setReturnType(String returnType) {
		ReturnType = returnType;
	}

	public String getMainReturnType() {
		return MainReturnType;
	}

	public void setMainReturnType(String mainReturnType) {
		MainReturnType = mainReturnType;
	}

	public String getBeginDate() {
		return BeginDate;
	}

	public void setBeginDate(String beginDate) {
		BeginDate = beginDate;
	}

	public String getStampTaxType() {
		return StampTaxType;
	}

	public void setStampTaxType(String stampTaxType) {
		StampTaxType = stampTaxType;
	}

	public double getStampTaxSum() {
		return StampTaxSum;
	}

	public void setStampTaxSum(double stampTaxSum) {
		StampTaxSum = stampTaxSum;
	}

	public String getDeductAccNo() {
		return DeductAccNo;
	}

	public void setDeductAccNo(String deductAccNo) {
		DeductAccNo = deductAccNo;
	}

	public String getOperateUserID() {
		return OperateUserID;
	}

	public void setOperateUserID(String operateUserID) {
		OperateUserID = operateUserID;
	}

	public String getInputOrgID() {
		return InputOrgID;
	}

	public void setInputOrgID(String inputOrgID) {
		InputOrgID = inputOrgID;
	}

	public String getInputUserID() {
		return InputUserID;
	}

	public void setInputUserID(String inputUserID) {
		InputUserID = inputUserID;
	}

	public String getInputDate() {
		return InputDate;
	}

	public void setInputDate(String inputDate) {
		InputDate = inputDate;
	}

	public String getUpdateUserID() {
		return UpdateUserID;
	}

	public void setUpdateUserID(String updateUserID) {
		UpdateUserID = updateUserID;
	}

	public String getUpdateDate() {
		return UpdateDate;
	}

	public void setUpdateDate(String updateDate) {
		UpdateDate = updateDate;
	}

	public String getLoanStatus() {
		return LoanStatus;
	}

	public void setLoanStatus(String loanStatus) {
		LoanStatus = loanStatus;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getContract() {
		return Contract;
	}

	public void setContract(String contract) {
		Contract = contract;
	}

	public String getBusinessType() {
		return BusinessType;
	}

	public void setBusinessType(String businessType) {
		BusinessType = businessType;
	}

	public String getFamilyTel() {
		return FamilyTel;
	}

	public void setFamilyTel(String familyTel) {
		FamilyTel = familyTel;
	}

	public String getMobileTelephone() {
		return MobileTelephone;
	}

	public void setMobileTelephone(String mobileTelephone) {
		MobileTelephone = mobileTelephone;
	}

	public String getCommadd() {
		return Commadd;
	}

	public void setCommadd(String commadd) {
		Commadd = commadd;
	}

	public String getWorkCorp() {
		return WorkCorp;
	}

	public void setWorkCorp(String workCorp) {
		WorkCorp = workCorp;
	}

	public String getWorkTel() {
		return WorkTel;
	}

	public void setWorkTel(String workTel) {
		WorkTel = workTel;
	}

	public String getPhaseStatus() {
		return PhaseStatus;
	}

	public void setPhaseStatus(String phaseStatus) {
		PhaseStatus = phaseStatus;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		Currency = currency;
	}
	public String getTransSerialNo() {
		return transSerialNo;
	}

	public void setTransSerialNo(String transSerialNo) {
		this.transSerialNo = transSerialNo;
	}

	public String getOperateOrgID() {
		return OperateOrgID;
	}

	public void setOperateOrgID(String operateOrgID) {
		OperateOrgID = operateOrgID;
	}
	public String getGjjTransSerialNo() {
		return GjjTransSerialNo;
	}

	public void setGjjTransSerialNo(String gjjTransSerialNo) {
		GjjTransSerialNo = gjjTransSerialNo;
	}
}
