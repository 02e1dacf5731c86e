/*
 * Gson fills goods_list from the points mall reply, and each GoodsListBean is one gift with its
 * id, stock, display flag and score cost.
 */
package com.zaldenia.sdk.bean;

import java.util.List;

/**
 * The points mall's goods, as Gson reads them.
 */
public class ShopInfoBean {
    private List<GoodsListBean> goods_list;

    public List<GoodsListBean> getGoods_list() {
        return goods_list;
    }

    public static class GoodsListBean {
        private String gift_id;
        /**
         * The stock.
         */
        private int gift_num;
        /**
         * 1 = shown even when out of stock.
         */
        private int show_num;
        /**
         * The points the gift costs; as an int, a value missing from the reply reads as 0.
         */
        private int need_score;

        public String getGift_id() {
            return gift_id;
        }

        public int getGift_num() {
            return gift_num;
        }

        /**
         * The only setter, so the stock is the one value that other code can change after Gson has
         * read it.
         */
        public void setGift_num(int gift_num) {
            this.gift_num = gift_num;
        }

        public int getShow_num() {
            return show_num;
        }

        public int getNeed_score() {
            return need_score;
        }
    }
}
