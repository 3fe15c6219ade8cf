/*
 * Function row kinds; FINDUSER is negative, and the others start at zero.
 */
package com.ellelor.findme.session.model;

public interface FuncTypes {
    int EXPRESS = 0;
    int XIAOU = 1;
    int FINDUSER = -1;
}
