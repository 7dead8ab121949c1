/*
 * Data holder with getters only: arr holds titled groups of courses and img holds one image with
 * its url. Nothing here sets the fields, so absent ones stay null.
 */
package com.jalsanex.bank.frag0;

import java.util.List;

/**
 * The home list as the server sends it: groups of courses and the trailing image.
 */
public class Frag0_Bean {
    private List<Arr> arr;
    private Img img;

    public List<Arr> getArr() {
        return arr;
    }

    public Img getImg() {
        return img;
    }

    /**
     * One titled group with the courses listed under it.
     */
    public static class Arr {
        private String title;
        private List<Course> course;

        public String getTitle() {
            return title;
        }

        public List<Course> getCourse() {
            return course;
        }

        /**
         * Every course field, the id included, is a String.
         */
        public static class Course {
            private String id;
            private String name;
            private String info;
            private String img;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getInfo() {
                return info;
            }

            public String getImg() {
                return img;
            }
        }
    }

    /**
     * Both fields are Strings, and either may be null when absent.
     */
    public static class Img {
        private String img;
        private String url;

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }
    }
}
