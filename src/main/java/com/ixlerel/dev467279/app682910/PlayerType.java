package com.ixlerel.dev467279.app682910;

/** How the player plays its tracks: streamed from where they are. */
public enum PlayerType {
    STREAM
}
