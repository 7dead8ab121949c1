/*
 * Holds one row as plain fields with getters and setters, and has no logic. Several field names
 * match column names in the DBHelper tables, such as myid, vedioid, pro, maxcount, imageurl,
 * isover and size. id is the only int. Every String field is null until it is set, and id starts
 * at 0.
 */
package com.jalsanex.bank.utils;

public class DBResult {
    private int id;
    private String maxcount;
    private String myid;
    private String parentid;
    private String vedioid;
    private String name;
    private String imageurl;
    private String isover;
    private String size;

    public String getMyid() {
        return myid;
    }

    public void setMyid(String myid) {
        this.myid = myid;
    }

    public String getPro() {
        return pro;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    /**
     * Fields may be declared after the methods that use them, so pro works like the others.
     */
    private String pro;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setVedioid(String vedioid) {
        this.vedioid = vedioid;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getVedioid() {
        return vedioid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMaxcount(String maxcount) {
        this.maxcount = maxcount;
    }

    public String getMaxcount() {
        return maxcount;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setIsover(String isover) {
        this.isover = isover;
    }

    public String getIsover() {
        return isover;
    }
}
