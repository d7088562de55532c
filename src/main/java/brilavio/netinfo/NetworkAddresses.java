/*
 * Finds an address of this machine by walking the network interfaces and their addresses in
 * enumeration order, skipping loopback addresses. getLocalAddress returns the first address of a
 * chosen family as text, or an empty string. getLanAddress returns an InetAddress: it prefers a
 * site-local IPv4 address, then the first other non-loopback address, then the JDK's local host,
 * and reports any failure as an UnknownHostException.
 */
package brilavio.netinfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import lombok.SneakyThrows;

public class NetworkAddresses 
{
	/**
	 * The family is judged from the text form alone, with a colon marking IPv6, and the first
	 * match in enumeration order wins.
	 */
	public static String getLocalAddress(boolean useIPv4)
	{
		try 
		{
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) 
			{
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs)
				{
					if (!addr.isLoopbackAddress()) 
					{
						String sAddr = addr.getHostAddress();
						boolean ipV4Address = sAddr.indexOf(':') < 0;

						if (useIPv4)
						{
							if (ipV4Address)
								return sAddr;
						} 
						else
						{
							if (!ipV4Address) 
							{
								int delim = sAddr.indexOf('%');	// drop IPv6 zone suffix
								// For example "fe80::1%wlan0" comes back as "FE80::1"; an address
								// without '%' is only upper-cased.
								return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
							}
						}
					}
				}
			}
		} 
		catch (Exception ex)
		{ 
			ex.printStackTrace();
		} 	
		// Reached when no non-loopback address of the requested family exists or enumeration
		// threw; callers get an empty string in both cases, never null.
		return "";
	}
	
	//renvoie la preference
	@SneakyThrows
	public static InetAddress getLanAddress() 
	{
		try 
		{
			InetAddress candidateInterface = null;
			for (Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces(); ifaces.hasMoreElements();) 
			{
				NetworkInterface iface = ifaces.nextElement();
				for (Enumeration<InetAddress> inetAddrs = iface.getInetAddresses(); inetAddrs.hasMoreElements();)
				{
					InetAddress inetAddr = inetAddrs.nextElement();
					if (!inetAddr.isLoopbackAddress())
					{
						System.out.println(">>>>>>>>>>>>>>> THD DEBUG : IP -> "+inetAddr.getHostAddress());
						// Site-local IPv6 addresses enter this branch but are neither returned nor
						// kept as a candidate; only a site-local IPv4 address returns at once.
						if (inetAddr.isSiteLocalAddress())
						{
							if (inetAddr.getHostAddress().indexOf(':') < 0)
								return inetAddr;
						}
						else if(candidateInterface == null)
						{
							// Only the first non-site-local address is kept, whatever its family,
							// so later ones never replace it.
							candidateInterface = inetAddr;
						}
					}
				}
			}

			if (candidateInterface != null)
				return candidateInterface;
	
			InetAddress jdkSuppliedAddress = InetAddress.getLocalHost();
			if (jdkSuppliedAddress == null)
				throw new UnknownHostException("The JDK InetAddress.getLocalHost() method unexpectedly returned null.");
	
			return jdkSuppliedAddress;
		} 
		catch (Exception e)
		{
			// Every failure, including the UnknownHostException thrown just above, is wrapped here
			// with the original as its cause; @SneakyThrows lets this checked exception escape
			// although the method declares none.
			UnknownHostException unknownHostException = new UnknownHostException("Failed to determine LAN address: " + e);
			unknownHostException.initCause(e);
			
			throw unknownHostException;
		}		
    }

}
