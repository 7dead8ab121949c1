/*
 * Has two levels: the top object's data holds maxPage and the item list, and each item is a name,
 * time, image and url as Strings.
 */
package com.jalsanex.bank.frag1;

import java.util.List;

/**
 * One page of news as the server sends it.
 */
public class Bean {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * maxPage is an int, so a missing value reads as 0; a missing list stays null.
     */
    public static class Data {
        private int maxPage;
        private List<Item> data;

        public int getMaxPage() {
            return maxPage;
        }

        public List<Item> getData() {
            return data;
        }
    }

    public static class Item {
        private String name;
        private String time;
        private String img;
        private String url;

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }
    }
}
