package com.velvora.impl.szpab.ei;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 影像任务工具类
 */
public class DesTools {


    /**
     * 影像文件推送
     */
    public static void transferTaskToDes() {
        try {
            Map aMainInfo = new HashMap();
            aMainInfo.put("IMAGE_SOURCE", "todo");
            aMainInfo.put("BUSINESS_TYPE", "todo");
            aMainInfo.put("PRIORITY", "80");
            aMainInfo.put("RECORD_TOTAL", "");
            aMainInfo.put("UPLOAD_USER", "todo");
            aMainInfo.put("ORIGINAL_PACKAGE_ID", "todo");
            aMainInfo.put("EMERGENCY_FLAG", "todo");

            // Each detail map describes one document through keys for barcode, region, image type,
            // page count, path and template id.
            List aList = new ArrayList();
            Map aDetailInfo1 = new HashMap();
            aDetailInfo1.put("BAR_CODE_NO", "todo");
            aDetailInfo1.put("REGION_CODE", "todo");
            aDetailInfo1.put("IMAGE_TYPE", "todo");
            aDetailInfo1.put("DOCUMENT_NO", "todo");
            aDetailInfo1.put("PAGE_COUNT", "todo");
            aDetailInfo1.put("DOCUMENT_ID", "todo");
            aDetailInfo1.put("DOCUMENT_PATH", "todo");
            aDetailInfo1.put("IMAGE_TEMPLATE_ID", "todo");
            aList.add(aDetailInfo1);

            Map aDetailInfo2 = new HashMap();
            aDetailInfo2.put("BAR_CODE_NO", "todo");
            aDetailInfo2.put("REGION_CODE", "todo");
            aDetailInfo2.put("IMAGE_TYPE", "todo");
            aDetailInfo2.put("DOCUMENT_NO", "todo");
            aDetailInfo2.put("PAGE_COUNT", "todo");
            aDetailInfo2.put("DOCUMENT_ID", "todo");
            aDetailInfo2.put("DOCUMENT_PATH", "todo");
            aDetailInfo2.put("IMAGE_TEMPLATE_ID", "todo");
            aList.add(aDetailInfo2);

            // ENTRY_MAIN_INFO and ENTRY_DETAIL_INFO pair the header with its details, and
            // ldsDocuments can hold several such entries.
            Map ldsDocumentInfo = new HashMap();
            ldsDocumentInfo.put("ENTRY_MAIN_INFO", aMainInfo);
            ldsDocumentInfo.put("ENTRY_DETAIL_INFO", aList);
            List ldsDocuments = new ArrayList();
            ldsDocuments.add(ldsDocumentInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 影像上传任务查询
     */
    public static void queryEntryFinishedValue() {
    }
}
