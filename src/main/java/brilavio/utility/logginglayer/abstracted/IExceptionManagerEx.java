/*
 * Logs an exception under the name of a class.
 */
package brilavio.utility.logginglayer.abstracted;

public interface IExceptionManagerEx {

	void LogException(Exception ex, String className);
}
