/*
 * Answers one field request about the collateral linked to a contract application. run reads
 * SerialNo, Flag and GuarantyType, doubles any single quotes in the serial and the type, and hands
 * the request to one helper chosen by Flag. Each helper reads Guaranty_info rows linked through
 * guaranty_relative with ObjectType 'CBContractApply' and a GuarantyType that starts with the
 * given prefix. Depending on the helper, it then sums a numeric column, joins text values with
 * '/', or turns a row count into "0" or "1"; for CMLocation it first checks the contract's
 * business type. For several text flags, and for an unknown flag, run returns a run of spaces
 * instead of an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.text.NumberFormat;

public class SelectAllGuarantyObjectInfo extends Bizlet {

    /**
     * 合同信息引入
     * getValues          查询数值类型字段         flag:HouseArea CountryArea ConfirmValue 
     *                                                       EvalNetValue RegisterPrice DealPrice 
     *                                                       
     *getValuesNomer   查询字符类型字段        flag:PlaceNo  OtherRightID   EvalOrgName
     *                                                       EvalDate OtherArea OtherAreaRemark Location GuarantyName
     *getCodeTypeName  查询码表字段        flag:GuarantyArea HouseType
     *getCount              查询个数                flag:HouseCount 
     *getRightID      查询产权编号         flag:RightID
     *getCMLocation   查询抵押物坐落      falg:CMLocation
     *                                                       
     */
    @Override
    public Object run(Transaction Sqlca) throws Exception {   
    	
    	//获得传入申请流水号--编号
    	String ObjectNo = (String)this.getAttribute("SerialNo");
    	
    	//字段标示
    	String Flag = (String)this.getAttribute("Flag");
        String GuarantyType = (String)this.getAttribute("GuarantyType");
        
    	if(ObjectNo==null) ObjectNo="";
    	if(Flag==null) Flag="";
     	// Null attributes become empty strings, so the replace calls and the SQL concatenation
     	// never see null. An empty GuarantyType becomes the pattern '%', which matches every
     	// linked row whose GuarantyType is not null.
     	if(GuarantyType==null) GuarantyType="";
     	
     	//转义单引号，防止SQL注入
     	ObjectNo = ObjectNo.replace("'", "''");
     	// Doubling each single quote keeps the value inside its quoted SQL literal, e.g. A'B
     	// becomes A''B; column names and code-list types come from literals in run, not from
     	// attributes.
     	GuarantyType = GuarantyType.replace("'", "''");
     	
    	// rs is only a placeholder passed to each helper. Helpers assign their own result set to
    	// their copy of the parameter, so this variable stays null here.
    	ASResultSet rs=null; 

      if("HouseArea".equals(Flag)) //建筑面积
      {
    	  // Numeric flags go to getValues. Each ...Big variant reads the same column as its plain
    	  // twin and only passes Format "Big", which routes the sum through
    	  // StringFunction.numberToChinese.
    	  return this.getValues(Sqlca, rs, "HouseArea", ObjectNo, GuarantyType, "");
      }else if("ConfirmValue".equals(Flag))//价值（小写）
      {
    	  return this.getValues(Sqlca, rs, "ConfirmValue", ObjectNo, GuarantyType, "");
      }else if("ConfirmValueBig".equals(Flag))//权证价值（大写）
      {
    	  return this.getValues(Sqlca, rs, "ConfirmValue", ObjectNo, GuarantyType, "Big");
      }else if("EvalNetValue".equals(Flag))//评估净值（小写）
      {
    	  return this.getValues(Sqlca, rs, "EvalNetValue", ObjectNo, GuarantyType, "");
      }else if("EvalNetValueBig".equals(Flag))//评估净值（大写）
      {
    	  return this.getValues(Sqlca, rs, "EvalNetValue", ObjectNo, GuarantyType, "Big");
      }else if("RegisterPrice".equals(Flag))//账面价值（小写）
      {
    	  return this.getValues(Sqlca, rs, "RegisterPrice", ObjectNo, GuarantyType, "");
      }else if("RegisterPriceBig".equals(Flag))//账面价值（大写）
      {
    	  return this.getValues(Sqlca, rs, "RegisterPrice", ObjectNo, GuarantyType, "Big");
      }else if("Attribute4".equals(Flag))//土地面积
      {
    	  return this.getValues(Sqlca, rs, "Attribute4", ObjectNo, GuarantyType, "");
      }else if("CountryArea".equals(Flag))//分摊面积
      {
    	  return this.getValues(Sqlca, rs, "CountryArea", ObjectNo, GuarantyType, "");
      }else if("DealPrice".equals(Flag))//成交价格（小写）
      {
    	  return this.getValues(Sqlca, rs, "DealPrice", ObjectNo, GuarantyType, "");
      }else if("DealPriceBig".equals(Flag))//成交价格（大写）
      {
    	  return this.getValues(Sqlca, rs, "DealPrice", ObjectNo, GuarantyType, "Big");
      } else if ("Date6".equals(Flag))//评估基准日
      {
    	  // Date6 and EvalDate both read text through getValuesNomer, so dates come back as
    	  // stored, with several rows joined by '/'.
    	  return this.getValuesNomer(Sqlca,rs,"Date6",ObjectNo,GuarantyType);
      } else if ("GuarantyArea".equals(Flag))//所在地区
      {
    	  // GuarantyArea codes are resolved with the code list AreaCode; HouseType further down
    	  // uses AssHouseType.
    	  return this.getCodeTypeName(Sqlca,rs,"GuarantyArea","AreaCode",ObjectNo,GuarantyType);
      } else if ("HouseCount".equals(Flag))//新房二手房数量
      {
    	  // The three count flags return "0" for one or two matching rows and "1" otherwise.
    	  // HouseCountX and HouseCountQ count only GuarantySubType '10' and '20' rows
    	  // respectively.
    	  return this.getCount(Sqlca,rs,ObjectNo,GuarantyType);
      }else if ("HouseCountX".equals(Flag))//新房二手房数量
      {
    	  return this.getCountX(Sqlca,rs,ObjectNo,GuarantyType);
      } else if ("HouseCountQ".equals(Flag))//新房二手房数量
      {
    	  return this.getCountQ(Sqlca,rs,ObjectNo,GuarantyType);
      } else if ("PlaceNo".equals(Flag))//项目名称
      {
    	  return this.getValuesNomer(Sqlca,rs,"PlaceNo",ObjectNo,GuarantyType);
      }
        else if ("OtherRightID".equals(Flag))//其它权证/其它权证/其它权证
      {
    	  return this.getValuesNomer(Sqlca,rs,"OtherRightID",ObjectNo,GuarantyType);
      }
      else if ("EvalOrgName".equals(Flag))//评估机构
      {
    	  return this.getValuesNomer(Sqlca,rs,"EvalOrgName",ObjectNo,GuarantyType);
      }
          else if ("EvalDate".equals(Flag))//评估基准日
      {
    	  return this.getValuesNomer(Sqlca,rs,"EvalDate",ObjectNo,GuarantyType);
      }
         else if ("OtherArea".equals(Flag))//第三方区域评级
      {
    		  // A non-empty result is wrapped in parentheses, e.g. A/B becomes (A/B), while an
    		  // empty one stays empty; the two branches cover both cases, so this flag always
    		  // returns here.
    		  String title=this.getValuesNomer(Sqlca,rs,"OtherArea",ObjectNo,GuarantyType);
    	      if(!"".equals(title)) {return "("+title+")";}
    	      else if("".equals(title)){return "";}
      }
         else if ("OtherAreaRemark".equals(Flag))//区域评级备注
      {
			   String title=this.getValuesNomer(Sqlca,rs,"OtherAreaRemark",ObjectNo,GuarantyType);
			   if(!"".equals(title)) {return "("+title+")";}
			   else if("".equals(title)){return "";}
      }
        else if ("Location".equals(Flag))//抵押物坐落
        {
			   // For Location, RightID, GuarantyName, HouseType and CMLocation, an empty result is
			   // replaced by fifteen spaces rather than returned empty.
			   String GuarantyNametitle=this.getValuesNomer(Sqlca,rs,"Location",ObjectNo,GuarantyType);
			   if(!"".equals(GuarantyNametitle)) {return GuarantyNametitle;}
			   else if("".equals(GuarantyNametitle)){return "               ";}
        }
         else if ("RightID".equals(Flag))//权证编号
         {
			   String title9=this.getRightID(Sqlca,rs,ObjectNo,GuarantyType);
			   if(!"".equals(title9)) {return title9;}
			   else if("".equals(title9)){return "               ";}
         }
         else if ("GuarantyName".equals(Flag))//抵押物名称
      {
			   String GuarantyNametitle=this.getValuesNomer(Sqlca,rs,"GuarantyName",ObjectNo,GuarantyType);
			   if(!"".equals(GuarantyNametitle)) {return GuarantyNametitle;}
			   else if("".equals(GuarantyNametitle)){return "               ";}
      }
         else if ("HouseType".equals(Flag))//房屋类型
      {
			   String title3=this.getCodeTypeName(Sqlca,rs,"HouseType","AssHouseType",ObjectNo,GuarantyType);
			   if(!"".equals(title3)) {return title3;}
			   else if("".equals(title3)){return "               ";}
      }
         else if ("CMLocation".equals(Flag))//担保物地点
      {
			   // getCMLocation ignores GuarantyType and treats ObjectNo as a Business_Contract
			   // serial number.
			   String title24=this.getCMLocation(Sqlca,rs,ObjectNo);
				if(!"".equals(title24)) {return title24;}
				else if("".equals(title24)){return "               ";}	
			
      }
          // Reached only when Flag matches none of the branches, because every matched branch
          // returns on all its paths; the reply is thirteen spaces.
          return "             ";//未匹配到任何标识时返回空白
    }   
    
    /**
     * 查询合同关联抵押物数值类型信息
     * @param Sqlca
     * @param rs
     * @param ColumnName
     * @param ObjectNo
     * @param GuarantyType
     * @param Format "Big" 大写; "" 数值;
     * @return
     * @throws Exception
     */
    public String getValues(Transaction Sqlca, ASResultSet rs,String ColumnName,String ObjectNo,String GuarantyType,String Format) throws Exception
    {
    	 // Sums ColumnName over every linked guaranty row, so two rows of 85.5 and 40.25 give
    	 // 125.75, and no rows leave the sum at 0.0. ColumnName is spliced into the SELECT list,
    	 // which is why a null name is rejected first.
    	 if(ColumnName == null) {throw new Exception("字段为空");}
    	 String sReturnStr = ""; 	String tempStr = ""; 
    	 double sArea =0.0 ;
    	 double sTempArea  =0.0 ;
    	 
    	// The EXISTS subquery returns each guaranty row at most once, even when guaranty_relative
    	// links it to the application several times, so no value is added twice.
    	String sql = "select "+ColumnName+" from Guaranty_info  GI where exists (select 1 from guaranty_relative GR " +
    	 			" where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+ObjectNo+"' and GR.GuarantyID=GI.Guarantyid ) " +
    	 			"and GuarantyType like '"+GuarantyType+"%'";
    	 
    	 try{
    		 rs = Sqlca.getResultSet(sql);
    		while (rs.next()){
    		  //累加
    		    sTempArea = rs.getDouble(ColumnName);
    		    sArea += sTempArea;  		
    		}
    		//释放结果集占用资源
  			rs.getStatement().close();
    	}catch (Exception e) {
			// Any failure in the query or the read, including an unknown column, surfaces as a new
			// Exception whose message names the column.
			throw new Exception("\n查询字段错误,名称:"+ColumnName);
		}
    	 
    //四舍五入
    	 NumberFormat numFormat = NumberFormat.getInstance();
			 // Exactly three fraction digits are kept, so 125.75 formats as 125.750 and 2.34567 as
			 // 2.346. The default NumberFormat rounds half-even and may insert grouping
			 // separators.
			 numFormat.setMaximumFractionDigits(3);
			 numFormat.setMinimumFractionDigits(3);
			 tempStr = numFormat.format(sArea);
    		
    		// Removes grouping commas so parseDouble can read the text, e.g. 1,234.500 becomes
    		// 1234.500.
    		tempStr = tempStr.replaceAll(",", "");
    	//大写显示
    		if("Big".equals(Format))
    		{
    			//转大写 
    			sReturnStr = StringFunction.numberToChinese(Double.parseDouble(tempStr));
    		}else{
    			//转格式
    			int tempArea = (int)Double.parseDouble(tempStr);
        		// A whole number drops its decimals (100.000 gives "100"). Otherwise Double's own
        		// string form is used, which drops trailing zeros (125.750 gives "125.75").
        		if(Double.parseDouble(tempStr) == tempArea){
        			sReturnStr = String.valueOf(tempArea);
        		}else{
        			sReturnStr = String.valueOf(Double.parseDouble(tempStr));
        		}
    		}
    	return sReturnStr;
    }     
    
    
    
        /**
         * 查询合同关联抵押物 承兑汇票 -字符类型信息
         * @param Sqlca
         * @param rs
         * @param ColumnName   字段名称
         * @param ObjectNo
         * @param GuarantyType
         * @return
         * @throws Exception
         */
         public String getValuesNomer(Transaction Sqlca, ASResultSet rs,String ColumnName,
        		 				String ObjectNo,String GuarantyType) throws Exception 
         {
        	        // Collects one text column from every linked guaranty row. In SQL, each '/'
        	        // inside a value is turned into the full-width '／', so an ASCII '/' only ever
        	        // separates rows. Null and empty values are skipped, e.g. rows A, null, B give
        	        // A/B/ before removeOvers.
        	        if(ColumnName == null) {throw new Exception("字段为空");}
                 	String ColumName = "",TempCol = "",Values = "";  			
     				String sql = "select replace("+ColumnName+",'/','／') as ColumName from Guaranty_info  GI where exists " +
								 "(select 1 from guaranty_relative GR " +
								 " where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+ObjectNo+"' and GR.GuarantyID=GI.Guarantyid ) " +
								 "and GuarantyType like '"+GuarantyType+"%'";
				 try{
					 	rs = Sqlca.getResultSet(sql);
						 while (rs.next()) {
			               ColumName = rs.getString("ColumName");
				           if(ColumName == null) ColumName = "";
				           if(!"".equals(ColumName)){
				        	   Values += ColumName+"/";
				           }
						 }
					 	 //释放结果集占用资源
			  			 rs.getStatement().close();
			  			
			  			 // removeOvers is called only on a non-empty list; with no values the
			  			 // method returns an empty string.
			  			 if(!"".equals(Values)){
			             	Values = FileList.removeOvers(Values,"/");
				         }
					 } catch (Exception e) {
						// A failure anywhere in the query, the loop or removeOvers is rethrown
						// with the column name in the message.
						throw new Exception("\n查询字段错误,名称:"+ColumnName);
					 }	
       	 return Values;
         }
         
         /**
          * 查询合同关联抵押物 承兑汇票 -字符类型信息
          * @param Sqlca
          * @param rs
          * @param ColumnName   字段名称
          * @param TypeNo       码表类型
          * @param ObjectNo
          * @param GuarantyType
          * @return
          * @throws Exception
          */
          public String getCodeTypeName(Transaction Sqlca, ASResultSet rs,String ColumnName, String TypeNo,
         		 				String ObjectNo,String GuarantyType) throws Exception 
          {
         	        // Gathers rows the same way as getValuesNomer, but each stored value is passed
         	        // with TypeNo to the database function getItemName, and what that returns is
         	        // joined. The '/' replacement is not applied here.
         	        if(ColumnName == null) {throw new Exception("字段为空");}
                  	String ColumName = "",TempCol = "",Values = "";  			
      				String sql = "select getItemName('"+TypeNo+"',"+ColumnName+") as ColumName from Guaranty_info  GI where exists " +
 								 "(select 1 from guaranty_relative GR " +
 								 " where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+ObjectNo+"' and GR.GuarantyID=GI.Guarantyid ) " +
 								 "and GuarantyType like '"+GuarantyType+"%'";
 				 try{
 					 	rs = Sqlca.getResultSet(sql);
 						 while (rs.next()) {
 			               ColumName = rs.getString("ColumName");
 				           if(ColumName == null) ColumName = "";
 				           if(!"".equals(ColumName)){
 				        	   Values += ColumName+"/";
 				           }
 						 }
 					 	 //释放结果集占用资源
 			  			 rs.getStatement().close();
 			  			
 			  			 if(!"".equals(Values)){
 			             	Values = FileList.removeOvers(Values,"/");
 				         }
 					 } catch (Exception e) {
 						throw new Exception("\n查询字段错误,名称:"+ColumnName);
 					 }	
        	 return Values;
          }
          
          
        /**
          * 查询合同关联抵押物个数，1至2个返回"0"，否则返回"1"
          * @param Sqlca
          * @param rs
          * @param ObjectNo  合同编号
          * @param GuarantyType
          * @throws Exception
          */
          public String getCount(Transaction Sqlca, ASResultSet rs,String ObjectNo,String GuarantyType) throws Exception 
          {				
     	        		// Counts linked rows with count(*) and reads the count as a string through
     	        		// Sqlca.getString, then parses it. A count of 1 or 2 gives "0", while 0 or
     	        		// 3 and more give "1", e.g. 2 → "0" and 3 → "1".
     	        		String sql = "select count(*) as cut from Guaranty_info  GI where exists (select 1 from guaranty_relative GR" +
     	        					 " where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+ObjectNo+"' and GR.GuarantyID=GI.Guarantyid ) " +
     	        					 "and GuarantyType like '"+GuarantyType+"%'";
     							
     					       String Count = Sqlca.getString(sql); //匹配到的数量
          
							if(Integer.parseInt(Count) < 3 && Integer.parseInt(Count) != 0){
								return "0";
							}else{
								return "1";
							}
      	      }
          
        /**
         * 查询合同关联子类型为10的抵押物个数，1至2个返回"0"，否则返回"1"
         * @param Sqlca
         * @param rs
         * @param ObjectNo  合同编号
         * @param GuarantyType
         * @throws Exception
         */
         public String getCountX(Transaction Sqlca, ASResultSet rs,String ObjectNo,String GuarantyType) throws Exception 
         {				
    	        		// Applies the same rule as getCount, written as a range test, but counts
    	        		// only GuarantySubType '10' rows: 0 → "1", 2 → "0", 5 → "1".
    	        		String sql = "select count(*) as cut from Guaranty_info  GI where exists (select 1 from guaranty_relative GR" +
    	        					 " where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+ObjectNo+"' and GR.GuarantyID=GI.Guarantyid ) " +
    	        					 "and GuarantyType like '"+GuarantyType+"%' and GuarantySubType = '10'";
    			        
    					       String Count = Sqlca.getString(sql); //匹配到的数量
         
							if(Integer.parseInt(Count) >= 1 && Integer.parseInt(Count) <= 2){
								return "0";
							}else{
								return "1";
							}
     	      }
         
         /**
         * 查询合同关联子类型为20的抵押物个数，1至2个返回"0"，否则返回"1"
         * @param Sqlca
         * @param rs
         * @param ObjectNo  合同编号
         * @param GuarantyType
         * @throws Exception
         */
         public String getCountQ(Transaction Sqlca, ASResultSet rs,String ObjectNo,String GuarantyType) throws Exception 
         {				
    	        		// Mirrors getCountX for GuarantySubType '20' rows, with the same 1-to-2 →
    	        		// "0" rule.
    	        		String sql = "select count(*) as cut from Guaranty_info  GI where exists (select 1 from guaranty_relative GR" +
    	        					 " where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+ObjectNo+"' and GR.GuarantyID=GI.Guarantyid ) " +
    	        					 "and GuarantyType like '"+GuarantyType+"%' and GuarantySubType = '20'";
    			        
    					       String Count = Sqlca.getString(sql); //匹配到的数量
         
							if(Integer.parseInt(Count) >= 1 && Integer.parseInt(Count) <= 2){
								return "0";
							}else{
								return "1";
							}
     	      }
         
          /**
           * 权证编号
           * @param Sqlca
           * @param rs
           * @param ObjectNo
           * @param GuarantyType 抵押物类型
           * @return
           * @throws Exception
           */
           public String getRightID(Transaction Sqlca, ASResultSet rs,String ObjectNo,String GuarantyType) throws Exception 
           {				
        	        // The CASE in the query turns a RightID of '0' or '' into '', so those rows
        	        // are skipped along with nulls, e.g. rows R1, 0, R2 give R1/R2/ before
        	        // removeOvers. Unlike the other text helpers there is no try/catch, so SQL
        	        // errors reach the caller unwrapped.
        	        String ColumName = "",TempCol = "",Values = "";  			
     				String sql = "select (case when RightID = '0' then '' when RightID='' then '' else  RightID end) as RightID from Guaranty_info  GI where exists " +
     						 "(select 1 from guaranty_relative GR " +
     						 " where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+ObjectNo+"' and GR.GuarantyID=GI.Guarantyid ) " +
     						 "and GuarantyType like '"+GuarantyType+"%'";
     								
				 	rs = Sqlca.getResultSet(sql);
					 while (rs.next()) {
		               ColumName = rs.getString("RightID");
			           if(ColumName == null) ColumName = "";
			           if(!"".equals(ColumName)){
			        	   Values += ColumName+"/";
			           }
					 }
				 	 //释放结果集占用资源
		  			 rs.getStatement().close();
		  			
		  			 if(!"".equals(Values)){
		             	Values = FileList.removeOvers(Values,"/");
			         }
    				 	
          return Values;
           }
       
           /**
            * 查询抵押物坐落信息
              * @param Sqlca
              * @param rs
              * @param ContractSerialNo  合同编号
              * @throws Exception
              */
              public String getCMLocation(Transaction Sqlca, ASResultSet rs,String ContractSerialNo) throws Exception 
              {
            	  // ContractSerialNo is matched against Business_Contract.SerialNo. When no
            	  // contract is found the BusinessType is null, which becomes '' and takes the
            	  // contract-stage path below.
            	  String ColumName = "",TempCol = "",Values = "";  
            	
            	  //先判断是否为接力贷款
            	  String BusinessType = Sqlca.getString("select BusinessType from Business_Contract where SerialNo  ='"+ContractSerialNo+"'");
            	  if(BusinessType == null)BusinessType = "";

            	  // For business type 1150070 the location comes from the earlier application. The
            	  // contract's LOADRELABARCODE is matched to Business_Apply.Bar_Code_No, and
            	  // locations of type exactly 020010 linked to that application as 'CBCreditApply'
            	  // are joined with '/'.
            	  if("1150070".equals(BusinessType)){//若为接力贷款，则需去申请阶段取数据
            		  String sql = "select GI.LOCATION  from GUARANTY_INFO GI, GUARANTY_RELATIVE GR, BUSINESS_APPLY BA "
            			  + " where BA.Bar_Code_No in (select BC.LOADRELABARCODE FROM BUSINESS_CONTRACT BC WHERE BC.SERIALNO = '"+ContractSerialNo+"' )"
            			  + " AND GI.GUARANTYID = GR.GUARANTYID   AND GR.OBJECTTYPE = 'CBCreditApply' AND BA.SERIALNO = GR.OBJECTNO  AND GI.GUARANTYTYPE = '020010'";
            		  
                	rs = Sqlca.getResultSet(sql);
					while (rs.next()) {
						ColumName = rs.getString("LOCATION");
				           if(ColumName == null) ColumName = "";
				           if(!"".equals(ColumName)){
				        	   Values += ColumName+"/";
				           }
					 }
					//释放结果集占用资源
		  			rs.getStatement().close();
		  			
		  			if(!"".equals(Values)){
		             	Values = FileList.removeOvers(Values,"/");
			        }
	            	return Values;
            	  }
            	  //否则从合同阶段取值
            	  Values = this.getValuesNomer(Sqlca,rs,"Location",ContractSerialNo,"020010");
					 return Values;
      }
}
