/*
 * Deletes one guaranty from an application. It first finds the guaranty contract number through
 * GUARANTY_RELATIVE. Then, in one manual transaction, it removes the object-to-contract link in
 * the catalog's relative table, the GUARANTY_CONTRACT row and the GUARANTY_RELATIVE link. It also
 * removes the same links for applications joined through RelativeGJJNo, and finally the
 * GUARANTY_INFO and GUARANTY_OWNER rows. It returns "true" after commit or "false" after rollback,
 * restoring the connection's earlier auto-commit mode either way.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/*
	程序目的：
		删除担保信息
	输入参数：
		ObjectType：对象类型
		ObjectNo：对象编号
		GuarantyID：担保合同ID
*/
public class DeleteGuaranty extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获得页面参数	
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sObjectNo   = (String)this.getAttribute("ObjectNo");
		String sGuarantyID = (String)this.getAttribute("GuarantyID");
		
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sGuarantyID == null) sGuarantyID = "";
		// Quotes are doubled so each value stays one SQL literal.
		sObjectType = sObjectType.replace("'", "''");
		sObjectNo = sObjectNo.replace("'", "''");
		sGuarantyID = sGuarantyID.replace("'", "''");
		
	    String sSql = "";
	    String sCount ="";
	    ASResultSet rs = null;
        
	    String sRelativeTable = "";
	    String sSerialNo ="";
		
	  //处理返回的错误信息
	    String sFalseInfo = "false";
	    String sTrueInfo = "true";
		
	    //获得担保关联关系表
        sRelativeTable = Sqlca.getString("SELECT relativetable FROM objecttype_catalog where objecttype = '"+sObjectType+"'");
        
	    //解析出此担保合同所在的合同编号 
		sSql = 	" select ContractNo from GUARANTY_RELATIVE"+
				" where ObjectNo = '"+sObjectNo+"' and ObjectType = '"+sObjectType+"'"+
				" and GuarantyID = '"+sGuarantyID+"' ";
		rs = Sqlca.getASResultSet(sSql);
		// Only the first matching link is used; with none, sSerialNo stays empty.
		if(rs.next()){
			sSerialNo = rs.getString("ContractNo");
			if(sSerialNo == null) sSerialNo = "";
		}
		rs.close();
        
		// The current auto-commit mode is saved so both exits can put it back.
		boolean bOldFlag = Sqlca.conn.getAutoCommit();	
		try {	
			// With auto-commit off, every delete below is committed or rolled back together.
			Sqlca.conn.setAutoCommit(false);
			
			String sNewObjectType = "GuarantyContract";
			// Joint credit links are stored under their own type; all other links use
			// GuarantyContract.
			if("JointCreditApply".equals(sObjectType)){
				sNewObjectType = "JointCreditApply";
			}
			
			//删除信贷系统的对象和合同关联关系
			sSql = 	" delete from "+sRelativeTable+" where SerialNo = '"+sObjectNo+"' and ObjectType = '"+sNewObjectType+"' and ObjectNo = '"+sSerialNo+"' ";	
			Sqlca.executeSQL(sSql);
			//删除信贷系统的担保合同
			sSql =  " delete from GUARANTY_CONTRACT where SerialNo = '"+sSerialNo+"' ";
			Sqlca.executeSQL(sSql);
			
			//删除信贷系统的担保与业务关联关系
			sSql = 	" delete from GUARANTY_RELATIVE where GuarantyID = '"+sGuarantyID+"' and ObjectNo = '"+sObjectNo+"' and ObjectType = '"+sObjectType+"' ";
			Sqlca.executeSQL(sSql);
			
			//删除一笔多户关联的情况
			String sSql3 = "select Bar_Code_No,RelativeGJJNo from business_apply where SerialNo = '"+sObjectNo+"'";
			String sBarNo = "" ;
			String sRelativeGJJNo = "" ;
			ASResultSet asBus = Sqlca.getASResultSet(sSql3);
			if(asBus.next()){
				sBarNo = DataConvert.toString(asBus.getString("Bar_Code_No"));
				sRelativeGJJNo = DataConvert.toString(asBus.getString("RelativeGJJNo"));
			}
			asBus.close();
			// A 14-character RelativeGJJNo holds one other application's bar code; a 28-character
			// value holds two 14-character bar codes back to back.
			if(sRelativeGJJNo.length()==14){
				String sSqlR14 = "select SerialNo,RelativeGJJNo from business_apply where Bar_Code_No = '"+sRelativeGJJNo+"'";
				String sRelativeSN = "";
				String sRelativeGJJNoR = "";
				ASResultSet asBusRel = Sqlca.getASResultSet(sSqlR14);
				if(asBusRel.next()){
					sRelativeSN = DataConvert.toString(asBusRel.getString("SerialNo"));
					sRelativeGJJNoR = DataConvert.toString(asBusRel.getString("RelativeGJJNo"));
					// When the linked application's own RelativeGJJNo has 28 characters, the half
					// that is not this application's bar code names a third application, e.g. if
					// sBarNo equals characters 0–13 then characters 14–27 are used; if neither
					// half matches, otherBarCodeNo stays empty.
					if(sRelativeGJJNoR.length() == 28){
						String otherBarCodeNo = "" ;
						if(sBarNo.equals(sRelativeGJJNoR.substring(0,14))){
							otherBarCodeNo = sRelativeGJJNoR.substring(14,28);
						}else if(sBarNo.equals(sRelativeGJJNoR.substring(14,28))){
							otherBarCodeNo = sRelativeGJJNoR.substring(0,14);
						}
						// A half equal to GJJRelationChange.bString(14) is skipped.
						if(!GJJRelationChange.bString(14).equals(otherBarCodeNo)){
							String otherSerialNo = DataConvert.toString(Sqlca.getString("select SerialNo from business_apply where Bar_Code_No = '"+otherBarCodeNo+"'"));
							//删除信贷系统的担保与业务关联关系
							sSql = 	" delete from GUARANTY_RELATIVE where GuarantyID = '"+sGuarantyID+"' and ObjectNo = '"+otherSerialNo+"' and ObjectType = '"+sObjectType+"' ";
							Sqlca.executeSQL(sSql);
							//删除信贷系统的业务和合同关联关系
							sSql = 	" delete from "+sRelativeTable+" where SerialNo = '"+otherSerialNo+"' and ObjectType = 'GuarantyContract' and ObjectNo = '"+sSerialNo+"' ";	
							Sqlca.executeSQL(sSql);
						}
					}
					//删除信贷系统的担保与业务关联关系
					sSql = 	" delete from GUARANTY_RELATIVE where GuarantyID = '"+sGuarantyID+"' and ObjectNo = '"+sRelativeSN+"' and ObjectType = '"+sObjectType+"' ";
					Sqlca.executeSQL(sSql);
					//删除信贷系统的业务和合同关联关系
					sSql = 	" delete from "+sRelativeTable+" where SerialNo = '"+sRelativeSN+"' and ObjectType = 'GuarantyContract' and ObjectNo = '"+sSerialNo+"' ";	
					Sqlca.executeSQL(sSql);
				}
				asBusRel.close();
			}else if(sRelativeGJJNo.length()==28){
				// Each half of a 28-character value is looked up and cleared separately.
				String relativeBarNo1 = sRelativeGJJNo.substring(0,14);
				if(!GJJRelationChange.bString(14).equals(relativeBarNo1)){
					String relativeSSN = DataConvert.toString(Sqlca.getString("select SerialNo from business_apply where Bar_Code_No = '"+relativeBarNo1+"'"));
					//删除信贷系统的担保与业务关联关系
					sSql = 	" delete from GUARANTY_RELATIVE where GuarantyID = '"+sGuarantyID+"' and ObjectNo = '"+relativeSSN+"' and ObjectType = '"+sObjectType+"' ";
					Sqlca.executeSQL(sSql);
					//删除信贷系统的业务和合同关联关系
					sSql = 	" delete from "+sRelativeTable+" where SerialNo = '"+relativeSSN+"' and ObjectType = 'GuarantyContract' and ObjectNo = '"+sSerialNo+"' ";	
					Sqlca.executeSQL(sSql);
				}
				String relativeBarNo2 = sRelativeGJJNo.substring(14,28);
				if(!GJJRelationChange.bString(14).equals(relativeBarNo2)){
					String relativeSSN = DataConvert.toString(Sqlca.getString("select SerialNo from business_apply where Bar_Code_No = '"+relativeBarNo2+"'"));
					//删除信贷系统的担保与业务关联关系
					sSql = 	" delete from GUARANTY_RELATIVE where GuarantyID = '"+sGuarantyID+"' and ObjectNo = '"+relativeSSN+"' and ObjectType = '"+sObjectType+"' ";
					Sqlca.executeSQL(sSql);
					//删除信贷系统的业务和合同关联关系
					sSql = 	" delete from "+sRelativeTable+" where SerialNo = '"+relativeSSN+"' and ObjectType = 'GuarantyContract' and ObjectNo = '"+sSerialNo+"' ";	
					Sqlca.executeSQL(sSql);
				}				
			}
			
			//删除信贷系统的担保品信息
			sSql = 	" delete from GUARANTY_INFO where GuarantyID = '"+sGuarantyID+"' ";
			Sqlca.executeSQL(sSql);
			//删除信贷系统的担保品所有人信息
			sSql = 	" delete from GUARANTY_OWNER where GuarantyID = '"+sGuarantyID+"' ";
			Sqlca.executeSQL(sSql);
			
			Sqlca.conn.commit();
			Sqlca.conn.setAutoCommit(bOldFlag);
			return sTrueInfo ;
		} catch (Exception e) {
			e.printStackTrace();
			Sqlca.conn.rollback();
	        Sqlca.conn.setAutoCommit(bOldFlag);
			return sFalseInfo ;
		}
	}

}
