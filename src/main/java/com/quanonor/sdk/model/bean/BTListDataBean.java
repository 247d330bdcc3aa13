package com.quanonor.sdk.model.bean;

import java.util.ArrayList;

/**
 * data of the gameinfo/ reply: the game's gift cards and server openings.
 */
public class BTListDataBean {

    public ArrayList<CardBean> cardlist;
    public ArrayList<ServerBean> serverlist;

    public ArrayList<CardBean> getCardlist() {
        return cardlist;
    }

    public ArrayList<ServerBean> getServerlist() {
        return serverlist;
    }
}
