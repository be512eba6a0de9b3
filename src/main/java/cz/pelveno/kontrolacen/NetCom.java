/*
 * Sends HTTPS GET requests to a single fixed endpoint and returns the reply body as text, and
 * reads one string field out of a JSON reply. The request type, key, data and device id all travel
 * in the query string. onCreate relaxes the StrictMode thread policy for the calling thread before
 * anything else runs.
 */
package cz.pelveno.kontrolacen;

import android.os.Bundle;
import android.os.StrictMode;

import d.e_2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class NetCom extends e_2 {

    public String baseUrl = "https://prices.example/api.php";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Povolení síťových operací v hlavním vlákně
        final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }


    /**
     * Only requestType is added to the URL unencoded; the other three values are URL-encoded as
     * UTF-8, and String.valueOf turns a null argument into the text "null" first. The whole body
     * is returned with a newline after every line, so a one-line reply [12,15] comes back as
     * "[12,15]\n". A malformed URL or any I/O failure returns null.
     */
    public final String fetchResponse(String requestType, String authKey, String data, String deviceId) {
        HttpsURLConnection urlConnection = null;
        try {
            // Inicializace a připojení k serveru
            URL url = new URL(baseUrl + "?a=" + requestType
                    + "&k=" + URLEncoder.encode(String.valueOf(authKey), "UTF-8")
                    + "&d=" + URLEncoder.encode(String.valueOf(data), "UTF-8")
                    + "&devid=" + URLEncoder.encode(String.valueOf(deviceId), "UTF-8"));
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.connect();

            // Získání response dat ze serveru
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String radek;
            while ((radek = reader.readLine()) != null) {
                response.append(radek + "\n");
            }

            // Vysypání dat a vrácení získaného výsledku
            reader.close();
            return response.toString();
        }
        catch (MalformedURLException ex) {ex.printStackTrace();}
        catch (IOException ex) {ex.printStackTrace();}
        finally {
            // The finally block runs before either return, so the connection is released whether
            // the body was read or an exception was caught.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                }
                catch (Exception ex) {ex.printStackTrace();}
            }
        }
        return null;
    }


    /**
     * Text that is not a JSON object throws JSONException to the caller. A missing field instead
     * yields the string "error". Non-string values are converted, so {"branch":5} gives "5".
     */
    public final String getJsonField(String jsonResponse, String fieldName) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonResponse);
        String result;

        // Získání odpovědi JSON
        try {
            result = jsonObject.getString(fieldName);
        } catch (JSONException ex) {
            result = "error";
        }

        return result;
    }
}
