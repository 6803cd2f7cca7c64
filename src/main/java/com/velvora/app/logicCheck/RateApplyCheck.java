/*
 * Runs the configured validation rules for an interest-rate adjustment batch and collects the
 * rules that fail as check items. init must run first. It loads the active rule rows for the
 * current phase, the batch number, the business date and the task's approval opinion.
 * getLogicHashMap calls init itself, groups child rules under their parents, and dispatches each
 * rule by reflection to the public method named in ATTRIBUTE4. A name starting with "!" goes to
 * runMethod instead, which evaluates a script expression. The check methods query Rate_Info for
 * the batch and call add only when their rule fails.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.script.AmarInterpreter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RateApplyCheck extends LogicCheck {

	private ASValuePool RatePool = null;

	private ASValuePool OpinionPool = null;

	private boolean bAlarm = true;

	/**
	 * Filled by init and compared as text against Rate_Info.EffectDate in checkEffectDate.
	 */
	private String sBusinessDate = "";

	// 用来保存所要校验的条件
	public ArrayList<ASValuePool> CheckCode = null;

	/**
	 * Set in init when the opinion's PhaseChoice is "020"; it changes the third value add gives
	 * each CheckItem.
	 */
	public boolean bAlarmOnly = false;

	String sBatchNo = ""; // 利率调整批次号
	
	/**
	 *	初始化条件信息列表 
	 *  必须先于调用该对象的方法外调用
	 */
	@Override
	protected void init(String sObjectType, String sObjectNo, Transaction Sqlca)
			throws Exception {
		super.init(sObjectType, sObjectNo, Sqlca);
		String sPhaseNo = DataConvert.toString((String)getAttribute("PhaseNo"));
		String sTaskNo = DataConvert.toString((String)getAttribute("TaskNo"));
		sBatchNo = MainPool.getString("BATCHNO");
		// The phase number is matched as a substring of Attribute5, so rows whose Attribute5 is
		// null or 'All' apply to every phase. Ordering by ItemNo puts child items directly after
		// their four-character parent, which the grouping in getLogicHashMap relies on.
		CheckCode = createDataSet(" select ITEMNO,ITEMNAME,ATTRIBUTE2,ATTRIBUTE3,ATTRIBUTE4,RELATIVECODE from CODE_LIBRARY where CodeNo = 'CBRateApplyCheck' and isInUse = '1'  and (Attribute5 like '%"+escapeLiteral(sPhaseNo)+"%' or Attribute5 is null or Attribute5 = 'All') "+" order "+" by ItemNo",Sqlca.conn);
		sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
		OpinionPool = createDataPool("Select * from Flow_Opinion where serialNo = '"
						+ escapeLiteral(sTaskNo) + "'",Sqlca.conn);
		// A missing opinion leaves OpinionPool null, which checkOpinion reports as a failed rule.
		if (OpinionPool!=null&&OpinionPool.getString("PhaseChoice").equals("020")) {
			//只执行告警的校验项
			bAlarmOnly = true;
		}
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal; null is returned
	 * unchanged.
	 */
	private static String escapeLiteral(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

	@Override
	public ArrayList<ICheckItem> getLogicHashMap(String sObjectType,
			String sObjectNo, Transaction Sqlca) throws Exception {
		init(sObjectType, sObjectNo, Sqlca);
		Result = new ArrayList<ICheckItem>();
		Map<String,ArrayList<ASValuePool>> mMap = new HashMap<String,ArrayList<ASValuePool>>();
		for (int i=0;i<CheckCode.size();i++) {
			// Any item whose ITEMNO has four characters is a parent, and the rows that follow it
			// with a longer number starting with the same digits are its children. For example,
			// "0101" collects "010101" and "010102" and stops at "0102".
			if (CheckCode.get(i).getString("ITEMNO").length()==4) {
				ArrayList<ASValuePool> aasp = new ArrayList<ASValuePool>();
				for (int j=i+1;j<CheckCode.size();j++) {
					if (!CheckCode.get(j).getString("ITEMNO").trim().startsWith(CheckCode.get(i).getString("ITEMNO").trim())) {
						break;
					}
					aasp.add(CheckCode.get(j));
					// Moving each child out of CheckCode keeps it from being dispatched on its
					// own; j-- keeps the index on the row that shifted into place.
					CheckCode.remove(j);
					j--;
					
				}
				if (aasp.size()>0) {
					// A parent with no children gets no map entry, so the dispatch below treats it
					// like an ordinary single rule.
					mMap.put(CheckCode.get(i).getString("ITEMNO"), aasp);
				}
			}
		}
		Class<? extends RateApplyCheck> checkClass = this.getClass();
		for (ASValuePool aspCheckCode:CheckCode) {
			try {
				
				if (!aspCheckCode.getString("ATTRIBUTE4").trim().equals("")) {
					// A rule is skipped when any item number in its RELATIVECODE list has already
					// been added to Result by an earlier rule.
					if (!isExist(Result,aspCheckCode.getString("RELATIVECODE"))) {
						if(aspCheckCode.getString("ATTRIBUTE4").trim().startsWith("!")){
							Method method = checkClass.getMethod("runMethod",
									new Class[] { ArrayList.class, ASValuePool.class });
							method.invoke(this, new Object[] { Result, aspCheckCode });
						}else{
							// Reflection uses getMethod, so the target must be public. The
							// parameter types decide the overload: a single row for plain rules,
							// or the child list for parents.
							if (mMap.get(aspCheckCode.getString("ITEMNO"))==null) {
								Method method = checkClass.getMethod(aspCheckCode
										.getString("ATTRIBUTE4").trim(),
										new Class[] { ArrayList.class, ASValuePool.class });
								method.invoke(this, new Object[] { Result, aspCheckCode });
							}
							else {
								Method method = checkClass.getMethod(aspCheckCode
										.getString("ATTRIBUTE4").trim(),
										new Class[] { ArrayList.class, ArrayList.class });
								method.invoke(this, new Object[] { Result, mMap.get(aspCheckCode.getString("ITEMNO")) });
							}
						}
					}
				}
				// One-character items are added to Result whether or not a check ran for them.
				if (aspCheckCode.getString("ITEMNO").length()==1) {
					add(Result,aspCheckCode);
				}
			}catch(Exception e) {
				e.printStackTrace();
				// Any failure, including a method name that does not exist, stops the whole run
				// with the item's number and name.
				throw new Exception("在执行校验"+aspCheckCode.getString("ITEMNO")+" "+aspCheckCode.getString("ITEMNAME")+"时出错！");
			}
		}
		return Result;

	}

	/**
	 * In alarm-only mode, rows with an empty ATTRIBUTE3 get "Alarm" as the third CheckItem value
	 * instead of ATTRIBUTE2.
	 */
	@Override
	protected void add(ArrayList<ICheckItem> Result, ASValuePool aspCheckCode) throws Exception {
		String sCheckFlag = aspCheckCode.getString("ATTRIBUTE3");
		System.out.println("bAlarmOnly"+bAlarmOnly);
		if (bAlarmOnly) {
			if (sCheckFlag != null && !sCheckFlag.equals("")) {
				Result.add(new CheckItem(aspCheckCode.getString("ITEMNO"),aspCheckCode.getString("ITEMNAME"),aspCheckCode.getString("ATTRIBUTE2")));
			} else {
				Result.add(new CheckItem(aspCheckCode.getString("ITEMNO"),aspCheckCode.getString("ITEMNAME"), "Alarm"));
			}
		} else {
			Result.add(new CheckItem(aspCheckCode.getString("ITEMNO"),aspCheckCode.getString("ITEMNAME"),aspCheckCode.getString("ATTRIBUTE2")));
		}
	}

	/**
	 * Adds each child row whose trimmed ATTRIBUTE4 equals a given name; a name listed twice adds
	 * that row twice.
	 */
	@Override
	protected void add(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> aspCheckCodes, ArrayList<String> asNames) throws Exception {
		for (int i=0;i<aspCheckCodes.size();i++) {
			for (int j=0;j<asNames.size();j++) {
				if (aspCheckCodes.get(i).getString("ATTRIBUTE4").trim().equals(asNames.get(j))) {
					add(Result,aspCheckCodes.get(i));
				}
			}
		}
	}

	/**
	 * Runs an ATTRIBUTE4 expression such as "!f(#BatchNo,1)" through the script interpreter and
	 * adds the rule when the result does not contain "TRUE".
	 */
	public void runMethod(ArrayList<ICheckItem> aResult, ASValuePool aspCheckCode) throws Exception {
		AmarInterpreter interpreter = new AmarInterpreter();
		String sMethod = aspCheckCode.getString("ATTRIBUTE4").trim();
		int iBegin = sMethod.indexOf("(");
		int iEnd = sMethod.indexOf(")");
		System.out.println("iBegin="+iBegin+" iEnd = "+iEnd+" length="+sMethod.length()+"  "+sMethod.substring(iBegin+1, iEnd));
		// The closing parenthesis must be the last character and must not come before the opening
		// one.
		if (iEnd < iBegin||iEnd+1 < sMethod.length()) {
			throw new Exception("方法配置出错，请重新配置！");
		}
		String sTempParam = sMethod.substring(iBegin+1, iEnd);
		String[] sParam = StringFunction.toStringArray(sTempParam, ",");
		String sMethodTemp = sMethod;
		System.out.println("方法替换前："+sMethodTemp);
		// 以#开头的参数替换为主对象中对应字段的值
		String sNewParam = sTempParam;
		for (int j=0;j<sParam.length;j++) {
			if (sParam[j]==null) {
				throw new Exception("方法参数不能为空！");
			}else if (sParam[j].startsWith("#")) {
				// A "#" parameter is replaced by the main object's field of that name. With
				// BatchNo = "B1", "#BatchNo,1" becomes "B1,1".
				sNewParam = StringFunction.replace(sNewParam,sParam[j],MainPool.getString((sParam[j].substring(1)).trim()));
			}
		}
		// Only the parameter text is swapped, so the "!" prefix and the function name reach the
		// interpreter unchanged.
		sMethodTemp = StringFunction.replace(sMethodTemp, sTempParam, sNewParam);
		System.out.println("方法替换后："+sMethodTemp);
		String bResult = interpreter.explain(Sqlca, sMethodTemp).toStringValue();
		if (bResult==null) {
			bResult = "";
		}
		System.out.println("运行结果："+bResult);
		// A null result is treated as "", so it also counts as a failure.
		if (!bResult.toUpperCase().contains("TRUE")) {
			add(aResult, aspCheckCode);
		}
	}
	
	/**
	 * 描述：判断某项校验是否存在
	 * @param aResult
	 * @param sNos
	 * @return
	 * @throws Exception
	 */
	protected boolean isExist(ArrayList<ICheckItem> aResult,String sNos) throws Exception {
		boolean bExist = false;
		String[] asNos = (String[])null;
		if (sNos==null||sNos.equals("")) {
			return bExist;
		}
		// Numbers are split on commas without trimming, so "01, 02" would not match an item
		// numbered "02".
		asNos = sNos.split(",");
		for (int i=0;i<aResult.size();i++) {
			CheckItem item = (CheckItem)aResult.get(i);
			for (int j=0;j<asNos.length;j++) {
				if (item.CheckNo.equals(asNos[j])) {
					return true;
				}
			}
		}
		return bExist;
	}

	/**
	 * Fails when the batch has no Rate_Info rows. Every batch check does nothing when there is no
	 * main object or batch number.
	 */
	public void hasDetail(ArrayList<ICheckItem> aResult, ASValuePool aspCheckCode) throws Exception {	
		
		if (MainPool==null) {
			return;
		}
		if (sBatchNo==null || "".equals(sBatchNo)) {
			return;
		}
		
		String sSql = "Select count(*) from Rate_Info where BatchNo = '"
			+ sBatchNo + "'";
		if (DataConvert.toInt(Sqlca.getString(sSql)) <= 0) {
			add(aResult, aspCheckCode);
		}
	}
	
	/**
	 * Fails when the batch has RateType '010' rows but no '020' rows.
	 */
	public void hasPianRate(ArrayList<ICheckItem> aResult, ASValuePool aspCheckCode) throws Exception {
		
		if (MainPool==null) {
			return;
		}
		if (sBatchNo==null || "".equals(sBatchNo)) {
			return;
		}
		
		String sSql = "Select count(*) from Rate_Info where BatchNo = '"+ sBatchNo + "' and RateType = '010'";
		int i010 = DataConvert.toInt(Sqlca.getString(sSql));
		String sSql020 = "Select count(*) from Rate_Info where BatchNo = '"+ sBatchNo + "' and RateType = '020'";
		int i020 = DataConvert.toInt(Sqlca.getString(sSql020));
		if (i010 > 0) {
			if (i020 <= 0) {
				add(aResult, aspCheckCode);
			}
		}
	}
	
	/**
	 * Fails when any row in the batch takes effect before the business date.
	 */
	public void checkEffectDate(ArrayList<ICheckItem> aResult, ASValuePool aspCheckCode) throws Exception {
		
		if (MainPool==null) {
			return;
		}
		if (sBatchNo==null || "".equals(sBatchNo)) {
			return;
		}
		
		String sSql = "Select count(*) from Rate_Info where BatchNo = '"+ sBatchNo + "' and EffectDate < "+"'"+sBusinessDate+"'";
        if (DataConvert.toInt(Sqlca.getString(sSql)) > 0) {
        	add(aResult, aspCheckCode);
        }
		
	}
	
	/**
	 * Fails when init found no opinion record for the task.
	 */
	public void checkOpinion(ArrayList<ICheckItem> aResult, ASValuePool aspCheckCode) throws Exception {
		
		if (MainPool==null) {
			return;
		}
		if (OpinionPool == null) {
			add(aResult, aspCheckCode);
		}
	}
	
	public void checkBaseTerm(ArrayList<ICheckItem> aResult, ASValuePool aspCheckCode) throws Exception {
		
		if (MainPool==null) {
			return;
		}
		if (sBatchNo==null || "".equals(sBatchNo)) {
			return;
		}
		
		int iCount = 0;
        String sSql = "Select distinct(RateType) from Rate_Info where BatchNo = '"+sBatchNo+"'";
        String[] sRateTypeArray = Sqlca.getStringArray(sSql);
        for (int i=0;i<sRateTypeArray.length;i++) {
        	// Terms are treated as half-open ranges: [0,12) and [6,24) overlap, but [0,12) and
        	// [12,24) do not. RateNo < RateNo counts each pair once and excludes a row paired with
        	// itself.
        	sSql = "Select  count(*)　from Rate_Info Ri, Rate_Info Ri1 where Ri.RateType = '"+sRateTypeArray[i]+"'" +
					" and Ri.RateType = Ri1.RateType AND Ri.RateNo < Ri1.RateNo and ((Ri.MinTerm <= Ri1.MinTerm and Ri.MaxTerm>Ri1.MinTerm)" +
					" or (Ri.MinTerm >= Ri1.MinTerm and Ri.MinTerm < Ri1.MaxTerm))  and Ri.BatchNo = Ri1.BatchNo" +
					" and Ri.BatchNo = '"+sBatchNo+"'";
        	iCount += DataConvert.toInt(Sqlca.getString(sSql));
        }
        if (iCount > 0) {
        	add(aResult, aspCheckCode);
        }
	}
	
	/**
	 * Fails when a row of this batch overlaps a row with the same rate type and effect date whose
	 * batch has a CBRateApply flow object in phase '1000'.
	 */
	public void checkTerm(ArrayList<ICheckItem> aResult, ASValuePool aspCheckCode) throws Exception {
		
		if (MainPool==null) {
			return;
		}
		if (sBatchNo==null || "".equals(sBatchNo)) {
			return;
		}

		String sSql = "select count(*) from Rate_Info Ri1, Rate_Info Ri2, Flow_Object Fo " +
				"where Ri2.EffectDate = Ri1.EffectDate and Ri1.RateType = Ri2.RateType " +
				"and ((Ri2.MinTerm <= Ri1.MinTerm and Ri2.MaxTerm>Ri1.MinTerm) " +
				"or (Ri2.MinTerm >= Ri1.MinTerm and Ri2.MinTerm < Ri1.MaxTerm)) " +
				"and Ri2.Batchno = '"+sBatchNo+"'"+
				" and Fo.Objecttype = 'CBRateApply' and Fo.ObjectNo = Ri1.Batchno and Fo.PhaseNo = '1000'";
		if (DataConvert.toInt(Sqlca.getString(sSql)) > 0) {
			add(aResult, aspCheckCode);
		}
	}
	
	public void checkUsingTerm(ArrayList<ICheckItem> aResult, ASValuePool aspCheckCode) throws Exception {
		
		if (MainPool==null) {
			return;
		}
		if (sBatchNo==null || "".equals(sBatchNo)) {
			return;
		}
	
		// Compares with STATUS '1' rows of the same type. An identical term range is not counted:
		// [0,12) against [0,12) passes, but against [6,18) the MaxTerm 12 falls strictly inside
		// and fails.
		String sSql = "select count(*) from Rate_Info Ri1, Rate_Info Ri2 where Ri1.BATCHNO = '"+sBatchNo+"' and Ri1.RATETYPE = Ri2.RATETYPE and ((Ri1.MinTerm < Ri2.MaxTerm and Ri1.MinTerm > Ri2.MinTerm) OR (Ri1.MaxTerm < Ri2.MaxTerm and Ri1.MaxTerm > Ri2.MinTerm)"+
			" or(Ri1.MinTerm <= Ri2.MinTerm and Ri1.MaxTerm >=Ri2.MaxTerm and (Ri1.MinTerm <> Ri2.MinTerm or Ri1.MaxTerm <> Ri2.MaxTerm)))"+
			"and Ri2.STATUS = '1'";
		if (DataConvert.toInt(Sqlca.getString(sSql)) > 0) {
			add(aResult, aspCheckCode);
		}
	}
}
