/*
 * Data access for channel genres: read all, insert, update and delete one.
 */
package app.persistence;

import app.model.ChannelGenre;

import java.util.ArrayList;

public interface ChannelGenreDao {
  ArrayList<ChannelGenre> getAll();

  void insert(ChannelGenre genre);

  void update(ChannelGenre genre);

  void delete(ChannelGenre genre);
}
