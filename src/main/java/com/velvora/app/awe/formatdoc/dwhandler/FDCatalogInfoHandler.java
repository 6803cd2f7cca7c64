/*
 * Validates catalog records before they are saved, and carries a changed document id over to the
 * dependent tables. validityCheck rejects a null id, an id that another record already uses,
 * missing or reversed dates, and a date range that overlaps another record of the same DocType; it
 * puts the reason in errors. On update, beforeUpdate then rewrites DocId in the FORMATDOC_DEF and
 * FORMATDOC_PARA rows inside the same transaction.
 */
package com.velvora.app.awe.formatdoc.dwhandler;

import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.impl.StateBizObject;
import com.velvora.are.lang.StringX;
import com.velvora.osf.ow.service.CommonHandler;

@SuppressWarnings("unused")
public class FDCatalogInfoHandler extends CommonHandler {
	
	/**
	 * 校验参数输入的合法性
	 * @param bo
	 * @param isInsert
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	@Override
	protected boolean validityCheck(BizObject bo, boolean isInsert) {
		try{
			String sDocType = bo.getAttribute("DocType").getString();
			String sDocId = bo.getAttribute("DocId").getString();
			if(sDocId == null){
				errors = "报告编号不能为空";
				return false;
			}
			
			// The stored value lets an update that keeps its id skip the duplicate test, because
			// the record's own row would otherwise count as a match.
			String sOriginalDocId = (String)((StateBizObject)bo).getOriginalValue("DocId");
			if(isInsert || !sDocId.equals(sOriginalDocId)){
				if(manager.createQuery("DocId = :DocId").setParameter("DocId", sDocId).getTotalCount() > 0){
					errors = "报告编号重复";
					return false;
				}
			}
			
			String sStartDate = bo.getAttribute("StartDate").getString();
			String sEndDate = bo.getAttribute("EndDate").getString();
			if(StringX.isSpace(sStartDate) || StringX.isSpace(sEndDate)){
				errors = "起始时间和结束时间不能为空！";
				return false;
			}
			
			// The dates are compared as strings, so the order is right only when both values share
			// one fixed-width, year-first format.
			if(sStartDate.compareTo(sEndDate) > 0){
				errors = "起始时间必需小于结束时间！";
				return false;
			}
			
			// The query matches another record whose range starts strictly inside the new range,
			// ends strictly inside it, or encloses it. Ranges that only touch are allowed: an
			// existing range that ends exactly on the new start date matches no branch.
			StringBuffer sb = new StringBuffer()
				.append("select * from O where DocType = :DocType and DocId <> :DocId and ")
				.append("((StartDate > :StartDate and StartDate < :EndDate) or ")
				.append("(EndDate > :StartDate and EndDate < :EndDate) or ") 
				.append("(StartDate <= :StartDate and EndDate >= :EndDate))");
			
			BizObjectQuery bq = manager.createQuery(sb.toString());
			bq.setParameter("DocType", sDocType)
			  .setParameter("StartDate", sStartDate)
			  .setParameter("EndDate", sEndDate);
			// When an update changes the id, the stored row still holds the old id, so the old id
			// is the one excluded from the overlap search.
			if(!isInsert && !sDocId.equals(sOriginalDocId)){
				bq.setParameter("DocId", sOriginalDocId);
			}else{
				bq.setParameter("DocId", sDocId);
			}
			if(bq.getTotalCount() > 0){
				errors = "起始时间与结束时间区间不能与其他时间区间有交叉！";
				return false;
			}
			
			return true;
		}catch(JBOException e){
			// Any query failure fails the validation, with the exception message as the error.
			errors = e.getMessage();
			ARE.getLog(this.getClass()).debug(e);
			return false;
		}
	}
	
	@Override
	protected void beforeUpdate(JBOTransaction tx, BizObject bo) throws Exception {
		super.beforeUpdate(tx, bo);
		String sOriginalId = (String)((StateBizObject)bo).getOriginalValue("DocId");
		String sDocId = bo.getAttribute("DocId").getString();
		// Each dependent manager joins tx before its bulk update, so the renamed rows commit or
		// roll back together with the catalog record.
		if(!sDocId.equals(sOriginalId)){
			BizObjectManager m1 = JBOFactory.getBizObjectManager("jbo.app.FORMATDOC_DEF");
			tx.join(m1);
			m1.createQuery("update O set DocId = :NewDocId where DocId = :OldDocId")
			  .setParameter("NewDocId", sDocId)
			  .setParameter("OldDocId", sOriginalId)
			  .executeUpdate();
			
			BizObjectManager m2 = JBOFactory.getBizObjectManager("jbo.app.FORMATDOC_PARA");
			tx.join(m2);
			m2.createQuery("update O set DocId = :NewDocId where DocId = :OldDocId")
			  .setParameter("NewDocId", sDocId)
			  .setParameter("OldDocId", sOriginalId)
			  .executeUpdate();
		}
	}

}
