/*
 * Wraps a Context so callers can reach the app's private files directory through getFilesDir.
 */
package brilavio.fw.android;

import android.content.Context;

import java.io.File;

public class AppFiles {

  protected Context context;
  
  public AppFiles(Context context) {
    this.context = context;
  }
  
  public File getFilesDir() {
    return context.getFilesDir();
  }
  
}
