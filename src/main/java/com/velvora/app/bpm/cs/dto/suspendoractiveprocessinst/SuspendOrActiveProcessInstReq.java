/*
 * Carries a request to suspend or activate one process instance by naming the instance and the
 * action. Unlike the definition request, the identifier here is also marked as the partition
 * field.
 */
package com.velvora.app.bpm.cs.dto.suspendoractiveprocessinst;

import com.velvora.aecd.bpm.constant.InstanceAction;
import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionField;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

/**
 * @描述 流程实例 挂起/激活
 */
public class SuspendOrActiveProcessInstReq implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Required and at most 100 characters. The annotation also marks this identifier as the
     * request's partition field.
     */
    @Description("流程实例号")
    @NotEmpty
    @Length(max = 100)
    @PartitionField
    private String processInstId;

    @Description("处理动作: suspend, activate")
    @NotEmpty
    @Length(max = 50)
    @com.velvora.amps.acsc.annotation.Enum(InstanceAction.class)
    private String action;

    public String getProcessInstId() {
        return processInstId;
    }

    public String getAction() {
        return action;
    }

    public void setProcessInstId(final String processInstId) {
        this.processInstId = processInstId;
    }

    public void setAction(final String action) {
        this.action = action;
    }

    /**
     * The values are concatenated directly, so an unset field prints as "null".
     */
    public String toString() {
        return "SuspendOrActiveProcessInstReq(processInstId=" + this.getProcessInstId() + ", action=" + this.getAction() + ")";
    }
}
