/*
 * Formats a duration in milliseconds as m:ss, h:mm:ss or d:hh:mm:ss, dropping fractions of a
 * second.
 */
package com.priraren.solitaire.image;

public final class TimeFormatter {
    public static final TimeFormatter INSTANCE = new TimeFormatter();

    private final String padTwoDigits(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * Null, negative or sub-second input gives 0:00. Example: 3,725,000 ms is 3725 s, giving 5
     * seconds, 62 minutes and 1 hour, so 1:02:05. 90,061,000 ms gives 1 day, 1 hour, 1 minute and
     * 1 second, so 1:01:01:01. The leading field is never padded, so 65,000 ms gives 1:05.
     */
    public final String format(Long millis) {
        if (millis != null && millis.longValue() >= 1000) {
            long totalSeconds = millis.longValue() / 1000;
            long seconds = totalSeconds % 60;
            long totalMinutes = totalSeconds / 60;
            long totalHours = totalMinutes / 60;
            if (totalHours == 0) {
                return String.valueOf(totalMinutes % 60) + ":" + padTwoDigits(seconds);
            }
            long days = totalHours / 24;
            StringBuilder sb = new StringBuilder();
            if (days == 0) {
                sb.append(String.valueOf(totalHours));
            } else {
                sb.append(String.valueOf(days)).append(':').append(padTwoDigits(totalHours % 24));
            }
            sb.append(':').append(padTwoDigits(totalMinutes % 60)).append(':').append(padTwoDigits(seconds));
            return sb.toString();
        }
        return "0:00";
    }

    private TimeFormatter() {
    }
}
