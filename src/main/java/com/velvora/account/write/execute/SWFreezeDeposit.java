/*
 * Freezes or unfreezes deposit-backed guaranty records. For each matching record it calls one of
 * two ESB clients and, when the call succeeds, marks the record in Guaranty_Info. The public entry
 * points wrap freezeAndunfreeze, then commit and release the one Transaction opened in the
 * constructor. Because disConnect runs on every path of those entry points, an instance serves one
 * such call. BIZ_SEQ_NO must be set before the call, since it is copied into both ESB clients.
 */
package com.velvora.account.write.execute;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.impl.szpab.esb.SWESBInstance;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.Statement;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 账户交换信息冻结、解冻
 */
public class SWFreezeDeposit{

	/**
	 * Shared by all methods. It is obtained once in the constructor and released by whichever
	 * entry point runs.
	 */
	private Transaction Sqlca = null;
	private Statement stat = null;
	/**
	 * Copied into the FCR and SW ESB clients each time freezeAndunfreeze runs, so it must be
	 * assigned first.
	 */
	public String BIZ_SEQ_NO = "";

    public SWFreezeDeposit() throws Exception{
		Sqlca = StringTools.getSqlca();
		stat = Sqlca.conn.createStatement();
	}
	/**
	 * 冻结或解冻，成功后提交并关闭连接
	 */
	public CompositeData freezeDeposit(String key,String flag,String remark,String nextexpflag,String sdboperation) throws Exception{
		// key is passed through unchanged, so it may be either a contract number or a ready-made
		// where clause.
		CompositeData out = null;
		try{
			//根据合同号或SQL条件 冻结或解冻
			out = freezeAndunfreeze(key,flag,remark,nextexpflag,sdboperation);
			Sqlca.conn.commit();
			Sqlca.disConnect();
			return out;
		}catch(Exception e){
			// On failure the connection is released without a commit and the original exception is
			// rethrown.
			Sqlca.disConnect();
			e.printStackTrace();
			throw e;
		}
	}

	public String myTrans(String my_str){
		return my_str;
	}
	
	public CompositeData singleFreezeThawDeposit(String sGuarantyID,String freezeType,String ChnlCd,String nextexpflag,String sdboperation) throws Exception{
		CompositeData out = null;
		try{
			// Builds a where clause so that freezeAndunfreeze takes its condition branch.
			// escapeSql doubles single quotes, so G'1 becomes G''1.
			String condition=" where guarantyID='"+StringEscapeUtils.escapeSql(sGuarantyID)+"'";
			
			// A freezeType other than 01 or 02 calls nothing and leaves out null, yet the commit
			// and disconnect below still run.
			if("01".equals(freezeType)){
				//冻结
				out = freezeAndunfreeze(condition,"01",ChnlCd,nextexpflag,sdboperation);
			}
			if("02".equals(freezeType)){
				//解冻
				out = freezeAndunfreeze(condition,"02",ChnlCd,nextexpflag,sdboperation);
			}
			Sqlca.conn.commit();
			Sqlca.disConnect();
			return out;
		}catch(Exception e){
			Sqlca.disConnect();
			throw e;
		}
	}
	
	/**
	 * 冻结、解冻存单
	 * @param key - 1.合同号 或 2.拼凑的SQL条件
	 * @param freezeType - 01: 存单冻结，02：存单解冻
	 * @throws Exception
	 */
	
	public CompositeData freezeAndunfreeze(String key,String freezeType,String remark,String nextexpflag,String

			sdboperation) throws Exception {
		//卡号时取业务种类，循环中保留上次取到的值
		String BusinessKind = "";
		CompositeData out = null;
		FCRESBInstance frcesb = new FCRESBInstance();
		frcesb.BIZ_SEQ_NO = BIZ_SEQ_NO;
		SWESBInstance sdesb = new SWESBInstance();
		sdesb.BIZ_SEQ_NO = BIZ_SEQ_NO;

	    String sql = "";
	    // A key that starts with "where" after trimming, in any case, is appended as is. Any other
	    // key is treated as a contract number and selects guaranties linked through
	    // Guaranty_Relative with guarantytype 030010 and an attribute5 different from the
	    // requested type. Records already in that state are therefore skipped.
	    if(key.trim().toLowerCase().startsWith("where"))
		    sql = " select gi.ownertype,gi.BUSINESSKIND,gi.DEPOSITSERIALNO,rownum as CERT_SERIAL_NO,gi.currency as CCY,"+
		    			"gi.confirmvalue as FREEZE_AMT,gi.rightid as CARD_OR_ACCT_NO,GuarantyID from guaranty_info gi "+key;
	    else
	    	sql = " select gi.ownertype,gi.BUSINESSKIND,gi.DEPOSITSERIALNO,rownum as CERT_SERIAL_NO,gi.currency as CCY,"+
	    					"gi.confirmvalue as FREEZE_AMT, gi.rightid as CARD_OR_ACCT_NO,GuarantyID from guaranty_info gi where gi.GuarantyID"+
	    					" in(select guarantyid from Guaranty_Relative where objecttype in('CBContractApply','SWContractApply')"+
	    					" and objectno='"+StringEscapeUtils.escapeSql(key)+"')" +
	    					" and gi.guarantytype='030010' and (gi.attribute5 is null or gi.attribute5<>'"+StringEscapeUtils.escapeSql(freezeType)+"')";

	    ASResultSet rs = Sqlca.getASResultSet(sql);
	    while(rs.next()){
	    	String CardAccNo = rs.getString("CARD_OR_ACCT_NO");//卡/账号
	    	String depositSerialNo = rs.getString("DEPOSITSERIALNO");//存单账号
	    	String GuarantyID = rs.getString("GuarantyID");

	    	String CCY = rs.getString("CCY");
	    	String businessKind = rs.getString("BUSINESSKIND");

	    	 String  ownertype = rs.getString("ownertype");

	        // BusinessKind changes only when the account is classified as a card number. Otherwise
	        // it keeps the value from an earlier row, or "" if there is none.
	        if("CardNo".equals(OCIConfig.CheckCardAccNo(CardAccNo))){
	            BusinessKind = businessKind; //借记卡业务
	        }

	    	if("01".equals(freezeType)){
	    		// ownertype 05 goes to the SW client with S to freeze or C to unfreeze. Every
	    		// other owner type goes to the FCR client with code 43 and A or D.
	    		if("05".equals(ownertype)){//ownertype为05时走SWESB接口
	    			out = sdesb.sdbFreezeAndUnfreeze("S", CardAccNo, depositSerialNo,
                            "", "");//冻结
				}else{
					out = frcesb.freezeAndUnfreeze("43","A",CardAccNo,depositSerialNo,CCY,BusinessKind,nextexpflag,remark);//冻结
				}
			}else if("02".equals(freezeType)){
				if("05".equals(ownertype)){   //ownertype为05时走SWESB接口
					out = sdesb.sdbFreezeAndUnfreeze("C", CardAccNo, depositSerialNo,
	                        "", "");//解冻
				}else{
					out = frcesb.freezeAndUnfreeze("43","D",CardAccNo,depositSerialNo,CCY,BusinessKind,nextexpflag,remark);//解冻
				}
			}

		  //成功的话，更新状态
		    if("S".equals((String)FCRESBInstance.getValue(out,"RET_STATUS"))){
			    // On RET_STATUS S, attribute5 is set to freezeType, so a later contract-number run
			    // skips this row; a freeze also stamps DATE3 with the business date. The first
			    // failure stops the loop, and out carries that failed response, while updates from
			    // earlier rows stay in the transaction that the wrappers commit.
			    PreparedStatement psStatus = Sqlca.conn.prepareStatement("update Guaranty_Info set attribute5=? where GuarantyID=?");
			    psStatus.setString(1, freezeType);
			    psStatus.setString(2, GuarantyID);
			    psStatus.executeUpdate();
			    psStatus.close();
		    	if("01".equals(freezeType)){
		    		PreparedStatement psDate = Sqlca.conn.prepareStatement("update Guaranty_Info set DATE3=? where GuarantyID=?");
		    		psDate.setString(1, SystemConfig.getBusinessDate(Sqlca.conn));
		    		psDate.setString(2, GuarantyID);
		    		psDate.executeUpdate();
		    		psDate.close();
		    	}
		    }else{
		    	//失败则停止处理，返回失败结果
		    	break;
		    }
	    }

	    if(rs!=null)	rs.close();

	    // Holds the last ESB response, or null when no row matched.
	    return out;
	}
}
