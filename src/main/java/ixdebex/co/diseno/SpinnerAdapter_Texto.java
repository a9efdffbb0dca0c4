/*
 * Text-only spinner adapter for string maps: the closed view and each dropdown row show the item's
 * "name" in helvetica_37, and dropdown rows have trailing whitespace trimmed. The first
 * constructor uses spinner_1_inline for the closed view; the second lets the caller choose it.
 * Dropdown rows always use spinner_1_elemento. The list passed to the superclass is the same one
 * read as datos.
 */
package ixdebex.co.diseno;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ixdebex.co.centrocomercial.R;

import java.util.Hashtable;
import java.util.LinkedList;

public class SpinnerAdapter_Texto extends ArrayAdapter<Hashtable<String,String>> {
	private Context context;
	private LinkedList<Hashtable<String,String>> datos;
	private int layout_inline;
	private int layout_line;
	Typeface helvetica_57;
	Typeface helvetica_37;
	@SuppressLint("ResourceAsColor") 
	public SpinnerAdapter_Texto(Context context, LinkedList<Hashtable<String,String>> items) {
		super(context,R.layout.spinner_1_inline,items); 
		datos = items;
		this.context = context;
		helvetica_37 = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica_37.otf");
		layout_inline = R.layout.spinner_1_inline;
		layout_line = R.layout.spinner_1_elemento;
	}
	@SuppressLint("ResourceAsColor")
	public SpinnerAdapter_Texto(Context context, LinkedList<Hashtable<String,String>> items,int layout_inline) {
		super(context,R.layout.spinner_1_inline,items); 
		datos = items;
		this.context = context;
		helvetica_37 = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica_37.otf");
		this.layout_inline = layout_inline;
		layout_line = R.layout.spinner_1_elemento;
	}

	 /**
	  * Reuses convertView when given; otherwise inflates layout_inline with no parent.
	  */
	 @Override
     public View getView(int position, View convertView, ViewGroup parent) {
         View row = convertView;

         if (row == null) {
             LayoutInflater layoutInflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
             row = layoutInflater.inflate(layout_inline, null);
         }

         ((TextView) row.findViewById(R.id.lbl1)).setText(datos.get(position).get("name"));
         ((TextView) row.findViewById(R.id.lbl1)).setTypeface(helvetica_37);
         return row;
     }
     /**
      * Builds each dropdown row from layout_line, attaching a holder the first time a view is
      * inflated so recycled rows skip the label lookup.
      */
     @Override
     public View getDropDownView(int position, View convertView, ViewGroup parent) {
         View row = convertView;

         if (row == null) {
             LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             row = inflater.inflate(layout_line, parent, false);
         }

         if(row.getTag() == null){
             final TipoHolder tipoHolder = new TipoHolder();
             tipoHolder.setTextView((TextView) row.findViewById(R.id.lbl1));
             row.setTag(tipoHolder);
         }
         // For example "Zapatos   " becomes "Zapatos"; a null "name" throws a
         // NullPointerException.
         String txt1=datos.get(position).get("name").replaceAll("\\s+$", "");
         ((TipoHolder)row.getTag()).getTextView().setText(txt1);
         ((TipoHolder)row.getTag()).getTextView().setTypeface(helvetica_37);
         return row;
     }

     /**
      * Caches the label view of one dropdown row as the row's tag.
      */
     private class TipoHolder {
         private TextView textView;

         public TextView getTextView() {
             return textView;
         }

         public void setTextView(TextView textView) {
             this.textView = textView;
         }

     }
}
