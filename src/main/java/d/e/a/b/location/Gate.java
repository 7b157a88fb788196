/*
 * Holds one gate entry as parsed from JSON by GateSpinnerAdapter.
 */
package d.e.a.b.location;

public class Gate {
    public int gateIndex;
    public String location;
    public boolean newLocationType;
    public String locationType;
}
