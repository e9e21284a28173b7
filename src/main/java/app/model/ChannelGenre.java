/*
 * Room entity for a named channel genre keyed by its order number.
 */
package app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class ChannelGenre {

    @PrimaryKey
    public int order;
    public String name;
}
