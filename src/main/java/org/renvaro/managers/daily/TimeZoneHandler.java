package org.renvaro.managers.daily;

import java.time.ZoneId;

/**
 * The time zone of the server, which the daily log files and the audit log times follow.
 */
public final class TimeZoneHandler {
    /**
     * This is read once at class load. Later changes of the JVM default zone are not followed.
     */
    public static final ZoneId SERVER_TIME_ZONE = ZoneId.systemDefault();

    private TimeZoneHandler() {}
}
