/*
 * Collects the owner names of one guaranty from GUARANTY_OWNER and joins the non-empty ones with
 * "/". The query runs whatever the Flag is. The names are returned only for Flag "OwnerNames" when
 * at least one was found; every other case returns a run of spaces.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获取抵押物相关信息
 *
 */
public class SelectGuarantyOwnerInfo extends Bizlet {

    
    public Object run(Transaction Sqlca) throws Exception {
        //获取组件参数
        String sGuarantyID = DataConvert.toString((String)this.getAttribute("GuarantyID"));//获取抵押物编号
        String sFlag = DataConvert.toString((String)this.getAttribute("Flag"));//返回类型,如OwnerNames

        //权人
        String sTempOwnerName="";
        String sReturnOwnerName="";
            //抵押权人
            ASResultSet rs = null;
            String sSql=" select OwnerName from GUARANTY_OWNER where GuarantyID='"+String.valueOf(sGuarantyID).replace("'","''")+"'";
            rs = Sqlca.getASResultSet(sSql);
            while(rs.next()){
                sTempOwnerName=rs.getString("OwnerName");
                if (sTempOwnerName == null) sTempOwnerName = "";//将空值转化为空字符串
                // Names are appended with a trailing "/", e.g. "A/B/", and FileList.removeOvers is
                // applied only when something was collected.
                if(!"".equals(sTempOwnerName)) sReturnOwnerName=sReturnOwnerName+sTempOwnerName+"/";
                
            }   
            rs.getStatement().close();
            if(!"".equals(sReturnOwnerName)) sReturnOwnerName=FileList.removeOvers(sReturnOwnerName,"/");
            
            // An unknown Flag, or "OwnerNames" with no non-empty owner, falls through to the
            // spaces below rather than an empty string.
            if("OwnerNames".equals(sFlag)){
                if(sReturnOwnerName.length() > 0){
                    return sReturnOwnerName;
                }
            }   
       
        return "                  ";
    }   

}
