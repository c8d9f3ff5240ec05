/*
 * Assigns the booter_logo view to Booter's logo field, failing if the layout lacks that view;
 * unbind sets the field back to null, and a second unbind throws IllegalStateException.
 */
package se.valreria;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Booter_ViewBinding<T extends Booter> implements Unbinder {
  protected T target;

  public Booter_ViewBinding(T target, View source) {
    this.target = target;

    target.logo = Utils.findRequiredView(source, R.id.booter_logo, "field 'logo'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.logo = null;

    this.target = null;
  }
}
