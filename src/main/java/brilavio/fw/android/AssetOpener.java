/*
 * Opens a resource as a stream from the packaged assets, falling back to an assets folder under
 * the app's files directory.
 */
package brilavio.fw.android;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class AssetOpener {
  
	
	public static final String assetsDir = "assets";
	private Context context;
	private AssetManager assetManager;
	
	public AssetOpener(Context context) {
		this.context = context;
		assetManager = context.getAssets();
	}
	
	/**
	 * Any asset-manager failure takes the fallback path, so "conf/a.xml" becomes
	 * <filesDir>/assets/conf/a.xml. If that file is also missing, FileNotFoundException reaches
	 * the caller, who must close the returned stream.
	 */
	public InputStream openAsset(String resourcePath) throws FileNotFoundException {
	  
	  InputStream is = null;
	  
	  try {
	    is = assetManager.open(resourcePath);
	  } catch (Exception e) {
	    // fall back to the "assets" folder under the app's files directory
	    String assetPath = context.getFilesDir().getPath() + File.separator + assetsDir + File.separator + resourcePath;
	    is = new FileInputStream(assetPath);
	  }
	  
	  return is;
	}
}
