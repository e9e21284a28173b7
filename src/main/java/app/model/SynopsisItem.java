/*
 * Holds the detail shown for a program: times, titles and rating, plus category, description,
 * country, production year, director, actors and an image URL, together with the program it
 * describes. SwitchTask case 3 passes one to the fragment's showSynopsis.
 */
package app.model;

public class SynopsisItem {

    public Program program;
    public long start;
    public long end;
    public String title;
    public String titleComplement;
    public String rating;
    public String category;
    public String description;
    public String country;
    public String productionYear;
    public String director;
    public String actors;
    public String iconUrl;

    public SynopsisItem(Program program, long start, long end, String title, String titleComplement, String rating, String category, String description, String country, String productionYear, String director, String actors, String iconUrl) {
        this.program = program;
        this.start = start;
        this.end = end;
        this.title = title;
        this.titleComplement = titleComplement;
        this.rating = rating;
        this.category = category;
        this.description = description;
        this.country = country;
        this.productionYear = productionYear;
        this.director = director;
        this.actors = actors;
        this.iconUrl = iconUrl;
    }
}
