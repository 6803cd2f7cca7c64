/*
 * Marks a flow task as processed by setting its DealFlag to "1", but only when the end phase
 * number is greater than the start phase number. The task is matched by object type, object number
 * and serial number.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

/**
 * <p>Description: 自动更新Flow_Task表DealFlag标志</p>
 *
 *  组件说明
 *  输入参数：ObjectType:对象类型
 *           ObjectNo:对象编号
 *           SerialNo:流水号
 *           PrePhaseNo:开始环节号
 *           PostPhaseNo:结束环节号
 *  输出参数：
 *         
 */

public class UpdateFlowDealFlag extends Bizlet {

    public Object run(Transaction Sqlca) throws Exception {

        //获取组件参数：对象类型、对象编号、流水号、开始环节号、结束环节号
        String sObjectType = (String)this.getAttribute("ObjectType");
        String sObjectNo = (String)this.getAttribute("ObjectNo");
        String sSerialNo = (String)this.getAttribute("SerialNo");
        String sPrePhaseNo = (String)this.getAttribute("PrePhaseNo");
        String sPostPhaseNo = (String)this.getAttribute("PostPhaseNo");

        //将空值转化为默认值
        if(sObjectType == null) sObjectType = "";
        if(sObjectNo == null) sObjectNo = "";
        if(sSerialNo == null) sSerialNo = "";
        if(sPrePhaseNo == null) sPrePhaseNo = "0010";
        if(sPostPhaseNo == null) sPostPhaseNo = "";

        //定义变量：输出参数、SQL语句
        String sReturnValue = "";
        String sSql = null;

        PreparedStatement pstmt = null;

        //将流程文件中的阶段号转化为Integer型
        int iPrePhaseNo = (new Integer(sPrePhaseNo)).intValue();
        int iPostPhaseNo = (new Integer(sPostPhaseNo)).intValue();

        //如果结束环节大于开始环节则继续
        if(iPostPhaseNo > iPrePhaseNo){
            //更新起始环节流水号，设置为已经处理
            sSql = " update Flow_Task set DealFlag = ? where ObjectType = ? and ObjectNo = ? and SerialNo = ?";
            pstmt = Sqlca.getConnection().prepareStatement(sSql);
            try {
                pstmt.setString(1, "1");
                pstmt.setString(2, sObjectType);
                pstmt.setString(3, sObjectNo);
                pstmt.setString(4, sSerialNo);
                pstmt.executeUpdate();
            } finally {
                pstmt.close();
            }
        }

        // Always returns an empty string, whether or not a row was updated.
        return sReturnValue;
    }
}
