/*
 * Names one handler of a task node by user id and organisation id, each limited to 50 characters
 * by @Length; neither field is marked required, so either may be empty.
 */
package com.velvora.app.bpm.cs.dto.taskcommit;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/** 
* @Description: 节点处理人
*/

@Getter
@Setter
@ToString
public class TaskUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 处理人编号 */
    @Description("处理人编号")
    @Length(max = 50)
    private String userId;

    /** 处理人机构 */
    @Description("处理人机构")
    @Length(max = 50)
    private String orgId;
}
