/*
 * Builds and refreshes a format document tree for a business object. newDocument writes one
 * FORMATDOC_RECORD row, then FORMATDOC_DATA rows: a two-digit node per flow phase, a four-digit
 * node per effective member under each phase, and under each member a node per eligible directory
 * of the document definition. refreshDocument later matches each stored phase's member nodes to
 * the current members, deleting departed members with their subtrees and appending new ones. Data
 * rows are saved through curTx, which each entry path sets to its transaction before inserting.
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

public class DemoFDFlowPhaseTool extends DefaultFormatTool {
	/**
	 * Formatted once when the tool is created; only the record row in newDocument uses it, while
	 * data rows format the date again on each insert.
	 */
	String today = DateX.format(new Date());

	// Transaction of the current newDocument or refresh call; data rows saved below join it.
	private JBOTransaction curTx = null;

	/**
	 * 将新的记录插入到模版数据表中
	 * @param asUser:当前用户
	 * @param frSerialNo:业务流水号
	 * @param docID:模版ID
	 * @param treeNo:树编号
	 * @param dirID:模版目录ID
	 * @param dirName:模版目录名称
	 * @throws JBOException
	 */
	private void insertFDData(ASUser asUser,String frSerialNo,String docID,String treeNo,String dirID,String dirName)throws JBOException{
		String today = DateX.format(new Date());
		BizObjectManager bmData = JBOFactory.getBizObjectManager("jbo.app.FORMATDOC_DATA");
		// Relies on curTx having been set by newDocument or updatePhaseNode, so the row commits or
		// rolls back with the rest of that call.
		curTx.join(bmData);
		BizObject boData=bmData.newObject();
		boData.setAttributeValue("RELATIVESERIALNO",frSerialNo);
		boData.setAttributeValue("TREENO",treeNo);
		boData.setAttributeValue("DOCID",docID);
		boData.setAttributeValue("DIRID",dirID);
		boData.setAttributeValue("DIRNAME",dirName);
		boData.setAttributeValue("CONTENTLENGTH",0);
		boData.setAttributeValue("ORGID",asUser.getOrgID());
		boData.setAttributeValue("USERID",asUser.getUserID());
		boData.setAttributeValue("INPUTDATE",today);
		boData.setAttributeValue("UPDATEDATE",today);
		bmData.saveObject(boData);
	}
	/**
	 * 将所有的成员及子目录信息存入模版数据表中
	 * @param asUser:当前用户
	 * @param sSerialNo:业务流水号
	 * @param sDocID:模版ID
	 * @param sMemberTreeNo:成员树编码
	 * @param sMemberDirID:成员目录ID
	 * @param sMemberDirName:成员目录名称
	 * @throws JBOException
	 */
	private void insertMemberAndSubData(ASUser asUser,String sSerialNo,String sDocID,
			String sMemberTreeNo,String sMemberDirID,String sMemberDirName)throws JBOException{
		//获取当前模版定义中的信息，BizObject型的集合
		BizObjectManager bmDef = JBOFactory.getBizObjectManager("jbo.app.FORMATDOC_DEF");
		// Every directory defined for the document is a candidate child of the member node.
		BizObjectQuery bqDef = bmDef.createQuery("select DOCID,DIRID,DIRNAME,JSPFILENAME,HTMLFILENAME,ARRANGEATTR,CIRCLEATTR,ATTRIBUTE1 from O where DOCID=:docid").setParameter("docid", sDocID);
		List<BizObject> boDefList = bqDef.getResultList(true);
		//插入成员目录信息
		insertFDData(asUser, sSerialNo, sDocID, sMemberTreeNo, sMemberDirID, sMemberDirName);
		//循环把该模版的所有目录作为成员的下级目录进行插入。
		for(int j=0;j<boDefList.size();j++){
			BizObject boDef = boDefList.get(j);
			String circleAttr = boDef.getAttribute("CIRCLEATTR").getString();
			String dirID = boDef.getAttribute("DIRID").getString();
			String dirName = boDef.getAttribute("DIRNAME").getString();
			// Excluded directories are skipped; otherwise a directory is added only when
			// CIRCLEATTR is null, "0", "1" or blank, and the null check comes first so the string
			// tests run only on a present value.
			if(isExclude(dirID)){
				continue;
			}else if(boDef.getAttribute("CIRCLEATTR").getValue()==null|| 
					(circleAttr.equals("0")|| circleAttr.equals("1") || circleAttr.trim().length()<=0)){
					//组合下级目录节点树编号
					String treeNo = sMemberTreeNo+dirID;
					// The child tree number is the member number with DIRID appended, e.g. "0102"
					// followed by the DIRID, so it is longer than four characters: the length-4
					// member query in updatePhaseNode never picks it up, while a prefix delete on
					// "0102%" still removes it.
					insertFDData(asUser, sSerialNo, sDocID, treeNo, dirID, dirName);
			}
		}
	}
	
	
	//为新创建的业务生成电子文档
	public boolean newDocument(ASUser asUser,String sObjectType,String sObjectNo,String sDocID){
		JBOTransaction tx = null;
		try {
			tx = JBOFactory.createJBOTransaction();
			// Shared with insertFDData so every data row joins this transaction.
			curTx = tx;
			//创建文档历史记录对象FORMATDOC_RECORD，在FORMATDOC_RECORD表中插入一条记录
			BizObjectManager bmRecord = JBOFactory.getBizObjectManager("jbo.app.FORMATDOC_RECORD");
			tx.join(bmRecord);
			BizObject boRecord=bmRecord.newObject();
			boRecord.setAttributeValue("OBJECTTYPE",sObjectType);
			boRecord.setAttributeValue("OBJECTNO",sObjectNo);
			boRecord.setAttributeValue("DOCID",sDocID);
			boRecord.setAttributeValue("ORGID",asUser.getOrgID());
			boRecord.setAttributeValue("USERID",asUser.getUserID());
			boRecord.setAttributeValue("INPUTDATE",today);
			boRecord.setAttributeValue("UPDATEDATE",today);
			boRecord.setAttributeValue("OFFLINEVERSION",0);
			bmRecord.saveObject(boRecord);		
			// Read after the save; every data row stores it as RELATIVESERIALNO to tie the tree to
			// this record.
			String sSerialNo = boRecord.getAttribute("SERIALNO").getString();
			
			
			//获取阶段信息
			String querySql = "select O.PhaseNo,O.PhaseName from O where O.FlowNo='AcessFlow' ";
			BizObjectQuery bqPhase = JBOFactory.createBizObjectQuery("jbo.sys.FLOW_MODEL", querySql).setParameter("ObjectType", sObjectType).setParameter("ObjectNo", sObjectNo);
			List<BizObject> phaseList = bqPhase.getResultList(false);
			for(int i=0;i<phaseList.size();i++){
				BizObject phase = phaseList.get(i);
				
				//生成阶段节点
				String sPhaseDirID = phase.getAttribute("PhaseNo").getString();
				String sPhaseDirName = "阶段 - "+phase.getAttribute("PhaseName").getString();
				// Phase i gets a two-digit tree number, e.g. the first phase (i=0) becomes "01".
				String sPhaseTreeNo = FormatHelp.formatLong("00", i+1);
				insertFDData(asUser,sSerialNo,sDocID,sPhaseTreeNo,sPhaseDirID,sPhaseDirName);
				
				//获取成员信息，并在当前阶段节点下生成成员节点
				String memberQuerySql = "select O.RelativeID,O.CustomerName from O where O.CustomerID=:SerialNo and O.Relationship like '02%' and O.EffStatus='1' ";
				// The member query does not depend on the phase, so each phase receives the same
				// member list.
				BizObjectQuery bqCR = JBOFactory.createBizObjectQuery("jbo.app.CUSTOMER_RELATIVE", memberQuerySql).setParameter("SerialNo", sObjectNo);
				List<BizObject> crList = bqCR.getResultList(false);
				for(int j=0;j<crList.size();j++){
					BizObject boCR = crList.get(j);
					String sMemberDirID = boCR.getAttribute("RelativeID").getString();
					String sMemberDirName = "成员 - "+boCR.getAttribute("CustomerName").getString();					
					// Appends a two-digit member index, e.g. the second member (j=1) of phase "01"
					// becomes "0102".
					String sMemberTreeNo = sPhaseTreeNo+FormatHelp.formatLong("00", j+1);					
					insertMemberAndSubData(asUser, sSerialNo, sDocID, sMemberTreeNo,sMemberDirID,sMemberDirName);					
				}
			}
			
						
			//提交操作
			tx.commit();
			// The flag update runs on its own connection, so it follows the commit.
			//更新节点属性和文件信息
			updateNeedFlag(asUser,sObjectType,sObjectNo,sDocID);		
			return true;
		} catch (JBOException e) {
			// A failure rolls back the record and all data rows of this call and returns false; a
			// failed rollback is only printed.
			try {
				if (tx != null)
					tx.rollback();
			} catch (JBOException e1) {
				e1.printStackTrace();
			} 
			ARE.getLog(this.getClass()).error(e.toString());
			return false;
		}
	}
	
	//刷新电子文档
	public boolean refreshDocument(ASUser asUser, String sObjectType,
			String sObjectNo, String sDocID) {
		JBOTransaction tx = null;
		try {
			tx = JBOFactory.getFactory().createTransaction();
			// All deletes and inserts of the refresh share tx and are committed together below, or
			// rolled back when anything throws.
			updatePhaseNode(asUser, sObjectType, sObjectNo, sDocID, tx);
			updateNeedFlag(asUser,sObjectType,sObjectNo,sDocID);
			tx.commit();
			return true;
		} catch (Exception e) {
			try {
				if (tx != null)
					tx.rollback();
			} catch (Exception ex) {
				ARE.getLog(this.getClass()).error(ex.toString());
			}
			ARE.getLog(this.getClass()).error(e.toString());
			return false;
		}
	}

	/**
	 * 更新目录下的成员和树编号
	 * @param asUser
	 * @param sObjectType
	 * @param sObjectNo
	 * @param sDocID
	 * @param tx
	 * @throws Exception
	 */
	private void updatePhaseNode(ASUser asUser, String sObjectType, String sObjectNo, String sDocID, JBOTransaction tx) throws Exception{
		String today = DateX.format(new Date());
		String sSerialNo = "";
		
		//查询电子文档索引
		BizObjectManager bmRecord = JBOFactory.getBizObjectManager("jbo.app.FORMATDOC_RECORD");
		// Locates the document record for this object; without one there are no data rows to
		// refresh, so an exception aborts and refreshDocument rolls back and returns false.
		BizObject objX = bmRecord.createQuery("DOCID=:DOCID and ObjectType=:ObjectType and ObjectNo=:ObjectNo").setParameter("DOCID", sDocID).setParameter("ObjectType", sObjectType).setParameter("ObjectNo", sObjectNo).getSingleResult(false);
		if(objX!=null){
			sSerialNo = objX.getAttribute("SERIALNO").getString();
		}
		else{
			throw new Exception(((BizObjectTableMapper)bmRecord).getTable()+"中找不到合适的记录");
		}
		
		//查询当前成员集合 attr1=成员编号 attr2=成员姓名
		BizObjectManager memberBM = JBOFactory.getBizObjectManager("jbo.app.CUSTOMER_RELATIVE");
		String memberQuerySql = "select O.RelativeID,O.CustomerName from O where O.CustomerID=:CustomerID and O.Relationship like '02%' and O.EffStatus='1' ";
		List allMembers = memberBM.createQuery(memberQuerySql).setParameter("CustomerID", sObjectNo).getResultList(false);
		// The array keeps ID and name for inserting missing members; the ID list serves the
		// membership checks below. An empty result yields a zero-length array.
		String[][] allMemberArray = null;
		List<String> allMemberList = new ArrayList<String>();
		if(allMembers != null){
			allMemberArray = new String[allMembers.size()][2];
			for(int i=0;i<allMembers.size();i++){
				BizObject obj = (BizObject)allMembers.get(i);
				String memberID = obj.getAttribute("RelativeID").getString();
				allMemberArray[i][0] = memberID;
				allMemberArray[i][1] = obj.getAttribute("CustomerName").getString();
				allMemberList.add(memberID);
			}
		}
		
		//查询当前目录下的成员树编号 attr1=成员编号
		BizObjectManager bmData = JBOFactory.getFactory().getManager("jbo.app.FORMATDOC_DATA");
		// Joining bmData and setting curTx puts both the deletes here and the rows inserted
		// through insertMemberAndSubData into the caller's transaction.
		tx.join(bmData);
		curTx = tx;
		// Phase nodes are the rows with two-character tree numbers, in tree order.
		List<BizObject> dbPhaselist = bmData.createQuery("RelativeSerialno=:RelativeSerialno and DocID=:DocID and length(TreeNo)=2 order by TreeNo").setParameter("RelativeSerialno", sSerialNo).setParameter("DocID", sDocID).getResultList(false);
		List<BizObject> dbLastlist = new ArrayList<BizObject>();
		for(BizObject phase:dbPhaselist){
			String phaseTreeNo = phase.getAttribute("TreeNo").getString();			
			// Member nodes of this phase are the four-character tree numbers starting with the
			// phase number; their DirID holds the member ID.
			List dbMemberlist = bmData.createQuery("RelativeSerialno=:RelativeSerialno and DocID=:DocID and length(TreeNo)=2*2 and TreeNo like '"+phaseTreeNo+"%' order by TreeNo").setParameter("RelativeSerialno", sSerialNo).setParameter("DocID", sDocID).getResultList(false);					
			List<String> memberList = new ArrayList<String>();
			// After the loop this holds the last member tree number. It is the highest one because
			// of the order by TreeNo. A phase without members starts from its tree number plus "00".
			String maxTreeNo = phaseTreeNo+"00";
			if(dbMemberlist != null){
				for(int j=0;j<dbMemberlist.size();j++){
					BizObject obj = (BizObject)dbMemberlist.get(j);
					memberList.add(obj.getAttribute("DirID").getString());
					if(j==dbMemberlist.size()-1)
						maxTreeNo = obj.getAttribute("TreeNo").getString();
				}								
			}
			
			//删除数据表中的成员（及成员下数据）
			for(int j=0;j<memberList.size();j++){
				String dataMember = memberList.get(j);
				if(allMemberList.contains(dataMember))
					continue;
		
				//查询树编号
				BizObject bo = bmData.createQuery("select TreeNo from O where DocID=:DocID and RelativeSerialno=:RelativeSerialno and DirID=:DirID").setParameter("DocID", sDocID).setParameter("RelativeSerialno", sSerialNo).setParameter("DirID", dataMember).getSingleResult(false);
				if(bo!=null){
					String treeNo = bo.getAttribute("TreeNo").getString();
					// The trailing % deletes the member row and all rows beneath it, since child
					// tree numbers extend the member's number.
					bmData.createQuery("delete from O where DocID=:DocID and RelativeSerialno=:RelativeSerialno and TreeNo like :TreeNo").setParameter("DocID", sDocID).setParameter("RelativeSerialno", sSerialNo).setParameter("TreeNo", treeNo+"%").executeUpdate();

				}
			}
		
			//增加数据表中没有的成员和子目录文件夹信息
			if(allMemberArray!=null){
				for(int k=0;k<allMemberArray.length;k++){
					// Only members not yet under this phase are appended; existing ones keep their
					// tree numbers.
					if(memberList.contains(allMemberArray[k][0]))
						continue;
					
					//生成新的树编号
					maxTreeNo = FormatHelp.formatLong("0000", Integer.valueOf(maxTreeNo).intValue()+1);
					
					//生成新的树编号下的成员信息和且子目录节点信息
					insertMemberAndSubData(asUser, sSerialNo, sDocID, maxTreeNo,allMemberArray[k][0],allMemberArray[k][1]);
				}
			}
		}
	}
}
