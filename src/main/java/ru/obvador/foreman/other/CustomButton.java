/*
 * Compound button view that inflates custom_button and fills its label and info text from XML
 * attributes, coloring them by the current app theme. Only the constructor taking an AttributeSet
 * inflates the child views, so setLabel, setInfo and setImage rely on an instance built from
 * layout XML.
 */
package ru.obvador.foreman.other;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import androidx.core.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ru.obvador.foreman.R;

public class CustomButton extends FrameLayout {

    private TextView labelView;
    private TextView infoView;
    int labelColor;
    int infoColor;

    String labelText;
    String infoText;
    ImageView imageView;
    Context context;


    public CustomButton(Context context) {
        super(context);
        this.context=context;
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The light theme gives black label and info text; any other theme gives a yellow label
        // and white info text.
        if (ThemeVar.themeApp(context)==R.style.AppThemeLight){
            labelColor=Color.BLACK;
            infoColor=Color.BLACK;

        } else {
            labelColor=Color.YELLOW;
            infoColor=Color.WHITE;
        }

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomButton, 0, 0);
        try {
            // Attributes are read by index within R.styleable.CustomButton, so reordering that
            // styleable changes which values land here.
            labelText = a.getString(1);
            infoText = a.getString(2);
        } finally {
            // Recycled in finally, so the TypedArray is returned even if reading throws.
            a.recycle();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the layout root's own layout parameters are dropped before
        // addView attaches it.
        View view = inflater.inflate(R.layout.custom_button, null);
        view.setBackgroundResource(R.drawable.button_dark);
        imageView=(ImageView)view.findViewById(R.id.imageView4);
        labelView=(TextView)view.findViewById(R.id.label);
        labelView.setText(labelText);
        labelView.setTextColor(labelColor);
        infoView=(TextView)view.findViewById(R.id.text_info);
        infoView.setText(infoText);
        infoView.setTextColor(infoColor);
        addView(view);
    }

    public void setLabel(String txt){
        labelView.setText(txt);
    }
    public void setInfo(String txt){
        infoView.setText(txt);
    }
    public void setImage(int d){
        imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(),d,null));
    }

}
