/*
 * Keeps the links between a put-out account record and its receivable records in step with a law
 * case. SqlType "Insert" points the put-out record at the case and sets each listed receivable's
 * RelativeSerialno to the record's serial. "Delete" or "Update" clears that link on every
 * receivable currently pointing at the serial. Any other type does nothing. It always returns
 * "suc".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdatePutoutAccount extends Bizlet {

    public Object run(Transaction Sqlca) throws Exception {
        //获取组件参数：流水号
        String sLawSerialNo = (String)this.getAttribute("LawSerialNo");
        String sRelativeSerialNo = (String)this.getAttribute("RelativeSerialNo");
        String sObjectType = (String)this.getAttribute("ObjectType");
        String sSerialNo = (String)this.getAttribute("SerialNo");
        String sSerialNoArray = (String)this.getAttribute("SerialNoArray");
        String sSqlType = (String)this.getAttribute("SqlType");
        String sSql="";
        String sTmp = "";
        // Null inputs become empty strings, so the split and the string comparisons below run on
        // non-null values.
        if(sLawSerialNo == null) sLawSerialNo = "";
        if(sRelativeSerialNo == null) sRelativeSerialNo = "";
        if(sObjectType == null) sObjectType = "";
        if(sSerialNo == null) sSerialNo = "";
        if(sSerialNoArray == null) sSerialNoArray = "";
        if(sSqlType == null) sSqlType = "";
        
        
        // Receivable serials arrive joined by "@": "R1@R2" gives two entries. An empty list still
        // yields one empty entry, which the insert loop applies to SerialNo ''.
        String[] sTmpSerialNoArray = sSerialNoArray.split("@");
        //根据传入的动作类型操作数据
        if("Insert".equals(sSqlType)){
            //如果为新增记录，则根据传入的案件流水号以及赔付权益流水号更新对应的赔付后权益记录的对象类型以及对象编号
            sSql = "UPDATE putout_account SET ObjectNo = ?,ObjectType='Law_Case' WHERE SerialNO = ? AND RelativeSerialNo = ?";
            PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
            try {
                pstmt.setString(1, sLawSerialNo);
                pstmt.setString(2, sSerialNo);
                pstmt.setString(3, sRelativeSerialNo);
                pstmt.executeUpdate();
            } finally {
                pstmt.close();
            }
            //每条关联的权益记录更新RelativeSerialno为新增记录的流水号
            sSql = "UPDATE account_receivable SET RelativeSerialno = ? WHERE SerialNo = ?";
            pstmt = Sqlca.getConnection().prepareStatement(sSql);
            try {
                // One prepared statement is reused, rebinding both parameters for each receivable.
                for(int i=0;i<sTmpSerialNoArray.length;i++){
                    pstmt.setString(1, sSerialNo);
                    pstmt.setString(2, sTmpSerialNoArray[i]);
                    pstmt.executeUpdate();
                }
            } finally {
                pstmt.close();
            }
        }else if("Delete".equals(sSqlType)||"Update".equals(sSqlType)){
            //如果为删除或者更新记录，则将关联的权益记录的RelativeSerialNo均更新为空
            PreparedStatement pstmt = Sqlca.getConnection().prepareStatement("SELECT SerialNo FROM account_receivable WHERE RelativeSerialNo = ?");
            try {
                pstmt.setString(1, sSerialNo);
                ResultSet rs = pstmt.executeQuery();
                while (rs.next()) {
                    // The collected serials are joined with "@" and split again below. A trailing
                    // "@" leaves no empty element, but no matches give a single empty string.
                    sTmp+=rs.getString("SerialNo")+"@";
                }
                rs.close();
            } finally {
                pstmt.close();
            }
            String[] sTmpArray = sTmp.split("@");
            // Clears the link by writing an empty string, one receivable per update.
            sSql = "UPDATE account_receivable SET RelativeSerialno = '' WHERE SerialNo = ?";
            pstmt = Sqlca.getConnection().prepareStatement(sSql);
            try {
                for(int i=0;i<sTmpArray.length;i++){
                    pstmt.setString(1, sTmpArray[i]);
                    pstmt.executeUpdate();
                }
            } finally {
                pstmt.close();
            }
        }
        return "suc";
    }

}
