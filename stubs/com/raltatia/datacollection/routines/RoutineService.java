package com.raltatia.datacollection.routines;

import com.raltatia.datacollection.schedules.ScheduleEvents.EventType;

/**
 * Plain stand-in for the data-collection SDK's routine service, which is not rebuilt: events are
 * kept in RoutineManager and run no routine.
 */
public class RoutineService {

    public static void handleEvent(EventType event, Object data) {
        RoutineManager.Holder.INSTANCE.events.add(event);
    }

    public static void restartRoutines() {
    }
}
