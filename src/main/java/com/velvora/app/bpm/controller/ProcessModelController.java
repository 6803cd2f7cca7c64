/*
 * Declares the HTTP contract for managing workflow process models: their types, the models
 * themselves, deployments, publishing, suspending or activating process definitions, importing and
 * exporting files, and diagram display data. Most operations are POST endpoints that take a JSON
 * body wrapped in RequestMessage, validated with @Valid before the handler runs, and answer with a
 * ResponseEntity carrying a ResponseMessage of the matching response type. The import endpoint
 * takes multipart form fields instead of a JSON body: the uploaded file plus modelTypeNo and
 * tenantId, all three required by @RequestParam. The two export endpoints are GET requests keyed
 * by a path id; they return void and write their output straight into the HttpServletResponse.
 */
package com.velvora.app.bpm.controller;

import com.velvora.amps.acsc.rpc.RequestMessage;
import com.velvora.amps.acsc.rpc.ResponseMessage;
import com.velvora.app.bpm.cs.dto.addprocessmodeltype.AddProcessModelTypeReq;
import com.velvora.app.bpm.cs.dto.addprocessmodeltype.AddProcessModelTypeRsp;
import com.velvora.app.bpm.cs.dto.delprocessmodel.DelProcessModelReq;
import com.velvora.app.bpm.cs.dto.delprocessmodel.DelProcessModelRsp;
import com.velvora.app.bpm.cs.dto.delprocessmodeltype.DelProcessModelTypeReq;
import com.velvora.app.bpm.cs.dto.delprocessmodeltype.DelProcessModelTypeRsp;
import com.velvora.app.bpm.cs.dto.displayjson.DisplayJsonReq;
import com.velvora.app.bpm.cs.dto.displayjson.DisplayJsonRsp;
import com.velvora.app.bpm.cs.dto.publishmodel.PublishModelReq;
import com.velvora.app.bpm.cs.dto.publishmodel.PublishModelRsp;
import com.velvora.app.bpm.cs.dto.querydeployments.QueryDeploymentsReq;
import com.velvora.app.bpm.cs.dto.querydeployments.QueryDeploymentsRsp;
import com.velvora.app.bpm.cs.dto.queryprocessmodels.QueryProcessModelsReq;
import com.velvora.app.bpm.cs.dto.queryprocessmodels.QueryProcessModelsRsp;
import com.velvora.app.bpm.cs.dto.queryprocessmodeltypes.QueryProcessModelTypesReq;
import com.velvora.app.bpm.cs.dto.queryprocessmodeltypes.QueryProcessModelTypesRsp;
import com.velvora.app.bpm.cs.dto.suspendoractiveprocdef.SuspendOrActiveProcDefReq;
import com.velvora.app.bpm.cs.dto.suspendoractiveprocdef.SuspendOrActiveProcDefRsp;
import com.velvora.app.bpm.cs.dto.updateprocessmodel.UpdateProcessModelReq;
import com.velvora.app.bpm.cs.dto.updateprocessmodel.UpdateProcessModelRsp;
import com.velvora.app.bpm.cs.dto.updateprocessmodeltype.UpdateProcessModelTypeReq;
import com.velvora.app.bpm.cs.dto.updateprocessmodeltype.UpdateProcessModelTypeRsp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

/**
 * The "/public" prefix applies to every mapping below, so "/api/query/processmodeltypes" is served
 * at "/public/api/query/processmodeltypes" and "/exportprocessmodel/abc" at
 * "/public/exportprocessmodel/abc". The Chinese name attributes only label each mapping and play
 * no part in matching. The POST endpoints declare a UTF-8 JSON response type. The two GET export
 * mappings declare no produces value, so whatever writes to the HttpServletResponse must set the
 * content type itself.
 */
@RequestMapping(value = "/public")
public interface ProcessModelController {

    /**
     * @Description 查询流程模型的类型列表
     */
    @PostMapping(value = "/api/query/processmodeltypes", name = "查询流程模型的类型列表", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<QueryProcessModelTypesRsp>> queryProcessModelTypes(@RequestBody @Valid RequestMessage<QueryProcessModelTypesReq> queryProcessModelTypesReq);

    /**
     * @Description 新增流程模型类型
     */
    @PostMapping(value = "/api/processmodel/addmodeltype", name = "新增流程模型类型", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<AddProcessModelTypeRsp>> addProcessModelType(@RequestBody @Valid RequestMessage<AddProcessModelTypeReq> addProcessModelTypeReq);

    /**
     * @Description 修改流程模型类型
     */
    @PostMapping(value = "/api/processmodel/updatemodeltype", name = "修改流程模型类型", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<UpdateProcessModelTypeRsp>> updateProcessModelType(@RequestBody @Valid RequestMessage<UpdateProcessModelTypeReq> updateProcessModelTypeReq);

    /**
     * @Description 删除流程模型类型
     */
    @PostMapping(value = "/api/processmodel/delmodeltype", name = "删除流程模型类型", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<DelProcessModelTypeRsp>> delProcessModelType(@RequestBody @Valid RequestMessage<DelProcessModelTypeReq> delProcessModelTypeReq);

    /**
     * @Description 查询流程模型的列表
     */
    @PostMapping(value = "/api/query/processmodels", name = "查询流程模型的列表", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<QueryProcessModelsRsp>> queryProcessModels(@RequestBody @Valid RequestMessage<QueryProcessModelsReq> queryProcessModelsReq);

    /**
     * @Description 修改流程模型
     */
    @PostMapping(value = "/api/processmodel/updatemodel", name = "修改流程模型", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<UpdateProcessModelRsp>> updateProcessModel(@RequestBody @Valid RequestMessage<UpdateProcessModelReq> updateProcessModelReq);

    /**
     * @Description 删除流程模型
     */
    @PostMapping(value = "/api/processmodel/delmodel", name = "删除流程模型", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<DelProcessModelRsp>> delProcessModel(@RequestBody @Valid RequestMessage<DelProcessModelReq> delProcessModelReq);

    /**
     * @Description 查询流程部署列表
     */
    @PostMapping(value = "/api/query/deployments", name = "查询流程部署列表", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<QueryDeploymentsRsp>> queryDeployments(@RequestBody @Valid RequestMessage<QueryDeploymentsReq> queryDeploymentsReq);

    /**
     * @Description 发布流程
     */
    @PostMapping(value = "/api/processmodel/publish", name = "发布流程", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<PublishModelRsp>> publishModel(@RequestBody @Valid RequestMessage<PublishModelReq> publishModelReq);

    /**
     * @Description 挂起或激活流程定义
     */
    @PostMapping(value = "/api/processmodel/suspendoractive", name = "挂起或激活流程定义", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<SuspendOrActiveProcDefRsp>> suspendOrActiveProcDef(@RequestBody @Valid RequestMessage<SuspendOrActiveProcDefReq> suspendOrActiveProcDefReq);

    /**
     * @Description 导入流程模型
     */
    @PostMapping(value = "/import-process-model", name = "导入流程模型", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<Object>> importProcessModel(HttpServletRequest request, @RequestParam("file") MultipartFile file, @RequestParam("modelTypeNo") String modelTypeNo, @RequestParam("tenantId") String tenantId);

    /**
     * @Description 导出流程模型
     */
    @RequestMapping(value = "/exportprocessmodel/{processModelId}", name = "导出流程模型", method = RequestMethod.GET)
    void getProcessModelBpmn(HttpServletResponse response, @PathVariable String processModelId);

    /**
     * @Description 导出流程定义
     */
    @RequestMapping(value = "/exportprocessdef/{processDefId}", name = "导出流程定义", method = RequestMethod.GET)
    void getProcessDefBpmn(HttpServletResponse response, @PathVariable String processDefId);

    /**
     * @Description 流程图展示数据
     */
    @PostMapping(value = "/displayjson", name = "流程图展示数据", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<DisplayJsonRsp>> displayJson(@RequestBody @Valid RequestMessage<DisplayJsonReq> displayJsonReq);

}
