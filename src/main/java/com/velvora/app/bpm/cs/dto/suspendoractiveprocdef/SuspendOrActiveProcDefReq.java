/*
 * Carries a request to suspend or re-enable one process definition. The caller sets the definition
 * identifier and an action, and the constraint annotations on each field declare what a valid
 * request holds.
 */
package com.velvora.app.bpm.cs.dto.suspendoractiveprocdef;

import com.velvora.aecd.bpm.constant.InstanceAction;
import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

/**
 * @描述 流程定义：挂起/启用
 */
public class SuspendOrActiveProcDefReq implements Serializable {

    private static final long serialVersionUID = 1L;

    @Description("流程定义号")
    @NotEmpty
    @Length(max = 100)
    private String processDefId;

    /**
     * Declared as required and at most 50 characters, and tied to the InstanceAction constant type
     * by annotation. The field itself is a plain String, so the setter accepts any text.
     */
    @Description("处理动作")
    @NotEmpty
    @Length(max = 50)
    @com.velvora.amps.acsc.annotation.Enum(InstanceAction.class)
    private String action;

    public String getProcessDefId() {
        return processDefId;
    }

    public String getAction() {
        return action;
    }

    public void setProcessDefId(final String processDefId) {
        this.processDefId = processDefId;
    }

    public void setAction(final String action) {
        this.action = action;
    }

    public String toString() {
        return "SuspendOrActiveProcDefReq(processDefId=" + this.getProcessDefId() + ", action=" + this.getAction() + ")";
    }
}
