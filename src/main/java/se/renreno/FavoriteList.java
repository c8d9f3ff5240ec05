/*
 * Holds a mutable list of FullProgram entries that is filled in place through the list the getter
 * returns.
 */
package se.renreno;

import java.util.ArrayList;

import se.valreria.model.FullProgram;

public final class FavoriteList {
  private final ArrayList<FullProgram> programs = new ArrayList<>();

  public FavoriteList() {
  }

  public ArrayList<FullProgram> getPrograms() {
    return programs;
  }
}
