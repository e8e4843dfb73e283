/*
 * Returns the name of whichever thread calls format at that moment; every argument is ignored.
 */
package log.format;

import com.moor.imkf.tcpservice.logger.Level;

public class ThreadNameFormatter implements Formatter {

    public ThreadNameFormatter() {
    }

    @Override
    public String format(String name, String fqcn, long elapsed, Level level, Object message, Throwable throwable) {
        return Thread.currentThread().getName();
    }
}
