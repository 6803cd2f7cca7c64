/*
 * Carries the six values that saveAccvouch passes to the SaveAccvouch operation, read in this
 * order: data source key, accounting period, preparer, reviewer, cFileName and voucher data.
 */
package com.velvora.app.datax.gci.deductacc.u8dudect;

//解析U8GetSaveAccvouch接口json类
public class U8SaveAccvouch {
	
	private String U8DataBase ="";   //数据源标识
	private int iYearMon = 0;       //会计年月
	private String cOperatorName = "";  //制单人
	private String cVrifierName = "";  //审核人
	private String cFileName = "";  //记账日期
	/**
	 * Sent as the last SaveAccvouch parameter, which callWebService leaves out of its console log.
	 */
	private String cData = "";  //凭证
	
	
	
	
    public void setU8DataBase(String u8DataBase){
    	U8DataBase = u8DataBase;
    }
    public String getU8DataBase() {
		return U8DataBase;
	}
    
    public void setYearMon(int yearMon){
    	iYearMon = yearMon;
    }
    public int getYearMon() {
		return iYearMon;
	}
    public void setOperatorName(String operatorName){
    	cOperatorName = operatorName;
    }
    public String getOperatorName() {
		return cOperatorName;
	}
    public void setVrifierName(String vrifierName){
    	cVrifierName = vrifierName;
    }
    public String getVrifierName() {
		return cVrifierName;
	}
    
    public void setFileName(String fileName){
    	cFileName = fileName;
    }
    public String getFileName() {
		return cFileName;
	}
    
    public void setData(String cdata){
    	cData = cdata;
    }
    public String getData() {
		return cData;
	}
	
}
