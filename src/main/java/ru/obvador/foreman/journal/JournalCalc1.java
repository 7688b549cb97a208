/*
 * A grid version of the calculator menu: onCreate fills a GridView with the titles from
 * Names_num.getNames(), and a tap at a position starts the activity stored at the same index of
 * Names_num.getArray(), passing along the "object_id" read from the launching intent. The two
 * Names_num lists must therefore have the same length and order. CustomGridAdapter inflates a text
 * cell per title and reuses cells through a tag-stored ViewHolder. The options menu works like
 * JournalCalc's.
 */
package ru.obvador.foreman.journal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

public class JournalCalc1 extends BaseActivity {
    long object_id;
    CustomGridAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journal_grid_calc);
        // Defaults to 0 when the intent carries no "object_id" extra.
        object_id = getIntent().getLongExtra("object_id", 0);

        GridView gridview = findViewById(R.id.gridView);
        mAdapter = new CustomGridAdapter(this, Names_num.getNames());
        gridview.setAdapter(mAdapter);
        gridview.setOnItemClickListener(itemListener);
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The position is used directly as an index into getArray(), and the entry is cast to
            // Class<?>; a non-Class entry throws ClassCastException when tapped, and an array
            // shorter than the names list throws IndexOutOfBoundsException.
            Intent d = new Intent(JournalCalc1.this, (Class<?>) Names_num.getArray().get(position))
                    .putExtra("object_id", object_id);
            startActivity(d);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Используем меню из res/menu/gen_menu.xml
        getMenuInflater().inflate(R.menu.gen_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.pref:
                startActivity(new Intent(this, MyPreferenceActivity.class));
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
        }
        return false;
    }

    static class CustomGridAdapter extends BaseAdapter {

        ArrayList<String> arrayMyData;
        LayoutInflater mLayoutInflater;
        Context context;

        public CustomGridAdapter(Context Context, ArrayList<String> arrayMyData) {
            this.context = Context;
            mLayoutInflater = LayoutInflater.from(Context);
            setArrayMyData(arrayMyData);
        }

        public void setArrayMyData(ArrayList<String> arrayMyData) {
            this.arrayMyData = arrayMyData;
        }

        @Override
        public int getCount() {
            return arrayMyData.size();
        }

        /**
         * Returns the position itself rather than the title at that position.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * Every item reports id 0, and the click listener above ignores the id argument.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new cell is inflated only when there is no view to reuse; the holder is stored as
            // the view's tag so later rebinds skip findViewById.
            if (convertView == null) {

                convertView = mLayoutInflater.inflate(R.layout.grid_item, null);

                holder = new ViewHolder();
                holder.Item = convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String data = arrayMyData.get(position);
            holder.Item.setText(data);


            return convertView;
        }

        static class ViewHolder {
            TextView Item;
        }

        /**
         * Looks the name up among the app's mipmap resources and logs the pair; getIdentifier
         * returns 0 when no resource has that name.
         */
        public int getMipmapResIdByName(String resName) {
            String pkgName = context.getPackageName();
            int resID = context.getResources().getIdentifier(resName, "mipmap", pkgName);
            Log.i("CustomGridView", "Res Name: " + resName + "==> Res ID = " + resID);
            return resID;
        }
    }
}
