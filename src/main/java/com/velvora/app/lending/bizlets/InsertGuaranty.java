/*
 * Attaches a guaranty item to a business object, first creating a guaranty contract when no
 * ContractNo is passed. The table that holds contract links is looked up for the object type in
 * objecttype_catalog. It is used for every link row written afterwards. When GUARANTY_RELATIVE has
 * no row yet for the object, contract and guaranty, one is inserted. The same contract and
 * guaranty are then also linked to related applications in business_apply, found through
 * Bar_Code_No and RelativeGJJNo. A 14-character RelativeGJJNo names one related bar code; a
 * 28-character one holds two 14-character bar codes. It returns "1" when links were written and
 * "0" when the link already existed.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 用途：将担保合同与业务形成担保关系
 */
public class InsertGuaranty  extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		//将参数的空值转化为空字符串
		String sObjectType = (String)this.getAttribute("ObjectType");//对象类型
		String sObjectNo   = (String)this.getAttribute("ObjectNo");//对象编号
		String sContractNo = (String)this.getAttribute("ContractNo");//担保合同编号
		String sGuarantyID = (String)this.getAttribute("GuarantyID");//担保物编号
		String sGuarantyType = (String)this.getAttribute("GuarantyType");//担保方式
		String sChannel = (String)this.getAttribute("Channel");//渠道
		String sType = (String)this.getAttribute("Type");//类型
		
		// Doubling single quotes keeps these values inside their quoted SQL literals.
		if(sObjectType == null) sObjectType = ""; else sObjectType = sObjectType.replace("'", "''");
		if(sObjectNo == null) sObjectNo = ""; else sObjectNo = sObjectNo.replace("'", "''");
		if(sContractNo == null) sContractNo = ""; else sContractNo = sContractNo.replace("'", "''");
		if(sGuarantyID == null) sGuarantyID = ""; else sGuarantyID = sGuarantyID.replace("'", "''");
		if(sGuarantyType == null) sGuarantyType = "";
		if(sChannel == null) sChannel = "";
		if(sType == null) sType = "";

		//定义局部变量
		ASResultSet rs = null; String sSql = "";
		int iCount = 0;//是否存在相同担保的计数器
		String sGuarantyType2 = "";
		// The guaranty type is cut to its prefix for the new contract's vouchtype: "030010"
		// becomes "030", while "010" does not start with 020 or 030 and is kept whole.
		if(sGuarantyType.startsWith("020")) sGuarantyType2 = "020";//保证
		else if(sGuarantyType.startsWith("030")) sGuarantyType2 = "030";//抵押
		else sGuarantyType2 = sGuarantyType;

		//获得对象与主合同关系表名
		String sTableName = Sqlca.getString("SELECT relativetable FROM objecttype_catalog where objecttype = '"+sObjectType+"'");
		//未传入担保合同编号时，新建担保合同并向关系表登入一条记录
		if(sContractNo.equals(""))
		{
			// JointCreditApply objects record their own type on the link row; every other object
			// type is linked as GuarantyContract.
			String sObjectType2 = "GuarantyContract";
			//对象类型为JointCreditApply时
			if("JointCreditApply".equals(sObjectType)){
				sObjectType2 = "JointCreditApply";
			}
			//为担保登入一条担保合同标识信息
			sContractNo = DBFunction.getSerialNo("GUARANTY_CONTRACT", "SerialNo", Sqlca);
			// In the link row the new contract serial is the ObjectNo and the business object is
			// the SerialNo.
			sSql =  " insert into "+sTableName+"(ObjectType,ObjectNo,SerialNo)"+
							" values('"+sObjectType2+"','"+sContractNo+"','"+sObjectNo+"') ";
			Sqlca.executeSQL(sSql);
			
			//登入guaranty_contract表
			sSql = " insert into guaranty_contract(vouchtype,SERIALNO,CONTRACTSTATUS)"+
						 "values('"+sGuarantyType2+"','"+sContractNo+"','010')";
			// A contract created here starts with status '010'.
			Sqlca.executeSQL(sSql);
		}
		//检查担保是否已经提供给该业务
		sSql =    " select count(ObjectNo) from GUARANTY_RELATIVE "+
					" where ObjectType = '"+sObjectType+"' "+
					" and ObjectNo = '"+sObjectNo+"' "+
					" and ContractNo = '"+sContractNo+"' "+
					" and GuarantyID = '"+sGuarantyID+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
			iCount = rs.getInt(1);
		rs.getStatement().close();

		//如果担保没有提供给该业务，则向合同与担保关联表插入一条记录
		String sReturn = "0";
		if(iCount < 1)
		{
			sSql =  " insert into GUARANTY_RELATIVE(ObjectType,ObjectNo,ContractNo,GuarantyID,Channel,Status,Type)"+
						" values('"+sObjectType+"','"+sObjectNo+"','"+sContractNo+"','"+sGuarantyID+"','"+sChannel+"','1','"+sType+"') ";
			Sqlca.executeSQL(sSql);
			
			//获取当前业务需要做抵押担保时,查找该业务相关公积金贷款也需要抵押担保 
			String sRelaID = "select Bar_Code_No,RelativeGJJNo from business_apply where SerialNo = '"+sObjectNo+"'";
			String sBarCodeNo = "",sRelativeGJJNo = "";
			rs = Sqlca.getASResultSet(sRelaID);
			if(rs.next()){
				sBarCodeNo = DataConvert.toString(rs.getString("Bar_Code_No"));
				sRelativeGJJNo = DataConvert.toString(rs.getString("RelativeGJJNo"));
			}
			rs.close();
			//现商业贷款业务存在相关公积金编号时，查询公积金业务
			if(sRelativeGJJNo.length() == 14){
				String sGJJStatus = "select SerialNo,RelativeGJJNo from business_apply where Bar_Code_No = '"+sRelativeGJJNo+"'";
				String sGJJRelaID = "";
				String sSerialNoHT = "";
				rs = Sqlca.getASResultSet(sGJJStatus);
				if(rs.next()){
					//公积金申请流水号  公积金相关编号
					String sSerialNoGJJ = DataConvert.toString(rs.getString("SerialNo"));
					String sRelativeGJJNo2 = DataConvert.toString(rs.getString("RelativeGJJNo"));
					
					// When the related application's own value has 28 characters, the half that is
					// not this object's bar code is taken. For example, if the first 14 characters
					// equal sBarCodeNo, sRelaGJJ is characters 14 to 27. If neither half matches,
					// sRelaGJJ stays empty.
					if(sRelativeGJJNo2.length() == 28){
						String sRelaGJJ = "";
						//获取 商业贷款业务编号
						if(sBarCodeNo.equals(sRelativeGJJNo2.substring(0, 14)))
							sRelaGJJ = sRelativeGJJNo2.substring(14, 28);
						else if(sBarCodeNo.equals(sRelativeGJJNo2.substring(14, 28)))
							sRelaGJJ = sRelativeGJJNo2.substring(0, 14);
						
						String sBstringGJJ = GJJRelationChange.bString(14);
						//判断是商组、公组
						if(sBstringGJJ.equals(sRelaGJJ)) {
						}else{
							sRelaID = "select SerialNo from business_apply where Bar_Code_No = '"+sRelaGJJ+"'";
							sSerialNoHT = DataConvert.toString(Sqlca.getString(sRelaID));
							
							sSql =  " insert into GUARANTY_RELATIVE(ObjectType,ObjectNo,ContractNo,GuarantyID,Channel,Status,Type)"+
									" values('"+sObjectType+"','"+sSerialNoHT+"','"+sContractNo+"','"+sGuarantyID+"','"+sChannel+"','1','"+sType+"') ";
							Sqlca.executeSQL(sSql);
							
							sSql =  " insert into "+sTableName+"(ObjectType,ObjectNo,SerialNo)"+
							" values('GuarantyContract','"+sContractNo+"','"+sSerialNoHT+"') ";
							Sqlca.executeSQL(sSql);
						}
					}
					
					// The application found by the 14-character bar code is linked whether or not
					// its own value had 28 characters.
					sSql =  " insert into GUARANTY_RELATIVE(ObjectType,ObjectNo,ContractNo,GuarantyID,Channel,Status,Type)"+
							" values('"+sObjectType+"','"+sSerialNoGJJ+"','"+sContractNo+"','"+sGuarantyID+"','"+sChannel+"','1','"+sType+"') ";
					Sqlca.executeSQL(sSql);
					
					sSql =  " insert into "+sTableName+"(ObjectType,ObjectNo,SerialNo)"+
					" values('GuarantyContract','"+sContractNo+"','"+sSerialNoGJJ+"') ";
					Sqlca.executeSQL(sSql);
				}
				rs.close();
			}
			//公积金业务存在相关编号时
			else if(sRelativeGJJNo.length() == 28){
				String sRelativeGJJNo1 = "",sRelativeGJJNo2 = "";
				String sSerialNoGS = "";//获取 商业贷款业务编号
				String sBstring = GJJRelationChange.bString(14);
				
				sRelativeGJJNo1 = sRelativeGJJNo.substring(0, 14);
				if(sBstring.equals(sRelativeGJJNo1)) {
				}else{
					sSerialNoGS = "select SerialNo from business_apply where Bar_Code_No = '"+sRelativeGJJNo1+"'";
					sSerialNoGS = DataConvert.toString(Sqlca.getString(sSerialNoGS));
					
					sSql =  " insert into GUARANTY_RELATIVE(ObjectType,ObjectNo,ContractNo,GuarantyID,Channel,Status,Type)"+
							" values('"+sObjectType+"','"+sSerialNoGS+"','"+sContractNo+"','"+sGuarantyID+"','"+sChannel+"','1','"+sType+"') ";
					Sqlca.executeSQL(sSql);
					
					sSql =  " insert into "+sTableName+"(ObjectType,ObjectNo,SerialNo)"+
					" values('GuarantyContract','"+sContractNo+"','"+sSerialNoGS+"') ";
					Sqlca.executeSQL(sSql);
				}
				
				sRelativeGJJNo2 = sRelativeGJJNo.substring(14, 28);
				if(sBstring.equals(sRelativeGJJNo2)) {
				}else{
					sSerialNoGS = "select SerialNo from business_apply where Bar_Code_No = '"+sRelativeGJJNo2+"'";
					sSerialNoGS = DataConvert.toString(Sqlca.getString(sSerialNoGS));
					
					sSql =  " insert into GUARANTY_RELATIVE(ObjectType,ObjectNo,ContractNo,GuarantyID,Channel,Status,Type)"+
							" values('"+sObjectType+"','"+sSerialNoGS+"','"+sContractNo+"','"+sGuarantyID+"','"+sChannel+"','1','"+sType+"') ";
					Sqlca.executeSQL(sSql);
					
					sSql =  " insert into "+sTableName+"(ObjectType,ObjectNo,SerialNo)"+
					" values('GuarantyContract','"+sContractNo+"','"+sSerialNoGS+"') ";
					Sqlca.executeSQL(sSql);
				}
			}
			sReturn = "1";
		}
		
		return sReturn;
	}
}
