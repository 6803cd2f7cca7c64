/*
 * Saves the relatives of the customer linked to a credit apply or a contract. execute hands the
 * request to SaveFamilyInfo. It checks the header fields, loads the customer from business_apply
 * or business_contract, and then, by PURPOSE_CODE, walks KEY_PERSON_ARRAY to delete, insert or
 * update customer_relative rows. insertFamilyInfo and updateFamilyInfo check each entry against
 * code_library and reuse or create the relative's Customer_Info and Ind_info rows through
 * checkCustomerExist. They read the operator from the user field, which SaveFamilyInfo sets first.
 * All writes share the caller's Transaction connection and are committed or rolled back once, at
 * the end of SaveFamilyInfo.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves the relatives of the customer behind a credit apply or contract, as sent in
 * KEY_PERSON_ARRAY. PURPOSE_CODE chooses whether relations are kept, replaced or deleted.
 */
public class SWInsertFamilyInfo implements IExecuteUnit
{
	//入参为CompositeData类型对象,方法返回CompositeData对象
	public ASUser user = null;
	/**
	 * The response is built from esbtran after SaveFamilyInfo has stored RET_STATUS, RET_CODE and
	 * RET_MSG in it, so the outcome of the save reaches the caller through those keys.
	 */
	@Override
	public CompositeData execute(CompositeData inData,ESBTransaction esbtran,Transaction dbTrans)throws Exception{
        
		CompositeData outData = new CompositeData();
		//调用保存家庭信息过程
		SaveFamilyInfo(inData,esbtran,dbTrans);
		
		//返回响应报文
		return esbtran.getResponseCompositeData(null,dbTrans.conn);
	}
	
	public void SaveFamilyInfo(CompositeData inData,ESBTransaction esbtran,Transaction dbTrans)throws Exception{
		String channelType = "";
		String authUmUserID = "";
		String objectType = "";
		String objectNo = "";
		String purposeCode = "";	//保存标识,KH:客户关系人,GR:担保关系人
		Array fmList=null;
		// The header fields and the array are read before the try block, so a failure while
		// reading them is not turned into an F response by the catches below.
		channelType =DataConvert.toString((String)ESBInstance.getValue(inData,("CHANNEL_TYPE")));
		authUmUserID =DataConvert.toString((String)ESBInstance.getValue(inData,("AUTH_UM_USER_ID")));
		objectType =DataConvert.toString((String)ESBInstance.getValue(inData,("OBJECT_TYPE")));
		objectNo =DataConvert.toString((String)ESBInstance.getValue(inData,("SEQ_NO")));
		purposeCode =DataConvert.toString((String)ESBInstance.getValue(inData,("PURPOSE_CODE")));
		// fmList may be null. Every loop below tests fmList!=null, and the KH branch treats null
		// like an empty array.
		fmList = (Array) ESBInstance.getValue(inData,"KEY_PERSON_ARRAY");
		try
		{
			// The four header checks run in this order, and the first empty one ends the request
			// with its message. PURPOSE_CODE is not checked, because an empty value selects the
			// final branch.
			if("".equals(channelType))
				throw new InputDataException("渠道编码不能为空");
			
			if("".equals(authUmUserID))
				throw new InputDataException("客户经理UM不能为空");
			
			if("".equals(objectType))
				throw new InputDataException("对象类型不能为空");

			if("".equals(objectNo))
				throw new InputDataException("对象编号不能为空");

			// user must be set before any insert or update helper runs, because they read
			// user.OrgID and user.UserID.
			user = new ASUser(authUmUserID, dbTrans);
			
			
			String customerID = "";
			String customerType = "";
			String customerTypeSQL = "";			
			// objectType picks the table that holds the apply or contract. The same SerialNo
			// lookup gives the customer and its type, and these decide every branch below.
			if("SWCreditApply".equals(objectType))
				customerTypeSQL = "select CustomerID,CustomerType from business_apply where SerialNo = ?";
			else if("SWContractApply".equals(objectType))
				customerTypeSQL = "select CustomerID,CustomerType from business_contract where SerialNo = ?";
			else
				throw new InputDataException("传入对象类型："+"'"+objectType+"'"+"有误");
				
			PreparedStatement psCustomerType = dbTrans.conn.prepareStatement(customerTypeSQL);
			psCustomerType.setString(1, objectNo);
			ResultSet rscustomerType = psCustomerType.executeQuery();
			// Only the first matching row is used.
			if(rscustomerType.next())
			{
				customerID = DataConvert.toString(rscustomerType.getString("CustomerID"));
				customerType = DataConvert.toString(rscustomerType.getString("CustomerType"));
			}
			else
			{
				// The result set and statement are closed here as well, because the throw skips
				// the closes after the if.
				rscustomerType.close();
				psCustomerType.close();
				throw new InputDataException("传入的对象类型，对象编号不存在对应的记录");
			}	
			rscustomerType.close();
			psCustomerType.close();

			//关系人类型为客户关系人
			if("KH".equals(purposeCode))
			{
				//客户类型为05时不处理
				if(!"05".equals(customerType)){
					Array clientNumList = null;
					//关联关系为0301时才写入数据库，其它不写入
					if(fmList == null || fmList.size()==0){
						//未传入关系人时删除0301关系
						dbTrans.executeSQL("Delete from Customer_Relative where CustomerID = '"+customerID+"' and RelationShip = '0301'");
					}else{
						// In the KH branch only entries with relation 0301 are saved; every other
						// relation type in the array is skipped.
						for(int i = 0;fmList!=null && i < fmList.size();i++)
						{
							// Unlike GR, a non-empty array in the KH branch deletes nothing, so
							// 0301 rows that are not listed stay. Only an empty or missing array
							// removes the customer's 0301 rows, across all objects.
							CompositeData fmClient = fmList.getStruct(i);
							String clientNum = DataConvert.toString((String)ESBInstance.getValue(fmClient,("CLIENT_NUM")));
							String relationType = DataConvert.toString((String)ESBInstance.getValue(fmClient,("RELATIVE_SHIP_TYPE")));
							if("0301".equals(relationType))
							{
								// An empty CLIENT_NUM means a new relation row; otherwise it is
								// the SerialNo of an existing row to update.
								if("".equals(clientNum))
									insertFamilyInfo(customerID,objectType,objectNo,fmClient,dbTrans);
								else
									updateFamilyInfo(customerID,objectType,objectNo,fmClient,dbTrans);
							}
						}
					}
				}
			}else if("GR".equals(purposeCode))
			{
				//保存担保关系人信息，客户类型为05时做特殊处理
				String clientNumBuffer = "";
				// clientNums keeps the numbers in array order, so they bind one to one to the
				// placeholders built in clientNumBuffer.
				List<String> clientNums = new ArrayList<String>();
				Array clientNumList = null;
				//收集传入的SerialNo
				for(int i=0;fmList!=null && i<fmList.size();i++)
				{
					// This first pass only collects numbers. Entries are checked later, in the
					// insert and update loop, after the delete has run, and a failing entry makes
					// the catch roll both back.
					CompositeData fmClient = fmList.getStruct(i);
					String clientNum = DataConvert.toString((String)ESBInstance.getValue(fmClient,("CLIENT_NUM")));
					if(!"".equals(clientNum))
					{
						// Each non-empty CLIENT_NUM adds one placeholder and one entry in
						// clientNums, so both stay the same length. Two numbers give "?,?," and,
						// after the trailing comma is cut, "?,?".
						clientNumBuffer += "?,";
						clientNums.add(clientNum);
					}
				}
				// With no numbers, the list holds the single literal 'All', which keeps the SQL
				// valid. The delete then removes every matching relation row, unless one has
				// SerialNo 'All'.
				if(!"".equals(clientNumBuffer))
					clientNumBuffer = clientNumBuffer.substring(0,clientNumBuffer.length() - 1);
				else clientNumBuffer = "'All'";
				
				String deleteRelativeSQL = "";
				// The client numbers must come first because their placeholders sit in the NOT IN
				// list, before CustomerID, ObjectType and ObjectNo.
				List<String> deleteParams = new ArrayList<String>(clientNums);
				//保存客户担保关系人时，所传入的SerialNo不在关系人表中的则删除
				if("05".equals(customerType)){
					// Example for type 05 with numbers S1 and S2: the SQL reads NOT IN (?,?) and
					// is bound with S1, S2, customerID, objectType and objectNo. Type 05 limits
					// the delete to this object and to 01 relations, while other types cover every
					// 03 relation of the customer, across all objects.
					deleteRelativeSQL = "delete from customer_relative where SerialNo not in ("+clientNumBuffer+") and CustomerID = ? and ObjectType = ? and ObjectNo = ? and RelationShip like '01%'";
					deleteParams.add(customerID);
					deleteParams.add(objectType);
					deleteParams.add(objectNo);
				}else{
					deleteRelativeSQL = "delete from customer_relative where SerialNo not in ("+clientNumBuffer+") and CustomerID = ? and RelationShip like '03%'";
					deleteParams.add(customerID);
				}
				//delete
				executeWithParams(dbTrans,deleteRelativeSQL,deleteParams.toArray(new String[0]));
				
				// This runs after the delete on purpose. Newly inserted rows get fresh serial
				// numbers that are not in the NOT IN list, so a later delete would remove them
				// again.
				for(int i=0;fmList!=null && i<fmList.size();i++)
				{
					// Updates only reach rows the delete kept, because the kept rows are exactly
					// those whose SerialNo appears in this array.
					CompositeData fmClient = fmList.getStruct(i);
					String clientNum = DataConvert.toString((String)ESBInstance.getValue(fmClient,("CLIENT_NUM")));
					//clientNum 为空时，做insert 否则做update
					if("".equals(clientNum))
						insertFamilyInfo(customerID,objectType,objectNo,fmClient,dbTrans);
					else
						updateFamilyInfo(customerID,objectType,objectNo,fmClient,dbTrans);
				}
			}else{
				//删除已有关系人后全部重新新增
				if("05".equals(customerType)){
					// Any purposeCode other than KH or GR, including an empty one, lands here. It
					// deletes and then inserts every entry, so CLIENT_NUM is ignored.
					executeWithParams(dbTrans,"delete from customer_relative where CustomerID = ? and ObjectType = ? and ObjectNo = ? and RelationShip like '01%'",customerID,objectType,objectNo);
				}else
					executeWithParams(dbTrans,"delete from customer_relative where CustomerID = ? and RelationShip like '03%'",customerID);
				
				// The delete above has already run, so this loop rebuilds the relation set from
				// nothing. An empty or missing array leaves no relation rows in that scope.
				for(int i=0;fmList!=null && i<fmList.size();i++)
				{
					CompositeData fmClient = fmList.getStruct(i);
					//做insert
					insertFamilyInfo(customerID,objectType,objectNo,fmClient,dbTrans);
				}
			}
			
			//输出成功信息
			esbTransactionPut(esbtran,"保存成功","S","0000");
			// Commit and rollback both happen here, and no exception leaves this method. execute
			// therefore always builds a response from the status put just before.
			dbTrans.conn.commit();
		}catch(InputDataException e)
		{
			// Validation errors thrown by the helpers arrive here, so rows already written for
			// earlier array entries in the same request are undone.
			dbTrans.conn.rollback();
			// The exception text is appended to the failure message, so the caller sees which
			// check failed, such as an unknown code item or a name mismatch from
			// checkCustomerExist.
			esbTransactionPut(esbtran,"保存失败："+e.getMessage(),"F","1111");			
		}
		catch(Exception e)
		{
			// Any other exception, such as an SQL error or a failed MON_INCOME cast, gets the same
			// F/1111 result. A null message is appended as the text null.
			e.printStackTrace();
			dbTrans.conn.rollback();
			esbTransactionPut(esbtran,"保存失败："+e.getMessage(),"F","1111");						
		}
	}
	
	//插入客户关系人信息
	private void insertFamilyInfo(String customerID,String objectType,String objectNo,CompositeData fmClient,Transaction Sqlca)throws Exception{
		// Builds one customer_relative row from an array entry. It reads the fields, converts
		// dates, checks the required fields and code items, finds or creates the relative, and
		// inserts the row. A failed check throws InputDataException before anything is written for
		// this entry.
		String relativeID = "";
		String sql = "";
		String clientName = DataConvert.toString((String)ESBInstance.getValue(fmClient,("CLIENT_NAME")));
		String certType = DataConvert.toString((String)ESBInstance.getValue(fmClient,("GLOBAL_TYPE")));
		String certID = DataConvert.toString((String)ESBInstance.getValue(fmClient,("GLOBAL_ID")));
		String sex = DataConvert.toString((String)ESBInstance.getValue(fmClient,("SEX")));
		String birthday = DataConvert.toString((String)ESBInstance.getValue(fmClient,("BIRTH_DATE")));
		// Only an 8-character date is converted; any other length is stored as received.
		if(birthday.length()==8)
			birthday = DateTools.turnEsbDate(birthday);
		String country = DataConvert.toString((String)ESBInstance.getValue(fmClient,("COUNTRY")));
		// A missing MON_INCOME counts as 0.0. When present, the value must be a Double or the cast
		// fails.
		double monIncome = ESBInstance.getValue(fmClient,"MON_INCOME")==null?0.0:(Double) ESBInstance.getValue(fmClient,"MON_INCOME");		
		String companyName = DataConvert.toString((String)ESBInstance.getValue(fmClient,("COMPANY_NAME")));
		// COMMPANY_ADDR is checked against the AreaCode code table below, so it carries a code
		// item, and it is stored as WorkAdd.
		String commpanyAdd = DataConvert.toString((String)ESBInstance.getValue(fmClient,("COMMPANY_ADDR")));
		String phoneNo = DataConvert.toString((String)ESBInstance.getValue(fmClient,("PHONE_NO")));
		String mobile = DataConvert.toString((String)ESBInstance.getValue(fmClient,("MOBILE")));
		String relationShipType = DataConvert.toString((String)ESBInstance.getValue(fmClient,("RELATIVE_SHIP_TYPE")));
		int workTerm = DataConvert.toInt((String)ESBInstance.getValue(fmClient,("WORK_TERM")));
		String holdStock = DataConvert.toString((String)ESBInstance.getValue(fmClient,("STOCK_MSG")));
		String certDate = DataConvert.toString((String)ESBInstance.getValue(fmClient,("FIN_DIR_EXPIRY_DATE")));
		// Unlike updateFamilyInfo, the insert accepts an expiry date of any length and stores a
		// value that is not 8 characters long unconverted.
		if(certDate.length()==8)
			certDate = DateTools.turnEsbDate(certDate);
		String certOrg = DataConvert.toString((String)ESBInstance.getValue(fmClient,("CERTIFICATE_ORG")));
		String certAdd = DataConvert.toString((String)ESBInstance.getValue(fmClient,("CENSUS_ADDRESS")));
		
		// The business date from SystemConfig, not the clock, stamps InputDate and UpdateDate on
		// every row written here.
		String toyDay = SystemConfig.getBusinessDate();
		//检验必输项
		if("".equals(clientName))
			throw new InputDataException("姓名不能为空");
		
		if("".equals(certType))
			throw new InputDataException("证件类型不能为空");

		if("".equals(certID))
			throw new InputDataException("证件号码不能为空");
		
		if("".equals(relationShipType))
			throw new InputDataException("关联关系不能为空");

		//校验码表值匹配情况
		if(changeCodeTrance(Sqlca,"CertType",certType))
			throw new InputDataException("证件类型无此代码项");
		if(changeCodeTrance(Sqlca,"Sex",sex))
			throw new InputDataException("性别无此代码项");
		if(changeCodeTrance(Sqlca,"CountryCode",country))
			throw new InputDataException("国籍无此代码项");
		if(changeCodeTrance(Sqlca,"AreaCode",commpanyAdd))
			throw new InputDataException("单位地址无此代码项");			
		if(changeCodeTrance(Sqlca,"RelationShip",relationShipType))
			throw new InputDataException("关联关系无此代码项");

		// An existing Ind_Info row with the same certificate type and number is reused. A
		// different stored name throws instead.
		relativeID = checkCustomerExist(Sqlca,certType,certID,clientName);
		//如客户不存在，同步登记客户信息、自然人信息
		if("".equals(relativeID))
		{
			// The relative becomes a customer of type 03 with status 1. The Ind_info row is
			// written as well, because checkCustomerExist looks relatives up in Ind_Info.
			relativeID = DBFunction.getSerialNo("CUSTOMER_INFO", "CustomerID", Sqlca);
			// Customer_Info and Ind_info share relativeID, and that same key is stored as
			// RelativeID in the customer_relative row below.
			PreparedStatement ps = Sqlca.conn.prepareStatement("insert into Customer_Info(CustomerID,CustomerName,CustomerType,CertType,CertID,InputOrgID,InputUserID,InputDate,Status)values(?,?,?,?,?,?,?,?,?)");
			ps.setString(1, relativeID);
			ps.setString(2, clientName);
			ps.setString(3, "03");
			ps.setString(4, certType);
			ps.setString(5, certID);
			ps.setString(6, user.OrgID);
			ps.setString(7, user.UserID);
			ps.setString(8, toyDay);
			ps.setString(9, "1");
			ps.execute();
			ps.close();
			
			PreparedStatement ps1 = Sqlca.conn.prepareStatement("insert into Ind_info(CustomerID,Fullname,CertType,CertID,Sex,Birthday,Country,MobileTelephone,WorkCorp,WorkAdd,WorkTel,MonthIncome,InputUserID,InputDate,InputOrgID,UpdateUserID,UpdateDate,UpdateOrgID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			ps1.setString(1, relativeID);
			ps1.setString(2, clientName);
			ps1.setString(3, certType);
			ps1.setString(4, certID);
			ps1.setString(5, sex);
			ps1.setString(6, birthday);
			ps1.setString(7, country);
			ps1.setString(8, mobile);
			ps1.setString(9, companyName);
			ps1.setString(10, commpanyAdd);
			ps1.setString(11, phoneNo);
			// MonthIncome and the other personal fields go into Ind_info only when the person is
			// created here. A reused Ind_Info row keeps its stored values.
			ps1.setDouble(12, monIncome);
			ps1.setString(13, user.UserID);
			ps1.setString(14, toyDay);
			ps1.setString(15, user.OrgID);
			ps1.setString(16, user.UserID);
			ps1.setString(17, toyDay);			
			ps1.setString(18, user.OrgID);
			ps1.execute();
			ps1.close();
		}
		// Each insert gets a new relation SerialNo; this is the value a caller later sends as
		// CLIENT_NUM to update the row.
		String serialNo = DBFunction.getSerialNo("CUSTOMER_RELATIVE", "SerialNo", Sqlca);
		//新增客户关系信息	
	    sql = "insert into customer_relative(CustomerID,RelativeID,RelationShip,CustomerName,CertType,CertID,Sex,Birthday,Country,"
				+"Telephone,WorkCorp,WorkAdd,WorkTel,EngageTerm,HoldStock,CertDate,CertOrg,CertAdd,SerialNo,ObjectNo,ObjectType,"
				+"InputUserID,InputDate,InputOrgID,UpdateDate)"
				+"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	    // Telephone receives the MOBILE value and WorkTel the PHONE_NO value, matching the
	    // MobileTelephone and WorkTel mapping used for Ind_info.
	    PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
	    ps.setString(1, customerID);
	    ps.setString(2, relativeID);
	    ps.setString(3, relationShipType);
	    ps.setString(4, clientName);
	    ps.setString(5, certType);
	    ps.setString(6, certID);
	    ps.setString(7, sex);
	    ps.setString(8, birthday);
	    ps.setString(9, country);
	    ps.setString(10, mobile);
	    ps.setString(11, companyName);
	    ps.setString(12, commpanyAdd);
	    ps.setString(13, phoneNo);
	    ps.setInt(14, workTerm);
	    ps.setString(15, holdStock);
	    ps.setString(16, certDate);
	    ps.setString(17, certOrg);
	    ps.setString(18, certAdd);
	    ps.setString(19, serialNo);
	    ps.setString(20, objectNo);
	    ps.setString(21, objectType);
	    ps.setString(22, user.UserID);
	    ps.setString(23, toyDay);
	    ps.setString(24, user.OrgID);
	    ps.setString(25, toyDay);
		ps.execute();
		ps.close();
	}
	
	//更新关系人信息
	private void updateFamilyInfo(String customerID,String objectType,String objectNo,CompositeData fmClient,Transaction Sqlca)throws Exception{
		// Checks an entry the same way insertFamilyInfo does and also creates a missing relative,
		// then rewrites the customer_relative row named by CLIENT_NUM. Name, cert type, cert ID
		// and relation must be non-empty, so those four always appear in the SET list.
		String relativeID = "";
		String clientNum = DataConvert.toString((String)ESBInstance.getValue(fmClient,("CLIENT_NUM")));
		String clientName = DataConvert.toString((String)ESBInstance.getValue(fmClient,("CLIENT_NAME")));
		String certType = DataConvert.toString((String)ESBInstance.getValue(fmClient,("GLOBAL_TYPE")));
		String certID = DataConvert.toString((String)ESBInstance.getValue(fmClient,("GLOBAL_ID")));
		String sex = DataConvert.toString((String)ESBInstance.getValue(fmClient,("SEX")));
		String birthday = DataConvert.toString((String)ESBInstance.getValue(fmClient,("BIRTH_DATE")));
		if(birthday.length()==8)
			birthday = DateTools.turnEsbDate(birthday);
		String country = DataConvert.toString((String)ESBInstance.getValue(fmClient,("COUNTRY")));
		double monIncome = ESBInstance.getValue(fmClient,"MON_INCOME")==null?0.0:(Double) ESBInstance.getValue(fmClient,"MON_INCOME");	
		String companyName = DataConvert.toString((String)ESBInstance.getValue(fmClient,("COMPANY_NAME")));
		String commpanyAdd = DataConvert.toString((String)ESBInstance.getValue(fmClient,("COMMPANY_ADDR")));
		String phoneNo = DataConvert.toString((String)ESBInstance.getValue(fmClient,("PHONE_NO")));
		String mobile = DataConvert.toString((String)ESBInstance.getValue(fmClient,("MOBILE")));
		String relationShipType = DataConvert.toString((String)ESBInstance.getValue(fmClient,("RELATIVE_SHIP_TYPE")));
		int workTerm = DataConvert.toInt((String)ESBInstance.getValue(fmClient,("WORK_TERM")));
		String holdStock = DataConvert.toString((String)ESBInstance.getValue(fmClient,("STOCK_MSG")));
		String certDate = DataConvert.toString((String)ESBInstance.getValue(fmClient,("FIN_DIR_EXPIRY_DATE")));
		String certOrg = DataConvert.toString((String)ESBInstance.getValue(fmClient,("CERTIFICATE_ORG")));
		String certAdd = DataConvert.toString((String)ESBInstance.getValue(fmClient,("CENSUS_ADDRESS")));
		
		String toyDay = SystemConfig.getBusinessDate();
		//检验必输项
		if("".equals(clientName))
			throw new InputDataException("姓名不能为空");
		
		if("".equals(certType))
			throw new InputDataException("证件类型不能为空");

		if("".equals(certID))
			throw new InputDataException("证件号码不能为空");
		
		if("".equals(relationShipType))
			throw new InputDataException("关联关系不能为空");

		//校验码表值匹配情况
		if(changeCodeTrance(Sqlca,"CertType",certType))
			throw new InputDataException("证件类型无此代码项");
		if(changeCodeTrance(Sqlca,"Sex",sex))
			throw new InputDataException("性别无此代码项");
		if(changeCodeTrance(Sqlca,"CountryCode",country))
			throw new InputDataException("国籍无此代码项");
		if(changeCodeTrance(Sqlca,"AreaCode",commpanyAdd))
			throw new InputDataException("单位地址无此代码项");	
		if(changeCodeTrance(Sqlca,"RelationShip",relationShipType))
			throw new InputDataException("关联关系无此代码项");
		// CertDate must be empty or exactly 8 characters (yyyymmdd) before conversion.
		if(!"".equals(certDate) && certDate.length()!= 8)
			throw new InputDataException("证件到期日不正确,请输入有效的日期格式yyyymmdd");
			
		certDate = DateTools.turnEsbDate(certDate);
		
		//检验系统内是否已经存在此关系人
		relativeID = checkCustomerExist(Sqlca,certType,certID,clientName);
		if("".equals(relativeID))
		{
			relativeID = DBFunction.getSerialNo("CUSTOMER_INFO", "CustomerID", Sqlca);
			PreparedStatement ps = Sqlca.conn.prepareStatement("insert into Customer_Info(CustomerID,CustomerName,CustomerType,CertType,CertID,InputOrgID,InputUserID,InputDate,Status)values(?,?,?,?,?,?,?,?,?)");
			ps.setString(1, relativeID);
			ps.setString(2, clientName);
			ps.setString(3, "03");
			ps.setString(4, certType);
			ps.setString(5, certID);
			ps.setString(6, user.OrgID);
			ps.setString(7, user.UserID);
			ps.setString(8, toyDay);
			ps.setString(9, "1");
			ps.execute();
			ps.close();
			
			PreparedStatement ps1 = Sqlca.conn.prepareStatement("insert into Ind_info(CustomerID,Fullname,CertType,CertID,Sex,Birthday,Country,MobileTelephone,WorkCorp,WorkAdd,WorkTel,MonthIncome,InputUserID,InputDate,InputOrgID,UpdateUserID,UpdateDate,UpdateOrgID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			ps1.setString(1, relativeID);
			ps1.setString(2, clientName);
			ps1.setString(3, certType);
			ps1.setString(4, certID);
			ps1.setString(5, sex);
			ps1.setString(6, birthday);
			ps1.setString(7, country);
			ps1.setString(8, mobile);
			ps1.setString(9, companyName);
			ps1.setString(10, commpanyAdd);
			ps1.setString(11, phoneNo);
			ps1.setDouble(12, monIncome);
			ps1.setString(13, user.UserID);
			ps1.setString(14, toyDay);
			ps1.setString(15, user.OrgID);
			ps1.setString(16, user.UserID);
			ps1.setString(17, toyDay);			
			ps1.setString(18, user.OrgID);
			ps1.execute();
			ps1.close();
		}

		List<String> params = new ArrayList<String>();
		// Only non-empty fields join the SET list, so a blank input keeps the stored value. params
		// grows in the same order as the placeholders.
		String sql = "Update Customer_Relative Set RelationShip= ?,RelativeID=?";
		params.add(relationShipType);
		params.add(relativeID);
		// Example with only the required fields sent: the SQL becomes Set
		// RelationShip=?,RelativeID=?,CustomerName=?,CertType=?,CertID=? where SerialNo=? and
		// CustomerID=?, with seven params in that order.
		if(!"".equals(clientName))
		{ sql += ",CustomerName=?"; params.add(clientName); }
		if(!"".equals(certType))
		{ sql += ",CertType=?"; params.add(certType); }
		if(!"".equals(certID))
		{ sql += ",CertID=?"; params.add(certID); }
		if(!"".equals(sex))
		{ sql += ",Sex=?"; params.add(sex); }
		if(!"".equals(birthday))
		{ sql += ",Birthday=?"; params.add(birthday); }
		if(!"".equals(country))
		{ sql += ",Country=?"; params.add(country); }
		if(!"".equals(mobile))
		{ sql += ",Telephone=?"; params.add(mobile); }
		if(!"".equals(companyName))
		{ sql += ",WorkCorp=?"; params.add(companyName); }
		if(!"".equals(commpanyAdd))
		{ sql += ",WorkAdd=?"; params.add(commpanyAdd); }
		if(!"".equals(phoneNo))
		{ sql += ",WorkTel=?"; params.add(phoneNo); }
		// The raw WORK_TERM string is tested, not workTerm, so a sent 0 still updates EngageTerm.
		// The value is bound as text made from the converted int.
		if(!"".equals(DataConvert.toString((String)ESBInstance.getValue(fmClient,("WORK_TERM")))))
		{ sql += ",EngageTerm=?"; params.add(String.valueOf(workTerm)); }
		if(!"".equals(holdStock))
		{ sql += ",HoldStock=?"; params.add(holdStock); }
		if(!"".equals(certDate))
		{ sql += ",CertDate=?"; params.add(certDate); }
		if(!"".equals(certOrg))
		{ sql += ",CertOrg=?"; params.add(certOrg); }
		if(!"".equals(certAdd))
		{ sql += ",CertAdd=?"; params.add(certAdd); }
		// The row must match both SerialNo and CustomerID; a CLIENT_NUM belonging to another
		// customer updates nothing.
		sql += " where SerialNo=? and CustomerID=?";
		params.add(clientNum);
		params.add(customerID);
		// The relation row is updated before Ind_Info, so the subquery that follows reads the
		// RelativeID just written. The income is put into the SQL as text, so 5000.0 gives
		// MonthIncome = 5000.0.
		executeWithParams(Sqlca,sql,params.toArray(new String[0]));
		// An income of 0.0 is treated as not sent and leaves MonthIncome unchanged. The Ind_Info
		// row is found through the relation's RelativeID.
		if(monIncome!=0.0)
			executeWithParams(Sqlca,"Update Ind_Info Set MonthIncome = "+monIncome+" where CustomerID = (select RelativeID from Customer_Relative where serialno=? and CustomerID=?)",clientNum,customerID);
	}
	
	//以参数绑定方式执行更新语句
	private void executeWithParams(Transaction Sqlca,String sql,String... params)throws Exception{
		// Binds each param as a string in order from index 1, so callers must pass them in
		// placeholder order. The update count is not checked, so a WHERE clause that matches
		// nothing raises no error.
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		for(int i=0;i<params.length;i++)
			ps.setString(i+1, params[i]);
		ps.executeUpdate();
		ps.close();
	}
	
	//输出成功\失败信息
    public void esbTransactionPut(ESBTransaction esbtran,String messages,String RET_STATUS,String RET_CODE)
    {
    	// These three keys carry the result status, code and message for the response.
    	esbtran.constantsList.put("RET_STATUS",RET_STATUS);
    	esbtran.constantsList.put("RET_CODE",RET_CODE);
    	esbtran.constantsList.put("RET_MSG",messages);
    }

    //按证件类型、证件号码查找已有客户,姓名不一致时报错
    private String checkCustomerExist(Transaction Sqlca,String certType,String certID,String clientName)throws Exception
    {
		// Only the first Ind_Info row for the cert type and number is read. The method returns its
		// CustomerID, or an empty string when there is none.
		String customerID = "";
		String fullName = "";
		PreparedStatement psInd = Sqlca.conn.prepareStatement("select CustomerID,FullName from Ind_Info where CertType = ? and CertID = ?");
		psInd.setString(1, certType);
		psInd.setString(2, certID);
		ResultSet rsInd = psInd.executeQuery();
		if(rsInd.next())
		{
			customerID = DataConvert.toString(rsInd.getString("CustomerID"));
			fullName = DataConvert.toString(rsInd.getString("FullName"));
		}
			
		rsInd.close();
		psInd.close();
		
		// A stored blank FullName skips the comparison, so such a row is reused whatever name was
		// sent. Otherwise names must match exactly, including case and spaces.
		if(!"".equals(fullName)&&!fullName.equals(clientName))
			throw new InputDataException("传入的客户名称"+"'"+clientName+"'"+"与个贷系统中存在的客户名称"+"'"+fullName+"'"+"不一致");

		return customerID;  
	}
    
	//校验码表值,有效返回false,无效返回true
    private boolean changeCodeTrance(Transaction Sqlca,String codeNo,String itemNo)throws Exception{
    	boolean isinuse = false;
    	
    	if("".equals(itemNo))
    		return false;
    	// Only items with isinuse '1' count, so a code item that is not in use is rejected like an
    	// unknown one.
    	PreparedStatement psCode = Sqlca.conn.prepareStatement("select 1 from code_library where codeno = ? and ItemNo = ? and isinuse = '1'");
    	psCode.setString(1, codeNo);
    	psCode.setString(2, itemNo);
    	ResultSet rsCode = psCode.executeQuery();
    	// The selected constant 1 makes itemName non-empty on any match. With no row, it stays
    	// empty and the method returns true.
    	String itemName = rsCode.next() ? DataConvert.toString(rsCode.getString(1)) : "";
    	rsCode.close();
    	psCode.close();
    	if("".equals(itemName))
    		isinuse = true;
    	return isinuse;
    }
    
	//校验日期格式 正确返回false,错误返回true
    public boolean checkDate(String sDate){
    	// Checks form only. An empty value passes, and any other value must be 10 characters long
    	// and contain a slash somewhere. Digits and slash positions are not checked, so any
    	// 10-character text with a slash returns false.
    	boolean checkFlag=false;
    	if("".equals(sDate)) return checkFlag;
    	if(sDate.length()!=10)
    		checkFlag=true;
    	else if(sDate.indexOf("/") < 0)
    		checkFlag=true;
    	return checkFlag;
    }
}
