/*
 * Thin static wrappers over String and ArrayList methods. Only isEmpty accepts null; the others
 * throw when s or al is null.
 */
package brilavio.fw.util;

import java.util.ArrayList;

public class StringUtils 
{
	public static String empty = "";
	
	public static char charAt(String s, int pos)
	{
		return(s.charAt(pos));
	}
	
	public static int compare(String s1, String s2) 
	{
        // Tests only equality: it returns 0 when the strings are equal or both null, otherwise -1.
        // So compare("b","a") is -1 and the result never gives an order.
        return (s1 != null ? !s1.equals(s2) : s2 != null) ? -1 : 0 ;
    }	

	public static String substring(String s,int pos)
	{
		return(s.substring(pos));
	}

	public static boolean isEmpty(String s) 
	{
		return (s == null || s.isEmpty());
	}
	
	public static int length(String s) 
	{
		return(s.length());
	}
		
	public static boolean startsWith(String s, String str) 
	{
		return(s.startsWith(str));
	}

	public static boolean contains(ArrayList<String> al, String str) 
	{
		return al.contains(str);
	}
	
	public static int indexOf(String s, String value)
	{
	    return s.indexOf(value);
	}
}
