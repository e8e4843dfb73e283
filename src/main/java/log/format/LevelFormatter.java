/*
 * Renders the level with its toString, or "" when the level is null; all other arguments are
 * ignored.
 */
package log.format;

import com.moor.imkf.tcpservice.logger.Level;

public class LevelFormatter implements Formatter {

    public LevelFormatter() {
    }

    @Override
    public String format(String name, String fqcn, long elapsed, Level level, Object message, Throwable throwable) {
        return level!=null?level.toString():"";
    }
}
