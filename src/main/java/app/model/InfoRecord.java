/*
 * Maps a row of the info table with six String columns for an entry's id, title, image, content,
 * time and url.
 */
package app.model;

import sdk.chat.core.db.field.DatabaseField;
import sdk.chat.core.db.table.DatabaseTable;

@DatabaseTable(tableName = "info")
public class InfoRecord {
    @DatabaseField
    public String infoId;
    @DatabaseField
    public String infoTitle;
    @DatabaseField
    public String infoImage;
    @DatabaseField
    public String infoContent;
    @DatabaseField
    public String infoTime;
    @DatabaseField
    public String infoUrl;
}
