/*
 * Renders the message object with its toString, or "" when it is null; all other arguments are
 * ignored.
 */
package log.format;

import com.moor.imkf.tcpservice.logger.Level;

public class MessageFormatter implements Formatter {

    public MessageFormatter() {
    }

    @Override
    public String format(String name, String fqcn, long elapsed, Level level, Object message, Throwable throwable) {
        return message != null ? message.toString() : "";
    }
}
