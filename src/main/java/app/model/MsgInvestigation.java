/*
 * Maps a row of the msginves table holding an investigationId and a reason string.
 */
package app.model;

import sdk.chat.core.db.field.DatabaseField;
import sdk.chat.core.db.table.DatabaseTable;

@DatabaseTable(tableName = "msginves")
public class MsgInvestigation {
    @DatabaseField
    public String investigationId;
    @DatabaseField
    public String reason;
}
