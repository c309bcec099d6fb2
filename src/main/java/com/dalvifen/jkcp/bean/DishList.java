package com.dalvifen.jkcp.bean;

/**
 * One dish of a Dish, as the dish grid shows it.
 */
public class DishList {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
