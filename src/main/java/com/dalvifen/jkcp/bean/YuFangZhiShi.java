/*
 * Same shape as Knowledge but not Serializable. Holds an identifier, its name and a list of
 * Yufanglist entries, the item type GCyufangzhishi_List_Adapter renders.
 */
package com.dalvifen.jkcp.bean;

import java.util.List;

public class YuFangZhiShi {

    private String tid;
    private String tid_name;
    private List<Yufanglist> list;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTid_name() {
        return tid_name;
    }

    public void setTid_name(String tid_name) {
        this.tid_name = tid_name;
    }

    public List<Yufanglist> getList() {
        return list;
    }

    public void setList(List<Yufanglist> list) {
        this.list = list;
    }
}
