/*
 * Holds the input for claiming a workflow task: process instance id, task id and assignee, all
 * @NotEmpty with @Length caps of 100, 100 and 50. Only processInstanceId carries @PartitionField,
 * and Lombok supplies the getters, setters and toString.
 */
package com.velvora.app.bpm.cs.dto.taskclaim;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionField;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/** 
* @Description: 任务认领输入对象
*/

@Getter
@Setter
@ToString
public class TaskClaimReq implements Serializable {

    /**
     * The serial version is fixed so Java serialization does not derive it from the class's fields
     * and methods, and adding a field alone keeps older streams readable.
     */
    private static final long serialVersionUID = 1L;

    /** 流程实例号*/
    @Description("流程实例号")
    @NotEmpty
    @Length(max = 100)
    @PartitionField
    private String processInstanceId;

    /** 流程任务号 */
    @Description("流程任务号")
    @NotEmpty
    @Length(max = 100)
    private String taskId;

    /** 认领人 */
    @Description("认领人")
    @NotEmpty
    @Length(max = 50)
    private String assignee;
}
