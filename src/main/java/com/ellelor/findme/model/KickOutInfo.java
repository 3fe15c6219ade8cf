package com.ellelor.findme.model;

import java.io.Serializable;

/**
 * Title and content of the message shown when the account is logged out by force.
 */
public class KickOutInfo implements Serializable {

    public String title;

    public String content;
}
