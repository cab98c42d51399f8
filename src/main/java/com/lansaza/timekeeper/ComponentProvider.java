package com.lansaza.timekeeper;

/**
 * The per-process dependency root that MainApplication holds.
 */
public interface ComponentProvider {
}
