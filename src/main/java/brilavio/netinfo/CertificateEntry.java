/*
 * Holds one certificate together with the alias and integer index it was created with. All three
 * are set once in the constructor and, with no setters, are only read back afterwards.
 */
package brilavio.netinfo;

import java.security.cert.Certificate;

public class CertificateEntry
{
	private String alias;
	private int index;
	private Certificate certificate;

	public CertificateEntry(String alias, int index,Certificate entry)
	{
		super();
		this.alias = alias;
		this.index = index;
		this.certificate=entry;
	}

	public int getIndex()
	{
		return index;
	}

	public String getAlias()
	{
		return alias;
	}

	public Certificate getCertificate() 
	{
		return certificate;
	}	
}
