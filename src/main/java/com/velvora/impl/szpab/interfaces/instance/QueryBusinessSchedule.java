/*
 * Answers a loan business-progress query received over ESB: it reads the request's filter and
 * paging fields, builds a paged SQL over business_apply, flow_task and customer_info, and lets the
 * ESB transaction run it to fill LOAN_ARRAY. The returned rows are then enriched row by row with
 * phone numbers, barcode, return reasons, phase number and name, a failure flag and loan terms,
 * each from separate lookups. Request fields are kept in instance fields (notably sOwner,
 * sObjectType and sInputChannel) that the enrichment step reads later, so both steps must run in
 * that order on the same instance. The outcome is reported through RET_MSG, RET_STATUS and
 * RET_CODE in trans.constantsList.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.app.barcode.BarCode;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

	/**
	 * 业务进度查询接口中转类
	 */
	public class QueryBusinessSchedule implements IExecuteUnit{
		//营销人员编号
		private String sSaleManager = "";
		//申请录入渠道
		private String sInputChannel = "";
		//当前操作人
		private String sCurInputUser = "";
		//贷款渠道代码
		private String sChannel ="";
		//贷款受理类型
		private String sInputType = "";
		//证件类型
		private String sCertType = "";
		//证件编号
		private String sCertID = "";
		//业务所属
		private String sOwner = "";
		//业务品种
		private String  sBusinessType= "";
		//业务细分品种
		private String sSubBusinessType = "";
		//当前流程状态
		private String sOCCurFlow = "";
		//最小进件时间
		private String sInputDateMin = "";
		//最大进件时间
		private String sInputDateMax = "";
		//营销团队编号
		private String sSaleChannel = "";
		//推介人名称
		private String sInputUser = "";
		//客户名称
		private String sCustomerName = "";
		//任务表中的对象类型
		private String sObjectType = "";
		//查询记录键值
		private int sPage = 0;
		//每页显示行数
		private int sCount = 0;
		//翻页标志
		private String sFlag = "";
				
		
		/**
		 * Builds the clause map first; that also fills the instance fields that setADDATM depends
		 * on. The response from the ESB transaction is then post-processed. When getDataClause
		 * finds no rows it returns null, and that null is passed straight to
		 * getResponseCompositeData.
		 */
		@Override
		public CompositeData execute(CompositeData inCD, ESBTransaction trans, Transaction sqlca) throws Exception {
			CompositeData outCD = trans.getResponseCompositeData(getDataClause(inCD,trans,sqlca),sqlca.conn);
			outCD = setADDATM(outCD,trans,sqlca);
			return outCD;
		}

		//自定义函数
		public String myTrans(String sString){
			return sString;
		}
		
		/**
		 * 返回信息、返回状态、返回码放到ESBTransaction对象 trans 中
		 */
		public void esbTransactionPut(ESBTransaction trans,String retMsg,String retStatus,String retCode){
			// Each call overwrites the three values, so the last call made before the query
			// returns decides the status the caller sees.
			trans.constantsList.put("RET_MSG",retMsg);
			trans.constantsList.put("RET_STATUS",retStatus);
			trans.constantsList.put("RET_CODE",retCode);
		}
		
		//单引号转义，用于拼入SQL字符串常量
		private static String sqlQuote(String sValue){
			// Doubles every single quote so a value stays inside one SQL string literal, for
			// example a'b becomes a''b. Null passes through unchanged.
			return sValue == null ? null : sValue.replace("'", "''");
		}
		
		/**
		 * 拼装业务进度查询的条件子句
		 */
		public Map getDataClause(CompositeData inCD,ESBTransaction trans,Transaction sqlca) throws Exception{
			// Stays empty unless the whole clause is built; the only entry is the SQL added at the
			// end of the try block.
			Map inMap = new HashMap();
			
			//获取输入报文中的字段信息
			sSaleManager = DataConvert.toString((String)ESBInstance.getValue(inCD,"SALES_PERSON_NO"));
			sInputChannel = DataConvert.toString((String)ESBInstance.getValue(inCD,"CHANNEL_TYPE"));
			sCurInputUser = DataConvert.toString((String)ESBInstance.getValue(inCD,"OPERATOR_CODE"));
			sChannel = DataConvert.toString((String)ESBInstance.getValue(inCD,"CHANNEL_CODE"));
			sInputType = DataConvert.toString((String)ESBInstance.getValue(inCD,"APPLY_TYPE"));
			sCertType = DataConvert.toString((String)ESBInstance.getValue(inCD,"GLOBAL_TYPE"));
			sCertID = DataConvert.toString((String)ESBInstance.getValue(inCD,"GLOBAL_ID"));
			sOwner = DataConvert.toString((String)ESBInstance.getValue(inCD,"BUSS_OWNER"));//1.RCPM 小微押品业务 2.SWPM 短平快业务
			sBusinessType = DataConvert.toString((String)ESBInstance.getValue(inCD,"BUSS_TYPE"));
			sSubBusinessType = DataConvert.toString((String)ESBInstance.getValue(inCD,"SUB_BUSS_TYPE"));
			sOCCurFlow = DataConvert.toString((String)ESBInstance.getValue(inCD,"PROCESS_STATUS1"));//需对应TASK中的状态
			sInputDateMin = DataConvert.toString((String)ESBInstance.getValue(inCD,"INPUTDATE_MIN"));
			sInputDateMax = DataConvert.toString((String)ESBInstance.getValue(inCD,"INPUTDATE_MAX"));
			sSaleChannel = DataConvert.toString((String)ESBInstance.getValue(inCD,"SALE_CHANNEL_CODE"));
			sInputUser = DataConvert.toString((String)ESBInstance.getValue(inCD,"RECOMMENDER_NAME"));
			sCustomerName = DataConvert.toString((String)ESBInstance.getValue(inCD,"CLIENT_NAME"));
			// QUERY_KEY is the page number and PER_PAGE_NUM the page size; both feed the row-range
			// arithmetic in the paging step.
			sPage = DataConvert.toInt((String)ESBInstance.getValue(inCD,"QUERY_KEY"));
			sCount = DataConvert.toInt((String)ESBInstance.getValue(inCD,"PER_PAGE_NUM"));
			sFlag = DataConvert.toString((String)ESBInstance.getValue(inCD,"PGUP_OR_PGDN"));
		
			// The (+) makes customer_info an outer join, so applications with no matching customer
			// row are still listed. Only flow tasks with no end time, meaning open tasks, are
			// joined.
			String sWhereClause = " where ci.customerid(+) = ba.customerid and ft.objectno = ba.serialno  and ft.endtime is null ";
			try
			{
				// Validation failures are thrown as plain Exceptions; the catch below turns the
				// message into RET_MSG with status F and code 9999, and returns the empty map.
				if("".equals(sCurInputUser)) { throw new Exception("当前操作人不能为空");} 
				if("".equals(sInputChannel)) { throw new Exception("渠道类型不能为空");} 
				// The channel is required for every owner but only filters rows for RCPM.
				if(!"".equals(sInputChannel)){
					if("RCPM".equals(sOwner)) { sWhereClause +=" and ba.inputchannel = '"+sqlQuote(sInputChannel)+"'";}
				}
				if("".equals(sOwner)) { throw new Exception("业务所属不能为空");}
				// An owner other than RCPM or SWPM passes the empty check but adds no object-type
				// filter and leaves sObjectType as it was, and setADDATM later uses that value.
				if("RCPM".equals(sOwner)) { 
					sObjectType = "CBCreditApply";
					sWhereClause +="and ft.objecttype='CBCreditApply' and ba.businesskind='RCPM'"; //RCPM 小微押品业务
				}else if("SWPM".equals(sOwner)){
					sObjectType = "SWCreditApply";
					sWhereClause +="and ft.objecttype='SWCreditApply' and ba.businesskind='SWPM'";//SWPM 短平快业务
				}
				if("".equals(sSaleManager)) { throw new Exception("营销人员编号不能为空");}
			    if("SWPM".equals(sOwner))
			    {
			    	// For SWPM the sales-manager number is mapped to an upper-cased workid from
			    	// sale_manager and matched against the input user. Every other owner matches
			    	// the number directly against the operating user.
			    	String sWorkId = DataConvert.toString(sqlca.getString("select upper(workid) from sale_manager where serialno='"+sqlQuote(sSaleManager)+"'"));
			    	//业务所属为短平快业务
			    	sWhereClause +=" and ba.inputuserid='"+sqlQuote(sWorkId)+"'";
			    }else{
			    	//业务所属为小微押品业务
					sWhereClause +=" and ba.operateuserid='"+sqlQuote(sSaleManager)+"'";
			    }
				if(!"".equals(sChannel)) {sWhereClause +=" and ba.channel = '"+sqlQuote(sChannel)+"'";}
				if(!"".equals(sInputType)) {sWhereClause +=" and ba.channelmode ='"+sqlQuote(sInputType)+"'";}
				if(!"".equals(sCertType)) {sWhereClause +=" and ci.certtype  = '"+sqlQuote(sCertType)+"'";}
				if(!"".equals(sCertID)) {sWhereClause +=" and ci.certid = '"+sqlQuote(sCertID)+"'";}
				if(!"".equals(sBusinessType)) {sWhereClause +=" and ba.businesstype = '"+sqlQuote(sBusinessType)+"'";} //业务品种
				if(!"".equals(sSubBusinessType)) {sWhereClause +=" and ba.businesssubtype = '"+sqlQuote(sSubBusinessType)+"'";} //业务细分品种
				// Both date bounds are mandatory, so the two date conditions that follow are
				// always appended.
				if("".equals(sInputDateMax)||"".equals(sInputDateMin)) { throw new Exception("进件日期最大值或最小值为空");}
				if(!"".equals(sInputDateMin)) {sWhereClause +=" and ba.inputdate >= '"+sqlQuote(sInputDateMin)+"'";}
				if(!"".equals(sInputDateMax)) {sWhereClause +=" and ba.inputdate <= '"+sqlQuote(sInputDateMax)+"'";}
				if(!"".equals(sSaleChannel)) {sWhereClause +=" and ba.saleteamid = '"+sqlQuote(sSaleChannel)+"'";}
				if(!"".equals(sInputUser)) {sWhereClause +=" and ba.IntroducerID = '"+sqlQuote(sInputUser)+"'";}
				if(!"".equals(sCustomerName)) {sWhereClause +=" and ba.customername = '"+sqlQuote(sCustomerName)+"'";}
				// ZYMQ, MQWC and MQFJ are composite statuses expanded into subquery conditions.
				// Any other value is matched literally against the open task's phase number.
				if(!"".equals(sOCCurFlow))
				{
					if("ZYMQ".equals(sOCCurFlow)) 
					{
						//任务处理人为 DTPM 且录入渠道不为空，
						//或者合同审批结果为 010 且阶段号为 1000 且录入渠道不为空
						sWhereClause +=" and ((ft.userid = 'DTPM' and ba.inputchannel is not null) or"
								+"((select distinct(approveresult) from business_contract bc where bc.relativeserialno = ba.serialno) = '010' and ft.phaseno = '1000' and ba.inputchannel is not null)) ";
						
					}else
					{
						if("MQWC".equals(sOCCurFlow)) 
						{
							//申请或合同在 taskwill_info 中已有完成时间
							sWhereClause +=" and exists (select 1 from taskwill_info ti "
									+" where ((ti.objecttype = 'CBQDCreditApply' and ti.objectno = ba.serialno) "
									+"or (ti.objecttype = 'CBContractApply' and ti.objectno = "
									+"(select serialno  "
									+"from business_contract bc  "
									+"where bc.relativeserialno = ba.serialno))) "
									+"and ti.finishtime is not null and ba.inputchannel is not null )";
							
						} else if("MQFJ".equals(sOCCurFlow)){
							// 条件一：TaskWill_info 表中有已完成且执行结果为 0 的合同记录
							// 条件二：合同审批结果为 020
							// 条件三：合同冻结标志为 3
							// 条件一、二 、三全部满足时才算
							sWhereClause += " and exists (select 1 from business_contract bc,taskwill_info ti"
									  + " where ba.serialno=bc.relativeserialno and bc.serialno=ti.objectno and ti.objecttype='CBContractApply' and ti.execresult='0' and ti.finishtime is not null" 
									  + " and bc.ApproveResult='020' and bc.FreezeFlag='3')";	
							
						}else{
							//其他情况按阶段号查询
							sWhereClause +=" and ft.phaseno='"+sqlQuote(sOCCurFlow)+"'";
						}			
					}
				}
				
				String sSql = "";
	
				// rc numbers the rows in serial-number order so the paging wrappers below can cut ranges by it. The
				// CASE derives a status only for RCPM and tests ZYMQ, then MQFJ, then MQWC, so a
				// row meeting several conditions gets the first match. Unlike the MQWC filter, the
				// CASE branch for MQWC also requires channelmode = '001'.
				sSql = " select row_number() over(order by ba.serialno) rc,ba.inputdate,ba.customername, ci.certtype, ci.certid, ba.businesssum,ba.businesssubtype, ba.businesstype, ba.bar_code_no," 
						+"ba.channelmode as signingmode,ba.serialno," 
						+" case" +
						" when ba.businesskind='RCPM' then " +
								"case when ((ft.userid = 'DTPM' and ba.inputchannel is not null) or " +
								"((select distinct(approveresult) from business_contract bc where bc.relativeserialno = ba.serialno) = '010' and ft.phaseno = '1000' " +
										"and ba.inputchannel is not null)) then 'ZYMQ' " +
								" when  exists (select 1 from business_contract bc,taskwill_info ti where ba.serialno=bc.relativeserialno and bc.serialno=ti.objectno and ti.objecttype='CBContractApply' and ti.execresult='0' and ti.finishtime is not null and bc.ApproveResult='020' and bc.FreezeFlag='3') then 'MQFJ'" +
								" when exists(select 1 from taskwill_info ti" +
											"  where ((ti.objecttype = 'CBQDCreditApply' and ti.objectno = ba.serialno)" +
											" or (ti.objecttype = 'CBContractApply' and ti.objectno = " +
												"(select serialno  from business_contract bc  where bc.relativeserialno = ba.serialno)))" +
														" and ti.finishtime is not null and ba.inputchannel is not null and ba.channelmode = '001' ) then 'MQWC'" +
							" else ft.phaseno end else ft.phaseno end as phaseno," 
						+" ft.begintime, ft.phasename" 
						+" from business_apply ba, flow_task ft, customer_info ci" +sWhereClause;

				//查看sql
				System.out.println("拼装的sql="+sSql);
				// Counts the full unpaged result. When the count is "0", it reports code 000901
				// and returns null instead of the map, so no array query is attempted.
				String sTotalCount = sqlca.getString("select count(*) from ("+sSql+")");
				if("0".equals(sTotalCount))
				{
					esbTransactionPut(trans,"未查询到数据","F","000901");
					return null;
				}
				//判断翻页标志
				if("0".equals(sFlag))
				{
					//首页从第一条开始显示
					sSql =" ("+sSql+"  order by ba.serialno) where rc<="+sCount;
				}else if("1".equals(sFlag))
				{
					// Flag 1 is the previous page, rows (sPage-2)*sCount+1 to (sPage-1)*sCount.
					// For example, sPage 3 and sCount 10 give rows 11 to 20. When sPage is below 2
					// it fails with "no previous page".
					if((sPage-2)<0)
					{
						//小于0
						throw new Exception("没有前一页");
					}else{
						// Flag 2 (next page) cuts sPage*sCount+1 to (sPage+1)*sCount; with sPage 3
						// and sCount 10 that is rows 31 to 40.
						sSql =" ("+sSql+" order by ba.serialno)  where rc between "+((sPage-2)*sCount+1)+" and "+((sPage-1)*sCount);
					}
				}else if("2".equals(sFlag))
				{
					//后一页
					sSql =" ("+sSql+" order by ba.serialno)  where rc between "+(sPage*sCount+1)+" and "+((sPage+1)*sCount);
				}else if("4".equals(sFlag))
				{
					// Flag 4 re-reads page sPage itself; with sPage 3 and sCount 10 that is rows
					// 21 to 30. Flag 0 and any unrecognised flag fall back to the first sCount
					// rows.
					sSql =" ("+sSql+" order by ba.serialno)  where rc between "+((sPage-1)*sCount+1)+" and "+(sPage*sCount);
				}else
				{
					//首页从第一条开始显示
					sSql =" ("+sSql+" order by ba.serialno)  where rc<="+sCount;
				}

				//把查询结果放到esb，显示第 sPage 页
				trans.constantsList.put("QUERY_KEY",String.valueOf(sPage));
				// QUERY_KEY and PER_PAGE_NUM are echoed exactly as received. For flags 1 and 2 the
				// rows actually cut belong to a neighbouring page.
				trans.constantsList.put("PER_PAGE_NUM",String.valueOf(sCount));
				trans.constantsList.put("TOTAL_NUM",sTotalCount);
				esbTransactionPut(trans,"查询成功","S","1111");
				// The key names the output array to fill; the value is the paged SQL text rather
				// than a where clause.
				inMap.put("ASMAIN_0770_LOAN_ARRAY", sSql);
			}catch(Exception e)
			{
				// Any exception, including database errors from the count or workid lookups, ends
				// here with its message as RET_MSG.
				esbTransactionPut(trans,e.getMessage(),"F","9999");
				return inMap;
			}
				return inMap;
		}
				
		/**
		 * Fills in each returned row in place and returns the same outCD. It relies on sOwner,
		 * sObjectType and sInputChannel left by the preceding getDataClause call on this instance.
		 */
		public CompositeData setADDATM(CompositeData outCD,ESBTransaction trans,Transaction sqlca) throws Exception {
			//返回回来的数据整理
			String sProcessStatus = "";
			String sApplySeqNo = "";
			String sImageNo = "";
			String sApplyType = "";
			// A missing LOAN_ARRAY makes the loop run zero times, so outCD is returned untouched.
			Array loanArr = (Array) ESBInstance.getValue(outCD,"LOAN_ARRAY");
			System.out.println(loanArr == null ? 0 : loanArr.size());
			for (int i = 0; loanArr != null && i < loanArr.size(); i++)
			{
				CompositeData cd = loanArr.getStruct(i);	
				
				sProcessStatus = (String) ESBInstance.getValue(cd,"PROCESS_STATUS1");	
				sApplySeqNo = (String) ESBInstance.getValue(cd,"APPLY_SEQ_NO");
				sImageNo = (String) ESBInstance.getValue(cd,"IMAGE_NO");
				sApplyType = (String) ESBInstance.getValue(cd,"APPLY_TYPE");
				// Rows without an application serial number are left exactly as returned; none of
				// the fields below are set for them.
				if("".equals(sApplySeqNo)||sApplySeqNo==null) //如果业务流水号为空 ，跳过该记录的处理
				{
					continue;
				}
				//业务流水号以下仅用于拼入SQL字符串常量
				sApplySeqNo = sqlQuote(sApplySeqNo);
				
				//客户类型
				String sCustomerID = sqlQuote(DataConvert.toString(sqlca.getString("select customerid from business_apply where serialno='"+sApplySeqNo+"'")));
				// Customer type 05 gets empty MOBILE and HOME_PHONE fields. Any other type,
				// including an unknown one, gets the values read from ind_info.
				String sCustomerType = DataConvert.toString(sqlca.getString("select customertype from customer_info  where customerid='"+sCustomerID+"'"));
				String sMobileTelephone = "";
				String sFamilyTel = "";
				if("05".equals(sCustomerType)){
					cd.getField("MOBILE").setValue(sMobileTelephone);
					cd.getField("HOME_PHONE").setValue(sFamilyTel);
				}else{
					sMobileTelephone = DataConvert.toString(sqlca.getString("select MobileTelephone from ind_info  where customerid='"+sCustomerID+"'"));
					sFamilyTel = DataConvert.toString(sqlca.getString("select FamilyTel from ind_info  where customerid='"+sCustomerID+"'"));
					cd.getField("MOBILE").setValue(sMobileTelephone);
					cd.getField("HOME_PHONE").setValue(sFamilyTel);
				}
				
				//添加条码
				if("0020".equals(sProcessStatus)) //状态为 0020 时进行条码赋值
				{
					// Only status 0020 gets a barcode. It is generated from the serial number of
					// the application's open task of type sObjectType, together with the row's
					// image number.
					String STaskSerialNo = DataConvert.toString(sqlca.getString("select serialno from flow_task where objectno='"+sApplySeqNo+"' and objecttype = '"+sObjectType+"' and endtime is null"));
					String sBarCode = BarCode.getImgBarCode(sqlca,STaskSerialNo,"CBFlowApply","KB80",sImageNo);
					cd.getField("BARCODE").setValue(sBarCode);
					Map inMap = new HashMap();
					//获取任务流水号
					String sRelativeSerialNo = sqlQuote(DataConvert.toString(sqlca.getString("select relativeserialno from flow_task where objectno='"+sApplySeqNo+"' and objecttype = '"+sObjectType+"' and endtime is null")));
					
					// A second ESB request fetches the return reasons for that task. Only the
					// REASON_ARRAY of the first returned struct is copied onto the row, and
					// nothing is added when the response is empty.
					inMap.put("ASMAIN_0770_REASON_ARRAY", "Where cd.taskno = '"+sRelativeSerialNo+"' and cd.objectno='"+sApplySeqNo+"' and cd.objecttype='"+sObjectType+"'");
					CompositeData outReason = trans.getResponseCompositeData(inMap,sqlca.conn);

					Array arr =(Array) ESBInstance.getValue(outReason,"LOAN_ARRAY");
					CompositeData cdReason = null;
					if(arr!=null && arr.size()>0)
					{
						 cdReason = arr.getStruct(0); 
					}
					if(cdReason!=null)
					{
						cd.addArray("REASON_ARRAY", cdReason.getArray("REASON_ARRAY")); 
					}
				}else
				{
					// Rows with any other status get an empty array under the key k instead of
					// REASON_ARRAY.
					cd.addArray("k",new Array());
				}
				
				//获取确认阶段名称和阶段编号
				String sPhaseName = "";
				String sPhaseNo = "";
				// The open task's relative serial number points to another flow_task row, and that
				// row supplies the phase number and name. When there is no such link, only status
				// 0040 with apply type 002 gets ZYMQ.
				String sRelativeSerialNo = sqlQuote(DataConvert.toString(sqlca.getString("select RelativeSerialno from flow_task where objectno='"+sApplySeqNo+"' and objecttype = '"+sObjectType+"' and endtime is null"))); 
				if(!"".equals(sRelativeSerialNo))
				{
					sPhaseNo =DataConvert.toString(sqlca.getString("select Phaseno from flow_task where serialno='"+sRelativeSerialNo+"'"));
					sPhaseName = DataConvert.toString(sqlca.getString("select PhaseName from flow_task where serialno='"+sRelativeSerialNo+"'"));
				}else{
					//当状态为 0040 ,申请类别为 002 时，处理状态为 ZYMQ 材料面签
					if(!"".equals(sInputChannel))
					{
						if("0040".equals(sProcessStatus)&&"002".equals(sApplyType))
						{
							sPhaseNo = "ZYMQ";
							sPhaseName = "材料面签";
						}
					}
				}
				
				//申请类型为 001 而且申请状态为 ZYMQ 的，直联审贷结果为审批通过
				if("ZYMQ".equals(sProcessStatus)&&"001".equals(sApplyType))
				{
					// The status checks from here on run in sequence, and each later match
					// overwrites sPhaseNo and sPhaseName. This one turns ZYMQ with apply type 001
					// into phase 1000.
					sPhaseNo = "1000";//审批通过
					sPhaseName = "审批通过";
				}
				
				//MQFJ 给客户经理返回资料面签，退回原因取合同拒绝原因
				if("MQFJ".equals(sProcessStatus))
				{
					//通过bar码号取合同流水号
					String sContractNo = sqlQuote(DataConvert.toString(sqlca.getString("select serialno from business_contract where bar_code_no='"+sqlQuote(sImageNo)+"'")));
					// The contract is found by the row's image number used as its barcode number.
					// REASON takes the remark of that contract's finished task with result 0; an
					// empty remark results when no contract matches.
					String sRemark = DataConvert.toString(sqlca.getString("select ti.remark from taskwill_info ti where  ti.objecttype = 'CBContractApply' and ti.execresult = '0' and ti.finishtime is not null and ti.objectno='"+sContractNo+"'"));
					cd.getField("REASON").setValue(sRemark);
					sPhaseNo = "ZYMQ";
					sPhaseName = "材料面签";
				}
				
				String SRemark2 = "";
				//MQWC  给客户经理返回资料面签，并返回处理完成时间
				if("MQWC".equals(sProcessStatus)){
					sPhaseNo = "ZYMQ";
					sPhaseName = "材料面签";
					// DEAL_TIME comes from the contract's finished task when a contract carries
					// this barcode number; otherwise it comes from the application's finished
					// CBQDCreditApply task.
					String sContractNo = sqlQuote(DataConvert.toString(sqlca.getString("select serialno from business_contract where bar_code_no='"+sqlQuote(sImageNo)+"'")));
					if(!"".equals(sContractNo)){
						SRemark2 = DataConvert.toString(sqlca.getString("select finishtime from taskwill_info where objectno='"+sContractNo+"' and objecttype='CBContractApply' and finishtime is not null"));
					}else{
						SRemark2 = DataConvert.toString(sqlca.getString("select finishtime from taskwill_info where objectno='"+sApplySeqNo+"' and objecttype='CBQDCreditApply' and finishtime is not null"));
					}
					cd.getField("DEAL_TIME").setValue(SRemark2);	
				}
				
				// Written for every processed row, and may be empty when no rule above produced a
				// phase.
				cd.getField("PROCESS_STATUS2").setValue(sPhaseNo);
				cd.getField("STATUS_NAME1").setValue(sPhaseName);

				// RCPM rows get FLAG 1 when the contract, if one exists, has a task with result 1.
				// When the contract has none, or there is no contract, the application's
				// CBQDCreditApply tasks are checked instead. FLAG is 0 otherwise, and other owners
				// get an empty FLAG.
				if("RCPM".equals(sOwner))
				{
					//添加标志位  判断是否存在执行结果为 1 的记录
					String sPail = "";
					String sContractNo = sqlQuote(DataConvert.toString(sqlca.getString("select serialno from business_contract where bar_code_no='"+sqlQuote(sImageNo)+"'")));
					if(!"".equals(sContractNo))
					{
						sPail = DataConvert.toString(sqlca.getString("select 1 from taskwill_info where objectno='"+sContractNo+"' and objecttype='CBContractApply' and execresult='1'"));
						if("1".equals(sPail))
						{
							//存在送会签失败记录
							cd.getField("FLAG").setValue("1");
						}else
						{
							sPail = DataConvert.toString(sqlca.getString("select 1 from taskwill_info where objectno='"+sApplySeqNo+"' and objecttype='CBQDCreditApply' and execresult='1'"));
							if("1".equals(sPail))
							{
								//存在送会签失败记录
								cd.getField("FLAG").setValue("1");
							}else
							{
								cd.getField("FLAG").setValue("0");
							}
						}					
					}else
					{
						sPail = DataConvert.toString(sqlca.getString("select 1 from taskwill_info where objectno='"+sApplySeqNo+"' and objecttype='CBQDCreditApply' and execresult='1'"));
						if("1".equals(sPail))
						{
							//存在送会签失败记录
							cd.getField("FLAG").setValue("1");
						}else
						{
							cd.getField("FLAG").setValue("0");
						}						
					}
				}else{
					cd.getField("FLAG").setValue("");
				}

				String sLoanTerm = "";//分行建议申贷期限 
				String sSchemeCode = "";
				String sCreFlag = "";//是否需要客户经理核查
				double dLoanAmt = 0.0;
				double dAmt = 0.0;
				double dIntRate = 0.0;
				
				System.out.println("sCurPhaseNo="+sProcessStatus+";*************"+"ZYMQ".equals(sProcessStatus));
				//如果是 2000 必返回 REASON APPROVAL_MSG 字段内容
				if("2000".equals(sProcessStatus))
				{
					//退回原因REASON ;退回意见APPROVAL_MSG
					String sReasonManual = DataConvert.toString(sqlca.getString("select ReasonCode2 from FLOW_OPINION where OpinionNo = (select max(OpinionNo) from FLOW_OPINION FOP where ObjectType = 'CBCreditApply' and ObjectNo = '"+sApplySeqNo+"')"));
					String sPhaseInfo = DataConvert.toString(sqlca.getString("select PhaseOpinion from FLOW_OPINION where OpinionNo = (select max(OpinionNo) from FLOW_OPINION FOP where ObjectType = 'CBCreditApply' and ObjectNo = '"+sApplySeqNo+"')"));
					cd.getField("REASON").setValue(sReasonManual);
					cd.getField("APPROVAL_MSG").setValue(sPhaseInfo);
					
				}else if("ZYMQ".equals(sProcessStatus))
				{
					//客户类型 
					String sNewCustomerType = DataConvert.toString(sqlca.getString("select NewCustomerType from ind_info where customerid='"+sCustomerID+"' "));
					//申贷期限、金额、利率
					ASResultSet rs = sqlca.getASResultSet("select BudgetReturnTerm,CheckBusinessSum,CustomerBusinessSum,RateRatio from analyst_info where objecttype='CBCreditApply' and objectno='"+sApplySeqNo+"'");
					// Only the first analyst_info row is used. Without one, the term stays empty
					// and the three amounts stay 0.0, yet they are still written to the row.
					if(rs.next())
					{
						sLoanTerm = DataConvert.toString(rs.getString("BudgetReturnTerm"));
						dLoanAmt = DataConvert.toDouble(rs.getString("CheckBusinessSum"));
						dAmt = DataConvert.toDouble(rs.getString("CustomerBusinessSum"));
						dIntRate = DataConvert.toDouble(rs.getString("RateRatio"));
					}			
					rs.close();
					
					cd.getField("CUST_KIND").setValue(sNewCustomerType);
					cd.getField("LOAN_TERM").setValue(sLoanTerm);
					cd.getField("LOAN_AMT").setValue(dLoanAmt);
					cd.getField("AMT").setValue(dAmt);
					cd.getField("INT_RATE").setValue(dIntRate);
					
					//分行建议调查方案	SCHEME_CODE	分行建议调查方案
					//是否需要客户核查	CREDIT_FLAG	
					rs = sqlca.getASResultSet("select SchemeNo,IsCustomerFlag from business_apply where serialno='"+sApplySeqNo+"'");
					// Scheme and customer-check flag come from the application itself; they stay
					// empty when no row matches.
					if(rs.next())
					{
						sSchemeCode = DataConvert.toString(rs.getString("SchemeNo"));
						sCreFlag = DataConvert.toString(rs.getString("IsCustomerFlag"));
					}			
					rs.close();
					cd.getField("SCHEME_CODE").setValue(sSchemeCode);
					cd.getField("CREDIT_FLAG").setValue(sCreFlag);
				}
			}	
			// Rows are changed in place, so the same outCD returned by execute now carries the
			// enriched fields.
			return outCD;
		}

	}
