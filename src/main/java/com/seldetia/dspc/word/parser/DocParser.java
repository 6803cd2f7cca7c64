/*
 * Turns a credit report in the binary Word format into a ReportWord by walking its paragraphs
 * once. parse cleans each paragraph with StringFilter, tests the text against heading keywords,
 * and hands the current index to the matching section parser. Each section parser collects the
 * non-empty paragraphs up to the next stop word found by returnTrueOrFalse, reads values at fixed
 * positions or in fixed-width rows, and writes them into the shared ReportWord. It then returns
 * the index just before the stopping paragraph, so parse resumes on that heading. Some parsers
 * rely on earlier ones: profile gender needs the ID number from the report-info block, and loan
 * and card sub-tables attach to the entry most recently added.
 */
package com.seldetia.dspc.word.parser;

import com.velvora.are.ARE;
import com.seldetia.dspc.word.parser.entity.AssurerRepayInfo;
import com.seldetia.dspc.word.parser.entity.CarTradeOrPledge;
import com.seldetia.dspc.word.parser.entity.CheckDetail;
import com.seldetia.dspc.word.parser.entity.CheckedRecord;
import com.seldetia.dspc.word.parser.entity.CompetenceRecordInfo;
import com.seldetia.dspc.word.parser.entity.ConnubialInfo;
import com.seldetia.dspc.word.parser.entity.CreditCard;
import com.seldetia.dspc.word.parser.entity.CreditCardGuaranteeInfo;
import com.seldetia.dspc.word.parser.entity.CreditInfo;
import com.seldetia.dspc.word.parser.entity.ForceExecutionInfo;
import com.seldetia.dspc.word.parser.entity.GuaranteeCollection;
import com.seldetia.dspc.word.parser.entity.HouseFundPayedRecord;
import com.seldetia.dspc.util.IDCardUtils;
import com.seldetia.dspc.word.parser.entity.LivedInfo;
import com.seldetia.dspc.word.parser.entity.Loan;
import com.seldetia.dspc.word.parser.entity.LoanGuaranteeInfo;
import com.seldetia.dspc.word.parser.entity.NoDestroyedCrtCardCollection;
import com.seldetia.dspc.word.parser.entity.NoDestroyedQuasiCrtCardCollection;
import com.seldetia.dspc.word.parser.entity.NoPayedInfoCollection;
import com.seldetia.dspc.word.parser.entity.OverDueInfoCollection;
import com.seldetia.dspc.word.parser.entity.OverdraftRecord;
import com.seldetia.dspc.word.parser.entity.OverdraftRecordSummary;
import com.seldetia.dspc.word.parser.entity.OverdueRecord;
import com.seldetia.dspc.word.parser.entity.OverdueRecordSummary;
import com.seldetia.dspc.word.parser.entity.PersonNotice;
import com.seldetia.dspc.word.parser.entity.Profile;
import com.seldetia.dspc.word.parser.entity.QuasiCreditCard;
import com.seldetia.dspc.word.parser.entity.ReportWord;
import com.seldetia.dspc.word.parser.entity.SocialSecurity;
import com.seldetia.dspc.word.parser.entity.SpecialBusiness;
import com.seldetia.dspc.word.parser.entity.TelPayRecord;
import com.seldetia.dspc.word.parser.entity.WorkExperiences;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;

/**
 * Parses a credit report in the legacy binary Word format into a ReportWord. It works paragraph by
 * paragraph: a heading selects a section parser, and that parser reads the section's non-empty
 * paragraphs as a flat list of cells at fixed offsets.
 */
public class DocParser {

    /**
     * Shared instance handed out by getInstance. The parser keeps no per-report state in fields,
     * only the compiled patterns below, so one instance serves every parse call.
     */
    private static DocParser parser = null;

    /**
     * Used only by StringFilter, to compare the UTF-8 bytes of a one-character paragraph against a
     * fixed byte pair.
     */
    static final Charset CHARSET = Charset.forName("utf8");


    /**
     * Pattern objects are immutable and are shared across parse calls; each use creates its own
     * Matcher.
     */
    private Pattern date = Pattern.compile("\\d+年\\d+月\\d+日");
    /**
     * Year and month only. It is used on sub-table headings such as repayment, overdue and
     * overdraft records, where the first find gives the window's start month and the second find
     * gives its end month.
     */
    private Pattern date2 = Pattern.compile("\\d+年\\d+月");
    /**
     * A character class, so it matches the first run of digits and commas, e.g. "10,000" in
     * "发放的10,000元".
     */
    private Pattern money = Pattern.compile("[\\d+,?\\d+]+");


    /**
     * Private, so instances come only from getInstance.
     */
    private DocParser() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DocParser getInstance() {
        if (parser == null) {
            parser = new DocParser();
        }
        return parser;
    }


    /**
     * Returns a filled report or throws. A partly filled report is never returned, because every
     * exception inside the try is caught and rethrown. The path must name a readable file that
     * HWPFDocument accepts as the binary Word format; a missing file fails at the FileInputStream
     * and is wrapped like any other error.
     */
    public ReportWord parse(String docPath) throws Exception {
        // Section parsers call add directly on collection getters such as getLoans, getTelRecord
        // and getForceExecutions, so those getters must hand back existing lists. A fresh report
        // per call keeps one document's rows out of another's.
        ReportWord report = new ReportWord();
        // Declared outside the try so that the finally block can reach it and close it.
        InputStream is = null;
        HWPFDocument doc = null;
        try {
            is = new FileInputStream(docPath);
            doc = new HWPFDocument(is);
            // The range covers the document body. Every index used here and in the section parsers
            // is a paragraph index into this one range, which is how a section parser's return
            // value can be fed straight back into the loop.
            Range range = doc.getRange();

            // Each section parser returns the index just before the heading that stopped it, or
            // numParagraphs() - 1 at the end of the document. The i++ here then lands on that
            // heading, so it is dispatched in turn. A parser that returned its own stop index
            // would make the next section vanish.
            for (int i = 0; i < range.numParagraphs(); i++) {
                // Table cells are separate paragraphs in this range, so a table appears to the
                // parsers as a flat run of cell texts in reading order.
                Paragraph paragraph = range.getParagraph(i);
                // Raw paragraph text can carry a trailing paragraph mark, cell marks and other
                // control characters. StringFilter strips them so that endsWith and startsWith
                // compare against the visible text only.
                String name = paragraph.text();
                name = StringFilter(name);
                // Blank paragraphs, including those that held nothing but filtered characters,
                // never reach a heading test.
                if ("".equals(name)) {
                    continue;
                }
                // Branch order matters because several headings share endings. The "贷记卡" branch
                // excludes names containing "准贷记卡", and every "…信息汇总" heading is tested before the
                // bare "贷款" ending. Insert new headings with the same care.
                if (name.endsWith("信用报告")) {
                    //获取报告名称
                    report.setType(name);
                } else if (name.startsWith("报告编号:")) {
                    // "报告编号:" is 5 characters long with the ASCII colon, so substring(5) is the
                    // value. A full-width colon would not match startsWith.
                    if (name.substring(5) == null || name.substring(5).equals("")) {
                        // StringFilter has already trimmed the line, so the remainder cannot be
                        // spaces alone at its end. An empty remainder means the line was the bare
                        // label with no value, and the whole parse aborts.
                        throw new Exception("报告编号不能为空！");
                    }
                    // Stored trimmed, so "报告编号: 123" is stored as "123".
                    report.setSerialNo(name.substring(5).trim());
                } else if (name.startsWith("查询请求时间:")) {
                    // "查询请求时间:" is 7 characters long.
                    if (name.substring(7) == null || name.substring(7).equals("")) {
                        // As with the serial number, an empty value after the 7-character label
                        // aborts the parse.
                        throw new Exception("查询请求时间不能为空！");
                    }
                    // Leading spaces after the colon are dropped by trim before the value is
                    // stored.
                    report.setAskAt(name.substring(7).trim());
                } else if (name.startsWith("报告时间:")) {
                    // "报告时间:" is 5 characters long, so it shares the serial number's offset.
                    if (name.substring(5) == null || name.substring(5).equals("")) {
                        throw new Exception("报告时间不能为空！");
                    }
                    // The report time is validated before it is stored, so an unparsable time
                    // aborts the parse.
                    ValidateTime(name.substring(5));
                    // Only a value that passed ValidateTime gets here, and it is stored as text,
                    // not as a parsed date.
                    report.setCreateAt(name.substring(5).trim());
                } else if (name.startsWith("被查询者姓名")) {
                    // Besides the name and ID fields, this block supplies the ID number that
                    // parsePofile later turns into a gender, so it has to be dispatched before the
                    // 身份信息 heading.
                    i = parseReportInfo(i, range, report);
                } else if (name.startsWith("身份信息")) {
                    //获取身份信息
                    i = parsePofile(i, range, report);
                } else if (name.endsWith("配偶信息")) {
                    // "配偶信息" is also a stop word, so the preceding section always ends on this
                    // heading before it is dispatched here.
                    i = parseConnubialInfo(i, range, report);
                } else if (name.startsWith("居住信息")) {
                    //获取居住信息
                    i = parseLivedInfo(i, range, report);
                } else if (name.startsWith("职业信息")) {
                    //获取职业信息
                    i = parseWorkExperiences(i, range, report);
                } else if (name.endsWith("信用提示")) {
                    //获取信用信息
                    i = parseCreditInfo(i, range, report);
                } else if (name.endsWith("逾期（透支）信息汇总")) {
                    //透支信息
                    i = parseOverDueInfoCollection(i, range, report);
                } else if (name.endsWith("未结清贷款信息汇总")) {
                    //获取未结清贷款信息汇总
                    i = parseNoPayedInfoCollection(i, range, report);
                } else if (name.endsWith("未销户贷记卡信息汇总")) {
                    //获取未销户贷记卡信息汇总
                    i = parseNoDestroyedCrtCardCollection(i, range, report);
                } else if (name.endsWith("未销户准贷记卡信息汇总")) {
                    //获取未销户准贷记卡信息汇总
                    i = parseNoDestroyedQuasiCrtCardCollection(i, range, report);
                } else if (name.endsWith("保证人代偿信息")) {
                    //获取代偿信息
                    i = parseIcrAssurerRepay(i, range, report);
                } else if (name.endsWith("对外担保信息汇总")) {
                    //对外担保信息
                    i = parseGuaranteeCollection(i, range, report);
                } else if (name.endsWith("贷款")) {
                    //贷款
                    i = parseLoan(i, range, report);
                } else if (name.endsWith("贷记卡") && name.indexOf("准贷记卡") < 0) {
                    //贷记卡
                    i = parseCreditCard(i, range, report);
                } else if (name.endsWith("准贷记卡")) {
                    //准贷记卡
                    i = parseQuasiCreditCard(i, range, report);
                } else if (name.endsWith("贷款担保信息")) {
                    //贷款担保信息
                    i = parseLoanGuaranteeInfo(i, range, report);
                } else if (name.endsWith("信用卡担保信息")) {
                    //信用卡担保信息
                    i = parseCreditCardGuaranteeInfo(i, range, report);
                } else if (name.endsWith("公积金参缴记录")) {
                    // Housing fund rows go into the report's map, keyed by the row number in the
                    // first column.
                    i = parseHouseFundPayedRecord(i, range, report);
                } else if (name.endsWith("执业资格记录")) {
                    // Qualification rows are appended to the report's existing list.
                    i = parseCompetenceRecord(i, range, report);
                } else if (name.endsWith("车辆交易和抵押记录")) {
                    // Vehicle rows are appended to the report's existing list.
                    i = parseCarRecord(i, range, report);
                } else if (name.endsWith("强制执行记录")) {
                    //强制执行记录
                    i = parseForceExecutionRecord(i, range, report);
                } else if (name.endsWith("保险金缴存记录")) {
                    //养老保险金缴存
                    i = parsePensionFundPayedRecord(i, range, report);
                } else if (name.endsWith("电信缴费记录")) {
                    //电信缴费记录
                    i = parseTelPayedRecord(i, range, report);
                } else if (name.endsWith("本人声明")) {
                    //本人声明
                    i = parsePersionMsgRecord(i, range, report);
                } else if (name.endsWith("查询记录汇总")) {
                    // The summary's values sit at fixed indices after its header cells.
                    i = parseCheckedRecord(i, range, report);
                } else if (name.endsWith("查询记录明细")) {
                    //查询记录明细
                    i = parseCheckDetail(i, range, report);
                } else if (name.endsWith("个人信用报告“数字解读”")) {
                    //个人信用报告“数字解读”
                    i = parseDigital(i, range, report);
                } else if (name.endsWith("四 异议标注") || name.endsWith("四异议标注")) {
                    //异议标注
                    i = parseDissentExplain(i, range, report);
                } else if (name.endsWith("报告说明")) {
                    // Nothing after the "报告说明" heading is parsed.
                    break;
                }
            }
        } catch (Exception e) {
            // Every failure, including the validation messages thrown above, surfaces as one
            // Exception whose message embeds the original exception's toString().
            e.printStackTrace();
            // The path is logged before wrapping, so the log names the file even when the message
            // only carries the cause's text.
            ARE.getLog().info("解析征信报告出错:" + docPath);
            // The caught exception is not passed as a cause. Its stack trace survives only in the
            // printStackTrace output above.
            throw new Exception("解析征信报告出错！" + e);
        } finally {
            // Only the input stream is closed here; a failure while closing is printed and does
            // not replace the result.
            if (is != null) {
                try {
                    // Closing happens on both the success and the failure path.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // Reached when the loop runs off the end of the document or breaks on "报告说明".
        return report;
    }

    /**
     * Reads the self-declaration section. The note and its date sit at indices 4 and 5, so at
     * least 6 lines are needed.
     */
    private int parsePersionMsgRecord(int k, Range range, ReportWord report) {
        // k is reused. i takes the heading index, k becomes the first paragraph after it, and the
        // loop then starts i from k, so the heading itself is not collected.
        int i = k;
        k = i + 1;
        String line = null;
        // startNum is a base offset. The size check below requires at least six lines, so that the
        // two reads after the two increments, at 4 and 5, stay in range.
        int startNum = 3;
        PersonNotice personNotice = null;
        List<PersonNotice> personNoticeRecord = new ArrayList<PersonNotice>();
        List<String> tmpList = new ArrayList<String>();
        String tmp = null;
        // Collects every non-empty paragraph until the first one that ends with a stop word. i is
        // left on that paragraph, or on numParagraphs() when no stop word follows.
        for (i = k; i < range.numParagraphs(); i++) {
            tmp = StringFilter(range.getParagraph(i).text());
            if (!"".equals(tmp)) {
                // The stop word is tested on the filtered text, so a paragraph is judged by its
                // visible words only.
                if (returnTrueOrFalse(tmp)) {
                    break;
                }
                line = tmp;
                tmpList.add(line);
            }
        }
        // Pre-increments startNum from 3, so the reads hit indices 4 and 5.
        if (tmpList.size() > startNum + 2) {
            personNotice = new PersonNotice();
            startNum = startNum + 1;
            personNotice.setNoticeMsg(tmpList.get(startNum));
            startNum = startNum + 1;
            personNotice.setInsertdDate(tmpList.get(startNum));
            personNoticeRecord.add(personNotice);
        }
        // The list is set even when it is empty, so a later 本人声明 section replaces an earlier one
        // instead of adding to it.
        report.setPersonNoticeRecord(personNoticeRecord);
        // i - 1 is the paragraph before the stop word. When the document ran out, it is the last
        // paragraph, and the caller's i++ then ends the outer loop.
        k = i - 1;
        return k;
    }

    /**
     * 解析报告信息
     */
    private int parseReportInfo(int k, Range range, ReportWord report) throws Exception {

        // Unlike the other parsers, this one starts at the heading paragraph itself, so the
        // heading is tmpList[0] and the values sit at 5 to 9.
        int i = k;
        // Collection starts at k itself, so the heading line must not end with a stop word. If it
        // did, the loop would break at once with nothing collected, and the size check below would
        // abort the parse.
        String line = null;
        List<String> tmpList = new ArrayList<String>();
        for (i = k; i < range.numParagraphs(); i++) {
            String tmp = StringFilter(range.getParagraph(i).text());
            if (!"".equals(tmp)) {
                if (returnTrueOrFalse(tmp)) {
                    break;
                }
                line = tmp;
                tmpList.add(line);
            }
        }
        // Ten lines is the minimum, because the highest index read is 9. A shorter block does not
        // leave the fields blank; it aborts the parse with the message below.
        if (tmpList.size() >= 10) {
            String organization = "";
            String operator = "";
            // Index 8 holds "organization/operator". Without a "/", both stay empty rather than
            // failing.
            String[] reportInfos = tmpList.get(8).split("/");
            // For example, "BankA/op1" splits into "BankA" and "op1". Any further slash yields
            // extra parts that are ignored.
            if (reportInfos.length > 1) {
                organization = reportInfos[0];
                operator = reportInfos[1];
            }

            // The cells at 5, 6 and 7 hold the name, ID type and ID number, in that order, under
            // the header cells that come before them.
            report.setWhoWasChecked(tmpList.get(5).trim());
            report.setIDType(tmpList.get(6).trim());
            // Only the exact string "true" from the validator is accepted; any other result aborts
            // the whole parse.
            if (IDCardUtils.IDCardValidate(tmpList.get(7)).equals("true")) {
                // The value is validated before trimming but stored after it, so surrounding
                // spaces reach the validator.
                report.setIDNum(tmpList.get(7).trim());
            } else {
                throw new Exception("证件号码非法！");
            }
            report.setOrganization(organization.trim());
            report.setOperator(operator.trim());
            // The cell at 9, the last one read, holds the query reason.
            report.setReason(tmpList.get(9).trim());
        } else {
            throw new Exception("请检查报告中姓名，证件类型，证件号码，查询机构，操作人，查询原因是否为空或非法！");
        }
        // Returns the index before the stop word, as every section parser does, so parse's i++
        // lands on the next heading.
        k = i - 1;
        return k;
    }

    /**
     * 解析身份信息
     */
    private int parsePofile(int k, Range range, ReportWord report) throws Exception {
        String line = null;
        // Starts after the heading, unlike parseReportInfo.
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        String content = null;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);
            }
        }
        // Needs at least 20 lines. Values sit at fixed indices 9 to 15, 18 and 19; indices 16 and
        // 17 are not read.
        if (lines.size() >= 20) {
            Profile profile = new Profile();

            //根据身份证号码计算性别
            System.out.println("身份证号：" + report.getIDNum() + "  性别：" + IDCardUtils.getSexFromId(report.getIDNum()));
            // Gender comes from the ID number set by parseReportInfo. The "被查询者姓名" block must
            // therefore be parsed before this one.
            profile.setGender(IDCardUtils.getSexFromId(report.getIDNum()));
            // The birthday is taken from the table cell at index 9, not derived from the ID
            // number.
            profile.setBirthday(lines.get(9));
            profile.setIsMarried(lines.get(10));
            profile.setMobile(lines.get(11));
            profile.setOfficeTel(lines.get(12));
            profile.setHomeTel(lines.get(13));
            profile.setEducation(lines.get(14));
            profile.setQualification(lines.get(15));
            // The postal and registered addresses come after the two skipped cells at 16 and 17.
            profile.setPostAddr(lines.get(18));
            profile.setRegisterAddr(lines.get(19));
            // This replaces any profile that the spouse, residence or work parsers created
            // earlier, and with it the data they stored. 身份信息 must therefore come before those
            // sections in the document.
            report.setProfile(profile);
        } else {
            // Unlike the spouse, residence and work parsers, a short identity block aborts the
            // whole parse.
            throw new Exception("请检查报告中[身份信息]否为空或非法！");
        }

        k = i - 1;
        return k;
    }

    /**
     * Reads the spouse block: five values after a five-cell header. A shorter block is skipped
     * without error and leaves the profile as it was.
     */
    private int parseConnubialInfo(int k, Range range, ReportWord report) {
        int i = k + 1;
        String line = null;
        List<String> lines = new ArrayList<String>();
        String content = null;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);
            }
        }
        // Values sit at indices 5 to 9, so at least 10 lines are needed.
        if (lines.size() > 9) {
            ConnubialInfo connubialInfo = new ConnubialInfo();
            // start++ reads at the current index and then advances, so the five reads cover 5, 6,
            // 7, 8 and 9 in order.
            int start = 5;
            connubialInfo.setName(lines.get(start++));
            connubialInfo.setIdType(lines.get(start++));
            connubialInfo.setIdNum(lines.get(start++));
            connubialInfo.setCompony(lines.get(start++));
            connubialInfo.setTel(lines.get(start++));
            // Several sections write into the profile. Whichever runs first creates it, so
            // headings may appear in any order.
            if (report.getProfile() == null) {
                report.setProfile(new Profile());
            }
            // Only the spouse part of the profile is replaced; fields set by other sections are
            // kept.
            report.getProfile().setConnubialInfo(connubialInfo);
        }

        // k was not used for reading here; it is set from i only to report where collection
        // stopped.
        k = i - 1;
        return k;
    }

    /**
     * 解析居住信息
     */
    private int parseLivedInfo(int k, Range range, ReportWord report) {
        int i = k + 1;
        String line = null;
        List<String> lines = new ArrayList<String>();
        String content = null;
        LivedInfo livedInfo;
        // start is both the header width and the row width, since the residence table has four
        // columns.
        int start = 4;
        List<LivedInfo> livedInfoList = null;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);
            }
        }
        // A block of 5 to 7 lines passes this check but fits no full row, so it stores an empty
        // list that still replaces any earlier residences.
        if (lines.size() > start) {
            livedInfoList = new ArrayList<LivedInfo>();
            // Rows are 4 cells: a number followed by address, status and update date. The number
            // at k is skipped by the first ++k. With 12 lines, rows start at 4 and 8, and the loop
            // stops at 12.
            for (k = start; k + start <= lines.size(); k++) {
                livedInfo = new LivedInfo();
                livedInfo.setAddress(lines.get(++k));
                livedInfo.setStatus(lines.get(++k)); //居住状况
                // After three ++k, k sits on the row's last cell, and the loop's k++ moves it to
                // the next row's number.
                livedInfo.setUpdateAt(lines.get(++k));
                livedInfoList.add(livedInfo);
            }
            // Creates the profile if this section comes first, so identity fields set later by
            // parsePofile would replace it.
            if (report.getProfile() == null) {
                report.setProfile(new Profile());
            }
            report.getProfile().setLivedInfos(livedInfoList);
        }
        // k served as the row index above, so it is reset from i before it is returned.
        k = i - 1;
        return k;
    }

    /**
     * 解析职业信息
     */
    private int parseWorkExperiences(int k, Range range, ReportWord report) {
        int i = k + 1;
        String line = null;
        List<String> lines = new ArrayList<String>();
        String content = null;
        WorkExperiences workExperiences = new WorkExperiences();
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);
            }
        }

        // Fewer than 6 lines leaves the profile's experiences as they were.
        if (lines.size() >= 6) {

            // A HashMap keeps no row order, so readers of the experiences see the rows in hash
            // order of their numbers, not in document order.
            Map<String, WorkExperiences> workInfo = new HashMap<String, WorkExperiences>();

            //获取部分职业信息
            int start = 3;
            // The first table is 3 cells per row, and it ends where the second table's "编号" header
            // begins. After the break, k points at that header.
            for (k = start; k + start < lines.size(); k++) {
                // Trace: header cells at 0 to 2, rows (1, A, addrA) at 3 to 5 and (2, B, addrB) at
                // 6 to 8, then "编号" at 9. The first pass reads 3 to 5 and keys "1"; k++ gives 6,
                // the second pass reads 6 to 8 and keys "2"; k++ gives 9, and the loop breaks on
                // "编号".
                if (lines.get(k).equals("编号")) {
                    break;
                }
                workExperiences = new WorkExperiences();
                workExperiences.setSortNo(lines.get(k));
                workExperiences.setCompany(lines.get(++k));
                workExperiences.setAddress(lines.get(++k));
                // Keyed by the row number read at k - 2, so the second table can attach its
                // columns by the same number. A repeated number keeps only the later row.
                workInfo.put(lines.get(k - 2), workExperiences);
            }

            // If the loop ended on its guard without finding "编号", k is wherever it stopped, and
            // the second loop reads from seven cells past that point.
            start = 7;
            // Skips the 7-cell header of the second table so that k starts on a row number. Each
            // step of 7 is one row. Numbers absent from the first table are ignored.
            for (k = k + start; k + start <= lines.size(); k += start) {
                // The cell at k must be a number already in the map. A row whose number appears
                // only in this table is skipped whole, because k still steps by 7.
                if (workInfo.get(lines.get(k)) != null) {
                    workExperiences = workInfo.get(lines.get(k));
                    workExperiences.setJobNature(lines.get(k + 1));
                    workExperiences.setIndustry(lines.get(k + 2));
                    workExperiences.setTitle(lines.get(k + 3));
                    workExperiences.setLevel(lines.get(k + 4));
                    workExperiences.setStartedAt(lines.get(k + 5));
                    // The six values after the number are job nature, industry, title, level,
                    // start year and update date, in that column order.
                    workExperiences.setUpdateAt(lines.get(k + 6));
                }
            }
            if (report.getProfile() == null) {
                report.setProfile(new Profile());
            }
            // The map itself is stored, so lookups by row number work on the profile.
            report.getProfile().setExperiences(workInfo);
        }
        k = i - 1;
        return k;
    }

    /**
     * 解析信用信息
     */
    private int parseCreditInfo(int k, Range range, ReportWord report) {
        // Collects the section like the other parsers and then reads ten fixed cells.
        String line = null;
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        String content = null;
        CreditInfo creditInfo;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);
            }
        }
        // Ten values are read from index 10 to index 19, so the block needs at least 20 lines.
        if (lines.size() > 19) {
            // The ten lines before index 10 are the table header and are skipped.
            int start = 10;
            creditInfo = new CreditInfo();
            creditInfo.setHouseLoansNum(lines.get(start++)); //住房贷款笔数
            creditInfo.setOtherLoansNum(lines.get(start++)); //其他贷款笔数
            creditInfo.setFirstLoanGotAt(lines.get(start++)); //首次贷款发放月份
            creditInfo.setAccountsNum(lines.get(start++)); //贷记卡账户数
            creditInfo.setFirstCardGotAt(lines.get(start++)); //首次贷记卡发卡月份
            creditInfo.setQuasiCardsNum(lines.get(start++)); //准贷记卡账户数
            creditInfo.setFirstQuasiCardGotAt(lines.get(start++)); //首次准贷记卡发卡月份
            creditInfo.setSelfDeclaredNum(lines.get(start++)); //本人声明数目
            creditInfo.setObjection(lines.get(start++)); //有异议标注记录条数
            creditInfo.setObjectionOne(lines.get(start++));
            // A shorter block sets nothing, so any CreditInfo stored earlier stays in place.
            report.setCreditInfo(creditInfo);
        }
        k = i - 1;
        return k;
    }

    /**
     * 解析逾期（透支）信息汇总信息
     */
    private int parseOverDueInfoCollection(int k, Range range, ReportWord report) {
        String line = null;
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        String content = null;
        OverDueInfoCollection overDueInfoCollection;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);
            }
        }
        // Twelve values are read from index 15 to index 26, so the block needs at least 27 lines.
        if (lines.size() > 26) {
            // Fifteen header cells come first. The values then follow in three groups of four, for
            // loans, credit cards and quasi-credit cards, each giving a count, months, maximum
            // amount and maximum months.
            int start = 15;
            overDueInfoCollection = new OverDueInfoCollection();
            overDueInfoCollection.setLoanNum(lines.get(start++));
            overDueInfoCollection.setLoanMonth(lines.get(start++));
            overDueInfoCollection.setLoanMaxAmount(lines.get(start++));
            overDueInfoCollection.setLoanMaxMonths(lines.get(start++));
            overDueInfoCollection.setCrdCardAccounts(lines.get(start++));
            overDueInfoCollection.setCrdCardMonth(lines.get(start++));
            overDueInfoCollection.setCrdCardMaxAmount(lines.get(start++));
            overDueInfoCollection.setCrdCardMaxMonths(lines.get(start++));
            overDueInfoCollection.setQcCardAccounts(lines.get(start++));
            overDueInfoCollection.setQcCardMonth(lines.get(start++));
            overDueInfoCollection.setQcCardMaxAmount(lines.get(start++));
            overDueInfoCollection.setQcCardMaxMonths(lines.get(start++));
            // Set only when the block is long enough; otherwise the report keeps whatever it had.
            report.setOverDueInfoCollection(overDueInfoCollection);
        }
        k = i - 1;
        return k;
    }

    /**
     * 解析未结清贷款信息汇总信息
     */
    private int parseNoPayedInfoCollection(int k, Range range, ReportWord report) {
        String line = null;
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        String content = null;
        NoPayedInfoCollection collection;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);
            }
        }
        // Values occupy indices 6 to 11.
        if (lines.size() > 11) {
            // Six header cells precede six values, read in the same column order as the header.
            int start = 6;
            collection = new NoPayedInfoCollection();
            collection.setCompanys(lines.get(start++));
            collection.setOrganizations(lines.get(start++));
            collection.setNum(lines.get(start++));
            collection.setAmount(lines.get(start++));
            collection.setSurplusAmount(lines.get(start++));
            collection.setAvg6monthPay(lines.get(start++));
            // A shorter block leaves the earlier summary, if any, unchanged.
            report.setNoPayedInfoCollection(collection);
        }
        k = i - 1;
        return k;
    }

    /**
     * 解析未销户贷记卡信息汇总
     */
    private int parseNoDestroyedCrtCardCollection(int k, Range range, ReportWord report) {
        String line = null;
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        String content = null;
        NoDestroyedCrtCardCollection collection;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);
            }
        }
        // Values occupy indices 8 to 15.
        if (lines.size() > 15) {
            // Eight header cells, then eight values in header order, ending with the used amount
            // and the six-month average.
            int start = 8;
            collection = new NoDestroyedCrtCardCollection();
            collection.setCompanys(lines.get(start++));
            collection.setOrganizations(lines.get(start++));
            collection.setAccounts(lines.get(start++));
            collection.setAmount(lines.get(start++));
            collection.setMaxAmount(lines.get(start++));
            collection.setLeastAmount(lines.get(start++));
            collection.setUsedAmount(lines.get(start++));
            collection.setAvg6monthPay(lines.get(start++));
            // This is the not-closed credit-card summary, despite the setter's name.
            report.setDestroyedCrtCardCollection(collection);
        }
        k = i - 1;
        return k;
    }

    /**
     * 解析未销户准贷记卡信息汇总
     */
    private int parseNoDestroyedQuasiCrtCardCollection(int k, Range range, ReportWord report) {
        String line = null;
        int i = k + 1;
        String content = null;
        List<String> lines = new ArrayList<String>();
        NoDestroyedQuasiCrtCardCollection collection;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);
            }
        }
        // Values occupy indices 8 to 15.
        if (lines.size() > 15) {
            // Same layout as the credit-card summary, except that the last two cells are the
            // overdraft balance and the six-month average overdraft.
            int start = 8;
            collection = new NoDestroyedQuasiCrtCardCollection();
            collection.setCompanys(lines.get(start++));
            collection.setOrganizations(lines.get(start++));
            collection.setAccounts(lines.get(start++));
            collection.setAmount(lines.get(start++));
            collection.setMaxAmount(lines.get(start++));
            collection.setLeastAmount(lines.get(start++));
            collection.setSurplusAmount(lines.get(start++));
            collection.setAvg6monthOverdraft(lines.get(start++));
            report.setNoDestroyedQuasiCrtCardCollection(collection);
        }
        k = i - 1;
        return k;
    }

    /**
     * 解析对外担保信息
     */
    private int parseGuaranteeCollection(int k, Range range, ReportWord report) {
        String line = null;
        int i = k + 1;
        String content = null;
        List<String> lines = new ArrayList<String>();
        GuaranteeCollection guaranteeCollection;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);
            }
        }

        // Values occupy indices 3 to 5.
        if (lines.size() > 5) {
            // Three header cells (count, amount, balance) are followed by their three values.
            int start = 3;
            guaranteeCollection = new GuaranteeCollection();
            guaranteeCollection.setCount(lines.get(start++));
            guaranteeCollection.setAmount(lines.get(start++));
            guaranteeCollection.setBalance(lines.get(start++));
            report.setGuaranteeCollection(guaranteeCollection);
        }
        k = i - 1;
        return k;
    }

    /**
     * 解析贷款
     */
    private int parseLoan(int k, Range range, ReportWord report) {
        // Loan entries are sentences split into fields, followed by optional sub-tables whose
        // cells are routed by the last header seen.
        String line = null;
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        String content = null;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                // Detail lines ending in "提前归还贷款" would match the "贷款" stop word. They are kept as
                // data here instead of ending the loan section.
                if (content.endsWith("提前归还贷款")) {
                    // Added without the stop-word test, so such a line never ends the section.
                    lines.add(content);
                } else {
                    if (returnTrueOrFalse(content)) {
                        break;
                    }
                    line = content;
                    lines.add(line);
                }
            }
        }

        // An empty loan section adds nothing to the report.
        if (lines.size() > 0) {
            // An entry line begins with a sequence number, a dot and a full date, such as
            // "1.2015年3月2日…". Every other line is a sub-table header or a data cell.
            String regex = "^\\d+\\.\\d+年\\d+月\\d+日.*$";
            Loan loan = null;
            String[] infos = null;
            // type records which sub-table the following cells belong to; 0 means none, and such
            // cells are dropped.
            int type = 0;
            Matcher match = null;
            //遍历所有的行数据，除非后面的数据和贷款的解析不一样
            for (int j = 0; j < lines.size(); j++) {
                String str = lines.get(j);
                if (!"".equals(str) && Pattern.matches(regex, str)) {
                    loan = new Loan();
                    // Resetting type means cells after a new entry line are ignored until a
                    // sub-table header sets the type again.
                    type = 0;
                    // Logs every entry line in full before it is split.
                    ARE.getLog().info("content===========" + str);
                    // Fields are separated by the full-width comma "，", not the ASCII comma.
                    infos = str.split("，");
                    ARE.getLog().info("infos======================" + infos.length);
                    // The first full date in the opening clause becomes the start date; if none is
                    // found, startAt stays unset.
                    match = date.matcher(infos[0]);
                    if (match.find()) {
                        loan.setStartAt(match.group()); //字符串
                    }
                    // The organization runs from just after "日" up to and including the closing
                    // quote ”.
                    loan.setOrganization(infos[0].substring(infos[0].indexOf("日") + 1, infos[0].indexOf("”") + 1));
                    // Takes the first run of digits and commas after the organization, e.g.
                    // "10,000".
                    match = money.matcher(infos[0].substring(infos[0].indexOf("”")));
                    if (match.find()) {
                        loan.setAmount(match.group());
                    }
                    // The type is the text after the full-width closing parenthesis; the currency
                    // is the text inside the parentheses.
                    loan.setType(infos[0].substring(infos[0].indexOf("）") + 1));
                    // Drops the 3-character label in front of the business number.
                    loan.setBusinessNo(infos[1].substring(3));
                    // The currency is the text between the first full-width parentheses. The
                    // opening clause must contain both of them, or substring throws and the parse
                    // aborts.
                    loan.setCurrency(infos[0].substring(infos[0].indexOf("（") + 1, infos[0].indexOf("）")));
                    // infos[2] is stored unchanged as the guarantee text. Every entry line
                    // therefore needs at least three fields, or infos[2] is out of range.
                    loan.setGuarantee(infos[2]);
                    //没有结束状态ShutOut
                    if (str.indexOf("账户状态") < 0) {
                        //卡的状态没有"标记"的贷款结尾有的没有"。"
                        if (infos.length == 6) {
                            // Drops the last character of the periods field, e.g. "24期" becomes
                            // "24".
                            loan.setPeriods(infos[3].substring(0, infos[3].length() - 1));
                            loan.setRate(infos[4]);
                            // The first date in this field is the end date and the second is the
                            // as-of date. With only one date, finAt stays unset.
                            match = date.matcher(infos[5]);
                            if (match.find()) {
                                loan.setEndAt(match.group());
                            }
                            if (match.find()) {
                                loan.setFinAt(match.group());
                            }
                        } else {
                            // In this layout there is no periods field, so periods stays unset.
                            loan.setRate(infos[3]);
                            match = date.matcher(infos[4]);
                            if (match.find()) {
                                loan.setEndAt(match.group());
                            }
                            if (match.find()) {
                                loan.setFinAt(match.group());
                            }
                        }
                    } else {
                        // "账户状态为“" is 6 characters long, so the status is the next 2 characters
                        // after the opening quote.
                        String status = str.substring(str.indexOf("账户状态为“") + 6, str.indexOf("账户状态为“") + 8);
                        loan.setStatus(status);
                        // With six fields, infos[4] holds the rate and then, after "。", a date.
                        // The first date in infos[4] becomes finAt; no end date is stored.
                        if (infos.length == 6) {
                            loan.setPeriods(infos[3].substring(0, infos[3].length() - 1));
                            // split("。")[0] keeps only the text before the first full stop, so the
                            // date text that follows does not end up in the rate.
                            loan.setRate(infos[4].split("。")[0]);
                            match = date.matcher(infos[4]);
                            if (match.find()) {
                                loan.setFinAt(match.group());
                            }
                        } else {
                            // The field count picks the layout. Seven fields give the rate at
                            // infos[3]. Eight fields give periods at infos[3] and the rate at
                            // infos[4]. Any other count takes the rate as the part of infos[3]
                            // before "。".
                            if (infos.length == 7) {
                                loan.setRate(infos[3]);
                            } else if (infos.length == 8) {
                                loan.setPeriods(infos[3].substring(0, infos[3].length() - 1));
                                loan.setRate(infos[4]);
                            } else {
                                loan.setRate(infos[3].split("。")[0]);
                                match = date.matcher(infos[3]);
                            }
                            //结束状态为转出
                            if (status.contains("转出")) {
                                loan.setPeriods(infos[3].substring(0, infos[3].length() - 1));
                                loan.setRate(infos[4]);
                            }
                            // "截至" plus a date such as "2018年10月31日" is 2 + 11 = 13 characters.
                            // The window holds exactly that date for the date pattern. If "截至" is
                            // absent, indexOf returns -1 and substring throws.
                            match = date.matcher(str.substring(str.indexOf("截至"), str.indexOf("截至") + 13));
                            if (match.find()) {
                                loan.setFinAt(match.group());
                            }
                        }
                    }
                    // Entries are added in document order, and every later sub-table header and
                    // data cell works on the last one added.
                    report.getLoans().add(loan);
                } else {
                    // Each sub-table header skips its remaining header cells so that the next line
                    // is the first data cell. Here there are 8 columns: this line plus 7 skipped,
                    // and case 1 reads 8 values.
                    if (str.startsWith("账户状态")) {
                        type = 1;
                        // Trace: the header at j is followed by 7 more header cells, so j + 7 is
                        // the last of them, and the loop's j++ puts j on the first status cell.
                        j = j + 7;
                    } else if (str.startsWith("当前逾期期数")) {
                        type = 2;
                        // The 当前逾期期数 header has 6 cells, this line plus 5 skipped, matching the
                        // six reads in case 2.
                        j = j + 5;
                    } else if (str.endsWith("还款记录")) {
                        // This heading has no header cells to skip. The cells after it are the 24
                        // monthly statuses that case 3 reads.
                        type = 3;
                        // Sub-table headings attach to the most recent loan, so they must come
                        // after at least one entry line.
                        loan = report.getLoans().getLast();
                        // The heading's first year-month is the repayment window's start and its
                        // second is the end. A heading with one date sets only the start.
                        match = date2.matcher(str);
                        if (match.find()) {
                            loan.setStartRt(match.group());
                        }
                        if (match.find()) {
                            loan.setEndRt(match.group());
                        }
                    } else if (str.endsWith("逾期记录")) {
                        // A new summary replaces any earlier one on the last loan, and case 4
                        // appends its rows to it.
                        type = 4;
                        loan = report.getLoans().getLast();
                        match = date2.matcher(str);
                        OverdueRecordSummary recordSummary = new OverdueRecordSummary();
                        if (match.find()) {
                            recordSummary.setStartAt(match.group());
                        }
                        if (match.find()) {
                            recordSummary.setEndAt(match.group());
                        }
                        loan.setOverdueRecordSummary(recordSummary);
                    } else if (str.endsWith("逾期月份")) {
                        type = 4; //继续使用4
                        // The 逾期月份 header has 6 cells, two groups of month, month count and
                        // amount, so 5 are skipped.
                        j = j + 5;
                    } else if (str.endsWith("特殊交易类型")) {
                        type = 5;
                        // The 特殊交易类型 header has 5 cells, matching the five reads in case 5.
                        j = j + 4;
                    } else if (str.startsWith("异议标注")) {
                        type = 6;
                        // Skips one more header cell; case 6 then reads the note and its date.
                        j++;
                    } else {
                        // Data cells are routed by the last header seen. Type 0, before any
                        // header, ignores the cell.
                        switch (type) {
                            // Each case moves j over the cells it reads, and the loop's j++ then
                            // moves past the last one. A row cut short at the end of the list
                            // makes lines.get throw, which parse wraps.
                            case 1:
                                loan = report.getLoans().getLast();
                                if (loan != null) {
                                    loan.setStatus(lines.get(j));
                                    loan.setCategory(lines.get(++j));
                                    loan.setBalance(lines.get(++j));
                                    loan.setSurplusPaymentNum(lines.get(++j));
                                    loan.setScheduledPayment(lines.get(++j));
                                    loan.setScheduledPayAt(lines.get(++j));
                                    loan.setCurrPayed(lines.get(++j));
                                    loan.setLastPayedAt(lines.get(++j));
                                }
                                break;
                            case 2:
                                loan = report.getLoans().getLast();
                                if (loan != null) {
                                    // The six cells are current overdue periods and amount, then
                                    // the amounts overdue 31 to 60, 61 to 90, 91 to 180 and over
                                    // 180 days.
                                    loan.setCurrOverduePeriods(lines.get(j));
                                    loan.setCurrOverdue(lines.get(++j));
                                    loan.setOverdue31Tp60(lines.get(++j));
                                    loan.setOverdue61Tp90(lines.get(++j));
                                    loan.setOverdue91Tp180(lines.get(++j));
                                    loan.setOverdue180(lines.get(++j));
                                }
                                break;
                            case 3:
                                loan = report.getLoans().getLast();
                                String last24Status = "";
                                // At least 24 lines must follow, or lines.get throws. The j--
                                // leaves j on the last cell consumed, so the for loop's j++ moves
                                // past the block.
                                int count = j + 24;
                                if (loan != null) {
                                    // Trace with j = 10: cells 10 to 33 are concatenated and j
                                    // ends at 34. j-- gives 33, and the loop's j++ gives 34, the
                                    // first cell after the block.
                                    while (j < count) {
                                        last24Status += lines.get(j);
                                        j++;
                                    }
                                    loan.setLast24Status(last24Status);
                                    j--;
                                }
                                break;
                            case 4:
                                loan = report.getLoans().getLast();
                                // Each pass reads one 6-cell row and adds two records. Without an
                                // earlier 逾期记录 heading for this loan, the summary is null, and the
                                // cells are passed over one at a time with no record made.
                                if (loan.getOverdueRecordSummary() != null) {
                                    //第一行
                                    OverdueRecord record1 = new OverdueRecord();
                                    record1.setOverdueMonth(lines.get(j));
                                    record1.setOverdueMonthsNum(lines.get(++j));
                                    record1.setAmount(lines.get(++j));
                                    loan.getOverdueRecordSummary().getRecords().add(record1);
                                    //第二行
                                    OverdueRecord record2 = new OverdueRecord();
                                    record2.setOverdueMonth(lines.get(++j));
                                    record2.setOverdueMonthsNum(lines.get(++j));
                                    record2.setAmount(lines.get(++j));
                                    loan.getOverdueRecordSummary().getRecords().add(record2);
                                }
                                break;
                            case 5:
                                loan = report.getLoans().getLast();
                                if (loan != null) {
                                    SpecialBusiness speBusiness = new SpecialBusiness();
                                    // The five cells are type, date, months changed, amount and
                                    // detail, in that order. Each row adds a new SpecialBusiness
                                    // to the last loan's list.
                                    speBusiness.setType(lines.get(j));
                                    speBusiness.setStartAt(lines.get(++j));
                                    speBusiness.setChangeMonths(lines.get(++j));
                                    speBusiness.setAmount(lines.get(++j));
                                    speBusiness.setDetail(lines.get(++j));
                                    loan.getSpeBusinesses().add(speBusiness);
                                }
                                break;
                            case 6: //添加标注
                                // Dissent notes inside the loan section go to standard output
                                // only; nothing is stored on the loan.
                                System.out.println("异议标注：" + lines.get(j));
                                System.out.println("添加日期：" + lines.get(++j));
                                break;
                        }
                    }
                }
            }
        }
        k = i - 1;
        return k;
    }

    /**
     * 解析贷记卡
     */
    private int parseCreditCard(int k, Range range, ReportWord report) {
        // The credit-card section uses the same entry-line and sub-table scheme as parseLoan, with
        // its own column widths.
        String line = null;
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        String content = null;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);
            }
        }

        // An empty section adds no cards.
        if (lines.size() > 0) {
            String regex = "^\\d+\\.\\d+年\\d+月\\d+日.*$";
            CreditCard creditCard;
            String[] infos = null;
            int type = 0;
            Matcher match = null;
            //遍历所有的行数据，除非后面的数据和贷款的解析不一样
            for (int j = 0; j < lines.size(); j++) {
                String str = lines.get(j);
                // An entry line starts with a sequence number and a full date, e.g.
                // "1.2015年3月2日…". Anything else is a header or a data cell.
                if (!"".equals(str) && Pattern.matches(regex, str)) {
                    // Resetting type keeps the cells of a previous card's sub-table from being
                    // attached to this new card.
                    type = 0;
                    creditCard = new CreditCard();
                    infos = str.split("，");
                    match = date.matcher(infos[0]);
                    if (match.find()) {
                        creditCard.setStartAt(match.group()); //字符串
                    }
                    // The organization runs from just after "日" up to and including the closing
                    // quote, as in parseLoan.
                    creditCard.setOrganization(infos[0].substring(infos[0].indexOf("日") + 1, infos[0].indexOf("”") + 1));
                    match = money.matcher(infos[0].substring(infos[0].indexOf("”")));
                    // The account category is the text inside the full-width parentheses. Both
                    // must be present, or substring throws.
                    creditCard.setAccountCategory(infos[0].substring(infos[0].indexOf("（") + 1, infos[0].indexOf("）")));
                    // The business number field also starts with a 3-character label, which is
                    // dropped.
                    creditCard.setBusinessNo(infos[1].substring(3));
                    // infos[2] holds the credit limit and infos[3] the shared limit. Only the
                    // first digit-and-comma run of each is kept.
                    match = money.matcher(infos[2]);
                    if (match.find()) {
                        creditCard.setAmount(match.group());
                    }
                    match = money.matcher(infos[3]);
                    if (match.find()) {
                        creditCard.setSharedAmount(match.group());
                    }
                    //没有结束状态ShutOut
                    if (str.indexOf("账户状态") < 0) {
                        //卡的状态没有"标记"的贷款结尾有的没有"。"
                        String[] result = infos[4].split("。");
                        // When the guarantee clause and the as-of date share one field split by
                        // "。", the guarantee comes first. Otherwise no guarantee is stored.
                        if (result.length == 2) {
                            creditCard.setGuarantee(result[0]);
                        }
                        // The first full date in infos[4] becomes finAt whether or not a guarantee
                        // was split off.
                        match = date.matcher(infos[4]);
                        if (match.find()) {
                            creditCard.setFinAt(match.group());
                        }
                    } else {
                        // The split decides the layout. With 2 parts, status and balance are in
                        // infos[5] and infos[6]. Otherwise the guarantee fills infos[4], the date
                        // is in infos[5] and the status is in infos[6].
                        String[] result = infos[4].split("。");
                        if (result.length == 2) {
                            creditCard.setGuarantee(result[0]);
                            match = date.matcher(result[1]);
                            if (match.find()) {
                                creditCard.setFinAt(match.group());
                            }
                            // The status is the text between the curly quotes in infos[5], so
                            // "账户状态为“正常”" gives "正常".
                            creditCard.setStatus(infos[5].substring(infos[5].indexOf("“") + 1, infos[5].indexOf("”")));
                            // The balance is the text between "为" and "元", with commas removed,
                            // e.g. "1,234" becomes "1234".
                            creditCard.setBalance(infos[6].substring(infos[6].indexOf("为") + 1, infos[6].indexOf("元")).replace(",", ""));
                        } else {
                            // In this layout no balance is stored, and infos[6] must exist for the
                            // status read.
                            creditCard.setGuarantee(infos[4]);
                            creditCard.setStatus(infos[6].substring(infos[6].indexOf("“") + 1, infos[6].indexOf("”")));
                            match = date.matcher(infos[5]);
                            if (match.find()) {
                                creditCard.setFinAt(match.group());
                            }
                        }
                    }
                    // Cards are added in order, and the sub-table cases below work on the last one
                    // added.
                    report.getCreditCards().add(creditCard);
                } else {
                    if (str.startsWith("账户状态")) {
                        type = 1;
                        // 5 columns, this header plus 4 skipped, and case 1 reads 5 values.
                        j = j + 4;
                    } else if (str.startsWith("账单日")) {
                        type = 2;
                        // The billing-date table also has 5 columns, read by case 2.
                        j = j + 4;
                    } else if (str.endsWith("还款记录")) {
                        type = 3;
                        // The heading's two year-months bound the repayment window; the next 24
                        // cells are read by case 3.
                        creditCard = report.getCreditCards().getLast();
                        match = date2.matcher(str);
                        if (match.find()) {
                            creditCard.setStartRt(match.group());
                        }
                        if (match.find()) {
                            creditCard.setEndRt(match.group());
                        }
                    } else if (str.endsWith("逾期记录")) {
                        type = 4;
                        // A new summary replaces any earlier one on the last card, and case 4
                        // fills its records.
                        creditCard = report.getCreditCards().getLast();
                        match = date2.matcher(str);
                        OverdueRecordSummary recordSummary = new OverdueRecordSummary();
                        if (match.find()) {
                            recordSummary.setStartAt(match.group());
                        }
                        if (match.find()) {
                            recordSummary.setEndAt(match.group());
                        }
                        creditCard.setOverdueRecordSummary(recordSummary);
                    } else if (str.endsWith("逾期月份")) {
                        type = 4; //继续使用4
                        // The header has 6 cells, two groups of month, month count and amount, so
                        // each data row yields two records, as in parseLoan.
                        j = j + 5;
                    } else {
                        switch (type) {
                            case 1:
                                creditCard = report.getCreditCards().getLast();
                                if (creditCard != null) {
                                    // Five cells: status, used amount, six-month average use,
                                    // maximum use and scheduled payment.
                                    creditCard.setStatus(lines.get(j));
                                    creditCard.setUsed(lines.get(++j));
                                    creditCard.setAvgUsed6Months(lines.get(++j));
                                    creditCard.setMaxAmount(lines.get(++j));
                                    creditCard.setScheduledPayed(lines.get(++j));
                                }
                                break;
                            case 2:
                                creditCard = report.getCreditCards().getLast();
                                if (creditCard != null) {
                                    // Five cells: billing date, paid amount, last payment date,
                                    // current overdue periods and current overdue amount.
                                    creditCard.setPayAt(lines.get(j));
                                    creditCard.setPayed(lines.get(++j));
                                    creditCard.setLastPayedAt(lines.get(++j));
                                    creditCard.setCurrOverduePeriods(lines.get(++j));
                                    creditCard.setCurrOverdue(lines.get(++j));
                                }
                                break;
                            case 3:
                                creditCard = report.getCreditCards().getLast();
                                String last24Status = "";
                                // Reads 24 cells and then steps back one, so the loop's j++ lands
                                // just past the block, as in parseLoan.
                                int count = j + 24;
                                if (creditCard != null) {
                                    while (j < count) {
                                        last24Status += lines.get(j);
                                        j++;
                                    }
                                    creditCard.setLast24Status(last24Status);
                                    j--;
                                }
                                break;
                            case 4:
                                creditCard = report.getCreditCards().getLast();
                                // Needs an earlier 逾期记录 heading for this card; without one the
                                // cells are passed over one at a time and no record is made.
                                if (creditCard.getOverdueRecordSummary() != null) {
                                    //第一行
                                    OverdueRecord record1 = new OverdueRecord();
                                    record1.setOverdueMonth(lines.get(j));
                                    record1.setOverdueMonthsNum(lines.get(++j));
                                    record1.setAmount(lines.get(++j));
                                    creditCard.getOverdueRecordSummary().getRecords().add(record1);
                                    //第二行
                                    OverdueRecord record2 = new OverdueRecord();
                                    record2.setOverdueMonth(lines.get(++j));
                                    record2.setOverdueMonthsNum(lines.get(++j));
                                    record2.setAmount(lines.get(++j));
                                    creditCard.getOverdueRecordSummary().getRecords().add(record2);
                                }
                                break;
                        }
                    }
                }
            }
        }
        k = i - 1;
        return k;
    }

    /**
     * 准贷记卡
     */
    private int parseQuasiCreditCard(int k, Range range, ReportWord report) {
        // Quasi-credit cards follow the same entry-line scheme as credit cards, with an 8-column
        // status table and separate overdraft and overdue record tables.
        String line = null;
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        String content = null;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);
            }
        }

        // An empty section adds nothing to the report.
        if (lines.size() > 0) {
            String regex = "^\\d+\\.\\d+年\\d+月\\d+日.*$";
            QuasiCreditCard quasiCreditCard;
            // Local patterns with the same expressions as the date and money fields, compiled anew
            // on each call that has a non-empty section.
            Pattern mDate = Pattern.compile("\\d+年\\d+月\\d+日");
            Pattern mMoney = Pattern.compile("[\\d+,?\\d+]+");
            String[] infos = null;
            int type = 0;
            Matcher match = null;
            //遍历所有的行数据，除非后面的数据和贷款的解析不一样
            for (int j = 0; j < lines.size(); j++) {
                String str = lines.get(j);
                if (!"".equals(str) && Pattern.matches(regex, str)) {
                    // The reset keeps cells from the previous card's sub-tables off the new card.
                    type = 0;
                    infos = str.split("，");
                    quasiCreditCard = new QuasiCreditCard();
                    match = mDate.matcher(infos[0]);
                    if (match.find()) {
                        quasiCreditCard.setStartAt(match.group()); //字符串
                    }
                    // Organization, category and business number are cut out exactly as in
                    // parseCreditCard.
                    quasiCreditCard.setOrganization(infos[0].substring(infos[0].indexOf("日") + 1, infos[0].indexOf("”") + 1));
                    match = mMoney.matcher(infos[0].substring(infos[0].indexOf("”")));
                    quasiCreditCard.setAccountCategory(infos[0].substring(infos[0].indexOf("（") + 1, infos[0].indexOf("）")));
                    quasiCreditCard.setBusinessNo(infos[1].substring(3));
                    match = mMoney.matcher(infos[2]);
                    if (match.find()) {
                        quasiCreditCard.setAmount(match.group());
                    }
                    match = mMoney.matcher(infos[3]);
                    if (match.find()) {
                        quasiCreditCard.setSharedAmount(match.group());
                    }
                    //没有结束状态ShutOut
                    if (str.indexOf("账户状态") < 0) {
                        //卡的状态没有"标记"的贷款结尾有的没有"。"
                        String[] result = infos[4].split("。");
                        // As with credit cards, a two-part split of infos[4] means it starts with
                        // the guarantee.
                        if (result.length == 2) {
                            quasiCreditCard.setGuarantee(result[0]);
                        }
                        match = mDate.matcher(infos[4]);
                        if (match.find()) {
                            quasiCreditCard.setFinAt(match.group());
                        }
                    } else {
                        String[] result = infos[4].split("。");
                        if (result.length == 2) {
                            quasiCreditCard.setGuarantee(result[0]);
                            match = mDate.matcher(result[1]);
                            if (match.find()) {
                                quasiCreditCard.setFinAt(match.group());
                            }
                            // In this layout the status sits in infos[5] and the balance in
                            // infos[6]. The balance is cut between "为" and "元" and stripped of
                            // commas.
                            quasiCreditCard.setStatus(infos[5].substring(infos[5].indexOf("“") + 1, infos[5].indexOf("”")));
                            quasiCreditCard.setBalance(infos[6].substring(infos[6].indexOf("为") + 1, infos[6].indexOf("元")).replace(",", ""));
                        } else {
                            quasiCreditCard.setGuarantee(infos[4]);
                            quasiCreditCard.setStatus(infos[6].substring(infos[6].indexOf("“") + 1, infos[6].indexOf("”")));

                            match = mDate.matcher(infos[5]);
                            if (match.find()) {
                                quasiCreditCard.setFinAt(match.group());
                            }
                        }

                    }
                    // Appended in document order; later headers and cells apply to this last card.
                    report.getQuasiCreditCards().add(quasiCreditCard);
                } else {
                    // The header may appear with a space inside it. There are 8 columns here,
                    // matching the 8 values read in case 1.
                    if (str.startsWith("账户状态") || str.startsWith("账户 状态")) {
                        type = 1;
                        j = j + 7;
                    } else if (str.endsWith("还款记录")) {
                        // Here type 2 is the 24-month status block, not a billing table as in
                        // parseCreditCard.
                        type = 2;
                        quasiCreditCard = report.getQuasiCreditCards().getLast();
                        match = date2.matcher(str);
                        if (match.find()) {
                            quasiCreditCard.setStartRt(match.group());
                        }
                        if (match.find()) {
                            quasiCreditCard.setEndRt(match.group());
                        }
                    } else if (str.endsWith("透支记录")) {
                        // 透支记录 and 逾期记录 both set the same overdraft summary field, so whichever
                        // heading comes later replaces the earlier summary and its records.
                        type = 3;
                        quasiCreditCard = report.getQuasiCreditCards().getLast();
                        match = date2.matcher(str);
                        OverdraftRecordSummary recordSummary = new OverdraftRecordSummary();
                        if (match.find()) {
                            recordSummary.setStartAt(match.group());
                        }
                        if (match.find()) {
                            recordSummary.setEndAt(match.group());
                        }
                        quasiCreditCard.setOverdraftRecordSummary(recordSummary);
                    } else if (str.endsWith("透支月份")) {
                        type = 3; //继续使用3
                        // The header row has 6 cells; case 3 reads two records per row.
                        j = j + 5;
                    } else if (str.endsWith("逾期记录")) {
                        type = 4;
                        quasiCreditCard = report.getQuasiCreditCards().getLast();
                        match = date2.matcher(str);
                        OverdraftRecordSummary recordSummary = new OverdraftRecordSummary();
                        if (match.find()) {
                            recordSummary.setStartAt(match.group());
                        }
                        if (match.find()) {
                            recordSummary.setEndAt(match.group());
                        }
                        quasiCreditCard.setOverdraftRecordSummary(recordSummary);
                    } else if (str.endsWith("逾期月份")) {
                        type = 4; //继续使用4
                        // The header row has 6 cells. Case 4 reads one 3-cell record per pass, so
                        // each row yields two records over two passes.
                        j = j + 5;
                    } else {
                        switch (type) {
                            case 1:
                                // Eight cells, read in the column order of the header skipped
                                // above.
                                quasiCreditCard = report.getQuasiCreditCards().getLast();
                                if (quasiCreditCard != null) {
                                    quasiCreditCard.setStatus(lines.get(j)); //账户状态
                                    quasiCreditCard.setSurplusOverdraft(lines.get(++j)); //剩余透支额度
                                    quasiCreditCard.setAvgSurOver6Months(lines.get(++j)); //最近6个月平均使用额度
                                    quasiCreditCard.setMaxSurplusOverdraft(lines.get(++j)); //最大透支额度
                                    quasiCreditCard.setPayAt(lines.get(++j)); //本月应还款
                                    quasiCreditCard.setPayed(lines.get(++j)); //本月实还款
                                    quasiCreditCard.setLastPayedAt(lines.get(++j)); //最近一次还款
                                    quasiCreditCard.setNoPayedOver180(lines.get(++j)); //180天以上未付金额
                                }
                                break;
                            case 2:
                                quasiCreditCard = report.getQuasiCreditCards().getLast();
                                String last24Status = "";
                                int count = j + 24;
                                if (quasiCreditCard != null) {
                                    // Concatenates 24 status cells and steps back one, as for
                                    // loans and credit cards.
                                    while (j < count) {
                                        last24Status += lines.get(j);
                                        j++;
                                    }
                                    quasiCreditCard.setLast24Status(last24Status);
                                    j--;
                                }
                                break;
                            case 3:
                                quasiCreditCard = report.getQuasiCreditCards().getLast();
                                if (quasiCreditCard != null) {
                                    //第一行
                                    OverdraftRecord record1 = new OverdraftRecord();
                                    // Needs an earlier "透支记录" or "逾期记录" heading for this card, or
                                    // getOverdraftRecordSummary() returns whatever summary is set.
                                    record1.setMonth((lines.get(j)));
                                    record1.setKeepMonths(lines.get(++j));
                                    record1.setAmount(lines.get(++j));
                                    quasiCreditCard.getOverdraftRecordSummary().getRecords().add(record1);
                                    //第二行
                                    OverdraftRecord record2 = new OverdraftRecord();
                                    record2.setMonth(lines.get(++j));
                                    record2.setKeepMonths(lines.get(++j));
                                    record2.setAmount(lines.get(++j));
                                    quasiCreditCard.getOverdraftRecordSummary().getRecords().add(record2);
                                }
                                break;
                            case 4:
                                quasiCreditCard = report.getQuasiCreditCards().getLast();
                                if (quasiCreditCard != null) {
                                    //第一行
                                    OverdraftRecord record = new OverdraftRecord();
                                    // One record per pass. The next pass starts on the second
                                    // group of the same row.
                                    record.setMonth((lines.get(j)));
                                    record.setKeepMonths(lines.get(++j));
                                    record.setAmount(lines.get(++j));
                                    // Adds to the summary most recently set by a 透支记录 or 逾期记录
                                    // heading.
                                    quasiCreditCard.getOverdraftRecordSummary().getRecords().add(record);
                                }
                                break;

                        }
                    }
                }
            }
        }
        k = i - 1;
        return k;
    }

    /**
     * 解析贷款担保信息
     */
    private int parseLoanGuaranteeInfo(int k, Range range, ReportWord report) {
        // Guarantees the person gave for others' loans, read as a 9-column table after its header.
        String line = null;
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        String content = null;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);
            }
        }

        // More than 9 lines lets the loop start, but its guard still requires a full 9-cell row
        // before anything is read.
        if (lines.size() > 9) {
            int start = 9;
            LoanGuaranteeInfo loanGuaranteeInfo;
            List<LoanGuaranteeInfo> infos = new ArrayList<LoanGuaranteeInfo>();
            // Rows are 9 cells wide and the first 9 lines are the header. The body takes one cell
            // at k plus eight ++k reads, and the loop's k++ moves to the next row. The guard k + 9
            // <= size keeps k + 8 in range. With 27 lines, rows start at 9 and 18, and the loop
            // stops at 27.
            for (k = start; k + start <= lines.size(); k++) {
                loanGuaranteeInfo = new LoanGuaranteeInfo();
                // The first cell of each row is kept as the id, unlike most tables here, where the
                // number is skipped.
                loanGuaranteeInfo.setId(lines.get(k));
                loanGuaranteeInfo.setOrganization(lines.get(++k));
                loanGuaranteeInfo.setAmount(lines.get(++k));
                loanGuaranteeInfo.setGotAt(lines.get(++k));
                loanGuaranteeInfo.setExpireAt(lines.get(++k));
                loanGuaranteeInfo.setGuaranteeAmount(lines.get(++k));
                loanGuaranteeInfo.setBalance(lines.get(++k));
                loanGuaranteeInfo.setCategory(lines.get(++k));
                loanGuaranteeInfo.setPayAt(lines.get(++k));
                infos.add(loanGuaranteeInfo);
            }
            // Replaces any earlier list, even with an empty one when no full row fits.
            report.setLoanGuaranteeInfos(infos);
        }
        k = i - 1;
        return k;
    }

    /**
     * 解析信用卡担保信息
     */
    private int parseCreditCardGuaranteeInfo(int k, Range range, ReportWord report) {
        // Credit-card guarantees use a 7-column table, stepped like the loan guarantees.
        String line = null;
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        String content = null;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);
            }
        }

        if (lines.size() > 7) {
            int start = 7;
            CreditCardGuaranteeInfo creditCardGuaranteeInfo;
            List<CreditCardGuaranteeInfo> infos = new ArrayList<CreditCardGuaranteeInfo>();
            // Rows are 7 cells wide after a 7-cell header, using the same stepping as the loan
            // guarantee table.
            for (k = start; k + start <= lines.size(); k++) {
                creditCardGuaranteeInfo = new CreditCardGuaranteeInfo();
                // Trace with 21 lines: rows start at 7 and 14, and the guard 21 + 7 <= 21 then
                // fails, ending the loop.
                creditCardGuaranteeInfo.setId(lines.get(k));
                creditCardGuaranteeInfo.setOrganization(lines.get(++k));
                creditCardGuaranteeInfo.setAmount(lines.get(++k));
                creditCardGuaranteeInfo.setGotAt(lines.get(++k));
                creditCardGuaranteeInfo.setGuaranteeAmount(lines.get(++k));
                creditCardGuaranteeInfo.setUsed(lines.get(++k));
                creditCardGuaranteeInfo.setPayAt(lines.get(++k));
                infos.add(creditCardGuaranteeInfo);
            }
            // Replaces any earlier list with this section's rows.
            report.setCreditCardGuaranteeInfos(infos);
        }
        k = i - 1;
        return k;
    }

    /**
     * 解析公积金参缴记录
     */
    private int parseHouseFundPayedRecord(int k, Range range, ReportWord report) {
        String line = null;
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        // Records are put straight into the report's own map, so entries from an earlier section
        // with the same number are replaced.
        Map<String, HouseFundPayedRecord> houseFundRecords = report.getHouseFundPayedRecord();
        String content = null;
        HouseFundPayedRecord houseFundPayedRecord;
        // start is both the first table's header width and its row width. direc is the second
        // table's header width and its row width.
        int start = 9;
        int direc = 3;
        String companyName = "";
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);

            }
        }
        // Ten or more lines are needed before the first table is tried.
        if (lines.size() > start) {
            // The first table has 9 cells per row and stops at the second table's "编号" header.
            for (k = start; k + start <= lines.size(); k++) {
                if (lines.get(k).equals("编号")) {
                    break;
                }
                houseFundPayedRecord = new HouseFundPayedRecord();
                // The first cell of each row (its number) is the map key used by the second table.
                companyName = lines.get(k);

                // The eight values after the number are address, paid-to month, first and last
                // payment months, status, monthly amount, and the personal and employer
                // percentages.
                houseFundPayedRecord.setAddress(lines.get(++k)); //地址

                houseFundPayedRecord.setPayAt(lines.get(++k)); //参缴至
                houseFundPayedRecord.setFirstPayedAt(lines.get(++k)); //首次参缴月份
                houseFundPayedRecord.setLastPayedAt(lines.get(++k)); //最近一次参缴月份
                houseFundPayedRecord.setStatus(lines.get(++k));
                houseFundPayedRecord.setAmount(lines.get(++k));
                houseFundPayedRecord.setPersonalPercent(lines.get(++k));
                houseFundPayedRecord.setComponyPercent(lines.get(++k));

                // A repeated row number in the first table keeps only the later row.
                houseFundRecords.put(companyName, houseFundPayedRecord);
            }
            String companyNum = "";
            // k sits on the second table's "编号" header, and +3 skips its 3 header cells. A matched
            // row consumes 3 cells. A cell whose text is not a key in the map only advances by
            // one.
            for (k = k + direc; k + direc <= lines.size(); k++) {
                // Trace: header at 0 to 8, one row at 9 to 17, "编号" at 18, header cells at 19 and
                // 20, then "1", company and date at 21 to 23. k = 18 breaks the first loop, the
                // second starts at 21, finds "1" and reads 22 and 23, and k++ gives 24.
                companyNum = lines.get(k);
                if (houseFundRecords.get(companyNum) != null) {
                    // Only positive integers without leading zeros count as row numbers. A map key
                    // that fails this test ends the scan.
                    if (companyNum.matches("^[1-9]\\d*$")) {
                        houseFundPayedRecord = houseFundRecords.get(companyNum);
                        // The second table adds the employer name and the update date to the
                        // record found by its number.
                        houseFundPayedRecord.setCompony(lines.get(++k));
                        houseFundPayedRecord.setUpdateAt(lines.get(++k));
                    } else {
                        break;
                    }
                }
            }
        }

        k = i - 1; //k为本段落已经解析到的下标
        return k;
    }


    /**
     * 解析电信缴费记录
     */

    private int parseTelPayedRecord(int k, Range range, ReportWord report) {
        String line = null;
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        String content = null;
        TelPayRecord telpayedRecord;
        // Appends to the report's existing list, so a repeated section adds records rather than
        // replacing them.
        List<TelPayRecord> telRecords = report.getTelRecord();
        // The header and each row are 8 cells wide.
        int start = 8;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);
            }
        }
        if (lines.size() > start) {
            // Rows are 8 cells: the number cell at k is skipped by the first ++k, and 7 values
            // follow.
            for (k = start; k + start <= lines.size(); k++) {
                // A later "编号" header ends the table, so only rows before it are read.
                if (lines.get(k).equals("编号")) {
                    break;
                }
                telpayedRecord = new TelPayRecord();
                // The seven values are company, business type, opening date, status, amount owed,
                // months owed and accounting date.
                telpayedRecord.setCompanyNo(lines.get(++k));
                telpayedRecord.setBusiType(lines.get(++k));
                telpayedRecord.setOpenDate(lines.get(++k));
                telpayedRecord.setStatus(lines.get(++k));
                telpayedRecord.setOweMoney(lines.get(++k));
                telpayedRecord.setOweNum(lines.get(++k));
                telpayedRecord.setAcctDate(lines.get(++k));
                // Logs the seven values concatenated without separators.
                ARE.getLog().info("电信缴费:" + telpayedRecord.getCompanyNo() + telpayedRecord.getBusiType() + telpayedRecord.getOpenDate() + telpayedRecord.getStatus() +
                        telpayedRecord.getOweMoney() + telpayedRecord.getOweNum() + telpayedRecord.getAcctDate());
                telRecords.add(telpayedRecord);

            }
            // Sets the same list that was appended to, so the report keeps every record added by
            // this and earlier calls.
            report.setTelRecord(telRecords);
        }

        k = i - 1; //k为本段落已经解析到的下标
        return k;
    }


    /**
     * 解析强制执行记录
     */

    private int parseForceExecutionRecord(int k, Range range, ReportWord report) {
        String line = null;
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        // Appends to the report's list. The second table pairs its rows with this list from index
        // 0, so records left by an earlier section take the first pairings.
        List<ForceExecutionInfo> forceExeInfos = report.getForceExecutions();
        String content = null;
        ForceExecutionInfo forceExecutionInfo = null;
        // start is the first table's header and row width; direc is the second table's header
        // width.
        int start = 5;
        int direc = 7;
        String companyName = "";
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);
            }
        }
        if (lines.size() > start) {
            // The first table has 5-cell rows (number plus 4 values) and stops at the "编号" header.
            for (k = start; k + start <= lines.size(); k++) {
                if (lines.get(k).equals("编号")) {
                    break;
                }
                forceExecutionInfo = new ForceExecutionInfo();
                companyName = lines.get(k);

                // The four values after the number are court, case cause, registration date and
                // closing type.
                forceExecutionInfo.setCourt(lines.get(++k)); //执行法院
                forceExecutionInfo.setCaseReason(lines.get(++k)); //执行案由
                forceExecutionInfo.setRegisterDate(lines.get(++k)); //立案日期
                forceExecutionInfo.setClosedType(lines.get(++k));
                forceExeInfos.add(forceExecutionInfo);
            }
            String companyNum = "";
            int num = 0;
            // The second table has a 7-cell header (编号 plus 6 columns). Its rows are matched to
            // records by position (num), not by the number in the cell. Its row count must not
            // exceed the number of records in forceExeInfos, or get(num) throws.
            for (k = k + direc; k + 1 <= lines.size(); k++) {
                companyNum = lines.get(k);
                if (companyNum != null) {
                    // A cell that is not a positive integer ends the second table.
                    if (companyNum.matches("^[1-9]\\d*$")) {
                        forceExecutionInfo = forceExeInfos.get(num);
                        // Six values follow the number: case state, closing date, enforced object
                        // and its amount, and the already enforced object and its amount.
                        forceExecutionInfo.setCaseState(lines.get(++k)); //案件状态
                        forceExecutionInfo.setClosedDate(lines.get(++k)); //结案日期
                        forceExecutionInfo.setEnforceObject(lines.get(++k)); //执行标的
                        forceExecutionInfo.setEnforceObjectMoney(lines.get(++k)); //执行标的金额
                        forceExecutionInfo.setAlreadyEnforceObject(lines.get(++k));
                        forceExecutionInfo.setAlreadyEnforceObjectMoney(lines.get(++k));
                        // num moves to the next record in list order, whatever number the cell
                        // held.
                        num++;
                    } else {
                        break;
                    }
                }
            }
            // Sets the same list that was appended to.
            report.setForceExecutions(forceExeInfos);
        }

        k = i - 1; //k为本段落已经解析到的下标
        return k;
    }

    /**
     * 解析养老保险金缴存记录
     */

    private int parsePensionFundPayedRecord(int k, Range range, ReportWord report) {
        String line = null;
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        // Appends to the report's list. The second table pairs rows by position from index 0, so
        // records from an earlier section are paired first.
        List<SocialSecurity> socialRecords = report.getSocialSecuritys();
        String content = null;
        SocialSecurity pensionRecord;
        // start is the first table's header and row width; direc is the second table's header
        // width.
        int start = 9;
        int direc = 3;
        String companyName = "";
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);

            }
        }
        if (lines.size() > start) {

            // The first table has 9-cell rows (number plus 8 values) and stops at the "编号" header.
            for (k = start; k + start <= lines.size(); k++) {
                if (lines.get(k).equals("编号")) {
                    break;
                }
                pensionRecord = new SocialSecurity();
                companyName = lines.get(k);

                // The eight values after the number run from the insured place and start date to
                // the monthly amount and update date.
                pensionRecord.setGinsengto(lines.get(++k));

                pensionRecord.setInsuredDate(lines.get(++k));
                pensionRecord.setCountMonth(lines.get(++k));
                pensionRecord.setJobMonth(lines.get(++k));
                pensionRecord.setStatus(lines.get(++k));
                pensionRecord.setPersonageCostNumber(lines.get(++k));
                pensionRecord.setMonthAmount(lines.get(++k));
                pensionRecord.setMessageUpdateDate(lines.get(++k));

                socialRecords.add(pensionRecord);
            }
            String companyNum = "";
            String unit, cause;
            int num = 0;
            // The second table has a 3-cell header and 3-cell rows. Rows are matched by position
            // (num), so they pair with records in list order.
            for (k = k + direc; k + 1 <= lines.size(); k++) {
                companyNum = lines.get(k); //判空
                if (companyNum != null) {
                    if (companyNum.matches("^[1-9]\\d*$")) { //判断是否数字
                        unit = lines.get(++k);
                        cause = lines.get(++k);
                        // Rows in the second table must not outnumber the records in
                        // socialRecords, or get(num) throws.
                        pensionRecord = socialRecords.get(num);
                        pensionRecord.setUnit(unit);
                        pensionRecord.setCause(cause);
                        // Advances to the next record in list order, independent of the number in
                        // the cell.
                        num++;
                    } else {
                        break;
                    }
                }
            }
            // Sets the same list that was appended to.
            report.setSocialSecuritys(socialRecords);
        }

        k = i - 1; //k为本段落已经解析到的下标
        return k;
    }

    /**
     * 解析执业资格记录
     */

    private int parseCompetenceRecord(int k, Range range, ReportWord report) {
        String line = null;
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        // Appends to the report's existing list, so a repeated section adds rows.
        List<CompetenceRecordInfo> competenceRecordInfos = report.getCompetenceRecordInfos();
        String content = null;
        CompetenceRecordInfo competenceRecordInfo;
        // The header and each row are 8 cells wide.
        int start = 8;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);

            }
        }
        if (lines.size() > start) {
            // Rows are 8 cells: the number is skipped by k++, and 7 values follow.
            for (k = start; k + start <= lines.size(); k++) {
                if (lines.get(k).equals("编号")) {
                    break;
                }
                competenceRecordInfo = new CompetenceRecordInfo();
                k++;
                // Seven values follow the number: qualification name, grade, award date, end date,
                // revocation date, issuing body and area.
                competenceRecordInfo.setCompetencyname(lines.get(k));
                competenceRecordInfo.setGrade(lines.get(++k));
                competenceRecordInfo.setAwarddate(lines.get(++k));
                competenceRecordInfo.setEnddate(lines.get(++k));
                competenceRecordInfo.setRevokedat(lines.get(++k));
                competenceRecordInfo.setOrganname(lines.get(++k));
                competenceRecordInfo.setArea(lines.get(++k));
                competenceRecordInfos.add(competenceRecordInfo);
            }
            // Sets the same list that was appended to.
            report.setCompetenceRecordInfos(competenceRecordInfos);
        }

        k = i - 1; //k为本段落已经解析到的下标
        return k;
    }


    /**
     * 解析车辆交易和抵押记录
     */

    private int parseCarRecord(int k, Range range, ReportWord report) {
        String line = null;
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        // Appends to the report's existing list, so a repeated section adds rows.
        List<CarTradeOrPledge> carTradeOrPledges = report.getCarTradeOrPledges();
        String content = null;
        CarTradeOrPledge carTradeOrPledge;
        // The header and each row are 9 cells wide.
        int start = 9;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);

            }
        }
        if (lines.size() > start) {
            // Rows are 9 cells: the number is skipped by k++, and 8 values follow.
            for (k = start; k + start <= lines.size(); k++) {
                if (lines.get(k).equals("编号")) {
                    break;
                }
                carTradeOrPledge = new CarTradeOrPledge();
                k++;
                // Eight values follow the number, from licence and engine codes through to the
                // pledge flag and acquisition time.
                carTradeOrPledge.setLicensecode(lines.get(k));
                carTradeOrPledge.setEnginecode(lines.get(++k));
                carTradeOrPledge.setBrand(lines.get(++k));
                carTradeOrPledge.setCartype(lines.get(++k));
                carTradeOrPledge.setUsecharacter(lines.get(++k));
                carTradeOrPledge.setState(lines.get(++k));
                carTradeOrPledge.setPledgeflag(lines.get(++k));
                carTradeOrPledge.setGettime(lines.get(++k));
                carTradeOrPledges.add(carTradeOrPledge);
            }
            // Sets the same list that was appended to.
            report.setCarTradeOrPledges(carTradeOrPledges);
        }

        k = i - 1; //k为本段落已经解析到的下标
        return k;
    }

    /**
     * 解析查询记录汇总
     */
    private int parseCheckedRecord(int k, Range range, ReportWord report) {
        String line = null;
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        String content = null;
        CheckedRecord checkedRecord;

        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);
            }
        }
        // Values occupy indices 11 to 18.
        if (lines.size() > 18) {
            // Eleven header cells come first. The eight values are last-month query organisations
            // and counts for loans and cards, self queries, then three two-year counts.
            int start = 11;
            checkedRecord = new CheckedRecord();
            checkedRecord.setLastMonthLoanCheckOrgs(lines.get(start++));
            checkedRecord.setLastMonthCardCheckOrgs(lines.get(start++));
            checkedRecord.setLastMonthLoanCheck(lines.get(start++));
            checkedRecord.setLastMonthCardCheck(lines.get(start++));
            checkedRecord.setLastMonthCheckBySelf(lines.get(start++));
            checkedRecord.setLast2YearsAfterLoaned(lines.get(start++));
            checkedRecord.setLast2YearsQualificationCheck(lines.get(start++));
            checkedRecord.setLast2YearsVIPNameCheck(lines.get(start++));
            // A block of 18 lines or fewer leaves any earlier summary in place.
            report.setCheckedRecord(checkedRecord);
        }
        k = i - 1;
        return k;
    }

    /**
     * 解析查询记录明细
     */
    private int parseCheckDetail(int k, Range range, ReportWord report) {
        String line = null;
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        // start is both the header width and the row width of the four-column detail table.
        int start = 4;
        CheckDetail checkDetail;
        List<CheckDetail> infos = new ArrayList<CheckDetail>();
        String content = null;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);
            }
        }
        if (lines.size() > start) {
            // Rows are 4 cells: the number at k is skipped by the first ++k. Each row becomes one
            // CheckDetail.
            for (k = start; k + start <= lines.size(); k++) {
                checkDetail = new CheckDetail();
                // The three values after the number are query date, operator and reason.
                checkDetail.setCheckedAt(lines.get(++k));
                checkDetail.setOperator(lines.get(++k));
                checkDetail.setReason(lines.get(++k));
                infos.add(checkDetail);
            }
            // Replaces any earlier detail list, even with an empty one when no full row fits.
            report.setCheckDetails(infos);
        }
        k = i - 1;
        return k;
    }

    /**
     * 解析保证人代偿信息
     */
    private int parseIcrAssurerRepay(int k, Range range, ReportWord report) {
        String line = null;
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        // Appends to the report's existing list, so a repeated section adds rows.
        List<AssurerRepayInfo> assurerRepayInfos = report.getAssurerRepayInfos();
        String content = null;
        AssurerRepayInfo assurerRepayInfo;
        // The header and each row are 6 cells wide.
        int start = 6;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);

            }
        }
        if (lines.size() > start) {
            // Rows are 6 cells: the number is skipped, and 5 values follow. The loop stops at a
            // "编号" header.
            for (k = start; k + start <= lines.size(); k++) {
                if (lines.get(k).equals("编号")) {
                    break;
                }
                assurerRepayInfo = new AssurerRepayInfo();
                // The five values are organisation, latest guarantor repayment date, amount,
                // latest repayment date and balance.
                assurerRepayInfo.setOrganName(lines.get(++k));
                assurerRepayInfo.setLatestAssurerRepayDate(lines.get(++k));
                assurerRepayInfo.setMoney(lines.get(++k));
                assurerRepayInfo.setLatestRepayDate(lines.get(++k));
                assurerRepayInfo.setBalance(lines.get(++k));
                assurerRepayInfos.add(assurerRepayInfo);
            }
            // Sets the same list that was appended to.
            report.setAssurerRepayInfos(assurerRepayInfos);
        }
        k = i - 1;
        return k;
    }

    /**
     * 解析个人信用报告“数字解读”
     */
    private int parseDigital(int k, Range range, ReportWord report) {
        String line = null;
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        String content = null;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);
            }
        }
        // Values sit at indices 3 to 5 after a 3-cell header.
        if (lines.size() >= 6) {
            // The three cells are the score, its position and its explanation. A shorter block
            // leaves the report's fields unset.
            report.setDigital(lines.get(3));
            report.setPosition(lines.get(4));
            report.setExplain(lines.get(5));
        }
        k = i - 1;
        return k;
    }

    /**
     * 解析异议标注
     */
    private int parseDissentExplain(int k, Range range, ReportWord report) {
        String line = null;
        int i = k + 1;
        List<String> lines = new ArrayList<String>();
        String content = null;
        for (i = i; i < range.numParagraphs(); i++) {
            content = StringFilter(range.getParagraph(i).text());
            if (!"".equals(content)) {
                if (returnTrueOrFalse(content)) {
                    break;
                }
                line = content;
                lines.add(line);
            }
        }
        // Only logs the three cells; nothing is stored on the report.
        if (lines.size() >= 6) {
            // Goes to standard output, not to the ARE log.
            System.out.println("异议标注:" + lines.get(3));
            System.out.println("异议标注:" + lines.get(4));
            System.out.println("异议标注:" + lines.get(5));
        }
        k = i - 1;
        return k;
    }

    /**
     * Normalises text before any comparison. It trims, returns empty for a lone character matching
     * the byte pair, strips ASCII control characters (0x00 to 0x1F and 0x7F, which covers tabs,
     * paragraph marks and cell marks), trims again and removes every remaining occurrence of the
     * special space. Every heading and cell test in this class uses its output, so changing it
     * changes what counts as empty and which headings match.
     */
    private String StringFilter(String str) {
        String result;
        str = str.trim();
        //单个不间断空格（UTF-8 字节 -62,-96）视为空内容
        if (str.length() == 1) {
            String charStr = "";
            // Each signed byte is appended as decimal text, so the comparison below is against the
            // concatenated byte values.
            byte[] bytes = str.getBytes(CHARSET);
            for (byte b : bytes) {
                charStr += b;
            }
            if ("-62-96".equals(charStr)) {
                return "";
            }
        }
        // Compiled on every call, once per paragraph read.
        Pattern pa = Pattern.compile("[\\x00-\\x1F\\x7F]");
        byte[] b = {-62, -96};
        String spec_space = new String(b);
        Matcher ma = pa.matcher(str);
        // Trims again, because removing control characters can expose leading or trailing spaces.
        result = ma.replaceAll("").trim();
        // replaceAll treats spec_space as a regular expression and removes every occurrence,
        // including ones inside the text.
        result = result.replaceAll(spec_space, "");
        return result;
    }

    /**
     * 时间格式校验
     * 警告：不应该允许只写一位的数据如2018年6月2日写成2018.6.2
     * 此方法不做校验
     */
    private String ValidateTime(String time) throws Exception {

        // Logs the raw value before checking it, so a rejected time still appears in the log.
        ARE.getLog().info("报告日期：" + time);
        // Expected format is "yyyy.MM.dd HH:mm:ss". Non-lenient parsing rejects out-of-range
        // values such as month 13 or day 30 in February.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        sdf.setLenient(false);
        try {
            // parse(String) reads only from the start of the text, so characters after a valid
            // timestamp are not checked.
            ARE.getLog().info("合法校验结果：" + sdf.format(sdf.parse(time)));
        } catch (ParseException e) {
            e.printStackTrace();
            // parse's catch block wraps this message again, so the caller sees both texts.
            throw new Exception("日期格式非法！" + time);
        }
        // Returns the input unchanged; only the exception matters to the caller.
        return time;
    }

    /**
     * 判断结束关键字
     */
    private boolean returnTrueOrFalse(String temp) {
        // A paragraph ends the current section when it ends with any of these words. Because the
        // test is endsWith, "贷记卡" also covers "准贷记卡", "担保信息" covers both guarantee headings, and
        // "信息概要" covers both summary headings. A data cell whose text ends with one of these words
        // also closes the section, which is why parseLoan exempts lines ending in "提前归还贷款".
        if (temp.endsWith("个人基本信息")
                || temp.endsWith("配偶信息")
                || temp.endsWith("居住信息")
                || temp.endsWith("职业信息")
                || temp.endsWith("信息概要")
                || temp.endsWith("逾期及违约信息概要")
                || temp.endsWith("授信及负债信息概要")
                || temp.endsWith("未销户贷记卡信息汇总")
                || temp.endsWith("未销户准贷记卡信息汇总")
                || temp.endsWith("对外担保信息汇总")
                || temp.endsWith("信贷交易信息明细")
                || temp.endsWith("贷记卡")
                || temp.endsWith("准贷记卡")
                || temp.endsWith("担保信息")
                || temp.endsWith("信用卡担保信息")
                || temp.endsWith("贷款担保信息")
                || temp.endsWith("公共信息明细")
                || temp.endsWith("养老保险金缴存记录")
                || temp.endsWith("查询记录")
                || temp.endsWith("查询记录明细")
                || temp.endsWith("报告说明")
                || temp.endsWith("本人声明")
                || temp.endsWith("电信缴费记录")
                || temp.endsWith("执业资格记录")
                || temp.endsWith("车辆交易和抵押记录")
                || temp.endsWith("强制执行记录")
                || temp.endsWith("保证人代偿信息")
                || temp.endsWith("贷款")
                || temp.endsWith("个人信用报告“数字解读”")
                || temp.endsWith("四 异议标注")
                || temp.endsWith("四异议标注")
                ) {
            // Examples: "二 信贷交易信息明细" returns true, while "查询记录汇总" returns false because it ends
            // with "汇总", not "查询记录".
            return true;
        } else {
            return false;
        }
    }


}
