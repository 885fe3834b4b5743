/*
 * Carries no state; the constructor takes an OHLCEntity list and ignores it.
 */
package com.elderel.wenfex.raise.model;

import java.util.List;

/**
 * 力度指数的值对象
 */
public class RSIEntity {

    public RSIEntity(List<OHLCEntity> OHLCData) {
    }

}
