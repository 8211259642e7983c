package com.basic.app;

/**
 * Last channel seen by BasicToolsConfig and how it changed: 0 unchanged and empty, 1 unchanged,
 * 2 replaced, 3 newly set, 4 cleared.
 */
public class InputState {
    public int state;
    public String text;
}
