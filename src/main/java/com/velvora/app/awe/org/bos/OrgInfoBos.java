/*
 * Reads and writes organisation records for the business object class jbo.awe.ORG_INFO through the
 * inherited BizObjectService methods findObjects, findObject, getOrNewObject, saveObject,
 * updateObjects and deleteObjects. Queries select by ordering-code prefix, parent-organisation
 * prefix, id, status and level, and bind their values as named DataElement parameters. Status '1'
 * marks a normal organisation, and disableOrgById sets '2', which hides the record from the
 * status-filtered queries. Every method except getBizObjectClass works inside the caller's
 * JBOTransaction.
 */
package com.velvora.app.awe.org.bos;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;

public class OrgInfoBos extends BizObjectService {

	//业务对象类名
	public String getBizObjectClass(){
		return "jbo.awe.ORG_INFO";
	}
	
	/*返回所有机构*/
	public QueryResult findAllOrg(JBOTransaction tx) throws JBOException{
		// Fifteen columns are listed explicitly and the rows are ordered by SortNo.
		String sql = "select ORGID,SORTNO,ORGNAME,ORGLEVEL,RELATIVEORGID,BELONGORGID,CORPORGID,BELONGAREA,ZIPCODE,"
		+"ORGCODE,STATUS,SETUPDATE,ORGADD,ORGTEL,REMARK from O Order By SortNo"; 
		return  findObjects(tx,new QueryResult.Limit(4,0,0 ,new String[]{}) ,sql ,new DataElement[]{});
	}
	
	/*返回所有正常状态机构*/
	public QueryResult findAllNormalOrg(JBOTransaction tx) throws JBOException{
		String sql = "select * from o where status=:status";
		// Only status '1' rows are returned, so organisations disabled to '2' by disableOrgById
		// drop out.
		return  findObjects(tx,QueryResult.limit() ,sql ,new DataElement[]{DataElement.valueOf("status", "1")});
	}

	/*根据机构树排序代码*/
	public QueryResult findBySortNo(JBOTransaction tx, String sortNo) throws JBOException{
		String sql = "select * from o where SortNo like :SortNo";
		// The appended % makes this a prefix match: sortNo "0102" matches "0102" and "010201"; a
		// null sortNo becomes the string "null%" through concatenation.
		return  findObjects(tx,QueryResult.limit() ,sql ,new DataElement[]{DataElement.valueOf("SortNo", sortNo+"%")});
	}
	
	/**
	 * 根据上级关联机构编号前缀查询机构列表
	 */
	public QueryResult getOrgList(JBOTransaction tx,QueryResult.Limit limit ,String id) throws JBOException{
		String sql;
		DataElement p=null;
		// With an empty id every organisation is returned; otherwise relativeOrgId is
		// prefix-matched, so id "10" matches "10" and "101".
		if(!StringX.isEmpty(id)){
			sql = "select O.orgId,O.orgName,O.orgClass,O.orgLevel,O.relativeOrgId from O where relativeOrgId like :id order by o.sortNo";
			p = DataElement.valueOf("id", id+"%");
		}else{
			sql = "select orgId,orgName,orgClass,orgLevel,relativeOrgId from O order by sortNo";
			// An empty DataElement keeps the parameter array at one element in both branches, even
			// though this query has no placeholder.
			p = new DataElement();
		}
		return  findObjects(tx, limit, sql , new DataElement[]{p});
	}
	
	/*获得上级关联机构编号*/
	public String getRelativeOrgId(JBOTransaction tx, String orgId) throws JBOException{
		String sql = "select relativeOrgId from o where orgId=:id";
		BizObject org = findObject(tx,sql,new DataElement[]{DataElement.valueOf("id", orgId)});
		// Returns null when no row matches; otherwise the attribute's string form.
		return org == null ? null : org.getAttribute("relativeOrgId").toString();
	}
	
	/*根据机构树排序代码*/
	public BizObject getOrgBySortNo(JBOTransaction tx, String sortNo) throws JBOException{
		String sql = "select * from o where SortNo = :SortNo";
		return  findObject(tx,sql ,new DataElement[]{DataElement.valueOf("SortNo", sortNo)});
	}
	
	/*根据内部机构编号*/
	public BizObject getOrgById(JBOTransaction tx, String orgId) throws JBOException{
		String sql = "select * from o where orgId=:id";
		return  findObject(tx,sql ,new DataElement[]{DataElement.valueOf("id", orgId)});
	}
	
	/* 返回正式机构*/
	public BizObject getNormalOrgById(JBOTransaction tx, String orgId) throws JBOException{
		String sql = "orgId=:id and status='1' order by o.sortNo";
		return  findObject(tx,sql ,new DataElement[]{DataElement.valueOf("id", orgId)});
	}
	
	/*修改或增加*/
	public BizObject saveOrg(JBOTransaction tx, Json orgInfo) throws JBOException{
		String orgId = orgInfo.getString("OrgID");
		// A Json without OrgID is not saved, and null is returned.
		if(StringX.isEmpty(orgId)){
			return null;
		}
		// The object found through getOrNewObject for orgId receives every value in orgInfo and is
		// then saved in the same transaction.
		BizObject org = getOrNewObject(tx,orgId);
		org.setAttributesValue(orgInfo);
		saveObject(tx,org);
		return org;
	}
	
	public void disableOrgById(JBOTransaction tx, String orgId) throws JBOException{
		// This only sets status '2' and keeps the row, unlike deleteOrgById, which removes it.
		updateObjects(tx, "update O set status='2' where orgId =:id ", new DataElement[]{DataElement.valueOf("id", orgId)});
	}
	
	public void deleteOrgById(JBOTransaction tx, String orgId) throws JBOException{
		deleteObjects(tx, "DELETE FROM O WHERE orgId =:id", new DataElement[]{DataElement.valueOf("id", orgId)});
	}
	
	/*获得分行*/
	public QueryResult getBranches(JBOTransaction tx) throws JBOException{
		// Branches are organisations at orgLevel '3'; sub-branches below use orgLevel '6' under a
		// given parent.
		String sql = "SELECT orgId,orgName FROM O where orgLevel='3'";
		return  findObjects(tx,QueryResult.limit() ,sql ,new DataElement[]{new DataElement()});
	}
	
	/*获得支行*/
	public QueryResult getSubbranches(JBOTransaction tx, String orgId) throws JBOException{
		String sql = "SELECT orgId,orgName FROM O WHERE orgLevel='6' and relativeOrgId=:id";
		return  findObjects(tx,QueryResult.limit() ,sql ,new DataElement[]{DataElement.valueOf("id", orgId)});
	}
	
	/**
	 * 获取比该机构大一级的上级机构
	 */
	public BizObject getOrgByOrgLevel(JBOTransaction tx,String childOrgId) throws JBOException{
			//如果childOrgId为空，默认登录用户所属机构
			if(StringX.isEmpty(childOrgId)){
				// With no child id, the current operator's organisation from OperationContext is
				// used.
				childOrgId = (OperationContext.getContext().get()).getOrgId();
			}
			// The subquery reads the child's relativeOrgId, and the outer query returns that
			// parent's id and name, one level up.
			String sql ="select o.orgId,o.orgName from o "+
						"where o.orgId= (select b.relativeOrgId from jbo.sys.ORG_INFO b where b.orgId=:childOrgId)";
		return findObject(tx, sql, new DataElement[]{DataElement.valueOf("childOrgId", childOrgId)});	
	}
}
