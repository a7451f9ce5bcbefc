package com.ralvefen.xyteach.bean;

/**
 * Login reply: the token sent back in the "token" header of later requests.
 */
public class TokenInfo {
    public String token;
}
