package com.elderel.wenfex.raise.kview.event;

import com.elderel.wenfex.raise.kview.view.GridChart;

/**
 * 事件通知接口
 */
public interface ITouchEventResponse {

    /**
     * 用于触摸的事件通知
     * @param gridChart 触发事件的表格
     */
    public void notifyEvent(GridChart gridChart);
}
