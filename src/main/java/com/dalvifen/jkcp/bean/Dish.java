/*
 * Wrapper holding a single list of DishList entries, shared by reference.
 */
package com.dalvifen.jkcp.bean;

import java.util.List;

public class Dish {
    private List<DishList> list;

    public List<DishList> getList() {
        return list;
    }

    public void setList(List<DishList> list) {
        this.list = list;
    }
}
