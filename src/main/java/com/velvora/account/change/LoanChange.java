package com.velvora.account.change;

import com.velvora.account.exception.LoanException;
import com.velvora.account.sysconfig.LoanChangeConfig;

import java.util.HashMap;

/**
 * 说明：<big>借据变更单邦定</big><br/>
 * 对应页面上的变更单，包括主表字段信息和输入参数与输出参数，此对象定义了对应借据的对象编号、变更类型、变更日期、变更状态、输入参数、输出参数<br/>
 *
 */

public class LoanChange {
    /**
     * 变更流水号
     * 唯一确定借据变更信息
     */
	private String ChangeSerialNo;
    /**
     * 对象编号
     */
	private String ObjectNo;
    /**
     * 对象类型
     */
	private String ObjectType;
    /**
     * 变更日期
     * 变更执行的日期
     */
	private String ChangeDate;
    /**
     * 变更单状态
     * 对应系统中借据变更的状态
     */
	private String Status;
    /**
     * 变更类型编号
     * 对应系统中定义的借据变更类型
     */
	private String ChangeType;
    /**
     * 变更类型名称
     * 对应系统中定义的借据变更类型
     */
	private String ChangeTypeName;
    /**
     * 旧值
     */
	private String OldValue;
    /**
     * 新值
     */
	private String NewValue;
    /**
     * 列名
     */
	private String ColName;
	/**
	 * 输入参数
	 */
	public HashMap<String, String> inputParameters = new HashMap<String, String>() ;
	/**
	 * 输出参数
	 */
	public HashMap<String, ChangeUnit> outputParameters = new HashMap<String, ChangeUnit>();
	
	/**
	 * 根据变更类型获取数据处理类
	 * @return
	 * @throws LoanException
	 */
	public ILoanChangeExecute getLoanChangeExecute() throws LoanException{
		return LoanChangeConfig.getILoanChangeExecute(this.ChangeType);
	}

	@Override
	public LoanChange clone() throws CloneNotSupportedException {
		LoanChange loanChange=new LoanChange();
		loanChange.ChangeDate = this.ChangeDate;
		loanChange.ChangeType = this.ChangeType;
		loanChange.ObjectNo = this.ObjectNo;
		loanChange.ObjectType = this.ObjectType;
		loanChange.ChangeSerialNo = this.ChangeSerialNo;
		loanChange.ChangeTypeName = this.ChangeTypeName;
		loanChange.Status = this.Status;
		for(String colName:inputParameters.keySet()){
			String ChangeUnit=inputParameters.get(colName);
			loanChange.inputParameters.put(colName, ChangeUnit);
		}
		for(String colName:outputParameters.keySet()){
			ChangeUnit ChangeUnit=outputParameters.get(colName);
			loanChange.outputParameters.put(colName, ChangeUnit);
		}
		return loanChange;
	}
	
	/**
	 * 获取变更日期
	 * @return
	 */
	public String getChangeDate() {
		return ChangeDate;
	}
	/**
	 * 设置变更日期
	 * @param changeDate
	 */
	public void setChangeDate(String changeDate) {
		this.ChangeDate = changeDate;
	}
	/**
	 * 获取变更流水号
	 * @return
	 */
	public String getChangeSerialNo() {
		return ChangeSerialNo;
	}
	/** 
	 * 设置变更流水号
	 * @param changeSerialNo
	 */
	public void setChangeSerialNo(String changeSerialNo) {
		this.ChangeSerialNo = changeSerialNo;
	}
	/**
	 * 获取变更类型
	 * @return
	 */
	public String getChangeType() {
		return ChangeType;
	}
	/**
	 * 设置变更类型
	 * @param changeType
	 */
	public void setChangeType(String changeType) {
		this.ChangeType = changeType;
	}
	
	/**
	 * 获取输入参数对
	 * @return
	 */
	public HashMap<String, String> getInputParameters() {
		return inputParameters;
	}
	/** 
	 * 设置输入参数对
	 * @param inputParameters
	 */
	public void setInputParameters(HashMap<String, String> inputParameters) {
		this.inputParameters = inputParameters;
	}
	/**
	 * 获取输出参数对
	 * @return
	 */
	public HashMap<String, ChangeUnit> getOutputParameters() {
		return outputParameters;
	}
	/**
	 * 获取输入单个参数
	 * @param key
	 * @return
	 */
	public String getInputParameter(String key) {
		return inputParameters.get(key.toUpperCase());
	}
	/**
	 * 设置输入单个参数
	 * @param key
	 * @param value
	 */
	public void setInputParameter(String key,String value){
		this.inputParameters.put(key.toUpperCase(), value);
	}
	/**
	 * 获取单个输出参数
	 * @param key
	 * @return
	 */
	public ChangeUnit getOutputParameter(String key) {
		return outputParameters.get(key.toUpperCase());	
	}
	/**
	 * 设置单个输出参数
	 * @param key
	 * @param value
	 */
    public void setOutputParameter(String key , ChangeUnit value){
    	this.outputParameters.put(key.toUpperCase(), value);
    }
	/**
	 * 设置输出参数对
	 * @param outputParameters
	 */
    public void setOutputParameters(HashMap<String, ChangeUnit> outputParameters) {
    	this.outputParameters = outputParameters;
    }
	
    /**
     * 获取变更状态
     * @return
     */
	public String getStatus() {
		return Status;
	}

	/**
	 * 设置变更状态
	 * @param status
	 */
	public void setStatus(String status) {
		Status = status;
	}
	/**
	 * 获取变更类型名称
	 * @return
	 */
	public String getChangeTypeName() {
		return ChangeTypeName;
	}
	/**
	 * 设置变更类型名称
	 * @param changeTypeName
	 */
	public void setChangeTypeName(String changeTypeName) {
		ChangeTypeName = changeTypeName;
	}
	
	/**
	 * 获取对象编号
	 * @return
	 */
	public String getObjectNo() {
		return ObjectNo;
	}
	/**
	 * 设置对象编号
	 * @param objectNo
	 */
	public void setObjectNo(String objectNo) {
		ObjectNo = objectNo;
	}
	/**
	 * 获取对象类型
	 * @return
	 */
	public String getObjectType() {
		return ObjectType;
	}
	/**
	 * 设置对象类型
	 * @param objectType
	 */
	public void setObjectType(String objectType) {
		ObjectType = objectType;
	}
	/**
	 * 获取列名
	 * @return
	 */
	public String getColName() {
		return ColName;
	}
	/**
	 * 设置列名
	 * @param colName
	 */
	public void setColName(String colName) {
		ColName = colName;
	}
	/**
	 * 获取新值
	 * @return
	 */
	public String getNewValue() {
		return NewValue;
	}
	/**
	 * 设置新值
	 * @param newValue
	 */
	public void setNewValue(String newValue) {
		NewValue = newValue;
	}
	/**
	 * 获取旧值
	 * @return
	 */
	public String getOldValue() {
		return OldValue;
	}
	/**
	 * 设置旧值
	 * @param oldValue
	 */
	public void setOldValue(String oldValue) {
		OldValue = oldValue;
	}

}
