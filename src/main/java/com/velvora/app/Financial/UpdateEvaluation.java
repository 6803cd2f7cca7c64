/*
 * Records an external collateral evaluation, either changing an existing Rcs_Evaluation_Info row
 * or adding a new one, depending on whether Flag is "Update" or "Insert". The inputs are read from
 * the bizlet attributes, and an average net value per unit of area is worked out from them. The
 * current user's ID is written as the editor. Any other Flag writes nothing, and run always
 * returns an empty string.
 */
package com.velvora.app.Financial;

import com.velvora.app.account.acc.StringTool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.sql.PreparedStatement;

public class UpdateEvaluation extends Bizlet
{

    /**
     * 根据前台传递过来的参数，新增或修改外部评估信息
     * Flag为Update时修改，为Insert时新增
     */
    public Object run(Transaction Sqlca) throws Exception
    {
        //输入参数
        String sEvaluationID = DataConvert.toString((String) getAttribute("EvaluationID"));
        double sEvalNetValue = DataConvert.toDouble((String) getAttribute("EvalNetValue"));
        String sEvalOrgID = DataConvert.toString((String) getAttribute("EvalOrgID"));
        String sRemark = DataConvert.toString((String) getAttribute("Remark"));
        String sUserID = DataConvert.toString((String) getAttribute("UserID"));
        String sGuarantyID = DataConvert.toString((String) getAttribute("GuarantyID"));//担保物编号
        String sEvaluateStatus = DataConvert.toString((String) getAttribute("EvaluateStatus"));//评估状态
        String sFlag = DataConvert.toString((String) getAttribute("Flag"));
        double sGuarantyArea = DataConvert.toDouble((String) getAttribute("GuarantyArea"));
        // The user is looked up from the supplied UserID, and its getUserID() is what ends up in
        // Updated_By, and in Created_By on insert.
        ASUser User = ASUser.getUser(sUserID, Sqlca);
        //评估净值按面积计算均值，面积为0时默认为0.0
        double sEVALNET_VALUE_AVERAGE = 0.0;
        // Guards the division: a net value of 300000 over an area of 120 gives 2500.0, while an
        // area of 0 (or one DataConvert turns into 0) leaves the average at 0.0.
        if (sGuarantyArea != 0.0)
        {
            sEVALNET_VALUE_AVERAGE = sEvalNetValue / sGuarantyArea;
        }
        String sSql = "";
        // Remark goes through replaceSpecialChar once here, so both the update and the insert
        // store the cleaned text.
        sRemark = StringTool.replaceSpecialChar(sRemark);
        if ("Update".equals(sFlag))
        {
            // Only value, org, remark, editor and average change; GuarantyID and EvaluateStatus
            // keep their stored values, and Updated_Date comes from the database clock.
            sSql = " Update  Rcs_Evaluation_Info  Set EvalNet_Value = ?,EvalOrg_ID = ?,Remark = ?," +
                    " Updated_By = ?,Updated_Date = SysDate," +
                    "EVALNET_VALUE_AVERAGE = ? Where ID_Evaluation = ?";
            PreparedStatement pStatement = Sqlca.getConnection().prepareStatement(sSql);
            pStatement.setDouble(1, sEvalNetValue);
            pStatement.setString(2, sEvalOrgID);
            pStatement.setString(3, sRemark);
            pStatement.setString(4, User.getUserID());
            pStatement.setDouble(5, sEVALNET_VALUE_AVERAGE);
            pStatement.setString(6, sEvaluationID);
            pStatement.executeUpdate();
            pStatement.close();
        }
        else if ("Insert".equals(sFlag))
        {
            // Insert ignores the incoming EvaluationID and draws a fresh key for
            // RCS_EVALUATION_INFO.ID_EVALUATION; the new key is not returned to the caller.
            sEvaluationID = DBKeyHelp.getSerialNo("RCS_EVALUATION_INFO", "ID_EVALUATION", Sqlca);
            //使用PreparedStatement插入评估记录
            sSql = " Insert Into Rcs_Evaluation_Info  (ID_Evaluation,GuarantyID,Evaluate_Type,EvalNet_Value,EvalOrg_ID,Eval_Date, Created_By,Created_Date,Updated_By,Updated_Date,Remark,IsUse,Is_Deleted,Evaluate_Status,EVALNET_VALUE_AVERAGE) " +
                    " Values(?,?,?,?,?,?,?,SysDate,?,SysDate,?,'N','N',?,?)";
            // Evaluate_Type is fixed at "01", Eval_Date is today's date string, creator and
            // updater are the same user, and IsUse and Is_Deleted start as 'N'.
            PreparedStatement pStatement = Sqlca.getConnection().prepareStatement(sSql);
            pStatement.setString(1, sEvaluationID);
            pStatement.setString(2, sGuarantyID);
            pStatement.setString(3, "01");
            pStatement.setDouble(4, sEvalNetValue);
            pStatement.setString(5, sEvalOrgID);
            pStatement.setString(6, StringFunction.getToday());
            pStatement.setString(7, User.getUserID());
            pStatement.setString(8, User.getUserID());
            pStatement.setString(9, sRemark);
            pStatement.setString(10, sEvaluateStatus);
            pStatement.setDouble(11, sEVALNET_VALUE_AVERAGE);
            pStatement.execute();
            pStatement.close();
        }
        // Returns "" whether a row was written or Flag matched neither branch.
        return "";
    }
}
