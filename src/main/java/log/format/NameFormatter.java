/*
 * Returns the name argument unchanged, which may be null, and ignores the fully qualified name and
 * everything else.
 */
package log.format;

import com.moor.imkf.tcpservice.logger.Level;

public class NameFormatter implements Formatter {
    public NameFormatter() {
    }

    @Override
    public String format(String name, String fullyQualifiedLoggerName, long elapsed, Level level, Object message, Throwable throwable) {
        return name;
    }
}
