/*
 * One entry of a Chat list: four string fields with plain getters and setters.
 */
package com.dalvifen.jkcp.bean;

public class ChatList {
    private String content;
    private String speak;
    private String title;
    /**
     * Kept as raw text; nothing here parses or checks its format.
     */
    private String dialogue_time;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSpeak() {
        return speak;
    }

    public void setSpeak(String speak) {
        this.speak = speak;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDialogue_time() {
        return dialogue_time;
    }

    public void setDialogue_time(String dialogue_time) {
        this.dialogue_time = dialogue_time;
    }
}
