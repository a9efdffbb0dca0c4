/*
 * Application subclass created before any activity: onCreate stores the static instance and builds
 * the analytics tracker. It lazily makes one Volley request queue and one image loader that share
 * a small bitmap cache kept in memory. clearApplicationData wipes the local database, the
 * preferences and the cache directory.
 */
package ixdebex.co.principal;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

public class AppController extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static AppController instancia;
    public static Tracker tracker;

    private RequestQueue cola;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instancia = this;
        tracker = GoogleAnalytics.getInstance(this).newTracker("centro_comercial");
    }

    public static synchronized AppController getInstance() {
        return instancia;
    }

    private RequestQueue getRequestQueue() {
        if (cola == null) {
            // Built on first use with the application context and then reused for every request
            // and image.
            cola = Volley.newRequestQueue(getApplicationContext());
        }
        return cola;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // sizeOf is not overridden, so the limit counts entries: the 21st bitmap evicts
                // the least recently used one.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Borra la base de datos local, las preferencias y la cache: el siguiente inicio sincroniza de nuevo.
     */
    public void clearApplicationData() {
        // The open helper is closed and dropped first, so the next Administrador.getInstance opens
        // the recreated file.
        if (Administrador.instancia != null) {
            Administrador.instancia.close();
            Administrador.instancia = null;
        }
        deleteDatabase(Administrador.base_datos);
        // Same preferences name as Administrador.obtener_preferencias; commit writes
        // synchronously.
        getSharedPreferences("Centro_Comercial", MODE_PRIVATE).edit().clear().commit();
        borrar(getCacheDir());
    }

    /**
     * Depth first: a directory's contents are deleted before the directory itself, because
     * File.delete does not remove a non-empty directory. listFiles gives null for a plain file,
     * which ends the recursion.
     */
    private static void borrar(File archivo) {
        File[] hijos = archivo.listFiles();
        if (hijos != null) {
            for (File hijo : hijos) {
                borrar(hijo);
            }
        }
        archivo.delete();
    }
}
