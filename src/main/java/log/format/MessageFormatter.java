package log.format;

import com.moor.imkf.tcpservice.logger.Level;

/**
 * Outputs the message text; it never returns null.
 */
public class MessageFormatter implements Formatter2 {

    public MessageFormatter() {
    }

    @Override
    public String format(String name, String fqcn, long r, Level level, Object message, Throwable tn) {
        // A null message gives "" so the joined output has no "null" in it.
        return message != null ? message.toString() : "";
    }
}
