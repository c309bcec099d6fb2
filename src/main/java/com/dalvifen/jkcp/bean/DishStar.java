package com.dalvifen.jkcp.bean;

import java.util.List;

/**
 * One dish in full: what it takes, its introduction and its cooking steps in list.
 */
public class DishStar {
    private String id;
    private String name;
    private String materials;
    private String seasoning;
    private String introduction;
    private List<DishStarList> list;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMaterials() {
        return materials;
    }

    public String getSeasoning() {
        return seasoning;
    }

    public String getIntroduction() {
        return introduction;
    }

    public List<DishStarList> getList() {
        return list;
    }
}
