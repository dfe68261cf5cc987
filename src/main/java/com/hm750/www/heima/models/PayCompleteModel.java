/*
 * Holds a payment completion result: the project id, the paid amount as an int, the project title
 * and image, and a QR code value.
 */
package com.hm750.www.heima.models;

/**
 * 支付完成: the paid project, the amount and a QR code image.
 */
public class PayCompleteModel extends NetBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * A String here, while the list models give project ids as ints.
         */
        private String funding_id;

        private int amount;

        private String title;

        private String image;

        private String qrcode;

        public String getFunding_id() {
            return funding_id;
        }

        public int getAmount() {
            return amount;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getQrcode() {
            return qrcode;
        }
    }
}
