/*
 * Answers a request for the active-credit list of one named customer and returns rows under
 * "ASMAIN_0820_ARRAY". getDataClause first copies the request fields into the instance fields. It
 * then rejects the call unless operator, channel and customer name are all present. For business
 * type "1140130" it queries project_list_info joined to project_contract, limited to the sales
 * manager's branch; for any other type it queries customer_column. Each branch runs a count query
 * first, then cuts one page out of the same filtered SQL with rownum bounds and maps each row to
 * response keys. The outcome goes into the transaction's constantsList as RET_MSG, RET_STATUS and
 * RET_CODE, together with QUERY_KEY, PER_PAGE_NUM and TOTAL_NUM.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：查询主动授信清单
 */
public class QueryCreditList implements IExecuteUnit {
	/**
	 * 一级页面字段定义
	 */
	private	String sSaleManager = ""; // 客户经理编号
	private	String sInputChannel = ""; // 当前登录人所属渠道代码 
	private	String sCurInputUser = ""; // 当前登录人编号
	private	String sSaleChannel = ""; // 销售渠道代码
	private	String sCertType = ""; // 证件类型
	private	String sCertID = ""; // 证件号码
	private	String sCustomerName = ""; // 客户名称
	private	String sCustomerColumnType = ""; // 商圈类型
	private	String sBusinessType = ""; // 业务品种
	private	String sProjectNo = ""; // 项目号
	private	String sProjectName = ""; // 项目名称 
	private	String sProjectArea = ""; // 开发区
	/**
	 * sPage is the page number the client currently holds and sCount is the page size; together
	 * they set the rownum window in both query branches.
	 */
	private	int    sPage = 0; // 页数
	private	int    sCount = 0; // 每页显示数据条数
	private	String sFlag = ""; // 翻页类型
	
	/**
	 * The response is built from whatever getDataClause returns, which is an empty map on
	 * validation failures and null when the count query gives "0".
	 */
	@Override
	public CompositeData execute(CompositeData incomingCompositeData, ESBTransaction currextTransaction, Transaction sqlTransaction) throws Exception {
		// 查询商圈下的主动授信清单
		return currextTransaction.getResponseCompositeData(getDataClause(incomingCompositeData, currextTransaction, sqlTransaction), sqlTransaction.conn);
	}
	
	/**
	 * Each call overwrites all three return keys, so the last call made on a path decides the
	 * reply status.
	 */
	public void esbTransactionPut(ESBTransaction currentTransaction,String msg, String status,String code){
		currentTransaction.constantsList.put("RET_MSG", msg);
		currentTransaction.constantsList.put("RET_STATUS", status);
		currentTransaction.constantsList.put("RET_CODE", code);
	}
	
	/**
	 * Every request field is re-read into the instance fields on each call, so nothing carries
	 * over from an earlier request handled by this object.
	 */
	public HashMap<String,ArrayList<HashMap<String,Object>>> getDataClause(CompositeData incomingCompositeData, ESBTransaction currentTransaction, Transaction sqlTransaction) throws Exception {
		sInputChannel 	= DataConvert.toString((String)ESBInstance.getValue(incomingCompositeData,"CHANNEL_CODE")); // 渠道
		sCurInputUser 	= DataConvert.toString((String)ESBInstance.getValue(incomingCompositeData,"OPERATOR_CODE")); // 操作人
		
		sCertType 		= DataConvert.toString((String)ESBInstance.getValue(incomingCompositeData,"GLOBAL_TYPE")); // 证件类型
		sCertID   		= DataConvert.toString((String)ESBInstance.getValue(incomingCompositeData,"GLOBAL_ID"));   // 证件号码
		sCustomerName  	= DataConvert.toString((String)ESBInstance.getValue(incomingCompositeData,"CLIENT_NAME"));// 客户名称
		sCustomerColumnType = DataConvert.toString((String)ESBInstance.getValue(incomingCompositeData,"TYPE")); // 商圈类型
		sSaleManager = DataConvert.toString((String)ESBInstance.getValue(incomingCompositeData,"SALES_PERSON_NO")); // 客户经理编号
		sSaleChannel = DataConvert.toString((String)ESBInstance.getValue(incomingCompositeData,"SALE_CHANNEL_CODE")); // 销售渠道代码
		sBusinessType   = DataConvert.toString((String)ESBInstance.getValue(incomingCompositeData,"LOAN_TYPE")); // 业务品种
		sProjectNo      = DataConvert.toString((String)ESBInstance.getValue(incomingCompositeData,"PROJECT_NO")); // 项目号
		sProjectName	= DataConvert.toString((String)ESBInstance.getValue(incomingCompositeData,"PROJECT_NAME")); // 项目名称
		sProjectArea	= DataConvert.toString((String)ESBInstance.getValue(incomingCompositeData,"PROJECT_AREA")); // 开发区
		sPage      = DataConvert.toInt((String)ESBInstance.getValue(incomingCompositeData,"QUERY_KEY")); // 当前页数
		sCount     = DataConvert.toInt((String)ESBInstance.getValue(incomingCompositeData,"PER_PAGE_NUM")); // 每页条数
		sFlag   = DataConvert.toString((String)ESBInstance.getValue(incomingCompositeData,"PGUP_OR_PGDN")); // 翻页操作
		
		//如果本页显示条数不存在则设置默认为10条		
		if(sCount==0){
			sCount = 10;
		}
		
		//定义一个ArrayList对象来暂时存放所有返回的Asmain_0820_Array数据		
		HashMap<String,ArrayList<HashMap<String,Object>>> resultMap = new HashMap<String,ArrayList<HashMap<String,Object>>>();
		ArrayList<HashMap<String,Object>> resultList = new ArrayList<HashMap<String,Object>>();
		
		// 操作人、渠道、客户名称为必填条件，否则，无法查询
		if("".equals(sCurInputUser) || "".equals(sInputChannel) || "".equals(sCustomerName)) {
			esbTransactionPut(currentTransaction,"当前操作人，渠道类型，客户姓名不能为空，请检查","F","9999");
			return resultMap;
		}
		
		// The deduct date stored in ploan_setup, not the machine clock, is used with BETWEEN to
		// pick only records whose begin–end range covers that date.
		String sCurrentDate = DataConvert.toString(sqlTransaction.getString("select curdeductdate from ploan_setup"));
		String sSql;
		String sSql2;		
		if("1140130".equals(sBusinessType))//如果是商圈供应链业务，此处会特别处理
		{
			// The "1140130" branch needs at least one project filter and a sales manager number;
			// otherwise it records an incomplete-data failure and falls through to the empty map
			// at the end.
			if(!"".equals(sProjectNo) || !"".equals(sProjectName) || !"".equals(sProjectArea)){
				//查询借款主体，根据传进来的客户名称、证件类型、证件号查询。如果业务品种=商圈供应链，则必须传入项目编号 或 项目名称 或 开发区
				if(!"".equals(sSaleManager)){//客户经理编号非空时，按客户经理所属法人机构查询
					String sSql1;
					//用客户经理的销售渠道查询所有法人机构号
					sSql1 = "select oi.relativeorgid from org_info oi where oi.orgid=(select belongorg from sale_channel where channelcode=(select belongorg from sale_manager where serialno='"+escapeSql(sSaleManager)+"'))";
					String sBankBranch = DataConvert.toString(sqlTransaction.getString(sSql1));//选择客户经理对应的法人机构号
					//###### sSql注意：由于为分页查询，该sSql会和sSql2中的sSql做统计才返回结果 ######
					//注意：contract_status='1' 是项目的状态，非借据的状态
					//获取数据SQL
					String sSelect = "select serialno,cal_income,certtype,certid,customername,customertype,businesssum,employeetype,customerid,remark,contract_serialno,businesstype,projectno,ProjectName,Project_Area,ent_name,businessrate,rate_type from";
					// rownum is aliased as rc inside so the outer select can filter on rc >=
					// start; Oracle rownum itself cannot be tested with a lower bound.
					sSql = "select rownum as rc,PLI.serialno,PLI.cal_income,PLI.certtype,PLI.certid,PLI.customername,PLI.customertype,PLI.businesssum,PLI.employeetype,PLI.customerid,PLI.remark,PLI.contract_serialno,PLI.businesstype,PC.projectno,PC.ProjectName,PC.Project_Area,PLI.ent_name,PLI.businessrate,PLI.rate_type"
						+" from project_list_info PLI,project_contract PC where PLI.customername='"+escapeSql(sCustomerName)+"' and '"+sCurrentDate+"' between PLI.BeginDate and PLI.EndDate and PLI.status='1'"
						+" and PLI.ProjectNo = PC.ProjectNo and PC.contract_status='1' and PC.branch_bank_orgid = '"+sBankBranch+"' ";
					if(!"".equals(sProjectNo)){
						sSql += " and PC.ProjectNo = '"+escapeSql(sProjectNo)+"' ";
					}
					if(!"".equals(sProjectName)){
						sSql += " and PC.ProjectName like '%"+escapeSql(sProjectName)+"%' ";
					}
					if(!"".equals(sProjectArea)){
						sSql += " and PC.Project_Area = '"+escapeSql(sProjectArea)+"' ";
					}
					if(!"".equals(sCertType)){
						sSql += " and PLI.certtype='"+escapeSql(sCertType)+"' ";						
					}
					if(!"".equals(sCertID)){
						sSql += " and PLI.certid='"+escapeSql(sCertID)+"' ";						
					}
					// Inside this branch sBusinessType is always "1140130", so this filter is
					// always appended.
					if(!"".equals(sBusinessType)){
						sSql += " and PLI.businesstype='"+escapeSql(sBusinessType)+"' ";
					}
					//统计条数SQL
					sSql2 = "select count(*) from ("+sSql+")";
					String sTotalNum=sqlTransaction.getString(sSql2);//返回的总条数	
					if("0".equals(sTotalNum)){
						esbTransactionPut(currentTransaction,"未查询到数据","F","0000");
						return null;
					}
					//根据翻页操作，重新获取要查询的数据sql
					sSql2 = sSelect + " (" + sSql;
					if("0".equals(sFlag))//首页
					{
						sSql2 = sSql2 + ") where rc<=" + sCount;
					}
					else if("1".equals(sFlag))//上一页
					{
						// Previous page from page sPage: for sPage=3 and sCount=10,
						// iLlastPageCount=1, so the SQL gets rownum <= 20 and rc >= 11, which is
						// rows 11–20. For sPage=1 the value is -1 and the call throws.
						int iLlastPageCount = sPage - 2;//定义一个int变量来存放计算出来的上一页的页数
						if(iLlastPageCount<0){
							throw new Exception("没有前一页");
						}
						sSql2 = sSql2 + "  and rownum <=  " + (iLlastPageCount + 1) *sCount +")  where rc >= "+ (iLlastPageCount*sCount+1); //上一页的sql
					}
					else if("2".equals(sFlag))//下一页
					{
						// Next page: sPage=2 with sCount=10 gives rownum <= 30 and rc >= 21, which
						// is rows 21–30.
						sSql2 = sSql2 + " and rownum <= " +(sPage + 1)*sCount+")  where rc >= "+(sPage*sCount+1);					
					}
					else if("4".equals(sFlag))//尾页
					{
						// Last page treats sPage itself as the target page, so the caller must
						// send the final page number: sPage=5 with sCount=10 gives rows 41–50.
						sSql2 = sSql2 + " and rownum <= " +(sPage*sCount)+")  where rc >= "+( (sPage-1)*sCount+1);					
					}
					else //默认取第一页数据
					{
						// Any other flag, including an empty one, returns the first page just like
						// flag "0".
						sSql2 = sSql2 + ")  where rc<=" + sCount;
					}
					//重新设置QUERY_KEY和PER_PAGE_NUM,TOTAL_NUM值
					currentTransaction.constantsList.put("QUERY_KEY", String.valueOf(sPage));
					currentTransaction.constantsList.put("PER_PAGE_NUM", String.valueOf(sCount));
					currentTransaction.constantsList.put("TOTAL_NUM", sTotalNum);
					ASResultSet rs=sqlTransaction.getASResultSet(sSql2);//执行主动授信债项清单查询SQL语句
					System.out.println("sSql2=" + sSql2);
					while (rs.next()) {
						HashMap<String,Object> map = new HashMap<String,Object>();									   
					    map.put("GLOBAL_TYPE",DataConvert.toString(rs.getString("certtype")));
					    map.put("GLOBAL_ID",DataConvert.toString(rs.getString("certid")));
					    map.put("CLIENT_NAME",DataConvert.toString(rs.getString("customername")));
					    map.put("TYPE",""); // 商圈供应链的时候，商圈类型为空
					    map.put("CLIENT_TYPE",DataConvert.toString(rs.getString("employeetype")));
					    map.put("AMT",DataConvert.toString(rs.getString("businesssum")));
					    map.put("ANNUAL_INCOME",DataConvert.toString(rs.getString("cal_income")));
					    map.put("CLIENT_NO",DataConvert.toString(rs.getString("serialno")));
					    map.put("REMARK",DataConvert.toString(rs.getString("remark")));
					    map.put("CONTRACT_NO",DataConvert.toString(rs.getString("contract_serialno")));
					    map.put("LOAN_TYPE",DataConvert.toString(rs.getString("businesstype")));
					    map.put("PROJECT_NO",DataConvert.toString(rs.getString("projectno")));
					    map.put("PROJECT_NAME",DataConvert.toString(rs.getString("ProjectName")));
					    map.put("COMPANY_NAME",DataConvert.toString(rs.getString("ent_name")));
						// businessrate is converted to an annual percentage according to rate_type
						// before it is returned as INT_RATE.
						double dRate = changeToYearRate(DataConvert.toDouble(rs.getString("businessrate")),DataConvert.toString(rs.getString("rate_type")));						
					    map.put("INT_RATE",DataConvert.toString(dRate));
					    resultList.add(map);//将数据以HashMap类型分页添加到ArrayList泛型变量中						
					}
					rs.close();
					//将集合对象以HashMap对象的Value形式存放返回
					resultMap.put("ASMAIN_0820_ARRAY", resultList);		
					// A page past the end can be empty even after a nonzero count; it still
					// returns the map with an empty list and F/0000.
					if(resultList.size()>0){
						esbTransactionPut(currentTransaction,"是主动授信清单","S","1111");
					}else{
						esbTransactionPut(currentTransaction,"非主动授信清单","F","0000");
					}
					return resultMap;
				} else {	
					esbTransactionPut(currentTransaction,"传入数据不完整，无法根据当前客户查询商圈下的主动授信清单","F","0000");
				}
			}else{
				esbTransactionPut(currentTransaction,"传入数据不完整，无法根据当前客户查询商圈下的主动授信清单","F","0000");
			}
		} else {// 业务品种，非商圈供应链业务
			//获取数据SQL
			String sSelect = "select certtype,certid,customername,customertype,engagetype,businesssum,refersum,customerid,remark,contractserialno from ";
			// Here customer name and the effective date are required, checkflag must be '1', and
			// the project and sales-manager fields are ignored.
			sSql = "select rownum as rc,certtype,certid,customername,customertype,engagetype,businesssum,refersum,customerid,remark,contractserialno from customer_column"+
			" where customername='"+escapeSql(sCustomerName)+"' and  '"+sCurrentDate+"' between effectbegindate and effectenddate"+
			" and checkflag='1'";
			if(!"".equals(sCertType)){
				sSql += " and certtype='"+escapeSql(sCertType)+"'";
			}
			if(!"".equals(sCertID)){
				sSql += " and certid='"+escapeSql(sCertID)+"'";
			}
			if(!"".equals(sCustomerColumnType)){
				sSql += " and customertype='"+escapeSql(sCustomerColumnType)+"'";
			}
			//统计条数SQL
			sSql2 = "select count(*) from (" + sSql +")";
			
			String sTotalNum=sqlTransaction.getString(sSql2);//返回的总条数	
			if("0".equals(sTotalNum)){
				esbTransactionPut(currentTransaction,"未查询到数据","F","0000");
				return null;
			}
			//根据翻页操作，重新获取要查询的数据sql
			if("0".equals(sFlag))//首页
			{
				sSql = sSelect + " (" + sSql + ") where rc<=" + sCount;
			}
			else if("1".equals(sFlag))//上一页
			{
				int iLlastPageCount = sPage - 2;//定义一个int变量来存放计算出来的上一页的页数
				if(iLlastPageCount<0){
					 throw new Exception("没有前一页");
				}
				sSql = sSelect + " (" + sSql + "  and rownum <=  " + (iLlastPageCount + 1) *sCount +")  where rc >= "+ (iLlastPageCount*sCount+1); //上一页的sql
			}
			else if("2".equals(sFlag))//下一页
			{
				sSql = sSelect + " (" + sSql + " and rownum <= " +(sPage + 1)*sCount+")  where rc >= "+(sPage*sCount+1);					
			}
			else if("4".equals(sFlag))//尾页
			{
				sSql = sSelect + " (" + sSql + " and rownum <= " +(sPage*sCount)+")  where rc >= "+( (sPage-1)*sCount+1);					
			}
			else //默认取第一页数据
			{
				sSql = sSelect + " (" + sSql + ")  where rc<=" + sCount;
			}
			//重新设置QUERY_KEY和PER_PAGE_NUM,TOTAL_NUM值
			currentTransaction.constantsList.put("QUERY_KEY", String.valueOf(sPage));
			currentTransaction.constantsList.put("PER_PAGE_NUM", String.valueOf(sCount));
			currentTransaction.constantsList.put("TOTAL_NUM", sTotalNum);
			ASResultSet rs=sqlTransaction.getASResultSet(sSql);//执行主动授信债项清单查询SQL语句
			System.out.println("sSql3=" + sSql);
			while (rs.next()) {
				HashMap<String,Object> map = new HashMap<String,Object>();									   
				map.put("GLOBAL_TYPE",DataConvert.toString(rs.getString("certtype")));
				map.put("GLOBAL_ID",DataConvert.toString(rs.getString("certid")));
				map.put("CLIENT_NAME",DataConvert.toString(rs.getString("customername")));
				map.put("TYPE",DataConvert.toString(rs.getString("customertype"))); //非商圈供应链的时候，才有商圈类型
				map.put("CLIENT_TYPE",DataConvert.toString(rs.getString("engagetype")));
				map.put("AMT",DataConvert.toString(rs.getString("businesssum")));
				map.put("ANNUAL_INCOME",DataConvert.toString(rs.getString("refersum")));
				map.put("CLIENT_NO",DataConvert.toString(rs.getString("customerid")));
				map.put("REMARK",DataConvert.toString(rs.getString("remark")));
				map.put("CONTRACT_NO",DataConvert.toString(rs.getString("contractserialno")));
				// 非商圈供应链，下面几个字段和业务字段无关
				map.put("LOAN_TYPE","");
				map.put("PROJECT_NO","");
				map.put("COMPANY_NAME","");
				map.put("INT_RATE","");
				resultList.add(map);//将数据以HashMap类型分页添加到ArrayList泛型变量中					
			}
			rs.close();
			//将集合对象以HashMap对象的Value形式存放返回
			resultMap.put("ASMAIN_0820_ARRAY", resultList);		
			if(resultList.size()>0){
				esbTransactionPut(currentTransaction,"是主动授信清单","S","1111");
			}else{
				esbTransactionPut(currentTransaction,"非主动授信清单","F","0000");
			}
			return resultMap;
		}
		// Only the two incomplete-data paths of the "1140130" branch reach here, and they return
		// an empty map.
		return resultMap;
	}
	
	/**
	 * 转化年化利率
	 * @param dRate 利率
	 * @param sRate_Type 利率类型
	 * @return 年化利率
	 */
	private double changeToYearRate(double dRate, String sRate_Type) {
		// "03" treats the rate per ten thousand per day: 5 gives 5*360/10000*100 = 18.0. "02"
		// treats it per thousand per month: 10 gives 12.0. Any other type passes through
		// unchanged.
		double dYearRate = 0;//将利率和利率类型转化为年化利率
		if("03".equals(sRate_Type)) {
			//万分之几利率：利率*360/10000*100
			dYearRate = (dRate*360/10000*100);		
		} else if("02".equals(sRate_Type)) {
			//千分之几利率：利率*12/1000*100
			dYearRate = (dRate*12/1000*100);
		} else {
			//默认是按年利率表示的，按年利率来处理
			dYearRate = dRate;
		}
		return dYearRate;
	}
	
	// 转义SQL字符串中的单引号
	private static String escapeSql(String sValue) {
		// Doubling each quote keeps a value inside its SQL literal: O'Brien becomes O''Brien. null
		// is returned as null.
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
