/*
 * Keeps one Android SharedPreferences and a single Editor taken from it, so callers share that
 * editor for writes.
 */
package dorverex.storage;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class StoragePref {

  private SharedPreferences storage = null;
  private Editor prefEdit = null;

  /**
   * Both getters return null until this runs; passing null throws when edit() is called.
   */
  public void setPref(SharedPreferences shPref) {
    this.storage = shPref;
    prefEdit = storage.edit();
  }

  public SharedPreferences getPref() {
    return this.storage;
  }

  public Editor getPrefEdit() {
    return this.prefEdit;
  }

}
