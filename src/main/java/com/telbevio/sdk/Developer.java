/*
 * Holds the name of a game's developer; Game builds it with a name that may be null.
 */
package com.telbevio.sdk;

import java.io.Serializable;

/**
 * Who made a game.
 */
public final class Developer implements Serializable {

    public final String developerName;

    Developer(String developerName) {
        this.developerName = developerName;
    }
}
