package com.raltatia.datacollection.routines;

import com.raltatia.datacollection.schedules.ScheduleEvents.EventType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plain stand-in for the data-collection SDK's routine engine, which is not rebuilt. It keeps the
 * events RoutineService is handed, so they can be seen.
 */
public class RoutineManager {

    public static class Holder {
        public static final RoutineManager INSTANCE = new RoutineManager();
    }

    public final List<EventType> events = Collections.synchronizedList(new ArrayList<EventType>());

    public void reset() {
        events.clear();
    }
}
