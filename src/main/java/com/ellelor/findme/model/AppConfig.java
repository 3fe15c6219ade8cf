/*
 * Declares no fields or methods, so its instances carry no state.
 */
package com.ellelor.findme.model;

public class AppConfig {

}
