/*
 * Decodes the stored content for one barcode into a list of per-field objects. The constructor
 * first loads the full text from des_contents_info_log through getLargerString and takes the
 * barcode's first six characters as the configuration key; getSplitInfo then reads that key's
 * field definitions from t_conf_datasplit_column in orderID order, adding one WebSplitInfo to
 * MapArray per row with a value picked from the text by getColData. The text must be loaded before
 * getSplitInfo runs. Database errors are printed and swallowed, so MapArray can end up empty or
 * partial.
 */
package com.velvora.app.barcode;

import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class WebDataSplit {
    /*
     * 存储每个字段的对象的ArrayList数组 */
    public ArrayList<WebSplitInfo> MapArray = null;

    private Connection con = null; // 数据库连接

    private String BarCodeType = ""; // 条码类型

    private String BarCode = ""; // 当前条码

    private String DesDataInfo = ""; // 解码的结果

    /**
     *
     * @param conn
     *            , Connection,数据库连接
     * @param BarCode
     *            ,String,条形码
     */
    public WebDataSplit(Connection conn, String BarCode) {
        con = conn;
        // 初始化存放每个信息拆分后的点
        MapArray = new ArrayList<WebSplitInfo>();
        this.BarCode = BarCode;
        // A barcode shorter than six characters keeps an empty type key for the configuration
        // query.
        if (this.BarCode.length() >= 6) {
            this.BarCodeType = BarCode.substring(0, 6);
        }
        // 根据条码,获取到解码数据
        try {
            // If loading fails DesDataInfo stays "", so every field value becomes "".
            this.DesDataInfo = getLargerString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 根据解码数据生成每个字段的对象
        this.getSplitInfo();
    }

    /**
     * Manual entry point that decodes one sample barcode and discards the result; if the
     * connection fails, conn stays null and the constructor only prints errors.
     */
    public static void main(String[] args) {

        Connection conn = null;
        try {
            Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
            conn = DriverManager.getConnection("jdbc:oracle:thin:@203.0.113.10:1536:b7dev1", "<username>", "<password>");
        } catch (Exception e) {
            e.printStackTrace();
        }

        new WebDataSplit(conn, "KB000400100505");
    }

    // 根据条码类型读取字段配置，并从解码数据中取出每个字段的值
    private final void getSplitInfo() {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            String sc = "select * from t_conf_datasplit_column  Where ProjectNo=?  order by orderID";
            pstmt = con.prepareStatement(sc);
            pstmt.setString(1, this.BarCodeType);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                WebSplitInfo wsi = new WebSplitInfo(rs.getInt("orderID"));
                wsi.setColumnName(rs.getString("COLUMNNAME"));
                wsi.setColumnGBName(rs.getString("ColumnGBName"));
                wsi.setNextColumnName(rs.getString("NEXTCOLUMNNAME"));
                wsi.setDataType(rs.getString("DATATYPE"));
                wsi.setCodeChcek(rs.getInt("CODECHECK"));
                wsi.setCodeMap(rs.getString("CODEMAP"));
                // A null code map is stored as "".
                if (wsi.getCodeMap() == null) {
                    wsi.setCodeMap("");
                }
                wsi.setNulls(rs.getString("Nulls"));
                wsi.setDefaultValue(rs.getString("DefaultValue"));
                wsi.setCheckClassName(rs.getString("CheckName"));
                wsi.setColumnValue(getColData(this.DesDataInfo, rs.getString("COLUMNNAME")));
                this.MapArray.add(wsi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    // Closing the statement obtained from the result set also closes the result
                    // set.
                    rs.getStatement().close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从解码数据中取出指定字段的值
     *
     * @param destData 解码数据
     * @param col 字段名
     * @return 字段值，不存在或为null时返回空串
     */
    private static final String getColData(String destData, String col) {
        // Content looks like "A=x, y, B=z}", where the last character is a terminator. In that
        // example A yields "x, y" and B yields "z". The first occurrence of "col=" that starts a name
        // is used, and a literal "null" becomes "".
        String ColData = "";
        // The loop skips matches preceded by a letter, digit or underscore, so looking up "ID"
        // does not stop inside "CUSTID="; a match at index 0 is always accepted.
        int iD = destData.indexOf(col + "=");
        while (iD > 0 && (Character.isLetterOrDigit(destData.charAt(iD - 1)) || destData.charAt(iD - 1) == '_'))
            iD = destData.indexOf(col + "=", iD + 1);
        int iNextID = destData.indexOf(", ", iD);

        if (iD == -1)
            return "";
        // A value ends at ", " only if another '=' follows, and getIndex moves past separators
        // inside the value: for "A=x, y, B=z}" the ", " at index 3 is skipped for the one at 6,
        // giving "x, y".
        if (destData.indexOf("=", iNextID) != -1 && iNextID != -1) {
            iNextID = getIndex(destData, iNextID);
            ColData = destData.substring(iD + col.length() + 1, iNextID);
        } else {
            // 最后一个字段，去掉末尾的结束字符
            ColData = destData.substring(iD + col.length() + 1, destData.length() - 1);
        }

        if (ColData.equals("null"))
            ColData = "";
        return ColData;
    }

    /**
     * Follows ", " separators while the next one comes before the next '=', returning the
     * separator just before the next field name.
     */
    private static int getIndex(String destData, int index) {
        int iNextID = destData.indexOf(", ", index + 2);
        if (iNextID < destData.indexOf("=", index) && iNextID != -1) {
            return getIndex(destData, iNextID);
        } else
            return index;
    }

    public String getLargerString() throws Exception {
        Reader reader = null;
        String sSql = " select contents_info from des_contents_info_log where bar_code = ? ";
        PreparedStatement ps = null;
        ResultSet rs = null;
        ps = this.con.prepareStatement(sSql);
        ps.setString(1, this.BarCode);
        rs = ps.executeQuery();
        if (rs.next()) {
            reader = rs.getCharacterStream("contents_info");
        }
        // No row, or a null column value, yields "".
        if (reader == null) {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
            return "";
        }

        // Chunks of up to 1024 chars are copied into a 1,024,000-char buffer that grows by that
        // amount when the next chunk would not fit; one step always suffices, so 1,500,000 chars
        // grow it once to 2,048,000.
        final int bK = (1024 * 1000);

        char temp[] = new char[bK];// 总缓存
        char[] b = new char[1024];// 每次读取的缓冲
        int x = 0; // 当前大数组位置
        int length = 0; // 读取到的长度
        int tmp = bK; // 总缓存当前容量
        while (-1 != (length = reader.read(b))) {
            // 容量不足时扩展总缓存
            if (x + length > tmp) {
                char[] p = new char[bK + tmp];
                System.arraycopy(temp, 0, p, 0, x);
                temp = p;
                tmp += bK;
            }
            System.arraycopy(b, 0, temp, x, length);
            x += length;
        }
        if (reader != null) {
            reader.close();
        }
        if (rs != null)
            rs.close();
        if (ps != null)
            ps.close();
        return new String(temp, 0, x);
    }
}
