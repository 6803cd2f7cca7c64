/*
 * Turns the JSON replies of the U8 web service into lists of bean objects. Each public method
 * builds a fresh U8WebService, calls one service operation, and passes the reply through
 * getResultJSONArray, which unwraps the objData array from the bSucceed/objData envelope. The list
 * methods return null instead of an empty list, so callers must check for null, as the all-sets
 * getSubjectInfo does. Subject lookup across sets first calls getU8DataBase, then one GetU8Code
 * per selected set; getSubjectBalance takes the subjects found and makes one GetU8Balance call per
 * grade-3 subject.
 */
package com.velvora.app.datax.gci.deductacc.u8dudect;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class U8DataJson {

	//返回账套集合U8DataBases
	public ArrayList<U8DataBase> getU8DataBase() throws Exception{

		ArrayList<U8DataBase> alU8DataBase = new ArrayList<U8DataBase>();//new一个存储账套信息的集合对象

		U8WebService u8 = new U8WebService();//调用U8WebService类

		String u8Result = u8.getU8Database();//调用GetU8DataBase方法得到json数据并赋值给u8Result

		// A null array means objData was JSON null; the loop is then skipped and the method
		// returns null.
		JSONArray u8JArr = getResultJSONArray(u8Result); //把u8Result返回值做json解析，并赋值给u8JArr

		if(u8JArr!=null)
		{
			for (int i=0; i<u8JArr.length();i++) 
			{
				U8DataBase U8DataBases = new U8DataBase();//new一个存储账套信息的对象
				JSONObject u8JSONObject = u8JArr.getJSONObject(i);//对u8JArr数组逐个解析，返回每一个json对象
				// getString throws JSONException if a row lacks cAcc_Id, cAcc_Name or U8DataBase,
				// which ends the whole call.
				U8DataBases.setAccID(u8JSONObject.getString("cAcc_Id"));
				U8DataBases.setAccName(u8JSONObject.getString("cAcc_Name"));
				U8DataBases.setDataBase(u8JSONObject.getString("U8DataBase"));
				alU8DataBase.add(U8DataBases);
			}
		}

		// Null, not an empty list, signals that no account sets came back.
		if(alU8DataBase.isEmpty())
			return null;
		else
			return alU8DataBase;
	}
	//查询u8账户
	public ArrayList<U8UserInfo> getUserInfo(String strU8DataBase)throws Exception{

		ArrayList<U8UserInfo> alUserInfo = new ArrayList<U8UserInfo>();//new一个存储用户信息的集合对象

		U8WebService u8 = new U8WebService();//调用U8WebService类

		// The data source key is the only parameter of GetU8User.
		Object[] o = new Object[]{strU8DataBase}; //给设置一个U8DataBase参数
		String u8Result = u8.getU8User(o); //调用GetU8User方法得到json数据并赋值给u8Result

		JSONArray u8JArr = getResultJSONArray(u8Result); //把u8Result返回值做json解析，并赋值给u8JArr

		if(u8JArr!=null)
		{
			for (int i=0; i<u8JArr.length();i++) 
			{
				U8UserInfo UserInfo = new U8UserInfo();//new一个存储用户信息的对象
				JSONObject u8JSONObject = u8JArr.getJSONObject(i);//对u8JArr数组逐个解析，返回每一个json对象
				UserInfo.setAccID(u8JSONObject.getString("accid"));
				UserInfo.setUserID(u8JSONObject.getString("userid"));
				UserInfo.setUserName(u8JSONObject.getString("username"));
				alUserInfo.add(UserInfo);
			}
		}

		if(alUserInfo.isEmpty())
			return null;
		else
			return alUserInfo;

	}
	//查询所有账户科目
	public ArrayList<U8Code> getSubjectInfo(int iYear, ArrayList<String> al_ccode, ArrayList<String> al_u8code) throws Exception{

		ArrayList<U8Code> alCodeInfo = new ArrayList<U8Code>();//new一个存储科目信息的集合对象	

		//获取账套集合
		ArrayList<U8DataBase> alU8DataBase = getU8DataBase();
		if (alU8DataBase != null)
		{
			for (U8DataBase u8dataBase : alU8DataBase) 
			{	  
				// al_u8code lists the account-set IDs to include; other sets are never queried.
				// For example, sets "001" and "002" with al_u8code ["002"] give a single GetU8Code
				// call.
				if (al_u8code.contains(u8dataBase.getAccID()))
				{
					//调用一个账户科目信息查询方法返回存储u8集合对象
					ArrayList<U8Code> al = getSubjectInfo(u8dataBase.getAccID(),u8dataBase.getDataBase(),iYear, al_ccode);	
					//U8DataBase对象信息与u8集合对象信息合并
					if (al != null) 
						alCodeInfo.addAll(al);
				}
			}
		}

		if(alCodeInfo.isEmpty())
			return null;
		else
			return alCodeInfo;
	}
	//查询账户科目
	public ArrayList<U8Code> getSubjectInfo(String strU8Id, String strU8DataBase,int iYear, ArrayList<String> alcode ) throws Exception{

		ArrayList<U8Code> alCodeInfo = new ArrayList<U8Code>();//new一个存储科目信息的集合对象

		U8WebService u8 = new U8WebService();//调用U8WebService类

		// Parameter order is data source key, then year; the int is boxed to Integer.
		Object[] o = new Object[]{strU8DataBase,iYear}; //设置U8DataBase和年份参数
		String u8Result = u8.getU8Code(o); //调用GetU8Code方法得到json数据并赋值给u8Result

		JSONArray u8JArr = getResultJSONArray(u8Result); //把u8Result返回值做json解析，并赋值给u8JArr

		if(u8JArr!=null)
		{
			for (int i=0; i<u8JArr.length();i++) 
			{	
				JSONObject u8JSONObject = u8JArr.getJSONObject(i);//对u8JArr数组逐个解析，返回每一个json对象
				// Only subjects whose code is in alcode are kept, by exact string equality, so
				// "1001" in alcode does not match a "100101" row.
				if (alcode.contains(u8JSONObject.getString("ccode"))) 
				{
					U8Code UCode = new U8Code();//new一个存储科目信息的对象
					UCode.setAccID(strU8Id);
					UCode.setCode(u8JSONObject.getString("ccode"));
					UCode.setCodeName(u8JSONObject.getString("ccode_name"));
					UCode.setIgrade(u8JSONObject.getString("igrade"));
					UCode.setCfCode(u8JSONObject.getString("cfcode"));
					UCode.setCclass(u8JSONObject.getString("cclass"));
					UCode.setBproperty(u8JSONObject.getString("bproperty"));
					UCode.setiYear(Integer.valueOf(u8JSONObject.getString("iyear")));
					UCode.setU8DataBase(strU8DataBase);
					alCodeInfo.add(UCode);
				}
			}
		}

		if(alCodeInfo.isEmpty())
			return null;
		else
			return alCodeInfo;
	}
	//查询所有命中科目余额信息
	public ArrayList<U8SubjectBalance> getSubjectBalance(ArrayList<U8Code> al_hitCode,String strYearMon) throws Exception{

		ArrayList<U8SubjectBalance> alSubjectBalance = new ArrayList<U8SubjectBalance>();//new一个存储科目余额的集合对象

		U8WebService u8 = new U8WebService();//调用U8WebService类
		Object[] objParam = null;
		String strResult = "";

		for(U8Code u8Code:al_hitCode) {

			// Only grade "3" subjects get a balance request; other grades cost no service call.
			if (!u8Code.getIgrade().equals("3")) 
				continue;	
			objParam = new Object[3];
			objParam[0] = u8Code.getU8DataBase();
			objParam[1] = strYearMon;
			objParam[2] = u8Code.getCode();
			strResult = u8.getU8Balance(objParam); //调用GetU8Balance方法得到json数据并赋值给strResult
			JSONArray u8JArr = getResultJSONArray(strResult); //把strResult返回值做json解析，并赋值给u8JArr
			if(u8JArr!=null)
			{
				for (int i=0; i<u8JArr.length();i++) 
				{	
					JSONObject u8JSONObject = u8JArr.getJSONObject(i);//对u8JArr数组逐个解析，返回每一个json对象
					// Keeps only reply rows whose ccode equals the requested code exactly.
					if (u8Code.getCode().equals(u8JSONObject.getString("ccode"))) 
					{  
						U8SubjectBalance SubjectBalance = new U8SubjectBalance();//new一个存储科目余额的对象
						SubjectBalance.setU8DataBase(u8Code.getU8DataBase());
						SubjectBalance.setAccID(u8Code.getAccID());
						SubjectBalance.setYearMon(0);
						SubjectBalance.setCode(u8JSONObject.getString("ccode"));
						SubjectBalance.setCodeName(u8JSONObject.getString("ccode_name"));
						SubjectBalance.setExchName(u8JSONObject.getString("cexch_name"));
						// Rounds to two decimals: "7.126" gives 712.6, Math.round makes 713, and
						// dividing by 100.0 gives 7.13. A non-numeric string throws
						// NumberFormatException.
						SubjectBalance.setReme_d(Math.round(100*Double.parseDouble(u8JSONObject.getString("reme_d")))/100.0);
						SubjectBalance.setReme_c(Math.round(100*Double.parseDouble(u8JSONObject.getString("reme_c")))/100.0);
						SubjectBalance.setOccur_d(Math.round(100*Double.parseDouble(u8JSONObject.getString("md")))/100.0);
						SubjectBalance.setOccur_c(Math.round(100*Double.parseDouble(u8JSONObject.getString("mc")))/100.0);
						alSubjectBalance.add(SubjectBalance);
					}
				}
			} 

		}

		if(alSubjectBalance.isEmpty())
			return null;
		else
			return alSubjectBalance;
	}
	//推送凭证方法
	public Object[] saveAccvouch(U8SaveAccvouch strSaveAccvouch) throws Exception{
		Object[] objRtn = new Object[2];
		//调用U8WebService类
		U8WebService u8 = new U8WebService();
		//给设置一组参数
		Object[] objU8 = new Object[]{
				strSaveAccvouch.getU8DataBase(),
				strSaveAccvouch.getYearMon(),
				strSaveAccvouch.getOperatorName(),
				strSaveAccvouch.getVrifierName(),
				strSaveAccvouch.getFileName(),
				strSaveAccvouch.getData()
		}; 

		String u8Result = u8.saveAccvouch(objU8); //调用saveAccvouch方法得到保存状态并赋值给u8Result
		// The reply must be a JSON object with a boolean bSucceed, or a JSONException ends the
		// call.
		JSONObject json = new JSONObject(u8Result);//把u8Result返回值做json解析

		// Slot 0 holds the success flag as a Boolean, slot 1 the raw reply text for the caller to
		// inspect.
		objRtn[0] =json.getBoolean("bSucceed");
		objRtn[1] =u8Result;

		return objRtn;
	}

	//返回调用webservice接口服务返回结果的jsonarray,如果调用服务失败,只输出错误信息
	private JSONArray getResultJSONArray(String strResult) throws Exception {	

		boolean bRet;
		JSONArray u8JArr = null; //数据想获取json数组

		// Parsed outside the try, so a reply that is not a JSON object surfaces as the
		// JSONException itself, not the wrapped message.
		JSONObject json = new JSONObject(strResult);//把strResult返回值做json解析，把返回信息赋给json

		try{
			bRet = json.getBoolean("bSucceed");//返回数据是否正常
			// A failed call is only printed; the code still goes on to read objData.
			if(!bRet){//判断返回结果是否正常
				System.out.println("调用WebService失败，信息："+json.getString("strErrMsg"));
			} 

			// org.json represents JSON null as JSONObject.NULL, whose equals(null) is true, so
			// this skips a null objData. A missing objData key makes get throw, and the catch
			// rewraps it.
			if (!json.get("objData").equals(null)) 
			{//判断是否有数据返回
				u8JArr = json.getJSONArray("objData");
			}
		}
		catch(Exception e) 
		{
			// Any JSONException from the envelope, such as a missing bSucceed or an objData that
			// is not an array, is rethrown as a plain Exception carrying its text.
			throw new Exception("调用WebService异常："+e);  
		}

		return u8JArr;
	}

}
