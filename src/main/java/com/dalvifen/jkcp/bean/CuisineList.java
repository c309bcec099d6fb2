package com.dalvifen.jkcp.bean;

/**
 * One cuisine of a Cuisine.
 */
public class CuisineList {
    private String id;
    private String cuisine;

    public String getId() {
        return id;
    }

    public String getCuisine() {
        return cuisine;
    }
}
