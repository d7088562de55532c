/*
 * Writes formatted log lines either to a size-rolled file under LogRegistry's base path or to
 * standard output, chosen at construction from log4j-style appender class names and properties.
 * For files, each entry is appended to baseName. Once the file passes 128000 bytes it is zipped
 * into baseName.N.zip and restarted empty, with N taken from findLastIndex. The constructor also
 * renumbers existing zips and recovers a rolling counter from a zip's entry name, so numbering
 * continues across restarts.
 */
package brilavio.utility.logginglayer.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import brilavio.fw.util.StringUtils;

public class TraceFileAppender
{
	
	/**
	 * Bare file name from the "File" property with any directory part removed; null means no file
	 * output and skips the constructor's zip scan.
	 */
	private String baseName;

	/**
	 * Highest zip index; an IndexMax property is capped at 10 and stored minus one, so IndexMax 5
	 * keeps indexes 0 to 4.
	 */
	private int maxIndex = 5;

	private String appenderClass;
	private HashMap<String, String> appenderProps;
	private String conversionPattern;
	private AppenderKind appenderKind;
	private ConfigProvider configProvider;

	/**
	 * NONE is the starting kind, and writeEntry writes nothing for it.
	 */
	private enum AppenderKind {
		FILE,
		CONSOLE,
		NONE
	}

	/**
	 * Number inserted into each zipped entry's name; it rises by one per roll, reaches 1024 and
	 * then goes back to 0 on the next roll.
	 */
	private int rollCounter;

	/**
	 * Walks the base directory's files in sorted order and, for each baseName.N.zip, sets the
	 * result to N + 1. When N equals maxIndex it calls shiftFiles and keeps maxIndex, so the top
	 * slot is reused. It returns 0 when no zip matches.
	 */
	public int findLastIndex() {
		
		String basePath = LogRegistry.getBasePath();
		
		System.out.println("managedZipFiles begin  --> " + basePath);
        /* Creo la lista dei file zip */
        File zipDir = new File(basePath);
        int j=0;
        File [] entries = null;
        entries = zipDir.listFiles();
        // In index order, so the last zip seen is the highest.
        java.util.Arrays.sort(entries);
        int ret = 0;   
        for (j=0;j<entries.length;j++) {
        	if (entries[j].isFile()) {
        		System.out.println("File "+entries[j].getName());
        		if (entries[j].getName().startsWith(baseName) && entries[j].getName().endsWith(".zip")) {
        			System.out.println("File "+entries[j].getName());
                	// Takes the text between baseName plus its dot and ".zip": baseName "app.log"
                	// with "app.log.3.zip" gives "3", so ret becomes 4. A non-numeric middle part
                	// throws NumberFormatException out of this method.
                	String ss = entries[j].getName().substring(baseName.length()+1,entries[j].getName().indexOf(".zip"));
                	System.out.println("XXX = ["+ss+"]");
                	ret = Integer.parseInt(ss);
                	if (ret==maxIndex) {
                		shiftFiles();
                	} else {
                		ret++;
                	}
        		}
        	}
        }
		return ret;
	}

	public void writeEntry(String message, String levelName, String loggerName) {

		// Formats the message with the conversion pattern, then writes it according to
		// appenderKind.
		String line = PatternFormatter.format(new String(conversionPattern), message, levelName, loggerName);
		if (appenderKind == AppenderKind.FILE) {
			
			// For files the %n markers become the platform line separator, while the console
			// branch below removes them.
			line = line.replace("%n", System.getProperty("line.separator"));
			String basePath = LogRegistry.getBasePath();
			String fileName = basePath + File.separator + baseName;
			Writer fw = null;
			try {
				File logFile = new File(basePath);
				// The directory and file are recreated on demand, so writing still works if they
				// were removed after startup; a newly created file is made readable by all users.
				if (!logFile.exists()) {
					logFile.mkdir();
				}
				File file = new File(fileName);
		        if (!file.exists()) {
		            file.getParentFile().mkdirs();
		            if (file.createNewFile()) {
		                // File has been created successfully
		            	file.setReadable(true,false);
		            }
		        }
				// The file is reopened in append mode and closed for each entry, so its length is
				// current for the size check that follows.
				fw = new FileWriter(file, true);
				fw.write(line);
				fw.flush();
                fw.close();
                // Past 128000 bytes the file is zipped, deleted and recreated empty. With
                // lastIndex 2, rollCounter 7 and file "app.log", this gives app.log.2.zip holding
                // the entry "app.7.log".
                if (file.length() > 128000) {
                	int lastIndex = findLastIndex();
					String zipFileName = fileName + "." + lastIndex + ".zip";
					
					File zzz = new File(zipFileName);
					
					zipFile(zzz, file, rollCounter);
					zzz.setReadable(true,false);
					
					if (file.delete()) {
						if (file.createNewFile()) {
					        // File has been created successfully
					        file.setReadable(true,false);
					        System.out.println("NEW LOG FILE ");
					    }
					}
					
					if (rollCounter < 1024) {
						rollCounter++;
					} else {
						rollCounter=0;
					}
                }
			} catch (Exception ex) {
				// Any failure, including one during rolling, is printed and that entry is dropped;
				// the writer is closed here if it had been opened.
				System.out.println("Error Writing to file  --> " + fileName);
				ex.printStackTrace();
				try {
					if (fw != null) {
						fw.close();
					}
				} catch (IOException closeError) {
				}
			}
			
		}
		if (appenderKind == AppenderKind.CONSOLE) {
			line = line.replace("%n", "");
			System.out.print(line);
		}
		
	}

	/**
	 * Creates a zip at zzz with one entry: the source's name with rollcounter inserted before its
	 * last extension, or appended when the name has no dot or only a leading one, so "trace" with
	 * 3 becomes "trace.3". It returns true when it finishes; otherwise the I/O exception reaches
	 * the caller.
	 */
	private static boolean zipFile(File zzz, File file, int rollcounter) throws IOException {
		
		java.util.zip.ZipOutputStream zipFile = null;
        java.io.FileInputStream fis = null;
        boolean ZipSucc = false;
        try {
        	// Controlla se e' presente un'estensione al nome del file
        	String name = file.getName();
        	int i = name.lastIndexOf(".");
        	if (i > 0) {
        		name = name.substring(0, i) + "." + rollcounter + name.substring(i);
        	} else {
        		name = name+ "." + rollcounter;
        	}
            // crea il file zip e il relativo stream
            zipFile = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zzz));
            // crea la voce per il file da inserire nel contenitore zip (eliminando il percorso)
            zipFile.putNextEntry(new java.util.zip.ZipEntry(name));
            // aggiunge i dati del file con la versione compressa
            try {
	                fis = new java.io.FileInputStream(file);
	                byte[] buffer = new byte[1024];
	                int bytesRead;
	                // Copies 1024-byte blocks until read returns -1 at end of file.
	                while ((bytesRead = fis.read(buffer)) != -1) {
	                    zipFile.write(buffer, 0, bytesRead);
	                }
	                zipFile.flush();
            } finally {
                try {
                    fis.close();
                } catch (Exception es) {
                }
            }
            zipFile.closeEntry();
            // completa la scrittura del file zip e lo chiude
            zipFile.flush();
            ZipSucc = true;
        } finally {
            try {
                zipFile.close();
            } catch (Exception ez) {
            }
        }
        return ZipSucc;
	}

	/**
	 * Chooses the kind from the class name. RollingFileAppender gives FILE, and ConsoleAppender
	 * with Target System.out gives CONSOLE, each only when the provider supplies a
	 * ConversionPattern; every other case stays NONE. LogRegistry.configure must already have set
	 * the base path, since it is used below.
	 */
	public TraceFileAppender(String className, HashMap<String, String> appenderProps, ConfigProvider ip) {

		this.appenderClass = className;
		this.appenderProps = appenderProps;
		this.configProvider = ip;

		baseName = null;
		appenderKind = AppenderKind.NONE;
		
		// Track parameters
		if (className != null) {
    		if (className.equals("org.apache.log4j.RollingFileAppender")) {
    			baseName = appenderProps.get("File");
    			// Module Name extraction
	    		int lastIndexOf = baseName.lastIndexOf("/");
	    		if (lastIndexOf > 0) {
	    		  baseName = baseName.substring(lastIndexOf + 1);
	    		}
	    		lastIndexOf = baseName.lastIndexOf("\\");
	    		if (lastIndexOf > 0) {
	    			baseName = baseName.substring(lastIndexOf + 1);
	    		}
	    		
	    		String maxStr = appenderProps.get("IndexMax");
	    		if (maxStr != null) {
	    			maxIndex = Integer.parseInt(maxStr);
	    			if (maxIndex > 10) {
	    				maxIndex = 10;
	    			}
	    			// Values below 2 leave the number unchanged and only print a warning.
	    			if (maxIndex >= 2) {
	    				maxIndex--;
	    			} else {
	    				System.out.println("Wrong IndexMax parameter -> [" + maxStr + "]");
	    			}
	    		}
	    		
    		    String strProp = appenderProps.get("Append");
    		    if (strProp != null) {
    		      String strVal = strProp.toLowerCase();
    		      if (strVal != null) {
	    			    // Append=false, in any letter case, erases the live file and its zips;
	    			    // this must come after IndexMax parsing, because the erase range uses
	    			    // maxIndex.
	    			    if (0 == StringUtils.compare(strVal, "false")) {
	    			    	System.out.println("Erasing Trace files requested (" + baseName + ")");
	    			    	eraseOldFiles();
	    			    }
    		      }
    		    }
    			
    			HashMap<String, String> pro2 = configProvider.getProperties();
	    		if (pro2 != null) {
	    			conversionPattern = pro2.get("ConversionPattern");
	    			if (conversionPattern != null) {
	    				appenderKind = AppenderKind.FILE;
	    			}
	    		}
    		} else if (appenderClass.equals("org.apache.log4j.ConsoleAppender")) {
    			String propString = appenderProps.get("Target");
    			if (propString != null && propString.equals("System.out")) {
    				HashMap<String, String> pro2 = configProvider.getProperties();
		    		if (pro2 != null) {
		    			conversionPattern = pro2.get("ConversionPattern");
		    			if (conversionPattern != null) {
		    				appenderKind = AppenderKind.CONSOLE;
		    			}
		    		}
    			}
    		}
		}
		
    	// Startup recovery for file appenders finds a gap in the zip indexes, renames later zips
    	// downward and reads a zip's entry name to resume rollCounter.
    	if (baseName != null) {
    		
    		rollCounter = 0;
    		
    		// Search remove
    		int j = 0;
    		int k = 0;
    		File zipDestFile = null;
    		String fileNameZip = null;
    		// Stops at the first missing index k, or at k = maxIndex + 1 when indexes 0 to
    		// maxIndex all exist; zipDestFile is the last existing zip seen.
    		do {
    			fileNameZip = LogRegistry.getBasePath() + File.separator + baseName + "." + j + ".zip";
    			File check = new File(fileNameZip);
    			if (!check.exists()) {
    				k = j;
    				break;
    			} else {
    				j ++;
    				if (j > maxIndex) {
    					k = j;
    					zipDestFile = check;
    					break;
    				}
    			}
    			zipDestFile = check;
    		} while (j <= 10);
    		
			j = k;
			// Starting at k, this loop advances only while zips exist there, which can happen only
			// when k is maxIndex + 1; j ends one past the last of them.
			do {
				fileNameZip = LogRegistry.getBasePath() + File.separator + baseName + "." + j + ".zip";
				File check = new File(fileNameZip);
				if (!check.exists()) {
					break;
				}
				j++;
				zipDestFile = check;
			} while (j <= 10);
    		
			System.out.println("J = " + j);
			if (j > k) {
				// Pairs x from maxIndex downward with y from j - 1 downward, replacing any file at
				// x; maxIndex 4 and j 7 begin by renaming index 6 onto 4, then 5 onto 3.
				for (int x = maxIndex,y = j-1; x>=0; x--, y--) {
					String source = LogRegistry.getBasePath() + File.separator + baseName + "." + y + ".zip";
					String dest = LogRegistry.getBasePath() + File.separator + baseName + "." + x + ".zip";
					System.out.println("rename from " + "[" + source + "]" + " to " + "[" + dest + "]");
					
					File sourceFile = new File(source);
					File destFile = new File(dest);
					
					if (sourceFile.exists()) {
						destFile.delete();
						sourceFile.renameTo(destFile);
					}
				}
			}
			
			// Splits the first entry name and baseName on dots and takes the first part where they
			// differ as the stored counter: "app.log" against "app.7.log" differs at part 1, "7",
			// so counting resumes at 8.
			if (zipDestFile != null) {
				
				InputStream fis = null;
				ZipInputStream zipStream = null;
				try {
					fis = new FileInputStream(zipDestFile);
	                zipStream = new ZipInputStream(fis);
	                
	                ZipEntry entry = zipStream.getNextEntry();
	                System.out.println("1) --> " + entry.getName());
	                System.out.println("2) --> " + baseName);
	                String strA[] = entry.getName().split("\\."); 
	                String strB[] = baseName.split("\\."); 
	                
	                int p = 0;
	                while (p < strB.length && (0 == StringUtils.compare(strA[p],strB[p]))) {
	                	p++;
	                }
	                
	                System.out.println("9) --> " + strA[p]);
	                
	                rollCounter = Integer.parseInt(strA[p]);
	                if (rollCounter < 1024) {
						rollCounter++;
					} else {
						rollCounter=0;
					}

				} catch (Exception e) {
	                // A missing entry, an unreadable zip or a non-numeric part ends up here, and
	                // rollCounter keeps its value of 0.
	                e.printStackTrace();

				} finally { // to clean up and close streams.
					try {
						if (zipStream != null)
							zipStream.close();

						if (fis != null)
							fis.close();
					} catch (IOException e) {
					}
				}
			}
			
    	}
	}

	/**
	 * Deletes the live file and zips 0 through maxIndex.
	 */
	private void eraseOldFiles() {
		
		String basePath = LogRegistry.getBasePath();
		
		String fileName = basePath + File.separator + baseName;
		try {
			File logFile = new File(basePath);
			// The execute permission for all users is set only when the directory is created by
			// this call.
			if (logFile.mkdirs()) {
				System.out.print("setExecutable --> " + logFile.setExecutable(true, false));
			}
			File file = new File(fileName);
	        if (file.exists()) {
	            file.delete();
	        }
			// Only indexes up to the current maxIndex are removed, so any zips above it stay on
			// disk.
			for (int j = 0; j <= maxIndex; j++) {
				File zfile = new File(fileName + "." + j + ".zip");
				if (zfile.exists()) {
					zfile.delete();
				}
			}
		} catch (Exception ex) {
			System.out.println("Error Erasing files   --> " + fileName);
			ex.printStackTrace();
		}

	}
	
	/**
	 * Deletes index 0 and renames each existing index i onto i - 1 for i from 1 to maxIndex,
	 * freeing the top slot; with maxIndex 4, .1 becomes .0 and .4 becomes .3.
	 */
	private boolean shiftFiles() {
		
		int i;
		String fileName = LogRegistry.getBasePath() + File.separator + baseName + "." + "0" +".zip";
		File file = new File(fileName);
        file.delete();
		
		for (i=1; i<=maxIndex;i++) {
			fileName = LogRegistry.getBasePath() + File.separator + baseName + "." + i +".zip";
			File targetFile = new File(fileName);
	        if (targetFile.exists()) {
	        	targetFile.renameTo(file);
	        }
	        file = targetFile;
		}
		
        boolean success = true;
        if (i != maxIndex) {
        	success = false;
        }
        
		return success;
		
	}
	
	@Override
	public String toString() {
		// The kind is never null here, because the constructor assigns NONE before anything else.
		String retStr = "CLASS -> " + this.appenderClass;
		retStr += System.getProperty("line.separator");
		retStr += "Conversion Pattern -> " + this.conversionPattern;
		retStr += System.getProperty("line.separator");
		retStr += "Appender Type -> " + this.appenderKind.name();
		retStr += System.getProperty("line.separator");
		return retStr;
	}

	
}
