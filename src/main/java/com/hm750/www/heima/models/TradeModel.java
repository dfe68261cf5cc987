package com.hm750.www.heima.models;

/**
 * 生成订单. A non-empty trade_no means the order was created.
 */
public class TradeModel extends NetBean {

    private String trade_no;

    public String getTrade_no() {
        return trade_no;
    }
}
