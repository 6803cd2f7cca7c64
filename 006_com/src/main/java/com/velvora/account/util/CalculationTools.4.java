package com.velvora.account.util;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class CalculationTools{
  /**把湖北银行的待放款信息生成文件*/
	public String CreateXlsHB(Transaction Sqlca, String SerialNo,
			String DirectoryDir,String BusinessDate) throws Exception {
		String Filename = "";

		SerialNo = getSerialNo(SerialNo);
		Filename = new SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date(Date.parse(BusinessDate)));
		Filename = Filename +"湖北银行待放款.xls";
		
		// 实例化一个文件对象
        File thefile =new File(DirectoryDir+"/"+Filename);
        // 文件输出流
        FileOutputStream os = new FileOutputStream(thefile);
        // 创建工作薄
        WritableWorkbook workbook=Workbook.createWorkbook(os);
        // 创建新的一页
        WritableSheet sheet = workbook.createSheet("大数金融待放款清单", 0);
		
        //声明条目标题，并将标题写入sheet表
        String[] HLabel={"序号","出账编号","证件号码","证件类型","客户名称","性别","出生日期","婚姻状况","教育程度","最高学历","最高学位","居住详细地址","居住状况","居住地址邮编","住宅电话","手机号码","电子邮箱","单位名称","单位详细地址","单位邮编","单位固话","单位性质","借款人行业名称","职业名称","职务名称","邮寄首选","月收入","微信账号","QQ账号","亲属联系人姓名","亲属联系人关系","亲属联系人座机","亲属联系人手机","其他联系人姓名","其他联系人关系","其他联系人座机","其他联系人手机","客户经理号","支付方式","还款账户开户行","收款账户户名","收款卡号","收款行名称","申请编号","业务品种","申请日期","贷款用途","申请金额","贷款期限","还款方式","贷款利率（固定）","还款周期","还款账户卡号","有无本地房产","客户类型"};
        
        for(int hindex=0;hindex<HLabel.length;hindex++)
        {
        	sheet.addCell(new Label( hindex, 0, HLabel[hindex]));
        }
		
		ASResultSet pListRS = Sqlca.getASResultSet(
				new StringBuilder("select ")	
				.append("BP.SerialNo,")//出账编号
				.append("IO.CertID,")//证件号码
				.append("getItemName('CertType', IO.CertType),")//证件类型
				.append("BP.CustomerName,")//客户名称
				.append("getItemName('Sex', IO.sex),")//性别
				.append("IO.BirthDay,")//出生日期
				.append("getItemName('Marriage', IO.Marriage),")//婚姻状况
				.append("getItemName('EduExperience', IO.EduExperience),")//教育程度
				.append("getItemName('EducationExperience', IO.EDUEXPERIENCE),")//最高学历
				.append("getItemName('EduDegree', IO.EDUDEGREE),")//最高学位
				.append("getItemAllAreaCodeName('AreaCode', IO.Familyprovinces) ||IO.FamilyAdd as FamilyAdd,")//居住详细地址
				.append("getItemName('FamilyStatus', IO.FamilyStatus),")//居住状况
				.append("IO.FamilyZIP,")//居住地址邮编
				.append("IO.Housearea || '-' || FamilyTel,")//住宅电话
				.append("IO.MobileTelephone,")//手机号码
				.append("IO.EmailAdd,")//电子邮箱
				.append("IO.WorkCorp,")//单位名称
				.append("getItemAllAreaCodeName('AreaCode', IO.Workprovinces) || IO.WorkAdd,")//单位详细地址
				.append("IO.WorkZip,")//单位邮编
				.append("IO.Corparea || '-' || WorkTel,")//单位固话
				.append("getItemName('WorkNature', IO.WorkNature),")//单位性质
				.append("getItemName('UnitKind', IO.UnitKind),")//借款人行业名称
				.append("getItemName('Occupation', IO.Occupation),")//职业名称
				.append("IO.HeadShip,")//职务名称
				.append("getItemName('FirstEmail', IO.FirstEmail),")//邮寄首选
				.append("IO.MonthIncome,")//月收入
				.append("IO.WECHATACCOUNTNO,")//微信账号
				.append("IO.QQACCOUNTNO,")//QQ账号
				.append("(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName,")//亲属联系人姓名 
				.append("(select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip,")//亲属联系人关系 	
				.append("(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone,")//亲属联系人座机
				.append("(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone,")//亲属联系人手机
				.append("(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName,")//其他联系人姓名 
				.append("(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,")//其他联系人关系 	
				.append("(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone,")//其他联系人座机
				.append("(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,")//其他联系人手机
				.append("BA.OPERATEUSERID,")//客户经理号
				.append("getItemName('PaymentMode', BP.PaymentMode),")//支付方式
				.append("BA.AccountRepayBank,")//还款账户开户行
				.append("BP.GatheringName,")//收款账户户名
				.append("BP.GatheringCardID,")//收款卡号
				.append("BP.AccountInBank,")//收款行名称
				.append("BA.SerialNo,")//申请编号
				.append("getBusinessName(BP.businessType),")//业务品种
				.append("BA.InputDate,")//申请日期
				.append("getItemName('Purpose',BC.PurPose),")//贷款用途
				.append("BP.BusinessSum,")//申请金额
				.append("BP.LoanTerm,")//贷款期限
				.append("getItemName('MainReturnMethod',BA.MainReturnType),")//还款方式
				.append("'8%',")//贷款利率（固定）
				.append("getItemName('PayCyc', BA.ReturnPeriod),")//还款周期
				.append("BP.Deductaccno,")//还款账户卡号
				.append("getItemName('HaveNot', IO.LocalHouseFlag),")//有无本地房产
				.append("getItemName('NewCustomerType', IO.EmployeeType)")//客户类型	
				.append(" from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA ")
				.append("where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno ")
				.append("and BP.PutoutStatus='0' and BP.lineid='RL20161207000001'")
				.append(" and BP.SERIALNO IN (")
				.append(SerialNo + ")")
				.append(" order by BP.SerialNo ASC").toString());

		// 综合循环下查询的数据 文件中显示的字段注意循环条目
		int iRows = 0;
		int icount = 0;
		while (pListRS.next()) {
			iRows = iRows + 1;
			icount = icount+1;
			int j = 0;
			for (int i = 0; i < 1; i++) { // 给文件的第一列赋值
				sheet.addCell(new Label(0, icount,
						String.valueOf(iRows)));
			}
			for (j = 0; j < 54; j++) { // 给文件的第二列到最后一列赋值
				sheet.addCell(new Label(j+1, icount, pListRS.getString(j+1)));
			}
		}

		//关闭结果集
		pListRS.close();
        //写入工作薄
        workbook.write();
        //关闭工作薄
        workbook.close();
        os.close();
		//返回输出文件路径
		return DirectoryDir+"/"+Filename;
	}
	
  /**导出正勤金融待放款信息*/
	public String CreateXlsZQJR(Transaction Sqlca, String SerialNo,
			String DirectoryDir,String BusinessDate) throws Exception {
		String Filename = "";
        
		SerialNo = getSerialNo(SerialNo);
		Filename = new SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date(Date.parse(BusinessDate)));
		Filename = Filename +"正勤金融待放款.xls";
		
		// 实例化一个文件对象
        File thefile =new File(DirectoryDir+"/"+Filename);
        // 文件输出流
        FileOutputStream os = new FileOutputStream(thefile);
        // 创建工作薄
        WritableWorkbook workbook=Workbook.createWorkbook(os);
        // 创建新的一页
        WritableSheet sheet = workbook.createSheet("大数金融待放款清单", 0);
		
        //声明条目标题，并将标题写入sheet表
        String[] HLabel={"序号","出账编号","证件号码","证件类型","客户名称","性别","出生日期","婚姻状况","教育程度","居住详细地址","居住状况","居住地址邮编","住宅电话","手机号码","电子邮箱","单位名称","单位详细地址","单位邮编","单位固话","单位性质","借款人行业名称","职业名称","职务名称","邮寄首选","月收入","微信账号","QQ账号","亲属联系人姓名","亲属联系人关系","亲属联系人座机","亲属联系人手机","其他联系人姓名","其他联系人关系","其他联系人座机","其他联系人手机","客户经理号","支付方式","还款账户开户行","收款账户户名","收款卡号","收款行名称","申请编号","业务品种","申请日期","贷款用途","申请金额","贷款期限","还款方式","还款周期","还款账户卡号","有无本地房产","客户类型"};
        
        for(int hindex=0;hindex<HLabel.length;hindex++)
        {
        	sheet.addCell(new Label( hindex, 0, HLabel[hindex]));
        }
		
		ASResultSet pListRS = Sqlca.getASResultSet(
				new StringBuilder("select BP.SerialNo as SerialNo,")
				.append("IO.CertID as CertID,")
				.append("getItemName('CertType',IO.CertType) as CertType,")
				.append("BP.CustomerName as CustomerName,")
				.append("getItemName('Sex',IO.sex) as Sex,")
				.append("IO.BirthDay as BirthDay,")
				.append("getItemName('Marriage',IO.Marriage) as Marriage,")
				.append("getItemName('EduExperience',IO.EduExperience) as EduExperience,")
				.append("getItemAllAreaCodeName('AreaCode',IO.Familyprovinces)||IO.FamilyAdd as FamilyAdd,")
				.append("getItemName('FamilyStatus',IO.FamilyStatus) as FamilyStatus,")
				.append("IO.FamilyZIP as FamilyZIP,")
				.append("IO.Housearea||'-'||FamilyTel as FamilyTel,")
				.append("IO.MobileTelephone as MobileTelephone,")
				.append("IO.EmailAdd as EmailAdd,")
				.append("IO.WorkCorp as WorkCorp,")
				.append("getItemAllAreaCodeName('AreaCode',IO.Workprovinces)||IO.WorkAdd as WorkAdd,")
				.append("IO.WorkZip as WorkZip,")
				.append("IO.Corparea||'-'||WorkTel as WorkTel,")
				.append("getItemName('WorkNature',IO.WorkNature) as WorkNature,")
				.append("getItemName('UnitKind',IO.UnitKind) as UnitKind,")
				.append("getItemName('Occupation',IO.Occupation) as Occupation,")
				.append("IO.HeadShip as HeadShip,")
				.append("getItemName('FirstEmail',IO.FirstEmail) as FirstEmail,")
				.append("IO.MonthIncome as MonthIncome,")
				.append("IO.WECHATACCOUNTNO as WECHATACCOUNTNO,")
				.append("IO.QQACCOUNTNO as QQACCOUNTNO,")
				.append("(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyName,")
				.append("(select getItemName('RelationShip',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyRelationShip,")
				.append("(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyTelephone,")
				.append("(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as FamilyMobileTelephone,")
				.append("(select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyName,")
				.append("(select getItemName('NoFamilyRelationship',relationship) from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyRelationShip,")
				.append("(select telarea||'-'||telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyTelephone,")
				.append("(select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = BC.relativeserialno)) as NoFamilyMobileTelephone,")
				.append("BA.OPERATEUSERID as OPERATEUSERID,")
				.append("getItemName('PaymentMode',BP.PaymentMode) as PaymentMode,")
				.append("BA.AccountRepayBank as AccountRepayBank,")
				.append("BP.GatheringName as GatheringName,")
				.append("BP.GatheringCardID as GatheringCardID,")
				.append("BP.AccountInBank as AccountInBank,")
				.append("BA.SerialNo as BASerialNo,")
				.append("getBusinessName(BP.businessType) as BusinessType,")
				.append("BA.InputDate as InputDate,")
				.append("getItemName('Purpose',BC.PurPose) as PurPose,")
				.append("BP.BusinessSum as BusinessSumBA,")
				.append("BP.LoanTerm as LoanTerm,")
				.append("getItemName('MainReturnMethod',BA.MainReturnType) as MainReturnType,")
				.append("getItemName('PayCyc',BA.ReturnPeriod) as ReturnPeriod,")
				.append("BP.Deductaccno as Deductaccno,")
				.append("getItemName('HaveNot',IO.LocalHouseFlag) as LocalHouseFlag,")
				.append("getItemName('NewCustomerType',IO.EmployeeType) as EmployeeType")
				.append(" from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA ")
				.append("where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno ")
				.append("and BP.PutoutStatus='0' and BP.lineid='RL20161104000001'  ")
				.append(" and BP.SERIALNO  IN  (") 
				.append(SerialNo+")")
				.append("   order by BP.SerialNo ASC").toString());

		// 综合循环下查询的数据 文件中显示的字段注意循环条目
		int iRows = 0;
		int icount = 0;
		while (pListRS.next()) {
			iRows = iRows + 1;
			icount = icount+1;
			int j = 0;
			for (int i = 0; i < 1; i++) { // 给文件的第一列赋值
				sheet.addCell(new Label(0, icount,
						String.valueOf(iRows)));
			}
			for (j = 0; j < 51; j++) { // 给文件的第二列到最后一列赋值
				sheet.addCell(new Label(j+1, icount, pListRS.getString(j+1)));
			}
		}

		//关闭结果集
		pListRS.close();
        //写入工作薄
        workbook.write();
        //关闭工作薄
        workbook.close();
        os.close();
		//返回输出文件路径
		return DirectoryDir+"/"+Filename;
	}
	
}
