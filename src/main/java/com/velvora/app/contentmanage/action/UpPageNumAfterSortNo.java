/*
 * Renumbers the pages of one object's document type so pageNum follows the sort order. It reads
 * the TypeNo, ObjectNo and ObjectType attributes, selects the matching ECM_PAGE rows ordered by
 * numeric SortNo, and writes pageNum 1, 2, 3 and so on to each row in that order. It returns
 * "Sesses" if at least one row was updated and "Error" otherwise, which includes the case where no
 * pages match.
 */
package com.velvora.app.contentmanage.action;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpPageNumAfterSortNo extends Bizlet
{
        public Object run(Transaction Sqlca) throws Exception
    {
        //获得页面参数
        
        String sTypeNo = (String)this.getAttribute("TypeNo");
        String sObjectNo = (String)this.getAttribute("ObjectNo");
        String sObjectType = (String)this.getAttribute("ObjectType");
        //设置参数初始值
        if(sTypeNo==null) sTypeNo = "";	
    	if(sObjectNo==null) sObjectNo = "";	
    	if(sObjectType==null) sObjectType = "";	
    	//转义单引号，防止SQL注入
    	sTypeNo = sTypeNo.replace("'", "''");
    	sObjectNo = sObjectNo.replace("'", "''");
    	sObjectType = sObjectType.replace("'", "''");
        String tmpPhase = "";
        int result = 0;
        int tmpPreSort = 1;
        //按排序号查询页面
        ASResultSet rs = Sqlca.getResultSet("Select SerialNo from ECM_PAGE where "
        		+ "ObjectNo='"+sObjectNo+"' and ObjectType='"+sObjectType+"' and TypeNo='"+sTypeNo+"' "
        		+ "order by to_number(SortNo)");
        		
        // Sorting with to_number makes SortNo values 10, 2 and 5 give pages 2, 5 and 10 the
        // pageNum values 1, 2 and 3; sorting as text would put "10" first.
        while(rs.next()){
        	String tmpSerialNo = rs.getString("SerialNo");
            result += Sqlca.executeSQL("update Ecm_Page set pageNum = '"+tmpPreSort+"' where SerialNo = '"+tmpSerialNo+"'");
            tmpPreSort ++;
        }
        
        if(result > 0){
        	tmpPhase = "Sesses";
        }else{
        	tmpPhase = "Error";
        }
        
        return tmpPhase;
    }
}
