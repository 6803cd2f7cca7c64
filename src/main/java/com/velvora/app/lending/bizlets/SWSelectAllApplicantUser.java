/*
 * Builds one text value for a contract document, chosen by the Flag attribute. The value can be
 * the main customer's details, all applicants' details joined with "/", product type names, an
 * amount or rate from AS400_PUTOUT_RATE, or a computed fee. run reads four attributes and loads
 * the main customer's fields when CustomerType is 03, 04 or 05. It then tests the flag against a
 * chain of branches, and each branch returns as soon as it matches. Per-applicant values come from
 * getValuesCustomerID and getCodeCustomerID, which return a value followed by "/" or an empty
 * string, so appending them builds a slash-separated list that FileList.removeOvers then
 * processes. A flag that no branch returns for yields ten spaces.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.amarscript.Expression;
import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * Runs as a Bizlet: inputs arrive as attributes set before run is called, and the result is the
 * returned Object, which is a String on every path here.
 */
public class SWSelectAllApplicantUser extends Bizlet {

	/**
	 * Missing attributes are replaced by empty strings first, so the equals tests below compare
	 * against "" rather than null; a non-String attribute would fail the cast with
	 * ClassCastException.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//参数定义
		//取当前合同的流水号
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sFlag = (String)this.getAttribute("Flag");
		String sApplicantType = (String)this.getAttribute("ApplicantType");
		String sCustomerType = (String)this.getAttribute("CustomerType");
		//空值判断
		sSerialNo = (sSerialNo == null)?"":sSerialNo;
		sFlag = (sFlag == null)?"":sFlag;
		sApplicantType = (sApplicantType == null)?"":sApplicantType;
		sCustomerType = (sCustomerType == null)?"":sCustomerType;
		
		
		//字段定义
		String sMainPrefix = "";
		// The Main* fields stay empty unless CustomerType is 03, 04 or 05. For any other type the
		// All* branches below therefore treat the main customer as absent.
		String sMainPerson = "";
		String sMainCertType = "";
		String sMainCertId = "";
		String sMainMobile = "";
		String sMainAdd = "";
		String sMainWorkTel = "";
		//定义申请人
		String sApplicants1 = "";
		String sApplicants2 = "";
		//总资产和总年利率
		Double dSum = null;
		String sRate = "";
		String sSubType = "";		
		String sReturnValue1 = "";	
		// Two spaces. The blank result "  /  " used by many branches is this value on each side of
		// a slash, and the final fallback repeats it five times.
		String sReturnValue2 = "  ";	   //空白格

		//拼接SQL语句，取得申请人以及共同申请人的概况
		String sSqlname = "select ci.customertype,ci.customerid from customer_info ci,business_applicant ba where ci.customerid=ba.applicantid "+
				" and ba.ObjectType = 'SWContractApply' "+
				" and ba.objectno='"+escapeSql(sSerialNo)+"' and ba.ApplicantType = '"+escapeSql(sApplicantType)+"'";
		// For applicant type 030 the query is narrowed by customer type: CustomerType 03 keeps
		// applicants whose customer type is 03 or 04, and any other CustomerType keeps only 05.
		// Other applicant types return every applicant of that type on the contract. The string is
		// only built here; each All* and Applicant* branch runs it separately.
		if("030".equals(sApplicantType)){
			if("03".equals(sCustomerType)){
				sSqlname += "and ci.customertype in ('03','04')";
			}else{
				sSqlname += "and ci.customertype ='05'";
			}
		}
		
		//判断当前是个人客户
		if("03".equals(sCustomerType) || "04".equals(sCustomerType)){
			// Reads the contract's own customer from IND_INFO through a subquery on
			// BUSINESS_CONTRACT, translating the certificate type with getItemName and code
			// CertType; only the first row is used.
			ASResultSet rs = Sqlca.getResultSet("select FullName,getItemName('CertType',CertType) as CertType,CertID ,MobileTelephone,FamilyAdd,WorkTel "+
					" from IND_INFO where CustomerID= (select CustomerID from BUSINESS_CONTRACT where  SerialNo = '"+escapeSql(sSerialNo)+"')");
			//将检索出来的信息分别统一赋值
			if(rs.next()){
				sMainPrefix = rs.getString("FullName");
				sMainCertType = rs.getString("CertType");
				sMainCertId = rs.getString("CertID");
				sMainMobile = rs.getString("MobileTelephone");
				sMainAdd = rs.getString("FamilyAdd");
				sMainWorkTel = rs.getString("WorkTel");
			}
			// The statement is closed before any Main* flag can return, so no later branch depends
			// on this result set.
			rs.getStatement().close();
			//空值处理
			sMainPrefix = (sMainPrefix == null)?"":sMainPrefix;
			sMainCertType = (sMainCertType == null)?"":sMainCertType;
			sMainCertId = (sMainCertId == null)?"":sMainCertId;
			sMainMobile = (sMainMobile == null)?"":sMainMobile;
			sMainAdd = (sMainAdd == null)?"":sMainAdd;
			sMainWorkTel = (sMainWorkTel == null)?"":sMainWorkTel;
			
			// Each Main* flag ends the call here; any other flag falls through with the Main*
			// fields kept for the All* branches. MainPerson gives eight spaces for an individual
			// customer.
			if("MainAdd".equals(sFlag)){
				sReturnValue1= sMainAdd;//home address
				return sReturnValue1;
			}else if("MainCertType".equals(sFlag)){
				sReturnValue1= sMainCertType;//certType
				return sReturnValue1;
			}else if("MainCertID".equals(sFlag)){
				sReturnValue1= sMainCertId;//certID
				return sReturnValue1;
			}else if("MainMobile".equals(sFlag)){
				sReturnValue1= sMainMobile;//mobile
				return sReturnValue1;
			}else if("MainWorkTel".equals(sFlag)){
				sReturnValue1= sMainWorkTel;//worktel
				return sReturnValue1;
			}else if("MainPerson".equals(sFlag)){
				sReturnValue1= "        ";
				return sReturnValue1;
			}
		}
		//判断当前是公司客户
		if("05".equals(sCustomerType)){
			// Company data comes from Ent_Info. The licence type column is a fixed literal in the
			// select list, so sMainCertType is that label whenever a row exists.
			ASResultSet rs = Sqlca.getResultSet("select officetel,officeadd,'营业执照' as licensetype,licenseno,enterprisename from Ent_Info where CustomerID= "+
					"(select CustomerID from BUSINESS_CONTRACT where SerialNo = '"+escapeSql(sSerialNo)+"')");
			// Reads the related person of the contract's customer with relationship 0100 on this
			// SWContractApply object. Sqlca.getString yields one value, which may be null and is
			// turned into "" below.
			String sSql = "select customername from customer_relative where customerid=(select CustomerID from BUSINESS_CONTRACT where SerialNo='"+escapeSql(sSerialNo)+"') "+
						  "and relationship='0100' and  objectno='"+escapeSql(sSerialNo)+"' and objecttype='SWContractApply'";
			sMainPerson = Sqlca.getString(sSql);
			if(rs.next()){
				sMainPrefix = rs.getString("enterprisename");
				sMainCertType = rs.getString("licensetype");
				sMainCertId = rs.getString("licenseno");
				sMainAdd = rs.getString("officeadd");
				sMainWorkTel = rs.getString("officetel");
			}
			rs.getStatement().close();
			
			//空值处理
			sMainPrefix = (sMainPrefix == null)?"":sMainPrefix;
			sMainCertType = (sMainCertType == null)?"":sMainCertType;
			sMainCertId = (sMainCertId == null)?"":sMainCertId;
			sMainAdd = (sMainAdd == null)?"":sMainAdd;
			sMainWorkTel = (sMainWorkTel == null)?"":sMainWorkTel;
			sMainPerson = (sMainPerson == null)?"":sMainPerson;
			
			// For a company, MainCertType returns the licence label literal even when Ent_Info has
			// no row, and MainMobile returns eight spaces because no mobile column is read.
			if("MainAdd".equals(sFlag)){
				sReturnValue1= sMainAdd;//home address
				return sReturnValue1;
			}else if("MainCertType".equals(sFlag)){
				sReturnValue1= "营业执照";//certType
				return sReturnValue1;
			}else if("MainCertID".equals(sFlag)){
				sReturnValue1= sMainCertId;//certID
				return sReturnValue1;
			}else if("MainMobile".equals(sFlag)){
				sReturnValue1= "        ";//mobile
				return sReturnValue1;
			}else if("MainWorkTel".equals(sFlag)){
				sReturnValue1= sMainWorkTel;//worktel
				return sReturnValue1;
			}else if("MainPerson".equals(sFlag)){
				sReturnValue1= sMainPerson;
				return sReturnValue1;
			}
		}
		
		// *****************   合同申请人的姓名   ***************** //
		if("AllApplicantName".equals(sFlag)){
			String sSql = "";//SQL语句			            
			String sName = ""; 
			// Reads names straight from business_applicant for applicant type 030, whatever the
			// ApplicantType attribute holds. Each name gets a trailing slash, e.g. A and B give
			// "A/B/" before removeOvers.
			sSql = "select applicantname from business_applicant where objecttype = 'SWContractApply' and applicanttype = '030' and objectno='"+escapeSql(sSerialNo)+"'";
			
			ASResultSet rs = Sqlca.getASResultSet(sSql);
			while (rs.next()) {
				String sName2 = DataConvert.toString(rs.getString("applicantname"));
				sApplicants1 += sName2+"/";
			}
			rs.getStatement().close();
			sApplicants1 = FileList.removeOvers(sApplicants1, "/");
			return sApplicants1;
		}// end 合同申请人的姓名
		//合同申请人和共同申请人的姓名(这里面带有合同申请人)
		if("AllName".equals(sFlag)){
			// Each applicant row is looked up in IND_INFO or ENT_INFO according to its own
			// customer type, and rows of other types add nothing. Each helper call adds "value/"
			// or nothing, so empty values leave no gap.
			ASResultSet rs = Sqlca.getResultSet(sSqlname);
			//循环拼接合同申请人和共同申请人的姓名
			while(rs.next()){
				String sCustomerType1  =  rs.getString("customertype");
				String sCustomerId1	   =  rs.getString("customerid");
				
				if(("03".equals(sCustomerType1) || "04".equals(sCustomerType1))){
					sApplicants1 += getValuesCustomerID(Sqlca, "FullName", sCustomerId1, sCustomerType1);
				}
				if("05".equals(sCustomerType1)){
					sApplicants1 += getValuesCustomerID(Sqlca, "EnterpriseName", sCustomerId1, sCustomerType1);
				}
			}
			rs.getStatement().close();
			// This is the only All* branch that runs removeOvers on the applicant list before the
			// four-way choice; the others pass the raw list, still ending in "/", into the final
			// join.
			sApplicants1 = FileList.removeOvers(sApplicants1, "/");
			
			//如果都为空值，返回空格	
			if(("".equals(sMainPrefix)) && ("".equals(sApplicants1))){
				sReturnValue1=sReturnValue2+"/"+sReturnValue2;
				return sReturnValue1;
			}  		
		   //如果合同申请人不为空值，共同申请人为空值，返回合同申请人
			if(!("".equals(sMainPrefix)) && ("".equals(sApplicants1)) ){
					sReturnValue1=sMainPrefix;
					return sReturnValue1;
			} 
			//如果合同申请人为空值，共同申请人不为空值，返回共同申请人
			if("".equals(sMainPrefix) && !("".equals(sApplicants1)) ){
					sReturnValue1=sApplicants1;
					return sReturnValue1;
			}
			//如果两个都不为空，返回"合同申请人"+"/"+"共同申请人"
			if(!("".equals(sMainPrefix)) && !("".equals(sApplicants1))){
				// Example: main "Alpha" and list "Beta/Gamma" pass "Alpha/Beta/Gamma" to
				// removeOvers.
				sReturnValue1=FileList.removeOvers(sMainPrefix+"/"+sApplicants1,"/");
				return sReturnValue1;
			}
		}
		
		// *****************   合同申请人和共同申请人的证件类型   ***************** //
		//取出合同申请人和共同申请人的证件类型，然后在末尾添加"/"
		if("AllCertType".equals(sFlag)){
			ASResultSet rs = Sqlca.getResultSet(sSqlname);
			while(rs.next()){
				String sCustomerType1  =  rs.getString("customertype");
				String sCustomerId1	   =  rs.getString("customerid");
				//如果是个人客户
				if(("03".equals(sCustomerType1) || "04".equals(sCustomerType1))){
					// Individuals' certificate types are translated through getItemName with code
					// CertType. Company applicants add the licence label with its own slash
					// instead of a database value.
					sApplicants1 += getCodeCustomerID(Sqlca, "CertType", "CertType", sCustomerId1, sCustomerType1);
				}
				if("05".equals(sCustomerType1)){
					sApplicants1 += "营业执照/";
				}
			}
			rs.getStatement().close();
			// Same four-way choice, compared against sMainCertType. The raw list already ends in
			// "/" and the join appends another, so main "T1" with list "T2/" sends "T1/T2//" to
			// removeOvers.
			if(("".equals(sMainCertType)) && ("".equals(sApplicants1))){
				sReturnValue1=sReturnValue2+"/"+sReturnValue2;
				return sReturnValue1;
			}  		
		  	     
		   //如果合同申请人不为空值，共同申请人为空值，返回合同申请人
			if(!("".equals(sMainCertType)) && ("".equals(sApplicants1))){
					sReturnValue1=sMainCertType;
					return sReturnValue1;
			} 
		    //如果合同申请人为空值，共同申请人不为空值
					if("".equals(sMainCertType) && !("".equals(sApplicants1))){
							sReturnValue1=sApplicants1;
							return sReturnValue1;
					}
			//如果都不为空值
			if(!("".equals(sMainCertType)) && !("".equals(sApplicants1))){
				sReturnValue1=FileList.removeOvers(sMainCertType+"/"+sApplicants1 + "/","/");
				return sReturnValue1;
			}
		}	
		
		// ***************** 合同申请人和共同申请人的身份证号 ***************** //  
	 // ***************** (这里面不用验证是否存在共同申请人)*
		if("AllCertID".equals(sFlag)){
			ASResultSet rs = Sqlca.getResultSet(sSqlname);
			while(rs.next()){
				String sCustomerType1  =  rs.getString("customertype");
				String sCustomerId1	   =  rs.getString("customerid");
				//如果是个人客户
				if(("03".equals(sCustomerType1) || "04".equals(sCustomerType1))){
					// Individuals contribute CertID and companies licenseno, both through
					// getValuesCustomerID, so the list mixes both kinds of number in applicant
					// order.
					sApplicants1 += getValuesCustomerID(Sqlca, "CertID", sCustomerId1, sCustomerType1);
				}
				if("05".equals(sCustomerType1)){
					sApplicants1 += getValuesCustomerID(Sqlca, "licenseno", sCustomerId1, sCustomerType1);
				}
			}
			rs.getStatement().close();
			if(("".equals(sMainCertId))&&("".equals(sApplicants1))){
				sReturnValue1 = sReturnValue2+"/"+sReturnValue2;
				return sReturnValue1;
			}
			//如果合同申请人不为空值，共同申请人为空值，返回合同申请人
			if(!("".equals(sMainCertId)) && ("".equals(sApplicants1))){
				sReturnValue1=sMainCertId;
				return sReturnValue1;
			}
			//如果合同申请人为空值，共同申请人不为空值，返回共同申请人
			if("".equals(sMainCertId) && !("".equals(sApplicants1))){
				sReturnValue1=sApplicants1;
				return sReturnValue1;
			}
			//如果都不为空值
			if(!("".equals(sMainCertId)) && !("".equals(sApplicants1))){
				sReturnValue1=FileList.removeOvers(sMainCertId+"/"+sApplicants1+"/","/");
				return sReturnValue1;
			}
		}
			//合同申请人和共同申请人的联系方式
		//如果都为空，联系方式返回为空格；如果两个都不为空，联系方式为"合同申请人"+"/"+"共同申请人"
			  
		if("AllMobileTelephone".equals(sFlag)){
		   ASResultSet rs = Sqlca.getResultSet(sSqlname);
		   while(rs.next()){
		   	   String sCustomerType1  =  rs.getString("customertype");
		   	   String sCustomerId1	  =  rs.getString("customerid");
		   	   
		      if(("03".equals(sCustomerType1) || "04".equals(sCustomerType1))){
		      	sApplicants1 += getValuesCustomerID(Sqlca, "MobileTelephone", sCustomerId1, sCustomerType1);
		      }
		      // No mobile column is read for a company applicant, so it adds a bare slash that
		      // keeps one slot per applicant. For example, an individual with 111 followed by a
		      // company gives "111//".
		      if("05".equals(sCustomerType1)){
		    	  sApplicants1 += "/";
		      }
		   }
		   rs.getStatement().close();
		       
		   // sMainMobile is only filled for individual customers, so for company contracts the
		   // result depends on the applicant list alone.
		   if(("".equals(sMainMobile)) && ("".equals(sApplicants1))){
		   	   sReturnValue1=sReturnValue2+"/"+sReturnValue2;
		   	   return sReturnValue1;
		   }  		
		       	     
		       //如果合同申请人不为空值，共同申请人为空值，返回合同申请人
		       if(!("".equals(sMainMobile)) && ("".equals(sApplicants1))){
		           sReturnValue1=sMainMobile;
		           return sReturnValue1;
		       } 
		       //如果合同申请人为空值，共同申请人不为空值，返回共同申请人
		       if(("".equals(sMainMobile)) && !("".equals(sApplicants1))){
		           sReturnValue1=sApplicants1;
		           return sReturnValue1;
		       }
		       	    
		       if(!("".equals(sMainMobile)) && !("".equals(sApplicants1))){
		       	   sReturnValue1=FileList.removeOvers(sMainMobile+"/"+sApplicants1 + "/","/");
		       	   return sReturnValue1;
		       }
		}
		
		//合同申请人和共同申请人的家庭地址
			
		if("AllFamilyAdd".equals(sFlag)){
			ASResultSet rs = Sqlca.getResultSet(sSqlname);
			while(rs.next()){
				String sCustomerType1  =  rs.getString("customertype");
				String sCustomerId1	   =  rs.getString("customerid");
				
				if(("03".equals(sCustomerType1) || "04".equals(sCustomerType1))){
					// Individuals give FamilyAdd and companies officeadd. These column names are
					// placed into the helper's select list as written.
					sApplicants1 += getValuesCustomerID(Sqlca, "FamilyAdd", sCustomerId1, sCustomerType1);
				}
				if("05".equals(sCustomerType1)){
					sApplicants1 += getValuesCustomerID(Sqlca, "officeadd", sCustomerId1, sCustomerType1);
				}
		    }
		    rs.getStatement().close();
		    
			if(("".equals(sMainAdd)) && ("".equals(sApplicants1))){
				sReturnValue1=sReturnValue2+"/"+sReturnValue2;
				return sReturnValue1;
			}  		
			     
			//如果合同申请人不为空值，共同申请人为空值，返回合同申请人
			if(!("".equals(sMainAdd)) && ("".equals(sApplicants1))){
				sReturnValue1=sMainAdd;
				return sReturnValue1;
			} 
			//如果合同申请人为空值，共同申请人不为空值，返回共同申请人
			if(("".equals(sMainAdd)) && !("".equals(sApplicants1))){
				sReturnValue1=sApplicants1;
				return sReturnValue1;
			}
			if(!("".equals(sMainAdd)) && !("".equals(sApplicants1))){
				sReturnValue1=FileList.removeOvers(sMainAdd+"/"+sApplicants1 + "/","/");
				return sReturnValue1;
			}
		}
		      	
		//合同申请人和共同申请人的工作电话
		if("AllWorkTel".equals(sFlag)){
			ASResultSet rs = Sqlca.getResultSet(sSqlname);
			while(rs.next()){
				String sCustomerType1  =  rs.getString("customertype");
				String sCustomerId1	   =  rs.getString("customerid");
				
				if(("03".equals(sCustomerType1) || "04".equals(sCustomerType1))){
					// Individuals give WorkTel and companies officetel, following the same
					// slash-per-value rule as the other All* branches.
					sApplicants1 += getValuesCustomerID(Sqlca, "WorkTel", sCustomerId1, sCustomerType1);
				}
				if("05".equals(sCustomerType1)){
					sApplicants1 += getValuesCustomerID(Sqlca, "officetel", sCustomerId1, sCustomerType1);
				}	
			}
			rs.getStatement().close();
			if(("".equals(sMainWorkTel)) && ("".equals(sApplicants1))){
				sReturnValue1=sReturnValue2+"/"+sReturnValue2;
				return sReturnValue1;
			}  		
		       	
		      //如果合同申请人不为空值，共同申请人为空值，返回合同申请人
		      if(!("".equals(sMainWorkTel)) && ("".equals(sApplicants1))){
		          sReturnValue1=sMainWorkTel;
		          return sReturnValue1;
		      } 
		      //如果合同申请人为空值，共同申请人不为空值，返回共同申请人
		      if(("".equals(sMainWorkTel)) && !("".equals(sApplicants1))){
		          sReturnValue1=sApplicants1;
		          return sReturnValue1;
		      }
		      if(!("".equals(sMainWorkTel)) && !("".equals(sApplicants1))){
		    	  sReturnValue1=FileList.removeOvers(sMainWorkTel+"/"+sApplicants1 + "/","/");
		    	  return sReturnValue1;
		      }
		}
		      	
		// 合同申请人和共同申请人的关联人
		//如果都为空，返回为空格；如果两个都不为空，返回"合同申请人"+"/"+"共同申请人"
		if("AllPerson".equals(sFlag)){
			ASResultSet rs = Sqlca.getResultSet(sSqlname);
			while(rs.next()){
				String sCustomerType1  =  rs.getString("customertype");
				String sCustomerId1	   =  rs.getString("customerid");
				
				// Individual applicants have no related person here, so each adds a bare slash to
				// hold its place. Company applicants add the name of their relationship 0100
				// person on this contract, or nothing when none is found.
				if(("03".equals(sCustomerType1) || "04".equals(sCustomerType1))){
					sApplicants1 +="/";
				}
				if("05".equals(sCustomerType1)){
					String sSql1 = "select customername from customer_relative where customerid='"+escapeSql(sCustomerId1)+"' and relationship='0100' "+
							      "and  objectno='"+escapeSql(sSerialNo)+"' and objecttype='SWContractApply'";
					String sName = Sqlca.getString(sSql1);
					sName  =  (sName==null)?"":sName;
					if(!"".equals(sName)){
						sApplicants1 += sName+"/";
					}
				}
			}
			rs.getStatement().close();
			//如果都为空，返回为空格
			if(("".equals(sMainPerson)) && ("".equals(sApplicants1))){
				sReturnValue1=sReturnValue2+"/"+sReturnValue2;
				return sReturnValue1;
			}  		
		       	     
		    //如果合同申请人不为空值，共同申请人为空值，返回合同申请人
		    if(!("".equals(sMainPerson)) && ("".equals(sApplicants1)) ){
		           sReturnValue1=sMainPerson;
		           return sReturnValue1;
		    }
		    //如果合同申请人为空值，共同申请人不为空值，返回共同申请人
		    if(("".equals(sMainPerson)) && !("".equals(sApplicants1))){
		           // When only the applicant list is present, it is returned raw with two spaces
		           // on each side and no removeOvers; e.g. "/Delta/" becomes "  /Delta/  ".
		           sReturnValue1="  "+sApplicants1+"  ";
		           return sReturnValue1;
		    }
		    if(!("".equals(sMainPerson)) && !("".equals(sApplicants1))){
		    	   sReturnValue1=FileList.removeOvers( sMainPerson+"/"+sApplicants1+"/","/");
		    	   return sReturnValue1;
		    }
		}
		//合同申请人（第一申请人）的姓名
		if("ApplicantName".equals(sFlag)){
			// The Applicant* branches join the values of all matching applicants, run removeOvers
			// and return "  /  " when nothing was found. Unlike the All* branches they ignore the
			// Main* fields.
			ASResultSet rs = Sqlca.getResultSet(sSqlname);
			while(rs.next()){
				String sCustomerType1  =  rs.getString("customertype");
				String sCustomerId1	   =  rs.getString("customerid");
				if(("03".equals(sCustomerType1) || "04".equals(sCustomerType1))){
					sApplicants1 += getValuesCustomerID(Sqlca, "FullName", sCustomerId1, sCustomerType1);
				}
				if("05".equals(sCustomerType1)){
					sApplicants1 += getValuesCustomerID(Sqlca, "EnterpriseName", sCustomerId1, sCustomerType1);
				}
			}
			rs.getStatement().close();
			sApplicants1 = FileList.removeOvers(sApplicants1,"/");
			if(!"".equals(sApplicants1)){
				sReturnValue1 = sApplicants1; 
				return sReturnValue1;
			}else if("".equals(sApplicants1)){
				sReturnValue1 = sReturnValue2+"/"+sReturnValue2;  //空白格
				return sReturnValue1;
			}
		}
		//合同申请人（第一申请人）的家庭地址
		if("ApplicantAdd".equals(sFlag)){
		   ASResultSet rs = Sqlca.getResultSet(sSqlname);
		   while(rs.next()){
		      String sCustomerType1  =  rs.getString("customertype");
		      String sCustomerId1	 =  rs.getString("customerid");
		      if(("03".equals(sCustomerType1) || "04".equals(sCustomerType1))){
		         sApplicants1 += getValuesCustomerID(Sqlca, "FamilyAdd", sCustomerId1, sCustomerType1);
		      }
		      if("05".equals(sCustomerType1)){
		         // The company column is OfficeAdd here against officeadd in the All* branch; both
		         // are placed into the SQL unchanged.
		         sApplicants1 += getValuesCustomerID(Sqlca, "OfficeAdd", sCustomerId1, sCustomerType1);
		      }
		  }
		  rs.getStatement().close();
		  sApplicants1 = FileList.removeOvers(sApplicants1,"/");
		  if(!"".equals(sApplicants1)){
		      sReturnValue1 = sApplicants1; 
		      return sReturnValue1;
		  }else if("".equals(sApplicants1)){
		      sReturnValue1 = sReturnValue2+"/"+sReturnValue2;  //空白格
			  return sReturnValue1;
		  }
		}
		//合同申请人（第一申请人）的证件类型
		if("ApplicantCertType".equals(sFlag)){    	 
		   ASResultSet rs = Sqlca.getResultSet(sSqlname);
		   while(rs.next()){
		      String sCustomerType1  =  rs.getString("customertype");
		      String sCustomerId1	 =  rs.getString("customerid");
		      if(("03".equals(sCustomerType1) || "04".equals(sCustomerType1))){
		         sApplicants1 += getCodeCustomerID(Sqlca, "CertType", "CertType", sCustomerId1, sCustomerType1);
		      }
		      if("05".equals(sCustomerType1)){
		         // Company applicants add the fixed licence label rather than a looked-up code.
		         sApplicants1 += "营业执照/";
		      }
		   }
		   rs.getStatement().close();
		   sApplicants1 = FileList.removeOvers(sApplicants1,"/");
		   if(!"".equals(sApplicants1)){
		       sReturnValue1 = sApplicants1; 
		       return sReturnValue1;
		   }else if("".equals(sApplicants1)){
		       sReturnValue1 = sReturnValue2+"/"+sReturnValue2;  //空白格
		       return sReturnValue1;
		   }
		}
		//合同申请人（第一申请人）的证件号码
		if("ApplicantCertID".equals(sFlag)){
		   ASResultSet rs = Sqlca.getResultSet(sSqlname);
		   while(rs.next()){
		       String sCustomerType1  =  rs.getString("customertype");
		       String sCustomerId1	  =  rs.getString("customerid");
		       if(("03".equals(sCustomerType1) || "04".equals(sCustomerType1))){
		          sApplicants1 += getValuesCustomerID(Sqlca, "CertID", sCustomerId1, sCustomerType1);
		       }
		       if("05".equals(sCustomerType1)){
		    	   sApplicants1 += getValuesCustomerID(Sqlca, "licenseno", sCustomerId1, sCustomerType1);
		       }
		   }
		   rs.getStatement().close();
		   sApplicants1 = FileList.removeOvers(sApplicants1,"/");
		   if(!"".equals(sApplicants1)){
		        sReturnValue1 = sApplicants1; 
		        return sReturnValue1;
		   }else if("".equals(sApplicants1)){
		        sReturnValue1 = sReturnValue2+"/"+sReturnValue2;  //空白格
		        return sReturnValue1;
		   }
		}
		//合同申请人（第一申请人）的工作电话
		if("ApplicantWorkTel".equals(sFlag)){
		   ASResultSet rs = Sqlca.getResultSet(sSqlname);
		   while(rs.next()){
		      String sCustomerType1  =  rs.getString("customertype");
		      String sCustomerId1	 =  rs.getString("customerid");
		      if(("03".equals(sCustomerType1) || "04".equals(sCustomerType1))){
		         sApplicants1 += getValuesCustomerID(Sqlca, "WorkTel", sCustomerId1, sCustomerType1);
		      }
		      if("05".equals(sCustomerType1)){
		    	  sApplicants1 += getValuesCustomerID(Sqlca, "OfficeTel", sCustomerId1, sCustomerType1);
		      }
		   }
		   rs.getStatement().close();
		   sApplicants1 = FileList.removeOvers(sApplicants1,"/");
		   if(!"".equals(sApplicants1)){
		        sReturnValue1 = sApplicants1; 
		        return sReturnValue1;
		   }else if("".equals(sApplicants1)){
		        sReturnValue1 = sReturnValue2+"/"+sReturnValue2;  //空白格
		        return sReturnValue1;
		   }
		}
			//合同申请人（第一申请人）的联系电话
			if("ApplicantMobile".equals(sFlag)){                                                  
			   ASResultSet rs = Sqlca.getResultSet(sSqlname);
			   while(rs.next()){
			      String sCustomerType1  =  rs.getString("customertype");
			      String sCustomerId1	 =  rs.getString("customerid");
			      if(("03".equals(sCustomerType1) || "04".equals(sCustomerType1))){
			    	  sApplicants1 += getValuesCustomerID(Sqlca, "MobileTelephone", sCustomerId1, sCustomerType1);
			      }
			      // The first company row ends the call with "  /  " and discards values already
			      // gathered from earlier individual rows. The statement is closed here because
			      // this return skips the closing call after the loop.
			      if("05".equals(sCustomerType1)){
			    	  rs.getStatement().close();
			    	  sReturnValue1=sReturnValue2+"/"+sReturnValue2;  //空白格
			          return sReturnValue1;
			      }
			   }
			   rs.getStatement().close();
			   sApplicants1 = FileList.removeOvers(sApplicants1,"/");
			   if(!"".equals(sApplicants1)){
			        sReturnValue1 = sApplicants1; 
			        return sReturnValue1;
			   }else if("".equals(sApplicants1)){
			        sReturnValue1 = sReturnValue2+"/"+sReturnValue2;  //空白格
			        return sReturnValue1;
			   }
			}
			//合同申请人（第一申请人）
			if("ApplicantPerson".equals(sFlag)){
			  ASResultSet rs = Sqlca.getResultSet(sSqlname);
			  while(rs.next()){
			      String sCustomerType1  =  rs.getString("customertype");
			      String sCustomerId1	 =  rs.getString("customerid");
			      // Mirror of the mobile branch: the first individual row returns "  /  " at once.
			      // Only contracts whose matching applicants are all companies produce names.
			      if(("03".equals(sCustomerType1) || "04".equals(sCustomerType1))){
			    	  rs.getStatement().close();
			    	  sReturnValue1=sReturnValue2+"/"+sReturnValue2;  //空白格
			          return sReturnValue1;
			      }
			      if("05".equals(sCustomerType1)){
			    	  String sSql2 = "select customername from customer_relative where customerid='"+escapeSql(sCustomerId1)+"' and relationship='0100' "+
					      			 "and  objectno='"+escapeSql(sSerialNo)+"' and objecttype='SWContractApply'";
					  String sName = Sqlca.getString(sSql2);
					  sName=(sName==null)?"":sName;
					  if(!"".equals(sName)){
						sApplicants1 += sName+"/";
					  }
			      }
			  }
			  rs.getStatement().close();
			  sApplicants1 = FileList.removeOvers(sApplicants1,"/");
			  if(!"".equals(sApplicants1)){
				  sReturnValue1 = sApplicants1; 
			      return sReturnValue1;
			  }else if("".equals(sApplicants1)){
				  sReturnValue1 = sReturnValue2+"/"+sReturnValue2;  //空白格
			      return sReturnValue1;
			  }
			}
			
			//合同申请人的总资产,仅个人客户计算
			if(("sSum".equals(sFlag)) && (("03".equals(sCustomerType)) || ("04".equals(sCustomerType)))){
				sReturnValue1=getATMMoney(Sqlca, sSerialNo,Double.parseDouble(sApplicantType));
				return sReturnValue1;
			}else if(("sSum".equals(sFlag)) && ("05".equals(sCustomerType))){
				sReturnValue1=sReturnValue2+"/"+sReturnValue2;  //空白格
			    return sReturnValue1;
			}
			//合同申请人的总年利率,仅个人客户计算
			if(("sRate".equals(sFlag)) && (("03".equals(sCustomerType)) || ("04".equals(sCustomerType)))){
				sReturnValue1=getSRate(Sqlca, sSerialNo);
				return sReturnValue1;
			}else if(("sRate".equals(sFlag)) && ("05".equals(sCustomerType))){
				sReturnValue1=sReturnValue2+"/"+sReturnValue2;  //空白格
			    return sReturnValue1;
			}
			//业务品种
			if("subType".equals(sFlag)){    
			   // businesssubType holds type numbers separated by "@". The loop starts at index 1,
			   // so the part before the first "@" is never looked up; "@T1@T2" yields the type
			   // names of T1 and T2 joined with "/". Each array element is overwritten with its
			   // name.
			   String sSql = "select businesssubType from business_contract where serialno='"+escapeSql(sSerialNo)+"'";
			   String sSubTypes = Sqlca.getString(sSql);
			   String[] sSubTypeAll =sSubTypes.split("@");
			   for(int i=1;i<sSubTypeAll.length;i++){
			     sSubTypeAll[i] = Sqlca.getString("select typename from business_type where typeno='"+escapeSql(sSubTypeAll[i])+"'");
			     sSubType  += sSubTypeAll[i]+"/";
			   }
			   sSubType = FileList.removeOvers(sSubType,"/");
			   if("".equals(sSubType)){
			     sSubType = sReturnValue2+"/"+sReturnValue2;  //空白格
			   }
			   return sSubType;
		    }
			//违约金
			if("sFee".equals(sFlag)){
			   // Only AheadPayDefaultItem equal to "2" computes a fee. The stored script has its
			   // #monthes constant set to 25, is evaluated by Expression.getExpressionValue
			   // against this transaction, and the double result is turned into text; any other
			   // value gives "  /  ".
			   String sBool = Sqlca.getString("select AheadPayDefaultItem from business_contract bc where bc.serialno='"+escapeSql(sSerialNo)+"'");
			   sBool=DataConvert.toString(sBool);
			    if("2".equals(sBool)){
			       String sSumMoney = Sqlca.getString("select SWAheadPayDefaultItemScript from business_contract bc where bc.serialno='"+escapeSql(sSerialNo)+"'");
			       sSumMoney=DataConvert.toString(sSumMoney);
				   sSumMoney=Expression.pretreatConstant(sSumMoney,new String[][]{{"#monthes","25"}});
				   sReturnValue1 = DataConvert.toString(Double.valueOf(Expression.getExpressionValue(sSumMoney, Sqlca).doubleValue()));
			    }else{
			       sReturnValue1=sReturnValue2+"/"+sReturnValue2;  //空白格 
			   }
			   return sReturnValue1;
			}
			// Reached by any flag that no branch handles, by Main* flags when CustomerType is not
			// 03, 04 or 05, and by sSum or sRate for such types; the result is ten spaces.
			return sReturnValue2+sReturnValue2+sReturnValue2+sReturnValue2+sReturnValue2;
		}            

		// ***************************************************************************/
		// * Description:在结果集中获取指定客户的相关字段
		// * Input			客户类型(03/04/05 个人、公司),字段名称(如：certid,familyadd,EnterpriseName).
		// * 			   客户ID
		// * Output:
		// ***************************************************************************/
		public String getValuesCustomerID(Transaction Sqlca,String sValue,String sCustomerId,String sCustomerType) throws Exception{
			// 判断参数是否空值
			if (sValue == null) {
				throw new Exception("字段为空");
			}
			// Runs a single-value query on IND_INFO for types 03 and 04 or ENT_INFO for 05, and
			// returns the value followed by "/", or "" when the value is null or empty. sValue is
			// placed unescaped into the select list; every caller here passes a literal column
			// name.
			String sReturnValue = "";
			String sSql = "";
			String sValues ="";
			String sValues1 = "";
			// 判断个人客户
			if("03".equals(sCustomerType) || "04".equals(sCustomerType)){
				// Only types 03, 04 and 05 build a query; for any other type sSql stays "" when it
				// is passed to getString.
				sSql = "select "+sValue+" as ColumName from IND_INFO II where customerid='"+escapeSql(sCustomerId)+"'";
			}
			// 判断公司客户
			if("05".equals(sCustomerType)){
				sSql = "select "+sValue+" as ColumName from ENT_INFO EI where customerid='"+escapeSql(sCustomerId)+"'";
			}
			sValues = Sqlca.getString(sSql);
			sValues=(sValues==null)?"":sValues;
			if(!"".equals(sValues)){
				sValues1+=sValues+"/";
			}
			sReturnValue = sValues1;
			return sReturnValue;		
		}

		// ***************************************************************************/
		// * Description:在结果集中获取指定客户的相关字段
		// * Input			客户类型(03/04/05 个人、公司),字段名称-指定codeno(如：certtype,familyadd)，相关 字段（如：certid,familyadd,EnterpriseName）.
		// * 			   客户ID
		// * Output:
		// ***************************************************************************/
		public String getCodeCustomerID(Transaction Sqlca,String sCodeNo, String sValue,String sCustomerId,String sCustomerType) throws Exception{
			// 判断参数是否空值
			if (sValue == null) {
				throw new Exception("字段为空");
			}
			String sReturnValue = "";
			String sSql = "";
			String sValues ="";
			String sValues1 = "";
			// 判断个人客户
			if("03".equals(sCustomerType) || "04".equals(sCustomerType)){
				// Same flow as getValuesCustomerID, except the column is wrapped in getItemName
				// with code sCodeNo, so a coded value comes back as its item name; sCodeNo is
				// escaped, sValue is not.
				sSql = "select getItemName('"+escapeSql(sCodeNo)+"',"+sValue+") as ColumName from IND_INFO II where customerid='"+escapeSql(sCustomerId)+"'";
			}
			// 判断公司客户
			if("05".equals(sCustomerType)){
				sSql = "select getItemName('"+escapeSql(sCodeNo)+"',"+sValue+") as ColumName from ENT_INFO EI where customerid='"+escapeSql(sCustomerId)+"'";
			}
			sValues = Sqlca.getString(sSql);
			sValues=(sValues==null)?"":sValues;
			if(!"".equals(sValues)){
				sValues1+=sValues+"/";
			}
			sReturnValue = sValues1;
			return sReturnValue;		
		}

		

		/**
		 * Looks up rate and MAXSUM valid on the business date, first for Orgid equal to the
		 * sSerialNo value, then for its level-3 member organisations with six-character ids, then
		 * for organisation 1. It stops at the first level that gives a non-empty rate. Example:
		 * Sum 500000 at rate 20 gives 100000, reported as 10 in units of ten thousand; with MAXSUM
		 * 80000 the result is capped to 8.
		 */
		public String getATMMoney(Transaction Sqlca,String sSerialNo,double Sum) throws Exception{
			
			// The business date comes from SystemConfig and selects rows whose Begindate to
			// Enddate range contains it; it is compared as a quoted literal.
			String sInputDate = SystemConfig.getBusinessDate(Sqlca.conn);
			String sSql="",sMoney="";
			String  ERate = "";
			String  ESum = "";
			double dSum = 0.0;
			//判断不同的分行和支行（若进入AS的是支行）
			sSql =  " select rate,MAXSUM from AS400_PUTOUT_RATE A400 where A400.Orgid = '"+escapeSql(sSerialNo)+"' "+
					" and (('"+escapeSql(sInputDate)+"' between A400.Begindate and A400.Enddate))";
			ASResultSet ASRS = Sqlca.getASResultSet(sSql);
			// Only the first returned row is read; when several rows match, whichever the database
			// returns first wins.
			if (ASRS.next()) {
				ERate = ASRS.getString("Rate");
				ESum = ASRS.getString("MAXSUM");
			} 
			if(ASRS != null){
				ASRS.close();
			}
			// 不同的分行(若进入AS的是分行)
			if(("".equals(ERate))){
				sSql = " select rate,MAXSUM  from AS400_PUTOUT_RATE A400 where A400.Orgid in (select org_belong.OrgID from org_belong,org_info where org_belong.orgid=org_info.orgid and " +
						"org_belong.BelongOrgID = '"+escapeSql(sSerialNo)+"'"+
						" and length(org_belong.OrgID) = 6 and org_info.orglevel='3')" +
								" and (('"+escapeSql(sInputDate)+"' between A400.Begindate and A400.Enddate))";
				ASResultSet ASRS1 = Sqlca.getASResultSet(sSql);
				if (ASRS1.next()) {
					ERate = ASRS1.getString("Rate");
					ESum = ASRS1.getString("MAXSUM");
				} 
				if(ASRS1 != null){
					ASRS1.close();
				}
			}
			//若都查不到，则取总行（orgId=1）的额度和利率进行计算
			if(("".equals(ERate))){
				//取总行（orgId=1）的额度和利率进行计算
				sSql = " select rate,MAXSUM from AS400_PUTOUT_RATE A400 where A400.Orgid  = '1' and (('"+escapeSql(sInputDate)+"' between A400.Begindate and A400.Enddate))";
				ASResultSet ASRS2 = Sqlca.getASResultSet(sSql);
				if (ASRS2.next()) {
					ERate = ASRS2.getString("Rate");
					ESum = ASRS2.getString("MAXSUM");
				} 
				if(ASRS2 != null){
					ASRS2.close();
				}
			}
			ERate = DataConvert.toString(ERate);
			if("".equals(ERate)){
				ERate = "0";
			}
			if("".equals(ESum)){
				ESum = "0";
			}
			dSum = Sum*Double.parseDouble(ERate)/100;
			sMoney = String.valueOf(NumberTools.round(dSum/10000,2));
			// The cap compares the unscaled amount with MAXSUM and then scales MAXSUM by the same
			// ten thousand and two-place rounding.
			if(dSum>DataConvert.toDouble(ESum)){
				sMoney = String.valueOf(NumberTools.round(DataConvert.toDouble(ESum)/10000,2));
			}
			return sMoney;
		}
		
		/**
		 * Uses the same three-level lookup as getATMMoney but returns the rate text itself, or "0"
		 * when nothing is found; MAXSUM is selected but not read.
		 */
		public String getSRate(Transaction Sqlca,String sSerialNo) throws Exception{
			String sInputDate = SystemConfig.getBusinessDate(Sqlca.conn);
			String sSql="",sReturn="";
			String  ERate = "";
			//判断不同的分行和支行（若进入AS的是支行）
			sSql =  " select rate,MAXSUM from AS400_PUTOUT_RATE A400 where A400.Orgid = '"+escapeSql(sSerialNo)+"' "+
					" and (('"+escapeSql(sInputDate)+"' between A400.Begindate and A400.Enddate))";
			ASResultSet ASRS = Sqlca.getASResultSet(sSql);
			if (ASRS.next()) {
				ERate = ASRS.getString("Rate");
			} 
			if(ASRS != null){
				ASRS.close();
			}
			// 不同的分行(若进入AS的是分行)
			if(("".equals(ERate))){
				sSql = " select rate,MAXSUM  from AS400_PUTOUT_RATE A400 where A400.Orgid in (select org_belong.OrgID from org_belong,org_info where org_belong.orgid=org_info.orgid and " +
						"org_belong.BelongOrgID = '"+escapeSql(sSerialNo)+"'"+
						" and length(org_belong.OrgID) = 6 and org_info.orglevel='3')" +
								" and (('"+escapeSql(sInputDate)+"' between A400.Begindate and A400.Enddate))";
				ASResultSet ASRS1 = Sqlca.getASResultSet(sSql);
				if (ASRS1.next()) {
					ERate = ASRS1.getString("Rate");
				} 
				if(ASRS1 != null){
					ASRS1.close();
				}
			}
			//若都查不到，则取总行（orgId=1）的利率
			if(("".equals(ERate))){
				//取总行（orgId=1）的利率
				sSql = " select rate,MAXSUM from AS400_PUTOUT_RATE A400 where A400.Orgid  = '1' and (('"+escapeSql(sInputDate)+"' between A400.Begindate and A400.Enddate))";
				ASResultSet ASRS2 = Sqlca.getASResultSet(sSql);
				if (ASRS2.next()) {
					ERate = ASRS2.getString("Rate");
				} 
				if(ASRS2 != null){
					ASRS2.close();
				}
			}
			//利率如果为空则为0
			sReturn = DataConvert.toString(ERate);
			if("".equals(sReturn)){
				sReturn = "0";
			}
			return sReturn;
		}

		//SQL字符串常量中的单引号转义
		private static String escapeSql(String sValue){
			// Doubles each single quote so the value stays inside its quoted SQL literal, e.g. a'b
			// becomes a''b; null is returned unchanged.
			return (sValue == null) ? null : sValue.replace("'", "''");
		}

		

	}
