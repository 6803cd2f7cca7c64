/*
 * Represents one fee bill row of Fare_Bill and moves it between memory and the database. Two
 * static loaders each read a single row, one by loan number and pay date, the other by serial
 * number with more columns. The instance methods batch inserts and status updates through
 * statements that must first be prepared with OpenInsertFareBill or OpenUpdateFareBill, then
 * flushed with executeBatch and released with close. Insert and update bind the current field
 * values, and clear resets them so one instance with its open statements can be refilled row by
 * row.
 */
package com.velvora.account.entity;

import com.velvora.account.write.LoanObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 
 * @ClassName FareBill
 * @description 费用应付记录，应收其他费用的账单
 */
public class FareBill implements LoanObject{

	/**入账流水号**/
	private String SerialNo = "";
	/**账单类型**/
	private String BillType = "";
	/**客体******/
	private String PutOutNo = "";
	/**应收费用******/
	private double Amount = 0;
	/**币种******/
	private String Currency = "";
	/**应付日期******/
	private String PayDate = "";
	/**已收日期*******/
	private String AccDate = "";
	/**出账账号**/
	private String AccountNo = "";   
	/**账单状态**/
	private String BillStatus ="";
	/**扣款账号**/
    private String  deductAccNo = "";
    /**机构号**/
    private String orgID ="";
    /**关联流水号**/
    private String transSerialNo="";
    /**
     * Read by createFareBill1 and reset by clear, but written by neither the insert nor the update
     * statement.
     */
    private String outSerialNo ="";
 
    
	
	
	
	private String SqlUpdateBackBill;
	private String SqlInsert;
	
	/**
	 * Both stay null until their Open method runs; executeBatch and close skip a null statement,
	 * while InsertFareBill and UpdateFareBill would throw a NullPointerException.
	 */
	private PreparedStatement psInsert = null;
	private PreparedStatement psUpdateBackBill = null;

	/**
	 * 构建单个FareBill
	 * @param putOutNo
	 * @param payDate
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public static FareBill createFareBill(String putOutNo,String payDate,Connection conn) throws Exception
	{
		// Returned as null when no row matches, so callers must check the result.
		FareBill fareBill=null;
		String sql=" select SerialNo,BillType,PutOutNo,Amount,Currency,PayDate,AccDate,Term,AccountNo from Fare_Bill where PutOutNo=? and PayDate=?";
		ResultSet rs=null;
		PreparedStatement ps=conn.prepareStatement(sql);
		ps.setString(1,putOutNo);
		ps.setString(2, payDate);
		rs=ps.executeQuery();
		// Only the first matching row is read, so further bills with the same loan number and pay
		// date are ignored; columns not mapped here, such as BillStatus and orgID, keep their
		// empty-string defaults.
		if(rs.next()){
			fareBill=new FareBill();
			fareBill.setSerialNo(rs.getString("SerialNo"));
			fareBill.setBillType(rs.getString("BillType"));
			// setObjectNo writes the same PutOutNo field as setPutOutNo.
			fareBill.setObjectNo(rs.getString("PutOutNo"));			
			fareBill.setAmount(rs.getDouble("Amount"));
			fareBill.setCurrency(rs.getString("Currency"));
			fareBill.setPayDate(rs.getString("PayDate"));
			fareBill.setAccDate((rs.getString("AccDate")));
			fareBill.setAccountNo(rs.getString("AccountNo"));
		
			
		}
		rs.close();
		ps.close();
		return fareBill;
	}
    /**
     * Loads a bill by serial number and, unlike createFareBill, also maps status, deduction
     * account, organisation and both linked serial numbers; returns null when no row matches.
     */
    public static FareBill createFareBill1(String SerialNo,Connection conn) throws Exception
    {
        FareBill fareBill=null;
        String sql=" select SerialNo,BillType,PutOutNo,Amount,Currency,PayDate,AccDate,AccountNo, "
        		  +"BillStatus,deductAccNo,orgID,transSerialNo,outSerialNo from Fare_Bill where SerialNo=? ";
        ResultSet rs=null;
        PreparedStatement ps=conn.prepareStatement(sql);
        ps.setString(1,SerialNo);
        rs=ps.executeQuery();
        if(rs.next()){
            fareBill=new FareBill();
            fareBill.setSerialNo(rs.getString("SerialNo"));
            fareBill.setBillType(rs.getString("BillType"));
            fareBill.setPutOutNo(rs.getString("PutOutNo"));         
            fareBill.setAmount(rs.getDouble("Amount"));
            fareBill.setCurrency(rs.getString("Currency"));
            fareBill.setPayDate(rs.getString("PayDate"));
            fareBill.setAccDate((rs.getString("AccDate")));
            fareBill.setAccountNo(rs.getString("AccountNo"));
            fareBill.setBillStatus(rs.getString("BillStatus"));
            fareBill.setDeductAccNo(rs.getString("deductAccNo"));
            fareBill.setOrgID(rs.getString("orgID"));
            fareBill.setTransSerialNo(rs.getString("transSerialNo"));
            fareBill.setOutSerialNo(rs.getString("outSerialNo"));
            
        }
        rs.close();
        ps.close();
        return fareBill;
    }
	
	public void OpenInsertFareBill(Connection conn) throws Exception
	{
		// Only these eight columns are given values, so BillStatus, deductAccNo, orgID,
		// transSerialNo and outSerialNo are not set by this insert.
		SqlInsert=" insert into Fare_Bill(SerialNo,BillType,putoutNo,Amount,Currency,PayDate,AccDate,AccountNo) " +
				"values(?,?,?,?,?,?,?,?)";
		psInsert=conn.prepareStatement(SqlInsert);
	}
	/**
	 * Binds whatever the fields hold at call time, so fill or load them first; each call queues
	 * one row for executeBatch.
	 */
	public void InsertFareBill() throws Exception
	{
		psInsert.setString(1,SerialNo);
		psInsert.setString(2,BillType);
		psInsert.setString(3,PutOutNo);
		psInsert.setDouble(4,Amount);
		psInsert.setString(5,Currency);
		psInsert.setString(6,PayDate);
		psInsert.setString(7,AccDate);
		psInsert.setString(8,AccountNo);
		
		
		psInsert.addBatch();
	}	
	/**
	 * The parameters shadow the fields of the same names, so this variant binds only the given
	 * values and leaves the object's fields unchanged.
	 */
	public void InsertFareBill(String SerialNo,String BillType,String PutOutNo,double Amount,String Currency,String PayDate,String AccDate,String AccountNo) throws Exception
	{
		psInsert.setString(1,SerialNo);
		psInsert.setString(2,BillType);
		psInsert.setString(3,PutOutNo);
		psInsert.setDouble(4,Amount);
		psInsert.setString(5,Currency);
		psInsert.setString(6,PayDate);
		psInsert.setString(7,AccDate);
		psInsert.setString(8,AccountNo);
		psInsert.addBatch();
	}	
	public void OpenUpdateFareBill(Connection conn) throws Exception
	{
		// Changes only AccDate and BillStatus, and only on the row matching both the loan number
		// and the serial number.
		SqlUpdateBackBill = "Update Fare_Bill Set AccDate=? ,BillStatus=?  Where PutOutNo=? And SerialNo=? ";
		psUpdateBackBill = conn.prepareStatement(SqlUpdateBackBill);
	}	
	public void UpdateFareBill() throws Exception
	{
		psUpdateBackBill.setString(1,AccDate);
		psUpdateBackBill.setString(2,BillStatus);
		psUpdateBackBill.setString(3,PutOutNo);				
		psUpdateBackBill.setString(4,SerialNo);
		psUpdateBackBill.addBatch();
	}	
	/**
	 * Inserts are sent before updates, so an update queued in the same round can reach a row
	 * inserted in that round.
	 */
	public void executeBatch() throws Exception
	{
		if(psInsert != null) {
			psInsert.executeBatch();
		}
		if(psUpdateBackBill != null) {
			psUpdateBackBill.executeBatch();
		}
	}
	
	/**
	 * A failing close is printed and swallowed; the field is then nulled, so a second close does
	 * nothing and further inserts or updates need a new Open call.
	 */
	public void close() throws Exception
	{
		if(psInsert != null) {
			try {
				psInsert.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			psInsert = null;
		}

		if(psUpdateBackBill != null) {
			try {
				psUpdateBackBill.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			psUpdateBackBill = null;
		}
		
	}

	public String getSerialNo() {
		return SerialNo;
	}

	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}

	public String getBillType() {
		return BillType;
	}

	public void setBillType(String billType) {
		BillType = billType;
	}

	/**
	 * Alias of getPutOutNo; both read the same field.
	 */
	public String getObjectNo() {
		return PutOutNo;
	}

	public void setObjectNo(String objectNo) {
		PutOutNo = objectNo;
	}

	public double getAmount() {
		return Amount;
	}
	public void setAmount(double amount) {
		Amount = amount;
	}

	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		Currency = currency;
	}
	public String getPayDate() {
		return PayDate;
	}
	public void setPayDate(String payDate) {
		PayDate = payDate;
	}
	public String getAccDate() {
		return AccDate;
	}

	public void setAccDate(String accDate) {
		AccDate = accDate;
	}

	public String getAccountNo() {
		return AccountNo;
	}

	public void setAccountNo(String accountNo) {
		AccountNo = accountNo;
	}

	public String getPutOutNo() {
		return PutOutNo;
	}

	public void setPutOutNo(String putOutNo) {
		PutOutNo = putOutNo;
	}

	public String getBillStatus() {
		return BillStatus;
	}

	public void setBillStatus(String billStatus) {
		BillStatus = billStatus;
	}
	public String getDeductAccNo() {
		return deductAccNo;
	}
	public void setDeductAccNo(String deductaccno) {
		this.deductAccNo = deductaccno;
	}
	public String getOrgID() {
		return orgID;
	}
	public void setOrgID(String orgid) {
		this.orgID = orgid;
	}
	public String getTransSerialNo() {
		return transSerialNo;
	}
	public void setTransSerialNo(String TransSerialNo) {
		this.transSerialNo = TransSerialNo;
	}
	public String getOutSerialNo() {
		return outSerialNo;
	}
	public void setOutSerialNo(String outSerialNo) {
		this.outSerialNo = outSerialNo;
	}
	public String getSqlInsert() {
		return SqlInsert;
	}
	public void setSqlInsert(String sqlInsert) {
		SqlInsert = sqlInsert;
	}
	public PreparedStatement getPsInsert() {
		return psInsert;
	}
	/**
	 * A statement set here is the one InsertFareBill binds, executeBatch flushes and close
	 * releases, so it must take the same eight parameters in the same order.
	 */
	public void setPsInsert(PreparedStatement psInsert) {
		this.psInsert = psInsert;
	}
	/**
	 * Leaves both prepared statements and orgID as they are, so queued batches and the
	 * organisation carry over to the next row.
	 */
	public void clear() {
		PutOutNo = "";/**客体******/
		SerialNo = "";/**入账流水号******/
		Currency = "";/**币种******/
		BillType = "";/**账单类型******/
		PayDate = "";/**应付日期******/
		AccDate = "";/**已收日期******/
		Amount = 0;/**应收费用******/
		BillStatus ="";
		AccountNo = "";   /**出账账号****/
		deductAccNo = "";
		transSerialNo = "";
		outSerialNo = "";
		
		
	}
	
	
	
	
}
