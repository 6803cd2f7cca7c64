/*
 * Resolves one display value for a joint-guaranty attachment row. From a contract serial number it
 * finds the linked joint record, lists the customers on that record, and returns the requested
 * field for the customer at the given zero-based row. run decides both the field and its source
 * from the Flag text and from each row's customer type. It hands single-column lookups to
 * getValuesNomal, getValuesCode, getValues and getCode, which read IND_INFO or ENT_INFO. Most
 * branches join one value per customer with "@" and split the string back, so the row index picks
 * from that list. Missing data and out-of-range rows return the "  /  " placeholder.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 *描述: 用于显示多个共同主借款人的附件中的输入项内容。
 *功能:
 *    如果是自然人则从IND_INFO取，如果是法人则从ENT_INFO取，最后返回指定行对应的字段值
 *输入参数: SerailNo:合同流水号, Flag:字段标识, RowNum:行号, CustomerType:客户类型
 *输出参数: 字段值
 */

public class  SWSelectJointguarantyUser extends Bizlet{
	
	/**
	 * Returns the field named by Flag for the customer at position RowNum. Flag must be a known
	 * prefix followed by the same text as RowNum, for example RowNum "2" with Flag "sMainCertID2";
	 * a mismatch falls through to the three-space result. The sMain prefixes read each customer's
	 * own record. For non-individual customers, the Main prefixes read the individual linked to
	 * them in Customer_Relative.
	 */
	public Object run(Transaction Sqlca) throws Exception
	{		
		//获取页面参数
		String SerailNo = (String)this.getAttribute("SerailNo");
		String Flag = (String)this.getAttribute("Flag");
		String rowNum = (String)this.getAttribute("RowNum");
		// CustomerType is read here, but each loop overwrites it with the row's own type, so the
		// stored type, not this attribute, picks the source table.
		String customerType = (String)this.getAttribute("CustomerType");
		
		// Null parameters become empty strings so the concatenations and equals checks below never
		// meet null; customerType is left alone because each row replaces it.
		if(SerailNo == null) SerailNo = "";
		if(Flag == null) Flag = "";
		if(rowNum == null) rowNum = "";
		
		//定义变量
		String sSql1 = "";//用于存放SQL语句
		// These accumulators collect one value per joint customer, each followed by "@", so the
		// text can be split back into a list indexed by row.
		String sMainName = "";//用于累计Nomal核心客户姓名
		String sMainCertType = "";//用于累计证件类型
		String sMainCertID =  "";//用于累计证件号
		String sMainAdd =  "";//用于累计地址
		String sMainWorkTel =  "";//用于累计电话
		String sMainFax =  "";//用于累计传真
		String sMainShip =   "";//用于累计Nomal核心客户股东持股比例
		String sMainPerson =  "";//用于累计Nomal核心客户法定代表人
		String sRedializeGuaranty =  "";
		Object ASResultSet =null;
		String sSql =  "";//用于存贮SQL语句
		String RelativeSerialNo = "";//用于存贮共用体的流水号
		String sRowNum = "";//存贮共用体记录数
		String[] sSplit = null;//分割数组
		String sRowType = "";//所选行的客户类型
		int iRow = 0;//当前行号
		
        //查询合同对应的共用体流水号
        RelativeSerialNo = Sqlca.getString("select RelativeSerialNo from business_contract "
      		  + "where serialno='"+SerailNo.replace("'", "''")+"'");
		// RelativeSerialNo comes from the contract looked up just above; the count of customers on
		// that joint record is the upper bound for RowNum.
		sSql1 = "select count(customerid) from Jointguaranty_Info where objectno='"+escapeLiteral(RelativeSerialNo)+"'";
		sRowNum = Sqlca.getString(sSql1);
		// Only a RowNum below the customer count is served, so the later split index stays in
		// range while every row adds a non-blank segment. Example: with three customers, RowNum
		// "3" skips to the final placeholder.
		if(DataConvert.toInt(rowNum)<DataConvert.toInt(sRowNum) )
		{	
	        // There is no ORDER BY, so each customer's position in the split lists follows the
	        // order in which the database returns these rows.
	        sSql= "select customerid,customertype "+
	        		" From Jointguaranty_Info ji "+
	        		"Where ji.objectno='"+escapeLiteral(RelativeSerialNo)+"'";
	        ASResultSet BaseasrBase = Sqlca.getResultSet(sSql);
	        // Worked example: with customers A (type 03) and B (type 05) and Flag "sMainName1",
	        // the loop builds "A@B@". Split gives [A, B], and index 1 returns B's enterprisename
	        // from ENT_INFO. Types 03 and 04 take FullName from IND_INFO.
	        if(("sMainName"+rowNum).equals(Flag))//判断是否为共用体姓名
	        {
	        	while(BaseasrBase.next())
	        	{
			        String ssCustomerID = BaseasrBase.getString("customerid");
			        customerType  = BaseasrBase.getString("customertype");
			        String sValue="";
			        if("03".equals(customerType) || "04".equals(customerType)){        	      	
				        sValue = getValuesNomal(Sqlca,"FullName",customerType,ssCustomerID);
			        }else{
			        	sValue = getValuesNomal(Sqlca,"enterprisename",customerType,ssCustomerID);
				    }
				    // getValuesNomal returns the placeholder instead of null or empty, and split
				    // drops only trailing empty strings, so each customer keeps its own index.
				    sMainName = sMainName + sValue + "@";  
	        	}
	        	BaseasrBase.close();
		        sSplit = sMainName.split("@");//分割数组取出其中一个模块
		        
		        return  sSplit[DataConvert.toInt(rowNum)];
	        }else if(("sMainCertType"+rowNum).equals(Flag)){//判断是否为共用体证件类型
	        	while(BaseasrBase.next())
	        	{
			        String ssCustomerID = BaseasrBase.getString("customerid");
		            customerType  = BaseasrBase.getString("customertype");
			        // Only individuals have a certificate type; other customers keep the preset
			        // placeholder. For individuals, getValuesCode turns the stored code into its
			        // item name.
			        String sValue = "  /  ";
				    if("03".equals(customerType) || "04".equals(customerType)){
					    sValue = getValuesCode(Sqlca,"CertType","CertType",customerType,ssCustomerID);
				    }
						
				    sMainCertType = sMainCertType + sValue + "@";
	        	}
	        	BaseasrBase.close();
		        sSplit = sMainCertType.split("@");//分割数组取出其中一个模块
		        return  sSplit[DataConvert.toInt(rowNum)];
	        }else if(("sMainCertID"+rowNum).equals(Flag)){//判断是否为共用体证件号
	        	while(BaseasrBase.next())
	        	{
			        String ssCustomerID = BaseasrBase.getString("customerid");
			        customerType  = BaseasrBase.getString("customertype");
			        String sValue = "  /  ";
        	        // Only individuals give a certificate number; companies add the placeholder so
        	        // positions still line up with rows.
        	        if("03".equals(customerType) || "04".equals(customerType)){
        	         sValue = getValuesNomal(Sqlca,"CertID",customerType,ssCustomerID);
        	        }
		            sMainCertID= sMainCertID + sValue + "@";  
	        	}
	        	BaseasrBase.close();
		        sSplit = sMainCertID.split("@");//分割数组取出其中一个模块
		        return sSplit[DataConvert.toInt(rowNum)];
	        }else if(("sMainAdd"+rowNum).equals(Flag)){//判断是否为共用体地址
	        	while(BaseasrBase.next())
	        	{
        	        String ssCustomerID = BaseasrBase.getString("customerid");
        	        customerType  = BaseasrBase.getString("customertype");
        	        String sValue = "";
        	        // Individuals give their family address, companies their office address.
        	        if("03".equals(customerType) || "04".equals(customerType)){
        	         sValue = getValuesNomal(Sqlca,"FamilyAdd",customerType,ssCustomerID);
        	        }else{
        	         sValue = getValuesNomal(Sqlca,"officeadd",customerType,ssCustomerID);
        	        } 
        	        sMainAdd= sMainAdd + sValue + "@"; 	        
	        	}
	        	BaseasrBase.close();
		        sSplit = sMainAdd.split("@");//分割数组取出其中一个模块
		        return sSplit[DataConvert.toInt(rowNum)];		        
	        }else if(("sMainWorkTel"+rowNum).equals(Flag)){//判断是否为共用体电话
	        	while(BaseasrBase.next())
	        	{
        	        String ssCustomerID = BaseasrBase.getString("customerid");
        	        customerType  = BaseasrBase.getString("customertype");
        	        String sValue = "";
        	        // Phone follows the same split: familytel for individuals, OfficeTel for
        	        // companies.
        	        if("03".equals(customerType) || "04".equals(customerType)){
        	         sValue = getValuesNomal(Sqlca,"familytel",customerType,ssCustomerID);
        	        }else{
        	         sValue = getValuesNomal(Sqlca,"OfficeTel",customerType,ssCustomerID);
        	        } 
        	        sMainWorkTel= sMainWorkTel + sValue + "@"; 	        
	        	}
	        	BaseasrBase.close();
		        sSplit = sMainWorkTel.split("@");//分割数组取出其中一个模块
		        return sSplit[DataConvert.toInt(rowNum)];		        
	        }else if(("sMainFax"+rowNum).equals(Flag)){//判断是否为共用体传真
	        	while(BaseasrBase.next())
	        	{
        	        String ssCustomerID = BaseasrBase.getString("customerid");
        	        customerType  = BaseasrBase.getString("customertype");
        	        String sValue = "";
        	        // The fax branch and the two branches after it read company-only columns from
        	        // ENT_INFO; individuals add the placeholder.
        	        if("03".equals(customerType) || "04".equals(customerType)){
        	         sValue = "  /  ";
        	        }else{
        	         sValue = getValuesNomal(Sqlca,"OfficeFax",customerType,ssCustomerID);
        	        } 
        	        sMainFax= sMainFax + sValue + "@"; 	        
	        	}
	        	BaseasrBase.close();
		        sSplit = sMainFax.split("@");//分割数组取出其中一个模块
		        return sSplit[DataConvert.toInt(rowNum)];		        
	        }else if(("sMainPerson"+rowNum).equals(Flag)){//判断是否为共用体法人代表
	        	while(BaseasrBase.next())
	        	{
        	        String ssCustomerID = BaseasrBase.getString("customerid");
        	        customerType  = BaseasrBase.getString("customertype");
        	        String sValue = "";
        	        if("03".equals(customerType) || "04".equals(customerType)){
        	         sValue = "  /  ";
        	        }else{
        	         sValue = getValuesNomal(Sqlca,"FictitiousPerson",customerType,ssCustomerID);
        	        } 
        	        sMainPerson= sMainPerson + sValue + "@"; 	        
	        	}
	        	BaseasrBase.close();
		        sSplit = sMainPerson.split("@");//分割数组取出其中一个模块
		        return sSplit[DataConvert.toInt(rowNum)];		        
	        }else if(("sMainShip"+rowNum).equals(Flag)){//判断是否为共用体持股比例
	        	while(BaseasrBase.next())
	        	{
        	        String ssCustomerID = BaseasrBase.getString("customerid");
        	        customerType  = BaseasrBase.getString("customertype");
        	        String sValue = "";
        	        if("03".equals(customerType) || "04".equals(customerType)){
        	         sValue = "  /  ";
        	        }else{
        	         sValue = getValuesNomal(Sqlca,"FictitiousHeadShip",customerType,ssCustomerID);
        	        } 
        	        sMainShip= sMainShip + sValue + "@"; 	       
	        	}
	        	BaseasrBase.close();
		        sSplit = sMainShip.split("@");//分割数组取出其中一个模块
		        return sSplit[DataConvert.toInt(rowNum)];		        
			}
	        /***********************
	         *Main共用体区域
	         ***********************/
	        else if(("MainName"+rowNum).equals(Flag)) //判断是否为共用体姓名
	        {
	        	// Besides building the list, the Main branches record the selected row's customer
	        	// type in sRowType for the final check.
	        	while(BaseasrBase.next())
	        	{
			       String ssCustomerID = BaseasrBase.getString("customerid");
			       customerType  = BaseasrBase.getString("customertype");
			       // iRow++ compares before incrementing, so iRow counts from zero like RowNum,
			       // and only the row at that position sets sRowType.
			       if(iRow++ == DataConvert.toInt(rowNum)) sRowType = customerType;
			       String sValue="";
			       if("03".equals(customerType) || "04".equals(customerType)){
				       sValue = getValuesNomal(Sqlca,"FullName",customerType,ssCustomerID);
			       }else{
			    	   // For a non-individual customer, the individual is found through
			    	   // Customer_Relative with relationship '0109' on the SWContractApply object.
			    	   // That object is the contract tying this customer to the same joint record.
			    	   // That person's IND_INFO row supplies the value.
			    	   String ssCustomerRelativeID = Sqlca.getString("select RelativeID"+
	                               " from Customer_Relative where customerid='"+escapeLiteral(ssCustomerID)+"'"+
	                               " and relationship='0109'"+
	                               " and ObjectType='SWContractApply'"+
	                               " and objectno=(select serialno from business_contract where relativeserialno='"+escapeLiteral(RelativeSerialNo)+"' and customerid='"+escapeLiteral(ssCustomerID)+"')");
			    	   // getValues replaces a null or empty result with the placeholder, so a
			    	   // missing linked person still adds a segment.
			    	   sValue = getValues(Sqlca,"FullName",ssCustomerRelativeID);
			       }
			       sMainName = sMainName + sValue + "@";
	        	}
	        	BaseasrBase.close();
		        sSplit = sMainName.split("@");//分割数组取出其中一个模块
		        // Example: types [03, 05] with RowNum "0" return the placeholder, even though the
		        // list holds that individual's name. With RowNum "1", the linked person's name for
		        // the company is returned.
		        if("03".equals(sRowType) || "04".equals(sRowType)){
		        	return  "  /  ";
		        }else{
			        return sSplit[DataConvert.toInt(rowNum)];
		        }
	        }
	        else if(("MainCertType"+rowNum).equals(Flag)) //判断是否为共用体证件类型
	        {
	        	while(BaseasrBase.next())
	        	{
			        String ssCustomerID = BaseasrBase.getString("customerid");
		            customerType  = BaseasrBase.getString("customertype");
		            if(iRow++ == DataConvert.toInt(rowNum)) sRowType = customerType;
		            String sValue = "";
			        if("03".equals(customerType) || "04".equals(customerType)){
			            sValue = getValuesCode(Sqlca,"CertType","CertType",customerType,ssCustomerID);
		            }else{
			        	String ssCustomerRelativeID = Sqlca.getString("select RelativeID"+
	                            " from Customer_Relative where customerid='"+escapeLiteral(ssCustomerID)+"'"+
	                            " and relationship='0109'"+
	                            " and ObjectType='SWContractApply'"+
	                            " and objectno=(select serialno from business_contract where relativeserialno='"+escapeLiteral(RelativeSerialNo)+"' and customerid='"+escapeLiteral(ssCustomerID)+"')");
			        	// getCode reads the linked person's certificate type through getItemName,
			        	// in the same way that getValuesCode does for individuals.
			        	sValue = getCode(Sqlca,"CertType","CertType",ssCustomerRelativeID);
		            } 	        
		            sMainCertType = sMainCertType + sValue + "@";
	        	}
	        	BaseasrBase.close();		      
		        sSplit = sMainCertType.split("@");//分割数组取出其中一个模块
		        if("03".equals(sRowType) || "04".equals(sRowType)){
		        	return  "  /  ";
		        }
		        else
		        	return  sSplit[DataConvert.toInt(rowNum)];
	      	  
	        }
	       else if(("MainCertID"+rowNum).equals(Flag)) //判断是否为共用体证件号
	        {
	        	while(BaseasrBase.next())
	        	{
			        String ssCustomerID = BaseasrBase.getString("customerid");
			        customerType  = BaseasrBase.getString("customertype");
			        // The selected row is again tracked so an individual at RowNum yields the
			        // placeholder rather than its certificate number.
			        if(iRow++ == DataConvert.toInt(rowNum)) sRowType = customerType;
			        String sValue = "";
        	        if("03".equals(customerType) || "04".equals(customerType)){
        	         sValue = getValuesNomal(Sqlca,"CertID",customerType,ssCustomerID);
        	        }else{
			        	String ssCustomerRelativeID = Sqlca.getString("select RelativeID"+
	                            " from Customer_Relative where customerid='"+escapeLiteral(ssCustomerID)+"'"+
	                            " and relationship='0109'"+
	                            " and ObjectType='SWContractApply'"+
	                            " and objectno=(select serialno from business_contract where relativeserialno='"+escapeLiteral(RelativeSerialNo)+"' and customerid='"+escapeLiteral(ssCustomerID)+"')");
			        	sValue = getValues(Sqlca,"CertID",ssCustomerRelativeID);
        	        } 		            
			        sMainCertID= sMainCertID + sValue + "@";  
	        	}
	        	BaseasrBase.close();
		        sSplit = sMainCertID.split("@");//分割数组取出其中一个模块
		        if("03".equals(sRowType) || "04".equals(sRowType)){
		        	return  "  /  ";
		        }else{ 
		        	return sSplit[DataConvert.toInt(rowNum)];
		        }
	        }
	       else if(("MainAdd"+rowNum).equals(Flag)) //判断是否为共用体家庭地址
	        {
	        	while(BaseasrBase.next())
	        	{
        	        String ssCustomerID = BaseasrBase.getString("customerid");
        	        customerType  = BaseasrBase.getString("customertype");
        	        if(iRow++ == DataConvert.toInt(rowNum)) sRowType = customerType;
        	        String sValue = "";
        	        if("03".equals(customerType) || "04".equals(customerType)){
        	         // Both individuals and linked persons give FamilyAdd here, unlike the
        	         // sMainAdd branch, which uses the office address for companies.
        	         sValue = getValuesNomal(Sqlca,"FamilyAdd",customerType,ssCustomerID);
        	        }else{
        	        	String ssCustomerRelativeID = Sqlca.getString("select RelativeID"+
		                        " from Customer_Relative where customerid='"+escapeLiteral(ssCustomerID)+"'"+
		                        " and relationship='0109'"+
		                        " and ObjectType='SWContractApply'"+
		                        " and objectno=(select serialno from business_contract where relativeserialno='"+escapeLiteral(RelativeSerialNo)+"' and customerid='"+escapeLiteral(ssCustomerID)+"')");
        	        	sValue = getValues(Sqlca,"FamilyAdd",ssCustomerRelativeID);
        	        } 
        	        
        	        sMainAdd= sMainAdd + sValue + "@";
	        	}
	        	BaseasrBase.close();
		        sSplit = sMainAdd.split("@");//分割数组取出其中一个模块
		        if("03".equals(sRowType) || "04".equals(sRowType)){
		        	return  "  /  ";
		        }else{ 
		        	return sSplit[DataConvert.toInt(rowNum)];
		        }  	        
	        }
	       else if(("MainWorkTel"+rowNum).equals(Flag)) //判断是否为共用体电话
	        {
	        	while(BaseasrBase.next())
	        	{
        	        String ssCustomerID = BaseasrBase.getString("customerid");
        	        customerType  = BaseasrBase.getString("customertype");
        	        if(iRow++ == DataConvert.toInt(rowNum)) sRowType = customerType;
        	        String sValue = "";
        	        if("03".equals(customerType) || "04".equals(customerType)){
        	         // Phone uses familytel from both sources, since every value in this area
        	         // comes from IND_INFO.
        	         sValue = getValuesNomal(Sqlca,"familytel",customerType,ssCustomerID);
        	        }else{
        	        	String ssCustomerRelativeID = Sqlca.getString("select RelativeID"+
		                        " from Customer_Relative where customerid='"+escapeLiteral(ssCustomerID)+"'"+
		                        " and relationship='0109'"+
		                        " and ObjectType='SWContractApply'"+
		                        " and objectno=(select serialno from business_contract where relativeserialno='"+escapeLiteral(RelativeSerialNo)+"' and customerid='"+escapeLiteral(ssCustomerID)+"')");
        	        	sValue = getValues(Sqlca,"familytel",ssCustomerRelativeID);
        	        } 
        	        sMainWorkTel= sMainWorkTel + sValue + "@";	        
	        	}
	        	BaseasrBase.close();		    
		        sSplit = sMainWorkTel.split("@");//分割数组取出其中一个模块
		        if("03".equals(sRowType) || "04".equals(sRowType)){
		        	return  "  /  ";
		        }else{ 
		        	return sSplit[DataConvert.toInt(rowNum)];
		        }  	        
	        }
	       else if(("MainFax"+rowNum).equals(Flag)) //判断是否为共用体传真
	        {
	           // The fax has no per-row source in the Main area, so the opened result set is
	           // closed and the placeholder is returned directly.
	           BaseasrBase.close();
		       return  "  /  ";
	        }
	        else
	        {
	    	   // Reached when Flag's prefix or its row suffix matches none of the branches above.
	    	   return "   ";
	        }
		}else{
			// RowNum is at or beyond the number of customers on the joint record.
			return  "  /  ";
		}
	}

    /**
     * Doubles each single quote so the value stays inside the quoted SQL literal it is
     * concatenated into; null passes through, and string concatenation then writes the text null.
     */
    private static String escapeLiteral(String value){
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Reads one column for a customer: from IND_INFO for types 03 and 04, from ENT_INFO for type
     * 05. ColumnName goes into the SELECT list unquoted, so it must name a real column of the
     * chosen table; only the customer ID is escaped.
     */
    public String getValuesNomal(Transaction Sqlca, String ColumnName,String customerType, String ssCustomerID) throws Exception{
	      //若Nomal客户信息表区域
		if(ColumnName == null){
			throw new Exception("字段为空");
		}
		String sSql = "";
		String sValue = "";				
		if("03".equals(customerType) || "04".equals(customerType)){
			sSql = "select "+ColumnName+" as ColumName"+" from IND_INFO  where customerid='"+escapeLiteral(ssCustomerID)+"'";//个人客户基本信息
		}
		if("05".equals(customerType)){
			sSql = "select "+ColumnName+" as ColumName"+" from ENT_INFO  where customerid='"+escapeLiteral(ssCustomerID)+"'";//企业客户基本信息
		}
		sValue = Sqlca.getString(sSql);//执行SQL语句（取字段名称）
		// Null and empty results both become the placeholder, which keeps every "@" segment in run
		// non-blank.
		if("".equals(sValue) || sValue ==null)
			sValue = "  /  ";
		return sValue;
	}
    
     /**
      * Turns a coded column into its display name through the database function
      * getItemName(codeNO, column), for individuals only. Type 05 yields the placeholder, and any
      * other type returns the empty string it started with. codeNO goes into quotes as given, and
      * the shown caller passes the literal "CertType".
      */
     public  String getValuesCode(Transaction Sqlca, String codeNO,String ColumnName,String customerType, String ssCustomerID)  throws Exception{
 	      //若Nomal客户信息表区域
 		if(ColumnName == null){
 			throw new Exception("字段为空");//判断是否为空
 		}
 		String sSql = "";
 		String sValue = "";
 			if("03".equals(customerType) || "04".equals(customerType)){
 				sValue = Sqlca.getString("select getItemName('"+codeNO+"',"+ColumnName+")"+" as ColumName"
 						+" from IND_INFO where customerid='"+escapeLiteral(ssCustomerID)+"'");//个人客户基本信息
 				if("".equals(sValue) || sValue ==null)
 					sValue = "  /  ";
 			}
 			if("05".equals(customerType)){
 				sValue = "  /  ";
 			}
 		return sValue;
 	}
 
	/**
	 * Works like getValuesNomal but always reads IND_INFO; run uses it for the individual linked
	 * to a non-individual joint customer.
	 */
	public String getValues(Transaction SqlcaN, String ColumnName,
			String ssCustomerID) throws Exception{
 		if(ColumnName == null){
 			throw new Exception("字段为空");//判断是否为空
 		}
		String sSql = "";
		String sValue = "";
		sSql = "select "+ColumnName+" as ColumName"+" from IND_INFO II where customerid='"+escapeLiteral(ssCustomerID)+"'";//个人客户基本信息
		sValue =SqlcaN.getString(sSql);
		if("".equals(sValue) || sValue ==null)
			sValue = "  /  ";
		return sValue;
	}
	/**
	 * IND_INFO-only counterpart of getValuesCode: returns the item name for the coded column, or
	 * the placeholder when the query gives null or empty.
	 */
	public String getCode(Transaction SqlcaN, String CodeNo, String ColumnName,String ssCustomerID) throws Exception{
 		if(ColumnName == null){
 			throw new Exception("字段为空");
 		}
		String sSql = "";
		String sValue = "";				
		sValue =SqlcaN.getString("select getItemName('"+CodeNo+"',"+ColumnName+")"+" as ColumName"+" from IND_INFO II where customerid='"+escapeLiteral(ssCustomerID)+"'");//个人客户基本信息
		if("".equals(sValue) || sValue ==null)
			sValue = "  /  ";
		return sValue;
	}	
}
