/*
 * Wrapper that FragmentMarket fills with fastjson; its data list backs the market list adapter.
 */
package com.elderel.wenfex.market.model;

import java.util.List;

public class MarketRoot {
    private List<MarketModel> data;

    public List<MarketModel> getData() {
        return data;
    }

    public void setData(List<MarketModel> data) {
        this.data = data;
    }
}
