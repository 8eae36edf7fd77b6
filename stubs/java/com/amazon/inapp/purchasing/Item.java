/*
 * Stand-in for Item of the Amazon In-App Purchasing v1 SDK: only its item types are used.
 */
package com.amazon.inapp.purchasing;

public final class Item {
    public enum ItemType {
        CONSUMABLE, ENTITLED, SUBSCRIPTION
    }
}
