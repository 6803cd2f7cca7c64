/*
 * Hook that runs one business operation on a business object for a user, organization and task.
 */
package com.velvora.app.bpm.cs.service;

import com.velvora.amps.arpe.businessobject.BusinessObject;
import com.velvora.app.bpm.cs.dto.TaskProps;

/**
 * 业务操作
 */
public interface BizOperate {
    
    
    public Object execute(BusinessObject bo, String userId, String orgId, TaskProps taskProps);
}
