/*
 * Runs the configurable checks for a business contract and returns them as CheckItem entries. init
 * loads the contract's put-out rows and the active check definitions from CODE_LIBRARY that match
 * the contract's business type and occur type. getLogicHashMap must run init first because every
 * check method reads MainPool, PutOutList and Sqlca. It groups child definitions under their
 * four-character parent and calls the check method named in ATTRIBUTE4 by reflection. Each check
 * method appends the definition to Result when its condition holds, and add decides the severity.
 */
package com.velvora.app.logicCheck;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class  BusinessContractCheck extends LogicCheck{
	/**
	 * 合同下放款列表
	 */
	public ArrayList<ASValuePool> PutOutList = null;
	/**
	 * 业务检查项
	 */
	public ArrayList<ASValuePool> CheckCode = null;
	/**
	 * When true, every item added through add is reported at the "Alarm" level instead of the
	 * level in ATTRIBUTE2.
	 */
	public boolean bAlarmOnly = false;
	

	
	/**
	 * The ItemNo ordering puts each child definition right after its parent, which the grouping in
	 * getLogicHashMap depends on.
	 */
	@Override
	protected void init(String ObjectType,String ObjectNo,Transaction Sqlca) throws Exception{
		super.init(ObjectType, ObjectNo, Sqlca);
		
		PutOutList = this.createDataSet(" select * from BUSINESS_PUTOUT where ContractSerialNo = '"+quote(ObjectNo)+"' ",Sqlca.conn);
		String sBusinessType = MainPool.getString("BUSINESSTYPE");
		String sOccurType = MainPool.getString("OCCURTYPE");
		String sSql=" select ITEMNO,ITEMNAME,ATTRIBUTE2,ATTRIBUTE4,RELATIVECODE from CODE_LIBRARY"
					+" where CodeNo = 'CBContractCheck' and isInUse = '1' "
					+" and (ItemDescribe like '%"+quote(sBusinessType)+"%' or ItemDescribe is null or ItemDescribe = 'All') "
					+" and (ItemAttribute not like '%"+quote(sBusinessType)+"%' or ItemAttribute is null)"
					+" and (Attribute1 = 'All' or Attribute1 like '%"+quote(sOccurType)+"%' or Attribute1 is null)"
					+" order by ItemNo";
		System.out.println("CheckCode="+sSql);
		CheckCode = this.createDataSet(sSql,Sqlca.conn);
	}
	
	
	@Override
	public ArrayList<ICheckItem> getLogicHashMap(String ObjectType,String ObjectNo,Transaction Sqlca) throws Exception{
		init(ObjectType, ObjectNo, Sqlca);
		Result = new ArrayList<ICheckItem>();
		
		HashMap<String, ArrayList<ASValuePool>> hm = new HashMap<String, ArrayList<ASValuePool>>();
		
		for(int i=0;i<CheckCode.size();i++)
		{
			// Rows whose ITEMNO extends a four-character parent are moved out of CheckCode into a
			// list keyed by that parent. For example, parent "0101" collects "010101" and
			// "010102". Those child rows are then reached only through the parent's method, never
			// on their own.
			if(CheckCode.get(i).getString("ITEMNO").length()==4)
			{
				ArrayList<ASValuePool> a = new ArrayList<ASValuePool>();
				int j = i+1;
				while(j<CheckCode.size() && CheckCode.get(j).getString("ITEMNO").trim().startsWith(CheckCode.get(i).getString("ITEMNO").trim()))
				{
					a.add(CheckCode.get(j));
					// After the removal the next row shifts into index j; the decrement and
					// increment cancel out, so the loop reads that row next.
					CheckCode.remove(j);
					j--;
					j++;
				}
				if(a.size()>0)
					hm.put(CheckCode.get(i).getString("ITEMNO"), a);
			}
		}
		
		Class<?> c = this.getClass();
		
		for(ASValuePool vp : CheckCode)
		{
			// A definition is skipped when any code listed in its RELATIVECODE is already in
			// Result. The order of CheckCode therefore decides which of two related checks can
			// fire.
			if(!vp.getString("ATTRIBUTE4").trim().equals("") && !isExist(Result,vp.getString("RELATIVECODE")))
			{
				// A parent with children is passed its child list, so its method must take
				// (ArrayList, ArrayList). A definition without children must take (ArrayList,
				// ASValuePool). The method must be public, since getMethod finds only public
				// methods.
				if(hm.get(vp.getString("ITEMNO"))==null)
				{
					Method m = c.getMethod(vp.getString("ATTRIBUTE4").trim(), new Class[]{ArrayList.class,ASValuePool.class});
					m.invoke(this,new Object[]{Result,vp});
				}
				else
				{
					Method m = c.getMethod(vp.getString("ATTRIBUTE4").trim(), new Class[]{ArrayList.class,ArrayList.class});
					m.invoke(this,new Object[]{Result,hm.get(vp.getString("ITEMNO"))});
				}
			}
			// Single-character item numbers are added unconditionally, without any method call.
			if(vp.getString("ITEMNO").length()==1)
			{
				add(Result,vp);
			}
		}
		
		return Result;
	}
	
	@Override
	protected void add(ArrayList<ICheckItem> Result,ASValuePool vp) throws Exception
	{
		if(bAlarmOnly)
			Result.add(new CheckItem(vp.getString("ITEMNO"),vp.getString("ITEMNAME"),"Alarm"));
		else
			Result.add(new CheckItem(vp.getString("ITEMNO"),vp.getString("ITEMNAME"),vp.getString("ATTRIBUTE2")));
	}
	
	/**
	 * Adds each child definition whose ATTRIBUTE4 equals one of the values in v; for grouped
	 * children, ATTRIBUTE4 holds a match value rather than a method name.
	 */
	@Override
	protected void add(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> a,ArrayList<String> v) throws Exception
	{
		for(int i=0;i<a.size();i++)
		{
			for(int j=0;j<v.size();j++)
			{
				if(a.get(i).getString("ATTRIBUTE4").trim().equals(v.get(j)))
				{
					add(Result,a.get(i));
				}
			}
		}
	}
	
	/**
	 * RELATIVECODE is a comma-separated list of check numbers. An empty or null value never
	 * blocks, and every entry in Result must be a CheckItem.
	 */
	protected boolean isExist(ArrayList<ICheckItem> Result,String sRelativeCode) throws Exception
	{
		boolean b = false;
		String[] s = (String[]) null;
		if(sRelativeCode==null || sRelativeCode.equals(""))
			return b;
		s = sRelativeCode.split(",");
		for(int i=0;i<Result.size();i++)
		{
			CheckItem vp = (CheckItem)Result.get(i);
			for(int j=0;j<s.length;j++)
			{
				if(vp.CheckNo.equals(s[j]))
				{
					return true;
				}
			}
		}
		return b;
	}
	
	/**
	 * Maps FREEZEFLAG "2" to "1" and "3" to "2", then reports the children whose ATTRIBUTE4
	 * matches the mapped value.
	 */
	public void checkContractStatus(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> a) throws Exception
	{
		
		if(MainPool!=null)
		{
			//合同状态
			ArrayList<String> al = new ArrayList<String>();
			String sFreezeFlag = MainPool.getString("FREEZEFLAG");
			if(sFreezeFlag.equals("2"))
				al.add("1");
			if(sFreezeFlag.equals("3"))
				al.add("2");
			add(Result,a,al);
		}
	}
	
	
	public void checkCreditContract(ArrayList<ICheckItem> Result,ASValuePool vp) throws Exception
	{
	
		if(MainPool!=null)
		{
			if(!MainPool.getString("FREEZEFLAG").equals("")) //合同已经冻结，不用检查额度
				return;
			
			// The item is added once for each put-out of type "030" or "040" whose status is not
			// "6", so several such put-outs add it several times.
			for(ASValuePool tempVp:PutOutList){
				String sPutOutType = tempVp.getString("PutOutType");
				String sPutOutStatus = tempVp.getString("PutOutStatus");
				
				if(sPutOutType.equals("030") || sPutOutType.equals("040")){
					if(sPutOutStatus.equals("6"))
						continue;
					else
						add(Result,vp);
				}
			}
		}

		
	}
	
	
	/**
	 * Totals the BUSINESSSUM of non-"030" put-outs with status "" or "0", plus the normal and
	 * overdue balance of loans in status 0, 1, 4 or 5. If the total reaches the contract sum the
	 * item is added; for example, a contract of 100000 with 30000 pending and 70000 outstanding
	 * gives 100000 <= 100000.
	 */
	public void checkCreditBalance(ArrayList<ICheckItem> Result,ASValuePool vp) throws Exception
	{
		
		double dValidSum = 0 ;
		double dUpeakAmount = 0;
		if(MainPool!=null)
		{
			dUpeakAmount = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
			for(ASValuePool tempVp:PutOutList){
				String sPutOutStatus = tempVp.getString("PutOutStatus");
				String sPutOutType = tempVp.getString("PutOutType");
				if(sPutOutStatus.equals("") && !sPutOutType.equals("030")){
					dValidSum = dValidSum +DataConvert.toDouble(tempVp.getString("BUSINESSSUM"));
				}
				if(sPutOutStatus.equals("0") && !sPutOutType.equals("030")){
					dValidSum = dValidSum +DataConvert.toDouble(tempVp.getString("BUSINESSSUM"));
				}
			}

			ASResultSet rs = Sqlca.getASResultSet(" select sum(NormalBalance+OverDueBalance) from LOAN_BALANCE where ContractSerialNo = '" + quote(ObjectNo) + "' and LoanStatus in('0','1','4','5') ");
			if(rs.next())
				dValidSum = dValidSum + rs.getDouble(1);
			rs.close();
			if(dUpeakAmount <= dValidSum){
				add(Result,vp);
			}
		
	   }
	}
	
	/**
	 * 放款金额合计不能达到合同金额
	 * @param Result
	 * @param vp
	 * @throws Exception
	 */
	public void checkContractBalance(ArrayList<ICheckItem> Result,ASValuePool vp) throws Exception
	{
		
		double dValidSum = 0 ;
		double dUpeakAmount = 0;
		if(MainPool!=null)
		{
			dUpeakAmount = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
			for(ASValuePool tempVp:PutOutList){
				String sPutOutStatus = tempVp.getString("PutOutStatus");
				// Unlike checkCreditBalance, status "1" also counts, put-out type is not filtered,
				// and loan balances are not added.
				if(sPutOutStatus.equals("")){
					dValidSum = dValidSum +DataConvert.toDouble(tempVp.getString("BUSINESSSUM"));
				}
				if(sPutOutStatus.equals("0") || sPutOutStatus.equals("1")){
					dValidSum = dValidSum +DataConvert.toDouble(tempVp.getString("BUSINESSSUM"));
				}
			}

			if(dUpeakAmount <= dValidSum){
				add(Result,vp);
			}
		
	   }
	}
	
	/**
	* 合同生成条码启用验证
	* @param Result
	* @param vp
	* @throws Exception
	*/
	public void checkBarCode(ArrayList<ICheckItem> Result,ASValuePool vp) throws Exception{
		if(MainPool!=null)
		{
			String sBarCodeNo = MainPool.getString("BAR_CODE_NO");
			System.out.println(sBarCodeNo);
			// A bar code counts as valid only when it is present and exactly 14 characters long.
			if(sBarCodeNo == null || sBarCodeNo.equals("") || sBarCodeNo.length() != 14){
				add(Result,vp);
			}
		}
	}
	
	/**
	* 经办机构验证
	* @param Result
	* @param vp
	* @throws Exception
	*/
	public void checkOperateOrgID(ArrayList<ICheckItem> Result,ASValuePool vp) throws Exception{
		if(MainPool!=null)
		{
			String sOperateOrgID = MainPool.getString("OperateOrgID");
			System.out.println(sOperateOrgID);
			if(sOperateOrgID != null && !sOperateOrgID.equals("")){
				String sOrgLevel = Sqlca.getString(" select OrgLevel from ORG_INFO where OrgID = '"+quote(sOperateOrgID)+"' ");
				// The item is added when the operating organisation is missing, unknown in
				// ORG_INFO, or at any level other than "6".
				if(sOrgLevel == null || !sOrgLevel.equals("6")){
					add(Result,vp);
				}
			}else{
				add(Result,vp);}
		}
	}
	
	/**
	* 联动合同验证
	* @param Result
	* @param vp
	* @throws Exception
	*/
	public void checkLoadRelaBarCode(ArrayList<ICheckItem> Result,ASValuePool vp) throws Exception{
		if(MainPool!=null)
		{
			String sLoadRelaBarCode = MainPool.getString("LOADRELABARCODE");
			if(!"".equals(sLoadRelaBarCode)){
				String sSql = " SELECT SERIALNO FROM BUSINESS_CONTRACT WHERE BAR_CODE_NO = '"+quote(sLoadRelaBarCode)+"'";
				String sSerialNo = DataConvert.toString(Sqlca.getString(sSql));
			
				// The item is added when some contract already carries the linked bar code, that
				// is, when the lookup returns a non-empty serial number.
				if(!"".equals(sSerialNo)){
					add(Result,vp);
				}
			}
		}
	}
	
	private static String quote(String s){
		return s == null ? null : s.replace("'", "''");
	}
	
}
