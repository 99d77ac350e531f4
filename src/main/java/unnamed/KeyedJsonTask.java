/*
 * Abstract task base that carries an id set, a JSON object and a score alongside its listener.
 */
package unnamed;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class KeyedJsonTask extends AsyncTaskBase {
    public final HashSet<String> ids;
    public final JSONObject json;
    public final double score;


    public KeyedJsonTask(AsyncTaskBase.TaskListener listener, HashSet<String> ids, JSONObject json, double score) {
        super(listener);
        // The set is copied, so later edits to the caller's set don't reach this task.
        this.ids = new HashSet<>(ids);
        this.json = json;
        this.score = score;
    }

}
