/*
 * Turns a JSON array of terminal objects into Terminal entries and spinner labels shown by
 * description, with a leading prompt label that offsets spinner positions by one from the
 * terminals list.
 */
package d.e.a.b.location;

import android.content.Context;

import app.store.AppResources;
import app.store.TitledSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TerminalSpinnerAdapter extends TitledSpinnerAdapter {
    public List<Terminal> terminals;
    public List<String> labels;


    public TerminalSpinnerAdapter(Context context, JSONArray terminalsJsonArray) {
        super(context, AppResources.Layout.grab_spinner_item_with_arrow);

        loadTerminals(context, terminalsJsonArray);
        this.addAll(labels);
    }

    public Terminal getTerminal(int i) {
        // Position 0 is the prompt, so e.g. position 2 returns terminals.get(1); 0 or a negative
        // position gives null.
        if (i > 0) {
            return terminals.get(i - 1);
        }
        return null;
    }

    private void loadTerminals(Context context, JSONArray terminalsJsonArray) {
        this.terminals = new ArrayList<>();
        this.labels = new ArrayList<>();

        this.labels.add(context.getString(AppResources.StringIds.select_terminal));

        for (int i = 0, len = terminalsJsonArray.length(); i < len; ++i) {
            // Non-object entries are skipped in both lists so they stay aligned; a missing key
            // gives an empty string.
            JSONObject terminalJson = terminalsJsonArray.optJSONObject(i);

            if (terminalJson != null) {
                Terminal terminal = new Terminal();
                terminal.description = terminalJson.optString("terminalDescription");
                terminal.name = terminalJson.optString("terminalName");

                terminals.add(terminal);
                labels.add(terminal.description);
            }
        }
    }
}
