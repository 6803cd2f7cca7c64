/*
 * Launches approval for one putout record. Unless ImageSendStatus is "1", it first sends the
 * images and sets image_send_status to '1' when the send reports success. It then always sends the
 * application. When the response code is "cmd0000", it sets approve_Status to '1', stamps
 * IMAGE_SEND_TIME, and returns "S@" followed by the message; any other code returns "F@" followed
 * by the message.
 */
package com.velvora.app.client.sendclient;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.client.uti.InterFaceClientUtil;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.Map;

/**
 * 发起审批：图像未上传时先发送图像，再发送申请信息
 */
public class LaunchApprove extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String strBarCodeNo = DataConvert.toString((String) (getAttribute("BarCodeNo")));
		String ObjectNo = DataConvert.toString((String) (this.getAttribute("ObjectNo")));
		String ImageSendStatus = DataConvert.toString((String) (this.getAttribute("ImageSendStatus")));
		// Read once up front so the stamp uses the business date from this connection.
		String businessDate = SystemConfig.getBusinessDate(Sqlca.conn);
		//如果图像未上传，先发送图片		
		if(!("1".equals(ImageSendStatus))){
			String sendResult = new InterFaceClientUtil(Sqlca).sendImageInfo(Sqlca,ObjectNo);
			// Only the exact result "Secces" marks the images as sent. Any other result leaves the
			// flag unchanged, so the next run sends the images again.
			if("Secces".equals(sendResult)){
				String updateSql ="update Business_PutOut set image_send_status = '1' where serialno = '"+ObjectNo.replace("'", "''")+"'";
				Sqlca.executeSQL(updateSql);
			}
			System.out.println("返回信息："+sendResult);
		}
		// 发起申请
		Map<String ,Object> obj =  new InterFaceClientUtil(Sqlca).sendApplyInfo(Sqlca,ObjectNo);
		String rspCode = DataConvert.toString(String.valueOf(obj.get("RspCode")));
		String rspMsg = DataConvert.toString(String.valueOf(obj.get("RspMsg")));	
		if ("cmd0000".equals(rspCode)) {						
			// The stamp joins the business date and StringFunction.getNow() with one space. Single
			// quotes in ObjectNo are doubled before it is placed in the SQL literal.
			String sql = "update  business_putout set "
					+ "approve_Status = '1',IMAGE_SEND_TIME = '"+businessDate+" "+StringFunction.getNow()
					+"' where SerialNo = '"+ObjectNo.replace("'", "''")+"'";
			Sqlca.executeSQL(sql);
			return "S@" + rspMsg;
		}else{			
			return "F@" + rspMsg;			
		}

	}

}
