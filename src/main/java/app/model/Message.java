/*
 * Room entity for a message keyed by string id, with an index on the send time. read holds a
 * timestamp, which SwitchTask sets to the current time when a message is marked read.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(indices = {@Index("sent")})
public class Message {

    @PrimaryKey
    @NonNull
    public String id;
    public String title;
    public String content;
    public long sent;
    public long read;

    public Message(long sent, long read, @NonNull String id, String title, String content) {
        this.sent = sent;
        this.read = read;
        this.id = id;
        this.title = title;
        this.content = content;
    }
}
