package com.dalvifen.jkcp.bean;

/**
 * One article of a YuFangZhiShi; litpic is the thumbnail's path on the image host.
 */
public class Yufanglist {
    private String litpic;
    private String title;
    private String description;

    public String getLitpic() {
        return litpic;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
