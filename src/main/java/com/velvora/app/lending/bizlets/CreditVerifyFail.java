/*
 * Rejects an application at image verification. It collects the application's image pages with
 * status '0', builds a numbered list of reasons, sets apply_loan_info.loanstatus to '10' and logs
 * the status change. It then posts the reasons to an imageReUpload endpoint and records the
 * outcome of the call as a notice message. All writes run on the given Transaction and are
 * committed at the end of run. An empty SerialNo writes nothing and returns the 'F@' error text;
 * otherwise the result is an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.dspc.entity.NoticeMessages;
import com.seldetia.dspc.service.LoanStatusChangeService;
import com.seldetia.dspc.service.NoticeMessageService;
import com.seldetia.dspc.util.DispRestApiClient;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class CreditVerifyFail extends Bizlet {
	
	public Object run(Transaction Sqlca) throws Exception {
		String result = "";
		
		String serialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		if(!"".equals(serialNo)){
		
			String userid ="";
			String returnreason = "";
			String approvestatus = "";
			String imagetype = "";
			String customername = "" ;
			String certid = "" ;
	        JSONArray imageArray = new JSONArray();
	        JSONObject imageObject = new JSONObject();
			
			// Only pages with status '0' are listed; getitemname on the 'ImageType' code supplies
			// each page's display name.
			String sql = "select ii.subtypeno imagetype,al.userid,ii.remark,ci.customername,ci.certid,ii.returnreason,getitemname('ImageType',ii.subtypeno) ImageName "
						+" from ecm_page ii,apply_loan_info al,customer_info ci"
						+" where al.customerid = ci.customerid and ii.objectno = al.serialno  and al.SERIALNO = ? and ii.status = '0' ";
			
			stmt = Sqlca.conn.prepareStatement(sql);
			stmt.setString(1, serialNo);
			rs = stmt.executeQuery();
			
			// count numbers the reasons shown to the user, starting at 1.
			int count = 1;
			while(rs.next()){
				imagetype = DataConvert.toString(rs.getString("imagetype"));
				userid = DataConvert.toString(rs.getString("userid"));
				String remark = DataConvert.toString(rs.getString("remark"));
				customername = DataConvert.toString(rs.getString("customername"));
				certid = DataConvert.toString(rs.getString("certid"));
				String reason = DataConvert.toString(rs.getString("returnreason"));
				String ImageName = DataConvert.toString(rs.getString("ImageName"));
				
				String itemnoStr = "";
				
				if(reason != null && !"".equals(reason)){
					
					// The return reason holds '@'-separated item numbers, and one placeholder is
					// built per item. For example, 'a@b@c' gives '?,?,?', bound from index 2
					// because index 1 is the image type.
					String[] itemnos = reason.split("@");
					String itemnostr = "";
					for(int i=0;i<itemnos.length;i++){
						if(i == 0){
							itemnostr = "?";
						}else{
							itemnostr += ",?";
						}
					}
					
					if(!"".equals(itemnostr)){
						
						PreparedStatement stmt2 = null;
						ResultSet rs2 = null;
						
						String sql2 = "select ii.itemname from ImageNoPassReason ii  where  ii.imageno = ? "
						+" and   ii.itemno in ("+itemnostr+")";
						stmt2 = Sqlca.conn.prepareStatement(sql2);
						stmt2.setString(1, imagetype);
						for(int i=0;i<itemnos.length;i++){
							stmt2.setString(i + 2, itemnos[i]);
						}
						rs2 = stmt2.executeQuery();
						
						// Item names are appended with no separator, in the order the database
						// returns them.
						while(rs2.next()){
							itemnoStr += DataConvert.toString(rs2.getString("itemname"));
						}
						if(rs2!=null){
							rs2.close();
						}
						if(stmt2 != null){
							stmt2.close();
						}
					}
				}
				
				imageObject.put("ImageType", imagetype);
				imageObject.put("ImageName", ImageName);
				
				// Reasons are joined as '<br>1.' for the first and '；<br>2.' onward, so two pages
				// give '<br>1.X；<br>2.Y'.
				if(!"".equals(returnreason)){
					returnreason += "；" + "<br>" + count + ".";
				}else{
					returnreason += "<br>" + count + ".";
				}
				// When the page has no remark, the last character of the joined item names is
				// dropped.
				if("".equals(remark)&&!"".equals(itemnoStr)){
					itemnoStr = itemnoStr.substring(0, itemnoStr.length()-1);
				}
				returnreason += getImageType(Sqlca,imagetype) + itemnoStr + remark;
				
				imageArray.add(imageObject);
				count++;
			}
			
			if(!"".equals(returnreason)){
				returnreason += "。";
			}
			
			// Loan status '10' is set whether or not any page row was found, and the change is
			// recorded with the current time.
			PreparedStatement stmtStatus = Sqlca.conn.prepareStatement(" update apply_loan_info al set al.loanstatus = '10' where al.serialno = ? ");
			stmtStatus.setString(1, serialNo);
			stmtStatus.executeUpdate();
			stmtStatus.close();
			
			LoanStatusChangeService loanStatusChangeService = new LoanStatusChangeService();
			
			loanStatusChangeService.insertLoanStatusChange(Sqlca, serialNo, "10", "征信授权驳回", DateTools.getCurrentTime());

			if(rs!=null){
				rs.close();
			}
			if(stmt != null){
				stmt.close();
			}
	
			DispRestApiClient client = new DispRestApiClient();
			
			JSONObject returnMessage = new JSONObject();
			returnMessage.put("ApplySerialNO", serialNo);
			returnMessage.put("UserID", userid);
			returnMessage.put("TITLE", "[客户:"+customername+"]" +"影像核查不通过");
			returnMessage.put("DETAIL","客户："+customername+",证件号码："+certid+","+
					"以下影像需要重新上传："+returnreason);
			returnMessage.put("ImageArray", imageArray);
			

			String ipurl = EnvTools.getProperty("DISP_URL") + "imageReUpload";
			JSONObject httpResponse = null;
			
			//根据渠道申请信息表的channelcode字段区分影像重传接口地址
			String channelcode = queryString(Sqlca, " select channelcode from apply_loan_info al where al.serialno = ? ", serialNo);
			System.out.println("################CreditVerifyFail query channelcode:"+channelcode +"#################");
			// Only a channelcode of exactly '0' selects BKDISP_URL; null or any other value posts
			// to the DISP_URL address.
			if("0".equals(channelcode)) {
				System.out.println("################CreditVerifyFail 传入url:"+ipurl +"###################");
	        	String bkipurl = EnvTools.getProperty("BKDISP_URL") + "imageReUpload";
	        	System.out.println("################CreditVerifyFail 传出url:"+bkipurl +"###################");
	        	httpResponse = client.doPost(bkipurl, returnMessage);
	        }else {
	        	httpResponse = client.doPost(ipurl, returnMessage);
	        }
			System.out.println("################CreditVerifyFail 最终url:"+ipurl +"###################");
			// A null response, or any RetCode other than SUC001, is stored with status '0' and an
			// empty return code; success is stored with status '1'.
			if(httpResponse!=null&&httpResponse.getString("RetCode").equals("SUC001")){
				//网络通讯通知信息入库
				NoticeMessageService noticeMessageService = new NoticeMessageService();
				
				NoticeMessages messages = new NoticeMessages("DISP",ipurl,returnMessage.toString(),"1",DateTools.getCurrentTime(),"1","SUC001","成功",serialNo,"1");
				noticeMessageService.insertNoticeMessage(Sqlca, messages);
			}else{
				System.out.println("征信授权退回失败["+returnMessage.toString()+"]");
				//网络通讯通知信息入库
				NoticeMessageService noticeMessageService = new NoticeMessageService();
				
				NoticeMessages messages = new NoticeMessages("DISP",ipurl,returnMessage.toString(),"0",DateTools.getCurrentTime(),"1","","",serialNo,"1");
				noticeMessageService.insertNoticeMessage(Sqlca, messages);
			}
			// The commit covers the status update, the status-change record, the notice record and
			// any earlier work on this connection.
			Sqlca.conn.commit();
		}else{
			result = "F@SerialNo为空";
		}
		return result;
	}
	
	/**
	 * Looks up the active 'ImageType' code-library name for the type number and appends the fixed
	 * 'not passed, reason:' suffix that starts each reason line.
	 */
	public String getImageType(Transaction tx,String typeno) throws Exception{
		return queryString(tx, " SELECT CL.ITEMNAME FROM  CODE_LIBRARY CL WHERE CL.ITEMNO = ? AND CL.CODENO = 'ImageType' AND CL.ISINUSE = '1'", typeno)+"审核不通过，原因：";
		
	}

	/**
	 * Binds params to placeholders 1..n and returns the first column of the first row, or null
	 * when there is none; both resources are closed in finally blocks.
	 */
	private static String queryString(Transaction tx, String sql, String... params) throws Exception {
		PreparedStatement ps = tx.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
}
