/*
 * Soft-deletes white-list entries by setting isdelete to '1', taking their serial numbers from an
 * '@'-separated SerialNo attribute. If any listed entry has isinuse '1' or '2', a non-null
 * baserialno and isdelete '0', it changes nothing and returns a message naming those entries.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteWhiteName extends Bizlet 
{
	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		String sSerialnos = (String)this.getAttribute("SerialNo");
		if (sSerialnos == null) sSerialnos = "";
		String logInfo="";
		int iCount=0;
		ASResultSet rs=null;
		//删除结果标志
		String ReturnValue="false";
		
		//拆分白名单编号
		String[] aWhere = sSerialnos.split("@");
		String sWhere="";
		//组成sql查询语句
		for(int i=0;i<aWhere.length;i++){
			// As in the black-list deletion, part 0 is skipped and quotes are doubled, so "@W1@W2"
			// gives 'W1','W2'.
			if(i==0){continue;}
			if(i==aWhere.length-1){
				sWhere=sWhere+"'"+aWhere[i].replace("'", "''")+"'";
			}else{
				sWhere=sWhere+"'"+aWhere[i].replace("'", "''")+"'"+",";
			}
		}
		String sSelect=" select serialno from white_info where serialNo in ("+sWhere+")"
				+" and (isinuse='2' or isinuse='1') and baserialno is not null and isdelete ='0'";
		String sSql="update white_info set isdelete='1' where serialNo in ("+sWhere+")";
		
		rs=Sqlca.getASResultSet(sSelect);
		
		while(rs.next()){
			// Each blocking serial number is followed by '、', so W1 and W2 give "W1、W2、".
			logInfo=logInfo+rs.getString("serialno")+"、";
		}
		rs.getStatement().close();
		
		if(!logInfo.equals("")){
			logInfo="以下白名单编号的用户："+logInfo+"已有在申请中或已经使用，不能删除。";
			return logInfo;
		}else{
			int Drs =Sqlca.executeSQL(sSql);
			if(Drs>0){
				ReturnValue = "true";
			}else{
				ReturnValue = "删除异常";
			}
		}
		
		return ReturnValue;
	}
}
