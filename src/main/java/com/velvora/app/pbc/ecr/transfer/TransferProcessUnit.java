/*
 * Runs one transfer node as a task unit. execute copies the unit's configuration onto itself,
 * takes the DOM node from the task argument "element", creates a TransferProcessHandler from the
 * class named in handlerClass, copies the configuration onto that handler and calls handleStart.
 * It returns 1 when handleStart reports success. It returns 2 when the handler cannot be created
 * or handleStart returns false.
 */
package com.velvora.app.pbc.ecr.transfer;

import com.velvora.are.ARE;
import com.velvora.task.ExecuteUnit;

import org.w3c.dom.Node;

/**
 * 配置文件中的每个节点相当于一个Unit
 */
public class TransferProcessUnit extends ExecuteUnit {

    private String handlerClass = null;

    private TransferProcessHandler handler = null;

    public final int execute() {
        //将配置文件中unit节点的属性转换为tranferHandler的属性
        this.transferUnitProperties();

        Node node = (Node) this.getTask().getArgument("element");

        try {
            handler = this.createHandler();
        } catch (ECRException e) {
            ARE.getLog().fatal("创建handler过程失败！", e);
            return 2;
        }

        if (handler == null) {
            ARE.getLog().fatal("创建handler过程失败！");
            return 2;
        }

        this.transferObjectProperties(handler);

        boolean result = handler.handleStart(node);

        if (result) {
            ARE.getLog().info("数据迁移成功！");
            return 1;
        } else {
            ARE.getLog().info("数据迁移失败！");
            return 2;
        }
    }

    /**
     * handlerClass must name a class with an accessible no-argument constructor; the three
     * reflection failures are logged and wrapped in ECRException. A class that is not a
     * TransferProcessHandler fails the cast with ClassCastException, which is not caught here.
     */
    private TransferProcessHandler createHandler() throws ECRException {
        if (handlerClass == null) {
            throw new ECRException("handlerClass属性未在配置文件中设置!");
        }

        TransferProcessHandler handler = null;
        try {
            handler = (TransferProcessHandler) Class.forName(this.getHandlerClass()).newInstance();
        } catch (InstantiationException e) {
            ARE.getLog().error(e);
            throw new ECRException("创建handler失败！", e);
        } catch (IllegalAccessException e) {
            ARE.getLog().error(e);
            throw new ECRException("创建handler失败！", e);
        } catch (ClassNotFoundException e) {
            ARE.getLog().error(e);
            throw new ECRException("创建handler失败！", e);
        }

        return handler;
    }

    public String getHandlerClass() {
        return handlerClass;
    }

    public void setHandlerClass(String handlerClass) {
        this.handlerClass = handlerClass;
    }
}
