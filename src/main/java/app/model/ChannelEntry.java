/*
 * Room entity for the Parameter table: a string value stored under a category and field pair,
 * which together form the primary key, so each pair holds one value.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;

@Entity(tableName = "Parameter", primaryKeys = {"category", "field"})
public class ChannelEntry {

    @NonNull
    public String category;
    @NonNull
    public String field;
    public String value;

    public ChannelEntry(@NonNull String category, @NonNull String field) {
        this.category = category;
        this.field = field;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
