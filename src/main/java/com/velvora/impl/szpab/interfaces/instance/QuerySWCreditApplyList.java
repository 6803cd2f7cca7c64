/*
 * Builds a paged list query over small-business loan applications entered by one customer manager.
 * It can be narrowed by customer name and input date range. getDataClause reads the request into
 * instance fields, which each call overwrites, and assembles a joined SELECT. It counts that
 * query's rows, then derives a row-number window from the page number, page size and page-button
 * flag. The SQL fragment goes into the map under ASMAIN_1010_ARRAY for execute to pass on. The
 * paging values and the status go into esbTs.constantsList.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：小微企业贷款申请列表查询
 */
public class QuerySWCreditApplyList implements IExecuteUnit{
	private String sInputChannel= "";//渠道
	private String sInputUserID = "";//客户经理um号
	private String sCustomerName= "";//客户名称
	private String sInputDateMin= "";//录入开始时间
	private String sInputDateMax= "";//录入结束时间
	private int iCurrentPage=0;//当前页
	private int iPageRowCount=0;//每页多少条
	private String sButtonFlag = "";//点击上下页的标志

	public CompositeData execute(CompositeData cdReq,ESBTransaction esbTs,Transaction sqlca) throws Exception {
		
		return esbTs.getResponseCompositeData(getDataClause(cdReq,esbTs,sqlca),sqlca.conn);
	}
	
	//返回交易状态
	public void esbTransactionPut(ESBTransaction esbTs,String sRetMessage,String sRetCode,String sStatus){
		esbTs.constantsList.put("RET_MSG",sRetMessage);
		esbTs.constantsList.put("RET_STATUS",sRetCode);
		esbTs.constantsList.put("RET_CODE",sStatus);	
	}
	
	public Map getDataClause(CompositeData cdReq,ESBTransaction esbTs,Transaction sqlca) throws Exception {
		Map<String,String> map=new HashMap<String,String>();
		String sASMainSQL = "";//SQL语句
		String sSortNo = "";//显示
		String sCount = "";
		//取得系统传过来的参数
		sInputChannel= DataConvert.toString((String)ESBInstance.getValue(cdReq, "CHANNEL_CODE"));//渠道
		sInputUserID = DataConvert.toString((String)ESBInstance.getValue(cdReq, "CUST_MANAGER_UM_NO"));//客户经理um号
		sCustomerName= DataConvert.toString((String)ESBInstance.getValue(cdReq, "CLIENT_NAME"));//客户名称
		sInputDateMin= DataConvert.toString((String)ESBInstance.getValue(cdReq, "START_DATE_TIME"));//录入开始时间
		sInputDateMax= DataConvert.toString((String)ESBInstance.getValue(cdReq, "END_DATE_TIME"));//录入结束时间
		iCurrentPage = DataConvert.toInt((String)ESBInstance.getValue(cdReq, "QUERY_KEY"));//当前页
		iPageRowCount=DataConvert.toInt((String)ESBInstance.getValue(cdReq, "PER_PAGE_NUM"));//每页数
		// The flag values 0, 1, 2 and 4 select the first, previous, next and last page; any other
		// value falls back to the first page.
		sButtonFlag	 =DataConvert.toString((String)ESBInstance.getValue(cdReq, "PGUP_OR_PGDN"));//上下页标志 0首页，1上一页，2下一页，4尾页
		// A page size that converts to 0 defaults to 10 rows.
		if(iPageRowCount==0) iPageRowCount=10;//页面显示数目
		//拼接sql
		//连表条件
		String sWhere = " where ii.customerid(+) = ba.customerid and fo.ObjectNo = ba.SerialNo " +
				"and fo.ObjectType = 'SWCreditApply' and fo.ApplyType = 'SWCreditApply' and fo.phasetype = '0100' " +
				"and ba.BusinessKind='SWPM' and (ba.BusinessType <> '2190300' And ba.BusinessType <> '2190200' " +
				"And ba.BusinessType <> '2190100' And ba.BusinessType <> '2120200010' or ba.BusinessType is null)";
		try {
			if("".equals(sInputChannel)){
				throw new InputDataException("渠道代码不能为空");
			}
			if("".equals(sInputUserID)){
				throw new InputDataException("客户经理UM号不能为空");
			}
			sWhere += " and ba.inputuserid = '"+sInputUserID.replace("'", "''")+"'";//录入者为客户经理的um号
			if(!"".equals(sCustomerName)){
				sWhere += " and ba.CustomerName = '"+sCustomerName.replace("'", "''")+"'";//客户名称
			}
			if(!"".equals(sInputDateMin)){
				sWhere += " and ba.InputDate >= '"+sInputDateMin.replace("'", "''")+"'";//录入开始时间
			}
			if(!"".equals(sInputDateMax)){
				sWhere += " and ba.InputDate <= '"+sInputDateMax.replace("'", "''")+"'";//录入结束时间
			}
			sSortNo = "";	
			// row_number() ordered by serialno numbers the rows as rc, and the page window below
			// filters on that number.
			sASMainSQL ="select row_number() over (order by ba.serialno) as rc," +//行计数器（按申请编号排序）
					"fo.ObjectNo as SerialNo," +//贷款申请编号
					"ba.CustomerName as CustomerName," +//客户名称
					"ii.CertID as CertID," +//身份证号码
					"ba.Businesstype as BusinessType," +//贷款品种
					"ba.BusinessSum as BusinessSum," +//贷款金额
					"replace(ba.InputDate,'/','') as InputDate," +//录入时间
					"ii.MobileTelephone as MobileTelephone," +//移动电话
					"ii.FamilyAdd as FamilyAdd," +//户籍地址
					"ii.WorkAdd as WorkAdd " +//工作单位及职位
					"from business_apply ba, flow_object fo, ind_info ii";
			sASMainSQL += sWhere;
			
			// The count comes back as a string, so the empty case is detected by comparing against
			// "0".
			sCount = sqlca.getString("select count(*) from ("+sASMainSQL+")");//获得所有记录数
			if("0".equals(sCount)){
				esbTransactionPut(esbTs,"未查询到数据","F","2222");
				// The method returns null here, not the map, so the response is built without an
				// ASMAIN_1010_ARRAY entry.
				return null;
			}else{
				if("0".equals(sButtonFlag)){//首页
					// sSortNo starts with a parenthesised subquery followed by a WHERE on rc; it
					// is a fragment, not a complete statement.
					sSortNo+=" ("+sASMainSQL+"  order by ba.serialno) where rc<="+iPageRowCount;
				}else if("1".equals(sButtonFlag)){//前一页
					// The previous page needs iCurrentPage of at least 2; otherwise
					// InputDataException leads to code 1111.
					if(iCurrentPage-2<0) throw new InputDataException("没有前一页");//上一页不能小于最初
					// Example with page 3 and 10 rows per page: the previous page takes rc 11 to
					// 20, the next page takes rc 31 to 40, and the last page takes rc 21 to 30.
					sSortNo+=" ("+sASMainSQL+" order by ba.serialno)  where rc between "+((iCurrentPage-2)*iPageRowCount+1)+" and "+(iCurrentPage-1)*iPageRowCount;
				}else if("2".equals(sButtonFlag)){//下一页
					sSortNo+=" ("+sASMainSQL+" order by ba.serialno)  where rc between "+(iCurrentPage*iPageRowCount+1)+" and "+(iCurrentPage+1)*iPageRowCount;
				}else if("4".equals(sButtonFlag)){//尾页
					sSortNo+=" ("+sASMainSQL+" order by ba.serialno)  where rc between "+((iCurrentPage-1)*iPageRowCount+1)+" and "+((iCurrentPage)*iPageRowCount);
				}else{
					sSortNo+=" ("+sASMainSQL+" order by ba.serialno)  where rc<="+iPageRowCount;
				}
				// The page number and page size are echoed back unchanged; the flag only moves the
				// row window, not QUERY_KEY.
				esbTs.constantsList.put("QUERY_KEY",String.valueOf(iCurrentPage));//当前页
				esbTs.constantsList.put("PER_PAGE_NUM",String.valueOf(iPageRowCount));//每页显示数目
				esbTs.constantsList.put("TOTAL_NUM",sCount);//总记录数
				map.put("ASMAIN_1010_ARRAY",sSortNo);
				esbTransactionPut(esbTs,"查询成功","S","0000");
			}
		} catch (InputDataException e) {
			esbTransactionPut(esbTs,e.getMessage(),"F","1111");
		} catch (Exception e) {
			// Only unexpected exceptions print a stack trace; both kinds report code 1111 with the
			// exception message.
			e.printStackTrace();
			esbTransactionPut(esbTs,e.getMessage(),"F","1111");
		}
		//组装报文
		return map;
	}
}
