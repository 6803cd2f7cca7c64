/*
 * Registers a channel loan application that arrives as JSON. It validates the message, creates or
 * updates the customer and personal records keyed by certificate, writes the application, contact
 * and property rows, then opens an approval flow task. execute runs these steps in a fixed order
 * on one Transaction with auto-commit off, and it commits only after every step succeeds. Each
 * private step returns true on failure, and execute turns that into an F00001 reply. CustomerID,
 * Serialno and BarCodeNo are set by earlier steps and read by later ones, so the order matters.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.barcode.BarCode;
import com.velvora.app.logicCheck.ChannelBusinessApplyCheck;
import com.velvora.app.logicCheck.CheckItem;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.bank.bizlets.GetFlowPool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelBusinessApply {
    private JSONObject ApplyMsg = null;
    private String    Serialno = "";
    private String    BarCodeNo = "";
    private String    CustomerID   = ""; 						//获取客户号
    private String    BusinessDate = ""; 						//获取营业日期
    /**
     * True when no ind_info row matched the certificate, so the customer steps insert rows instead
     * of updating them.
     */
    private boolean   NewFlag = true;
    
    /**
	 * 功能描述：处理渠道申请，登记客户信息、申请信息并提交流程
	 * @param ApplyMsg 申请信息的JsonObject
	 * @param sqlca1
	 * @return 响应报文
	 * @throws Exception 逻辑检查未通过
	 */
	public JSONObject execute(JSONObject ApplyMsg,Transaction sqlca1) throws Exception {
		BusinessDate = SystemConfig.getBusinessDate(); 				//获取营业日期
		this.ApplyMsg = ApplyMsg;
		
		//初始化判断类，用于检查导入的数据信息是否符合要求，并将错误信息返回给渠道
		ChannelBusinessApplyCheck check = new ChannelBusinessApplyCheck();
		check.reqData = ApplyMsg;
		check.CheckType = "001";
		check.sqlca = sqlca1;
		JSONObject rsp = new JSONObject();
		ArrayList tempArray = check.getLogicHashMap("","",sqlca1);
		// Only the first CheckItem is reported: any non-empty result ends the request by throwing
		// with its CheckName, before anything is written.
		if(tempArray != null && tempArray.size()>0){
			CheckItem tempItem = (CheckItem)tempArray.get(0);
			if(tempItem.CheckName !=null && !"".equals(tempItem.CheckName)){
				System.out.println("先审后签教研错误："+tempItem.CheckName);
			}
			throw new Exception(tempItem.CheckName);
		}
		// From here every write belongs to one unit that only the commit at the end makes durable;
		// the early F00001 returns never reach that commit.
		sqlca1.conn.setAutoCommit(false);
		//根据证件查询已有客户
		String existCustomerID = DataConvert.toString(sqlca1.getString("select customerid from ind_info where certtype='"+DataConvert.toString(getString("CERTTYPE",ApplyMsg)).replace("'","''")+"' and certid='"+DataConvert.toString(getString("CERTID",ApplyMsg)).replace("'","''")+"'"));
		if("".equals(existCustomerID)){
			CustomerID = DBFunction.getSerialNo("CUSTOMER_INFO","CustomerID","",sqlca1); 	//获取客户号
			NewFlag = true;
		}else{
			CustomerID = existCustomerID;
			NewFlag = false;
		}
		
		if(createCustomerInfo(sqlca1,NewFlag)){
			rsp.put("code", "F00001");
			rsp.put("msg", "客户信息处理失败");
			return rsp;
		}
		if(createIndInfo(sqlca1,NewFlag)){
			rsp.put("code", "F00001");
			rsp.put("msg", "客户信息详情处理失败");
			return rsp;
		}
		// Must run before createBusinessIndRela, createOtherInfo and initFlowTask, because it sets
		// Serialno, which they write as the application key.
		if(createBusinessApply(sqlca1)){
			rsp.put("code", "F00001");
			rsp.put("msg", "申请信息处理失败");
			return rsp;
		}
		
		if(createBusinessIndRela(sqlca1)){
			rsp.put("code", "F00001");
			rsp.put("msg", "客户联系人信息处理失败");
			return rsp;
		}
		
		
		//录入房产或保单
		if(createOtherInfo(sqlca1)){
			rsp.put("code", "F00001");
			rsp.put("msg", "房产或保单信息处理失败");
			return rsp;
		}
		//提交流程
		if(initFlowTask(sqlca1)){
			rsp.put("code", "F00001");
			rsp.put("msg", "流程提交失败");
			return rsp;
		}
		
		sqlca1.conn.commit();
		rsp.put("code", "SUC000");
		rsp.put("msg", "申请成功");
		System.out.println("DSPM响应报文："+rsp.toString());
		return rsp;
	}
	/**
	 * 功能描述：根据渠道报文登记客户信息（CUSTOMER_INFO）
	 * @param sqlca
	 * @param NewFlag
	 * @return true 处理失败
	 */
	private boolean createCustomerInfo(Transaction sqlca,boolean NewFlag){
		boolean error = false;
		try{
			String[][] para = new String[][]{
					{"#CustomerID#",CustomerID},
					{"#InputDate#",StringFunction.getToday()}
			};
			String where = " where 1=1 ";	
			
			// Each data_copy row pairs a target column (DataTo) with a source (DataFrom);
			// transferJsonValue rewrites the J. sources in place, and para pairs the #CustomerID#
			// and #InputDate# tokens with values for pretreatConstant.
			String sql = "select DataTo,DataFrom from data_copy where ObjectType = 'J_CI' and IsInUse = '1'";
			String sInsertSql = "";
			String[][] sCopyData = sqlca.getStringMatrix(sql);	
			
			transferJsonValue(sCopyData, ApplyMsg, sqlca);
			
			if(NewFlag){
				sInsertSql = CopyUnit.formatInsert(sCopyData, "dual", "CUSTOMER_INFO", where);
				sInsertSql = CopyUnit.pretreatConstant(sInsertSql, para);
				System.out.println("创建客户信息CI："+sInsertSql);
				sqlca.executeSQL(sInsertSql);
			}else{
				// An existing customer keeps its row: the same mapping is applied as an update
				// restricted to this CustomerID.
				sInsertSql = CopyUnit.formatUpdate(sCopyData, "dual", "CUSTOMER_INFO", where, " where CustomerID='"+CustomerID.replace("'","''")+"'");
				sInsertSql = CopyUnit.pretreatConstant(sInsertSql, para);
				System.out.println("修改客户信息CI："+sInsertSql);
				sqlca.executeSQL(sInsertSql);
			}
		}catch (Exception e) {
			error = true;
			e.printStackTrace();
		}
		return error;
	}
	
	/**
	 * 功能描述：根据渠道报文登记个人信息（IND_INFO）
	 * @param sqlca
	 * @param NewFlag
	 * @return true 处理失败
	 */
	private boolean createIndInfo(Transaction sqlca,boolean NewFlag){
		boolean error = false;
		try{
			// birthDay comes from CERTID and is empty for a certificate that is neither 15 nor 18
			// characters long.
			String birthDay = this.getBirthdayByCertID(getString("CERTID",ApplyMsg));
			String[][] para=new String[][] {{"#CustomerID#",CustomerID},
											{"#BirthDay#",birthDay}};
			String where = " where 1=1 ";

			String sql = "select DataTo,DataFrom from data_copy where ObjectType = 'J_II' and IsInUse = '1'";
			String sInsertSql = "";
			String[][] sCopyData = sqlca.getStringMatrix(sql);		
			transferJsonValue(sCopyData, ApplyMsg, sqlca);
			
			if(NewFlag){
				sInsertSql = CopyUnit.formatInsert(sCopyData, "dual", "ind_info", where);
				sInsertSql = CopyUnit.pretreatConstant(sInsertSql, para);
				System.out.println("创建客户信息："+sInsertSql);
				sqlca.executeSQL(sInsertSql);
			}else{
				String[][] para1=new String[][] {{"#CustomerID#",CustomerID},
												{"#BirthDay#",birthDay}};
				sInsertSql = CopyUnit.formatUpdate(sCopyData, "dual", "ind_info", where, " where customerid='"+CustomerID.replace("'","''")+"'");
				sInsertSql = CopyUnit.pretreatConstant(sInsertSql, para1);
				System.out.println("修改客户信息："+sInsertSql);
				sqlca.executeSQL(sInsertSql);
			}
			
		}catch (Exception e) {
			error = true;
			e.printStackTrace();
		}
		return error;
	}
	
	/**
	 * 功能描述：保存业务联系人信息（Business_Ind_rela）
	 * @param sqlca
	 * @return true 处理失败
	 */
	private boolean createBusinessIndRela(Transaction sqlca){
		boolean error = false;
		try{
			String[][] para=new String[][] {{"#ObjectNo#",Serialno}};
			String where = " where 1=1 ";

			String sql = "select DataTo,DataFrom from data_copy where ObjectType = 'J_BIR' and IsInUse = '1'";
			String[][] sCopyData = sqlca.getStringMatrix(sql);	
			String sInsertSql = "";		

			transferJsonValue(sCopyData, ApplyMsg, sqlca);
			sInsertSql = CopyUnit.formatInsert(sCopyData, "dual", "business_ind_rela", where);
			sInsertSql = CopyUnit.pretreatConstant(sInsertSql, para);
				
			System.out.println("创建客户联系人信息："+sInsertSql);
			sqlca.executeSQL(sInsertSql);
		}catch (Exception e) {
			error = true;
			e.printStackTrace();
		}
		return error;
	}
	
	/**
	 * 功能描述：保存申请信息（Business_Apply）
	 * @param sqlca
	 * @return true 处理失败
	 */
	private boolean createBusinessApply(Transaction sqlca){
		boolean error = false;
		try{
			ASResultSet rs = null;
			// If an aheadwill_info row already carries this DSPCAPPLYNO, its serial number and
			// barcode are reused so the application shares them; otherwise both are generated.
			rs = sqlca.getASResultSet("select serialno,barcodeno from aheadwill_info where aheadwill_info.dspcrelativeserialno='"+getString("DSPCAPPLYNO",ApplyMsg).replace("'","''")+"' ");
			if(rs.next()){
				System.out.println("已存在aheadwill_info");
				Serialno = DataConvert.toString(rs.getString("serialno"));
				BarCodeNo = DataConvert.toString(rs.getString("barcodeno"));
			}else{
				System.out.println("未存在aheadwill_info");
				//生成业务流水号
				Serialno = DBFunction.getSerialNo("BUSINESS_APPLY","SERIALNO","",sqlca);
				//生成条形码
				BarCodeNo = BarCode.getApplyBarCode(sqlca,Serialno,"CBCreditApply","KB04");
			}
			System.out.println("-------------BA流水号:"+Serialno);
			if(rs!=null){rs.close();}
			
			
			String operateUserID="";
			String userID="";
			String saleteamID="";
			String centerID="";
			//查询客户经理
			rs = sqlca.getASResultSet("select SerialNo,UUID,belongOrg from sale_manager where certificateno='"+getString("CUCERTID",ApplyMsg).replace("'","''")+"'");
			if(rs.next()){
				operateUserID=DataConvert.toString(rs.getString("SerialNo"));
				userID = DataConvert.toString(rs.getString("UUID"));
				saleteamID=DataConvert.toString(rs.getString("belongOrg"));
				centerID=DataConvert.toString(sqlca.getString("select signcenterid from sale_channel where ChannelCode ='"+saleteamID.replace("'","''")+"'"));
			}
			if(rs!=null){rs.close();}
			//渠道商名称
			String PartnerName = DataConvert.toString(sqlca.getString("select cl.cltypename from cl_info_p cl where lineid='"+DataConvert.toString(getString("LINEID",ApplyMsg).replace("'","''")+"'")+""));
			String[][] para=new String[][] {
					{"#Serialno#",Serialno},
					{"#CustomerID#",CustomerID},
					{"#InputDate#",BusinessDate},
					{"#OperateUserID#",operateUserID},			//取自sale_manager
					{"#PartnerName#",PartnerName},				//取自cl_info_p
					{"#BarCode#",BarCodeNo},
					{"#SaleteamID#",saleteamID},				//取自sale_manager
					{"#UserID#",userID},						//取自sale_manager
					{"#CenterID#",centerID}						//取自sale_channel
			};
			
			String where = " where 1=1 ";
			
			String sql = "select DataTo,DataFrom from data_copy where ObjectType = 'J_BA' and IsInUse = '1'";
			String[][] sCopyData = sqlca.getStringMatrix(sql);	
			String sInsertSql = "";
			
			transferJsonValue(sCopyData, ApplyMsg, sqlca);
			sInsertSql = CopyUnit.formatInsert(sCopyData, "dual", "BUSINESS_APPLY", where);
			sInsertSql = CopyUnit.pretreatConstant(sInsertSql, para);
			System.out.println("创建申请："+sInsertSql);
			sqlca.executeSQL(sInsertSql);
		}catch (Exception e) {
			error = true;
			e.printStackTrace();
		}
		return error;
	}
	
	/**
	 * 功能描述：保存房产信息（Business_Apply）
	 * @param sqlca
	 * @return true 处理失败
	 */
	private boolean createOtherInfo(Transaction sqlca){
		boolean error = false;
		try{
			
			// Content holds one amount and percentage per property, but only rows 0 and 1 reach
			// the update, so any later properties are not stored; an array of more than ten
			// entries overflows Content and ends in the catch as a failure.
			String[][] Content=new String[10][2]; 			//由于申请只能到两个只写单独写入每一对房产金额
			// A message without HOUSEARRAY makes getJSONArray throw, which the catch reports as a
			// failure; an empty array writes nothing and counts as success.
			if(ApplyMsg.getJSONArray("HOUSEARRAY").length()>0){
				JSONArray houseArray=ApplyMsg.getJSONArray("HOUSEARRAY");
				for(int i=0;i<houseArray.length();i++){
					JSONObject houseJson=houseArray.getJSONObject(i);
					Content[i][0]=DataConvert.toString(getString("HOUSEAMOUNT",houseJson).replace("'","''"));
					Content[i][1]=DataConvert.toString(getString("HOUSEPERCENT",houseJson).replace("'","''"));
				}
				
				String sql = "update business_apply set HOUSETOTILPRICE='"+DataConvert.toString(Content[0][0])+"',HOUSETOTILPRICE2='"+DataConvert.toString(Content[1][0])+"',OWNEDPROPORTION='"+DataConvert.toString(Content[0][1])+"',OWNEDPROPORTION2='"+DataConvert.toString(Content[1][1])+"' where serialno='"+Serialno+"'";
				sqlca.executeSQL(sql);
			}
		}catch (Exception e) {
			error = true;
			e.printStackTrace();
		}
		return error;
	}

	/**
	 * 功能描述：提交流程
	 * @param sqlca
	 * @return true 失败 false 成功
	 * @throws Exception 
	 */
	private boolean initFlowTask(Transaction sqlca) throws Exception {
		boolean error = false;
		String flowNo		= "CB0052";
		String flowName		= "授信审批流程";
		String phaseNo		= "0030";
		String phaseName	= "贷款审核";
		String orgID		= "1";										//由信贷系统自行配置
		// orgName is read outside the try, so a failure here leaves execute as an exception
		// instead of as a true return.
		String orgName 		= DataConvert.toString(sqlca.getString("select getOrgname('"+orgID+"') from dual"));
		try{
			String inputDate	= SystemConfig.getBusinessDate();
			// The flow task gets its own serial number, while FLOW_OBJECT and FLOW_TASK both point
			// at the application through Serialno.
			String serialNo		= DBFunction.getSerialNo("FLOW_TASK","SerialNo","",sqlca);
			String objectType	= "CBCreditApply";
			sqlca.executeSQL(" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate)  values "+
				"('CBCreditApply','"+Serialno+"','0300','DESApply','"+flowNo+"', "+
				"'"+flowName+"','"+phaseNo+"','"+phaseName+"','"+orgID+"', "+
				" '"+orgName+"','OPS','OPS','"+inputDate+"') ");
				  
			// ActualBeginTime and beginTime join the business date with the current time of day.
			sqlca.executeSQL(" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,ActualBeginTime,beginTime,standardtime1,standardtime2,costlob) "+
				" values ('"+serialNo+"','CBCreditApply','"+Serialno+"','0300','DESApply','"+flowNo+"','"+flowName+"','"+phaseNo+"','"+phaseName+"','"+orgID+"','OPS', "+
				" 'OPS','"+orgName+"','"+inputDate+" "+StringFunction.getNow()+"','"+inputDate+" "+StringFunction.getNow()+"','7200','7200','0')");
				  
			// GetFlowPool runs on the same Transaction after both flow rows are inserted, and it
			// receives the new task serial and role DSPMR0320.
			Bizlet bizlet = new GetFlowPool();
			bizlet.setAttribute("ObjectType",objectType);
			bizlet.setAttribute("ObjectNo",Serialno);
			bizlet.setAttribute("SerialNo",serialNo);
			bizlet.setAttribute("Role","DSPMR0320");
			bizlet.run(sqlca);
		}catch(Exception e){
			error = true;
			e.printStackTrace();
		}
		return error;
	}
	
	/**
	 * 功能描述：传送报文的参数
	 * @return 空字符串
	 */
	public String getJsonValue(){
		// Always returns an empty string.
		String theValue = "";
		return theValue;
	}
	
	//将拷贝配置中以"J."开头的来源替换为报文中对应的值（需要时按转换表转码）
	private void transferJsonValue(String[][] copyArray,JSONObject jObject,Transaction sqlca) throws Exception {
		// transvalue lists the JSON fields that need code translation, each followed by a comma; a
		// field is translated only when its name plus a comma appears in this list.
		String sql = "select transvalue from transJson_catalog where transtype='ApproveFirst' ";
		String transjsoncol = DataConvert.toString(sqlca.getString(sql));
		for(int i=0;i<copyArray.length;i++){
			String theValue = copyArray[i][1];
			if(theValue.startsWith("J.")){
				// replaceAll removes every "J." in the source, not only the prefix; for example,
				// J.CERTTYPE becomes CERTTYPE.
				String jsoncol = theValue.replaceAll("J\\.", "");
				try{
					//判断是否需要做转换，如果需要，则查询转换信息
					if(!"".equals(transjsoncol) && transjsoncol.indexOf(jsoncol+",")>-1){
						// Looks up the DSPMValue for this field and its incoming value, then
						// stores it as a quoted SQL literal in place of the source.
						sql = "select DSPMValue from transJson_library where transtype='ApproveFirst' and jsoncol='"+jsoncol+"' and jsonvalue='"+getString(jsoncol, jObject).replace("'","''")+"'";
						String transvalue = DataConvert.toString(sqlca.getString(sql));
						copyArray[i][1] = "'" + transvalue.replace("'","''") + "'";
					}else{
						copyArray[i][1] = "'" + getString(jsoncol, jObject).replace("'","''") + "'";
					}
				}catch(Exception e){
					// A row that fails here is printed and keeps its J. source unchanged.
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 功能描述：通过JsonObject获取Key对应的值
	 * @param key
	 * @return
	 */
	public String getString(String key){
		String theValue = "";
		try{
			// The one-argument form reads the ApplyMsg field; a missing key makes get throw
			// JSONException, so the result is an empty string.
			theValue = String.valueOf(ApplyMsg.get(key));
		}catch(JSONException e){
			//do nothing
		}
		return theValue;
	}
	
	/**
	 * 功能描述：通过JsonObject获取Key对应的值
	 * @param key
	 * @param jObject
	 * @return
	 */
	public String getString(String key,JSONObject jObject){
		String theValue = "";
		try{
			theValue = String.valueOf(jObject.get(key));
		}catch(JSONException e){
			//do nothing
		}
		return theValue;
	}
	
	//通过身份证号码获得生日信息
	private String getBirthdayByCertID(String certID){
		String birthDay = "";
		// For 15 characters, positions 6 to 11 are a two-digit year, month and day: "850312" gives
		// 1985/03/12. After that branch certID is six characters long, so the 18-character branch
		// cannot also run.
		if(certID.length()==15){
			certID = certID.substring(6,12);
			birthDay = "19" + certID.substring(0,2)+"/"+certID.substring(2,4)+"/"+certID.substring(4,6);
		}
		if(certID.length()==18){
			// For 18 characters, positions 6 to 13 hold a four-digit year: "19850312" gives
			// 1985/03/12.
			certID = certID.substring(6,14);
			birthDay = certID.substring(0,4)+"/"+certID.substring(4,6)+"/"+certID.substring(6,8);
		}
		return birthDay;
	}
}
