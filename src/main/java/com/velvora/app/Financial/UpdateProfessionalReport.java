/*
 * Switches an application between two approval variants by setting business_apply.flag. "jianban"
 * also deletes the CREDIT_PROFESSIONAL_REPORT rows tied to the application; "zhuanye" only sets
 * the flag. Any other Flag runs no statement but still commits. Auto-commit is turned off so the
 * update and delete succeed or roll back together, and it is turned back on in both outcomes.
 * Returns "SUCCESS" or "FAILE".
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
 *该Bizlet主要用于审批流程中简版流程和专业版流程之间的切换
 *1、更新Business_Apply表
 *2、删除CREDIT_PROFESSIONAL_REPORT表信息
 */

public class UpdateProfessionalReport extends Bizlet
{

    public Object run(Transaction Sqlca) throws Exception
    {

        // 获得绑定数据
        String sObjectNo = (String) this.getAttribute("ObjectNo");
        String sFlag = (String) this.getAttribute("Flag");

        if (sObjectNo == null) sObjectNo = "";
        if (sFlag == null) sFlag = "";

        System.out.println("===========================sObjectNo:" + sObjectNo);
        System.out.println("===========================sFlag:" + sFlag);
        // Only ObjectNo is escaped; sFlag needs none because it reaches SQL only after matching
        // one of the two literals.
        sObjectNo = sObjectNo.replace("'", "''");

        String sReturnValue = "SUCCESS";
        ASResultSet rs = null;
        String sSql = "";
        // This runs outside the try, so a failure here propagates instead of returning "FAILE".
        Sqlca.getConnection().setAutoCommit(false); //开启事务
        try
        {
            //更新BA表数据
            if ("jianban".equals(sFlag))
            {
                sSql = "update business_apply set flag='" + sFlag + "' where serialno='" + sObjectNo + "'";
                Sqlca.executeSQL(sSql);

                //删除CREDIT_PROFESSIONAL_REPORT表所有信息
                sSql = "delete from CREDIT_PROFESSIONAL_REPORT where RelativeSerialNo='" + sObjectNo + "'";
                // Deleting only in this branch means switching to "zhuanye" keeps any existing
                // report rows.
                Sqlca.executeSQL(sSql);

            }
            else if ("zhuanye".equals(sFlag))
            {
                sSql = "update business_apply set flag='" + sFlag + "' where serialno='" + sObjectNo + "'";
                Sqlca.executeSQL(sSql);
            }

            // Commit comes before auto-commit is turned back on, so both statements land as one
            // unit.
            Sqlca.commit();
            Sqlca.getConnection().setAutoCommit(true);
        }
        catch (Exception e)
        {
            // Rolls back both statements, then restores auto-commit so the shared connection is
            // left as it was.
            Sqlca.rollback();
            Sqlca.getConnection().setAutoCommit(true);

            System.out.println("更新BA表或删除CREDIT_PROFESSIONAL_REPORT的数据出现异常：" + e.getMessage());
            // Callers receive this exact spelling, so a check against it must match "FAILE".
            sReturnValue = "FAILE";
        }
        return sReturnValue;
    }
}
