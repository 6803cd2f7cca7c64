package com.velvora.app.logicCheck;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.impl.szpab.interfaces.instance.CommonUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import java.util.ArrayList;
import java.util.HashMap;

public class PTBusinessApplyCheck extends LogicCheck{
	
	private ASValuePool IndPool = null;
	/**
	 * Read without a null check in checkDepositNo, so it must be set before that method runs.
	 */
	public ArrayList<ASValuePool> ApplicantList = null;
	public ASValuePool OpinionPool = null;
	
	public void checkDepositNo(ArrayList<ICheckItem> dataList, ASValuePool pool)throws Exception{
		//受托人账户检查：证件类型、证件号码、户名须与账户信息一致
		ArrayList<ASValuePool> custServices = new ArrayList<ASValuePool>();
		String cardtype = "",cardno = "",customername = "",accountno = "";
		// Only the first applicant of type "040" is used. If there is none, the certificate and
		// name fields stay empty and the comparison below will normally flag the item.
		for(int i = 0;i<ApplicantList.size();i++){
			ASValuePool tempCustomer = ApplicantList.get(i);
			//判断是否为受托人
			if("040".equals(tempCustomer.getString("APPLICANTTYPE"))){
				//客户类型以05开头的不做检查
				if(tempCustomer.getString("CUSTOMERTYPE").startsWith("05")){
					// A trustee whose customer type starts with "05" skips the whole check and
					// adds nothing.
					return ;
				}else{
					cardtype = tempCustomer.getString("CERTTYPE");
					cardno = tempCustomer.getString("CERTID");
					customername = tempCustomer.getString("CUSTOMERNAME");
					break;
				}
			}
		}
		
		try {
			CompositeData cd  =null;
			
			accountno = MainPool.getString("DUNDEPOSITNO");
			// A flag of "0" uses the ESBInstance customer lookup. Any other value uses the FCR
			// account status query.
			if("0".equals(OCIConfig.getAS400EsbFlag())) {
				// CheckCardAccNo decides whether the number is passed as a card number or as an
				// account number.
				if("CardNo".equals(OCIConfig.CheckCardAccNo(accountno))){//卡号
					cd = new ESBInstance().findCustomer("1", "admin", accountno, "");
				}else{ //账号
					cd = new ESBInstance().findCustomer("1", "admin", "", accountno);
				} 
				String ret_status  = (String)ESBInstance.getValue(cd, "RET_STATUS");  
				String ret_msg = (String)ESBInstance.getValue(cd, "RET_MSG");
				 System.out.println("ret_msg:"+ret_msg+"@@ret_status:"+ret_status);
				if("S".equals(ret_status)){
					String client_no = (String)ESBInstance.getValue(cd, "CLIENT_NO");
					String ch_client_name = (String)ESBInstance.getValue(cd, "CH_CLIENT_NAME");
					String acct_open_date = (String)ESBInstance.getValue(cd, "ACCT_OPEN_DATE");
					String acct_type = (String)ESBInstance.getValue(cd, "ACCT_TYPE");
					String global_type = (String)ESBInstance.getValue(cd, "GLOBAL_TYPE");
					// The ESB certificate type is translated to the local code before it is
					// compared with CERTTYPE.
					global_type = DataConvert.toString(CommonUnit.transCodeToRCPM("ESB","CertType",DataConvert.toString(global_type)));
					 String global_id = (String)ESBInstance.getValue(cd, "GLOBAL_ID");
					String acct_status = (String)ESBInstance.getValue(cd, "ACCT_STATUS");
					if(client_no == null) client_no ="";
					 if(ch_client_name == null) ch_client_name ="";
					 if(acct_open_date == null) acct_open_date = "";
					 if(acct_type == null) acct_type = "";
					 if(global_type == null) global_type ="";
					 if(global_id == null) global_id = "";
					 if(acct_status == null) acct_status = "";
					
					 System.out.println("client_no="+client_no+"@ch_client_name="+ch_client_name+"@acct_open_date="+acct_open_date);
					 System.out.println("acct_type="+acct_type+"@global_type="+global_type+"@global_id="+global_id+"@acct_status="+acct_status);
					// The item is flagged when the certificate type, the certificate number or the
					// name differs. The name comparison here is exact, with no spaces removed.
					if (!(cardtype.equals(global_type) && cardno.equals(global_id)) || !customername.equals(ch_client_name)){
						add(dataList, pool);
					}
				}else{
					add(dataList, pool);
				}
			}else{//FCR的esb
				cd = new FCRESBInstance().queryAccountStatus(accountno, MainPool.getString("CURRENCY"), "", "", MainPool.getString("OPERATEORGID"), MainPool.getString("INPUTUSERID"));
				//解析结果
				String ret_status = (String)FCRESBInstance.getValue(cd, "RET_STATUS");
				if("S".equals(ret_status)){
					String acct_name =(String)FCRESBInstance.getValue(cd, "ACCT_NAME");
					String global_id = (String)FCRESBInstance.getValue(cd, "GLOBAL_ID");
					String global_type = (String)FCRESBInstance.getValue(cd, "GLOBAL_TYPE");
					global_type = DataConvert.toString(CommonUnit.transCodeToRCPM("ESB","CertType",DataConvert.toString(global_type)));
					
					if (!(cardtype.equals(global_type) && cardno.equals(global_id)) || !customername.equals(acct_name)){
						add(dataList, pool);
					}
				}else{
					add(dataList, pool);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed call is treated as a mismatch and flags the item.
			add(dataList, pool);
		}
	}

	// 收款账户的填写检查
	public void checkGatheringAccount(ArrayList<ICheckItem> dataList, ASValuePool pool) throws Exception {
		if (MainPool == null) return;

		String cx = DataConvert.toString(MainPool.getString("ACCOUNTINFLAG"));
		// An empty ACCOUNTINFLAG or a value of "0" means there is no gathering account to verify.
		if("0".equals(cx)||"".equals(cx)){
			return;
		}
		
		String GatheringCardID = MainPool.getString("GATHERINGCARDID");
		String GatheringName = MainPool.getString("GATHERINGNAME");
		
		String a="",b="";
		if(!"".equals(GatheringCardID) && !"".equals(GatheringName)){
			String isCheckAcc = checkAccount(GatheringName, GatheringCardID, "划款账户户名");
			// checkAccount returns "S@..." or "F@...". On failure, the text after the first "@" is
			// appended to the item name, e.g. "F@止付" gives "ITEMNAME：止付".
			if(isCheckAcc.startsWith("F")){
				a = pool.getString("ITEMNAME");
				b = isCheckAcc.substring(isCheckAcc.indexOf("@")+1);
				pool.setAttribute("ITEMNAME", a+"："+b);
				add(dataList, pool);	
			}
		}
	}
	
	//支付账户的检查，调取esb验证账户信息
	public void checkPaymentAccount(ArrayList<ICheckItem> dataList, ASValuePool pool)throws Exception{
		//借款人的相关信息填写检查
		if(MainPool == null  || IndPool == null) return ;
		
		String paymentCardId = MainPool.getString("PAYMENTCARDID");
		String FullName = IndPool.getString("FULLNAME");
		
		//核心ESB检查 是否存在客户信息
		String a="",b="";
		if(!"".equals(paymentCardId) && !"".equals(FullName)){
			String isCheckAcc = checkAccount(FullName, paymentCardId, "主借款人姓名");
			if(isCheckAcc.startsWith("F")){
				a = pool.getString("ITEMNAME");
				b = isCheckAcc.substring(isCheckAcc.indexOf("@")+1);
				pool.setAttribute("ITEMNAME", a+"："+b);
				add(dataList, pool);
			}
		}
	}
	/**
	 * 核心（ESB）检查账户户名及卡/账户状态
	 * @param accountName 应与开户户名一致的名称
	 * @param accountno 卡号或账号
	 * @param itemName 不匹配时提示的项目名称
	 * @return "S@..." 检查通过；"F@..." 检查不通过及原因
	 */
	private String checkAccount(String accountName, String accountno, String itemName){
		// This default failure is returned when no branch overrides it.
		String strRtn = "F@失败";
		boolean rtn_flag = true;
		try {
			CompositeData cd  =null;	
			
			//BANKFLAG为SDB时查询账户余额及状态，其余情况查询账户状态
			if("SDB".equals(DataConvert.toString(MainPool.getString("BANKFLAG")))){
				if("CardNo".equals(OCIConfig.CheckCardAccNo(accountno))){//卡号
					cd = new FCRESBInstance().queryAccountBalanceAndStatus(accountno, "", MainPool.getString("CURRENCY"), "", "");
					String ret_status  = DataConvert.toString((String)ESBInstance.getValue(cd, "RET_STATUS"));
					String client_name = DataConvert.toString((String)ESBInstance.getValue(cd, "CLIENT_NAME"));
					String ret_msg = DataConvert.toString((String)ESBInstance.getValue(cd, "RET_MSG"));
					String acct_status = DataConvert.toString((String)ESBInstance.getValue(cd, "ACCT_STATUS"));//账户状态
					String card_status = DataConvert.toString((String)ESBInstance.getValue(cd, "CARD_STATUS"));//卡状态
					String card_status_code = DataConvert.toString((String)FCRESBInstance.getValue(cd, "CARD_STATUS_CODE"));//卡状态编码
					String acct_status_code = DataConvert.toString((String)FCRESBInstance.getValue(cd, "ACCT_STATUS_CODE"));//账户状态编码
					
					if("S".equals(ret_status)){//成功查询到账户信息
						// Names are compared after removing ASCII spaces and full-width spaces, so
						// spacing differences do not count as a mismatch.
						if(!accountName.replaceAll(" ", "").replaceAll("　", "").equals(client_name.replaceAll(" ", "").replaceAll(" ", "").replaceAll("　", ""))){
							strRtn = "F@开户户名为"+client_name+"，和"+itemName+"不匹配";
						}else{
							String oldacct_status = ESBTransaction.normalStatus(Sqlca, acct_status_code, "AcctStatus");
							String oldcard_status = ESBTransaction.normalStatus(Sqlca, card_status_code, "CardStatus");
							//卡状态或者账户状态为空
							if("".equals(acct_status) && "".equals(card_status)){
								rtn_flag = false;
								strRtn = "F@"+"卡状态或者账户状态查询失败(无状态返回)";
							}else{
								// A status of "C" on either the account or the card fails the
								// check. Because the assignment below runs last, the returned text
								// is the account-closed message in both cases.
								if("C".equals(acct_status)){
									rtn_flag = false;
								}
								if("C".equals(card_status)){
									rtn_flag = false;
								}
								if(!rtn_flag){
									strRtn = "F@卡状态<已消户>;";
								}
								if(!rtn_flag){
									strRtn = "F@账户状态<已消户>;";
								}
								// normalStatus returns "flag@text". A "false" flag fails the check
								// with that text. It is only tested while rtn_flag is still true,
								// so an earlier failure reason is kept.
								if(oldacct_status.contains("@") && rtn_flag && oldacct_status.split("@")[0].equals("false")){
									strRtn = "F@开户行帐户"+oldacct_status.split("@")[1];
									rtn_flag = false;
								}if(oldcard_status.contains("@") && rtn_flag && oldcard_status.split("@")[0].equals("false")){
									strRtn = "F@开户行卡"+oldcard_status.split("@")[1];
									rtn_flag = false;
								}
							}
							
							if(rtn_flag) {
								strRtn = "S@账户信息正常;"+ret_msg;		
							}
						}
					}else{
						strRtn = "F@"+ret_msg;
					}
				}else{//账户信息查询
					// For an account number, only the account status is judged. The card status
					// code is not used.
					cd = new FCRESBInstance().queryAccountBalanceAndStatus( "",accountno, MainPool.getString("CURRENCY"), "", "");
					String ret_status  = DataConvert.toString((String)ESBInstance.getValue(cd, "RET_STATUS"));
					String client_name = DataConvert.toString((String)ESBInstance.getValue(cd, "CLIENT_NAME"));
					String ret_msg = DataConvert.toString((String)ESBInstance.getValue(cd, "RET_MSG"));
					String acct_status = DataConvert.toString((String)ESBInstance.getValue(cd, "ACCT_STATUS"));//账户状态
					String card_status = DataConvert.toString((String)ESBInstance.getValue(cd, "CARD_STATUS"));//卡状态
					String card_status_code = DataConvert.toString((String)FCRESBInstance.getValue(cd, "CARD_STATUS_CODE"));//卡状态编码
					String acct_status_code = DataConvert.toString((String)FCRESBInstance.getValue(cd, "ACCT_STATUS_CODE"));//账户状态编码
					if("S".equals(ret_status)){//成功查询到账户信息
						if(!accountName.replaceAll(" ", "").replaceAll("　", "").equals(client_name.replaceAll(" ", "").replaceAll("　", ""))){
							strRtn = "F@开户户名为"+client_name+"，和"+itemName+"不匹配";
						}else{//正常逻辑
							String oldacct_status = ESBTransaction.normalStatus(Sqlca, acct_status_code, "AcctStatus");
							//卡状态或者账户状态为空
							if("".equals(acct_status) && "".equals(card_status)){
								rtn_flag = false;
								strRtn = "F@"+"卡状态或者账户状态查询失败(无状态返回)";
							}else{
								if("C".equals(acct_status)){
									rtn_flag = false;
								}
								if(!rtn_flag){
									strRtn = "F@账户状态<已消户>;";
								}
								if(oldacct_status.contains("@") && rtn_flag && oldacct_status.split("@")[0].equals("false")){
									strRtn = "F@开户行帐户"+oldacct_status.split("@")[1];
									rtn_flag = false;
								}
							}
							
							if(rtn_flag){
								strRtn = "S@账户信息正常;"+ret_msg;
							}
						}
					}else{
						strRtn = "F@"+ret_msg;
					}
				}
			}else{
				// Outside SDB, a status code fails the check only if it appears in one of these
				// maps. Any other code counts as normal.
				String acct_status = "";
				String cert_status = "";
				boolean cert_flag = true;
				boolean acct_flag = true;
				HashMap<String,String> certMap = new HashMap<String,String>();//证件状态描述
				certMap.put("80", "卡已取消");
				certMap.put("74", "银行卡书面挂失");
				certMap.put("71", "法院要求冻结");
				certMap.put("72", "停止付款");
				certMap.put("75", "等待身份验证（已激活-前海大数金融网点位置）");
				certMap.put("76", "等待身份验证（未激活-前海大数金融网点位置）");
				certMap.put("77", "等待身份验证（已激活——非前海大数金融网点位置）");
				certMap.put("78", "等待身份验证（未激活——非前海大数金融网点位置）");
				certMap.put("79", "卡已丢弃");
				certMap.put("90", "过期卡");
				HashMap<String,String> accMap = new HashMap<String,String>();//帐户状态描述
				accMap.put("42", "法院冻结");
				accMap.put("43", "止付");
				accMap.put("44", "等待身份认证（卡与账户未激活）");
				accMap.put("46", "转收益");
				accMap.put("47", "等待身份认证（卡激活，账户未激活）");
				accMap.put("70", "不收不付");
				// In this branch only card numbers are queried. An account number falls through to
				// the abnormal-digits failure below.
				if("CardNo".equals(OCIConfig.CheckCardAccNo(accountno))){//卡号
					cd = new FCRESBInstance().queryAccountStatus(accountno, MainPool.getString("CURRENCY"),"", "", MainPool.getString("OPERATEORGID"), MainPool.getString("INPUTUSERID"));
					//解析结果
					String ret_status = DataConvert.toString((String)FCRESBInstance.getValue(cd, "RET_STATUS"));
					String ret_msg= DataConvert.toString((String)FCRESBInstance.getValue(cd, "RET_MSG"));
					if("S".equals(ret_status)){
						String acct_name = DataConvert.toString((String)FCRESBInstance.getValue(cd, "ACCT_NAME"));
						//开户姓名不一样
						if(!accountName.replaceAll(" ", "").replaceAll("　", "").equals(acct_name.replaceAll(" ", "").replaceAll("　", ""))){
							strRtn = "F@开户户名为"+acct_name+"，和"+itemName+"不匹配";
						}else{
							//检查卡状态
							Array cert_array = (Array)FCRESBInstance.getValue(cd, "CERT_ARRAY");
							//检查账户状态
							Array acct_array = (Array)FCRESBInstance.getValue(cd, "ACCT_ARRAY");
							// Both arrays must be present. If either is missing, the check fails.
							if(acct_array!=null && cert_array!=null){
								//处理卡状态
								for(int iacc =0;iacc<cert_array.size();iacc++){
									Array PARARRAY_Array = (Array)FCRESBInstance.getValue(cert_array.getStruct(iacc), "CERT_PROPERTY_ARRAY");
									if(PARARRAY_Array != null){
										//卡状态
										for(int i=0;i<PARARRAY_Array.size();i++){
											cert_status = DataConvert.toString((String)FCRESBInstance.getValue(PARARRAY_Array.getStruct(i), "CERT_STATUS"));
											if (certMap.get(cert_status) != null && !"".equals(certMap.get(cert_status))) {
												cert_flag = false;
												break;
											}
										}
									}
									if(!cert_flag){
										break;
									}
								}
								//处理账户状态
								for(int sacc=0;sacc<acct_array.size() && cert_flag;sacc++){
									Array PARARRAY_Array = (Array)FCRESBInstance.getValue(acct_array.getStruct(sacc), "ACCT_PROPERTY_ARRAY");
									if(PARARRAY_Array != null){
										//账户状态
										for(int i=0;i<PARARRAY_Array.size();i++){
											acct_status = DataConvert.toString((String)FCRESBInstance.getValue(PARARRAY_Array.getStruct(i), "ACCT_STATUS"));
											if (accMap.get(acct_status) != null && !"".equals(accMap.get(acct_status))) {
												acct_flag = false;
												break;
											}
										}
									}
									if(!acct_flag){
										break;
									}
								}
								// cert_status and acct_status still hold the matching code,
								// because each loop breaks as soon as it finds one.
								if(!cert_flag){
									strRtn = "F@"+certMap.get(cert_status);
								}
								if(!acct_flag){
									strRtn = "F@"+accMap.get(acct_status);
								}
								if(cert_flag && acct_flag){
									strRtn = "S@账户信息正常";
								}
							}else{//无账户信息返回
								strRtn = "F@卡状态或者账户状态查询失败";
							}
						}
					}else{
						strRtn = "F@"+ret_msg;	
					}
				}else{
					strRtn  = "F@该卡号位数异常";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception becomes an "F@" result instead of propagating, so callers always get a
			// string back.
			strRtn = "F@"+"异常情况，请重新校验账户信息！";
		}
		return strRtn;
	}
	
	/** 申请标志FLAG为0时提示 */
	public void checkApplyFlag(ArrayList<ICheckItem> dataList, ASValuePool pool) throws Exception {
		if (MainPool == null) return;
		
		if(MainPool.getString("FLAG").equals("0")){
			add(dataList, pool);
		}
	}
	/** 没有审批意见时提示 */
	public void checkOpinion(ArrayList<ICheckItem> dataList, ASValuePool pool) throws Exception {
		if (MainPool == null) return;
		
		// The item is flagged when no opinion record is loaded.
		if(OpinionPool == null){	
			add(dataList, pool);
		}
	}
	/** CHECK_DATA中存在未处理的检查数据时提示 */
	public void checkDataExist(ArrayList<ICheckItem> dataList, ASValuePool pool) throws Exception {
		if (MainPool == null) return;
		
		// A row counts as unprocessed when WardType is "0" or null, FROMTYPE is "0" and
		// RECHECKRESULT is "0".
		String sql = "select 'X' from CHECK_DATA where " +
				"ObjectNo='"+sqlLiteral(ObjectNo)+"' and ObjectType='"+sqlLiteral(ObjectType)+"' " +
				" and( WardType ='0' or WardType is null) and FROMTYPE = '0' and RECHECKRESULT='0'";
		if(createDataSet(sql,Sqlca.conn).size()>0){
			add(dataList, pool);
		}
		
	}
	
	/** 检查是否填写了核查清单
	 * 业务品种对应的核查清单中没有数据，且阶段选择为010时提示
	 * */
	public void checkListData(ArrayList<ICheckItem> dataList, ASValuePool pool)throws Exception{
		if (MainPool == null) return;
		
		if(OpinionPool == null)return;
		
		String businessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));//业务品种
		String vouchType = DataConvert.toString(MainPool.getString("VOUCHTYPE"));
		String tempType = businessType;
		// Business type 1160050 uses the check list of another type chosen by VOUCHTYPE: 010 uses
		// 1150050 and 020 uses 1110070. Any other VOUCHTYPE keeps 1160050.
		if("1160050".equals(businessType)){
			if(vouchType != null 
					&& "010".equals(vouchType)){
				tempType = "1150050";
			}else if(vouchType != null 
					&& "020".equals(vouchType)){
				tempType = "1110070";
			}
		}else{
			tempType = businessType;
		}
		
		String sql = "select checkNo from CKLST_DATA " +
				"where ObjectType='"+sqlLiteral(ObjectType)+"' and ObjectNo='"+sqlLiteral(ObjectNo)+"' and " +
						"listid in (select cklstlist from business_type where typeno = '"+sqlLiteral(tempType)+"')";
		// The item is flagged only when no check list rows exist and the phase choice is "010".
		if(createDataSet(sql,Sqlca.conn).size()==0 && OpinionPool.getString("PhaseChoice").equals("010")){
			add(dataList, pool);
		}
	}

	/** 将值转为SQL字符串常量内容（单引号按SQL规则转义） */
	private static String sqlLiteral(Object value){
		// Doubles every single quote so the value stays inside one SQL string literal, e.g. O'Neil
		// becomes O''Neil. A null value becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}
}
