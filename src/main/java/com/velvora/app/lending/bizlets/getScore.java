/*
 * Requests a credit score for one application and records the reply. run joins business_apply and
 * ind_info on the customer and copies the row into a parameter map, along with the stage and the
 * current open flow phase. It passes the map to getScoreInfo, which delegates to JSONRequest.
 * insertScoreDB logs every non-null reply to score_flow_info. Only on return code SUC000 does it
 * also store a Card_Count_Info record and write the returned credit limit sums back onto the
 * application. run returns the reply, or null when no matching application row exists.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.StringTools;
import com.velvora.app.tools.CardCount_Info;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONRequest;
import com.velvora.impl.szpab.esb.JSONVAL;

import java.sql.PreparedStatement;
import java.util.HashMap;

import org.json.JSONObject;

public class getScore extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception 
	{
		// A missing ObjectNo or Stage becomes an empty string, so a missing number matches no
		// application and run returns null.
		String applyid=(String) this.getAttribute("ObjectNo");
		String Stage=(String) this.getAttribute("Stage");
		if(applyid==null)applyid="";
		if(Stage==null)Stage="";
		//申请号只用于拼接SQL，转义单引号
		applyid=applyid.replace("'","''");
		JSONObject json1=null;
		String sql="select ba.channel, ba.serialno, ba.businesstype, ba.customername, ii.sex, ii.eduexperience, ii.marriage, ii.certid, " +
				"ii.CustomerLocation, ii.childflag, ii.localhouseflag, ii.familystatus, ii.familytel, ii.iscerttelephone, ii.employeetype as customertype, " +
				"ii.owningcar, ii.monthincome, ii.firsttel, ii.firstemail, ii.department, ii.worknature, ii.workbegindate, ii.industryage, ii.headship, " +
				"ii.occupation, ii.FAMILYPROVINCES, ii.WORKPROVINCES, ii.CustomerID, ba.businesssum, ba.loanterm, ba.operateorgid, ba.operateuserid ," +
				" ba.SaleTeamID " +
				" from ind_info ii, business_apply ba " +
				"where ba.customerid=ii.customerid and ba.serialno='"+applyid+"'";
		System.out.println("SQL="+sql);
		ASResultSet asrs=Sqlca.getASResultSet(sql);
		// Only the first joined row is used; if there is none, the score service is never called.
		if(asrs.next())
		{
			// HashMap keys are case-sensitive, so mixed spellings such as operateuserid and
			// channelcode must be kept exactly as they are.
			HashMap<String, String> param=new HashMap<String, String>();
			// Channel is always the constant DSPM; the ba.channel column selected above is not
			// sent.
			param.put("Channel", DataConvert.toString("DSPM"));
			param.put("Serialno", DataConvert.toString(asrs.getString("serialno")));
			param.put("Businesstype", DataConvert.toString(asrs.getString("businesstype")));
			param.put("Customername", DataConvert.toString(asrs.getString("customername")));
			param.put("Sex", DataConvert.toString(asrs.getString("sex")));
			// Education is the only field passed through StringTools.ScoreStringChange, together
			// with the transaction, rather than sent as read.
			param.put("Eduexperience", StringTools.ScoreStringChange("Eduexperience", DataConvert.toString(asrs.getString("eduexperience")), Sqlca));
			param.put("Marriage", DataConvert.toString(asrs.getString("marriage")));
			param.put("Certid", DataConvert.toString(asrs.getString("certid")));
			// Some service keys differ from their columns: Nativeplace carries CustomerLocation,
			// and FamilyAdd and WorkAdd below carry the province columns.
			param.put("Nativeplace", DataConvert.toString(asrs.getString("CustomerLocation")));
			param.put("Childflag", DataConvert.toString(asrs.getString("childflag")));
			param.put("Localhouseflag", DataConvert.toString(asrs.getString("localhouseflag")));
			param.put("Familystatus", DataConvert.toString(asrs.getString("familystatus")));
			param.put("Familytel", DataConvert.toString(asrs.getString("familytel")));
			param.put("Iscerttelephone", DataConvert.toString(asrs.getString("iscerttelephone")));
			param.put("Customertype", DataConvert.toString(asrs.getString("customertype")));
			param.put("Owningcar", DataConvert.toString(asrs.getString("owningcar")));
			param.put("Monthincome", DataConvert.toString(asrs.getString("monthincome")));
			param.put("Firsttel", DataConvert.toString(asrs.getString("firsttel")));
			param.put("Firstemail", DataConvert.toString(asrs.getString("firstemail")));
			param.put("Department", DataConvert.toString(asrs.getString("department")));
			param.put("Worknature", DataConvert.toString(asrs.getString("worknature")));
			param.put("Workbegindate", DataConvert.toString(asrs.getString("workbegindate")));
			param.put("Industryage", DataConvert.toString(asrs.getString("industryage")));
			param.put("Headship", DataConvert.toString(asrs.getString("headship")));
			param.put("Occupation", DataConvert.toString(asrs.getString("occupation")));
			param.put("Businesssum", DataConvert.toString(asrs.getString("businesssum")));
			param.put("Loanterm", DataConvert.toString(asrs.getString("loanterm")));
			param.put("Operateorgid", DataConvert.toString(asrs.getString("operateorgid")));
			param.put("operateuserid", DataConvert.toString(asrs.getString("operateuserid")));
			param.put("FamilyAdd", DataConvert.toString(asrs.getString("FAMILYPROVINCES")));
			param.put("WorkAdd", DataConvert.toString(asrs.getString("WORKPROVINCES")));
			param.put("CustomerID", DataConvert.toString(asrs.getString("CustomerID")));
			param.put("Stage", DataConvert.toString(Stage));
			param.put("channelcode",DataConvert.toString(asrs.getString("SaleTeamID")));//渠道编号
			// PhaseNo is read from the application's flow task that has no end time yet, that is,
			// the task still open.
			param.put("PhaseNo", DataConvert.toString(Sqlca.getString("select  phaseno from flow_task where objectno='"+applyid+"' and endtime is null")));//节点编号
 
			
			json1=getScoreInfo(param);
			System.out.println("json="+json1.toString());
			insertScoreDB(json1, param,Sqlca);
		}
		
		
		return json1;
	}
	public JSONObject getScoreInfo(HashMap<String, String> params) throws Exception
	{
		JSONObject json=new JSONRequest().getScoreInfo(params);
		return json;
	}
	
	
	
	public void insertScoreDB(JSONObject json,HashMap<String, String> params,Transaction sqlca)throws Exception{
		if(json!=null){
			// A new serial number is drawn for every reply, so scoring one application again adds
			// a row rather than replacing the earlier one.
			String serialno=DBFunction.getSerialNo("score_flow_info", "SerialNo", sqlca);
			PreparedStatement ps=sqlca.conn.prepareStatement("insert into score_flow_info(serialno,objectno,retcode,retmsg,scoreresult,scorelevel,autocheckflag,calculatetime)values(?,?,?,?,?,?,?,?)");
			ps.setString(1,serialno);
			ps.setString(2,DataConvert.toString(params.get("Serialno")));
			ps.setString(3,JSONVAL.getString("RETCODE", json));
			ps.setString(4,JSONVAL.getString("RETMSG", json));
			// The ISOK field of the reply is stored in the scoreresult column, and ISCHECK is
			// stored in autocheckflag.
			ps.setString(5,JSONVAL.getString("ISOK", json));
			ps.setString(6,JSONVAL.getString("SCORELEVEL", json));
			ps.setString(7,JSONVAL.getString("ISCHECK", json));
			ps.setString(8,JSONVAL.getString("CALCULATETIME", json));
			ps.execute();
			
			// Only the SUC000 return code leads to the card count record and the limit update;
			// replies with other codes are logged above and nothing more is written.
			if("SUC000".equals(JSONVAL.getString("RETCODE", json))){
				String Cardno=DBFunction.getSerialNo("Card_Count_Info", "SerialNo", sqlca);
				CardCount_Info cc=new CardCount_Info();
				cc.setSERIALNO(Cardno);
				cc.setAPPLYSERIALNO(DataConvert.toString(params.get("Serialno")));
				cc.setCUSTOMERID(DataConvert.toString(params.get("CustomerID")));
				cc.setPHASENO(DataConvert.toString(params.get("PhaseNo")));
				// INPUTTIME is today's date and the current time joined by a single space.
				cc.setINPUTTIME(StringFunction.getToday()+" "+StringFunction.getNow());
				cc.setSCROCDLEVEL(JSONVAL.getString("SCORELEVEL", json));
				cc.setREPORTNO(JSONVAL.getString("REPORTNO", json));
				cc.setCUSTOMERIDTYPE(DataConvert.toString(params.get("Customertype")));
				cc.insertInfo(sqlca);
				System.out.println("已获得评分数据："+Cardno);
				// This commit covers the score_flow_info and Card_Count_Info inserts made on this
				// transaction; the business_apply update below runs after it.
				sqlca.conn.commit();
				
				// ps is reused for this second statement; the limit sums are bound as strings,
				// exactly as they come in the reply.
				ps=sqlca.conn.prepareStatement("update business_apply set CREDITLIMITAMOUNTSUM=?,USEDCREDITLIMITAMOUNTSUM=? where serialno=?");
				ps.setString(1, JSONVAL.getString("CREDITLIMITAMOUNTSUM", json));
				ps.setString(2, JSONVAL.getString("USEDCREDITLIMITAMOUNTSUM", json));
				ps.setString(3, DataConvert.toString(params.get("Serialno")));
				ps.execute();
			}
		}
		
	}

}
