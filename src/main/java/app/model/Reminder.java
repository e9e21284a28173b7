/*
 * Room entity for a reminder, keyed by channel id and program start.
 */
package app.model;

import androidx.room.Entity;
import androidx.room.Index;

@Entity(primaryKeys = {"channelId", "start"}, indices = {@Index("start")})
public class Reminder {

    public int channelId;
    public long start;
}
