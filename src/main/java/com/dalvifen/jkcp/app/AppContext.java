package com.dalvifen.jkcp.app;

import android.app.Application;

/**
 * The application; holds the tapped cuisine row, -1 before any tap.
 */
public class AppContext extends Application {

    private int intbg = -1;

    public int getIntbg() {
        return intbg;
    }

    public void setIntbg(int intbg) {
        this.intbg = intbg;
    }
}
