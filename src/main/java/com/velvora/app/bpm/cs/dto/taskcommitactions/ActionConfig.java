/*
 * Describes the handler settings for one node within a commit action: node id, a multi-select
 * flag, an org level and a role by id and name, a specific org id (theOrgId), a pool-mode flag and
 * a @Valid list of TaskUser entries. No field is @NotEmpty, and isMulti and isPoolModel are boxed
 * Boolean, so each may be null as well as true or false. subServiceIds carries
 * @PartitionServiceId. TaskAction collects these objects in its actionConfigs list.
 */
package com.velvora.app.bpm.cs.dto.taskcommitactions;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.partition.annotation.PartitionServiceId;
import com.velvora.amps.arem.annotation.Description;
import com.velvora.app.bpm.cs.dto.taskcommit.TaskUser;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/** 
* @Description: 提交动作配置
*/
@Getter
@Setter
@ToString
public class ActionConfig implements Serializable {

    /**
     * The serial version is explicit, so serialized instances stay tied to this fixed value rather
     * than to the class's field layout.
     */
    private static final long serialVersionUID = 1L;

    /** 子服务编号 */
    @Description("子服务编号")
    @PartitionServiceId
    private List<Integer> subServiceIds;

    /** 节点定义号 */
    @Description("节点定义号")
    @Length(max = 50)
    private String nodeId;

    /** 是否多选 */
    @Description("是否多选")
    private Boolean isMulti;

    /** 机构层级编号 */
    @Description("机构层级编号")
    @Length(max = 50)
    private String orgLevelId;

    /** 机构层级名称 */
    @Description("机构层级名称")
    @Length(max = 50)
    private String orgLevelName;

    /** 角色号 */
    @Description("角色号")
    @Length(max = 50)
    private String roleId;

    /** 角色名称 */
    @Description("角色名称")
    @Length(max = 50)
    private String roleName;

    /** 指定的机构号 */
    @Description("指定的机构号")
    @Length(max = 50)
    private String theOrgId;

    /** 是池模式 */
    @Description("是池模式")
    private Boolean isPoolModel;

    /** 处理人列表 */
    @Description("处理人列表")
    @Valid
    private List<TaskUser> users;

}
