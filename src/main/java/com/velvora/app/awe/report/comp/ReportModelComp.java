/*
 * Component over REPORT_MODEL rows with three jobs: it deletes a model together with its
 * REPORT_CATALOG entries, deletes rows by RowNo, and regenerates the FormulaExp1/FormulaExp2 text
 * of a model's rows from their COL1DEF/COL2DEF definitions through ReportManager.transExpression.
 * Every operation works inside the transaction the caller passes in.
 */
package com.velvora.app.awe.report.comp;

import com.velvora.app.awe.report.bos.ReportCatalogBos;
import com.velvora.app.awe.report.bos.ReportModelBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;
import com.velvora.biz.finance.ReportManager;

import java.util.List;

public class ReportModelComp extends BizObjectComp<ReportModelBos>{
	public ReportModelComp(){
		super(new ReportModelBos());
	}
	//模型删除（含对应的报表目录）
	public void deleteReportModel(JBOTransaction tx,String modelNo) throws JBOException{
		bos().deleteObjects(tx, "DELETE FROM O where ModelNo=:ModelNo", 
				DataElement.valueOf("ModelNo",modelNo));//删除REPORT_MODEL模型定义表
		
		// Both deletes run on the caller's transaction tx.
		ReportCatalogBos catalogBos = new ReportCatalogBos();//删除REPORT_CATALOG模板表
		catalogBos.deleteObjects(tx, "DELETE FROM O WHERE ModelNo=:ModelNo", 
				DataElement.valueOf("ModelNo", modelNo));
	}
	
	//公式的中文解释生成
	public void genExplain(JBOTransaction tx,String modelNo) throws Exception{
		String queryStr = "select MODELNO,ROWNO,COL1DEF,COL2DEF,FormulaExp1,FormulaExp2 from O where ModelNo=:ModelNo";
		// Rows are fetched for update because each one is rewritten below with its translated
		// formulas.
		List<BizObject> list = bos().findObjectsForUpdate(tx, QueryResult.limit(), queryStr, 
				DataElement.valueOf("ModelNo", modelNo));
		String col1Def,col2Def;
		String formulaExp1,formulaExp2;
		for (BizObject bo : list) {
			//取出对应的公式1、公式2（数字）
			col1Def = bo.getAttribute("COL1DEF").getString();
			col2Def = bo.getAttribute("COL2DEF").getString();
			
			// Reset for each row so that a null definition stores an empty string rather than the
			// previous row's text.
			formulaExp1 = "";
			formulaExp2 = "";
			//将公式1、公式2（数字）转换为中文
			try{
				if(col1Def != null ) formulaExp1 = ReportManager.transExpression(0,col1Def.trim(),tx);
				if(col2Def != null ) formulaExp2 = ReportManager.transExpression(0,col2Def.trim(),tx);
			}catch(Exception ex){
				// A translation failure stops the loop before this row is saved, while rows
				// handled earlier have already gone through saveObject on tx.
				throw new Exception("翻译公式失败："+ ex);
			}
			//将取得的公式的中文说明更新到表MODEL表中
			try{
				bo.setAttributeValue("FormulaExp1", formulaExp1)
				  .setAttributeValue("FormulaExp2", formulaExp2);
				bos().saveObject(tx, bo);
			}catch(Exception ex){
				throw new Exception("更新数据库失败："+ex);
			}
		}
	}

	//按行编号删除记录
	public void deleteByRowNo(JBOTransaction tx,String RowNo) throws JBOException{
		bos().deleteByRowNo(tx,RowNo);
	}
}
