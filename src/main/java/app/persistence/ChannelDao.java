/*
 * Data access for stored channels: read all, insert, update and delete.
 */
package app.persistence;

import app.model.Channel;

import java.util.ArrayList;

public interface ChannelDao {
  ArrayList<Channel> getAll();

  void insert(Channel channel);

  void update(Channel channel);

  void delete(Channel channel);
}
