package com.ralvefen.xyteach.bean;

/**
 * Envelope of every server reply: code 0 is success, msg is the server's message, and data is the
 * payload as Gson reads it (LinkedTreeMap, ArrayList, Double or String).
 */
public class pub {
    public int code;
    public String msg;
    public Object data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
