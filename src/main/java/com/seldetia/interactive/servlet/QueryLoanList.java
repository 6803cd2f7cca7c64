/*
 * Lists a customer's loan drawdowns for the reply, identifying the customer by exact certificate
 * number and full name. The customer id leads to each contract of that customer. For each
 * contract, a count of its business_putout rows picks one of two filtered queries joined to
 * loan_balance, and their rows are appended to one shared list. Each list entry is a map of six
 * strings, and the reply carries SUC000 with the list only when at least one entry was found.
 * Result sets and the connection are closed on both the normal and the exception path.
 */
package com.seldetia.interactive.servlet;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QueryLoanList {

    public JSONObject handel(JSONObject request) throws Exception {
    	//获取个人贷款列表服务
        JSONObject responseJO = new JSONObject();
        List loanList = new ArrayList();
        String customerName = "";//客户姓名
        String certID = "";//证件号
        Iterator itr = request.keys();
        String key = "";
        // Only CustomerName and CertID are read; a missing one stays empty and is still spliced
        // into the customer lookup.
        while (itr.hasNext()) {
            key = itr.next().toString();
            if (request.get(key) == null) {
                continue;
            }
            if ("CustomerName".equals(key)) {
                customerName = DataConvert.toString(request.getString(key));
            } else if ("CertID".equals(key)) {
                certID = DataConvert.toString(request.getString(key));
            }
        }
        //转义单引号，防止SQL注入
        if (customerName != null) {
            customerName = customerName.replace("'", "''");
        }
        if (certID != null) {
            certID = certID.replace("'", "''");
        }
        Transaction Sqlca = StringTools.getSqlca();
        ASResultSet rs = null;
        ASResultSet rs2 = null;
        String sSql = "";
        SystemConfig.getBusinessDate();
        DecimalFormat df = new DecimalFormat("#.00");
        
        //初始化
        String ApplySerialNo = "";
        String ProductName = "";
        String LoanTerm = "";
        String PutOutAmount = "";
        String PutOutDate = "";
        String IsRepayed = "";
        try {
        	String customerID = "";
        	//根据姓名，证件号取得唯一客户
        	sSql = "select customerid from ind_info where certid = '"
                + certID + "' and fullname = '" + customerName +"'";
            // Both fields must match the same ind_info row, and the single value this call returns
            // is used as the customer id in the contract query.
            customerID = DataConvert.toString(Sqlca.getString(sSql));          
        	
           	sSql = "select serialno from business_contract where customerid = '"+customerID+"'";
            // The outer set rs stays open while, for each contract, rs2 and the single-value calls
            // run on the same Transaction.
            rs = Sqlca.getASResultSet(sSql);
            Map map = null;
            while (rs.next()) {
            	String contractSerialNo = DataConvert.toString(rs.getString("serialno"));
            	
            	//判断借据数量，为1直接展示借据，大于1进行筛选
            	int iCount = 0;
            	sSql = "select count(*) from business_putout where contractserialno = '" +contractSerialNo+"'";
            	// The count covers every drawdown of the contract regardless of status, so it only
            	// chooses the filter below and does not limit how many rows are listed.
            	iCount = DataConvert.toInt(Sqlca.getString(sSql));
            	//表明有多笔借据
            	if(iCount > 1){
            		// With more than one drawdown, only rows with putoutstatus '1' and dcstatus
            		// '2' are listed. Both queries keep only drawdowns that have a matching
            		// loan_balance row, and IsRepayed is 'Y' only for loanstatus '10', '20' or
            		// '30'.
            		sSql = "select bp.serialno,getbusinessname(bp.businesstype) as ProductName,bp.loanterm,bp.businesssum,bp.putoutdate,"
            				+ "case when (lb.loanstatus = '10' or lb.loanstatus = '20' or lb.loanstatus = '30') then 'Y' else 'N' END as IsRepayed "
            				+ " from business_putout bp,loan_balance lb where lb.putoutno = bp.serialno and"
            				+ " bp.putoutstatus = '1' and bp.dcstatus = '2'"
            				+ " and bp.contractserialno = '"+contractSerialNo +"'";
                    rs2 = Sqlca.getASResultSet(sSql);
                    while(rs2.next()){
                    	// A new map per row keeps list entries distinct; the shared variables are
                    	// overwritten on each row, but their earlier values are already stored in
                    	// the previous maps.
                    	map = new HashMap();
                    	ApplySerialNo = DataConvert.toString(rs2.getString("serialno"));
                    	ProductName = DataConvert.toString(rs2.getString("ProductName"));
                    	LoanTerm = DataConvert.toString(rs2.getString("loanterm"));
                    	String PutOutAmountTemp = rs2.getString("businesssum");
                    	PutOutAmount = df.format(DataConvert.toDouble(PutOutAmountTemp));
                    	PutOutDate = DataConvert.toString(rs2.getString("putoutdate"));
                    	IsRepayed = DataConvert.toString(rs2.getString("IsRepayed"));
                    	map.put("ApplySerialNo", ApplySerialNo);
                        map.put("ProductName", ProductName);
                        map.put("LoanTerm", LoanTerm);
                        map.put("PutOutAmount", PutOutAmount);
                        map.put("PutOutDate", PutOutDate);
                        map.put("IsRepayed", IsRepayed);
                        loanList.add(map);
                    }  
                    // rs2 is closed for each contract, so the next contract's query can reuse the
                    // variable without leaving the previous set open.
                    if(rs2 != null){
                    	rs2.close();
                    }
            	} else {
            		// A contract with one drawdown, or none, uses this filter instead, which drops
            		// loanstatus '80' and ignores dcstatus. Such a drawdown is therefore listed
            		// even when dcstatus is not '2'.
            		sSql = "select bp.serialno,getbusinessname(bp.businesstype) as ProductName,bp.loanterm,bp.businesssum,bp.putoutdate,"
            				+ "case when (lb.loanstatus = '10' or lb.loanstatus = '20' or lb.loanstatus = '30') then 'Y' else 'N' END as IsRepayed "
            				+ " from business_putout bp,loan_balance lb where lb.putoutno = bp.serialno and"
            				+ " lb.loanstatus not in('80')"
            				+ " and bp.putoutstatus = '1'"
            				+ " and bp.contractserialno = '"+contractSerialNo +"'";
                    rs2 = Sqlca.getASResultSet(sSql);
                    while(rs2.next()){
                    	map = new HashMap();
                    	ApplySerialNo = DataConvert.toString(rs2.getString("serialno"));
                    	ProductName = DataConvert.toString(rs2.getString("ProductName"));
                    	LoanTerm = DataConvert.toString(rs2.getString("loanterm"));
                    	String PutOutAmountTemp = rs2.getString("businesssum");
                    	PutOutAmount = df.format(DataConvert.toDouble(PutOutAmountTemp));
                    	PutOutDate = DataConvert.toString(rs2.getString("putoutdate"));
                    	IsRepayed = DataConvert.toString(rs2.getString("IsRepayed"));
                    	map.put("ApplySerialNo", ApplySerialNo);
                        map.put("ProductName", ProductName);
                        map.put("LoanTerm", LoanTerm);
                        map.put("PutOutAmount", PutOutAmount);
                        map.put("PutOutDate", PutOutDate);
                        map.put("IsRepayed", IsRepayed);
                        loanList.add(map);
                    }  
                    if(rs2 != null){
                    	rs2.close();
                    }
				}                            
            }
            if(rs != null){
            	rs.close();
            } 

            // An empty list, whether from no customer, no contracts or no matching drawdowns,
            // gives the not-found reply.
            if (loanList.size() > 0) {
                responseJO.put("RetCode", "SUC000");
                responseJO.put("RetMsg", "成功");
                responseJO.put("LoanList", loanList);
            } else {
            	responseJO.put("RetCode", "F00001");
                responseJO.put("RetMsg", "未查询到记录!");
            }
            Sqlca.disConnect();
        } catch (Exception e) {
            // A failure in mid-loop can leave either set open, so each non-null one is closed
            // before the connection is released and the fixed error reply is set.
            if (rs != null) {
                rs.close();
            }
            if (rs2 != null) {
                rs2.close();
            }
            Sqlca.disConnect();
            responseJO.put("RetCode", "F00001");
            responseJO.put("RetMsg", "系统出现异常,请稍后再查询!");
            e.printStackTrace();
        }

        return responseJO;
    }
   
}
