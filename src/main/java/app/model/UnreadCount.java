/*
 * Maps the msgunreadcount table, whose single column is an int count.
 */
package app.model;

import sdk.chat.core.db.field.DatabaseField;
import sdk.chat.core.db.table.DatabaseTable;

@DatabaseTable(tableName = "msgunreadcount")
public class UnreadCount {
        @DatabaseField
        public int count;
}
