/*
 * Runs a channel blacklist action chosen by the siAction attribute, keyed by the SerialNo
 * attribute. The four checkReason actions load an application's channel fields and treat it as a
 * personal channel only when CHANNEL_COMPANY is null and the deputy name, cert ID and phone are
 * all set. They return "Success" when a reason code equals an active BlacklistManagement item in
 * code_library for their rule set, and "Fail" otherwise. The four addBlack actions gather the
 * deputy's name and cert ID and an ATTRIBUTE5 value picked from the reason codes, find the
 * matching SALE_CHANNEL row, and replace that channel's CUSTOMER_XIAOXIAO row by a delete followed
 * by an insert. They then return "".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class GetChannelResult extends Bizlet
{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		System.out.println("----------进入渠道黑名单校验类");
		// Which table this key belongs to depends on the action. Shouxin and Zigu use it as a
		// FieldSurvey_Info and Survey_Report serial number, SP as a business_apply serial and
		// FLOW_OPINION object number, and MHMQ as an AHEADWILL_INFO serial number.
		String fsiSerialNo = (String) this.getAttribute("SerialNo");//进件申请流水号
		String siAction = (String)this.getAttribute("siAction");
		String reasonCode = "";
		String channelCompany = "";
		String channelDeputyName = "";
		String channelDeputyCertId = "";
		String channelDeputyTelephone = "";
		String processValue = ""; 
		// Set only by the addBlack branches and written to the ATTRIBUTEVAL column.
		String attributeValue = "";
		if("checkReasonShouxin".equals(siAction)){
			ASResultSet rs=null;
			String relativeSerialNo = "";
			// Shouxin reaches business_apply in two steps, through
			// FieldSurvey_Info.RELATIVESERIALNO.
			String sqlSerialNo = "select RELATIVESERIALNO from FieldSurvey_Info where serialno='"+escapeSql(fsiSerialNo)+"'";
			relativeSerialNo = Sqlca.getString(sqlSerialNo);
			sqlSerialNo = "select CHANNEL_COMPANY,CHANNELDEPUTY_NAME,CHANNELDEPUTY_CERTID,CHANNELDEPUTY_TELEPHONE from business_apply where serialno='"+escapeSql(relativeSerialNo)+"'";
			rs = Sqlca.getASResultSet(sqlSerialNo);
			// The break reads only the first row. With no row, all four fields stay "", so
			// channelCompany is not null and the action returns "Fail".
			while(rs.next()){
				channelCompany = rs.getString("CHANNEL_COMPANY");
				channelDeputyName = rs.getString("CHANNELDEPUTY_NAME");
				channelDeputyCertId = rs.getString("CHANNELDEPUTY_CERTID");
				channelDeputyTelephone = rs.getString("CHANNELDEPUTY_TELEPHONE");
				break;
			}
			rs.close();
			if(channelCompany==null&&channelDeputyName!=null&&channelDeputyCertId!=null&&channelDeputyTelephone!=null){//个人渠道
				String operateTruth = "";
				String blackSql = "select OperateTruth from Survey_Report where SerialNo ='"+escapeSql(fsiSerialNo)+"'";
				operateTruth = Sqlca.getString(blackSql);
				String sItemno = "";
				// Every active item in the biaoxin rule set is compared with the whole
				// OperateTruth value, which is not split on @ here. The first equal item returns
				// "Success"; a null OperateTruth matches nothing.
				blackSql = " select ITEMNO from code_library WHERE CODENO='BlacklistManagement' and ISINUSE='1' AND ATTRIBUTE2='BlackChannelRules-biaoxin'";
				rs = Sqlca.getASResultSet(blackSql);
				while(rs.next()){
					sItemno = rs.getString("itemno");
					
					if(sItemno.equals(operateTruth)){
						return "Success";
					}
				}
				rs.close();
				return "Fail";
			}else{
				System.out.println("该笔数据不是个人渠道！");
				return "Fail";
			}
			
		}else if("checkReasonZigu".equals(siAction)){
			ASResultSet rs=null;
			String relativeSerialNo = "";
			String sqlSerialNo = "select RELATIVESERIALNO from FieldSurvey_Info where serialno='"+escapeSql(fsiSerialNo)+"'";
			relativeSerialNo = Sqlca.getString(sqlSerialNo);
			sqlSerialNo = "select CHANNEL_COMPANY,CHANNELDEPUTY_NAME,CHANNELDEPUTY_CERTID,CHANNELDEPUTY_TELEPHONE from business_apply where serialno='"+escapeSql(relativeSerialNo)+"'";
			rs = Sqlca.getASResultSet(sqlSerialNo);
			while(rs.next()){
				channelCompany = rs.getString("CHANNEL_COMPANY");
				channelDeputyName = rs.getString("CHANNELDEPUTY_NAME");
				channelDeputyCertId = rs.getString("CHANNELDEPUTY_CERTID");
				channelDeputyTelephone = rs.getString("CHANNELDEPUTY_TELEPHONE");
				break;
			}
			rs.close();
			if(channelCompany==null&&channelDeputyName!=null&&channelDeputyCertId!=null&&channelDeputyTelephone!=null){//个人渠道
				String operateTruth = "";
				String blackSql = "select OperateTruth from Survey_Report where SerialNo ='"+escapeSql(fsiSerialNo)+"'";
				operateTruth = Sqlca.getString(blackSql);
				String sItemno = "";
				blackSql = " select ITEMNO from code_library WHERE CODENO='BlacklistManagement' and ISINUSE='1' AND ATTRIBUTE2='BlackChannelRules-zigu'";
				rs = Sqlca.getASResultSet(blackSql);
				while(rs.next()){
					sItemno = rs.getString("itemno");
					
					if(sItemno.equals(operateTruth)){
						return "Success";
					}
				}
				rs.close();
				return "Fail";
			}else{
				System.out.println("该笔数据不是个人渠道！");
				return "Fail";
			}
			
			
		}else if("checkReasonSP".equals(siAction)){
			ASResultSet rs=null;
			// SP reads business_apply directly with SerialNo instead of going through
			// FieldSurvey_Info.
			String sSql = "select CHANNEL_COMPANY,CHANNELDEPUTY_NAME,CHANNELDEPUTY_CERTID,CHANNELDEPUTY_TELEPHONE from business_apply where serialno='"+escapeSql(fsiSerialNo)+"'";
			rs = Sqlca.getASResultSet(sSql);
			while(rs.next()){
				channelCompany = rs.getString("CHANNEL_COMPANY");
				channelDeputyName = rs.getString("CHANNELDEPUTY_NAME");
				channelDeputyCertId = rs.getString("CHANNELDEPUTY_CERTID");
				channelDeputyTelephone = rs.getString("CHANNELDEPUTY_TELEPHONE");
				break;
			}
			rs.close();
			if(channelCompany==null&&channelDeputyName!=null&&channelDeputyCertId!=null&&channelDeputyTelephone!=null){//个人渠道
				String opinionType = "";
				String reasonCode2 = "";
				// Picks the FLOW_OPINION row with the highest serial number for this CBCreditApply
				// object. It skips opinions whose serial number is also a flow_task serial at
				// phase 0030.
				sSql = 	"select PhaseChoice,ReasonCode2 "
						+ " from FLOW_OPINION "
						+ " where serialno = "
						+ "(select max(serialno) "
						+ "from FLOW_OPINION "
						+ "where ObjectType = 'CBCreditApply' "
						+ "and ObjectNo = '"+escapeSql(fsiSerialNo)+"' "
						+ " and serialno not in("
						+ "select serialno from flow_task "
						+ "where ObjectType = 'CBCreditApply' "
						+ "and ObjectNo = '"+escapeSql(fsiSerialNo)+"' and phaseno = '0030'))";
				rs = Sqlca.getASResultSet(sSql);
				while(rs.next()){
					opinionType = rs.getString("PhaseChoice");
					reasonCode2 = rs.getString("ReasonCode2");
					break;
				}
				rs.close();
				String blackItemNo = "";
				String blackSql = " select ITEMNO from code_library WHERE CODENO='BlacklistManagement' and ISINUSE='1' AND ATTRIBUTE2='BlackChannelRulesSP'";
				rs = Sqlca.getASResultSet(blackSql);
				// Only the ITEMNO of the last row read survives this loop, so one item is compared
				// below.
				while(rs.next()){
					blackItemNo = rs.getString("itemno");
				}
				rs.close();
				// "Success" needs PhaseChoice "020" and a ReasonCode2 longer than one character.
				// Example: "A1@B2" splits into A1 and B2, and either one equal to blackItemNo
				// succeeds.
				if("020".equals(opinionType)&&reasonCode2.length()>1){
					String[] reasonCodes2 = reasonCode2.split("@");
					for(int i = 0;i<reasonCodes2.length;i++){
						if(blackItemNo.equals(reasonCodes2[i])){
							return "Success";
						}
					}
					return "Fail";
				}else{
					return "Fail";
				}
			}else{
				System.out.println("该笔数据不是个人渠道！");
				return "Fail";
			}
			
		}else if("checkReasonMHMQ".equals(siAction)){
			ASResultSet rs=null;
			// MHMQ takes both the reason codes and the channel fields from AHEADWILL_INFO.
			String sSql = "select ReasonCode,CHANNEL_COMPANY,CHANNELDEPUTY_NAME,CHANNELDEPUTY_CERTID,CHANNELDEPUTY_TELEPHONE from AHEADWILL_INFO where serialno='"+escapeSql(fsiSerialNo)+"'";
			rs = Sqlca.getASResultSet(sSql);
			while(rs.next()){
				reasonCode = rs.getString("ReasonCode");
				channelCompany = rs.getString("CHANNEL_COMPANY");
				channelDeputyName = rs.getString("CHANNELDEPUTY_NAME");
				channelDeputyCertId = rs.getString("CHANNELDEPUTY_CERTID");
				channelDeputyTelephone = rs.getString("CHANNELDEPUTY_TELEPHONE");
				break;
			}
			rs.close();
			if(channelCompany==null&&channelDeputyName!=null&&channelDeputyCertId!=null&&channelDeputyTelephone!=null){//个人渠道
				String sItemno = "";
				String blackSql = " select ITEMNO from code_library WHERE CODENO='BlacklistManagement' and ISINUSE='1' AND ATTRIBUTE2='BlackChannelRulesMHMQ'";
				rs = Sqlca.getASResultSet(blackSql);
				// Each active MHMQ item is checked against each @-separated reason code, and the
				// first equal pair returns "Success". An empty or null ReasonCode can only end in
				// "Fail".
				while(rs.next()){
					sItemno = rs.getString("itemno");
					if(reasonCode!=null&&!"".equals(reasonCode)){
						String[] reasonCodes2 = reasonCode.split("@");
						for(int i = 0;i<reasonCodes2.length;i++){
							System.out.println("sItemno"+sItemno+"===="+reasonCodes2[i]);
							if(sItemno.equals(reasonCodes2[i])){
								System.out.println("MHMQ校验成功！");
								return "Success";
							}
						}
					}
				}
				rs.close();
				return "Fail";
			}else{
				System.out.println("该笔数据不是个人渠道！");
				return "Fail";
			}
		}else{
			// Any siAction that is not a check lands here. Only the four addBlack actions do any
			// work; every other value falls through to return "".
			ASResultSet rs=null;
			String sSql = "";
			String blackSql = "";
			String ChannelCode = "";
			String fictitiousPerson = "";
			String certTypeName = "";
			String certType = "";
            String certId = "";
			String workCorpAdd = ""; 
			String inputUserId = ""; 
			String inputOrgId = ""; 
			String stopBeginDate = "";
			String stopEndDate = ""; 
			String firstContact = "";
			String serialNoCustomer = ""; //流水号
			if("addBlackMHMQ".equals(siAction)){
				// The deputy name and cert ID read here later select the SALE_CHANNEL row.
				sSql = "select CHANNELDEPUTY_NAME from AHEADWILL_INFO where SerialNo ='"+escapeSql(fsiSerialNo)+"'";
				channelDeputyName = Sqlca.getString(sSql);
				sSql = "select CHANNELDEPUTY_CERTID from AHEADWILL_INFO where SerialNo ='"+escapeSql(fsiSerialNo)+"'";
				channelDeputyCertId = Sqlca.getString(sSql);
				
				sSql = "select ReasonCode from aheadwill_info  where serialno='"+escapeSql(fsiSerialNo)+"'";
				String ReasonCode = Sqlca.getString(sSql);
				String reasonCodes[] = ReasonCode.split("@");
				//取ATTRIBUTE6为1的原因对应的ATTRIBUTE5，没有则取最后一个原因的
				for(int j=0;j<reasonCodes.length;j++){
					blackSql = "select ATTRIBUTE5,ATTRIBUTE6 from code_library where ATTRIBUTE2 ='BlackChannelRulesMHMQ' and ITEMNO='"+escapeSql(reasonCodes[j])+"'";
					rs = Sqlca.getResultSet(blackSql);
					// Worked example for reasons "A@B@C": if B's ATTRIBUTE6 is "1", B's ATTRIBUTE5
					// is taken and the loop stops. If none is "1", C's ATTRIBUTE5 is used, but
					// only when C has a code_library row; otherwise attributeValue stays "".
					if(rs.next()){
						if(rs.getString("ATTRIBUTE6")!=null&&"1".equals(rs.getString("ATTRIBUTE6"))){
							attributeValue = rs.getString("ATTRIBUTE5"); 
							break;
						}else if(j==reasonCodes.length-1){
							attributeValue = rs.getString("ATTRIBUTE5");
						}
					}
					rs.close();
				}
			}else if("addBlackSP".equals(siAction)){
				// SP takes the deputy fields from business_apply, keyed directly by SerialNo.
				sSql = "select CHANNELDEPUTY_NAME from business_apply where SerialNo ='"+escapeSql(fsiSerialNo)+"'";
				channelDeputyName = Sqlca.getString(sSql);
				sSql = "select CHANNELDEPUTY_CERTID from business_apply where SerialNo ='"+escapeSql(fsiSerialNo)+"'";
				channelDeputyCertId = Sqlca.getString(sSql);
				
				// Uses the same latest-opinion filter as the SP check, but reads only ReasonCode2.
				sSql = "select ReasonCode2  from FLOW_OPINION  "
						+ "where serialno = (select max(serialno) from FLOW_OPINION where ObjectType = 'CBCreditApply' and ObjectNo = '"+escapeSql(fsiSerialNo)+"'  "
						+ "and serialno not in("
						+ "select serialno from flow_task "
						+ "where ObjectType = 'CBCreditApply' "
						+ "and ObjectNo = '"+escapeSql(fsiSerialNo)+"' and phaseno = '0030'))";
				String ReasonCode = Sqlca.getString(sSql);
				String reasonCodes[] = ReasonCode.split("@");
				for(int j=0;j<reasonCodes.length;j++){
					// Applies the same ATTRIBUTE6 selection rule against the BlackChannelRulesSP
					// items.
					blackSql = "select ATTRIBUTE5,ATTRIBUTE6 from code_library where ATTRIBUTE2 ='BlackChannelRulesSP' and ITEMNO='"+escapeSql(reasonCodes[j])+"'";
					rs = Sqlca.getResultSet(blackSql);
					if(rs.next()){
						if(rs.getString("ATTRIBUTE6")!=null&&"1".equals(rs.getString("ATTRIBUTE6"))){
							attributeValue = rs.getString("ATTRIBUTE5"); 
							break;
						}else if(j==reasonCodes.length-1){
							attributeValue = rs.getString("ATTRIBUTE5");
						}
					}
					rs.close();
				}
			}else if("addBlackShouxin".equals(siAction)){
				String relativeSerialNo = "";
				// Like the Shouxin check, the deputy fields come from business_apply through
				// RELATIVESERIALNO.
				String sqlSerialNo = "select RELATIVESERIALNO from FieldSurvey_Info where serialno='"+escapeSql(fsiSerialNo)+"'";
				relativeSerialNo = Sqlca.getString(sqlSerialNo);
				sSql = "select CHANNELDEPUTY_NAME from business_apply where SerialNo ='"+escapeSql(relativeSerialNo)+"'";
				channelDeputyName = Sqlca.getString(sSql);
				sSql = "select CHANNELDEPUTY_CERTID from business_apply where SerialNo ='"+escapeSql(relativeSerialNo)+"'";
				channelDeputyCertId = Sqlca.getString(sSql);
				
				sSql = "select OperateTruth from Survey_Report where SerialNo ='"+escapeSql(fsiSerialNo)+"'";
				String ReasonCode = Sqlca.getString(sSql);
				// Unlike the check branch, OperateTruth is split on @ here, so each part is looked
				// up on its own in the biaoxin rule set.
				String reasonCodes[] = ReasonCode.split("@");
				for(int j=0;j<reasonCodes.length;j++){
					blackSql = "select ATTRIBUTE5,ATTRIBUTE6 from code_library where ATTRIBUTE2 ='BlackChannelRules-biaoxin' and ITEMNO='"+escapeSql(reasonCodes[j])+"'";
					rs = Sqlca.getResultSet(blackSql);
					if(rs.next()){
						if(rs.getString("ATTRIBUTE6")!=null&&"1".equals(rs.getString("ATTRIBUTE6"))){
							attributeValue = rs.getString("ATTRIBUTE5"); 
							break;
						}else if(j==reasonCodes.length-1){
							attributeValue = rs.getString("ATTRIBUTE5");
						}
					}
					rs.close();
				}
			}else if("addBlackZigu".equals(siAction)){
				String relativeSerialNo = "";
				// Zigu follows the Shouxin add path step for step, but uses the
				// BlackChannelRules-zigu rule set.
				String sqlSerialNo = "select RELATIVESERIALNO from FieldSurvey_Info where serialno='"+escapeSql(fsiSerialNo)+"'";
				relativeSerialNo = Sqlca.getString(sqlSerialNo);
				sSql = "select CHANNELDEPUTY_NAME from business_apply where SerialNo ='"+escapeSql(relativeSerialNo)+"'";
				channelDeputyName = Sqlca.getString(sSql);
				sSql = "select CHANNELDEPUTY_CERTID from business_apply where SerialNo ='"+escapeSql(relativeSerialNo)+"'";
				channelDeputyCertId = Sqlca.getString(sSql);
				
				sSql = "select OperateTruth from Survey_Report where SerialNo ='"+escapeSql(fsiSerialNo)+"'";
				String ReasonCode = Sqlca.getString(sSql);
				String reasonCodes[] = ReasonCode.split("@");
				for(int j=0;j<reasonCodes.length;j++){
					blackSql = "select ATTRIBUTE5,ATTRIBUTE6 from code_library where ATTRIBUTE2 ='BlackChannelRules-zigu' and ITEMNO='"+escapeSql(reasonCodes[j])+"'";
					rs = Sqlca.getResultSet(blackSql);
					if(rs.next()){
						if(rs.getString("ATTRIBUTE6")!=null&&"1".equals(rs.getString("ATTRIBUTE6"))){
							attributeValue = rs.getString("ATTRIBUTE5"); 
							break;
						}else if(j==reasonCodes.length-1){
							attributeValue = rs.getString("ATTRIBUTE5");
						}
					}
					rs.close();
				}
			}
			
			// Repeats the action test so that no SALE_CHANNEL lookup or write happens for
			// unrecognised actions.
			if("addBlackMHMQ".equals(siAction)||"addBlackSP".equals(siAction)||"addBlackShouxin".equals(siAction)||"addBlackZigu".equals(siAction)){
				// Both certid and Firstcontact must equal the deputy's cert ID and name gathered
				// above.
				sSql = "select sc.CorpName as CorpName,sc.firstcontact,sc.FictitiousPerson "
				+" as FictitiousPerson,getitemname('CertType',sc.certtype) as CertTypeName,sc.InputOrgId,sc.certid as CertId,getorgname(sc.BelongOrg) as "
				+" BelongOrgName,sc.CorpAddr as CorpAddr,sc.stopbegindate,sc.stopenddate,sc.ChannelCode  as ChannelCode,sc.CertType as CertType,sc.BelongOrg as"
				+" BelongOrg  from  SALE_CHANNEL  sc where sc.certid='"+escapeSql(channelDeputyCertId)+"' and Firstcontact='"+escapeSql(channelDeputyName)+"'";
				 
				rs = Sqlca.getASResultSet(sSql);
				// Only the first matching row is used, and null columns keep their "" defaults.
				// With no row, serialNoCustomer and ChannelCode stay "", and the delete and insert
				// below run with those empty values.
				if(rs.next()){
					if(rs.getString("CertId")!=null){
						certId = rs.getString("CertId");
					}
					if(rs.getString("CorpAddr")!=null){
						workCorpAdd = rs.getString("CorpAddr");
					}
					if(rs.getString("InputOrgId")!=null){
						inputOrgId = rs.getString("InputOrgId");
					}
					// Rows added by this path record a fixed system user rather than a signed-in
					// user.
					inputUserId = "系统";
					if(rs.getString("StopBeginDate")!=null){
						stopBeginDate = rs.getString("StopBeginDate");
					}
					if(rs.getString("StopEndDate")!=null){
						stopEndDate = rs.getString("StopEndDate");
					}
					if(rs.getString("ChannelCode")!=null){
						ChannelCode = rs.getString("ChannelCode");
					}
					if(rs.getString("firstcontact")!=null){
						firstContact = rs.getString("firstcontact");//渠道联系人
					}
					if(rs.getString("FictitiousPerson")!=null){
						fictitiousPerson = rs.getString("FictitiousPerson");//法人
					}
					if(rs.getString("CertTypeName")!=null){
						certTypeName = rs.getString("CertTypeName");
					}
					if(rs.getString("CertType")!=null){
						certType = rs.getString("CertType");//证件种类
					}
					
					//定义流水号
				 serialNoCustomer = DBFunction.getSerialNo("CUSTOMER_XIAOXIAO", "SERIALNO", Sqlca);
					
				}
				rs.close();
				sSql = "";
				// Deleting by ChannelCode first leaves the channel with only the row inserted
				// next.
				sSql = "delete from CUSTOMER_XIAOXIAO where ChannelCode='"+escapeSql(ChannelCode)+"'";
				String jjSql = "";
				// STATUS1 '1', CUSTOMERTYPE '6' and channelclassification '3' are fixed. BEGINDATE
				// is today's date, CORPNAME takes the first contact, and WORKCORPADD is written as
				// an empty string.
				jjSql = "insert into CUSTOMER_XIAOXIAO(SERIALNO,"
						+ "STATUS1,"
						+ "CUSTOMERTYPE,"
						+ "BEGINDATE,"
						+ "INPUTUSERID,"
						+ "STOPBEGINDATE,"
						+ "STOPENDDATE,"
						+ "ATTRIBUTEVAL,"
						+ "CHANNELCODE,"
						+ "CORPNAME,"
						+ "CERTTYPE,"
						+ "CERTID,"
						+ "WORKCORPADD,"
						+ "INPUTORGID,channelclassification"
						+ ")"
						+ " values ('"+escapeSql(serialNoCustomer)+"','"
						+ "1','"+"6"+"','"+escapeSql(StringFunction.getToday())+"','"+escapeSql(inputUserId)+"','"
						+ escapeSql(stopBeginDate)+"','"
						+ escapeSql(stopEndDate)+"','"
						+ escapeSql(attributeValue)+"','"
						+ escapeSql(ChannelCode)+"','"
						+ escapeSql(firstContact) +"','"
						+ escapeSql(certType)+"','"
						+ escapeSql(certId)+"','"
						+ ""+"','"
						+ escapeSql(inputOrgId)+"'"
						+ ",'3')";
					// The delete must run before the insert. Both use the same ChannelCode, so
					// reversing the order would remove the new row too.
					if("addBlackMHMQ".equals(siAction)||"addBlackSP".equals(siAction)||"addBlackShouxin".equals(siAction)||"addBlackZigu".equals(siAction)){
						Sqlca.executeSQL(sSql);//删除已经添加到黑名单的数据
						Sqlca.executeSQL(jjSql);//再新增一条数据
						System.out.println("个人渠道："+"证件号码"+certId+"============成功被纳入黑名单");
					}
			}
				 
		}
	// This is the result of the addBlack actions and of any siAction no branch recognises.
	return "";
	}

	/**
	 * Doubling single quotes keeps each value inside its quoted SQL literal. A null becomes the
	 * text null through String.valueOf.
	 */
	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}
}
