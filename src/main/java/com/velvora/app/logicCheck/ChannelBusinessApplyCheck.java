/*
 * Runs the channel business application checks set up in CODE_LIBRARY. init loads the active rows
 * for CheckType, ordered by item number. getLogicHashMap then groups each four-character item with
 * the rows under it and calls the check method named in ATTRIBUTE4 through reflection. Each check
 * method reports failures through add, which turns a row into a CheckItem in the shared Result
 * list. The check methods read request values from reqData and run their queries on the sqlca
 * field. That field is not the transaction passed to getLogicHashMap, so it must be set before the
 * checks run.
 */
package com.velvora.app.logicCheck;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.script.AmarInterpreter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @explain Channel Business Apply Check
 */
public class ChannelBusinessApplyCheck extends LogicCheck {

	/**
	 * Chooses which rows init loads, by matching ItemDescribe; rows marked 'All', or with no
	 * ItemAttribute, load for every type.
	 */
	public String CheckType = "";
	/**
	 * Config rows in ITEMNO order. getLogicHashMap depends on this order when it groups child
	 * rows, and it removes those child rows from this list.
	 */
	public ArrayList<ASValuePool> CheckCode = null;
	public JSONObject reqData;
	
	/** 只做提示性检查(不实现拒绝功能) */
	public boolean bAlarmOnly = false;
	/**
	 * Used by runMethod and by the check methods. init and getLogicHashMap never assign it.
	 */
	public Transaction sqlca = null;
	
	protected void init(String PrimaryKey, String Param, Transaction sqlca) throws Exception{
		
		StringBuffer sbSql = new StringBuffer();

		sbSql.append(" select ITEMNO,ITEMNAME,ATTRIBUTE2,ATTRIBUTE4,ATTRIBUTE5,ATTRIBUTE6,ATTRIBUTE7,RELATIVECODE from CODE_LIBRARY where CodeNo = 'ChannelBusinessApplyCheck' and isInUse = '1' ")
			.append(" and (ItemDescribe = '").append(CheckType == null ? null : CheckType.replace("'", "''")).append("' or ItemDescribe='All' or ItemAttribute is null )")
			.append(" order by itemno ");
		// Quotes in CheckType are doubled so that they stay inside the SQL string literal.
		CheckCode = createDataSet(sbSql.toString(), sqlca.conn);
	}
	
	/**
	 * 逻辑检查：按配置的检查项逐项执行校验方法，返回检查结果
	 */
	public ArrayList<ICheckItem> getLogicHashMap(String PrimaryKey, String Param, Transaction sqlca) throws Exception {
		init(PrimaryKey,Param,sqlca);
		Result = new ArrayList<ICheckItem>();
		
		
		//子检查项
		ASValuePool toAsAccount = null;
		//检查项
		ASValuePool asAccount = null;

		// Maps each four-character ITEMNO to the rows nested under it. For example, "0101" maps to
		// "010101" and "010102".
		HashMap<String,ArrayList<ASValuePool>> toMap = new HashMap<String,ArrayList<ASValuePool>>();
		
		//设置校验检查项下的所有子校验项
		for (int i=0; i<CheckCode.size(); i++ ) {
			ArrayList<ASValuePool> vList = null;
			
			// The inner scan stops at the first row that does not share the prefix, so only the
			// consecutive rows that follow are grouped. Each grouped row is removed and j is
			// stepped back, so the next row is not skipped. The removed rows are then never
			// dispatched on their own in the second loop.
			if(CheckCode.get(i).getString("ITEMNO").length() == 4) {
				vList = new ArrayList<ASValuePool>();
				for(int j=i+1; j<CheckCode.size(); j++){
					if(CheckCode.get(j).getString("ITEMNO").trim().startsWith(CheckCode.get(i).getString("ITEMNO").trim())){
						toAsAccount = CheckCode.get(j);
						vList.add(toAsAccount);
						CheckCode.remove(j);
						j--;
					} else break;
				}
				if(vList.size() >0 ) toMap.put(CheckCode.get(i).getString("ITEMNO"), vList);
			}
		}
		
		Class aCheckClass = this.getClass();
		for (int i=0; i<CheckCode.size(); i++ ) {
			asAccount = CheckCode.get(i);
			try {
				//调用校验方法
				if(!asAccount.getString("ATTRIBUTE4").trim().equals("")) {
					//json字典对象中根据（RELATIVECODE）判断相对应的数据字典项是否已经检查对象中,若已经检查对象中，以下所有的检查项都不执行
					if(!isExist(Result, asAccount.getString("RELATIVECODE"))) {
						// "!" marks a call to be interpreted: runMethod evaluates it instead of
						// looking up a Java method.
						if(asAccount.getString("ATTRIBUTE4").trim().startsWith("!")){
							aCheckClass.getMethod("runMethod",new Class[] {ArrayList.class,ASValuePool.class}).invoke(this, new Object[] {Result,asAccount});
						}else if(toMap.get(asAccount.getString("ITEMNO")) == null) {
							aCheckClass.getMethod(asAccount.getString("ATTRIBUTE4").trim(),new Class[] {ArrayList.class,ASValuePool.class}).invoke(this, new Object[] {Result,asAccount});
						} else{ 
							aCheckClass.getMethod(asAccount.getString("ATTRIBUTE4").trim(),new Class[] {ArrayList.class,ArrayList.class}).invoke(this, new Object[] {Result,toMap.get(asAccount.getString("ITEMNO"))});
						}
					}
				}
				//校验项一级项中，若此项存在即提示该条数据字典项下的所有信息
				if( asAccount.getString("ITEMNO").length() == 1){
					// One-character ITEMNO rows are top-level headings and are always added to the
					// result.
					add(Result, asAccount);
				}
			} catch(Exception ex) {
				ex.printStackTrace();
            	// Any failure, reflection errors included, is rethrown with the item number and
            	// name so that the bad config row can be found.
            	throw new Exception("在执行校验" + asAccount.getString("ITEMNO")+" "+asAccount.getString("ITEMNAME")+ "时出错！");
			}
		}
		return Result;
	}
	/**
	 * 将检查项加入检查结果
	 */
	protected void add( ArrayList<ICheckItem> Result ,ASValuePool l) throws Exception {
		// bAlarmOnly turns every finding into a prompt-level "Alarm". Otherwise the row's
		// ATTRIBUTE2 gives the type.
		if(bAlarmOnly) Result.add(new CheckItem(l.getString("ITEMNO"), l.getString("ITEMNAME"), "Alarm"));
		else Result.add(new CheckItem(l.getString("ITEMNO"), l.getString("ITEMNAME"), l.getString("ATTRIBUTE2")));
	}

	/**
	 * 根据选项值显示所有信息
	 */
	protected void add( ArrayList<ICheckItem> Result ,ArrayList<ASValuePool> CheckCode,ArrayList<String> list) throws Exception {
		for(int i=0;i<CheckCode.size();i++){
			//若获取的value值的结果匹配字典项方法名
			for(int j=0;j<list.size();j++){
				// A child row is added once for each entry of list that equals its ATTRIBUTE4, so
				// duplicate entries add the same row more than once.
				if(CheckCode.get(i).getString("ATTRIBUTE4").trim().equals(list.get(j))){
					add(Result,CheckCode.get(i));
				}
			}
		}
	}
	
	/**
	 * 解析并执行ATTRIBUTE4中配置的方法(以#开头的参数取MainPool中的值)，结果不含TRUE时加入检查结果
	 */
	public void runMethod(ArrayList<ICheckItem> Result ,ASValuePool l) throws Exception{
		AmarInterpreter bi = new AmarInterpreter();
		String sValue = l.getString("ATTRIBUTE4").trim();
		String sRemark = null;
		int iBegin = sValue.indexOf("(");
		int iEnd = sValue.indexOf(")");

		System.out.println("iBegin="+iBegin+" iEnd = "+iEnd+" length="+sValue.length() 
				+"  "+sValue.substring(iBegin+1,iEnd));
		
		// The closing parenthesis must be the last character. For example, "!f(a)x" fails this
		// test.
		if(iEnd<iBegin || iEnd+1<sValue.length()) throw new Exception("方法配置出错，请重新配置！");
		
		sRemark = sValue.substring(iBegin+1,iEnd);
		
		String[] sAgreementNoAttr = StringFunction.toStringArray(sRemark,",");
		
		System.out.println("方法替换前："+sValue);
	
		String sNewRemark = sRemark;
		for(int i=0; i<sAgreementNoAttr.length; i++){
			if(sAgreementNoAttr[i]==null)throw new Exception("方法参数不能为空！");
			
			if(sAgreementNoAttr[i].startsWith("#")){
				// Each argument that starts with "#" is swapped for the MainPool value whose key
				// follows the "#". For example, with CustomerID set to C001, "!f(#CustomerID,1)"
				// becomes "!f(C001,1)".
				sNewRemark = StringFunction.replace(sNewRemark,sAgreementNoAttr[i], MainPool.getString(sAgreementNoAttr[i].substring(1).trim()));
			}
		}

		sValue = StringFunction.replace(sValue,sRemark,sNewRemark);
		
		System.out.println("方法替换后："+sValue);
		sRemark = bi.explain(this.sqlca, sValue).toStringValue();
		if(sRemark==null) sRemark = "";
		System.out.println("运行结果："+sRemark);
		// A null result counts as "", so the row is added. The row is also added whenever the
		// result lacks "TRUE" in any letter case.
		if(!sRemark.toUpperCase().contains("TRUE")) add(Result,l);
	}
	
	/**
	 * 判断sRemark中以逗号分隔的任一检查项编号是否已在检查结果中(存在返回true)
	 */
	protected boolean isExist(ArrayList<ICheckItem> list,String sRemark) throws Exception{
		boolean bFlag = false;
		String[] sArr = null;
		// A row with no RELATIVECODE never counts as already reported.
		if(sRemark ==null || sRemark.equals("")) return bFlag;
		sArr = sRemark.split(",");
		for(int i=0; i<list.size(); i++){
			// Assumes every result entry is a CheckItem. A RELATIVECODE of "0101,0102" matches if
			// either number is already in the results.
			CheckItem a = (CheckItem)list.get(i);
			for(int j=0; j<sArr.length; j++) {
				if(a.CheckNo.equals(sArr[j])){
					return true;
				}
			}
		}
		return bFlag;
		
	}

	/**
	 * 客户户信息要素检查
	 * @param Result ArrayList<ICheckItem>
	 * @param l ASValuePool
	 * @throws Exception
	 */
	public void checkKeyWords(ArrayList<ICheckItem> Result ,ASValuePool l) throws Exception{

		String sSql = "select itemname,itemdescribe from code_library where codeno='ChannelBusinessControl' and isinuse='1'";
		String sItemDescribe = "";
		String sItemName = "";
		StringBuffer sb = new StringBuffer();
		
		ASResultSet rs = sqlca.getASResultSet(sSql);
		while(rs.next()){
			sItemDescribe = DataConvert.toString(rs.getString("itemdescribe"));
			sItemName = DataConvert.toString(rs.getString("itemname"));
			
			// Each itemdescribe names a reqData key. A key that is missing from reqData reads as
			// "", so its itemname is listed as missing.
			if("".equals(getString(sItemDescribe))){
				sb.append(sItemName+",");
			}
		}	
		rs.close();
		
		//判断是否存在未检测到的字段
		if(sb!=null && sb.length()>0){
			// Overwrites ITEMNAME on the shared config row before adding it. The trailing comma is
			// dropped, so "A,B," becomes "A,B".
			l.setAttribute("ITEMNAME", "存在以下字段缺失："+sb.substring(0, sb.length()-1).toString());
			add(Result,l);
		}
	
	}
	
	/**
	 * 用户信息要素检查
	 * @param Result ArrayList<ICheckItem>
	 * @param l ASValuePool
	 * @throws Exception
	 */	
	public void checkUserID(ArrayList<ICheckItem> Result ,ASValuePool l) throws Exception{
		//转义单引号，防止SQL注入
		String sCertID = getString("CUCERTID").replace("'", "''");
		String sSql = "select 1 from user_info where certid='"+sCertID+"'";
		String sItemDescribe = DataConvert.toString(sqlca.getString(sSql));
		
		// Each lookup that fails adds its own finding. add copies ITEMNAME at that moment, so when
		// both fail the two entries carry different messages.
		if("".equals(sItemDescribe)){
				l.setAttribute("ITEMNAME", "系统中不存在该用户信息："+getString("CUCERTID"));
				add(Result,l);
		}

		sSql = "select 1 from sale_manager where certificateno='"+sCertID+"'";
		sItemDescribe = DataConvert.toString(sqlca.getString(sSql));
		
		if("".equals(sItemDescribe)){
				l.setAttribute("ITEMNAME", "系统中不存在该销售信息："+getString("CUCERTID"));
				add(Result,l);
		}		
	}
	
	/**
	 * 校验行业的经营期限
	 * @param Result
	 * @param l
	 * @throws Exception
	 */
	public void checkIndustryAge(ArrayList<ICheckItem> Result ,ASValuePool l) throws Exception{
		/** 无请求数据 合法性判断 **/
		if(reqData == null ) return ;
		
		//个体工商户与企业经营期限都必须录入
        if(getString("CUSTOMERTYPE").startsWith("020") && "".equals(getString("INDUSTRYAGE"))){
			//企业客户与个体工商户经营年龄不能为空！
			add(Result,l);
        }
		
	}
	
	/**
	 * 根据indexkey，取出reqData中的String值
	 */
	public String getString(String sIndexKey){
		String s = "";
		try{
			s = String.valueOf(reqData.get(sIndexKey));
		}catch(JSONException e){}
		return s;
	}

}
