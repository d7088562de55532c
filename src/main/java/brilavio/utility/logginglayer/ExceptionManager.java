/*
 * Turns an exception into one block made of its class, the caller-supplied class name, its message
 * and each stack frame, and logs it at error level through "ExceptionLogger". It then logs one
 * short line per nested cause, or prints each piece to standard output when that logger is absent.
 */
package brilavio.utility.logginglayer;

import brilavio.utility.logginglayer.abstracted.IExceptionManagerEx;

public class ExceptionManager implements IExceptionManagerEx {

	@Override
	public void LogException(Exception ex, String className) {
		
		StackTraceElement elements[] = null;
		
		elements = ex.getStackTrace();
		String text = "Exception " + ex.getClass().getName() + " on " + className + ".java" + System.lineSeparator();
		if (ex.getMessage() != null)
			text += ex.getMessage() + System.lineSeparator();
		// A null stack trace replaces the header and message built above instead of adding to
		// them.
		if (elements == null) {
			text = "Empty Stack trace";
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < elements.length; i++) {
				sb.append(elements[i].toString());
				sb.append(System.lineSeparator());
			}
			text += sb.toString();
		}
		if (Logs.ExceptionLogger() != null) {
			Logs.ExceptionLogger().error(text);
		} else {
			// Redirect on console
			System.out.println("REDIRECTED to console -> " + text);
		}
		
		// Starts at the exception itself and steps through getCause until it returns null, logging
		// only each cause's message and not its stack.
		Throwable cause = ex;
		while ((cause = cause.getCause()) != null) {
			if (Logs.ExceptionLogger() != null) {
				Logs.ExceptionLogger().error(className + ".java (Cause) " + cause.getMessage() + System.lineSeparator());
			} else {
				// Redirect on console
				System.out.println("REDIRECTED to console -> " + className + ".java (Cause) " + cause.getMessage() + System.lineSeparator());
			}
		}
		
	}
	
}
