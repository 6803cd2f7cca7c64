/*
 * Finds individual customers who are applicants of type '030' on a 'CBContractApply' application
 * that a loan_change row points at. It returns one of their contact fields as a '/'-joined string
 * picked by the Flag attribute. run binds ChangeSerialNo into one query that links loan_change
 * (change type '350', status '2', object type 'BusinessApplicant') to Business_Applicant by
 * SerialNo, then on to IND_INFO by CustomerID. It fills six lists, one per column, and passes each
 * through FileList.removeOvers. The flag then chooses which list is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectChangeInfo extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String serialNo2 = (String)getAttribute("ChangeSerialNo");
		String flag = (String)getAttribute("Flag");
		if(serialNo2 == null) serialNo2 = "";
		ResultSet rs4=null;
		
		if(flag == null) flag = "";
		String contact_name = "";
		String contact_name1 = "";
		String contact_name2 = "";
		String FamilyAdd = "";
		String FamilyAdd1 = "";
		String FamilyAdd2 = "";
		String CertType = "";
		String CertType1 = "";
		String CertType2 = "";
		String CertID = "";
		String CertID1 = "";
		String CertID2 = "";
		String WorkTel = "";
		String WorkTel1 = "";
		String WorkTel2 = "";
		String MobileTelephone = "";
		StringBuffer sb4 = new StringBuffer();
		// CertType is swapped in SQL for what getItemName('CertType', ...) returns, so that list
		// holds the function's result rather than the stored code.
		sb4.append(" select FullName,FamilyAdd,getItemName('CertType',CertType)as CertType,CertID,WorkTel,MobileTelephone")
		   .append(" from IND_INFO  CI")
		   .append(" where exists (select 1 from Business_Applicant")
		   .append(" BA where BA.ObjectType = 'CBContractApply' ")
		   .append(" and BA.applicantType = '030' and BA.ApplicantID = CI.CustomerID ")
		   .append(" and  Exists ")
		   .append("( select 1  from loan_change LC where  LC.Relativeserialno = ?")
		   .append(" and LC.Changetype = '350' ")
		   .append("and Status = '2' and ObjectType = 'BusinessApplicant'")
		   .append(" and LC.ObjectNo = BA.SerialNo))");
		PreparedStatement ps4 = Sqlca.conn.prepareStatement(sb4.toString());
		ps4.setString(1, serialNo2);
		rs4 = ps4.executeQuery();
		while (rs4.next()) {
			String fullname = rs4.getString("FullName");
			String yifamilyadd = rs4.getString("FamilyAdd");
			String yicerttype = rs4.getString("CertType");
			String yicertid = rs4.getString("CertID");
			String yieworkhome = rs4.getString("WorkTel");
			String miletel = rs4.getString("MobileTelephone");
			if(fullname == null) fullname = "";
			if(yifamilyadd == null) yifamilyadd = "";
			if(yicerttype == null) yicerttype = "";
			if(yicertid == null) yicertid = "";
			if(yieworkhome == null) yieworkhome = "";
			if(miletel == null) miletel = "";
			// Each column is appended on its own, with a trailing '/', only when non-empty, so a
			// customer with no work phone shortens only the WorkTel list and the lists need not
			// align by position.
			if(!"".equals(fullname)) contact_name1 =contact_name1+fullname+"/";
			if(!"".equals(yifamilyadd)) FamilyAdd1 = FamilyAdd1+yifamilyadd+"/";
			if(!"".equals(yicerttype)) CertType1 = CertType1+yicerttype+"/";
			if(!"".equals(yicertid)) CertID1 = CertID1+yicertid+"/";
			if(!"".equals(yieworkhome)) WorkTel1 = WorkTel1+yieworkhome+"/";
			// MobileTelephone has no separate accumulator: it gathers raw values here and is then
			// overwritten by its own removeOvers result below.
			if(!"".equals(miletel)) MobileTelephone = MobileTelephone+miletel+"/";
		}
		rs4.getStatement().close();
		contact_name = FileList.removeOvers(contact_name1,"/");			//修变人
		FamilyAdd2 = FileList.removeOvers(FamilyAdd1,"/");				// 家庭住址（有关于修变人的信息）
		CertType2 = FileList.removeOvers(CertType1,"/");				//修变人证件类型
		CertID2 = FileList.removeOvers(CertID1,"/");					//修变人证件号码
		WorkTel2 = FileList.removeOvers(WorkTel1,"/");					//工作单位电话
		MobileTelephone = FileList.removeOvers(MobileTelephone,"/");	//手机
	
		// ApplicantName, FamilyAdd, ApplicantCertType, ApplicantCertID, WorkTel and
		// MobileTelephone each return their list when non-empty and seventeen spaces when empty;
		// any other flag also returns seventeen spaces.
		if("ApplicantName".equals(flag) && contact_name.length() > 0){
			return contact_name;
		}else if("ApplicantName".equals(flag) && contact_name.length() == 0){
			return "                 ";
		}
		if("FamilyAdd".equals(flag) && FamilyAdd2.length() >0){
			return FamilyAdd2;
		}else if("FamilyAdd".equals(flag) && FamilyAdd2.length() == 0){
			return "                 ";
		}
		if("ApplicantCertType".equals(flag) && CertType2.length() >0){
			return CertType2;
		}else if("ApplicantCertType".equals(flag) && CertType2.length() == 0){
			return "                 ";
		}
		if("ApplicantCertID".equals(flag) && CertID2.length() >0){
			return CertID2;
		}else if("ApplicantCertID".equals(flag) && CertID2.length() == 0){
			return "                 ";
		}
		if("WorkTel".equals(flag) && WorkTel2.length() >0){
			return WorkTel2;
		}else if("WorkTel".equals(flag) && WorkTel2.length() == 0){
			return "                 ";
		}
		if("MobileTelephone".equals(flag) && MobileTelephone.length() >0){
			return MobileTelephone;
		}else if("MobileTelephone".equals(flag) && MobileTelephone.length() == 0){
			return "                 ";
		}else return "                 ";
		
	}

}
