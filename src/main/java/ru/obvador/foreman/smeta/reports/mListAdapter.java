/*
 * ListView adapter for an estimate's reports. Each row shows the category name, a summary of the
 * note and photo count, and the date. The photo count comes from listing the report's folder,
 * rebuilt from the estimate name and the report date with the same pattern Reports uses. So every
 * getView call does a database lookup and a directory listing.
 */
package ru.obvador.foreman.smeta.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDReport;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class mListAdapter extends BaseAdapter {

  ArrayList<MDReport> arrayMyData;
  LayoutInflater mLayoutInflater;
  Context ctx;
  DBSmeta mDBConnector;
  long name_id;

  public mListAdapter(Context context, ArrayList<MDReport> mArrayMyData, long name_id) {
    mLayoutInflater = LayoutInflater.from(context);
    setArrayMyData(mArrayMyData);
    mDBConnector = new DBSmeta(context);
    ctx = context;
    this.name_id = name_id;
  }

  public void setArrayMyData(ArrayList<MDReport> arrayMyData) {
    this.arrayMyData = arrayMyData;
  }

  @Override
  public int getCount() {
    return arrayMyData.size();
  }

  @Override
  public Object getItem(int i) {
    // Returns the position itself, not the report; getItemId returns the report's database id, or
    // 0 for a null entry.
    return i;
  }

  @Override
  public long getItemId(int position) {
    MDReport myData = arrayMyData.get(position);
    if (null != myData) {
      return myData.getID();
    }
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    MDReport myData = arrayMyData.get(position);
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);

    ViewHolder viewHolder;
    if (null == convertView) {
      convertView = mLayoutInflater.inflate(R.layout.smeta_report_item, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.Item = convertView.findViewById(R.id.item);
      viewHolder.Note = convertView.findViewById(R.id.note);
      viewHolder.Date = convertView.findViewById(R.id.date);
			convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    // English locale and this pattern must match the folder naming in Reports, or the count would
    // read a different folder.
    String timeStamp = sdf.format(myData.getDate());
    File folder = new File(FileUtil.Storage() + "/" + ctx.getString(R.string.app_path) + "/Сметы/" +
        mDBConnector.selectName(name_id).getName() + "/report_" + timeStamp);

    File[] filesArray;
    // A missing folder counts as zero photos.
    if (folder.listFiles() == null) {
      filesArray = new File[0];
    } else {
      filesArray = folder.listFiles();
    }

    String[] report_cat = ctx.getResources().getStringArray(R.array.report_cat);

    // The stored category is an index into report_cat, with values 0 to 2 as set by Reports.
    viewHolder.Item.setText(report_cat[myData.getItems()]);
    // An empty note always shows the count, even "0 Фото". A note with 3 files shows "Комментарий,
    // 3 Фото", and a note with no files shows only "Комментарий".
    if (myData.getNote().equals("")) {
      viewHolder.Note.setText(String.format("%s Фото", filesArray.length));

    } else {
      if (filesArray.length != 0) {
        viewHolder.Note.setText(String.format("Комментарий, %s Фото", filesArray.length));
      } else viewHolder.Note.setText("Комментарий");
    }
		// The displayed date uses the PrefsUtil format, separate from the folder-name pattern.
		viewHolder.Date.setText(PrefsUtil.sdf_date_min().format(myData.getDate()));

    return convertView;
  }

  /**
   * Kept in the row's tag so recycled rows skip the findViewById lookups.
   */
  static class ViewHolder {
    TextView Item;
    TextView Note;
    TextView Date;

  }
}
