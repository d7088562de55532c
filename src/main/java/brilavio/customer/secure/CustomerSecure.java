/*
 * Recovers secret bytes from a hex secret code by single-DES decryption. The key is derived from
 * keyStr and the bytes of alt with SHA-1 over 1024 iterations. Output comes only for type MAC with
 * keyStr equal to the fixed literal; every other request returns null.
 */
package brilavio.customer.secure;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import brilavio.ct.des.DesCipher;
import brilavio.ct.pbe.PbeShaMacFactory;
import brilavio.customer.abstracted.ICustomerSecure;
import brilavio.fo.oid.ObjectIdRegistry;
import brilavio.fw.util.HexCodec;
import brilavio.fw.util.StringUtils;

public class CustomerSecure implements ICustomerSecure {

	private String secretCode ;
	
	public CustomerSecure( String secretCode ) {

		// Spaces are removed so that the substring offsets count only hex characters: each 16
		// characters make one 8-byte block.
		this.secretCode = secretCode.replace(" ","");	
	}

	@Override
	public byte[] get( SEC_INFO_TYPE type, String keyStr, String alt) {

		ByteArrayOutputStream os = null ;
		byte[] output = null;

		if ( StringUtils.compare(keyStr, "smartpin") == 0) {
			
			switch (type) {
	
			case MAC:
	
				// At least 32 hex characters, two blocks, are required; a shorter code returns
				// null.
				if ( secretCode.length() >= 32 ) {
													
					byte[] md1 = HexCodec.decode( secretCode.substring(0, 16)) ;
					byte[] md2 = HexCodec.decode( secretCode.substring(16, 32)) ;
	
					// Any exception is discarded and leaves output null, so callers see the same
					// null as for a short code.
					try {

						// derive the decryption key from the password and the alternate information

						byte[] keyMD5 = PbeShaMacFactory.computeMac(keyStr, ObjectIdRegistry.sha1Oid, alt.getBytes(), 1024);						
						DesCipher key = new DesCipher( keyMD5 ) ;	
								
						os = new ByteArrayOutputStream();

						byte[] md1dec = key.decryptBlock(md1);		
						
						os.write( md1dec ) ;
						os.write( key.decryptBlock(md2) );
						
						// third block only when the secret code is long enough, else the first block again
						os.write( (secretCode.length() >= 48) ? key.decryptBlock(HexCodec.decode(secretCode.substring(32, 48))) : md1dec );
	
						output = os.toByteArray();
	
					} 					
					catch (Exception e) {
					}
					finally
					{
						if ( os != null )
							try {
								os.close();
							} catch (IOException e) {
							}
					}
				}
				break;
			default:
				break;
			}		
		}
		
		return output ;
	}
}
