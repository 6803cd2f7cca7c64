/*
 * Rebuilds the '@'-separated list of image ids for one putout in one supplement batch. Earlier ids
 * are kept while their ecm_page row of type 2013 still exists, and ids of that type for the apply
 * serial changed in the last 300 seconds are added. The list and its flag, '1' if non-empty or
 * else '0', are written only when the list differs from the stored one. It returns "success", or
 * "failed" on any exception.
 */
package com.seldetia.linkBank.service;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 
 * 功能：上传补传生成批次的影像信息
 * 
 * 业务场景：影像补传
 * */
public class UploadSupplementTask extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSupplementBatchNo = DataConvert.toString((String)this.getAttribute("SupplementBatchNo"));
		String sPutOutNo = DataConvert.toString((String)this.getAttribute("PutOutNo"));
		String sApplySerialNo = DataConvert.toString((String)this.getAttribute("ApplySerialNo"));
		String sImageSerialnos="";
		String sImageStatus="0";
		String[] sImageSerialnoArray = null;
		String sMessage = "failed";
		try {
			//获取某个补传批次下某个借据已传过的影像id
			String sImageSerialnos_old = DataConvert.toString(Sqlca
					.getString("select image_serialnos from dlnk_supplement_loans where SUPPLEMENT_BATCH_NO='"+escapeSql(sSupplementBatchNo)+"' and PUTOUT_NO='"+escapeSql(sPutOutNo)+"'"));
			//获取之前的影像id
			if(sImageSerialnos_old!=null&&!"".equals(sImageSerialnos_old)){
				// Example: stored "P1@P2@" splits into P1 and P2, since split drops the trailing
				// empty piece; if P2's page is gone the list becomes "P1@".
				sImageSerialnoArray=sImageSerialnos_old.split("@");
				for(int i=0;i<sImageSerialnoArray.length;i++){
					String sImageSerialNo =DataConvert.toString(Sqlca.getString("select serialno from ecm_page where typeno='2013' and serialno='"+escapeSql(sImageSerialnoArray[i])+"'"));
					if(sImageSerialNo!=null&&!"".equals(sImageSerialNo)){
						sImageSerialnos=sImageSerialnos+sImageSerialNo+"@";
					}
				}
			}
			//筛选近期的影像id
			ASResultSet rs=Sqlca.getASResultSet("select serialno from ecm_page where typeno='2013' and objectno='"+escapeSql(sApplySerialNo)+"' and (sysdate - to_date(modifytime, 'yyyy/mm/dd hh24:mi:ss')) * 24 * 60 * 60 <= 300");
			while(rs.next()){
				String sImageSerialNo =DataConvert.toString(rs.getString("serialno"));
				// The check is a substring test on the accumulated string, so an id whose text
				// already appears there is not added again.
				if(!sImageSerialnos.contains(sImageSerialNo)){
					sImageSerialnos=sImageSerialnos+sImageSerialNo+"@";
				}
			}
			//关闭游标
			if(rs != null){
				rs.close();
			}
			//修改状态
			if(!"".equals(sImageSerialnos)){
				sImageStatus="1";
			}
			//修改影像补传表
			if(!sImageSerialnos_old.equals(sImageSerialnos)){
				String sSql = "update dlnk_supplement_loans set IMAGE_ADD_FLAG='"+sImageStatus+"',IMAGE_SERIALNOS='"+escapeSql(sImageSerialnos)+"' where SUPPLEMENT_BATCH_NO='"+escapeSql(sSupplementBatchNo)+"' and PUTOUT_NO='"+escapeSql(sPutOutNo)+"'";
				Sqlca.executeSQL(sSql);
			}
			sMessage="success";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sMessage;
	}

	/** 转义SQL字符串中的单引号 */
	private static String escapeSql(String sValue) {
		// Quotes are doubled to keep the value inside its SQL literal; null passes through.
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
