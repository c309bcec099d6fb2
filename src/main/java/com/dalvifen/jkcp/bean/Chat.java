/*
 * Holds two names, two descriptions and a list of ChatList entries, exposed through plain getters
 * and setters.
 */
package com.dalvifen.jkcp.bean;

import java.util.List;

public class Chat {

    private String userName;
    private String askName;
    private String user_description;
    private String ask_description;
    /**
     * The getter and setter pass this list by reference, so callers share the stored list and can
     * change it.
     */
    private List<ChatList> Chat;


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAskName() {
        return askName;
    }

    public void setAskName(String askName) {
        this.askName = askName;
    }

    public String getUser_description() {
        return user_description;
    }

    public void setUser_description(String user_description) {
        this.user_description = user_description;
    }

    public String getAsk_description() {
        return ask_description;
    }

    public void setAsk_description(String ask_description) {
        this.ask_description = ask_description;
    }

    public List<ChatList> getChat() {
        return Chat;
    }

    public void setChat(List<ChatList> chat) {
        Chat = chat;
    }
}
