/*
 * Produces the Chinese capital-text amount of a contract's pledges of one GuarantyType, choosing
 * the figure by the area code of a linked guaranty. run reads the contract's BusinessType and that
 * GuarantyArea through queryString and trims the area to four characters. It then takes either a
 * column total from getValues or the contract's BusinessSum. getValues sums one Guaranty_info
 * column over the linked guaranties, rounds it to three decimals, and converts it to Chinese text
 * when Flag is "Big" or to digits otherwise. Areas that match no branch return an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;

public class GetGuarantyContraceInfo  extends Bizlet
{
    /**
	 * 根据业务流水号，业务品种，押品类型，业务发生地区，返回押品金额的大写
	 */
    @Override
    public Object run(Transaction Sqlca) throws Exception
    {    
        String sSerialNo = (String)this.getAttribute("SerialNo");//业务流水号 
        String sGuarantyType = (String)this.getAttribute("GuarantyType");//押品类型 
        
        if(sSerialNo == null) sSerialNo = "";		
        if(sGuarantyType== null) sGuarantyType = "";

        
        ASResultSet rs = null;
        String sColumNAame = "";
        String sRuturn = "";
        //根据业务流水号查询业务品种
        String sBusinessType = queryString(Sqlca, "select BusinessType from Business_Contract where SerialNo = ?", sSerialNo);        
        // A contract with no row comes back null and is blanked here, so in the 310 branch it
        // takes the EvalNetValue column.
        if(sBusinessType == null) sBusinessType = "";
        
        //查询出业务发生地区
       String sGuarantyArea =queryString(Sqlca, "select GuarantyArea" +
                                            " from Guaranty_info  GI" +
                                            " where exists (select 1 from guaranty_relative GR "+
                                            " where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = ? and GR.GuarantyID=GI.Guarantyid )"+
                                            " and GuarantyType = ? and  rownum = 1", sSerialNo, sGuarantyType);
       
       // Only one guaranty's area is read (rownum = 1); when none exists, every branch below stays
       // unmatched and the result is empty.
       if(sGuarantyArea == null) sGuarantyArea = "";
       if( !"".equals(sGuarantyArea) ) sGuarantyArea = sGuarantyArea.substring(0,4);
       
       String sTempGuarantyArea = "";
       // The three-character prefix lets one test cover every four-character area beginning with
       // 310, for example 3101 and 3109.
       if( !"".equals(sGuarantyArea) ) sTempGuarantyArea = sGuarantyArea.substring(0,3);
        //业务发生地区前三位为310
        if("310".equals(sTempGuarantyArea))
        {
         //判断是否为银团贷款            
         if(!("1110020".equals(sBusinessType) || "1110030".equals(sBusinessType)||"1110060".equals(sBusinessType)))
         {
             //非银团贷款取评估价值金额总和
             sColumNAame = "EvalNetValue";
         }
         else
         {
             //银团贷款取处置金额
             sColumNAame = "DealPrice";
         }
         //将查询结果传入函数进行大小写转化
         sRuturn = getValues(Sqlca,rs,sColumNAame,sSerialNo,sGuarantyType,"Big");
        }
        //业务发生地区为4403时取合同金额
        if("4403".equals(sGuarantyArea))
        {
           // Here the contract's BusinessSum is read directly instead of summing guaranty values;
           // getDouble gives 0 for a NULL column, and a missing contract keeps 0.
           double sBusinessSum = 0;
           PreparedStatement pstmt = Sqlca.getConnection().prepareStatement("select BusinessSum from Business_Contract where SerialNo = ?");
           pstmt.setString(1, sSerialNo);
           ResultSet rsSum = pstmt.executeQuery();
           if(rsSum.next()) sBusinessSum = rsSum.getDouble(1);
           rsSum.close();
           pstmt.close();
           sRuturn = StringFunction.numberToChinese(sBusinessSum);
        }
        //业务发生地区为3505、3501时取确认价值
        if("3505".equals(sGuarantyArea) || "3501".equals(sGuarantyArea))
        {            
          //将查询结果传入函数进行大小写转化
          sRuturn = getValues(Sqlca,rs,"ConfirmValue",sSerialNo,sGuarantyType,"Big");
        }
        if("3502".equals(sGuarantyArea) || "3301".equals(sGuarantyArea) || "4401".equals(sGuarantyArea))//业务发生地区为3502、3301、4401时取评估价值
        {
            //将查询结果传入函数进行大小写转化
          sRuturn = getValues(Sqlca,rs,"EvalNetValue",sSerialNo,sGuarantyType,"Big");
        }
        
        // The area tests cannot overlap: no later code begins with 310 and each one compares the
        // same four characters, so at most one branch sets the result.
        return sRuturn;
    }

    /**
     * Binds each parameter as a string in order and returns the first column of the first row, or
     * null when no row exists; the statement is closed in finally even if the query throws.
     */
    private static String queryString(Transaction Sqlca, String sSql, String... params) throws Exception
    {
        PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
        try
        {
            for (int i = 0; i < params.length; i++) pstmt.setString(i + 1, params[i]);
            ResultSet rsQuery = pstmt.executeQuery();
            String sValue = rsQuery.next() ? rsQuery.getString(1) : null;
            rsQuery.close();
            return sValue;
        }
        finally
        {
            pstmt.close();
        }
    }

    /**
     * Sums the named column over all guaranties of the given type linked to SerialNo as
     * CBContractApply; a null name is rejected before any SQL is built.
     */
    public String getValues(Transaction Sqlca, ASResultSet rs,String ColumNAame,String SerialNo,String GuarantyType,String Flag)throws Exception
    {
        if(ColumNAame == null)throw new Exception("字段为空");
        
        String sSql = "";
        
        //存储临时数据
        double sTempValues = 0;
        //押品金额合计
        double sReturnValues = 0;
        //查询出指定字段的金额
        sSql = "select "+ColumNAame+""+
               " from Guaranty_info  GI"+
               " where exists (select 1 from guaranty_relative GR "+
               " where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = ? and GR.GuarantyID=GI.Guarantyid )"+ 
               " and GuarantyType = ?";        
        try
        {
            PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
            pstmt.setString(1, SerialNo);
            pstmt.setString(2, GuarantyType);
            ResultSet rsValues = pstmt.executeQuery();
            while(rsValues.next())
            {
                // getDouble returns 0 for a NULL column, so empty values add nothing to the total.
                sTempValues = rsValues.getDouble(ColumNAame);
                sReturnValues +=sTempValues;                
            }
            rsValues.close();
            pstmt.close();
        }
        catch (Exception e) {
            // Any failure while preparing, running or reading the query is replaced by an
            // exception that names the column.
            throw new Exception("\n查询字段错误,名称:"+ColumNAame);
        }
        // The total is formatted with exactly three decimals and its grouping commas are removed;
        // under a locale with comma grouping and dot decimals, 1234.5678 becomes "1,234.568" and
        // then "1234.568".
        NumberFormat nf = NumberFormat.getInstance();                        
        //设定保留最大的小数点
        nf.setMaximumFractionDigits(3);
        //设定小数点的最小位为3
        nf.setMinimumFractionDigits(3);
        //将金额数字该为要求格式
        String sTempReturnValues = nf.format(sReturnValues).replaceAll(",","");        
        //大小写转化
        if("Big".equals(Flag))
        {
            return  StringFunction.numberToChinese(Double.parseDouble(sTempReturnValues)); 
        }
        else
        {
            // Whole totals lose their decimals and others keep them, so 1500.000 returns "1500"
            // and 1500.25 returns "1500.25".
            sReturnValues = Double.parseDouble(sTempReturnValues);
            int TempValues = (int)sReturnValues;
            if(sReturnValues == TempValues)
                    return String.valueOf(TempValues);
            else
                    return String.valueOf(sReturnValues);
        }
        
        
    }



}
