/*
 * Generates one Word document per active contract template for an application and bundles them
 * into a single zip. run checks the serial number and hands off to CreateContract. CreateContract
 * fills a placeholder map from the bizlet's attributes and looks up a partner name and an
 * organisation name. It renders each matching credit_template row into the export directory and
 * joins the generated paths with "@" for CredteZip. creditMapPool builds a similar placeholder map
 * from a contract_create row.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.DocumentHandlerFreemarker2;
import com.velvora.app.zip.FileToZip;
import com.velvora.are.ARE;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.config.ASConfigure;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Map;

public class PackageZip extends Bizlet {
    public Object run(Transaction Sqlca) throws Exception{

        String SerialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
        String inputOrgId = DataConvert.toString((String) this.getAttribute("InputOrgID"));//查询出inputOrgId对应单据的模板
        String listTempletNo = DataConvert.toString((String) this.getAttribute("ListTempletNo"));

        // An empty SerialNo stops the run before any query or file is made. The two other
        // attributes are passed on unchecked and decide which partner, organisation and templates
        // are used.
        if("".equals(SerialNo)) {
            throw new Exception("申请编号不能为空");
        }
        return CreateContract(Sqlca,SerialNo,listTempletNo,inputOrgId);

    }

    /**
     * Returns "Fail" when no active template matches. Otherwise it returns the zip path from
     * CredteZip, which is empty if zipping failed. Customer fields are read from this bizlet's
     * attributes here rather than passed in.
     */
    public String CreateContract(Transaction Sqlca,String SerialNo ,String listTempletNo,String inputOrgId) throws Exception {
        String filePath = ASConfigure.getASConfigure().getConfigure("EDOCCreateFilePath");
        String fileAllPath="";
        DocumentHandlerFreemarker2 df2 = new DocumentHandlerFreemarker2();
        Map map = new HashMap();
        String CustomerName = DataConvert.toString((String) this.getAttribute("CustomerName"));
        String MobileTelephone = DataConvert.toString((String) this.getAttribute("MobileTelephone"));
        String CertID = DataConvert.toString((String) this.getAttribute("CertID"));
        String NativeAdd = DataConvert.toString((String) this.getAttribute("NativeAdd"));
        String SalesManager = DataConvert.toString((String) this.getAttribute("SalesManager"));
        if (CustomerName==null) CustomerName="";
        if (CertID==null) CertID="";
        if (NativeAdd==null) NativeAdd="";
        if (MobileTelephone==null) MobileTelephone="";
        if (SalesManager==null) SalesManager="";
        //业务信息
        map.put("SerialNo",SerialNo);
        map.put("CustomerName",CustomerName);
        map.put("MobileTelephone",MobileTelephone);
        map.put("CertID",CertID);
        map.put("NativeAdd",NativeAdd);
        map.put("SalesManager",SalesManager);
        // Each ID character gets its own key so templates can print it in separate boxes. For an
        // 18-character ID, characters 0–9 go to CERTID0..CERTID9 and characters 10–17 go to
        // CERTIDA10..CERTIDA17.
        if(!CertID.equals("")){
            for(int i=0;i<CertID.length();i++) {
                if(i>9) {
                    map.put("CERTIDA" + i, CertID.substring(i,i + 1));
                }else{
                    map.put("CERTID" + i, CertID.substring(i,i + 1));
                }
            }
        }
        //合作方名称
        String partnerName = "";
        // The template list number also serves as the partner line id. partnerName stays empty
        // when no row matches.
        PreparedStatement ps1 = Sqlca.conn.prepareStatement("select partnername from cl_info_p " +
                "  where lineid=?");
        ps1.setString(1, listTempletNo);
        ResultSet rs1 = ps1.executeQuery();
        if(rs1.next()){
            partnerName=rs1.getString("partnername");
        }
        rs1.close();
        ps1.close();
        //机构名称
        String orgName = "";
        PreparedStatement ps2 = Sqlca.conn.prepareStatement("select orgname from org_info " +
                " where orgid=?");
        ps2.setString(1, inputOrgId);
        ResultSet rs2 = ps2.executeQuery();
        if(rs2.next()){
            orgName=rs2.getString("orgname");
        }
        rs2.close();
        ps2.close();
        //判断是否有合同模板
        String isExit = null;
        // orgid holds ids wrapped in "@", so the pattern "%@ORG1@%" matches ORG1 but not ORG12.
        // This count and the select below must keep identical conditions, because the count alone
        // decides whether the loop runs.
        PreparedStatement psCount = Sqlca.conn.prepareStatement("select count(*) from credit_template where EdocType = ? and "+
                "orgid like ? and isinuse = '1'");
        psCount.setString(1, listTempletNo);
        psCount.setString(2, "%@"+inputOrgId+"@%");
        ResultSet rsCount = psCount.executeQuery();
        if(rsCount.next()){
            isExit = rsCount.getString(1);
        }
        rsCount.close();
        psCount.close();
        // A zero count returns "Fail" with no document or zip created.
        if("0".equals(DataConvert.toString(isExit))){
            return "Fail";
        }else {
            //获取合同模板
            PreparedStatement ps = Sqlca.conn.prepareStatement("select EdocName,FileNamefmt,Fullpathfmt,fullpathdef," +
                    "indexno from credit_template where EdocType = ? and "+
                    "orgid like ? and isinuse = '1'");
            ps.setString(1, listTempletNo);
            ps.setString(2, "%@"+inputOrgId+"@%");
            ResultSet rs = ps.executeQuery();
            //循环所有合同模板
            while (rs.next()){
                String documentName =DataConvert.toString(rs.getString("EdocName"));
                String templetPath = DataConvert.toString(rs.getString("Fullpathfmt"));
                String filePath1 = filePath+"/";
                // Creates the export directory, including missing parents, if it is absent, before
                // createDoc writes into it.
                initFilePath(filePath1);
                String fileName = rs.getString("FileNamefmt");
                String indexno = rs.getString("indexno");
                // A non-empty name must contain a dot: lastIndexOf then returns -1 and
                // substring(0,-1) throws. An empty name is replaced by the current time in
                // milliseconds.
                if(!fileName.equals("")){
                    fileName = fileName.substring(0,fileName.lastIndexOf("."));
                }else{
                    fileName = String.valueOf(System.currentTimeMillis());
                }
                //indexno-合作方名称-机构名称-文档名称-申请编号.doc
                fileName = indexno+"-"+partnerName+"-"+orgName+"-"+fileName+"-"+SerialNo+""+".doc";
                df2.createDoc(map,templetPath,filePath1+fileName,listTempletNo);//目标路径文件名
                String ffpath= filePath+"/"+fileName;
                // Every path gets a trailing "@", giving the "@"-separated list that FileToZip
                // receives.
                fileAllPath = fileAllPath+ffpath + "@";
            }
            rs.close();
            ps.close();
        }
        if(!"".equals(fileAllPath) && fileAllPath.length() > 1){
            fileAllPath = fileAllPath.substring(0 , fileAllPath.length()-1);
        }
        String fullfile = CredteZip(fileAllPath,filePath);
        return fullfile;

    }
    /**
     * A null path is ignored. Any exception during directory creation is swallowed, so a failure
     * only shows up later when the document is written.
     */
    public static void initFilePath(String filePath){
        File file = null;
        if(filePath!=null) {
            try {
                file = new File(filePath);
                if (!file.exists()){
                    file.mkdirs();}
            } catch (Exception e) {

            }
        }
    }
    /**
     * The zip is named after the current time in milliseconds. The method returns
     * filePath/<millis>.zip when FileToZip reports success and an empty string otherwise.
     */
    public static String CredteZip(String fileAllPath, String filePath){
        FileToZip fz = new FileToZip();
        String ZipPath = "";
        String uuid = String.valueOf(System.currentTimeMillis());
        boolean ffg = FileToZip.fileToZip(fileAllPath,filePath,uuid);
        if(ffg){
            ARE.getLog().warn(fileAllPath+"======"+fz);
            ZipPath = filePath+"/"+uuid+".zip";
        }else{
            ARE.getLog().warn("生成失败");
        };
        return ZipPath;
    }

    /**
     * Maps the first matching contract_create row into template placeholders. Each column name is
     * read through getString.
     */
    public HashMap creditMapPool(Transaction Sqlca,String SerialNo) throws Exception{
        System.out.println("SerialNo="+SerialNo);
        PreparedStatement ps = Sqlca.conn.prepareStatement("select " +
                " * from  contract_create where serialno = ?");
        ps.setString(1, SerialNo);
        ResultSet rs = ps.executeQuery();
        HashMap map = new HashMap();
        if (rs.next()) {

            ResultSetMetaData rsm = rs.getMetaData();
            for (int i = 1; i <= rsm.getColumnCount(); i++) {
                String k = DataConvert.toString(rsm.getColumnName(i));
                String v = DataConvert.toString(rs.getString(rsm.getColumnName(i)));
                // Columns 1–9 are keyed by their upper-cased names. From column 10 on, the key is
                // "ATTRIBUTEA" plus the position, so column 12 becomes ATTRIBUTEA12 whatever its
                // name is.
                if(i>=10) {
                    map.put("ATTRIBUTEA" + i, v);
                    System.out.println("----"+i);
                }else {
                    map.put(k.toUpperCase(), v);
                }
                System.out.println("KEY="+k.toUpperCase());
                System.out.println("v="+v);
                // This check runs for every column position. A non-empty ATTRIBUTE2 is split per
                // character into CERTID/CERTIDA keys, the same way CreateContract splits CertID.
                if("ATTRIBUTE2".equals(k.toUpperCase())&&!"".equals(v)){
                    for(int j=0;j<v.length();j++) {
                        if(j>9) {
                            map.put("CERTIDA" + j, v.substring(j, j + 1));
                        }else{
                            map.put("CERTID" + j, v.substring(j, j + 1));
                        }
                    }
                }
            }
        } else {
            // With no matching row, every column name is still mapped to "" so template lookups
            // find each key.
            ResultSetMetaData rsm = rs.getMetaData();
            for (int i = 1; i <= rsm.getColumnCount(); i++) {
                map.put(rsm.getColumnName(i).toUpperCase(),"");
            }
        }
        rs.close();
        return  map;
    }



}
