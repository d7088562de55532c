package coop.up.beneficiaire;

/**
 * Card address, mapped to a Tap and Pay UserAddress
 */
public class CardAddress {
    /**
     * Field names match the snake_case keys of the JSON that Gson parses.
     */
    public String address1;
    public String country_code;
    public String locality;
    public String name;
    public String postal_code;
    public String administrative_area;
    public String address2;
    public String phone_number;
    
}
