/*
 * Declares an empty public class with no fields or methods.
 */
package com.ellelor.findme.repo.database.converter;

public class Placeholder {
}
