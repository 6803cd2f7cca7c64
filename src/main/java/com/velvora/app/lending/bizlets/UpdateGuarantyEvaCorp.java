/*
 * Saves a type-'02' valuation for a guaranty and then recomputes loan ratios. When Tap is "0" it
 * inserts a new RCS_EVALUATION_INFO row with a generated ID; any other Tap updates the row with
 * the given evaluation ID. Either way, guaranty_info then gets the net value, the valuer and the
 * date, and the valuer's name is looked up through getItemName. The guaranty's ObjectNo leads to
 * the latest approval opinions at phases 0040 and 0050. Each of their LoanProportion values is set
 * to the approved sum as a percentage of the stored net value. Returns "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.account.acc.StringTool;
import com.velvora.app.accounting.util.NumberTools;
import com.velvora.are.util.DataConvert;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateGuarantyEvaCorp extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sGuarantyID = (String)this.getAttribute("GuarantyID");//担保物编号
		String sEval_Date = (String)this.getAttribute("Eval_Date");	//评估日期	
		String sTap = (String)this.getAttribute("Tap");//操作标志：0为新增，其他为修改
		String sUserID = (String)this.getAttribute("UserID");//当前人ID
		String sRemark = (String)this.getAttribute("Remark");//备注
		String sID_Evaluation = (String)this.getAttribute("EvaluationID");//评估编号
        String sEvalorg_ID = (String)this.getAttribute("Evalorg_ID");
        String sEvalnet_Value = (String)this.getAttribute("Evalnet_Value");
        String sEvalnet_Value_AverAge = (String)this.getAttribute("Evalnet_Value_AverAge");
		// The remark passes through StringTool.replaceSpecialChar before it is bound.
		sRemark = StringTool.replaceSpecialChar(sRemark);
        // Without Tap nothing is written, and null is returned instead of "true".
        if( sTap == null ) return null;
		String sSql = "";
		PreparedStatement pStatement = null;
		if(sTap.equals("0")){//新增

			// The generated ID replaces any EvaluationID passed in.
			sID_Evaluation = DBKeyHelp.getSerialNo("RCS_EVALUATION_INFO", "ID_Evaluation",Sqlca);
			sSql = " Insert Into Rcs_Evaluation_Info(GuarantyID,Eval_Date,Remark,Evalorg_ID,ID_Evaluation,Evalnet_Value,"
						+ " Evaluate_Type,Created_Date,Created_By,Evalnet_Value_AverAge,Updated_Date,Updated_by,IsUse,Evaluate_Status)" +
					" values(?,?,?,?,?,?,?,Sysdate,?,?,Sysdate,?,?,?)";
			pStatement = Sqlca.getConnection().prepareStatement(sSql);
			pStatement.setString(1, sGuarantyID);
			pStatement.setString(2, sEval_Date);
			pStatement.setString(3, sRemark);
			pStatement.setString(4, sEvalorg_ID);
			pStatement.setString(5, sID_Evaluation);
			pStatement.setDouble(6, DataConvert.toDouble(sEvalnet_Value));
			pStatement.setString(7, "02");
			pStatement.setString(8, sUserID);
			pStatement.setDouble(9, DataConvert.toDouble(sEvalnet_Value_AverAge));
			pStatement.setString(10, sUserID);
			pStatement.setString(11, "Y");
			pStatement.setString(12, "0010");
		}else{//修改
			sSql = "Update Rcs_Evaluation_Info Set Evalorg_ID = ?,Evalnet_Value_AverAge = ?,"
						+ "Evalnet_Value = ?,Eval_Date = ?,Remark = ?,Updated_Date = Sysdate,"
						+ "Updated_by = ? Where ID_Evaluation = ? and Evaluate_Type = ?";
			pStatement = Sqlca.getConnection().prepareStatement(sSql);
			pStatement.setString(1,sEvalorg_ID);
			pStatement.setDouble(2, DataConvert.toDouble(sEvalnet_Value_AverAge));
			pStatement.setDouble(3, DataConvert.toDouble(sEvalnet_Value));
			pStatement.setString(4,sEval_Date);
			pStatement.setString(5,sRemark);
			pStatement.setString(6,sUserID);
			pStatement.setString(7,sID_Evaluation);
			pStatement.setString(8,"02");
		}
		if(pStatement != null)
		{
			pStatement.execute();
			pStatement.close();
			pStatement = null;
		}
		// Here the net value is bound as the raw input string, not the converted double used for
		// the evaluation table.
		pStatement = Sqlca.getConnection().prepareStatement("update guaranty_info set EVALNETVALUE=?,EVALORGID=?,EVALORGNAME=getItemName('MtgEvaluationCor',?),EVALDATE=? where GuarantyID=?");
		pStatement.setString(1, sEvalnet_Value);
		pStatement.setString(2, sEvalorg_ID);
		pStatement.setString(3, sEvalorg_ID);
		pStatement.setString(4, sEval_Date);
		pStatement.setString(5, sGuarantyID);
		pStatement.execute();
		pStatement.close();
		pStatement = null;
		
		//按评估净值重新计算最高审批/审批环节的借款比例
		String SerialNo = queryString(Sqlca, "SELECT OBJECTNO FROM GUARANTY_INFO WHERE GUARANTYID = ?", sGuarantyID);
		//最高审批环节的审批金额
		double ZXSum = DataConvert.toDouble(Sqlca.getString("SELECT APPROVESUM FROM ICR_OPINIONINFO WHERE SERIALNO =(SELECT MAX(SERIALNO) FROM ICR_OPINIONINFO WHERE OBJECTNO = '"+SerialNo+"' AND PHASENO = '0040') "));
		//审批环节的审批金额
		double SPSum = DataConvert.toDouble(Sqlca.getString("SELECT APPROVESUM FROM ICR_OPINIONINFO WHERE SERIALNO =(SELECT MAX(SERIALNO) FROM ICR_OPINIONINFO WHERE OBJECTNO = '"+SerialNo+"' AND PHASENO = '0050') "));
		//评估净值
		double EVALNET_VALUE = DataConvert.toDouble(queryString(Sqlca, "SELECT EVALNET_VALUE FROM RCS_EVALUATION_INFO WHERE GUARANTYID = ? AND EVALUATE_TYPE = '02'", sGuarantyID));
		double sZXLoanProportion = 0.00;//最高审批环节借款比例
		double sSPLoanProportion = 0.00;//审批环节借款比例
		// A zero net value skips both ratio updates, which avoids dividing by zero. For example,
		// an approved sum of 800000 against a net value of 1000000 gives 800000/1000000*100 =
		// 80.00, rounded to two places.
		if(EVALNET_VALUE!=0){
			sZXLoanProportion = NumberTools.round(ZXSum/EVALNET_VALUE*100, 2);
			sSPLoanProportion = NumberTools.round(SPSum/EVALNET_VALUE*100, 2);
			Sqlca.executeSQL("UPDATE ICR_OPINIONINFO SET LoanProportion = "+sZXLoanProportion+" WHERE SERIALNO = (SELECT MAX(SERIALNO) FROM ICR_OPINIONINFO WHERE OBJECTNO = '"+SerialNo+"' AND PHASENO = '0040')");
			Sqlca.executeSQL("UPDATE ICR_OPINIONINFO SET LoanProportion = "+sSPLoanProportion+" WHERE SERIALNO = (SELECT MAX(SERIALNO) FROM ICR_OPINIONINFO WHERE OBJECTNO = '"+SerialNo+"' AND PHASENO = '0050')");
		}
		return "true";
	}

	/**
	 * Runs a one-parameter query and returns the first column of the first row, or null when there
	 * is no row. The result set and the statement are closed on every path, including on an
	 * exception.
	 */
	private static String queryString(Transaction Sqlca, String sql, String param) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sql);
		try {
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

}
