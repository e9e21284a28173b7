/*
 * Room entity for a channel that also acts as a PlayerHost. Stored columns describe the channel,
 * while ignored fields hold the logo URL, neighbour links and a linked list of programs. The
 * current and next program are found by walking that list from its head past programs that have
 * already ended. Equality and hash use the id only.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(indices = {@Index("number"), @Index("watchingTime")})
public class Channel implements PlayerHost {

    @PrimaryKey
    public int id;
    public String number;
    public String name;
    public String genre;
    @ColumnInfo(name = "type")
    public String genreType;
    public String classification;
    public String iconId;
    public String epgHash;
    public boolean hasCatchUp;
    public boolean hasStartOver;
    @ColumnInfo(name = "isFavorite")
    public boolean favorite;
    @ColumnInfo(name = "watchingTime")
    public long lastWatched;

    @Ignore
    public String logoUrl;
    @Ignore
    public long lastEpgUpdate;
    @Ignore
    public Channel previous;
    @Ignore
    public Channel next;
    @Ignore
    private volatile Program schedule;

    public void setIconId(String iconId) {
        this.iconId = iconId;
        // The logo URL is the icon id itself.
        this.logoUrl = iconId;
    }

    public void setSchedule(Program first) {
        this.schedule = first;
    }

    private Program firstNotEnded(long now) {
        Program program = schedule;
        while (program != null && program.end <= now) {
            program = program.next;
        }
        return program;
    }

    public Program getCurrentProgram() {
        long now = System.currentTimeMillis();
        Program program = firstNotEnded(now);
        // Example: with programs 10:00–11:00 and 12:00–13:00 at 11:30 there is no current program,
        // and getNextProgram returns the 12:00 one.
        return program != null && program.start <= now ? program : null;
    }

    public Program getNextProgram() {
        long now = System.currentTimeMillis();
        Program program = firstNotEnded(now);
        if (program == null || program.start > now) {
            return program;
        }
        return program.next;
    }

    public boolean isRestricted() {
        return "ADULT".equals(classification);
    }

    @Override
    public boolean isRadio() {
        return "RADIO".equals(genreType);
    }

    @Override
    public boolean isHidden() {
        return isRestricted();
    }

    @Override
    public boolean isPlayable() {
        return true;
    }

    @Override
    public boolean isOnDemand() {
        return false;
    }

    @Override
    public boolean playsNextOnEnd() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Channel && ((Channel) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @NonNull
    @Override
    public String toString() {
        return id + "|" + number + "|" + name + "|" + genre + "|" + genreType + "|" + classification + "|" + iconId + "|" + epgHash + "|" + hasCatchUp + "|" + hasStartOver;
    }
}
