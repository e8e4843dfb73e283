/*
 * Plain holder of a session's id, title and tags, plus pinned and muted flags.
 */
package app.model;

import java.util.List;

public class Session {

    public String sessionId;
    public String title;

    public List<String> tags;
    public boolean pinned;
    public boolean muted;
}
