/*
 * Returns the PhaseChoice of the newest Flow_Opinion row for the given ObjectType, ObjectNo and
 * SerialNo, or an empty string when there is none.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 获取流程意见的终态
 */
public class GetFlowOpinion extends Bizlet {
	/**
	 * @param sObjectType 对象类型
	 * @param sObjectNo 对象编号
	 * @param sSerialNo 流水号
	 */
    @Override
    public Object run(Transaction Sqlca) throws Exception
    {
    	//获取对象类型
        String sObjectType = (String) this.getAttribute("ObjectType");
        //获取对象编号
        String sObjectNo = (String) this.getAttribute("ObjectNo");
        //流水号
        String sSerialNo = (String) this.getAttribute("SerialNo");
        // SerialNo and ObjectNo default to empty strings before binding, while ObjectType is bound
        // as passed.
        if(sSerialNo == null)   sSerialNo = "";
        if(sObjectNo == null)   sObjectNo = "";
        
        String sReturn = "";
        String sSql = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sPhaseChoice = null;
        try {
            // Descending OpinionNo puts the highest-numbered opinion first, and only that row is
            // read below.
            sSql = " select PhaseChoice from Flow_Opinion where ObjectType = ? and ObjectNo = ? and SerialNo = ? order by OpinionNo desc";
            pstmt = Sqlca.getConnection().prepareStatement(sSql);
            pstmt.setString(1, sObjectType);
            pstmt.setString(2, sObjectNo);
            pstmt.setString(3, sSerialNo);
            rs = pstmt.executeQuery();
            if (rs.next()) {
            	//意见类型
                sPhaseChoice = rs.getString("PhaseChoice");
                
            }
            // A missing row and a NULL column both give an empty result.
            if(sPhaseChoice == null) sPhaseChoice = "";
            //关闭对象
            rs.close();
            //关闭对象
            pstmt.close();
            
            sReturn = sPhaseChoice;
        }
        catch (Exception e) {
            // The trace is printed and the same exception is rethrown, so the caller still sees
            // the failure.
            e.printStackTrace();
            throw e;
        }finally{
        	if(rs == null) rs = null;
        	if(pstmt == null) pstmt= null;
        }
        return sReturn;
    }
}
