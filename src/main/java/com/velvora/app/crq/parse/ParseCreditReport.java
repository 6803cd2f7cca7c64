/*
 * Reads one credit report HTML file, or every entry of a directory, turns it into a CreditReport
 * through a parser chosen by the report type, and stores it with CreditReportManager. The path and
 * directory overloads all lead into parseFile(File, String), which checks the arguments, flattens
 * the file into one string, parses it and then saves the result. Any failure along that path is
 * logged and reaches the caller only as a null return, so a caller cannot tell a bad argument from
 * a parse or save error.
 */
package com.velvora.app.crq.parse;

import com.velvora.app.crq.CRQParser;
import com.velvora.app.crq.report.CreditReport;
import com.velvora.app.crq.report.CreditReportManager;
import com.velvora.app.crq.sync.parse.ECRHtmlCRQParser;
import com.velvora.app.crq.sync.parse.ICRHtmlCRQParser;
import com.velvora.are.ARE;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * <p>Title:解析信用报告具体实现类</p>
 */
public class ParseCreditReport {

    public ParseCreditReport(){}
    /**
     * 解析单个信用报告文件
     *
     * @param file       需要解析的信用报告文件
     * @param creditType 标识解析个人(ICR)还是企业(ECR)信用报告
     */
    public CreditReport parseFile(File file, String creditType) {
        CreditReport result = null;
        CRQParser crqParser = null;
        StringBuffer html = null;

        try {
            // 参数合法性校验
            // 只能传入一个文件而不是一个文件夹
            if (file.isDirectory()) {
                ARE.getLog().warn("传入的文件对象参数为文件夹而不是文件!");

                throw new Exception("input param illegal exception");
            }

            // 信用报告类型校验
            if (!"ICR".equals(creditType) && !"ECR".equals(creditType)) {
                ARE.getLog().warn("信用报告类型非法，只能为ICR(个人)和ECR(企业)!");

                throw new Exception("input param illegal exception");
            }

            // 读取信用报告文件内容
            html = new StringBuffer();
            // The file is decoded as GBK, and each line is trimmed and appended with no separator,
            // so text split across lines is joined directly; for example, the lines "abc" and
            // "def" become "abcdef".
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "GBK"));
            String line = null;
            //行拼接后<TABLE标签会与前一段直接相连，单独在其后补一个空格
            while (null != (line = br.readLine())) {
				line=line.trim();
				if(line.startsWith("<TABLE"))line=line + " ";
                html.append(line);
            }
            br.close();

            String htmlTmp = html.toString().trim();

            // 解析信用报告文件为XML标准格式
            crqParser = getParser(creditType);
            // The parser reports its outcome through getParseDetail rather than through the return
            // value, so the detail must be checked after parse; any value other than SUCCESS
            // counts as failure.
            result = crqParser.parse(htmlTmp);
            if (!"SUCCESS".equals(crqParser.getParseDetail())) {
                ARE.getLog().warn("解析信用报告出错!");
                throw new Exception("parse exception");
            }

            // 保存解析后的信用报告至数据库
            if (!"SUCCESS".equals(CreditReportManager.saveCreditReport(result))) {
                ARE.getLog().warn("保存信用报告出错!");
                throw new Exception("save exception");
            }
        } catch (Exception e) {
            return null;
        }

        return result;
    }

    /**
     * Any type other than ECR yields the personal parser, but parseFile has already rejected
     * values other than ICR and ECR, so only those two arrive here.
     */
    private CRQParser getParser(String creditType) {
        if ("ECR".equals(creditType)) {
            return new ECRHtmlCRQParser();
        } else {
            return new ICRHtmlCRQParser();
        }
    }

    public CreditReport parseFile(String pathname, String creditType) {
        File f = new File(pathname);

        return parseFile(f, creditType);
    }

    /**
     * 批量解析信用报告文件
     *
     * @param dir        信用报告文件所在目录
     * @param creditType 标识解析个人(ICR)还是企业(ECR)信用报告
     */
    public void parseFileDirectory(File dir, String creditType) {
        // listFiles returns null when dir is not a readable directory; that case is logged and nothing is parsed.
        // Subdirectories inside it are rejected by parseFile and logged as failures.
        File[] files = dir.listFiles();
        if (files == null) {
            ARE.getLog().warn("目录[" + dir.getPath() + "]不存在或不可读!");
            return;
        }

        for (File f : files) {
            // Each entry is parsed on its own, so one failing file does not stop the others; the
            // returned reports are not kept, because the work that matters here is the saving done
            // inside parseFile.
            if (parseFile(f, creditType) == null)
                ARE.getLog().warn("文件[" + f.getName() + "]非标准信用报告文件或解析程序出现异常，该信用报告文件未成功解析!");
        }
    }

    public void parseFileDirectory(String dirname, String creditType) {
        File dir = new File(dirname);

        parseFileDirectory(dir, creditType);
    }

}
