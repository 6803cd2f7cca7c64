/*
 * Handles an ESB request that books a signing appointment for a loan found by barcode or, when the
 * request type is "02", reports the appointment it already has. execute copies the request fields
 * into instance fields. It stops early when the setup lock is "1", when required fields are blank,
 * or when the barcode is in neither business_contract nor business_apply. Otherwise it loads
 * business data from whichever table holds the barcode. For a booking, getTaskWillPlan must run
 * before WeightCheck, because it sets sPlanNo and maxWeight, which WeightCheck and the insert
 * read. Both paths then add signing-centre and manager details to tx.constantsList.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

public class OrderInterview implements IExecuteUnit{
	
	/**
	 * Request values kept as instance state for the helper methods; in query mode sSignedPlace and
	 * sSignedDate are overwritten from the appointment that is found.
	 */
	private String sInputChannel = "";
	private String sCurInputUser = "";
	private String sSignedPlace = "";
	private String sSignedDate = "";
	private String sBarcodeNo = "";
	private String sTimePhase = "";
	private String sTranDate = "";
	private String sReqType = "";

	/**
	 * sPlanNo and maxWeight are set by getTaskWillPlan; Weight is chosen by WeightCheck and stored
	 * in the new taskwill_info row.
	 */
	private String sPlanNo = "";
	private int maxWeight = 0;
	private int Weight = 0;
	private boolean isOrder = false;
	/**
	 * 预约/查询请求处理
	 */
	public CompositeData execute(CompositeData cd, ESBTransaction tx, Transaction conn) throws Exception {
		// Any value other than "1" in ploan_setup.login lets the request proceed; "1" gives the
		// busy reply.
		String isLock = DataConvert.toString(conn.getString("select login from ploan_setup"));
		if(!"1".equals(isLock)){
			sInputChannel = DataConvert.toString((String)ESBInstance.getValue(cd,"CHANNEL_CODE"));
			sCurInputUser = DataConvert.toString((String)ESBInstance.getValue(cd,"OPERATOR_CODE"));
			sSignedPlace = DataConvert.toString((String)ESBInstance.getValue(cd,"CONTRACT_CENTER_CODE"));
			sSignedDate = DataConvert.toString((String)ESBInstance.getValue(cd,"BESPEAK_DATE2"));
			sBarcodeNo = DataConvert.toString((String)ESBInstance.getValue(cd,"IMAGE_NO"));//条形码对应合同或者申请的条形码编号
			sTimePhase = DataConvert.toString((String)ESBInstance.getValue(cd,"SERIAL_NO"));
			sTranDate = DataConvert.toString((String)ESBInstance.getValue(cd,"TRAN_DATE"));
			sReqType = DataConvert.toString((String)ESBInstance.getValue(cd,"MESSAGE_REQUEST_TYPE"));
			// Every request type other than "02" counts as a booking, including an empty one.
			if(!"02".equals(sReqType)){
				isOrder = true;
			}
			// Channel, operator and barcode are needed in both modes; place, date and time slot
			// are needed only for bookings, since a query reads them from the stored appointment.
			try{
				//参数信息校验
				if("".equals(sInputChannel) ||"".equals(sCurInputUser)||"".equals(sBarcodeNo) ||
						(isOrder&&("".equals(sSignedPlace)||"".equals(sSignedDate) ||"".equals(sTimePhase)))){
					esbTransactionPut(tx, "必输字段为空", "F", "1111");
					return tx.getResponseCompositeData(null,conn.conn);
				}			
				String sCustomerType = "";//客户类型
				String sCustomerFlag = "";//客户标记
				String sScheme = "";
				String sTaskNo = "";
				String sObjectType = "";
				String sPurpose = "";
				double dAmt = 0.0;//贷款金额
				String sTerm = "";//期限
				String sRepay = "";
				String sMode = "";
				String sManager = "";
				String sManagerPhone = "";
				String sSerialNo = "";
				String sAplrSno = "";
				String sJlsqr = "";
				String sLszzy = "";
				
				//校验该条形码对应的业务是否存在于合同或申请中
				if(!"1".equals(DataConvert.toString(conn.getString("select 1 from business_contract where bar_code_no='"+escapeSql(sBarcodeNo)+"'")))
						&&!"1".equals(DataConvert.toString(conn.getString("select 1 from business_apply where bar_code_no='"+escapeSql(sBarcodeNo)+"'")))){
					// Reached only when neither table returns 1 for this barcode.
					esbTransactionPut(tx, "该条形码在个贷系统中不存在", "F", "1111");
					return tx.getResponseCompositeData(null,conn.conn);
				
				}
				// A missing schedule plan throws here, before anything is written, and the catch
				// block sends its message as a "9999" failure.
				if(isOrder)
					getTaskWillPlan(conn);
				// The customer type is always read through business_apply, even when the barcode
				// belongs to a contract.
				String sTypeSql = "select NewCustomerType from ind_info where customerid=(select customerid from business_apply where bar_code_no='"+escapeSql(sBarcodeNo)+"')";
				sCustomerType = conn.getString(sTypeSql);
				String sSQL = "";
				String sSerialNoSql = "";
				String sSigningmode = "";
				//若为合同变更则查合同变更申请，反之查小贷申请
			if("1".equals(DataConvert.toString(conn.getString("select 1 from business_contract where bar_code_no='"+escapeSql(sBarcodeNo)+"'")))){
				// For contracts, ApplySerialNo comes from RelativeSerialNo, so the later
				// business_apply update hits the linked application; the sign status is read from
				// Approveresult instead of Signingmode.
				sSQL = "select IsCustomerFlag,SchemeNo,SerialNo,Purpose,BusinessSum,LoanTerm,MainReturntype,AdjustRateType,subApplyPurpose,CustomerColumnType,OperateuserID,RelativeSerialNo as ApplySerialNo from business_contract where bar_code_no='"+escapeSql(sBarcodeNo)+"'";
				sSigningmode = DataConvert.toString(conn.getString("select Approveresult from business_contract where bar_code_no='"+escapeSql(sBarcodeNo)+"'"));
				sObjectType="CBContractApply";
			}else{
				sSQL = "select IsCustomerFlag,SchemeNo,SerialNo,Purpose,BusinessSum,LoanTerm,MainReturntype,AdjustRateType,SubApplyPurpose,CustomerColumnType,OperateuserID,SerialNo as ApplySerialNo from business_apply where bar_code_no='"+escapeSql(sBarcodeNo)+"'";
				sSigningmode = DataConvert.toString(conn.getString("select Signingmode from business_apply where bar_code_no='"+escapeSql(sBarcodeNo)+"'"));
				sObjectType="CBQDCreditApply";
			}
			// A sign status of "004" or "020" blocks a new booking but still allows a query.
			if(isOrder&&("004".equals(sSigningmode)||"020".equals(sSigningmode))){
					esbTransactionPut(tx, "该业务已经面签结束", "F", "1111");
					return tx.getResponseCompositeData(null,conn.conn);
				}
			
				//从申请或合同中获取业务信息
				ASResultSet ars = conn.getASResultSet(sSQL);
				// Only the first row is read; if there is none, every value stays empty and dAmt
				// stays 0.0.
				if(ars.next()){
					sCustomerFlag = DataConvert.toString(ars.getString("IsCustomerFlag"));
					sScheme = DataConvert.toString(ars.getString("SchemeNo"));
					sTaskNo = DataConvert.toString(ars.getString("SerialNo"));
					sPurpose = DataConvert.toString(ars.getString("Purpose"));
					dAmt = DataConvert.toDouble(ars.getString("BusinessSum"));
					sTerm = DataConvert.toString(ars.getString("LoanTerm"));
					sRepay = DataConvert.toString(ars.getString("MainReturntype"));
					sMode = DataConvert.toString(ars.getString("AdjustRateType"));
					sLszzy = DataConvert.toString(ars.getString("SubApplyPurpose"));
					sManager = DataConvert.toString(ars.getString("OperateuserID"));
					sAplrSno = DataConvert.toString(ars.getString("ApplySerialNo"));
				}
				ars.close();
					if(isOrder){
						//校验容量
						WeightCheck(conn,sCustomerFlag,sScheme);
						//更新小贷申请表签约地点
					sSQL = "update business_apply set SignAddress = '"+escapeSql(sSignedPlace)+"',SignedPlace = '"+escapeSql(sSignedPlace)+"' where SerialNo = '"+sAplrSno+"'";					
						
					conn.executeSQL(sSQL);
					//将该业务原有的预约记录更新为ExecResult=3
					conn.executeSQL("update taskwill_info set execresult='3' where objectno='"+sTaskNo+"' and objecttype='"+sObjectType+"'");
					//新增一条执行结果为1的预约记录
					sSerialNo = DBFunction.getSerialNo("TASKWILL_INFO", "SERIALNO", conn);
					// occrudate, finishtime and inputuser are stored empty; weight is the 20 or 40
					// chosen by WeightCheck.
					String sInsertSql = "Insert into taskwill_info(planno,objectno,objecttype,occrudate,execresult,serialno,finishtime,inputuser,weight) values( '"+sPlanNo+"','"+sTaskNo+"','"+sObjectType+"','','1','"+sSerialNo+"','','',"+Weight+")";
					conn.executeSQL(sInsertSql);
					System.out.println("insert taskwill_info Success" + sInsertSql);
					esbTransactionPut(tx, "预约成功", "S", "0000");

					}else{
				//查询当前业务已预约（执行中）的记录
					sSQL = "select tp.PlanNo,tp.OrgID,tp.PlanDate from taskwill_info ti,taskwill_plan tp where ti.PlanNo = tp.PlanNo and ti.ObjectType = '"+sObjectType+"' and ti.ObjectNo = '"+sTaskNo+"' and ti.Execresult = '1'";
					ars = conn.getASResultSet(sSQL);
					// Only the first active appointment is reported; with none, plan, place and
					// date are cleared so the response carries empty values.
					if(ars.next()){
						sPlanNo = DataConvert.toString(ars.getString("PlanNo"));
						sSignedPlace = DataConvert.toString(ars.getString("OrgID"));
						sSignedDate = DataConvert.toString(ars.getString("PlanDate"));
					}
					else{
						sPlanNo = "";
						sSignedPlace = "";
						sSignedDate = "";
					}
					ars.close();
					esbTransactionPut(tx, "查询成功", "S", "0000");

					}
				  String sCenterName = "";//签约中心名称
				  String sCenterAddress = "";//签约中心地址
				  String sCenterTel = "";//签约中心电话
				  String sSaleName = "";//客户经理名称
				  String sSalePhone = "";//客户经理手机
				  //获取签约中心相关信息
				  sSQL = "select centername,address,tel from SIGNCENTER_INFO where centerid = '"+escapeSql(sSignedPlace)+"' and status='1'";
				  ars = conn.getASResultSet(sSQL);
				  // sSignedPlace holds the requested centre code for a booking or the plan's OrgID
				  // for a query; only centres with status '1' match, otherwise the three centre
				  // fields stay empty.
				  if(ars.next()){
					  sCenterName  = DataConvert.toString(ars.getString("centername"));
					  sCenterAddress  = DataConvert.toString(ars.getString("address"));
					  sCenterTel = DataConvert.toString(ars.getString("tel"));
				  }
				  ars.close();
				  // A manager row matches only if the request TRAN_DATE falls between gettime and
				  // termtime with the slashes removed, compared as strings.
				  sSQL = "select salername,Phone from sale_manager where serialno='"+sManager+"' and '"+escapeSql(sTranDate)+"' between replace(gettime,'/','') and replace(termtime,'/','')";
				  ars = conn.getASResultSet(sSQL);
				  if(ars.next()){
					  sSaleName  = DataConvert.toString(ars.getString("salername"));
					  sSalePhone  = DataConvert.toString(ars.getString("Phone"));
				  }
				  ars.close();
				  //添加响应报文信息
				  tx.constantsList.put("APPLY_SEQ_NO",sAplrSno);//个贷申请流水标识
				  tx.constantsList.put("LOAN_USAGE",sPurpose);//贷款用途
				  tx.constantsList.put("LOAN_AMT",DataConvert.toString(Double.valueOf(dAmt)));//贷款金额
				  tx.constantsList.put("LOAN_TERM",sTerm);//期限
				  tx.constantsList.put("MAIN_REPAY_TYPE",sRepay);//主还类型
				  tx.constantsList.put("INT_ADJUST_MODE",sMode);//利率调整方式
				  tx.constantsList.put("BESPEAK_NO",sPlanNo);//预约编号
				  tx.constantsList.put("BESPEAK_DATE2",sSignedDate);//预约日期
				  tx.constantsList.put("CONTRACT_CENTER_NAME",sCenterName);//签约中心名称
				  tx.constantsList.put("ADDRESS",sCenterAddress);//地址
				  tx.constantsList.put("PHONE_NO1",sCenterTel);//电话
				  tx.constantsList.put("SCHEME_CODE",sScheme);//方案代码
				  tx.constantsList.put("SUB_LOAN_PURPUSE_CODE",sLszzy);//贷款子用途代码
				  tx.constantsList.put("TYPE",sCustomerType);//客户类型
				  tx.constantsList.put("FLAG",sCustomerFlag);//客户标识
				  tx.constantsList.put("ADD_MSG","");
				  tx.constantsList.put("SALES_PERSON_NO",sManager);//客户经理号
				  tx.constantsList.put("SALES_PERSON_NAME",sSaleName);//客户经理姓名
				  tx.constantsList.put("MOBILE",sSalePhone);//手机号
				
		
			}catch(Exception e){
				  // The message is the exception text, such as the plan-not-found or capacity text
				  // from the helpers; the rollback undoes statements already run in this call.
				  esbTransactionPut(tx, e.getMessage(), "F", "9999");
				  conn.conn.rollback();
			}
		}else{
			esbTransactionPut(tx, "个贷系统繁忙", "F", "1111");
		}
		// Success, busy and caught-exception cases all return here; the earlier validation
		// failures build the same response sooner.
		return tx.getResponseCompositeData(null,conn.conn);
	}
	
	/**
	 *功能：封装返回信息
	 *参数：tx：交易对象
	 *		 sTips:提示信息
	 *		 sStatus:状态信息,S表示成功返回，F表示失败返回
	 *		 sCode:返回码
	 */
	public void esbTransactionPut(ESBTransaction tx,String sTips,String sStatus, String sCode ){
		tx.constantsList.put("RET_MSG",sTips);
		tx.constantsList.put("RET_STATUS",sStatus);
		tx.constantsList.put("RET_CODE",sCode);
	}
	
	/**
	 * Reads the plan for the centre, date and time slot held in the fields; a match stores its max
	 * capacity and plan number, and no match throws so the booking stops.
	 */
	public void getTaskWillPlan(Transaction conn) throws Exception{
		ASResultSet rst = null;
		String sSql = "";
		sSql = "select max,planno from taskwill_plan where orgid='"+escapeSql(sSignedPlace)+"' and plandate='"+escapeSql(sSignedDate)+"' and timeno='"+escapeSql(sTimePhase)+"'";
		rst = conn.getASResultSet(sSql);
		if(rst.next()){
			maxWeight = DataConvert.toInt(rst.getString("max"));
			sPlanNo = DataConvert.toString(rst.getString("planno"));
			rst.close();
			return;
		}
		rst.close();
		throw new Exception("未找到排班计划，请先初始化排班计划");
	}

	//检查当前中心排班计划是否超过最大容量
	public void WeightCheck(Transaction conn,String flag,String scheme) throws Exception{
		// A customer flag of "1", or a scheme that is neither empty nor "99", costs 20; all other
		// cases cost 40.
		if("1".equals(flag)){
			Weight = 20;
		}else{
			if(!"".equals(scheme)&&!"99".equals(scheme)){
				Weight = 20;
			}else{
				Weight = 40;
			}
		}
		//查询当前排班计划已预约的容量总和
		int iSum = DataConvert.toInt(conn.getString("select sum(weight) from taskwill_info where planno='"+sPlanNo+"' and execresult='1'"));
		// Example: with a plan max of 100 and active weights summing to 70, 30 is left, so a
		// weight-20 booking passes and a weight-40 booking throws "容量已满".
		if(maxWeight-iSum<Weight)
			throw new Exception("容量已满");
	}
	
	//转义SQL字符串值中的单引号
	private String escapeSql(String sValue){
		// Example: O'Neil becomes O''Neil, so the quote stays inside the SQL literal; null is
		// returned unchanged.
		return sValue == null ? null : sValue.replace("'", "''");
	}
	
}
