/*
 * Receives swipe and move events, by adapter position, for a list.
 */
package se.valreria.views;

public interface ItemTouchCallback
{
    void onItemSwiped(int position);
    boolean onItemMove(int from, int to);
}
