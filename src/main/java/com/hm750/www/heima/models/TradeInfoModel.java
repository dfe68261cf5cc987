/*
 * Holds one order's delivery details, all as Strings: address, recipient name, phone, WeChat
 * contact and a remark.
 */
package com.hm750.www.heima.models;

/**
 * 订单详情: the delivery details of an order.
 */
public class TradeInfoModel extends NetBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String address;

        private String name;

        private String phone;

        /**
         * A second contact field beside phone, read through its own getter.
         */
        private String wechat;

        private String remark;

        public String getAddress() {
            return address;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getWechat() {
            return wechat;
        }

        public String getRemark() {
            return remark;
        }
    }
}
