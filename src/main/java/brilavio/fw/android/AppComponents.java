/*
 * Holds one AppFiles and one AssetOpener built from the same Context and hands them out.
 * getContext reads that Context back through the AppFiles instance.
 */
package brilavio.fw.android;

import android.content.Context;

public class AppComponents {

  private AppFiles files;
  private AssetOpener assets;
  
  public AppComponents(Context context) {
    this.files = new AppFiles(context);
    this.assets = new AssetOpener(context); 
  }

  public AppFiles getFiles()
  {
    return files;
  }

  public AssetOpener getAssets()
  {
    return assets;
  }

  public Context getContext()
  {
    return files.context;
  }
  
  
}
