package log.format;

import com.moor.imkf.tcpservice.logger.Level;

/**
 * Outputs the level name; a null level gives "".
 */
public class LevelFormatter implements Formatter2 {

    public LevelFormatter() {
    }

    @Override
    public String format(String name, String fqcn, long r, Level level, Object message, Throwable tn) {
        return level!=null?level.toString():"";
    }
}
