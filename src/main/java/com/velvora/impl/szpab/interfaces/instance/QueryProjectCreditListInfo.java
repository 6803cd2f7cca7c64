/*
 * Lists, one page at a time, the contracts of a customer found through a cooperation project.
 * execute hands the map built by getDataClause to the ESB transaction, which builds the response
 * from it. getDataClause copies the request into the instance fields and checks the required ones.
 * It then finds the project under the sales manager's branch, counts that customer's contracts and
 * reads one page of them. Status codes and paging values go into the transaction's constantsList
 * along the way, and the fields are overwritten on every call.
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

public class QueryProjectCreditListInfo implements IExecuteUnit {
	private String sInputChannel = ""; //渠道类型 必输
	private String sCurInputUser = ""; //操作用户编号 必输
	private String sProjectNo = ""; //项目编号 项目编号、项目名称、项目地点为必输项,有一个就可以
	private String sProjectName = ""; //项目名称
	private String sProjectArea = ""; //项目地点
	private String sSaleManager = ""; //客户经理号（销售人员编号） 必输
	private String sCustomerName = ""; //客户姓名 必输
	private String sBusinessType = ""; //产品名称 非必输
	private String sStatus = ""; //商圈状态
	private int sPage = 0; //当前页码
	private int sCount = 0; //每页显示笔数
	private String sFlag = ""; //翻页标志 非必输 0、首页 1、上一页 2、下一页  4、末页
	
	//解析ESB请求数据拼装后续交易需要的语句 
	public CompositeData execute(CompositeData cd, ESBTransaction trans, Transaction Sqlca) throws Exception {
		// When no contracts are found, getDataClause returns null and that null is passed on.
		CompositeData cdResponse = trans.getResponseCompositeData(getDataClause(cd, trans, Sqlca), Sqlca.conn);
		return cdResponse;
	}
	
	public void esbTransactionPut(ESBTransaction eBTransaction, String RET_MSG, String RET_STATUS, String RET_CODE){
		eBTransaction.constantsList.put("RET_MSG", RET_MSG);
		eBTransaction.constantsList.put("RET_STATUS", RET_STATUS);
		eBTransaction.constantsList.put("RET_CODE", RET_CODE);
	}
	
	// 转义单引号，防止SQL注入
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	//根据项目及客户信息分页查询客户的合同列表
	public HashMap<String, ArrayList<HashMap<String, Object>>> getDataClause(CompositeData cd, ESBTransaction trans, Transaction Sqlca) throws Exception{
		HashMap<String, ArrayList<HashMap<String,Object>>> returnValue = new HashMap<String, ArrayList<HashMap<String,Object>>>();//返回值
		ArrayList<HashMap<String,Object>> records = new ArrayList<HashMap<String,Object>>();//单笔记录集
		//初始化sql语句
		String sSql_1050_DATA = "select ";
		String sSql = "";
		String projectNo = "";
		String projectName = "";
		String projectArea = "";
		
		//1.接收传入数据
		sProjectNo = DataConvert.toString((String) ESBInstance.getValue(cd, "PROJECT_NO"));//项目编号，必输字段
		sProjectName = DataConvert.toString((String) ESBInstance.getValue(cd, "PROJECT_NAME"));//项目名称，必输字段
		sProjectArea = DataConvert.toString((String) ESBInstance.getValue(cd, "PROJECT_AREA"));//项目地点，必输字段
		sSaleManager = DataConvert.toString((String) ESBInstance.getValue(cd, "SALES_PERSON_NO"));//客户经理号（销售人员编号），必输字段
		sCustomerName = DataConvert.toString((String) ESBInstance.getValue(cd, "CLIENT_NAME"));//客户姓名，必输字段
		sBusinessType = DataConvert.toString((String) ESBInstance.getValue(cd, "PRODUCT_TYPE_NAME"));//产品名称，非必输字段
		sStatus = DataConvert.toString((String) ESBInstance.getValue(cd, "CLIENT_STATUS"));//合作状态，非必输字段
		sInputChannel = DataConvert.toString((String) ESBInstance.getValue(cd, "CHANNEL_TYPE"));//渠道类型，必输字段
		sCurInputUser = DataConvert.toString((String) ESBInstance.getValue(cd, "UM_SEQ_NO"));//操作用户编号，必输字段
		// Page number and page size arrive as strings; a page size of 0 becomes 10 below.
		sPage = DataConvert.toInt((String) ESBInstance.getValue(cd, "QUERY_KEY"));//当前页码，非必输字段
		sCount = DataConvert.toInt((String) ESBInstance.getValue(cd, "PER_PAGE_NUM"));//每页显示笔数，非必输字段
		sFlag = DataConvert.toString((String) ESBInstance.getValue(cd, "PGUP_OR_PGDN"));//翻页标志，非必输字段

		if(sCount == 0){//如果不传每页笔数 显示默认的10笔
			sCount = 10;
		}
		
		// Needs at least one of project number, name or area, plus sales manager, channel,
		// operator and customer name; otherwise the status is F/1111 and an empty map is returned.
		if (("".equals(sProjectNo) && ("".equals(sProjectName)) && ("".equals(sProjectArea))) || "".equals(sSaleManager)|| "".equals(sInputChannel)
			|| "".equals(sCurInputUser) || "".equals(sCustomerName)) {//校验数据
			esbTransactionPut(trans,"交易失败，有必输字段没有录入", "F", "1111");
		} else {
			// Follows the sales manager's belongorg to a sale channel and that channel's belongorg
			// to org_info, then takes relativeorgid; only active contracts (status 1) of projects
			// whose branch_bank_orgid equals it are searched.
			String belongOrg = DataConvert.toString(Sqlca.getString("select oi.relativeorgid from org_info oi,sale_manager sm where oi.orgid=(select belongorg from sale_channel where channelcode=(select belongorg from sale_manager where serialno='"+escapeSql(sSaleManager)+"'))"));
			sSql_1050_DATA = "select PLI.customername,PC.ProjectNo,PC.ProjectName,PC.Project_Area from project_list_info PLI,project_contract PC where PLI.ProjectNo = PC.ProjectNo and PC.contract_status='1' and PC.branch_bank_orgid = '"+escapeSql(belongOrg)+"'";
			//2.拼装sql语句
			if(!"".equals(sProjectNo)){
				sSql_1050_DATA += " and PC.ProjectNo = '"+escapeSql(sProjectNo)+"' ";
			}
			if(!"".equals(sProjectName)){
				sSql_1050_DATA += " and PC.ProjectName like '%"+escapeSql(sProjectName)+"%' ";
			}
			if(!"".equals(sProjectArea)){
				sSql_1050_DATA += " and PC.Project_Area = '"+escapeSql(sProjectArea)+"' ";
			}
			if(!"".equals(sCustomerName)){
				sSql_1050_DATA += " and PLI.customername = '"+escapeSql(sCustomerName)+"' ";
			}
			if(!"".equals(sStatus)){
				sSql_1050_DATA += " and PLI.status = '"+escapeSql(sStatus)+"' ";
			}
			sSql = "";
			ASResultSet rs = Sqlca.getASResultSet(sSql_1050_DATA);
			// Only the first project row is used, and the customer name is replaced by that row's
			// name, which then drives the contract query.
			if(rs.next()){
				sCustomerName = DataConvert.toString(rs.getString("customername"));
				projectNo = DataConvert.toString(rs.getString("ProjectNo"));
				projectName = DataConvert.toString(rs.getString("ProjectName"));
				projectArea = DataConvert.toString(rs.getString("Project_Area"));
				String sSql_DATA = "select businesssum,certtype,certid,Businessrate,loanterm,customername,businesstype from ";
				// rc numbers the inner rows so the outer select, whose column list leaves rc out,
				// can cut a window.
				sSql = "select rownum as rc,bc.businesssum,ci.certtype,ci.certid,bc.loanterm,bc.Businessrate,bc.customername,bc.businesstype from business_contract bc,customer_info ci ";
				sSql = sSql + " where ci.customerid = bc.customerid and bc.customername = '"+escapeSql(sCustomerName)+"'" ;
				if (!"".equals(sBusinessType)) {
					sSql = sSql + " and bc.businesstype = '"+escapeSql(sBusinessType)+"'";
				}
				String SQLNEW =sSql;
				System.out.println("拼装后的Sql="+SQLNEW);
				// Counts all matching contracts before paging; the string 0 means none, so status
				// F/1111 is set and null is returned.
				String countNum = Sqlca.getString("select count(*) from ("+SQLNEW+")");
				//sPage当前页，countNum总共的；
				if ("0".equals(countNum)) {//查询结果为0（无数据）
					trans.constantsList.put("RET_MSG", "未查询到数据");
					trans.constantsList.put("RET_STATUS", "F");
					trans.constantsList.put("RET_CODE", "1111");
					return null;
				}
				// Windows for page sPage and size sCount, e.g. sPage=3, sCount=10: flag 2 keeps
				// rows 31-40 (rownum <= 40, rc >= 31), flag 1 keeps rows 11-20 and flag 4 keeps
				// rows 21-30. Flag 0 or any other value keeps rows 1-10, and flag 1 throws when
				// sPage is below 2.
				if("0".equals(sFlag)){//点了首页
					sSql = sSql_DATA+" ("+SQLNEW+") where rc<="+sCount;	
				}else if("1".equals(sFlag)){//点了上一页
					if(sPage-2 < 0){
						throw new Exception("没有前一页");
					}
					sSql = sSql_DATA+" ("+SQLNEW
					+"  and rownum <=  " +
					((sPage-1)*sCount) + ") " 
					+" where rc >= "+ ((sPage-2)*sCount+1);
				}else if("2".equals(sFlag)){//点了下一页
					sSql = sSql_DATA+" ("+SQLNEW+" and rownum <= "+(sPage+1)*sCount+") " +
					" where rc >= "+(sPage*sCount+1);
				}else if("4".equals(sFlag)){//点了末页
					sSql = sSql_DATA+" ("+SQLNEW+" and rownum <= "+sPage*sCount+") " +
					" where rc >= "+ ((sPage-1)*sCount+1);
				}else{//首次查询
					sSql= sSql_DATA+" ("+SQLNEW+") "+
					" where rc<="+sCount;
				}
				// The incoming page number is echoed unchanged, together with the page size and
				// the total count.
				trans.constantsList.put("QUERY_KEY", String.valueOf(sPage));
				trans.constantsList.put("PER_PAGE_NUM", String.valueOf(sCount));
				trans.constantsList.put("TOTAL_NUM", countNum);
				
				ASResultSet rs_sSql_DATA = Sqlca.getASResultSet(sSql);
				// Each contract row becomes one record; project number, name and area come from
				// the first project row and are the same in every record.
				while (rs_sSql_DATA.next()) {
					HashMap<String,Object> record = new HashMap<String,Object>();//单笔记录	
					record.put("AMT", DataConvert.toString(rs_sSql_DATA.getString("businesssum")));
					record.put("LOAN_INT_RATE", DataConvert.toString(rs_sSql_DATA.getString("Businessrate")));
					record.put("LOAN_TERM", DataConvert.toString(rs_sSql_DATA.getString("loanterm")));
					record.put("CLIENT_NAME", DataConvert.toString(rs_sSql_DATA.getString("customername")));
					record.put("BUSS_TYPE", DataConvert.toString(rs_sSql_DATA.getString("businesstype")));
					record.put("GLOBAL_TYPE", DataConvert.toString(rs_sSql_DATA.getString("certtype")));
					record.put("GLOBAL_ID", DataConvert.toString(rs_sSql_DATA.getString("certid")));
					record.put("PROJECT_NO", projectNo);
					record.put("PROJECT_NAME", projectName);
					record.put("PROJECT_AREA", projectArea);
					
					records.add(record);//添加到列表
				}
				rs_sSql_DATA.close();
				// Records go under ASMAIN_1050_ARRAY with status S/0000, even when the page is
				// empty.
				returnValue.put("ASMAIN_1050_ARRAY", records);
				esbTransactionPut(trans,"交易成功", "S", "0000");
			}else{
				// No project row under the branch, so the status is F/1111 and the map is returned
				// without the array.
				esbTransactionPut(trans,"交易失败，未查询到商圈下的客户信息", "F", "1111");
			}
			rs.close();
		}
		return returnValue;//返回数据集
	}
}
