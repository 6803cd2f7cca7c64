package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.ArrayList;

/**
 * 提供影像资料清单调拨到新清单时 Y否改为N,添加到新清单
 */
public class UpdateStuffListing extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String ObjectNo = (String) this.getAttribute("ObjectNo");
		String ProductSubClass = (String) this.getAttribute("ProductSubClass");
		String UserID = (String) this.getAttribute("UserID");			
		// 将空值转化为空字符串
		if(ObjectNo == null) ObjectNo = "";
		if(ProductSubClass == null) ProductSubClass = "";
		if(UserID == null) UserID = "";
		ObjectNo = ObjectNo.replace("'", "''");
		ProductSubClass = ProductSubClass.replace("'", "''");
		UserID = UserID.replace("'", "''");
		
		System.out.println("************************************************************************************************************");
		System.out.println("业务申请号：   "+ObjectNo);		
		System.out.println("子产品类型：   "+ProductSubClass);
		System.out.println("当前操作人：   "+UserID);
		System.out.println("************************************************************************************************************");
		
		
		//定义变量
		String sSql = "";
		ASResultSet rs = null;
		String Return = "false";//附件改变的返回值
		String ObjectType = "PACreditApply";//影像资料清单对象
		String NeDBJdOCListNamess = "";
		
		ArrayList ExistsDocList = new ArrayList();//用于存储已经存在的清单
		ArrayList NeedsDocList = new ArrayList(); //用于存储需要提供的清单
		ArrayList AllExDocList = new ArrayList(); //用于存储重新提供也存在的清单
		ArrayList NeDBJdOCList = new ArrayList(); //用于存储需要重新提供的清单
		ArrayList NeDBJdOCListName = new ArrayList(); //用于存储需要重新提供的清单名字
		
		
		String ToDay = StringFunction.getTodayNow();        //获取当前日期和时间
		
		//根据影像类型ProductSubClass，获取i需要提供的资料
		String sCklstList = Sqlca.getString(" select cklstlist from core_business_type where TypeNo = '"+ ProductSubClass +"'");
		//获取已经存在的附件类型
		sSql = "select Doctype from cklst_data where objectno = '"+ ObjectNo +"'";
		rs = Sqlca.getASResultSet(sSql);
		String ToStringExistsDocList = "";
		while(rs.next()){
			ExistsDocList.add( DataConvert.toString(rs.getString("Doctype")));
		}
		rs.getStatement().close();
		
		//数组转化为 String 类型的
		ToStringExistsDocList = ExistsDocList.toString();
		//转换为SQL语句IN条件可用的格式
		String EXDocList = ReplaceAllChar(ToStringExistsDocList);
		
		System.out.println("************************************************************************************************************");
		System.out.println("此单产品类型已经存在的清单：   "+EXDocList);
		System.out.println("************************************************************************************************************");
		
		
		//根据清单编号获取需要的清单
		sSql = " select Doctype from cklst_item  where listid  ='"+ sCklstList +"'";
		rs = Sqlca.getASResultSet(sSql);
		String NEDocList = "";
		String ToStringNeedsDocList = "";
		while(rs.next()){
			NeedsDocList.add(DataConvert.toString(rs.getString("Doctype")));
		}
		rs.getStatement().close();
		//数组转化为 String 类型的
		ToStringNeedsDocList = NeedsDocList.toString();
		//转换为SQL语句IN条件可用的格式
		NEDocList = ReplaceAllChar(ToStringNeedsDocList);
		
		System.out.println("************************************************************************************************************");
		System.out.println("更改产品后需要提供的清单：   "+NEDocList);
		System.out.println("************************************************************************************************************");
		

		//获取之前和之后需要提供清单中都存在的清单
		sSql = " select distinct doctype from cklst_item where doctype in ("+ EXDocList +")  intersect "+
			   " select distinct doctype from cklst_data where doctype in ("+ NEDocList +")";
		
		rs = Sqlca.getASResultSet(sSql);
		
		String AllExDocLists = "";
		String ToStringAllExDocList = "";
		while(rs.next()){
			AllExDocList.add(DataConvert.toString(rs.getString("Doctype")));
		}
		//关闭查询
		rs.getStatement().close();
		//数组转化为 String 类型的
		ToStringAllExDocList = AllExDocList.toString();
		//转换为SQL语句IN条件可用的格式
		AllExDocLists = ReplaceAllChar(ToStringAllExDocList);
		
		System.out.println("************************************************************************************************************");
		System.out.println("不需要重新提供的清单："+"   "+AllExDocLists);
		System.out.println("************************************************************************************************************");
		
		//最新需要重新提供清单数组
		if(!AllExDocLists.equals("''"))
		{
		sSql = "select doctype,DoctypeName,ListID from cklst_item  where doctype in ("+ NEDocList +") "
				+ " and  doctype not in ("+ AllExDocLists +") and listid = '"+ sCklstList +"'";
		}
		else
		{
			sSql = "select doctype,DoctypeName,ListID from cklst_item  where doctype in ("+ NEDocList +") and listid = '"+ sCklstList +"'";
		}
		rs = Sqlca.getASResultSet(sSql);
		
		while(rs.next()){
			NeDBJdOCList.add(DataConvert.toString(rs.getString("DocType")));
			//读取需要导入到流程影像清单表的数据
			String Doctype = DataConvert.toString(rs.getString("DocType"));
			String DoctypeName = DataConvert.toString(rs.getString("DoctypeName"));
			String ListID = DataConvert.toString(rs.getString("ListID"));
			
			String SerialNo = DBKeyHelp.getSerialNo("cklst_data","SerialNo",Sqlca);
			Sqlca.executeSQL("insert into cklst_data (checkno,doctype,doctypename,objecttype,objectno, listid,checkresult,updateuser,updatetime,serialno) values " + 
					" ('" + ObjectNo + "','" + Doctype + "','"+ DoctypeName +"','" + ObjectType + "','" + ObjectNo + "','" + ListID + "','N','"+ UserID +"','"+ ToDay +"','"+ SerialNo +"')");
		}
		rs.getStatement().close();
		
		String sSqls = "update cklst_data set attribute1= 'N' where objectno = '"+ ObjectNo +"' and doctype not in ("+ NEDocList +") ";
		
		Sqlca.executeSQL(sSqls);//不再需要的清单标记attribute1为N
		
		//最终影像清单中未提供的清单数据[中文]
		//数组转化为 String类型的
		String NeDBJdOCLists = "";
		String ToNeDBJdOCList = NeDBJdOCList.toString();
		//转换为SQL语句IN条件可用的格式
		NeDBJdOCLists = ReplaceAllChar(ToNeDBJdOCList);
		
		System.out.println("************************************************************************************************************");
		System.out.println("需要重新提供的清单："+"   "+NeDBJdOCLists);
		System.out.println("************************************************************************************************************");

		if(!NeDBJdOCLists.equals("''")){ //需要重新提供清单更新时
			sSql = "SELECT DocTypeName FROM CKLST_ITEM WHERE DOCTYPE IN( "+ NeDBJdOCLists +" ) and listid = '"+ sCklstList +"'";				
			rs = Sqlca.getResultSet(sSql);
			while(rs.next()){
				NeDBJdOCListName.add(DataConvert.toString(rs.getString("DocTypeName")));
			}
			rs.getStatement().close();
			//数组转化为 String 类型的
			String NeDBJdOCListNames = NeDBJdOCListName.toString();
			//转换为逗号分隔、带引号的格式
			NeDBJdOCListNamess = ReplaceAllChar(NeDBJdOCListNames);
		}else if("''".equals(NeDBJdOCLists))
		{
			sSql = "SELECT DocTypeName FROM cklst_data WHERE ObjectNo  = '"+ ObjectNo +"' and listid = '"+ sCklstList +"' and CheckResult = 'N'";				
			rs = Sqlca.getResultSet(sSql);
			while(rs.next()){
				NeDBJdOCListName.add(DataConvert.toString(rs.getString("DocTypeName")));
			}
			rs.getStatement().close();
			//数组转化为 String 类型的
			String NeDBJdOCListNames = NeDBJdOCListName.toString();
			//转换为逗号分隔、带引号的格式
			NeDBJdOCListNamess = ReplaceAllChar(NeDBJdOCListNames);
		}else
		{
			NeDBJdOCListNamess = "False";
		}
		
		if(NeDBJdOCListNamess.equals("''"))
		{
			NeDBJdOCListNamess = "False";
		}
		
		System.out.println("************************************************************************************************************");
		System.out.println("需要重新提供的清单中文名："+"   "+NeDBJdOCListNamess);
		System.out.println("************************************************************************************************************");

		//判断清单结果记录中是否存在未提供的必要清单，如果存在，则记录表中的检查结果状态置为N,如果不存在则将状态设置为Y
		sSql = "select count(1) from Cklst_Data cd, Cklst_Item ci where cd.ListId = ci.ListId"+
				"	and cd.DocType = ci.DocType and cd.ObjectType = 'PACreditApply'" +
				"	and cd.ObjectNo = '"+ ObjectNo +"' AND ci.Required = 'Y'"+
				"	and cd.checkresult = 'N' and cd.listid ='"+ sCklstList +"' ";
		
			int count = Integer.parseInt(Sqlca.getString(sSql));
			
			System.out.println("未提供的必要清单总数："+"   "+count);
			
			if(count > 0)//存在未提供的必要清单，则更新检查结果状态为未完成
			{
				UpdateCheck(Sqlca, ObjectNo, ObjectType, UserID, ToDay);
				Return = "true";
			}else {
				Sqlca.executeSQL("update CKLST_RECORD set CheckResult='Y',UPDATEUSER = '"+ UserID +"',UPDATETIME = '"+ ToDay +"' where ObjectType='"+ObjectType+"' and ObjectNo='"+ObjectNo+"'");
			}
		return NeDBJdOCListNamess;
	}
	
	/**
	 * 将列表的字符串形式（如[a, b]）转换为SQL语句IN条件可用的格式（如'a','b'）
	 */
	public String ReplaceAllChar(String str) throws Exception{
		if(str == null || str.length() == 0){
			return "";
		}
		//去除[和]
		str = str.toString().substring(1).substring(0, str.toString().substring(1).length() - 1);
		
		str = "'" + str.replaceAll("\\,", "@").replaceAll(" ", "").replaceAll("@", "\\'\\,\\'") +"'";
				
		return str;
	}
	
	public String UpdateCheck(Transaction Sqlca,String ObjectNo,String ObjectType,String UserID,String ToDay)throws Exception
	{
		Sqlca.executeSQL("update CKLST_RECORD set CheckResult='N',UPDATEUSER = '"+ UserID +"',UPDATETIME = '"+ ToDay +"' where ObjectType='"+ObjectType+"' and ObjectNo='"+ObjectNo+"'");
		return "";
	}

}
