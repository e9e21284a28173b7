/*
 * One program of a channel's schedule, with times in epoch milliseconds, linked to its neighbours
 * through previous and next.
 */
package app.model;

public class Program {

    public Channel channel;
    public long start;
    public long end;
    public String title;
    public String titleComplement;
    public String rating;
    public boolean generated;
    public Program previous;
    public Program next;

    public Program(Channel channel, long start, long end, String title, String titleComplement, String rating) {
        this(channel, start, end, title, titleComplement, rating, false);
    }

    public Program(Channel channel, long start, long end, String title, String titleComplement, String rating, boolean generated) {
        this.channel = channel;
        this.start = start;
        this.end = end;
        this.title = title;
        this.titleComplement = titleComplement;
        this.rating = rating;
        this.generated = generated;
    }

    public Program getNext() {
        if (next != null) {
            return next;
        }
        // With no known successor, a one-hour placeholder (3600000 ms) starting at this end is
        // built, marked generated and linked back but not stored in next, so each call returns a
        // new object.
        Program slot = new Program(channel, end, end + 3600000L, title, "", rating, true);
        slot.previous = this;
        return slot;
    }

    public int getProgress() {
        long now = System.currentTimeMillis();
        if (now <= start || end <= start) {
            return 0;
        }
        if (now >= end) {
            return 100;
        }
        // Example: start 0, end 200, now 50 gives 25; an empty or reversed span gives 0.
        return (int) ((now - start) * 100 / (end - start));
    }
}
