/*
 * Builds, for one credit application, two SQL query strings that look for other customers whose
 * personal, contact, relative, guarantor or property details match those of the applicant and
 * co-applicants. execute finds the applicant's customer id in business_apply. It then asks
 * getAskInfoSql for a union of matches against ind_info and ind_relative, and getAttentSql for a
 * union of matches against Customer_XiaoXiao. Both helpers return query text rather than rows, and
 * each one reads several tables through the shared Transaction, closing each result set before it
 * opens the next. The two strings, with '#' removed, go into a map that is returned through the
 * JSONTransaction's composite response, along with the code, message and return company id set in
 * its constantsList.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Keeps no fields, so each call works only from its request, the JSONTransaction and the database
 * reached through conn.
 */
public class GetOverRelativeInfo implements IJSONExecuteUnit{

	/**
	 * Doubles every single quote so the value can sit inside a SQL string literal; for example
	 * O'Neil becomes O''Neil. A null input stays null, and Java string concatenation then writes
	 * it into the SQL as the text null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public JSONObject execute(JSONObject request, JSONTransaction trans,
			Transaction conn) throws Exception {
		
		// org.json's getString throws when applyNo is absent or not convertible, so such a request
		// fails before any query runs.
		String applyNo  = DataConvert.toString(request.getString("applyNo")); //流水号码
		//单引号转义，避免拼接SQL时被注入
		if (applyNo != null) applyNo = applyNo.replace("'", "''");
		String customerId = "";
		String objectType = "CBCreditApply";
		// Only the first matching row is read; the customer id found here is the anchor that every
		// later query excludes from its matches.
		ASResultSet CRSet =conn.getASResultSet("select CustomerID from business_apply where serialno='"+applyNo+"'");
		if(CRSet.next()){
			// The customer id is quote-escaped once here because both helpers splice customerID
			// straight into their SQL without calling escapeSql again.
			customerId =	  escapeSql(CRSet.getString(1));//客户号码
			CRSet.close();
		}else{
			// The result set is closed on both branches, so an unknown application number releases
			// it before the exception reaches the caller.
			CRSet.close();
			throw new Exception("申请编号不存在");
		} 
		String askInfoSql="";
		askInfoSql = getAskInfoSql(applyNo,objectType,customerId,conn);
		String attentSql = "";
		attentSql = getAttentSql(applyNo,objectType,customerId,conn);
		
		HashMap dataMap=null;
		dataMap=new HashMap();
		// replaceAll removes every '#' from the whole query text, including any inside spliced
		// customer values; for example a work address "No.5#B" is then matched as "No.5B".
		dataMap.put("askInfoList", askInfoSql.replaceAll("#", ""));
		dataMap.put("attentList", attentSql.replaceAll("#", ""));
		
		// Reads RETURNCOMPANYID for the same application and sends it back as the response id;
		// this reuses the already escaped applyNo.
		String returncompanyID = DataConvert.toString(conn.getString("select RETURNCOMPANYID from business_apply where serialno = '"+applyNo+"'"));
		
		// These constants are written only after both queries were built, so any exception above
		// propagates without a success code being set.
		trans.constantsList.put("code", "00");
		trans.constantsList.put("msg", "成功");
		trans.constantsList.put("id", returncompanyID);
		
		return trans.getResponseCompositeData(dataMap, conn.conn);
	
	}
	
	
	
	/**
	 * 
	 * @Description 获取与申请人信息疑似关联的客户查询语句
	 * @param serialNo 申请主键
	 * @param objectType  对象类型
	 * @param customerID  客户编号
	 * @throws Exception 
	 * @return String sql
	 */
	private String getAskInfoSql(String serialNo,String objectType,String customerID,Transaction conn
			) throws Exception {
		// businessType selects the optional sections below: the guarantor check for 1010150 and
		// 1010160, and the property-certificate check for 1010200. A null value is turned into ""
		// so the businessType.equals call further down cannot throw.
		String businessType = DataConvert.toString(conn.getString("select businessType from business_apply where serialno = '"+serialNo+"'"));
		if (businessType == null) {
			businessType = "";
		}
		String sCriteria = "";
		ASResultSet rs = null;
		StringBuffer sFromSql=null;
		StringBuffer sWhereSql=null;
		
		String sUnion = " union all ",sResult = "";
		
		// Lists the distinct co-applicants recorded in business_applicant for this application
		// under the CBCreditApply object type.
		sFromSql=new StringBuffer("select distinct ApplicantID as ApplicantID from business_applicant ");
		sWhereSql=new StringBuffer("where objecttype='CBCreditApply'  and objectno ='"+serialNo+"'");
		sFromSql.append(sWhereSql);

		 // Builds an OR group of the main customer and every co-applicant. For example, main
		 // customer C1 with co-applicants C2 and C3 gives "( customerid='C1'  or customerid='C2'
		 // or customerid='C3')". The parentheses keep the whole group under the "1=1 and" that
		 // precedes it.
		 sCriteria = "( customerid='"+customerID+"' ";
		rs = conn.getASResultSet(sFromSql.toString());
		/*查找所有共同申请人*/
		while (rs.next()) {	
			sCriteria += " or customerid='"+escapeSql(rs.getString("ApplicantID"))+"'";
		}
		rs.close();
		sCriteria+=")";


		
		// Each check appends one select followed by " union all ". The trailing separator is cut
		// off at the end, so the order of appends sets the order of branches in the final query.
		StringBuffer fullSql=new StringBuffer();
		/*个人信息查询*/
		rs = conn.getASResultSet("select CustomerID,FullName,CorpArea,WorkTel,HouseArea,FamilyTel,WorkProvinces,WorkAdd,FamilyProvinces,FamilyAdd,MobileTelephone,WorkCorp,SpouseName,SpouseID   "
				+ "from Ind_Info where 1=1 and "+  sCriteria);
		
		//例句1：单位名称重名的情况，在输入申请人数据的时候，同时输入单位名称，对此名称进行校验 
		//校验单位名称，单位电话，家庭电话，单位地址，家庭地址，客户手机号以及配偶信息
		
		while(rs.next()){
			
			// Runs once for each person in the OR group, so every applicant and co-applicant adds
			// its own set of branches. Matches exclude only that person's own CustomerID.
			String sCustomerID = DataConvert.toString(rs.getString("CustomerID"));
			String sFullName = DataConvert.toString(rs.getString("FullName"));
			String sCorpArea = DataConvert.toString(rs.getString("CorpArea"));
			String sWorkTel = DataConvert.toString(rs.getString("WorkTel"));/*获取检查单位电话的值*/
			String sHouseArea = DataConvert.toString(rs.getString("HouseArea"));
			String sFamilyTel = DataConvert.toString(rs.getString("FamilyTel"));/*获取检查家庭电话的值*/
			String sWorkAdd = DataConvert.toString(rs.getString("WorkAdd"));/*获取检查单位地址的值*/
			String sFamilyAdd = DataConvert.toString(rs.getString("FamilyAdd"));/*获取检查家庭地址的值*/
			String sMobileTelephone = DataConvert.toString(rs.getString("MobileTelephone"));/*获取检查手机号码的值*/
			String sWorkCorp = DataConvert.toString(rs.getString("WorkCorp"));/*获取单位名称*/
			String sSpouseName = DataConvert.toString(rs.getString("SpouseName"));/*获取配偶名称的值*/
			String sSpouseID = DataConvert.toString(rs.getString("SpouseID"));/*获取配偶ID证件号*/
			String sWorkProvinces = DataConvert.toString(rs.getString("WorkProvinces"));/*获取单位地址的省*/
			String sFamilyProvinces = DataConvert.toString(rs.getString("FamilyProvinces"));/*获取家庭地址的省*/
			
		 
			// Length thresholds keep short or blank values out of the query. Names and addresses
			// need more than 4 characters and phones more than 6; for example a work phone
			// "123456" adds nothing, while "1234567" is checked.
			if (sWorkCorp.length()>4) {
				fullSql.append("select i.*,'"+escapeSql(sFullName)+"的单位名称与'||FullName||'的工作单位名称相同' as Reason "
						+ "from ind_info i where WorkCorp = '"+escapeSql(sWorkCorp)+"' and CustomerID <> '"+escapeSql(sCustomerID)+"'").append(sUnion);
	        }	
			// The work phone is compared crosswise: against other customers' work phone with the
			// same CorpArea, and against their home phone, where HouseArea must equal this
			// person's CorpArea.
			if (sWorkTel.length()>6) {
				fullSql.append("select i.*,'"+escapeSql(sFullName)+"与'||FullName||'的工作单位电话相同' as Reason "
						+ "from ind_info i where CorpArea = '"+escapeSql(sCorpArea)+"' and WorkTel = '"+escapeSql(sWorkTel)+"' and CustomerID <> '"+escapeSql(sCustomerID)+"'").append(sUnion)
						.append("select i.*,'"+escapeSql(sFullName)+"的工作单位电话与'||FullName||'的家庭电话相同' as Reason "
								+ "from ind_info i where HouseArea = '"+escapeSql(sCorpArea)+"' and FamilyTel = '"+escapeSql(sWorkTel)+"' and CustomerID <> '"+escapeSql(sCustomerID)+"'").append(sUnion);
	        }	
			// Mirrors the work-phone block. The home area and number are matched against other
			// customers' home phone and also against their work area and number.
			if (sFamilyTel.length()>6) {
				fullSql.append("select i.*,'"+escapeSql(sFullName)+"与'||FullName||'的家庭电话相同' as Reason "
						+ "from ind_info i where HouseArea = '"+escapeSql(sHouseArea)+"' and FamilyTel = '"+escapeSql(sFamilyTel)+"' and CustomerID <> '"+escapeSql(sCustomerID)+"'").append(sUnion)
						.append("select i.*,'"+escapeSql(sFullName)+"的家庭电话与'||FullName||'的工作单位电话相同' as Reason "
								+ "from ind_info i where CorpArea = '"+escapeSql(sHouseArea)+"' and WorkTel = '"+escapeSql(sFamilyTel)+"' and CustomerID <> '"+escapeSql(sCustomerID)+"'").append(sUnion);
	        }	
			// Address matches also require the same province column, so an identical street text
			// in another province does not count.
			if (sWorkAdd.length()>4) {
				fullSql.append("select i.*,'"+escapeSql(sFullName)+"与'||FullName||'的工作单位地址疑似' as Reason "
						+ "from ind_info i where WorkAdd = '"+escapeSql(sWorkAdd)+"'  and  WorkProvinces='"+escapeSql(sWorkProvinces)+"' and CustomerID <> '"+escapeSql(sCustomerID)+"'").append(sUnion)
						.append("select i.*,'"+escapeSql(sFullName)+"的工作单位地址与'||FullName||'的家庭地址疑似' as Reason "
								+ "from ind_info i where FamilyAdd = '"+ escapeSql(sWorkAdd) +"' and FamilyProvinces='"+escapeSql(sWorkProvinces)+"'  and CustomerID <> '"+escapeSql(sCustomerID)+"'").append(sUnion);
	        }	
			if (sFamilyAdd.length()>4) {
				fullSql.append("select i.*,'"+escapeSql(sFullName)+"与'||FullName||'的家庭地址疑似' as Reason "
						+ "from ind_info i where FamilyAdd = '"+escapeSql(sFamilyAdd)+"' and FamilyProvinces='"+escapeSql(sFamilyProvinces)+"'  and CustomerID <> '"+escapeSql(sCustomerID)+"'").append(sUnion)
						.append("select i.*,'"+escapeSql(sFullName)+"的家庭地址与'||FullName||'的工作单位地址疑似' as Reason "
								+ "from ind_info i where WorkAdd = '"+ escapeSql(sFamilyAdd) +"'  and WorkProvinces='"+escapeSql(sFamilyProvinces)+"'   and CustomerID <> '"+escapeSql(sCustomerID)+"'").append(sUnion);
	        }	
			if (sMobileTelephone.length()>6) {
				fullSql.append("select i.*,'"+escapeSql(sFullName)+"与'||FullName||'的手机号码相同' as Reason "
						+ "from ind_info i where MobileTelephone = '"+escapeSql(sMobileTelephone)+"' and CustomerID <> '"+escapeSql(sCustomerID)+"'").append(sUnion);
			}
			// A branch is added when either the spouse ID or the spouse name is non-empty. The
			// query then needs both CertId and FullName to match, so with SpouseID "" and name "X"
			// it looks for CertId='' and FullName='X'.
			if (!(sSpouseID.equals("") && sSpouseName.equals("")))
			{
				fullSql.append("select i.*,'"+escapeSql(sFullName)+"与'||FullName||'为配偶关系' as Reason "
						+ "from ind_info i where CertId = '"+escapeSql(sSpouseID)+"' and FullName = '"+escapeSql(sSpouseName)+"'").append(sUnion);
			}
			
			/******************
			 * 此处判断亲属联系人是否与贷款申请人的手机有相同的情况
			 *******************/
			if (!"".equals(sMobileTelephone)) {
				// Joins business_apply to ind_relative through serialno = objectno and to ind_info
				// through customerid. This finds other customers' applications that list someone
				// with this person's name and mobile as a relative. getItemName turns
				// TYPE_RELATIVE into the relationship text shown in Reason.
				fullSql.append("select ii.*,ii.FullName||getItemName('GetRelationship',TYPE_RELATIVE)||'与'||'"+escapeSql(sFullName)+"'||'手机号码一致' as Reason "
						+ "from business_apply ba,ind_relative ir,ind_info ii where ba.CustomerID<>'"+customerID+"'  and ir.NAME_RELATIVE='"+escapeSql(sFullName)+"' and ir.MOBILETELEPHONE='"+escapeSql(sMobileTelephone)+"'  and ba.customerid = ii.customerid and ba.serialno=ir.objectno").append(sUnion);
			}
		}/*查询用户信息循环结束*/
		
		rs.close();
		// The guarantor check runs only for these two business types. Each guarantor that has a
		// name or a certificate number adds one branch, which looks for an ind_info row matching
		// both values.
		if (businessType.equals("1010150") || "1010160".equals(businessType)){ //证件与担保人相同
			rs = conn.getASResultSet("select   GuarantorName,GuarantorCertId from   Guarantor "+
					"  where ObjectNo='"+serialNo+"'   and   ObjectType='"+objectType+"'");
			while (rs.next()) {
				String sGuarantorName = 	DataConvert.toString(rs.getString("GuarantorName"));
				String sGuarantorCertId = 	DataConvert.toString(rs.getString("GuarantorCertId"));
				
				// Skips guarantor rows where both name and certificate are blank, since such a row
				// would otherwise match customers whose CertId and FullName are both empty.
				if (sGuarantorName.equals("")&&sGuarantorCertId.equals("")) continue;
				
				fullSql.append("select i.*,'担保人'||FullName||'已有贷款记录' as Reason"
						+ " from ind_info i where CertId = '"+escapeSql(sGuarantorCertId)+"' and FullName = '"+escapeSql(sGuarantorName)+"'").append(sUnion);
			}
			rs.close();
		}		
		
		/*家庭信息查询*/
		String sFullName="",sCertID="",sHRZone="",sTelePhone="",sHRCorp_Area="",sSpousePhone="",sSpouseName="",sSpouseID="",sHRZone3="",sHRCorp_Area3="";
		// Reads only the main customer's row. If several rows come back, the last one's values
		// win, and if none come back all values stay "", which switches off the spouse and HR
		// checks that depend on them.
		rs = conn.getASResultSet("select SPOUSEPHONE,SPOUSENAME,SPOUSEID,MobileTelephone,FullName,CertID,HRZone,HRTELEPHONE,HRContacts,HRCORP_AREA"+
			" from IND_INFO"+
			" where customerid='"+customerID+"'");

		/*家庭关系列表*/
		while(rs.next()){
			sFullName = DataConvert.toString(rs.getString("FullName"));
			sCertID = DataConvert.toString(rs.getString("CertID"));
			sSpousePhone = DataConvert.toString(rs.getString("SPOUSEPHONE"));/*配偶手机号*/
			sSpouseName = DataConvert.toString(rs.getString("SPOUSENAME"));/*配偶名称*/
			sSpouseID = DataConvert.toString(rs.getString("SPOUSEID"));/*配偶ID证件号*/
			DataConvert.toString(rs.getString("MobileTelephone"));
			sHRZone = DataConvert.toString(rs.getString("HRZone"));
			sTelePhone = DataConvert.toString(rs.getString("HRTELEPHONE"));
			sHRCorp_Area = DataConvert.toString(rs.getString("HRCORP_AREA")); 
			// Every space is removed before comparison, so a stored value such as "123 4567" is
			// matched as "1234567".
			sHRZone3 = sHRZone.replaceAll(" ","");
			sHRCorp_Area3 = sHRCorp_Area.replaceAll(" ","");
			System.out.println("======================>>2:"+sHRZone3);
		}
		rs.close();

		String sType_Relative = "",sName_Relative = "",sMobileTelephone2="";
		// Walks the relatives entered for this application. Type "01" and type "02" each add three
		// checks, and other type codes add nothing from the first two blocks.
		rs = conn.getASResultSet("select * from ind_relative "+
			" where objectno='"+serialNo+"'");
		while(rs.next()){
			sType_Relative = DataConvert.toString(rs.getString("TYPE_RELATIVE"));
			sName_Relative = DataConvert.toString(rs.getString("NAME_RELATIVE"));
			sMobileTelephone2 = DataConvert.toString(rs.getString("MOBILETELEPHONE"));/*get 联系人手机号码*/
			DataConvert.toString(rs.getString("TELEPHONE"));
			DataConvert.toString(rs.getString("TELAREA"));
			
			/******************
			 * 此处判断贷款申请人亲属联系人是否与亲属的手机或者家里电话有相同的情况
			 *******************/
			
			if ("01".equals(sType_Relative)&&!"".equals(sMobileTelephone2)) {
				
				// Type 01 matches in three ways: as a relative with the same name and mobile on
				// another customer's application, as an applicant whose own mobile equals the
				// relative's, and as the spouse phone and spouse name of another customer.
				fullSql.append("select distinct ii.*,'"+escapeSql(sFullName)+"亲属联系人与'||ii.FullName||getItemName('GetRelationship',TYPE_RELATIVE)||'手机号码一致' as Reason "
						+ "from business_apply ba, ind_relative ir,ind_info ii where ba.CustomerID<>'"+customerID+"' and  ir.NAME_RELATIVE='"+escapeSql(sName_Relative)+"' and ir.MOBILETELEPHONE='"+escapeSql(sMobileTelephone2)+"'  and ba.customerid = ii.customerid and ba.serialno=ir.objectno").append(sUnion);
				fullSql.append("select distinct ii.*,'"+escapeSql(sFullName)+"亲属联系人与'||ii.FullName||'手机号码一致' as Reason "
						+ "from business_apply ba,ind_relative ir,ind_info ii where  ba.CustomerID<>'"+customerID+"' and  ir.NAME_RELATIVE='"+escapeSql(sName_Relative)+"' and ii.MobileTelephone='"+escapeSql(sMobileTelephone2)+"'  and ba.customerid = ii.customerid and ba.serialno=ir.objectno").append(sUnion);
				fullSql.append("select  ii.*,'"+escapeSql(sFullName)+"亲属联系人与'||ii.FullName||'配偶手机号码一致' as Reason "
						+ "from ind_info ii where ii.CustomerID<>'"+customerID+"'  and  ii.SPOUSEPHONE='"+escapeSql(sMobileTelephone2)+"' and  ii.SPOUSENAME='"+escapeSql(sName_Relative)+"'  ").append(sUnion);
			}
			// Mostly the same as type 01, but the second branch matches the relative's name
			// against the applicant name ba.CustomerName instead of against a relative entry.
			if ("02".equals(sType_Relative)&&!"".equals(sMobileTelephone2)) {
				fullSql.append("select distinct ii.*,'"+escapeSql(sFullName)+"非亲属联系人与'||ii.FullName||getItemName('GetRelationship',TYPE_RELATIVE)||'手机号码一致' as Reason "
						+ "from business_apply ba,ind_relative ir,ind_info ii where  ba.CustomerID<>'"+customerID+"' and ir.NAME_RELATIVE='"+escapeSql(sName_Relative)+"' and ir.MOBILETELEPHONE='"+escapeSql(sMobileTelephone2)+"'  and ba.customerid = ii.customerid and ba.serialno=ir.objectno").append(sUnion);
				fullSql.append("select distinct ii.*,'"+escapeSql(sFullName)+"非亲属联系人与'||ii.FullName||'手机号码一致' as Reason "
						+ "from business_apply ba,ind_relative ir,ind_info ii where ba.CustomerID<>'"+customerID+"'  and ba.CustomerName='"+escapeSql(sName_Relative)+"' and ii.MobileTelephone='"+escapeSql(sMobileTelephone2)+"'  and ba.customerid = ii.customerid and ba.serialno=ir.objectno").append(sUnion);
				fullSql.append("select  ii.*,'"+escapeSql(sFullName)+"非亲属联系人与'||ii.FullName||'配偶手机号码一致' as Reason "
						+ "from ind_info ii where ii.CustomerID<>'"+customerID+"'  and  ii.SPOUSEPHONE='"+escapeSql(sMobileTelephone2)+"' and  ii.SPOUSENAME='"+escapeSql(sName_Relative)+"' ").append(sUnion);
			}

			// This spouse block and the two HR blocks below sit inside the relative loop. They are
			// therefore appended once for each relative row, and with union all the same matches
			// return once per row. With no relative rows they are not added at all.
			if (!"".equals(sSpousePhone)) {
				/*配偶与联系人有相同的手机号*/
				fullSql.append("select ii.*,'"+escapeSql(sFullName)+"配偶与'||ii.FullName||getItemName('GetRelationship',TYPE_RELATIVE)||'手机号码一致' as Reason "
						+ "from business_apply ba,ind_relative ir,ind_info ii where ba.CustomerID<>'"+customerID+"' and  ir.NAME_RELATIVE='"+escapeSql(sSpouseName)+"' and ir.MOBILETELEPHONE='"+escapeSql(sSpousePhone)+"'  and ba.customerid = ii.customerid and ba.serialno=ir.objectno").append(sUnion);
			}
			/******************
			 * 此处判断贷款申请人人事联系人固话、手机是否与其他申请联系人的固话、手机相同
			 *******************/
			if (!"".equals(sHRZone3)&&!"".equals(sHRCorp_Area3)) {
				// Compares the HR landline, area plus number with spaces removed, to the TELAREA
				// and TELEPHONE of relatives listed on other customers' applications.
				fullSql.append("select ii.*,'"+escapeSql(sFullName)+"人事联系人固话与'||ii.FULLNAME||getItemName('GetRelationship',TYPE_RELATIVE)||'固话一致' as Reason "
						+ "from business_apply ba,ind_relative ir,ind_info ii where ba.customerid = ii.customerid and ba.serialno=ir.objectno and ir.TELAREA = '"+escapeSql(sHRCorp_Area3)+"' and ir.TELEPHONE='"+escapeSql(sHRZone3)+"' and ii.customerid <>'"+customerID+"' ").append(sUnion);
			}
			// Compares the HR phone to the mobiles of relatives on other applications; customers
			// are excluded through ii.customerid here rather than ba.CustomerID.
			if (!"".equals(sTelePhone)) {
				fullSql.append("select ii.*,'"+escapeSql(sFullName)+"人事联系人手机与'||ii.FULLNAME||getItemName('GetRelationship',TYPE_RELATIVE)||'手机号码一致' as Reason "
						+ "from business_apply ba,ind_relative ir,ind_info ii where ba.customerid = ii.customerid "
						+ "and ba.serialno=ir.objectno and ir.MOBILETELEPHONE='"+escapeSql(sTelePhone)+"' and ii.customerid <>'"+customerID+"' ").append(sUnion);
			}
		}/* 亲属列表结束 */
		rs.close();

		// These checks use the main customer's values read earlier and run once, whether or not
		// any relative rows exist.
		if (!"".equals(sSpousePhone)) {
			fullSql.append("select ii.*,'"+escapeSql(sFullName)+"的配偶与'||ii.FullName||'配偶手机号码一致' as Reason "
					+ "from IND_INFO ii where ii.CustomerID<>'"+customerID+"' and ii.Spousephone='"+escapeSql(sSpousePhone)+"'").append(sUnion);
		}
		if (!"".equals(sSpouseID)) {
			fullSql.append("select ii.*,'"+escapeSql(sFullName)+"的配偶与'||ii.FullName||'配偶的身份证号码一致' as Reason "
					+ "from IND_INFO ii where ii.CustomerID<>'"+customerID+"' and ii.SpouseID='"+escapeSql(sSpouseID)+"'").append(sUnion);
		}
		if (!"".equals(sHRZone3)&&!"".equals(sHRCorp_Area3)) {
			// Looks for the HR landline among other customers' work landlines, then home
			// landlines, then their own HR landline. The last of these excludes the applicant by
			// certificate number rather than by customer id.
			fullSql.append("select ii.*,'"+escapeSql(sFullName)+"人事联系人固话与'||ii.FULLNAME||'单位固话一致' as Reason "
					+ "from ind_info ii  where ii.CORPAREA = '"+escapeSql(sHRCorp_Area3)+"' and ii.WorkTel = '"+escapeSql(sHRZone3)+"' and ii.customerid<>'"+customerID+"'  ").append(sUnion);
			fullSql.append("select ii.*,'"+escapeSql(sFullName)+"人事联系人固话与'||ii.FULLNAME||'家庭固话一致' as Reason "
					+ "from ind_info ii where ii.CORPFAMILY = '"+escapeSql(sHRCorp_Area3)+"' and ii.FAMILYTEL = '"+escapeSql(sHRZone3)+"' and ii.customerid <>'"+customerID+"' ").append(sUnion);
			fullSql.append("select ii.*,'"+escapeSql(sFullName)+"与'||ii.FULLNAME||'人事联系人固话一致' as Reason "
					+ "from ind_info ii where  ii.certid<>'"+escapeSql(sCertID)+"'and ii.HRCORP_AREA = '"+escapeSql(sHRCorp_Area3)+"' and ii.HRZone = '"+escapeSql(sHRZone3)+"' ").append(sUnion);
			System.out.println("------------------->>sHRZone"+sHRCorp_Area+sHRZone);
		}
		if (!"".equals(sTelePhone) && sTelePhone!=null) {
			// Looks for the HR mobile among other customers' HR phone, their own mobile and their
			// spouse phone.
			fullSql.append("select ii.*,'"+escapeSql(sFullName)+"与'||ii.FULLNAME||'人事联系人手机一致' as Reason "
					+ "from ind_info ii where ii.certid<>'"+escapeSql(sCertID)+"' and ii.HRTELEPHONE = '"+escapeSql(sTelePhone)+"' ").append(sUnion);
			fullSql.append("select ii.*,'"+escapeSql(sFullName)+"人事联系人手机与'||ii.FULLNAME||'一致' as Reason "
					+ "from ind_info ii where ii.MobileTelephone = '"+escapeSql(sTelePhone)+"' and ii.customerid <>'"+customerID+"'  ").append(sUnion);
			fullSql.append("select ii.*,'"+escapeSql(sFullName)+"人事联系人手机与'||ii.FULLNAME||'配偶手机一致' as Reason "
					+ "from ind_info ii where ii.CustomerID<>'"+customerID+"' and  ii.SPOUSEPHONE='"+escapeSql(sTelePhone)+"' ").append(sUnion);
			System.out.println("------------------->>sTelePhone"+sTelePhone);
		}
		/**
		 * 房产证号关联
		 */
		if ("1010200".equals(businessType)) {
			// Takes this application's two property certificate numbers, then finds other
			// customers' applications that hold either number in either certificate column.
			rs = conn.getASResultSet("select HouseCertificate,HouseCertificate2 from business_apply where serialno = '"+serialNo+"'");
			String HouseCertificate  = "";
			String HouseCertificate2 = "";
			if (rs.next()) {
				HouseCertificate  = DataConvert.toString(rs.getString("HouseCertificate"));
				HouseCertificate2 = DataConvert.toString(rs.getString("HouseCertificate2"));
			}
			rs.close();
			rs = conn.getASResultSet("select CustomerId,HouseCertificate,HouseCertificate2 from business_apply "+
			    "where (HouseCertificate = '"+escapeSql(HouseCertificate)+"' or HouseCertificate2 = '"+escapeSql(HouseCertificate)+"' or "+
						"HouseCertificate = '"+escapeSql(HouseCertificate2)+"' or HouseCertificate2 = '"+escapeSql(HouseCertificate2)+"') and CustomerId <> '"+customerID+"'");
			while (rs.next()) {
				String CustomerId = DataConvert.toString(rs.getString("CustomerId"));
				String houseCertificate = DataConvert.toString(rs.getString("HouseCertificate"));
				String houseCertificate2 = DataConvert.toString(rs.getString("HouseCertificate2"));
				
				// A branch is added only for a matching certificate that is non-empty. This
				// matters when both applications have a blank second certificate: the query above
				// matches them through '' = '', but this guard keeps them from being reported. A
				// customer with several matching applications adds one branch per application row.
				if((HouseCertificate.equals(houseCertificate) || HouseCertificate2.equals(houseCertificate)) && 
						!"".equals(houseCertificate))
					fullSql.append("select ii.*,'"+escapeSql(sFullName)+"与'||ii.FullName||'房产证号相同,房产证号为'||'"+escapeSql(houseCertificate)+"' as Reason "+
							"from business_apply ba,ind_info ii where ba.CustomerID<>'"+customerID+"' and ba.customerid = '"+escapeSql(CustomerId)+"' and ba.customerid = ii.customerid").append(sUnion);
				if((HouseCertificate.equals(houseCertificate2) || HouseCertificate2.equals(houseCertificate2)) && 
						!"".equals(houseCertificate2))
					fullSql.append("select ii.*,'"+escapeSql(sFullName)+"与'||ii.FullName||'房产证号相同,房产证号为'||'"+escapeSql(houseCertificate2)+"' as Reason "+
							"from business_apply ba,ind_info ii where ba.CustomerID<>'"+customerID+"' and ba.customerid = '"+escapeSql(CustomerId)+"' and ba.customerid = ii.customerid").append(sUnion);
			}
			rs.close();
		}

		System.out.println("------------------->>"+fullSql);
		
		// Cuts the last " union all " and wraps the rest in parentheses; for example "A union all
		// B union all " becomes " (A union all B) ". With no checks it returns a select that
		// yields no rows but keeps the i.* plus Reason column shape.
		if (fullSql.length() > 0) {
			sResult = " ("+fullSql.substring(0,fullSql.lastIndexOf(sUnion))+") ";
		} else{
			sResult = " (select i.*,'' as Reason from ind_info i where 1=2) ";
		}
		
		return sResult;
	}
	
	/**
	 * 
	 * @Description 获取与Customer_XiaoXiao中客户信息相同的关注名单查询语句
	 * @param serialNo 申请主键
	 * @param objectType  对象类型
	 * @param customerID  客户编号
	 * @throws Exception 
	 * @return String sql
	 */
	private String getAttentSql(String serialNo,String objectType,String customerID,Transaction conn
			) throws Exception {
		
		ArrayList<String> dataMapList = new ArrayList<String>();
		StringBuffer sFromSql=null;
		StringBuffer sWhereSql=null;
		String sUnion = " union all ";
		
		sFromSql=new StringBuffer("select distinct ApplicantID as ApplicantID from business_applicant ");
		sWhereSql=new StringBuffer("where objecttype='CBCreditApply'  and objectno ='"+serialNo+"'");
		sFromSql.append(sWhereSql);

		// Uses the same OR group of main customer and co-applicants as getAskInfoSql, rebuilt from
		// business_applicant.
		String sCriteria = "( customerid='"+customerID+"' ";
		ASResultSet rs1 = conn.getASResultSet(sFromSql.toString());
		while (rs1.next()) {//查找所有共同申请人
			sCriteria += " or customerid='"+escapeSql(rs1.getString("ApplicantID"))+"'";
		}
		rs1.close();
		sCriteria+=")";
		
		String sWorkCorp = "";//单位名称
		String sCertID3 = "";//贷款申请人证件号码
		String sCertType = "";//贷款申请人证件类型
		String sHRZone = "";//人事部电话
		String sResult = "";
		StringBuffer fullSql=new StringBuffer();
		
		// WORKCORP holds the full company name, and it is compared exactly with WorkCorpName.
		// Phones are returned
		// as area code joined to number, e.g. "0755" and "12345678" give "075512345678".
		String sql = " select FullName,CustomerID,CorpArea||WorkTel as WorkTel,HouseArea||FamilyTel as HomeTel, WorkAdd,WORKCORP as WORKCORP,CERTID,CERTTYPE,FamilyAdd,MobileTelephone,Hrzone"+
		             "  from Ind_Info where 1=1 and "+  sCriteria;
		rs1 = conn.getASResultSet(sql);

		// Each person in the group adds branches against Customer_XiaoXiao. sWorkCorp, sCertID3,
		// sCertType and sHRZone are declared outside the loop, so after the loop they hold the
		// last row's values.
		while(rs1.next()){
			String sFullName = DataConvert.toString(rs1.getString("FullName"));
			String sWorkTel = DataConvert.toString(rs1.getString("WorkTel"));
			String sHomeTel = DataConvert.toString(rs1.getString("HomeTel"));
			String sWorkAdd = DataConvert.toString(rs1.getString("WorkAdd"));
			String sFamilyAdd = DataConvert.toString(rs1.getString("FamilyAdd"));
			String sMobileTelephone = DataConvert.toString(rs1.getString("MobileTelephone"));
			DataConvert.toString(rs1.getString("CustomerID"));
			sWorkCorp = DataConvert.toString(rs1.getString("WORKCORP"));
			
			sCertType = DataConvert.toString(rs1.getString("CertType"));
			sCertID3  = DataConvert.toString(rs1.getString("CertID"));
			sHRZone   = DataConvert.toString(rs1.getString("Hrzone"));	
			
			// Needs both certificate type and number, and compares them upper-cased. The second
			// alternative also requires that CustomerName equals the applicant's name and that the
			// ID has at least 8 characters.
			if(sCertID3.length() >0 && sCertType.length() > 0){		
				fullSql.append("select i.*,'"+escapeSql(sFullName)+"与'||CustomerName||'证件类型证件号码相同' as Reason"+
						" from Customer_XiaoXiao i where (CertType='"+escapeSql(sCertType)+"' AND Upper(CertID)='"+escapeSql(sCertID3.toUpperCase())+"') OR"+
						" (CertType='"+escapeSql(sCertType)+"' AND LENGTH('"+escapeSql(sCertID3.toUpperCase())+"')>=8 AND Upper(CertID)="+ 
						"substr('"+escapeSql(sCertID3.toUpperCase())+"',(length('"+escapeSql(sCertID3.toUpperCase())+"')-length('"+escapeSql(sCertID3.toUpperCase())+"')+1),"+ 
						"length('"+escapeSql(sCertID3.toUpperCase())+"')) and customername='"+escapeSql(sFullName)+"' ) ").append(sUnion);
			}
			

			if (sMobileTelephone.length()>6){
				fullSql.append("select i.*,'"+escapeSql(sFullName)+"与'||CustomerName||'的手机号码相同' as Reason"+
						" from Customer_XiaoXiao i where MobilePhone = '"+escapeSql(sMobileTelephone)+"' ").append(sUnion);
			}	
			// Unlike getAskInfoSql, any non-empty company name is checked here, with no minimum
			// length.
			if (sWorkCorp.length()>0){
				fullSql.append("select i.*,'"+escapeSql(sFullName)+"的单位名称与'||CustomerName||'的工作单位名称相同' as Reason"+
						" from Customer_XiaoXiao i where WorkCorpName='"+escapeSql(sWorkCorp)+"' ").append(sUnion);
			}
			
			// The area code and number are already joined by the select above. Customer_XiaoXiao's
			// parts are joined the same way with hyphens removed, so "0755-" and "12345678" still
			// match "075512345678".
			if (sWorkTel.length()>6){
				sql="select i.*,'"+escapeSql(sFullName)+"与'||CustomerName||'的工作单位电话相同' as Reason"+
						" from Customer_XiaoXiao i where (REPLACE(WorkTelAreaCode||WorkTelNo,'-','')) = '"+escapeSql(sWorkTel)+"' ";
				fullSql.append(sql).append(sUnion);
				sql="select i.*,'"+escapeSql(sFullName)+"的工作单位电话与'||CustomerName||'的家庭电话相同' as Reason"+
						" from Customer_XiaoXiao i where (REPLACE(HomeAreaCode||HomeTelNo,'-',''))= '"+escapeSql(sWorkTel)+"'";
				fullSql.append(sql).append(sUnion);
			}

			if (sHomeTel.length()>6){
				sql="select i.*,'"+escapeSql(sFullName)+"与'||CustomerName||'的家庭电话相同' as Reason"+
						" from Customer_XiaoXiao i where (REPLACE(HomeAreaCode||HomeTelNo,'-',''))='"+escapeSql(sHomeTel)+"' ";
				fullSql.append(sql).append(sUnion);
				
				sql="select i.*,'"+escapeSql(sFullName)+"的家庭电话与'||CustomerName||'的工作单位电话相同' as Reason"+
						" from Customer_XiaoXiao i where (REPLACE(WorkTelAreaCode||WorkTelNo,'-','')) = '"+escapeSql(sHomeTel)+"' ";
				fullSql.append(sql).append(sUnion);
			}
			
			if (sWorkAdd.length()>4){
				sql="select i.*,'"+escapeSql(sFullName)+"与'||CustomerName||'的工作单位地址相同' as Reason"+
						" from Customer_XiaoXiao i where WorkCorpAdd = '"+escapeSql(sWorkAdd)+"' ";
				fullSql.append(sql).append(sUnion);
				
				sql="select i.*,'"+escapeSql(sFullName)+"的工作单位地址与'||CustomerName||'的家庭地址相同' as Reason"+
						" from Customer_XiaoXiao i where HomeAdd = '"+escapeSql(sWorkAdd)+"' ";
				fullSql.append(sql).append(sUnion);
			}
			if (sFamilyAdd.length()>4){
				sql="select i.*,'"+escapeSql(sFullName)+"与'||CustomerName||'的家庭地址相同' as Reason"+
						" from Customer_XiaoXiao i where HomeAdd = '"+escapeSql(sFamilyAdd)+"' ";
				fullSql.append(sql).append(sUnion);
				
				sql="select i.*,'"+escapeSql(sFullName)+"的家庭地址与'||CustomerName||'的工作单位地址相同' as Reason"+
						" from Customer_XiaoXiao i where WorkCorpAdd = '"+escapeSql(sFamilyAdd)+"' ";
				fullSql.append(sql).append(sUnion);
			}
			// Hyphens are stripped from the HR phone, for example "0755-1234567" becomes
			// "07551234567". The result is then checked against work phone, home phone and mobile,
			// because the number may be either a landline or a mobile.
			if (sHRZone.length() > 0){
				String sHRZone3  = sHRZone.replace("-","");
				sql="select i.*,'"+escapeSql(sFullName)+"的人事部电话与'||CustomerName||'的工作单位电话相同' as Reason"+
							" from Customer_XiaoXiao i where (REPLACE(WorkTelAreaCode||WorkTelNo,'-',''))= '"+escapeSql(sHRZone3)+"'";
				fullSql.append(sql).append(sUnion);
				sql="select i.*,'"+escapeSql(sFullName)+"的人事部电话与'||CustomerName||'的家庭电话相同' as Reason"+
							" from Customer_XiaoXiao i where (REPLACE(HomeAreaCode||HomeTelNo,'-',''))= '"+escapeSql(sHRZone3)+"'";
				fullSql.append(sql).append(sUnion);
				sql="select i.*,'"+escapeSql(sFullName)+"的人事部电话与'||CustomerName||'的手机号码相同' as Reason"+
							" from Customer_XiaoXiao i where MobilePhone = '"+escapeSql(sHRZone3)+"' ";
				fullSql.append(sql).append(sUnion);
			}
		}
		/*查询用户信息循环结束*/
		rs1.close();
		
		String sType_Relative = "";
		// TELAREA and TELEPHONE are joined into one landline value for each relative of this
		// application; the phone checks below use a threshold of any non-empty value rather than
		// more than 6 characters.
		sql = "select TELAREA||TELEPHONE as FamilyTel,MOBILETELEPHONE as FamilyMobilePhone,TYPE_RELATIVE  from ind_relative where ObjectNo='"+serialNo+"'";
		rs1 = conn.getASResultSet(sql);
		String sFamilyTel = "";
		String sFamilyMobilePhone = "";
		while(rs1.next()){
			sType_Relative = DataConvert.toString(rs1.getString("TYPE_RELATIVE"));
			sFamilyTel = DataConvert.toString(rs1.getString("FamilyTel"));
			sFamilyMobilePhone = DataConvert.toString(rs1.getString("FamilyMobilePhone"));
			
			// Type 01 and type 02 relatives get the same three checks and differ only in the
			// Reason text; rows of any other type add nothing.
			if("01".equals(sType_Relative)){
				if (sFamilyTel.length()>0){
					
					sql="select i.*,'这笔业务的亲属联系人电话与'||CustomerName||'的工作单位电话相同' as Reason"+
							" from Customer_XiaoXiao i where ("+
							"REPLACE(WorkTelAreaCode||WorkTelNo,'-',''))= '"+escapeSql(sFamilyTel)+"'";
					fullSql.append(sql).append(sUnion);
					sql="select i.*,'这笔业务的亲属联系人电话与'||CustomerName||'的家庭电话相同' as Reason"+
							" from Customer_XiaoXiao i where ("+
							"REPLACE(HomeAreaCode||HomeTelNo,'-',''))= '"+escapeSql(sFamilyTel)+"'";	
					fullSql.append(sql).append(sUnion);
				}
				if (sFamilyMobilePhone.length()>0){
					sql="select i.*,'这笔业务的亲属联系人手机号码与'||CustomerName||'的手机号码相同' as Reason"+
							" from Customer_XiaoXiao i where MobilePhone = '"+escapeSql(sFamilyMobilePhone)+"' ";
					fullSql.append(sql).append(sUnion);
				}
			}
			if("02".equals(sType_Relative)){
				if (sFamilyTel.length()>0){		
					sql="select i.*,'这笔业务的非亲属联系人电话与'||CustomerName||'的工作单位电话相同' as Reason"+
							" from Customer_XiaoXiao i where ("+
							"REPLACE(WorkTelAreaCode||WorkTelNo,'-',''))= '"+escapeSql(sFamilyTel)+"'";
					fullSql.append(sql).append(sUnion);
					sql="select i.*,'这笔业务的非亲属联系人电话与'||CustomerName||'的家庭电话相同' as Reason"+
							" from Customer_XiaoXiao i where ("+
							"REPLACE(HomeAreaCode||HomeTelNo,'-',''))= '"+escapeSql(sFamilyTel)+"'";
					fullSql.append(sql).append(sUnion);
				}
				if (sFamilyMobilePhone.length()>0){
					sql="select i.*,'这笔业务的非亲属联系人手机号码与'||CustomerName||'的手机号码相同' as Reason"+
							" from Customer_XiaoXiao i where MobilePhone = '"+escapeSql(sFamilyMobilePhone)+"' ";
					fullSql.append(sql).append(sUnion);
				}
			}
		}
		rs1.close();		

		// Trims the trailing union in the same way as getAskInfoSql, and falls back to an empty
		// select with the Customer_XiaoXiao column shape when no branch was added.
		if (fullSql.length() > 0) {
			sResult = " ("+fullSql.substring(0,fullSql.lastIndexOf(sUnion))+") ";
		} else
			sResult = " (select i.*,'' as Reason from Customer_XiaoXiao i where 1=2) ";
		
		return sResult;
	}

	
}
