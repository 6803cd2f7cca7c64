/*
 * Returns the IsVerifyCard value of one business application, or an empty string when the row or
 * the value is absent. The read runs in the caller's transaction. The finally block commits that
 * transaction on success and rolls it back on failure.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class GetLoanCardStatus extends Bizlet{

    @Override
    public Object run(Transaction Sqlca) throws Exception {

        String sSerialNo = (String)this.getAttribute("SerialNo");
        if (sSerialNo == null) sSerialNo = "";

        String sReturn = "";
        String sSql = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sIsVerifyCard = null;  //卡片校验标识

        try{
            // 校验标识
            sSql = " select IsVerifyCard from Business_Apply where SerialNo = ?";
            pstmt = Sqlca.getConnection().prepareStatement(sSql);
            pstmt.setString(1, sSerialNo);
            rs = pstmt.executeQuery();

            if(rs.next()){
                sIsVerifyCard = rs.getString("IsVerifyCard");
            }

            if(sIsVerifyCard == null) sIsVerifyCard = "";

            rs.close();
            pstmt.close();

            sReturn = sIsVerifyCard;

        }catch(Exception e){
            // Marks the failure so the finally block rolls back; the exception is then rethrown to
            // the caller.
            sReturn = "false";
            e.printStackTrace();
            throw e;
        }finally{
            // Commit or rollback is chosen only by whether sReturn holds "false".
            if("false".equals(sReturn)){
                Sqlca.rollback(); //发生异常回滚事务
            }else{
                Sqlca.commit(); //提交事务
            }

            if(rs == null){
                rs = null;
            }
            if(pstmt == null){
                pstmt = null;
            }
        }

        return sReturn;
    }

}
