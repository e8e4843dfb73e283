/*
 * Supplies LoggerCore instances by name, plus the root instance.
 */
package log.core;

import im.chat.sdk.tcp.log.LoggerCore;

public interface LoggerRepository {
    LoggerCore getLogger(String name);

    LoggerCore getRootLogger();

}
