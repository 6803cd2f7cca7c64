/*
 * Finds files whose names match a wildcard pattern anywhere under a folder tree, and turns
 * matching .doc names into rows of underscore-separated fields that the other methods search by
 * product code and contract type. getStampers builds the String[][] table that getEdocDef,
 * getEdocDef2 and getEdocDefSDB take as input. In that table, column 0 holds the name, column 2 is
 * compared with the product code and column 3 with the contract type. getEdocDef2 and
 * getEdocDefSDB fall back to broader six-character product codes by recursion when no row matches
 * exactly. The two removeOvers methods collapse duplicate entries in a delimited string.
 */
package com.velvora.app.edoc;

import com.velvora.are.util.StringFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

public class FileList {

    public static File[] getFiles(String name) {
        // The folder is relative to the process working directory.
        return getFiles("./", name);
    }

    /**
     * 根据文件名(可以包含通配符*和？)，生成指定目录下的文件列表
     * @param folderName 文件目录
     * @param name 文件名，可以包含通配符*和？
     * @return 匹配的文件数组
     */
    public static File[] getFiles(String folderName, String name) {
        File folder = new File(folderName);
        // Dots are escaped first so that the dots later inserted by ".*" and ".?" stay regex
        // wildcards; for example "*.doc" becomes "*\\.doc" and then the regex ^.*\.doc$.
        name = name.replace('.', '#').replaceAll("#", "\\\\.");
        name = name.replace('*', '#').replaceAll("#", ".*");
        // A question mark becomes ".?", so it matches zero or one character.
        name = name.replace('?', '#').replaceAll("#", ".?");
        ArrayList ls = filePattern(folder, Pattern
                .compile("^" + name + "$"));
        // filePattern returns null rather than an empty list when nothing matches, so this turns
        // that case into an empty array.
        if (ls == null) {
            return new File[0];
        }
        File[] files = new File[ls.size()];
        ls.toArray(files);
        return files;
    }
    /**
     * Walks the tree depth-first and tests only the bare name of each file against the pattern,
     * never directory names or full paths. It returns null for a null argument, a non-matching
     * file, an empty or unreadable directory, or a path that is neither a file nor a directory.
     */
    private static ArrayList filePattern(File folder, Pattern pattern) {
        if (folder == null) {
            return null;
        } else if (folder.isFile()) {
            if (pattern.matcher(folder.getName()).matches()) {
                ArrayList ls = new ArrayList();
                ls.add(folder);
                return ls;
            } else {
                return null;
            }
        } else if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files == null || files.length <= 0) {
                return null;
            }
            ArrayList ls = new ArrayList();
            for (int i = 0; i < files.length; i++) {
                // Results from subdirectories are merged and null children are skipped, so a
                // non-empty directory with no matches yields an empty list rather than null.
                ArrayList lt = filePattern(files[i], pattern);
                if (lt != null) {
                    ls.addAll(lt);
                }
            }
            return ls;
        }
        return null;
    }
    /**
     * 通过路径获取所有.doc 文件列表并且将文件名称转换为字符串数组
     * @param path 存放邮票的路径
     * @return 生成.doc格式文件的list
     */
    public static String[][] getStampers(String path){
        //获取指定目录下的所有doc文件列表。
        File[] stampers = FileList.getFiles(path,"*.doc");
        // Each row has four columns: column 0 is the file name with ".doc" removed, and columns 1
        // to 3 are fields of the name split on "_" at positions 2, 1 and 3.
        String[][] stamperslist = new String[stampers.length][4];
        for(int i=0;i<stampers.length;i++){
            stamperslist[i][0] = StringFunction.getFileName(stampers[i].toString()).replace(".doc","");
            stamperslist[i][1] = StringFunction.getSeparate(StringFunction.getFileName(stampers[i].toString()),"_",2);
            stamperslist[i][2] = StringFunction.getSeparate(StringFunction.getFileName(stampers[i].toString()),"_",1);
            stamperslist[i][3] = StringFunction.getSeparate(StringFunction.getFileName(stampers[i].toString()),"_",3);
        }
        return stamperslist;
    }
    /**
     * 通过产品代码生成邮票类型
     * @param stamper 二维数组：通过getStampers(String)方法获得
     * @param productCode 产品代码
     * @return 邮票类型字符串
     */
    public static String getEdocDef(String[][] stamper,String productCode){
        // Each row whose column 2 equals the product code appends "@" and its name, so matches A
        // and B give "@A@B", and no match gives "".
        String stampers = "";
        for(int i=0;i<stamper.length;i++){
            if(stamper[i][2].equals(productCode)){
                stampers=new StringBuilder(String.valueOf(stampers)).append("@")
                .append(stamper[i][0]).toString();
            }
        }
        return stampers;
    }
    /**
     * 去除重复的元素值
     * @param rawString 合并后的str字符串
     * @param stringType 分隔符（"/"）
     * @return 返回去掉重复元素的字符串
     */
    public static String removeOvers(String rawString,String stringType){
        if((rawString.length()==0) || ("".equals(rawString))){
            return "";
        }else{
            // Splits on "/" whatever the stringType argument is; Java's split drops trailing empty
            // items.
            String[] sstrings = rawString.split("/");
            String sstring = "";
            ArrayList lhash = new ArrayList();
            for(int i=0;i<sstrings.length;i++){
                // Keeps first occurrences in their original order, so "a/b/a" becomes "a/b".
                if(!lhash.contains(sstrings[i])){
                    lhash.add(sstrings[i]);
                }
            }
            for(int j=0;j<lhash.size();j++){
                sstring=new StringBuilder(String.valueOf(sstring)).append(lhash.get(j)).append("/").toString();
            }
            if("/".equals(sstring.substring(sstring.length()-1))){
                sstring = sstring.substring(0,sstring.length()-1);
            }
            return sstring;
        }
    }
    /**
     * 将list转换为hashset，并去除重复值。
     * @param rawString  合并后的str字符串
     * @param stringType 分隔符
     * @return 返回去掉重复元素的字符串
     */
    public static String removeOvers1(String rawString,String stringType){
        if(rawString.length()==0 || "".equals(rawString)){
            return "";
        }else{
            String[] sstrings = StringFunction.toStringArray(rawString, stringType);
            String sstring = "";
            List lhash = Arrays.asList(sstrings);
            // A HashSet does not keep insertion order, so the output order may differ from the
            // input.
            HashSet sset = new HashSet(lhash);
            sstring = sset.toString();
            sstring = StringFunction.replace(sstring, "[", "");
            sstring = StringFunction.replace(sstring, "]", "");
            // Removing every space also strips spaces inside elements, and any comma inside an
            // element is turned into the delimiter too.
            sstring = StringFunction.replace(sstring, " ", "");
            sstring = StringFunction.replace(sstring, ",", stringType);
            if("/".equals(sstring.substring(sstring.length()-1))){
                sstring = sstring.substring(0,sstring.length()-1);      
            }
            return sstring;
        }
    }
    /**
     * 通过产品代码获取生成邮票；若不存在，通过逐级回退，找到对应的邮票类型。
     * @param stamper 二维数组：邮票
     * @param productCode 产品代码
     * @param contractType 主合同类型或补充合同类型
     * @return 邮票类型：字符串
     */
    public static String getEdocDef2(String[][] stamper, String productCode,String contractType){
        String stampers = "";
        for(int i=0;i<stamper.length;i++){
            // The first row that matches both the contract type and the product code wins.
            if(stamper[i][3].equals(contractType) && stamper[i][2].equals(productCode)){
                stampers = stamper[i][0];
                break;
            }
        }
        // productCode must be at least six characters long for these substring checks. A code
        // ending in "000" with no match returns "false", which is non-empty and so stops all
        // further fallback.
        if(productCode.substring(3,6).equals("000") && stampers.equals("")){
            stampers = "false";
        }
        // Fallback order: ABC123 with no match tries ABC100, and that call tries ABC000; if ABC000
        // also has no match, "false" propagates back up.
        if(stampers.equals("") && !productCode.substring(4,6).equals("00")){
            productCode = productCode.substring(0,4)+"00";
            stampers = getEdocDef2(stamper,productCode,contractType);
        }
        // Reached only when the previous step found nothing, for example when the code already
        // ends in "00", as ABC100 does.
        if(stampers.equals("") && !productCode.substring(3,6).equals("000")){
            productCode = productCode.substring(0,3)+"000";
            stampers = getEdocDef2(stamper,productCode,contractType);
        }
        return stampers;
    }
    /**
     * 获取生成邮票的ID，如果没有，则自动回退
     * @param stamper 所有的邮票列表
     * @param productcode 产品代码
     * @param contractType 合同类型
     * @param relativeSerialno 合同流水号
     * @return 邮票ID
     */
    public static String getEdocDefSDB(String[][] stamper, String productcode,String contractType,String relativeSerialno){
        String stampers = "";
        // Serial numbers with this prefix use a fixed product code instead. Recursive calls pass
        // an empty serial number, so the override applies only at the top level.
        if(relativeSerialno.startsWith("2110200"))
            productcode = "JXLSWL";
        
        for (int i = 0; i < stamper.length; i++) {
            if ((stamper[i][3].equals(contractType)) && (stamper[i][2].equals(productcode))) {
                stampers = stamper[i][0];
                break;
            }
        }

        // Same two fallback steps as getEdocDef2 but without the "false" result, so an unmatched
        // "ABC000" goes on to "000000".
        if ((stampers.equals("")) && (!productcode.substring(4, 6).equals("00"))) {
            productcode = productcode.substring(0, 4) + "00";
            stampers = getEdocDefSDB(stamper, productcode, contractType, "");
        }

        if ((stampers.equals("")) && (!productcode.substring(3, 6).equals("000"))) {
            productcode = productcode.substring(0, 3) + "000";
            stampers = getEdocDefSDB(stamper, productcode, contractType, "");
        }

        // 默认产品本身未找到时不再回退，避免无限递归
        if ("".equals(stampers) && !"000000".equals(productcode)) {
            // If "000000" also has no row, the result is "" rather than a sentinel.
            productcode = "000000";//默认为其他产品，生成个人信贷业务其他文件
            stampers = getEdocDefSDB(stamper, productcode, contractType, "");
        }
        
        return stampers;
    }
}
