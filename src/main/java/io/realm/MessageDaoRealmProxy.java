/*
 * Backs the message model with a Realm table: each property accessor of MessageDao is overridden
 * so that reads and writes go straight to a column of the inherited row, after the inherited realm
 * passes checkIfValid. The static side handles the schema. initTable creates the class_MessageDao
 * table with its 11 columns when it is absent. validateTable checks an existing table and fills
 * the static column indices that every accessor reads, so it has to run before any accessor is
 * used. New managed rows come from a JSONObject, from a streaming JsonReader, or from a
 * field-by-field copy of another object, and equality and hashing rest on realm path, table name
 * and row index rather than on field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.melneza.model.MessageDao;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDaoRealmProxy extends MessageDao implements RealmObjectProxy {

    /**
     * Column positions of the fields in class_MessageDao, shared by all instances. They keep the
     * default 0 until validateTable looks each one up by name, so the accessors rely on validation
     * having run first.
     */
    private static long INDEX_MSGID;
    private static long INDEX_MSGTIME;
    private static long INDEX_MSGDIR;
    private static long INDEX_PARTICIPANT;
    private static long INDEX_MSGBODY;
    private static long INDEX_GROUPNAME;
    private static long INDEX_ISACKED;
    private static long INDEX_STATUS;
    private static long INDEX_NICK;
    private static long INDEX_USERID;
    private static long INDEX_AVR;

    /**
     * Field names in the same order as the columns initTable adds. validateTable walks this list
     * to build columnIndices, and the unmodifiable wrapper keeps callers of getFieldNames from
     * changing it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("msgid");
        fieldNames.add("msgtime");
        fieldNames.add("msgdir");
        fieldNames.add("participant");
        fieldNames.add("msgbody");
        fieldNames.add("groupname");
        fieldNames.add("isacked");
        fieldNames.add("status");
        fieldNames.add("nick");
        fieldNames.add("userid");
        fieldNames.add("avr");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Name-to-column map that each validateTable call replaces with a new one; it stays null until
     * the first call, and getColumnIndices returns that null before then.
     */
    private static Map<String, Long> columnIndices;

    /**
     * Every accessor takes the same two steps: the owning realm's validity check runs before the
     * row is touched, then this row's column is read or written at the cached index.
     */
    @Override
    public String getMsgid() {
        realm.checkIfValid();
        return row.getString(INDEX_MSGID);
    }

    @Override
    public void setMsgid(String value) {
        realm.checkIfValid();
        row.setString(INDEX_MSGID, value);
    }

    @Override
    public long getMsgtime() {
        realm.checkIfValid();
        return row.getLong(INDEX_MSGTIME);
    }

    @Override
    public void setMsgtime(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_MSGTIME, value);
    }

    @Override
    public int getMsgdir() {
        realm.checkIfValid();
        // The column holds a 64-bit integer and the cast keeps only its low 32 bits, so a stored
        // 4294967301 comes back as 5.
        return (int) row.getLong(INDEX_MSGDIR);
    }

    /**
     * The int widens to long without loss, so any value written here reads back unchanged through
     * getMsgdir.
     */
    @Override
    public void setMsgdir(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_MSGDIR, value);
    }

    @Override
    public String getParticipant() {
        realm.checkIfValid();
        return row.getString(INDEX_PARTICIPANT);
    }

    @Override
    public void setParticipant(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PARTICIPANT, value);
    }

    @Override
    public String getMsgbody() {
        realm.checkIfValid();
        return row.getString(INDEX_MSGBODY);
    }

    @Override
    public void setMsgbody(String value) {
        realm.checkIfValid();
        row.setString(INDEX_MSGBODY, value);
    }

    @Override
    public String getGroupname() {
        realm.checkIfValid();
        return row.getString(INDEX_GROUPNAME);
    }

    @Override
    public void setGroupname(String value) {
        realm.checkIfValid();
        row.setString(INDEX_GROUPNAME, value);
    }

    /**
     * isacked is the only BOOLEAN column, so it is read with getBoolean rather than as an integer.
     */
    @Override
    public boolean isIsacked() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_ISACKED);
    }

    @Override
    public void setIsacked(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_ISACKED, value);
    }

    @Override
    public int getStatus() {
        realm.checkIfValid();
        // Same narrowing as getMsgdir: a value written through setStatus always reads back as
        // written, but a stored value outside the int range wraps.
        return (int) row.getLong(INDEX_STATUS);
    }

    @Override
    public void setStatus(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_STATUS, value);
    }

    @Override
    public String getNick() {
        realm.checkIfValid();
        return row.getString(INDEX_NICK);
    }

    @Override
    public void setNick(String value) {
        realm.checkIfValid();
        row.setString(INDEX_NICK, value);
    }

    @Override
    public String getUserid() {
        realm.checkIfValid();
        return row.getString(INDEX_USERID);
    }

    @Override
    public void setUserid(String value) {
        realm.checkIfValid();
        row.setString(INDEX_USERID, value);
    }

    @Override
    public String getAvr() {
        realm.checkIfValid();
        return row.getString(INDEX_AVR);
    }

    @Override
    public void setAvr(String value) {
        realm.checkIfValid();
        row.setString(INDEX_AVR, value);
    }

    /**
     * Adds the 11 columns, in FIELD_NAMES order, only when the table does not exist yet. An
     * existing table is returned as it stands, with no check of its columns; validateTable does
     * that check.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_MessageDao")) {
            Table table = transaction.getTable("class_MessageDao");
            table.addColumn(ColumnType.STRING, "msgid");
            table.addColumn(ColumnType.INTEGER, "msgtime");
            table.addColumn(ColumnType.INTEGER, "msgdir");
            table.addColumn(ColumnType.STRING, "participant");
            table.addColumn(ColumnType.STRING, "msgbody");
            table.addColumn(ColumnType.STRING, "groupname");
            table.addColumn(ColumnType.BOOLEAN, "isacked");
            table.addColumn(ColumnType.INTEGER, "status");
            table.addColumn(ColumnType.STRING, "nick");
            table.addColumn(ColumnType.STRING, "userid");
            table.addColumn(ColumnType.STRING, "avr");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_MessageDao");
    }

    /**
     * Throws RealmMigrationNeededException, carrying the realm path, for any stored table that
     * does not match this class, and on success caches the column indices used by the accessors.
     * The checks run in a fixed order: the table exists, it has exactly 11 columns, every field
     * name is found, then each column has the expected type.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_MessageDao")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The MessageDao class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_MessageDao");
        // The count must be exact, so a table with one extra column fails here even when all 11
        // expected fields are present.
        if (table.getColumnCount() != 11) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 11 but was " + table.getColumnCount());
        }
        
        // Reads the name and type of columns 0 through 10; the count check above guarantees these
        // positions exist.
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < 11; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            // getColumnIndex yields -1 for an unknown name. A table holding the nick data under
            // some other column name therefore fails here with "not found" before any type is
            // compared.
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type MessageDao");
            }
            columnIndices.put(fieldName, index);
        }

        // These are set before the type checks below run. If a type check throws, the static
        // indices and columnIndices already hold this table's positions.
        INDEX_MSGID = table.getColumnIndex("msgid");
        INDEX_MSGTIME = table.getColumnIndex("msgtime");
        INDEX_MSGDIR = table.getColumnIndex("msgdir");
        INDEX_PARTICIPANT = table.getColumnIndex("participant");
        INDEX_MSGBODY = table.getColumnIndex("msgbody");
        INDEX_GROUPNAME = table.getColumnIndex("groupname");
        INDEX_ISACKED = table.getColumnIndex("isacked");
        INDEX_STATUS = table.getColumnIndex("status");
        INDEX_NICK = table.getColumnIndex("nick");
        INDEX_USERID = table.getColumnIndex("userid");
        INDEX_AVR = table.getColumnIndex("avr");

        // Each stored type must match its Java type: STRING for String, INTEGER for both long and
        // int, BOOLEAN for boolean. For example, a table whose status column is STRING passes the
        // count and name checks and throws here with "Invalid type 'int' for field 'status'".
        if (!columnTypes.containsKey("msgid")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'msgid'");
        } else if (columnTypes.get("msgid") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'msgid'");
        }
        if (!columnTypes.containsKey("msgtime")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'msgtime'");
        } else if (columnTypes.get("msgtime") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'msgtime'");
        }
        if (!columnTypes.containsKey("msgdir")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'msgdir'");
        } else if (columnTypes.get("msgdir") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'msgdir'");
        }
        if (!columnTypes.containsKey("participant")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'participant'");
        } else if (columnTypes.get("participant") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'participant'");
        }
        if (!columnTypes.containsKey("msgbody")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'msgbody'");
        } else if (columnTypes.get("msgbody") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'msgbody'");
        }
        if (!columnTypes.containsKey("groupname")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'groupname'");
        } else if (columnTypes.get("groupname") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'groupname'");
        }
        if (!columnTypes.containsKey("isacked")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'isacked'");
        } else if (columnTypes.get("isacked") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'isacked'");
        }
        if (!columnTypes.containsKey("status")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'status'");
        } else if (columnTypes.get("status") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'status'");
        }
        if (!columnTypes.containsKey("nick")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'nick'");
        } else if (columnTypes.get("nick") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'nick'");
        }
        if (!columnTypes.containsKey("userid")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'userid'");
        } else if (columnTypes.get("userid") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'userid'");
        }
        if (!columnTypes.containsKey("avr")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'avr'");
        } else if (columnTypes.get("avr") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'avr'");
        }
    }

    /**
     * Same literal that initTable and validateTable spell out for their table lookups.
     */
    public static String getTableName() {
        return "class_MessageDao";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Always adds a new row through realm.createObject, so the caller must hold an open write
     * transaction on that realm. It then fills in whichever of the 11 keys the JSON carries with a
     * value.
     */
    public static MessageDao createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        MessageDao obj = realm.createObject(MessageDao.class);
        // org.json's isNull is true both for an explicit null and for a missing key, so in either
        // case the column keeps the value the new row was created with.
        if (!json.isNull("msgid")) {
            obj.setMsgid(json.getString("msgid"));
        }
        if (!json.isNull("msgtime")) {
            obj.setMsgtime(json.getLong("msgtime"));
        }
        if (!json.isNull("msgdir")) {
            // getInt throws JSONException when the value cannot be read as a number. The exception
            // leaves after createObject has added the row and after the earlier keys were written
            // to it.
            obj.setMsgdir(json.getInt("msgdir"));
        }
        if (!json.isNull("participant")) {
            obj.setParticipant(json.getString("participant"));
        }
        if (!json.isNull("msgbody")) {
            obj.setMsgbody(json.getString("msgbody"));
        }
        if (!json.isNull("groupname")) {
            obj.setGroupname(json.getString("groupname"));
        }
        if (!json.isNull("isacked")) {
            obj.setIsacked(json.getBoolean("isacked"));
        }
        if (!json.isNull("status")) {
            obj.setStatus(json.getInt("status"));
        }
        if (!json.isNull("nick")) {
            obj.setNick(json.getString("nick"));
        }
        if (!json.isNull("userid")) {
            obj.setUserid(json.getString("userid"));
        }
        if (!json.isNull("avr")) {
            obj.setAvr(json.getString("avr"));
        }
        return obj;
    }

    /**
     * Reads one JSON object into a newly created row, taking keys in whatever order they arrive.
     * The reader must sit just before that object's opening brace.
     */
    public static MessageDao createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        MessageDao obj = realm.createObject(MessageDao.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("msgid")) {
                // A JSON null still has to be consumed with skipValue so the reader moves past it;
                // the column then keeps its initial value.
                if (reader.peek() != JsonToken.NULL) {
                    obj.setMsgid(reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("msgtime")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setMsgtime(reader.nextLong());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("msgdir")) {
                if (reader.peek() != JsonToken.NULL) {
                    // nextInt throws when the token cannot be taken as an int, for example 1.5 or
                    // a number beyond the int range.
                    obj.setMsgdir(reader.nextInt());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("participant")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setParticipant(reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("msgbody")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setMsgbody(reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("groupname")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setGroupname(reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("isacked")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setIsacked(reader.nextBoolean());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("status")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setStatus(reader.nextInt());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("nick")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setNick(reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("userid")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setUserid(reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("avr")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setAvr(reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else {
                // An unknown key is skipped together with its whole value, nested objects or
                // arrays included, so extra JSON fields do not stop the read.
                reader.skipValue();
            }
        }
        // Consumes the closing brace so the caller's reader ends up after this object, for example
        // at the next element of an array.
        reader.endObject();
        return obj;
    }

    public static MessageDao copyOrUpdate(Realm realm, MessageDao object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // An object already managed by a realm at the same path is returned unchanged. A
        // standalone object, whose realm is null, or one managed by a realm at another path gets
        // copied into a new row; for example, an object read from a realm at path A and passed
        // with a realm at path B yields a fresh row in B.
        return object.realm == null || !object.realm.getPath().equals(realm.getPath()) ? copy(realm, object, update, cache) : object;
    }

    /**
     * Creates a managed row and writes all 11 fields into it through the source's getters, so a
     * source managed by another realm is read from that realm.
     */
    public static MessageDao copy(Realm realm, MessageDao newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        MessageDao realmObject = realm.createObject(MessageDao.class);
        // The source is mapped to its new managed copy in the caller's cache before any field is
        // written.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // No string column gets null from here: a null source string is stored as an empty string,
        // while the long, int and boolean fields are copied as they are.
        realmObject.setMsgid(newObject.getMsgid() != null ? newObject.getMsgid() : "" );
        realmObject.setMsgtime(newObject.getMsgtime());
        realmObject.setMsgdir(newObject.getMsgdir());
        realmObject.setParticipant(newObject.getParticipant() != null ? newObject.getParticipant() : "" );
        realmObject.setMsgbody(newObject.getMsgbody() != null ? newObject.getMsgbody() : "" );
        realmObject.setGroupname(newObject.getGroupname() != null ? newObject.getGroupname() : "" );
        realmObject.setIsacked(newObject.isIsacked());
        realmObject.setStatus(newObject.getStatus());
        realmObject.setNick(newObject.getNick() != null ? newObject.getNick() : "" );
        realmObject.setUserid(newObject.getUserid() != null ? newObject.getUserid() : "" );
        realmObject.setAvr(newObject.getAvr() != null ? newObject.getAvr() : "" );
        return realmObject;
    }

    /**
     * Overwrites every field of an already managed row with newObject's values, under the same
     * null-to-empty-string rule as copy. No row is created; the same realmObject comes back.
     */
    static MessageDao update(Realm realm, MessageDao realmObject, MessageDao newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setMsgid(newObject.getMsgid() != null ? newObject.getMsgid() : "" );
        realmObject.setMsgtime(newObject.getMsgtime());
        realmObject.setMsgdir(newObject.getMsgdir());
        realmObject.setParticipant(newObject.getParticipant() != null ? newObject.getParticipant() : "" );
        realmObject.setMsgbody(newObject.getMsgbody() != null ? newObject.getMsgbody() : "" );
        realmObject.setGroupname(newObject.getGroupname() != null ? newObject.getGroupname() : "" );
        realmObject.setIsacked(newObject.isIsacked());
        realmObject.setStatus(newObject.getStatus());
        realmObject.setNick(newObject.getNick() != null ? newObject.getNick() : "" );
        realmObject.setUserid(newObject.getUserid() != null ? newObject.getUserid() : "" );
        realmObject.setAvr(newObject.getAvr() != null ? newObject.getAvr() : "" );
        return realmObject;
    }

    @Override
    public String toString() {
        // A fixed text is returned for an object that is no longer valid, before any getter
        // reaches its row.
        if (!isValid()) return "Invalid object";
        // Builds one {name:value} group per field in column order, such as MessageDao =
        // [{msgid:a},{msgtime:5},...,{avr:b}]; a null string appears as the text null.
        StringBuilder stringBuilder = new StringBuilder("MessageDao = [");
        stringBuilder.append("{msgid:");
        stringBuilder.append(getMsgid());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{msgtime:");
        stringBuilder.append(getMsgtime());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{msgdir:");
        stringBuilder.append(getMsgdir());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{participant:");
        stringBuilder.append(getParticipant());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{msgbody:");
        stringBuilder.append(getMsgbody());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupname:");
        stringBuilder.append(getGroupname());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isacked:");
        stringBuilder.append(isIsacked());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{status:");
        stringBuilder.append(getStatus());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nick:");
        stringBuilder.append(getNick());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{userid:");
        stringBuilder.append(getUserid());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{avr:");
        stringBuilder.append(getAvr());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Built from the three values that equals compares: realm path, table name and row index. Two
     * proxies for the same row therefore hash alike, whatever their field contents.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Usual 17/31 accumulation; a null path or table name adds 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits by XORing its high half into its low half; for an
        // index below 2^32, such as 3, the result is the index itself.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Compares row identity, not data: two proxies are equal when they point at the same row index
     * of the same table, in realms at the same path.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact proxy class is required, so a standalone MessageDao or any other subclass is
        // never equal to a proxy, even with identical field values.
        if (o == null || getClass() != o.getClass()) return false;

        MessageDaoRealmProxy aMessageDao = (MessageDaoRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aMessageDao.realm.getPath();
        // Null-aware comparison: two null paths count as equal, while a null and a non-null path
        // do not; the table names below follow the same rule.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aMessageDao.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row positions are compared last, once realm path and table name are known to agree.
        if (row.getIndex() != aMessageDao.row.getIndex()) return false;

        return true;
    }

}
