/*
 * Builds SQL where-clause fragments that restrict loan queries to the product types, flows and
 * cities an organisation, and for cities a user, may see. The constructor reads the organisation's
 * allowed and disallowed lists from ORG_INFO, lets a non-empty user city override the organisation
 * city, and records whether the organisation belongs to the fixed special organisation. Each list
 * is split on "@" and turned into " and ${TableName} in(...)" or "not in(...)" text. The getters
 * then substitute the caller's table or column name for the placeholder.
 */
package com.velvora.web;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;

import java.util.ArrayList;

/**
 *  适用业务：	贷款产品权限控制
 *   - 构造函数设定允许操作产品（AllowedType）、不允许的产品（UnallowedType）、允许流程（AllowedFlow）、不允许流程（UnAllowedFlow）
 *   - 构造函数根据机构允许的业务类别与流程构造出控制权限的sql语句，给之后的类方法使用
 *   - getFlowWhere，参数(要替换的表名/视图名) 返回贷款流程权限sql
 *   - getTypeWhere，参数(要替换的表名/视图名) 返回产品品种权限sql
 *   - getCityWhere，参数(要替换的表名/视图名) 返回城市权限sql
 *   - getFlag() 返回该机构是否属于特殊机构（sPreOrgID）的下属机构
*/

public class ASRight {
		
	private ArrayList<String> AllowedType = null; //允许的业务类别
	private ArrayList<String> UnallowedType = null; //禁止的业务类别	
	private ArrayList<String> AllowedFlow = null; //允许的业务流程
	private ArrayList<String> UnAllowedFlow = null; //禁止的业务流程
	private ArrayList<String> AllowedArea = null; 
	
	
	private String OrgID = null; //该权限对应的机构ID
	private final String sPreOrgID = "100200"; //特殊机构
	
	private String TypeWhere = null; //实现权限where语句
	private String FlowWhere = null; //实现流程权限where语句
	private String CityWhere = null; //实现城市权限where语句
	/**
	 * Public, and set by the constructor to the organisation city, or to the user's Attribute1
	 * when that is non-empty; it may hold several "@"-separated cities.
	 */
	public String sCity = ""; //对应城市 
	
	private boolean Flag = false; //该机构是否是特殊机构的下属机构
	
	/**
	 * @param OrgID 		机构ID
	 * @param UserID 		用户ID
	 * @param Sqlca 		数据库事务
	 * @throws Exception 
	 */
	public ASRight(String OrgID, String UserID,Transaction Sqlca) throws Exception{
		
		this.OrgID = OrgID;
		String sAllowedType ="";
		String sUnallowedType ="";
		String sAllowedFlow  ="";
		String sUnAllowedFlow = "";
		
		String sTempCity = "";
		ASResultSet rs =  Sqlca.getASResultSet(new SqlObject("select AllowedType,UnallowedType,AllowedFlow,UnAllowedFlow,City from ORG_INFO where OrgID = :OrgID").setParameter("OrgID", OrgID));
		// A missing ORG_INFO row aborts construction; the user and membership lookups run only
		// when the organisation exists.
		if(rs.next()){
			sAllowedType = rs.getString("AllowedType"); //获取机构业务类别
			sUnallowedType = rs.getString("UnallowedType");
			sAllowedFlow = rs.getString("AllowedFlow");
			sUnAllowedFlow = rs.getString("UnAllowedFlow");
			sCity = rs.getString("City");
			rs.close();
			
			//获取用户级城市权限
			rs =  Sqlca.getASResultSet(new SqlObject("select Attribute1 as City from USER_INFO where UserID = :UserID").setParameter("UserID", UserID));
			if(rs.next()){
				sTempCity = rs.getString("City");
				if(sTempCity != null && !"".equals(sTempCity)) sCity = sTempCity;
			}
			rs.close();
			
			//判断该机构是否属于特殊机构的下属机构
			rs =  Sqlca.getASResultSet(new SqlObject("select 'X' from org_belong where belongorgid = :OrgID and orgid = '"+sPreOrgID+"' ").setParameter("OrgID", OrgID));
			if(rs.next()){
				Flag = true;
			}else{
				Flag = false;
			}
			rs.close();
		}else{
			rs.close();
			throw new Exception("该机构信息不存在！");
		}
		
		// Null or empty columns become empty lists, which createWhere turns into empty strings, so
		// a missing restriction adds no condition.
		AllowedType = Split(sAllowedType,"@");
		UnallowedType = Split(sUnallowedType,"@");
		AllowedFlow = Split(sAllowedFlow,"@");
		UnAllowedFlow = Split(sUnAllowedFlow,"@");
	
		//品种权限具体拼接TypeWhere
		TypeWhere = createWhere("${TableName}",AllowedType,true) + createWhere("${TableName}",UnallowedType,false);
		//流程权限具体拼接FlowWhere
		FlowWhere = createWhere("${TableName}",AllowedFlow,true) + createWhere("${TableName}",UnAllowedFlow,false);
		
		// The city list filters dealer_info.city directly, while in CityWhere the placeholder
		// becomes the caller's column, compared with purchase_parameter serial numbers of dealers
		// in those cities.
		String sss = createWhere("dealer_info.city",Split(sCity,"@"),true);
		//城市权限具体拼接CityWhere
		if(sss != null && !"".equals(sss)){
			CityWhere = " and ${TableName} in (select distinct purchase_parameter.serialno from dealer_info,purchase_parameter "+
					"where dealer_info.dealerid = purchase_parameter.dealerid "+sss+")";
		}else{
			CityWhere = "";
		}
	}
	
	/**
	 * 获得按分隔符分隔成的list集合
	 * @param sSplit		权限原串
	 * @param regex		分隔符
	 */
	public ArrayList<String> Split(String sSplit,String regex){
		// The separator is a regular expression for String.split; null or empty input yields an
		// empty list, and split drops trailing empty pieces.
		ArrayList<String> sSplitList = new ArrayList<String> ();
		if(sSplit !=null && !"".equals(sSplit)){
			String [] sSplitArray = sSplit.split(regex);
			for(int i = 0 ; i < sSplitArray.length ; i++){
				sSplitList.add(sSplitArray[i]);
			}
		
			System.out.println(sSplitList.toString());
			return sSplitList;
		}else{
			return sSplitList;
		}
	}
		
	/**
	 *  通过集合生成where语句
	 * @param FieldName		权限对应关键表字段如ApplyType
	 * @param sSplitList	表字段对应权限list
	 * @param Flag		true ： in ; false ： not in
	 */
	public String createWhere(String FieldName,ArrayList<String> sSplitList,boolean Flag){
		// Returns "" for a null or empty list; otherwise the fragment starts with " and " so it
		// can be appended after an existing where condition.
		if(sSplitList != null && sSplitList.size() !=0){
			String sWhere = " and " + FieldName;
			if(Flag){
				sWhere = sWhere + " in(";
			}else{
				sWhere = sWhere + " not in(";
			}
			
			for(int i = 0 ; i < sSplitList.size(); i++){
				if(sSplitList.get(i) != null && !"".equals(sSplitList.get(i))){
					//如果不为空
					sWhere = sWhere + "'" + sSplitList.get(i)+"'";
					if((i+1)!=sSplitList.size()){
						sWhere = sWhere + ",";
					}
				}
			}
			sWhere = sWhere + ")";
			return sWhere;
		}else{
			return "";
		}
	}

	/**
	 * 替换表名或字段名。
	 * @param sWhere		权限where语句
	 * @param TableName		从表名
	 */
	public String replace(String sWhere,String TableName){
		// Null or empty clauses are returned as they are; a null TableName becomes "", so the
		// placeholder is then simply removed.
		if(sWhere!=null && !"".equals(sWhere)){
			if(TableName== null || "".equals(TableName)) TableName = "";	
			sWhere = StringFunction.replace(sWhere,"${TableName}",TableName);		
			return sWhere;
		}
		return sWhere;
	}
	
	/**
	 * 返回流程权限语句
	 * @param TableName		贷款申请主表名
	 */
	public String getFlowWhere(String TableName){
		return replace(FlowWhere,TableName);
	}
	
	/**
	 * 返回允许产品品种的权限
	 * @param TableName		贷款申请主表名
	 */
	public String getTypeWhere(String TableName){
		return replace(TypeWhere,TableName);
	}
	
	public String getCityWhere(String TableName){
		return replace(CityWhere,TableName);
	}
	public boolean getFlag(){
		return this.Flag;
	}
	
	public String getPreOrgID(){
		return this.sPreOrgID;
	}
	
	public String getOrgID(){
		return this.OrgID;
	}
}
