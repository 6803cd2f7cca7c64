/*
 * Business-object service for jbo.sys.CLASS_CATALOG. Its one extra operation deletes every catalog
 * row with a given ClassName, bound as a named parameter, within the caller's transaction.
 */
package com.velvora.app.awe.classmethod.bos;

import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;

public class ClassCatalogBos extends BizObjectService {

    @Override
    public String getBizObjectClass() {
        return "jbo.sys.CLASS_CATALOG";
    }

    public void deleteByClassName(JBOTransaction tx, String className) throws JBOException {
        deleteObjects(tx, "DELETE FROM O WHERE ClassName =:ClassName", 
                new DataElement[]{DataElement.valueOf("ClassName", className)});
    }
}
