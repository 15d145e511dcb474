package app.model;

/**
 * A country as the server lists it. The flag code is two code points, e.g. "U+1F1EC, U+1F1ED".
 */
public class CountryItem {
    private int id;
    private String name;
    private String telephoneCode;
    private String flagCode;

    public void setDetails(int id, String name, String telephoneCode, String flagCode) {
        this.id = id;
        this.name = name;
        this.telephoneCode = telephoneCode;
        this.flagCode = flagCode;
    }

    public String getName() {
        return name;
    }

    public String getTelephoneCode() {
        return telephoneCode;
    }

    public String getFlagCode() {
        return flagCode;
    }
}
