/*
 * Holds the values that a credit-application workflow compares against: flow and phase numbers,
 * action and reason labels, status codes, limits and source markers. All are strings except three
 * int limits. Several groups reuse the same strings, so a raw value has meaning only together with
 * the group it is checked against.
 */
package com.velvora.app.Financial;

/*流程常量*/
public class FlowConstant {
	
	public static final String Flow_PA = "PA0100";//P2P电销新业务流程
	public static final String Flow_PAName = "P2P电销新业务流程";//P2P电销新业务流程
	public static final String Flow_ObjectType = "PACBCreditApply";//流程对象类型
	/**阶段号码编号**/
	public static final String Phase_YWSL = "0010";//业务受理
	
	/**
	 * Phase codes are four-digit strings compared by equality, so "0010" must keep its leading
	 * zeros; each _DES field holds the display name for the code just above it.
	 */
	public static final String Phase_YSC = "0015";//预审等待池
	public static final String Phase_YSC_DES = "预审等待池";
	
	public static final String Phase_XDCS = "0020";//信贷初审
	public static final String Phase_XDCS_DES = "信贷初审";
	
	public static final String Phase_ZKFH = "0030";//征信审查
	public static final String Phase_ZKFH_DES = "征信审查";
	
	public static final String Phase_WDHC = "0040";//违当回查
	
	public static final String Phase_XSCL = "0050";//小时工资金额利率确认
	
	public static final String Phase_DHQY = "0080";//电话签约
	public static final String Phase_DHQYZJ = "0085";//电话签约追加
	
	public static final String Phase_CLJDBJ = "0110";//材料检查并借款
	
	public static final String Phase_SPTG = "1000";//审批通过
	
	public static final String Phase_KHFQ = "2000";//客户放弃
	
	public static final String Phase_SPFJ = "3000";//审批否决
	
	
	/**动作代码**/
	public static final String PhaseAction_TJRW = "提交任务";//提交任务
	/**
	 * These action values are the label text itself, so any comparison against them depends on the
	 * exact characters.
	 */
	public static final String PhaseAction_SHTG = "审核通过";       
	public static final String PhaseAction_SHJJ = "审核拒绝";       
	public static final String PhaseAction_SHTH = "审核退回";
	
	public static final String PhaseAction_FinishTelSign = "完成签约";//完成签约
	public static final String PhaseAction_CustTerminateApply = "客户要求终止申请";//客户要求终止申请
	
	public static final String PhaseAction_Agree = "同意";//同意
	public static final String PhaseAction_QualityBack = "质检退回";//质检退回
	
	/**动作原因**/
	public static final String ActionReason_CustTerminateApply = "O008";//客户要求终止申请
	public static final String ActionReason_SupplyFalseData = "提供虚假资料";//提供虚假资料
	
	/**是否**/
	public static final String YesNo_Y = "Y";
	/**
	 * This is the Y/N pair; the same meaning in "0"/"1" form is held by YesNo_0 and YesNo_1
	 * further down.
	 */
	public static final String YesNo_N = "N";
	
	/**情况**/
	public static String FlowStatus_002001 = "002001";//意向注册
	/**
	 * These fields, down through YesNo_1, are static but not final, so any code can reassign them
	 * while the application runs.
	 */
	public static String FlowStatus_004001 = "004001";//终审拒绝
	public static String FlowStatus_004005 = "004005";//预审拒绝
	public static String FlowStatus_008005 = "008005";//终止申请
	public static String FlowStatus_008010 = "008010";//审核拒绝
	public static String FlowStatus_BlackList = "300035";//入黑名单 
	/**审核结论**/
	public static String ApproveStatus_1000 = "1000";
	/**
	 * The approval codes "1000", "2000" and "3000" share their values with Phase_SPTG, Phase_KHFQ
	 * and Phase_SPFJ.
	 */
	public static String ApproveStatus_2000 = "2000";
	public static String ApproveStatus_3000 = "3000";
	
	/**阶段Phase的动作参数**/
	public static String PhaseChoice_Agree = "010";//同意
	public static String PhaseChoice_Reject = "020";//否决
	public static String PhaseChoice_Back = "050";//返回
	public static String PhaseChoice_ForbidBack = "055";//禁止退回
	public static String PhaseChoice_CustTerminateApply = "080";//客户要求终止申请
	 
	/**用户类型**/
	public static String User_OPS = "OPS";	//OPS用户
	
	/**用户状态**/
	public static String UserStatus_Lock = "0"; //锁定
	/**
	 * "0" here is also the value of YesNo_0 and PutOnSale_Prepare.
	 */
	public static String UserStatus_Normal = "1"; //正常
	public static String UserStatus_Terminate = "2"; //注销
	
	/**是否**/
	public static String YesNo_0 = "0"; //否
	public static String YesNo_1 = "1"; //是
	
	/**待办任务*/
	public static final int PendingTask_MaxCount = 0;		//最大待办任务数量，暂时先弃用
	
	/**TSM签约岗位*/
	public static final String Role_TelSign = "TP810";//TSM签约岗位
	
	/**数据来源*/
	public static final String DataSource_Credit = "DataSource";//数据来源信贷
	public static final String DataSource_P2P = "DataSourceP2P";//数据来源P2P
	
	/**上架状态**/
	public static final String PutOnSale_Prepare = "0";		//准备上架
	
	
	/**
	 * CommitCount_Max caps the number of eligible product types fetched at 100, while
	 * HoldCount_Max below caps the number held at 3.
	 */
	public static final int CommitCount_Max = 100;		//获取可进件品种个数最大数量
	//业务维护进件品种，最多只能进三个品种！
	public static final int HoldCount_Max = 3;		//进件品种数量控制最大进入品种数量
	
	
	//申请将来源
	public static final String ApplyRemark_System = "10";		//系统申请
	/**
	 * "10" also appears as ReasonParam_Reject and VerifyEarnType_Auto, and "20" as
	 * ReasonParam_Back and VerifyEarnType_Manual, so each code must be read in the context of its
	 * own group.
	 */
	public static final String ApplyRemark_TelPush = "20";		//塞信息推入
	public static final String ApplyRemark_CustTerminateApply = "02";		//客户终止
	
	/**原因入参类型**/
	public static final String ReasonParam_Reject = "10";		//拒绝
	public static final String ReasonParam_Back = "20";		//返回
	public static final String ReasonParam_Hold = "30";		//终止
	
	/**雇员类型**/
	public static final String EmployeeType_Income = "ET0001";		//人力收入
	public static final String EmployeeType_PersonSale = "ET0002";		//人力销售
	
	/**审核方式**/
	public static final String VerifyEarnType_Auto = "10";		//自动
	public static final String VerifyEarnType_Manual = "20";		//手动
	
	/**销售渠道**/
	public static final String SalesChannel_TelMarket = "01";		//电销

}
