package com.velvora.app.logicCheck;
import com.velvora.app.lending.bizlets.CalculateRateQueryRecord;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class PTBusinessApplyCheck extends LogicCheck{
	private ASValuePool IndPool = null;
	public ArrayList<ASValuePool> ApplicantList = null;
	public ArrayList<ASValuePool> GuarantyList = null;
	public ASValuePool       	  OpinionPool = null;
	/**
	 * 检查授信总额度是否超过限制
	 * @param checkItems
	 * @param errorItem
	 * @throws Exception
	 */
	public void checkCBCLLimit(ArrayList<ICheckItem> checkItems,ASValuePool errorItem)throws Exception{
		if(MainPool == null) return;
		double businessSum = DataConvert.toDouble(MainPool.getString("BusinessSum"));
		String level = DataConvert.toString(MainPool.getString("LimitType"));
		String businessTypes = DataConvert.toString(MainPool.getString("BusinessType"));
		String vouchTypes="";
		vouchTypes = DataConvert.toString(MainPool.getString("VouchType"));
		boolean flag = false;
		String limitTypes[][];
		double businessSums[][];
		int i = 0;
		// The LIKE '%value%' patterns match stored '@'-separated lists that contain the
		// applicant's level, type or vouch type. A null LimitType applies to every level.
		String sql = "select LimitType,BusinessType,VouchType,LimitSum from CL_LIMIT "+
					 "where IsInUse = '1' and BusinessKind = 'RCPM' and (LimitType like '%"+escapeQuote(level)+"%' or LimitType is null) "+
					 "and BusinessType like '%"+escapeQuote(businessTypes)+"%' "+ 
					 "and VouchType like '%"+escapeQuote(vouchTypes)+"%' ";
		ASResultSet rs = Sqlca.getASResultSet(sql);
		int rowCount = rs.getRowCount();
		String sql1="";
		if(rowCount > 0){
			limitTypes = new String[rowCount][3];
			businessSums = new double[rowCount][2];
			while(rs.next()){
				limitTypes[i][0] = DataConvert.toString(rs.getString("LimitType"));
				limitTypes[i][1] = DataConvert.toString(rs.getString("BusinessType"));
				limitTypes[i][2] = DataConvert.toString(rs.getString("VouchType"));
				businessSums[i][0] = DataConvert.toDouble(rs.getString("LimitSum"));
				// Every limit row starts from the amount being applied for, and the summed
				// contracts are added to it. With LimitSum 1000, an application of 300 and
				// existing contracts of 800, the total is 1100 and the check fails.
				businessSums[i][1] = businessSum;
				i++;
			}
			for(int k=0;k<rowCount;k++){//是否在业务品种范围内
				if(!"".equals(limitTypes[k][0]))
					limitTypes[k][0] = "'"+escapeQuote(limitTypes[k][0].substring(1, limitTypes[k][0].length()-1)).replaceAll("@", "','")+"'";
				limitTypes[k][1] = "'"+escapeQuote(limitTypes[k][1].substring(1, limitTypes[k][1].length()-1)).replaceAll("@", "','")+"'";	
				limitTypes[k][2] = "'"+escapeQuote(limitTypes[k][2].substring(1, limitTypes[k][2].length()-1)).replaceAll("@", "','")+"'";	
				/***
				 *****如果是零售，客户职业评分卡级别在所设置的效验等级范围内
				 */
						if(!"".equals(limitTypes[k][0])){
							sql1 ="select sum(bc.BusinessSum) as Sum from business_contract bc "+
									"	,ind_info ii "+
									"where ii.NewCustomerType in ("+limitTypes[k][0]+") "+
									"and bc.customerid = ii.customerid "+
									"and BusinessType in ("+limitTypes[k][1]+") "+ 
									"and VouchType in ("+limitTypes[k][2]+") ";
						}else{
						//若不是零售无需判断客户职业评分
							sql1 ="select sum(bc.BusinessSum) as Sum from business_contract bc "+
									"where BusinessType in ("+limitTypes[k][1]+") "+ 
									"and VouchType in ("+limitTypes[k][2]+") ";
						}
				
				ASResultSet rs1 = Sqlca.getASResultSet(sql1);
				if(rs1.next()){
					businessSums[k][1] = businessSums[k][1]+DataConvert.toDouble(rs1.getString("Sum"));
				}
				rs1.close();
				// Only an amount strictly above the limit fails. The first limit row that is
				// exceeded stops the loop, so one error is added at most.
				if(businessSums[k][0]<businessSums[k][1]){
					flag = true;
					break;
				}
			}
		}
		rs.close();
		if(flag){
			add(checkItems,errorItem);
		}
	}
	/**
	 * 检查业务品种是否在申请人分行下
	 * @param checkItems
	 * @param errorItem
	 * @throws Exception
	 */
	public void checkGJJSaleTeamID(ArrayList<ICheckItem> checkItems,ASValuePool errorItem)throws Exception{
		if(MainPool == null) return;
		String salerTeamIDString = DataConvert.toString(MainPool.getString("SaleTeamID"));
		String belongOrgID = DataConvert.toString(Sqlca.getString("select BelongOrg from  SALE_CHANNEL where CHANNELCODE = '"+escapeQuote(salerTeamIDString)+"'"));
		String sql = "select * from BUSINESS_TYPE where TypeNo in (select distinct TypeNo from BUSINESS_DEFINE BD "+
						"where BD.OrgID in(select distinct OB.OrgID from ORG_BELONG OB where OB.BelongOrgID = '"+escapeQuote(belongOrgID)+"')) "+
						 "and TypeNo like '1200%' and  length(TypeNo)=7 order by TypeNo";
		ASResultSet rst = null;
		rst = Sqlca.getASResultSet(sql);
		if(rst.getColumnCount() == 0) add(checkItems,errorItem);
		rst.close();
		
	}
	/**
	 * 检查额度合同的客户授信业务品种必须是循环
	 * @param checkItems
	 * @param errorItem
	 * @throws Exception
	 */
	public void checkCreditLine(ArrayList<ICheckItem> checkItems,ASValuePool errorItem)throws Exception{
		if(MainPool == null) return;
		String putOutType = MainPool.getString("PUTOUTTYPE");
		// Only put-out type "040" needs the revolving subtype "02".
		if(!"040".equals(putOutType)) return;
		String typeNo = MainPool.getString("BUSINESSTYPE");
		String sql = "select SubType from business_type where typeno='"+escapeQuote(typeNo)+"'";
		String subType = DataConvert.toString(Sqlca.getString(sql));
		if(!"02".equals(subType))
			add(checkItems,errorItem);
	}
	/**
	 * 校验客户年龄
	 */
	public void checkCredit_XH(ArrayList<ICheckItem> checkItems,ArrayList<ASValuePool> errorItems)throws Exception{
		if(MainPool == null||IndPool==null) return;
		String putOutType = MainPool.getString("PUTOUTTYPE");
		if(!"040".equals(putOutType)) return;
		String businessType = MainPool.getString("BUSINESSTYPE");//业务品种
		ArrayList<String> alreadyFalse = new ArrayList<String>();
		// birthdayToAge returns "0" for null or the 2999/12/31 birthday, and never less than 1
		// otherwise, so the 18 to 65 bounds reject both cases.
		int CustomerAge =Integer.parseInt(birthdayToAge(IndPool.getString("BIRTHDAY")));//主借款人年龄
		// The 1110 and 1130 types check ages, but only the 1110 types go on to the term checks
		// below. Code "1" means an applicant is outside 18 to 65, "2" means the borrower passes 70
		// and "3" means a mortgage passes 45.
		if(("1110010".equals(businessType)||("1110020".equals(businessType)|| ("1110060".equals(businessType)) 
				||("1110030".equals(businessType))||("1110070".equals(businessType)) || "1110090".equals(businessType))) ||
				("1130010".equals(businessType) || "1130060".equals(businessType) || "1130020".equals(businessType)|| "1130040".equals(businessType))){
			if(CustomerAge<=65 && CustomerAge >= 18){
				ASValuePool poolCus;
				for(int i=0;i<ApplicantList.size();i++){
					poolCus = ApplicantList.get(i);//共借人年龄
					// Co-applicant birthdays are read from ind_info by CustomerID, not from the
					// pool. A missing birthday turns into age 0 and fails the check.
					int age = Integer.parseInt(birthdayToAge(DataConvert.toString(Sqlca.getString("select BirthDay from ind_info where CustomerID = '"+escapeQuote(poolCus.getString("CustomerID"))+"'"))));
					if(!(age <= 65 && age >= 18)){
						alreadyFalse.add("1");
						break;
					}
				}
			}else{
				alreadyFalse.add("1");
			}
		}
		if(("1110010".equals(businessType)||("1110020".equals(businessType)|| ("1110060".equals(businessType)) )
				||("1110030".equals(businessType))||("1110070".equals(businessType)) || "1110090".equals(businessType))){
			// An empty term returns before add, so codes from the age block above are not reported
			// either.
			if("".equals(MainPool.getString("LOANTERM")))
				return;
			int termMonth = Integer.parseInt(MainPool.getString("LOANTERM"));
			// Age in months plus the term must not pass 840 months, which is 70 years. At age 50 a
			// 240-month term gives exactly 840 and passes; 241 fails.
			if(CustomerAge*12 + termMonth >840)//70岁截止
				alreadyFalse.add("2");
			ASValuePool poolGuar;
			for(int i=0;i<GuarantyList.size();i++){
				poolGuar = GuarantyList.get(i);//押品
				if("020010".equals(poolGuar.getString("GUARANTYTYPE"))){//抵押
					int age = Integer.parseInt(birthdayToAge(poolGuar.getString("GUARANTYDATE")));
					// 540 months is 45 years. The age here is worked out from GUARANTYDATE, not
					// from a birthday.
					if(age*12 + termMonth >540){//45岁截止
						alreadyFalse.add("3");
						break;
					}
				}
			}
		}
		add(checkItems,errorItems,alreadyFalse);
	}
	/**
	 * 将字符串中的单引号转义后用于SQL字符串常量
	 */
	private static String escapeQuote(String value) {
		// Doubles single quotes so the value can sit inside a SQL string literal; null is returned
		// as null.
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * 根据生日获取年龄
	 */
	private static String birthdayToAge(String birthday) throws Exception {
		if (birthday == null)
			return "0";

		if (birthday.equals("2999/12/31"))
			return "0";

		int nSYear, nSMonth, nSDay;

		// Expects year, month and day at fixed positions, such as "yyyy/mm/dd".
		nSYear  = Integer.parseInt(birthday.substring(0, 4));
		nSMonth = Integer.parseInt(birthday.substring(5, 7));
		nSDay   = Integer.parseInt(birthday.substring(8, 10));

		Date myDate = new Date();
		DateFormat df = DateFormat.getDateInstance();
		String dateStr = df.format(myDate);

		// This assumes the default-locale date format gives year-month-day separated by hyphens.
		// Any other format breaks the indexes below.
		String dateNow[] = dateStr.split("-");

		int nNowYear  = Integer.parseInt(dateNow[0]);
		int nNowMonth = Integer.parseInt(dateNow[1]);
		int nNowDay   = Integer.parseInt(dateNow[2]);

		int nAge = 0;

		if (nNowYear > nSYear) {
			nAge = nNowYear - nSYear;

			// Subtracts a year when this year's birthday is still ahead. Someone born on a 15 June
			// is one year younger on 14 June.
			if (nSMonth > nNowMonth) {
				nAge = nAge - 1;
			} else if (nSMonth == nNowMonth) {
				if (nSDay > nNowDay) {
					nAge = nAge - 1;
				}
			}
		}

		// A birth year that is the current year or later gives 0 here, which is raised to 1.
		if (nAge <= 0)
			nAge = 1;

		return String.valueOf(nAge);
	}
	/***
	 * 是否进行账户状态校验，受扣实体押品必须正常账户状态（正常）
	 */
	public void checkDeposit(ArrayList<ICheckItem> checkItems,ASValuePool errorItem) throws Exception{
		if(MainPool == null) return;
		//创建实例，获取账号、币种、钞汇标志、账户状态
		String BUSINESSTYPE= DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		String cardNo = null; //保证金账号
		String currency = "";
		boolean isOk = true;//判断是否可以入押品明细
		boolean rs = true;
		HashMap hm = new HashMap();
		// Any account status that is a key in this map blocks the deposit. Statuses that are not
		// listed count as normal.
		hm.put("73", "存单已签约灵活定存不允质押");
		if("1130010".equals(BUSINESSTYPE)){
			ASValuePool pool_gua;
			for(Iterator it=GuarantyList.iterator();it.hasNext();){
				pool_gua = (ASValuePool)it.next();
				String serialno = DataConvert.toString(pool_gua.getString("RIGHTID"));
				String subaccount = DataConvert.toString(pool_gua.getString("DEPOSITSERIALNO"));
				String ratefloattype = DataConvert.toString(pool_gua.getString("BUSINESSKIND"));
				//判断输入的账号是卡号还是账号
				if("CardNo".equals(OCIConfig.CheckCardAccNo(serialno))){
					CompositeData beanInstanceQuery1 = new FCRESBInstance().queryAccountStatus(serialno,MainPool.getString("CURRENCY"),subaccount,ratefloattype,MainPool.getString("OPERATEORGID"),MainPool.getString("INPUTUSERID"));
					if("S".equals(DataConvert.toString((String)FCRESBInstance.getValue(beanInstanceQuery1,"RET_STATUS")))){		
						Array arrayForDaoMain = (Array)FCRESBInstance.getValue(beanInstanceQuery1,"ACCT_ARRAY");	
						// A reply with no account array skips this guaranty without an error.
						if(arrayForDaoMain == null)
							continue;
						// rs carries over between property arrays and guaranties, so once a
						// blocked status is found the remaining accounts are not scanned.
						for(int i=0;i<arrayForDaoMain.size() && rs;i++){
							CompositeData compositeData = arrayForDaoMain.getStruct(i);
							Array array = (Array)FCRESBInstance.getValue(compositeData,"ACCT_PROPERTY_ARRAY");
							if(array == null)
								continue;
							for(int j=0;j<array.size();j++){
								CompositeData data = array.getStruct(j);
								String ACCT_STATUS = DataConvert.toString((String)FCRESBInstance.getValue(data,"ACCT_STATUS"));
								if(hm.get(ACCT_STATUS)==null||"".equals(hm.get(ACCT_STATUS))){
									rs= true;
								}else{
									rs= false;
									break;
								}
							}
						}
					}else{
						// This overwrites ITEMNAME on the shared errorItem and stops checking the
						// other guaranties.
						errorItem.setAttribute("ITEMNAME","账户状态查询失败");
						add(checkItems,errorItem);
						return;
					}
				}else{
					// Account numbers are queried with an empty rate-float type; card numbers pass
					// BUSINESSKIND instead.
					CompositeData beanInstanceQuery1 = new FCRESBInstance().queryAccountStatus(serialno,MainPool.getString("CURRENCY"),subaccount,"",MainPool.getString("OPERATEORGID"),MainPool.getString("INPUTUSERID"));
					if("S".equals(DataConvert.toString((String)FCRESBInstance.getValue(beanInstanceQuery1,"RET_STATUS")))){		
						Array arrayForDaoMain = (Array)FCRESBInstance.getValue(beanInstanceQuery1,"ACCT_ARRAY");	
						if(arrayForDaoMain == null)
							continue;
						for(int i=0;i<arrayForDaoMain.size() && rs;i++){
							CompositeData compositeData = arrayForDaoMain.getStruct(i);
							Array array = (Array)FCRESBInstance.getValue(compositeData,"ACCT_PROPERTY_ARRAY");
							if(array == null)
								continue;
							for(int j=0;j<array.size();j++){
								CompositeData data = array.getStruct(j);
								String ACCT_STATUS = DataConvert.toString((String)FCRESBInstance.getValue(data,"ACCT_STATUS"));
								if(hm.get(ACCT_STATUS)==null||"".equals(hm.get(ACCT_STATUS))){
									rs= true;
								}else{
									rs= false;
									break;
								}
							}
						}
					}else{
						errorItem.setAttribute("ITEMNAME","账户状态查询失败");
						add(checkItems,errorItem);
						return;
					}
				}
				if(!rs){
					add(checkItems,errorItem);
					return;
				}
			}	
		}
		
	}
	
	/*
	 * 主要还款来源类型为16时，业务金额小于原持有余额则报错
	 */
	public void checkMainReturn16(ArrayList<ICheckItem> checkItems,ASValuePool errorItem) throws Exception{
		if(MainPool == null) return;
		if(OpinionPool ==null)return;
		String returnType = DataConvert.toString(OpinionPool.getString("MAINRETURNTYPE"));//主要还款来源类型
		double businessSum  = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));//业务金额
		double holdBalance =  DataConvert.toDouble(MainPool.getString("HOLDBALANCE"));//原持有余额
		// Equal amounts pass; only a sum below the held balance for return type 16 is an error.
		if("16".equals(returnType)&&businessSum<holdBalance){
			add(checkItems, errorItem);
		}
	}
	/*二手楼税票和尽调报告
	 * 
	 */
	public void checkErShouLouAndChiZhengBiao(ArrayList<ICheckItem> checkItems,ASValuePool errorItem)throws Exception{
		if(MainPool == null) return;
		String businessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		String serialNo = DataConvert.toString(MainPool.getString("SERIALNO"));
		if("1110030".equals(businessType)){
			//判断是否存在尽调报告
			String JinDiaoReport = Sqlca.getString("SELECT CHECKNO FROM CKLST_DATA CD WHERE CD.OBJECTNO='"+escapeQuote(serialNo)+"' AND CD.OBJECTTYPE='CBCreditApply' AND DOCTYPE='FC0350'");
			if(JinDiaoReport == null || "".equals(JinDiaoReport)){
				add(checkItems, errorItem);
			}
		}if("1110070".equals(businessType)){
			//判断是否存在税票
			String ShuiPiao = Sqlca.getString("SELECT CHECKNO FROM CKLST_DATA CD WHERE CD.OBJECTNO='"+escapeQuote(serialNo)+"' AND CD.OBJECTTYPE='CBCreditApply' AND DOCTYPE='FC0280'");
			if(ShuiPiao == null || "".equals(ShuiPiao)){
				add(checkItems, errorItem);
			}
		}
		}
	//公积金关联校验
	public void checkGJJCredit(ArrayList<ICheckItem> checkItems,ArrayList<ASValuePool> errorItem)throws Exception{
		if(MainPool == null) return;
		ArrayList<String> list = new ArrayList<String>();
		String mainSerialNo = DataConvert.toString(MainPool.getString("SerialNo"));//授信流水号
		String mainFundSerialNo = DataConvert.toString(MainPool.getString("FundSerialNo"));//申请单的公积金账号
		if("1".equals(DataConvert.toString(MainPool.getString("IsAccumulation")))){//使用了公积金信息
			if("".equals(mainFundSerialNo)){//如果公积金账号为空
				list.add("5");
			}else {//如果不为空，校验公积金申请信息
				//申请件中公积金信息
				String tempSerialNo = "";//公积金申请流水号
				String tempFundSerialNo = "";//公积金账号
				int tempCount = 0;//关联公积金信息人数
				String sql ="select SerialNo,OwnerCount,FundSerialNo from ACCUMULATION_APPLY where CreditApplyNo ='"+escapeQuote(mainSerialNo)+"'";
				ASResultSet rs = Sqlca.getASResultSet(sql);
				// Only the first ACCUMULATION_APPLY row for the credit apply is read.
				if(rs.next()){
					tempSerialNo = DataConvert.toString(rs.getString("SerialNo"));
					tempCount = DataConvert.toInt(rs.getString("OwnerCount"));
					tempFundSerialNo = DataConvert.toString(rs.getString("FundSerialNo"));
				}
				rs.close();
				// The codes are: 1 no linked fund apply, 2 owner count is not one, 3 an account is
				// not 17 characters, 4 the accounts differ, 5 no account given, 6 an account is
				// given without using the fund, 7 an account lacks the "GJJ" prefix.
				if("".equals(tempSerialNo)){//未关联
					list.add("1");
					if(mainFundSerialNo.length()!=17)//公积金账号不是17位
						list.add("3");
					if(!mainFundSerialNo.startsWith("GJJ")){//公积金账号不是GJJ开头
						list.add("7");
					}
				}else{//申请件中公积金信息
					sql = "select count(*) from RELATIVE_OWNER where RelativeSerialNo ='"+escapeQuote(tempSerialNo)+"'";
					int count = DataConvert.toInt(Sqlca.getString(sql));
					if(count != 1){//公积金信息不存在或者关联公积金信息人数不一致
						list.add("2");
					}
					if(mainFundSerialNo.length()!=17 || tempFundSerialNo.length()!=17)//公积金账号不是17位
						list.add("3");
					if(!mainFundSerialNo.equals(tempFundSerialNo)){//关联公积金信息显示贷款账号和申请单显示账号不一致
						list.add("4");
					}
					if(!mainFundSerialNo.startsWith("GJJ") || !tempFundSerialNo.startsWith("GJJ")){
						list.add("7");
					}
				}
			}
		}else{//未使用公积金信息
			if(!"".equals(mainFundSerialNo)){//公积金账号不为空
				list.add("6");
			}
		}
		add(checkItems, errorItem,list);
	}
	//二手楼关联赎楼
	public void checkErShouLouRelaShuLou(ArrayList<ICheckItem> checkItems,ArrayList<ASValuePool> errorItem)throws Exception{
		if(MainPool == null) return;
		ArrayList<String> list = new ArrayList<String>();
		String loadRelaBarcode = DataConvert.toString(MainPool.getString("LOADRELABARCODE"));//关联赎楼信息
		String businessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));//业务品种
		String barCode = DataConvert.toString(MainPool.getString("BAR_CODE_NO"));//业务条码
		System.out.println("关联赎楼贷条码:"+loadRelaBarcode);
		System.out.println("业务品种:"+businessType);
		System.out.println("业务条码:"+barCode);
		if("1110030".equals(businessType)){//二手楼
			// An empty link marks this record as the redemption loan. Code "1" is added if another
			// apply already links to its barcode.
			if(loadRelaBarcode == null || "".equals(loadRelaBarcode)){//当前记录是赎楼
				//根据赎楼关联信息查找记录
				String sql = Sqlca.getString("SELECT BA.SERIALNO FROM BUSINESS_APPLY BA WHERE BA.LOADRELABARCODE='"+escapeQuote(barCode)+"'");
				if(sql != null && !"".equals(sql)){//赎楼关联信息有值就抱错
					list.add("1");
				}
			}if(loadRelaBarcode != null && !"".equals(loadRelaBarcode)){//当前记录是二手楼
				//二手楼记录的信息是赎楼的业务条线
				String sql = Sqlca.getString("SELECT BA.LOADRELABARCODE FROM BUSINESS_APPLY BA WHERE BA.BAR_CODE_NO='"+escapeQuote(loadRelaBarcode)+"'");
				// Code "2" is added only when the linked record has a link value that differs from
				// this barcode; a missing record adds nothing.
				if(sql != null && !"".equals(sql)&& !barCode.equals(sql)){//无记录或者业务条码不匹配
					list.add("2");
				}
			}
		}
		add(checkItems,errorItem,list);
	}
	/*****
	 * 如果规则引擎的评级结果为不通过，自动否决
	 * @param checkItems
	 * @param errorItem
	 * @throws Exception
	 */
	public void checkRuleRejectYesNo(ArrayList<ICheckItem> checkItems,ASValuePool errorItem) throws Exception{
		if(MainPool == null) return;
		// 申请流水号
		String objectNo = DataConvert.toString(MainPool.getString("SERIALNO"));
		// Ordering puts the task with the highest SerialNo first, and only tasks with an
		// AutoDecision are looked at.
		String sql ="select FT.AutoDecision from FLOW_TASK FT where FT.ObjectNo ='"+escapeQuote(objectNo)+"' and FT.ObjectType ='PTPCreditApply' and FT.AutoDecision is not null order by FT.SerialNo desc"; 
		String AutoDecision =  Sqlca.getString(sql);//规则引擎审核结果
		// AutoDecision is read as a profile string, and only an OutCome of exactly "REJECT" fails.
		if("REJECT".equals(StringFunction.getProfileString(AutoDecision,"OutCome"))){
			add(checkItems, errorItem);
		}
	}	
	/**
	 * 新易贷评分卡评级校验
	 * @param checkItems
	 * @param errorItem
	 * @throws Exception
	 */
	public void checkXinYiDaiPingFenKaRule(ArrayList<ICheckItem> checkItems,ArrayList<ASValuePool> errorItem)throws Exception{
		if(MainPool == null) return;//判断放贷申请是否存在
		ArrayList<String> list = new ArrayList<String>();//用于返回错误信息之用
		String businessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		if(businessType.equals("1140170")||businessType.equals("1140130")){
			String ObjectNo = DataConvert.toString(MainPool.getString("SERIALNO"));//业务申请流水号
			String SchemeNo = DataConvert.toString(MainPool.getString("SchemeNo"));//评分卡编号
			String IsCustomerFlag = DataConvert.toString(MainPool.getString("IsCustomerFlag"));//是否已存在客户标志
			String occurType = DataConvert.toString(MainPool.getString("OCCURTYPE"));
			double sumNum = DataConvert.toDouble(Sqlca.getString("SELECT XR.PFKSCORE FROM XYD_RATE_QUERY_RECORD XR WHERE XR.OBJECTNO='"+escapeQuote(ObjectNo)+"'"));//评分卡得分（可放贷额）
			String employee = DataConvert.toString(IndPool.getString("EmployeeType"));
			String phaseChoice = Sqlca.getString("SELECT PhaseChoice FROM FLOW_OPINION FO WHERE FO.OBJECTNO='"+escapeQuote(ObjectNo)+"' AND FO.OBJECTTYPE='PTPCreditApply' ORDER BY SERIALNO DESC");
			String scoreGrade=new CalculateRateQueryRecord().scoreZDG(Sqlca, ObjectNo,false);
			// OCCURTYPE "020" is a renewal and gets code "2"; other occur types get code "1". Both
			// need grade D and phase choice "010".
			if(occurType.equals("020")){
				if("D".equals(scoreGrade)){//评级D级不能申请续贷
					if(phaseChoice.equals("010")){
						list.add("2");
					}
				}
			  }else{
					if(IsCustomerFlag.equals("1")){
						if("D".equals(scoreGrade)){//存在客户和已有额度合同，不能是评级D 的申请新贷款
							if(phaseChoice.equals("010")){
								list.add("1");
							}
						}	
					}else{
						// For applicants without the existing-customer flag, scheme "410" is
						// exempt from the grade D rejection.
						if(SchemeNo==null||!SchemeNo.equals("410")){
							if("D".equals(scoreGrade)){
								if(phaseChoice.equals("010")){
									list.add("1");
								}
							}
						}	
					}	
				}
		}
		
		add(checkItems, errorItem,list); 
	}	
	
	
	
}
