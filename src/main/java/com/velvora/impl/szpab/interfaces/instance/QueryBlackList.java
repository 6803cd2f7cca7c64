/*
 * Answers a JSON blacklist query by checking four subjects (employer name, sales manager, channel
 * and certificate number) against customer_xiaoxiao rows, and returns a refuse flag and a
 * suspected flag for each as "1" or "0". The four flag checks run one after another, and each runs
 * only when its own input is non-empty. All flags start at "0", so a skipped check or one with no
 * matching rows reports "0". Two private helpers run the single-parameter queries on the caller's
 * connection. Any exception becomes an F99999 response instead of propagating.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能描述: 查询黑名单指标
 */
public class QueryBlackList implements IJSONExecuteUnit {

	public JSONObject execute(JSONObject jsonIn, JSONTransaction tx, Transaction as)throws Exception{
		// One map serves both outcomes, but all flag entries are added only at the end, so a
		// failure response holds just RetCode and RetMsg.
		Map<String,Object> result = new HashMap<String,Object>();
		try{
			String HRBMReason = null;
			// In org.json, getString throws when a key is missing, so all four keys are required;
			// a missing one lands in the catch and yields F99999.
			String corpName = DataConvert.toString(jsonIn.getString("WorkCorp"));					//评价对象所在的单位名称
			String custManangerId = DataConvert.toString(jsonIn.getString("OperateUserID"));		//评价对象所在的销售人员ID
			String channelNo = DataConvert.toString(jsonIn.getString("Channel"));					//渠道编号
			String certID = DataConvert.toString(jsonIn.getString("CertID"));						//证件号码
			
			// A flag turns "1" when any matching row carries its code, and further matches leave
			// it at "1".
			String comRefuseFlag = "0";
			String comSuspectedFlag = "0";
			String cusMgrRefuseFlag = "0";
			String cusMgrSuspectedFlag = "0";
			String channelRefuseFlag = "0";
			String channelSuspectedFlag = "0";
			String appRefuseFlag = "0";
			String appSuspectedFlag = "0";
			
			/** 根据外部单位名称*/
			if(!"".equals(corpName)){
				// The employer check reads FraudType codes "1" (refuse) and "2" (suspected), while
				// the manager and channel checks read AttributeVal codes "010" and "020"; for
				// example, rows ["1","2"] set both employer flags.
				String[] modelNoArray = queryStringArray(as, "select FraudType from customer_xiaoxiao  cx where cx.workcorpname = ? and cx.status1 = '1' and CustomerType = '4'", corpName);
				if(modelNoArray.length > 0){
					for(int i=0;i<modelNoArray.length;i++){
						String modelNo = modelNoArray[i];
						// Null or empty codes are skipped, and codes other than the two recognised
						// ones are ignored.
						if(modelNo!=null && !"".equals(modelNo)){
							if("1".equals(modelNo)){
								comRefuseFlag = "1";
							}
							if("2".equals(modelNo)){
								comSuspectedFlag = "1";
							}
						}
					}
				}
			}
			
			/** 根据客户经理UUID 查询销售组织流水号*/
			String saleSerialNo = queryString(as, "select SERIALNO from sale_manager where UUID = ? and WORKTYPE = '01'", custManangerId);
			/** 根据客户经理UUID*/
			if(!"".equals(custManangerId)){
				// Manager rows are matched by the sale serial number found in sale_manager, not by
				// the UUID itself; if no sale_manager row exists, null is bound, an SQL equality
				// against null matches nothing, and both manager flags stay "0".
				String[] modelNoArray = queryStringArray(as, "select AttributeVal from customer_xiaoxiao  cx where cx.saleserialno = ? and cx.status1 = '1' and CustomerType = '5'", saleSerialNo);
				if(modelNoArray.length > 0){
					for(int i=0;i<modelNoArray.length;i++){
						String modelNo = modelNoArray[i];
						if(modelNo!=null && !"".equals(modelNo)){
							if("010".equals(modelNo)){
								cusMgrRefuseFlag = "1";
							}
							if("020".equals(modelNo)){
								cusMgrSuspectedFlag = "1";
							}
						}
					}
				}
			}
			
			/** 根据渠道编号 */
			if(!"".equals(channelNo)){
				// Channel rows use CustomerType '6' and the same "010"/"020" codes as the manager
				// check.
				String[] modelNoArray = queryStringArray(as, "select AttributeVal from customer_xiaoxiao  cx where cx.channelcode = ? and cx.status1 = '1' and CustomerType = '6'", channelNo);
				if(modelNoArray.length > 0){
					for(int i=0;i<modelNoArray.length;i++){
						String modelNo = modelNoArray[i];
						if(modelNo!=null && !"".equals(modelNo)){
							if("010".equals(modelNo)){
								channelRefuseFlag = "1";
							}
							if("020".equals(modelNo)){
								channelSuspectedFlag = "1";
							}
						}
					}
				}
			}
			
			
			/** 根据证件号码 */
			if(!"".equals(certID)){
				// The CASE expressions already map DenyNature '1' and '2' to "1"/"0" flags; unlike
				// the other checks, this query has no status1 or CustomerType filter.
				PreparedStatement ps = as.conn.prepareStatement("select  (case when cx.DenyNature= '1' then '1' else '0' end) as AppRefuseFlag,(case when cx.DenyNature= '2' then '1' else '0' end) as AppSuspectedFlag from customer_xiaoxiao cx where cx.certid = ?");
				try{
					ps.setString(1, certID);
					ResultSet rs = ps.executeQuery();
					// Only the first returned row is read, so when several rows share a
					// certificate number, the row order decides the flags.
					if(rs.next()){
						if(rs.getString("AppRefuseFlag")!=null && !"".equals(rs.getString("AppRefuseFlag"))){
							appRefuseFlag = rs.getString("AppRefuseFlag");	
						}
						if(rs.getString("AppSuspectedFlag")!=null && !"".equals(rs.getString("AppSuspectedFlag"))){
							appSuspectedFlag = rs.getString("AppSuspectedFlag");
						}
					}
					rs.close();
				}finally{
					ps.close();
				}
			}
			
			
			// SUC001 with an empty message marks success, and the certificate number is echoed
			// back.
			result.put("RetCode", "SUC001");
			result.put("RetMsg", "");
			result.put("ComRefuseFlag", comRefuseFlag);
			result.put("ComSuspectedFlag",comSuspectedFlag);
			result.put("CusMgrRefuseFlag", cusMgrRefuseFlag);
			result.put("CusMgrSuspectedFlag", cusMgrSuspectedFlag);
			result.put("ChannelRefuseFlag",channelRefuseFlag);
			result.put("ChannelSuspectedFlag",channelSuspectedFlag);
			result.put("AppRefuseFlag",appRefuseFlag);
			result.put("AppSuspectedFlag",appSuspectedFlag);
			result.put("CertID", certID);
			return new JSONObject(result);
		}catch(Exception e){
			e.printStackTrace();
			result.put("RetCode", "F99999");
			result.put("RetMsg", "系统异常:"+e.getMessage()+"，请稍后尝试！");
			return new JSONObject(result);
		}
	}

	/** 执行单参数查询，返回结果首列的所有值 */
	private String[] queryStringArray(Transaction as, String sql, String param)throws Exception{
		// Column 1 of every row is collected, so an empty result gives a zero-length array, and
		// the callers' loops then do nothing.
		List<String> values = new ArrayList<String>();
		PreparedStatement ps = as.conn.prepareStatement(sql);
		try{
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			while(rs.next()){
				values.add(rs.getString(1));
			}
			rs.close();
		}finally{
			ps.close();
		}
		return values.toArray(new String[values.size()]);
	}

	/** 执行单参数查询，返回首行首列的值，无结果时为null */
	private String queryString(Transaction as, String sql, String param)throws Exception{
		// The value stays null when the query returns no row; only the first row is read
		// otherwise.
		String value = null;
		PreparedStatement ps = as.conn.prepareStatement(sql);
		try{
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				value = rs.getString(1);
			}
			rs.close();
		}finally{
			ps.close();
		}
		return value;
	}
}
