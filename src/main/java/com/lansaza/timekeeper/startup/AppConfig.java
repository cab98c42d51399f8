package com.lansaza.timekeeper.startup;

/**
 * Process-wide configuration of the main screen, shared through AppComponent.
 */
public class AppConfig {
}
