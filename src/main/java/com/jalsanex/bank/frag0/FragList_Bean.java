/*
 * Holds a course's lessons and info. Each lesson extends Nodes, so it has every field a node has
 * plus its own list of nodes.
 */
package com.jalsanex.bank.frag0;

import java.util.List;

/**
 * A course as the server sends it: its lessons, each with its nodes, and its info.
 */
public class FragList_Bean {
    private List<Lessons> lessons;
    private String info;

    public List<Lessons> getLessons() {
        return lessons;
    }

    public String getInfo() {
        return info;
    }

    /**
     * id, plan and aud are ints and code is a String; missing numbers read as 0 and a missing
     * boolean as false.
     */
    public static class Nodes {
        private int id;
        private String name;
        private String code;
        private int plan;
        private int aud;
        private boolean isaudition;
        private String img;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public int getPlan() {
            return plan;
        }

        public int getAud() {
            return aud;
        }

        public boolean getIsaudition() {
            return isaudition;
        }

        public String getImg() {
            return img;
        }
    }

    public static class Lessons extends Nodes {
        private List<Nodes> nodes;
        /**
         * transient marks this as screen state, not server data; it starts false, so every lesson
         * starts collapsed.
         */
        private transient boolean expanded;

        public List<Nodes> getNodes() {
            return nodes;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }
}
