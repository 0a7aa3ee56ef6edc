/*
 * Declares an empty type with no fields or methods.
 */
package com.cybevel.electroxd.Pojo;

public class Artist {
}
