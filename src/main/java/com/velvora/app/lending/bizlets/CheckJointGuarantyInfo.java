/*
 * Checks that the credit amount entered for one member of a joint guaranty group keeps the
 * members' total within the group's applied amount. It reads the applied amount, then the sum
 * already saved for the group, then the member's own saved amount if the member exists. It answers
 * "TRUE@..." or "FALSE@..." with a message.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 联保体成员授信金额总和与总的授信关联校验
 * BusinessSum='" + BusinessSum + "'&ObjectNo='" + ObjectNo + "'&ObjectType='" + ObjectType + "'&SerialNo='" + SerialNo + "'"
 *
 */
public class CheckJointGuarantyInfo extends Bizlet{
    @Override
	public Object run(com.velvora.are.sql.Transaction Sqlca) throws Exception {
    	double BusinessSum = DataConvert.toDouble((String) this.getAttribute("BusinessSum")); 
    	String SerialNo = (String) this.getAttribute("SerialNo");
    	String ObjectNo = (String) this.getAttribute("ObjectNo");
    	String ObjectType = (String) this.getAttribute("ObjectType");
    	SerialNo = DataConvert.toString(SerialNo);
    	double ApplyAmount = 0.0;
		double CountSum = 0.0;
    	//  判断录入的金额是否超过总授信金额
		ResultSet rs = query(Sqlca, "Select ba.Businesssum From Business_Apply ba Where ba.serialno=?", ObjectNo);
		// With no Business_Apply row ApplyAmount stays 0, so a positive entry fails the checks
		// below as long as saved amounts are not negative.
		if(rs.next()){
			ApplyAmount = rs.getDouble("Businesssum");
			if(BusinessSum > ApplyAmount){
				 rs.getStatement().close();
				 return "FALSE@录入成员授信金额之和大于联保体总授信金额！";
			}  		
		}
		rs.getStatement().close();
		// 已经录入的成员授信金额之和
		ResultSet rs1 = query(Sqlca, "Select Nvl(sum(BusinessSum),0) as JointBusinessSum from JointGuaranty_Info where ObjectNo = ? and ObjectType=?", ObjectNo, ObjectType);
		if(rs1.next()){
			CountSum = rs1.getDouble("JointBusinessSum");
		}
		rs1.getStatement().close();
		
		// 成员已存在（修改）时的校验
		ResultSet rs2 = query(Sqlca, "Select BusinessSum from JointGuaranty_Info  where SerialNo = ?", SerialNo);
		if(rs2.next()){
			// 扣除该成员原有金额后再校验
			if(ApplyAmount-(CountSum-rs2.getDouble("BusinessSum"))-BusinessSum < 0){
				rs2.getStatement().close();
				return "FALSE@录入成员授信金额之和大于联保体总授信金额！";
			}
		}
		// 增加成员的情况
		else{
			// A new member adds to the saved total: applied 100, saved 80 and entry 40 give -20
			// and fail; a remainder of exactly 0 passes.
			if(ApplyAmount-CountSum-BusinessSum < 0){
				rs2.getStatement().close();
				return "FALSE@录入成员授信金额之和大于联保体总授信金额！";
			}
		}
		rs2.getStatement().close();
        return "TRUE@校验通过！";
    }

    /**
     * Returns an open result set; callers close it by closing its statement, which also closes the
     * result set.
     */
    private static ResultSet query(Transaction Sqlca, String sql, String... params) throws Exception {
    	PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
    	for (int i = 0; i < params.length; i++) {
    		ps.setString(i + 1, params[i]);
    	}
    	return ps.executeQuery();
    }
}
