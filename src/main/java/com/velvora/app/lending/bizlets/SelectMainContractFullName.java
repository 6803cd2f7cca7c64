/*
 * Builds a display name for the contract given by SerialNo, in the form chosen by the Flag
 * attribute. Two queries run first. One follows the contract's SaleTeamID to sale_channel's
 * ContractManageOrg and then to the short name in Org_Info. The other reads the contract's input
 * year, BusinessType and VouchType. With "general" the result is a numbered prefix followed by the
 * contract title, with "especially" only the title, and with "fullname" only the prefix. Any other
 * flag, an unlisted business type, or type 1160050 with a VouchType other than 010 or 020 returns
 * an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 贷款合同全称
 */
public class SelectMainContractFullName extends Bizlet
{
    public Object run(Transaction Sqlca) throws Exception
    {
        //获取参数值:合同流水号、命名方式
        String sSerialNo = (String) this.getAttribute("SerialNo");
        String sFlag = (String) this.getAttribute("Flag");
        
        // A missing SerialNo becomes empty, so the replace calls below and the returned names
        // never work on null, and a missing Flag falls through to the empty result.
        if(sSerialNo == null) sSerialNo = "";
        if(sFlag == null) sFlag = "";
        
        //定义变量
        ASResultSet rs = null;
        String sSql1 = "",sSql2 = "";//变量赋初值
        String sBusinessType = "";
        String sShortOrgName = "";
        String sInputDate = "";
        String sVouchType = "";
        
        //获取机构简称
        sSql1 = "select NameForshort from Org_Info where OrgID = "+
        		"(select ContractManageOrg from sale_channel where ChannelCode = (select SaleTeamID from Business_Contract where SerialNo = '"+sSerialNo.replace("'", "''")+"'))";
        // Each nested subquery compares with =, so each must yield at most one row; only the first
        // outer row is read, and no row leaves the short name empty.
        rs = Sqlca.getResultSet(sSql1);
        if(rs.next()){
        	sShortOrgName = rs.getString("NameForshort");
        }
        // Null columns are turned into empty strings here and below, so the concatenated names
        // never contain the text null.
        if(sShortOrgName == null) sShortOrgName = "";
        rs.getStatement().close();
        
        //获取所需要的合同相关信息
        sSql2 = "select substr(InputDate,0,4) as InputDate,BusinessType,VouchType from Business_Contract where SerialNo = '"+sSerialNo.replace("'", "''")+"'";
        rs = Sqlca.getResultSet(sSql2);
        if(rs.next()){
        	sInputDate = rs.getString("InputDate");
        	sBusinessType = rs.getString("BusinessType");
        	sVouchType = rs.getString("VouchType");
        }
        
        if(sInputDate == null) sInputDate = "";
        if(sBusinessType == null) sBusinessType = "";
        if(sVouchType == null) sVouchType = "";
        rs.getStatement().close();
        
        //具体业务定义合同全称
        if("general".equals(sFlag)){
        	//个抵字的命名
        	if("1110070".equals(sBusinessType)){
        		// Worked example: with short name O, input-year part Y and serial S, type 1110070
        		// returns the fixed prefix with O, then 个抵字 with Y, then 第（S）号, followed by
        		// 《个人抵押贷款合同》. The other general branches differ only in the label and the title.
        		return "宏远（"+sShortOrgName+"）个抵字（"+sInputDate+"）第（"+sSerialNo+"）号《个人抵押贷款合同》";
        	}else if("1110010".equals(sBusinessType)||"1110020".equals(sBusinessType)
        			||"1110030".equals(sBusinessType)||"1110060".equals(sBusinessType)){
        		//房贷字的命名
        		return "宏远（"+sShortOrgName+"）房贷字（"+sInputDate+"）第（"+sSerialNo+"）号《房地产买卖抵押贷款合同》";
        	}else if("1120010".equals(sBusinessType)){
        		//汽车按揭的命名
        		return "宏远（"+sShortOrgName+"）汽按字（"+sInputDate+"）第（"+sSerialNo+"）号《汽车按揭抵押借款合同》";
        	}else if("1130010".equals(sBusinessType)||"1130020".equals(sBusinessType)
        			||"1130040".equals(sBusinessType)){
        		//个质字的命名
        		return "宏远（"+sShortOrgName+"）个质字（"+sInputDate+"）第（"+sSerialNo+"）号《个人质押借款合同》";
        	}else if("1140010".equals(sBusinessType)||"1140020".equals(sBusinessType)
        			||"1140030".equals(sBusinessType)||"1140040".equals(sBusinessType)
        			||"1140050".equals(sBusinessType)||"1140070".equals(sBusinessType)
        			||"1140080".equals(sBusinessType)||"1140090".equals(sBusinessType)
        			||"1140100".equals(sBusinessType)){
        		//个信字的命名
        		return "宏远（"+sShortOrgName+"）个信贷字（"+sInputDate+"）第（"+sSerialNo+"）号《个人信用贷款合同》";
        	}else if("1150010".equals(sBusinessType)||"1150040".equals(sBusinessType)
        			||"1150050".equals(sBusinessType)||"1150070".equals(sBusinessType)){
        		//个贷字的命名
        		return "宏远（"+sShortOrgName+"）个贷字（"+sInputDate+"）第（"+sSerialNo+"）号《个人贷款合同》";
        	}else if("1110080".equals(sBusinessType)){
        		//个抵授字的命名
        		return "宏远（"+sShortOrgName+"）个抵授字（"+sInputDate+"）第（"+sSerialNo+"）号《个人抵押借款额度合同》";
        	}else if("1190010".equals(sBusinessType)||"1190030".equals(sBusinessType)){
        		//个委贷字的命名
        		return "宏远（"+sShortOrgName+"）个委贷字（"+sInputDate+"）第（"+sSerialNo+"）号《个人委托贷款合同》";
        	}else if("1160050".equals(sBusinessType)){
        		//额度类字的命名
        		if("010".equals(sVouchType)){
        			// VouchType 010 and 020 pick different labels and titles, and 020 reuses the
        			// label and title of type 1110080.
        			return "宏远（"+sShortOrgName+"）个授字（"+sInputDate+"）第（"+sSerialNo+"）号《个人借款额度合同》";
        		}else if("020".equals(sVouchType)){
        			return "宏远（"+sShortOrgName+"）个抵授字（"+sInputDate+"）第（"+sSerialNo+"）号《个人抵押借款额度合同》";
        		}
        	}
        }else if("especially".equals(sFlag)){
        	//个抵字的命名
        	if("1110070".equals(sBusinessType)){
        		// This branch returns only the bracketed title, so the short name, input year and
        		// serial number are not used here.
        		return "《个人抵押贷款合同》";
        	}else if("1110010".equals(sBusinessType)||"1110020".equals(sBusinessType)
        			||"1110030".equals(sBusinessType)||"1110060".equals(sBusinessType)){
        		//房贷字的命名
        		return "《房地产买卖抵押贷款合同》";
        	}else if("1120010".equals(sBusinessType)){
        		//汽车按揭的命名
        		return "《汽车按揭抵押借款合同》";
        	}else if("1130010".equals(sBusinessType)||"1130020".equals(sBusinessType)
        			||"1130040".equals(sBusinessType)){
        		//个质字的命名
        		return "《个人质押借款合同》";
        	}else if("1140010".equals(sBusinessType)||"1140020".equals(sBusinessType)
        			||"1140030".equals(sBusinessType)||"1140040".equals(sBusinessType)
        			||"1140050".equals(sBusinessType)||"1140070".equals(sBusinessType)
        			||"1140080".equals(sBusinessType)||"1140090".equals(sBusinessType)
    				||"1140100".equals(sBusinessType)){
        		//个信字的命名
        		return "《个人信用贷款合同》";
        	}else if("1150010".equals(sBusinessType)||"1150040".equals(sBusinessType)
        			||"1150050".equals(sBusinessType)||"1150070".equals(sBusinessType)){
        		//个贷字的命名
        		return "《个人借款合同》";
        	}else if("1110080".equals(sBusinessType)){
        		//个授字的命名
        		return "《个人抵押借款额度合同》";
        	}else if("1190010".equals(sBusinessType)||"1190030".equals(sBusinessType)){
        		//个委字的命名
        		return "《个人委托贷款合同》";
        	}else if("1160050".equals(sBusinessType)){
        		//额度类字的命名
        		if("010".equals(sVouchType)){
        			// As in the general branch, a 1160050 contract whose VouchType is neither 010
        			// nor 020 leaves this block without returning and falls through to the empty
        			// string.
        			return "《个人借款额度合同》";
        		}else if("020".equals(sVouchType)){
        			return "《个人抵押借款额度合同》";
        		}
        	}
        }else if("fullname".equals(sFlag)){
        	//个抵字的命名
        	if("1110070".equals(sBusinessType)){
        		// This branch returns the same numbered prefix as the general branch but without
        		// the title; type 1110070 gives the prefix with the 个抵字 label.
        		return "宏远（"+sShortOrgName+"）个抵字（"+sInputDate+"）第（"+sSerialNo+"）号";
        	}else if("1110010".equals(sBusinessType)||"1110020".equals(sBusinessType)
        			||"1110030".equals(sBusinessType)||"1110060".equals(sBusinessType)){
        		//房贷字的命名
        		return "宏远（"+sShortOrgName+"）房贷字（"+sInputDate+"）第（"+sSerialNo+"）号";
        	}else if("1120010".equals(sBusinessType)){
        		//汽车按揭的命名
        		return "宏远（"+sShortOrgName+"）汽按字（"+sInputDate+"）第（"+sSerialNo+"）号";
        	}else if("1130010".equals(sBusinessType)||"1130020".equals(sBusinessType)
        			||"1130040".equals(sBusinessType)){
        		//个质字的命名
        		return "宏远（"+sShortOrgName+"）个质字（"+sInputDate+"）第（"+sSerialNo+"）号";
        	}else if("1140010".equals(sBusinessType)||"1140020".equals(sBusinessType)
        			||"1140030".equals(sBusinessType)||"1140040".equals(sBusinessType)
        			||"1140050".equals(sBusinessType)||"1140070".equals(sBusinessType)
        			||"1140080".equals(sBusinessType)||"1140090".equals(sBusinessType)
        			||"1140100".equals(sBusinessType)){
        		//个信字的命名
        		return "宏远（"+sShortOrgName+"）个信贷字（"+sInputDate+"）第（"+sSerialNo+"）号";
        	}else if("1150010".equals(sBusinessType)||"1150040".equals(sBusinessType)
        			||"1150050".equals(sBusinessType)||"1150070".equals(sBusinessType)){
        		//个贷字的命名
        		return "宏远（"+sShortOrgName+"）个贷字（"+sInputDate+"）第（"+sSerialNo+"）号";
        	}else if("1110080".equals(sBusinessType)){
        		//个抵授字的命名
        		return "宏远（"+sShortOrgName+"）个抵授字（"+sInputDate+"）第（"+sSerialNo+"）号";
        	}else if("1190010".equals(sBusinessType)||"1190030".equals(sBusinessType)){
        		//个委贷字的命名
        		return "宏远（"+sShortOrgName+"）个委贷字（"+sInputDate+"）第（"+sSerialNo+"）号";
        	}else if("1160050".equals(sBusinessType)){
        		//额度类字的命名
        		if("010".equals(sVouchType)){
        			return "宏远（"+sShortOrgName+"）个授字（"+sInputDate+"）第（"+sSerialNo+"）号";
        		}else if("020".equals(sVouchType)){
        			return "宏远（"+sShortOrgName+"）个抵授字（"+sInputDate+"）第（"+sSerialNo+"）号";
        		}
        	}
        }
        
        // This is reached for an unknown flag, an unlisted business type or an unmatched
        // VouchType, so callers get an empty string rather than null.
        return "";
    }
}
