/*
 * Releases the fund-supervision agreement tied to a collateral item and returns a prefixed status
 * string. The flow runs in steps. First the front-end status is mapped to an agreement release
 * type. Next the contract bar code linked to the guaranty is found, then an agreement in
 * TransferStatus '03' with that bar code and type. The release goes to the AS400 or FCR service
 * depending on configuration. Results starting with S or A mark the agreement '06'; results
 * starting with A or F trigger a notification mail to the applicant and approver. "N@" means no
 * bar code or agreement was found, and the mail step can replace the result with "failure".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class DecontrolCapital extends Bizlet {
	@Override
	/*
	 * 解除资金监管传参  抵押物ID AS400\FCR  发送邮件需要查询CAPITALCONTROL_INFO表获得任务拥有人
	 */
	public Object run(Transaction Sqlca) throws Exception {
		//抵押物ID
		String sGuarantyID = DataConvert.toString((String)this.getAttribute("GuarantyID"));
		//监管状态
		String sManStatus = DataConvert.toString((String)this.getAttribute("ManStatus"));
		//操作用户
		String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));
		//获得协议信息的解除监管类型
		String sDecontrolType = "";
		//返回响应信息
		String sReturn = "F@数据库连接失败";
		//解除监管类型转换 前端传入监管解除类型：02银行买方解除监管（对应转换协议中解除监管类型：03）；前端传入03买方全额解除监管（对应转换协议中解除监管类型：01）
		if(sManStatus.equals("02"))  sDecontrolType = "03"; 
		// Any other ManStatus leaves the release type unset, and that value is passed unchanged to
		// the agreement lookup.
		if(sManStatus.equals("03"))  sDecontrolType = "01"; //03买方全额解除监管（对应转换协议中解除监管类型：01）；
		//根据抵押物编号查询当前抵押物对应合同的barcode
		String sBarCodeNo =  getBarCodeNo(Sqlca, sGuarantyID);
		//如果Barcode为空,返回“N@”
		if(sBarCodeNo.equals("")){
			sReturn = "N@";
			return sReturn;
		}
		//通过sBarCodeNo 和sDecontrolType查询资金监管协议流水号
		String sCaptSerialNo = getCaptSerialNo(Sqlca,sBarCodeNo,sDecontrolType);
		// Missing agreement returns the same "N@" as a missing bar code, so callers cannot tell
		// the two apart.
		if(sCaptSerialNo.equals("") ){
			sReturn = "N@";
			return sReturn;
		}
		//处理AS400       0：AS400  
		ESBInstance esbInstance = new ESBInstance();
		//连接FCR环境      1：FCR
		FCRESBInstance FCResbInstance = new FCRESBInstance(); 
		//协议所属机构
			String sApplySerialNo = DataConvert.toString(queryString(Sqlca, " select BelongOrg from CAPITALCONTROL_INFO where SerialNo=?", sCaptSerialNo));
			//解除协议中，买方账号
			String sBuyerAccountNo =DataConvert.toString(queryString(Sqlca, " select BuyerAccountNo from CAPITALCONTROL_INFO where SerialNo=?", sCaptSerialNo));
			try{
				// The AS400 path is used only when the config flag is "0"; it is sent the
				// agreement's owning org. The FCR path is sent the buyer account number.
				if("0".equals(OCIConfig.getAS400EsbFlag())){
					sReturn = esbInstance.capitalDecontrol(sApplySerialNo,sUserID,sCaptSerialNo,Sqlca);
				}else{
					sReturn = FCResbInstance.FCRcapitalDecontrol(sBuyerAccountNo,sCaptSerialNo,sUserID,Sqlca);
				}
			}catch(Exception e){
				e.printStackTrace();
				// A message without "F@" is prefixed with it, and a null message gets fixed text.
				// A message already containing "F@" is returned unchanged.
				if(e.getMessage()!=null && e.getMessage().indexOf("F@")==-1){
					sReturn = "F@"+e.getMessage();
				}
				else if(e.getMessage()==null){
					sReturn = "F@二手楼资金监管交易出现异常";
				}
				else {
					sReturn = e.getMessage();
				}
			}
			//如果返回AS4000信息成功或者S建立协议成功,"A"解除协议成功在邮件处理,则修改transferstatus = '06'
			if(sReturn.startsWith("S") || sReturn.startsWith("A")){
				updateCaptSatus(Sqlca,sCaptSerialNo);				
			}
			//自动解除资金监管协议成功或者自动解除资金监管失败的时候需要发邮件
			if(sReturn.startsWith("A") || sReturn.startsWith("F") ){
				String sSendMailReturn = sendMail(Sqlca,sCaptSerialNo,sReturn);
				// Example: a result "A..." whose mail send returns "failure" comes back as
				// "failure", although the status update was already committed.
				if("failure".equals(sSendMailReturn))  sReturn = sSendMailReturn;
			}
			//返回返回的响应信息
			return sReturn;		
	}


	//自动解除资金监管协议成功或者自动解除资金监管失败的时候需要发邮件提示：邮件提示
	private String sendMail(Transaction Sqlca, String sCaptSerialNo, String sReturn) throws Exception{
		String sSql = " select ApplyUser,ApproveUser,BuyerName from CAPITALCONTROL_INFO where SerialNo=?";
		String sUserID_Apply = "";
		String sUserID_Approve = "";
		String sBuyerName = "";
		String sSendContent = "";
		// The first two characters, the status code and "@", are dropped from the mail content; a
		// shorter result gives empty content.
		if(sReturn.length()>=2) sSendContent = sReturn.substring(2);
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			ps.setString(1, sCaptSerialNo);
			ResultSet asResultSet = ps.executeQuery();
			//没有数据也不影响后续处理，不需要管是否有值
			if(asResultSet.next()){
				 sUserID_Apply = DataConvert.toString(asResultSet.getString("ApplyUser"));
				 sUserID_Approve = DataConvert.toString(asResultSet.getString("ApproveUser"));
				 sBuyerName = DataConvert.toString(asResultSet.getString("BuyerName"));
			}
			asResultSet.close();
		} finally {
			ps.close();
		}
		//邮件处理
		HashMap<String, String> params = new HashMap<String, String>();
		String lSubject = "解除资金监管申请审批邮件通知";
		String  lDescription= "您好！您处理过的一笔二手楼资金监管业务，解除监管解除失败，"+sSendContent+"<br>"+"请及时进行处理。"+"<br>"+"协议编号："+ sCaptSerialNo+"。"+"<br>"+"买方姓名:"+ sBuyerName+"。"+"<br>";
		// Recipients are the applicant and approver user IDs on a fixed mail domain, joined by a
		// comma.
		params.put("toList", sUserID_Apply+"@bank.example,"+sUserID_Approve+"@bank.example");
		params.put("Subject", lSubject);
		params.put("Description", lDescription);
		String sMailSendReturn = new MailSend(params).mailSend();
		return sMailSendReturn;

	}
	
	//根据barCodeNO 和decontrolType查询资金监管协议流水号
	private String getCaptSerialNo(Transaction Sqlca, String sBarCodeNo,String sDecontrolType) throws Exception {
		String sql = "";
		String sCaptSerialNo = "";
		//解除监管解除状态映射 02银行买方解除监管（对应转换协议中解除监管类型：03）；03买方全额解除监管（对应转换协议中解除监管类型：01）
		//前台传入信息和协议中解除监管映射完成
		if(sBarCodeNo.equals("")) return sCaptSerialNo;		
		// queryString keeps only the first row returned, and this query has no ordering.
		sql = " select SerialNo from CAPITALCONTROL_INFO where DecontrolType=? "+
			  " and RelativeBarCode=? and TransferStatus = '03' ";//条件都匹配，则查询到第一个流水号
		sCaptSerialNo = DataConvert.toString(queryString(Sqlca, sql, sDecontrolType, sBarCodeNo));
		return sCaptSerialNo;
	}
	
	//根据抵押物id查询barCodeNo信息
	private String getBarCodeNo(Transaction Sqlca,String sGuarantyID) throws Exception {
		String sBarCodeNo = "";
		//只取Flag2 = '1'的合同
		String sql = " select Bar_Code_No from BUSINESS_CONTRACT where Flag2 = '1' and SerialNo in ( select ObjectNo from GUARANTY_RELATIVE"+
			 " where  ObjectType='CBContractApply' and GuarantyID=? ) order by Bar_Code_No" ;//取排序后的第一个条码
		sBarCodeNo = DataConvert.toString(queryString(Sqlca, sql, sGuarantyID));		
		return sBarCodeNo;
	}
	
	//修改transferstatus = '06'
	private void updateCaptSatus(Transaction Sqlca, String sCaptSerialNo) throws Exception {
		String sql = " update CAPITALCONTROL_INFO set TransferStatus='06' where SerialNo=?";
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			ps.setString(1, sCaptSerialNo);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		// Commits at once, so the '06' status persists whatever the later mail step returns.
		Sqlca.conn.commit();
	}

	//执行带参数的查询，返回第一行第一列的值
	private String queryString(Transaction Sqlca, String sql, String... args) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < args.length; i++) {
				ps.setString(i + 1, args[i]);
			}
			ResultSet rs = ps.executeQuery();
			String sValue = null;
			if (rs.next()) sValue = rs.getString(1);
			rs.close();
			return sValue;
		} finally {
			ps.close();
		}
	}

}
