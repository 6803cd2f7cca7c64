/*
 * Resolves a field-survey serial number from the JSON request to its linked application and
 * customer, then builds two SQL subquery strings and returns them, unexecuted, in the response map
 * under askInfoList and attentList. getAskInfoSql compares the applicants, guarantors, relatives,
 * HR contacts and house certificates with other customers' records in ind_info and business_apply.
 * getAttentSql compares the applicants and relatives with rows of Customer_XiaoXiao. Both helpers
 * append one select per matching rule, each ending in " union all ", then drop the last separator
 * and wrap the chain in parentheses; every value put into the SQL text goes through esc first.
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

public class GetRelativeInfo implements IJSONExecuteUnit {

    @Override
    public JSONObject execute(JSONObject requestData, JSONTransaction curJSONTransaction, Transaction Sqlca)
                                                                                throws Exception {

		DataConvert.toString(requestData.getString("userId"));
		// org.json's getString throws when the key is absent, so a request without applyNo fails
		// before any query runs.
		String applySerialNo = DataConvert.toString(requestData.getString("applyNo"));
		String relativeNo = "";
		// 单引号转义，防止外部传入的编号改变SQL语义
		ASResultSet tmpASResultSet = Sqlca.getASResultSet("select f.relativeserialno from FIELDSURVEY_INFO f where f.serialno='"+applySerialNo.replace("'", "''")+"'");
		// Only the first row is read. When no survey row exists, the result set is closed before
		// the exception is thrown.
		if(tmpASResultSet.next()){
			relativeNo = tmpASResultSet.getString(1);
			tmpASResultSet.close();
		}else{
			tmpASResultSet.close();
			throw new Exception("调查流水号不存在");
		}
		
		String  customerId ="";
		// The survey's relativeserialno is used as the business_apply serial number, and the same
		// value becomes objectNo for every lookup in both helpers.
		tmpASResultSet= Sqlca.getASResultSet("select CustomerID from business_apply where serialno='"+esc(relativeNo)+"'");
		if(tmpASResultSet.next()){
			customerId = tmpASResultSet.getString(1);
			tmpASResultSet.close();
		}else{
			tmpASResultSet.close();
			throw new Exception("调查流水号对应的申请编号不存在");
		}
		// The object type passed here is the fixed value CBCreditApply; in getAskInfoSql it
		// filters the Guarantor query.
		String askInfoSql = getAskInfoSql(relativeNo, "CBCreditApply", customerId, Sqlca);
		String attentSql = getAttentSql(relativeNo, "CBCreditApply", customerId, Sqlca);
		HashMap map = new HashMap();
		// replaceAll treats "#" as a regex matching only that literal character, so every '#' is
		// removed from the whole SQL text, including any that came from stored data values.
		map.put("askInfoList", askInfoSql.replaceAll("#", ""));
		map.put("attentList", attentSql.replaceAll("#", ""));
		
		// The status code and message go into the transaction's constants list before
		// getResponseCompositeData builds the response from the map and the connection.
		curJSONTransaction.constantsList.put("code", "00");
		curJSONTransaction.constantsList.put("msg", "成功");
		return curJSONTransaction.getResponseCompositeData(map, Sqlca.conn);
	
		
	}


	/**
	 * 关联查询
	 */
	private String getAskInfoSql(String objectNo, String objectType,
			String customerID, Transaction Sqlca) throws Exception {
		// Accumulates subqueries into sSql in a fixed order: applicant field matches, guarantor
		// matches for two business types, relative and HR contact matches, the main borrower's
		// spouse and HR matches, then house certificate matches for one business type. Each
		// subquery returns the columns of the row it selects plus a Reason text, built with the
		// SQL || operator from the applicant's name and the other row's FullName.
		String sSql = "";
		ASResultSet rs = null;
		String sUnionAll = " union all ";
		// The business type chooses the optional sections below: 1010150 and 1010160 add guarantor
		// checks, and 1010200 adds house certificate checks; any other value adds neither.
		String sBusinessType = DataConvert.toString(Sqlca.getString("select businessType from business_apply where serialno = '" + esc(objectNo) + "'"));
		// Setting an empty string keeps the later equals call on sBusinessType from failing on
		// null.
		if(sBusinessType==null) sBusinessType = "";
		// 主贷人及共同申请人的客户号条件
		String sApplySql = "select distinct ApplicantID as ApplicantID from business_applicant where objecttype='CBCreditApply'  and objectno ='"+esc(objectNo)+"'";
		// Builds an OR list of the main customer and every applicant of the application. For
		// customer C1 with applicants C1 and C2 it becomes "( customerid='C1'  or customerid='C1'
		// or customerid='C2')", where the repeated C1 changes nothing.
		String sSqlCustomerID = "( customerid='"+esc(customerID)+"' ";
		rs = Sqlca.getASResultSet(sApplySql);
		while(rs.next()){
			sSqlCustomerID+=" or customerid='"+esc(rs.getString("ApplicantID"))+"'";
		}
		rs.close();
		sSqlCustomerID+=")";
		// 申请人信息与其他客户信息比对
		String sSql1 = "select CustomerID,FullName,CorpArea,WorkTel,HouseArea,FamilyTel,WorkProvinces,WorkAdd,FamilyProvinces,FamilyAdd,MobileTelephone,WorkCorp,SpouseName,SpouseID   from Ind_Info where 1=1 and " + sSqlCustomerID;
		rs = Sqlca.getASResultSet(sSql1);
		// Each applicant row adds a check only when the field is long enough: company name and
		// addresses need more than 4 characters, phones more than 6. A work phone of "12345"
		// therefore adds no phone checks. Every check except the spouse check below excludes the
		// applicant's own row with CustomerID <>.
		while (rs.next()) {
			String aCustomerID = DataConvert.toString(rs.getString("CustomerID"));
			String aFullName = DataConvert.toString(rs.getString("FullName"));
			String aCorpArea = DataConvert.toString(rs.getString("CorpArea"));
			String aWorkTel = DataConvert.toString(rs.getString("WorkTel"));
			String aHouseArea = DataConvert.toString(rs.getString("HouseArea"));
			String aFamilyTel = DataConvert.toString(rs.getString("FamilyTel"));
			String aWorkAdd = DataConvert.toString(rs.getString("WorkAdd"));
			String aFamilyAdd = DataConvert.toString(rs.getString("FamilyAdd"));
			String aMobileTelephone = DataConvert.toString(rs.getString("MobileTelephone"));
			String aWorkCorp = DataConvert.toString(rs.getString("WorkCorp"));
			String aSpouseName = DataConvert.toString(rs.getString("SpouseName"));
			String aSpouseID = DataConvert.toString(rs.getString("SpouseID"));
			String aWorkProvinces = DataConvert.toString(rs.getString("WorkProvinces"));
			String aFamilyProvinces = DataConvert.toString(rs.getString("FamilyProvinces"));
			if (aWorkCorp.length() > 4) {
				sSql += "select i.*,'" + esc(aFullName) + "的单位名称与'||FullName||'的工作单位名称相同' as Reason from ind_info i where WorkCorp = '" 
						+ esc(aWorkCorp) + "' and CustomerID <> '" + esc(aCustomerID) + "'" + sUnionAll;
			}
			if (aWorkTel.length() > 6) {
				// The work phone is compared twice: against other customers' work phone with the
				// same area code, and against their home phone, where the applicant's CorpArea is
				// matched to HouseArea. The home phone block below mirrors this the other way
				// round.
				sSql += "select i.*,'" + esc(aFullName) + "与'||FullName||'的工作单位电话相同' as Reason from ind_info i where CorpArea = '" 
						+ esc(aCorpArea) + "' and WorkTel = '" + esc(aWorkTel) + "' and CustomerID <> '" + esc(aCustomerID) + "'" + sUnionAll;
				sSql += "select i.*,'" + esc(aFullName) + "的工作单位电话与'||FullName||'的家庭电话相同' as Reason from ind_info i where HouseArea = '" 
						+ esc(aCorpArea) + "' and FamilyTel = '" + esc(aWorkTel) + "' and CustomerID <> '" + esc(aCustomerID) + "'" + sUnionAll;
			}
			if (aFamilyTel.length() > 6) {
				sSql += "select i.*,'" + esc(aFullName) + "与'||FullName||'的家庭电话相同' as Reason from ind_info i where HouseArea = '" 
						+ esc(aHouseArea) + "' and FamilyTel = '" + esc(aFamilyTel) + "' and CustomerID <> '" + esc(aCustomerID) + "'" + sUnionAll;
				sSql += "select i.*,'" + esc(aFullName) + "的家庭电话与'||FullName||'的工作单位电话相同' as Reason from ind_info i where CorpArea = '" 
						+ esc(aHouseArea) + "' and WorkTel = '" + esc(aFamilyTel) + "' and CustomerID <> '" + esc(aCustomerID) + "'" + sUnionAll;
			}
			if (aWorkAdd.length() > 4) {
				// Address matches also require the province to agree, and they cross-compare work
				// and home addresses in both directions.
				sSql += "select i.*,'" + esc(aFullName) + "与'||FullName||'的工作单位地址疑似' as Reason from ind_info i where WorkAdd = '" 
						+ esc(aWorkAdd) + "'  and  WorkProvinces='" + esc(aWorkProvinces) + "' and CustomerID <> '" + esc(aCustomerID) + "'" + sUnionAll;
				sSql += "select i.*,'" + esc(aFullName) + "的工作单位地址与'||FullName||'的家庭地址疑似' as Reason from ind_info i where FamilyAdd = '" 
						+ esc(aWorkAdd) + "' and FamilyProvinces='" + esc(aWorkProvinces) + "'  and CustomerID <> '" + esc(aCustomerID) + "'" + sUnionAll;
			}
			if (aFamilyAdd.length() > 4) {
				sSql += "select i.*,'" + esc(aFullName) + "与'||FullName||'的家庭地址疑似' as Reason from ind_info i where FamilyAdd = '" 
						+ esc(aFamilyAdd) + "' and FamilyProvinces='" + esc(aFamilyProvinces) + "'  and CustomerID <> '" + esc(aCustomerID) + "'" + sUnionAll;
				sSql += "select i.*,'" + esc(aFullName) + "的家庭地址与'||FullName||'的工作单位地址疑似' as Reason from ind_info i where WorkAdd = '" 
						+ esc(aFamilyAdd) + "'  and WorkProvinces='" + esc(aFamilyProvinces) + "'   and CustomerID <> '" + esc(aCustomerID) + "'" + sUnionAll;
			}
			if (aMobileTelephone.length() > 6) {
				sSql += "select i.*,'" + esc(aFullName) + "与'||FullName||'的手机号码相同' as Reason from ind_info i where MobileTelephone = '" 
						+ esc(aMobileTelephone) + "' and CustomerID <> '" + esc(aCustomerID) + "'" + sUnionAll;
			}
			// The block runs when either spouse field is filled, while the query needs both CertId
			// and FullName to equal the stored spouse ID and name.
			if (!aSpouseID.equals("") || !aSpouseName.equals("")) {
				sSql += "select i.*,'" + esc(aFullName) + "与'||FullName||'为配偶关系' as Reason from ind_info i where CertId = '" 
						+ esc(aSpouseID) + "' and FullName = '" + esc(aSpouseName) + "'" + sUnionAll;
			}
			// Finds applications of other customers whose relative list names this applicant with
			// the same mobile number. The Reason text includes that customer's name and the
			// relationship label that the database function getItemName returns for TYPE_RELATIVE.
			if (!"".equals(aMobileTelephone)) { // 关系人姓名及手机号码与申请人一致
				sSql += "select ii.*,ii.FullName||getItemName('GetRelationship',TYPE_RELATIVE)||'与'||'" + esc(aFullName) + "'||'手机号码一致' as Reason from business_apply ba,ind_relative ir,ind_info ii where ba.CustomerID<>'"
						+ esc(customerID) + "'  and ir.NAME_RELATIVE='" + esc(aFullName) + "' and ir.MOBILETELEPHONE='" + esc(aMobileTelephone) + "'  and ba.customerid = ii.customerid and ba.serialno=ir.objectno" + sUnionAll;
			}
		}
		rs.close();
		
		if (sBusinessType.equals("1010150") || "1010160".equals(sBusinessType)) {
			// 担保人询问
			sSql1 = "select   GuarantorName,GuarantorCertId from   Guarantor   where ObjectNo='" + esc(objectNo) + "'   and   ObjectType='" + esc(objectType) + "'";
			rs = Sqlca.getASResultSet(sSql1);
			while (rs.next()) {
				// sSql2 starts empty for each guarantor, so a guarantor with both name and
				// certificate empty adds nothing.
				String sSql2 = "";
				String aGuarantorName = DataConvert.toString(rs.getString("GuarantorName"));
				String aGuarantorCertId = DataConvert.toString(rs.getString("GuarantorCertId"));
				if (!aGuarantorName.equals("") || !aGuarantorCertId.equals("")) {
					// The block runs when either field is filled, but the query requires both
					// CertId and FullName to match an ind_info row.
					sSql2 += "select i.*,'担保人'||FullName||'已有贷款记录' as Reason from ind_info i where CertId = '" + esc(aGuarantorCertId) 
							+ "' and FullName = '" + esc(aGuarantorName) + "'" + sUnionAll;
				}
				sSql += sSql2;
			}
			rs.close();
		}
		// 主贷人信息
		String sFullName = "";
		String sCertID = "";
		String sHRZone = "";
		String sHRTelePhone = "";
		String sHRCorp_Area = "";
		String sSpousePhone = "";
		String sSpouseName = "";
		String sSpouseID = "";
		String sHRZoneTrim = "";
		String sHRCorpAreaTrim = "";
		sSql1 = "select SPOUSEPHONE,SPOUSENAME,SPOUSEID,MobileTelephone,FullName,CertID,HRZone,HRTELEPHONE,HRContacts,HRCORP_AREA from IND_INFO where customerid='" + esc(customerID) + "'";
		rs = Sqlca.getASResultSet(sSql1);
		// If the query returns several rows, the last one's values remain. If it returns none,
		// every field stays empty, and each spouse and HR check below is skipped because it first
		// tests for an empty value.
		while (rs.next()) {
			sFullName = DataConvert.toString(rs.getString("FullName"));
			sCertID = DataConvert.toString(rs.getString("CertID"));
			sSpousePhone = DataConvert.toString(rs.getString("SPOUSEPHONE"));
			sSpouseName = DataConvert.toString(rs.getString("SPOUSENAME"));
			sSpouseID = DataConvert.toString(rs.getString("SPOUSEID"));
			DataConvert.toString(rs.getString("MobileTelephone"));
			sHRZone = DataConvert.toString(rs.getString("HRZone"));
			sHRTelePhone = DataConvert.toString(rs.getString("HRTELEPHONE"));
			sHRCorp_Area = DataConvert.toString(rs.getString("HRCORP_AREA"));
			// Spaces are removed from the HR phone number and area code, and only these trimmed
			// values are used in the fixed-line comparisons; the HR mobile number is used as read.
			sHRZoneTrim = sHRZone.replaceAll(" ", "");
			sHRCorpAreaTrim = sHRCorp_Area.replaceAll(" ", "");
			System.out.println("======================>>2:" + sHRZoneTrim);
		}
		rs.close();
		// 关系人信息与其他申请比对
		String sRelationShip = "";
		String sRelativeName = "";
		String sMobileNumber = "";
		// Each relative row of this application adds checks by type. "01" adds three kin checks
		// and "02" adds three non-kin checks, in both cases only when the relative has a mobile
		// number; other types add none in these two blocks.
		sSql1 = "select * from ind_relative  where objectno='" + esc(objectNo) + "'";
		rs = Sqlca.getASResultSet(sSql1);
		while (rs.next()) {
			sRelationShip = DataConvert.toString(rs.getString("TYPE_RELATIVE")); // 关系人关系
			sRelativeName = DataConvert.toString(rs.getString("NAME_RELATIVE")); // 关系人姓名
			sMobileNumber = DataConvert.toString(rs.getString("MOBILETELEPHONE")); // 关系人手机
			DataConvert.toString(rs.getString("TELEPHONE"));
			DataConvert.toString(rs.getString("TELAREA"));
			// The three kin checks look for another application's relative with the same name and
			// mobile, for another application's relative with the same name whose customer has
			// this mobile as their own, and for another customer whose spouse has this name and
			// mobile.
			if ("01".equals(sRelationShip) && !"".equals(sMobileNumber)) { //亲属-手机和亲属名字相同
				String sSql2 = "select distinct ii.*,'"+esc(sFullName)+"亲属联系人与'||ii.FullName||getItemName('GetRelationship',TYPE_RELATIVE)" +
						"||'手机号码一致' as Reason from business_apply ba, ind_relative ir,ind_info ii where ba.CustomerID<>" +
						"'"+esc(customerID)+"' and  ir.NAME_RELATIVE='"+esc(sRelativeName)+"' and ir.MOBILETELEPHONE='"+esc(sMobileNumber)+"'  and ba.customerid = ii.customerid and ba.serialno=ir.objectno";
				sSql += sSql2 + sUnionAll;
				sSql2 = "select distinct ii.*,'"+esc(sFullName)+"亲属联系人与'||ii.FullName||'手机号码一致' as Reason from business_apply ba,ind_relative ir,ind_info ii where  ba.CustomerID<>'"+esc(customerID)+"' and  ir.NAME_RELATIVE='"+esc(sRelativeName)+"' and ii.MobileTelephone='"+esc(sMobileNumber)+"'  and ba.customerid = ii.customerid and ba.serialno=ir.objectno";
				sSql += sSql2 + sUnionAll;
				sSql2 = "select  ii.*,'"+esc(sFullName)+"亲属联系人与'||ii.FullName||'配偶手机号码一致' as Reason from ind_info ii where ii.CustomerID<>'"+esc(customerID)+"'  and  ii.SPOUSEPHONE='"+esc(sMobileNumber)+"' and  ii.SPOUSENAME='"+esc(sRelativeName)+"'  ";
				sSql += sSql2 + sUnionAll;
			}
			if ("02".equals(sRelationShip) && !"".equals(sMobileNumber)) { //非亲属-手机和姓名比对
				String sSql2 = "select distinct ii.*,'"+esc(sFullName)+"非亲属联系人与'||ii.FullName||getItemName('GetRelationship',TYPE_RELATIVE)" +
						"||'手机号码一致' as Reason from business_apply ba,ind_relative ir,ind_info ii where  ba.CustomerID<>'"+esc(customerID)+"' and ir.NAME_RELATIVE='"+esc(sRelativeName)+"' and ir.MOBILETELEPHONE='"+esc(sMobileNumber)+"'  and ba.customerid = ii.customerid and ba.serialno=ir.objectno";
				sSql += sSql2 + sUnionAll;
				// Unlike the kin version, this check matches the relative's name against the other
				// application's CustomerName instead of the relative list.
				sSql2 = "select distinct ii.*,'"+esc(sFullName)+"非亲属联系人与'||ii.FullName||'手机号码一致' as Reason from business_apply ba,ind_relative ir,ind_info ii where ba.CustomerID<>'"+esc(customerID)+"'  and ba.CustomerName='"+esc(sRelativeName)+"' and ii.MobileTelephone='"+esc(sMobileNumber)+"'  and ba.customerid = ii.customerid and ba.serialno=ir.objectno";
				sSql += sSql2 + sUnionAll;
				sSql2 = "select  ii.*,'"+esc(sFullName)+"非亲属联系人与'||ii.FullName||'配偶手机号码一致' as Reason from ind_info ii where ii.CustomerID<>'"+esc(customerID)+"'  and  ii.SPOUSEPHONE='"+esc(sMobileNumber)+"' and  ii.SPOUSENAME='"+esc(sRelativeName)+"' ";
				sSql += sSql2 + sUnionAll;
			}
			// 配偶电话=关联手机号
			if (!"".equals(sSpousePhone)) {
				sSql1 = "select ii.*,'"+esc(sFullName)+"配偶与'||ii.FullName||" +
						"getItemName('GetRelationship',TYPE_RELATIVE)||'手机号码一致' as Reason from business_apply ba,ind_relative ir,ind_info ii where ba.CustomerID<>'"+esc(customerID)+"' and  ir.NAME_RELATIVE='"+esc(sSpouseName)+"' and ir.MOBILETELEPHONE='"+esc(sSpousePhone)+"'  and ba.customerid = ii.customerid and ba.serialno=ir.objectno";
				sSql += sSql1 + sUnionAll;
			}
			if (!"".equals(sHRZoneTrim) && !"".equals(sHRCorpAreaTrim)) { // 人事联系人固话
				sSql1 = "select ii.*,'"+esc(sFullName)+"人事联系人固话与'||ii.FULLNAME||getItemName('GetRelationship',TYPE_RELATIVE)||'固话一致' as Reason from business_apply ba,ind_relative ir,ind_info ii where ba.customerid = ii.customerid and ba.serialno" +
						"=ir.objectno and ir.TELAREA = '"+esc(sHRCorpAreaTrim)+"' and ir.TELEPHONE='"+esc(sHRZoneTrim)+"' and ii.customerid <>'"+esc(customerID)+"' ";
				sSql += sSql1 + sUnionAll;
			}
			if (!"".equals(sHRTelePhone)) { // 人事联系人手机
				sSql1 = "select ii.*,'"+esc(sFullName)+"人事联系人手机与'||ii.FULLNAME||getItemName('GetRelationship',TYPE_RELATIVE)||'手机号码一致' as Reason from business_apply ba,ind_relative ir,ind_info ii where ba.customerid = ii.customerid and ba.serialno" +
						"=ir.objectno and ir.MOBILETELEPHONE='"+esc(sHRTelePhone)+"' and ii.customerid <>'"+esc(customerID)+"' ";
				sSql += sSql1 + sUnionAll;
			}
		}
		rs.close();
		// From here each check runs once per call and uses only the main borrower's values read
		// above.
		if (!"".equals(sSpousePhone)) { // 主申请人配偶手机号与申请人配偶手机号相同
			sSql1 = "select ii.*,'"+esc(sFullName)+"的配偶与'||ii.FullName||'配偶手机号码一致' as Reason from IND_INFO ii where ii.CustomerID<>" +
					"'"+esc(customerID)+"' and ii.Spousephone='"+esc(sSpousePhone)+"'";
			sSql += sSql1 + sUnionAll;
		}
		if (!"".equals(sSpouseID)) { // 主申请人配偶身份证号码与申请人配偶身份证号码相同
			sSql1 = "select ii.*,'"+esc(sFullName)+"的配偶与'||ii.FullName||'配偶的身份证号码一致' as Reason from IND_INFO ii where ii.CustomerID<>" +
					"'"+esc(customerID)+"' and ii.SpouseID='"+esc(sSpouseID)+"'";
			sSql += sSql1 + sUnionAll;
		}
		if (!"".equals(sHRZoneTrim) && !"".equals(sHRCorpAreaTrim)) { // 人事联系人固话与申请人单位固话一致
			sSql1 = "select ii.*,'"+esc(sFullName)+"人事联系人固话与'||ii.FULLNAME||'单位固话一致' as Reason from ind_info ii  where ii.CORPAREA = '"+esc(sHRCorpAreaTrim)+"'" + " and ii.WorkTel = '"+esc(sHRZoneTrim)+"' and ii.customerid<>'"+esc(customerID)+"'  ";
			sSql += sSql1 + sUnionAll;
			sSql1 = "select ii.*,'"+esc(sFullName)+"人事联系人固话与'||ii.FULLNAME||'家庭固话一致' as Reason from ind_info ii where ii.CORPFAMILY = '"+esc(sHRCorpAreaTrim)+"' and ii.FAMILYTEL = '"+esc(sHRZoneTrim)+"' and ii.customerid <>'"+esc(customerID)+"' ";
			sSql += sSql1 + sUnionAll;
			// This match excludes the borrower by certificate number instead of customer ID, so
			// another customer record with the same CertID is also left out.
			sSql1 = "select ii.*,'"+esc(sFullName)+"与'||ii.FULLNAME||'人事联系人固话一致' as Reason from ind_info ii where  ii.certid<>'"+esc(sCertID)+"'and ii.HRCORP_AREA = '"+esc(sHRCorpAreaTrim)+"'" + " and ii.HRZone = '"+esc(sHRZoneTrim)+"' ";
			sSql += sSql1 + sUnionAll;
			
			System.out.println("------------------->>"+"sHRZone"+sHRCorp_Area+sHRZone);
		}
		if (!"".equals(sHRTelePhone) && sHRTelePhone != null) { // 人事联系人手机与申请人手机一致
			sSql1 = "select ii.*,'"+esc(sFullName)+"与'||ii.FULLNAME||'人事联系人手机一致' as Reason from ind_info ii where ii.certid<>'"+esc(sCertID)+"' and ii.HRTELEPHONE = '"+esc(sHRTelePhone)+"' ";
			sSql += sSql1 + sUnionAll;
			sSql1 = "select ii.*,'"+esc(sFullName)+"人事联系人手机与'||ii.FULLNAME||'一致' as Reason from ind_info ii where ii.MobileTelephone = '"+esc(sHRTelePhone)+"' and ii.customerid <>'"+esc(customerID)+"'  ";
			sSql += sSql1 + sUnionAll;
			sSql1 = "select ii.*,'"+esc(sFullName)+"人事联系人手机与'||ii.FULLNAME||'配偶手机一致' as Reason from ind_info ii where ii.CustomerID<>'"+esc(customerID)+"' and  ii.SPOUSEPHONE='"+esc(sHRTelePhone)+"' ";
			sSql += sSql1 + sUnionAll; 
			System.out.println("------------------->>"+"sTelePhone"+sHRTelePhone);
		}
		// 关系人房产证与主贷人房产证一致
		if ("1010200".equals(sBusinessType)) {
			ASResultSet rs1 = Sqlca
					.getASResultSet("select HouseCertificate,HouseCertificate2 from business_apply where serialno = '"+ esc(objectNo) + "'");
			String sHouseCertificate = "", sHouseCertificate2 = "";
			if (rs1.next()) {
				sHouseCertificate = DataConvert.toString(rs1
						.getString("HouseCertificate"));
				sHouseCertificate2 = DataConvert.toString(rs1
						.getString("HouseCertificate2"));
			}
			rs1.close();
			// The search excludes every row of the same customer, so another application by this
			// customer is not reported.
			String aSql = "select CustomerId,HouseCertificate,HouseCertificate2 from business_apply where (HouseCertificate = '"+ esc(sHouseCertificate) + "' or HouseCertificate2 = '"+ esc(sHouseCertificate) + "' or HouseCertificate = '"+ esc(sHouseCertificate2) + "' or HouseCertificate2 = '"+ esc(sHouseCertificate2) + "') and CustomerId <> '"+esc(customerID)+"'";
			rs1 = Sqlca.getASResultSet(aSql);
			while (rs1.next()) {
				String aCustomerId = DataConvert.toString(rs1.getString("CustomerId"));
				String aHouseCertificate = DataConvert.toString(rs1.getString("HouseCertificate"));
				String aHouseCertificate2 = DataConvert.toString(rs1.getString("HouseCertificate2"));
				// A matching row adds one subquery for each of its columns that equals either of
				// this application's numbers and is non-empty. For own numbers A and B and another
				// row with HouseCertificate=B and HouseCertificate2=X, only the first branch adds
				// a subquery, naming B.
				if (sHouseCertificate.equals(aHouseCertificate) || sHouseCertificate2.equals(aHouseCertificate)) {
					if (!"".equals(aHouseCertificate)) {
						sSql1 = "select ii.*,'"+esc(sFullName)+"与'||ii.FullName||'房产证号相同,房产证号为'||'"+esc(aHouseCertificate)+"' as Reason from business_apply ba,ind_info ii where ba.CustomerID<>'"+esc(customerID)+"' and ba.customerid = '"+esc(aCustomerId)+"' and ba.customerid = ii.customerid";
						sSql += sSql1 + sUnionAll;
					}
				}
				if (sHouseCertificate.equals(aHouseCertificate2)|| sHouseCertificate2.equals(aHouseCertificate2)) {
					if (!"".equals(aHouseCertificate2)) {
						sSql1 = "select ii.*,'"+esc(sFullName)+"与'||ii.FullName||'房产证号相同,房产证号为'||'"+esc(aHouseCertificate2)+"' as Reason from business_apply ba,ind_info ii where ba.CustomerID<>'"+esc(customerID)+"' and ba.customerid = '"+esc(aCustomerId)+"' and ba.customerid = ii.customerid";
						sSql += sSql1 + sUnionAll;
					}
				}
			}
			rs1.close();
		}
		System.out.println("------------------->>"+sSql);
		// Every fragment ends with " union all ", so cutting at its last index removes only the
		// trailing separator: "A union all B union all " becomes " (A union all B) ".
		if(sSql.length()>0){
			sSql = " ("+sSql.substring(0,sSql.lastIndexOf(sUnionAll))+") ";
		}else{
			// With no fragments the result is a select with where 1=2. It returns no rows but
			// keeps the ind_info columns plus Reason, so the caller can still use it as a
			// subquery.
			sSql = " (select i.*,'' as Reason from ind_info i where 1=2) ";
		}
		return sSql;
	}



	private String getAttentSql(String objectNo, String objectType,
			String customerID, Transaction Sqlca) throws Exception {
		// Builds the attention list subquery in the same way as getAskInfoSql, but every fragment
		// selects from Customer_XiaoXiao with CustomerName in the Reason text. Applicants and
		// relatives are read in two separate passes.
		String tSql = "";
		ASResultSet rs = null;
		ASResultSet arsRelative = null;
		String tUnionAll = " union all ";
		ArrayList<String> tVector = new ArrayList<String>();
		// 主贷人及共同申请人的客户号条件
		String sApplySql = "select distinct ApplicantID as ApplicantID from business_applicant where objecttype='CBCreditApply'  and objectno ='"+esc(objectNo)+"'";
		String sSqlCustomerID = "( customerid='"+esc(customerID)+"' ";
		rs = Sqlca.getASResultSet(sApplySql);
		while(rs.next()){
			sSqlCustomerID+=" or customerid='"+esc(rs.getString("ApplicantID"))+"'";
		}
		rs.close();
		sSqlCustomerID+=")";
		// 申请人信息与关注名单比对
		String sSql = " select FullName,CustomerID,CorpArea||WorkTel as WorkTel,HouseArea||FamilyTel as HomeTel, WorkAdd,WORKCORP as WORKCORP,CERTID,CERTTYPE,FamilyAdd,MobileTelephone,Hrzone  from Ind_Info where 1=1 and " + sSqlCustomerID;
		String sWorkTel="";			//工作电话
		String sHomeTel="";			//家庭电话
		String sWorkAdd="";			//单位地址
		String sFamilyAdd="";			//家庭地址
		String sMobileTelephone="";	//手机号码
		String sCertId="";		//申请人证件
		String sFullName="";		//申请人姓名
		String sWorkCorp="";		//工作单位	
		String sCertType="";		//申请人证件类型
		String sHRZone="";		//人事部电话
		rs = Sqlca.getASResultSet(sSql);
		// Each row's values are used inside the loop, so every customer in the OR list gets its
		// own set of checks.
		while (rs.next()) { // 主贷人【关注名单】-任何一个数据项与名单中的数据一致
			sWorkTel = DataConvert.toString(rs.getString("WorkTel")); // 工作电话
			sHomeTel = DataConvert.toString(rs.getString("HomeTel")); // 家庭电话
			sWorkAdd = DataConvert.toString(rs.getString("WorkAdd")); // 单位地址
			sFamilyAdd = DataConvert.toString(rs.getString("FamilyAdd")); // 家庭地址
			sMobileTelephone = DataConvert.toString(rs.getString("MobileTelephone")); // 手机号码
			DataConvert.toString(rs.getString("CustomerID"));
			sFullName = DataConvert.toString(rs.getString("FullName")); // 客户名称
			sWorkCorp = DataConvert.toString(rs.getString("WORKCORP"));
			sCertType = DataConvert.toString(rs.getString("CertType"));//申请人证件类型
			sCertId = DataConvert.toString(rs.getString("CertID"));		//申请人证件号码
			sHRZone = DataConvert.toString(rs.getString("Hrzone"));			//人力资源部联系电话
			String tSql1 = "";
			// Both type and number are required. Upper on both sides makes the number comparison
			// case-insensitive, and the second OR branch also requires at least 8 characters and
			// the same customer name.
			if (sCertId.length() > 0 && sCertType.length()>0) { //客户证件号码
				tSql1 = "select i.*,'"+esc(sFullName)+"与'||CustomerName||'证件类型证件号码相同' as Reason from Customer_XiaoXiao i where (CertType='"+esc(sCertType)+"' AND Upper(CertID)='"+esc(sCertId.toUpperCase())+"') OR (CertType='"+esc(sCertType)+"' AND LENGTH('"+esc(sCertId.toUpperCase())+"')>=8 AND Upper(CertID)=substr('"+esc(sCertId.toUpperCase())+"',(length('"+esc(sCertId.toUpperCase())+"')-length('"+esc(sCertId.toUpperCase())+"')+1),length('"+esc(sCertId.toUpperCase())+"')) and customername='"+esc(sFullName)+"' ) ";
				tSql += tSql1 + tUnionAll;
			}
			// Thresholds here differ from getAskInfoSql: mobile and phones need more than 6
			// characters and addresses more than 4, while company name and HR phone need only be
			// non-empty.
			if (sMobileTelephone.length() > 6) { //客户手机号码
				tSql1 = "select i.*,'"+esc(sFullName)+"与'||CustomerName||'的手机号码相同' as Reason from Customer_XiaoXiao i where MobilePhone = '"+esc(sMobileTelephone)+"' ";
				tSql += tSql1 + tUnionAll;
			}
			// WORKCORP, the whole company name, must equal the list's company name exactly.
			if (sWorkCorp.length() > 0) { //客户工作单位名称
				tSql1 = "select i.*,'"+esc(sFullName)+"的单位名称与'||CustomerName||'的工作单位名称相同' as Reason from Customer_XiaoXiao i where WorkCorpName='"+esc(sWorkCorp)+"' ";
				tSql += tSql1 + tUnionAll;
			}
			if (sWorkTel.length() > 6) {//客户的工作电话
				tSql1 = "select i.*,'"+esc(sFullName)+"与'||CustomerName||'的工作单位电话相同' as Reason from Customer_XiaoXiao i where (REPLACE(WorkTelAreaCode||WorkTelNo,'-','')) = '"+esc(sWorkTel)+"' ";
				tSql += tSql1 + tUnionAll;
				tSql1 = "select i.*,'"+esc(sFullName)+"的工作单位电话与'||CustomerName||'的家庭电话相同' as Reason from Customer_XiaoXiao i where (REPLACE(HomeAreaCode||HomeTelNo,'-',''))= '" + esc(sWorkTel) + "'";
				tSql += tSql1 + tUnionAll;
			}
			if (sHomeTel.length() > 6) {
				tSql1 = "select i.*,'"+esc(sFullName)+"与'||CustomerName||'的家庭电话相同' as Reason from Customer_XiaoXiao i where (REPLACE(HomeAreaCode||HomeTelNo,'-',''))='"+esc(sHomeTel)+"' ";
				tSql += tSql1 + tUnionAll;
				tSql1 = "select i.*,'"+esc(sFullName)+"的家庭电话与'||CustomerName||'的工作单位电话相同' as Reason from Customer_XiaoXiao i where (REPLACE(WorkTelAreaCode||WorkTelNo,'-','')) = '"+esc(sHomeTel)+"' ";
				tSql += tSql1 + tUnionAll;
			}
			if (sWorkAdd.length() > 4) {
				tSql1 = "select i.*,'"+esc(sFullName)+"与'||CustomerName||'的工作单位地址相同' as Reason from Customer_XiaoXiao i where WorkCorpAdd = '"+esc(sWorkAdd)+"' ";
				tSql += tSql1 + tUnionAll;
				tSql1 = "select i.*,'"+esc(sFullName)+"的工作单位地址与'||CustomerName||'的家庭地址相同' as Reason from Customer_XiaoXiao i where HomeAdd = '"+esc(sWorkAdd)+"' ";
				tSql += tSql1 + tUnionAll;
			}
			if (sFamilyAdd.length() > 4) {
				tSql1 = "select i.*,'"+esc(sFullName)+"与'||CustomerName||'的家庭地址相同' as Reason from Customer_XiaoXiao i where HomeAdd = '"+esc(sFamilyAdd)+"' ";
				tSql += tSql1 + tUnionAll;
				tSql1 = "select i.*,'"+esc(sFullName)+"的家庭地址与'||CustomerName||'的工作单位地址相同' as Reason from Customer_XiaoXiao i where WorkCorpAdd = '"+esc(sFamilyAdd)+"' ";
				tSql += tSql1 + tUnionAll;
			}
			if (sHRZone.length()>0) { //人事部联系电话
				// Dashes are removed from the HR phone before it is compared with the list's work
				// phone, home phone and mobile number. The last fragment and its separator are
				// appended in two steps, with the same result as the other blocks.
				sHRZone = sHRZone.replace("-", "");
				tSql1 = "select i.*,'"+esc(sFullName)+"的人事部电话与'||CustomerName||'的工作单位电话相同' as Reason from Customer_XiaoXiao i where (REPLACE(WorkTelAreaCode||WorkTelNo,'-',''))= '"+esc(sHRZone)+"'";
				tSql += tSql1 + tUnionAll;
				tSql1 = "select i.*,'"+esc(sFullName)+"的人事部电话与'||CustomerName||'的家庭电话相同' as Reason from Customer_XiaoXiao i where (REPLACE(HomeAreaCode||HomeTelNo,'-',''))= '"+esc(sHRZone)+"'";
				tSql += tSql1 + tUnionAll;
				tSql += "select i.*,'"+esc(sFullName)+"的人事部电话与'||CustomerName||'的手机号码相同' as Reason from Customer_XiaoXiao i where MobilePhone = '"+esc(sHRZone)+"' ";
				tSql += tUnionAll;
			}
		}
		rs.close();
		// Relative phones are built as TELAREA||TELEPHONE. Only types "01" and "02" produce
		// checks, and any non-empty phone or mobile counts, with no length threshold.
		arsRelative = Sqlca.getASResultSet("select TELAREA||TELEPHONE as FamilyTel,MOBILETELEPHONE as FamilyMobilePhone," +
				"TYPE_RELATIVE  from ind_relative where ObjectNo='"+esc(objectNo)+"'");
		while (arsRelative.next()) {
			String tSql1 = "";
			String sRelationShip = DataConvert.toString(arsRelative	.getString("TYPE_RELATIVE")); // 关系人关系
			String sFamilyTel = DataConvert.toString(arsRelative.getString("FamilyTel")); // 家庭电话
			String sFamilyMobileTelephone = DataConvert.toString(arsRelative.getString("FamilyMobilePhone")); // 手机号码
			if ("01".equals(sRelationShip)) { // 亲属联系人【关注名单】-任何一个数据项与名单中的数据一致
				if (sFamilyTel.length() > 0) {
					String tSql2 = "select i.*,'这笔业务的亲属联系人电话与'||CustomerName||'的工作单位电话相同' as Reason from Customer_XiaoXiao i where (REPLACE(WorkTelAreaCode||WorkTelNo,'-',''))= '"+esc(sFamilyTel)+"'";
					tSql += tSql2 + tUnionAll; 
					tSql2 = "select i.*,'这笔业务的亲属联系人电话与'||CustomerName||'的家庭电话相同' as Reason from Customer_XiaoXiao i where (REPLACE(HomeAreaCode||HomeTelNo,'-',''))= '"+esc(sFamilyTel)+"'";
					tSql += tSql2 + tUnionAll; 
				}
				if (sFamilyMobileTelephone.length() > 0) {
					tSql1 = "select i.*,'这笔业务的亲属联系人手机号码与'||CustomerName||'的手机号码相同' as Reason from Customer_XiaoXiao i where MobilePhone = '"+esc(sFamilyMobileTelephone)+"' ";
					tSql += tSql1 + tUnionAll;
				}
			}
			if ("02".equals(sRelationShip)) { // 非亲属联系人【关注名单】-任何一个数据项与名单中的数据一致
				if (sFamilyTel.length() > 0) {
					tSql1 = "select i.*,'这笔业务的非亲属联系人电话与'||CustomerName||'的工作单位电话相同' as Reason from Customer_XiaoXiao i where (REPLACE(WorkTelAreaCode||WorkTelNo,'-',''))= '"+esc(sFamilyTel)+"'";
					tSql += tSql1 + tUnionAll;
					tSql1 = "select i.*,'这笔业务的非亲属联系人电话与'||CustomerName||'的家庭电话相同' as Reason from Customer_XiaoXiao i where (REPLACE(HomeAreaCode||HomeTelNo,'-',''))= '"+esc(sFamilyTel)+"'";
					tSql += tSql1 + tUnionAll; 
				}
				if (sFamilyMobileTelephone.length() > 0) {
					tSql1 = "select i.*,'这笔业务的非亲属联系人手机号码与'||CustomerName||'的手机号码相同' as Reason from Customer_XiaoXiao i where MobilePhone = '"+esc(sFamilyMobileTelephone)+"' ";
					tSql += tSql1 + tUnionAll;
				}
			}
		}
		arsRelative.close();
		// Uses the same trimming and empty fallback as getAskInfoSql, with the empty query shaped
		// like Customer_XiaoXiao plus Reason.
		if(tSql.length()>0){
			tSql = " ("+tSql.substring(0,tSql.lastIndexOf(tUnionAll))+") ";
		}else{
			tSql = " (select i.*,'' as Reason from Customer_XiaoXiao i where 1=2) ";
		}
		return tSql;
	}

	/**
	 * 单引号转义，用于拼入SQL字符串常量
	 */
	private static String esc(String value) {
		// Doubles every single quote so the value stays inside the quoted SQL literal: O'Neil
		// becomes O''Neil. A null argument is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
}
