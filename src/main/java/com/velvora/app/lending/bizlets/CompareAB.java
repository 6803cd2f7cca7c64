package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

public class CompareAB{
	//对比表 每项依次为：申请客户人员类型， 关联申请人人员类型， 对比的结果
	private static String[][]  compareTable={
			{"010","010","0"},//dibangdi
			{"010","020","1"},//dibangyi
			{"010","030","1"},//diyi
			{"010","040","1"},//funeng
			{"010","050","1"},//dingzhi
			{"010","060","1"},//yiban
			{"010","070","1"},//dingjia
			{"010","080","1"},//yonghuzizhu
			{"020","010","-1"},//dibangdi
			{"020","020","0"},//dibangyi
			{"020","030","1"},//diyi
			{"020","040","1"},//funeng
			{"020","050","1"},//dingzhi
			{"020","060","1"},//yiban
			{"020","070","1"},//dingjia
			{"020","080","1"},//yonghuzizhu
			{"030","010","-1"},//dibangdi
			{"030","020","-1"},//dibangyi
			{"030","030","0"},//diyi
			{"030","040","1"},//funeng
			{"030","050","0"},//dingzhi
			{"030","060","1"},//yiban
			{"030","070","1"},//dingjia
			{"030","080","1"},//yonghuzizhu
			{"040","010","-1"},//dibangdi
			{"040","020","-1"},//dibangyi
			{"040","030","-1"},//diyi
			{"040","040","0"},//funeng
			{"040","050","-1"},//dingzhi
			{"040","060","0"},//yiban
			{"040","070","1"},//dingjia
			{"040","080","1"},//yonghuzizhu
			{"050","010","-1"},//dibangdi
			{"050","020","-1"},//dibangyi
			{"050","030","0"},//diyi
			{"050","040","1"},//funeng
			{"050","050","0"},//dingzhi
			{"050","060","1"},//yiban
			{"050","070","1"},//dingjia
			{"050","080","1"},//yonghuzizhu
			{"060","010","-1"},//dibangdi
			{"060","020","-1"},//dibangyi
			{"060","030","-1"},//diyi
			{"060","040","0"},//funeng
			{"060","050","-1"},//dingzhi
			{"060","060","0"},//yiban
			{"060","070","1"},//dingjia
			{"060","080","1"},//yonghuzizhu
			{"070","010","-1"},//dibangdi
			{"070","020","-1"},//dibangyi
			{"070","030","-1"},//diyi
			{"070","040","-1"},//funeng
			{"070","050","-1"},//dingzhi
			{"070","060","-1"},//yiban
			{"070","070","0"},//dingjia
			{"070","080","0"},//yonghuzizhu
			{"080","010","-1"},//dibangdi
			{"080","020","-1"},//dibangyi
			{"080","030","-1"},//diyi
			{"080","040","-1"},//funeng
			{"080","050","-1"},//dingzhi
			{"080","060","-1"},//yiban
			{"080","070","0"},//dingjia
			{"080","080","0"},//yonghuzizhu
		
	};
	
	/** 申请客户的人员类型 */
	private String custID="";
	/** 关联申请人的人员类型 */
	private String appID="";
	/**
	 * 根据申请流水号，判断申请客户与关联申请人的人员类型孰高孰低
	 * @param serialNo
	 * @return
	 */
	public String getCompareAB(String serialNo,Transaction Sqlca) throws Exception{
		boolean flag=false;
		/** 申请客户的人员类型 */
		custID=DataConvert.toString(Sqlca.getString(" select II.StaffType from Business_Apply BA," 
				+ "Ind_Info II where SerialNo = '"+escapeSql(serialNo)+"'" +
				" and BA.CustomerID = II.CustomerID "));
		
		/** 关联申请人的人员类型 */
		String sql = " select II.StaffType as appID from Business_Applicant BAP,Ind_Info II where " +
				"BAP.ApplicantID = II.CustomerID and BAP.ObjectNo='"+escapeSql(serialNo)+"' and BAP.ApplicantType='030'" +
				" and BAP.ObjectType='CBCreditApply' and II.Stafftype is not null";
		ASResultSet rs = Sqlca.getASResultSet(sql);
		while(rs.next()){
			appID=DataConvert.toString(rs.getString("appID"));
			if(compareAB(custID,appID).equals("-1")||compareAB(custID,appID).equals("0")){
				flag=true;
				break;
			}
		}
		rs.getStatement().close();
		
		if(flag){
			return "pass";
		}
		return "reject";
	}
	
	/**
	 * 按对比表返回A与B的对比结果，未找到时返回空串
	 * @param custType appType
	 * @return
	 */
	private String  compareAB(String custType,String appType){
		String returnValue="";
		for(int i=0;i<compareTable.length;i++){
			if(custType.equals(compareTable[i][0]) && appType.equals(compareTable[i][1])){
				returnValue=compareTable[i][2];
			}
		}
		return returnValue;
	}

	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

}
