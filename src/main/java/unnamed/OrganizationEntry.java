/*
 * Plain public fields for a contact's company, title, label and type.
 */
package unnamed;

/**
 * One organization row of a contact.
 */
public class OrganizationEntry {
    public int primary;
    public int type;
    public String company;
    public String title;
    public String label;
}
