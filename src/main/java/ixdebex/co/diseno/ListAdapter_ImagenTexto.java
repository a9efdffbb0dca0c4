/*
 * Fills list rows from the fila1 layout, one per string map: the label shows the map's "name" and
 * the thumbnail loads its "url" through the shared Volley ImageLoader. Connectivity is read once
 * in the constructor, so every row follows that snapshot until a new adapter is built. Offline
 * rows get only the ic_mall_offline default image and no URL. Item ids are simply list positions.
 */
package ixdebex.co.diseno;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ixdebex.co.centrocomercial.R;
import ixdebex.co.principal.Administrador;
import ixdebex.co.principal.AppController;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.Hashtable;
import java.util.LinkedList;

public class ListAdapter_ImagenTexto extends BaseAdapter {
	private int layout_fila=0;
	private Activity activity;
    private LayoutInflater inflater;
    private LinkedList<Hashtable<String,String>> datos;
    /**
     * Fetched at construction; getView fetches it again if it is still null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private Administrador admin;
	private boolean is_online;
 
 
    public ListAdapter_ImagenTexto(Activity activity, LinkedList<Hashtable<String,String>> items) {
        this.activity = activity;
        this.datos = items;
        layout_fila = R.layout.fila1;	
        admin = Administrador.getInstance(activity);
		// Snapshot of connectivity; later changes are not seen by this adapter.
		is_online = admin.isOnline();
    }
    
    @Override
    public int getCount() {
        return datos.size();
    }
 
    @Override
    public Object getItem(int location) {
        return datos.get(location);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
 
        // The inflater is created lazily on the first getView call and reused afterwards.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows are reused as they are; new rows are inflated with no parent.
        if (convertView == null)
            convertView = inflater.inflate(layout_fila, null);
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        
        TextView lbl1 = (TextView) convertView.findViewById(R.id.lbl1);
        lbl1.setText(datos.get(position).get("name"));      
        NetworkImageView thumbNail = (NetworkImageView) convertView.findViewById(R.id.thumbnail);
        
        // Online, the URL is loaded and ic_mall_offline is shown both while loading and when
        // loading fails.
        if(is_online){
        	thumbNail.setImageUrl(datos.get(position).get("url"), imageLoader);
            thumbNail.setErrorImageResId(R.drawable.ic_mall_offline);
			thumbNail.setDefaultImageResId(R.drawable.ic_mall_offline);
        }else{
        		thumbNail.setDefaultImageResId(R.drawable.ic_mall_offline);
        }
        return convertView;
    }
}
