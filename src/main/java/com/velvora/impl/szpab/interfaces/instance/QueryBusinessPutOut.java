/*
 * Handles an ESB request that lists outgoing loan payouts (business_putout joined with
 * flow_object) for one salesperson, with paging. execute first calls getDataClause, which reads
 * the request into instance fields, checks the required ones, builds an SQL fragment and writes
 * the return status into esbTransaction. It then passes that fragment to the adapter and hands the
 * resulting rows to setADDATM, which fills in ID, barcode, reason and phase fields row by row.
 * setADDATM reads sObjectType, which getDataClause sets, so the two calls must run in that order
 * on the same instance.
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
 * <br>功能描述<br>
 * 查询出账业务
 * <br>
 * 请求参数： <br>
 * SALES_PERSON_NO 营销人员编号（必填）
 * <br>CHANNEL_TYPE 渠道类型（必填）
 * <br>BUSS_OWNER 业务归属（必填） RCPM / SWPM
 * <br>SALE_CHANNEL_CODE 营销团队
 * <br>CONTRACT_NO 合同流水号
 * <br>PROCESS_STATUS1 交易阶段
 * <br>QUERY_KEY 当前页
 * <br>PER_PAGE_NUM 每页记录条数
 * <br>PGUP_OR_PGDN 翻页标志 (0:第一页 1:上一页 2:下一页 4:当前页)
 * <br>
 * 返回参数： <br>
 * RET_CODE 返回代码
 * <br>RET_STATUS 交易返回状态 成功：S 失败：F
 * <br>RET_MSG 交易返回状态信息
 * <br>TOTAL_NUM 总条数
 * <br>INFO_ARRAY 结构体数组，补充 GLOBAL_TYPE、GLOBAL_ID、BARCODE、REASON_ARRAY、PROCESS_STATUS2、STATUS_NAME1
 **/
public class QueryBusinessPutOut implements IExecuteUnit{
	 private String sSaleManager = "";		//营销人员编号
	 private String sInputChannel = "";		//渠道类型
	 private String sOCCurFlow = "";		//交易阶段
	 private String sSaleChannel = "";		//营销团队
	 private String sContractNo = "";		//合同流水号
	 private String sBusinessKind = "";		//业务所属
	 /**
	  * Set from BUSS_OWNER in getDataClause; setADDATM later uses it to filter flow_task rows, so
	  * that task lookup depends on the previous call.
	  */
	 private String sObjectType = "";		//对象类型
	 
	 /**
	  * Holds the 1-based page number from QUERY_KEY; together with sCount it sets the row_number
	  * window in getDataClause.
	  */
	 private int sPage = 0;					//当前页
	 private int sCount = 0;				//每页大小条数
	 private String sFlag = "";				//上下页
	/**
	 * The clause map from getDataClause can be null (zero rows) or empty (validation error);
	 * either way it is still sent to the adapter, and setADDATM adds nothing when INFO_ARRAY is
	 * absent.
	 */
	@Override
	public CompositeData execute(CompositeData request,ESBTransaction esbTransaction,Transaction sqlca) throws Exception {
		//拼装查询条件，查询后补充返回数据
		return setADDATM(esbTransaction.getResponseCompositeData(getDataClause(request,esbTransaction,sqlca),sqlca.conn),esbTransaction,sqlca);
	}
	/**
	 * 原样返回字符串
	 * @param str
	 * @return
	 */
	public String myTrans(String str){	
		return str;
	}
	/**
	 * 向esbTransaction写入返回信息
	 * @param esbTransaction
	 * @param msg
	 * @param state
	 * @param code
	 */
	public  void esbTransactionPut(ESBTransaction esbTransaction,String msg,String state,String code){
		// These three keys form the status block of the reply; later calls overwrite earlier ones,
		// so the last status written is the one returned.
		esbTransaction.constantsList.put("RET_MSG",msg);
		esbTransaction.constantsList.put("RET_STATUS",state);
		esbTransaction.constantsList.put("RET_CODE",code);
	}
	/**
	 * 转义SQL字符串中的单引号
	 */
	private String escapeSql(String value){
		if(value == null){
			return null;
		}
		// Doubles each quote so the value stays inside its SQL literal, e.g. O'Neil becomes
		// O''Neil.
		return value.replace("'", "''");
	}
	/**
	 * <br>根据请求参数拼装数据库查询条件
	 */
	public Map getDataClause(CompositeData request, ESBTransaction esbTransaction, Transaction sqlca) throws Exception {
		// On success the map holds one entry, ASMAIN_0860_INFO_ARRAY, mapped to a parenthesised
		// paged subquery; a caught exception leaves it empty, and a zero count returns null
		// instead.
		Map clause = new HashMap();//new 一个新的hashmap
		//取出请求节点中条件值，赋给全局变量
		sSaleManager=DataConvert.toString((String)ESBInstance.getValue(request, "SALES_PERSON_NO"));
		sInputChannel=DataConvert.toString((String)ESBInstance.getValue(request, "CHANNEL_TYPE"));
		sBusinessKind=DataConvert.toString((String)ESBInstance.getValue(request, "BUSS_OWNER"));
		sOCCurFlow=DataConvert.toString((String)ESBInstance.getValue(request, "PROCESS_STATUS1"));
		sSaleChannel=DataConvert.toString((String)ESBInstance.getValue(request, "SALE_CHANNEL_CODE"));
		sContractNo=DataConvert.toString((String)ESBInstance.getValue(request, "CONTRACT_NO"));
		sPage=DataConvert.toInt((String)ESBInstance.getValue(request, "QUERY_KEY"));
		sCount=DataConvert.toInt((String)ESBInstance.getValue(request, "PER_PAGE_NUM"));
		sFlag=DataConvert.toString((String)ESBInstance.getValue(request, "PGUP_OR_PGDN"));
		
		//默认条件 
		String sWhereClause="  where bp.serialno=fo.objectno ";
		
		// Each thrown message is caught below and returned as RET_MSG with status F and code 9999.
		try {
			if("".equals(sSaleManager)){
				throw new Exception("营销人员编号不能为空");
			}else{
				sWhereClause+=" and bp.operateuserid='"+escapeSql(sSaleManager)+"'";
			}
			// The channel is only required to be present; it adds no condition to the query.
			if("".equals((sInputChannel))){
				throw new Exception("渠道不允许为空");
			}
			// A value other than RCPM or SWPM passes without adding an object-type condition and
			// leaves sObjectType unchanged.
			if("".equals(sBusinessKind)){
				throw new Exception("业务所属不能为空");
			}else if("RCPM".equals(sBusinessKind)){
				sObjectType="CBPutOutApply";
				sWhereClause+=" and fo.objecttype='CBPutOutApply' and bp.businesskind='RCPM'";
			}else if("SWPM".equals(sBusinessKind)){
				sObjectType="SWPutOutApply";
				sWhereClause+=" and fo.objecttype='SWPutOutApply' and bp.businesskind='SWPM'";
			}
			if(!"".equals(sSaleChannel)){
				sWhereClause+=" and bp.SaleTeamID = '"+escapeSql(sSaleChannel)+"'";
			}
			if(!"".equals(sContractNo)){
				sWhereClause+=" and bp.contractserialno='"+escapeSql(sContractNo)+"'";
			}
			if(!"".equals(sOCCurFlow)){
				// Phase 0020 is selected through an open return record in CHECKUP_INFO rather than
				// through fo.phaseno. Every other phase excludes such rows, which matches the CASE
				// expression in the select list.
				if("0020".equals(sOCCurFlow))
					sWhereClause+="  and exists(select 1 from CHECKUP_INFO CI where CI.ObjectNo = BP.SerialNo and "+
		                        " CI.ObjectType = 'SWPutOutApply' and "+
		                        " CI.EventType = '02' and CI.EventType1 = '020' and "+
		                        " CI.TaskStatus='02')";
				else
					sWhereClause+=" and fo.phaseno='"+escapeSql(sOCCurFlow)+"' and not exists(select 1 from CHECKUP_INFO CI where CI.ObjectNo = BP.SerialNo and "+
	                " CI.ObjectType = 'SWPutOutApply' and "+
	                " CI.EventType = '02' and CI.EventType1 = '020' and "+
	                " CI.TaskStatus='02') ";
			}
			String customerid="";
			// rc numbers the rows by serialno and is the column the paging windows filter on;
			// phaseno is reported as 0020 whenever the same CHECKUP_INFO condition holds.
			String sSql1 = " select row_number() over(order by bp.serialno) rc,case when exists(select 1 from CHECKUP_INFO CI where CI.ObjectNo = BP.SerialNo and "+
                "CI.ObjectType = 'SWPutOutApply' and "+
                "CI.EventType = '02' and CI.EventType1 = '020' "+
                " and CI.TaskStatus = '02') then '0020' else fo.phaseno end as phaseno,fo.phasename,"+
        		"bp.contractserialno as contractserialno,bp.serialno as serialno,bp.businesstype as businesstype,bp.businesssum as businesssum,bp.customername as customername"+
        		" from business_putout bp,flow_object fo"+
        		sWhereClause;
			
			System.out.println("拼装的sql="+sSql1);
			// Counts the full unpaged result; TOTAL_NUM returns this count.
			String sNum = sqlca.getString("select count(*) from ("+sSql1+")");
			// With no rows, this returns null before any paging, with status F and code 000901.
			if("0".equals(sNum)){
				esbTransactionPut(esbTransaction,"未查询到数据","F","000901");
				return null;
			}
			
			String sSql2 = "";
			if("0".equals(sFlag)){
				sSql2=" ("+sSql1+"  order by bp.serialno) where rc<="+sCount;//取第一页数据
			}else if("1".equals(sFlag)){
				// Previous page needs sPage of at least 2; with sPage=2 and sCount=10 it returns
				// rows 1 to 10.
				if(sPage-2<0){
					throw new Exception("没有前一页");
				}
				sSql2=" ("+sSql1+" order by bp.serialno)  where rc between "+((sPage-2)*sCount+1)+" and "+(sPage-1)*sCount;//取上一页数据
			}else if("2".equals(sFlag)){
				// Next page after the current one, e.g. sPage=3 and sCount=10 gives rows 31 to 40.
				sSql2=" ("+sSql1+" order by bp.serialno)  where rc between "+(sPage*sCount+1)+" and "+(sPage+1)*sCount;//取下一页数据
			}else if("4".equals(sFlag)){
				// Reloads the current page, e.g. sPage=3 and sCount=10 gives rows 21 to 30.
				sSql2=" ("+sSql1+" order by bp.serialno)  where rc between "+((sPage-1)*sCount+1)+" and "+sPage*sCount;//取当前页数据
			}else{
				// Any other flag is handled like flag 0 and returns the first page.
				sSql2=" ("+sSql1+" order by bp.serialno)  where rc<="+sCount;
			}
			// Returns the requested page number as sent, not the page actually fetched by flags 1
			// or 2.
			esbTransaction.constantsList.put("QUERY_KEY", String.valueOf(sPage));
			esbTransaction.constantsList.put("PER_PAGE_NUM", String.valueOf(sCount));
			esbTransaction.constantsList.put("TOTAL_NUM", sNum);
			esbTransactionPut(esbTransaction,"查询成功","S","1111");
			
			clause.put("ASMAIN_0860_INFO_ARRAY", sSql2);
		} catch (Exception e) {
			esbTransactionPut(esbTransaction,e.getMessage(),"F","9999");
		}
		return clause;
	}
	
	/**
	 * Modifies the adapter's rows in place and returns the same object. Each record triggers
	 * several single-value queries.
	 */
	public CompositeData setADDATM(CompositeData adapterCD, ESBTransaction esbTransaction, Transaction sqlca) throws Exception {
		
		String sGlobal_type="";		//证件类型
		String sGlobal_id="";		//证件号
		String sBarcode ="";		//barcode
		String sPhaseNo1 ="";		//交易阶段2
		String sPhaseName1 ="";		//交易阶段2名称
		Array resultArray = (Array)ESBInstance.getValue(adapterCD, "INFO_ARRAY");		//获取info_array节点
		CompositeData obj = null;
		// The loop runs zero times when INFO_ARRAY is missing, for example after an error or a
		// zero count.
		for(int i=0;resultArray!=null&&i<resultArray.size();i++)
		{
			obj = resultArray.getStruct(i);		//获取第i条记录
			String processStatus1 =(String) ESBInstance.getValue(obj, "PROCESS_STATUS1");
			String sobjectNo = (String)ESBInstance.getValue(obj, "SEQ_NO");	//获取流水号
			// Records with an empty SEQ_NO keep their adapter values and get no REASON_ARRAY.
			if(!"".equals(sobjectNo)){
				// The customer is looked up from the payout serial number and then used for both
				// certificate queries below.
				String customerid= DataConvert.toString(sqlca.getString("select customerid from business_putout where serialno='"+escapeSql(sobjectNo)+"'"));
				//获取证件类型
				String sSql = "select certtype from customer_info where customerid='"+escapeSql(customerid)+"'";
				String scerttype=sqlca.getString(sSql);
				scerttype=DataConvert.toString(scerttype);
				sGlobal_type = scerttype;
				//获取证件号
				String Certid= DataConvert.toString(sqlca.getString("select certid from customer_info where customerid='"+escapeSql(customerid)+"'"));
				sGlobal_id = Certid;
				
				obj.getField("GLOBAL_TYPE").setValue(sGlobal_type);
				obj.getField("GLOBAL_ID").setValue(sGlobal_id);
				String tasknoString = "";
				String reasonrelativeSerialNo = "";
				//根据出账流水号获取未结束的任务流水号
				tasknoString = sqlca.getString("select serialno from flow_task where objectno='"+escapeSql(sobjectNo)+"' and objecttype='"+escapeSql(sObjectType)+"' and endtime is null");
				tasknoString = DataConvert.toString(tasknoString);
				
				//根据出账流水号获取未结束任务的关联流水号
				reasonrelativeSerialNo = sqlca.getString("select relativeserialno from flow_task where objectno='"+escapeSql(sobjectNo)+"' and objecttype='"+escapeSql(sObjectType)+"' and endtime is null");
				reasonrelativeSerialNo = DataConvert.toString(reasonrelativeSerialNo);
				
				//获取合同条码号
				String sContractNoString = "";
				// Reads the contract's barcode number through the payout's contractserialno; it is
				// used only in the 0020 branch.
				sContractNoString = sqlca.getString("select bar_code_no from business_contract where serialno=(select contractserialno from business_putout where serialno='"+escapeSql(sobjectNo)+"')");
				sContractNoString = DataConvert.toString(sContractNoString);
				
				//如果阶段码为 0020 获取commitnostring 拼接barcode
				if("0020".equals(processStatus1)){
					//获取commitno
					String commitNoString = DataConvert.toString(sqlca.getString("select taskno from checkup_info where objectno='"+escapeSql(sobjectNo)+"' and TaskStatus = '02' and eventtype1='020'"));
					//通过commitno拼装barcode
					sBarcode = BarCode.getImgBarCode(sqlca, commitNoString+"020", "CBPutOutFill2", "KB80", sContractNoString);
					// The barcode key is the CHECKUP_INFO taskno with 020 appended, e.g. taskno T1
					// gives T1020.
					obj.getField("BARCODE").setValue(sBarcode);
					//获取退回原因 
					Map clause =new HashMap();
					// Runs a second adapter query for the return reasons of that CHECKUP_INFO
					// task.
					clause.put("ASMAIN_0860_REASON_ARRAY", "Where eventtype1='020' and taskno = '"+escapeSql(commitNoString)+"'");
					CompositeData adapterCD1 = esbTransaction.getResponseCompositeData(clause,sqlca.conn);
					Array Array1 = (Array)ESBInstance.getValue(adapterCD1, "INFO_ARRAY");		//获取原因节点
					CompositeData reasonCD = null;
					// Only the first struct of the reason result is used.
					if(Array1!=null){
						reasonCD = Array1.getStruct(0);
					}
					System.out.println(reasonCD);
					// An empty Array is added when no reason record is found, so REASON_ARRAY is
					// always present on this branch.
					obj.addArray("REASON_ARRAY", reasonCD != null ? reasonCD.getArray("REASON_ARRAY") : new Array());
					//根据任务流水号获取阶段码
					String reasonphaseno = DataConvert.toString(sqlca.getString("select phaseno from flow_task where serialno='"+escapeSql(tasknoString)+"'"));
					String reasonphaseName = DataConvert.toString(sqlca.getString("select phasename from flow_task where serialno='"+escapeSql(tasknoString)+"'"));
					sPhaseNo1 = reasonphaseno;
					sPhaseName1 = reasonphaseName;
		        					
				}else{
					obj.addArray("REASON_ARRAY", new Array());
					//根据关联流水号获取阶段码
					String reasonphaseno = DataConvert.toString(sqlca.getString("select phaseno from flow_task where serialno='"+escapeSql(reasonrelativeSerialNo)+"'"));
					String reasonphaseName = DataConvert.toString(sqlca.getString("select phasename from flow_task where serialno='"+escapeSql(reasonrelativeSerialNo)+"'"));
					sPhaseNo1 = reasonphaseno;
					sPhaseName1 = reasonphaseName;
				}
				// Both phase fields are written for every record with a SEQ_NO, from whichever
				// branch ran.
				obj.getField("PROCESS_STATUS2").setValue(sPhaseNo1);
				obj.getField("STATUS_NAME1").setValue(sPhaseName1);
				
			}
		}
		return adapterCD;
	}
	
	
	
}
