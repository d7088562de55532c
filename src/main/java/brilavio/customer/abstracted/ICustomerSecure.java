package brilavio.customer.abstracted;

/**
 * Gives the secret material of a customer, by kind and key name.
 */
public interface ICustomerSecure {

	public enum SEC_INFO_TYPE {
		MAC
	}

	/**
	 * Returns null when the kind or the key name is not known, or the material can't be made.
	 */
	byte[] get(SEC_INFO_TYPE type, String keyStr, String alt);
}
