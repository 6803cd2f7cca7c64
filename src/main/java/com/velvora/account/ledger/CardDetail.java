package com.velvora.account.ledger;

import com.velvora.account.exception.LoanException;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 *
 *	<p>Card_Detail表操作封装类。
 *
 *	<p>包含任务：
 *		<li>准备、关闭批处理语句
 *		<li>插入、更新记录
 */
public class CardDetail {

    /**
     * Field values are bound only when InsertCardDetail or UpdateCardDetail is called and are
     * never cleared. A field left unset therefore carries over from the previous row.
     */
    private String SerialNo;
    private String ApplySerialno;
    private String VariableID;
    private String VariableValue;
    private String TotalSum;
    private String PhaseNo;
    private String Expression;
    private String ExpressionValue;
    private String SetNo;

    private String SqlInsertCardDetail;
    private String sqlUpdateCardDetail;

    private PreparedStatement psInsertCardDetail = null;
    private PreparedStatement psUpdateCardDetail = null;

    //--准备语句，开始批处理--update---update--------------------------------------------------------------
    public void OpenUpdateCardDetail(Connection conn) throws Exception,LoanException
    {
    	// Must run before UpdateCardDetail, whose statement is null until then. Only TotalSum is
    	// changed, matched by SerialNo.
    	sqlUpdateCardDetail = "Update Card_Detail set TotalSum = ? WHERE SerialNo = ?";
    	psUpdateCardDetail = conn.prepareStatement(sqlUpdateCardDetail);
    }
    //--更新一条记录--update---update----------------------------------------------------------------------
    public void UpdateCardDetail() throws Exception,LoanException
    {
    	//参数赋值
    	psUpdateCardDetail.setString(1,TotalSum);
    	psUpdateCardDetail.setString(2,SerialNo);
        //添加到批量执行队列
    	psUpdateCardDetail.addBatch();
    }
    //--准备语句，开始批处理--insert---insert--------------------------------------------------------------
    public void OpenInsertCardDetail(Connection conn) throws Exception 
    {
    	SqlInsertCardDetail = " Insert Into Card_Detail(SerialNo,ApplySerialno,VariableID,VariableValue,TotalSum,PhaseNo,Expression,ExpressionValue,SetNo) "
            +" VALUES(?,?,?,?,?,?,?,?,?)";

    	// Must run before InsertCardDetail. A second call swaps in a new statement, and rows
    	// queued on the old one are then neither executed nor closed here.
    	psInsertCardDetail = conn.prepareStatement(SqlInsertCardDetail);
    }
    //--插入一条记录--insert----insert----------------------------------------------------------------------
    public void InsertCardDetail() throws Exception { 
    	//参数赋值
    	psInsertCardDetail.setString(1,SerialNo);
    	psInsertCardDetail.setString(2,ApplySerialno);
    	psInsertCardDetail.setString(3,VariableID);
    	psInsertCardDetail.setString(4,VariableValue);
    	// TotalSum is bound as a string, like every column here.
    	psInsertCardDetail.setString(5,TotalSum);
    	psInsertCardDetail.setString(6,PhaseNo);
    	psInsertCardDetail.setString(7,Expression);
    	psInsertCardDetail.setString(8,ExpressionValue);
    	psInsertCardDetail.setString(9,SetNo);

        //添加到批量执行队列
    	psInsertCardDetail.addBatch();
    }


    //--执行批处理--insert--update--------------------------------------------------------------------------
    public void executeBatch() throws Exception,LoanException {
    	// Queued updates run before queued inserts, so an update cannot reach a row inserted in
    	// the same round. Nothing is committed here; the caller owns the transaction.
    	if(psUpdateCardDetail != null)
        	psUpdateCardDetail.executeBatch();
    	if(psInsertCardDetail != null)
          	psInsertCardDetail.executeBatch();
    }
    //--关闭批处理语句--insert--update-----------------------------------------------------------------------
    public void close() throws Exception,LoanException {
    	// The statements stay non-null after close, so executeBatch must not be called afterwards.
    	if(psUpdateCardDetail != null)
        	psUpdateCardDetail.close();
    	if(psInsertCardDetail != null)
          	psInsertCardDetail.close();
    }
	/**
	 * @return Returns the applySerialno.
	 */
	public String getApplySerialno() {
		return ApplySerialno;
	}
	/**
	 * @param applySerialno The applySerialno to set.
	 */
	public void setApplySerialno(String applySerialno) {
		ApplySerialno = applySerialno;
	}
	/**
	 * @return Returns the expression.
	 */
	public String getExpression() {
		return Expression;
	}
	/**
	 * @param expression The expression to set.
	 */
	public void setExpression(String expression) {
		Expression = expression;
	}
	/**
	 * @return Returns the expressionValue.
	 */
	public String getExpressionValue() {
		return ExpressionValue;
	}
	/**
	 * @param expressionValue The expressionValue to set.
	 */
	public void setExpressionValue(String expressionValue) {
		ExpressionValue = expressionValue;
	}
	/**
	 * @return Returns the phaseNo.
	 */
	public String getPhaseNo() {
		return PhaseNo;
	}
	/**
	 * @param phaseNo The phaseNo to set.
	 */
	public void setPhaseNo(String phaseNo) {
		PhaseNo = phaseNo;
	}
	/**
	 * @return Returns the serialNo.
	 */
	public String getSerialNo() {
		return SerialNo;
	}
	/**
	 * @param serialNo The serialNo to set.
	 */
	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}
	/**
	 * @return Returns the setNo.
	 */
	public String getSetNo() {
		return SetNo;
	}
	/**
	 * @param setNo The setNo to set.
	 */
	public void setSetNo(String setNo) {
		SetNo = setNo;
	}
	/**
	 * @return Returns the totalSum.
	 */
	public String getTotalSum() {
		return TotalSum;
	}
	/**
	 * @param totalSum The totalSum to set.
	 */
	public void setTotalSum(String totalSum) {
		TotalSum = totalSum;
	}
	/**
	 * @return Returns the variableID.
	 */
	public String getVariableID() {
		return VariableID;
	}
	/**
	 * @param variableID The variableID to set.
	 */
	public void setVariableID(String variableID) {
		VariableID = variableID;
	}
	/**
	 * @return Returns the variableValue.
	 */
	public String getVariableValue() {
		return VariableValue;
	}
	/**
	 * @param variableValue The variableValue to set.
	 */
	public void setVariableValue(String variableValue) {
		VariableValue = variableValue;
	}
}
