/*
 * Builds a paged report of one channel's loan applications by joining new-flow rows from
 * aheadwill_info (flag N) and old-flow rows from taskwill_info (flag O) into one numbered list.
 * handel reads the filters from the request JSON, builds one SQL string and, for each returned
 * row, works out IsSign. Signed rows take their amount, payout date, business type and phone from
 * business_putout, or from business_apply when no payout with a null dcstatus exists. Each row
 * becomes a map in InfoList under SUC000; a missing ChannelCode or any error inside the try gives
 * F00001.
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
 * Lists a channel's applications page by page and, for signed ones, adds the loan amount and
 * payout date.
 */
public class EarningReportQuery{
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public JSONObject handel(HttpServletRequest request,JSONObject object) throws Exception {
		JSONObject returnJson = new JSONObject();
		String orgCode = "";
		String channelCode = "";
		String beginDate = "";
		String endDate = "";
		int currPage = 0;
		// Page 0 with ten rows per page is used when CurrPage or PageSize is absent.
		int pageSize = 10;
		Iterator iterator = object.keys();
		while(iterator.hasNext()){
			String key = iterator.next().toString();
			if("ChannelCode".equals(key)){
				channelCode = DataConvert.toString(object.getString(key));
			}else if("BeginDate".equals(key)){
				beginDate = DataConvert.toString(object.getString(key));
			}else if("EndDate".equals(key)){
				endDate = DataConvert.toString(object.getString(key));
			}else if("CurrPage".equals(key)){
				// getInt runs outside the try, so a non-numeric CurrPage or PageSize throws to the
				// caller instead of returning F00001.
				currPage = object.getInt(key);
			}else if("PageSize".equals(key)){
				pageSize = object.getInt(key);
			}
		}

		// The connection is taken before the try, so a failure to get it propagates to the caller.
		Transaction Sqlca = StringTools.getSqlca();
		String sql = "";
		ASResultSet rs = null;
		ASResultSet rs2 = null;
		try {
			// Returning here still runs the finally block, so the connection is released.
			if("".equals(channelCode)){
				returnJson.put("RetCode", "F00001");
				returnJson.put("RetMsg", "缺失渠道号参数,无法进行查询!");
				return returnJson;
			}
			//根据渠道统计名下通过面签,已放款的贷款
			sql = "select * from (select rownum rn,tt.* from "+
					" (select 'N' as FlowFlag,ai.customername as CustomerName,ai.mobiletelephone as MobileNo," +
					"getbusinessname(ai.businesstype) as BusinessTypeName,ai.flag as Status," +
					"ai.serialno as ApplySerialNo,ai.inputdate as InputDate " +
					"from aheadwill_info ai where ai.channel = '"+channelCode.replace("'", "''")+"' and ai.isdspc = '0' " +
					" union " +
					" select 'O' as FlowFlag,ti.customername as CustomerName,ti.mobiletelephone  as MobileNo," +
					"getbusinessname(ti.businessType) as BusinessTypeName,ti.execresult as status," +
					"ti.relationapply as ApplySerialNo," +
					"ti.occrudate as InputDate from taskwill_info ti where ti.channel = '"+channelCode.replace("'", "''")+"' " +
					"and not exists (select 1 from taskwill_info tn where tn.oldrelativeserialno = ti.Relativeserialno ) " +
					"and ti.relativeserialno not like 'DS%'" +
					" ) tt where 1=1";
			// InputDate is compared as text, so BeginDate and EndDate must be date-only strings in
			// the same format as the stored value.
			if(!"".equals(beginDate)){
				sql = sql + " and tt.InputDate >= '"+beginDate.replace("'", "''")+" 00:00:00'";
			}
			if(!"".equals(endDate)){
				sql = sql+ " and tt.InputDate <= '"+endDate.replace("'", "''")+" 23:59:59'";
			}
			// currPage counts from 0: with pageSize 10, page 0 returns rn 1 to 10 and page 2
			// returns rn 21 to 30.
			sql = sql + ") t where t.rn >= " + (1+(currPage*pageSize))+" and t.rn<="+(1+currPage)*(pageSize);
			
			System.out.println("Disp访问Dspm报表查询执行sql=:" + sql);
			
			String customerName = "";
			String mobileNo = "";
			String businessSum = "";
			String businessTypeName = "";
			String putoutTime = "";
			String isSign = "";

			List reportList = new ArrayList();
			
			// The inner union leaves out old-flow tasks that another task names as its
			// oldrelativeserialno, and tasks whose relativeserialno starts with DS. New-flow rows
			// need isdspc '0', and union also drops rows that are exact duplicates.
			rs = Sqlca.getASResultSet(sql);
			while(rs.next()){
				// businessSum and putoutTime are cleared for each row because only signed rows
				// fill them again; mobileNo and businessTypeName first take the current row's
				// values.
				businessSum = "";
				putoutTime = "";
				String flowFlag = DataConvert.toString(rs.getString("FlowFlag"));
				customerName = DataConvert.toString(rs.getString("CustomerName"));
				mobileNo = DataConvert.toString(rs.getString("MobileNo"));
				businessTypeName = DataConvert.toString(rs.getString("BusinessTypeName"));
				String applyStatus = DataConvert.toString(rs.getString("Status"));
				String applySerialNo = DataConvert.toString(rs.getString("ApplySerialNo"));
				
				Map<String,String> subMap = new HashMap<>();
				// A row counts as signed when an 'N' flag is 13 or an 'O' execresult is 2.
				if("N".equals(flowFlag)){
					if("13".equals(applyStatus)){
						isSign = "1";
					}else{
						isSign = "0";
					}
				}else if("O".equals(flowFlag)){
					if("2".equals(applyStatus)){
						isSign = "1";
					}else{
						isSign = "0";
					}
				}
				
				if("1".equals(isSign)){
					// Counts payouts for this application that have a null dcstatus, which chooses
					// between the payout lookup and the application lookup below.
					int j = DataConvert.toInt(Sqlca.getString("select count(*) from business_putout bp where " +
							"bp.applyserialno = '"+applySerialNo+"' and bp.dcstatus is null"));
					// Only payouts with a null dcstatus count; if several match, the values from
					// the last row read are kept.
					if(j>0){
					   //表示查找进件的放款数据
						rs2 = Sqlca.getASResultSet("select bp.BusinessSum,bp.PutoutDate," +
										"getbusinessname(bp.businesstype) as BusinessTypeName,ii.mobiletelephone from business_putout bp," +
										"ind_info ii where ii.customerid = bp.customerid and bp.applyserialno = '"+applySerialNo+"' and bp.dcstatus is null");
						while(rs2.next()){
							businessSum = DataConvert.toString(rs2.getString("BusinessSum"));
							putoutTime = DataConvert.toString(rs2.getString("PutoutDate"));
							businessTypeName = DataConvert.toString(rs2.getString("BusinessTypeName"));
							mobileNo = DataConvert.toString(rs2.getString("mobiletelephone"));
						}
						rs2.close();
					}else{
						//表示查找暂存的贷款数据
						rs2 = Sqlca.getASResultSet("select ba.BusinessSum,getbusinessname(ba.businesstype) as BusinessTypeName,ii.mobiletelephone from business_apply ba,ind_info ii " +
								"where ii.customerid = ba.customerid and ba.serialno = '"+applySerialNo+"'");
						while(rs2.next()){
							businessSum = DataConvert.toString(rs2.getString("BusinessSum"));
							// No payout exists yet, so PutoutTime stays empty and only the applied
							// amount is reported.
							putoutTime = "";
							businessTypeName = DataConvert.toString(rs2.getString("BusinessTypeName"));
							mobileNo = DataConvert.toString(rs2.getString("mobiletelephone"));
						}
						rs2.close();
					}
				}
				
				// Unsigned rows keep the list query's name, phone and type, with BusinessSum and
				// PutoutTime left empty.
				subMap.put("CustomerName", customerName);
				subMap.put("MobileNo", mobileNo);
				subMap.put("PutoutTime", putoutTime);
				subMap.put("BusinessTypeName", businessTypeName);
				subMap.put("BusinessSum", businessSum);
				subMap.put("IsSign", isSign);

				reportList.add(subMap);
			}
			rs.close();

			// An empty page still gives SUC000 with an empty InfoList.
			returnJson.put("RetCode", "SUC000");
			returnJson.put("RetMsg", "");
			returnJson.put("InfoList", reportList);
		} catch (Exception e) {
			returnJson.put("RetCode", "F00001");
			returnJson.put("RetMsg", "系统出现故障,请稍后再查!");
			// Result sets are closed here only on failure; on success each one is closed right
			// after its loop.
			if(rs != null){
				rs.close();
			}
			if(rs2 != null){
				rs2.close();
			}
			Sqlca.disConnect();
			e.printStackTrace();
		}finally{
			// Runs on every exit from the try, including after the catch, which has already called
			// disConnect.
			Sqlca.disConnect();
		}
		
		return returnJson;
	}
}
