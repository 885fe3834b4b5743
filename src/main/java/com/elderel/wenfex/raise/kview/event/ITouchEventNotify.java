/*
 * Registry contract for ITouchEventResponse listeners: add, remove by index, clear, and notify all
 * with a GridChart.
 */
package com.elderel.wenfex.raise.kview.event;

import com.elderel.wenfex.raise.kview.view.GridChart;

public interface ITouchEventNotify {

    public void addNotify(ITouchEventResponse response);

    public void removeNotify(int index);

    public void removeAllNotify();

    public void notifyEventAll(GridChart chart);
}
