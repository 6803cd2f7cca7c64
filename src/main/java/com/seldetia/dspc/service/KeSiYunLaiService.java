/*
 * Serves a lending system's external query interfaces by reading customer, application, flow,
 * disbursement, repayment and code-dictionary tables over JDBC and returning nested maps ready to
 * be serialised as JSON. Every public method follows one shape: take a Transaction from
 * StringTools.getSqlca(), prepare and bind one or more statements, copy each row into HashMaps
 * through DataConvert.toString, then set code SUC000 with 成功 or F00001 with an error message. No
 * state is shared between methods, and each call releases its own connection in a finally block.
 * The four JSONArray methods loop over the request elements and run their queries once per
 * element. The two loan-list methods pick a status by falling back from disbursement status to
 * flow phase to the application flag.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.StringTools;
import com.velvora.app.lending.bizlets.SelectCheckReason;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客思云来接口
 * 客户信息、dspm申请状态、放款信息、还款信息、台账信息、产品信息的查询，以及各类数据字典的查询
 */
public class KeSiYunLaiService {


	/**
	 * 客户基本信息查询接口，姓名、证件号码、手机号码为空时不作为查询条件
	 */
	public Map<String, Object> selectCustomerInfoList(String customerName,String certId,String mobile){
		// Receives one nested customer map per row of the union result and stays empty when
		// neither table matches.
		List<Map<String, Object>> list=new ArrayList();
		Transaction sqlca = null;
		Map<String, Object> resultMap = new HashMap<>();
		String sql = "";

		PreparedStatement ps_Sql = null;
		ResultSet rs_Sql = null;

		// Each filter exists twice, aliased io for IND_INFO and ai for aheadwill_info, so the same
		// criterion restricts both halves of the union; a fragment stays empty when its argument
		// is empty.
		String q_IOFullname = "";
		String q_ACustomername = "";

		String q_IOCertid = "";
		String q_ACertid = "";
		String q_IOMobiletelephone = "";
		String q_AMobiletelephone = "";
		//查询条件参数，按姓名、证件号、手机号的顺序
		List<String> params = new ArrayList<>();

		try{
			sqlca = StringTools.getSqlca();
			//姓名查询条件
			if(!"".equals(customerName)){
				// Only the empty string skips a filter, so passing all three arguments empty
				// returns every IND_INFO customer joined to an application plus every
				// aheadwill_info row.
				q_IOFullname = "and io.fullname=? ";
				q_ACustomername = "and ai.customername=? ";
				params.add(customerName);
			}
			//证件号查询条件
			if(!"".equals(certId)){
				q_IOCertid = "and io.certid=? ";
				q_ACertid = "and ai.certid=? ";
				params.add(certId);
			}
			//手机号查询条件
			if(!"".equals(mobile)){
				q_IOMobiletelephone = "and io.mobiletelephone=? ";
				q_AMobiletelephone = "and ai.mobiletelephone=? ";
				params.add(mobile);
			}
			// The first half takes Business_Apply.serialno for customers who have applications and
			// the second takes aheadwill_info.serialno. Serialno is never copied to the output,
			// but UNION compares all six columns, so one person found in both tables with
			// different serial numbers produces two identical-looking output entries.
			sql = " select ba.serialno as Serialno,io.fullname as CustomerName,io.certtype as CertType,io.certid as CertId," +
					"getItemName('Sex',io.sex) as Sex,io.mobiletelephone as MobileTelePhone "+
					"from IND_INFO io, Business_Apply BA  where BA.CUSTOMERID = IO.CUSTOMERID "+q_IOFullname+q_IOCertid+q_IOMobiletelephone;

			String sql2 = "select ai.serialno as Serialno,ai.customername as CustomerName,ai.certtype as CertType,ai.certid as CertId," +
					"getItemName('Sex',ai.sex) as Sex,ai.mobiletelephone as MobileTelePhone "+
					"from  aheadwill_info ai where 1=1 "+q_ACustomername+q_ACertid+q_AMobiletelephone;
			sql = sql+" UNION "+sql2;

			// Prints the SQL text with its placeholders, not the bound values.
			System.out.println("Tosql:"+sql);

			ps_Sql = sqlca.conn.prepareStatement(sql);
			//两段查询的条件相同，参数依次绑定两遍
			int index = 1;
			// Placeholders appear in the same name, certificate, mobile order in both halves, so
			// binding the list twice lines them up. For example, name and mobile given makes
			// params [name, mobile] and binds index 1 name, 2 mobile, 3 name, 4 mobile.
			for (int round = 0; round < 2; round++) {
				for (String param : params) {
					ps_Sql.setString(index++, param);
				}
			}
			rs_Sql=ps_Sql.executeQuery() ;//执行查询
			while(rs_Sql.next()){
				Map<String, Object> baseInfo = new HashMap<>();
				Map<String, Object> comprehensiveInfo = new HashMap<>();
				Map<String, Object> customer = new HashMap<>();

				// Each row nests as customer.baseInfo (name, certificate type and number, sex
				// label) and customer.comprehensiveInfo (mobile); Sex is already turned into its
				// label by getItemName inside the SQL.
				baseInfo.put("customerName", DataConvert.toString(rs_Sql.getString("CustomerName")));
				baseInfo.put("certType", DataConvert.toString(rs_Sql.getString("CertType")));//证件类型
				baseInfo.put("certNo", DataConvert.toString(rs_Sql.getString("CertId")));
				baseInfo.put("sex", DataConvert.toString(rs_Sql.getString("Sex")));//性别

				comprehensiveInfo.put("mobile", DataConvert.toString(rs_Sql.getString("MobileTelePhone")));

				customer.put("baseInfo",baseInfo);
				customer.put("comprehensiveInfo",comprehensiveInfo);
				list.add(customer);
			}

			// An empty result is reported as F00001 without any data key, not as an empty list.
			if(list.size()>0){
				resultMap.put("data",list);
				resultMap.put("code","SUC000");
				resultMap.put("message","成功");
			}else{
				resultMap.put("code","F00001");
				resultMap.put("message","查询信息不存在");
			}

		}catch(Exception e){
			// Any SQL, connection or binding failure reuses the not-found code F00001, so callers
			// can tell the two cases apart only through the message 系统异常.
			resultMap.put("code","F00001");
			resultMap.put("message","系统异常");
			e.printStackTrace();
		}finally
		{
			// Runs on every path, including after the catch, so the connection taken at the start
			// is released even when the query failed.
			try {//关闭连接
				if(rs_Sql!=null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		return resultMap;
	}


	/**
	 * 客户综合信息查询接口，先按证件号码查询客户信息表，无记录时再查询申请经办表
	 */
	public Map<String, Object> selectUserInfoDetails(String certId){

		Transaction sqlca = null;
		PreparedStatement ps_Sql = null;

		Map<String, Object> resultMap = new HashMap<>();
		ResultSet rs_Sql = null;

		String sql = "";
	    try {

			sqlca =StringTools.getSqlca();

			//先按证件号码查询客户信息表
			sql = " select io.fullname as CustomerName,io.certid as CertId," +
					"io.mobiletelephone as MobileTelePhone,getItemName('Sex',io.sex) as Sex " +
					" from IND_INFO io "+
					"WHERE io.customerid=(select max(customerid) as customerid from IND_INFO IO where io.certid=?) ";

			System.out.println("sql:"+sql);

			// The subquery picks the highest customerid among IND_INFO rows carrying this
			// certificate, so at most one customer comes back even when several records share it;
			// with no match the max is null and the outer query returns no row.
			ps_Sql = sqlca.conn.prepareStatement(sql);
			ps_Sql.setString(1, certId);
			rs_Sql=ps_Sql.executeQuery() ;//执行查询

			// Only the first row is read, and the response carries a single customer map under
			// data, not a list as in selectCustomerInfoList; certificate type is not part of this
			// answer.
			if(rs_Sql.next()){
				Map<String, Object> baseInfo = new HashMap<>();
				Map<String, Object> comprehensiveInfo = new HashMap<>();
				Map<String, Object> customer = new HashMap<>();

				baseInfo.put("customerName", DataConvert.toString(rs_Sql.getString("CustomerName")));
				baseInfo.put("certNo", DataConvert.toString(rs_Sql.getString("CertId")));//证件号码
				baseInfo.put("sex", DataConvert.toString(rs_Sql.getString("Sex")));

				comprehensiveInfo.put("mobile", DataConvert.toString(rs_Sql.getString("MobileTelePhone")));

				customer.put("baseInfo",baseInfo);
				customer.put("comprehensiveInfo",comprehensiveInfo);

				resultMap.put("data",customer);
				resultMap.put("code","SUC000");
				resultMap.put("message","成功");
			}else{//无信息

				//再按证件号码查询申请经办表
				sql=" select ai.serialno as Serialno, ai.customername as CustomerName,ai.certid as CertId," +
						"getItemName('Sex',ai.sex) as Sex," +
						"ai.mobiletelephone as MobileTelePhone " +
						"from  aheadwill_info ai where ai.serialno=(select max(serialno) as Serialno from aheadwill_info ai where ai.certid = ?) ";

				System.out.println("sql:"+sql);

				// Fallback in aheadwill_info uses the highest serialno for the certificate, again
				// giving at most one row; its Serialno column is selected but not copied to the
				// output.
				ps_Sql = sqlca.conn.prepareStatement(sql);
				ps_Sql.setString(1, certId);
				rs_Sql=ps_Sql.executeQuery() ;//执行查询

				if(rs_Sql.next()){
					Map<String, Object> baseInfo = new HashMap<>();
					Map<String, Object> comprehensiveInfo = new HashMap<>();
					Map<String, Object> customer = new HashMap<>();

					baseInfo.put("customerName", DataConvert.toString(rs_Sql.getString("CustomerName")));
					baseInfo.put("certNo", DataConvert.toString(rs_Sql.getString("CertId")));
					baseInfo.put("sex", DataConvert.toString(rs_Sql.getString("Sex")));

					comprehensiveInfo.put("mobile", DataConvert.toString(rs_Sql.getString("MobileTelePhone")));

					customer.put("baseInfo",baseInfo);
					customer.put("comprehensiveInfo",comprehensiveInfo);

					resultMap.put("data",customer);
					resultMap.put("code","SUC000");
					resultMap.put("message","成功");
				}
				else{

					// Neither table knows the certificate, so the call logs it and answers F00001
					// 查询信息不存在.
					System.out.println(">>>>>>>>没有客户的信息 ： certId="+certId);

					resultMap.put("code","F00001");
				    resultMap.put("message","查询信息不存在");
				}
			}
		}
		catch (Exception e) {
			System.out.println(">>>>>>>>抛出异常 ");
			resultMap.put("code","F00001");
			resultMap.put("message","系统异常");
			e.printStackTrace();
		}
		finally {
			try {//关闭连接
				if(rs_Sql!=null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			}catch (Exception e){
				System.out.println("对象关闭失败");
				e.printStackTrace();
			}
		}
		return resultMap;
	}



	/**
	 * dspm申请状态同步接口，按传入的多个申请流水号查询申请状态
	 */
	public Map<String, Object> getDSPMStatus(JSONArray jsonArray){
		// Collects one status map per application that was found, in request order; applications
		// found in neither the flow table nor aheadwill_info are left out without any message.
		List<Map<String, Object>> list=new ArrayList();
		Transaction sqlca = null;
		PreparedStatement ps_Sql = null;
		ResultSet rs_Sql = null;
		String sql = "";
		String dspmPhaseName = "";

		// The per-element slots are fixed at 20, so a request array with a 21st element throws
		// ArrayIndexOutOfBoundsException, which the catch turns into 系统异常 and every entry already
		// collected is dropped.
		int size=20;
		Map<String, Object>[] resultMap2 = new Map[size];
    	Map<String, Object> resultMap = new HashMap<>();
		try {
			sqlca = StringTools.getSqlca();

			//得到申请流水号
			for(int i=0;i<jsonArray.length();i++){
				//由于外层循环的多个对象
		    	resultMap2[i] = new HashMap<>();

	    		// Each element must hold dspmApplyNo; org.json getString throws JSONException when
	    		// the key is absent, which ends the whole call with 系统异常.
	    		JSONObject jsonObject = jsonArray.getJSONObject(i);
	    		String dspmApplyNo = jsonObject.getString("dspmApplyNo");

				//取到申请状态名称，
				//1、流程中的审批阶段的表 flow_object ;
				//2、不在流程中的，查询申请经办表 aheadwill_info
				sql = " select getFlowStatus('BA', BA.SerialNo) as BAPhaseName,FO.CURBEGINTIME as BeginTime,BA.SerialNo as ObjectNo,FO.FlowName as FlowName," +
						" FO.PhaseName as PhaseName from FLOW_OBJECT FO, BUSINESS_APPLY BA, SALE_MANAGER SM, SALE_CHANNEL SC" +
						" where FO.ObjectNo = BA.SerialNo  and FO.ObjectType = 'CBCreditApply' and BA.OperateUserID = SM.SerialNo(+) and ba.SaleTeamID = sc.ChannelCode(+)" +
						" and ((BA.SerialNo=?))";
				// Looks first for a credit-approval flow object (ObjectType CBCreditApply) for the
				// application; the (+) joins to SALE_MANAGER and SALE_CHANNEL do not remove rows.
				// A hit is handled in the else branch below, whose code reads the row this next()
				// call moved to.
				ps_Sql = sqlca.conn.prepareStatement(sql);
				ps_Sql.setString(1, dspmApplyNo);
				rs_Sql = ps_Sql.executeQuery();
				// No flow object, so the status is derived from the aheadwill_info flag and its
				// dates instead.
				if (!rs_Sql.next()) {

					sql = "select a.serialno as serialno,a.inputdate as inputdate, a.flag as flag,getItemName('AheadWillFlag', a.Flag) as flagname," +
							//正信日期
							"a.savedate as zhengxindate," +
							//建档日期
							"a.grapinputdate as jiandangdate," +
							//评分日期
							"a.importreporttime as pingfendate," +
							//受检日期
							"a.creditauthfinishtime as shoujiandate," +
							//免签日期
							"a.chargelotdate as mianqiandate," +
							//资质补充日期
							"a.canceltime as zizibufudate," +
							//资质补充原因
							"a.cancelreson as zizibufureason," +
							//退回日期
							"a.returntoimagetime as tuihuidate," +
							//取消日期
							"a.introdufacetime as quxiaotade," +
							//免签完成日期
							"a.finishtime as mianqianwcdate," +
							//否决原因
							"a.reasoncode as foujueresaon"+
							" from aheadwill_info a where a.serialno=?";

					System.out.println("sql:"+sql);

					ps_Sql = sqlca.conn.prepareStatement(sql);
					ps_Sql.setString(1, dspmApplyNo);
					rs_Sql = ps_Sql.executeQuery();
					// One row is expected per serial number; every row fills the same per-element
					// map and appends it again.
					while(rs_Sql.next()){

						// flag is the raw code that selects the date rule below, while flagname is
						// its AheadWillFlag label sent back as dspmStage.
						String dspmStageNO = DataConvert.toString(rs_Sql.getString("flag"));

						resultMap2[i].put("dspmApplyNo",dspmApplyNo);
						resultMap2[i].put("dspmStage",DataConvert.toString(rs_Sql.getString("flagname")));
						// A single space, not an empty string, is the default for dspmResult and
						// dateTime; codes without a date rule below, for example 15, 03 or 10,
						// keep the space as dateTime.
						resultMap2[i].put("dspmResult"," ");
						resultMap2[i].put("dateTime"," ");

						//如果DSP状态是否决，中止时候调用否决原因 selectCheckReason
						if("06".equals(dspmStageNO)||"09".equals(dspmStageNO)||"07".equals(dspmStageNO)||"14".equals(dspmStageNO)||"15".equals(dspmStageNO)){
							SelectCheckReason selectCheckReason = new SelectCheckReason();//枚举所有否决原因
							resultMap2[i].put("dspmResult", selectCheckReason.selectCheckReason("checkReasonxt","",dspmApplyNo));
						}
						if("00".equals(dspmStageNO)){//待检单
							resultMap2[i].put("dateTime", DataConvert.toString(rs_Sql.getString("jiandangdate")));
						}
						// For 01 the 正信 date wins and the ledger input date is the fallback;
						// savedate empty and inputdate set gives inputdate.
						if("01".equals(dspmStageNO)){//建档
							String lljk = DataConvert.toString(rs_Sql.getString("zhengxindate"));//正信日期
							String inputdate = DataConvert.toString(rs_Sql.getString("inputdate"));//台账本身进件日期
							if(!"".equals(lljk)){
								resultMap2[i].put("dateTime",lljk);
							}else{
								resultMap2[i].put("dateTime",inputdate);
							}
						}
						if("02".equals(dspmStageNO)){//已受检
							resultMap2[i].put("dateTime",DataConvert.toString(rs_Sql.getString("shoujiandate")));
						}
						if("04".equals(dspmStageNO)){//已受检
							resultMap2[i].put("dateTime",DataConvert.toString(rs_Sql.getString("shoujiandate")));
						}
						if("05".equals(dspmStageNO)){//已免签
							resultMap2[i].put("dateTime",DataConvert.toString(rs_Sql.getString("mianqiandate")));
						}
						// For 06 and 07 the date falls back in three steps:
						// qualification-supplement date, then waiver date, then inspection date.
						// With canceltime empty and chargelotdate set, chargelotdate is used even
						// when creditauthfinishtime is also set.
						if("06".equals(dspmStageNO)||"07".equals(dspmStageNO)){//否决/中止
							String zzbc = DataConvert.toString(rs_Sql.getString("zizibufudate"));//中止时候的资质补充日期入库
							String mqzt = DataConvert.toString(rs_Sql.getString("mianqiandate"));//免签状态
							String sjzt = DataConvert.toString(rs_Sql.getString("shoujiandate"));//受检状态
							if(!"".equals(zzbc)){
								resultMap2[i].put("dateTime",zzbc);
							}else{
								if(!"".equals(mqzt)){
									resultMap2[i].put("dateTime",mqzt);
								}else{
									resultMap2[i].put("dateTime",sjzt);
								}
							}
						}
						if("08".equals(dspmStageNO)){//已退回
							resultMap2[i].put("dateTime",DataConvert.toString(rs_Sql.getString("tuihuidate")));
						}
						// 09 prefers the waiver date and falls back to the scoring date when the
						// waiver date is empty.
						if("09".equals(dspmStageNO)){//已否决
							String mqzt = DataConvert.toString(rs_Sql.getString("mianqiandate"));//免签状态
							String pfzt = DataConvert.toString(rs_Sql.getString("pingfendate"));//评分日期，若免签状态为空，调用评分日期
							if(!"".equals(mqzt)){
								resultMap2[i].put("dateTime",mqzt);
							}else{
								resultMap2[i].put("dateTime",pfzt);
							}
						}
						if("12".equals(dspmStageNO)){//已取消
							resultMap2[i].put("dateTime",DataConvert.toString(rs_Sql.getString("quxiaotade")));
						}
						// 14 also received reason text above, so it carries both a result and the
						// waiver-finish date.
						if("13".equals(dspmStageNO)||"14".equals(dspmStageNO)){//已免签完成/免签失效
							resultMap2[i].put("dateTime",DataConvert.toString(rs_Sql.getString("mianqianwcdate")));
						}
						// Appended inside the row loop, so an aheadwill_info lookup that finds
						// nothing adds no entry for this element.
						list.add(resultMap2[i]);
					}
				}else{
					//直接从流程对象查询信息
					//流程申请时间为申请时间
					resultMap2[i].put("dspmApplyNo", dspmApplyNo);
					// BeginTime is the current phase's begin time from FLOW_OBJECT and BAPhaseName
					// is the getFlowStatus label; both stand as date and stage unless the
					// disbursement lookup below replaces them.
					resultMap2[i].put("dateTime", DataConvert.toString(rs_Sql.getString("BeginTime")));//流程开始时间
					resultMap2[i].put("dspmStage", DataConvert.toString(rs_Sql.getString("BAPhaseName")));//dsp申请状态
					resultMap2[i].put("dspmResult","");

					dspmPhaseName =DataConvert.toString(rs_Sql.getString("BAPhaseName"));
					// Only an approval that passed looks at disbursements; if no Business_PutOut
					// row matches, the flow values stay.
					if("审批通过".equals(dspmPhaseName)){
						sql = "select BP.ApproveEndTime AS Apptime,BP.PutoutStatus, " +
								"case BP.PutoutStatus  " +
								"when '0' then '待放款' " +
								"when '1' then '放款通过' " +
								"when '2' then '放款否决' " +
								"when 'T' then '暂停放款' " +
								"else ''  end as status," +
								"BP.RECEIPTENTRYDATE as datetime "+

								"from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA " +
								"where BP.CUSTOMERID = IO.CUSTOMERID  " +
								"and BC.SerialNo = BP.ContractSerialNo " +
								"and BC.Relativeserialno = BA.Serialno  " +
								"and BP.DcStatus is null " +
								"and ba.serialno=?";
						System.out.println("sql:"+sql);

						ps_Sql = sqlca.conn.prepareStatement(sql);
						ps_Sql.setString(1, dspmApplyNo);
						rs_Sql=ps_Sql.executeQuery() ;//执行查询
						// Every disbursement row overwrites the same keys, so with several rows
						// the last one returned wins. The date prefers RECEIPTENTRYDATE and falls
						// back to ApproveEndTime; the stage becomes the mapped PutoutStatus label,
						// so '1' gives 放款通过 and an unmapped code gives an empty label.
						while (rs_Sql.next()) {//可能有多个

							String datetime = DataConvert.toString(rs_Sql.getString("datetime"));
							if(!"".equals(datetime)){//流水入库时间不为空
								//流水入库时间
								resultMap2[i].put("dateTime", DataConvert.toString(rs_Sql.getString("datetime")));
							}else{
								//审批结束时间 ApproveEndTime
								resultMap2[i].put("dateTime", DataConvert.toString(rs_Sql.getString("Apptime")));
							}
							//枚举项
							resultMap2[i].put("dspmStage", DataConvert.toString(rs_Sql.getString("status")));
							// Replaces the empty dspmResult set at the start of the flow branch
							// with a single space.
							resultMap2[i].put("dspmResult"," ");
						}
					}
					// The reason code comes from the newest FLOW_OPINION for the application whose
					// serialno is not among the flow_task serial numbers in phase 0030; the
					// application number is bound to both placeholders.
					if("审批否决".equals(dspmPhaseName)){

						String checkReasonCode = "";

						sql = "select ReasonCode2 from FLOW_OPINION "
								+ " where serialno = (select max(serialno) from FLOW_OPINION where ObjectType = 'CBCreditApply' and ObjectNo = ? "
								+ " and serialno not in(select serialno from flow_task where ObjectType = 'CBCreditApply' and ObjectNo = ? and phaseno = '0030'))";
						ps_Sql = sqlca.conn.prepareStatement(sql);
						ps_Sql.setString(1, dspmApplyNo);
						ps_Sql.setString(2, dspmApplyNo);
						rs_Sql=ps_Sql.executeQuery() ;//执行查询
						// The = max(...) subquery yields at most one row; with none,
						// checkReasonCode stays empty and is still passed on.
						while (rs_Sql.next()) {
							checkReasonCode = DataConvert.toString(rs_Sql.getString("ReasonCode2"));
						}
					    SelectCheckReason checkReason = new SelectCheckReason();//枚举所有否决原因
						// Uses type checkReasonSP with the stored code, whereas the aheadwill_info
						// branch uses checkReasonxt with an empty code.
						String checkReasonSP = checkReason.selectCheckReason("checkReasonSP",checkReasonCode,dspmApplyNo);

					    resultMap2[i].put("dspmResult", checkReasonSP);
					}
					// Flow-branch entries are appended whatever the phase, even when neither the
					// disbursement nor the reason lookup found anything.
					list.add(resultMap2[i]);
				}
			}
			//判断是否有信息
			if(list.size()>0){
				// Success depends only on the total count across all elements, so a request in
				// which just one application is found still returns SUC000.
				resultMap.put("dspmStatusInfo",list);//多个
				resultMap.put("code","SUC000");
				resultMap.put("message","成功");
			}else{
				resultMap.put("code","F00001");
				resultMap.put("message","查询信息不存在");
			}

		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("code","F00001");
			resultMap.put("message","系统异常");
		}finally
		{
			try {//关闭连接

				if(rs_Sql!=null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	    return resultMap;
	}



	/**
	 * dspm放款信息同步接口，按传入的多个申请流水号查询，未传流水号的对象跳过
	 */
	public Map<String, Object> getDSPMDebitInfo(JSONArray jsonArray){

		List<Map<String, Object>> list=new ArrayList();
		Transaction sqlca = null;

		PreparedStatement ps_Sql = null;
		ResultSet rs_Sql = null;

		int size=20;
		// Same fixed capacity of 20 as in getDSPMStatus; element index i is used directly as the
		// slot.
		Map<String, Object>[] resultMap2 = new Map[size];
		Map<String, Object> resultMap = new HashMap<>();
	    try{
			 sqlca = StringTools.getSqlca();
			for(int i=0;i<jsonArray.length();i++){

				//由于外层循环的多个对象

				resultMap2[i] = new HashMap<>();

				JSONObject jsonObject = jsonArray.getJSONObject(i);

				// Elements without dspmApplyNo are skipped without any message, and their slot
				// keeps an unused empty map.
				if(jsonObject.has("dspmApplyNo")) {
				String dspmApplyNo = jsonObject.getString("dspmApplyNo");

					StringBuffer selectSql = new StringBuffer();
					// creditAuthFinishTime is the latest sendmail_status input date for the
					// application and uses the first placeholder; the second placeholder at the
					// end restricts awi to the same serial number, and both are bound to
					// dspmApplyNo.
					selectSql.append(
							"select (select max(s.inputdate) from sendmail_status s, aheadwill_info ai where s.objectno(+) = ai.serialno and ai.serialno = ?) as creditAuthFinishTime, ");
					// dspmPolicy is 通过 when at least one productselected row has entryflag '1' and
					// ChargeLotflag is '02', and 不通过 when rows exist but none has entryflag '1'.
					// Otherwise it is empty, which also covers an entered product with another
					// ChargeLotflag.
					selectSql.append(
							"(case when (select count(1) from productselected ps where ps.applyserialno = awi.serialno and ps.entryflag = '1') >= 1 and awi.ChargeLotflag = '02' then '通过' ");
					selectSql.append(
							"when (select count(1) from productselected ps where ps.applyserialno = awi.serialno and ps.entryflag = '1') = 0 and (select count(1) from productselected ps ");
					selectSql.append(
							"where ps.applyserialno = awi.serialno) > 0 then '不通过' else '' end) as dspmPolicy, ");
					// interviewResult maps flag 13 to 通过 and 14 to 不通过; every other flag gives an
					// empty string.
					selectSql.append(
							"(case when awi.flag = '13' then '通过' when awi.flag = '14' then '不通过' else '' end) as interviewResult, ");
					selectSql.append(
							"bp.sendtime as loanDocsSendTime,awi.serialno as dspmApplyNo,awi.riskflag as dspmScore, ");
					// The application date falls back to grapinputdate when inputdate is null.
					selectSql.append(
							"(case when awi.inputdate is null then awi.grapinputdate else awi.inputdate end) as dspmApplyDate, ");
					selectSql.append("awi.customername as borrowerName, awi.certid as borrowerCertNo,");
					selectSql.append(
							"getSellCorpName(awi.saleteamid) as marketingUnit, getorgname(awi.inputorgid) as organizationName,");
					selectSql.append(
							"awi.businesssum as declareAmount, bp.businesssum as loanAmount, awi.loanterm as loanTerm,");
					selectSql.append("awi.partnername as partnerName,");
					selectSql.append("getBusinessName(awi.businesstype) as BusinessTypeName,");
					// Customer type prefers EmployeeType from the customer record and falls back
					// to the one on the application.
					selectSql.append(
							"getitemname('NewCustomerType', case when ii.EmployeeType is not null then ii.EmployeeType else awi.EmployeeType end) as customrType,");
					selectSql.append("bp.putoutdate as loanDate,");
					selectSql.append(
							"getBusinessName(awi.businesstype) as loanType,getBusinessName(bp.ApprovalBusinessType) as finalProduct,");
					selectSql.append("bp.putoutdate as loanDate, ");
					selectSql.append(" getItemName('TopBusinessType', awi.PrimaryProduct) as loanProduct,");//产品
					selectSql.append("getItemName('AheadWillFlag', awi.Flag) as flagname,");
					selectSql.append("getFlowStatus('BA', BA.SerialNo) as BAPhaseName, ");
					selectSql.append(
							"(case BP.PutoutStatus  when '0' then '待放款' when '1' then '放款通过' when '2' then '放款否决' when 'T' then '暂停放款' else '' end) as PutoutStatusname ");

					// awi drives the query; business_apply, ind_info and business_putout are
					// Oracle (+) outer joins, so an application without approval or disbursement
					// still yields one row with null loan columns, and several disbursements yield
					// several rows.
					selectSql.append("from aheadwill_info awi,business_apply ba,ind_info ii,business_putout bp ");
					selectSql.append("where awi.serialno = ba.serialno(+) and ii.customerid(+) = ba.customerid and ba.serialno=bp.applyserialno(+) ");

					selectSql.append("and awi.serialno = ?");
					System.out.println("信贷信息查询列表接口sql:" + selectSql.toString());

					ps_Sql = sqlca.conn.prepareStatement(selectSql.toString());
					ps_Sql.setString(1, dspmApplyNo);
					ps_Sql.setString(2, dspmApplyNo);
					rs_Sql = ps_Sql.executeQuery();

					while (rs_Sql.next()) {

						// A fresh map per row, so several disbursement rows become separate
						// entries instead of overwriting one another.
						resultMap2[i] = new HashMap<>();
						resultMap2[i].put("interviewResult", DataConvert.toString(rs_Sql.getString("interviewResult")));
						resultMap2[i].put("dspmApplyNo", DataConvert.toString(rs_Sql.getString("dspmApplyNo")));
						resultMap2[i].put("borrowerName", DataConvert.toString(rs_Sql.getString("borrowerName")));
						resultMap2[i].put("borrowerCertNo", DataConvert.toString(rs_Sql.getString("borrowerCertNo")));
						resultMap2[i].put("marketingUnit", DataConvert.toString(rs_Sql.getString("marketingUnit")));
						resultMap2[i].put("organizationName", DataConvert.toString(rs_Sql.getString("organizationName")));
						resultMap2[i].put("declareAmount", DataConvert.toString(rs_Sql.getString("declareAmount")));
						resultMap2[i].put("loanTerm", DataConvert.toString(rs_Sql.getString("loanTerm")));
						resultMap2[i].put("partnerName", DataConvert.toString(rs_Sql.getString("partnerName")));
						resultMap2[i].put("customrType", DataConvert.toString(rs_Sql.getString("customrType")));
						resultMap2[i].put("loanType", DataConvert.toString(rs_Sql.getString("loanType")));
						// Sent under the key primaryProduct although the SQL alias is loanProduct.
						resultMap2[i].put("primaryProduct", DataConvert.toString(rs_Sql.getString("loanProduct")));

						resultMap2[i].put("dspmApplyDate", DataConvert.toString(rs_Sql.getString("dspmApplyDate")));
						resultMap2[i].put("creditAuthFinishTime",
								DataConvert.toString(rs_Sql.getString("creditAuthFinishTime")));
						resultMap2[i].put("dspmScore", DataConvert.toString(rs_Sql.getString("dspmScore")));
						resultMap2[i].put("dspmPolicy", DataConvert.toString(rs_Sql.getString("dspmPolicy")));
						resultMap2[i].put("loanDocsSendTime",
								DataConvert.toString(rs_Sql.getString("loanDocsSendTime")));
						resultMap2[i].put("loanAmount", DataConvert.toString(rs_Sql.getString("loanAmount")));
						resultMap2[i].put("finalProduct", DataConvert.toString(rs_Sql.getString("finalProduct")));

						String flagname = DataConvert.toString(rs_Sql.getString("flagname"));
						String phaseName = DataConvert.toString(rs_Sql.getString("BAPhaseName"));
						String bpStatusName = DataConvert.toString(rs_Sql.getString("PutoutStatusname"));

						String loanTime = DataConvert.toString(rs_Sql.getString("loanDate"));

						//判断放款的流水
						if (!"".equals(bpStatusName)) {
							// loanStatus takes the first non-empty of disbursement status, flow
							// phase label and application flag label; for example, a null
							// PutoutStatus together with an existing flow gives the getFlowStatus
							// label.
							resultMap2[i].put("loanStatus", bpStatusName);
						} else if (!"".equals(phaseName)) {
							resultMap2[i].put("loanStatus", phaseName);
						} else {
							resultMap2[i].put("loanStatus", flagname);
						}

						// loanDate is only filled for a passed disbursement; every other status,
						// including no disbursement, sends an empty string.
						if ("放款通过".equals(bpStatusName)) {
							resultMap2[i].put("loanDate", loanTime);
						} else {
							resultMap2[i].put("loanDate", "");
						}
						list.add(resultMap2[i]);

					}
				}
			   }

			//判断是否有信息
			if(list.size()>0){
				// Rows from all elements are merged into one flat outList, so callers match them
				// to their request through dspmApplyNo.
				resultMap.put("outList",list);//多个
				resultMap.put("code","SUC000");
				resultMap.put("message","成功");
			}else{
				resultMap.put("code","F00001");
				resultMap.put("message","查询信息不存在");
			}

		}catch(Exception e){
			e.printStackTrace();
			resultMap.put("code","F00001");
			resultMap.put("message","系统异常");
		}finally
		{
			try {//关闭连接
				if(rs_Sql!=null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	    return resultMap;
	}



    /**
	 * dspm还款信息同步接口，客户姓名与证件号码不能同时为空
	 */
	public Map<String, Object> getDSPMRepaymentInfo(JSONArray jsonArray){

		List<Map<String, Object>> list=new ArrayList();
		Transaction sqlca = null;

		PreparedStatement ps_Sql = null;
		ResultSet rs_Sql = null;

		int size=20;
		Map<String, Object>[] resultMap2 = new Map[size];

		//生成大小为20的ArrayList数组
		List<Map<String, Object>>[] outList = new ArrayList[size];//存第二层
		Map<String, Object> resultMap = new HashMap<>();//存第一层
		try{
			sqlca = StringTools.getSqlca();

			for (int i = 0; i < jsonArray.length(); i++) {

				String customerName="";
				String certId="";//证件号码
				//由于外层循环的多个对象
				resultMap2[i] = new HashMap<>();
				outList[i] = new ArrayList<>();

				JSONObject jsonObject = jsonArray.getJSONObject(i);

				// Missing keys keep the empty defaults, which the check below treats as not given.
				if(jsonObject.has("customerName")) {
					customerName = jsonObject.getString("customerName");
				}
				if(jsonObject.has("certId")) {
					certId = jsonObject.getString("certId");
				}

				//姓名和证件号码不能同时为空
				if(!"".equals(customerName)||!"".equals(certId)) {

					// At least one of name or certificate is needed; an element with neither is
					// logged below and adds nothing to the response.
					StringBuffer selectSql2 = new StringBuffer();
					selectSql2.append("select ba.serialno as dspmApplyNo,");//申请流水号
					selectSql2.append("BP.CustomerName as customerName, IO.CertID as certId,");
					selectSql2.append("getItemName('CertType', IO.CERTTYPE) as certType,");
					selectSql2.append("io.mobiletelephone as mobile, getitemname('NewCustomerType', io.employeetype) as customrType,");
					selectSql2.append("getitemname('PriceType', io.employeetype) as customrFixdPriceType,");
					selectSql2.append("bp.businesssum as loanAmount, getorgname(ba.inputorgid) as organizationName,");

					selectSql2.append("getItemName('Sex', IO.sex) as sex, getBusinessName(ba.businesstype) as productName,");
					selectSql2.append("bp.putoutdate as loanDate, bp.loanterm as loanTerm,bp.maturitydate as dueDate,");
					//余额
					selectSql2.append("lb.normalbalance as loanBalance,");
					selectSql2.append("bp.partnername as partnerName,");
					selectSql2.append("getItemAllAreaCodeName('AreaCode', io.workprovinces) as workAddress,");
					selectSql2.append("getItemAllAreaCodeName('AreaCode', io.familyprovinces) as residentialAddresss,");
					selectSql2.append("io.workcorp as companyName, getItemName('Purpose', ba.purpose) as loanUse,");
					selectSql2.append("getSellCorpName(ba.saleteamid) as marketingName, getchannelname(ba.channel) as channel,");
					//当期应还金额
					selectSql2.append("ls.payoverduecorp+ls.payinte+ls.payinnerinte+ls.payoutinte+ls.payinnerintefine+ls.payoutintefine+ls.payamount1  as currentLoanRepayAmount ");

					selectSql2.append("from Business_Apply BA, Business_PutOut  BP, IND_INFO IO, Business_Contract BC,");
					selectSql2.append("loan_balance LB, loanback_status LS ");

					// Only disbursed loans are listed (PutoutStatus '1' and DcStatus null);
					// loanback_status is matched on sterm equal to loan_balance.scterm, so only
					// that term's schedule row is read.
					selectSql2.append("where BP.CUSTOMERID = IO.CUSTOMERID and BC.SerialNo = BP.ContractSerialNo ");
					selectSql2.append("and BC.Relativeserialno = BA.Serialno ");
					selectSql2.append("and lb.putoutno(+)=bp.serialno and ls.putoutno(+) = lb.putoutno ");
					selectSql2.append("and ls.sterm(+) = lb.scterm and BP.DcStatus is null and BP.PutoutStatus = '1'");//放款成功

					// Filters are appended in name then certificate order and bound by position
					// j+1 in that same order; name alone gives one placeholder and both give two.
					List<String> params = new ArrayList<>();
					if(!"".equals(customerName)){selectSql2.append(" and io.fullname=?"); params.add(customerName);}//客户名查询
					if(!"".equals(certId)){selectSql2.append(" and io.certid=?"); params.add(certId);}//证件号码

					System.out.println("还款信息查询接口sql:"+selectSql2.toString());

					ps_Sql = sqlca.conn.prepareStatement(selectSql2.toString());
					for (int j = 0; j < params.size(); j++) {
						ps_Sql.setString(j + 1, params.get(j));
					}
					rs_Sql=ps_Sql.executeQuery();

					while(rs_Sql.next()){

						Map<String, Object> outList_resultMap = new HashMap<>();//存放第二层信息
						outList_resultMap.put("customerName",DataConvert.toString(rs_Sql.getString("customerName")));
						outList_resultMap.put("certId",DataConvert.toString(rs_Sql.getString("certId")));
						outList_resultMap.put("dspmApplyNo",DataConvert.toString(rs_Sql.getString("dspmApplyNo")));//流水号
						outList_resultMap.put("certType",DataConvert.toString(rs_Sql.getString("certType")));//证件类型
						outList_resultMap.put("mobile",DataConvert.toString(rs_Sql.getString("mobile")));//手机号
						outList_resultMap.put("customrType",DataConvert.toString(rs_Sql.getString("customrType")));//客户类型
						outList_resultMap.put("customrFixdPriceType",DataConvert.toString(rs_Sql.getString("customrFixdPriceType")));//用户定价类型
						outList_resultMap.put("loanAmount",DataConvert.toString(rs_Sql.getString("loanAmount")));//贷款金额
						outList_resultMap.put("organizationName",DataConvert.toString(rs_Sql.getString("organizationName")));//录入机构
						outList_resultMap.put("sex",DataConvert.toString(rs_Sql.getString("sex")));//性别枚举
						outList_resultMap.put("productName",DataConvert.toString(rs_Sql.getString("productName")));//申请产品类型
						outList_resultMap.put("loanDate",DataConvert.toString(rs_Sql.getString("loanDate")));//放款日期
						outList_resultMap.put("loanTerm",DataConvert.toString(rs_Sql.getString("loanTerm")));//产品期限
						outList_resultMap.put("dueDate",DataConvert.toString(rs_Sql.getString("dueDate")));//到期日期
						outList_resultMap.put("partnerName",DataConvert.toString(rs_Sql.getString("partnerName")));//合作方名称
						outList_resultMap.put("workAddress",DataConvert.toString(rs_Sql.getString("workAddress")));//工作地址
						outList_resultMap.put("residentialAddresss",DataConvert.toString(rs_Sql.getString("residentialAddresss")));//户籍地址
						outList_resultMap.put("companyName",DataConvert.toString(rs_Sql.getString("companyName")));//工作公司名称
						outList_resultMap.put("loanUse",DataConvert.toString(rs_Sql.getString("loanUse")));//借款用途
						outList_resultMap.put("marketingName",DataConvert.toString(rs_Sql.getString("marketingName")));//营销名称
						outList_resultMap.put("channel",DataConvert.toString(rs_Sql.getString("channel")));//进件渠道
						outList_resultMap.put("loanBalance",DataConvert.toString(rs_Sql.getString("loanBalance")));//当前所剩余额
						outList_resultMap.put("currentLoanRepayAmount",DataConvert.toString(rs_Sql.getString("currentLoanRepayAmount")));//当前还款金额
						outList[i].add(outList_resultMap);
					}
					//第一层
					resultMap2[i].put("customerName",customerName);
					// Every element that passed the check adds an entry even when its data list is
					// empty, so the call returns SUC000 as soon as one element had a name or
					// certificate.
					resultMap2[i].put("certId",certId);
					resultMap2[i].put("data",outList[i]);
					list.add(resultMap2[i]);
			}else{
				// Invalid elements are only logged; the response has no per-element error for
				// them.
				System.out.println("客户姓名与证件号码不能同时为空");
				}

			}

			//判断是否有信息
			if(list.size()>0){
				resultMap.put("outList",list);//多个
				resultMap.put("code","SUC000");
				resultMap.put("message","成功");
			}else{
				resultMap.put("code","F00001");
				resultMap.put("message","查询信息不存在");
			}

		}catch(Exception e){
			e.printStackTrace();
			resultMap.put("code","F00001");
			resultMap.put("message","系统异常");

		}finally
		{
			try {//关闭连接
				if(rs_Sql!=null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			}catch (Exception e){

				e.printStackTrace();
			}
		}
	    return resultMap;
	}



	/**
	 * 台账信息同步接口，客户姓名、证件号码、手机号码不能同时为空
	 */
	public Map<String, Object> getAccountListInfo(JSONArray jsonArray){

		List<Map<String, Object>> list=new ArrayList();
		Transaction sqlca = null;

		PreparedStatement ps_Sql = null;
		ResultSet rs_Sql = null;

		int size=20;
		Map<String, Object>[] resultMap2 = new Map[size];

		//生成大小为20的ArrayList数组
		List<Map<String, Object>>[] outList = new ArrayList[size];//存第二层
		Map<String, Object> resultMap = new HashMap<>();//存第一层
	    try{
			 sqlca = StringTools.getSqlca();



		for (int i = 0; i < jsonArray.length(); i++) {

			String customerName="";
			String certId="";//证件号码
			String mobile="";//手机号
			//由于外层循环的多个对象
			resultMap2[i] = new HashMap<>();

			outList[i] = new ArrayList<>();

			JSONObject jsonObject = jsonArray.getJSONObject(i);

			if(jsonObject.has("customerName")) {
				customerName = jsonObject.getString("customerName");
			}
			if(jsonObject.has("certId")) {
				certId = jsonObject.getString("certId");
			}
			if(jsonObject.has("mobile")) {
				mobile = jsonObject.getString("mobile");
			}
			// Any one of name, certificate or mobile is enough; all three empty is logged and
			// skipped without an error entry.
			if(!"".equals(customerName)||!"".equals(certId)||!"".equals(mobile)) {

				StringBuffer selectSql2 = new StringBuffer();

				selectSql2.append(" select bp.sendtime as loanDocsSendTime, " +//收单时间
						" ai.SerialNo as dspmApplyNo,");//申请编码

				//申请日期：进件日期为空时取建档日期
				selectSql2.append("(case when ai.inputdate is null then ai.grapinputdate else ai.inputdate end) as dspmApplyDate,");
				selectSql2.append("ai.customername as borrowerName, ai.certid as borrowerCertNo,");
				selectSql2.append("getSellCorpName(ai.SaleTeamID) as marketingUnit,");
				selectSql2.append("getorgname(ai.operateorgid) as organizationName,");
				selectSql2.append("ai.businesssum as declareAmount,  lb.businesssum as loanAmount,");
				selectSql2.append("ai.loanterm as loanTerm, ai.partnername as partnerName,");
				selectSql2.append("getitemname('NewCustomerType', case when ii.EmployeeType is not null then ii.EmployeeType else ai.EmployeeType end) as customerType,");
				selectSql2.append("getbusinessname(ai.businesstype) as loanType,getBusinessName(bp.ApprovalBusinessType) as finalProduct,");

				selectSql2.append(" getItemName('TopBusinessType', ai.PrimaryProduct) as loanProduct,");//产品
				// dspmStage is the raw FLOW_OBJECT phase name and stays empty for applications
				// without a CBCreditApply flow. The account manager chosen next is the
				// business_apply operator when that row has an operating org, otherwise the
				// aheadwill_info operator.
				selectSql2.append("fo.PhaseName as dspmStage, lb.putoutdate as loanDate,");
				//客户经理名称
				selectSql2.append("getSellerName(case when ba.operateorgid is not null then ba.operateuserid else ai.operateuserid end) as accountManager,");

				//初入经理名称
				selectSql2.append("getsellername(case when ba.originalpipedoorid is not null then ") ;
				// The initial manager prefers originalpipedoorid, then the business_apply operator
				// when an operating org exists, then the aheadwill_info operator; the manager
				// phone below uses the same three-step choice.
				selectSql2.append( " ba.originalpipedoorid when ba.originalpipedoorid is null and  ba.operateorgid is not null");
				selectSql2.append(" then ba.operateuserid "+
						"else ai.operateuserid end "+
						" ) as initAccountManagerr,");

				//客户经理手机号
				selectSql2.append("getsellerphone(case when ba.originalpipedoorid is not null then ba.originalpipedoorid " +
						"when ba.originalpipedoorid is null and ba.operateorgid is not null then ba.operateuserid " +
						"else ai.operateuserid end) as accountManagerMobile,");

				// initCaption is CusName from business_apply and businessAssistant is the user
				// name of the application's salesassistant.
				selectSql2.append("ba.CusName as initCaption," + //初申请客户的经理负责区域
						"getusername(ai.salesassistant) as businessAssistant,");//业务助理（申请经办）

				// Remaining principal adds normal and overdue balance; without a loan_balance row
				// both are null and so is the result.
				selectSql2.append(" (lb.normalbalance + lb.overduebalance) as restCorpus," + //剩余本金：正常余额+逾期余额
						" lb.finishdate as clearanceDate, bp.businessrate as annualInterestRate," +//结清日期,（年化）利率
						" getchannelname(ai.channel) as channel," + //申请表进件渠道
						//其他进件渠道代码描述
				        "ai.CHANNEL_REMARK as otherChannelDescription,");

				//终审结束时间
			selectSql2.append(" (select begintime from flow_task where objectno = ba.serialno"
					+ " and objecttype = 'CBCreditApply' and PhaseNo in ('1000', '2000')) as finalJudgementTime,");

				//已调查几次
			selectSql2.append(" (select count(*) from fieldsurvey_info "
					+ " where relativeserialno = BA.Serialno) as investigateTimes,");

				//否决原因：审批过程中的否决原因

				selectSql2.append(" (case when ba.approveresult = 'P' "
						+ "then '' else  "
						+ " (select getMoreSelect(ReasonCode2, 'SelectNewReject1') from flow_opinion where serialno = "
						+ "(select max(serialno)"
						+ "from flow_opinion where objectNo = ba.serialno and ObjectType = 'CBCreditApply' and phasechoice = '020'))"
						+ "end) as rejectReason,");

				//rfe几次
				selectSql2.append(" (select count(*) from flow_task where objectno = ba.serialno and objecttype = 'CBCreditApply'and phaseno = '0020') as rfeTimes ");

				// ai drives the query and every other table is outer-joined, so one application
				// appears once per disbursement and still appears when it has none.
				selectSql2.append(" from  aheadwill_info ai,business_apply  ba,ind_info ii, business_putout bp, loan_balance lb,FLOW_OBJECT  FO  ");
				selectSql2.append(" where ai.serialno=ba.serialno(+) and ii.customerid(+) = ba.customerid and ba.serialno=bp.applyserialno(+) and bp.serialno = lb.putoutno(+) and ba.serialno = fo.objectno(+) and fo.objecttype(+)= 'CBCreditApply' ");

				// Filters apply to application-table columns and are appended and bound in name,
				// certificate, mobile order, so each placeholder gets the value added in the same
				// step.
				List<String> params = new ArrayList<>();
				if(!"".equals(customerName)){selectSql2.append(" and ai.customername=?"); params.add(customerName);}
				if(!"".equals(certId)){selectSql2.append(" and ai.certid=?"); params.add(certId);}
				if(!"".equals(mobile)){selectSql2.append(" and ai.mobiletelephone=?"); params.add(mobile);}

				System.out.println("台账信息同步接口sql:"+selectSql2.toString());

				ps_Sql = sqlca.conn.prepareStatement(selectSql2.toString());
				for (int j = 0; j < params.size(); j++) {
					ps_Sql.setString(j + 1, params.get(j));
				}
				rs_Sql=ps_Sql.executeQuery();

				while(rs_Sql.next()){

					Map<String, Object> outList_resultMap = new HashMap<>();//存放第二层信息
					outList_resultMap.put("loanDocsSendTime",DataConvert.toString(rs_Sql.getString("loanDocsSendTime")));//收单时间
					outList_resultMap.put("dspmApplyNo",DataConvert.toString(rs_Sql.getString("dspmApplyNo")));
					outList_resultMap.put("dspmApplyDate",DataConvert.toString(rs_Sql.getString("dspmApplyDate")));//申请日期
					outList_resultMap.put("borrowerName",DataConvert.toString(rs_Sql.getString("borrowerName")));//姓名
					outList_resultMap.put("borrowerCertNo",DataConvert.toString(rs_Sql.getString("borrowerCertNo")));//身份证号
					outList_resultMap.put("marketingUnit",DataConvert.toString(rs_Sql.getString("marketingUnit")));//营销单位
					outList_resultMap.put("organizationName",DataConvert.toString(rs_Sql.getString("organizationName")));//录入机构
					outList_resultMap.put("declareAmount",DataConvert.toString(rs_Sql.getString("declareAmount")));
					outList_resultMap.put("loanAmount",DataConvert.toString(rs_Sql.getString("loanAmount")));
					outList_resultMap.put("loanTerm",DataConvert.toString(rs_Sql.getString("loanTerm")));//申请期限
					outList_resultMap.put("partnerName",DataConvert.toString(rs_Sql.getString("partnerName")));//合作商
					outList_resultMap.put("customerType",DataConvert.toString(rs_Sql.getString("customerType")));//客户类型
					outList_resultMap.put("loanType",DataConvert.toString(rs_Sql.getString("loanType")));//贷款品种
					outList_resultMap.put("finalProduct",DataConvert.toString(rs_Sql.getString("finalProduct")));//终审品种
					outList_resultMap.put("loanProduct",DataConvert.toString(rs_Sql.getString("loanProduct")));//遴选产品
					outList_resultMap.put("dspmStage",DataConvert.toString(rs_Sql.getString("dspmStage")));//贷款阶段
					outList_resultMap.put("loanDate",DataConvert.toString(rs_Sql.getString("loanDate")));//实贷日期
					outList_resultMap.put("accountManager",DataConvert.toString(rs_Sql.getString("accountManager")));//客户经理
					outList_resultMap.put("initAccountManagerr",DataConvert.toString(rs_Sql.getString("initAccountManagerr")));//初入经理
					outList_resultMap.put("accountManagerMobile",DataConvert.toString(rs_Sql.getString("accountManagerMobile")));//客户经理手机号
					 outList_resultMap.put("initCaption",DataConvert.toString(rs_Sql.getString("initCaption")));//初申请客户经理地区
				    outList_resultMap.put("businessAssistant",DataConvert.toString(rs_Sql.getString("businessAssistant")));//业务助理（申请经办）

					outList_resultMap.put("restCorpus",DataConvert.toString(rs_Sql.getString("restCorpus")));//剩余本金
					outList_resultMap.put("clearanceDate",DataConvert.toString(rs_Sql.getString("clearanceDate")));//结清日期
					outList_resultMap.put("annualInterestRate",DataConvert.toString(rs_Sql.getString("annualInterestRate")));//利率
					outList_resultMap.put("channel",DataConvert.toString(rs_Sql.getString("channel")));//进件渠道分类

					//其他渠道具体描述
					outList_resultMap.put("otherChannelDescription",DataConvert.toString(rs_Sql.getString("otherChannelDescription")));

					outList_resultMap.put("finalJudgementTime",DataConvert.toString(rs_Sql.getString("finalJudgementTime")));//终审结束时间
					outList_resultMap.put("investigateTimes",DataConvert.toString(rs_Sql.getString("investigateTimes")));//调查次数
					// Carriage returns are stripped from the reject reason, which getMoreSelect
					// builds in SQL from the newest opinion with phasechoice '020'; the SQL leaves
					// it empty when approveresult is 'P'.
					outList_resultMap.put("rejectReason",DataConvert.toString(rs_Sql.getString("rejectReason")).replaceAll("\r", ""));//否决原因

					outList_resultMap.put("rfeTimes",DataConvert.toString(rs_Sql.getString("rfeTimes")));//rfe次数

					// count(*) always returns a number, so parsing does not fail; zero surveys
					// produce a one-element list with empty start and end times, giving clients
					// the same shape either way.
					int investigateTimes = Integer.parseInt(DataConvert.toString(rs_Sql.getString("investigateTimes")));

					//若调查次数为0，则起始时间和结束时间为空
					if(investigateTimes == 0){
						Map<String, Object> outList_resultMap2 = new HashMap<>();//专门存放调查经过起始时间和结束时间信息
						List<Map<String, Object>>outList_2 = new ArrayList<>();//存放第三层信息
						outList_resultMap2.put("investigateStartTime","");
						outList_resultMap2.put("investigateEndTime","");
						outList_2.add(0,outList_resultMap2);
						outList_resultMap.put("investigateDateTime",outList_2);
					}else {
						// Survey times are looked up with the request's name, certificate and
						// mobile, not this row's application number, so every surveyed row of one
						// request receives the same lookup result.
						SelectCheckReason selectInvestigateDateTime = new SelectCheckReason();
						outList_resultMap.put("investigateDateTime", selectInvestigateDateTime.selectinvestigateDateTime(customerName,certId,mobile));//调查经过起始时间和结束时间
					}
					outList[i].add(outList_resultMap);
				}
				//第一层
				resultMap2[i].put("customerName",customerName);
				// Request filters are echoed beside their rows; as in the repayment interface, an
				// entry is added even when data is empty.
				resultMap2[i].put("certId",certId);
				resultMap2[i].put("mobile",mobile);
				resultMap2[i].put("data",outList[i]);
				list.add(resultMap2[i]);

			}else{
				//客户姓名、证件号码、手机号码不能同时为空
				System.out.println("客户姓名、证件号码、手机号码不能全部为空");
			}

		}
			//判断是否有信息
			if(list.size()>0){
				resultMap.put("outList",list);//多个
				resultMap.put("code","SUC000");
				resultMap.put("message","成功");
			}else{
				resultMap.put("code","F00001");
				resultMap.put("message","查询信息不存在");
			}

		}catch(Exception e){
			resultMap.put("code","F00001");
			resultMap.put("message","系统异常");
	        e.printStackTrace();
		}finally
		{
			try {//关闭连接
				if(rs_Sql!=null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	    return resultMap;
	}


	/**
	 * 产品信息查询接口，按证件号码查询
	 */
	public Map<String, Object> getProductinfo(String certId){
		Transaction sqlca = null;
		PreparedStatement ps_Sql = null;
		ResultSet rs_Sql = null;

		List<Map<String, Object>> list=new ArrayList();
    	Map<String, Object> resultMap2 = new HashMap<>();
		try {
			sqlca =StringTools.getSqlca();

			// Today's date as yyyy/MM/dd is bound against lss.paydate, so only installments due
			// strictly before today count as overdue.
			Date date=new Date();
			SimpleDateFormat  format=new SimpleDateFormat("yyyy/MM/dd");//只精确到天
			String datetime=format.format(date);
			System.out.println(datetime);

			StringBuffer selectSql2 = new StringBuffer();

			selectSql2.append(" select ai.serialno as dspmApplyNo,");//申请流水
			selectSql2.append("getBusinessName(ai.businesstype) as loanType,getBusinessName(bp.ApprovalBusinessType) as finalProduct,");
			selectSql2.append(" getItemName('TopBusinessType', ai.PrimaryProduct) as loanProduct,");//产品
			selectSql2.append("ai.businesssum as declareAmount,  bp.businesssum as loanAmount,");//金额
			selectSql2.append("ai.loanterm as loanTerm, ai.partnername as partnerName, lb.putoutdate as loanDate,");
			//台账状态
			selectSql2.append(" getItemName('AheadWillFlag', ai.Flag) as flagname,");
			selectSql2.append(" case BP.PutoutStatus when '0' then '待放款' when '1' then '放款通过' when '2' then '放款否决' when 'T' then '暂停放款' else '' end as PutoutStatusname,");
			selectSql2.append(" getFlowStatus('BA', BA.SerialNo) as BAPhaseName,");
			// balanceInfo is the amount still owed on overdue installments and becomes '0' through
			// nvl when the application has none.
			selectSql2.append(" ls.counts as Overduecount, nvl(ls.sums,'0') as balanceInfo from aheadwill_info ai");
			selectSql2.append(" left join business_apply ba on ai.serialno = ba.serialno");
			selectSql2.append(" left join business_putout bp on bp.applyserialno = ai.serialno");
			// lb attaches loan_balance rows to their application through business_putout; like the
			// putout join above, it can repeat an application once per disbursement.
			selectSql2.append(" left join (select business_putout.applyserialno, loan_balance.* from business_putout, loan_balance where serialno = putoutno(+)) lb on ai.serialno = lb.applyserialno");
			// ls groups unpaid (payoffflag '0') installments already due by disbursement: counts
			// is how many there are, sums is the due amount minus the paid amount over all
			// components. Example: two late installments owing 1000 with 400 paid and 500 with 0
			// paid give counts 2 and sums 1100.
			selectSql2.append(" left join (select bpp.applyserialno, lss.putoutno, count(lss.putoutno) as counts,");
			selectSql2.append(" sum(lss.payoverduecorp - lss.actualoverduecorp + lss.payinte - lss.actualinte + lss.payinnerinte -");
			selectSql2.append(" lss.actualinnerinte + lss.payoutinte - lss.actualoutinte + lss.payinnerintefine - lss.actualinnerintefine + lss.payoutintefine -");
			selectSql2.append(" lss.actualoutintefine + lss.payamount1 - lss.actualpayamount1) as sums");
			selectSql2.append(" from loanback_status lss, business_putout bpp where bpp.serialno = lss.putoutno");
			selectSql2.append(" and lss.payoffflag = '0' and lss.paydate < ? group by lss.putoutno, bpp.applyserialno) ls");
			selectSql2.append(" on ai.serialno = ls.applyserialno where ai.certid = ? ");

			System.out.println("产品信息接口sql:"+selectSql2.toString());

			ps_Sql = sqlca.conn.prepareStatement(selectSql2.toString());
			// The date fills the first placeholder, which sits inside the ls subquery, and the
			// certificate the second in the final WHERE, matching their order in the text.
			ps_Sql.setString(1, datetime);
			ps_Sql.setString(2, certId);
			rs_Sql=ps_Sql.executeQuery();

			while(rs_Sql.next()){

				Map<String, Object> resultMap = new HashMap<>();//存放第一层信息

				resultMap.put("dspmApplyNo", DataConvert.toString(rs_Sql.getString("dspmApplyNo")));
				resultMap.put("loanType", DataConvert.toString(rs_Sql.getString("loanType")));
				resultMap.put("finalProduct", DataConvert.toString(rs_Sql.getString("finalProduct")));
				resultMap.put("loanProduct", DataConvert.toString(rs_Sql.getString("loanProduct")));
				resultMap.put("declareAmount", DataConvert.toString(rs_Sql.getString("declareAmount")));
				resultMap.put("loanAmount", DataConvert.toString(rs_Sql.getString("loanAmount")));
				resultMap.put("loanTerm", DataConvert.toString(rs_Sql.getString("loanTerm")));
				resultMap.put("partnerName", DataConvert.toString(rs_Sql.getString("partnerName")));
				resultMap.put("loanDate", DataConvert.toString(rs_Sql.getString("loanDate")));

				String flagname = DataConvert.toString(rs_Sql.getString("flagname"));
				String phaseName = DataConvert.toString(rs_Sql.getString("BAPhaseName"));
				String bpStatusName = DataConvert.toString(rs_Sql.getString("PutoutStatusname"));
				String overduecount = DataConvert.toString(rs_Sql.getString("Overduecount"));

			//判断放款的流水：放款状态、流程状态、台账状态依次取第一个非空的
				if (!"".equals(bpStatusName)) {
					// Same first-non-empty order as getDSPMDebitInfo, sent here under
					// dspmLoanStatus.
					resultMap.put("dspmLoanStatus", bpStatusName);
				} else if (!"".equals(phaseName)) {
					resultMap.put("dspmLoanStatus", phaseName);
				} else {
					resultMap.put("dspmLoanStatus", flagname);
				}

				// A non-empty count means ls matched, so at least one unpaid installment is past
				// due; a null count from the left join gives 否.
				if (!"".equals(overduecount)) {
					resultMap.put("isOverdue", "是");
				} else {
					resultMap.put("isOverdue", "否");
				}

				resultMap.put("balanceInfo",  DataConvert.toString(rs_Sql.getString("balanceInfo")));
				list.add(resultMap);
			}

			//判断是否有信息
			if(list.size()>0){
				resultMap2.put("data",list);
				resultMap2.put("code","SUC000");
				resultMap2.put("message","成功");
			}else{
				resultMap2.put("code","F00001");
				resultMap2.put("message","查询信息不存在");
			}


		} catch (Exception e) {
			System.out.println(">>>>>>>>抛出异常 ");
			resultMap2.put("code","F00001");
			resultMap2.put("message","系统异常");
			e.printStackTrace();
		}
		finally {
			try {//关闭连接
				if(rs_Sql!=null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			}catch (Exception e){
				System.out.println("对象关闭失败");
				e.printStackTrace();
			}
		}
		return resultMap2;
	}



	/**
	 * (优化)贷款信息查询接口，按申请日期区间分页查询
	 */

	public Map<String, Object> getNewDSPMDebitInfo(String custatStart,String custatEnd, String presentPage, String pageRows) {
		Transaction sqlca = null;
		PreparedStatement ps_Sql = null;
		ResultSet rs_Sql = null;

		List<Map<String, Object>> list = new ArrayList();
		Map<String, Object> resultMap = new HashMap<>();
		// 创建格式化日期类
		SimpleDateFormat sft = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        //当前时间
		Calendar calendar = Calendar.getInstance();
		//减去两小时
		calendar.add(Calendar.HOUR, -2);
		// The cut-off is two hours before now, formatted as yyyy/MM/dd HH:mm:ss and compared with
		// ai.finishtime for flag '14' applications.
		String reduce2Hours = sft.format(calendar.getTime());

		//当前页数减一乘以每页显示的条数即为数据库查询第0条记录的条数
		int currentLimCnt = (Integer.parseInt(presentPage) - 1) * Integer.parseInt(pageRows);
		//数据库查询（currentLimCnt+1）条之后的纪录结合pageRows显示每便的记录数(数据库第多少条-第多少条)
		int endLimCnt = currentLimCnt + Integer.parseInt(pageRows);
		// The offsets are computed before the try block, so a non-numeric presentPage or pageRows
		// throws NumberFormatException to the caller instead of returning F00001. Example: page 3
		// with 10 rows gives start 20 and end 30, which selects rows 21 to 30.
		String currentLimCntstr = String.valueOf(currentLimCnt);
		String endLimCntstr = String.valueOf(endLimCnt);
		int totalSize = 0;

		try {
			sqlca = StringTools.getSqlca();

			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");//只精确到天
			String datetime = format.format(date);
			System.out.println(datetime);

			StringBuffer selectSql2 = new StringBuffer();

			// Oracle paging in three levels: the inner union is ordered by dspmApplyDate, the
			// middle level numbers rows with rownum and keeps those up to the end index, and the
			// outer level drops rows numbered at or below the start index.
			selectSql2.append("select * from (select t.*,rownum rnum from(select ai.serialno as dspmApplyNo,");//申请流水号
			selectSql2.append(" ai.customername as customerName,ai.certid as certId,");
			selectSql2.append(" (case when ai.inputdate is null then ai.grapinputdate else ai.inputdate end) as dspmApplyDate,");//申请日期：进件日期为空时取建档日期
			selectSql2.append(" getBusinessName(ai.businesstype) as loanType,getBusinessName(bp.ApprovalBusinessType) as finalProduct,");
			selectSql2.append(" getItemName('TopBusinessType', ai.PrimaryProduct) as loanProduct,");//产品
			selectSql2.append("ai.businesssum as declareAmount,bp.businesssum as loanAmount,");//金额
			selectSql2.append(" ai.loanterm as loanTerm,getItemName('Purpose', ai.purpose) as loanUse,getSellCorpName(ai.saleteamid) as marketingName,");//期限/借款用途/所属营销单位
			//客户经理
			selectSql2.append(" getusername(ai.salesmanagerid)as accountManagerName,");
			// status is the raw PutoutStatus code, used below to decide whether loanDate is shown.
			selectSql2.append("bp.putoutstatus as status ,bp.putoutdate as loanDate,");//放款状态（0-待放款;1-放款通过;2-放款否决;T-暂停放款;）

			selectSql2.append("ls.paydate as dueDate,getchannelname(ai.channel) as channel," +
					" (case when bp.partnername is null then ai.partnername else bp.partnername end) as partnerName,ai.mobiletelephone as mobile,");//合作方
			//当前还款额=当期应还款本金+利息（+罚息+滞纳金）
			selectSql2.append("ls.payoverduecorp + ls.payinte + ls.payinnerinte + ls.payoutinte +" +
					"ls.payinnerintefine + ls.payoutintefine + ls.payamount1 as currentLoanRepayAmount");

			selectSql2.append(" from aheadwill_info ai, business_putout bp, loanback_status ls");
			selectSql2.append(" where ai.serialno = bp.applyserialno(+)");
			selectSql2.append("and bp.serialno = ls.putoutno(+)");
			// ls.sterm(+) = '1' joins only the first repayment term, so dueDate and
			// currentLoanRepayAmount always describe term 1.
			selectSql2.append("and ls.sterm(+) = '1'");


			// An application qualifies when either its input date or its file creation date lies
			// in the inclusive range, which is why both range bounds are bound twice per half.
			selectSql2.append(" and ((ai.inputdate between ? and ?) or" +
					" (ai.grapinputdate between ? and ?))");
			// First half: flag '14' applications only once their finishtime is older than the
			// two-hour cut-off.
			selectSql2.append(" and ai.finishtime < ? and ai.flag = '14'");
			// The halves split on flag equal to or unequal to '14', so they do not overlap, and a
			// null flag satisfies neither and is never listed.
			selectSql2.append(" union ");
			selectSql2.append("select ai.serialno as dspmApplyNo,ai.customername as customerName,ai.certid as certId,");
			selectSql2.append(" (case when ai.inputdate is null then ai.grapinputdate else ai.inputdate end) as dspmApplyDate,");
			selectSql2.append(" getBusinessName(ai.businesstype) as loanType,getBusinessName(bp.ApprovalBusinessType) as finalProduct,");
			selectSql2.append(" getItemName('TopBusinessType', ai.PrimaryProduct) as loanProduct,");//产品
			selectSql2.append("ai.businesssum as declareAmount,bp.businesssum as loanAmount,");//金额
			selectSql2.append("ai.loanterm as loanTerm,getItemName('Purpose', ai.purpose) as loanUse,getSellCorpName(ai.saleteamid) as marketingName,");//期限/借款用途/所属营销单位
			//客户经理
			selectSql2.append("getusername(ai.salesmanagerid)as accountManagerName,");
			selectSql2.append("bp.putoutstatus as status ,bp.putoutdate as loanDate,ls.paydate as dueDate,getchannelname(ai.channel) as channel,");
			selectSql2.append("(case when bp.partnername is null then ai.partnername else bp.partnername end) as partnerName,ai.mobiletelephone as mobile,");//合作方
			//当前还款额
			selectSql2.append("ls.payoverduecorp + ls.payinte + ls.payinnerinte + ls.payoutinte +" +
					"ls.payinnerintefine + ls.payoutintefine + ls.payamount1 as currentLoanRepayAmount");
			selectSql2.append(" from aheadwill_info ai, business_putout bp, loanback_status ls");
			selectSql2.append(" where ai.serialno = bp.applyserialno(+)");
			selectSql2.append(" and bp.serialno = ls.putoutno(+)");
			selectSql2.append(" and ls.sterm(+) = '1'");
			selectSql2.append(" and ((ai.inputdate between ? and ?) or" +
					" (ai.grapinputdate between ? and ?))");
			// Second half: every other flag regardless of finishtime; the ORDER BY that follows
			// sorts the whole union before rownum numbering.
			selectSql2.append(" and ai.flag != '14'");

			//分页，rnum是通过子查询“select t.*,rownum rnum from”查询得到的
			selectSql2.append(" order by dspmApplyDate)t  WHERE ROWNUM <= ?)WHERE rnum > ?");

			System.out.println("还款信息查询(优化)接口:" + selectSql2.toString());

			ps_Sql = sqlca.conn.prepareStatement(selectSql2.toString());
			// Binding follows the placeholder order: range twice for the first half, the cut-off,
			// range twice for the second half, then the end index and the start index.
			ps_Sql.setString(1, custatStart);
			ps_Sql.setString(2, custatEnd);
			ps_Sql.setString(3, custatStart);
			ps_Sql.setString(4, custatEnd);
			ps_Sql.setString(5, reduce2Hours);
			ps_Sql.setString(6, custatStart);
			ps_Sql.setString(7, custatEnd);
			ps_Sql.setString(8, custatStart);
			ps_Sql.setString(9, custatEnd);
			ps_Sql.setString(10, endLimCntstr);
			ps_Sql.setString(11, currentLimCntstr);
			rs_Sql = ps_Sql.executeQuery();

			while (rs_Sql.next()) {

				Map<String, Object> resultMap2 = new HashMap<>();//存放第一层信息

				resultMap2.put("dspmApplyNo", DataConvert.toString(rs_Sql.getString("dspmApplyNo")));
				resultMap2.put("customerName", DataConvert.toString(rs_Sql.getString("customerName")));
				resultMap2.put("certId", DataConvert.toString(rs_Sql.getString("certId")));
				resultMap2.put("loanType", DataConvert.toString(rs_Sql.getString("loanType")));
				resultMap2.put("loanProduct", DataConvert.toString(rs_Sql.getString("loanProduct")));
				resultMap2.put("finalProduct", DataConvert.toString(rs_Sql.getString("finalProduct")));
				resultMap2.put("declareAmount", DataConvert.toString(rs_Sql.getString("declareAmount")));
				resultMap2.put("loanAmount", DataConvert.toString(rs_Sql.getString("loanAmount")));
				resultMap2.put("loanTerm", DataConvert.toString(rs_Sql.getString("loanTerm")));
				resultMap2.put("loanUse", DataConvert.toString(rs_Sql.getString("loanUse")));//借款用途
				resultMap2.put("marketingName", DataConvert.toString(rs_Sql.getString("marketingName")));
				resultMap2.put("accountManagerName", DataConvert.toString(rs_Sql.getString("accountManagerName")));//客户经理
				String putout_status = DataConvert.toString(rs_Sql.getString("status"));
				// loanDate is only shown for PutoutStatus '1'; dueDate and the amount are sent
				// whatever the status.
				if ("1".equals(putout_status)) {
					resultMap2.put("loanDate", DataConvert.toString(rs_Sql.getString("loanDate")));
				} else {
					resultMap2.put("loanDate", "");
				}
				resultMap2.put("dueDate", DataConvert.toString(rs_Sql.getString("dueDate")));
				resultMap2.put("channel", DataConvert.toString(rs_Sql.getString("channel")));
				resultMap2.put("partnerName", DataConvert.toString(rs_Sql.getString("partnerName")));
				resultMap2.put("currentLoanRepayAmount", DataConvert.toString(rs_Sql.getString("currentLoanRepayAmount")));
				resultMap2.put("mobile", DataConvert.toString(rs_Sql.getString("mobile")));

				list.add(resultMap2);
				// getRow() returns the row's position within this page's result set, so after the
				// loop totalSize holds the number of rows on the page.
				totalSize = rs_Sql.getRow();
			}

			//判断是否有信息
			if (list.size() > 0) {
				resultMap.put("outList", list);
				resultMap.put("totalSize", totalSize);
				resultMap.put("code", "SUC000");
				resultMap.put("message", "成功");
			} else {
				resultMap.put("code", "F00001");
				resultMap.put("message", "查询信息不存在");
				// totalSize is the string "0" here, while the success branch stores the int count.
				resultMap.put("totalSize", "0");
			}

		} catch (Exception e) {
			System.out.println(">>>>>>>>抛出异常 ");
			resultMap.put("code", "F00001");
			resultMap.put("message", "系统异常");
			e.printStackTrace();
		} finally {
			try {//关闭连接
				if (rs_Sql != null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			} catch (Exception e) {
				System.out.println("对象关闭失败");
				e.printStackTrace();
			}
		}
		return resultMap;
	}


	/**
	 * 证件类型数据字典查询接口
	 */
	public Map<String, Object> selectCertTypeInfo() {
		List<Map<String, Object>> list=new ArrayList();
		Transaction sqlca = null;

		PreparedStatement ps_Sql = null;
		ResultSet rs_Sql = null;

		Map<String, Object> resultMap = new HashMap<>();

		try{
			sqlca = StringTools.getSqlca();

			// Only active CertType entries; each is returned as certtype code and certtypename
			// label, with no ORDER BY.
			String sql = "select ItemNo,ItemName from CODE_LIBRARY where CodeNo='CertType'  and IsInUse='1'";
			System.out.println("sql:"+sql);
			ps_Sql = sqlca.conn.prepareStatement(sql);
			rs_Sql=ps_Sql.executeQuery() ;//执行查询
			while(rs_Sql.next()){

				Map<String, Object> resultMap2 = new HashMap<>();//存放第一层信息

				resultMap2.put("certtype",DataConvert.toString(rs_Sql.getString("ItemNo")));
				resultMap2.put("certtypename",DataConvert.toString(rs_Sql.getString("ItemName")));
				list.add(resultMap2);
			}

			//判断是否有信息
			if(list.size()>0){
				resultMap.put("CertTypeInfo",list);//多个
				resultMap.put("code","SUC000");
				resultMap.put("message","成功");
			}else{
				resultMap.put("code","F00001");
				resultMap.put("message","查询信息不存在");
			}

		}catch(Exception e){
			resultMap.put("code","F00001");
			resultMap.put("message","系统异常");
	        e.printStackTrace();
		}finally
		{
			try {//关闭连接
				if(rs_Sql!=null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	    return resultMap;
	}


	/**
	 * 录入机构查询接口
	 */
	public Map<String, Object> selectInputOrg() {
		List<Map<String, Object>> list=new ArrayList();
		Transaction sqlca = null;

		PreparedStatement ps_Sql = null;
		ResultSet rs_Sql = null;

		Map<String, Object> resultMap = new HashMap<>();

		try{
			sqlca = StringTools.getSqlca();

			// Active org rows with orglevel '3', ordered by orgid and returned as inputorgid and
			// inputorgname.
			String sql = "select orgid,orgname from org_info where orglevel='3' and Status='1' order by orgid";

			System.out.println("sql:"+sql);
			ps_Sql = sqlca.conn.prepareStatement(sql);
			rs_Sql=ps_Sql.executeQuery() ;//执行查询
			while(rs_Sql.next()){

				Map<String, Object> resultMap2 = new HashMap<>();//存放第一层信息

				resultMap2.put("inputorgid",DataConvert.toString(rs_Sql.getString("orgid")));
				resultMap2.put("inputorgname",DataConvert.toString(rs_Sql.getString("orgname")));
				list.add(resultMap2);
			}

			//判断是否有信息
			if(list.size()>0){
				resultMap.put("InputOrgInfo",list);//多个
				resultMap.put("code","SUC000");
				resultMap.put("message","成功");
			}else{
				resultMap.put("code","F00001");
				resultMap.put("message","查询信息不存在");
			}

		}catch(Exception e){
			resultMap.put("code","F00001");
			resultMap.put("message","系统异常");
	        e.printStackTrace();
		}finally
		{
			try {//关闭连接
				if(rs_Sql!=null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			}catch (Exception e){
				System.out.println("对象关闭失败 ");
				e.printStackTrace();
			}
		}
	    return resultMap;
	}



	/**
	 * 合作方查询接口，按录入机构模糊查询
	 */
	public Map<String, Object> selectPartnerName(String inputOrg) {
		List<Map<String, Object>> list=new ArrayList();
		Transaction sqlca = null;

		PreparedStatement ps_Sql = null;
		ResultSet rs_Sql = null;

		Map<String, Object> resultMap = new HashMap<>();

		try{
			sqlca = StringTools.getSqlca();

			// cycleflag is returned as its CycleFlags label, not the stored code.
			String sql = "select lineid,partnername,getItemname('CycleFlags',cycleflag) as cycleflag from cl_info_p where  InputOrg like ? order by lineid";

			System.out.println("sql:"+sql);
			ps_Sql = sqlca.conn.prepareStatement(sql);
			// The argument is wrapped in % on both sides, so it matches any InputOrg containing
			// it; an empty argument matches every non-null InputOrg.
			ps_Sql.setString(1, "%"+inputOrg+"%");
			rs_Sql=ps_Sql.executeQuery() ;//执行查询
			while(rs_Sql.next()){

				Map<String, Object> resultMap2 = new HashMap<>();//存放第一层信息

				resultMap2.put("lineid",DataConvert.toString(rs_Sql.getString("lineid")));
				resultMap2.put("partnername",DataConvert.toString(rs_Sql.getString("partnername")));
				resultMap2.put("cycleflag",DataConvert.toString(rs_Sql.getString("cycleflag")));
				list.add(resultMap2);
			}

			//判断是否有信息
			if(list.size()>0){
				resultMap.put("PartnerInfo",list);//多个
				resultMap.put("code","SUC000");
				resultMap.put("message","成功");
			}else{
				resultMap.put("code","F00001");
				resultMap.put("message","查询信息不存在");
			}

		}catch(Exception e){
			resultMap.put("code","F00001");
			resultMap.put("message","系统异常");
	        e.printStackTrace();
		}finally
		{
			try {//关闭连接
				if(rs_Sql!=null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			}catch (Exception e){
				System.out.println("对象关闭失败 ");
				e.printStackTrace();
			}
		}
	    return resultMap;
	}




   /**
    * 授权原因数据字典查询接口
	*/
	public Map<String, Object> selectAuthorReason() {
		List<Map<String, Object>> list=new ArrayList();
		Transaction sqlca = null;

		PreparedStatement ps_Sql = null;
		ResultSet rs_Sql = null;

		Map<String, Object> resultMap = new HashMap<>();

		try{
			sqlca = StringTools.getSqlca();

			// Active AuthorReason entries, returned as authorreason code and reasonname label.
			String sql = "select ItemNo,ItemName from CODE_LIBRARY where CodeNo='AuthorReason'   and IsInUse='1'";

			System.out.println("sql:"+sql);
			ps_Sql = sqlca.conn.prepareStatement(sql);
			rs_Sql=ps_Sql.executeQuery() ;//执行查询
			while(rs_Sql.next()){

				Map<String, Object> resultMap2 = new HashMap<>();//存放第一层信息

				resultMap2.put("authorreason",DataConvert.toString(rs_Sql.getString("ItemNo")));
				resultMap2.put("reasonname",DataConvert.toString(rs_Sql.getString("ItemName")));
				list.add(resultMap2);
			}

			//判断是否有信息
			if(list.size()>0){
				resultMap.put("AuthorReason",list);//多个
				resultMap.put("code","SUC000");
				resultMap.put("message","成功");
			}else{
				resultMap.put("code","F00001");
				resultMap.put("message","查询信息不存在");
			}

		}catch(Exception e){
			resultMap.put("code","F00001");
			resultMap.put("message","系统异常");
	        e.printStackTrace();
		}finally
		{
			try {//关闭连接
				if(rs_Sql!=null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			}catch (Exception e){
				System.out.println("对象关闭失败 ");
				e.printStackTrace();
			}
		}
	    return resultMap;
	}



	/**
	 * 客户类型数据字典查询接口
	 */
	public Map<String, Object> selectEmployeeType() {
		List<Map<String, Object>> list=new ArrayList();
		Transaction sqlca = null;

		PreparedStatement ps_Sql = null;
		ResultSet rs_Sql = null;

		Map<String, Object> resultMap = new HashMap<>();

		try{
			sqlca = StringTools.getSqlca();


			// Active NewCustomerType entries, the same list whose labels the loan queries show as
			// customer type.
			String sql = "select itemno,itemname from code_library where codeno = 'NewCustomerType' and isinuse='1'";

			System.out.println("sql:"+sql);
			ps_Sql = sqlca.conn.prepareStatement(sql);
			rs_Sql=ps_Sql.executeQuery() ;//执行查询
			while(rs_Sql.next()){

				Map<String, Object> resultMap2 = new HashMap<>();//存放第一层信息

				resultMap2.put("employeetype",DataConvert.toString(rs_Sql.getString("itemno")));
				resultMap2.put("employeetypename",DataConvert.toString(rs_Sql.getString("itemname")));
				list.add(resultMap2);
			}

			//判断是否有信息
			if(list.size()>0){
				resultMap.put("EmployeeType",list);//多个
				resultMap.put("code","SUC000");
				resultMap.put("message","成功");
			}else{
				resultMap.put("code","F00001");
				resultMap.put("message","查询信息不存在");
			}

		}catch(Exception e){
			resultMap.put("code","F00001");
			resultMap.put("message","系统异常");
	        e.printStackTrace();
		}finally
		{
			try {//关闭连接
				if(rs_Sql!=null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			}catch (Exception e){
				System.out.println("对象关闭失败 ");
				e.printStackTrace();
			}
		}
	    return resultMap;
	}

	// 下面选择接口为：省 市 县区
	/**
     * 省份查询接口
	 */
	public Map<String, Object> selectAddrInfo() {
		 Map<String, Object> resultMap = new HashMap<>();
		 List<Map<String, Object>> list=new ArrayList();
		 Transaction sqlca = null;

	     PreparedStatement ps_Sql = null;
		 ResultSet rs_Sql = null;

		try{
			sqlca = StringTools.getSqlca();
				// Provinces are the active AreaCode entries whose SortNo is two characters long;
				// cities and counties below use four and six characters in the same code list.
				String sql = "select SortNo,ItemName as addressName, ItemNo as addressNo from CODE_LIBRARY where CodeNo = 'AreaCode'  and IsInUse = '1' and length(SortNo) = '2' order by SortNo";
			System.out.println("sql:"+sql);
			ps_Sql = sqlca.conn.prepareStatement(sql);
			rs_Sql=ps_Sql.executeQuery() ;//执行查询
			while(rs_Sql.next()){

				Map<String, Object> resultMap2 = new HashMap<>();//存放第一层信息

				resultMap2.put("pronviceno",DataConvert.toString(rs_Sql.getString("SortNo")));
				resultMap2.put("addressno",DataConvert.toString(rs_Sql.getString("addressNo")));
				resultMap2.put("addressname",DataConvert.toString(rs_Sql.getString("addressName")));
				list.add(resultMap2);
			}

			// An empty list still answers SUC000 here, unlike the other lookups, and the catch
			// below prints no stack trace.
			resultMap.put("addressList", list);
			resultMap.put("code","SUC000");
			resultMap.put("message","成功");
		}
		catch (Exception e) {
			System.out.println("selectAddrInfo抛出异常 ！");
			resultMap.put("code","F00001");
			resultMap.put("message","系统异常！");
		}
		finally {
			try {//关闭连接
				if(rs_Sql!=null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			}catch (Exception e){
				System.out.println("对象关闭失败 selectAddrInfo");
				e.printStackTrace();
			}
		}
	   return resultMap;
	}



	/**
	 * 城市查询接口，按省份编号前缀查询
	 */
	public Map<String, Object> selectAddrInfocity(String provinceNo) {
		Map<String, Object> resultMap = new HashMap<>();
		List<Map<String, Object>> list=new ArrayList();
		Transaction sqlca = null;

		PreparedStatement ps_Sql = null;
		ResultSet rs_Sql = null;

		try{
			sqlca = StringTools.getSqlca();
			// Cities are four-character SortNo entries that start with the province number.
			String sql = "select SortNo,ItemName as addressName, ItemNo as addressNo from CODE_LIBRARY where CodeNo = 'AreaCode'  and IsInUse = '1' and length(SortNo) = '4' and SortNo like ? order by SortNo";
			System.out.println("sql:"+sql);
			ps_Sql = sqlca.conn.prepareStatement(sql);
			// Example: provinceNo '12' becomes '12%' and, with the length rule, matches city
			// SortNo '1201' but neither '12' itself nor county '120101'.
			ps_Sql.setString(1, provinceNo+"%");
			rs_Sql=ps_Sql.executeQuery() ;//执行查询
			while(rs_Sql.next()){

				Map<String, Object> resultMap2 = new HashMap<>();//存放第一层信息
				// Keys here are addressNo and addressName in camel case, while the province and
				// county lookups send lowercase addressno and addressname.
				resultMap2.put("cityno",DataConvert.toString(rs_Sql.getString("SortNo")));
				resultMap2.put("addressNo",DataConvert.toString(rs_Sql.getString("addressNo")));
				resultMap2.put("addressName",DataConvert.toString(rs_Sql.getString("addressName")));
				list.add(resultMap2);
			}

			resultMap.put("addressList", list);
			resultMap.put("code","SUC000");
			resultMap.put("message","成功");
		}
		catch (Exception e) {
			System.out.println("selectAddrInfo抛出异常 ！");
			resultMap.put("code","F00001");
			resultMap.put("message","系统出现异常！");
		}
		finally {
			try {//关闭连接
				if(rs_Sql!=null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			}catch (Exception e){
				System.out.println("对象关闭失败 selectAddrInfocity");
				e.printStackTrace();
			}
		}
	   return resultMap;
	}




    /**
	 * 县区查询接口，按城市编号前缀查询，cityNo 由前台传
	 */
	public Map<String, Object> selectAddrInfocounty(String cityNo) {
		Map<String, Object> resultMap = new HashMap<>();
		List<Map<String, Object>> list=new ArrayList();
		Transaction sqlca = null;

		PreparedStatement ps_Sql = null;
		ResultSet rs_Sql = null;

		try{
			sqlca = StringTools.getSqlca();

			// Counties are six-character SortNo entries under the given city prefix.
			String sql = "select SortNo,ItemName as addressName, ItemNo as addressNo from CODE_LIBRARY where CodeNo = 'AreaCode'  and IsInUse = '1'  and length(SortNo) = '6' and SortNo like ? order by SortNo";
			System.out.println("sql:"+sql);
			ps_Sql = sqlca.conn.prepareStatement(sql);
			// The city number is used as a prefix, so '1201' becomes '1201%' and matches
			// six-character entries such as '120101'.
			ps_Sql.setString(1, cityNo+"%");
			rs_Sql=ps_Sql.executeQuery() ;//执行查询
			while(rs_Sql.next()){

				Map<String, Object> resultMap2 = new HashMap<>();//存放第一层信息
				resultMap2.put("focountyno",DataConvert.toString(rs_Sql.getString("SortNo")));
				resultMap2.put("addressno",DataConvert.toString(rs_Sql.getString("addressNo")));
				resultMap2.put("addressname",DataConvert.toString(rs_Sql.getString("addressName")));
				list.add(resultMap2);
			}

			resultMap.put("addressList", list);
			resultMap.put("code","SUC000");
			resultMap.put("message","成功");
		}
		catch (Exception e) {
			System.out.println("selectAddrInfo抛出异常 ！");
			resultMap.put("code","F00001");
			resultMap.put("message","系统出现异常！");
		}
		finally {
			try {//关闭连接
				if(rs_Sql!=null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			}catch (Exception e){
				System.out.println("对象关闭失败 selectAddrInfocounty");
				e.printStackTrace();
			}
		}
		return resultMap;
	}






	/**
	 * 渠道查询接口
	 */
	public Map<String, Object> selectChannelName() {
		List<Map<String, Object>> list=new ArrayList();
		Transaction sqlca = null;

		PreparedStatement ps_Sql = null;
		ResultSet rs_Sql = null;

		Map<String, Object> resultMap = new HashMap<>();

		try{
			sqlca = StringTools.getSqlca();

			// Channels whose type is not 01, 02 or 05, that belong to org 101000 and have no
			// Distinguish value, plus channel 001000 whatever its other columns hold.
			String sql = "select  ChannelCode,CorpName from SALE_CHANNEL where  ((ChannelType not in ('01', '02', '05') and belongorg = '101000' and Distinguish is  null) or (channelcode = '001000'))";

			System.out.println("sql:"+sql);
			ps_Sql = sqlca.conn.prepareStatement(sql);
			rs_Sql=ps_Sql.executeQuery() ;//执行查询
			while(rs_Sql.next()){

				Map<String, Object> resultMap2 = new HashMap<>();//存放第一层信息

				resultMap2.put("channel",DataConvert.toString(rs_Sql.getString("ChannelCode")));
				resultMap2.put("corpname",DataConvert.toString(rs_Sql.getString("CorpName")));
				list.add(resultMap2);
			}

			//判断是否有信息
			if(list.size()>0){
				resultMap.put("ChannelInfo",list);//多个
				resultMap.put("code","SUC000");
				resultMap.put("message","成功");
			}else{
				resultMap.put("code","F00001");
				resultMap.put("message","查询信息不存在");
			}

		}catch(Exception e){
			resultMap.put("code","F00001");
			resultMap.put("message","系统异常");
	        e.printStackTrace();
		}finally
		{
			try {//关闭连接
				if(rs_Sql!=null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			}catch (Exception e){
				System.out.println("对象关闭失败 ");
				e.printStackTrace();
			}
		}
	    return resultMap;
	}



	/**
	 * 业务助理查询接口，工号、姓名为空时不作为查询条件
	 */
	public Map<String, Object> selectSalesAssistantName(String businessAssistant, String businessAssistantName) {
		List<Map<String, Object>> list=new ArrayList();
		Transaction sqlca = null;

		PreparedStatement ps_Sql = null;
		ResultSet rs_Sql = null;

		String Sql1="";
		String Sql2="";
		List<String> params = new ArrayList<>();

		Map<String, Object> resultMap = new HashMap<>();

		try{
			sqlca = StringTools.getSqlca();

			// WorkType '02' rows are returned; the optional filters are appended after this base
			// condition.
			String sql = "Select SM.SerialNo as SerialNo,SM.SalerName as SalerName,SM.UUID as UUID from SALE_MANAGER SM where SM.WorkType='02'";

			// Null and empty both skip a filter here, whereas selectCustomerInfoList skips only
			// the empty string.
			if(businessAssistant!=null&&!"".equals(businessAssistant)){
				Sql1 = " and SM.SERIALNO=?";
				params.add(businessAssistant);
			}

			if(businessAssistantName!=null&&!"".equals(businessAssistantName)){
				Sql2 = " and SM.SALERNAME=?";
				params.add(businessAssistantName);
			}

			String sqlResult = sql+Sql1+Sql2;
			System.out.println("sql:"+sqlResult);

			ps_Sql = sqlca.conn.prepareStatement(sqlResult);
			// Placeholders are bound by position in the order the filters were appended, number
			// first and then name.
			for (int j = 0; j < params.size(); j++) {
				ps_Sql.setString(j + 1, params.get(j));
			}
			rs_Sql=ps_Sql.executeQuery() ;//执行查询
			while(rs_Sql.next()){

				Map<String, Object> resultMap2 = new HashMap<>();//存放第一层信息

				resultMap2.put("businessassistant",DataConvert.toString(rs_Sql.getString("SerialNo")));
				resultMap2.put("assistantname",DataConvert.toString(rs_Sql.getString("SalerName")));
				resultMap2.put("assistantid",DataConvert.toString(rs_Sql.getString("UUID")));
				list.add(resultMap2);
			}

			//判断是否有信息
			if(list.size()>0){
				resultMap.put("SalesAssistantInfo",list);//多个
				resultMap.put("code","SUC000");
				resultMap.put("message","成功");
			}else{
				resultMap.put("code","F00001");
				resultMap.put("message","查询信息不存在");
			}

		}catch(Exception e){
			resultMap.put("code","F00001");
			resultMap.put("message","系统异常");
	        e.printStackTrace();
		}finally
		{
			try {//关闭连接
				if(rs_Sql!=null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			}catch (Exception e){
				System.out.println("对象关闭失败 ");
				e.printStackTrace();
			}
		}
	    return resultMap;
	}


	/**
	 * 签约地点查询接口
	 */
	public Map<String, Object> selectSignAddress() {
		List<Map<String, Object>> list=new ArrayList();
		Transaction sqlca = null;

		PreparedStatement ps_Sql = null;
		ResultSet rs_Sql = null;

		Map<String, Object> resultMap = new HashMap<>();

		try{
			sqlca = StringTools.getSqlca();

			// Active sign centers ordered by centerid, returned as signaddress and
			// signaddressname.
			String sql = "select centerid,centername from signcenter_info where status='1' order by centerid";

			System.out.println("sql:"+sql);
			ps_Sql = sqlca.conn.prepareStatement(sql);
			rs_Sql=ps_Sql.executeQuery() ;//执行查询
			while(rs_Sql.next()){

				Map<String, Object> resultMap2 = new HashMap<>();//存放第一层信息

				resultMap2.put("signaddress",DataConvert.toString(rs_Sql.getString("centerid")));
				resultMap2.put("signaddressname",DataConvert.toString(rs_Sql.getString("centername")));
				list.add(resultMap2);
			}

			//判断是否有信息
			if(list.size()>0){
				resultMap.put("SignAddress",list);//多个
				resultMap.put("code","SUC000");
				resultMap.put("message","成功");
			}else{
				resultMap.put("code","F00001");
				resultMap.put("message","查询信息不存在");
			}

		}catch(Exception e){
			resultMap.put("code","F00001");
			resultMap.put("message","系统异常");
	        e.printStackTrace();
		}finally
		{
			try {//关闭连接
				if(rs_Sql!=null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			}catch (Exception e){
				System.out.println("对象关闭失败 ");
				e.printStackTrace();
			}
		}
	    return resultMap;
	}



	/**
	 * 客户经理查询接口，工号、姓名为空时不作为查询条件
	 */
	public Map<String, Object> selectSalerManager(String username, String operateUserName) {
		List<Map<String, Object>> list=new ArrayList();
		Transaction sqlca = null;

		PreparedStatement ps_Sql = null;
		ResultSet rs_Sql = null;


		String Sql1="";
		String Sql2="";
		List<String> params = new ArrayList<>();

		Map<String, Object> resultMap = new HashMap<>();

		try{
			sqlca = StringTools.getSqlca();

			// Managers with WorkType '03' must belong to a channel whose owning org is listed in
			// Org_Belong for OrgID 101000; the inner join to SALE_CHANNEL drops managers without a
			// matching channel.
			String sql = "Select SM.SerialNo as SerialNo,SM.SalerName as SalerName,SM.Phone as Phone,SM.BelongOrg as ChannelOrg,SM.UUID as UUID,SC.CorpName," +
					 "SC.BelongOrg,SC.SignCenterID  from SALE_MANAGER SM,SALE_CHANNEL SC  where SM.WorkType='03' and SM.BelongOrg=SC.ChannelCode  and SC.belongorg  in (Select BelongOrgID  from Org_Belong where OrgID='101000')";

			// Same null-or-empty skipping and positional binding as selectSalesAssistantName.
			if(username!=null&&!"".equals(username)){
				Sql1 = " and SM.SERIALNO=?";
				params.add(username);
			}

			if(operateUserName!=null&&!"".equals(operateUserName)){
				Sql2 = " and SM.SALERNAME=?";
				params.add(operateUserName);
			}

			String sqlResult = sql+Sql1+Sql2;
			System.out.println("sql:"+sqlResult);

			ps_Sql = sqlca.conn.prepareStatement(sqlResult);
			for (int j = 0; j < params.size(); j++) {
				ps_Sql.setString(j + 1, params.get(j));
			}
			rs_Sql=ps_Sql.executeQuery() ;//执行查询
			while(rs_Sql.next()){

				Map<String, Object> resultMap2 = new HashMap<>();//存放第一层信息

				resultMap2.put("managerno",DataConvert.toString(rs_Sql.getString("SerialNo")));
				resultMap2.put("managername",DataConvert.toString(rs_Sql.getString("SalerName")));
				resultMap2.put("managerid",DataConvert.toString(rs_Sql.getString("UUID")));
				resultMap2.put("managerphone",DataConvert.toString(rs_Sql.getString("Phone")));
				// belongorg is the manager's own BelongOrg, which is the channel code; CorpName,
				// the channel's BelongOrg and SignCenterID are selected but not sent.
				resultMap2.put("belongorg",DataConvert.toString(rs_Sql.getString("ChannelOrg")));
				list.add(resultMap2);
			}

			//判断是否有信息
			if(list.size()>0){
				resultMap.put("ManagerInfo",list);//多个
				resultMap.put("code","SUC000");
				resultMap.put("message","成功");
			}else{
				resultMap.put("code","F00001");
				resultMap.put("message","查询信息不存在");
			}

		}catch(Exception e){
			resultMap.put("code","F00001");
			resultMap.put("message","系统异常");
	        e.printStackTrace();
		}finally
		{
			try {//关闭连接
				if(rs_Sql!=null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			}catch (Exception e){
				System.out.println("对象关闭失败 ");
				e.printStackTrace();
			}
		}
	    return resultMap;
	}



	/**
	 * 遴选产品数据字典查询接口
	 */
	public Map<String, Object> selectPrimaryProduct() {
		List<Map<String, Object>> list=new ArrayList();
		Transaction sqlca = null;

		PreparedStatement ps_Sql = null;
		ResultSet rs_Sql = null;

		Map<String, Object> resultMap = new HashMap<>();

		try{
			sqlca = StringTools.getSqlca();

			// Active TopBusinessType entries, the code list whose labels the loan queries show as
			// loanProduct.
			String sql = " select ItemNo,ItemName from code_library where CodeNo = 'TopBusinessType' and IsInuse = '1' ";

			System.out.println("sql:"+sql);
			ps_Sql = sqlca.conn.prepareStatement(sql);
			rs_Sql=ps_Sql.executeQuery() ;//执行查询
			while(rs_Sql.next()){

				Map<String, Object> resultMap2 = new HashMap<>();//存放第一层信息

				resultMap2.put("primaryproductno",DataConvert.toString(rs_Sql.getString("ItemNo")));
				resultMap2.put("primaryproductname",DataConvert.toString(rs_Sql.getString("ItemName")));
				list.add(resultMap2);
			}

			//判断是否有信息
			if(list.size()>0){
				resultMap.put("PrimaryProductInfo",list);//多个
				resultMap.put("code","SUC000");
				resultMap.put("message","成功");
			}else{
				resultMap.put("code","F00001");
				resultMap.put("message","查询信息不存在");
			}

		}catch(Exception e){
			resultMap.put("code","F00001");
			resultMap.put("message","系统异常");
	        e.printStackTrace();
		}finally
		{
			try {//关闭连接
				if(rs_Sql!=null) rs_Sql.close();
				if (ps_Sql != null) ps_Sql.close();
				// 释放连接
				if (sqlca != null) sqlca.disConnect();
			}catch (Exception e){
				System.out.println("对象关闭失败 ");
				e.printStackTrace();
			}
		}
	    return resultMap;
	}

}
