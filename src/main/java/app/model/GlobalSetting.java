/*
 * Maps a row of the globalset table. Every column, including sound and vibrate, is stored as a
 * String rather than as a number or flag.
 */
package app.model;

import sdk.chat.core.db.field.DatabaseField;
import sdk.chat.core.db.table.DatabaseTable;

@DatabaseTable(tableName = "globalset")
public class GlobalSetting {
    @DatabaseField
    public String userId;
    @DatabaseField
    public String text;
    @DatabaseField
    public String version;
    @DatabaseField
    public String font;
    @DatabaseField
    public String language;
    @DatabaseField
    public String theme;
    @DatabaseField
    public String startup;
    @DatabaseField
    public String shutdown;
    @DatabaseField
    public String sound;
    @DatabaseField
    public String vibrate;
}
