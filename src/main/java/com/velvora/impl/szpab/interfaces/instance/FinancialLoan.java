/*
 * Runs an admission check on a loan application received over ESB. It checks required fields,
 * validates code values against code_library, rejects duplicate barcodes and over-flagged
 * salespeople, and for business type 1140130 also checks the salesperson blacklist and the limit
 * on credit loans. It then fetches a score card result, applies a low-score rule and a
 * business-conflict check, and runs a rule group. Every outcome is reported through
 * esbTransactionPut into constantsList, and getWhereClause returns null on each path. Once the
 * scoring try block is entered, its finally clause always upserts a row in xyd_ydzy_pfk keyed by
 * barcode and commits.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.app.lending.bizlets.CalculateCustomerScore;
import com.velvora.app.lending.bizlets.CalculateRateQueryRecord;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.BusinessOpposeCheck;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.script.AmarInterpreter;
import com.velvora.script.Anything;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.util.Date;
import java.util.Map;

/**
 * 
 * @Description 进件准入检查：必输字段检查、代码检查、条码及营销人员检查、黑名单及授信笔数检查、
 * 		评分卡评分、业务互斥检查及规则组执行，结果保存至xyd_ydzy_pfk
 * 
 */
public class FinancialLoan implements IExecuteUnit{
	
	/**
	 * ESB传输其他参数
	 * RET_MSG  RET_STATUS  RET_CODE
	 * 说明            交易状态                    返回码
	 * 
	 */
	@Override
	public CompositeData execute(CompositeData compositeData, ESBTransaction esbTransaction, Transaction tx)throws Exception {
		// getWhereClause returns null on every path, so the response content comes entirely from
		// the values it put into constantsList.
		return esbTransaction.getResponseCompositeData(this.getWhereClause(compositeData, esbTransaction, tx),tx.conn);
	}
	
	
	/**
	 * 设置返回信息
	 * @param esbTransaction
	 * @param RET_MSG
	 * @param RET_STATUS
	 * @param RET_CODE
	 */
	public void esbTransactionPut(ESBTransaction esbTransaction,String RET_MSG,String RET_STATUS,String RET_CODE){
		
		// Each call overwrites any earlier value under the same three keys, so the last call on a
		// path decides the reply.
		esbTransaction.constantsList.put("RET_MSG"				,RET_MSG);
		esbTransaction.constantsList.put("RET_STATUS"			,RET_STATUS);
		esbTransaction.constantsList.put("RET_CODE"				,RET_CODE);
		
	}
	
	
	/**
	 * 获取传入参数，执行准入检查并保存数据
	 * @param cd
	 * @param esbTransaction
	 * @param tx
	 * @throws Exception
	 */
	public Map getWhereClause(CompositeData cd, ESBTransaction esbTransaction,Transaction tx) throws Exception {

		// Each input is read through DataConvert.toString, and the checks below compare the
		// results with the empty string.
		String GLOBAL_TYPE 				= DataConvert.toString(((String) ESBInstance.getValue(cd,"GLOBAL_TYPE")));		 //证件类型
		String GLOBAL_ID 				= DataConvert.toString(((String) ESBInstance.getValue(cd,"GLOBAL_ID")));		 //证件号码
		String CLIENT_NAME 				= DataConvert.toString(((String) ESBInstance.getValue(cd,"CLIENT_NAME")));		 //客户名称
		String BUSS_TYPE 				= DataConvert.toString(((String) ESBInstance.getValue(cd,"BUSS_TYPE")));		 //本次业务类型
		String SUB_BUSS_TYPE 			= DataConvert.toString(((String) ESBInstance.getValue(cd,"SUB_BUSS_TYPE")));	 //业务子品种
		String ESTATE_MSG 				= DataConvert.toString(((String) ESBInstance.getValue(cd,"ESTATE_MSG")));		 //房产情况
		// A missing or empty LOCAL_YEAR becomes 0.0. A non-numeric value throws here, before any check, and
		// escapes execute with nothing saved.
		double LOCAL_YEAR 				= "".equals(DataConvert.toString((String) ESBInstance.getValue(cd,"LOCAL_YEAR")).trim())?0.0:Double.parseDouble(((String) ESBInstance.getValue(cd,"LOCAL_YEAR")));		 //居住年限
		String IS_LOCAL_CITIZEN 		= DataConvert.toString(((String) ESBInstance.getValue(cd,"IS_LOCAL_CITIZEN")));  //是否本地户籍
		String CLIENT_TYPE 				= DataConvert.toString(((String) ESBInstance.getValue(cd,"CLIENT_TYPE")));		 //雇佣类型
		String IMAGE_NO 				= DataConvert.toString(((String) ESBInstance.getValue(cd,"IMAGE_NO")));			 //条形码
		String SALES_PERSON_NO 			= DataConvert.toString(((String) ESBInstance.getValue(cd,"SALES_PERSON_NO")));	 //营销人员编号
		String SALE_CHANNEL_CODE 		= DataConvert.toString(((String) ESBInstance.getValue(cd,"SALE_CHANNEL_CODE")));//营销渠道号
		String RECOMMENDER_NAME 		= DataConvert.toString(((String) ESBInstance.getValue(cd,"RECOMMENDER_NAME")));	 //推荐人姓名
		String CHANNEL_TYPE 			= DataConvert.toString(((String) ESBInstance.getValue(cd,"CHANNEL_TYPE")));		 //渠道类型
		String OPERATOR_CODE 			= DataConvert.toString(((String) ESBInstance.getValue(cd,"OPERATOR_CODE")));	 //经办人工号
		String CHANNEL_CODE 			= DataConvert.toString(((String) ESBInstance.getValue(cd,"CHANNEL_CODE")));		 //渠道编号
		String BIRTH_DATE 				= DataConvert.toString(((String) ESBInstance.getValue(cd,"BIRTH_DATE")));        //生日 
		String SEX 						= DataConvert.toString(((String) ESBInstance.getValue(cd,"SEX")));        //性别 
		String MARITAL_STATUS = DataConvert.toString(((String) ESBInstance.getValue(cd,"MARITAL_STATUS")));        //婚姻状况
		String EDUCATION = DataConvert.toString(((String) ESBInstance.getValue(cd,"EDUCATION")));			//学历 
		String FAMILY_STATUS = DataConvert.toString(((String) ESBInstance.getValue(cd,"FAMILY_STATUS")));	//家庭状况					  
		//------------------------------------------信息足够性检查开始------------------------------------------
		if(!check(CHANNEL_CODE, GLOBAL_TYPE, GLOBAL_ID, CLIENT_NAME, BUSS_TYPE, SALES_PERSON_NO,SALE_CHANNEL_CODE, CHANNEL_TYPE, OPERATOR_CODE, BIRTH_DATE,SEX, IMAGE_NO,MARITAL_STATUS,EDUCATION,FAMILY_STATUS)){
			esbTransactionPut(esbTransaction,"否决:必输字段不能为空","F","1111");
			return null;
		}
		//------------------------------------------信息足够性检查结束------------------------------------------
		
		//------------------------------------------逻辑检查开始------------------------------------------
		//**************************************代码检查**************************************
		if(changeCodeTrance(tx, "HouseProperty", ESTATE_MSG))
			throw new Exception("本地房产无此代码");
		// For 1140130 the local-citizen value is checked against the CustomerLocation code list;
		// for every other type it is checked against YesNo.
		if("1140130".equals(BUSS_TYPE)){
			if(changeCodeTrance(tx, "CustomerLocation", IS_LOCAL_CITIZEN))
				throw new Exception("是否本地户籍无此代码");
		}else{
			if(changeCodeTrance(tx, "YesNo", IS_LOCAL_CITIZEN))
				throw new Exception("是否本地户籍无此代码");
		}
		
		//**************************************条码是否已进件**************************************
		String conditions="select p.status from xyd_ydzy_pfk p where p.barcodeno='"+escapeSql(IMAGE_NO)+"'";
		String str=DataConvert.toString(tx.getString(conditions));//获取当前条码的流程状态
		if(!"".equals(str)){
			esbTransactionPut(esbTransaction,"否决:该条码已经进件正在处理中...","F","9999");
			return null;
		}
		
		//**************************************营销人员多次征信授权书不合格**************************************
		conditions="select count(barcodeno) from xyd_ydzy_pfk where salemanager='"+escapeSql(SALES_PERSON_NO)+"' and label='1'";
		if(DataConvert.toInt(tx.getString(conditions))>2){
			esbTransactionPut(esbTransaction,"否决:营销人员多次征信授权书不合格","F","1112");
			return null;
		}
		
		//**************************************1.0:经理是否在黑名单 2.0:已有的用信贷款笔数是否超过信用类授信笔数**************************************
		if("1140130".equals(BUSS_TYPE)){//只针对1140130业务校验
			// The salesperson serial number is joined through SALE_MANAGER.WORKID to the
			// blacklist, and any returned USERID rejects the request.
			String QUERY_SALE_BLACK_LIST   =  "Select SB.USERID From SALE_BLACKLIST SB,SALE_MANAGER SM Where SB.USERID = SM.WORKID AND SM.SERIALNO = '"+escapeSql(SALES_PERSON_NO)+"'";  
			str = DataConvert.toString(tx.getString(QUERY_SALE_BLACK_LIST));
			if(!"".equals(str)){
				esbTransactionPut(esbTransaction,"否决："+"该笔业务客户经理不具备申办贷贷平安业务的资格","F","1111");
				return null;
			}
			
			// The allowed number of credit loans comes from Attribute8 of a code_library row. The
			// query below counts the customer's unfinished, frozen-flag credit contracts of type
			// 2140% or 1140130.
			String sSWCreditApplyCheck = "select Attribute8 from Code_library where codeno='SWCreditApplyCheck' and itemno='2011020'";
			String sSourceSum0Count = "select count(*) from business_contract bc,customer_info ci where bc.customerid = ci.customerid and ((businesstype like '2140%' "
										+"or businesstype = '1140130')) and businesssum > 0 and FreezeFlag = '1' and FinishDate is null and PutOutType in ('010', '030') and ci.certtype = '"+escapeSql(GLOBAL_TYPE)+"' and ci.certid = '"+escapeSql(GLOBAL_ID)+"'";//取得客户未结清的信用类合同笔数   
			// 可用信用类授信条数
			int sSWCreditApplyCheckCount = DataConvert.toInt(tx.getString(sSWCreditApplyCheck));
			// 申请人现有信用贷款条数
			int sSourceSum0CountTemp = DataConvert.toInt(tx.getString(sSourceSum0Count));
			int sSourceSum0LrPlus = sSourceSum0CountTemp;
			
			// The new loan is counted as well. With a limit of 3, two existing contracts give 3 <
			// 3, which is false, so the request passes. Three existing contracts give 3 < 4 and a
			// rejection reading "4笔".
			if(sSWCreditApplyCheckCount < sSourceSum0LrPlus+1 ){
				esbTransactionPut(esbTransaction,"否决：该客户目前有"+(sSourceSum0LrPlus+1)+"笔信用贷款（含本笔），超过信用类授信"+sSWCreditApplyCheckCount+"笔的限制","F","1111");
				return null;
			}
		}
			
		
		//------------------------------------------逻辑检查结束------------------------------------------
		
		//**************************************初始化一些参数**************************************
		String pfkScore = "";
		String logID = ""; //规则组执行结果
		// The branch code of the sales channel is used to look up the relativeorgid that is passed
		// to scoring as the org id.
		String ARTIFICIAL_NO = tx.getString("select sc.belongorg from sale_channel sc where sc.channelcode='"+escapeSql(SALE_CHANNEL_CODE)+"'");//获取机构代码
		tx.getString("select case when (sm.workid is null or sm.workid = '') then sm.serialno else upper(sm.workid) end from sale_manager sm where serialno='"+escapeSql(SALES_PERSON_NO)+"'");//经理号
		Anything result = null;
		try{
			String PFKREPORT = null;
			if("F".equals(DataConvert.toString(PFKREPORT))){
				esbTransactionPut(esbTransaction,"获取人行报告失败","F","9001");
				return null;
			}else{
				
				//获取评分
				String[] temp = getPFKScore(CLIENT_NAME, GLOBAL_TYPE, GLOBAL_ID, "",CLIENT_TYPE	, tx.getString("select relativeorgid from org_info where orgid = '"+escapeSql(ARTIFICIAL_NO)+"'"),MARITAL_STATUS,EDUCATION,FAMILY_STATUS, tx).split("@");
				pfkScore = "".equals(DataConvert.toString(temp[3].replace("#", "")))?"":DataConvert.toString(temp[3].replace("#", ""));//下标3为评分,里面可能包含#号必须删除
				// An empty score ends with 9002, and the finally block still saves the row with an
				// empty score.
				if(pfkScore==null||"".equals(pfkScore)){
					esbTransactionPut(esbTransaction,"获取人行报告成功，但个贷发生内部错误","F","9002");
					return null;
				}else{
					
					//**************************************低分检查**************************************
					int lowScoreFlag = 0;
					// For 1140130, a score at or below the configured alarm score is low: with an
					// alarm of 500, a score of 500 rejects. For other types, only level D combined
					// with client type 010 or 020 rejects, because && binds tighter than ||.
					if("1140130".equals(BUSS_TYPE)){
						double alarmScore = DataConvert.toDouble(tx.getString("SELECT itemattribute FROM code_library WHERE codeno='JDLDPingFenKaAlarmScore' AND isinuse='1'"));
						if(DataConvert.toDouble(pfkScore) <= alarmScore){
							lowScoreFlag = 1;
						}
					}else{
						String scoreLevel = new CalculateRateQueryRecord().scoreZDG(tx, "", CLIENT_TYPE, pfkScore);
						if("D".equals(scoreLevel) && "010".equals(CLIENT_TYPE) || "D".equals(scoreLevel) && "020".equals(CLIENT_TYPE)){
							lowScoreFlag = 1;
						}
					}
					if(lowScoreFlag != 0){
						esbTransactionPut(esbTransaction,"低分否决","F","1113");
						return null;
					}
					
					//**************************************业务互斥检查**************************************
					if("1".equals(tx.getString("Select ItemDescribe from Code_Library Where codeno = 'BusinessOpposeCheck' and itemNo ='QueryYDZYXYDScore'"))){
						String opposeBusiness = BusinessOpposeCheck.businessOpposeCheck(GLOBAL_TYPE, GLOBAL_ID, BUSS_TYPE, tx);
						if(!"".equals(opposeBusiness)){
							if(opposeBusiness.contains("error")){
								esbTransactionPut(esbTransaction,opposeBusiness.replace("error", ""),"F","1111");
								return null;
							}
							esbTransactionPut(esbTransaction,"该客户已有的业务（"+opposeBusiness+"）与当前业务互斥","F","1111");
							return null;
						}
					}
					
					//**************************************执行规则组**************************************
					System.out.println("----------------------------------执行规则组开始-----------------------------------------:start="+new Date());
					
					// These values are joined into a ';'-separated key=value string inside a call
					// expression, so any of ; = ( ) , would break the parsing. A null value passes
					// this check.
					if(!isRuleParameterValue(GLOBAL_ID) || !isRuleParameterValue(GLOBAL_TYPE) || !isRuleParameterValue(CLIENT_TYPE)
							|| !isRuleParameterValue(BIRTH_DATE) || !isRuleParameterValue(IS_LOCAL_CITIZEN) || !isRuleParameterValue(ESTATE_MSG)){
						esbTransactionPut(esbTransaction,"否决:输入字段含有不允许的字符","F","1111");
						return null;
					}
					AmarInterpreter ai = new AmarInterpreter();  
					// With LOCAL_YEAR 3, for example, the string ends with ";LocalYear=3.0"
					// because the double is concatenated directly.
					String sInputParameters = "CertID="+GLOBAL_ID+";CertType="+GLOBAL_TYPE+";Employee="+CLIENT_TYPE+";BirthDay="+BIRTH_DATE+";Score="+pfkScore+";CustomerLocation="+IS_LOCAL_CITIZEN+";HouseProperty="+ESTATE_MSG+";LocalYear="+LOCAL_YEAR;
					// Business type 1140130 uses rule set RS_167 and 1140100 uses RS_170. Any
					// other type is rejected, with the row still saved with its score and an empty
					// log id.
					if("1140130".equals(BUSS_TYPE)){
						result = ai.explain(tx, "!规则组.参数执行(RS_167,"+sInputParameters+")");
					}else if("1140100".equals(BUSS_TYPE)){
						result = ai.explain(tx, "!规则组.参数执行(RS_170,"+sInputParameters+")");
					}else{
						esbTransactionPut(esbTransaction,"否决:该业务类型无对应准入规则组","F","1111");
						return null;
					}
					// If the result is a profile string carrying both OutCome and LogID, the two
					// are split apart. Otherwise the whole value counts as the outcome and is also
					// saved as LOGID.
					logID = result.toStringValue();
					String sOutCome = "";
					if(logID.indexOf("OutCome=")>=0){//结果中同时含有OutCome与LogID时分别取出
						sOutCome = StringFunction.getProfileString(logID, "OutCome");
						logID = StringFunction.getProfileString(logID, "LogID");
					}else{
						sOutCome = logID;
					}
					
					System.out.println("---------------------------------------LOGID = "+logID);
					System.out.println("----------------------------------执行规则组结束-----------------------------------------:useTime="+new Date());
					
					// REJECT always rejects. L1 rejects with code 1001 only for 1140130. Every
					// other outcome falls through to success.
					if("REJECT".equals(sOutCome)){
						esbTransactionPut(esbTransaction,"否决:准入规则不通过","F","1111");
						return null;
					}else if("L1".equals(sOutCome) && "1140130".equals(BUSS_TYPE)){
						esbTransactionPut(esbTransaction,"该客户信用记录空白，请自行判断是否允许准入","F","1001");
						return null;
					}
					if(!"".equals(pfkScore)){
						// This is the only place that reports success, as S with code 0000.
						esbTransactionPut(esbTransaction,"通过","S","0000");
					}
				
				}
			}
		}catch(Exception e){
			// Any exception inside the try block, including one thrown by a scoring or rule call,
			// becomes an F/9999 reply carrying the exception message.
			esbTransactionPut(esbTransaction, e.getMessage(), "F", "9999");
			return null;
		}finally{
			// This runs on every exit from the try block, including rejections and the catch, so
			// each request that gets this far is stored with whatever pfkScore and logID it had
			// reached, possibly empty. RECOMMENDER_NAME is stored as INPUTUSER, CHANNEL_TYPE as
			// INPUTCHANNEL and OPERATOR_CODE as CURINPUTUSER. If the save throws, the exception
			// leaves execute after the reply fields were set.
			saveYDZY(tx, GLOBAL_TYPE, GLOBAL_ID, CLIENT_NAME, BUSS_TYPE, SUB_BUSS_TYPE, ESTATE_MSG, CLIENT_TYPE, IMAGE_NO, SALES_PERSON_NO, SALE_CHANNEL_CODE, RECOMMENDER_NAME, CHANNEL_TYPE, OPERATOR_CODE, pfkScore, CHANNEL_CODE, BIRTH_DATE, SEX, logID);
		}
		return null;

	}


	/**
	 * 信息足够性检查
	 * @param channelCode
	 * @param globalType
	 * @param globalId
	 * @param clientName
	 * @param blocalNo
	 * @param salesPersonNo
	 * @param channelcode
	 * @param employeeType
	 * @return
	 */
	public boolean check(String channelCode, String globalType, String globalId, String clientName, String blocalNo,
			String salesPersonNo, String channelcode, String employeeType,String operatorno,String birthday,String sex,String imageno,String marital,String education,String familystatus) {
		// The first twelve arguments must each be non-null and non-empty. "".equals(null) is
		// false, so the null test after it still catches null. The last three (marital, education,
		// family status) are only compared with the empty string.
		if(!"".equals(channelCode) && channelCode!=null){
			if(!"".equals(globalType) && globalType!=null){
				if(!"".equals(globalId) && globalId!=null){
					if(!"".equals(clientName) && clientName!=null){
						if(!"".equals(blocalNo) && blocalNo!=null){
							if(!"".equals(salesPersonNo) && salesPersonNo!=null){
								if(!"".equals(channelcode) && channelcode!=null){
									if(!"".equals(employeeType) && employeeType!=null){
										if(!"".equals(operatorno) && operatorno!=null){
											if(!"".equals(birthday) && birthday!=null){
												if(!"".equals(sex) && sex!=null){
													if(!"".equals(imageno) && imageno!=null){
														if("".equals(marital) || "".equals(education) || "".equals(familystatus)){
															return false;
														}else{
															return true;
														}
													}else{
														return false;
													}
												}else{
													return false;
												}
											}else{
												return false;
											}
										}else{
											return false;
										}
									}else{
										return false;
									}
								}else{
									return false;
								}
							}else{
								return false;
							}
						}else{
							return false;
						}
					}else{
						return false;
					}
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	//中间步骤数据保存：条码已存在则更新，否则新增
	public void saveYDZY(Transaction tx,String CERTTYPE,String CERTID,String CUSTOMERNAME,String BUSSTYPE,String SUBBUSSTYPE,String HASLOCALHOUSE,String EMPLOYEETYPE,String BARCODENO,String SALEMANAGER,String SALECHANNEL,String INPUTUSER,String INPUTCHANNEL,String CURINPUTUSER,String SCORE,String CHANNEL,String BIRTHDAY,String SEX,String logID) throws Exception{
		// Upserts by barcode: if a row with BARCODENO exists, every other column is overwritten;
		// otherwise a new row is inserted. Placeholder order differs between the two statements:
		// the update binds BARCODENO last, as the WHERE key, while the insert binds it eighth.
		PreparedStatement ps2 = null;
		boolean isUpdate = false;
		if(tx.getDouble("select count(1) from xyd_ydzy_pfk where BARCODENO='"+escapeSql(BARCODENO)+"'")>0){
			isUpdate = true;
			ps2=tx.conn.prepareStatement(" update xyd_ydzy_pfk y set CERTTYPE=?, CERTID=?, CUSTOMERNAME=?, BUSINESSTYPE=?, SUBBUSINESSTYPE=?, HASLOCALHOUSE=?, EMPLOYEETYPE=?, SALEMANAGER=?," +
					" SALECHANNEL=?, INPUTUSER=?, INPUTCHANNEL=?, CURINPUTUSER=?, SCORE=?, CHANNEL=?, BIRTHDAY=?, SEX=?, LOGID=? where y.BARCODENO=?");
		}else{
			ps2=tx.conn.prepareStatement(" insert into xyd_ydzy_pfk (CERTTYPE, CERTID, CUSTOMERNAME, BUSINESSTYPE, SUBBUSINESSTYPE, HASLOCALHOUSE, EMPLOYEETYPE, BARCODENO, SALEMANAGER, SALECHANNEL, INPUTUSER, INPUTCHANNEL, CURINPUTUSER, SCORE, CHANNEL, BIRTHDAY, SEX, LOGID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		}
		if(isUpdate){
			ps2.setString(1, CERTTYPE);
			ps2.setString(2, CERTID);
			ps2.setString(3, CUSTOMERNAME);
			ps2.setString(4, BUSSTYPE);
			ps2.setString(5, SUBBUSSTYPE);
			ps2.setString(6, HASLOCALHOUSE);
			ps2.setString(7, EMPLOYEETYPE);
			ps2.setString(8, SALEMANAGER);
			ps2.setString(9, SALECHANNEL);
			ps2.setString(10, INPUTUSER);
			ps2.setString(11, INPUTCHANNEL);
			ps2.setString(12, CURINPUTUSER);
			ps2.setString(13, SCORE);
			ps2.setString(14, CHANNEL);
			ps2.setString(15, BIRTHDAY);
			ps2.setString(16, SEX);
			ps2.setString(17, logID);
			ps2.setString(18, BARCODENO);
			ps2.executeUpdate();
			ps2.close();
		}else{
			ps2.setString(1, CERTTYPE);
			ps2.setString(2, CERTID);
			ps2.setString(3, CUSTOMERNAME);
			ps2.setString(4, BUSSTYPE);
			ps2.setString(5, SUBBUSSTYPE);
			ps2.setString(6, HASLOCALHOUSE);
			ps2.setString(7, EMPLOYEETYPE);
			ps2.setString(8, BARCODENO);
			ps2.setString(9, SALEMANAGER);
			ps2.setString(10, SALECHANNEL);
			ps2.setString(11, INPUTUSER);
			ps2.setString(12, INPUTCHANNEL);
			ps2.setString(13, CURINPUTUSER);
			ps2.setString(14, SCORE);
			ps2.setString(15, CHANNEL);
			ps2.setString(16, BIRTHDAY);
			ps2.setString(17, SEX);
			ps2.setString(18, logID);
			ps2.executeUpdate();
			ps2.close();
		}
		
		// The commit is made on the shared connection, so it also commits anything else done
		// earlier through tx in this request.
		tx.conn.commit();
		
	}
	
	/**
	 * 获取评分卡分数
	 * @param sFullname
	 * @param sCertType
	 * @param sCertID
	 * @param sNewCustomerType
	 * @param sEmployeeType
	 * @param sOrgId
	 * @param MARITAL
	 * @param EDUCATION
	 * @param FAMILY
	 * @param tx
	 * @return 以@分隔的评分结果
	 * @throws Exception 
	 */
	public String getPFKScore(String sFullname,String sCertType,String sCertID,String sNewCustomerType,String sEmployeeType,String sOrgId,String MARITAL,String EDUCATION,String FAMILY,Transaction tx ) throws Exception {
		    // The family-status argument is passed under the attribute name localhouseflag. The
		    // run result is cast to String and returned unchanged, to be split on '@' by the
		    // caller.
		    CalculateCustomerScore calculateCustomerScore = new CalculateCustomerScore();
			calculateCustomerScore.setAttribute("sFULLNAME", sFullname);
			calculateCustomerScore.setAttribute("sCERTTYPE", sCertType);
			calculateCustomerScore.setAttribute("sCERTID", sCertID);
			calculateCustomerScore.setAttribute("sNEWCUSTOMERTYPE", sNewCustomerType);
			calculateCustomerScore.setAttribute("sEmployeeType", sEmployeeType);
			calculateCustomerScore.setAttribute("sOrgId", sOrgId);
			calculateCustomerScore.setAttribute("marriage", MARITAL);
			calculateCustomerScore.setAttribute("eduexperience", EDUCATION);
			calculateCustomerScore.setAttribute("localhouseflag", FAMILY);
			String sPara = (String)calculateCustomerScore.run(tx);
			   
			return sPara;
	}
	
	/**
	 * @Description 查询当前日期是否落在该客户某条生效日期区间（格式"起-止"）内
	 * @param tx
	 * @param sCertType
	 * @param sCertID
	 * @param sCustomerName
	 * @return
	 * @throws Exception 
	 */
	public boolean queryIsNweCustomer(Transaction tx,String sCertType,String sCertID,String sCustomerName) throws Exception{
		// Each matching effectdate is split on '-' into a start and an end, and today's date,
		// formatted as yyyy/mm/dd, is compared with them as strings. The comparison therefore only
		// orders correctly if both parts use that same form. A value without '-' throws on
		// effectDate[1]. The loop stops at the first range that contains today.
		boolean isNewCustomer = false;
		StringBuffer sbSql = new StringBuffer();
		ASResultSet rs = null;
		sbSql.append("select cc.effectdate from customer_column cc where cc.certtype='")
		.append(escapeSql(sCertType)).append("' and cc.certid='")
		.append(escapeSql(sCertID)).append("' and cc.customername='")
		.append(escapeSql(sCustomerName)).append("'");
		
		rs = tx.getASResultSet(sbSql.toString());
		while(rs.next()){
			String[] effectDate = rs.getString("effectdate").split("-");
			String sTemp = tx.getString("select case when to_char(to_date(sysdate),'yyyy/mm/dd')" +
					" between to_char('"+escapeSql(effectDate[0])+"') and to_char('"+escapeSql(effectDate[1])+"') then '1' else  '0' end from dual");
			if("1".equals(sTemp)){
				isNewCustomer = true;
				break;
			}
		}
		
		if(rs!=null){
			rs.close();
		}
		
		return isNewCustomer;
	}

	/**
	 * 代码在code_library中不存在或未启用时返回true
	 * @param tx
	 * @param codeNo
	 * @param itemNo
	 * @return
	 * @throws Exception
	 */
	private boolean changeCodeTrance(Transaction tx, String codeNo, String itemNo) throws Exception{
		boolean copyFlag = false;
		// An empty code is treated as valid, so optional fields may be left blank.
		if("".equals(itemNo))
			return false;
		if("".equals(DataConvert.toString(tx.getString("select 1 from code_library " +
				"where codeno = '"+escapeSql(codeNo)+"' and ItemNo = '"+escapeSql(itemNo)+"' and isinuse = '1'"))))
			copyFlag = true;
		return copyFlag;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value
	 * @return
	 */
	private String escapeSql(String value){
		// Doubles each single quote so the value can sit inside a quoted SQL literal; for example,
		// a'b becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 规则组参数值不能包含参数串及表达式的分隔符
	 * @param value
	 * @return
	 */
	private boolean isRuleParameterValue(String value){
		if(value == null)
			return true;
		// Any one of these separator characters makes the value invalid.
		for(char c : ";=(),".toCharArray()){
			if(value.indexOf(c) >= 0)
				return false;
		}
		return true;
	}

}
