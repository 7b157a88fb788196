/*
 * Turns a JSON array of gate objects into Gate entries and spinner labels, with a leading prompt
 * label, so spinner positions are offset by one from the gates list. reload replaces both lists
 * and the labels shown.
 */
package d.e.a.b.location;

import android.content.Context;

import app.store.AppResources;
import app.store.TitledSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GateSpinnerAdapter extends TitledSpinnerAdapter {
    public List<Gate> gates;
    public List<String> labels;

    public GateSpinnerAdapter(Context context, JSONArray gatesJsonArray) {
        super(context, AppResources.Layout.grab_spinner_item_with_arrow);

        loadGates(context, gatesJsonArray);
        this.addAll(labels);
    }

    private void loadGates(Context context, JSONArray gatesJsonArray) {
        this.gates = new ArrayList<>();
        this.labels = new ArrayList<>();

        this.labels.add(context.getString(AppResources.StringIds.select_gate));

        for (int i = 0, len = gatesJsonArray.length(); i < len; ++i) {
            // Non-object entries are skipped in both lists, which keeps labels and gates aligned;
            // missing keys give "", false or 0.
            JSONObject gateJson = gatesJsonArray.optJSONObject(i);

            if (gateJson != null) {
                Gate gate = new Gate();
                gate.location = gateJson.optString("location");
                gate.newLocationType = gateJson.optBoolean("bNewLocationType");
                gate.gateIndex = gateJson.optInt("locationGateIndex");
                gate.locationType = gateJson.optString("locationType");

                gates.add(gate);
                labels.add(gate.location);
            }
        }
    }

    public void reload(Context context, JSONArray gatesJsonArray) {
        this.clear();
        this.loadGates(context, gatesJsonArray);
        this.addAll(labels);
    }

    public Gate getGate(int i) {
        // Position 0 is the prompt, so e.g. position 3 returns gates.get(2); 0 or a negative
        // position gives null.
        if (i > 0) {
            return gates.get(i - 1);
        }
        return null;
    }
}
