/*
 * Renders the elapsed argument as decimal text, for example 1500 gives "1500", with no unit
 * conversion or date formatting.
 */
package log.format;

import com.moor.imkf.tcpservice.logger.Level;

public class TimestampFormatter implements Formatter {

    public TimestampFormatter() {
    }

    @Override
    public String format(String name, String fqcn, long elapsed, Level level, Object message, Throwable throwable) {
        return String.valueOf(elapsed);
    }
}
