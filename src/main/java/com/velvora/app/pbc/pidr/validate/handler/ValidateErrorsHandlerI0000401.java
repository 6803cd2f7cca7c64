/*
 * Validates an identification number against rules chosen by its certificate kind, and flags it as
 * an error record when it fails. checkRecord reads the number from ERRFIELDVALUE and a 'flag@type'
 * pair from CHECKEDVALUE, then dispatches to one checker per type. It returns 0 at once when the
 * checker passes or the type has no checker. Failing numbers get an error number and the business
 * date and go to the inherited database check. The checkers are format and check-digit tests; the
 * passport one also looks its country prefix up in a code table, and the credit-code one reuses
 * the organization-code check.
 */
package com.velvora.app.pbc.pidr.validate.handler;

import com.velvora.app.pbc.pidr.common.DBManager;
import com.velvora.are.ARE;
import com.velvora.are.sql.tools.DBKeyUtil;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.task.dpx.recordset.RecordSetException;
import com.velvora.task.dpx.recordset.UpdateDBHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 证件编号需要校验的类
 * 
 *  证件类型为组织机构代码证时，证件编号需校验
 *  证件类型为身份证时，证件编号需校验
 */

public class ValidateErrorsHandlerI0000401 extends UpdateDBHandler{
	/**
	 * Largest day per month, indexed by month number with slot 0 unused; February allows 29, so
	 * checkDate tests leap years separately.
	 */
	private static final int[] maxDay = { 0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	private String type = ARE.getProperty("type");
	
	@Override
	protected int checkRecord( Record record ) throws RecordSetException
	{
		
		/**CertType---IdType---证件类型*/
		String errValue = record.getField("ERRFIELDVALUE").getString();
		// CHECKEDVALUE must hold at least one '@': the part before it picks the personal (1) or
		// organizational (2) family, and the part after it the certificate type; with no '@' the
		// index-1 split throws.
		String CertTypeFlag = (record.getField("CHECKEDVALUE").getString()).split("@")[0];
		String CertIdType = (record.getField("CHECKEDVALUE").getString()).split("@")[1];
	    
		// Each case returns 0 only when its checker passes; a failing check breaks out of the
		// switch and falls through to the error stamping below.
		if( "1".equals(CertTypeFlag) ){
			switch( CertIdType ){
				case "2" :
					/** 护照 */
					if( passportCheck(errValue) == true ) {
						return 0;
					}
					break;
				case "5" :
					/** 港澳居民来往内地通行证 */
					if( mainLandPassCheck(errValue) == true ) {
						return 0;
					}
					break;
				case "6" :
					/** 台湾居民来往大陆通行证 */
					if( twPassNumCheck(errValue) == true ) {
						return 0;
					}
					break;
				case "10" :
					/** 居民身份证 */
					if( personIDChecker(errValue) ==true ) {
						return 0;
					}
					break;
				// Types without a checker are logged and treated as passing, not as errors.
				default :
					ARE.getLog().info("没有符合校验的证件类型！");
					return 0;
			}
		}else if( "2".equals(CertTypeFlag) ){
			/** 其他证件与组织机构校验只验证以下三种情况 */
			switch( CertIdType ){
				case "10" :
					/** 存款代开证 */
					if( checkDKK(errValue.getBytes()) == true ) {
						return 0;
					}
					break;
				case "20" :
					/** 统一社会信用代码证 */
					if( checkLC(errValue) == true ) {
						return 0;
					}
					break;
				case "30" :
					/** 组织机构代码证 */
					if( organizeCodeCheck(errValue) == true ) {
						return 0;
					}
					break;
				default :
					ARE.getLog().info("没有符合校验的证件类型！");
					return 0;
			}
		}
		// Reached when a checker fails or the flag is neither 1 nor 2, so records with any other
		// flag are also recorded as errors.
		String ErrNo = DBKeyUtil.getUUID().replaceAll("-", "");
  		record.getField("ERRNO").setValue(ErrNo);
  		record.getField("OCCURDATE").setValue(ARE.getProperty("bizDate"));
		
		return super.checkRecord(record);
	}
	/** 校验护照 
	 *
	 * @return boolean
	 */
	public boolean passportCheck( String CertIDNum ){

		// Lengths outside 4 to 12 fail before any database access.
		if( ( CertIDNum.length() > 12 ) || ( CertIDNum.length() < 4 ) ){
			return false;
		}
		// The first three characters are taken as a country code and must appear in the code
		// library under column name Nation.
		String NationCode = CertIDNum.substring(0, 3);
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			conn = DBManager.getConnection();
			String sql = "select 1 from pidr_code_library where pbcode = ? and colName = ?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, NationCode);
			ps.setString(2, "Nation");
			rs = ps.executeQuery();
			if( rs.next() ){
				return true;
			}
			return false;
		}catch( SQLException e ){
			ARE.getLog().error("查询国籍代码失败！"+e);
			// A failed query is logged and the number is treated as passing, so a database error
			// never produces a passport error.
			return true;
		}finally{
			// The connection is fetched per call and released in finally on every path, including
			// the returns inside try.
			DBManager.close(conn);
			DBManager.close(ps);
			DBManager.close(rs);
		}
		
	}
	/** 校验港澳居民来往内地通行证
	 *
	 * @return boolean
	 */
	public boolean mainLandPassCheck( String CertIDNum ){
		// Requires exactly nine characters: an uppercase H or M followed by eight digits.
		if( CertIDNum.length() != 9 ){
			return false;
		}
		if( !CertIDNum.startsWith("H") && !CertIDNum.startsWith("M") ){
			return false;
		}
		String num = CertIDNum.substring(1);
		Pattern p = Pattern.compile("[^0-9]"); 
		Matcher m = p.matcher(num);
		if( m.find() ){                    
			return false;
		}else{
			return true;
		}
	}
	
	
	/** 台湾来往大陆通行证号码校验
	 * 
	 * 不存在对照表，只做了长度和是否是数字校验
	 * 
	 * @param CertIDNum
	 * @return boolean
	 */
	public static boolean twPassNumCheck( String CertIDNum ) {
		boolean bRet = true;
		// Valid only for exactly eight characters, all of them digits.
		if( CertIDNum.length() != 8 ){
			return false;
		}
		Pattern p = Pattern.compile("[^0-9]");
		for( int i = 0; i < 8; i++ ){
			if( CertIDNum.length() == 8 ){
				Matcher m = p.matcher(CertIDNum); 
				if( m.find() ){       
					bRet = false;
					return bRet;
				}
			}
		}
		
		return bRet;
	}
	/**
	 * 校验身份证
	 *   验证18位身份证格式及校验码正确
	 * @param certIdNum
	 * @return boolean
	 */
	public static boolean personIDChecker( String certIdNum ){
		if ( certIdNum == null) {
			return false;
		}
		// Surrounding whitespace is trimmed before the length test, so padded values can still
		// pass.
		String idNum = certIdNum.trim();
		if( idNum.length() != 18 ){
			return false;
		}
		// The first seventeen characters must be digits; the last may be a digit or X, which
		// checkPersonId decides.
		String identifyNumber = idNum.substring(0, idNum.length() - 1);
		Pattern p = Pattern.compile("[^0-9]");
		Matcher m = p.matcher(identifyNumber);
		if( m.find() ){          //判断前1-17位是否是数字
			return false;
		}
		// Characters 7 to 14 must form a real yyyyMMdd birth date.
		if( !checkDate(idNum.substring(6, 14)) ){
			return false;
		}                       //验证第7-14位出生日期正确
		if( idNum.length() == 18 ){
			// Computes the check character from the first seventeen digits and compares it with
			// the last one.
			return checkPersonId(idNum);
		}
		return true;
	}
	/**
	 * Accepts an eight-character yyyyMMdd string with a year from 1901 to 2099 and a day that
	 * exists in that month; non-numeric parts are logged and fail.
	 */
	public static boolean checkDate( String dateStr ){
		if( dateStr == null ){
			return false;
		}
		String date = dateStr.trim();
		if( date.length() != 8 ){
			return false;
		}
		int year = 0;
		int month = 0;
		int day = 0;
		try{
			year = Integer.parseInt(date.substring(0, 4).trim());
			month = Integer.parseInt(date.substring(4, 6).trim());
			day = Integer.parseInt(date.substring(6, 8).trim());
		}catch( NumberFormatException nfe ){
			ARE.getLog().error(date,nfe);
			return false;
		}
		if( ( year < 1901 ) || ( year > 2099 ) ){
			return false;
		}
		if( ( month < 1 ) || ( month > 12 ) ){
			return false;
		}
		// maxDay caps the day; since February's cap is 29, a day of 30 or more in February is
		// rejected here, and day 29 goes on to the leap-year rule below.
		if( day > maxDay[month] ){
			return false;
		}
		if( day == 0 ){
			return false;
		}
		// Rejects the 29th of February unless the year is divisible by 4 and not by 100, or
		// divisible by 400; a year divisible by 100 but not by 400 is rejected.
		if( day == 29 && month == 2 ){
			if( ( ( year % 4 != 0 ) || ( year % 100 == 0 ) ) && ( ( year % 4 != 0 ) || ( year % 400 != 0 ) ) ){
				return false;
			}
		}
		return true;
	}
	/**
	 * Multiplies each of the first seventeen digits by its weight, takes the total modulo 11 and
	 * uses the remainder to index codes; for example a remainder of 2 requires a final X and a
	 * remainder of 0 a final 1.
	 */
	private static boolean checkPersonId( String idNum ){//身份证校验码的验证
		String[] codes = { "1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2" };
		int[] numbers = { 0x7, 0x9, 0xa, 0x5, 0x8, 0x4, 0x2, 0x1, 0x6, 0x3, 0x7, 0x9, 0xa, 0x5, 0x8, 0x4, 0x2, 0x1 };
		int total = 0;
		int k = 0;
		int sign = 1;
		for( int i = 0; i < idNum.length() - 1; i++ ){
			try{
				k = Integer.parseInt(idNum.substring(i, i + 1));
				total = total + sign * k * numbers[i];
			}catch( NumberFormatException nfe ){
				return false;
			}
		}
		int h = total % 11;
		String idnumberCode = idNum.substring(idNum.length() - 1);
		if( idnumberCode.equals(codes[h]) ){
			return true;
		}
		return false;
	}
	/**
	 * 存款代开证号码校验的位数等格式合法性校验
	 * 
	 * 算法-----《Modulo 97》
	 * @param dkk  14位代码 + 2位校验码
	 * @return boolean
	 */
	public boolean checkDKK( byte[] dkk ){
		// Each of the first fourteen bytes maps to a value (digits 0 to 9, uppercase A=10 to Z=35)
		// and is multiplied by the matching weight in arrInt; the expected check number is 1 + sum
		// mod 97, compared with the last two bytes read as a two-digit number.
		int[] arrInt = new int[14];
		int[] checkInt = new int[14];
		int i = 0, sum = 0, j = 0;
		arrInt[0] = 1;
		arrInt[1] = 3;
		arrInt[2] = 5;
		arrInt[3] = 7;
		arrInt[4] = 11;
		arrInt[5] = 2;
		arrInt[6] = 13;
		arrInt[7] = 1;
		arrInt[8] = 1;
		arrInt[9] = 17;
		arrInt[10] = 19;
		arrInt[11] = 97;
		arrInt[12] = 23;
		arrInt[13] = 29;
		// Anything other than sixteen bytes fails; checkRecord supplies the bytes in the platform
		// default encoding.
		if( dkk.length != 16 ) {
			return false;
		}
		for( i = 0; i < 14; i++ ){
			if( dkk[i] >= 'A' && dkk[i] <= 'Z' ){
				checkInt[i] = dkk[i] - 65 + 10;
			}else if( ( dkk[i] >= '0' ) && ( dkk[i] <= '9' ) ){
				checkInt[i] = dkk[i] - 48;
			}else{
				return false;
			}
			sum += arrInt[i] * checkInt[i];
		}
		// Example: a weighted sum of 200 gives 200 mod 97 = 6, so j = 7 and the last two
		// characters must be 07; j ranges from 1 to 97.
		j = 1 + sum % 97;
		int flag = 0;
		flag = ( ( dkk[14] - 48 ) * 10 ) + ( dkk[15] - 48 );
		if( flag == j ){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 统一社会信用代码证校验
	 * 
	 * 		18位，第9-17位为组织机构代码，第18位为校验位
	 * 
	 * 算法---《Modulo 31》
	 * @return boolean
	 * @param lc
	 */
	public boolean checkLC( String lc ){
		byte[] byteStr = lc.getBytes();
		int[] checkInt = new int[17];
		int[] weigth = new int[17];
		int sum = 0;
		
		int j = 0;
		int n = 0;
		int m = 0;
		
		/** 加权因子 */
		weigth[0] = 1;
		weigth[1] = 3;
		weigth[2] = 9;
		weigth[3] = 27;
		weigth[4] = 19;
		weigth[5] = 26;
		weigth[6] = 16;
		weigth[7] = 17;
		weigth[8] = 20;
		weigth[9] = 29;
		weigth[10] = 25;
        weigth[11] = 13;
        weigth[12] = 8;
        weigth[13] = 24;
        weigth[14] = 10;
        weigth[15] = 30;
        weigth[16] = 28;
        // Only 18-character codes go on, and characters 9 to 17 must themselves pass
        // organizeCodeCheck before the credit-code check character is computed.
        if( lc.length() != 18 ) {
     	   return false;
        }
        String OrgCode = lc.substring(8, 17);
        if( organizeCodeCheck(OrgCode) == false ) {
        	return false;
        }
        // Letters I, O, S, V and Z are rejected, and the other letters map to consecutive values
        // by subtracting one more for each excluded letter passed: A to H give 10 to 17, J to N 18
        // to 22, P to R 23 to 25, T and U 26 and 27, W to Y 28 to 30.
        for( j = 0; j < weigth.length; j++ ){
        	/** 过滤掉I,O,S,V,Z，不存在于统一社会信用代码中 */
        	if( ( byteStr[j] == 'I' ) || ( byteStr[j] == 'O' ) || ( byteStr[j] == 'Z' ) || ( byteStr[j] == 'S' ) || ( byteStr[j] == 'V' ) ){
        		return false;
        	}
        	if( byteStr[j] >= 'A' && byteStr[j] < 'I' ){
        		checkInt[j] = byteStr[j] - 65 + 10;
        	}else if( byteStr[j] > 'I' && byteStr[j] < 'O' ){
        		checkInt[j] = byteStr[j] - 65 + 9;
        	}else if( byteStr[j] > 'O' && byteStr[j] < 'S' ){
        		checkInt[j] = byteStr[j] - 65 + 8;
        	}else if( byteStr[j] > 'S' && byteStr[j] < 'V' ){
        		checkInt[j] = byteStr[j] - 65 + 7;
        	}else if( byteStr[j] > 'V' && byteStr[j] < 'Z' ){
        		checkInt[j] = byteStr[j] - 65 + 6;
        	}else if( ( byteStr[j] >= '0' ) && ( byteStr[j] <= '9' ) ){
        		checkInt[j] = byteStr[j] - 48;
        	}else{
        		return false;
        	}
        	sum += checkInt[j] * weigth[j];
        }
        // The check character is mapped the same way; an unmapped character leaves n at 0, which m
        // never equals.
        n = 0;
        if( byteStr[17] >= 'A' && byteStr[17] < 'I' ){
        	n = byteStr[17] - 65 + 10;
        }else if( byteStr[17] > 'I' && byteStr[17] < 'O' ){
        	n = byteStr[17] - 65 + 9;
        }else if( byteStr[17] > 'O' && byteStr[17] < 'S' ){
        	n = byteStr[17] - 65 + 8;
        }else if( byteStr[17] > 'S' && byteStr[17] < 'V' ){
        	n = byteStr[17] - 65 + 7;
        }else if( byteStr[17] > 'V' && byteStr[17] < 'Z' ){
        	n = byteStr[17] - 65 + 6;
        }else if( ( byteStr[17] >= '0' ) && ( byteStr[17] <= '9' ) ){
        	n = byteStr[17] - 48;
        }
        // m lies between 1 and 31, and 31 is written as 0; for example a sum of 62 gives m = 31
        // and requires a final 0.
        m = 31 - sum % 31;
        /**校验值30对应Y，校验值31对应0*/
        if( ( ( byteStr[17] == 'Y' ) && ( m == 30 ) ) || ( ( byteStr[17] == '0' ) && ( m == 31 ) ) ){
        	return true;
        }else if( m == n ) {
        	return true;
        }
        return false;
	}
	
	/**
	 * 组织机构代码证的校验格式合法性校验
	 * 
	 * 先匹配格式
	 * 
	 * 算法----《 Modulo 11 》
	 * @param organizeCode
	 * @return boolean
	 */
	public boolean organizeCodeCheck( String organizeCode ){
		// Needs nine characters after trimming, no lowercase letters among the first nine bytes,
		// and only uppercase letters or digits in the first eight.
		byte[] byteStr = organizeCode.getBytes();
		int[] arrInt = new int[8];
		int[] checkInt = new int[8];
		int i = 0;
		int sum = 0;
		/** 先判断收到的组织机构代码是否合法---主体长度为九 */
        if( organizeCode.trim().length() != 9 ){
        	return false;
        }
        /** 加权因子 */
        arrInt[0] = 3;
        arrInt[1] = 7;
        arrInt[2] = 9;
        arrInt[3] = 10;
        arrInt[4] = 5;
        arrInt[5] = 8;
        arrInt[6] = 4;
        arrInt[7] = 2;
        /** 校验是否有小写字母 */
        for( i=0;i<9;i++ ){
        	if( byteStr[i] <= 'z' && byteStr[i] >= 'a' ){
        		return false;
        	}
        }
		// Digits count as 0 to 9 and letters A to Z as 10 to 35, each multiplied by its weight in
		// arrInt.
		for( i = 0; i < 8; i++ ){
			if( byteStr[i] >= 'A' && byteStr[i] <= 'Z' ){
				checkInt[i] = byteStr[i] - 65 + 10;
			}else if( ( byteStr[i] >= '0' ) && ( byteStr[i] <= '9' ) ){
				checkInt[i] = byteStr[i] - 48;
			}else{
				return false;
			}
			sum += arrInt[i] * checkInt[i];
		}
		// 计算出校验位
		int j = 11 - sum % 11;
		
		// j = 11 - sum mod 11 lies between 1 and 11: 10 is written as X, 11 as 0, and anything
		// else as that digit; for example a sum of 23 leaves remainder 1, so j = 10 and the ninth
		// character must be X.
		if( ( ( byteStr[8] == 'X' ) && ( j == 10 ) ) || ( ( j == 11 ) && ( byteStr[8] == '0' ) ) ){
			return true;
		}else if( j == ( byteStr[8] - 48 ) ){
			return true;
		}
		return false;
	}
}
