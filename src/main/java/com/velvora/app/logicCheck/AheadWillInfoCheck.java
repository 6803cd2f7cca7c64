/*
 * Runs the configured credit-application checks for one application and collects the items that
 * fail. init first runs the parent init, then loads the aheadwill_info row, the first related
 * person and the ordered check list from CODE_LIBRARY; it also loads house records when the FICO
 * switch is on. getLogicHashMap groups child items under their four-character parents. For each
 * item it calls, by reflection, the public method named in ATTRIBUTE4, or runMethod for script
 * expressions starting with "!". The checks read the pools filled by init and append CheckItems to
 * the shared inherited Result. A closing ICheckFlag records whether only the always-added
 * one-character items were reported.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.client.uti.InterFaceClientUtil;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.script.AmarInterpreter;
import com.seldetia.util.CallDSDEUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
  * 功 能：贷款风险检查项
  */
public class AheadWillInfoCheck extends LogicCheck{

	/**
	 * Single row from aheadwill_info keyed by the application's SERIALNO. Every check that reads
	 * it returns early when it is null.
	 */
	private ASValuePool IndPool=null;
	// 检查项配置
	public ArrayList<ASValuePool> CheckCode=null;
	
	// 共同还款人
	public ASValuePool OtherRelativePool=null;
	
	//系统时间
	public String sBusinessDate="";
	
	/**
	 * When true, add falls back to the severity "Alarm" for items with a blank ATTRIBUTE3. When
	 * false, ATTRIBUTE2 is always used.
	 */
	public boolean bAlarmOnly=false;
	
	//借款人房产信息
	public ArrayList<ASValuePool> housePropertyInfo=null;
	
	protected void init(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception{
		super.init(sObjectType, sObjectNo, Sqlca);
		
		String sBusinessType="";
		String sSerialNo=MainPool.getString("SERIALNO");
		
		// MainPool comes from the parent init, so super.init must run before this line.
		IndPool=createDataPool(" select * from aheadwill_info where SERIALNO = '"+sqlLiteral(sSerialNo)+"'",Sqlca.conn);
		
		sBusinessType=MainPool.getString("BUSINESSTYPE");
		
		//当前营业日期
		sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
		
		//共同还款人实体
		OtherRelativePool = createDataPool("select * from ind_relative where serialno = (select min(serialno) from ind_relative where objectno = '"+sqlLiteral(sObjectNo)+"')",Sqlca.conn);
		
		StringBuffer sbCheckCode=new StringBuffer();
		// Selects enabled items of the CBCreditApplyCheck code list that apply to this business
		// type. ItemDescribe must name the type or be null/'All'. ItemAttribute must not name it
		// or be null. The remaining filters keep only generic, face-and-plan items.
		sbCheckCode.append(" select ITEMNO,ITEMNAME,ATTRIBUTE2,ATTRIBUTE3,ATTRIBUTE4,RELATIVECODE from CODE_LIBRARY where CodeNo = 'CBCreditApplyCheck' and isInUse = '1' ");
		sbCheckCode.append(" and (");
		if(sBusinessType!=null&&!"".equals(sBusinessType)){
			sbCheckCode.append(" ItemDescribe like '%"+sqlLiteral(sBusinessType)+"%' or");
		}
		sbCheckCode.append(" ItemDescribe is null or ItemDescribe = 'All') ");
		sbCheckCode.append(" and ( Attribute5 is null or Attribute5 = 'All') ");
		sbCheckCode.append(" and ( Attribute6 is null or Attribute6 = 'All') and (");
		if(sBusinessType!=null&&!"".equals(sBusinessType)){
			sbCheckCode.append(" ItemAttribute not like '%"+sqlLiteral(sBusinessType)+"%' or");
		}
		sbCheckCode.append(" ItemAttribute is null) and faceAndPlanSign = '1'");
		
		String sCheckCode=sbCheckCode.toString();
		// Ordering by ItemNo is required: the grouping loop in getLogicHashMap expects each
		// parent's children to directly follow it.
		sCheckCode+=" Order by ItemNo";
		System.out.println("CheckCode="+sCheckCode);
		CheckCode=createDataSet(sCheckCode,Sqlca.conn);
		
		//房贷FICO开关开启时加载借款人房产信息
		if(CallDSDEUtils.ficoSwitch()){
			// Only loaded under the same switch that checkOwnerHouseCertificate tests before
			// reading this list.
			housePropertyInfo= createDataSet("select * from house_property_info h where h.objectno = '"+sqlLiteral(sObjectNo)+"' order by h.serialno",Sqlca.conn);
		}
		
	}	
	
	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal. For example, O'Neil
	 * becomes O''Neil. Null passes through unchanged.
	 */
	private static String sqlLiteral(String sValue){
		return sValue == null ? null : sValue.replace("'", "''");
	}
	
	
	public ArrayList<ICheckItem> getLogicHashMap(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception{
		/* 规则制定原则
		 * 1)自动校验项“ 检查项名称 ”（ 检查项类型 ） :       ( 查询条件 ) 内容说明
		 * 
		 * 2）校验时机
		 */
		init(sObjectType,sObjectNo,Sqlca);
		Result= new ArrayList<ICheckItem>();
		ASValuePool Pool;
		
		int ii=0;
		boolean bSubFlag = false;
		HashMap<String,ArrayList<ASValuePool>> CheckItemMap = new HashMap<String,ArrayList<ASValuePool>>();
		
		// Moves children out of CheckCode into a map keyed by their four-character parent. With
		// rows 0101, 010101, 010102, 0102, the map gets "0101" → [010101, 010102] and CheckCode
		// keeps 0101 and 0102. Grouping stops at the first row that does not share the prefix.
		for(int i=0;i<CheckCode.size();i++){	
			if(CheckCode.get(i).getString("ITEMNO").length()==4){
				ArrayList CheckItemList = new ArrayList();
				for(int j=i+1;j<CheckCode.size();j++){
					if(CheckCode.get(j).getString("ITEMNO").trim().startsWith(CheckCode.get(i).getString("ITEMNO").trim())){
						CheckItemList.add(CheckCode.get(j));
						CheckCode.remove(j);
						// After remove, the next row shifts into index j; stepping back keeps the
						// loop from skipping it.
						j=j-1;  // 删除回退一个
					}else{
						break;
					}
				}
				if(CheckItemList.size()>0){
					CheckItemMap.put(CheckCode.get(i).getString("ITEMNO"), CheckItemList);
				}
			}	
		}
		
		// getMethod only finds public methods, so every configured check method must be public and
		// match one of the two signatures exactly, including case.
		Class thisClass = getClass();
		for(int i=0;i<CheckCode.size();i++){
           Pool = CheckCode.get(i);
           try{
    		//首先判断检查项的关联检查项已经存在，则不需要再次检查。
    		if (!Pool.getString("ATTRIBUTE4").trim().equals("") && !isExist(Result,Pool.getString("RELATIVECODE"))){
    			//根据配置调用不同的方法进行校验，也可以通过直接写校验语句直接校验
	    		if(Pool.getString("ATTRIBUTE4").trim().startsWith("!")){//调用校验逻辑配置类
	    			Method method = thisClass.getMethod("runMethod",new Class[]{ArrayList.class,
							   ASValuePool.class});
	    			method.invoke(this, new Object[]{Result, Pool});
	    		}else{
	    			bSubFlag = false;
	    			//先检查是否有子项需要校验
					if(CheckItemMap.get(Pool.getString("ITEMNO"))!=null){
						bSubFlag=true;
					}
					if(!bSubFlag){
		    			Method method = thisClass.getMethod(Pool.getString("ATTRIBUTE4").trim(),new Class[]{ArrayList.class,
								   ASValuePool.class});
		    			method.invoke(this, new Object[]{Result, Pool});
	    			}else{
		    			Method method = thisClass.getMethod(Pool.getString("ATTRIBUTE4").trim(),new Class[]{ArrayList.class,
								   ArrayList.class});
		    			method.invoke(this, new Object[]{Result, CheckItemMap.get(Pool.getString("ITEMNO"))});
	    			}
	    		}
    		}
    		
    		// One-character items are always added, whether or not a check ran, and ii counts them
    		// for the pass test below.
    		if(Pool.getString("ITEMNO").length()==1){
        		add(Result,Pool);
        		ii++;
    		}
           }catch(Exception e){
           	e.printStackTrace();
        	// Wraps any failure, including reflection errors and exceptions thrown inside a check,
        	// with the item number and name.
        	throw new Exception("在执行校验"+Pool.getString("ITEMNO")+" "+Pool.getString("ITEMNAME")+"时出错！");
        }
		}
        
		// 表示检查全部通过
		String sFlagInfo="";
		// Equality means only the always-added one-character items are in Result. For example, two
		// such items and no failures gives size 2 == ii 2, so the flag is "0"; otherwise it stays
		// empty.
		if(Result.size()==ii) 
			sFlagInfo="0";
		ICheckFlag icf= new ICheckFlag(sFlagInfo);
		Result.add(icf);
		return Result;
	}

	/**
	 * Records one failed item. The third CheckItem argument is ATTRIBUTE2 unless alarm-only mode
	 * is on and ATTRIBUTE3 is blank, in which case it is "Alarm".
	 */
	protected void add(ArrayList<ICheckItem> Result,ASValuePool Pool) throws Exception{
		String sType = Pool.getString("ATTRIBUTE3");
		if(bAlarmOnly){
			if(sType!=null&&!sType.equals("")){
				Result.add(new CheckItem(Pool.getString("ITEMNO"),Pool.getString("ITEMNAME"),Pool.getString("ATTRIBUTE2")));
		
			}else{
				Result.add(new CheckItem(Pool.getString("ITEMNO"),Pool.getString("ITEMNAME"),"Alarm"));	
			}
		}else{
			Result.add(new CheckItem(Pool.getString("ITEMNO"),Pool.getString("ITEMNAME"),Pool.getString("ATTRIBUTE2")));
		}
	}

	/**
	 * Reports each child whose trimmed ATTRIBUTE4 equals one of the codes the check produced. For
	 * example, codes ["1"] add only the child configured with "1". A code listed twice adds that
	 * child twice.
	 */
	protected void add(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> CheckItemList,ArrayList<String> devotCheckItem) throws Exception{
		for(int i=0;i<CheckItemList.size();i++){
			for(int j=0;j<devotCheckItem.size();j++){
				if(CheckItemList.get(i).getString("ATTRIBUTE4").trim().equals(devotCheckItem.get(j))){
					add(Result,CheckItemList.get(i));
				}
			}
		}
	}
	
    /**
     * Evaluates a script expression such as "!Obj.check(#SERIALNO,1)". Each "#" parameter is
     * replaced by that MainPool column's value: with SERIALNO "S1" the call becomes
     * "!Obj.check(S1,1)". The item is reported unless the result text contains "TRUE" in any case.
     */
    public void runMethod(ArrayList<ICheckItem> Result,ASValuePool Pool) throws Exception {
		AmarInterpreter ai = new AmarInterpreter();
		
		String sMethod = Pool.getString("ATTRIBUTE4").trim();
		
		int iBegin = sMethod.indexOf("(");
		int iEnd = sMethod.indexOf(")");
		
		System.out.println("iBegin="+iBegin+" iEnd = "+iEnd+" length="+sMethod.length()
				+"  "+sMethod.substring(iBegin+1, iEnd));
		// The closing parenthesis must be the last character and must come after the opening one.
		if(iEnd<iBegin||iEnd+1<sMethod.length()){
			throw new Exception("方法配置出错，请重新配置！");
		}

		String sParameterPart =  sMethod.substring(iBegin+1, iEnd);//取括号里面的内容
		String[] sParameter = StringFunction.toStringArray(sParameterPart, ",");
		
		// This one exact configured expression is redirected to CheckPaymentMode1 before the
		// parameters are substituted.
		if("!CBBusinessManage.CheckPaymentMode(#SerialNo)".equals(sMethod)){
			sMethod = "!CBBusinessManage.CheckPaymentMode1(#SerialNo)";       //避免与旧逻辑冲突，采用新方法
		}
		
		System.out.println("方法替换前："+sMethod);
		String sParameterPartTemp = sParameterPart;
		for(int i=0;i<sParameter.length;i++){
			if(sParameter[i] == null){
				throw new Exception("方法参数不能为空！");
			}
			// Only parameters whose first character is "#" are substituted. The column name is the
			// rest of the parameter, trimmed; other parameters stay literal.
			if(sParameter[i].startsWith("#") == true){
				sParameterPart = StringFunction.replace(sParameterPart, sParameter[i], MainPool.getString(sParameter[i].substring(1).trim()));
			}
		}
		
		// Swaps the original parameter text for the substituted text inside the full expression.
		sMethod = StringFunction.replace(sMethod, sParameterPartTemp, sParameterPart);
		System.out.println("方法替换后："+sMethod);
		
		String sResult = ai.explain(Sqlca, sMethod).toStringValue();
		// A null result is treated as empty, so it counts as a failure and the item is reported.
		if(sResult == null){
			sResult = "";
		}
		System.out.println("运行结果："+sResult);

		if(!sResult.toUpperCase().contains("TRUE")){
			add(Result,Pool);
		}
	}

    /**
     * 检查其关联的检查项是否已经存在
     * @param Result
     * @param sRelativeItem
     * @return
     * @throws Exception
     */
    protected boolean isExist(ArrayList<ICheckItem> Result,String sRelativeItem) throws Exception{
    	boolean isExist = false;
    	String sRelativeItemArray[] = null;
    	
    	if(sRelativeItem!=null&&!sRelativeItem.equals("")){
    		sRelativeItemArray = sRelativeItem.split(",");
    		
    		for(int i=0; i<Result.size(); i++){
    			// The cast holds because the ICheckFlag is appended only after all checks have
    			// run.
    			CheckItem cti=(CheckItem)Result.get(i);
    			for(int j=0; j<sRelativeItemArray.length; j++){
    				if(cti.CheckNo.equals(sRelativeItemArray[j])){
    					isExist = true;
    					return isExist;
    					}
    				}
    			}
    		}
    	return isExist;
    }
    
    ///////////////////////////////////////////////
    ////                                        ///
    ////        ↓↓↓以下为业务校验项↓↓↓      ///
    ////                                        ///
    ///////////////////////////////////////////////
    
    /**
     * 校验共同借款人是否存在
     * @param Result
     * @param CheckItem
     * @throws Exception
     */
    public void checkCustomerExist(ArrayList<ICheckItem> Result,ASValuePool CheckItem)throws Exception{
    }
    
    /**
     * 校验共同借款人是否有效
     * @param Result
     * @param CheckItem
     * @throws Exception
     */
    public void checkCustomerIS(ArrayList<ICheckItem> Result,ASValuePool CheckItem)throws Exception{
    }
    
    /**
     * 校验客户身份信息
     * @param Result
     * @param CheckItem
     * @throws Exception
     */
    public void checkCustomerCertID(ArrayList<ICheckItem> Result,ASValuePool CheckItem)throws Exception{
    	
    	if(IndPool==null){
    		return;
    	}
    	//校验证件号码
    	if(IndPool.getString("CERTID").length()>18){
    		add(Result, CheckItem);
    	}
    }
    
    /**
     * 目前在审批中的申请客户不允许再次发起申请业务。
     * @param Result
     * @param CheckItem
     * @throws Exception
     */
    public void checkCustomerApplicant(ArrayList<ICheckItem> Result,ASValuePool CheckItem)throws Exception{
    	if(IndPool==null){
    		return;
    	}
    	String sCustomerID = IndPool.getString("CERTID");
    	String sSql=" select count(*) from User_Relationship where certid='"+sqlLiteral(sCustomerID)+"' ";
    	// Flags the customer when the count query returns anything other than the string "0",
    	// meaning another User_Relationship row has the same certid.
    	if(!"0".equals(Sqlca.getString(sSql))){
    		add(Result, CheckItem);
    	}
    }
    /**
     * 校验客户证件号码与出生日期关系
     * @param Result
     * @param CheckItem
     * @throws Exception
     */
    public void checkCustomerCertID18(ArrayList<ICheckItem> Result,ASValuePool CheckItem)throws Exception{
    	if(IndPool==null){
    		return;
    	}
    	//校验证件号码
    	String sCustomerID = IndPool.getString("CERTID");
    	// Only certificate type Ind01 is compared.
    	if("Ind01".equals(DataConvert.toString(IndPool.getString("CERTTYPE")))){
    		String sBirthday = getBirthdayByCertID(sCustomerID);
    		String sBirthdayArray = "";
    		if (sBirthday!=null)
    		{
    			sBirthdayArray = sBirthday.replaceAll("/", "");
    		} 
    		// Compares characters 6–13 of an 18-character ID with the eight-digit birthday derived
    		// from it. Other lengths are never flagged.
    		if (sCustomerID!=null&&sCustomerID.length()==18&&sBirthdayArray!=null&&sBirthdayArray.length()==8) {
    			if (!sCustomerID.substring(6, 14).equals(sBirthdayArray)) {
    				add(Result, CheckItem);
    			}
    		}
    	}
    }
    
    /**
     * 校验客户亲属联系人是否提供
     * @param Result
     * @param CheckItemList
     * @throws Exception
     */
    public void checkRelativeCount(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> CheckItemList)throws Exception{
    	if(MainPool==null){
    		return;
    	}
    	ArrayList<String> CheckItemTemp = new ArrayList<String>();
    	double sRelativeCount = 0.0;
    	// 紧急联系人少于2
    	String sSql01 = "select count(*) from ind_relative where objectno = '"+sqlLiteral(MainPool.getString("SERIALNO"))+"' and type_relative = '01' ";
    	// Code "1" means fewer than two type-01 contacts and code "2" means fewer than three
    	// type-02 contacts. For example, one type-01 contact and three type-02 contacts gives
    	// ["1"].
    	sRelativeCount = DataConvert.toDouble(Sqlca.getString(sSql01));
    	if (sRelativeCount<2.0) {
    		CheckItemTemp.add("1");
		}
    	// 直系亲属联系人少于3
    	String sSql02 = "select count(*) from ind_relative where objectno = '"+sqlLiteral(MainPool.getString("SERIALNO"))+"' and type_relative = '02' ";
    	sRelativeCount = DataConvert.toDouble(Sqlca.getString(sSql02));
    	if (sRelativeCount<3.0) {
    		CheckItemTemp.add("2");
		}
    	
    	add(Result,CheckItemList,CheckItemTemp);
    }
    
    /**
     * 签约客户同事代码必须齐全
     * @param Result
     * @param CheckItem
     * @throws Exception
     */
    public void checkWorkmateCount(ArrayList<ICheckItem> Result,ASValuePool CheckItem)throws Exception{
    	if(MainPool==null){
    		return;
    	}
    	// Runs only for this one LINEID. It flags when no type-02 relative with relationship 3 is
    	// recorded.
    	if("RL20151210000001".equals(MainPool.getString("LINEID"))){
    		String sSql="select count(*) from ind_relative where objectno='"+sqlLiteral(MainPool.getString("SERIALNO"))+"' " +
    				"and type_relative = '02'  and relationship = '3' ";
        	if(DataConvert.toDouble(Sqlca.getString(sSql))==0){
        		add(Result, CheckItem);
        	}
    	}
    }
    
    /**
    * 华兴贷款归属地不能为空 
    * @param Result
    * @param CheckItem
    * @throws Exception
     */
    public void checkCorpArea(ArrayList<ICheckItem> Result,ASValuePool CheckItem) throws Exception{
    	if(MainPool==null){
    		return;
    	}
    	if(IndPool==null){
    		return;
    	}
    	// Runs only for this one LINEID. A blank CorpArea is flagged.
    	if(!DataConvert.toString(MainPool.getString("LineID")).equals("RL20141128000002")){
    		return;
    	}
    	//校验贷款归属地
    	String sCorpArea = DataConvert.toString(IndPool.getString("CorpArea"));
    	if (sCorpArea.equals("") || sCorpArea == null) {
			add(Result,CheckItem);
		}
    }
    
    /**
     * 任务未暂存		
     * @param Result
     * @param CheckItem
     * @throws Exception
     */
    public void checkApplyBasicInfo(ArrayList<ICheckItem> Result,ASValuePool CheckItem)throws Exception{
    	// Unlike the other checks, a missing MainPool here reports the item rather than skipping
    	// it; any TEMPSAVEFLAG other than "2" also reports it.
    	if(MainPool==null||!MainPool.getString("TEMPSAVEFLAG").equals("2")){
    		add(Result, CheckItem);
    	}
    }
    
    /**
     * 校验业务申请金额是否在配置的的上下限范围内
     * @param Result
     * @param CheckItemList
     * @throws Exception
     */
    public void checkBusinessDefine(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> CheckItemList)throws Exception{
    	if(MainPool==null){
    		return;
    	}
    	String sBusinessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
    	String sOperateOrgID = DataConvert.toString(MainPool.getString("OPERATEORGID"));
    	if(sBusinessType.equals("")||sOperateOrgID.equals("")){
    		return;
    	}
    	HashMap<?,?> HM = BusinessTypeConfig.getBusinessDefineHashMap(sBusinessType, sOperateOrgID);
    	// Bounds come from the business-type configuration for this type and operating org.
    	double dDbminlimit = DataConvert.toDouble((String) HM.get("DBMINLIMIT"));				//下限
    	double dDbmaxlimit = DataConvert.toDouble((String) HM.get("DBMAXLIMIT"));				//上限
    	
    	ArrayList<String> CheckItemTemp = new ArrayList<String>(); 
    	double dBusinessSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
    	// 申请金额大于上限 
    	if (dBusinessSum>dDbmaxlimit) {
    		CheckItemTemp.add("1");
		}
    	// 申请金额小于下限
    	if (dBusinessSum<dDbminlimit) {
    		CheckItemTemp.add("2");
		}
    	add(Result,CheckItemList,CheckItemTemp);
    }
    
    /**
     * 只能线上扣款
     * @param Result
     * @param CheckItem
     * @throws Exception
     */
    public void checkPaymentMode(ArrayList<ICheckItem> Result,ASValuePool CheckItem)throws Exception{
    	if(MainPool==null){
    		return;
    	}
    	
    	double sTotalSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
    	
    	// The boundary is inclusive: PAYMENTMODE "0" with a sum of exactly 300000 is flagged.
    	if("0".equals(MainPool.getString("PAYMENTMODE"))&&sTotalSum>=300000){
    		add(Result, CheckItem);
    	}
    }
   
    /**
     * 婚姻状况判定
     * 如果"婚姻状况"为:[已婚无子女(20)/已婚已育(22)];
     *  且 配偶姓名或身份证号为[空]，则申请客户：不合格
     * @param Result
     * @param CheckItemList
     * @throws Exception	
     */
    public void checkCustomerMarry(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> CheckItemList)throws Exception{
    	if((IndPool==null)||(MainPool==null)){
    		return;
    	}
    	
    	String sMarriage = DataConvert.toString(IndPool.getString("MARRIAGE"));
    	String sLineID = DataConvert.toString(MainPool.getString("LINEID"));
    	String sMemberId= DataConvert.toString(IndPool.getString("SPOUSEID"));
    	String sMemberName= DataConvert.toString(IndPool.getString("SPOUSENAME"));
    	
    	ArrayList<String> CheckItemTemp = new ArrayList<String>(); 
    	// Marriage codes 20 or 22 with a blank spouse ID or spouse name report child code "5".
    	if(("".equals(sMemberId)||"".equals(sMemberName))&&
    			("20".equals(sMarriage)||"22".equals(sMarriage))){
    		CheckItemTemp.add("5");
    	}
    	add(Result,CheckItemList,CheckItemTemp);
    }
    /**
     * 检查贷款用途
     * @param Result
     * @param CheckItem
     * @throws Exception
     */
    public void checkPurpose(ArrayList<ICheckItem> Result,ASValuePool CheckItem) throws Exception{
    	if(MainPool == null){
    		return;
    	}
    	String sPurpose = DataConvert.toString(MainPool.getString("PURPOSE"));
    	String sOtherPurpose = DataConvert.toString(MainPool.getString("OTHERPURPOSE"));
    	// PURPOSE "90" requires OTHERPURPOSE to be filled in.
    	if("90".equals(sPurpose)&&"".equals(sOtherPurpose)){
    		add(Result,CheckItem);
    	}
    }
    
    /**
     * 客户年龄校验
     * @param Result
     * @param CheckItemList
     * @throws Exception
     */
    public void checkAge(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> CheckItemList) throws Exception{
    	if (IndPool==null) {
    		return;
		}
    	if (MainPool==null) {
    		return;
		}
    	// The birthday comes from CERTID as yyyy/MM/dd, so an ID that is neither 15 nor 18
    	// characters long yields "" and the check exits. Note that sLineID here actually holds
    	// BUSINESSTYPE.
    	String sBirthday = DataConvert.toString(getBirthdayByCertID(IndPool.getString("CERTID")));
    	String sLineID = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
    	String sInputDate = DataConvert.toString(MainPool.getString("INPUTDATE"));
    	String sEmployeeType = DataConvert.toString(IndPool.getString("EMPLOYEETYPE"));
    	
    	if("".equals(sBirthday)||sBirthday.length()<10){//客户生日为空
    		return;
    	}
    	if("".equals(sInputDate)||sInputDate.length()<10){//申请时间为空
    		return;
    	}
    	// Two ages are used: the current age at the business date, checked against lower limits,
    	// and the age at the input date, checked against upper limits.
    	int  iResult = DataConvert.toInt(DateTools.getYeayAge(sBirthday, sBusinessDate));//当前年龄
    	int  iResultSec = DataConvert.toInt(DateTools.getYeayAge(sBirthday, sInputDate));//申请时年龄
    	
    	ArrayList<String> CheckItemTemp = new ArrayList<String>();
    	
    	System.out.println("测试年龄"+iResult);
    	// EMPLOYEETYPE 010 on business type 1010010 is exempt from all age limits.
    	if ("010".equals(sEmployeeType)&&"1010010".equals(sLineID)) {
    		
		}else {
			if ("1010140".equals(sLineID)) {//银加车 申请时55岁以内都可以
				if (iResultSec>55) {
					CheckItemTemp.add("1");
				}
			}else if("1010150".equals(sLineID)||"1010160".equals(sLineID)){
				if (iResult<20||iResultSec>60) {
					CheckItemTemp.add("1");
				}
			}else {
				// Default rule: a current age of 24, or an age of 56 at the input date, adds code
				// "1".
				if(iResult<25 || iResultSec>55){//一般年龄在25-55岁
					CheckItemTemp.add("1");
				} 
			}
		}
    	add(Result,CheckItemList,CheckItemTemp);
    }
    
    /**
     * 检查年限
     * @param Result
     * @param CheckItem
     * @throws Exception
     */
    public void checkLoanTerm(ArrayList<ICheckItem> Result,ASValuePool CheckItem)throws Exception{
    	if(IndPool==null){
    		return;
    	}
    	
    	if(MainPool==null){
    		return;
    	}
    	String sEmployeeType = DataConvert.toString(IndPool.getString("EMPLOYEETYPE"));
    	int sLoanTerm = DataConvert.toInt(MainPool.getString("LOANTERM"));
    	//公务员特权公司可以增加贷款年限
    	if (!"020".equals(sEmployeeType)&&sLoanTerm>36) {
			add(Result,CheckItem);
		}
    }
    
    /**
     * 学历校验
     * @param Result
     * @param CheckItem
     * @throws Exception
     */
    public void checkEducationEx(ArrayList<ICheckItem> Result,ASValuePool CheckItem)throws Exception{
    	if(IndPool==null){
    		return;
    	}
    	String sEduDegree = DataConvert.toString(IndPool.getString("EDUDEGREE"));
    	String sEducationEx = DataConvert.toString(IndPool.getString("EDUCATIONEX"));
    	// EDUDEGREE "01" requires EDUCATIONEX to be filled in.
    	if ("01".equals(sEduDegree)&&"".equals(sEducationEx)) {
			add(Result,CheckItem);
		}
    }
    
    /**
     * 客户账户校验特色
     * @param Result
     * @param CheckItem
     * @throws Exception
     */
    public void checkAccountStatus(ArrayList<ICheckItem> Result,ASValuePool CheckItem) throws Exception{

    	if (MainPool==null) {
    		return;
		}
    	//仅支持华兴业务校验
    	if(!"RL20141128000002".equals(DataConvert.toString(MainPool.getString("LINEID")))){
    		return;
    	}
    	//1.参与方式判断
    	String sPaymentCardID = DataConvert.toString(MainPool.getString("PAYMENTCARDID"));
    	if("".equals(sPaymentCardID)){
    		return;
    	}
    	
    	if(IndPool==null){
    		return;
    	}
    	String sCustomName = DataConvert.toString(IndPool.getString("customername"));
    	System.out.println("校验华兴卡异常的客户名称:"+sCustomName);
    	String sCertID = DataConvert.toString(IndPool.getString("CERTID"));
    	InterFaceClientUtil sIFCUti = new InterFaceClientUtil(Sqlca);
    	Map resultMap = sIFCUti.accountStatus(sPaymentCardID, sCustomName,sCertID);
    	// String.valueOf turns a missing key into "null", which matches neither expected value, so
    	// the item is reported.
    	String rspCode = DataConvert.toString(String.valueOf(resultMap.get("RspCode")));
    	String rspMsg = DataConvert.toString(String.valueOf(resultMap.get("RspMsg")));
    	// Passes only when RspCode is "cmd0000" and acctst is "1". Any other response code is
    	// reported as well.
    	if ("cmd0000".equals(rspCode)) {
        	String sAccountst = DataConvert.toString(String.valueOf(resultMap.get("acctst")));
        	if(!"1".equals(sAccountst)){
        		add(Result,CheckItem);
        	}
		}else {
			//判定接口异常不允许进入下一步
			add(Result,CheckItem);
		}
    }
    
    /**还款账号与收款账号不能相同
     * @param Result
     * @param CheckItem
     * @throws Exception
     */
    public void CheckPayModem(ArrayList<ICheckItem> Result,ASValuePool CheckItem) throws Exception{
    	if (MainPool==null) {
    		return;
		}
    	String sLineID = DataConvert.toString(MainPool.getString("LineID"));
    	//供三方垫资业务使用
    	if("RL20150105000002".equals(sLineID)||"RL20170414000001".equals(sLineID)){
    		return;
    	}
    	String sPaymentCardID = DataConvert.toString(MainPool.getString("PAYMENTCARDID"));
    	String sGatheringCardID = DataConvert.toString(MainPool.getString("GATHERINGCARDID"));
    	if("".equals(sPaymentCardID)||"".equals(sGatheringCardID)){
    		return;
    	}
    	//[收款方式为线上]和[账户无变动]才判别合法性
    	if("1".equals(DataConvert.toString(MainPool.getString("PAYMENTMODE")))&&sGatheringCardID.equals(sPaymentCardID)){
    		add(Result,CheckItem);
    	}
	}
    
    /**
     * Reports an Ind01 customer whose CERTID is neither 15 nor 18 characters long, since no
     * birthday can be derived.
     */
    public void checkBirthday(ArrayList<ICheckItem> Result,ASValuePool CheckItem)throws Exception{
    	if(IndPool==null){
    		return;
    	}
    	String sCustomerID = IndPool.getString("CERTID");//证件号码
    	String sCertType = DataConvert.toString(IndPool.getString("CERTTYPE"));//证件类型
    	String sBirthday = "";
    	if("Ind01".equals(sCertType)){
    		if("".equals(getBirthdayByCertID(sCustomerID))){
        		add(Result,CheckItem);
        	}
    	}
    	
    }
    
    /**增加华兴长虹项目的逻辑校验
     * 华兴转款是否为本人
     * @param Result
     * @param CheckItem
     * @throws Exception
     */
    public void checkGatheringName(ArrayList<ICheckItem> Result,ASValuePool CheckItem)throws Exception{
    	if(MainPool==null){
    		return;
    	}
    	String SPaymentMode = DataConvert.toString(MainPool.getString("PAYMENTMODE"));
    	String sCustomerName = DataConvert.toString(MainPool.getString("CUSTOMERNAME"));
    	String sGatheringName = DataConvert.toString(MainPool.getString("GATHERINGNAME"));
    	// With PAYMENTMODE "0", the gathering name must equal the customer name exactly.
    	if("0".equals(SPaymentMode)&&!sCustomerName.equals(sGatheringName)){
    		add(Result, CheckItem);
    	}
    }
    
    /**
     * 房屋权证必须不一样
     * @param Result
     * @param CheckItemList
     * @throws Exception
     */
    public void checkOwnerHouseCertificate(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> CheckItemList)throws Exception{
    	//房贷项目必须
		if (CallDSDEUtils.ficoSwitch()){
			
			String HouseCertificate1 = "";
			String HouseCertificate2 = "";
			
			// Reads only the first two house records in serialno order; any further records are
			// ignored.
			for(int i=0;i < housePropertyInfo.size(); i++){
				if(i == 0){
					HouseCertificate1 = DataConvert.toString(housePropertyInfo.get(i).getString("housecertificate"));
				}else if(i == 1){
					HouseCertificate2 = housePropertyInfo.get(i).getString("housecertificate");
					break;
				}
			}

	    	ArrayList<String> CheckItemTemp = new ArrayList<String>(); 
	    	// Code "1" means the first certificate is blank, including when there are no records;
	    	// code "2" means it matches the second. A single nonblank record is never flagged.
	    	if("".equals(HouseCertificate1)){
	    		CheckItemTemp.add("1");
	    	}else if(HouseCertificate1.equals(HouseCertificate2)){
	    		CheckItemTemp.add("2");
	    	}
	    	add(Result,CheckItemList,CheckItemTemp);
		}else {
			
	    	if(MainPool==null){
	    		return;
	    	}
	    	ArrayList<String> CheckItemTemp = new ArrayList<String>(); 
	    	//检查权证
	    	String HouseCertificate1 = DataConvert.toString(MainPool.getString("HouseCertificate"));
	    	String HouseCertificate2 = DataConvert.toString(MainPool.getString("HouseCertificate2"));
	    	if("".equals(HouseCertificate1)){
	    		CheckItemTemp.add("1");
	    	}else if(HouseCertificate1.equals(HouseCertificate2)){
	    		CheckItemTemp.add("2");
	    	}
	    	add(Result,CheckItemList,CheckItemTemp);
		}
    	
    }
    /********************************************
     * 内含方法,请勿修改
     * *****************************************/
    /******
     * 根据15位或18位身份证号码获取生日
     * @param sCertID
     * @return 生日(yyyy/MM/dd)，无法解析时为空串
     */
    private String getBirthdayByCertID(String sCertID){
    	// A 15-character ID gives "19" plus characters 6–7, then 8–9 and 10–11. An 18-character ID
    	// gives characters 6–9, 10–11 and 12–13. The parts are joined with "/"; any other length
    	// returns "".
    	String sBirthday = "";
    	if(sCertID.length()==15){
    		String s = sCertID.substring(6,12);
    		sBirthday = "19"+s.substring(0,2)+"/"+s.substring(2,4)+"/"+s.substring(4,6);
    	}
    	if(sCertID.length()==18){
    		String s = sCertID.substring(6,14);
    		sBirthday = s.substring(0,4)+"/"+s.substring(4,6)+"/"+s.substring(6,8);
    	}
    	return sBirthday;
    }
}
