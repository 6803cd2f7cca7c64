/*
 * Checks the identity-document number in each error record against rules chosen by the document
 * type, and only records that fail are given an error number and business date before being passed
 * to the parent handler. checkRecord splits CHECKEDVALUE into a category ("1" for personal
 * documents, "2" for organisation documents) and a type code, then sends ERRFIELDVALUE to one of
 * the check methods. Some checks are pure format and checksum tests; passportCheck and checkLC
 * also look codes up in a code-library table. Which table they use depends on the "type" property
 * (ECR or UCR), and the connection comes from the "icr_dataSource" property.
 */
package com.velvora.app.pbc.ecr.validate.handler;

import com.velvora.are.ARE;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.task.dpx.recordset.RecordSetException;
import com.velvora.task.dpx.recordset.UpdateDBHandler;
import com.velvora.are.sql.Connection;
import com.velvora.are.sql.tools.DBKeyUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *		校验错误记录handler（证件号码校验）
 *		按证件类型校验证件号码，未通过校验的记录添加id和执行日期
 */
public class ValidateErrorsHandlerI0000401 extends UpdateDBHandler implements
		Cloneable {
	/**
	 * Largest day number for each month, indexed by month number 1 to 12; index 0 is never read
	 * because checkDate rejects month 0 first. February allows 29, and checkDate then applies the
	 * leap-year test.
	 */
	private static final int[] maxDay = { 0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	/**
	 * Read from the ARE properties when the instance is created; it picks the code-library table
	 * prefix used by the database lookups.
	 */
	private String type = ARE.getProperty("type");

	/**
	 * Returns 0 at once for any record that passes its check, or whose type code has no rule. Only
	 * a failing record, or one whose category is neither "1" nor "2", gets a fresh ERRNO and
	 * OCCURDATE and reaches super.checkRecord.
	 */
	@Override
	protected int checkRecord(Record r)throws RecordSetException {
		String ERRFIELDVALUE = r.getField("ERRFIELDVALUE").getString();  //校验字段值
		String CHECKEDVALUE = r.getField("CHECKEDVALUE").getString();
		// When the category is "1" or "2", CHECKEDVALUE must hold a second '@'-separated part,
		// because CHECKEDARRAY[1] is read without a length check.
		String CHECKEDARRAY[] = CHECKEDVALUE.split("@");
		if("1".equals(CHECKEDARRAY[0])){
			switch(CHECKEDARRAY[1]){	
			case "2":{
				if(passportCheck(ERRFIELDVALUE)){
					return 0; 
				}
				break;
			}
			case "5":{
				if(mainLandPassCheck(ERRFIELDVALUE)){
					return 0;
				}
				break;
			}
			case "6":{
				if(twPassNumCheck(ERRFIELDVALUE)){
					return 0;
				}
				break;
			}
			case "10":{
				if(personIDChecker(ERRFIELDVALUE)){
					return 0;
				}
				break;
			}
			default:{ //如果不符合前面还有的元类型，提示日志，然后直接返回
				ARE.getLog().info("没有符合校验的证件类型！");
				return 0;
			}
						
			}
		}else if("2".equals(CHECKEDARRAY[0])){  //机构类证件：检查dkk、lc及组织机构代码
			switch(CHECKEDARRAY[1]){
			
			case "10":{
				if(checkDKK(ERRFIELDVALUE.getBytes())){
					return 0;
				}
				break;
			}
			case "20":{
				if(checkLC(ERRFIELDVALUE)){
					return 0;
				}
				break;
			}
			case "30":{
				if(organizeCodeCheck(ERRFIELDVALUE)){
					return 0;
				}
				break;
			}
			default:{ //如果不符合前面还有的元类型，提示日志，然后直接返回
				ARE.getLog().info("没有符合校验的证件类型！");
				return 0;
			}		
			}
		}
		// A generated UUID with its dashes removed becomes the error number, so each failing
		// record gets its own key.
		String id = DBKeyUtil.getUUID().replaceAll("-", "");
		r.getField("ERRNO").setValue(id);
		r.getField("OCCURDATE").setValue(ARE.getProperty("bizDate"));
		// The parent handler is reached only after ERRNO and OCCURDATE are set, so the update it
		// performs carries both values.
		return super.checkRecord(r);
	}

	/**
	 * 校验护照：长度不超过12位，前三位须为国籍代码
		 */
	public boolean passportCheck(String ERRFIELDVALUE){
		// Inputs shorter than 3 characters are rejected here, before substring(0, 3), which would
		// otherwise throw on them.
		if(ERRFIELDVALUE.length() > 12 || ERRFIELDVALUE.length() < 3) 
			return false; 		
		String fileCode = ERRFIELDVALUE.substring(0, 3); 	//所属国家的前三位pbcode
		//比对是否为pbcode
			com.velvora.are.sql.Connection conn = null;
			PreparedStatement ps = null;
			ResultSet result = null;
			try {
				// A new connection is opened for every passport checked and closed in the finally
				// block.
				conn =  ARE.getDBConnection(ARE.getProperty("icr_dataSource"));
				String sql = "";
				// When type is neither ECR nor UCR, sql stays empty.
				if("ECR".equals(type.toUpperCase())){
					sql = "select 1 from ecr_code_library where pbcode = ? and colName = ?";
				}else if("UCR".equals(type.toUpperCase())){
					sql = "select 1 from ucr_code_library where pbcode = ? and colName = ?";
				}
				ps = ((java.sql.Connection) conn).prepareStatement(sql);
				ps.setString(1, fileCode);
				ps.setString(2, "Nation");
				result = ps.executeQuery();
				// Any matching row with colName "Nation" means the first three characters are a
				// known nationality code.
				if(result.next()){
					return true; 
				} 
				else
					return false; 
			} catch (SQLException e) {
				ARE.getLog().error("查询国籍代码失败！"+e);
				return true;   //抛异常直接跳过
			} finally {
				// Runs after either return value or the exception path, so the result set,
				// statement and connection are released in every case.
				closeQuietly(result, ps, conn);
		}		
	}
		
	/**
	 * Closes resources in the reverse of their opening order, and gives each close its own try so
	 * that one failure does not stop the next. Null arguments are skipped, so it also works when
	 * opening stopped partway.
	 */
	private static void closeQuietly(ResultSet rs, PreparedStatement ps, Connection conn) {
		try { if (rs != null) rs.close(); } catch (SQLException e) { ARE.getLog().error("关闭结果集失败" + e); }
		try { if (ps != null) ps.close(); } catch (SQLException e) { ARE.getLog().error("关闭语句失败" + e); }
		try { if (conn != null) ((java.sql.Connection) conn).close(); } catch (SQLException e) { ARE.getLog().error("关闭连接失败" + e); }
	}

	/**
	 * Accepts 9 or 11 characters, beginning with H or M, followed only by digits; for example
	 * "H12345678" passes and "H1234567A" fails.
	 */
	public boolean mainLandPassCheck(String ERRFIELDVALUE){
	    String passportNumber = ERRFIELDVALUE;
		// The length test comes first, so an empty string never reaches the startsWith and
		// substring calls.
		if(passportNumber.length()!=9 && passportNumber.length()!=11) return false; 
	    if(!passportNumber.startsWith("H")&&!passportNumber.startsWith("M")) return false;
        String num = passportNumber.substring(1);
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(num);
 
        if(m.find()) return false;
        return true;
 
   }
	
	/**
	 * Accepts either 8 digits, or 10 to 14 characters whose first 10 are digits. A length of 13 is
	 * read as ten digits plus a three-character bracketed letter, such as (D). The other lengths
	 * from 10 to 14 examine the last four characters, whose middle two must be digits.
	 */
	public static boolean twPassNumCheck(String ERRFIELDVALUE){
		if(ERRFIELDVALUE.length() != 8 && (ERRFIELDVALUE.length() < 10 || ERRFIELDVALUE.length() > 14)) return false;//8表示中国台湾护证件，10-14表示中国台湾公民因申请等
		Pattern p = Pattern.compile("[^0-9]");
		if(ERRFIELDVALUE.length() == 8){ 
			Matcher m = p.matcher(ERRFIELDVALUE);
			if(m.find()) return false;
		}else if(ERRFIELDVALUE.length() >= 10&&ERRFIELDVALUE.length()<=14){
	       	 Matcher m = p.matcher(ERRFIELDVALUE.substring(0, 10)); //前面10位一定要数字
	       	 if(m.find())
	       		 return false;
	       	 if((ERRFIELDVALUE.length() -10) == 3){ //加3位特殊情况,如(D)
	       		 String suffix = ERRFIELDVALUE.substring(ERRFIELDVALUE.length() - 3);
	       		 if(!(suffix.startsWith("(") || suffix.endsWith(")")))
	       			return false;
	       		 if(!(suffix.substring(1,2).matches("[a-zA-z]*"))) //括号中数据不带数字，只带字母
	       			 return false;
	       	 }else{
	       		 String suffix = ERRFIELDVALUE.substring(ERRFIELDVALUE.length() - 4);
	       		 if(!(suffix.startsWith("(") || suffix.endsWith(")")))
	       			return false;
	       		 Matcher m1 = p.matcher(suffix.substring(1,3)); //括号中的数据一定要数字
	       		 if(m1.find())
	       			 return false;
	       	 }
		}
		return true;
	}	
	

	/**
	 * 校验证件号码长度，检查位及日期等。 
	 * @param certIdNum 证件号码
	 * @return true代表通过校验，false表示没有通过
	 */
	public static boolean personIDChecker(String certIdNum) {
		// Null is rejected here, before trim() is called on it.
		if (certIdNum == null) {
			return false;
		}
		
		// Surrounding spaces are removed before the length test, so " 11010519491231002X " is
		// judged as its 18 inner characters.
		certIdNum = certIdNum.trim(); //去掉空格
		if (certIdNum.length() != 18) { //长度只能是18位
			return false;
		}
		
		//前17位必须是数字
		String strID = certIdNum.substring(0, certIdNum.length() - 1);
		Pattern p = Pattern.compile("[^0-9]");
		Matcher m = p.matcher(strID);
		if(m.find())
			return false;
				
		//检查日期
		String birthDate = certIdNum.substring(6, 14);
		// Characters 7 to 14 must form a valid yyyyMMdd birth date, checked by checkDate.
		if (!checkDate(birthDate)) {
			return false;
		}
		// The length is always 18 at this point, so the check digit is always tested.
		if(certIdNum.length()==18){ //18位身份证校验位检查
			return checkPersonId(certIdNum);
		}

		return true;
	}
	
	//检查6-14位日期的有效性
	public static boolean checkDate(String date) {
		//为空
		if (date == null) {
			return false;
		}
		//长度须为8位
		date = date.trim();
		if (date.length() != 8) {
			return false;
		}
		
		//年月日
		int year = 0;
		int month = 0;
		int day = 0;
		
		//数字转换
		try {
			year = Integer.parseInt(date.substring(0, 4).trim());
			month = Integer.parseInt(date.substring(4, 6).trim());
			day = Integer.parseInt(date.substring(6, 8).trim());
		} catch (Exception e) {
			ARE.getLog().error(date, e);
			return false;
		}
		
		// Years before 1901, months outside 1 to 12 and day 0 all fail. For example, "20010229"
		// fails because 2001 % 4 is 1, and "20000229" passes because 2000 % 400 is 0.
		if (year < 1901) {
			return false;
		} else if (month < 1 || month > 12) {
			return false;
		} else if (day > maxDay[month] || day == 0) {
			return false;
		} else if (day == 29 && month == 2) {		
			if (!(((year %4 == 0) && (year % 100 !=0)) || (year % 4 == 0) && (year % 400 == 0))) {
				return false;
			}
		}
		return true;
	}
	
	
	//18位身份证校验位检查
	private static  boolean checkPersonId(String ValueId){
		// Maps the weighted sum modulo 11 to the expected last character: remainder 0 gives "1", 1
		// gives "0", 2 gives "X", and so on down to 10 giving "2". A lowercase "x" therefore never
		// matches.
		String[] ValueNo={"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};
	    // The loop stops at index 16, so only the first 17 weights are used.
	    int[]  A = {7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2,1}; //取模因子
	     int num=0;
	    try{
		    // A non-digit among the first 17 characters throws NumberFormatException, which makes
		    // the result false.
		    for (int i=0;i<ValueId.length()-1;i++){
		        num += Integer.parseInt(ValueId.substring(i,i+1)) * A[i]; //加权求和
		    }
		    int nc=num % 11;//身份证18位数的第18位
		    return ValueId.substring(ValueId.length()-1).equals(ValueNo[nc]);
	    }catch(NumberFormatException e){     //抛异常返回  
	    	return false;
	    }
	    
    }	
	
	//16位编码校验（前14位加权，后2位为校验位）
	public boolean checkDKK(byte[] dkk)
    {
		  // Checks a 16-byte code: the first 14 bytes are weighted and summed, and the last two
		  // bytes must spell 1 + sum % 97 as two decimal digits.
		  int[] a=new int[14];
		  int[] ac=new int[14];
		  int x=0;
	      int y=0;
	      a[0] = 1;
	      a[1] = 3;
	      a[2] = 5;
	      a[3] = 7;
	      a[4] = 11;
	      a[5] = 2;
	      a[6] = 13;
	      a[7] = 1;
	      a[8] = 1;
	      a[9] = 17;
	      a[10] = 19;
	      a[11] = 97;
	      a[12] = 23;
	      a[13] = 29;
	
	    // 检查参数的正确性
	        if (dkk.length != 16)
	        {
	        	return false;
	        }
	    // 开始检查
	    for (int i = 0; i < 14; i++)
	        {
	            // 前14位是大写字母和数字的
	            if (((dkk[i] >= 65) && (dkk[i] <= 0x5a)))
	            {
	                // Uppercase letters take the values 10 for 'A' to 35 for 'Z'; digits keep
	                // their own value.
	                ac[i] =(dkk[i]) - (65) + (10); //字母比数字多10
	            }
	            else if ((dkk[i] >= 48) && (dkk[i] <= 0x39))
	            {
	                ac[i] = dkk[i] - 48;
	            }
	            else //无其他情况。所以会该情况错误
	            {
		            return false;
	            }
	
	            x += (a[i]) * ((ac[i]));
	        }
	
	        // 第15位和第16位是检验位
	        y = 1 + (x % 97);
	
	        // For example, a weighted sum x of 500 gives 500 % 97 = 15 and y = 16, so the last two
	        // bytes must be "16". The value of y ranges from 1 to 97.
	        return (10 * (dkk[14] - 48) + (dkk[15] - 48)) == y;
    }
	
	//统一社会信用代码校验
	public boolean checkLC(String lc)
    {
		  byte[] lcIn;
		  // Holds the numeric value of each of the first 17 characters; a holds the weights, which
		  // are the powers of 3 modulo 31.
		  int[] lca = new int[17];
		  int[] a=new int[17];
		  int x=0;
		  int y=0;
		  a[0] = 1;
	      a[1] = 3;
	      a[2] = 9;
	      a[3] = 27;
	      a[4] = 19;
	      a[5] = 26;
	      a[6] = 16;
	      a[7] = 17;
	      a[8] = 20;
	      a[9] = 29;
	      a[10] = 25;
	      a[11] = 13;
	      a[12] = 8;
	      a[13] = 24;
	      a[14] = 10;
	      a[15] = 30;
	      a[16] = 28;
		  
	 
	        // 检查参数的正确性
		  lcIn=lc.getBytes();
	        // The checks run in this order: length 18, first character, second character, the area
	        // code in characters 3 to 8 (looked up in the database), the organisation code in
	        // characters 9 to 17, and finally the check character.
	        if (lc.length() != 18)
	        {
	            return false;
	        }
	
	        // 开始检查
	
	        // 检查第一个字符
	        if (("1@5@9@Y".indexOf(lc.substring(0, 1)) == -1))
	        {
	            return false;
	        }
	        
	        //校验制度建立部门
	        if("1@2@3@9".indexOf(lc.substring(1, 2)) == -1){
	        	return false;
	        }
	        
	        //行政区划代码校验： 
	        String qcode=lc.substring(2,8); //lc第3-8位
	        Connection conn=null;
			ResultSet result = null;
			PreparedStatement ps = null;
			//查询行政区划代码	
			try {
				conn = ARE.getDBConnection(ARE.getProperty("icr_dataSource"));
				String sql = "";
				if("ECR".equals(type.toUpperCase())){
					sql = "select 1 from ecr_code_library where codeNo = ? and pbcode = ?";
				}else if("UCR".equals(type.toUpperCase())){
					sql = "select 1 from ucr_code_library where codeNo = ? and pbcode = ?";
				}
				ps = ((java.sql.Connection) conn).prepareStatement(sql);
				// Binds codeNo to "AreaCode" and pbcode to the six-character area code; if no row
				// matches, the code is rejected.
				ps.setString(1, "AreaCode");
				ps.setString(2, qcode);
				result = ps.executeQuery();
				if(!result.next()){
					return false; 
				} 
			} catch (SQLException e) {
				ARE.getLog().error("查询区划代码失败" + e);
				// Here a database failure rejects the code, which differs from passportCheck,
				// where a failure lets the passport pass.
				return false;
			} finally {
				closeQuietly(result, ps, conn);
		 }
			
	    //组织机构代码校验
	        if(!organizeCodeCheck(lc.substring(8, 17))) return false;
	
	        // 检查校验位
	
	        // 把验证字符转换为其权值
	        for (int i = 0; i < lca.length; i++)
	        {
	        	//字符如果是英文字母I、O、S、V、Z有问题，不符合业务标准
	        	if(lcIn[i]==73 || lcIn[i]==79 ||lcIn[i]==90 ||lcIn[i]==83 ||lcIn[i]==86){ //字母是大写
	        		return false;
	        	}
	            // Letters skip I, O, S, V and Z, giving A–H 10–17, J–N 18–22, P–R 23–25, T–U 26–27
	            // and W–Y 28–30; digits keep their value, and any other byte fails.
	            if ((lcIn[i] >= 65)&&(lcIn[i] < 73))
	            {
	                lca[i] = lcIn[i] - 65 + 10;  //去大写
	            }
	            else if ((lcIn[i] >73)&&(lcIn[i] < 79))
	            {
	                lca[i] = (lcIn[i]) - (65) + (9);
	            }
	            else if ((lcIn[i] >79)&&(lcIn[i] < 83))
	            {
	                lca[i] = lcIn[i] - 65 + 8;
	            }
	            else if ((lcIn[i] >83)&&(lcIn[i] < 86))
	            {
	                lca[i] = (lcIn[i]) - (65) + (7);
	            }
	            else if ((lcIn[i] >86)&&(lcIn[i] <90))
	            {
	                lca[i] = lcIn[i] - 65 + 6;
	            }
	            else if ((lcIn[i] >= 48) && (lcIn[i] <= 57))
	            {
	                lca[i] = lcIn[i] - 48;
	            }
	            else //无其他情况了
	            {
	                return false;  
	            }
	
	            x += (lca[i]) * (a[i]);
	        }
	
	        // 获取校验位
	        int yy = 0; 
	        // The 18th character is converted with the same table. The expected value is y = (31 -
	        // x % 31) % 31; for example, x % 31 = 1 gives y = 30, which is 'Y', and x % 31 = 0
	        // gives y = 0, which is '0'.
	        if ((lcIn[17] >= 65)&&(lcIn[17]< 73))
	        {
	            yy = lcIn[17] - 65 + 10; 
	        }
	        else if ((lcIn[17] >73)&&(lcIn[17]< 79))
	        {
	            yy = (lcIn[17]) - (65) + (9);
	        }
	        else if ((lcIn[17]> 79)&&(lcIn[17]<83))
	        {
	            yy = lcIn[17] - 65 + 8;
	        }
	        else if ((lcIn[17] >83)&&(lcIn[17]<86))
	        {
	            yy = (lcIn[17]) - (65) + (7);
	        }
	        else if ((lcIn[17] >86)&&(lcIn[17]< 90))
	        {
	            yy = lcIn[17] - 65 + 6;
	        }
	        else if ((lcIn[17] >= 48) && (lcIn[17] <= 57))
	        {
	            yy = lcIn[17] - 48;
	        }
	
	        // 计算
	        y = (31 - (x % 31)) % 31;
	
	        // 比较输入的校验值是否等于计算値
	        return ((lcIn[17] == 89) && (y == 30)) || (lcIn[17] == 48) && (y == 0) || y == yy;
    }
	
	//组织机构代码校验
	public boolean organizeCodeCheck(String organizeCode)
    {
        // Weights the first 8 characters and compares the ninth with 11 - sum % 11. A result of 10
        // must be 'X', 11 must be '0', and 1 to 9 must be that digit.
        int[] a = new int[8];
        int[] code = new int[8];
        int x = 0;
        byte[] cv;
        cv = organizeCode.getBytes();
        //不管啥类型先判断下是否为9位
        if (organizeCode.trim().length() != 9)
        {
            return false;
        }
        a[0] = 3;
        a[1] = 7;
        a[2] = 9;
        a[3] = 10;
        a[4] = 5;
        a[5] = 8;
        a[6] = 4;
        a[7] = 2;
        
        // Scans all 9 bytes and rejects the code if any of them is a lowercase ASCII letter.
        for (int i = 0; i < 9; i++){
        	byte cc = cv[i];
        	if(!(cc<=122 && cc >= 97)){
        		continue;  //排除小写字母
        	}else{
        		return false;
        	}
        }

        // 把验证字符转换为其权值
        for (int i = 0; i < a.length; i++)//前八位校验
        {
            // Uppercase letters take the values 10 for 'A' to 35 for 'Z', as in checkDKK.
            if ((cv[i] >= 65) && (cv[i] <= 90))//大写字母,A-10,Z-35.
            {
                code[i] = cv[i] - 65 + 10;
            }
            else if ((cv[i] >= 48) && (cv[i] <= 57))
            {
                code[i] = cv[i] - 48;
            }
            else //无其他情况
            {
                return false;
            }

            // For example, "00000001" has a sum of 1 × 2 = 2, so yy = 11 - 2 = 9 and "000000019"
            // passes; a sum with remainder 1 gives yy = 10, which needs 'X'.
            x += (a[i]) * (code[i]);
        }

        // 获取校验位
        int yy = 0; //校验位
        // 计算
        yy = 11 - (x % 11);
        //当前校验值为10时组织机构代码续码为X，为11时校验码为0，其他不变
        return ((cv[8] == 88) && (yy == 10)) || ((yy == 11) && (cv[8] == 48)) ||  (yy==cv[8]-48); //x为大写
    }
	
	/**
	 * Gives the caller a copy of this handler made by super.clone, and wraps
	 * CloneNotSupportedException in RecordSetException.
	 */
	@Override
	public ValidateErrorsHandlerI0000401 newHandler() throws RecordSetException {
		try {
			return (ValidateErrorsHandlerI0000401) super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new RecordSetException(ex);
		}
	}

}
