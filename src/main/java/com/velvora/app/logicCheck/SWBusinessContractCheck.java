/*
 * Runs a table-driven set of validation checks on one business contract and returns the problems
 * found as a list of check items. init loads the rows the checks need (guaranty contracts, put-out
 * records, applicants, collateral, corporate guarantors) and the active check definitions from
 * CODE_LIBRARY, filtered for this contract's business type, approval flow, sub-type and occur
 * type. getLogicHashMap then groups four-character item numbers with the child rows that follow
 * them, and calls the method named in each definition's ATTRIBUTE4 through reflection. Each check
 * method reads MainPool, the lists loaded by init and the database, and appends entries through
 * add. A check that has child rows collects the codes of the conditions that failed, and only the
 * children whose ATTRIBUTE4 matches one of those codes are added.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.app.creditline.CreditLineCopartner;
import com.velvora.app.creditline.CreditLineCustomer;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>Description: 业务合同逻辑校验类SWBusinessContractCheck
 */

public class SWBusinessContractCheck extends LogicCheck
{
	/**
	 * Put-out rows from BUSINESS_PUTOUT whose ContractSerialNo is this contract; summed by the
	 * balance checks.
	 */
	public ArrayList<ASValuePool> PutOutList= null;//出账记录
	/**
	 * Guaranty contracts with VouchType '010' linked to this contract through CONTRACT_RELATIVE;
	 * their count feeds checkVouchType and their LineID feeds checkCopartnerLine.
	 */
	public ArrayList<ASValuePool> GuarantyContractList= null;//担保合同记录
	/**
	 * Active check definitions ordered by ItemNo; getLogicHashMap removes child rows from this
	 * list while grouping them under their four-character parent.
	 */
	public ArrayList<ASValuePool> CheckCode= null;//定义检查信息结果集
	/**
	 * Customers attached to this object through BUSINESS_APPLICANT, each carrying its
	 * APPLICANTTYPE; checkVouchType counts the guarantors (type 030) here.
	 */
	public ArrayList<ASValuePool> ApplicantList= null;//客户信息列表
	/**
	 * Collateral rows linked through GUARANTY_RELATIVE; checkVouchType counts them by GUARANTYTYPE
	 * prefix.
	 */
	public ArrayList<ASValuePool> GuarantyList= null;//担保物信息列表
	/**
	 * Customer records of the guarantors on this contract's '010' guaranty contracts;
	 * checkVouchType counts those whose customer type starts with 06.
	 */
	public ArrayList<ASValuePool> EntApplicantList= null;//客户信息列表
	/**
	 * When true, add records every item with level "Alarm" instead of the level configured in
	 * ATTRIBUTE2.
	 */
	public boolean bAlarmOnly = false;         //仅仅需要告警信息标志
	/**
	 * Loads all data the check methods share and must run before any of them; getLogicHashMap
	 * calls it first.
	 */
	protected void init(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception
	{
		// The superclass initialisation runs before MainPool is read further down in this method.
		super.init(sObjectType, sObjectNo, Sqlca);
		
		// Every value placed in the SQL text below passes through sqlText so that embedded single
		// quotes cannot end the literal.
		String sSql = "";
		
		// 担保
		sSql = " select * from GUARANTY_CONTRACT where VouchType = '010' and SerialNo in ( select ObjectNo from CONTRACT_RELATIVE  where ObjectType = 'GuarantyContract' and SerialNo='"+sqlText(sObjectNo)+"') ";
		GuarantyContractList = createDataSet(sSql,Sqlca.conn);
		// The converted TaskNo value is not stored anywhere.
		DataConvert.toString((String)getAttribute("TaskNo"));
		
		// 出账
		sSql = " select * from BUSINESS_PUTOUT where ContractSerialNo = '"+sqlText(sObjectNo)+"' ";
		PutOutList = createDataSet(sSql,Sqlca.conn);
		
		//客户信息
		sSql = " select CI.*,BAP.APPLICANTTYPE from CUSTOMER_INFO CI,BUSINESS_APPLICANT BAP where CI.CustomerID = BAP.ApplicantID and BAP.ObjectNo = '"+sqlText(sObjectNo)+"' and BAP.ObjectType = '"+sqlText(sObjectType)+"' ";
		ApplicantList = createDataSet(sSql,Sqlca.conn);
		
		//担保物信息
		sSql = " select GI.* from GUARANTY_INFO GI,GUARANTY_RELATIVE GR where GI.GuarantyID = GR.GuarantyID and GR.ObjectNo = '"+sqlText(sObjectNo)+"' and GR.ObjectType = '"+sqlText(sObjectType)+"' ";
		GuarantyList = createDataSet(sSql,Sqlca.conn);
		
		// Joins guaranty contracts of VouchType '010' to the guarantor's customer record,
		// restricted to guaranty contracts related to this contract.
		sSql = "select CI.* from guaranty_contract GC,Customer_Info CI "+
			   " where CI.Customerid = GC.Guarantorid " +
			   " and GC.Vouchtype = '010' " +
			   " and GC.Serialno in" +
			   "(select objectno  from CONTRACT_RELATIVE where objecttype = 'GuarantyContract' and serialno = '"+sqlText(sObjectNo)+"')";
		EntApplicantList = createDataSet(sSql,Sqlca.conn);
		
		// These three MainPool values select which check definitions apply to this contract.
		String bizType = MainPool.getString("BUSINESSTYPE");
		String occurType = MainPool.getString("OCCURTYPE");
		String approvalFlow = MainPool.getString("ApproveFlow");
		// A definition applies when ItemDescribe contains the business type or is null or 'All',
		// Attribute5 contains the approval flow or is null or 'All', Attribute8 does not contain
		// the sub-type, ItemAttribute does not contain the business type, and Attribute1 contains
		// the occur type or is null or 'All'. Ordering by ItemNo keeps each parent directly in
		// front of its children, which the grouping loop depends on.
		sSql = " select ITEMNO,ITEMNAME,ATTRIBUTE2,ATTRIBUTE4,RELATIVECODE from CODE_LIBRARY "+ 
			   " where CodeNo = 'SWContractCheck' and isInUse = '1' "+
			   " and (ItemDescribe like '%"+sqlText(bizType)+"%' or ItemDescribe is null" +
			   " or ItemDescribe = 'All')"+
			   " and (Attribute5 like '%"+sqlText(approvalFlow)+"%' or Attribute5 is null " +
			   "or Attribute5 = 'All') "+
			   " and (Attribute8 not like '%"+sqlText(MainPool.getString("BUSINESSSUBTYPE"))+"%' or Attribute8 is null) "+
			   " and (ItemAttribute not like '%"+sqlText(bizType)+"%' or ItemAttribute is null) "+
			   " and (Attribute1 = 'All' or Attribute1 like '%"+sqlText(occurType)+"%' or Attribute1 is null) order by ItemNo ";
		// Prints the generated SQL to standard output.
		System.out.println("CheckCode="+sSql);
		CheckCode = createDataSet(sSql,Sqlca.conn);
	}
	
	/**
	 * 将字符串值转为SQL字符串字面量内容（单引号加倍）
	 * @param sValue 输入值
	 * @return String 可置于单引号内的文本
	 */
	private static String sqlText(String sValue)
	{
		// Doubles each single quote, so a'b becomes a''b; null stays null, and concatenating it
		// into SQL produces the text null.
		return sValue == null ? null : sValue.replace("'", "''");
	}
	
	/**
	 *  取疑错问题列表
	 * @param sObjectType 输入业务对象类型
	 * @param sObjectNo   输入业务流水号
	 * @param Sqlca      输入数据库连接
	 * @return ArrayList<ICheckItem> 返回疑错问题列表
	 * @throws Exception  当运行出现错误时抛出异常
	 */
	public ArrayList<ICheckItem> getLogicHashMap(String sObjectType,String sObjectNo,Transaction Sqlca) throws Exception
	{	
		
		//初始化检查代码
		init(sObjectType,sObjectNo,Sqlca);
		//定义疑错列表
		Result = new ArrayList<ICheckItem>();
		
		
		// Maps a four-character ITEMNO to the list of child rows that immediately follow it.
		HashMap subItem = new HashMap();	//检查代码子项目
		//分离出各种检查代码子项目集
		for (int i = 0; i < CheckCode.size(); i++)
		{
			// Only rows whose untrimmed ITEMNO is exactly four characters start a group; the child
			// scan below compares trimmed values.
			if (CheckCode.get(i).getString("ITEMNO").length()==4)
			{
				ArrayList<ASValuePool> sub = new ArrayList<ASValuePool>();
				// Takes following rows as children while their ITEMNO starts with the parent's,
				// and stops at the first row that does not; with rows 1010, 101001, 101002, 1020
				// the parent 1010 receives the two six-character rows.
				for (int j = i+1; j < CheckCode.size(); j++)
				{
					if (CheckCode.get(j).getString("ITEMNO").trim().startsWith(CheckCode.get(i).getString("ITEMNO").trim()))
					{
						sub.add(CheckCode.get(j));
						// Removing the child from CheckCode keeps it out of the main loop, and
						// stepping j back keeps the next row from being skipped after the list
						// shifts left.
						CheckCode.remove(j);
						j--;
					}
					else
						break;
				}
				
				// A parent with no children gets no map entry and is later run as a single item.
				if (sub.size()>0)
					subItem.put(CheckCode.get(i).getString("ITEMNO"),sub);
			}
		}
		
		// getMethod only finds public methods, so every check method named in ATTRIBUTE4 must be
		// public with exactly the parameter types built below.
		Class ThisClass = this.getClass();
		
		//校验用变量
		ASValuePool test = null;
		
		//循环检查用变量
		for (int i = 0; i < CheckCode.size(); i++)
		{
			// Each definition runs at most once, in ItemNo order; later items can be skipped
			// through RELATIVECODE because of items already in Result.
			test = CheckCode.get(i);
			try
			{
				// Runs a definition only when ATTRIBUTE4 names a method and none of the item
				// numbers listed in its RELATIVECODE is already in Result.
				if (!test.getString("ATTRIBUTE4").trim().equals("") && !isExist(Result,test.getString("RELATIVECODE")))
				{
					// A leading "!" routes the definition to runMethod with the result list and
					// the definition row instead of a method named by ATTRIBUTE4.
					if (test.getString("ATTRIBUTE4").trim().startsWith("!"))	//外部方法
						ThisClass.getMethod("runMethod",new Class[]{ArrayList.class,ASValuePool.class}).invoke(this,new Object[]{Result,test});
					else if (subItem.get(test.getString("ITEMNO"))==null)	//无子项目
					{
						// Without "@", ATTRIBUTE4 is the bare method name, called as
						// name(ArrayList, ASValuePool).
						if (test.getString("ATTRIBUTE4")==null || test.getString("ATTRIBUTE4").indexOf("@")==-1)	//无参数
						{
							if (test.getString("ATTRIBUTE4")!=null)
								ThisClass.getMethod(test.getString("ATTRIBUTE4").trim(),new Class[]{ArrayList.class,ASValuePool.class}).invoke(this,new Object[]{Result,test});	//调用相应校验方法
						}
						else
						{
							// With "@", the first part is the method name and each following part
							// is passed as an extra String argument after the result list and the
							// definition row.
							Class[] tempPara = null;
							tempPara = new Class[]{ArrayList.class,ASValuePool.class};
							Object[] tempParaValue = null;
							tempParaValue = new Object[]{Result,test};
							String[] Methods = test.getString("ATTRIBUTE4").trim().split("@");	//去除@
							
							// The arrays have one slot for Result, one for the definition row, and
							// one per extra parameter: "checkLoanTerm@12" splits into two parts
							// and gives [ArrayList, ASValuePool, String] with values [Result,
							// test, "12"].
							Class[] tempPara2 = new Class[Methods.length+1];
							Object[] tempParaValue2 = new Object[Methods.length+1];
							
							for (int k = 0; k < tempPara.length; k++)
							{
								tempPara2[k] = tempPara[k];
								tempParaValue2[k] = tempParaValue[k];
							}
							
							// Starting at k = 1 skips the method name, and each part at index k
							// lands at argument index k + 1, after the two fixed arguments.
							for (int k = 1; k < Methods.length; k++)
							{
								tempPara2[k+1] = String.class;
								tempParaValue2[k+1] = Methods[k].trim();
							}
							
							ThisClass.getMethod(DataConvert.toString(Methods[0]),tempPara2).invoke(this,tempParaValue2);														
						}
					}
					else
					{
						// A parent with children passes its child rows in place of the single
						// definition row, so its method must take (ArrayList, ArrayList, ...).
						if (test.getString("ATTRIBUTE4")==null || test.getString("ATTRIBUTE4").indexOf("@")==-1)	//无参数
							ThisClass.getMethod(test.getString("ATTRIBUTE4").trim(),new Class[]{ArrayList.class,ArrayList.class}).invoke(this,new Object[]{Result,subItem.get(test.getString("ITEMNO"))});	//调用相应校验方法
						else
						{
							Class[] tempPara = null;
							
							tempPara = new Class[]{ArrayList.class,ArrayList.class};
							Object[] tempParaValue = null;
							tempParaValue = new Object[]{Result,subItem.get(test.getString("ITEMNO"))};
							String[] Methods = test.getString("ATTRIBUTE4").trim().split("@");	//去除@
							
							Class[] tempPara2 = new Class[Methods.length+1];
							Object[] tempParaValue2 = new Object[Methods.length+1];
							
							for (int k = 0; k < tempPara.length; k++)
							{
								tempPara2[k] = tempPara[k];
								tempParaValue2[k] = tempParaValue[k];
							}
							
							for (int k = 1; k < Methods.length; k++)
							{
								tempPara2[k+1] = String.class;
								tempParaValue2[k+1] = Methods[k].trim();
							}
							
							ThisClass.getMethod(DataConvert.toString(Methods[0]),tempPara2).invoke(this,tempParaValue2);
						}
					}
				}
				//子项目不加入校验结果
				if (test.getString("ITEMNO").length()==1)
					add(Result,test);
			}
			catch(Exception e)
			{
				// Any failure, including a method that cannot be found by name and signature, is
				// replaced by an exception naming the item number and item name; the original
				// error is only printed.
				e.printStackTrace();
				throw new Exception("在执行校验"+test.getString("ITEMNO")+" "+test.getString("ITEMNAME")+"时出错！");
			}
		}
		
		//返回结果
		return Result;
	}
	
	/**
	 * 将一个校验项加入结果集
	 * @param Result 输入输出参数校验结果集
	 * @param test 输入参数校验项
	 * @throws Exception  当运行出现错误时抛出异常
	 */
	protected void add(ArrayList<ICheckItem> Result, ASValuePool test) throws Exception
	{
		// The check level comes from ATTRIBUTE2 unless alarm-only mode overrides it.
		if (bAlarmOnly)
			Result.add(new CheckItem(test.getString("ITEMNO"),test.getString("ITEMNAME"),"Alarm"));	//告警类型
		else
			Result.add(new CheckItem(test.getString("ITEMNO"),test.getString("ITEMNAME"),test.getString("ATTRIBUTE2")));
	}
	
	/**
	 * 将符合条件的校验项加入结果集
	 * @param Result 输入输出参数校验结果集
	 * @param Code 校验代码集
	 * @param eleObjectType 输入参数所校验对象所属类型数组
	 * @throws Exception  当运行出现错误时抛出异常
	 */
	protected void add(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> Code,ArrayList<String> eleObjectType) throws Exception
	{
		// Adds a child row once for each entry of eleObjectType that equals its trimmed
		// ATTRIBUTE4, so the caller chooses children by code; a code listed twice adds the child
		// twice, and an empty list adds nothing.
		int i,j;
		for (i = 0; i < Code.size(); i++)
		{
			for (j = 0; j < eleObjectType.size(); j++)
			{
				if (Code.get(i).getString("ATTRIBUTE4").trim().equals(eleObjectType.get(j)))
					add(Result,Code.get(i));
			}
		}
	}
	
	/**
	 * 判定一个编号是否已经在结果集中
	 * @param Result 输入输出参数校验结果集
	 * @param sCheckNo 输入参数校验编号
	 * @return boolean 如果存在该编号则返回true,不存在则返回false
	 * @throws Exception  当运行出现错误时抛出异常
	 */
	protected boolean isExist(ArrayList<ICheckItem> Result,String sCheckNo) throws Exception
	{
		// RELATIVECODE can hold several item numbers separated by commas.
		CheckItem Check;
		boolean isExist = false;
		String[] sCheckNos = (String[])null;
		
		// A missing or empty RELATIVECODE never blocks a definition.
		if (sCheckNo==null || sCheckNo.equals(""))
			return isExist;
		
		// For "1010,1020" the method returns true as soon as any entry in Result has CheckNo 1010
		// or 1020.
		sCheckNos = sCheckNo.split(",");
		
		for (int i = 0; i < Result.size(); i++)
		{
			// Entries in Result must be CheckItem instances, since each one is cast to read its
			// CheckNo.
			Check = (CheckItem)Result.get(i);
			for (int j = 0; j < sCheckNos.length; j++)
			{			
				if (Check.CheckNo.equals(sCheckNos[j]))
				{
					isExist = true;
					return isExist;
				}
			}
		}
		
		return isExist;
	}
	
	/**
	 * 合同状态检查
	 * @param Result 输入输出参数校验结果
	 * @param Code 输入参数校验代码
	 * @throws Exception  当运行出现错误时抛出异常
	 */
	public void checkContractStatus(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> Code) throws Exception
	{
		// Each check method returns without adding anything when MainPool is null.
		if (MainPool==null) return;
		ArrayList<String> eleObjectType = new ArrayList<String>();	//输入参数所校验对象所属类型数组
		// FREEZEFLAG "2" selects child code 1 and "3" selects child code 2; any other value adds
		// nothing.
		String sFreezeFlag = MainPool.getString("FREEZEFLAG");
		if(sFreezeFlag.equals("2"))
			eleObjectType.add("1");
		if(sFreezeFlag.equals("3"))
			eleObjectType.add("2");
		add(Result,Code,eleObjectType);
	}
	
	/**
	 * 额度下业务合同状态检查
	 * @param Result 输入输出参数校验结果
	 * @param Code 输入参数校验代码
	 * @throws Exception  当运行出现错误时抛出异常
	 */
	public void checkCreditContract(ArrayList<ICheckItem> Result,ASValuePool Code) throws Exception
	{
		if (MainPool==null) return;
		
		// The put-out scan below runs only when the freeze flag is empty.
		String sFreezeFlag = MainPool.getString("FREEZEFLAG");
		
		if (!"".equals(DataConvert.toString(sFreezeFlag)))
		{
			return;
		}
		
		// Adds the item once for each put-out of type 030 whose status is not 6, so several such
		// put-outs give several identical entries.
		for (ASValuePool pool : PutOutList)
		{
			String sPutOutType = pool.getString("PutOutType");
			String sPutOutStatus = pool.getString("PutOutStatus");

			if(sPutOutType.equals("030") && ! sPutOutStatus.equals("6"))
				add(Result,Code);
		}
		
		return;
	}
	
	/**
	 * 额度金额检查
	 * @param Result 输入输出参数校验结果
	 * @param Code 输入参数校验代码
	 * @throws Exception  当运行出现错误时抛出异常
	 */
	public void checkCreditBalance(ArrayList<ICheckItem> Result,ASValuePool Code) throws Exception
	{
		if (MainPool==null) return;
		
		double dBalance = 0;
		String sPutOutStatus = "";
		String sPutOutType = "";
		double dCreditSum =0;
		// Compares the contract amount with the pending put-outs plus the outstanding loan
		// balance.
		dCreditSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
		for (ASValuePool pool : PutOutList)
		{
			sPutOutStatus = pool.getString("PutOutStatus");
			sPutOutType = pool.getString("PutOutType");
			// Put-outs with status empty or 0 count, and type 030 put-outs never count; with
			// BUSINESSSUM 100000, a pending put-out of 30000 and loan balance 80000, the total of
			// 110000 exceeds the amount and the item is added.
			if (sPutOutStatus.equals("") && !sPutOutType.equals("030"))
			{
				dBalance += DataConvert.toDouble(pool.getString("BUSINESSSUM"));
			}
			if (sPutOutStatus.equals("0") && !sPutOutType.equals("030"))
			{
				dBalance += DataConvert.toDouble(pool.getString("BUSINESSSUM"));
			}
		}
		// Adds normal plus overdue balance of the loans under this contract whose LoanStatus is 0,
		// 1, 4 or 5.
		ASResultSet rs = Sqlca.getASResultSet(" select sum(NormalBalance+OverDueBalance) from LOAN_BALANCE where ContractSerialNo = '"+sqlText(ObjectNo)+"' and LoanStatus in ('0','1','4','5') ");
		if (rs.next())
		{
			dBalance += rs.getDouble(1);
		}
		// The result set is closed before the comparison, whether or not a row was read.
		rs.close();
		if (dCreditSum < dBalance)
		{
			add(Result,Code);
		}
	}
	
	/**
	 * 业务合同金额检查
	 * @param Result 输入输出参数校验结果
	 * @param Code 输入参数校验代码
	 * @throws Exception  当运行出现错误时抛出异常
	 */
	public void checkContractBalance(ArrayList<ICheckItem> Result,ASValuePool Code) throws Exception
	{
		if (MainPool==null) return;
		
		double dBalance = 0;
		String sPutOutStatus = "";
		double dCreditSum =0;
		// Unlike checkCreditBalance, this counts put-outs with status empty, 0 or 1 of any type,
		// and ignores loan balances.
		dCreditSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
		for (ASValuePool pool : PutOutList)
		{
			sPutOutStatus = pool.getString("PutOutStatus");
			if (sPutOutStatus.equals(""))
			{
				dBalance += DataConvert.toDouble(pool.getString("BUSINESSSUM"));
			}
			// With BUSINESSSUM 50000 and put-outs of 20000 (status 0) and 40000 (status 1), the
			// total of 60000 is larger and the item is added.
			if (sPutOutStatus.equals("0") || sPutOutStatus.equals("1"))
			{
				dBalance += DataConvert.toDouble(pool.getString("BUSINESSSUM"));
			}
		}
		if (dCreditSum < dBalance)
		{
			add(Result,Code);
		}
		return;
	}
	
	
	
	/**
	 * 判断条形码是否合法
	 * @param Result 输入输出参数校验结果
	 * @param Code 输入参数校验代码
	 * @throws Exception  当运行出现错误时抛出异常
	 */
	public void checkBarCode(ArrayList<ICheckItem> Result,ASValuePool Code) throws Exception
	{
		if (MainPool==null) return;
		String sTempStr = MainPool.getString("BAR_CODE_NO");
		System.out.println(sTempStr);
		// Flags a missing bar code or one whose length is not exactly 14 characters.
		if(sTempStr==null||sTempStr.equals("")||sTempStr.length()!=14)
		{
			add(Result,Code);
		}
	}
	
	/**
	 * 判断登记机构是否合法
	 * @param Result 输入输出参数校验结果
	 * @param Code 输入参数校验代码
	 * @throws Exception  当运行出现错误时抛出异常
	 */
	public void checkOperateOrgID(ArrayList<ICheckItem> Result,ASValuePool Code) throws Exception
	{
		if (MainPool==null) return;
		String sTempStr = MainPool.getString("OperateOrgID");
		System.out.println(sTempStr);
		if(sTempStr==null||sTempStr.equals(""))
		{
			add(Result,Code);
		}
		else
		{		
			// A present organisation ID passes only when ORG_INFO gives it OrgLevel 6; an unknown
			// ID returns null from the query and is flagged too.
			String sSql =" select OrgLevel from ORG_INFO "+
					 	 " where OrgID = '"+sqlText(sTempStr)+"' ";
			String sOrgLevel = Sqlca.getString(sSql);
			if(sOrgLevel==null||!sOrgLevel.equals("6"))
			{
				add(Result,Code);
			}
		}	
	}
	
	
	/**
	 * 申请金额不能小于等于0
	 * @param Result 输入输出参数校验结果
	 * @param Code 输入参数校验代码
	 * @throws Exception  当运行出现错误时抛出异常
	 */
	public void checkUnderQuotaBusinessSum(ArrayList<ICheckItem> Result,ASValuePool Code) throws Exception
	{
		if (MainPool==null) return;
		// An empty or "null" amount is flagged before parsing; any other non-numeric text makes
		// parseDouble throw, which getLogicHashMap reports as a failure of this item.
		String sUnderQuotaBusinessSum = MainPool.getNumber("BUSINESSSUM");
		if ("".equals(sUnderQuotaBusinessSum) || "null".equals(sUnderQuotaBusinessSum) )
		{
			add(Result,Code);
		}
		else 
		{
			if(Double.parseDouble(sUnderQuotaBusinessSum)<=0)
			{
				add(Result,Code);
			}
		}
	}
	

	/**
	 * 检查主要还款方式是否为业务品种允许的还款方式
	 * @param Result 输入输出参数校验结果
	 * @param Code 输入参数校验代码
	 * @throws Exception  当运行出现错误时抛出异常
	 */	
	public void checkConfirmMainReturnType(ArrayList<ICheckItem> Result,ASValuePool Code) throws Exception
	{
		if (MainPool==null) return;
		
		String sBusinessType = MainPool.getString("BUSINESSTYPE");
		String sOperateOrgID = MainPool.getString("OPERATEORGID");
		
		// Without a business type and organisation the product settings cannot be looked up, so
		// the check is skipped.
		if (sBusinessType.equals("") || sOperateOrgID.equals(""))
			return;
			
		String sPutOutTypeEnable = "";
		HashMap businessDefine = BusinessTypeConfig.getBusinessDefineHashMap(sBusinessType,sOperateOrgID);
		sPutOutTypeEnable = DataConvert.toString((String)businessDefine.get("RETURNMETHODENABLE"));
		String sMainReturnType = DataConvert.toString(MainPool.getString("MAINRETURNTYPE"));
		
		System.out.println("sReturnMethodEnable = "+ sPutOutTypeEnable);
		System.out.println("sMainReturnType = "+ sMainReturnType);
		
		// RETURNMETHODENABLE is an @-delimited list; with "@1@2@22@" the main return type 2 is
		// found as "@2@", and the delimiters keep 2 from matching inside 22.
		if (sPutOutTypeEnable.indexOf("@"+sMainReturnType+"@") < 0)
			add(Result,Code);
		return;
	}
	

	/**
	 * 授信最大敞口期限检查
	 * @param Result 输入输出参数校验结果
	 * @param Code 输入参数校验代码
	 * @throws Exception  当运行出现错误时抛出异常
	 */	
	public void checkMaxExposurlLimitDays(ArrayList<ICheckItem> Result,ASValuePool Code) throws Exception
	{
		if (MainPool==null) return;	
		
		String sBusinessType = MainPool.getString("BUSINESSTYPE");
		String sOperateOrgID = MainPool.getString("OPERATEORGID");
		String sApplySerialNo = MainPool.getString("RELATIVECREDITNO");
			
		if (sBusinessType.equals("") || sOperateOrgID.equals(""))
			return;
		
		HashMap businessDefine = BusinessTypeConfig.getBusinessDefineHashMap(sBusinessType,sOperateOrgID);
		// The maximum exposure limit comes from the product settings for this business type and
		// organisation.
		int maxDays = DataConvert.toInt((String)businessDefine.get("MAXEXPOSURLLIMITDAYS"));
		// The maturity date is that of the business_contract row named by RELATIVECREDITNO, not
		// this contract's own date.
		String sMaturityDate  = Sqlca.getString("select bc.maturitydate from business_contract bc where bc.serialno='"+sqlText(sApplySerialNo)+"'");
		// Shifts that maturity date by the configured value, negated, in unit "M", then compares
		// the business date with the result and adds the item when DateTools.getDays returns a
		// negative value.
		String checkMaxDay = DateTools.getRelativeDate(sMaturityDate, "M", -maxDays);
		
		String sBusinessDay = SystemConfig.getBusinessDate(Sqlca.conn);
		if (DateTools.getDays(sBusinessDay,checkMaxDay)<0)
		{
			add(Result,Code);
		}
	}
	
	/**
	 * 超过授信额度天数检查(最长期限）
	 * @param Result 输入输出参数校验结果
	 * @param Code 输入参数校验代码
	 * @throws Exception  当运行出现错误时抛出异常
	 */	
	public void checkBeyondCreditDays(ArrayList<ICheckItem> Result,ASValuePool Code) throws Exception
	{
		if (MainPool==null) return;
		
		String sBusinessType = MainPool.getString("BUSINESSTYPE");
		String sOperateOrgID = MainPool.getString("OPERATEORGID");
		String sMaturityDate = MainPool.getString("MATURITYDATE");
		String sApplySerialNo = MainPool.getString("RELATIVECREDITNO");
		int loanTerm = DataConvert.toInt(MainPool.getString("LOANTERM"));
			
		if (sBusinessType.equals("") || sOperateOrgID.equals(""))
			return;
		
		// The check continues only when at least one contract with FreezeFlag '1' uses the same
		// RELATIVECREDITNO.
		String sSql = "Select count(1) as count from Business_Contract Where FreezeFlag = '1' and RelativeCreditNo = '"+sqlText(sApplySerialNo) + "'";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		if (rs.next())
		{
			int iCount = rs.getInt("count");	
			if(iCount == 0)
			{
				// The result set is closed on both the early-return path and the normal path.
				rs.close();
				return;
			}
		}
		rs.close();
		
		HashMap businessDefine = BusinessTypeConfig.getBusinessDefineHashMap(sBusinessType,sOperateOrgID);
		int beyondCreditDays = DataConvert.toInt((String)businessDefine.get("BEYONDCREDITDAYS"));
		// sMaturityDate2 is the maturity of the related credit contract, while sMaturityDate is
		// this contract's own maturity.
		String sMaturityDate2  = Sqlca.getString("select bc.maturitydate from business_contract bc where bc.serialno='"+sqlText(sApplySerialNo)+"'");
		if("".equals(sMaturityDate))
		{
			// When this contract has no maturity date, one is derived from the business date
			// shifted by LOANTERM in unit "M".
			sMaturityDate = DateTools.getRelativeDate(SystemConfig.getBusinessDate(), "M", loanTerm);
		}
		
		// The credit maturity is extended by the configured BEYONDCREDITDAYS value in unit "M"
		// before the comparison.
		String sOverCreditDate = DateTools.getRelativeDate(sMaturityDate2, "M", beyondCreditDays);
		//业务到期日超过授信到期日加允许期限时，add(Result,Code)
		if (DateTools.getMonths(sMaturityDate,sOverCreditDate)<0)
		{
			add(Result,Code);
		}
	}
	
	/**
	 * 合作方额度检查
	 * @param Result 输入输出参数校验结果
	 * @param Code 输入参数校验代码
	 * @throws Exception  当运行出现错误时抛出异常
	 */
	public void checkCopartnerLine(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> Code) throws Exception
	{
		if (MainPool==null) return;
		ArrayList<String> eleObjectType = new ArrayList<String>();	//输入参数所校验对象所属类型数组

		// Guaranty contracts without a LineID are skipped.
		for(ASValuePool pool:GuarantyContractList)
		{
			String sLineID = pool.getString("LineID");
			if(sLineID == null || "".equals(sLineID) )
			{
				continue;
			}
			
			// Each partner credit line is loaded, its balance recalculated and saved back to the
			// database before its fields are read.
			CreditLineCopartner copartner = new CreditLineCopartner();
			copartner.load(Sqlca.conn, sLineID);
			copartner.calcBalance();
			copartner.saveData(Sqlca.conn);

			// Collects code 1 when the line's FreezeFlag is not "1", code 2 when its available
			// amount doSum is below the contract amount, and code 3 when its maturity date sorts
			// before the business date.
			if("1".equals(copartner.CreditObject.getString("FreezeFlag")) == false  )
			{
				// The contains guards keep each code in the list once even when several partner
				// lines fail, so each child item is added at most once.
				if(!eleObjectType.contains("1"))
				{
					eleObjectType.add("1");
				}
			}
			//校验金额不够时
			if(copartner.doSum < DataConvert.toDouble(MainPool.getString("BusinessSum")) )
			{
				if(!eleObjectType.contains("2"))
				{
					eleObjectType.add("2");
				}
			}
			
			// Dates are compared as strings, which orders them correctly only when both use the
			// same fixed-width format.
			if(copartner.CreditObject.getString("MaturityDate").compareTo(SystemConfig.getBusinessDate()) <0   )
			{
				if(!eleObjectType.contains("3"))
				{
					eleObjectType.add("3");
				}
			}
		}
	    add(Result,Code,eleObjectType);
	    return;
	}
	
	
	/**
	 * 授信额度检查
	 * @param Result 输入输出参数校验结果
	 * @param Code 输入参数校验代码
	 * @throws Exception  当运行出现错误时抛出异常
	 */
	public void checkCustomerLine(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> Code) throws Exception
	{
		if (MainPool==null) return;
		ArrayList<String> eleObjectType = new ArrayList<String>();	//输入参数所校验对象所属类型数组

		// The customer credit line is the contract named by RelativeCreditNo; an empty value
		// selects child code 0.
		String sLineID = MainPool.getString("RelativeCreditNo");
		
		//若为空，认定为授信不存在
		if(sLineID == null || "".equals(sLineID) )
		{
			eleObjectType.add("0");
		}

		// The line is loaded, recalculated and saved before its freeze flag, available amount and
		// maturity are read.
		CreditLineCustomer customer = new CreditLineCustomer();
		customer.load(Sqlca.conn, sLineID);
		customer.calcBalance();
		customer.saveData(Sqlca.conn);
	

		// Code 1 is collected when the line's FreezeFlag is not "1", code 2 when doSum is below
		// the contract amount, and code 3 when the line's maturity sorts before the business date.
		if("1".equals(customer.CreditObject.getString("FreezeFlag")) == false  )
		{
			eleObjectType.add("1");
		}
		//额度用完
		if(customer.doSum < DataConvert.toDouble(MainPool.getString("BusinessSum")) )
		{
				eleObjectType.add("2");
		}
	
	
		if(customer.CreditObject.getString("MaturityDate").compareTo(SystemConfig.getBusinessDate()) <0   )
		{
			eleObjectType.add("3");
		}
	   add(Result,Code,eleObjectType);
	    return;
	}
	

	/**
	 * 综合合约协议检查
	 * @param Result 输入输出参数校验结果
	 * @param Code 输入参数校验代码
	 * @throws Exception  当运行出现错误时抛出异常
	 */
	public void checkColligateBargain(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> Code,String sMinRate) throws Exception
	{
		// sMinRate is the string passed after "@" in the definition's ATTRIBUTE4 and is the bail
		// ratio required for low-risk business.
		if (MainPool==null)
			return;
		ArrayList<String> eleObjectType = new ArrayList<String>();	//输入参数所校验对象所属类型数组

		String sSql = "";

		//暂存标志
		String sTempSaveFlag = DataConvert.toString(MainPool.getString("TEMPSAVEFLAG"));
		//担保方式
		String sVouchType = DataConvert.toString(MainPool.getString("VOUCHTYPE"));
		//授信期限
		int iLoanTerm = DataConvert.toInt(MainPool.getString("LOANTERM"));
		//出账方式
		String sPutOutType = DataConvert.toString(MainPool.getString("PUTOUTTYPE"));
		//是否低风险
		String sLowFlag = DataConvert.toString(MainPool.getString("LOWFLAG"));
		//保证金比例
		double bailRatio = DataConvert.toDouble(MainPool.getString("BAILRATIO"));
		//业务品种
		String sBussinessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		
		String sSerialNo = DataConvert.toString(MainPool.getString("SERIALNO"));
		System.out.println("SERIALNO****************************************"+sSerialNo);
		
		System.out.println("BUSINESSTYPE****************************************"+sBussinessType);
		HashMap businessDefine;
		double dRateFloat = 0;
		String sOperateOrgID=DataConvert.toString(MainPool.getString("OPERATEORGID"));
		String sBusinessType=DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		
		if (sBusinessType.equals("") || sOperateOrgID.equals(""))
			return;
		
		businessDefine = BusinessTypeConfig.getBusinessDefineHashMap(sBusinessType,sOperateOrgID);
		// MAXLPERIOD from the product settings is the upper bound for the loan term in child code
		// 3.
		int iMaxLPeriod = DataConvert.toInt((String)businessDefine.get("MAXLPERIOD"));
		
		// The check returns without adding anything when no credit line is related.
		String sCustomerCreditNo = MainPool.getString("RELATIVECREDITNO");
		//授信编号为空时不做检查
		
		if(sCustomerCreditNo == null || "".equals(sCustomerCreditNo) )
		{
			return;
		}
		// The line is recalculated and saved before doSum is used as the available balance.
		CreditLineCustomer customer = new CreditLineCustomer();
		customer.load(Sqlca.conn, sCustomerCreditNo);
		customer.calcBalance();
		customer.saveData(Sqlca.conn);
	
		//若授信已冻结，则不判断后续内容
		if("1".equals(customer.CreditObject.getString("FreezeFlag")) == false  )
		{
			return;
		}
		
		double dCreditBalance = customer.doSum; //额度可用余额
		double dBusinessSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM")); //申请业务金额
		
		//低风险业务时，保证金比例须等于参数给定的比例
		if( ("1".equals(sLowFlag) && bailRatio != DataConvert.toDouble(sMinRate)))
		{
			eleObjectType.add("1");
		}
	    //暂存标志不为2时
	    if( "2".equals(sTempSaveFlag) == false)
	    {
	    	eleObjectType.add("2");
	    }
	      
	   //当出账方式为“010受托支付”与“050受托加借受托支付之间”业务期限异常
	    if( "010".equals(sPutOutType) || "050".equals(sPutOutType) )
	    {
			//MainPool.LOANTERM <0 业务期限不能为负数
	    	//MainPool.LOANTERM >业务品种允许最大额度期限 业务期限异常
	    	if(iLoanTerm<0 || iLoanTerm > iMaxLPeriod)
	    	{
	    	   //业务期限异常
	    	   eleObjectType.add("3");
	    	 }
	    	
	    	// 业务品种为个人展业贷，且业务期限大于“该业务品种下关联的协议”的最长可授信期限 
	    	if("2140150".equals(sBussinessType))
	    	{
	    		// Reads the longest allowed term from ANALYST_INFO by way of this contract's
	    		// credit contract and that contract's RELATIVESERIALNO.
	    		double dTerm = DataConvert.toDouble(Sqlca.getString("SELECT AI.MAX_CREDIT_LOAN_TERM FROM BUSINESS_CONTRACT BC,BUSINESS_CONTRACT BC2,ANALYST_INFO AI  "
	    				+ "WHERE BC.RELATIVECREDITNO=BC2.SERIALNO  AND BC2.RELATIVESERIALNO=AI.OBJECTNO AND BC.SERIALNO = '"+sqlText(sSerialNo)+"'"));
	    		if(iLoanTerm > dTerm)
	    			eleObjectType.add("7");
	    	}

	    }
	   
       //担保方式为“020担保”，担保信息不存在
    	if ("020".equals(sVouchType))
    	{  

	    	// The flag stays true only when the collateral query returns no non-null row, and then
	    	// code 4 is collected.
	    	boolean isExitGuaranty = true;
	    	ArrayList tempList = createDataSet(" select GI.* from GUARANTY_INFO GI,GUARANTY_RELATIVE GR where GI.GuarantyID = GR.GuarantyID and GR.ObjectNo = '"+sqlText(ObjectNo)+"' and GR.ObjectType = '"+sqlText(ObjectType)+"' ",Sqlca.conn);
	    	for(Object obj:tempList)
	    	{
	    		if(obj != null)
	    		{
	    			isExitGuaranty = false;
	    			break;
	    		}
	    	}
	    	if(isExitGuaranty)
	    	{
	    		eleObjectType.add("4");
	    	}
	    }
	
		// 业务授信总额不能大于中小微授信总额“该授信最高可用额度”
     	if (dCreditBalance < dBusinessSum)
     	{
     		eleObjectType.add("5");
     	}
     	
     	//申请业务利率不能小于业务授信申报审批时设定的利率
     	double dMinAppRate = 0;
    	String sRelativeCreditNo = DataConvert.toString(MainPool.getString("RELATIVECREDITNO"));
    	sSql = "select RateFloat from business_contract where serialno='"+sqlText(sRelativeCreditNo)+"'";
    	dRateFloat = Sqlca.getDouble(sSql);
    	// Minimum rate = BaseRate × (1 + RateFloat / 100) of the credit contract; with BaseRate
    	// 4.35 and RateFloat 10 it is 4.785, so a BusinessRate of 4.7 collects code 6.
    	dMinAppRate = DataConvert.toDouble(MainPool.getString("BaseRate")) * (1 +  (dRateFloat/100));
    	// Both rates are rounded to six decimals so that floating-point noise in the
    	// multiplication does not decide the comparison.
    	if( NumberTools.round(DataConvert.toDouble(MainPool.getString("BusinessRate")), 6) <NumberTools.round(dMinAppRate, 6) )
    	{
    		eleObjectType.add("6");
    	}
    	
	    add(Result,Code,eleObjectType);
	    
	    return;
	}
	
	/**
	 * 申请还款反向约束检查
	 * @param Result 输入输出参数校验结果
	 * @param Code 输入参数校验代码
	 * @throws Exception  当运行出现错误时抛出异常
	 */	
	public void checkReturnType(ArrayList<ICheckItem> Result,ASValuePool Code) throws Exception
	{
		if (MainPool==null) return;
		
		String sMainReturnType = MainPool.getString("MainReturnType");
		String sReturnType = MainPool.getString("ReturnType");
		String sReturnPeriod = MainPool.getString("ReturnPeriod");
		
		//‘到期日还款’(主要还款方式=22)不影响
		if("22".equals(sMainReturnType))
		{
			return;	
		}
		
		//还款方式、周期为空时提示： “主要还款方式不是‘到期日还款’时，还款方式、还款周期不能为空”
		if( "".equals(sReturnType) || sReturnType.length()==0 || "".equals(sReturnPeriod)||sReturnPeriod.length() == 0)
		{	
			add(Result,Code);
		}
	}
	
	/**
	 * 串（分次）授信校验
	 * @param Result 输入输出参数校验结果
	 * @param Code 输入参数校验代码
	 * @throws Exception  当运行出现错误时抛出异常
	 */	
	public void checkLoanTerm(ArrayList<ICheckItem> Result,ASValuePool Code,String sMaxLoanTerm) throws Exception
	{
		if (MainPool==null)
			return;
		
		String sApplySerialNo = MainPool.getString("RELATIVECREDITNO");
		
		//获取授信编号查找授信是否为串（分次）授信类型
		String sCycleFlag  = Sqlca.getString("select bc.CycleFlag from business_contract bc where bc.serialno='"+sqlText(sApplySerialNo)+"'");
		int iLoanTerm = DataConvert.toInt(MainPool.getString("LoanTerm"));
		String sMainReturnType = DataConvert.toString(MainPool.getString("MainReturnType"));
		
		// Flags only when all three conditions hold; with "checkLoanTerm@12", a term of 24,
		// CycleFlag 1 and main return type 4 the item is added.
		if("1".equals(sCycleFlag) && iLoanTerm > DataConvert.toInt(sMaxLoanTerm) 
				&& "4".equals(sMainReturnType))
		{
			add(Result,Code);
		}
		
	}
	
	/**
	 * 担保方式校验
	 * @param Result 输入输出参数校验结果
	 * @param Code 输入参数校验代码
	 * @throws Exception  当运行出现错误时抛出异常
	 */	
	public void checkVouchType(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> Code) throws Exception
	{
		if (MainPool==null) return;
		
		String sApplySerialNo = MainPool.getString("RELATIVECREDITNO");
		//根据授信流水号获取授信担保方式
		String sCreditVouchType = DataConvert.toString(Sqlca.getString("select bc.VouchType from business_contract bc where  bc.serialno='"+sqlText(sApplySerialNo)+"'"));
		String sBusinessVouchType = DataConvert.toString(MainPool.getString("VouchType"));
		
		//担保方式与合同一致时则返回空	
		if (sCreditVouchType.equals(sBusinessVouchType)){
			return;
		}
		
		//初始化担保或保证方计数器
		int iGuarCount = 0;
		//初始化个人保证方计数器
		int iPersonGuarCount = 0;
		int iOtherGuarCount = 0;
		int iFixedCount = 0;
		int iPactCount = 0;
		//初始化企业担保或保证方计数器
		int iEntGuarCount = 0;
		//保证人统计
		for (ASValuePool pool : ApplicantList)
		{
			// Applicants of type 030 are guarantors; customer types 03 and 04 count as personal
			// guarantors and every other type counts as other.
			if (pool.getString("APPLICANTTYPE").equals("030"))
			{
				//担保或保证总计
				if ("03".equals(pool.getString("CUSTOMERTYPE")) || "04".equals(pool.getString("CUSTOMERTYPE")))
				{
					iPersonGuarCount++;
				}else
				{
					iOtherGuarCount++;
				}
			}
		}
		
		for (ASValuePool pool : GuarantyList)
		{
			//抵质押总计
			if (pool.getString("GUARANTYTYPE").startsWith("010"))
			{
				iFixedCount++;
			}
			//担保
			if (pool.getString("GUARANTYTYPE").startsWith("020"))
			{
				iGuarCount++;
			}
			//质押
			if (pool.getString("GUARANTYTYPE").startsWith("030"))
			{
				iPactCount++;
			}
		}
		
		for (ASValuePool pool : EntApplicantList)
		{
			//获取客户信息
			String sCustomerType = pool.getString("CUSTOMERTYPE");
			// Guarantors whose customer type starts with 06 count as corporate guarantors.
			if(sCustomerType.startsWith("06"))
			{
					//企业担保或保证总计
				iEntGuarCount++;
			}
		}
		
		ArrayList<String> eleObjectType = new ArrayList<String>();	//输入参数所校验对象所属类型数组
		
		// 担保方式为“010抵质押”，未录入抵质押担保合同，错误
    	if (MainPool.getString("VOUCHTYPE").startsWith("010") && (GuarantyContractList.size()+iFixedCount+iPersonGuarCount+iOtherGuarCount == 0))
    	{
	    	eleObjectType.add("1");
	    }
    	
    	//担保方式为“020担保”，未录入其它担保类型，错误
    	if (MainPool.getString("VOUCHTYPE").startsWith("020") && iGuarCount == 0)
    	{
    		eleObjectType.add("2");
    	}
    	
    	//担保方式为“030质押”，未录入质押担保类型，错误
    	if (MainPool.getString("VOUCHTYPE").startsWith("030") && iPactCount == 0)
    	{
    		eleObjectType.add("3");
    	}
    	
    	//担保方式为“040准全额保证金”，必须录入担保、抵押或质押担保合同等、或录入全额或准全额保证金，错误
    	if (MainPool.getString("VOUCHTYPE").startsWith("040") && (iPactCount+iGuarCount+GuarantyContractList.size()+iFixedCount+iPersonGuarCount+iOtherGuarCount == 0))
    	{
    		eleObjectType.add("4");
    	}

    	//担保方式为“040信用+保证”，必须录入担保合同或抵押担保合同或个人保证或其它保证信息
    	if (MainPool.getString("VOUCHTYPE").startsWith("040") && (GuarantyContractList.size()+iPersonGuarCount+iOtherGuarCount == 0))
    	{
    		eleObjectType.add("5");
    	}
    	
    	//担保方式为“050信用+企业集团授信担保”，必须录入关联企业授信合同或公共授信合同，错误
    	if (MainPool.getString("VOUCHTYPE").startsWith("050") && iEntGuarCount == 0)
    	{
    		eleObjectType.add("6");
    	}
    	
    	//担保方式为 “070信用+其他保证”，必须录入信用+其他保证合同，错误
    	if (MainPool.getString("VOUCHTYPE").startsWith("070") && (GuarantyContractList.size()+iOtherGuarCount == 0))
    	{
    		eleObjectType.add("7");
    	}
    	
    	//担保方式为“080信用+个人保证”，必须录入信用+个人保证合同，错误
    	if (MainPool.getString("VOUCHTYPE").startsWith("080") && iPersonGuarCount == 0)
    	{
    		eleObjectType.add("8");
    	}
    	
    	add(Result,Code,eleObjectType);
    	return;
	}
	
	
	/**
	 * 利率类型检查
	 * @param Result 输入输出参数校验结果
	 * @param Code 输入参数校验代码
	 * @throws Exception  当运行出现错误时抛出异常
	 */	
	public void checkRateFloatType(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> Code) throws Exception
	{
		ArrayList<String> eleObjectType = new ArrayList<String>();	//输入参数所校验对象所属类型数组
		if (MainPool==null) return;
		
		//获取申请利率类型（RATEFLOATTYPE）
		String sRateFloatType = MainPool.getString("RATEFLOATTYPE");
		//当值为空时直接退出
		if (sRateFloatType==null || "".equals(sRateFloatType)){
			return;
		}
		//获取申请币种
		String sCurrency = DataConvert.toString(MainPool.getString("CURRENCY"));
		//当币种为空时直接退出
		if("".equals(sCurrency)){
			return;
		}
		//业务币种为”RMB“时，利率类型必须为”固定利率“，错误
		if ("RMB".equals(sCurrency))
		{
			if(!"01".equals(sRateFloatType))
			{
				eleObjectType.add("1");
			}
		}else
		{
			//币种不为”RMB“时，利率类型不为“浮动利率”，错误
			if(!"02".equals(sRateFloatType))
			{
				eleObjectType.add("2");
			}
		}
		
		add(Result,Code,eleObjectType);
		return;
	}
	
	/**
	 * 业务品种名称校验
	 * @param Result 输入输出参数校验结果
	 * @param Code 输入参数校验代码
	 * @throws Exception  当运行出现错误时抛出异常
	 */	
	public void checkBusinessSubTypeName(ArrayList<ICheckItem> Result,ASValuePool Code) throws Exception
	{
		if (MainPool==null) return;
		
		String sBusinessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		String sOperateOrgID = DataConvert.toString(MainPool.getString("OPERATEORGID"));
		String sApplySerialNo = DataConvert.toString(MainPool.getString("BUSINESSSUBTYPE"));
			
		if (sBusinessType.equals("") || sOperateOrgID.equals("")){
			return;
		}
		
		HashMap businessDefine = BusinessTypeConfig.getBusinessDefineHashMap(sBusinessType,sOperateOrgID);
		// The sub-type stored in sApplySerialNo is looked up as "@sub-type@" in the
		// PUTOUTTYPEENABLE list of the product settings.
		String sBusinessSubTypeEnable = DataConvert.toString((String)businessDefine.get("PUTOUTTYPEENABLE"));
		
		if (sBusinessSubTypeEnable.indexOf("@"+sApplySerialNo+"@") < 0){
			add(Result,Code);
		}
		
		return;
	}
	
	/**
	 * 业务品种下担保方式检查
	 * @param Result 输入输出参数校验结果
	 * @param Code 输入参数校验代码
	 * @throws Exception  当运行出现错误时抛出异常
	 */	
	public void checkVouchTypeCredit(ArrayList<ICheckItem> Result,ASValuePool Code) throws Exception
	{
		if (MainPool==null) return;
		
		String sOperateOrgID = DataConvert.toString(MainPool.getString("OPERATEORGID"));
		String sBusinessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
		String sVouchType = DataConvert.toString(MainPool.getString("VOUCHTYPE"));
			
		// Any missing organisation, business type or vouch type skips the check.
		if("".equals(sOperateOrgID) || "".equals(sBusinessType) || "".equals(sVouchType)){
			return;
		}
		
		HashMap businessDefine = BusinessTypeConfig.getBusinessDefineHashMap(sBusinessType,sOperateOrgID);
		String sVouchTypeEnable = DataConvert.toString((String)businessDefine.get("VOUCHTYPEENABLE"));
		
		// The vouch type must appear, surrounded by @, in the VOUCHTYPEENABLE list of the product
		// settings.
		if(sVouchTypeEnable.indexOf("@"+sVouchType+"@") < 0)
		{
			add(Result,Code);
		}
		
		return;
	}
	
	/**
	 * 授信申请不允许添加草稿合同
	 * @param Result 输入输出参数校验结果
	 * @param Code 输入参数校验代码
	 * @throws Exception  当运行出现错误时抛出异常
	 */
	public void checkNotAddVouch(ArrayList<ICheckItem> Result,ASValuePool Code) throws Exception
	{			
		// Adds its definition every time it is called, so configuring this item for a business
		// type always reports it.
		add(Result,Code);
	}

	
}
