package com.priraren.solitaire.listener;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The game's in-process event bus: loggers register for events and receive each one logged, in
 * the order they registered, on the thread that logs it.
 */
public final class Analytics {

    private static final Map<AnalyticsEvent, List<AnalyticsLogger>> loggers = new EnumMap<>(AnalyticsEvent.class);

    public enum AnalyticsEvent {
        RESIZED, WON, LOST, GAME_STARTED, MOVED, LEFT_HAND_SET, DRAW_THREE_SET, PAUSED, UN_PAUSED
    }

    public interface AnalyticsLogger {

        void onGameEvent(AnalyticsEvent event);

        static void register(AnalyticsLogger logger, AnalyticsEvent... events) {
            synchronized (loggers) {
                for (AnalyticsEvent event : events) {
                    List<AnalyticsLogger> list = loggers.get(event);
                    if (list == null) {
                        loggers.put(event, list = new ArrayList<>());
                    }
                    list.add(logger);
                }
            }
        }

        static void log(AnalyticsEvent event) {
            List<AnalyticsLogger> list = new ArrayList<>();
            synchronized (loggers) {
                if (loggers.containsKey(event)) {
                    list.addAll(loggers.get(event));
                }
            }
            for (AnalyticsLogger logger : list) {
                logger.onGameEvent(event);
            }
        }

        /** Drops every logger, so those of a closed activity get no more events. */
        static void clear() {
            synchronized (loggers) {
                loggers.clear();
            }
        }
    }

    private Analytics() {
    }
}
