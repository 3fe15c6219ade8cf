package com.ellelor.findme.model;

/**
 * A system message of the account.
 */
public class SystemMessage {
}
