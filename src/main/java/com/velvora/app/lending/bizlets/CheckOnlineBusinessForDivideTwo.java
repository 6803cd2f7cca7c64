/*
 * Blocks filing when the customer identified by CertID already has more than one other business in
 * progress. Serial numbers are gathered from three queries into one set: open pre-filing records,
 * unfinished CBCreditApply flow tasks, and putouts whose status is not 1 or 2. Each query excludes
 * the current SerialNo, so the application being filed never counts against itself. The result is
 * "true@true" when at most one distinct serial is found, and otherwise "false@" followed by the
 * refusal message.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashSet;
import java.util.Set;

/*
 校验在途业务(同一客户不能有超过两笔在途，建档时校验在途业务)
*/
public class CheckOnlineBusinessForDivideTwo extends Bizlet
{
	public Object run(Transaction tx) throws Exception 
	{
		// A raw HashSet, so an application found by more than one query counts only once.
		Set serialNos = new HashSet();
        Object[] pairs = null; 
        String returnValue = "";
        // This default is overwritten on both branches at the end.
        returnValue = "false@false";
        
        String certid = DataConvert.toString((String)getAttribute("CertID")); // 身份证;
        String businessSerialno = DataConvert.toString((String)getAttribute("SerialNo")); // 业务流水号;	
        
        String logMsg = "身份证为"+ certid+",包含在途业务,申请编号为：";       
        StringBuilder sbSql = new StringBuilder(""); 
        
        //1.查询建档信息
        sbSql.append(" select serialno as SerialNo from aheadwill_info ");
		sbSql.append(" where CertID = '"+escapeSql(certid)+"' ");
		sbSql.append(" and  flag not in ('06','07','09','10','11','12','13','14','15') ");
		sbSql.append(" and serialno <>'"+escapeSql(businessSerialno)+"' ");
        ASResultSet rs = tx.getASResultSet(sbSql.toString());
        while (rs.next()) 
        {
        	String serialno = DataConvert.toString(rs.getString("SerialNo"));
            // Empty serial numbers are skipped so they never add an entry to the set.
            if(!"".equals(serialno))
            {
            	 serialNos.add(serialno);
            	 System.out.println(logMsg+serialno);
            }
        }
        rs.close();
        // The builder is emptied so the next query starts from a blank string.
        sbSql.delete(0,sbSql.length());
        
        //2.查询风控流程
       	sbSql.append(" select ba.serialno as SerialNo from Flow_task FT,Ind_Info II,Business_Apply ba ");
		sbSql.append(" where II.CertID = '"+escapeSql(certid)+"' ");
		sbSql.append(" and II.customerid=ba.customerid ");
		sbSql.append(" and  ba.serialno=FT.objectno ");
		// Only CBCreditApply tasks count here, and unlike the other flow query no flow number is
		// filtered.
		sbSql.append(" and ft.objecttype = 'CBCreditApply' ");
		sbSql.append(" and FT.endtime is null ");
		sbSql.append(" and  FT.phaseno  not  in ('1000','2000') ");
		sbSql.append(" and ba.serialno <>'"+escapeSql(businessSerialno)+"' ");
		rs = tx.getASResultSet(sbSql.toString());
        while (rs.next()) 
        {
        	
        	String serialno = DataConvert.toString(rs.getString("SerialNo"));
            if(!"".equals(serialno))
            {
            	 serialNos.add(serialno);
            	 System.out.println(logMsg+serialno);
            }
        }
        rs.close();
        sbSql.delete(0,sbSql.length());
        
        //3.查询审批，未放款的情况
		sbSql.append(" select bp.APPLYSERIALNO as SerialNo from  business_putout bp,ind_info II ");
		sbSql.append(" where II.CertID = '"+escapeSql(certid)+"' ");
		sbSql.append(" and bp.putoutstatus  not  in ('1','2') ");
		sbSql.append(" and II.customerid=bp.customerid ");
		sbSql.append(" and bp.applyserialno <>'"+escapeSql(businessSerialno)+"' ");
		rs = tx.getASResultSet(sbSql.toString());
        while (rs.next()) 
        {
        	
        	String serialno = DataConvert.toString(rs.getString("SerialNo"));
            if(!"".equals(serialno))
            {
            	 serialNos.add(serialno);
            	 System.out.println(logMsg+serialno);
            }
        }
        rs.close();
        // Example: distinct serials A and B give size 2, so filing is refused. A found by queries
        // one and three gives size 1, so filing passes.
        if(serialNos.size()<=1)
        {
           returnValue = "true@true";
           System.out.println(certid+"在途校验通过！");
        }else
        {
           returnValue = "false@"+"此客户已有两笔在途，无法建档";
           System.out.println(certid+"在途校验不通过！");
        }
       
        return returnValue;
	}

	//单引号转义，以便把值拼入SQL字符串常量
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}
	
}
