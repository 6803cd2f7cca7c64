/*
 * Checks and records a single channel change for one putout. The current channel code is turned
 * into its name, and the new channel name into its code, through CODE_LIBRARY. The putout is then
 * loaded under the same conditions DeductBatchImport uses. The result is "false" when the putout's
 * stored channel value equals the name looked up from the code passed in. It is "false1" when
 * deduct records are still in the listed states. Otherwise it is "true", after a
 * third_channels_alter row has been inserted.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeductCheck extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String result = "true";
		String sql = "";
		ASResultSet rs = null;
		ASResultSet err = null;
		ASResultSet putoutRs = null;
		ASResultSet countRs = null;
		String authorizeddebitchannels="",authorizeddebitchannels1="";
		SimpleDateFormat fromatter = new SimpleDateFormat("yyyy/MM/dd");
		PreparedStatement stmt = null;
		String authorizeddebitchannels_old = "";
		String authorizeddebitchannels_new = "";
		
		// Here serialno is the putout number and is used as putoutno in the deduct queries;
		// authorizeddebitchannels holds a channel code and authorizeddebitchannels1 a channel
		// name.
		String serialno = DataConvert.toString((String)this.getAttribute("serialno"));
		authorizeddebitchannels = DataConvert.toString((String)this.getAttribute("authorizeddebitchannels"));
		authorizeddebitchannels1 = DataConvert.toString((String)this.getAttribute("authorizeddebitchannels1"));
		//根据扣款渠道code查询扣款渠道name
		sql = "select ItemName from CODE_LIBRARY where CodeNo='AuthorizedDebitChannels' and  isinuse='1' and ItemNo='"+escapeSql(authorizeddebitchannels)+"'";
		rs = Sqlca.getASResultSet(sql);
		// When either lookup finds no in-use entry, its variable stays an empty string.
		if(rs.next()){
			authorizeddebitchannels_old = rs.getString("ItemName");
		}
		
		//根据扣款渠道name查询扣款渠道code
		sql = "select ItemNo from CODE_LIBRARY where CodeNo='AuthorizedDebitChannels' and  isinuse='1' and ItemName='"+escapeSql(authorizeddebitchannels1)+"'";
		err = Sqlca.getASResultSet(sql);
		if(err.next()){
			authorizeddebitchannels_new = err.getString("ItemNo");
		}
		sql = "select bp.serialno,bp.putoutdate,bp.customername,getcertid(bp.customerid) as Certid,bp.deductaccno,getbankname1(bp.accountrepaybankid) as bankname,getauthorizeddebitchannels(bp.authorizeddebitchannels) as authorizeddebitchannels,getorgname(bp.operateorgid) as orgname,getSellCorpName(bp.saleteamid) as sellCorpName,bp.partnername,getSellerName(bp.operateuserid) as sellerName,getitemname('TopBusinessType',bp.topbusinesstype) as itemname  from business_putout bp,loan_balance lb where bp.serialno=lb.putoutno " +
				"and bp.isthirddeduct='1' and lb.loanstatus in ('0','1') and lb.commonflag is null and bp.serialno='"+escapeSql(serialno)+"'";
		putoutRs = Sqlca.getASResultSet(sql);
		if(putoutRs.next()){
			
			 String old = putoutRs.getString("authorizeddebitchannels");
			//判断当前扣款渠道是否相同
			 if(null == old){
				 old = "";
			 }
			 // A match returns "false" at once, before the pending-deduct check and the insert.
			 if(old.equals(authorizeddebitchannels_old)){
				 result = "false";
				 return result;
			 }
	    	
		}
		
		//判断是否存在未回盘的数据 如果不存在未回盘的数据则将更改数据记录到表中
		sql = "select count(*) as count1 from third_deduct where deductflag in('2','3','4','5') and putoutno='"+escapeSql(serialno)+"' union all "+
				"select count(*) as count1 from third_deduct_detail where deductflag in('3','4') and putoutno='"+escapeSql(serialno)+"'";
		// This is the same two-count query as DeductBatchImport.checkDate; a positive count in
		// either part sets "false1" and skips the insert.
		countRs = Sqlca.getASResultSet(sql);
		while(countRs.next()){
			if(DataConvert.toInt(countRs.getString("count1"))>0){
				result = "false1";
				break;
			}
		}
		
		if("true".equals(result)){
			// The row gets flag 1 and no batch number. The authorizeddebitchannels column receives
			// the code passed in, and oldchannel receives the code looked up from the new name.
			stmt = Sqlca.conn.prepareStatement("insert into third_channels_alter(putoutno,businessdate,inputdate,customername,certid,bankaccount,bankaccountname,authorizeddebitchannels,oldchannel,orgname,sellcorpname,partnername,sellername,productname,flag,serialno)" +
				" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			Date curTime = new Date();
			
			String sSerialNo = DBFunction.getSerialNo("third_channels_alter", "serialNo", "BS",null);//生成流水号
		
	    	stmt.setString(1, putoutRs.getString("serialno"));
	    	stmt.setString(2, putoutRs.getString("putoutdate"));
	    	// The input date is today's date as yyyy/MM/dd, the same format the batch import
	    	// writes.
	    	stmt.setString(3,fromatter.format(curTime));//申请日期
	    	stmt.setString(4, putoutRs.getString("customername"));
	    	stmt.setString(5, putoutRs.getString("Certid"));
	    	stmt.setString(6, putoutRs.getString("deductaccno"));
	    	stmt.setString(7,putoutRs.getString("bankname"));
	    	stmt.setString(8, authorizeddebitchannels);//扣款渠道
	    	stmt.setString(9, authorizeddebitchannels_new);//扣款渠道
	    	stmt.setString(10, putoutRs.getString("orgname"));
	    	stmt.setString(11, putoutRs.getString("sellCorpName"));
	    	stmt.setString(12, putoutRs.getString("partnername"));
	    	stmt.setString(13, putoutRs.getString("sellerName"));
			stmt.setString(14, putoutRs.getString("itemname"));
			stmt.setString(15, "1");
			stmt.setString(16, sSerialNo);
			stmt.executeUpdate();
		}
		
		if(putoutRs !=null)putoutRs.close();
		if(countRs !=null)countRs.close();
		if(rs !=null)rs.close();
		if(err !=null)err.close();
		return result;
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
