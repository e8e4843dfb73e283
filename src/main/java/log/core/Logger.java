/*
 * Builds a tree of named loggers. Each node keeps its children in a Hashtable keyed by the child's
 * name and passes real logging to a LoggerCore delegate.
 */
package log.core;

import com.moor.imkf.tcpservice.logger.Level;
import com.moor.imkf.tcpservice.logger.repository.DefaultLoggerRepository;

import im.chat.sdk.tcp.log.LoggerCore;

import java.util.Hashtable;

/**
 * 获取log信息
 */
public class Logger extends NamedNode {

    public Logger parent = null;
    //实际处理logger的地方

    public LoggerCore delegate;

    /**
     * addChild uses the child's name as the key, so a second child with the same name replaces the
     * first. Hashtable rejects a null name with NullPointerException, and getChild returns null
     * for an unknown key.
     */
    public Hashtable<String, Logger> children = new Hashtable<>(17);

    public Logger(String name, LoggerCore delegate) {
        this.name = name;
        this.delegate = delegate;
    }

    public Logger(String name, LoggerCore delegate, Logger parent) {
        this.name = name;
        this.delegate = delegate;
        this.parent = parent;
    }

    /**
     * This constructor alone builds its own delegate and binds it to
     * DefaultLoggerRepository.INSTANCE; the others take the caller's delegate, which may be null.
     */
    public Logger(String name, Logger parent) {
        this.name = name;
        this.parent = parent;
        delegate = new LoggerCore(name);
        delegate.setRepository(DefaultLoggerRepository.INSTANCE);
    }

    public Logger getChild(String key){
        return  this.children.get(key);
    }


    /**
     * The child's parent field is not set here; it comes only from the constructor.
     */
    public void addChild(Logger child) {
        this.children.put(child.getName(), child);
    }


    public LoggerCore getDelegate() {
        return delegate;
    }

    public Logger getParent() {
        return parent;
    }

    /**
     * Only this node's child table is dropped; the children's own state is untouched. The delegate
     * is cleared and then set back to DEBUG.
     */
    public void reset() {
        children.clear();
        delegate.clear();
        delegate.setLevel(Level.DEBUG);
    }
}
