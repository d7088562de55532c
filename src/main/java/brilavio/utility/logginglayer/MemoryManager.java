/*
 * Writes memory-usage trace lines to "MemoryTraceLogger", or to standard output when that logger
 * is absent. Each LogMemory call asks for a garbage collection, samples used heap and reports it
 * together with its change since the previous call. That previous sample is a static field, so the
 * change is shared by all instances. MemoryandProcessCheck writes a snapshot of heap figures in
 * megabytes instead.
 */
package brilavio.utility.logginglayer;

import brilavio.utility.logginglayer.abstracted.IMemoryManagerEx;

public class MemoryManager implements IMemoryManagerEx
{
	
	/**
	 * Used heap in bytes at the previous LogMemory call; zero means there has been no call yet,
	 * which selects the START banner branch.
	 */
	private static long lastUsedMemory = 0;
	
	public MemoryManager() {
		
	}

	@Override
	public void LogMemory(String str, String className, String methodName) {

		String text = "";

		String caller = "(" + className + ".java) " + methodName + ": ";

		Runtime rt = Runtime.getRuntime();
        // Asks the JVM to collect garbage before sampling so that used memory counts less garbage;
        // the JVM may ignore the request.
        rt.gc();
        long totalMemory = rt.totalMemory();
        long freeMemory = rt.freeMemory();
        long usedMemory   = totalMemory - freeMemory;
        
        text += "[0x" + String.format("%08X", usedMemory) + "] ";
        String EntryText = "[DELTA: ";
        
        // Only the magnitude is printed: a previous 0x00100000 and a current 0x000C0000 give
        // -0x40000, which is logged as "(Back)0x00040000".
        if (lastUsedMemory != 0) {
        	long deltaMemory  = usedMemory - lastUsedMemory;
        	if(deltaMemory < 0) {
        		deltaMemory = -deltaMemory;
        		EntryText += "(Back)";
        	}
	        EntryText += "0x" + String.format("%08X", deltaMemory) + "] ";
        } else {
        	if (Logs.MemoryTraceLogger() != null) {
        		Logs.MemoryTraceLogger().info("\r\n                                                    <<<<<<<<<<<<<<<<<<< START >>>>>>>>>>>>>>>>>>>>>\r\n");
        	}
        	// The first call has no baseline, so the delta slot holds the program.name system
        	// property instead of a number.
        	EntryText += System.getProperty("program.name");
        }
        
        // Stored before logging so that the next call measures its change from this sample.
        lastUsedMemory = usedMemory;
        text += EntryText + " (Mem=" + String.valueOf(usedMemory) + ") ";
        
        text += caller + str + "\r\n";
        
		// Redirect on console
		if (Logs.MemoryTraceLogger() != null) {
			Logs.MemoryTraceLogger().info(text);
		} else {
			System.out.println("REDIRECTED to console -> " + text);
		}
	}

	@Override
	public void LogMemory(byte[] buffer, String str, String className, String methodName) {
		
		// Logs the memory line first, then the buffer as lowercase hex with sixteen bytes per
		// line; each byte has its format space plus one more, so {0x0A, 0xFF} gives "0a  ff  ".
		LogMemory(str, className, methodName);
		
		String line = "";
        int i = 0;
        
        while (i < buffer.length) {
            
            // The mask maps the signed byte to 0..255, so -1 prints as ff instead of a
            // sign-extended value.
            line += (String.format("%02x ", buffer[i] & 0xFF)) + " ";
            i++;
            
            if (i % 16 == 0) {
                line += ("\r\n");
            }
        }
        
        String text = line + "\r\n";
        // Redirect on console
        if (Logs.MemoryTraceLogger() != null) {
        	Logs.MemoryTraceLogger().info(text);
		} else {
			System.out.println("REDIRECTED to console -> " + text);
		}
        
	}

	@Override
	public boolean MemoryandProcessCheck(String header, boolean memoryCheck, boolean ToBeDoneRequested) {

		StringBuilder sb = new StringBuilder();
		Runtime rt = Runtime.getRuntime();
        rt.gc();
        
        if (memoryCheck) { 
       		// 1048576 is the number of bytes in a megabyte, and integer division truncates, so 1.9
       		// MB shows as 1.
       		sb.append("Used Memory:" + (rt.totalMemory() - rt.freeMemory()) / 1048576L);
       		sb.append(System.getProperty("line.separator"));
       		sb.append("Free Memory:" + rt.freeMemory() / 1048576L);
       		sb.append(System.getProperty("line.separator"));
       		sb.append("Total Memory:" + rt.totalMemory() / 1048576L);
       		sb.append(System.getProperty("line.separator"));
       		sb.append("Max Memory:" + rt.maxMemory() / 1048576L);
       		sb.append(System.getProperty("line.separator"));
        }
        if (ToBeDoneRequested) {
			sb.append("TO BE DONE ");
			sb.append(System.getProperty("line.separator"));
        }

        // Redirect on console
        if (Logs.MemoryTraceLogger() != null) {
        	Logs.MemoryTraceLogger().info(sb.toString());
        } else {
			System.out.println("REDIRECTED to console -> " + sb.toString());
		}

		// Returns true in every case; the flags only decide which lines are written.
		return true;
	}
	
}
