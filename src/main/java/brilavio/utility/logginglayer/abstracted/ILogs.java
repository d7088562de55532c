package brilavio.utility.logginglayer.abstracted;

/**
 * The four log managers every SDK class writes through. They stay null until initialize is
 * called, so the application calls it once before using the SDK.
 */
public abstract class ILogs {

	public static IMonitoringManagerEx IMonitoringManager = null;
	public static IDebugManagerEx IDebugManager = null;
	public static IExceptionManagerEx IExceptionManager = null;
	public static IMemoryManagerEx IMemoryManager = null;

	public static void initialize(IMonitoringManagerEx monitoring, IDebugManagerEx debug,
			IExceptionManagerEx exception, IMemoryManagerEx memory) {
		IMonitoringManager = monitoring;
		IDebugManager = debug;
		IExceptionManager = exception;
		IMemoryManager = memory;
	}
}
