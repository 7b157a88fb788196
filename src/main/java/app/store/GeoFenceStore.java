package app.store;

import android.content.SharedPreferences;

import com.welsanix.sky.grabsdk.GeoFenceSavedObject;
import com.welsanix.sky.grabsdk.GeoFenceSavedObjectHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Bu yapi input olarak bir GeoFence key verildiginde o keyi veya keyleri cihaz yerel depolama birimine kaydeden fonksiyonlar icerir.
 *
 */
public class GeoFenceStore {

    /**
     * Stays null until getHolder() loads it. addFence() and removeFences() load it first when it
     * is still null.
     */
    public GeoFenceSavedObjectHolder holder=null;

    // singleton haline getirmek icin instance gereklidir, ona erismek icin
    public static GeoFenceStore instance=null;
    /**
     * Creates the single instance on the first call and returns that same instance on every later
     * call.
     */
    public static GeoFenceStore getInstance() {
        if (instance==null) {
            instance = new GeoFenceStore();
            return instance;
        }
        return instance;
    }

    // INPUT olarak GeoFence key almakta, o key'i sahfi belleginde saklar
    public void addFence(String fence)
    {
        GeoFenceSavedObject obj=new GeoFenceSavedObject();
        obj.setFenceKey(fence);
        // Appended without a duplicate check, so adding a key twice stores it twice.
        if(holder==null)
        getHolder();
        holder.getSavedObjects().add(obj);
        // obje json'a cevriliyor ve depolama birimine atiliyor
        Gson gson = new Gson();
        Type type = new TypeToken<GeoFenceSavedObjectHolder>() {
        }.getType();
        // The whole holder is saved every time and replaces the previous value under
        // GrabPrefs.geoFenceKey.
        String dataJson = gson.toJson(holder, type);
        if (dataJson != null && dataJson != "") {
            SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(GrabPrefs.geoFenceKey, dataJson);
            // apply() returns before the write reaches disk.
            editor.apply();
        }
    }

    /**
     * Removes every stored entry whose key equals any of the values, then saves the remaining
     * list.
     */
    public void removeFences(ArrayList<String> values)
    {
        // once fence listesini al
        if(holder==null)
        getHolder();

        // verilen degerler ile eslesen elementleri fence store'dan sil
        for(int i=0;i<holder.getSavedObjects().size();i++ )
        {
            GeoFenceSavedObject t= holder.getSavedObjects().get(i);
                for (int r=0;r<values.size();r++) {
                    if (values.get(r).equals(t.getFenceKey())) {
                        holder.getSavedObjects().remove(i);
                        // Step back because remove() shifts the next element into slot i, and that
                        // element still has to be checked.
                        i--;
                        String message = t.getFenceKey();
                        break;
                    }
                }
        }
        // su anki objeyi tekrar string'e cevir
        Gson gson = new Gson();
        Type type = new TypeToken<GeoFenceSavedObjectHolder>() {
        }.getType();
        String dataJson = gson.toJson(holder, type);
        // depolama birimine kaydet
        if (dataJson!=null&&dataJson!="")
        {
            SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(GrabPrefs.geoFenceKey, dataJson);
            editor.apply();
        }
    }
    public GeoFenceSavedObjectHolder getHolder() {
        if(holder==null) {
            // kayitli fence listesini depolama biriminden al
            String json = GrabPrefs.getDefaultPreferences().getString(GrabPrefs.geoFenceKey,"");
            // An empty string means nothing has been saved yet, so an empty holder is used.
            if (!json.equals("")) {

                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<GeoFenceSavedObjectHolder>() {
                    }.getType();
                    holder = gson.fromJson(json, type);
                    // Stored JSON may lack the list, so an empty one is set to let later add()
                    // calls work.
                    if (holder.getSavedObjects() == null)
                        holder.setSavedObjects(new ArrayList<GeoFenceSavedObject>());
                } catch (Exception ex) {
                    holder=new GeoFenceSavedObjectHolder();
                    holder.setSavedObjects(new ArrayList<GeoFenceSavedObject>());
                }
            } else {
                holder=new GeoFenceSavedObjectHolder();
                holder.setSavedObjects(new ArrayList<GeoFenceSavedObject>());
            }
        }
        return holder;
    }

}
