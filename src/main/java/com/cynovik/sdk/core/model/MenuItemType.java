/*
 * Kinds of drawer entry; UNKNOWN stands for any type MenuItem cannot parse.
 */
package com.cynovik.sdk.core.model;

public enum MenuItemType {
    SCOREBOARD, SERVICES, GUIDES, MAP, UNKNOWN, DELETE_CONTENT, URL, BLOG, REDEEM, RATE_APP, LOGOUT
}
