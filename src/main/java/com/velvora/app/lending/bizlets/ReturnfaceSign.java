/*
 * Records face-sign return opinions for an application, then marks the application as returned and
 * notifies its handler by SMS. The Parameter string is split into opinion items, and each is
 * stored as a FACESIGNOPINION child row under a parent row for its two-character group.
 * AheadWill_Info is then updated with the return flags, user and time, and a text message goes to
 * the charge-lot user's mobile number. The run method returns null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.massige.SenderMasage;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReturnfaceSign extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String strParameter = DataConvert.toString((String)this.getAttribute("Parameter"));//退回意见参数
		String serialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));//申请流水号
		String userID = DataConvert.toString((String)this.getAttribute("UserID"));//退回的用户id
		
		String sResult = null;
		
		System.out.println(strParameter);
		System.out.println(serialNo);
		System.out.println(userID);
		// One timestamp is taken for the whole call, so all opinion rows and the return date on
		// AheadWill_Info match, and the parent-row count below can find parents inserted earlier
		// in this loop.
		String inputDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		
		// Parameter holds code#description items joined by @; for example, 0101#late@0203 gives
		// codes 0101 and 0203, the second with an empty description.
		String[] parameters = strParameter.split("@");
		for(int index = 0 ;index< parameters.length ;index++){
			String[] ps = parameters[index].split("#");
			String opinionCode= ps[0];
			String opinionDescription ="";
			if(ps.length>1)
				opinionDescription= ps[1];
			// The group code is the first two characters, so 0101 gives 01; a code shorter than
			// two characters, including an empty Parameter, throws
			// StringIndexOutOfBoundsException.
			String sFather = opinionCode.substring(0,2);//父菜单
			String sqlFather = "select ITEMNAME from code_library WHERE CODENO='OpinionOption' and ISINUSE='1' and ITEMNO='"+quoteLiteral(sFather)+"'";
			String parentName = Sqlca.getString(sqlFather);
			
			String sql = "select ITEMNAME from code_library WHERE CODENO='OpinionOption' and ISINUSE='1' and ITEMNO='"+quoteLiteral(opinionCode)+"'";
			String optionName = Sqlca.getString(sql);
			
			String hqlCount = "select count(1) from FACESIGNOPINION WHERE SERIALNO='"+quoteLiteral(serialNo)+"' and OPINIONCODE='"+quoteLiteral(sFather)+"' and INPUTDATE='"+inputDate+"' and ISINUSE='1'";
			String countResult =Sqlca.getString(hqlCount);
			// A parent row with SFATHER 1 is inserted only once per serial, group and timestamp,
			// so two items in the same group share one parent.
			if("0".equals(countResult)){//如果不存在主要项目信息，则插入主要项目信息
				sql="insert into FACESIGNOPINION(SERIALNO,OPINIONCODE,OPINIONDESCRIPTION,NOTESINFO,ISINUSE,INPUTUSERID,INPUTDATE,SFATHER) " +
						"values('"	+ quoteLiteral(serialNo) + "','"	+ quoteLiteral(sFather) + "','" + quoteLiteral(parentName) + "','','1','"	+ quoteLiteral(userID)+ "','"+inputDate+"','1')";
				Sqlca.executeSQL(sql);
			}
			// Each item gets its own child row with an empty SFATHER, carrying the option name and
			// the free-text description.
			sql="insert into FACESIGNOPINION(SERIALNO,OPINIONCODE,OPINIONDESCRIPTION,NOTESINFO,ISINUSE,INPUTUSERID,INPUTDATE,SFATHER) values('"
		+ quoteLiteral(serialNo)+"','"+quoteLiteral(opinionCode)+"','"+quoteLiteral(optionName)+"','"+quoteLiteral(opinionDescription)+"','1','"+quoteLiteral(userID)+"','"+inputDate+"','')";
			Sqlca.executeSQL(sql);
		}//循环结束
		//修改信任授权表当前岗位处理人
		recordCurrentUser(Sqlca,serialNo,userID,inputDate);
		//发送短信
		sendMassage(Sqlca,serialNo);
		return sResult;
	}
	
	/**
	 * 发送短信给对应借款人处理人员 
	 * @param Sqlca
	 * @param serialNo
	 * @throws Exception 
	 */
	public void sendMassage(Transaction Sqlca,String serialNo) throws Exception{
		//取得当前分配批次岗位处理人
		String chargeLotUserid = Sqlca.getString("select chargelotuserid from AheadWill_Info where "
				+ "serialno='"+quoteLiteral(serialNo)+"'");
		String mobileTel = "";
		String content = ""; //取得短信内容
		String customerName = Sqlca.getString("select CustomerName from AheadWill_Info where SerialNo='"+quoteLiteral(serialNo)+"'");
		content = "客户"+customerName+"(申请编号："+serialNo+")面签退回，请及时处理。";
		
		// No SMS is sent when the application has no charge-lot user; the message content is built
		// either way.
		if (chargeLotUserid != null && !"".equals(chargeLotUserid)) {
			System.out.println("---------------面签退回短信发送----开始----------------------");
			mobileTel = Sqlca.getString("select MOBILETEL FROM user_info ui where ui.userid='"+chargeLotUserid+"'");
			SenderMasage senderMasage = new SenderMasage();
			senderMasage.sendMassage(mobileTel, content, customerName, Sqlca);//发送短信
			System.out.println("---------------面签退回短信发送----结束----------------------");
		}
	}

	/**
	 * 记录当前操作用户
	 * @param Sqlca
	 * @param serialNo
	 * @param userId
	 * @param returnteDate
	 * @throws Exception 
	 */
	public void recordCurrentUser(Transaction Sqlca,String serialNo,String userId,String returnteDate) throws Exception{
		//更新面签退回标志、退回人及退回时间
		String sql =  "update AheadWill_Info set FACETORETURNFLAG='01',FaceToSignFlag='02',CHARGELOTSTATE='01',"
				+ "FaceToSignUserID='"+quoteLiteral(userId)+"',FACETOSIGNRETURNDATE='"+returnteDate+"'  where SerialNo='"+quoteLiteral(serialNo)+"'";
		// The returnteDate passed in is the same timestamp written on the opinion rows, and only
		// the row with this serial number is updated.
		Sqlca.executeSQL(sql);
	}

	/**
	 * Doubles single quotes so values fit inside SQL string literals, so O'Neil becomes O''Neil;
	 * null stays null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}//ReturnfaceSign
