/*
 * Takes a guaranty-entry request from the service bus, validates it, and either looks up one
 * deposit or replaces the application's guaranties with the collateral items in INFO_ARRAY.
 * getDataClause drives everything. It checks the header fields and then, for each item, first runs
 * the type-specific save (savingHouseInfo, savingBillInfo or savingDepositInfo), then
 * InsertGuaranty, then savingGuarantyOwnerInfo, which creates any missing customer records for the
 * owners. All writes go through the one Transaction connection, and that connection is committed
 * or rolled back once at the end of getDataClause. The outcome is passed back by putting RET_MSG,
 * RET_STATUS and RET_CODE (and, for a deposit query, Date2, Currency and ConfirmValue) into the
 * ESBTransaction's constantsList, which execute then turns into the response.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.write.execute.GetDeposit;
import com.velvora.app.lending.bizlets.InsertGuaranty;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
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
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Keeps no fields, so one instance can serve any number of calls; all state lives in the request,
 * the ESBTransaction and the Transaction passed to each method.
 */
public class SWInsertGuarantyInfo implements IExecuteUnit{
	
	/**
	 * Results are never returned from getDataClause; they travel through
	 * asbTransaction.constantsList, so building the response must come after processing.
	 */
	public CompositeData execute(CompositeData reqCompositeData, ESBTransaction asbTransaction, Transaction transaction)
			throws Exception {
		
		getDataClause(reqCompositeData, asbTransaction, transaction);
		// Runs on both success and handled failure, because getDataClause catches its own errors
		// inside the try block and turns them into RET_* values instead of throwing.
		return asbTransaction.getResponseCompositeData(null, transaction.conn);
		
	}

	/**
	 * 报文解析,判断
	 * @param reqCompositeData 客户端请求报文
	 * @param asbTransaction 异构转换类
	 * @param transaction
	 * @throws Exception 
	 */
	public  void getDataClause(CompositeData reqCompositeData, ESBTransaction asbTransaction, Transaction transaction) throws Exception{
		
		// Each header field goes through DataConvert.toString before the emptiness checks below,
		// so those checks compare against an empty string rather than testing for null.
		String channelType = DataConvert.toString((String) ESBInstance.getValue(reqCompositeData, "CHANNEL_TYPE"));// 渠道号
		String amUserId = DataConvert.toString((String) ESBInstance.getValue(reqCompositeData, "AUTH_UM_USER_ID"));// 客户经理UM号
		String objectType = DataConvert.toString((String) ESBInstance.getValue(reqCompositeData, "OBJECT_TYPE"));// 对象类型
		String objectNo = DataConvert.toString((String) ESBInstance.getValue(reqCompositeData, "SEQ_NO"));// 对象编号
		// This check and the object type check below run before the try block, so their
		// InputDataException propagates out of execute instead of being turned into an F response
		// by esbTransactionPut.
		if("".equals(objectNo)){
			throw new InputDataException("对象编号不能为空");
		}

		// Only these two object types are accepted; deleteOldGuarantyInfo and
		// deleteOldGuarantyCont later use the object type to look up the related table in
		// objecttype_catalog.
		if(!"SWCreditApply".equals(objectType)&&!"SWContractApply".equals(objectType)){
			throw new InputDataException("对象类型录入错误");
		}		
		
		String purposeCode = DataConvert.toString((String) ESBInstance.getValue(reqCompositeData, "PURPOSE_CODE"));// 交易目的代码
		// Every entry in INFO_ARRAY is a struct holding one collateral item, plus its own
		// RALATION_ARRAY of owners.
		Array infoArray = (Array)ESBInstance.getValue(reqCompositeData, "INFO_ARRAY");
		
		// Declared outside the try block and set only once the header checks pass; one value is
		// shared by every insert of this request, so all rows get the same input and update date.
		String inputDate = "";//录入日期
		try {
			//基本信息录入判断
			if("".equals(channelType)){//渠道号为空
				throw new InputDataException("渠道代码不能为空");
			}
			
			if("".equals(amUserId)){//客户u经理号为空
				throw new InputDataException("客户经理UM号不能为空");
			}
			
			if(infoArray==null||infoArray.size()==0){//获取数组里的信息
				throw new InputDataException("抵押物信息不能为空");
			}
			
			// The business date from system configuration is used, not the machine clock.
			inputDate = SystemConfig.getBusinessDate();
			// The user built from the UM number supplies UserID and OrgID, which every insert
			// stamps as the input and update user and the input organisation.
			ASUser user = new ASUser(amUserId, transaction);
			
			
			//若交易目的代码为CX,则仅查询存单信息(返回存单到期日、币种与金额)
			if("CX".equals(purposeCode)){//判断交易目的代码
				//若为查询存单,则只支持一条
				if(infoArray.size()!=1){
					// On the query path nothing is written; only the single item is checked
					// against deposit data, and commit then runs with nothing to commit.
					throw new InputDataException("待查询的存单信息只支持一条");
				}
				// Puts Date2, Currency and ConfirmValue into constantsList when a deposit matches;
				// any mismatch throws and becomes an F response.
				queryDepositInfo(asbTransaction,infoArray,user,transaction);
			}else{
				
				//录入流程
				if(infoArray!=null){//解析数组
					// Items are handled strictly in order and the first invalid one aborts the
					// whole request; because commit comes only after the loop, earlier items are
					// rolled back with it.
					for(int i=0;i<infoArray.size();i++){//循环
						CompositeData singleInfo = infoArray.getStruct(i);
						String guarantyType = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "ASSURE_TYPE"));//担保物类型
						if("".equals(guarantyType)){//担保物类型为空
							throw new InputDataException("抵押物类型不能为空");
						}
						
						// changeCodeTrance returns true when the code is not in use in
						// code_library; a plain Exception is thrown here, so the generic catch
						// handles it, printing the stack trace before the F response.
						if(changeCodeTrance(transaction, "GuarantyType", guarantyType)){//判断
							 throw new Exception("抵押物类型无此代码项");
					    }
						
						Array relationArray = (Array)ESBInstance.getValue(singleInfo, "RALATION_ARRAY");//权利人数组	
						// A new GuarantyID is drawn from the serial number source for every item
						// before its type is matched against the three supported codes.
						String guarantyId = DBFunction.getSerialNo("Guaranty_Info", "GuarantyID", transaction);//通过序列号生成担保物编号
						
						// The old guaranties of the application are deleted once per request,
						// just before the first item is saved. Whatever guaranty_relative rows
						// exist for this object at that moment are removed.
						if("020010".equals(guarantyType)){//不动产
							//新增担保信息前,先删除此申请已录入的担保信息
							if(i==0){
								// Guaranty info is cleared before the old contracts under the
								// line, and both run only for index 0, so later items of the same
								// request add to, rather than delete, what the first item wrote.
								deleteOldGuarantyInfo(objectType,objectNo,transaction);
								deleteOldGuarantyCont(objectType,objectNo,transaction);//删除额度项下的旧担保合同
							}
							//新增担保信息
							savingHouseInfo(guarantyType,guarantyId,singleInfo,relationArray,transaction,user,inputDate);
							//关联担保合同
							InsertGuaranty insertGuaranty = new InsertGuaranty();
							insertGuaranty.setAttribute("ObjectType", objectType);//对象类型
							insertGuaranty.setAttribute("ObjectNo", objectNo);//对象编号
							insertGuaranty.setAttribute("GuarantyID", guarantyId);//担保物编号
							insertGuaranty.setAttribute("GuarantyType", guarantyType);//担保方式(担保大类)
							insertGuaranty.setAttribute("Channel", "NEW"); //新增
							insertGuaranty.run(transaction);
							
							// Owners are saved last, once the guaranty row and its link exist.
							savingGuarantyOwnerInfo(guarantyType,guarantyId,relationArray,user,inputDate,transaction);
							
						}else if("030070".equals(guarantyType)){//商票
							//新增担保信息前,先删除此申请已录入的担保信息
							if(i==0){
								deleteOldGuarantyInfo(objectType,objectNo,transaction);
								deleteOldGuarantyCont(objectType,objectNo,transaction);//删除额度项下的旧担保合同
							}
							//新增担保信息
							savingBillInfo(guarantyType,guarantyId,singleInfo,relationArray,transaction,user,inputDate);
							//关联担保合同
							InsertGuaranty insertGuaranty = new InsertGuaranty();
							insertGuaranty.setAttribute("ObjectType", objectType);//对象类型
							insertGuaranty.setAttribute("ObjectNo", objectNo);//对象编号
							insertGuaranty.setAttribute("GuarantyID", guarantyId);//担保物编号
							insertGuaranty.setAttribute("GuarantyType", guarantyType);//担保方式(担保大类)
							insertGuaranty.setAttribute("Channel", "NEW"); //新增
							insertGuaranty.run(transaction);
							
							// Same sequence as the 020010 branch; only the item save differs.
							savingGuarantyOwnerInfo(guarantyType,guarantyId,relationArray,user,inputDate,transaction);
							
						}else if("030010".equals(guarantyType)){//存单
							//新增担保信息前,先删除此申请已录入的担保信息
							if(i==0){
								deleteOldGuarantyInfo(objectType,objectNo,transaction);
								deleteOldGuarantyCont(objectType,objectNo,transaction);//删除额度项下的旧担保合同
							}
							//新增担保信息				
							savingDepositInfo(guarantyType,guarantyId,singleInfo,relationArray,transaction,user,inputDate);
							//关联担保合同	
							InsertGuaranty insertGuaranty = new InsertGuaranty();
							insertGuaranty.setAttribute("ObjectType", objectType);//对象类型
							insertGuaranty.setAttribute("ObjectNo", objectNo);//对象编号
							insertGuaranty.setAttribute("GuarantyID", guarantyId);//担保物编号
							insertGuaranty.setAttribute("GuarantyType", guarantyType);//担保方式(担保大类)
							insertGuaranty.setAttribute("Channel", "NEW"); //新增
							insertGuaranty.run(transaction);
							
							
							savingGuarantyOwnerInfo(guarantyType,guarantyId,relationArray,user,inputDate,transaction);
						}else{
							// Any code other than 020010, 030070 and 030010 ends the request; if
							// this is item 0, no old guaranty has been deleted yet.
							throw new InputDataException("暂不支持此担保方式");
						}
					}
				}
				//更新业务状态
				SWUpdateCreditApply updateCreditApply = new SWUpdateCreditApply();
				// Status update runs only on the save path, after every item is stored, and inside
				// the same transaction as the inserts.
				updateCreditApply.updateApply(objectType, objectNo, transaction);
			}
			// Success values are put before commit, so if commit itself throws, the generic catch
			// below overwrites them with F and the exception message.
			esbTransactionPut(asbTransaction, "交易成功", "S", "000000");
			transaction.conn.commit();
		} catch (InputDataException e) {
			// Validation failures are rolled back quietly and their message is returned to the
			// client with status F and code 1111.
			transaction.conn.rollback();
			esbTransactionPut(asbTransaction, e.getMessage(), "F", "1111");
		} catch (Exception e2) {
			// All other errors, including SQL errors and the wrapped ones from the delete helpers,
			// also roll back and return the raw exception message.
			transaction.conn.rollback();
			e2.printStackTrace();
			esbTransactionPut(asbTransaction, e2.getMessage(), "F", "1111");
		}
	}
	
	/**
	 * 处理质押存单类型（此方法不录入任何担保物信息）
	 * 1、根据质押存单相信息判断核心是否存在该存单信息
	 * 2、结果返回给客户端，但不存入贷款系统
	 * @param asbTransaction
	 * @param infoArray	封装数组信息
	 * @param user 当前用户
	 * @param transaction
	 * @throws Exception 
	 */
	public void queryDepositInfo(ESBTransaction asbTransaction,Array infoArray,ASUser user,Transaction transaction) throws Exception{
		// Only the first struct is read; getDataClause has already ensured the array holds exactly
		// one item.
		CompositeData singleInfo = infoArray.getStruct(0);//封装抵押信息
		Array relationArray = (Array)ESBInstance.getValue(singleInfo, "RALATION_ARRAY");//权利人信息
		
		String accountNo = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "RIGHT_ID"));//卡号/账号
		String formNo = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "DEPOSIT_NO"));//存单序号
		
		// Deposits accept exactly one owner; that owner's customer type picks which lookup is used
		// below.
		if(relationArray.size()!=1){
			throw new InputDataException("质押存单只能有一个权利人");
		}
		CompositeData singleRelationInfo = relationArray.getStruct(0);
		String ownerName = DataConvert.toString((String) ESBInstance.getValue(singleRelationInfo, "OWNER_NAME"));//权利人姓名
		String ownerType = DataConvert.toString((String) ESBInstance.getValue(singleRelationInfo, "CLIENT_TYPE"));//权利人客户类型
		String ownerCeertType = DataConvert.toString((String) ESBInstance.getValue(singleRelationInfo, "GLOBAL_TYPE"));//权利人证件类型
		String ownerCertNo = DataConvert.toString((String) ESBInstance.getValue(singleRelationInfo, "OWNER_GLOBAL_ID1"));//权利人证件号码
		
		//非空校验
		if("".equals(accountNo)){
			throw new InputDataException("卡号/账号不能为空");
		}
		
		if("".equals(formNo)){
			throw new InputDataException("存单序号不能为空");
		}
		
		if("".equals(ownerName)){
			throw new InputDataException("权利人姓名不能为空");
		}
		
		if("".equals(ownerCeertType)){
			throw new InputDataException("权利人证件类型不能为空");
		}
		
		if("".equals(ownerCertNo)){
			throw new InputDataException("权利人证件号码不能为空");
		}
		
		if("".equals(ownerType)){
			throw new InputDataException("权利人客户类型不能为空");
		}
		
		//关联代码项
		if(changeCodeTrance(transaction, "CertType", ownerCeertType)){//判断
			 throw new InputDataException("权利人证件类型无此代码项");
	    }
		
		//个人关联代码项
		if(changeCodeTrance(transaction, "CustomerType", ownerType)){//判断
			 throw new InputDataException("权利人客户类型无此代码项");
	    }
		
		// The deposit lookup is delegated to GetDeposit; its status text is read through
		// getSReturnMsg after the query, not from the returned list.
		GetDeposit depositPool = new GetDeposit();
		ArrayList<ASValuePool> depositList = null;
		// Customer type 05 searches by account number, deposit sequence number and owner name; any
		// other type searches by the user's org and user ID, the owner's certificate type and
		// number, and the account number.
		if("05".equals(ownerType)){//对公客户
			depositList = depositPool.queryDepositMatchedBySDB(accountNo,formNo,ownerName);
		}else{//个人客户		
			depositList = depositPool.queryDepositMatched(user.OrgID, user.UserID, ownerCeertType, ownerCertNo, accountNo);
		}
		
		boolean isMatched = false;//是否有匹配的存单
		//调用公共方法返回的结果,以@分隔,第二段为提示信息
		String msg = depositPool.getSReturnMsg();//对返回结果进行判断
		if(msg.startsWith("S")){//返回信息以S开头为查询成功
			//判断录入的存单信息与查询出来的是否有匹配的值
			if(!"".equals(formNo)){//存单序号不为空时
				for(ASValuePool item : depositList){
					if(formNo.equals(item.getString("ACCT_NO_SEQ"))){//存单序号与当前存单相同,则返回业务参数
						// Slashes are removed from the maturity date, so a value in yyyy/MM/dd
						// form goes back to the client as yyyyMMdd; the amount is sent as
						// ACTUAL_BAL from the matched record.
						asbTransaction.constantsList.put("Date2", item.getString("MATURITY_DATE").replaceAll("/", ""));
						asbTransaction.constantsList.put("Currency", item.getString("CCY"));
						asbTransaction.constantsList.put("ConfirmValue", item.getString("ACTUAL_BAL"));
						isMatched = true;
						break;
					}
				}
				if(!isMatched){
					throw new InputDataException("录入的存单序号不匹配");
				}
			}
				
		}else{//返回信息非S开头,返回对应错误信息
			// The depositList is ignored on failure; only the message text reaches the client.
			throw new InputDataException(msg.split("@")[1]);
		}
		
		
	}
	
	
	/**
	 * 新增房产抵押品信息
	 * @param guarantyType 担保方式
	 * @param guarantyId 担保编号
	 * @param singleInfo 单个抵押物信息
	 * @param relationArray 权利人信息
	 * @param transaction
	 * @param user 录入人
	 * @param inputDate 录入日期
	 * @throws Exception
	 */
	public void savingHouseInfo(String guarantyType,String guarantyId,CompositeData singleInfo,Array relationArray,Transaction transaction,ASUser user,String inputDate) throws Exception{
		//担保物信息获取
		String guarantyName = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "GUARANTY_NAME"));//抵押物品名
		// Reads every house field first, then validates; numeric fields that are absent become 0
		// so the greater-than-zero checks below reject them.
		String houseType = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "HOUSE_TYPE"));//房产类型
		// The value is cast to Double, so a field sent with another numeric type fails with a
		// ClassCastException, which reaches the generic catch in getDataClause.
		double houseSquare = ESBInstance.getValue(singleInfo, "HOUSE_SQUARE")==null?0:(Double)ESBInstance.getValue(singleInfo, "HOUSE_SQUARE");//建筑面积
		double operateFieldSquare = ESBInstance.getValue(singleInfo, "OPERATE_FIELD_SQUARE")==null?0:(Double)ESBInstance.getValue(singleInfo, "OPERATE_FIELD_SQUARE");//国土面积
		String rightId = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "RIGHT_ID"));//权证号/预售合同号
		String addr = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "ADDRESS"));//地址
		int ownerNum = ESBInstance.getValue(singleInfo, "OWNER_NUM")==null?0:(Integer)ESBInstance.getValue(singleInfo, "OWNER_NUM");//权利人个数
		String houseType1 = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "HOUSE_TYPE1"));//房屋类别
		String guarantyOrientation = "";//房屋用途
		String otherRightId = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "RIGHTID_NUM"));//预留权证号
		String area = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "AREA_CODE2"));//坐落区域
		String finishDate = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "FINISH_DATE"));//竣工日期
		// Only 8-character inputs go through DateTools.turnEsbDate; any other length is kept as
		// sent and then judged by checkDate below.
		if(finishDate.length()==8){//格式转换,将'20171102'转换为'2017/11/02'的格式
			finishDate = DateTools.turnEsbDate(finishDate);
		}
		
		String evalOrgName = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "COMPANY_NAME"));//评估机构名称
		String priceDate = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "DATE_TIME1"));//询价日期
		if(priceDate.length()==8){//格式转换,将'20171102'转换为'2017/11/02'的格式
			priceDate = DateTools.turnEsbDate(priceDate);
		}
		
		double price = ESBInstance.getValue(singleInfo, "EVALNET_VALUE")==null?0:(Double)ESBInstance.getValue(singleInfo, "EVALNET_VALUE");////评估净值(评估价值)
		double confirmValue = ESBInstance.getValue(singleInfo, "CONFIRM_VALUE")==null?0:(Double)ESBInstance.getValue(singleInfo, "CONFIRM_VALUE");////认定价值
		double confirmValue2 = ESBInstance.getValue(singleInfo, "CONFIRM_VALUE_BANK")==null?0:(Double)ESBInstance.getValue(singleInfo, "CONFIRM_VALUE_BANK");//我行认定价值
		double guarantyRate = ESBInstance.getValue(singleInfo, "GUARANTY_RATE")==null?0:(Double)ESBInstance.getValue(singleInfo, "GUARANTY_RATE");////抵押率
		String otherContent = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "SOIL_USE_DEADLINE"));//土地使用期限(年)
		String noticeId = "";//他项权证号
		String plate = "";//楼层
		
		//数据校验
		if("".equals(houseType)){
			throw new InputDataException("房产类型不能为空");
		}
		
		// Zero and negative areas are both rejected, and since a missing field reads as 0, an
		// absent HOUSE_SQUARE fails here as well.
		if(houseSquare<=0){
			throw new InputDataException("建筑面积必须大于零");
		}
		
		if(operateFieldSquare<=0){
			throw new InputDataException("国土面积必须大于零");
		}
		
		if("".equals(rightId)){
			throw new InputDataException("权证号/预售合同号不能为空");
		}
		
		if("".equals(addr)){
			throw new InputDataException("房屋地址不能为空");
		}
		
		if("".equals(houseType1)){
			throw new InputDataException("房屋类别不能为空");
		}
		
		if("".equals(area)){
			throw new InputDataException("房屋坐落区域不能为空");
		}
		
		if("".equals(finishDate)){
			throw new InputDataException("竣工日期不能为空");
		}
		
		if("".equals(priceDate)){
			throw new InputDataException("询价日期不能为空");
		}
		
		// Only CONFIRM_VALUE is required to be positive; EVALNET_VALUE and CONFIRM_VALUE_BANK are
		// stored even when 0.
		if(confirmValue<=0){
			throw new InputDataException("我行认定价值必须大于零");
		}
		
		if(guarantyRate<=0){
			throw new InputDataException("抵押率必须大于零");
		}
		
		if("".equals(otherContent)){
			throw new InputDataException("土地使用期限（年）不能为空");
		}
		
		// OWNER_NUM must equal the number of owner structs: OWNER_NUM 2 with three structs is
		// rejected, and a missing OWNER_NUM (read as 0) passes only with an empty array.
		if(relationArray.size()!=ownerNum){
			throw new InputDataException("权利人个数和录入的抵质押物权利人信息不符");
		}
		
		//关联代码项校验
		//房产类型
		if(changeCodeTrance(transaction, "PropertyStatus", houseType)){//判断
			 throw new InputDataException("房产类型无此代码项");
	    }
		
		//房屋类型
		if(changeCodeTrance(transaction, "AssHouseType", houseType1)){//判断
			throw new InputDataException("房屋类别无此代码项");
		}
		
		//房屋用途
		if(changeCodeTrance(transaction, "GuarantyGroundUse", guarantyOrientation)){//判断
			throw new InputDataException("房屋用途无此代码项");
		}
		//校验日期
		if(checkDate(finishDate)){
			throw new InputDataException("竣工日期格式不正确,请输入有效的日期格式yyyy/mm/dd");
		}
		
		if(checkDate(priceDate)){
			throw new InputDataException("询价日期格式不正确,请输入有效的日期格式yyyy/mm/dd");
		}
		
		// Twenty-nine placeholders, bound in column order below; adding a column means shifting
		// every later index.
		PreparedStatement pstmt = transaction.conn.prepareStatement(" insert into guaranty_info(guarantyid,guarantytype,GuarantyName,guarantysubtype,housearea,"//5
				+ "countryarea,rightid,location,OwnerCount, housetype,Purpose,"//6
				+ "otherrightid,guarantyarea,guarantydate,evalorgname,date3,"//5
				+ "evalnetvalue,confirmvalue,confirmvaluebank,guarantyrate,attribute1,"//5
				+ " Date5,Date6,"//2
				+ " Status,InputUserID,UpdateUserID,InputOrgID,InputDate,UpdateDate) "//6
				+ "" +
				"values(?,?,?,?,?,"
				+ "?,?,?,?,?,?,"
				+ "?,?,?,?,?,"
				+ "?,?,?,?,?,"
				+ "?,?,"
				+ "?,?,?,?,?,?)");
		pstmt.setString(1, guarantyId);//担保物编号
		pstmt.setString(2, guarantyType);//担保类型
		pstmt.setString(3, guarantyName);//担保物品名
		pstmt.setString(4, houseType);//房产类型
		pstmt.setDouble(5, houseSquare);//建筑面积
		pstmt.setDouble(6, operateFieldSquare);//国土面积
		pstmt.setString(7, rightId);//权证号/预售合同号
		pstmt.setString(8, addr);//房屋地址
		pstmt.setInt(9, ownerNum);//权利人个数
		pstmt.setString(10, houseType1);//房屋类别
		pstmt.setString(11, guarantyOrientation);//房屋用途
		pstmt.setString(12, otherRightId);//预留权证号
		pstmt.setString(13, area);//房屋坐落区域
		pstmt.setString(14, finishDate);//竣工日期
		pstmt.setString(15, evalOrgName);//评估机构名称
		pstmt.setString(16, priceDate);//询价日期
		pstmt.setDouble(17, price);//评估净值
		pstmt.setDouble(18, confirmValue);//认定价值
		pstmt.setDouble(19, confirmValue2);//我行认定价值
		pstmt.setDouble(20, guarantyRate);//抵押率
		pstmt.setString(21, otherContent);//土地使用期限
		// Parameters 22 and 23 fill Date5 and Date6 from noticeId and plate, both empty strings
		// here.
		pstmt.setString(22, noticeId);//他项权证号
		pstmt.setString(23, plate);//楼层
		// Every new guaranty row starts with Status "0"; the bill and deposit inserts use the same
		// value.
		pstmt.setString(24, "0");//状态
		pstmt.setString(25, user.UserID);//录入人
		pstmt.setString(26, user.UserID);//更新人
		pstmt.setString(27, user.OrgID);//录入机构
		pstmt.setString(28, inputDate);//录入日期
		pstmt.setString(29, inputDate);//更新日期
		
		pstmt.execute();
		pstmt.close();
		
	}
	/**
	 * 新增商票抵押品信息
	 * @param guarantyType 担保方式
	 * @param guarantyId 担保编号
	 * @param singleInfo 单个抵押物信息
	 * @param relationArray 权利人信息
	 * @param transaction
	 * @param user 录入人
	 * @param inputDate 录入日期
	 * @throws Exception
	 */
	public void savingBillInfo(String guarantyType, String guarantyId, CompositeData singleInfo, Array relationArray,Transaction transaction,ASUser user ,String inputDate) throws Exception{
		// Bill fields reuse some generic request keys, for example HOUSE_TYPE carries the bill
		// type and SOIL_USE_DEADLINE carries the drawer, so the key and the stored meaning differ.
		String guarantyName = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "GUARANTY_NAME"));//质押物名称
		String billAccountNo = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "ATTRIBUTE_NO"));//权利证编号
		String billType = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "HOUSE_TYPE"));//票据类型
		String billNo = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "RIGHT_ID"));//票据号
		String drawer = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "SOIL_USE_DEADLINE"));//出票人
		String respondent = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "PROMISE_NAME"));//承兑人名称
		String respondentBank = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "PROMISE_BANK"));//承兑人开户银行
		// Defaults to 0 when absent, so a missing CONFIRM_VALUE is rejected by the
		// greater-than-zero check below.
		double billConfirmValue = ESBInstance.getValue(singleInfo, "CONFIRM_VALUE")==null?0:(Double)ESBInstance.getValue(singleInfo, "CONFIRM_VALUE");//票据金额
		String ccy = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "CCY"));//币种
		int ownerNum = ESBInstance.getValue(singleInfo, "OWNER_NUM")==null?0:(Integer)ESBInstance.getValue(singleInfo, "OWNER_NUM");//权利人个数
		String startDate = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "START_DATE3"));//票据签发日
		// Issue and due dates are normalised the same way as the house dates before any check.
		if(startDate.length()==8){//格式转换,将'20171102'转换为'2017/11/02'的格式
			startDate = DateTools.turnEsbDate(startDate);
		}
		
		String endDate = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "END_DATE3"));//票据到期日
		if(endDate.length()==8){//格式转换,将'20171102'转换为'2017/11/02'的格式
			endDate = DateTools.turnEsbDate(endDate);
		}
		
		String drawerBank = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "DRAWER_BRANCH_NAME"));//出票人开户银行
		String drawerAccountNo = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "DRAWER_ACCT_NO"));//出票人账号
		String payee = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "PAYEE_CLIENT_NAME"));//收款人名称
		String payeeBank = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "PAYEE_ACCT_OPEN_BRANCH_NAME"));//收款人开户银行
		String payeeAccountNo = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "PAYEE_ACCT_NO"));//收款人账号
		String holder = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "LAST_HOLDER_CLIENT_NAME"));//持票人名称
		String holderBank = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "LAST_HOLDER_BRANCH_NAME"));//持票人开户银行
		String holderAccountNo = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "LAST_HOLDER_ACCT_NO"));//持票人账号
		double guarantyRate = ESBInstance.getValue(singleInfo, "GUARANTY_RATE")==null?0:(Double)ESBInstance.getValue(singleInfo, "GUARANTY_RATE");//质押率
		String regStatus = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "REGISTER_STATUS"));//登记状态
		String refurbisher = DataConvert.toString((String)ESBInstance.getValue(singleInfo, "ENDORSE_CLIENT_NAME"));//背书人
		
		//关联字段非空校验
		if("".equals(guarantyName)){
			throw new InputDataException("质押物名称不能为空");
		}
		
		if("".equals(billAccountNo)){
			throw new InputDataException("权利证编号不能为空");
		}
		
		if("".equals(billType)){
			throw new InputDataException("票据类型不能为空");
		}
		
		if("".equals(billNo)){
			throw new InputDataException("票据号不能为空");
		}
		
		if("".equals(drawer)){
			throw new InputDataException("出票人不能为空");
		}
		
		if("".equals(respondent)){
			throw new InputDataException("承兑人全称不能为空");
		}
		
		if("".equals(respondentBank)){
			throw new InputDataException("承兑人开户银行不能为空");
		}
		
		if("".equals(refurbisher)){
			throw new InputDataException("背书人不能为空");
		}
		// Bills require nearly every party field; unlike houses, no code table check is done on
		// the guaranty name.
		if(billConfirmValue<=0){
			throw new InputDataException("票据金额 必须大于零");
		}
		
		if("".equals(ccy)){
			throw new InputDataException("币种不能为空");
		}
		
		if(guarantyRate<=0){
			throw new InputDataException("质押率必须大于零");
		}
		
		if("".equals(startDate)){
			throw new InputDataException("票据签发日不能为空");
		}
		
		if("".equals(endDate)){
			throw new InputDataException("票据到期日不能为空");
		}
		
		if("".equals(drawerBank)){
			throw new InputDataException("出票人开户银行不能为空");
		}
		
		if("".equals(drawerAccountNo)){
			throw new InputDataException("出票人账号不能为空");
		}
		
		if("".equals(payee)){
			throw new InputDataException("收款人全称不能为空");
		}
		
		if("".equals(payeeBank)){
			throw new InputDataException("收款人开户银行不能为空");
		}
		
		if("".equals(payeeAccountNo)){
			throw new InputDataException("收款人账号不能为空");
		}
		
		if("".equals(holder)){
			throw new InputDataException("持票人全称不能为空");
		}
		
		if("".equals(holderBank)){
			throw new InputDataException("持票人开户银行不能为空");
		}
		
		if("".equals(holderAccountNo)){
			throw new InputDataException("持票人账号不能为空");
		}
		
		if("".equals(regStatus)){
			throw new InputDataException("质押物登记情况不能为空");
		}
		
		// Same owner-count rule as for houses: the size of RALATION_ARRAY must equal OWNER_NUM.
		if(relationArray.size()!=ownerNum){
			throw new InputDataException("权利人个数和录入的抵质押物权利人信息不符");
		}
		
		//关联代码项校验
		//票据类型
		if(changeCodeTrance(transaction, "BillType2", billType)){//判断
			 throw new InputDataException("票据类型无此代码项");
	    }
		
		//币种
		if(changeCodeTrance(transaction, "Currency", ccy)){//判断
			 throw new InputDataException("币种无此代码项");
	    }
		
		//质押物登记情况
		if(changeCodeTrance(transaction, "PledgeRegisterStatus", regStatus)){//判断
			 throw new InputDataException("质押物登记情况无此代码项");
	    }
		
		//校验日期格式
		if(startDate.compareTo(endDate)>0){
			throw new InputDataException("票据签发日需要早于票据到期日！");
		}
		
		if(checkDate(startDate)){
			throw new InputDataException("票据签发日格式不正确,请输入有效的日期格式yyyy/mm/dd");
		}
		
		if(checkDate(endDate)){
			throw new InputDataException("票据到期日格式不正确,请输入有效的日期格式yyyy/mm/dd");
		}
		
		//新增抵质押物信息
		PreparedStatement pstmt = transaction.conn.prepareStatement("insert into GUARANTY_INFO "
				+ "(GuarantyID,GuarantyType,GuarantyName,Attribute5,GuarantySubType,RightID,"//6
				+ "Attribute1,Attribute2,PromiseBank,ConfirmValue,Currency,"//5
				+ "OwnerCount,Date5,Date6,OpenOrg,OutAccountNo,InOrg,InBank,InAccountNo,HoldOrg,HoldBank,HoldAccountNo,GuarantyRate,ManStatus,Attribute3,"//14
				+ "Status,InputUserID,UpdateUserID,InputOrgID,InputDate,UpdateDate)"//6
				+ "values "
				+ "(?,?,?,?,?,?,"//6
				+ "?,?,?,?,?,"//5
				+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,"//14
				+ "?,?,?,?,?,?)");//6
		// Index order must follow the column list above exactly, since the JDBC bindings are
		// positional.
		pstmt.setString(1, guarantyId);//担保物编号
		pstmt.setString(2, guarantyType);//担保类型
		pstmt.setString(3, guarantyName);//担保物名称 质押物名称
		pstmt.setString(4, billAccountNo);//质押物权利证编号  权利证编号
		pstmt.setString(5, billType);//票据类型 质押物子类型
		pstmt.setString(6, billNo);//权证编号 票据号
		pstmt.setString(7, drawer);//出票人
		pstmt.setString(8, respondent);//质押物抵押物承兑人 承兑人名称
		pstmt.setString(9, respondentBank);//质押物抵押物承兑银行 承兑银行
		pstmt.setDouble(10, billConfirmValue);//担保物认定价值 票据金额
		pstmt.setString(11, ccy);//币种
		pstmt.setInt(12, ownerNum);//担保物所有权人个数
		pstmt.setString(13, startDate);//票据签发日
		pstmt.setString(14, endDate);//票据到期日
		pstmt.setString(15, drawerBank);//出票人开户银行 出票银行
		pstmt.setString(16, drawerAccountNo);//出票人账号
		pstmt.setString(17, payee);//收款人名称
		pstmt.setString(18, payeeBank);//收款人开户银行
		pstmt.setString(19, payeeAccountNo);//收款人账号
		pstmt.setString(20, holder);//持票人名称
		pstmt.setString(21, holderBank);//持票人开户银行
		pstmt.setString(22, holderAccountNo);//持票人账号
		pstmt.setDouble(23, guarantyRate);//质押率
		pstmt.setString(24, regStatus);//质押物登记情况
		pstmt.setString(25, refurbisher);//背书人
		pstmt.setString(26, "0");//Status-状态
		pstmt.setString(27, user.UserID);//录入人
		pstmt.setString(28, user.UserID);//更新人
		pstmt.setString(29, user.OrgID);//录入机构
		pstmt.setString(30, inputDate);//录入日期
		pstmt.setString(31, inputDate);//更新日期
		pstmt.execute();
		pstmt.close();
	}
	
	
	/**
	 * 保存存单抵质押物信息
	 * @param guarantyType 抵质押物类型
	 * @param guarantyId 抵质押物编号
	 * @param singleInfo 单个抵质押物信息（报文）
	 * @param relationArray 单个抵质押物的所有权人信息（报文）
	 * @param transaction
	 * @param user 录入人
	 * @param inputDate 录入日期
	 * @throws Exception 
	 */
	public void savingDepositInfo(String guarantyType,String guarantyId, CompositeData singleInfo, Array relationArray,Transaction transaction,ASUser user,String inputDate) throws Exception{
		
		//存单信息获取
		String accountNo = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "RIGHT_ID"));//卡号/账号
		// Request values for maturity, currency and amount are read here but get replaced by core
		// data after a match.
		String formNo = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "DEPOSIT_NO"));//存单序号
		String openBank = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "ACCT_OPEN_BRANCH_NAME"));//开户行
		String ccy = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "CCY"));//币种
		double confirmValue = ESBInstance.getValue(singleInfo, "CONFIRM_VALUE")==null?0:(Double)ESBInstance.getValue(singleInfo, "CONFIRM_VALUE");//存款金额
		double pledgeRate = ESBInstance.getValue(singleInfo, "GUARANTY_RATE")==null?0:(Double)ESBInstance.getValue(singleInfo, "GUARANTY_RATE");//抵押率
		String mature = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "EXPIRE_DATE"));//到期日
		// Converted in case it is needed, although the stored date comes from the matched core
		// record below.
		if(mature.length()==8){//格式转换,将'20171102'转换为'2017/11/02'的格式
			mature = DateTools.turnEsbDate(mature);
		}
			
		// The SOIL_USE_DEADLINE key holds the annual rate for deposits and is stored in
		// Attribute1.
		String expirationYear = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "SOIL_USE_DEADLINE"));//年利率
		String period = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "SAVE_DEADLINE"));//存期
		String bussKind = "";//业务品种
		
		//权利人校验和信息获取
		if(relationArray.size()!=1){//权利人只能有一个
			throw new InputDataException("质押存单只能有一个权利人");
		}
		
		// Owner details are taken from the single owner struct, and the checks below mirror
		// queryDepositInfo so that saving applies the same rules as querying.
		CompositeData singleRelationInfo = relationArray.getStruct(0);
		String ownerName = DataConvert.toString((String) ESBInstance.getValue(singleRelationInfo, "OWNER_NAME"));//权利人姓名
		String ownerCustomerType = DataConvert.toString((String) ESBInstance.getValue(singleRelationInfo, "CLIENT_TYPE"));//权利人客户类型
		String ownerCeretType = DataConvert.toString((String) ESBInstance.getValue(singleRelationInfo, "GLOBAL_TYPE"));//权利人证件类型
		String ownerCertNo = DataConvert.toString((String) ESBInstance.getValue(singleRelationInfo, "OWNER_GLOBAL_ID1"));//权利人证件号码
			
		//关联字段非空校验
		if("".equals(accountNo)){
			throw new InputDataException("卡号/账号不能为空");
		}
		
		if("".equals(formNo)){
			throw new InputDataException("存单序号不能为空");
		}
		
		if("".equals(openBank)){
			throw new InputDataException("开户行不能为空");
		}
		
		// Unlike the house and bill saves, the deposit amount is not checked here because it is
		// replaced by the core balance after the match.
		if(pledgeRate<=0){
			throw new InputDataException("抵押率必须大于零");
		}
		
		if("".equals(expirationYear)){
			throw new InputDataException("年利率不能为空");
		}
		
		if("".equals(period)){
			throw new InputDataException("存期不能为空");
		}
		
		if("".equals(ownerName)){
			throw new InputDataException("权利人姓名不能为空");
		}
		
		if("".equals(ownerCeretType)){
			throw new InputDataException("权利人证件类型不能为空");
		}
		
		if("".equals(ownerCertNo)){
			throw new InputDataException("权利人证件号码不能为空");
		}
		
		if("".equals(ownerCustomerType)){
			throw new InputDataException("权利人客户类型不能为空");
		}
		
		
		
		//关联代码项校验
		//权利人证件类型
		if(changeCodeTrance(transaction, "CertType", ownerCeretType)){//判断
			 throw new InputDataException("权利人证件类型无此代码项");
	    }
		
		//权利人客户类型
		if(changeCodeTrance(transaction, "CustomerType", ownerCustomerType)){//判断
			 throw new InputDataException("权利人客户类型无此代码项");
	    }
		
		
		// Same lookup rule as queryDepositInfo: type 05 searches by account, sequence number and
		// name, and other types by certificate.
		GetDeposit depositPool = new GetDeposit();
		ArrayList<ASValuePool> depositList = null;
		if("05".equals(ownerCustomerType)){//对公客户
			depositList = depositPool.queryDepositMatchedBySDB(accountNo,formNo,ownerName);
		}else{//个人客户		
			depositList = depositPool.queryDepositMatched(user.OrgID, user.UserID, ownerCeretType, ownerCertNo, accountNo);
		}
		
		boolean isMatched = false;//是否有匹配的存单
		//调用公共方法返回的结果,以@分隔,第二段为提示信息
		String msg = depositPool.getSReturnMsg();//对返回结果进行判断
		// A failed lookup is reported through the second '@' segment of the status text and
		// nothing is inserted.
		if(msg.startsWith("S")){//返回信息以S开头为查询成功
			//判断录入的存单信息与查询出来的是否有匹配的值
			if(!"".equals(formNo)){//存单序号不为空时
				// formNo was required above, so this loop always runs; the stored maturity date,
				// currency, amount and business kind therefore always come from the first record
				// whose ACCT_NO_SEQ equals formNo.
				for(ASValuePool item : depositList){
					if(formNo.equals(item.getString("ACCT_NO_SEQ"))){//存单序号与当前存单相同,则取核心返回的存单信息
						mature = item.getString("MATURITY_DATE");
						ccy = item.getString("CCY");
						confirmValue = DataConvert.toDouble(item.getString("ACTUAL_BAL"));
						bussKind = item.getString("BUSS_KIND");
						isMatched = true;
						break;
					}
				}
				if(!isMatched){
					throw new InputDataException("录入的存单序号不匹配");
				}
			}
			
			// Eighteen placeholders; the insert happens only inside the success branch, after a
			// match.
			PreparedStatement pstmt = transaction.conn.prepareStatement(" insert into GUARANTY_INFO "
					+ "(GuarantyID,GuarantyType,RightID,DepositSerialNo,BusinessKind,SignOrg,Currency,ConfirmValue,"//8
					+ "GuarantyRate,DATE2,Attribute1,Attribute4,"//4
					+ "Status,InputUserID,UpdateUserID,InputOrgID,InputDate,UpdateDate) "//6
					+ "values"
					+ "(?,?,?,?,?,?,?,?,"//8
					+ "?,?,?,?,"//4
					+ "?,?,?,?,?,?)");//6
			pstmt.setString(1, guarantyId);//担保物编号
			pstmt.setString(2, guarantyType);//担保类型
			pstmt.setString(3, accountNo);//权证编号
			pstmt.setString(4, formNo);//存单序号
			pstmt.setString(5, bussKind);//业务品种
			pstmt.setString(6, openBank);//签发机构
			pstmt.setString(7, ccy);//币种
			pstmt.setDouble(8, confirmValue);//存款金额
			pstmt.setDouble(9, pledgeRate);//抵押率
			// The maturity date is stored as the core returns it, without the slash stripping that
			// queryDepositInfo applies for the response.
			pstmt.setString(10, mature);//到期日
			pstmt.setString(11, expirationYear);//年利率--此处记为年利率
			pstmt.setString(12, period);//存期
			pstmt.setString(13, "0");//Status-状态
			pstmt.setString(14, user.UserID);//录入人
			pstmt.setString(15, user.UserID);//更新人
			pstmt.setString(16, user.OrgID);//录入机构
			pstmt.setString(17, inputDate);//录入日期
			pstmt.setString(18, inputDate);//更新日期
			
			pstmt.execute();
			pstmt.close();
		}else{//返回信息非S开头,返回对应错误信息
			// Split on '@': the message after the first separator is what the client sees.
			throw new InputDataException(msg.split("@")[1]);
		}
			
	}
	/**
	 * 新增抵质押物所有权人关联信息
	 * @param guarantyType 抵质押物类型
	 * @param guarantyId 抵质物编号
	 * @param relationArray 某个抵质押物的所有权人数组信息（报文）
	 * @param user 录入人
	 * @param inputDate 录入日期
	 * @param transaction
	 * @throws Exception 
	 */
	public void savingGuarantyOwnerInfo(String guarantyType,String guarantyId,Array relationArray,ASUser user,String inputDate,Transaction transaction) throws Exception{
		// Declared outside the loop so that, after the loop, ownerCustomerType still holds the
		// last owner's type for the deposit write-back.
		String ownerCustomerType = "";
		String ownerName = "";//权利人姓名
		String ownerCertType = "";//证件类型
		String ownerCertId = "";//证件号码
		String lot = "";//权属
		//准备语句
		PreparedStatement pstmt = transaction.conn.prepareStatement(" Insert into Guaranty_Owner("
				+ "SerialNo,GuarantyID,CustomerID,OwnerName,OwnerType,CertType,CertID,Lot,CorpID,LiceNseNo,"//10
				+ "InputUser,InputOrg,"//2
				+ "InputDate) "//1
				+ "values "
				+ "(?,?,?,?,?,?,?,?,?,?,"//10
				+ "?,?,"//2
				+ "?)");//1
		
		// One prepared insert is reused for every owner; a null or empty array inserts no row and
		// leaves ownerCustomerType empty.
		for(int i=0;relationArray!=null&&i<relationArray.size();i++){
			CompositeData singleInfo = relationArray.getStruct(i);
			ownerName = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "OWNER_NAME"));//权利人姓名
			ownerCustomerType = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "CLIENT_TYPE"));//权利人客户类型
			ownerCertType = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "GLOBAL_TYPE"));//权利人证件类型
			ownerCertId = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "OWNER_GLOBAL_ID1"));//权利人证件号码
			lot = DataConvert.toString((String) ESBInstance.getValue(singleInfo, "OWNER_LOT"));//权属
			
			//非空校验
			
			if("".equals(ownerName)){
				throw new InputDataException("权利人姓名不能为空");
			}
			
			if("".equals(ownerCertType)){
				throw new InputDataException("权利人证件类型不能为空");
			}
			
			if("".equals(ownerCertId)){
				throw new InputDataException("权利人证件号码不能为空");
			}
			
			if("".equals(ownerCustomerType)){
				throw new InputDataException("权利人客户类型不能为空");
			}
			
			//关联代码项检验
			if(changeCodeTrance(transaction, "CertType", ownerCertType)){//判断
				 throw new InputDataException("权利人证件类型无此代码项");
		    }
			
			//权利人客户类型
			if(changeCodeTrance(transaction, "CustomerType", ownerCustomerType)){//判断
				 throw new InputDataException("权利人客户类型无此代码项");
		    }
						
			String relativeCustomerId = "";//关联客户编号
			//根据不同的类型获取客户编号,不存在时按权利人新增客户
			if("03".equals(ownerCustomerType)||"04".equals(ownerCustomerType)){//客户个人和商户
				// Types 03 and 04 are matched against Ind_Info by certificate type and number; the
				// first row's CustomerID is reused when found.
				relativeCustomerId = DataConvert.toString(queryString(transaction, "select CustomerID from Ind_Info where Certtype=? and certid=?", ownerCertType, ownerCertId));
				if(relativeCustomerId == null||"".equals(relativeCustomerId)){
					// When no customer exists, a new ID is drawn and both the shared customer_info
					// row and the matching detail row are written before the owner row refers to
					// it.
					relativeCustomerId = DBFunction.getSerialNo("CUSTOMER_INFO", "CustomerID", "", transaction);
					saveUserCustomerInfo(transaction,relativeCustomerId,ownerName,ownerCustomerType, ownerCertType, ownerCertId, user,inputDate);
					saveUserIndInfo(transaction,relativeCustomerId,ownerName,ownerCustomerType, ownerCertType, ownerCertId, user,inputDate);
				}				
			}else if("05".equals(ownerCustomerType)){//客户对公
				// Type 05 is matched directly against customer_info and, when missing, gets a
				// customer_info row plus an Ent_Info row instead of Ind_info.
				relativeCustomerId = DataConvert.toString(queryString(transaction, "select customerid from customer_info where CertType=? and CertID=?", ownerCertType, ownerCertId));
				if(relativeCustomerId == null||"".equals(relativeCustomerId)){
					relativeCustomerId = DBFunction.getSerialNo("CUSTOMER_INFO", "CustomerID", "", transaction);
					saveUserCustomerInfo(transaction,relativeCustomerId,ownerName,ownerCustomerType, ownerCertType, ownerCertId, user,inputDate);
					saveUserEntInfo(transaction,relativeCustomerId,ownerName,ownerCustomerType, ownerCertType, ownerCertId, user,inputDate);
				}				
				
			}else{//目前暂不支持此类型的客户
				throw new InputDataException("暂不支持此类型的客户");
			}
			
			// Each owner row gets its own serial number, drawn just before its insert.
			pstmt.setString(1, DBFunction.getSerialNo("Guaranty_Owner", "SerialNo", transaction));//流水号
			pstmt.setString(2, guarantyId);//担保物编号
			pstmt.setString(3, relativeCustomerId);//客户编号
			pstmt.setString(4, ownerName);//权利人姓名
			pstmt.setString(5, ownerCustomerType);//权利人客户类型
			pstmt.setString(6, ownerCertType);//权利人证件类型
			pstmt.setString(7, ownerCertId);//权利人证件号码
			pstmt.setString(8, lot);//权属
			// Certificate type Ent02 puts the number into LicenseNo; every other type puts it into
			// CorpID, the same split that saveUserEntInfo applies.
			if("Ent02".equals(ownerCertType)){//券商机构编号
				pstmt.setString(9, "");//公司代码
				pstmt.setString(10, ownerCertId);//营业执照号
			}else{
				pstmt.setString(9, ownerCertId);//公司代码
				pstmt.setString(10, "");//营业执照号
			}
			pstmt.setString(11, user.UserID);//录入人
			pstmt.setString(12, user.OrgID);//录入机构
			pstmt.setString(13, inputDate);//录入日期
			
			pstmt.execute();
		}
		// Closed only after the loop finishes without error.
		pstmt.close();
		//存单类担保回写抵质押物权利人类型
		String sql = "";
		// Only deposits get OwnerType written back; savingDepositInfo allows exactly one owner, so
		// the value is that owner's customer type.
		if("030010".equals(guarantyType)){//存单
			sql = "Update Guaranty_Info set OwnerType = '"+ownerCustomerType+"' where GuarantyID ='"+guarantyId+"'";
			transaction.executeSQL(sql);
		}
		
	}
	
	
	/**
	 * 删除申请阶段或是在途业务阶段的担保信息
	 * @param objectType 对象类型
	 * @param objectNo 对象编号
	 * @param transaction
	 * @throws Exception 
	 */
	public void deleteOldGuarantyInfo(String objectType,String objectNo,Transaction transaction) throws Exception{
		//根据对象类型获取对应表名
	    String relativeTableName = DataConvert.toString(transaction.getString("select relativetable from objecttype_catalog where objecttype = '"+objectType+"'"));
	    // Holds five delete statements, prepared once and re-bound for each guaranty_relative row
	    // of the application, so every linked guaranty is removed together with its link, contract
	    // and owners.
	    PreparedStatement deleteGuarantyInfoStatement = null;
		PreparedStatement deleteGuarantyRelativeStatement = null;
		PreparedStatement deleteRelativeTableStatement = null;
		PreparedStatement deleteGuarantyContractStatement = null;
		PreparedStatement deleteGuarantyOwnerStatement = null;
		
		String GuarantyID = "";
		String contractNo = "";
		//查询某条业务下是否已经存在相应的担保信息,如果存在则需要将原担保信息删除
	    String sql_0="select GuarantyID,ContractNo from guaranty_relative where ObjectType = ? and ObjectNo = ?";
	    PreparedStatement queryStatement = null;
	    ResultSet rs=null;
		try {
			deleteGuarantyInfoStatement = transaction.conn.prepareStatement("delete from guaranty_info where GuarantyID = ?");
			deleteGuarantyRelativeStatement = transaction.conn.prepareStatement("delete from guaranty_relative where ObjectType = ? and ObjectNo = ? and ContractNo = ? and GuarantyID = ?");
			deleteRelativeTableStatement = transaction.conn.prepareStatement("delete from "+relativeTableName+" where SerialNo = ? and ObjectType = ? and ObjectNo = ?");
			deleteGuarantyContractStatement = transaction.conn.prepareStatement("delete from guaranty_contract where SerialNo = ?");
			deleteGuarantyOwnerStatement = transaction.conn.prepareStatement("delete from guaranty_owner where GuarantyID = ?");
			// Looks up every guaranty and contract pair linked to this object; an application with
			// none leaves all tables untouched.
			queryStatement = transaction.conn.prepareStatement(sql_0);
			queryStatement.setString(1, objectType);
			queryStatement.setString(2, objectNo);
			rs = queryStatement.executeQuery();
			while(rs.next()){
				GuarantyID=DataConvert.toString(rs.getString("GuarantyID"));
				contractNo = DataConvert.toString(rs.getString("ContractNo"));
				
				// Each row yields one GuarantyID and one ContractNo, and all five deletes for that
				// pair run before the next row is read.
				deleteGuarantyInfoStatement.setString(1, GuarantyID);
				deleteGuarantyRelativeStatement.setString(1, objectType);
				deleteGuarantyRelativeStatement.setString(2, objectNo);
				deleteGuarantyRelativeStatement.setString(3, contractNo);
				deleteGuarantyRelativeStatement.setString(4, GuarantyID);
				
				// In the related table the application number goes in SerialNo and the contract
				// number in ObjectNo, with the ObjectType fixed to GuarantyContract.
				deleteRelativeTableStatement.setString(1, objectNo);
				deleteRelativeTableStatement.setString(2, "GuarantyContract");
				deleteRelativeTableStatement.setString(3, contractNo);
				
				deleteGuarantyContractStatement.setString(1,contractNo);
				deleteGuarantyOwnerStatement.setString(1, GuarantyID);
				
				deleteGuarantyInfoStatement.execute();
				deleteGuarantyRelativeStatement.execute();
				deleteRelativeTableStatement.execute();
				deleteGuarantyContractStatement.execute();
				deleteGuarantyOwnerStatement.execute();
			}
		} catch (Exception e) {
		    e.printStackTrace();
			// Rolls back right here, before wrapping the cause, so the caller receives a plain
			// Exception whose message starts with the delete-failure prefix.
			transaction.conn.rollback();
			throw new Exception("删除原押品信息时出错："+e.getMessage());
		}finally{
			deleteGuarantyInfoStatement.close();
			deleteGuarantyRelativeStatement.close();
			deleteRelativeTableStatement.close();
			deleteGuarantyContractStatement.close();
			deleteGuarantyOwnerStatement.close();
			rs.close();
			queryStatement.close();
		}
	}
	/**
	 * 删除额度项下的担保合同
	 * @param objectType
	 * @param objectNo
	 * @param transaction
	 * @throws Exception
	 */
	public void deleteOldGuarantyCont(String objectType,String objectNo,Transaction transaction) throws Exception{
		//根据对象类型获取对应表名
	    String relativeTableName = DataConvert.toString(transaction.getString("select relativetable from objecttype_catalog where objecttype = '"+objectType+"'"));
	    // Removes contracts tied to the object through the related table named in
	    // objecttype_catalog, and only those matching the filter in the query below.
	    String sqlDelete_1="";
	    String sqlDelete_2="";
	    PreparedStatement queryStatement = null;
	    ResultSet rs = null;
		try {
			//查询额度项下担保类型为010、担保人类型非05且状态非Add2的担保合同,如果存在则删除
			String sql_0="Select Serialno From Guaranty_Contract Where Vouchtype = '010' And Guarantortype <> '05' "+
			             "And Serialno In (Select Objectno From "+relativeTableName+" Where Objecttype = 'GuarantyContract' And Serialno = ?) "+
			             "And (Contractstatus <> 'Add2' Or Contractstatus Is Null)";
			// Selects contracts with vouch type 010, a guarantor type other than 05 and a status
			// other than Add2 (or none), which are linked from the related table where SerialNo is
			// the object number.
			queryStatement = transaction.conn.prepareStatement(sql_0);
			queryStatement.setString(1, objectNo);
			rs=queryStatement.executeQuery();
			while(rs.next()){
				String serialNo = DataConvert.toString(rs.getString("SerialNo"));
				// The link row is deleted before the contract itself; both use the objectNo and
				// serialNo from this iteration.
				sqlDelete_1="delete from "+relativeTableName+" where SerialNo = ? and ObjectType = 'GuarantyContract' and ObjectNo = ? ";
				executeUpdate(transaction, sqlDelete_1, objectNo, serialNo);
				
				sqlDelete_2="delete from GUARANTY_CONTRACT where SerialNo = ? ";
				executeUpdate(transaction, sqlDelete_2, serialNo);
			}
		} catch (Exception e) {
		    e.printStackTrace();
			// Same failure handling as deleteOldGuarantyInfo: roll back, then rethrow a wrapped
			// Exception.
			transaction.conn.rollback();
			throw new Exception("删除原押品信息时出错："+e.getMessage());
		}finally{
			rs.close();
			queryStatement.close();
		}
	}
	/**
	 * 新增客户信息
	 */
	public void saveUserCustomerInfo(Transaction transaction,String customerId,String name,String ownerCustomerType,String ownerCertType,String ownerCertId,ASUser user,String inputDate) throws Exception{
		// Writes the common customer row with status "1"; the caller has already drawn a fresh
		// CustomerID, and the detail row comes right after this call.
		PreparedStatement pstmt = transaction.conn.prepareStatement("insert into customer_info(CustomerID,CustomerName,CustomerType,CertType,CertID,InputOrgID,InputUserID,InputDate,Status) values(?,?,?,?,?,?,?,?,?)");
		pstmt.setString(1, customerId);
		pstmt.setString(2,name);
		pstmt.setString(3, ownerCustomerType);
		pstmt.setString(4, ownerCertType);
		pstmt.setString(5, ownerCertId);
		pstmt.setString(6, user.OrgID);//录入机构
		pstmt.setString(7,user.UserID);//录入人 
		pstmt.setString(8, inputDate);//录入日期
		pstmt.setString(9, "1");//客户状态
		pstmt.execute();
		pstmt.close();
	}
	/**
	 * @Title: saveUserIndInfo 
	 * @Description: 新增个人客户详细信息
	 * @param transaction 数据库连接
	 * @param customerId  生成的customerId
	 * @param fullName 姓名
	 * @param ownerCustomerType 客户类型
	 * @param ownerCertType 证件类型
	 * @param ownerCertId 证件号码
	 * @param user
	 * @param inputDate
	 * @throws Exception
	 */
	public void saveUserIndInfo(Transaction transaction,String customerId,String fullName,String ownerCustomerType,String ownerCertType,String ownerCertId,ASUser user,String inputDate) throws Exception{
		// Personal detail row for a new owner; the update fields get the same user, organisation
		// and date as the input fields.
		PreparedStatement pstmt = transaction.conn.prepareStatement("insert into Ind_info(CustomerID,Fullname,CertType,CertID,InputOrgID,InputUserID,InputDate,UpdateOrgID,UpdateUserID,UpdateDate) values(?,?,?,?,?,?,?,?,?,?)");
		pstmt.setString(1, customerId);
		pstmt.setString(2,fullName);//取全姓名
		pstmt.setString(3, ownerCertType);
		pstmt.setString(4, ownerCertId);
		pstmt.setString(5, user.OrgID);//录入机构
		pstmt.setString(6,user.UserID);//录入人 
		pstmt.setString(7, inputDate);//录入日期
		pstmt.setString(8, user.OrgID);//修改机构
		pstmt.setString(9, user.UserID);//修改人
		pstmt.setString(10,inputDate);//修改日期
		pstmt.execute();
		pstmt.close();
	}
	/**
	 * 私有方法-新增对公客户信息
	 * @param transaction
	 * @param customerId    客户编号（生成）
	 * @param name			客户名称
	 * @param customerType	对公
	 * @param certType		证件类型
	 * @param certId		证件号码
	 * @param user			录入人
	 * @param inputDate		录入日期
	 * @throws SQLException
	 */
	private void saveUserEntInfo(Transaction transaction, String customerId, String name,
			String customerType, String certType, String certId, ASUser user, String inputDate) throws SQLException {
		// Corporate detail row for a new owner, always written with OrgNature "05".
		PreparedStatement pstmt = transaction.conn.prepareStatement("insert into Ent_Info(CustomerID,EnterpriseName,OrgNature,CorpID,LicenseNo,InputOrgID," +
				"InputUserID,InputDate,UpdateOrgID,UpdateUserID,UpdateDate) values(?,?,?,?,?,?,?,?,?,?,?)");
		pstmt.setString(1, customerId);//客户编号
		pstmt.setString(2, name);//客户名称
		pstmt.setString(3, "05");//组织结构形式
		// Same Ent02 rule as the owner insert, so CorpID and LicenseNo agree between Ent_Info and
		// Guaranty_Owner.
		if("Ent02".equals(certType)){//券商机构编号
			pstmt.setString(4, "");//公司代码
			pstmt.setString(5, certId);//营业执照号
		}else{
			pstmt.setString(4, certId);//公司代码
			pstmt.setString(5, "");//营业执照号
		}
		pstmt.setString(6, user.OrgID);//录入机构
		pstmt.setString(7, user.UserID);//录入人
		pstmt.setString(8, inputDate);//录入日期
		pstmt.setString(9, user.OrgID);//更新机构
		pstmt.setString(10, user.UserID);//更新人
		pstmt.setString(11, inputDate);//更新日期
		
		pstmt.execute();
		pstmt.close();
	}
	
	/**
	 * 校验日期格式
	 * @return 格式不正确时返回true
	 */
	public boolean checkDate(String startDate){
		// Empty input counts as valid here, because each caller checks for emptiness separately.
		if("".equals(startDate)){
			return false;
		}else{
			// Only the length and the presence of a slash are tested: yyyy/MM/dd passes, while
			// yyyy-MM-dd (ten characters, no slash) and any 8-character form fail.
			if(startDate.length()!=10){
				return true;
			}else{
				if(startDate.indexOf("/")<0){
					return true;
				}
			}
			
		}
		return false;
	}
	
	/**
	 * 判断字段是否不在代码表中
	 * @param transaction
	 * @param codeNo 引用代码
	 * @param itemNo 引用内容
	 * @return 代码项不存在时返回true
	 * @throws Exception
	 */
	private boolean changeCodeTrance(Transaction transaction,String codeNo,String itemNo) throws Exception{
		boolean convertType = false;
		// An empty item is reported as present, so optional fields left blank pass every code
		// check.
		if("".equals(itemNo)){
			return false;
		}
	    
		// Only entries flagged isinuse = '1' count, so a code that exists but is disabled is
		// rejected as unknown.
		String sql = "select 1 from code_library where codeno = ? and ItemNo = ? and isinuse = '1'";//直接查目前的数据库即可
		// queryString gives null when no row matches, and the converted result being empty marks
		// the item as absent.
		String itemNo2 = DataConvert.toString(queryString(transaction, sql, codeNo, itemNo));
		if("".equals(itemNo2)){
			convertType = true;
		}else{
			convertType = false;
		}
		return convertType;
	}
	
	/**
	 * 参数化查询,返回首行首列的值,无记录时返回null
	 * @param transaction
	 * @param sql 查询语句
	 * @param params 参数
	 * @return
	 * @throws SQLException
	 */
	private String queryString(Transaction transaction,String sql,String... params) throws SQLException{
		// Parameters are bound as strings in the order given; the statement and result set are
		// closed even if the query fails.
		PreparedStatement pstmt = transaction.conn.prepareStatement(sql);
		try{
			for(int i=0;i<params.length;i++){
				pstmt.setString(i+1, params[i]);
			}
			ResultSet rs = pstmt.executeQuery();
			try{
				// Only the first column of the first row is read; further rows are ignored.
				return rs.next()?rs.getString(1):null;
			}finally{
				rs.close();
			}
		}finally{
			pstmt.close();
		}
	}
	
	/**
	 * 参数化执行更新语句
	 * @param transaction
	 * @param sql 更新语句
	 * @param params 参数
	 * @throws SQLException
	 */
	private void executeUpdate(Transaction transaction,String sql,String... params) throws SQLException{
		// Binds every parameter as a string and closes the statement in finally; the affected row
		// count is not returned.
		PreparedStatement pstmt = transaction.conn.prepareStatement(sql);
		try{
			for(int i=0;i<params.length;i++){
				pstmt.setString(i+1, params[i]);
			}
			pstmt.executeUpdate();
		}finally{
			pstmt.close();
		}
	}
	
	/**
	 * 内部异常的封装
	 * @param asbTransaction 异构转换类
	 * @param remark 备注
	 * @param state 交易状态
	 * @param retCode 状态码
	 */
	public void esbTransactionPut(ESBTransaction asbTransaction,String remark,String state,String retCode){
		
		//把输出信息放进常量集合
		asbTransaction.constantsList.put("RET_MSG", remark);//备注
		// RET_STATUS is S or F and RET_CODE is 000000 or 1111 in every call made by getDataClause;
		// a later call overwrites an earlier one.
		asbTransaction.constantsList.put("RET_STATUS", state);//状态
		asbTransaction.constantsList.put("RET_CODE", retCode);//请求编码	
	}
}
