/*
 * Backs a spinner whose items are string maps: the closed view shows the item's "name" in
 * helvetica_37, and each dropdown row shows that name with trailing spaces removed next to an icon
 * found by resource name. The first constructor uses spinner_2_inline and spinner_2_elemento; the
 * second takes both layouts from the caller. The superclass gets the same list, so ArrayAdapter
 * supplies the count while these methods read rows from datos.
 */
package ixdebex.co.diseno;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ixdebex.co.centrocomercial.R;

import java.util.Hashtable;
import java.util.LinkedList;

public class SpinnerAdapter_Imagen_Texto extends ArrayAdapter<Hashtable<String,String>> {
	private Context context;
	private LinkedList<Hashtable<String,String>> datos;
	private int layout_inline;
	private int layout_line;
	Typeface helvetica_37;
	@SuppressLint("ResourceAsColor") 
	public SpinnerAdapter_Imagen_Texto(Context context, LinkedList<Hashtable<String,String>> items) {
		super(context,R.layout.spinner_1_inline,items); 
		datos = items;
		this.context = context;
		// The font is loaded from assets once per adapter instance, not once per row.
		helvetica_37 = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica_37.otf");
		layout_inline = R.layout.spinner_2_inline;
		layout_line = R.layout.spinner_2_elemento;
	}
	@SuppressLint("ResourceAsColor")
	public SpinnerAdapter_Imagen_Texto(Context context, LinkedList<Hashtable<String,String>> items,int layout_inline,int layout_line) {
		super(context,R.layout.spinner_1_inline,items); 
		datos = items;
		this.context = context;
		helvetica_37 = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica_37.otf");
		this.layout_inline = layout_inline;
		this.layout_line = layout_line;
	}

	 @Override
     public View getView(int position, View convertView, ViewGroup parent) {
         View row = convertView;

         if (row == null) {
             LayoutInflater layoutInflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
             // Inflated with no parent, so the layout's root layout parameters are not applied.
             row = layoutInflater.inflate(layout_inline, null);
         }
         
         ((TextView) row.findViewById(R.id.lbl1)).setText(datos.get(position).get("name"));
         ((TextView) row.findViewById(R.id.lbl1)).setTypeface(helvetica_37);
         return row;
     }
     @Override
     public View getDropDownView(int position, View convertView, ViewGroup parent) {
         View row = convertView;

         if (row == null) {
             LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             row = inflater.inflate(layout_line, parent, false);
         }

         // A freshly inflated row gets a holder once; recycled rows reuse it and skip the
         // findViewById lookups.
         if(row.getTag() == null){
             final TipoHolder tipoHolder = new TipoHolder();
             tipoHolder.setTextView((TextView) row.findViewById(R.id.lbl1));
             tipoHolder.setImg((ImageView) row.findViewById(R.id.img1));
             row.setTag(tipoHolder);
         }
         // Only trailing whitespace is removed, for example "Ropa  " becomes "Ropa"; a missing
         // "name" throws here.
         String txt1=datos.get(position).get("name").replaceAll("\\s+$", "");
         ((TipoHolder)row.getTag()).getTextView().setText(txt1);
         try{
        	 // For example, an id of "7" gives the name "ic_categoria_7".
        	 String categorie_resource="ic_categoria_"+datos.get(position).get("id");
        	 int drawableResourceId =getResId(categorie_resource, Drawable.class);
        	 ((TipoHolder)row.getTag()).getImg().setImageResource(drawableResourceId);
         }catch(Exception ex){
        	 // sin icono para esta categoría
         }
         ((TipoHolder)row.getTag()).getTextView().setTypeface(helvetica_37);
         return row;
     }

     /**
      * Caches the label and icon views of one dropdown row; it is stored as the row's tag.
      */
     private class TipoHolder {
         private TextView textView;
         private ImageView img;
         
         public ImageView getImg() {
			return img;
		}

		public void setImg(ImageView img) {
			this.img = img;
		}

		public TextView getTextView() {
             return textView;
         }

         public void setTextView(TextView textView) {
             this.textView = textView;
         }

     }
     /**
      * Resolves a drawable by name in the application's package and returns 0 when none matches;
      * the resource type is always "drawable", whatever class is passed.
      */
     public int getResId(String variableName, Class<?> c) {
		 
	        return context.getResources().getIdentifier(variableName, "drawable", context.getApplicationContext().getPackageName());
	 }
}
