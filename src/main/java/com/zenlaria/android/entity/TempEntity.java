/*
 * Declares an empty entity type with no fields or methods.
 */
package com.zenlaria.android.entity;

public class TempEntity {
}
