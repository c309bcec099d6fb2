/*
 * Holds an identifier string, its name and a list of KnowledgeList entries. Implements
 * Serializable so it can go through Java serialization.
 */
package com.dalvifen.jkcp.bean;

import java.io.Serializable;
import java.util.List;

public class Knowledge implements Serializable {
    private String tid;
    private String tid_name;
    private List<KnowledgeList> list;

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

    public List<KnowledgeList> getList() {
        return list;
    }

    public void setList(List<KnowledgeList> list) {
        this.list = list;
    }
}
