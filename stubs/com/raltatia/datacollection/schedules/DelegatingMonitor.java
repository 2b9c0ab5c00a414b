package com.raltatia.datacollection.schedules;

/**
 * Stand-in for the data-collection SDK's marker of a monitor that registers through a shared
 * receiver instead of its own (outside code that cannot be had).
 */
public interface DelegatingMonitor {
}
