/*
 * Keeps one shared LoginUser, created lazily on the first getInstance call. Its public fields hold
 * the current login's password, pin, data and selections, which other code reads and writes
 * directly. cbotUser builds a small JSON text from the customer info in data.
 */
package com.seldalia.pronet.network.model;

import org.json.JSONObject;

import java.util.ArrayList;

public class LoginUser {
    private static LoginUser user;
    public String password;
    public String pin;
    public AlarmUser[] userList;
    public AccountInfo accountInfo;
    public Data data;
    public Subscription subscription;
    public Campaign campaign;
    public ArrayList<Campaign> campaigns;
    public boolean checkCreditCard = false;
    public String username="";
    public int mCartItemCount=-1;

    public static LoginUser getInstance() {
        if (user == null) {
            user = new LoginUser();
        }
        return user;
    }

    private LoginUser (){

    }

    public String cbotUser(){
        return "{\"Email\":" + JSONObject.quote(data.getCustomerInfo().getCustomerEmail()) + ",\"UserId\":" + data.getCustomerInfo().getCustomerID() + ",\"UserName\":" + JSONObject.quote(data.getCustomerInfo().getCustomerName()) + "}";
    }
}
