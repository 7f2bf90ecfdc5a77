/*
 * Fetches place name suggestions from the Places autocomplete web service and feeds them to an
 * autocomplete text field. autocomplete URL-encodes the typed text, returns an empty list for text
 * that starts with an input that earlier gave no results, returns a cached list when present, and
 * otherwise downloads and parses the JSON reply. The adapter's filter calls autocomplete on each
 * filtering pass, keeps the list in the outer object's predictions field, and publishResults hands
 * it to the adapter. The cache and the rejected prefix list are static, so they are shared by
 * every instance for the life of the process.
 */
package info.selmevia.diary;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesApi
{

    /**
     * Keyed by the URL-encoded input; autocomplete returns a stored list directly instead of
     * making a request.
     */
    private static Hashtable<String, ArrayList<String>> placesCache = new Hashtable<String, ArrayList<String>>();
    // Encoded inputs that gave no predictions; inputs starting with them are not looked up again.
    private static ArrayList<String> rejectedPrefixes = new ArrayList<String>();

    /**
     * Address of the Places web service; the system property "places.baseUrl" points it
     * elsewhere (e.g. the stand-in in stubs/places).
     */
    static String baseUrl = System.getProperty("places.baseUrl", "https://maps.googleapis.com");

    private ArrayList<String> predictions;




    /**
     * Returns null on a malformed URL or network error, an empty list for a rejected prefix, and
     * otherwise the description of each prediction in reply order.
     */
    static ArrayList<String> autocomplete(PlacesApi outer, String input)
    {
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        String encodedInput = null;
        boolean rejected = false;

        try
        {
            encodedInput = URLEncoder.encode(input, "utf8");

            // If "ab" gave no predictions, "abc" starts with it and gets an empty list without a
            // request.
            for(int i = 0; i != rejectedPrefixes.size(); ++i)
            {
                String prefix = rejectedPrefixes.get(i);

                if(encodedInput.startsWith(prefix))
                {
                    rejected = true;
                    break;
                }
            }

            if(rejected)
            {
                return new ArrayList<String>();
            }

            if(placesCache.containsKey(encodedInput))
            {
                return placesCache.get(encodedInput);
            }

            String apiKey = "key=YOUR_PLACES_API_KEY";
            // The query restricts predictions to a country component and appends the encoded input
            // as the last parameter.
            StringBuilder sb = new StringBuilder(baseUrl + "/maps/api/place/autocomplete/json?" + apiKey + "&components=country:hk");

            sb.append("&input=");
            sb.append(URLEncoder.encode(input, "utf8"));

            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            int read;
            char[] buff = new char[1024];

            // Reads the reply in 1024 character chunks until end of stream.
            while ((read = in.read(buff)) != -1)
            {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e)
        {
            return null;
        } catch (IOException e)
        {
            Log.e("diary", "Error connecting to Places API", e);
            return null;
        } finally
        {
            // Runs on every path, including the early returns, so the connection is always
            // released.
            if (conn != null)
            {
                conn.disconnect();
            }
        }

        ArrayList<String> resultList = null;

        try
        {
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            resultList = new ArrayList<String>(predsJsonArray.length());

            for (int i = 0; i < predsJsonArray.length(); i++)
            {
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
            }
        } catch (JSONException e)
        {
            Log.e("diary", "Cannot process JSON results", e);
        }

        // An empty input is not recorded, because every later input would start with it and be
        // rejected.
        if(resultList.size() == 0)
        {
            if(!encodedInput.equals(""))
                rejectedPrefixes.add(encodedInput);
        }

        return resultList;
    }





    /**
     * Adapter for an autocomplete field. The filter stores its results in the outer PlacesApi, and
     * publishResults copies the ones of its own pass into this adapter.
     */
    public class PlacesAutoCompleteAdapter extends ArrayAdapter implements Filterable
    {
        private ArrayList<String> predictions;
        public PlacesAutoCompleteAdapter(Context context, int textViewResourceId)
        {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            // Stays 0 until the first filtering pass publishes a list.
            if (predictions == null)
                return 0;
            else
                return predictions.size();
        }

        @Override
        public String getItem(int position) {
            return predictions.get(position);
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint)
                {
                    FilterResults filterResults = new FilterResults();

                    if (constraint != null)
                    {
                        // performFiltering runs off the main thread; the list goes into the outer
                        // object's field and is also returned as the filter values.
                        PlacesApi.this.predictions = PlacesApi.autocomplete(PlacesApi.this, constraint.toString());
                    }
                    else
                    {
                        PlacesApi.this.predictions = new ArrayList<String>();
                    }

                    filterResults.values = PlacesApi.this.predictions;
                    filterResults.count = PlacesApi.this.predictions.size();
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    predictions = (ArrayList<String>) filterResults.values;

                    // A non-empty result refreshes the list; an empty one invalidates it so the
                    // dropdown has nothing to show.
                    if (filterResults != null && filterResults.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };

            return filter;
        }
    }
}
