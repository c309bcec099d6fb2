/*
 * Wrapper holding a single list of CuisineList entries, shared by reference.
 */
package com.dalvifen.jkcp.bean;

import java.util.List;

public class Cuisine {

    private List<CuisineList> list;

    public List<CuisineList> getList() {
        return list;
    }

    public void setList(List<CuisineList> list) {
        this.list = list;
    }
}
