/*
 * Builds and maintains the data rows of a formatted report that belongs to a business object.
 * newDocument saves one FORMATDOC_RECORD row. For each effective group member it then saves a
 * two-digit member node, plus one child node for each qualifying template section, all in one
 * transaction. refreshDocument reconciles an existing report with the current members: it deletes
 * the subtrees of members that are no longer related and appends nodes for new ones. The curTx
 * field carries the active transaction into insertFDData, so each public path sets it before any
 * insert helper runs.
 */
package com.velvora.app.awe.framecase.formatdoc;

import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.impl.BizObjectTableMapper;
import com.velvora.are.lang.DateX;
import com.velvora.awe.util.FormatHelp;
import com.velvora.biz.formatdoc.model.DefaultFormatTool;
import com.velvora.context.ASUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DemoFormatDocTool extends DefaultFormatTool{
	
	/**
	 * Evaluated once when the instance is built, so the record dates written by newDocument are
	 * the construction date, not the call date.
	 */
	String today = DateX.format(new Date());
	
	// Transaction of the current newDocument or refresh call; data rows saved below join it.
	private JBOTransaction curTx = null;
	
	//保存对象信息
	private void insertFDData(ASUser asUser, String frSerialNo, String docID,String treeNo, String dirID, String dirName) throws JBOException
	{
		// This local shadows the field, so each data row is stamped with the date of its own
		// insert.
		String today = DateX.format(new java.util.Date());
		BizObjectManager bmData = JBOFactory.getBizObjectManager("jbo.app.FORMATDOC_DATA");
		// curTx must already be set; both callers set it before reaching this, so the row commits
		// or rolls back with their work.
		curTx.join(bmData);
		BizObject boData = bmData.newObject();
		boData.setAttributeValue("RELATIVESERIALNO", frSerialNo);
		boData.setAttributeValue("TREENO", treeNo);
		boData.setAttributeValue("DOCID", docID);
		boData.setAttributeValue("DIRID", dirID);
		boData.setAttributeValue("DIRNAME", dirName);
		boData.setAttributeValue("CONTENTLENGTH", 0);
		boData.setAttributeValue("ORGID", asUser.getOrgID());
		boData.setAttributeValue("USERID", asUser.getUserID());
		boData.setAttributeValue("INPUTDATE", today);
		boData.setAttributeValue("UPDATEDATE", today);
		bmData.saveObject(boData);
	}
	
	//插入对象及其子节点数据
	private void insertMemberAndSubData(ASUser asUser,String sSerialNo,String sDocID,String sMemberTreeNo,String sMemberDirID,String sMemberDirName) throws JBOException
	{
		//取得模板定义
		BizObjectManager bmDef = JBOFactory.getBizObjectManager("jbo.app.FORMATDOC_DEF");
		// Every section definition of the template is loaded; each one is then filtered below.
		BizObjectQuery bqDef = bmDef.createQuery("select DOCID,DIRID,DIRNAME,JSPFILENAME,HTMLFILENAME,ARRANGEATTR,CIRCLEATTR,ATTRIBUTE1 from O where DOCID=:docid").setParameter("docid", sDocID);
		List<BizObject> boDefList = bqDef.getResultList(true);
		// The member node itself is saved before its children, using the bare member tree number
		// such as "01".
		insertFDData(asUser, sSerialNo, sDocID, sMemberTreeNo, sMemberDirID, sMemberDirName);
		//查询相关模板数据
		for(int j=0; j<boDefList.size(); j++){
			BizObject boDef = boDefList.get(j);
			String circleAttr = boDef.getAttribute("CIRCLEATTR").getString();
			String dirID = boDef.getAttribute("DIRID").getString();
			String dirName = boDef.getAttribute("DIRNAME").getString();
			// Sections for which the inherited isExclude returns true get no node.
			if (isExclude(dirID)) continue;//非配置段
			// A child node is created only when CIRCLEATTR is null, "0", "1" or blank; any other
			// value skips the section. The null test on the raw value comes first, so the string
			// tests run only on a present value.
			if (boDef.getAttribute("CIRCLEATTR").getValue()==null  
				||  circleAttr.equals("0")
				||  circleAttr.equals("1")
				||	circleAttr.trim().length() <= 0) 
			{
				// The child tree number is the member prefix plus the section DIRID, e.g. "03" +
				// "0102" = "030102". Member nodes therefore stay exactly two characters long,
				// which updateGroupMember relies on when it filters on length(TreeNo)=2.
				String treeNo = sMemberTreeNo+dirID;
				insertFDData(asUser, sSerialNo, sDocID, treeNo, dirID, dirName);
			}	 
		}
	}
	
	/**
	 * openFormatDoc(业务对象)进入报告时的数据初始化处理
	 */
	public boolean newDocument(ASUser asUser, String sObjectType, String sObjectNo, String sDocID)
    {
    	JBOTransaction tx = null;
   	 			
   		try
   		{
   			tx = JBOFactory.createJBOTransaction();//事务处理机制		    		
   			curTx = tx;
   			
   			//新增相关 模板数据 记录
   			BizObjectManager bmRecord = JBOFactory.getBizObjectManager("jbo.app.FORMATDOC_RECORD");
   			tx.join(bmRecord);
  			BizObject boRecord = bmRecord.newObject();
  			boRecord.setAttributeValue("OBJECTTYPE", sObjectType);
  			boRecord.setAttributeValue("OBJECTNO", sObjectNo);
  			boRecord.setAttributeValue("DOCID", sDocID);
  			boRecord.setAttributeValue("ORGID", asUser.getOrgID());
  			boRecord.setAttributeValue("USERID", asUser.getUserID());
  			boRecord.setAttributeValue("INPUTDATE", today);
  			boRecord.setAttributeValue("UPDATEDATE", today);
  			boRecord.setAttributeValue("OFFLINEVERSION", 0);
  			bmRecord.saveObject(boRecord);
  			
  			// SERIALNO is read back after the save and becomes the RELATIVESERIALNO that links
  			// every data row to this record.
  			String sSerialNo = boRecord.getAttribute("SERIALNO").getString();
  			
  			// Members are relative rows of the object, with the object number used as the customer
  			// id, a relationship code beginning "02" and EffStatus "1"; updateGroupMember uses the
  			// same criteria.
  			String memberQuerySql = "select O.RelativeID,O.CustomerName from O where O.CustomerID=:SerialNo and O.Relationship like '02%' and O.EffStatus='1' " ;
  			BizObjectQuery bqCR = JBOFactory.createBizObjectQuery("jbo.app.CUSTOMER_RELATIVE",memberQuerySql).setParameter("SerialNo",sObjectNo);
   			List<BizObject> crList = bqCR.getResultList(false);
   			
   			//插入各成员及其子节点数据
   			for (int i = 0; i < crList.size(); i++)
   			{	
   				BizObject boCR = crList.get(i);
   				String sMemberDirID = boCR.getAttribute("RelativeID").getString();
   				String sMemberDirName = "成员 - "+boCR.getAttribute("CustomerName").getString();
   				// The member number comes from the 1-based index, formatted with the pattern "00":
   				// the first member gives "01" and the tenth gives "10".
   				String sMemberTreeNo = FormatHelp.formatLong("00",i+1);//按成员序号编号
   				insertMemberAndSubData(asUser,sSerialNo,sDocID,sMemberTreeNo,sMemberDirID,sMemberDirName);
   			}
   			
   			// Commits only after all rows are saved. Any JBOException rolls back and returns
   			// false. The flag update runs on its own connection, so it follows the commit.
   			tx.commit();
   			
   			//更新标志
   			updateNeedFlag(asUser, sObjectType, sObjectNo, sDocID);
   			
   			return true;
   		}catch(JBOException e)
   		{
   			// A failed rollback is only printed; the original error is logged and false is
   			// returned. Only a JBOException is caught here.
   			try
   			{
   				if (tx!=null) tx.rollback();
   			}catch (JBOException e1)
   			{
   				e1.printStackTrace();
   			}
           	ARE.getLog(getClass()).error(e.toString());
           	return false;
   		}
    }

	/**
	 * openFormatDoc(业务对象)重新载入模板时的数据处理
	 */
    public boolean refreshDocument(ASUser asUser, String sObjectType, String sObjectNo, String sDocID)
    {
    	JBOTransaction tx = null;
   	 	boolean success = false;
   		try
   		{
   			 // updateNeedFlag runs before the commit here, whereas newDocument calls it after the
   			 // commit.
   			 tx = JBOFactory.getFactory().createTransaction();
   			 updateGroupMember(asUser, sObjectType, sObjectNo, sDocID,tx);
   		   	 updateNeedFlag(asUser, sObjectType, sObjectNo, sDocID);
   			 tx.commit();
   			 success = true;
   		}catch(Exception e)
   		{
   			try
   			{
   				if (tx!=null) tx.rollback();
   			}catch (Exception e1)
   			{
   				ARE.getLog(getClass()).error(e1.toString());
   			}
   			ARE.getLog(getClass()).error(e.toString());
   		}
   		return success;
    }
    
    //根据成员变动更新报告数据：删除已不存在的成员，添加新增的成员
    private void updateGroupMember(ASUser asUser, String sObjectType, String sObjectNo, String sDocID,JBOTransaction tx) throws Exception
    {
    	String sToday = DateX.format(new java.util.Date());
    	String sSerialNo = "";
 			
	 	//取到record序列号信息
			BizObjectManager bmRecord = JBOFactory.getBizObjectManager("jbo.app.FORMATDOC_RECORD");
			// The record is located by document, object type and object number; if none exists, an
			// exception naming the mapped table aborts the refresh.
			BizObject objX = bmRecord.createQuery("DOCID=:DOCID and ObjectType=:ObjectType and ObjectNo=:ObjectNo")
					  .setParameter("DOCID", sDocID)
					  .setParameter("ObjectType", sObjectType)
				      .setParameter("ObjectNo", sObjectNo).getSingleResult(false);
			if(objX==null)
					throw new Exception(((BizObjectTableMapper)bmRecord).getTable()+"中找不到合适的记录");
			else
					sSerialNo = objX.getAttribute("SERIALNO").getString();
				
			
		//从成员关系表中获取所有成员
	 	BizObjectManager memberBM = JBOFactory.getBizObjectManager("jbo.app.CUSTOMER_RELATIVE");
	 	String sFullMember = sObjectNo;
		String memberQuerySql = "select O.RelativeID,O.CustomerName from O where O.CustomerID=:CustomerID and O.Relationship like '02%' and O.EffStatus='1' " ;
		// Same membership criteria as newDocument, so both paths agree on who is a member.
		List allMembers = (List)memberBM.createQuery(memberQuerySql).setParameter("CustomerID",sFullMember).getResultList(false);
		String[][] allMemberArray = null;
		ArrayList<String> allMemberList = new ArrayList();
		if(allMembers!=null)
		{
				// The array keeps ID and name pairs in query order for the inserts; allMemberList
				// keeps only the IDs for the contains checks.
				allMemberArray = new String[allMembers.size()][2];
				for(int i=0;i<allMembers.size();i++)
				{
					BizObject obj = (BizObject)allMembers.get(i);	
					String memberID = obj.getAttribute("RelativeID").getString();
					allMemberArray[i][0]=memberID;
					allMemberArray[i][1]=obj.getAttribute("CustomerName").getString();
						
					allMemberList.add(memberID);
				}
		}
			
		
		//从template_data表中获取下一级的成员数据
		BizObjectManager bmData = JBOFactory.getFactory().getManager("jbo.app.FORMATDOC_DATA");
		// The data manager is joined and curTx is set before any delete or insert, so both go into
		// the caller's transaction.
		tx.join(bmData);
		curTx = tx;
		//成员节点的TreeNo为两位，DirID为成员编号
		List dbMemberlist = bmData.createQuery("RelativeSerialno=:RelativeSerialno and DocID=:DocID and length(TreeNo)=2 order by TreeNo")
				.setParameter("RelativeSerialno", sSerialNo)
				.setParameter("DocID", sDocID)
				.getResultList(false);
		//报告中已有成员的DirID列表
		ArrayList<String> memberList = new ArrayList();
		// "00" means no existing member, so the first new member gets "01".
		String maxTreeNo = "00";
		if(dbMemberlist!=null)
		{
				for(int ii=0;ii<dbMemberlist.size();ii++)
				{
					BizObject obj = (BizObject)dbMemberlist.get(ii);
					memberList.add(obj.getAttribute("DirID").getString());
					// Rows are ordered by TreeNo, so the last one holds the highest member number.
					if(ii == dbMemberlist.size()-1){
						maxTreeNo = obj.getAttribute("TreeNo").getString();
					}
				}
		}
			
			
		// Removal pass: for each stored member missing from the current list, its member row is
		// found by DirID. Every row whose TreeNo starts with that number is then deleted, e.g.
		// "02" removes "02" and "020101".
		for(int j=0;j<memberList.size();j++)
		{
				String dataMember = memberList.get(j);
				if(!allMemberList.contains(dataMember)){
					//删除已不存在成员的节点及其子节点
					BizObject bo = bmData.createQuery("select TreeNo from O where DocID=:DocID and RelativeSerialno=:RelativeSerialno and DirID=:DirID")
					.setParameter("DocID", sDocID)
					.setParameter("RelativeSerialno", sSerialNo)
					.setParameter("DirID", dataMember)
					.getSingleResult(false);
					
					if(bo!=null){
						String treeNo = bo.getAttribute("TreeNo").getString();
						
						bmData.createQuery("delete from O where DocID=:DocID and RelativeSerialno=:RelativeSerialno and TreeNo like :TreeNo")
						.setParameter("DocID", sDocID)
						.setParameter("RelativeSerialno", sSerialNo)
						.setParameter("TreeNo", treeNo+"%")
						.executeUpdate();
					}
					
				}
		}
			
		//添加新增加的成员
		if(allMemberArray!=null){
			for(int k=0;k<allMemberArray.length;k++)
			{
					if(!memberList.contains(allMemberArray[k][0]))
					{
						// New numbers continue from the highest number read before the deletions,
						// and gaps are not reused: with "01", "02" and "03" stored, "03" dropped
						// and one member added, the new member gets "04".
						maxTreeNo = FormatHelp.formatLong("00", Integer.valueOf(maxTreeNo).intValue()+1);
						insertMemberAndSubData(asUser,sSerialNo,sDocID,maxTreeNo,allMemberArray[k][0],allMemberArray[k][1]);
					}
			}
		}
			
     }

}
