/*
 * List, insert, delete and earliest-lookup operations for stored Reminder records.
 */
package app.persistence;

import app.model.Reminder;

import java.util.ArrayList;

public interface ReminderDao {
  ArrayList<Reminder> getAll();

  void insert(Reminder reminder);

  void delete(Reminder reminder);

  Reminder getFirst();
}
