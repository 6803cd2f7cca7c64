package com.velvora.app.rule.config;

import com.velvora.app.accounting.sysconfig.loader.SysConfigLoader;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

public class BasicParamInfoConfig implements Serializable, SysConfigLoader {

	private static final long serialVersionUID = 1L;
	private static ArrayList<HashMap<String, String>> BasicParamList = new ArrayList<HashMap<String, String>>();
	private static String sSelecter = "ParamID,ParamItem,ParamName,ParamValue";
	private static String sTable = "BASICPARAM_INFO";
	private static String sWhereCase = " 1=1 ";
    
	/**
	 * Column names of the parameter table.
	 * @return the columns in the order ParamID, ParamItem, ParamName, ParamValue
	 */
	public static String[] getsSelecter() {
		return sSelecter.split(",");
	}
	
	/**
	 * Value of a column of the last entry whose ParamID matches.
	 * @return String 
	 */
	public static String getMatchInfoValue(String sItemNo,String sItemName) {
		String sReturn = "";
		String[] sItem = sSelecter.split(",");
		for(int i = 0; i < BasicParamList.size(); i++){
			if(sItemNo.equals(BasicParamList.get(i).get(sItem[0]))){
				sReturn = BasicParamList.get(i).get(sItemName);
			}
		}
		
		return sReturn;
	}
	
	/**
	 * Numeric value of the last entry matching item and name.
	 * @param sParamItem sParamName
	 * @return sReturn 
	 */
	public static double getParamValue(String sParamItem,String sParamName) {
		double sReturn = 0.00;
		String[] sSelecter = getsSelecter();
		for(int i = 0; i < BasicParamList.size(); i++){
			if(sParamItem.equals(BasicParamList.get(i).get(sSelecter[1])) && sParamName.equals(BasicParamList.get(i).get(sSelecter[2])) ){
				sReturn = Double.parseDouble(BasicParamList.get(i).get(sSelecter[3]));
			}
		}
		
		return sReturn;
	}
	
	/**
	 * Name/value maps of an item; entries of other items are added as null.
	 * @param sParamItem sParamName
	 * @return sReturn
	 */
	public static ArrayList<HashMap<String, Double>> getParamValueList(String sParamItem) {
		String[] sSelecter = getsSelecter();
		ArrayList<HashMap<String, Double>> sReturn = new ArrayList<HashMap<String, Double>>();
		
		for(int i = 0; i < BasicParamList.size(); i++){
			HashMap<String, Double> sACB = null;
			if(sParamItem.equals(BasicParamList.get(i).get(sSelecter[1]))){
				sACB = new HashMap<String, Double>();
				sACB.put(BasicParamList.get(i).get(sSelecter[2]), Double.parseDouble(BasicParamList.get(i).get(sSelecter[3])));
			}
			sReturn.add(sACB);
		}
		
		return sReturn;
	}

	/**
	 * Value of the last entry whose ParamID matches.
	 * @param sParamID
	 * @return sReturn 
	 */
	public static String getParamValue(String sParamID) {
		String sReturn = "";
		String[] sSelecter = getsSelecter();
		for(int i = 0; i < BasicParamList.size(); i++){
			if(sParamID.equals(BasicParamList.get(i).get(sSelecter[0]))){
				sReturn = BasicParamList.get(i).get(sSelecter[3]);
			}
		}
		
		return sReturn;
	}

	@Override
	public boolean load(Connection connection) throws Exception {
		return true;
	}
}
