/*
 * Empty interface with no methods; implementing it adds no behaviour.
 */
package com.elderel.wenfex.raise.kview.view;

public interface IChart {
}
