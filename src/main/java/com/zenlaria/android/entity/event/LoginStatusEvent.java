/*
 * Has no fields, so an instance carries nothing beyond its own type.
 */
package com.zenlaria.android.entity.event;

public class LoginStatusEvent {
}
