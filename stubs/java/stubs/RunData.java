package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The run's data for the stand-ins in stubs/: the folder named by the system property stubs.data
 * (the run and the tests set it; the app's code never names it). "{storage}" in a data file stands
 * for the storage folder, so pictures in the data point at its local files.
 */
public final class RunData {

    private RunData() {
    }

    public static File file(String name) {
        return new File(System.getProperty("stubs.data", "stubs/data"), name);
    }

    /** The JSON object of a data file, or null when the run has no such file. */
    public static JSONObject json(String name) {
        File file = file(name);
        if (!file.isFile()) {
            return null;
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return new JSONObject(text.replace("{storage}", "file://" + file("storage").getAbsolutePath()));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }
}
