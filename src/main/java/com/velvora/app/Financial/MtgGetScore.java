/*
 * Scores a borrower with two models and saves both results as SCORE1 and SCORE2 in
 * rcs_borrower_correlative. The pair is chosen by the report version stored in that table. Version
 * jianban uses MtgPaperReportModel as model 1 and zhuanye uses MtgScoreModel1. Both use
 * MtgScoreModel2, which runs after model 1.
 */
package com.velvora.app.Financial;

import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class MtgGetScore extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		
		String sSerialNo = (String)this.getAttribute("ObjectNo");
		String sBorrowerID = (String)this.getAttribute("BorrowerID");
		// The Flag attribute is only printed. The value that picks the models is read again from
		// the table below and replaces it.
		String sFlag = (String)this.getAttribute("Flag");
				
		// 检查传入参数的有效性
	    if(sSerialNo == null) sSerialNo = "";
		if(sBorrowerID == null) sBorrowerID = "";
		if(sFlag == null) sFlag = "";
	    
		System.out.println("**********************评分：START******************************");
		System.out.println("**********************申请流水号******************"+sSerialNo);
		System.out.println("**********************干系人ID******************"+sBorrowerID);
		System.out.println("**********************征信报告标记******************"+sFlag);
		System.out.println("**************************************************************");
		
		// Both scores start empty, so a FLAG that is neither jianban nor zhuanye writes empty
		// strings to SCORE1 and SCORE2.
		String sScore1="";
		String sScore2="";

		//版型标记 jianban：简版；zhuanye：专业版
		sFlag=Sqlca.getString(new SqlObject("select FLAG from rcs_borrower_correlative where ID_Borrower_Correl = :BorrowerID").setParameter("BorrowerID",sBorrowerID));
		
		//简版评分调用
		if("jianban".equals(sFlag)){
			// Both versions share model 2; only model 1 differs. Model 2 and the zhuanye model 1
			// also receive SerialNo.
			MtgPaperReportModel pm = new MtgPaperReportModel();//评分模型1
			MtgScoreModel2 sm = new MtgScoreModel2();//评分模型2
			
			sm.setAttribute("BorrowerID", sBorrowerID);
			sm.setAttribute("SerialNo", sSerialNo);
			
			pm.setAttribute("BorrowerID", sBorrowerID);
			
			sScore1=(String)pm.run(Sqlca);
			sScore2=(String)sm.run(Sqlca);
			System.out.println("简版纸质征信报告评分结果[model1得分："+sScore1+".....model2得分:"+sScore2+"]");
		}else if("zhuanye".equals(sFlag)){
			MtgScoreModel1 sm1 = new MtgScoreModel1();//评分模型1
			MtgScoreModel2 sm2 = new MtgScoreModel2();//评分模型2
			
			sm1.setAttribute("BorrowerID", sBorrowerID);
			sm1.setAttribute("SerialNo", sSerialNo);
			
			sm2.setAttribute("BorrowerID", sBorrowerID);
			sm2.setAttribute("SerialNo", sSerialNo);
			
			sScore1=(String)sm1.run(Sqlca);
			sScore2=(String)sm2.run(Sqlca);
			System.out.println("专业版纸质征信报告评分结果[model1得分："+sScore1+".....model2得分:"+sScore2+"]");
		}
		
		Sqlca.executeSQL(new SqlObject("update rcs_borrower_correlative set SCORE1 = :Score1,SCORE2 = :Score2 where ID_Borrower_Correl = :BorrowerID").setParameter("Score1",sScore1).setParameter("Score2",sScore2).setParameter("BorrowerID",sBorrowerID));
		// Returns "Success" whatever the two scores are.
		return "Success";
	}
}
