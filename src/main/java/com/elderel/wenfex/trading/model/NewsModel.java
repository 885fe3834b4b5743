/*
 * Holds one news item or notice as four strings. Their names match the extras NewsDetailsActivity
 * reads, and there publishTime must be a decimal millisecond count that Long.parseLong can parse.
 */
package com.elderel.wenfex.trading.model;

/**
 * 一条产品资讯或公告。
 */
public class NewsModel {
	private String id; // 编号
	private String nodeType; // 类型 xwzx 资讯 / wzgg 公告
	private String title; // 标题
	private String publishTime; // 发布时间（毫秒）
	
	public void setId(String id){
		this.id = id;
	}
	public String getId(){
		return id;
	}
	public void setNodeType(String nodeType){
		this.nodeType = nodeType;
	}
	public String getNodeType(){
		return nodeType;
	}
	public void setTitle(String title){
		this.title = title;
	}
	public String getTitle(){
		return title;
	}
	public void setPublishTime(String publishTime){
		this.publishTime = publishTime;
	}
	public String getPublishTime(){
		return publishTime;
	}
}
