/*
 * Builds a paged query over accumulation-fund applications from an ESB request, then enriches each
 * returned row. execute first runs getWhereClause, which copies the request fields into the
 * instance fields, validates them, counts the matches and puts a row-numbered SQL fragment into a
 * map. The ESB transaction turns that map into a response, and setADDATM then walks the items to
 * attach an INFO_ARRAY and a BARCODE to each one. setADDATM reads sInputChannel, so getWhereClause
 * must run before it on the same instance. The outcome of the request is reported through the
 * RET_* entries in constantsList.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.app.barcode.BarCode;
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
 * 功能描述：公积金同步历史功能
 *
 */
public class QueryAccumuLog implements IExecuteUnit {
	private String sSaleManager = "";	// 营销人员编号
	private String sSaleTeam = "";	// 营销组织
	private String sInputChannel = "";	// 合同输入渠道
	private String sCurInputUser = ""; // 当前输入人员
	private String sInputUser = "";	// 合同录入人(推荐人编号)
	private String sCertType = ""; // 客户证件类型
	private String sCertID = "";  // 客户证件号码
	private String sCustomerName = "";	// 客户姓名
	private String sBarCodeNo = ""; // 条形码流水号
	private String sPhaseNo = ""; // 流程阶段
	/**
	 * Parsed from QUERY_KEY and combined with sCount to compute the rc bounds of the requested
	 * page; the parsed value is echoed back as QUERY_KEY.
	 */
	private int sPage = 0;	//显示第几页
	private int sCount = 0;	//每页显示条数
	private String sFlag = ""; //功能标志 0-直接条数 1-后翻一页 2-前翻一页
	
	/**
	 * 接口执行程序入口
	 * @param esbCD
	 * @param ESB_transaction
	 * @param transaction
	 * @return
	 * @throws Exception
	 */
	public CompositeData execute(CompositeData esbCD,
			ESBTransaction ESB_transaction, Transaction transaction)throws Exception {
	    // The order of calls matters: getWhereClause fills the fields and builds the map, the ESB
	    // transaction turns that map into a response, and setADDATM then enriches that response
	    // using sInputChannel.
	    return setADDATM(ESB_transaction.getResponseCompositeData(getWhereClause(esbCD, ESB_transaction, transaction), transaction.conn)
	    		, ESB_transaction, transaction);
	}
	
	/**
	 * 修改ESB返回信息表
	 * @param esb_transaction
	 */
	public void esbTransactionPut(ESBTransaction esb_transaction,String msg,String status,String code){
		// Each call overwrites all three keys, so the last call made before the response is built
		// decides the status that is returned.
		esb_transaction.constantsList.put("RET_MSG",msg);
		esb_transaction.constantsList.put("RET_STATUS",status);
		esb_transaction.constantsList.put("RET_CODE",code);
	}
	
	/*
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so that a value can sit inside a '...' SQL literal, for
		// example a'b becomes a''b; a null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 公积金历史进度映射
	 * @throws Exception 
	 */
	public Map getWhereClause(CompositeData esbCD, ESBTransaction ESB_transaction, Transaction transaction) throws Exception{
		Map TPP_Map = new HashMap();
		sPage = DataConvert.toInt(((String)ESBInstance.getValue(esbCD,"QUERY_KEY")));//查询的page值 -1
		sCount = DataConvert.toInt(((String)ESBInstance.getValue(esbCD,"PER_PAGE_NUM")));//每一页查询条数
		sFlag = DataConvert.toString(((String)ESBInstance.getValue(esbCD,"PGUP_OR_PGDN")));//PGUP_OR_PGDN 1:后翻一页 2:前翻一页 0 :直接条数 4:后翻回退上次
		sInputChannel = DataConvert.toString(((String)ESBInstance.getValue(esbCD,"CHANNEL_CODE")));	// 合同输入渠道
		sSaleManager = DataConvert.toString(((String)ESBInstance.getValue(esbCD,"SALES_PERSON_NO")));	// 营销人员编号
		sSaleTeam = DataConvert.toString(((String)ESBInstance.getValue(esbCD,"SALE_CHANNEL_CODE")));	// 销售渠道代码
		sInputUser = DataConvert.toString(((String)ESBInstance.getValue(esbCD,"RECOMMENDER_NAME")));	// 推荐人
		sCurInputUser = DataConvert.toString(((String)ESBInstance.getValue(esbCD,"OPERATOR_CODE"))); // 录入人
		sCertType = DataConvert.toString(((String)ESBInstance.getValue(esbCD,"GLOBAL_TYPE"))); // 证件类型
		sCertID = DataConvert.toString(((String)ESBInstance.getValue(esbCD,"GLOBAL_ID"))); //证件号码
		sCustomerName = DataConvert.toString(((String)ESBInstance.getValue(esbCD,"CLIENT_NAME")));	// 客户姓名
		sBarCodeNo = DataConvert.toString(((String)ESBInstance.getValue(esbCD,"IMAGE_NO"))); //条形码流水号
		sPhaseNo = DataConvert.toString(((String)ESBInstance.getValue(esbCD,"PROCESS_STATUS1"))); //当前阶段
	 		
		// 基本SQL
		String sSql = "select row_number() over (order by aa.deadline) rc,bc.bar_code_no,"
			+"ii.fullname,aa.phone,aa.email,aa.homeadd,aa.deadline,ii.HouseArea,ii.FamilyTel,ii.WorkTel,ii.CorpArea,ii.CorpExtension,"
			+"bc.purpose,getItemName('ApplyPurpose',bc.purpose) as purposename,bc.subapplypurpose,getItemName('SubApplyPurpose',bc.subapplypurpose) as subpurposename,bc.putoutdate,"
			+"ii.certtype,ii.certid,"
			+"bc.relativeserialno,ft.begintime,case when ft.phaseno in('0020','0040') then '0020' else ft.phaseno end as phaseno "
			+" , case when phaseno in('0020','0040') then '需归集' when phaseno='0010' then '待处理' when phaseno='0030' then '复核 ' when phaseno='1000' then '归集完成' end as phasename "
			+" from accumu_apply aa,business_contract bc,ind_info ii,flow_task ft "
			+"where bc.customerid = ii.customerid "
			+"and bc.serialno = aa.contractno "
			+"and aa.serialno = ft.objectno "
			+"and aa.channelid='"+escapeSql(sInputChannel)+"' "
			+"and ft.objecttype = 'ZYCheckApply' "
			+" and ft.endtime is null ";
		// Collects the optional filters, each one starting with " and ". The same string is
		// appended to both the count query and the paged query, so the total and the page are
		// taken from the same set of rows.
		String sWhereSql = "";
		try{
			// The checks run in this order: the operator and channel are required; the certificate
			// type and ID must be given together; and at least one of the certificate pair,
			// customer name, barcode or sales person must be present. A failure goes to the catch
			// block, which reports F/9999 and returns an empty map.
			if ("".equals(sCurInputUser) || "".equals(sInputChannel)) {
				throw new Exception("必须字段为空");
			}else if(("".equals(sCertType)&&!"".equals(sCertID))||(!"".equals(sCertType)&&"".equals(sCertID))){
				throw new Exception("证件号码和证件类型必须同时为空或者非空");
			} else if("".equals(sCertType)&&"".equals(sCertID)&&"".equals(sCustomerName)&&"".equals(sBarCodeNo)&&"".equals(sSaleManager)){
				throw new Exception("（证件类型+证件号码）、条形码、营销人员编号和客户姓名四者必输其一");
			}
			if(!"".equals(sCertType)&&!"".equals(sCertID)){
				sWhereSql += " and ii.certid='"+escapeSql(sCertID)+"' and ii.certtype='"+escapeSql(sCertType)+"'";
			}
			if(!"".equals(sCustomerName)){
				sWhereSql += " and ii.fullname='"+escapeSql(sCustomerName)+"'";
			}
			if(!"".equals(sBarCodeNo)){
				sWhereSql += " and bc.bar_code_no='"+escapeSql(sBarCodeNo)+"'";
			}
			if(!"".equals(sInputUser)){
				sWhereSql += " and bc.IntroducerID='"+escapeSql(sInputUser)+"'";
			} 
			if(!"".equals(sSaleManager)){
				sWhereSql += " and aa.sellerid='"+escapeSql(sSaleManager)+"'";
			}
			if(!"".equals(sSaleTeam)){
				sWhereSql += " and aa.sellorgid='"+escapeSql(sSaleTeam)+"'";
			}
			// Phase 0020 also matches 0040, which agrees with the select's CASE expression that
			// reports both phases as 0020.
			if(!"".equals(sPhaseNo)){
				if("0020".equals(sPhaseNo))
					sWhereSql += " and ft.phaseno in ('0020','0040')";
				else
					sWhereSql += " and ft.phaseno='"+escapeSql(sPhaseNo)+"'";
			}
			//查询记录数
			String rc = DataConvert.toString(transaction.getString("select count(*) from accumu_apply aa,business_contract bc,ind_info ii,flow_task ft "
					+ "where bc.customerid = ii.customerid "
					+ "and bc.serialno = aa.contractno "
					+ "and aa.serialno = ft.objectno "
					+ "and aa.channelid='"+escapeSql(sInputChannel)+"' "
					+ "and ft.objecttype = 'ZYCheckApply' "
					+ " and ft.endtime is null "+sWhereSql));
			// When the count is zero, the method reports F/000901 and returns null instead of the
			// map.
			if ("0".equals(rc)) {
				esbTransactionPut(ESB_transaction, "未查询到数据", "F", "000901");
	           return null;
			} 
			// The row_number in sSql is also ordered by deadline, so each rc value is the row's
			// position by deadline among the filtered rows.
			String orderSql = sWhereSql + " order by aa.deadline ";
			String wherSSql=null;
			// The windows for sCount=10 and sPage=3 are as follows: flag 1 gives rc 11..20, flag 2
			// gives 31..40, flag 4 gives 21..30, and flag 0 or any other value gives the first 10
			// rows.
			if ("0".equals(sFlag)) {
	        	wherSSql = "(" + sSql + orderSql + ")"+ " where rc<=" + sCount;
	        } else if ("1".equals(sFlag)) {
	        	// Flag 1 needs sPage to be at least 2. Otherwise the lower bound
	        	// (sPage-2)*sCount+1 would fall below 1, and the method reports the error "没有前一页"
	        	// instead.
	        	if(((sPage - 2)<0)){
	        		throw new Exception("没有前一页");
	        	}
	        	wherSSql = "(" + sSql + orderSql + ") "+ " where rc between "+((sPage -2) * sCount + 1)+" and "+(sPage-1) *sCount;
	        } else if ("2".equals(sFlag)) {
	        	wherSSql = "(" + sSql + orderSql + " )" + " where rc between "+(sPage * sCount + 1)+" and "+((sPage+1) *sCount);
	        } else if ("4".equals(sFlag)) {
	        	wherSSql = "(" + sSql + orderSql + " ) "+ " where rc between "+((sPage -1) * sCount + 1)+" and "+sPage *sCount;
	        }else {
	        	wherSSql = "(" + sSql + orderSql + " )" + " where rc<=" + sCount;
	        }
			// The value is a parenthesised subquery followed by a filter on rc, not a complete
			// statement; the ESB transaction uses it to fill the response array under this key.
			TPP_Map.put("ASMAIN_0810_TRAN_ITEM_ARRAY",wherSSql);
			esbTransactionPut(ESB_transaction, "查询成功", "S", "0000");
			// Echoes back the parsed page and page size, together with the total count string from
			// the count query.
			ESB_transaction.constantsList.put("QUERY_KEY", String.valueOf(sPage));
			ESB_transaction.constantsList.put("PER_PAGE_NUM", String.valueOf(sCount));
			ESB_transaction.constantsList.put("TOTAL_NUM", rc);
		}catch(Exception e){
			esbTransactionPut(ESB_transaction, e.getMessage(), "F", "9999");
		}
		return TPP_Map;
	}
	/*
	 * 报文机器人
	 */
	public CompositeData setADDATM(CompositeData esbCD,ESBTransaction ESB_transaction,Transaction transaction)throws Exception{
		 //批查询公积金历史返回报文报文
	     Array TRAN_ITEM_ARRAY = (Array)ESBInstance.getValue(esbCD,"TRAN_ITEM_ARRAY");
	     CompositeData CD_TEMP = null;
	     String wheresSql = null;
		 // The null check in the loop condition means that a response without TRAN_ITEM_ARRAY is
		 // returned unchanged.
		 for(int i=0;TRAN_ITEM_ARRAY!=null && i<TRAN_ITEM_ARRAY.size();i++){
			CD_TEMP = TRAN_ITEM_ARRAY.getStruct(i);
			String bar_code_no = "";
			String PROCESS_STATUS1 = (String)ESBInstance.getValue(CD_TEMP,"PROCESS_STATUS1");
			String IMAGE_NO = (String)ESBInstance.getValue(CD_TEMP,"IMAGE_NO");//用于扫码
			
			// Only items in phase 0020 get a barcode and an INFO_ARRAY from a second ESB query.
			// Every other item gets an empty INFO_ARRAY and BARCODE set to "".
			if("0020".equals(PROCESS_STATUS1)){
				String bar_code_no_param = (String)ESBInstance.getValue(CD_TEMP,"IMAGE_NO");
				// The application is looked up by barcode within the request channel. An empty
				// result throws here, and the exception is not caught, so it propagates out of
				// execute.
				String sApplySerialNo = DataConvert.toString(transaction.getString("select serialno from accumu_apply "+ " where bar_code_no = '"+escapeSql(bar_code_no_param)+"' and channelid='"+escapeSql(sInputChannel)+"'"));
				if("".equals(sApplySerialNo)){
					throw new Exception("该条形码不存在归集任务");
				}
				// Finds the open ZYCheckApply task for that application, meaning the one with a
				// null endtime; its serial number is passed to BarCode.getImgBarCode.
				String serialNo = DataConvert.toString(transaction.getString("select serialno from flow_task where objectno='"+escapeSql(sApplySerialNo)+"' and objecttype='ZYCheckApply' and endtime is null"));
				if("".equals(serialNo)){
					throw new Exception("流程阶段流水号不存在");
				}
				bar_code_no = BarCode.getImgBarCode(transaction, 
						serialNo, "ZYCheckApply", "KB80", bar_code_no_param);
				Map TPP_Map = new HashMap();
				// IMAGE_NO comes from the same field as bar_code_no_param, but this lookup has no
				// channel condition.
				String sApplySerialNo02 = DataConvert.toString(transaction.getString("select serialno from accumu_apply "+ " where  bar_code_no='"+escapeSql(IMAGE_NO)+"'"));
				wheresSql = "Where objectno='"+escapeSql(sApplySerialNo02)+"' "+
				 " and objecttype='ZYCheckApply' and status in('1','3')";
				// Requests the info rows for the application's ZYCheckApply records with status 1
				// or 3; the INFO_ARRAY of the first returned item is then copied onto the current
				// item.
				TPP_Map.put("ASMAIN_0810_INFO_ARRAY",wheresSql);
				CompositeData ESBCD = ESB_transaction.getResponseCompositeData(TPP_Map, transaction.conn);
			    Array ARRAY =(Array)ESBInstance.getValue(ESBCD, "TRAN_ITEM_ARRAY");
			    CompositeData CD = null;
			    if(ARRAY!=null){
			    	CD = ARRAY.getStruct(0);
			    }
			    CD_TEMP.addArray("INFO_ARRAY",CD.getArray("INFO_ARRAY"));
			}else{
				CD_TEMP.addArray("INFO_ARRAY",new Array());
			}
			CD_TEMP.getField("BARCODE").setValue(bar_code_no);
		}   
		return esbCD;
	}
}
