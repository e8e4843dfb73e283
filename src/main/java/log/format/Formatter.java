/*
 * One piece of a log line: each implementation renders part of an event as text.
 */
package log.format;

import com.moor.imkf.tcpservice.logger.Level;

/**
 * 把日志事件的某一部分格式化为字符串
 */
public interface Formatter {

    public String format(String name, String fullyQualifiedLoggerName, long elapsed, Level level, Object message, Throwable throwable);

}
