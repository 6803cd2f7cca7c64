/*
 * Imports one delimited data file into a configured table, either as batched inserts or as batched
 * updates, and then checks the result against a check line in the file. The file path is the
 * NASUrl root plus InputFileUrl, with date placeholders filled in, plus InputFileName. execute
 * runs the steps in a fixed order: base init, the day-of-month gate, initPara, a delete for insert
 * mode, DealExpFile, then lineCheck. initPara fills the configuration fields that every later step
 * reads. sCheckLine is set either by DealExpFile or by checkFileIsNull, and lineCheck reads it.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.ARE;
import com.velvora.are.util.StringFunction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 描述：导入数据文件并按校验行校验。
 */
public class DealWithExpFile extends CommonExecuteUnit {
    // 是否需要当天生成文件
    private String sIsDateConsole;
    private String sCreateFileDate;//生成文件的日期（每月的某一天）

    private String sInputFileUrl;//文件路径
    private String sInputFileName; //文件名
    private String sTableName; //插入的表名
    private String sSeparator;//分隔符
    private String sSqlType;//Sql语句类型   insert/update
    private String sInsertColumns; //sql中插入的字段名
    private String sDelWhere; //插入表数据之前的删除条件
    private String sUpdateColumns;//更新字段名
    private String sUpdateWhereName;//更新语句条件字段
    private String sCheckColumns; //校验语句查询字段
    private String sFileMode;//导入数据文件格式
    private String sCheckSql;//从数据库中校验语句
    private String sFileDateName;
    private String sFileDateformat;//导入文件时间格式 [yyyy/mm/dd],[yyyymmdd],[yyyy-mm-dd]
    private String sDateIsRepace; //是否需要日期重组 [0/1]
    private String sDateRepaceFormat;
    private String sNumberIsRepace; //是否需要数据重组
    private String sNumberName;

    //添加本地参数
    private int iLineCount = 0;
    /**
     * Number of comma-separated CheckColumns entries. A file line with exactly this many fields is
     * taken as the check line. It stays 0 when CheckColumns is null.
     */
    private int iCheckColumnsLength = 0;
    /**
     * Count of insert or update columns. It is only compared against iCheckColumnsLength in
     * initPara.
     */
    private int iColumnsLength = 0;
    private String sSql; //生成的需要执行的sql
    private PreparedStatement psSql;
    /**
     * For each insert column j, this holds the index in FileMode where that column name appears.
     * It stays 0 when no name matches.
     */
    private int[] iInsertArray;//查询数据的列与文件格式的对应的位置
    private int[] iUpdateArray; //update更新字段与文件格式对应的位置
    private int[] iUpdateWhereArray;//update条件字段与文件格式对应的位置
    /**
     * Index in FileMode of the FileDateName column. initPsArray sets it to 999 when there is no
     * match.
     */
    private int iDateLocal;//与本地文件对应的日期获取的位置
    /**
     * Rows per executeBatch call, read from commitNum with a default of 1.
     */
    private int commitNum; //每个批次插入的条数
    /**
     * Rows added since the last flush. icount below counts all rows added, for logging.
     */
    private int dealNum = 0;
    private int icount = 0;
    /**
     * The file line whose field count equals iCheckColumnsLength. lineCheck compares it with the
     * CheckSql result.
     */
    private String sCheckLine; //校验行
    private String NASUrl;
    /**
     * 业务主程序入口
     * 批次成功返回 1，失败返回2
     */
    @Override
    public int execute() {
        try {
            // A Skip from base init ends the unit with success code 1 before any other work.
            if (super.init().equalsIgnoreCase("Skip")) return 1;
            /*
            判断当天是否要执行此模块，如果不是，则跳过
构件参数：CreateFileDate
组件说明：当前日期中的日。
             */
            if (!isCreateFileToday()) {
                logger.info("今日跳过执行此模块！");
                unitStatus = 1;
                clearResource();
                return unitStatus;
            }
            logger.info("模块参数初始化.......");
            this.initPara();
            logger.info("模块参数初始化完成！");
            // Insert mode first deletes rows matching DelWhere, so a rerun on the same day does
            // not duplicate data. Update mode deletes nothing.
            if (sSqlType.equalsIgnoreCase("insert")) {
                logger.info("操作类型为insert,清除当日该模块已插入内容......");
                delDate();//若有，就清空当日已导入的文件的内容
                logger.info("清除当日该模块已插入内容完成！");
            }
            logger.info("开始进行数据文件导入.......");
            this.DealExpFile();
            logger.info("数据文件导入完成。");
            logger.info("开始文件数据校验行校验.......");
            // The unit's status depends only on the check-line comparison once the import has
            // finished without an exception.
            boolean bFlag = this.lineCheck();
            if (bFlag) {
                logger.info("文件数据校验行校验完成！");
                unitStatus = 1;
            } else {
                logger.error("文件数据校验行校验不通过！！");
                unitStatus = 2;
            }
            this.clearResource();
            return unitStatus;
        }catch (Exception e) {
            logger.error(e.toString());
            e.printStackTrace();
            unitStatus = 2;
            this.clearResource();
            return unitStatus;
        }
    }
    //判断当天是否要生成文件
    public boolean isCreateFileToday(){
        sCreateFileDate = getProperty("CreateFileDate");
        sIsDateConsole = getProperty("IsDateConsole");

        // An IsDateConsole of "0" turns the day gate off, so the unit runs every day.
        if(sIsDateConsole.equals("0")){
            return true;
        }

        // Characters 8 and 9 of deductDate, the day part of a yyyy/mm/dd string, must equal
        // CreateFileDate as text. So a value of 7 will not match 07.
        if(deductDate.substring(8,10).equals(sCreateFileDate)){
            return true;
        }
        return false;
    }
    /**
     * 初始化模块参数
     *
     * @throws Exception
     */
    public void initPara() throws Exception {
        NASUrl=ARE.getProperty("NASUrl");
        sInputFileUrl = getProperty("InputFileUrl");//文件路径
        // Slashes are removed so the path placeholders become plain digits, for example yyyy/mm/dd
        // becomes yyyymmdd.
        String sDate = StringFunction.replace(deductDate,"/","");
        String sMonth = StringFunction.replace(currentMonth,"/","");
        sInputFileUrl = StringFunction.replace(sInputFileUrl,"{$CurrentDate}",sDate);
        sInputFileUrl = StringFunction.replace(sInputFileUrl,"{$CurrentMonth}",sMonth);
        sInputFileName = getProperty("InputFileName"); //文件名
        sSeparator = getProperty("separator");//分隔符
        sTableName = getProperty("TableName");//插入的表名
        sSqlType = getProperty("SqlType");//Sql语句类型   insert/update
        if (sSqlType.equalsIgnoreCase("insert")) {
            sInsertColumns = getProperty("InsertColumns");//sql中插入的字段名
            sDelWhere = getProperty("DelWhere");//插入表数据之前的删除条件
            // DelWhere gets deductDate with its slashes kept, unlike the file path.
            sDelWhere = StringFunction.replace(sDelWhere,"{$CurrentDate}", deductDate);
            sDelWhere = StringFunction.replace(sDelWhere,"{$LastDate}",lastDate);
        } else if (sSqlType.equalsIgnoreCase("update")) {
            sUpdateColumns = getProperty("UpdateColumns");
            sUpdateWhereName = getProperty("UpdateWhereName");
        } else {
            throw new Exception("该模块参数SqlType没有配置或配置错误！");
        }
        sCheckColumns = getProperty("CheckColumns"); //校验语句查询字段
        // When CheckColumns is null the count stays 0. split always returns at least one element,
        // so no data line is then taken as a check line.
        if(sCheckColumns != null) {
            iCheckColumnsLength = sCheckColumns.split(",").length;
            if (sSqlType.equalsIgnoreCase("insert")) {
                iColumnsLength = sInsertColumns.split(",").length;
                // For example, InsertColumns a,b,c with CheckColumns x,y,z gives 3 and 3, which is
                // rejected.
                if (iColumnsLength == iCheckColumnsLength)
                    throw new Exception("该模块参数sInsertColumns的项数不能与sCheckColumns的项数相等！");
            } else {
                iColumnsLength = sUpdateColumns.split(",").length;
                if (iColumnsLength == iCheckColumnsLength)
                    throw new Exception("该模块参数UpdateColumns的项数不能与CheckColumns的项数相等！");
            }
        }
        sFileMode = getProperty("FileMode");
        sCheckSql = getProperty("CheckSql");
        sFileDateName = getProperty("FileDateName");
        sFileDateformat = getProperty("FileDateformat");
        // A null FileDateformat is accepted. Otherwise it must be one of three patterns, compared
        // case-insensitively.
        if(sFileDateformat!=null&&(!sFileDateformat.equalsIgnoreCase("yyyy/mm/dd")
                &&!sFileDateformat.equalsIgnoreCase("yyyymmdd")&&!sFileDateformat.equalsIgnoreCase("yyyy-mm-dd")))
            throw new Exception("该模块参数中FileDateformat定义错误!");
        sDateIsRepace = getProperty("DateIsRepace");
        sDateRepaceFormat = getProperty("DateRepaceFormat");
        if(sDateRepaceFormat!=null&&(!sDateRepaceFormat.equalsIgnoreCase("yyyy/mm/dd")
                &&sDateRepaceFormat.equalsIgnoreCase("yyyymmdd")&&sDateRepaceFormat.equalsIgnoreCase("yyyy-mm-dd")))
            throw new Exception("该模块参数中FileDateformat定义错误!");
        sNumberIsRepace = getProperty("NumberIsRepace");
        sNumberName = getProperty("NumberName");
    }
    //清除当日已插入内容
    private void delDate() throws SQLException {
        String sDelSql = null;
        // These two table names are compared case-sensitively. For them every row is deleted and
        // DelWhere is ignored.
        if (sTableName.equals("ahead_settle")) {//若为ahead_settle，则全部删除
            sDelSql = " delete from " + sTableName;
        }else if(sTableName.equals("RECKONING_DC")){
            sDelSql = " delete from " + sTableName;
        }else {
            sDelSql = " delete from " + sTableName + " where " + sDelWhere;
        }
        logger.info("sql = " + sDelSql);
        connection.prepareStatement(sDelSql).execute();
    }
    //处理数据文件
    public void DealExpFile() throws Exception {
        commitNum = Integer.parseInt(getProperty("commitNum", "1"));
        // The three parts are joined with nothing between them, so any path separators must
        // already be in the configured values.
        String sFilePath = NASUrl + sInputFileUrl + sInputFileName;
        File file = new File(sFilePath);
        if (!file.exists()) throw new Exception("文件不存在！");
        // A file with only one line has that line stored as the check line, and the import returns
        // without preparing a statement.
        if(checkFileIsNull(file)){
            logger.info("该文件为空文件");
            return ;
        }

        // Both initPsArray and createSql depend on fields set by initPara, and their column orders
        // must match for setPsSql.
        this.initPsArray();
        this.createSql();
        psSql =  connection.prepareStatement(sSql);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        String sLineValue = null;

        while ((sLineValue = bufferedReader.readLine()) != null) {

            iLineCount++;
            // String.split treats sSeparator as a regular expression and drops trailing empty
            // fields. So a line ending in empty fields yields fewer columns.
            String[] sColValues = sLineValue.split(sSeparator);
            int j = sColValues.length;
            //列数与校验字段数相同的行为校验行
            if (j == iCheckColumnsLength) {
                sCheckLine = sLineValue;
                continue;
            }
            // Every other line must split into exactly as many fields as FileMode lists, or the
            // whole import stops.
            if (sFileMode.split(",").length != j) {//若生成文件格式和参数文件格式不同，抛出异常。
                throw new Exception("文件中" + iLineCount + "行参数中定义的文件格式与真实的文件格式不相同！");
            }
            // The date column at iDateLocal is converted from FileDateformat to DateRepaceFormat
            // before any number conversion.
            if (sDateIsRepace.equals("1")) sColValues[iDateLocal] = turnDateFormat(sColValues[iDateLocal], sFileDateformat, sDateRepaceFormat);
            if (sNumberIsRepace.equals("1")) sColValues = turnNumbser(sColValues);
            this.setPsSql(psSql, sColValues); //准备批次
            dealNum++;
            icount++;
            // For example, with commitNum 500 the batch is sent right after the 500th row is
            // added, and dealNum restarts at 0.
            if (dealNum >= commitNum) {
                psSql.executeBatch();   //提交一批
                dealNum = 0;
                logger.info("已经插入" + icount + "条数据！");
            }
        }
        // This sends the leftover rows. With 1203 rows and commitNum 500, this call sends the last
        // 203.
        psSql.executeBatch();//提交剩余批次
        psSql.close();
        logger.info("一共插入" + icount + "条数据！");
    }
    //文件校验行校验
    public boolean lineCheck() throws SQLException {
        boolean result = true;

        // Field i of the check line is compared with column i+1 of the first CheckSql row.
        String[] sLineItem = sCheckLine.split(sSeparator);
        // CheckSql gets deductDate and currentMonth with their slashes kept, unlike the file path.
        sCheckSql = StringTools.replaceAll(sCheckSql, "{$CurrentDate}", deductDate);
        sCheckSql = StringTools.replaceAll(sCheckSql, "{$CurrentMonth}", currentMonth);
        sCheckSql = StringTools.replaceAll(sCheckSql, "{$LastDate}", lastDate);
        PreparedStatement stSQLT = connection.prepareStatement(sCheckSql);
        ResultSet rsCheck = stSQLT.executeQuery();
        // If the query returns no row, nothing is compared and the result stays true.
        if (rsCheck.next()) {//只查询一条数据
            for (int i = 0; i < sLineItem.length; i++) {
                // A blank check field means that position is not checked.
                if (sLineItem[i].trim().length() == 0) continue; //若无校验数据，则跳过；
                // Both sides are parsed as doubles. A non-numeric value throws, and execute turns
                // that into status 2.
                double dDbValue = Double.valueOf(rsCheck.getString(i + 1));
                double dFileValue = Double.valueOf(sLineItem[i].trim());
                // The comparison is on exact double values, so a file value of 100.0 matches a
                // database value of 100.
                if (dDbValue != dFileValue) {
                    logger.info("第" + (i + 1) + "项校验出错！" + " 文件中校验数据为:" + dFileValue + "  实际数据为：" + dDbValue);
                    result = false;
                }
            }
        }
        // The query's statement is closed through the result set.
        rsCheck.getStatement().close();

        return result;
    }
    /**
     * 生成Sql语句
     */
    public void createSql() {
        // For example, table T with InsertColumns a,b gives " insert into T (a,b) values(?,?)".
        if (sSqlType.equalsIgnoreCase("insert")) {
            String[] sField = sInsertColumns.split(",");
            sSql = " insert into " + sTableName + " (";
            for (int j = 0; j < sField.length; j++) {
                sSql += sField[j];
                if (j != sField.length - 1) sSql += ",";
            }
            sSql += ") values(";
            for (int j = 0; j < sField.length; j++) {
                sSql += "?";
                if (j != sField.length - 1) sSql += ",";
            }
            sSql += ")";
        } else {
            // For example, UpdateColumns a,b with UpdateWhereName k gives " update T set a=?,b=?
            // where k=?". The SET parameters come first, then the WHERE parameters.
            String[] sField = sUpdateColumns.split(",");
            String[] sWhereField = sUpdateWhereName.split(",");
            sSql = " update " + sTableName + " set ";
            for (int j = 0; j < sField.length; j++) {
                sSql += sField[j] + "=?";
                if (j != sField.length - 1) sSql += ",";
            }
            sSql += " where ";
            for (int j = 0; j < sWhereField.length; j++) {
                sSql += sWhereField[j] + "=?";
                if (j != sWhereField.length - 1) sSql += " and ";
            }
        }
    }
    /*
    初始化需要入库的字段和所属文件的位置对应
     */
    public void initPsArray() {
        // FileMode names the fields of a data line in file order. Every mapping below is an index
        // into it.
        String[] sLocalFileArray = sFileMode.split(",");
        // The value stays 999 when FileDateName is null or not found in FileMode.
        iDateLocal=999;
        for (int i = 0; i < sLocalFileArray.length; i++) {
            if(sFileDateName != null && sFileDateName.equalsIgnoreCase(sLocalFileArray[i])) iDateLocal = i;
        }
        if (sSqlType.equalsIgnoreCase("insert")) {
            String[] sField = sInsertColumns.split(",");
            iInsertArray = new int[sField.length];
            for (int j = 0; j < sField.length; j++) {
                String sFieldItem = sField[j];
                // Names are matched case-insensitively. If a name appears twice the last match
                // wins, and an unmatched name keeps index 0.
                for (int k = 0; k < sLocalFileArray.length; k++) {
                    if (sLocalFileArray[k].equalsIgnoreCase(sFieldItem)) iInsertArray[j] = k;
                }
            }
        } else {
            String[] sField = sUpdateColumns.split(",");
            iUpdateArray = new int[sField.length];
            for (int j = 0; j < sField.length; j++) {
                String sFieldItem = sField[j];
                for (int k = 0; k < sLocalFileArray.length; k++) {
                    if (sLocalFileArray[k].equalsIgnoreCase(sFieldItem)) iUpdateArray[j] = k;
                }
            }

            String[] sWhereField = sUpdateWhereName.split(",");
            iUpdateWhereArray = new int[sWhereField.length];
            for (int j = 0; j < iUpdateWhereArray.length; j++) {
                String sFieldItem = sWhereField[j];
                for (int k = 0; k < sLocalFileArray.length; k++) {
                    if (sLocalFileArray[k].equalsIgnoreCase(sFieldItem)) iUpdateWhereArray[j] = k;
                }
            }
        }
    }
    /**
     * 设置PreparedStatement字段
     *
     * @param statement
     * @param sColValues
     * @throws java.sql.SQLException
     */
    public void setPsSql(PreparedStatement statement, String[] sColValues) throws SQLException {
        if (sSqlType.equalsIgnoreCase("insert")) {
            for (int i = 0; i < iInsertArray.length; i++) {
                int iLocation = iInsertArray[i];
                // Parameter i+1 gets the trimmed value from the file position mapped for insert
                // column i. Every value is bound as a string.
                statement.setString(i + 1, sColValues[iLocation].trim());
            }
            statement.addBatch();
        } else {
            for (int i = 0; i < iUpdateArray.length; i++) {
                int iLocation = iUpdateArray[i];
                statement.setString(i + 1, sColValues[iLocation].trim());
            }
            for (int i = 0; i < iUpdateWhereArray.length; i++) {
                int iLocation = iUpdateWhereArray[i];
                // WHERE parameters are numbered after all the SET parameters, so they start at
                // iUpdateArray.length+1.
                statement.setString(iUpdateArray.length + i + 1, sColValues[iLocation].trim());
            }
            statement.addBatch();
        }
    }
    /**
     * 逐行读取文件，判断文件是否为空；若只有一行，则该行作为校验行，文件视为空；多于一行则不为空。
     *
     * @param file 校验的文件路径
     * @return 文件为空则返回true，反之则返回false。
     */
    private boolean checkFileIsNull(File file) throws IOException {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String sCheckLine;  //文件第一行
            // An empty file counts as empty, and sCheckLine is left unchanged.
            if ((sCheckLine = bufferedReader.readLine()) == null) return true;
            else {
                //判断第二行是否为空
                if (bufferedReader.readLine() == null) {
                    this.sCheckLine = sCheckLine;
                    return true;
                }
            }
        } catch (IOException e) {
            throw new IOException();
        } finally {
            if (bufferedReader != null) bufferedReader.close();
        }
        // Two or more lines mean there is data. DealExpFile then reads the file again from the
        // start.
        return false;
    }
    //校验日期
    public boolean dateCheck(String Checkdate, String sFormat) {
        // The date is converted to yyyy/mm/dd and then compared as text with deductDate.
        Checkdate = turnDateFormat(Checkdate, sFormat, "yyyy/mm/dd");
        if (Checkdate.equals(deductDate)) return true;
        return false;
    }
    //日期重组
    public String turnDateFormat(String sDate, String sSourceFormat, String sTargetFormat) {
        String sResult = "";
        // Formats are matched case-insensitively. When source and target are equal, the value is
        // returned unchanged.
        if (sSourceFormat.equalsIgnoreCase(sTargetFormat)) return sDate;
        else if (sSourceFormat.equalsIgnoreCase("yyyymmdd")) {
            if (sTargetFormat.equalsIgnoreCase("yyyy/mm/dd")) {
                // The source is assumed to be eight digits. Slashes or dashes are inserted after
                // characters 4 and 6.
                sResult = sDate.substring(0, 4) + "/" + sDate.substring(4, 6) + "/" + sDate.substring(6, 8);
            } else {
                sResult = sDate.substring(0, 4) + "-" + sDate.substring(4, 6) + "-" + sDate.substring(6, 8);
            }
        } else if (sSourceFormat.equalsIgnoreCase("yyyy/mm/dd")) {
            if (sTargetFormat.equalsIgnoreCase("yyyymmdd")) {
                // The separators at positions 4 and 7 of a ten-character date are dropped.
                sResult = sDate.substring(0, 4) + sDate.substring(5, 7) + sDate.substring(8, 10);
            } else {
                sResult = sDate.substring(0, 4) + "-" + sDate.substring(5, 7) + "-" + sDate.substring(8, 10);
            }
        } else {
            // Any source that is neither yyyymmdd nor yyyy/mm/dd is read as a ten-character date
            // with separators at positions 4 and 7. Any target other than yyyymmdd gets slashes.
            if (sTargetFormat.equalsIgnoreCase("yyyymmdd")) {
                sResult = sDate.substring(0, 4) + sDate.substring(5, 7) + sDate.substring(8, 10);
            } else {
                sResult = sDate.substring(0, 4) + "/" + sDate.substring(5, 7) + "/" + sDate.substring(8, 10);
            }
        }
        return sResult;
    }

    //数字重组
    public String[] turnNumbser(String[] sInsertData) {
        // Each NumberName column is found in FileMode case-insensitively. The value at that
        // position is replaced by NumberTools.toCash.
        String[] sNumName = sNumberName.split(",");
        String[] sLocal = sFileMode.split(",");
        for (int i = 0; i < sNumName.length; i++) {
            for (int j = 0; j < sLocal.length; j++) {
                if (sNumName[i].equalsIgnoreCase(sLocal[j]))
                    sInsertData[j] = NumberTools.toCash(sInsertData[j]);
            }
        }
        // The same array that was passed in is changed in place and returned.
        return sInsertData;
    }
}
