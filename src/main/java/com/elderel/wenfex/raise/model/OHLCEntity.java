package com.elderel.wenfex.raise.model;

/**
 * K 线一根的数据（开高低收），还没有字段
 */
public class OHLCEntity {
}
