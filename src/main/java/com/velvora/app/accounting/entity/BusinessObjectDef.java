/*
 * Loads business object definitions from the CODE_LIBRARY and DataObject_Library tables into a
 * static map keyed by object type, and serves lookups from that map. load reads the active
 * InitTransCodes value into transCodes. It then builds one definition per active
 * AccountingObjectType row, holding the type's own attributes and an attribute definition for each
 * column, split into key and non-key names. Last, it attaches relation join clauses from the
 * OBJECTTYPE_RELATION and OBJECTTYPE_RELATION_CODE rows to the definitions built in the same call.
 * getBusinessobject_def can only find types once load has filled the map.
 */
package com.velvora.app.accounting.entity;

import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.sysconfig.loader.SysConfigLoader;
import com.velvora.app.accounting.util.StringTools;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class BusinessObjectDef implements SysConfigLoader,Serializable { 
	private static final long serialVersionUID = 1986518241243993048L;   //序列化控制版本
	/**
	 * Shared by all instances; it stays null until load first runs, and each load assigns a new
	 * map and then fills it.
	 */
	public static HashMap<String,BusinessObjectDef> businessobjects_def;          //所有业务对象定义
	
	/**
	 * Keys are stored upper-cased by setAttribute, so getAttributeValue lookups ignore case.
	 */
	private HashMap<String,String> selfattribute = new HashMap<String,String>();     //该对象本身的特征值HashMap
	/**
	 * Keyed by the upper-cased ColName, and holds key and non-key attributes alike.
	 */
	private HashMap<String,BusinessObjectAttributeDef> businessattributes_def=new HashMap<String,BusinessObjectAttributeDef>();    //该对象所有属性定义
	/**
	 * Non-key attribute names, in the order the DataObject_Library query returned them.
	 */
	private ArrayList<String> boattributenames=new ArrayList<String>(); //属性名称
	/**
	 * Key attribute names, in result order; BusinessObjectPK maps comma-separated key values onto
	 * this list by position.
	 */
	private ArrayList<String> bokeynames=new ArrayList<String>();     //主键名称
	
	/**
	 * Holds the Itemattribute of the last active InitTransCodes row read, and stays empty if there
	 * is none.
	 */
	public static String transCodes="";											//初始化交易编码
	private HashMap<String,String[]>  relativeBusinessObjects=new HashMap<String,String[]>();  //key:关联对象类型,value:[0]ItemDescribe,[1]ItemAttribute,[2]RelativeCode
	/**
	 * Same join triples as relativeBusinessObjectByCodes but not split by transaction code, so a
	 * later row for the same related type overwrites an earlier one.
	 */
	private HashMap<String,String[]> relativeBusinessObjectCodesArray=new HashMap<String,String[]>();
	private HashMap<String,HashMap<String,String[]>>  relativeBusinessObjectByCodes=new HashMap<String,HashMap<String,String[]>>();//key:交易编码,value:关联对象类型与关联定义的映射
	
	public HashMap<String, HashMap<String, String[]>> getRelativeBusinessObjectByCodes() {
		return relativeBusinessObjectByCodes;
	}
	public HashMap<String, String[]> getRelativeBusinessObjectCodesArray() {
		return relativeBusinessObjectCodesArray;
	}
	public HashMap<String, String[]>  getRelativeBusinessObjects() {
		return relativeBusinessObjects;
	}
	/**
	 * 从CODE_LIBRARY/DataObject_Library加载业务对象定义
	 */
	@Override
	public boolean load(Connection connection) throws Exception {

		//首先加载InitTransCodes
		PreparedStatement psTrans = connection.prepareStatement("select * from CODE_LIBRARY where CodeNo=? and IsInUse=? ");
		psTrans.setString(1,"InitTransCodes");
		psTrans.setString(2,"1");
		ResultSet rsTrans=psTrans.executeQuery();
		// If several active rows exist, the last one read wins.
		while(rsTrans.next()){
			transCodes=rsTrans.getString("Itemattribute");
		}
		rsTrans.close();
		psTrans.close();

		// A new map on every call, so a reload drops types that are no longer active.
		businessobjects_def=new HashMap<String,BusinessObjectDef>();
		// Prepared once and reused for every object type in the loop below; the LIKE filter keeps
		// only columns whose ColAttribute contains attribute.
		PreparedStatement ps1 = connection.prepareStatement("select * from DataObject_Library where Dono=? and ColAttribute like '%attribute%'");
		PreparedStatement ps = connection.prepareStatement("select * from CODE_LIBRARY where CodeNo=? and isinuse=? ");
		ps.setString(1,"AccountingObjectType");
		ps.setString(2,"1");
		ResultSet rs = ps.executeQuery();
		while(rs.next()) {
			BusinessObjectDef businessobjectdef=new BusinessObjectDef();
			String objecttype=rs.getString("ItemNo");
			businessobjectdef.setAttribute("ObjectType",objecttype);
			businessobjectdef.setAttribute("ObjectName",rs.getString("ItemName"));
			businessobjectdef.setAttribute("ObjectTable",rs.getString("RelativeCode"));
			businessobjectdef.setAttribute("ListJsp",rs.getString("Attribute1"));
			businessobjectdef.setAttribute("InfoJsp",rs.getString("Attribute2"));
			businessobjectdef.setAttribute("TableKey",rs.getString("ItemDescribe"));
			// Upper-cased so it can be matched against the upper-cased ColName values; a null
			// ItemDescribe throws NullPointerException here.
			String keyattributes=rs.getString("ItemDescribe").toUpperCase();
			ps1.setString(1,objecttype);
			ResultSet rs1 = ps1.executeQuery();
			while(rs1.next()) {
					BusinessObjectAttributeDef businessobjectattributedef=new BusinessObjectAttributeDef();
					String attributename=rs1.getString("ColName").toUpperCase();
					businessobjectattributedef.setAttributename(attributename);
					String colname = rs1.getString("ColActualName");
					// A missing ColActualName only prints a warning, and the attribute is still
					// registered with a null or empty column name.
					if (colname == null || colname.equals("")) {
						System.out.println("警告，暂时忽略：objecttype="+objecttype+",attributename="+attributename+"未找到对应的数据库字段！");
					}
					businessobjectattributedef.setColname(colname);
					businessobjectattributedef.setDisplayname(rs1.getString("ColHeader"));
					businessobjectattributedef.setRelativeobjecttype(rs1.getString("Attribute1"));
					// ColCheckFormat codes map to types: 1 gives String, 5 gives Integer, and 2
					// gives Money when datascale is 2 and Double otherwise. Any other code,
					// including null, falls back to String, and code 2 with datascale 4 gives
					// Double.
					String datatype=rs1.getString("ColCheckFormat");
					if("1".equals(datatype)){
						businessobjectattributedef.setDatatype("String");
					}else if("5".equals(datatype)){
						businessobjectattributedef.setDatatype("Integer");
					}else if("2".equals(datatype)){
						int datascale=rs1.getInt("datascale");
						if(datascale==2)businessobjectattributedef.setDatatype("Money");
						else businessobjectattributedef.setDatatype("Double");
					}else {
						businessobjectattributedef.setDatatype("String");
					}
					// Membership in the comma-separated key list is tested with
					// StringTools.issubstring. Key attributes get generate type Seq and go to
					// bokeynames, all others go to boattributenames, and both kinds go into
					// businessattributes_def.
					if(StringTools.issubstring(keyattributes,attributename,",")) {
						businessobjectdef.bokeynames.add(attributename);
						String generatetype="Seq";
						businessobjectattributedef.setGeneratetype(generatetype);
					}else businessobjectdef.boattributenames.add(attributename);
					businessobjectdef.businessattributes_def.put(attributename,businessobjectattributedef);
			}
			rs1.close();
			businessobjects_def.put(objecttype,businessobjectdef);
		}
		rs.close();
		ps.close();
		ps1.close();
		// Runs after all types are built because each relation row looks up an existing
		// definition. ItemNo has the form owner-related, so A-B stores the join triple on type A
		// under key B. An ItemNo with no dash, or one naming an unloaded type, throws an
		// exception.
		ps = connection.prepareStatement("select * from CODE_LIBRARY where CodeNo='OBJECTTYPE_RELATION' and IsInUse='1' ");
		rs = ps.executeQuery();
		while(rs.next()) {
			String objecttype=rs.getString("ItemNo");
			String[] s=objecttype.split("-");
			String[] joinclause=new String[3];
			joinclause[0]=rs.getString("ItemDescribe");
			joinclause[1]=rs.getString("ItemAttribute");
			joinclause[2]=rs.getString("RelativeCode");
			BusinessObjectDef bodef = businessobjects_def.get(s[0]);
			bodef.getRelativeBusinessObjects().put(s[1],joinclause);
		}
		rs.close();
		ps.close();

		// BankNo carries the transaction code and attribute1 the owner-related pair. Rows are
		// ordered by BankNo then ItemNo, so for the same related type the later row wins, both
		// within one code and in the map that is not split by code.
		ps = connection.prepareStatement("select * from CODE_LIBRARY where CodeNo='OBJECTTYPE_RELATION_CODE' and IsInUse='1' order by  bankno,itemno ");
		rs = ps.executeQuery();
		while(rs.next()) {
			String transCode=rs.getString("BankNo");
			String objecttype=rs.getString("attribute1");
			String[] s=objecttype.split("-");
			String[] joinclause=new String[3];
			joinclause[0]=rs.getString("ItemDescribe");
			joinclause[1]=rs.getString("ItemAttribute");
			joinclause[2]=rs.getString("RelativeCode");
			BusinessObjectDef bodef = businessobjects_def.get(s[0]);
			bodef.getRelativeBusinessObjectCodesArray().put(s[1],joinclause);
			HashMap<String,String[]> codeRelations=bodef.getRelativeBusinessObjectByCodes().get(transCode);
			// Creates the map for this transaction code the first time the code is seen for this
			// owner type.
			if(codeRelations==null){
				codeRelations=new HashMap<String,String[]>();
				bodef.getRelativeBusinessObjectByCodes().put(transCode,codeRelations);
			}
			codeRelations.put(s[1],joinclause);
		}
		rs.close();
		ps.close();
		return true;
	}

	/**
	 * 按照对象类型查找
	 */
	public static BusinessObjectDef getBusinessobject_def(String objecttype) throws DataException {
		// Throws DataException for an unknown type instead of returning null, and BusinessObjectPK
		// relies on that.
		BusinessObjectDef objectDef = businessobjects_def.get(objecttype);
		if(objectDef==null) {
			throw new DataException("对象类型未找到定义！ObjectType="+objecttype);
		}
		return objectDef;
	}
	/**
	 * 设置属性值
	 * @param attributename string #属性名称
	 * @param value string #属性值
	 */
	public void setAttribute(String attributename,String value) {
		// Upper-cased so that ObjectType and objecttype name the same entry.
		selfattribute.put(attributename.toUpperCase(),value);
	}

	/**
	 * 得到属性值
	 * @param attributename string #属性名称
	 */
	public String getAttributeValue(String attributename) {
		return selfattribute.get(attributename.toUpperCase());
	}

	/**
	 * Returns the field itself, so changes made by a caller alter the shared definition.
	 */
	public ArrayList<String> getAttributenames() {
		return boattributenames;
	}

	public void setAttributenames(ArrayList<String> attributenames) {
		this.boattributenames = attributenames;
	}

	public ArrayList<String> getKeynames() {
		return bokeynames;
	}

	public void setKeynames(ArrayList<String> keynames) {
		this.bokeynames = keynames;
	}

	public HashMap<String, BusinessObjectAttributeDef> getBusinessattributes_def() {
		return businessattributes_def;
	}

	public void setBusinessattributes_def(
			HashMap<String, BusinessObjectAttributeDef> businessattributes_def) {
		this.businessattributes_def = businessattributes_def;
	}
}
