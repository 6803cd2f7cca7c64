/*
 * Decides whether the compliance opinion for an object is complete enough to proceed, returning
 * "Save" or "NoSave". The Icr_Opinioninfo row matched by ObjectNo and SerialNo must exist and must
 * have an IcrResult. When IcrResult is anything other than "3", bank stream, income proof, driving
 * licence, collateral value, approved sum and approved term must also be non-empty. With IcrResult
 * "3" those six fields are not checked.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 判断审查意见是否已保存完整
 * 		判断条件：如果审批内容和审批详情有未填的项或Icr_Opinioninfo中没有记录时，则流程不能办理
 * 参数：ObjectNo 对象编号，SerialNo 流水号
 * @return String 判断结果 NoSave 未保存 Save 已保存
 */
public class CheckDoSubmit extends Bizlet
{
    public Object run(Transaction Sqlca) throws Exception
    {
        // 获取变量
        String sObjectNo = (String) this.getAttribute("ObjectNo");
        String sSerialNo = (String) this.getAttribute("SerialNo");
        // 定义变量
        String sReturnValue = "Save"; // 返回结果，默认为已保存
        
        PreparedStatement ps = Sqlca.getConnection().prepareStatement("select * from Icr_Opinioninfo where objectno=? and SerialNo=?");
        ps.setString(1, sObjectNo);
        ps.setString(2, sSerialNo);
        ResultSet rs = ps.executeQuery();
        // Only the first matching row is examined.
        if(rs.next()){
        	String sBankStream = rs.getString("BankStream"); //银行流水
        	String sIncomeProve = rs.getString("IncomeProve"); //收入证明
        	String sDrivingLicense = rs.getString("DrivingLicense"); //行驶证
        	String sGuarantyValue = rs.getString("GuarantyValue"); //抵押物价值
        	String sApproveSum = rs.getString("ApproveSum"); //同意授信金额
        	String sApproveTerm = rs.getString("ApproveTerm"); //同意授信期限
        	String sIcrResult = rs.getString("IcrResult"); //合规意见
        	if(sIcrResult == null || "".equals(sIcrResult)){
        		sReturnValue = "NoSave";
        	}else{
	        	if(!"3".equals(sIcrResult)){  //合规意见为否决时，完成此阶段
	        		// The chain stops at the first null or empty field; every missing field gives
	        		// the same result, so the order only decides which check runs.
	        		if(sBankStream == null || "".equals(sBankStream)) //没有银行流水
	        			sReturnValue = "NoSave";
	        		else if(sIncomeProve == null || "".equals(sIncomeProve)) //没有收入证明
	        			sReturnValue = "NoSave";
	        		else if(sDrivingLicense == null || "".equals(sDrivingLicense)) //没有行驶证
	        			sReturnValue = "NoSave";
	        		else if(sGuarantyValue == null || "".equals(sGuarantyValue)) //没有抵押物价值
	        			sReturnValue = "NoSave";
	        		else if(sApproveSum == null || "".equals(sApproveSum)) //没有同意授信金额
	        			sReturnValue = "NoSave";
	        		else if(sApproveTerm == null || "".equals(sApproveTerm)) //没有同意授信期限
	        			sReturnValue = "NoSave";
	        	}
        	}
        }else{
        	// No opinion row at all counts as incomplete.
        	sReturnValue = "NoSave";
        }
        if(rs!=null) rs.close();
        ps.close();
		
        return sReturnValue;
    }
}
