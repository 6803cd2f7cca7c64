/*
 * Returns the bar code for a credit-guarantee application, generating and storing one when
 * xb_business has none. A record that already has a bar code but no barcode_relative row with a
 * bar code is refused with an exception. Stored codes lack the final parity character, which is
 * appended on return.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.barcode.BarCode;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 信保贷款条形码生成
 */
public class GenXBApplyBarCode extends Bizlet
{

    @Override
    public Object run(Transaction Sqlca) throws Exception
    {
        String sGuaranteyID = (String) this.getAttribute("SerialNo");
        String sXBBarCode = null;

        // 判断信保系统是否已提供条形码，若有则不应在个贷系统中打印
        String sSql = "Select 1 From xb_business b, barcode_relative r Where r.objectno(+) = b.guarantyid And b.bar_code_no Is Not Null And length(b.bar_code_no) > 0 And r.barcode is null And b.guarantyid = '"
                + escapeSql(sGuaranteyID) + "'";
        // The (+) marks an Oracle outer join on barcode_relative. A non-null result therefore
        // means the guaranty has a bar code but no barcode_relative row with a bar code.
        String sResult = Sqlca.getString(sSql);
        if (sResult != null)
        {
            throw new Exception("\n信保系统已提供条形码，此单不应在个贷系统中打印！");
        }

        sSql = "SELECT b.bar_code_no FROM xb_business b WHERE b.guarantyid = '" + escapeSql(sGuaranteyID) + "'";
        sXBBarCode = Sqlca.getString(sSql);
        // 条形码已存在，直接返回
        if (sXBBarCode != null && !"".equals(sXBBarCode.trim()))
        {
            // Stored codes carry no parity character, so one is computed and appended here.
            return sXBBarCode + BarCode.getParityBit(sXBBarCode);
        }

        // 根据参数决定条形码生成为亮色的还是暗色的，默认为暗色的。
        String sIsBrightCode = Sqlca.getString("select itemattribute from code_library where CODENO = 'BarCodeGenCntl' and itemno = '0010'");
        // A setting of "1" in code_library selects the bright generator. Any other value,
        // including no row at all, uses the default generator.
        if ("1".equals(sIsBrightCode))
            sXBBarCode = BarCode.getApplyBarCode_bright(Sqlca, sGuaranteyID, "XBCreditApply",
                    "KB03", "1");
        else
            sXBBarCode = BarCode.getApplyBarCode(Sqlca, sGuaranteyID, "XBCreditApply", "KB03",
                    "1");
        // The generator's last character is dropped before storing, matching the parity-free form
        // read above.
        String sXBBarCode_nonParity = sXBBarCode.substring(0, sXBBarCode.length() - 1);
        // 获取完条形码后需要更新到Xb_business表
        if (sXBBarCode_nonParity == null || "".equals(sXBBarCode_nonParity))
        {
            throw new Exception("\n系统繁忙，生成条形码失败，请稍后重试。");
        }
        else
        {
            // Writes only while bar_code_no is still null or empty, so an existing code is never
            // overwritten. The generated code, parity included, is returned either way.
            sSql = "UPDATE xb_business xb SET xb.bar_code_no='" + escapeSql(sXBBarCode_nonParity) + "' WHERE xb.guarantyid='"
                    + escapeSql(sGuaranteyID) + "' AND (xb.bar_code_no is null OR xb.bar_code_no = '')";
            Sqlca.executeSQL(sSql);
        }
        return sXBBarCode;
    }

    // SQL 字符串常量中的单引号转义
    private static String escapeSql(String s)
    {
        return s == null ? null : s.replace("'", "''");
    }
}
