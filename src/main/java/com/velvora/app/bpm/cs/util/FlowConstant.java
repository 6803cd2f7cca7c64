/*
 * Holds shared string keys for the flow code: task and model property names, names of
 * business-process hooks, variable type tags, partition and customer keys, multi-instance counters
 * and ten generic attribute slots. Every member is a public static final String literal, so the
 * compiler inlines each value into the classes that use it, and changing a value means recompiling
 * those classes too.
 */
package com.velvora.app.bpm.cs.util;

public class FlowConstant {
    public static final String Name = "name";
    public static final String Label = "label";
    public static final String FlowModelType = "FlowModelType";
    public static final String IsMulti = "isMulti";
    public static final String Orglevel = "orglevel";
    public static final String Role = "role";
    public static final String TheOrgId = "orgId";
    public static final String IsPool = "isPool";
    public static final String Completeaction = "completeaction";
    public static final String MyAssignmentOption = "myAssignmentOption";
    public static final String SelectedOrg = "selectedOrg";
    public static final String UndoButtons = "undoButtons";
    public static final String DoneButtons = "doneButtons";
    /**
     * Keys for the business processes tied to a task before it runs, on commit and on takeback.
     */
    public static final String PreBusinessProcess="preBusinessProcess";
	public static final String CommitBusinessProcess="commitBusinessProcess";
	public static final String TakebackBusinessProcess="takebackBusinessProcess";
	public static final String PoolType = "poolType";
    public static final String Category ="category";

    /**
     * Keys for the business object, the operation run on delete, and an expression or class
     * setting.
     */
    public static final String BusinessObject = "businessobject";
    public static final String DeleteBizOperate = "deletebizoperate";
    public static final String Expression = "expression";
    public static final String Class = "class";

    
    /**
     * Lowercase names of variable types; equals on strings is case-sensitive, so "Integer" would
     * not match.
     */
    public static final String VarType_integer = "integer";
    public static final String VarType_long = "long";
    public static final String VarType_double = "double";
    public static final String VarType_string = "string";
    public static final String VarType_boolean = "boolean";
    
    public static final String PartitionField = "partitionField";
    public static final String customerId = "customerId";
    public static final String businessDesc = "businessDesc";

    /**
     * Names of the counters a multi-instance activity keeps for completed, active and total
     * instances.
     */
    public static final String Multi_nrOfCompletedInstances = "nrOfCompletedInstances";
    public static final String Multi_nrOfActiveInstances = "nrOfActiveInstances";
    public static final String Multi_nrOfInstances = "nrOfInstances";
    
    /**
     * Ten generic attribute keys whose values match their constant names exactly, including the
     * capital A.
     */
    public static final String Attribute01 = "Attribute01";
    public static final String Attribute02 = "Attribute02";
    public static final String Attribute03 = "Attribute03";
    public static final String Attribute04 = "Attribute04";
    public static final String Attribute05 = "Attribute05";
    public static final String Attribute06 = "Attribute06";
    public static final String Attribute07 = "Attribute07";
    public static final String Attribute08 = "Attribute08";
    public static final String Attribute09 = "Attribute09";
    public static final String Attribute10 = "Attribute10";

}
