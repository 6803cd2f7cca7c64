/*
 * Pairs a node definition id with the TaskUser list chosen for that node, and serves as the
 * element type of TaskCommitReq.actionUsers. nodeId has only a @Length cap and no @NotEmpty, while
 * @Valid makes bean validation descend into each TaskUser.
 */
package com.velvora.app.bpm.cs.dto.taskcommit;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/** 
* @Description: 提交动作配置中的处理人
*/

@Getter
@Setter
@ToString
public class ActionUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 节点定义号 */
    @Description("节点定义号")
    @Length(max = 50)
    private String nodeId;

    /** 处理人列表 */
    @Description("处理人列表")
    @Valid
    private List<TaskUser> users;
}
