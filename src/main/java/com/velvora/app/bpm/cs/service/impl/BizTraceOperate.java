/*
 * Records each workflow step of a business object as one row in BPM_BIZ_TRACE, tagged with an
 * action derived from the task properties. Each call opens and closes its own connection, so calls
 * share no state.
 */
package com.velvora.app.bpm.cs.service.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.velvora.amps.arpe.businessobject.BusinessObject;
import com.velvora.app.bpm.cs.dto.TaskProps;
import com.velvora.app.bpm.cs.service.BizOperate;
import com.velvora.are.sql.ConnectionManager;

/**
 * 流程业务处理类: 记录业务对象在流程中的每一步(提交、撤回、退回、删除)到 BPM_BIZ_TRACE。
 * 在流程配置(etc/bpm/processes.properties)的 commitBusinessProcess / takebackBusinessProcess / preBusinessProcess
 * (退回时) / deleteBizOperate 中按类名配置。
 * BpmServiceImpl 调用时依次传入 业务对象、对象类型、对象编号、节点属性。
 */
public class BizTraceOperate implements BizOperate {

    @Override
    public Object execute(BusinessObject bo, String objectType, String objectNo, TaskProps taskProps) {
        // The checks run in order, so the back flag wins over everything: backFlag false, no
        // taskId and curNodeId N1 yields takeback, and none of the three yields delete.
        String action = taskProps.isBackFlag() ? "back" : taskProps.getTaskId() != null ? "commit" : taskProps.getCurNodeId() != null ? "takeback" : "delete";
        try (Connection conn = ConnectionManager.getDataSource("DataSource").getConnection();
             PreparedStatement ps = conn.prepareStatement("insert into BPM_BIZ_TRACE (ObjectType, ObjectNo, ProcInstId, ProcDefKey, NodeId, NextNodeId, Action, InputTime) values (?,?,?,?,?,?,?,?)")) {
            ps.setString(1, objectType);
            ps.setString(2, objectNo);
            ps.setString(3, taskProps.getProcInstId());
            ps.setString(4, taskProps.getProcDefKey());
            ps.setString(5, taskProps.getCurNodeId());
            ps.setString(6, taskProps.getNextNodeId());
            ps.setString(7, action);
            ps.setString(8, new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
            ps.executeUpdate();
        } catch (Exception e) {
            // Any SQL failure reaches the caller as an unchecked exception, so an action is
            // returned only for a written row.
            throw new RuntimeException(e.getMessage(), e);
        }
        return action;
    }
}
