/*
 * Maps a category name to the Level that applies to it.
 */
package log.core;

import com.moor.imkf.tcpservice.logger.Level;

public interface LevelResolver {
    public Level getEffectiveLevel(String category);
}
