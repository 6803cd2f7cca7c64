/*
 * Runs a pre-credit score for one application stored in AheadWill_Info and reports the outcome as
 * a prefixed string. The run method loads the applicant's fields using the ObjectNo attribute and
 * first calls sendScoreRecord with the certificate number. Only when that call returns SUC000 does
 * it build the full parameter map for sendToScore. A successful score call inserts a
 * ScoreCard_Consule row, and when the service's ISOK is "true" the application row is also stamped
 * with the scoring user, organisation and time. Results start with "S@" or "F@" followed by a
 * message, and all statements run on the passed Transaction's connection, which is committed
 * before returning.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.instance.sendScoreRecord;
import com.velvora.impl.szpab.interfaces.instance.sendToScore;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.json.JSONObject;

public class PreCreditTaskScoreInfo extends com.velvora.biz.bizlet.Bizlet{

	/**
	 * Prepares sSql and binds each param in order to positions 1..n with setObject, then runs it
	 * as an update. The statement is closed in finally even when binding or execution throws, and
	 * the SQLException passes on to the caller.
	 */
	private static void executeUpdate(Transaction Sqlca, String sSql, Object... params) throws SQLException{
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try{
			for(int i=0;i<params.length;i++){
				ps.setObject(i+1, params[i]);
			}
			ps.executeUpdate();
		}finally{
			ps.close();
		}
	}

	/**
	 * Returns "S@" plus the score service's RETMSG when scoring passes, and "F@前置评分未通过!" when the
	 * service answers but ISOK is not "true". Otherwise it returns "F@" plus RETMSG or the
	 * exception message. Exceptions raised inside the try block become an F@ result instead of
	 * propagating.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception{

		
		// ObjectNo keys the AheadWill_Info row. UserID and OrgID identify who triggers the scoring
		// and are what get written to the result tables, unlike the OperateOrgID and SaleTeamID
		// read from the row.
		String  sSerialNo		= DataConvert.toString((String)this.getAttribute("ObjectNo"));	//事业部业务流水号
		String  sUserID 		= DataConvert.toString((String)this.getAttribute("UserID"));//评分录入者
		String  sOrgID 			= DataConvert.toString((String)this.getAttribute("OrgID"));//评分录入者所属机构
		// These start empty so that, if no AheadWill_Info row matches, the service calls below
		// still receive empty strings rather than null.
		String  sBusinessSerialNo	= "";
		String  sApplySerialNo 	= "";
		String  sCustomerName 	= "";
		String  sCertID   	= "";//证件号
		String  sCustomerType 	= "";
		String  sSex			= "";
		String  sMarriage		= "";
		String  sEduExperience	= "";
		String  sMonthIncome	= "";
		String  sCustomerLocation	= "";
		String  sFamilyStatus	= "";
		String  sChildFlag		= "";
		String  sHasCar			= "";
		String  sLocalHouseFlag	= "";
		String  sTel			= "";
		String  sEmail			= "";
		String  sCompName		= "";
		String  sWorkNature		= "";
		String  sWorkBeginDate	= "";
		String  sIndustryAge	= "";
		String  sHeadShip		= "";
		String  sPosionLevel	= "";
		String  sBusinessSum	= "";
		String  sLoanTerm		= "";
		String  sBusinessType		= "";
		String  sFamilyTel		= "";
		String  sIsCertTelephone= "";
		String  sOrgID1			= "";
		String  sUserID1		= "";
		String  sState			= "";
		String  sJson	= "";
		String  sReturn	= "";
		String  sPreScoreResult	= "";
		ResultSet 	rs 	= null;// 查询结果集
		PreparedStatement 	ps 	= null;
		try{
			//补充字段内容
			String sSQL=" select SerialNo,CustomerName,CertType,CertID,EmployeeType,Sex,Marriage,EduExperience,MonthIncome,CustomerLocation,FamilyStatus,"
					+ "ChildFlag,Owningcar,LocalHouseFlag,FirstTel,FirstEmail,WorkNature,HeadShip,PosionLevel,"
					+ "Department,WorkBeginDate,IndustryAge,BusinessSum,LoanTerm,BusinessType,getBusinessName(BusinessType) as BusinessTypeName,"
					+ "FamilyTel,IsCertTelephone,OperateOrgID,SaleTeamID "
					+ "from AheadWill_Info where SerialNo=? ";
			ps = Sqlca.conn.prepareStatement(sSQL);
			ps.setString(1, sSerialNo);
			rs = ps.executeQuery();
			// Only the first matching row is read. With no match, every field keeps its empty
			// default and scoring still proceeds with an empty CERTID.
			if(rs.next()){
				sBusinessSerialNo = DataConvert.toString(rs.getString("SerialNo"));//sBusinessSerialNo 业务流水号
				sCustomerName = DataConvert.toString(rs.getString("CustomerName"));//客户名称
				DataConvert.toString(rs.getString("CertType"));//证件类型
				sCertID = DataConvert.toString(rs.getString("CertID"));//证件号
				sCustomerType = DataConvert.toString(rs.getString("EmployeeType"));//我行代发工资客户
				sSex = DataConvert.toString(rs.getString("Sex"));//性别
				sMarriage = DataConvert.toString(rs.getString("Marriage"));//婚姻状况
				sEduExperience = DataConvert.toString(rs.getString("EduExperience"));//教育经历
				sMonthIncome = DataConvert.toString(rs.getString("MonthIncome"));//月收入
				sCustomerLocation = DataConvert.toString(rs.getString("CustomerLocation"));//所在城市
				sFamilyStatus = DataConvert.toString(rs.getString("FamilyStatus"));//家居状况
				sChildFlag = DataConvert.toString(rs.getString("ChildFlag"));//是否有子女
				sHasCar = DataConvert.toString(rs.getString("Owningcar"));//名下是否有车
				sLocalHouseFlag = DataConvert.toString(rs.getString("LocalHouseFlag"));//是否我行房贷客户
				sTel = DataConvert.toString(rs.getString("FirstTel"));//住宅电话
				sEmail = DataConvert.toString(rs.getString("FirstEmail"));//电子邮件
				sWorkNature = DataConvert.toString(rs.getString("WorkNature"));//单位性质
				sHeadShip = DataConvert.toString(rs.getString("HeadShip"));//职务
				sPosionLevel = DataConvert.toString(rs.getString("PosionLevel"));//岗位级别
				sCompName = DataConvert.toString(rs.getString("Department"));//单位名称
				sWorkBeginDate = DataConvert.toString(rs.getString("WorkBeginDate"));//入职时间
				sIndustryAge = DataConvert.toString(rs.getString("IndustryAge"));//本行业工作年限
				sBusinessSum = DataConvert.toString(rs.getString("BusinessSum"));//申请金额
				sLoanTerm = DataConvert.toString(rs.getString("LoanTerm"));//贷款期限
				sBusinessType = DataConvert.toString(rs.getString("BusinessType"));//产品名称 
				sFamilyTel = DataConvert.toString(rs.getString("FamilyTel"));//家庭电话
				sIsCertTelephone = DataConvert.toString(rs.getString("IsCertTelephone"));//家庭电话是否经过核验
				sOrgID1 = DataConvert.toString(rs.getString("OperateOrgID"));//营业机构
				sUserID1 = DataConvert.toString(rs.getString("SaleTeamID"));//营销团队
			}
			// The cursor and statement are released here, before the remote service calls begin.
			rs.close();
			ps.close();
				HashMap scoreRecordParamMap = new HashMap();
				HashMap paramMap = new HashMap();
				// The first call checks the score record for this certificate number over channel
				// DSPM. Its RETCODE must be SUC000 before the detailed request is sent; otherwise
				// its RETMSG becomes the F@ result.
				scoreRecordParamMap.put("CHANNEL", "DSPM");
				scoreRecordParamMap.put("CERTID",sCertID);
				JSONObject jsonObject =new sendScoreRecord().execute(scoreRecordParamMap,Sqlca);
				if(JSONVAL.getString("RETCODE", jsonObject)!=null&&"SUC000".equals(JSONVAL.getString("RETCODE", jsonObject))){					
					System.out.println("开始计算评分");			
						//查询条件
						paramMap.put("CHANNEL", "DSPM");						
						paramMap.put("CUSTOMERNAME",sCustomerName);//姓名
						paramMap.put("APPLYID", sBusinessSerialNo);//申请号
						paramMap.put("CERTID",sCertID);//证件号码
						paramMap.put("PRODUCTID",sBusinessType);//产品号
						paramMap.put("SEX",sSex);//性别
						// Education codes 10 and 50 are rewritten to 12 and 70 before sending, and
						// every other code goes through unchanged. For example, 10 becomes 12
						// while 30 stays 30.
						if("10".equals(sEduExperience)){
							sEduExperience = "12";
						}else if("50".equals(sEduExperience)){
							sEduExperience = "70";
						}
						paramMap.put("EDUEXERIENCE",sEduExperience);//教育经历
						paramMap.put("MARRIAGE",sMarriage);//婚姻状况
						paramMap.put("CUSTOMERLOCATION",sCustomerLocation);//所在城市
						paramMap.put("CHILDFLAG",sChildFlag);//是否有子女
						paramMap.put("LOCALHOUSEFLAG",sLocalHouseFlag);//是否我行房贷客户
						paramMap.put("FAMILYSTATUS",sFamilyStatus);//家庭状况
						paramMap.put("FAMILYTEL",sFamilyTel);//住宅电话
						paramMap.put("ISCERTTELEPHONE",sIsCertTelephone);//住宅电话是否经过核验
						paramMap.put("CUSTOMERTYPE",sCustomerType);//代发工资客户
						paramMap.put("ISHAVECAR",sHasCar);//名下是否有车
						paramMap.put("MONTHINCOME",sMonthIncome);//月收入
						paramMap.put("FIRSTTEL",sTel);//住宅电话
						paramMap.put("FIRSTEMAIL",sEmail);//电子邮件
						paramMap.put("WORKCORP",sCompName);//单位名称
						paramMap.put("WORKNATURE",sWorkNature);//单位性质
						paramMap.put("WORKBEGINDATE",sWorkBeginDate);//入职时间
						paramMap.put("INDUSTRYAGE",sIndustryAge);//本行业工作年限
						paramMap.put("HEADSHIP",sHeadShip);//职务
						paramMap.put("POSIONLEVEL",sPosionLevel);//岗位级别
						paramMap.put("BUSINESSSUM",sBusinessSum);//申请金额
						paramMap.put("LOANTERM",sLoanTerm);//贷款期限
						paramMap.put("ORGID",sOrgID1);//营业机构
						// INPUTUSERID is the caller's UserID attribute, while ORGID is the
						// application's OperateOrgID taken from the row.
						paramMap.put("INPUTUSERID",sUserID);//发起人
						paramMap.put("STAGE","0");//阶段
						// 补充营销团队字段
						paramMap.put("CHANNELCODE",sUserID1);//渠道号
						
						// The response replaces jsonObject, so RETCODE, RETMSG, CALCULATETIME,
						// SCORELEVEL and ISOK below all come from the scoring call, not from the
						// record check.
						jsonObject =new sendToScore().execute(paramMap,Sqlca);
						if(JSONVAL.getString("RETCODE", jsonObject)!=null&&"SUC000".equals(JSONVAL.getString("RETCODE", jsonObject))){
							// A new ScoreCard_Consule key is drawn from the table's SerialNo
							// column. The row is inserted whether or not the score passed, with
							// CertType fixed to Ind01, and String.valueOf turns a null JSON value
							// into the text "null".
							String sSerialNo1 = DBFunction.getSerialNo("ScoreCard_Consule","SerialNo",Sqlca);						
							executeUpdate(Sqlca, "insert into ScoreCard_Consule(SerialNo,CustomerName,CertType,CertID,ConsuleTime,ConsuleOrg,ConsuleUser,CustomerType,SCORELEVEL,ApplySerialNo,IsOk)" +
									"values(?,?,'Ind01',?,?,?,?,?,?,?,?)",
									sSerialNo1, sCustomerName, sCertID, String.valueOf(JSONVAL.getString("CALCULATETIME", jsonObject)), sOrgID, sUserID, sCustomerType,
									String.valueOf(JSONVAL.getString("SCORELEVEL", jsonObject)), sBusinessSerialNo, String.valueOf(JSONVAL.getString("ISOK", jsonObject)));//前置评分表						
							// Only the exact text "true" counts as passing, so "TRUE", empty or
							// null leads to the F@ message. On a pass, PreScoreFlag is set to '1'
							// and PreScoreDate to StringFunction.getTodayNow() on the row keyed by
							// the ObjectNo attribute.
							if(JSONVAL.getString("ISOK", jsonObject)!=null && "true".equals(JSONVAL.getString("ISOK", jsonObject))){
									executeUpdate(Sqlca, " update AheadWill_Info awi "+
											  "set awi.PreScoreUserID = ?,awi.PreScoreOrgID = ?,awi.PreScoreFlag = '1',awi.PreScoreDate=?,awi.PreScoreIsOK=? where serialno = ?",
											  sUserID, sOrgID, StringFunction.getTodayNow(), String.valueOf(JSONVAL.getString("ISOK", jsonObject)), sSerialNo);			
									sReturn = new StringBuilder("S@").append(JSONVAL.getString("RETMSG", jsonObject)).toString();
							}else{
									sReturn ="F@前置评分未通过!";
								}
						}else{	
							sReturn = new StringBuilder("F@").append(JSONVAL.getString("RETMSG", jsonObject)).toString();
						}					
				}else{					
					sReturn = new StringBuilder("F@").append(JSONVAL.getString("RETMSG", jsonObject)).toString();
				}	
			
		
		}catch(Exception e){
			sReturn = new StringBuilder("F@").append(e.getMessage()).toString();
		}
		// The commit runs after the try block, so the consultation row and any AheadWill_Info
		// update are committed on the success path and on the caught-failure path alike.
		Sqlca.conn.commit();
		System.out.println("----sReturn---"+sReturn);
		return sReturn;
	}

	
}
