/*
 * Resolves a financial subject number by walking decision nodes. The head node's condition is
 * evaluated against the input attributes, and the result picks its true or false branch. That
 * branch either yields a subject or descends into a nested node. Nodes enter through add, which
 * keeps the lowest level string at the head.
 */
package com.velvora.account.entity;

import com.velvora.account.ledger.CreateLedger;
import com.velvora.amarscript.Expression;

import java.util.HashMap;
import java.util.LinkedList;

public class SubjectMapBinaryTree {
	private String height = "root";
	private LinkedList<SubjectMapEntity> nodeList = new LinkedList<SubjectMapEntity>(); 
	
	
	/**
	 * Only the head node is evaluated. An empty list returns "" without error, while a non-empty
	 * list that resolves to "" throws with the head node's LAS subject in the message.
	 */
	public String findResult(HashMap<String, AttributeField> inputPara) throws Exception{
		String finSubject = findResult(nodeList.size() > 0 ? nodeList.getFirst() : null, inputPara);
		if((nodeList.size() > 0) && ("".equals(finSubject))){
			throw new Exception("科目["+nodeList.getFirst().getLasSubjectNo()+"]得不到相对应的财务科目，请检查配置");
		}
		return finSubject;
	}
	
	private String findResult(SubjectMapEntity entity,HashMap<String, AttributeField> inputPara) throws Exception{
		if(entity == null){
			return "";
		}
		String finSubject = "";
		SubjectMap trueSub = entity.getTrueSubjectMap();
		SubjectMap falseSub = entity.getFalseSubjectMap();
		ConditionType condition = entity.getCondition(inputPara);
		// The condition comes from SubjectMapEntity. Pool-based rules give the fixed literals 1=1
		// or 1=2, and value-list rules give an in-list test on the attribute.
		Boolean isMatch = Expression.getExpressionValue(CreateLedger.getExpression(inputPara, condition.getCondition()),null).booleanValue();
		if(isMatch){
			if(trueSub !=null){
				if ("1".equals(trueSub.getIfSubNode())) {
					finSubject = findResult(trueSub.getSubEntity(),inputPara);
				} else {
					// After a matching pool lookup, the result carried in the condition takes
					// precedence over the branch's own FinSubjectno.
					if(condition.isSpecail()){
						finSubject = condition.getResult();
					}else{
						finSubject = trueSub.getFinSubjectno();
					}
				}
			}
		}else{
			if(falseSub !=null){
				if ("1".equals(falseSub.getIfSubNode())) {
					finSubject = findResult(falseSub.getSubEntity(),inputPara);
				} else {
					if(condition.isSpecail()){
						finSubject = falseSub.getFinSubjectno();
					}else{
						finSubject = falseSub.getFinSubjectno();
					}
				}
			}
		}
		return finSubject;
	}
	
	/**
	 * Levels are compared as strings, not numbers. With height "root", level "2" sorts lower, goes
	 * to the head and becomes the new height. Later, "10" sorts below "2" and also takes the head,
	 * while levels that are not lower are appended in arrival order.
	 */
	public void add(String level,SubjectMapEntity entity){
		if(height.compareTo(level) > 0){//头插
			nodeList.addFirst(entity);
			height = level;
		}else{//尾插
			nodeList.addLast(entity);
		}
	}
	
	public LinkedList<SubjectMapEntity> getNodeList() {
		return nodeList;
	}

	public void setNodeList(LinkedList<SubjectMapEntity> nodeList) {
		this.nodeList = nodeList;
	}
	
}
