package com.dalvifen.jkcp.bean;

/**
 * One cooking step of a DishStar: its title, the heat and what to do.
 */
public class DishStarList {
    private String titles;
    private String huohou;
    private String data;

    public String getTitles() {
        return titles;
    }

    public String getHuohou() {
        return huohou;
    }

    public String getData() {
        return data;
    }
}
