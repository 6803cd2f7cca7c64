/*
 * Manages an organisation's quota of green-channel slots for loan applications. With Flag "insert"
 * it reads the organisation's active ORG_GREEN_LOG window and capacity. It counts that
 * organisation's applications already flagged green with a set date inside the window. When a slot
 * is free and the application is not yet green, it flags the application with today's business
 * date. With Flag "update" it clears the flag and date; any other flag or any exception yields
 * "设置失败".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SetGreen extends Bizlet
{
	/**
	 * Returns the result set still open; every caller closes it through getStatement().close(),
	 * which also closes the result set.
	 */
	private static ResultSet query(Transaction Sqlca, String sql, String... params) throws Exception
	{
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		for(int i=0;i<params.length;i++)
		{
			ps.setString(i+1, params[i]);
		}
		return ps.executeQuery();
	}

	private static String queryString(Transaction Sqlca, String sql, String... params) throws Exception
	{
		ResultSet rs = query(Sqlca, sql, params);
		try
		{
			return rs.next() ? rs.getString(1) : null;
		}
		finally
		{
			rs.getStatement().close();
		}
	}

	private static int executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception
	{
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try
		{
			for(int i=0;i<params.length;i++)
			{
				ps.setString(i+1, params[i]);
			}
			return ps.executeUpdate();
		}
		finally
		{
			ps.close();
		}
	}
	@Override
	public Object run(Transaction Sqlca) 
	{
		try
		{
			//变量赋值
			String Flag = (String) this.getAttribute("Flag");						 //状态
			String OrgID = (String) this.getAttribute("OrgID");                      //设置人机构ID
			String sTodayDate = SystemConfig.getBusinessDate(Sqlca.conn);            //业务日期
			String SerialNo = (String) this.getAttribute("SerialNo");                //申请流水号
			
			//更新条件
			if(OrgID == null) OrgID = "";
			if(sTodayDate == null) sTodayDate = "";
			if(SerialNo == null) SerialNo = "";
			if(Flag == null) Flag = "";
			//从机构日志获取剩余绿色通道数
            ResultSet rs = null;
			//判断插入绿色通道还是更新绿色通道
	        if("insert".equals(Flag))
	        {
	        	//定义变量:默认绿色通道数量、品种数量
	        	int iGreenContent = 0;//最大容量
	        	int iBusinessType = 0;//已用

	        	//从贷款申请信息表中维护相应客户的绿色通道信息
	        	String sGreenFlag = queryString(Sqlca, "select GreenFlag from Business_Apply where SerialNo = ?", SerialNo);
	        	// An application that is already green takes no new slot; the else branch only
	        	// reports the remaining count.
	        	if(!"1".equals(sGreenFlag))
	        	{

		        	String sGreenContent="0";
		        	String sUsedGreenNo="0";
		        	String beginDate="";
		        	String endDate="";
		        	
		            loop:
			        {	        	
			
			        
			            //获取机构当前有效的绿色通道配置		             
			             rs = query(Sqlca, " select BeginDate,EndDate,GreenContent from ORG_GREEN_LOG  where OrgID=? and BeginDate <= ? and EndDate >= ? and IsUse='1'", OrgID, sTodayDate, sTodayDate);
			             if(rs.next())
			             {
			            	 sGreenContent = rs.getString("GreenContent");
			            	 beginDate = rs.getString("BeginDate");
				             endDate = rs.getString("EndDate");
				             
			             }
			        	 rs.getStatement().close();
			        	   
				        if(sGreenContent == null) sGreenContent= "0";
				        if(beginDate == null) beginDate = "";
				        if(endDate == null) endDate = "";
				                
			        	//得到已使用绿色通道信息
				        rs = query(Sqlca, " select count(GreenFlag) as GreenFlag from Business_Apply where OperateOrgID=? and GreenFlag='1' and GreenSetDate between ? and ?", OrgID, beginDate, endDate);
				        if (rs.next()) 
				        {
				        	sUsedGreenNo = rs.getString("GreenFlag");	        	
				        }
				        rs.getStatement().close();
				        
				        if(sUsedGreenNo == null) sUsedGreenNo="0";
			            
						// Non-numeric capacity or count text throws here and ends in the generic
						// failure message.
						iGreenContent = Integer.parseInt(sGreenContent);
						iBusinessType = Integer.parseInt(sUsedGreenNo);
		                if(iGreenContent == 0)
		                {
		                	return "该机构未设置绿色通道数";
		                }
			                    
		                //投放前绿色通道被用完
		                if(iGreenContent <= iBusinessType)
		                {
		                    return "通道数已满,最大容量:【"+iGreenContent+"】"+"  已用:【"+iBusinessType+"】";
		                }

		    			//绿色通道占用了1
		                executeUpdate(Sqlca, "update Business_Apply set GreenFlag='1',GreenSetDate=? where SerialNo=?", sTodayDate, SerialNo);
		    	        //投放后绿色通道剩余数
			            return "设置成功,剩余数:" + Integer.toString((iGreenContent-iBusinessType-1));
		            }
		        }
	        	else
	        	{
	        		int iBusinessType2 = 0;//已用
	        		String sGreenContent="0";
		        	String sUsedGreenNo="0";
		        	String beginDate="";
		        	String endDate="";
	        		loop:
			        {	        	
			
			        
			            //获取机构当前有效的绿色通道配置		             
			             rs = query(Sqlca, " select BeginDate,EndDate,GreenContent from ORG_GREEN_LOG  where OrgID=? and BeginDate <= ? and EndDate >= ? and IsUse='1'", OrgID, sTodayDate, sTodayDate);
			             if(rs.next())
			             {
			            	 sGreenContent = rs.getString("GreenContent");
			            	 beginDate = rs.getString("BeginDate");
				             endDate = rs.getString("EndDate");
				             
			             }
			        	 rs.getStatement().close();
			        	   
				        if(sGreenContent == null) sGreenContent= "0";
				        if(beginDate == null) beginDate = "";
				        if(endDate == null) endDate = "";
				                
			        	//得到已使用绿色通道信息
				        rs = query(Sqlca, " select count(GreenFlag) as GreenFlag from Business_Apply where OperateOrgID=? and GreenFlag='1' and GreenSetDate between ? and ?", OrgID, beginDate, endDate);
				        if (rs.next()) 
				        {
				        	sUsedGreenNo = rs.getString("GreenFlag");	        	
				        }
				        rs.getStatement().close();
				        
				        if(sUsedGreenNo == null) sUsedGreenNo="0";
			            
						iGreenContent = Integer.parseInt(sGreenContent);
						iBusinessType2 = Integer.parseInt(sUsedGreenNo);
			           
		            }
	        		// Nothing is written here; when the application's own set date lies in the
	        		// window it is among those counted, so capacity 5 with 3 used reports 2.
	        		return "设置成功,剩余数:" + Integer.toString((iGreenContent-iBusinessType2));
	        		
	        	}
	        }
	        else if("update".equals(Flag))
	        {
	        	//释放绿色通道
	    		executeUpdate(Sqlca, "update Business_Apply set GreenFlag='0',GreenSetDate='' where SerialNo=?", SerialNo);
	    		
				return "success";
	        }
	        else
	        {
	        	return "设置失败";
	        }
		}
		catch(Exception ex)
		{
			return "设置失败";
		}

	}
}
