/*
 * Runs the pre-credit score for one application and reports the outcome as a string. It reads the
 * applicant row from AheadWill_Info by the ObjectNo attribute, maps its columns into a score map,
 * and calls sendToScore with STAGE "0", so no card_count_info row is written. When the reply code
 * is SUC000, it records the consultation in ScoreCard_Consule and stamps the pre-score columns on
 * the application row. The result is "S@" plus the reply message, or "F@" plus a reason. The
 * connection is committed on every path.
 */
package com.velvora.app.Score;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONVAL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import org.json.JSONObject;

public class PreCreditTaskScoreInfo extends Bizlet {

	@Override
	public Object run(Transaction sqlca) throws Exception {
		// The three attributes are cast to String, so a non-String attribute value would throw
		// outside the try block.
		String objectNo = DataConvert.toString((String) this
				.getAttribute("ObjectNo"));// 流水号
		String inputUserID = DataConvert.toString((String) this
				.getAttribute("UserID"));//客户经理
		String orgID = DataConvert.toString((String) this
				.getAttribute("OrgID"));//当前用户所属机构
		String CIIScorelevel = "";
		String SerialNo = "";
		String CustomerName = "";
		String CertID = "";
		String CustomerType  = "";
		String Sex = "";
		String Marriage = "";
		String EduExperience = "";
		String MonthIncome = "";
		String CustomerLocation = "";
		String FamilyStatus = "";
		String ChildFlag = "";
		String Owningcar = "";
		String LocalHouseFlag = "";
		String FirstTel = "";
		String FirstEmail = "";
		String WorkNature = "";
		String HeadShip = "";
		String PosionLevel = "";
		String Department = "";
		String WorkBeginDate = "";
		String IndustryAge = "";
		String BusinessSum = "";
		String LoanTerm = "";
		String BusinessType = "";
		String FamilyTel = "";
		String IsCertTelephone = "";
		String OperateOrgID= "";
		String SaleTeamID = "";
		String sReturn = "";
		JSONObject response = null;
		JSONObject response1 = null;
		
		try {
			PreparedStatement qs = sqlca.conn.prepareStatement(" select SerialNo,CustomerName,CertType,"
					+ "CertID,EmployeeType,Sex,Marriage,EduExperience,MonthIncome,"
					+ "CustomerLocation,FamilyStatus,ChildFlag,Owningcar,"
					+ "LocalHouseFlag,FirstTel,FirstEmail,WorkNature,HeadShip,"
					+ "PosionLevel,Department,WorkBeginDate,IndustryAge,"
					+ "BusinessSum,LoanTerm,"
					+ "BusinessType,getBusinessName(BusinessType) as BusinessTypeName,"
					+ "FamilyTel,IsCertTelephone,OperateOrgID,SaleTeamID from AheadWill_Info "
					+ "where SerialNo=? ");
			qs.setString(1, objectNo);
			ResultSet rs = qs.executeQuery();
			// If no row matches, every field stays "" and scoring still goes ahead with empty
			// values.
			if(rs.next()){
				SerialNo  = DataConvert.toString(rs.getString("SerialNo"));
				CustomerName  = DataConvert.toString(rs.getString("CustomerName"));
				DataConvert.toString(rs.getString("CertType"));
				CertID  = DataConvert.toString(rs.getString("CertID"));
				CustomerType  = DataConvert.toString(rs.getString("EmployeeType"));
				Sex = DataConvert.toString(rs.getString("Sex"));
				Marriage  = DataConvert.toString(rs.getString("Marriage"));
				EduExperience  = DataConvert.toString(rs.getString("EduExperience"));
				MonthIncome  = DataConvert.toString(rs.getString("MonthIncome"));
				CustomerLocation  = DataConvert.toString(rs.getString("CustomerLocation"));
				FamilyStatus = DataConvert.toString(rs.getString("FamilyStatus"));
				ChildFlag  = DataConvert.toString(rs.getString("ChildFlag"));
				Owningcar  = DataConvert.toString(rs.getString("Owningcar"));
				LocalHouseFlag  = DataConvert.toString(rs.getString("LocalHouseFlag"));
				FirstTel = DataConvert.toString(rs.getString("FirstTel"));
				FirstEmail = DataConvert.toString(rs.getString("FirstEmail"));
				WorkNature = DataConvert.toString(rs.getString("WorkNature"));
				HeadShip = DataConvert.toString(rs.getString("HeadShip"));
				PosionLevel = DataConvert.toString(rs.getString("PosionLevel"));
				Department = DataConvert.toString(rs.getString("Department"));
				WorkBeginDate = DataConvert.toString(rs.getString("WorkBeginDate"));
				IndustryAge = DataConvert.toString(rs.getString("IndustryAge"));
				BusinessSum  = DataConvert.toString(rs.getString("BusinessSum"));
				LoanTerm  = DataConvert.toString(rs.getString("LoanTerm"));
				BusinessType = DataConvert.toString(rs.getString("BusinessType"));
				FamilyTel  = DataConvert.toString(rs.getString("FamilyTel"));
				IsCertTelephone = DataConvert.toString(rs.getString("IsCertTelephone"));
				OperateOrgID	 = DataConvert.toString(rs.getString("OperateOrgID"));
				SaleTeamID    = DataConvert.toString(rs.getString("SaleTeamID"));
			}
			rs.close();
			qs.close();
			HashMap<String,String> input = new HashMap<String,String>();
			HashMap<String,String> score = new HashMap<String,String>();
			input.put("CHANNEL", "DSPM");
			input.put("CERTID", CertID);
			System.out.println("开始计算评分");
			score.put("CHANNEL", "DSPM");
			score.put("CUSTOMERNAME", CustomerName);
			score.put("APPLYID", SerialNo);
			score.put("CERTID", CertID);
			score.put("PRODUCTID", BusinessType);
			score.put("SEX",Sex);
			// Education codes are remapped before sending: "10" becomes "12", "50" becomes "70",
			// and any other code passes through unchanged.
			if("10".equals(EduExperience))
			{
				EduExperience = "12";
			}else if("50".equals(EduExperience)){
				EduExperience = "70";
			}
			// The key spelling EDUEXERIENCE must match what sendToScore.execute reads; a different
			// key would reach the service as an empty value.
			score.put("EDUEXERIENCE",EduExperience);
			score.put("MARRIAGE", Marriage);
			score.put("CUSTOMERLOCATION", CustomerLocation);
			score.put("CHILDFLAG", ChildFlag);
			score.put("LOCALHOUSEFLAG", LocalHouseFlag);
			score.put("FAMILYSTATUS", FamilyStatus);
			score.put("FAMILYTEL", FamilyTel);
			score.put("ISCERTTELEPHONE", IsCertTelephone);
			score.put("CUSTOMERTYPE", CustomerType);
			score.put("ISHAVECAR", Owningcar);
			score.put("MONTHINCOME", MonthIncome);
			score.put("FIRSTTEL", FirstTel);
			score.put("FIRSTEMAIL", FirstEmail);
			// The employer field WORKCORP is filled from the Department column.
			score.put("WORKCORP", Department);
			score.put("WORKNATURE", WorkNature);
			score.put("WORKBEGINDATE", WorkBeginDate);
			score.put("INDUSTRYAGE", IndustryAge);
			score.put("HEADSHIP", HeadShip);
			score.put("POSIONLEVEL", PosionLevel);
			score.put("BUSINESSSUM",BusinessSum);
			score.put("LOANTERM", LoanTerm);
			score.put("ORGID",OperateOrgID);
			score.put("INPUTUSERID",inputUserID);
			// STAGE "0" tells sendToScore not to write a card_count_info row.
			score.put("STAGE", "0");
			score.put("CHANNELCODE", SaleTeamID);
			sendToScore sc = new sendToScore();
			response1 = sc.execute(score, sqlca);
			if(JSONVAL.getString("RETCODE", response1)!=null&&"SUC000".equals(JSONVAL.getString("RETCODE", response1)))
			{
				//评分成功
				String sSerialNo = DBFunction.getSerialNo("ScoreCard_Consule", "SerialNo", sqlca);
				// CertType is fixed to 'Ind01' in the SQL, so the ten placeholders map to
				// parameters 1 to 10 in order.
				String insertSql = "insert into ScoreCard_Consule"
						+ "(SerialNo,"
						+ "CustomerName,"
						+ "CertType,"
						+ "CertID,"
						+ "ConsuleTime,"
						+ "ConsuleOrg,"
						+ "ConsuleUser,"
						+ "CustomerType,"
						+ "SCORELEVEL,"
						+ "ApplySerialNo,"
						+ "IsOk)"
						+ "values("
						+ "?,?,'Ind01',?,?,?,?,?,?,?,?)";
				PreparedStatement ps = sqlca.conn.prepareStatement(insertSql);
				ps.setString(1, sSerialNo);
				ps.setString(2, CustomerName);
				ps.setString(3, CertID);
				ps.setString(4, JSONVAL.getString("CALCULATETIME", response1));
				ps.setString(5, orgID);
				ps.setString(6, inputUserID);
				ps.setString(7, CustomerType);
				ps.setString(8, JSONVAL.getString("SCORELEVEL", response1));
				ps.setString(9, SerialNo);
				ps.setString(10, JSONVAL.getString("ISOK", response1));
				ps.execute();
				ps.close();
					// Only the exact text "true" counts as a pass; "false", "TRUE" or an empty
					// ISOK all give the F@ message.
					if(JSONVAL.getString("ISOK", response1)!=null&&"true".equals(JSONVAL.getString("ISOK", response1)))
					{
						sReturn = "S@"+JSONVAL.getString("RETMSG", response1);
					}else
					{
						sReturn = "F@"+"前置评分未通过!";
					}
					//把评分信息更新到AheadWill_Info里面
					String sSql = " update AheadWill_Info awi set awi.PreScoreUserID = ?,"
								+ "awi.PreScoreOrgID = ?,"
								+ "awi.PreScoreFlag = '1',"
								+ "awi.PreScoreDate=?,"
								+ "awi.PreScoreIsOK=? ,"
								+ "awi.scorelevel=? "
								+ "where serialno = ?";
					PreparedStatement ups = sqlca.conn.prepareStatement(sSql);
					ups.setString(1, inputUserID);
					ups.setString(2, orgID);
					ups.setString(3, StringFunction.getTodayNow());
					ups.setString(4, JSONVAL.getString("ISOK", response1));
					ups.setString(5, JSONVAL.getString("SCORELEVEL", response1));
					ups.setString(6, objectNo);
					ups.execute();
					ups.close();
			}else{
				//评分失败
				sReturn = "F@"+JSONVAL.getString("RETMSG", response1) ;
			}

		} catch (Exception e) {
			// Any exception, including a SQL error after the consult insert, is turned into "F@"
			// plus its message; a null message gives "F@null".
			sReturn = "F@"+e.getMessage();
		}
		// This commit runs on both paths, so an insert made before a later failure is still
		// committed.
		sqlca.conn.commit();
		System.out.println("----sReturn---"+sReturn);
		return sReturn;
	}
}
