/*
 * Maps one row of the fromToMessage table through the sdk.chat.core.db annotations. Each public
 * field marked DatabaseField becomes a column, and messageId identifies the row. Every column
 * holds a String or a boxed number or flag. Investigation records hang off each message as a
 * foreign collection.
 */
package app.model;

import sdk.chat.core.db.dao.ForeignCollection;
import sdk.chat.core.db.field.DatabaseField;
import sdk.chat.core.db.field.ForeignCollectionField;
import sdk.chat.core.db.table.DatabaseTable;

@DatabaseTable(tableName = "fromToMessage")
public class FromToMessage {
    /**
     * id = true makes this column the row identity, and unique adds a constraint, so two rows
     * cannot share a messageId.
     */
    @DatabaseField(id = true, unique = true)
    public String messageId;
    @DatabaseField
    public String group;
    @DatabaseField
    public String label;
    @DatabaseField
    public String kind;
    @DatabaseField
    public String channel;
    @DatabaseField
    public String title;
    @DatabaseField
    public String body;
    @DatabaseField
    public String source;
    @DatabaseField
    public String type;
    /**
     * Boxed types such as Integer, Long and Boolean let a column hold null, which an int could
     * not.
     */
    @DatabaseField
    public Integer status;
    @DatabaseField
    public String sender;
    @DatabaseField
    public String recipient;
    @DatabaseField
    public String payload;
    @DatabaseField
    public String origin;
    @DatabaseField
    public String note;
    @DatabaseField
    public String token;
    @DatabaseField
    public Integer code;
    @DatabaseField
    public String data;
    @DatabaseField
    public String hash;
    @DatabaseField
    public Integer version;
    @DatabaseField
    public Long timestamp;
    @DatabaseField
    public String expiry;
    @DatabaseField
    public Boolean immutable;
    @DatabaseField
    public Boolean deleted;
    /**
     * The explicit public no-argument constructor creates an empty record with every field null.
     */
    public FromToMessage() {}

    @DatabaseField
    public String messageType;
    @DatabaseField
    public String avatar;
    @DatabaseField
    public String nickname;
    @DatabaseField
    public String signature;
    @DatabaseField
    public String address;
    @DatabaseField
    public String latitude;
    @DatabaseField
    public String longitude;
    @DatabaseField
    public String extra;
    @DatabaseField
    public String imageUrl;
    @DatabaseField
    public String voiceUrl;
    @DatabaseField
    public String fileUrl;
    @DatabaseField
    public String sessionId;
    @DatabaseField
    public String userId;
    @DatabaseField
    public String fileName;
    @DatabaseField
    public String fileSize;
    @DatabaseField
    public String localPath;
    @DatabaseField
    public String videoUrl;
    @DatabaseField
    public String remark;
    @DatabaseField
    public String tag;
    /**
     * Collection of MsgInvestigation rows held by this message. eager = true asks for them to load
     * together with the message rather than on first access.
     */
    @ForeignCollectionField(eager = true)
    public ForeignCollection<MsgInvestigation> msgInvestigations;

}
