/*
 * Shows a laminate laying scheme. The caller passes the variant number in the intent's flags and
 * the description text in the "scheme" extra. onCreate picks the matching drawable and puts the
 * text under it. The options menu adds a calculator entry and a help entry.
 */
package ru.obvador.foreman.laminate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.Help;

public class Laminate_outline extends Activity {
    ImageView schemeImage;
    TextView resultView;
    int variant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.laminat_schema);

        // получаем информацию из класса вызова
        Intent intent = getIntent();
        // The variant number is read from the intent flags, not from an extra, so the caller must
        // put exactly the variant value there.
        variant=intent.getFlags();

        // связываем переданное и заданное значения
        schemeImage = (ImageView) findViewById(R.id.image);
        resultView = (TextView) findViewById(R.id.result);
        resultView.setText(intent.getStringExtra("scheme"));

        // Values 1 to 9 map to var_1 through var_9. Any other value leaves the image that the
        // layout defines.
        switch (variant) {
            case 1:
                schemeImage.setImageResource(R.drawable.var_1);
                break;
            case 2:
                schemeImage.setImageResource(R.drawable.var_2);
                break;
            case 3:
                schemeImage.setImageResource(R.drawable.var_3);
                break;
            case 4:
                schemeImage.setImageResource(R.drawable.var_4);
                break;
            case 5:
                schemeImage.setImageResource(R.drawable.var_5);
                break;
            case 6:
                schemeImage.setImageResource(R.drawable.var_6);
                break;
            case 7:
                schemeImage.setImageResource(R.drawable.var_7);
                break;
            case 8:
                schemeImage.setImageResource(R.drawable.var_8);
                break;
            case 9:
                schemeImage.setImageResource(R.drawable.var_9);
                break;
        }
    }

    /* Создаем меню вверху */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item IDs 0 and 1 are the values onOptionsItemSelected switches on.
        menu.add(0, 0, 0, R.string.calculator);
        menu.add(0, 1, 0, R.string.help);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                new CalcVar(this);

                break;

            case 1: // Help
                Intent intent=new Intent(this,Help.class);
                // Help receives the laminate help string in its "text" extra.
                intent.putExtra("text",getString(R.string.laminate_help));
                startActivity(intent);
                break;

            // Unknown IDs go to the framework. Handled ones break out and return true.
            default: return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
