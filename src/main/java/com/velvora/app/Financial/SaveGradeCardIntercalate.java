/*
 * Saves scorecard parameters. The pipe-separated ID keys and Value values are paired into a map by
 * exchange. Some inputN entries are joined with "@", and nine Basicparam_Info rows are updated
 * with a value, the userid and the current time. The updates share one connection with auto-commit
 * off and are committed together; any exception rolls them back and makes run return "false"
 * instead of "true".
 */
package com.velvora.app.Financial;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

public class SaveGradeCardIntercalate extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sValue = (String) getAttribute("Value");// 结果参数
		String sKey = (String) getAttribute("ID");// key参数
		
		System.out.println("sValue:"+sValue);
		System.out.println("sKey:"+sKey);
		if(sValue==null) sValue="";
		if(sKey==null) sKey="";
		
		String sReturnMess = "true";
		
		try{
			Map<String,String> map = exchange(sKey,sValue);
			//1.取得map中的值
			String sInput1 = map.get("input1");
			String sInput2 = map.get("input2");
			String sInput3 = map.get("input3");
			String sInput4 = map.get("input4");
			String sInput5 = map.get("input5");
			String sInput6 = map.get("input6");
			String sInput7 = map.get("input7");
			String sInput8 = map.get("input8");
			String sInput9 = map.get("input9");
			String sInput10 = map.get("input10");
			String sInput11 = map.get("input11");
			String sInput12 = map.get("input12");
			String sInput13 = map.get("input13");
			String sInput14 = map.get("input14");
			String sInput15 = map.get("input15");
			String sInput16 = map.get("input16");
			String sInput17 = map.get("input17");
			
			// Each "、" in input5 becomes "@", so "A、B" is stored as "A@B". A missing input5 key
			// throws here, and the catch turns that into "false".
			String sDGZ= sInput5.replaceAll("、","@");			
			// Inputs 6–8, 9–13 and 14–16 are packed into one value each with "@" between them. A
			// missing key is joined as the text "null", for example "1@null@3".
			String sCARD_MAS3_UP = sInput6+"@"+sInput7+"@"+sInput8;
			String sCARD_MAS6_UP = sInput9+"@"+sInput10+"@"+sInput11+"@"+sInput12+"@"+sInput13;
			String sCARD_MAS12_UP = sInput14+"@"+sInput15+"@"+sInput16;
			
			String  sUserID=map.get("userid");
			String  sOrgID = map.get("orgid");
			
			System.out.println(sInput1);
			System.out.println(sInput2);
			System.out.println(sInput3);
			System.out.println(sInput4);
			System.out.println(sDGZ);
			System.out.println(sCARD_MAS3_UP);
			System.out.println(sCARD_MAS6_UP);
			System.out.println(sCARD_MAS12_UP);
			System.out.println(sInput17);
			
			// Auto-commit is switched off before the first update so that all nine updates are
			// committed as one unit.
			Sqlca.getConnection().setAutoCommit(false);
			//更新
			executeUpdate(Sqlca, "Update Basicparam_Info set ParamValue=?,UpdateUserID=?,UpdateTime=? Where ParamID='RS201307120001'", sInput1, sUserID, StringFunction.getTodayNow());
			executeUpdate(Sqlca, "Update Basicparam_Info set ParamValue=?,UpdateUserID=?,UpdateTime=? Where ParamID='RS201307120002'", sInput2, sUserID, StringFunction.getTodayNow());
			executeUpdate(Sqlca, "Update Basicparam_Info set ParamValue=?,UpdateUserID=?,UpdateTime=? Where ParamID='RS201307120003'", sInput3, sUserID, StringFunction.getTodayNow());
			executeUpdate(Sqlca, "Update Basicparam_Info set ParamValue=?,UpdateUserID=?,UpdateTime=? Where ParamID='RS201307120004'", sInput4, sUserID, StringFunction.getTodayNow());
			executeUpdate(Sqlca, "Update Basicparam_Info set ParamValue=?,UpdateUserID=?,UpdateTime=? Where ParamID='RS201307120006'", sDGZ, sUserID, StringFunction.getTodayNow());
			executeUpdate(Sqlca, "Update Basicparam_Info set ParamValue=?,UpdateUserID=?,UpdateTime=? Where ParamID='RS201307120007'", sCARD_MAS3_UP, sUserID, StringFunction.getTodayNow());
			executeUpdate(Sqlca, "Update Basicparam_Info set ParamValue=?,UpdateUserID=?,UpdateTime=? Where ParamID='RS201307120008'", sCARD_MAS6_UP, sUserID, StringFunction.getTodayNow());
			executeUpdate(Sqlca, "Update Basicparam_Info set ParamValue=?,UpdateUserID=?,UpdateTime=? Where ParamID='RS201307120010'", sCARD_MAS12_UP, sUserID, StringFunction.getTodayNow());
			executeUpdate(Sqlca, "Update Basicparam_Info set ParamValue=?,UpdateUserID=?,UpdateTime=? Where ParamID='RS201307120013'", sInput17, sUserID, StringFunction.getTodayNow());
			Sqlca.commit();
			Sqlca.getConnection().setAutoCommit(true);
			
		}catch(Exception e){
			// Auto-commit is restored after the rollback so that later users of this Transaction
			// are back in auto-commit mode. The exception is not rethrown.
			Sqlca.rollback();
			Sqlca.getConnection().setAutoCommit(true);
			sReturnMess = "false";
			System.out.println("保存评分卡参数时，出现异常！");
		}
		
		return sReturnMess ;
	}
	public HashMap<String,String> exchange(String Key,String Value) throws Exception{
		HashMap<String,String> hm = new HashMap<String,String>();
		// Keys are split with the default limit, while values use -1 so that trailing empty values
		// are kept. For example, Key "a|b" with Value "1|" gives {a=1, b=""}. A Value with fewer
		// segments than Key throws ArrayIndexOutOfBoundsException, and a repeated key keeps its
		// last value.
		String[] sTemp_Key = Key.split("\\|") ;
		String[] sTemp_Value = Value.split("\\|", -1) ;
		for(int i=0;i<sTemp_Key.length;i++)
		{
			hm.put(sTemp_Key[i], sTemp_Value[i]);
		}
		System.out.println("HashMap"+hm.size());

		return hm;

	}

	/**
	 * Binds parameters by position starting at 1, using setDouble for Double values and
	 * String.valueOf text for all others. Returns the affected row count and closes the statement
	 * even on failure.
	 */
	private static int executeUpdate(Transaction Sqlca, String sSql, Object... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) {
				if (params[i] instanceof Double) {
					ps.setDouble(i + 1, ((Double) params[i]).doubleValue());
				} else {
					ps.setString(i + 1, String.valueOf(params[i]));
				}
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

}
