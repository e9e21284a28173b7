/*
 * Insert, update and lookup of ChannelEntry rows kept in the Parameter table, keyed by category
 * and field.
 */
package app.persistence;

import app.model.ChannelEntry;

import java.util.ArrayList;

public interface ParameterDao {
  void insert(ChannelEntry parameter);

  void update(ChannelEntry parameter);

  ChannelEntry findByCategoryAndField(String category, String field);

  ArrayList<ChannelEntry> getAll();
}
