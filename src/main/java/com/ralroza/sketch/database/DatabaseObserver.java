/*
 * Callbacks a listener receives when sketches are loaded, added, updated or deleted, each carrying
 * the affected sketches as a list.
 */
package com.ralroza.sketch.database;

import java.util.List;

/**
 * Interface class for database sketch requests.
 */
public interface DatabaseObserver {

  void onSketchesLoaded(List<Sketch> sketches, boolean isList);

  void onAddSketches(List<Sketch> sketches);

  void onUpdateSketches(List<Sketch> sketches);

  void onDeleteSketches(List<Sketch> sketches);

}
