package com.teldelor.ihab.tawfiq01;

/** The player a screen asks for; the intents carry its ordinal as PLAYER_TYPE (0 = STREAM). */
public enum PlayerType {
    STREAM
}
