/*
 * Holds the order list reply: NetBean's fields plus data, one DataBean per order with its trade
 * and funding ids, titles, image, amount, date and status text. No field has a setter. When parsed
 * by VolleyManager's Gson, each field is read from the JSON key of the same name, so renaming a
 * field changes the key it reads.
 */
package com.hm750.www.heima.models;

import java.util.List;

/**
 * 我的订单. Here trade_no and funding_id are numbers.
 */
public class TradeListModel extends NetBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int trade_no;

        private int funding_id;

        private String funding_title;

        private String funding_image;

        private String item_title;

        private int amount;

        private String date;

        // 如 "待付款"
        private String status_text;

        public int getTrade_no() {
            return trade_no;
        }

        public int getFunding_id() {
            return funding_id;
        }

        public String getFunding_title() {
            return funding_title;
        }

        public String getFunding_image() {
            return funding_image;
        }

        public String getItem_title() {
            return item_title;
        }

        public int getAmount() {
            return amount;
        }

        public String getDate() {
            return date;
        }

        public String getStatus_text() {
            return status_text;
        }
    }
}
