/*
 * Holds one terminal's name and description parsed by TerminalSpinnerAdapter.
 */
package d.e.a.b.location;

public class Terminal {
    public String description;
    public String name;
}
