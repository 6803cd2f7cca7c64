/*
 * Business-object service for jbo.sys.CLASS_METHOD. It offers two bulk deletes run in the caller's
 * transaction: one removes all method rows of a class, the other only the rows matching both a
 * class and a method name.
 */
package com.velvora.app.awe.classmethod.bos;

import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;

public class ClassMethodBos extends BizObjectService {

    @Override
    public String getBizObjectClass() {
        return "jbo.sys.CLASS_METHOD";
    }
    
    public void deleteByClassName(JBOTransaction tx, String className) throws JBOException {
        deleteObjects(tx, "DELETE FROM O WHERE ClassName =:ClassName", 
                new DataElement[]{DataElement.valueOf("ClassName", className)});
    }

    /**
     * Every row with that class and method name pair is removed, not just the first one found.
     */
    public void deleteClassMethod(JBOTransaction tx, String className, String methodName) throws JBOException {
        deleteObjects(tx, "DELETE FROM O WHERE ClassName =:ClassName and MethodName =:MethodName", 
                new DataElement[]{DataElement.valueOf("ClassName", className), DataElement.valueOf("MethodName", methodName)});
    }

}
