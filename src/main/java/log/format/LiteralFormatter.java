/*
 * Returns the same fixed text for every event and ignores all arguments. The text starts as "" and
 * is replaced through setLiteral; a null passed there is returned unchanged.
 */
package log.format;

import com.moor.imkf.tcpservice.logger.Level;

public class LiteralFormatter implements Formatter {
    
 
    public String literal="";
    
    public  LiteralFormatter( ){
    }
    

    @Override
    public String format(String name, String fqcn, long elapsed, Level level, Object message, Throwable throwable) {
        return literal;
    }

    public void setLiteral(String literal) {
        this.literal = literal;
    }
    
}
