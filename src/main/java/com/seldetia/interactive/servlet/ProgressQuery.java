/*
 * Answers a channel's application progress query: handel reads filter and paging fields from a
 * JSON request, builds one paged SQL query over new ('N') and old ('O') application rows, and
 * turns each row into a map holding the customer, a current status and a list of stage entries.
 * Each stage entry is a map with StageDetails (a stage label) and HandTime (when that stage was
 * handled). For rows that have reached approval or loan payout, getScheduleList adds those stages
 * to the same list, using the shared Transaction passed in from handel. The connection is taken
 * once per call and released in handel's finally block.
 */
package com.seldetia.interactive.servlet;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Has no fields, so calls on one instance do not share any state.
 */
public class ProgressQuery {
	
	/**
	 * Returns RetCode SUC000 with InfoList on success, or F00001 with a message if ChannelCode is
	 * missing or any step inside the try fails; exceptions thrown before the try propagate to the
	 * caller.
	 */
	public JSONObject handel(HttpServletRequest request, JSONObject requestParamsJs) throws Exception {

		JSONObject res = new JSONObject();
		String vChannelCode = "";//渠道号
    	String vCertId = "";//证件号码
    	String vCustomerName = "";//客户名称
    	String vBeginDate = "";//开始时间
    	String vEndDate = "";//结束时间
    	// CurrPage starts at zero, so the default request returns the first page of ten rows.
    	int vCurrPage = 0;//第几页
    	int vPageSize = 10;//一页几条
    	// Unknown keys are ignored; a non-numeric CurrPage or PageSize throws from getInt here,
    	// outside the try, so no error JSON is built for it.
    	for(Iterator i=requestParamsJs.keys();i.hasNext();){
    		String key =  i.next().toString();
    		if("ChannelCode".equals(key)){//渠道号
    			vChannelCode = DataConvert.toString(requestParamsJs.getString(key)); 
    			continue;
    		}else if("CertId".equals(key)){//证件号码
    			vCertId = DataConvert.toString(requestParamsJs.getString(key));
    			continue;
    		}else if("CustomerName".equals(key)){//客户名称
    			vCustomerName = DataConvert.toString(requestParamsJs.getString(key));
    			continue;
    		}else if("BeginDate".equals(key)){//开始时间
    			vBeginDate = DataConvert.toString(requestParamsJs.getString(key));
    			continue;
    		}else if("EndDate".equals(key)){//结束时间
    			vEndDate = DataConvert.toString(requestParamsJs.getString(key));
    			continue;
    		}else if("CurrPage".equals(key)){//第几页
    			vCurrPage = requestParamsJs.getInt(key);
    			continue;
    		}else if("PageSize".equals(key)){//一页几条
    			vPageSize = requestParamsJs.getInt(key);
    			continue;
    		}
    	}
    	// The connection is obtained before the try, and the finally block releases it even when
    	// the method returns early because the channel number is missing.
    	Transaction sqlca = StringTools.getSqlca();
    	ASResultSet rs = null;
    	try{
	    	if("".equals(vChannelCode)){
	    		res.put("RetCode", "F00001");
		    	res.put("RetMsg", "缺失渠道号参数,无法进行查询!");
		    	return res;
	    	}
			// The inner UNION joins new applications (flag 'N', full set of stage times) with old
			// task rows (flag 'O', blank time columns), so both can be filtered and numbered as
			// one set; UNION also drops rows that are identical in every column. Old task rows are
			// kept only if no other task row names them in oldrelativeserialno.
			String sql = new StringBuilder()
					.append(" select * from (")
					.append("select rownum rn,tt.* from  (")
					.append("select 'N' as FlowFlag,ai.customername as CustomerName,ai.certid as CertId,ai.mobiletelephone as MobileNo,ai.flag as Status,ai.serialno as ApplySerialNo,ai.inputdate as InputDate,ai.finishtime as FinishTime,")
					.append("ai.creditauthfinishtime as CreditAuthFinishTime,ai.querydate as QueryDate,ai.salereachdate as SaleReachDate,ai.chargelotdate as ChargelotDate,")
                    .append("ai.CancelTime,ai.ReturnToImageTime,ai.DownTime,ai.IntrodufaceTime ")
                    .append("from aheadwill_info ai ")
                    .append("where ai.channel = '").append(escapeSql(vChannelCode)).append("' and ai.isdspc = '0' ")
                    .append(" union ")
                    .append(" select 'O' as FlowFlag,ti.customername as CustomerName,ti.certid as CertId,ti.mobiletelephone  as MobileNo,ti.execresult as Status,ti.relationapply as ApplySerialNo,")
                    .append("ti.occrudate as InputDate,ti.finishtime as FinishTime,'' as CreditAuthFinishTime,'' as QueryDate,'' as SaleReachDate,'' as ChargelotDate,")
                    .append("'' as CancelTime,'' as ReturnToImageTime,'' as DownTime,'' as IntrodufaceTime ")
                    .append(" from taskwill_info ti")
                    .append(" where ti.channel = '").append(escapeSql(vChannelCode)).append("' and not exists (select 1 from taskwill_info tn where tn.oldrelativeserialno = ti.Relativeserialno ) and ti.relativeserialno not like 'DS%'")
					.append(" ) tt where 1=1 ")
					.toString();
			// Each optional filter is added only when its value is non-empty, and every value
			// passes through escapeSql, which doubles single quotes so the value stays inside its
			// quoted literal.
			if(!"".equals(vCertId)){
				sql+=" and tt.certid = '"+escapeSql(vCertId)+"'";
			}
			if(!"".equals(vCustomerName)){
				sql+=" and tt.customername = '"+escapeSql(vCustomerName)+"'";
			}
			// The begin date gets a start-of-day time and the end date an end-of-day time, so both
			// boundary days are fully included.
			if(!"".equals(vBeginDate)){
				sql+=" and tt.InputDate >= '"+escapeSql(vBeginDate)+" 00:00:00'";
			}
			if(!"".equals(vEndDate)){
				sql+=" and tt.InputDate <= '"+escapeSql(vEndDate)+" 23:59:59'";
			}
			// rownum is assigned in the middle query after the filters, and the outer query keeps
			// one page of it; for CurrPage 2 and PageSize 10 the bounds are rn >= 21 and rn <= 30.
			sql += " ) t where t.rn >= "+((vCurrPage*vPageSize)+1)+" and t.rn<="+(((vCurrPage+1)*vPageSize));
			System.out.println("Disp访问Dspm进度查询执行sql=:"+sql);
			String customerName = "";//客户名称
			String certId = "";//证件号码
			String inputDate = "";//受理日期
			String finishTime = "";//面签完成时间
			String status = "";//状态(流程中状态)
			String mobileNo = "";//用户手机号
			String applySerialNo = "";//授信申请流水号
			String creditAuthFinishTime = "";//征信授权完成时间
			String queryDate = "";//查询时间
			String saleReachDate = "";//销售达成日--待收件备签
			String chargelotDate = "";//移交放款中心时间
			String cancelTime = "";//取消时间
			String currStatus = "";//当前状态
			String returnToImageTime = "";//退回修改影像时间
			String downTime = "";//未达到影像时间
			String introduceFaceTime = "";//面核面签取消时间
			String FlowFlag = "";//原面签流程标志：O 为老申请，N为新申请
			String handTime = "";//经办时间
			List<Map<String,Object>> infoList = new ArrayList<Map<String,Object>>();
			// Each row gets its own info map and its own scheduleList; the loop-level strings are
			// reused and reassigned on every row.
			rs = sqlca.getASResultSet(sql);
			while(rs.next()){
				Map<String,Object> info = new HashMap<String,Object>();
				// currStatus and handTime are reset because some status codes set neither of them
				// and would otherwise keep the previous row's values.
				currStatus = "";
				handTime = "";
				FlowFlag = DataConvert.toString(rs.getString("FlowFlag"));
				customerName = DataConvert.toString(rs.getString("CustomerName"));
				certId = DataConvert.toString(rs.getString("CertId"));
				inputDate = DataConvert.toString(rs.getString("InputDate"));
				finishTime = DataConvert.toString(rs.getString("FinishTime"));
				mobileNo = DataConvert.toString(rs.getString("MobileNo"));
				applySerialNo = DataConvert.toString(rs.getString("ApplySerialNo"));
				status = DataConvert.toString(rs.getString("Status"));
				creditAuthFinishTime = DataConvert.toString(rs.getString("creditauthfinishtime"));
				queryDate = DataConvert.toString(rs.getString("querydate"));
				saleReachDate = DataConvert.toString(rs.getString("salereachdate"));
                chargelotDate = DataConvert.toString(rs.getString("chargelotdate"));
                cancelTime = DataConvert.toString(rs.getString("CancelTime"));
                finishTime = DataConvert.toString(rs.getString("finishtime"));
                returnToImageTime = DataConvert.toString(rs.getString("ReturnToImageTime"));
                downTime = DataConvert.toString(rs.getString("DownTime"));
                introduceFaceTime = DataConvert.toString(rs.getString("IntrodufaceTime"));
				info.put("CustomerName", customerName);
				info.put("CertId", certId);
				info.put("InputTime", inputDate);
				info.put("ApplySerialNo", applySerialNo);
				List<Map<String,Object>> scheduleList = new ArrayList<Map<String,Object>>();
				// Old-flow rows without an apply serial number get a single stage built from the
				// Status code; an unmatched code still adds a stage that has only HandTime.
				if("O".equals(FlowFlag)){
					if("".equals(applySerialNo)){
						Map<String,Object> schedule = new HashMap<String,Object>();
						if("0".equals(status)){
							schedule.put("StageDetails", "面签阶段-面签失败");
							currStatus = "面签阶段-面签失败";
						}else if("2".equals(status)){
							schedule.put("StageDetails", "面签阶段-面签完成");
							currStatus = "面签阶段-面签完成";
						}else if("4".equals(status)){
							schedule.put("StageDetails", "面签阶段-新增预约");
							currStatus = "面签阶段-新增预约";
						}else if("5".equals(status)){
							schedule.put("StageDetails", "面签阶段-取消面签");
							currStatus = "面签阶段-取消面签";
						}else if("6".equals(status)){
							schedule.put("StageDetails", "面签阶段-面签中");
							currStatus = "面签阶段-面签中";
						}else if("7".equals(status)){
							schedule.put("StageDetails", "面签阶段-待引入面签");
							currStatus = "面签阶段-待引入面签";
						}else if("8".equals(status)){
							schedule.put("StageDetails", "面签阶段-重新预约");
							currStatus = "面签阶段-重新预约";
						}else if("9".equals(status)){
							schedule.put("StageDetails", "面签阶段-取消面签");
							currStatus = "面签阶段-取消面签";
						}
						schedule.put("HandTime", inputDate);
						scheduleList.add(schedule);
					}else{
						// With a serial number the stages come from approval and payout data, and
						// the method's return value becomes the current status.
						currStatus = getScheduleList(sqlca, applySerialNo, scheduleList,finishTime);
					}
					info.put("CurrStatus", currStatus);
					info.put("ScheduleList", scheduleList);
					
					// The phone number stored with the customer record linked through
					// business_apply is preferred; the row's own phone number is used only when
					// that lookup returns empty.
					String mobileNo1 = DataConvert.toString(sqlca.getString("select ii.mobiletelephone from ind_info ii,business_apply ba where ba.customerid = ii.customerid and ba.serialno = '"+applySerialNo+"'"));
					if("".equals(mobileNo1)){
						info.put("MobileNo", mobileNo);
					}else{
						info.put("MobileNo", mobileNo1);
					}
					infoList.add(info);
				}else if("N".equals(FlowFlag)){
					Map<String,Object> schedule = new HashMap<String,Object>();
					if("01".equals(status)){
						schedule.put("StageDetails", "面签阶段-待征信授权");
						currStatus = "面签阶段-待征信授权";
						handTime = inputDate;
					}else if("02".equals(status)){
						schedule.put("StageDetails", "面签阶段-待征信查询");
						currStatus = "面签阶段-待征信查询";
						handTime = creditAuthFinishTime;
					}else if("03".equals(status)){
						schedule.put("StageDetails", "面签阶段-待销售达成");
						currStatus = "面签阶段-待销售达成";
						// Status 03 falls back to the credit authorisation time when no query date
						// is stored.
						if("".equals(queryDate)){
							handTime = creditAuthFinishTime;
						}else{
							handTime = queryDate;
						}
					}else if("04".equals(status)){
						schedule.put("StageDetails", "面签阶段-待收件备签");
						currStatus = "面签阶段-待收件备签";
						handTime = saleReachDate;
					}else if("05".equals(status)){
						schedule.put("StageDetails", "面签阶段-待面核面签");
						currStatus = "面签阶段-待面核面签";
						handTime = chargelotDate;
					}else if("06".equals(status)){
						schedule.put("StageDetails", "面签阶段-征信授权资质不符");
						currStatus = "面签阶段-征信授权资质不符";
						handTime = cancelTime;
					}else if("07".equals(status)){
						schedule.put("StageDetails", "面签阶段-征信授权客户放弃");
						currStatus = "面签阶段-征信授权客户放弃";
						handTime = cancelTime;
					}else if("08".equals(status)){
						schedule.put("StageDetails", "面签阶段-退回修改影像");
						currStatus = "面签阶段-退回修改影像";
                        handTime = returnToImageTime;
					}else if("09".equals(status)){
						schedule.put("StageDetails", "面签阶段-前置评分不通过");
						currStatus = "面签阶段-前置评分不通过";
						handTime = chargelotDate;
					}else if("10".equals(status)){
						schedule.put("StageDetails", "面签阶段-销售达成资质不符");
						currStatus = "面签阶段-销售达成资质不符";
						// Status 10 falls back to the sales-reached date when no cancel time is
						// stored.
						if("".equals(cancelTime)){
	                        handTime = saleReachDate;
	                    }else{
	                        handTime = cancelTime;
	                    }
					}else if("11".equals(status)){
						schedule.put("StageDetails", "面签阶段-销售达成客户放弃");
						currStatus = "面签阶段-销售达成客户放弃";
						handTime = cancelTime;
					}else if("12".equals(status)){
						schedule.put("StageDetails", "面签阶段-面核面签取消");
						currStatus = "面签阶段-面核面签取消";
						handTime = introduceFaceTime;
					}else if("13".equals(status)){
						schedule.put("StageDetails", "面签阶段-面核面签完成");
						currStatus = "面签阶段-面核面签完成";
						handTime = finishTime;
					}else if("14".equals(status)){
						schedule.put("StageDetails", "面签阶段-面核面签否决");
						currStatus = "面签阶段-面核面签否决";
						handTime = finishTime;
					}else if("15".equals(status)){
						schedule.put("StageDetails", "面签阶段-近期有低分记录，不符合准入");
						currStatus = "面签阶段-近期有低分记录，不符合准入";
						handTime = downTime;
					}
					// Status 13 (face-sign complete) replaces the single stage with
					// getScheduleList's approval and payout stages, so the schedule built above is
					// discarded for that code.
					if("13".equals(status)){
						currStatus = getScheduleList(sqlca, applySerialNo, scheduleList,finishTime);
					}else{
						schedule.put("HandTime", handTime);
						scheduleList.add(schedule);
					}
					info.put("CurrStatus", currStatus);
					info.put("ScheduleList", scheduleList);
					String mobileNo1 = DataConvert.toString(sqlca.getString("select ii.mobiletelephone from ind_info ii,business_apply ba where ba.customerid = ii.customerid and ba.serialno = '"+applySerialNo+"'"));
					if("".equals(mobileNo1)){
						info.put("MobileNo", mobileNo);
					}else{
						info.put("MobileNo", mobileNo1);
					}
					infoList.add(info);
				}
			}
			// Rows whose FlowFlag is neither O nor N are not added to InfoList.
			rs.close();
			res.put("RetCode", "SUC000");
			res.put("RetMsg", "");
			res.put("InfoList", infoList);
    	}catch (Exception e) {
    		res.put("RetCode", "F00001");
			res.put("RetMsg", "系统出现故障,请稍后再查!");
			if(rs!=null){
				rs.close();
			}
			sqlca.disConnect();
			e.printStackTrace();
			return res;
    	}finally{
    		sqlca.disConnect();
    	}
	    return res;
	}
	
	//转义单引号，防止拼接SQL时注入
	private String escapeSql(String value) {
		// A null input is returned unchanged; otherwise each quote is doubled, so O'Neil becomes
		// O''Neil.
		if(value == null){
			return value;
		}
		return value.replace("'", "''");
	}
	
	/**
	 * Appends stage maps to the caller's scheduleList in this order: payout stages, then an
	 * approval stage, and last a face-sign-complete stage dated finishTime. It returns the status
	 * label for the caller to show as current.
	 */
	public String getScheduleList(Transaction sqlca,String applySerialNo,List<Map<String,Object>> scheduleList,String finishTime) throws Exception{
		String putoutSql = "";//放款状态
		String putoutDate = "";//放款时间
		String approveEndTime = "";//最终结论时间
		String currStatus = "";//当前状态(流程中)
		String phaseNo = "";//流程阶段
		String lastEndTime = "";//业务结束时间
		String status = "";
		ASResultSet rs = null;
		// Payout rows that count are those with a null dcstatus; if at least one exists, the
		// payout branch is taken and approval data is used only for the schedule.
		if(DataConvert.toInt(sqlca.getString("select count(*) from business_putout bp where bp.applyserialno = '"+applySerialNo+"' and bp.dcstatus is null"))>0){
			rs = sqlca.getResultSet("select bp.putoutstatus,bp.putoutdate,bp.approveendtime from business_putout bp where bp.applyserialno = '"+applySerialNo+"' and bp.dcstatus is null");
			// The same schedule map is filled and added once for each payout row, so the returned
			// status reflects the last row read.
			Map<String,Object> schedule = new HashMap<String,Object>();
			while(rs.next()){
				putoutSql = DataConvert.toString(rs.getString("putoutstatus"));
				putoutDate = DataConvert.toString(rs.getString("putoutdate"));
				approveEndTime = DataConvert.toString(rs.getString("approveendtime"));
				// Payout status 0 or 2 is dated by the approval end time and status 1 by the
				// payout date; any other value leaves currStatus unchanged.
				if("0".equals(putoutSql)){
					schedule.put("HandTime", approveEndTime);
					currStatus = "放款阶段-待放款";
					schedule.put("StageDetails", "放款阶段-待放款");
				}else if("1".equals(putoutSql)){
					schedule.put("HandTime", putoutDate);
					currStatus = "放款阶段-已放款";
					schedule.put("StageDetails", "放款阶段-已放款");
				}else if("2".equals(putoutSql)){
					schedule.put("HandTime", approveEndTime);
					currStatus = "放款阶段-已否决";
					schedule.put("StageDetails", "放款阶段-已否决");
				}
				scheduleList.add(schedule);
			}
			rs.close();
			// In the payout branch the approval stage is always added, even when phaseNo matches
			// none of the codes and the map stays empty.
			Map<String,Object> schedule1 = new HashMap<String,Object>();
			phaseNo = DataConvert.toString(sqlca.getString("select fo.phaseno from flow_object fo where fo.objecttype ='CBCreditApply' and fo.objectno = '"+applySerialNo+"'"));
			lastEndTime = DataConvert.toString(sqlca.getString("select fo.lastendtime from flow_object fo where fo.objecttype ='CBCreditApply' and fo.objectno = '"+applySerialNo+"'"));
			if("0010".equals(phaseNo)){
				schedule1.put("HandTime", lastEndTime);
				schedule1.put("StageDetails", "审批阶段-信贷录入");
			}else if("0020".equals(phaseNo)){
				schedule1.put("HandTime", lastEndTime);
				schedule1.put("StageDetails", "审批阶段-补件处理");
			}else if("0030".equals(phaseNo)){
				schedule1.put("HandTime", lastEndTime);
				schedule1.put("StageDetails", "审批阶段-贷款审核");
			}else if("0040".equals(phaseNo)){
				schedule1.put("HandTime", lastEndTime);
				schedule1.put("StageDetails", "审批阶段-征信调查");
			}else if("0050".equals(phaseNo)){
				schedule1.put("HandTime", lastEndTime);
				schedule1.put("StageDetails", "审批阶段-贷款审批");
			}else if("1000".equals(phaseNo)){
				schedule1.put("HandTime", lastEndTime);
				schedule1.put("StageDetails", "审批阶段-审批通过");
			}else if("2000".equals(phaseNo)){
				schedule1.put("HandTime", lastEndTime);
				schedule1.put("StageDetails", "审批阶段-审批否决");
			}
			scheduleList.add(schedule1);
		}else{
			// Without payout rows the current status comes from the approval flow phase instead.
			Map<String,Object> schedule2 = new HashMap<String,Object>();
			phaseNo = DataConvert.toString(sqlca.getString("select fo.phaseno from flow_object fo where fo.objecttype ='CBCreditApply' and fo.objectno = '"+applySerialNo+"'"));
			status = DataConvert.toString(sqlca.getString("select ba.Flag4 from business_apply ba where ba.serialno = '"+applySerialNo+"'"));
			lastEndTime = DataConvert.toString(sqlca.getString("select fo.lastendtime from flow_object fo where fo.objecttype ='CBCreditApply' and fo.objectno = '"+applySerialNo+"'"));
			
			// Phase 0010 counts only when Flag4 on business_apply is 02, and its time is the flow
			// task's start time instead of lastEndTime.
			if("0010".equals(phaseNo) && "02".equals(status)){
				schedule2.put("HandTime", DataConvert.toString(sqlca.getString("select BegInTime from FLOW_TASK where ObjectNo = '"+applySerialNo+"' and ObjectType = 'CBCreditApply' and PhaseNo = '0010'")));
				currStatus = "审批阶段-信贷录入";
				schedule2.put("StageDetails", "审批阶段-信贷录入");
			}else if("0020".equals(phaseNo)){
				schedule2.put("HandTime", lastEndTime);
				currStatus = "审批阶段-补件处理";
				schedule2.put("StageDetails", "审批阶段-补件处理");
			}else if("0030".equals(phaseNo)){
				schedule2.put("HandTime", lastEndTime);
				currStatus = "审批阶段-贷款审核";
				schedule2.put("StageDetails", "审批阶段-贷款审核");
			}else if("0040".equals(phaseNo)){
				schedule2.put("HandTime", lastEndTime);
				currStatus = "审批阶段-征信调查";
				schedule2.put("StageDetails", "审批阶段-征信调查");
			}else if("0050".equals(phaseNo)){
				schedule2.put("HandTime", lastEndTime);
				currStatus = "审批阶段-贷款审批";
				schedule2.put("StageDetails", "审批阶段-贷款审批");
			}else if("1000".equals(phaseNo)){
				schedule2.put("HandTime", lastEndTime);
				currStatus = "审批阶段-审批通过";
				schedule2.put("StageDetails", "审批阶段-审批通过");
			}else if("2000".equals(phaseNo)){
				schedule2.put("HandTime", lastEndTime);
				currStatus = "审批阶段-审批否决";
				schedule2.put("StageDetails", "审批阶段-审批否决");
			}else{
				currStatus = "面签阶段-面核面签完成";
			}
			// Only a filled map is added, so the list has no empty approval entry in this branch.
			if(!schedule2.isEmpty()){
				scheduleList.add(schedule2);
			}
		}
		// The face-sign completion stage is appended last, after any payout and approval stages.
		Map<String,Object> schedule3 = new HashMap<String,Object>();
		schedule3.put("HandTime", finishTime);
		schedule3.put("StageDetails", "面签阶段-面核面签完成");
		scheduleList.add(schedule3);
		return currStatus;
	}
	
	/**
	 * Replaces the first i characters with d and keeps the rest; info "ABCDEFG", i 3, d "***"
	 * gives "***DEFG".
	 */
	public String infoDesensitization(String info,int i,String d) {
		if("".equals(info)){
			return info;
		}
		// A string shorter than i comes back unmasked, while a length equal to i becomes just d.
		if(info.length() < i){
			return info;
		}
		return d + info.substring(i,info.length());
	}
}
