/*
 * On the credit-query day, copies loans whose latest owner_loan_history overdue days fall within a
 * configured range into LOAN_CREDIT_TEMP. Then, for each distinct lineid/orgid/orgname group, it
 * reads that group's rows back and writes them as JSON to the file store. It then posts a message
 * carrying the file's share link. The day, overdue bounds, excluded bank numbers and switch come
 * from code_library, and the endpoint and file-store settings come from unit properties. Messages
 * are built from the table, so every batch must be flushed before the per-group reads.
 */
package com.velvora.app.datax.gci.deductacc;

import com.alibaba.fastjson.JSONObject;
import com.velvora.account.util.DateTools;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.util.DataConvert;
import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class LoanCreditQueryInsert extends CommonExecuteUnit{
 
	private String executeDay;
	private String executeSwitch;
	private String overDueDay;
	private String lessDueDay;
	private String noBankNo;
	private String sendUrl;
	private String topic;
	private String isWin;
	private String storageTime;
	private String enviSuffix;
	private String environUrl;
	@Override
	public int execute() {
		try{
		String action = super.init();// 生成connection，进行业务日期取值 		 
		if (action.equalsIgnoreCase("skip")) {
			return 1;
		}
		// Must run before the file store and sendMessages use topic, sendUrl and the storage
		// settings.
		initPara();
		String nowDay = deductDate.substring(8,10);  
    	String sql_r = "select cl.attribute1,cl.attribute2,cl.attribute3,cl.attribute4,cl.attribute5 from code_library cl where cl.codeno='CreditDateConfig' and cl.itemno='01'";
    	Statement pstm = null;
    	ResultSet set = null;
    	pstm = this.connection.createStatement();
		set = pstm.executeQuery(sql_r);
    	// The last matching row wins. Overdue bounds and excluded bank numbers are kept as
    	// strings.
    	while (set.next()) {
    		executeDay = DataConvert.toString(set.getString("attribute1"));
    		overDueDay = DataConvert.toString(set.getString("attribute2")); 
    		lessDueDay = DataConvert.toString(set.getString("attribute3")); 
    		noBankNo = DataConvert.toString(set.getString("attribute4")); 
    		executeSwitch = DataConvert.toString(set.getString("attribute5"));	 	  	 	 	 
    	}
    	if(set != null){
			set.close();
		}
		if("Y".equalsIgnoreCase(executeSwitch)){
			if(nowDay.equals(executeDay)){
			Map<String, String> inputParam = new HashMap<String, String>();
			String sInsertSql = "insert into LOAN_CREDIT_TEMP"
					+ "(SERIALNO, PUTOUTNO, CERTID,"
					+ "CUSTOMERNAME, ACCDATE, AMOUNT, REMAINAMOUNT, "
					+ "OVERDAYS, BANKNO, BANKNAME, INPUTDATE, INPUTTIME, "
					+ "ORGID, ORGNAME)" + "VALUES" + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			 
			// The '#'-separated list becomes quoted literals: "A#B" yields "'A','B',", and the
			// trailing comma is cut below. An empty setting still yields one empty element, giving
			// "not in ('')".
			String[] strarray=noBankNo.split("#");
			String conditiondBankNo = "";	
			if(strarray.length>0){
				for(String sBankNo:strarray){
					conditiondBankNo+="'"+sBankNo+"',";
				}
			}
			if(StringUtils.isNotEmpty(conditiondBankNo)){
				//去掉最后一个逗号
				conditiondBankNo = conditiondBankNo.substring(0,conditiondBankNo.lastIndexOf(","));
			}
			StringBuffer temp_sql = new StringBuffer();
			temp_sql.append("select ")
			.append("bp.applyserialno, lb.putoutno, oh.certid,lb.customername, lb.putoutdate,lb.businesssum, ")
			.append("lb.normalbalance+lb.overduebalance as remainAmount, oh.overdays, lb.lineid, cp.cltypename,lb.orgid,oi.orgname ")
			.append("from loan_balance lb,business_putout bp, owner_loan_history oh, cl_info_p cp, org_info oi ")
			.append("where lb.putoutno=oh.putoutno and lb.putoutno=bp.serialno and lb.lineid=cp.lineid and lb.orgid=oi.orgid and ")
			.append("not exists (select 1 from business_putout bp where bp.oldserialno=lb.putoutno and bp.dcstatus='1' ) ")
			.append("and (lb.loanstatus='0' or lb.loanstatus='1') ")
			.append("and oh.overdays>='"+overDueDay+"' ")
			.append("and oh.overdays<= '"+lessDueDay+"' ");
			if(StringUtils.isNotEmpty(conditiondBankNo)){
				temp_sql.append("and lb.lineid not in (").append(conditiondBankNo).append(") ");
			}
			 // Keeps only history rows at each loan's latest inputdate, so older overdue figures
			 // are ignored.
			 temp_sql.append(" and (oh.putoutno,oh.inputdate) in (select putoutno,max(inputdate) from owner_loan_history group by putoutno) ");
			PreparedStatement findSQL1= this.connection.prepareStatement(temp_sql.toString()); 
	    	ResultSet rs1= findSQL1.executeQuery();
			PreparedStatement insertSQL = this.connection.prepareStatement(sInsertSql);					
			String inputtime= DateTools.getCurrentOSTime();
			int commitCount = 0;
			while (rs1.next()) {

				// The group key is lineid#orgid#orgname, and each distinct key later yields one
				// file and one message.
				String sBelongOrgID= rs1.getString("lineid")+"#"+rs1.getString("orgid")+"#"+rs1.getString("orgname");
				
					// The map serves as a set of group keys, so repeated keys are stored once.
					if(StringUtils.isEmpty(inputParam.get(sBelongOrgID))){
						inputParam.put(sBelongOrgID, sBelongOrgID);
					}
						
					insertSQL.setString(1, rs1.getString("applyserialno"));
					insertSQL.setString(2, rs1.getString("putoutno"));
					insertSQL.setString(3, rs1.getString("certid"));
					insertSQL.setString(4, rs1.getString("customername"));
					insertSQL.setString(5, rs1.getString("putoutdate"));
					insertSQL.setString(6, rs1.getString("businesssum"));
					insertSQL.setString(7, rs1.getString("remainAmount"));
					insertSQL.setString(8, rs1.getString("overdays"));
					 
					insertSQL.setString(9, rs1.getString("lineid"));					
					insertSQL.setString(10, rs1.getString("cltypename"));
					
					insertSQL.setString(11, deductDate);
					insertSQL.setString(12, inputtime);
					insertSQL.setString(13, rs1.getString("orgid"));
					insertSQL.setString(14, rs1.getString("orgname"));
			    
					insertSQL.addBatch();
					commitCount++;
					// Flushes every 500 rows: 1234 rows flush at 500 and 1000 here, and the last
					// 234 flush after the loop.
					if (commitCount >= 500) {
						insertSQL.executeBatch();
						commitCount = 0;
					}
			
			}
			findSQL1.close();
			rs1.close();
			if(set != null){
				set.close();
			}
			// Sends the final partial batch. Without it, the remaining rows would be missing when
			// the groups are read back.
			insertSQL.executeBatch();
			insertSQL.close();
			Iterator<Entry<String, String>> it = inputParam.entrySet().iterator();
			 while (it.hasNext()) {
			    Entry<String, String> entry = it.next();
			    String strValue = entry.getValue();

			    // Index 0 is the lineid stored as BANKNO, 1 is the orgid and 2 is the orgname.
			    String[] strList = strValue.split("#");

				temp_sql = new StringBuffer();
				temp_sql.append("select * from LOAN_CREDIT_TEMP where BANKNO=? and orgid= ? ");
			PreparedStatement findSQL = this.connection.prepareStatement(temp_sql.toString());					
			findSQL.setString(1, strList[0]);
			findSQL.setString(2, strList[1]);
			ResultSet findrs= findSQL.executeQuery();
 			List<Map<String, Object>> datagd = new ArrayList<Map<String, Object>>();
			while (findrs.next()) {
				Map<String, Object> map = new HashMap<>();
				
			 
			map.put("APPLYID", findrs.getString("SERIALNO"));
			map.put("ACCOUNT", findrs.getString("PUTOUTNO"));
			 
			map.put("CERTID", findrs
					.getString("CERTID"));
			map.put("CUSTOMERNAME", findrs
					.getString("CUSTOMERNAME"));
			map.put("OPENDATE", findrs.getString("ACCDATE"));
			map.put("CREDITLIMITAMOUNT", findrs
					.getString("AMOUNT"));
			 
			map.put("BALANCE", findrs
					.getString("REMAINAMOUNT"));
			map.put("OVERDUEDAY", findrs
					.getString("OVERDAYS"));
			
			datagd.add(map);
			
			}
		
			// ORGID carries the lineid and BELONGORG the orgid, following the key order above.
			JSONObject  paramgd = new JSONObject ();  
 		    paramgd.put("LISTARRAY", datagd);
 		    paramgd.put("ORGID", strList[0]);
 		    paramgd.put("BELONGORG", strList[1]);
 		    paramgd.put("ORGNAME", strList[2]);		    
	 	    paramgd.put("QUERYTYPE", "1");
	 	   paramgd.put("CHANNEL", "DSPM");
	 	    String jsonDataStringgd = JSONObject.toJSONString(paramgd);
	 	  
	 	    // Only the property value "1" sets the Windows flag for the file store.
	 	    boolean iswin = false;
			if("1".equals(isWin)){
			 
				iswin = true;
			}
	 	    // The file store is set up again for each group before a new file is created and
	 	    // filled with the UTF-8 JSON.
	 	    CommonFileStoreDAOStaticImpl.getInstance(iswin, environUrl);
	 	    CommonFileStoreDAOStaticImpl.init();
	 	    String fileID = CommonFileStoreDAOStaticImpl.newFile(storageTime, enviSuffix);
	 	    CommonFileStoreDAOStaticImpl.modifyFile(fileID, jsonDataStringgd.getBytes("UTF-8"));

	 	    String fileUrl = CommonFileStoreDAOStaticImpl.shareFile(fileID, 24*3600,CommonFileStoreDAOStaticImpl.SHARE_AUTH.r);
	 	    JSONObject  paramgdFileID = new JSONObject ();  
	 	   // The message carries the share link in FILEID, with dataString left empty.
	 	   paramgdFileID.put("dataString", "");
	 	  paramgdFileID.put("FILEID", fileUrl);

	 	 String jsonStringgdFileID = JSONObject.toJSONString(paramgdFileID);

			Map<String, Object> parmat = new HashMap<String, Object>();
			parmat.put("topic", topic);
	 
			parmat.put("jsonString", jsonStringgdFileID);
			System.out.println("parmat============="+parmat);
 	       
			if(sendMessages(parmat)){
			    logger.info(strValue+"*******消息发送成功！******");
			}else{
			    logger.info(strValue+"*******消息发送失败！******");
			}
			}
			 logger.info("征信查询请求数据插入成功，当天日期为："+deductDate);
			}else{
				logger.info("不是征信查询日，不发送征信查询请求");
			}				
		}else{
			logger.info("贷后征信查询开关未打开，不发送征信查询插入数据和发送消息请求");
		}
		unitStatus = 1;

		}catch (Exception e)
		{

			try{
				sendMail(deductDate,
				getName()+"【"+getDescribe()+"】",//邮件标题
						e.getMessage());//邮件发送内容
				
				
			}catch(Exception e2){
				e2.printStackTrace();
			}
			unitStatus = 1;
			logger.error(e);

		}
		clearResource();
		return unitStatus;
	}



	private void initPara() {
		sendUrl = this.getProperty("SendUrl");
		topic = this.getProperty("topic");
		isWin = this.getProperty("isWin");
		storageTime = this.getProperty("StorageTime");
		enviSuffix = this.getProperty("EnviSuffix");
		environUrl = this.getProperty("EnvironUrl");
		
	}
	/**
	 * Posts parmat as a JSON body to sendUrl and prints the reply. Any exception is rethrown as a
	 * RuntimeException, which ends the group loop, so later groups get no message.
	 */
	private boolean sendMessages(Map<String, Object> parmat){
		CloseableHttpClient httpClient =HttpClients.createDefault();
	    String sUrl = sendUrl;
        HttpPost mhttpPost= new HttpPost(sUrl);
        
		try {
			mhttpPost.setHeader("Content-Type", "application/json; charset=UTF-8");
			mhttpPost.setHeader("DSF-userId", "TEST");
			JSONObject jsonParam = new JSONObject(parmat);
			StringEntity entity = new StringEntity(jsonParam.toJSONString(), "UTF-8");
			mhttpPost.setEntity(entity);
			HttpResponse execute = httpClient.execute(mhttpPost);
			
			
			HttpEntity entityRes = execute.getEntity();
			String result = EntityUtils.toString(entityRes,"UTF-8");
			
			System.out.println("RESPONSE MSG:" + result);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return true;
	}
}
