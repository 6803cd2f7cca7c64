/*
 * Replaces a related-person row in RelatedPerson_info for one business object, using the name,
 * certificate, phone and type values supplied as bizlet attributes. The run method reads the
 * attributes, forces them to non-null strings, doubles their single quotes, and then picks a
 * delete-then-insert pair of SQL statements by RelatedPersonType. Both statements run on the
 * caller's Transaction, so they commit or roll back with the rest of that transaction.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 关联征信授权与RelatedPersonInfo映射
 *
 */
public class AssociateCreditAuthorizationMapping extends Bizlet {
	/**
	 * Runs the delete and the insert only when RelatedPersonType is one of "01" to "05"; any other
	 * value runs no SQL, yet the method still returns "1".
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String sCustomerName = DataConvert.toString((String) this.getAttribute("CustomerName"));
		String sCertType = DataConvert.toString((String) this.getAttribute("CertType"));
		String sCertID = DataConvert.toString((String) this.getAttribute("CertID"));
		String sMobiletelPhone = DataConvert.toString((String) this.getAttribute("MobiletelPhone"));
		String sObjectNo = DataConvert.toString((String) this.getAttribute("ObjectNo"));
		String sRelatedPersonType = DataConvert.toString((String) this.getAttribute("RelatedPersonType"));
		String sInputUser = DataConvert.toString((String) this.getAttribute("UserID"));
		String sObjectNo1 = DataConvert.toString((String) this.getAttribute("ObjectNo1"));
		
		// Java string concatenation turns a null into the text "null", so these defaults make an
		// absent attribute reach the SQL as an empty string instead.
		if(sCustomerName == null) sCustomerName = "";
		if(sCertType == null) sCertType = "";
		if(sCertID == null) sCertID = "";
		if(sMobiletelPhone == null) sMobiletelPhone = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sRelatedPersonType == null) sRelatedPersonType = "";
		if(sInputUser == null) sInputUser = "";
		if(sObjectNo1 == null) sObjectNo1="";
		
		//拼入SQL前转义单引号
		sCustomerName = escapeSql(sCustomerName);
		sCertType = escapeSql(sCertType);
		sCertID = escapeSql(sCertID);
		sMobiletelPhone = escapeSql(sMobiletelPhone);
		sObjectNo = escapeSql(sObjectNo);
		sRelatedPersonType = escapeSql(sRelatedPersonType);
		sInputUser = escapeSql(sInputUser);
		sObjectNo1 = escapeSql(sObjectNo1);
		
		String sSQL1 ="";
		String sSQL2 ="";
		// The serial number is drawn once per call, before the type check, so it is requested even
		// when no branch matches and nothing is inserted.
		String sRelatedPersonSerialno= DBFunction.getSerialNo("RelatedPerson_info","SERIALNO","RI",Sqlca);
		// For types 01 and 02 the mapped row is keyed only by objectno and type, so one object
		// keeps at most one mapped row of each of these types.
		if("01".equals(sRelatedPersonType)){
			sSQL1 = "delete from  RelatedPerson_info"+
					"  where    objectno='"+sObjectNo+"'"+
					"  and  RelatedPersonType='"+sRelatedPersonType+"'"+
					"  and   ISMapping='1'";
					// The delete must run before the insert; without it, repeated calls for the
					// same object would pile up mapped rows instead of replacing the one row.
					Sqlca.executeSQL(sSQL1);
			
			// The type column is written as a literal equal to the matched value. ISCHECKCREDIT
			// and ISMAPPING are both set to '1', and INPUTDATE is today's date and the current
			// time joined by one space.
			sSQL2 = "insert into RelatedPerson_info (SERIALNO, CUSTOMERNAME, CERTTYPE, CERTID, MOBILETELEPHONE, RELATEDPERSONTYPE, OBJECTNO, ISCHECKCREDIT , INPUTUSER, INPUTDATE, ISMAPPING)" +
					"values ('"+sRelatedPersonSerialno+"', '"+sCustomerName+"', '"+sCertType+"', '"+sCertID+"', '"+sMobiletelPhone+"', '01', '"+sObjectNo+"', '1', '"+sInputUser+"', '"+StringFunction.getToday()+" "+StringFunction.getNow()+"', '1')";
					Sqlca.executeSQL(sSQL2);
		}else if("02".equals(sRelatedPersonType)){
			sSQL1 = "delete from  RelatedPerson_info"+
					"  where    objectno='"+sObjectNo+"'"+
					"  and  RelatedPersonType='"+sRelatedPersonType+"'"+
					"  and   ISMapping='1'";
					Sqlca.executeSQL(sSQL1);
			sSQL2 = "insert into RelatedPerson_info (SERIALNO, CUSTOMERNAME, CERTTYPE, CERTID, MOBILETELEPHONE, RELATEDPERSONTYPE, OBJECTNO, ISCHECKCREDIT , INPUTUSER, INPUTDATE, ISMAPPING)" +
					"values ('"+sRelatedPersonSerialno+"', '"+sCustomerName+"', '"+sCertType+"', '"+sCertID+"', '"+sMobiletelPhone+"', '02', '"+sObjectNo+"', '1', '"+sInputUser+"', '"+StringFunction.getToday()+" "+StringFunction.getNow()+"', '1')";
					Sqlca.executeSQL(sSQL2);
		}else if("03".equals(sRelatedPersonType)){
			// Types 03, 04 and 05 also key on OBJECTNO1, so several mapped rows can exist per
			// object. For example, object A with type 03 and ObjectNo1 X, then Y, keeps two rows,
			// and only a repeat of X replaces one of them.
			sSQL1 = "delete from  RelatedPerson_info"+
					"  where    objectno='"+sObjectNo+"'"+
					"  and  RelatedPersonType='"+sRelatedPersonType+"'"+
					"  and   ISMapping='1'"+
					"  and   OBJECTNO1='"+sObjectNo1+"'";
					Sqlca.executeSQL(sSQL1);
			// The OBJECTNO1 column is written here as well, so the next call with the same
			// ObjectNo1 finds and deletes this row.
			sSQL2 = "insert into RelatedPerson_info (SERIALNO, CUSTOMERNAME, CERTTYPE, CERTID, MOBILETELEPHONE, RELATEDPERSONTYPE, OBJECTNO, ISCHECKCREDIT , INPUTUSER, INPUTDATE, ISMAPPING,OBJECTNO1)" +
					"values ('"+sRelatedPersonSerialno+"', '"+sCustomerName+"', '"+sCertType+"', '"+sCertID+"', '"+sMobiletelPhone+"', '03', '"+sObjectNo+"', '1', '"+sInputUser+"', '"+StringFunction.getToday()+" "+StringFunction.getNow()+"', '1','"+sObjectNo1+"')";
					Sqlca.executeSQL(sSQL2);
		}else if("04".equals(sRelatedPersonType)){
			sSQL1 = "delete from  RelatedPerson_info"+
					"  where    objectno='"+sObjectNo+"'"+
					"  and  RelatedPersonType='"+sRelatedPersonType+"'"+
					"  and   ISMapping='1'"+
					"  and   OBJECTNO1='"+sObjectNo1+"'";
					Sqlca.executeSQL(sSQL1);
			sSQL2 = "insert into RelatedPerson_info (SERIALNO, CUSTOMERNAME, CERTTYPE, CERTID, MOBILETELEPHONE, RELATEDPERSONTYPE, OBJECTNO, ISCHECKCREDIT , INPUTUSER, INPUTDATE, ISMAPPING,OBJECTNO1)" +
					"values ('"+sRelatedPersonSerialno+"', '"+sCustomerName+"', '"+sCertType+"', '"+sCertID+"', '"+sMobiletelPhone+"', '04', '"+sObjectNo+"', '1', '"+sInputUser+"', '"+StringFunction.getToday()+" "+StringFunction.getNow()+"', '1','"+sObjectNo1+"')";
					Sqlca.executeSQL(sSQL2);
		}else if("05".equals(sRelatedPersonType)){
			sSQL1 = "delete from  RelatedPerson_info"+
					"  where    objectno='"+sObjectNo+"'"+
					"  and  RelatedPersonType='"+sRelatedPersonType+"'"+
					"  and   ISMapping='1'"+
					"  and   OBJECTNO1='"+sObjectNo1+"'";
					Sqlca.executeSQL(sSQL1);
			sSQL2 = "insert into RelatedPerson_info (SERIALNO, CUSTOMERNAME, CERTTYPE, CERTID, MOBILETELEPHONE, RELATEDPERSONTYPE, OBJECTNO, ISCHECKCREDIT , INPUTUSER, INPUTDATE, ISMAPPING,OBJECTNO1)" +
					"values ('"+sRelatedPersonSerialno+"', '"+sCustomerName+"', '"+sCertType+"', '"+sCertID+"', '"+sMobiletelPhone+"', '05', '"+sObjectNo+"', '1', '"+sInputUser+"', '"+StringFunction.getToday()+" "+StringFunction.getNow()+"', '1','"+sObjectNo1+"')";
					Sqlca.executeSQL(sSQL2);
		}
		
		// "1" is the only value returned; an SQL failure shows up as an exception rather than as a
		// different result.
		return "1";
	}
	
	//单引号转义，防止SQL注入
	private static String escapeSql(String sValue){
		// Doubles each quote so the value stays inside its quoted SQL literal, for example O'Neil
		// becomes O''Neil. A null input comes back as null.
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
