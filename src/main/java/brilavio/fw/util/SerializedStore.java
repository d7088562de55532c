/*
 * Saves and loads Java-serialized objects as files under the app's files directory, in
 * "Serialized" plus an optional per-user subdirectory. The constructor fixes rootDir, and every
 * method resolves names relative to it. The two-key methods treat key1 as a subdirectory. load
 * returns null for a missing file, and save replaces any existing file.
 */
package brilavio.fw.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SerializedStore 
{
	private String rootDir = null;
	
	public Object loadIfPresent(Object obj,String key1,String key2) throws IOException, ClassNotFoundException
	{
		Object result= null;

		// Returns null when the key1 directory is absent, without looking for the file.
		if((new File(rootDir+File.separator+key1)).exists())
		{			
			result= load(key1+File.separator+key2);
		}
		
		return result;
	}
		
	public void saveWithDirs(Object obj,String key1,String key2) throws Exception
	{
		// Creates the parent directory so that createNewFile in save can succeed.
		File dir = new File(rootDir+File.separator+key1);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		
		save(obj,key1+File.separator+key2);
	}
	
	public Object load(String sName) throws IOException, ClassNotFoundException
	{
		Object result= null;
		File file= new File(rootDir+File.separator+sName);
		
		if (file.exists())
		{
			FileInputStream fis= new FileInputStream(file);
			try
			{
				ObjectInputStream ois= new ObjectInputStream(fis);
									
				result= ois.readObject();
									
				// Closing the object stream also closes fis. The finally block still closes fis
				// when the stream constructor or readObject throws.
				ois.close();
			}
			finally
			{
				fis.close();
			}
		}
		
		return result;
	}

	/**
	 * A null path lists rootDir, and a missing subpath gives an empty array. Only regular files
	 * are returned, never subdirectories.
	 */
	public String[] listNames(String sPath)
	{
		String sDirPath= null;

		if (sPath != null)
		{
			File f= new File(rootDir+File.separator+sPath);
			if (f.exists())
			{
				sDirPath= rootDir+File.separator+sPath;
			}
		}
		else
		{
			sDirPath= rootDir;
		}

		List<String> result= new ArrayList<String>();

		if (sDirPath != null)
		{
			File dir= new File(sDirPath);
			if (dir.exists())
			{				
				for (File file : dir.listFiles())
				{
					if (file.isFile())
					{
						result.add(file.getName());
					}
				}
			}
		}
		
		return result.toArray(new String[result.size()]);
	}

	
	public void save(Object obj, String name) throws Exception 
	{
		File file= new File(rootDir+File.separator+name);
		// The old file is removed first. If deletion fails, createNewFile returns false and the
		// exception below is thrown.
		if (file.exists())
		{
			System.out.println("FILE DELETION ...");
			if (file.delete())
			{
				System.out.println("FILE DELETED");
			}	
			else
			{
				System.out.println("NOT DELETED --> "+file.getAbsolutePath());
			}	
		}
		
		if (file.createNewFile())
		{
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			try 
			{
				fos = new FileOutputStream(file);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(obj);
				oos.flush();
				oos.close();
			} 
			catch (Exception e) 
			{
				// write errors reach the caller, the streams are closed below
				throw e;
			}
			finally
			{
				try
				{
					// Runs after a successful close too; closing an already closed stream has no
					// effect.
					if (oos != null)
					{
						oos.close();
					}
					
					if (fos != null)
					{
						fos.close();
					}
				}
				catch (Exception exc)
				{
					System.out.println("Error close : "+exc.getMessage());
				}
			}
		}	
		else
		{
			throw new Exception("Unable to create Serialization file ("+name+")");
		}
	}
	
	
	/**
	 * Deletes only files directly in rootDir, leaving subdirectories and their files. Returns
	 * false if any deletion failed.
	 */
	public boolean clear()
	{
		boolean result= true;

		File dir= new File(rootDir);
		if (dir.exists())
		{
			
			for (File file : dir.listFiles())
			{
				if (file.isFile())
				{
					result&= file.delete(); 
				}
			}
		}
		
		return result;
	}
	
	
	public SerializedStore(Context context,String sUser)
	{
		rootDir = context.getFilesDir().getPath() + File.separator + "Serialized";
		
		File dir = new File(rootDir);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		
		// With a null sUser, rootDir ends in a separator, so later paths hold a doubled separator,
		// which File normalizes.
		rootDir+= File.separator;
				
		if (sUser != null)
		{
			rootDir+= sUser;
		
			dir= new File(rootDir);
			// mkdirs runs under the context's monitor, so it is serialized with other code that
			// locks the same object.
			synchronized(context)
			{
				dir.mkdirs();
			}
		}
	}	
}
