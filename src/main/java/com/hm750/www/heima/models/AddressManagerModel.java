/*
 * Holds the saved delivery address list; each entry has an id, recipient name, phone, address text
 * and a default flag, read through getters only.
 */
package com.hm750.www.heima.models;

import java.util.List;

/**
 * 收货地址列表. The address id is a String (posted back as address_id).
 */
public class AddressManagerModel extends NetBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One address, with no setters, so an entry is not changed after parsing.
     */
    public static class DataBean {

        private String id;

        private String name;

        private String phone;

        private String address;

        // 1 默认地址
        private int isdefault;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }

        public int getIsdefault() {
            return isdefault;
        }
    }
}
