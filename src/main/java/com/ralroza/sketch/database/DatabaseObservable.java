/*
 * Contract for a source that keeps a set of DatabaseObserver listeners and announces sketch loads,
 * additions, updates and deletions to them.
 */
package com.ralroza.sketch.database;

import java.util.List;

/**
 * @noinspection unused
 */
public interface DatabaseObservable {

  void registerObserver(DatabaseObserver observer);

  void unregisterObserver(DatabaseObserver observer);

  void notifySketchesLoaded(List<Sketch> sketches, boolean isList);

  void notifySketchesAdded(List<Sketch> sketches);

  void notifySketchesUpdated(List<Sketch> sketches);

  void notifySketchesDeleted(List<Sketch> sketches);
}
