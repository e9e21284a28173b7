/*
 * Read, write and id lookup operations for stored Message records.
 */
package app.persistence;

import app.model.Message;

import java.util.ArrayList;

public interface MessageDao {
  ArrayList<Message> getAll();

  void insert(Message message);

  void update(Message message);

  void delete(Message message);

  Message findById(String id);
}
