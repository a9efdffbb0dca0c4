/*
 * Pairs a view with an optional entry effect, a font and a name. animar first applies the font
 * when the view is a TextView, then, when an effect is set, makes the view visible and plays the
 * effect on it. The text and selection accessors cast the view, so they suit only TextView or
 * Spinner views.
 */
package ixdebex.co.util;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * Un elemento de la pantalla con su efecto de entrada (null si no tiene) y su fuente.
 */
public class Animacion {

    private View elemento;
    private Techniques efecto_in;
    private Typeface fuente;
    private String nombre;

    public Animacion(View elemento, Techniques efecto_in) {
        this(elemento, efecto_in, null, null);
    }

    public Animacion(View elemento, Techniques efecto_in, Typeface fuente) {
        this(elemento, efecto_in, fuente, null);
    }

    public Animacion(View elemento, Techniques efecto_in, Typeface fuente, String nombre) {
        this.elemento = elemento;
        this.efecto_in = efecto_in;
        this.fuente = fuente;
        this.nombre = nombre;
    }

    public void animar() {
        // The font is applied only to TextView and its subclasses; other views ignore it.
        if (fuente != null && elemento instanceof TextView) {
            ((TextView) elemento).setTypeface(fuente);
        }
        if (efecto_in != null) {
            // Made visible before playing, so a view hidden in its layout still appears.
            elemento.setVisibility(View.VISIBLE);
            YoYo.with(efecto_in).playOn(elemento);
        }
    }

    public View getElemento() {
        return elemento;
    }

    public Techniques getEfecto_in() {
        return efecto_in;
    }

    /**
     * Throws ClassCastException when the view is not a TextView; the same holds for setText.
     */
    public String getText() {
        return ((TextView) elemento).getText().toString();
    }

    public void setText(String texto) {
        ((TextView) elemento).setText(texto);
    }

    /**
     * Gives -1 when the spinner has nothing selected.
     */
    public int getItemSelected() {
        return ((Spinner) elemento).getSelectedItemPosition();
    }
}
