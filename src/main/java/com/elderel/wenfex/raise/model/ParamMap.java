package com.elderel.wenfex.raise.model;

/**
 * 项目接口里的 paramMap 对象，还没有字段
 */
public class ParamMap {
}
