/*
 * Shows one of three lists of estimates, chosen by the section-number argument, and opens an
 * estimate's screen when a row is tapped. onCreateView builds all three adapters from DBSmeta
 * queries, then attaches only the one matching the section. It hides the empty-list text only when
 * that adapter has rows. The inner adapter fills each row by querying the same DBSmeta instance
 * per row: job and material sums, completion percent, prepayment and markup icons. It also writes
 * the fragment's currency field as it goes. The id handed to the click listener comes from the
 * adapter's getItemId, so it is the estimate's ID.
 */
package ru.obvador.foreman.smeta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.objects.ListEst;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static java.lang.String.format;
import static ru.obvador.foreman.tools.filters.NF.fin;
import static ru.obvador.foreman.tools.utils.PrefsUtil.sdf_date_min;

public class PagerFragNameSmeta extends Fragment {
	/**
	 * Table keys passed to QuantEstGroup; a non-zero count for "Smeta" means the estimate has work
	 * lines, for "Materials" that it has material lines.
	 */
	private static final String tab_JOB = "Smeta";
	private static final String tab_MAT = "Materials";
	/**
	 * Argument key read in onCreateView; 1, 2 and 3 pick the names, names_pay and names_archive
	 * lists, and any other value leaves the list without an adapter.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	Context mContext;
	DBSmeta mDBConnector;
	long name_id;
	/**
	 * Overwritten by getView for each row just before that row's texts are built, so it only holds
	 * the currency of the row being bound.
	 */
	String currency;
	myListAdapter mAdapter,mAdapter1,mAdapter2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext=getActivity();

		// One connector serves both the list queries here and every per-row query in the adapter.
		mDBConnector=new DBSmeta(mContext);

		/*
		 * Получаем данные из БД
		 */
		
		mAdapter = new myListAdapter(mContext, mDBConnector.names(""));
		mAdapter1 = new myListAdapter(mContext, mDBConnector.names_pay(""));
		mAdapter2=new myListAdapter(mContext,mDBConnector.names_archive(""));
		mAdapter.notifyDataSetChanged();
		mAdapter1.notifyDataSetChanged();
		mAdapter2.notifyDataSetChanged();
		View rootView = inflater.inflate(R.layout.fragment_main_dummy, container, false);
		final ListView mListView = ((ListView) rootView.findViewById(R.id.list));
		registerForContextMenu(mListView); 
		 TextView empty = (TextView)rootView.findViewById(R.id.empty);
		// getArguments() must be non-null here. The empty text starts visible and is hidden only
		// when the chosen adapter has at least one row.
		if (getArguments().getInt(ARG_SECTION_NUMBER)==1){

			mListView.setAdapter(mAdapter);
		if (mAdapter.getCount()!=0) empty.setVisibility(GONE);}
		else if (getArguments().getInt(ARG_SECTION_NUMBER)==2){
			mListView.setAdapter(mAdapter1);
			if (mAdapter1.getCount()!=0) empty.setVisibility(GONE);}

		else if (getArguments().getInt(ARG_SECTION_NUMBER)==3){
			mListView.setAdapter(mAdapter2);
			if (mAdapter2.getCount()!=0) empty.setVisibility(GONE);}
		
		
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {
						// For a ListView, id is the adapter's getItemId(position), which is the
						// row's estimate ID (0 for a null entry); ListEst receives it under
						// "name_id".
						name_id=id;
					    startActivity(new Intent(mContext, ListEst.class)
								.putExtra("name_id",name_id));
						}

				});
		
		return rootView;
	}

	/**
	 * Backed directly by the list passed in, not a copy; setArrayMyData swaps the list, and
	 * notifyDataSetChanged must follow for the view to refresh.
	 */
	class myListAdapter extends BaseAdapter {
		@SuppressWarnings("unused")
		private LayoutInflater mLayoutInflater;
		private ArrayList<MDName> arrayMyData;

		public myListAdapter(Context c, ArrayList<MDName> aData) {
			mLayoutInflater = LayoutInflater.from(c);
			setArrayMyData(aData);
		

		
		}

		public void setArrayMyData(ArrayList<MDName> array) {
			arrayMyData = array;
		}

		@Override
		public int getCount() { 
			return arrayMyData.size(); // количество эдементов в списке
		}

		/**
		 * Returns the position itself rather than the MDName; callers needing the estimate use
		 * getItemId instead.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			MDName myData = arrayMyData.get(position);
			return (myData != null ? myData.getID() : 0);
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    View v;
			ViewHolder viewHolder;
			MDName myData = arrayMyData.get(position);
			final long iD=myData.getID();
			// Views are recycled, so only a fresh row inflates and caches its child views in the
			// tag. Every bind below must therefore set each field's text and visibility in both
			// branches, or stale values from another estimate would show.
			if (convertView == null) {
				v = mLayoutInflater.inflate(R.layout.smeta_name_item, parent,
						false);
				
				viewHolder=new ViewHolder();
				viewHolder.lay_job=(LinearLayout)v.findViewById(R.id.lay_job);
				viewHolder.lay_mat=(LinearLayout)v.findViewById(R.id.lay_mat);
				viewHolder.num=(TextView)v.findViewById(R.id.num_smeta);
				viewHolder.name=(TextView)v.findViewById(R.id.name_smeta);
				viewHolder.client=(TextView)v.findViewById(R.id.client);
				viewHolder.total_job=(TextView)v.findViewById(R.id.total_job);
				viewHolder.total_mat=(TextView)v.findViewById(R.id.total_mat);
				viewHolder.total=(TextView)v.findViewById(R.id.total);
				viewHolder.prepay=(TextView)v.findViewById(R.id.prepay);
				viewHolder.date=(TextView)v.findViewById(R.id.date_smeta);
				viewHolder.image_pay=(ImageView)v.findViewById(R.id.image);
				viewHolder.ratio_img_job=(ImageView)v.findViewById(R.id.ratio_img);
				viewHolder.ratio_img_mat=(ImageView)v.findViewById(R.id.ratio_img2);
				v.setTag(viewHolder);

			}
			else {
				v = convertView;
				viewHolder=(ViewHolder)convertView.getTag();
			}
			// Numbering is one-based, e.g. position 0 shows "1. ".
			viewHolder.num.setText(format("%s. ", position + 1));
			viewHolder.name.setText(myData.getName());
			
			currency=mDBConnector.Cur(iD);
			
			// Flags 0/1 marking whether the estimate has work and material lines; they decide
			// which blocks show and whether the grand total appears.
			int job = 0, mat = 0;
			if (mDBConnector.QuantEstGroup(tab_JOB, iD) != 0)
				job = 1;
			if (mDBConnector.QuantEstGroup(tab_MAT, iD) != 0)
				mat = 1;
			// An empty ratio string means no markup is set, so the markup icon stays hidden.
			boolean ch_job=mDBConnector.RatioJob(iD).equals("");
			boolean ch_mat=mDBConnector.RatioMat(iD).equals("");
			
			
			if (job != 0) {
				viewHolder.lay_job.setVisibility(VISIBLE);
				// setText first replaces whatever a recycled view held, so the following append
				// cannot pile up text across binds.
				viewHolder.total_job.setText(format("Работы: %s %s", fin(mDBConnector
						.SumJob(iD)), currency));
				// The done amount in parentheses is added only when non-zero, e.g. 0 gives "" and
				// the line ends after the percent sign.
				String st_job = mDBConnector.Sum_done_job(iD) != 0 ? format(
						"(%s %s)", fin(mDBConnector
								.Sum_done_job(iD)), currency) : "";
				
				String st = mDBConnector.QuantEstGroup(tab_JOB, iD) == 0 ? ""
						: format("\nВыполнено: %s %s %s", fin(mDBConnector
								.percent_done_job(iD)), "%", st_job);
				viewHolder.total_job.append(st);
				if (!ch_job){
					viewHolder.ratio_img_job.setVisibility(VISIBLE);
					// A ratio below 1 shows the discount icon, otherwise the raise icon; e.g. 0.9
					// gives discount, while 1.0 or 1.2 give raise.
					viewHolder.ratio_img_job.setImageDrawable(myData.getRatio_job() < 1 ? getResources()
							.getDrawable(R.drawable.discount) : getResources().getDrawable(
							R.drawable.raise));

				}
				else{
					viewHolder.ratio_img_job.setVisibility(GONE);
				}
			} else
				viewHolder.lay_job.setVisibility(GONE);
			if (mat != 0) {
				viewHolder.lay_mat.setVisibility(VISIBLE);
				
				viewHolder.total_mat.setText(format("Материалы: %s %s", fin(mDBConnector
						.SumMat(iD)), currency));
				
				String st_mat = mDBConnector.Sum_done_mat(iD) != 0 ? format(
						"(%s %s)", fin(mDBConnector
								.Sum_done_mat(iD)), currency) : "";
				
				String st1 = mDBConnector.QuantEstGroup(tab_MAT, iD) == 0 ? ""
						: format("\nВыполнено: %s %s %s", fin(mDBConnector
								.percent_done_mat(iD)), "%", st_mat);
				viewHolder.total_mat.append(st1);
				
				if (!ch_mat){
					viewHolder.ratio_img_mat.setVisibility(VISIBLE);
					viewHolder.ratio_img_mat.setImageDrawable(myData.getRatio_mat() < 1 ? 
							getResources().getDrawable(R.drawable.discount) : getResources().getDrawable(
							R.drawable.raise));

				}
				else{
					viewHolder.ratio_img_mat.setVisibility(GONE);
				}
				
			} else
				viewHolder.lay_mat.setVisibility(GONE);
			// Bitwise AND of the 0/1 flags is 1 only when both blocks show, e.g. job=1, mat=0
			// gives 0 and hides the total; the total is SumJob plus SumMat.
			if ((job&mat) != 0) {
				viewHolder.total.setVisibility(VISIBLE);
				viewHolder.total.setText(format("Общая сумма: %s %s", fin(mDBConnector
						.SumJob(iD) + mDBConnector.SumMat(iD)), currency));
			} else
				viewHolder.total.setVisibility(GONE);
			// The non-short-circuit & runs selectPay even for paid estimates; the prepayment line
			// shows only when payments exist and pay is 0.
			if (((mDBConnector.selectPay(iD).size() != 0) & (myData.getPay() == 0))) {
				viewHolder.prepay.setVisibility(VISIBLE);
				viewHolder.prepay.setText(format("Аванс: %s %s", fin(mDBConnector.sum_prepay(iD)),
						currency));
			} else
				viewHolder.prepay.setVisibility(GONE);
		    
			viewHolder.date.setText(sdf_date_min().format(myData.getDate()));

			// Client IDs below 1 mean no client; otherwise this list shows the numeric client ID.
			if (myData.getClientID() < 1)
				viewHolder.client.setVisibility(GONE);
			else {
				if (myData.getClientID() < 1)
					viewHolder.client.setVisibility(GONE);
				else {
					viewHolder.client.setVisibility(VISIBLE);
					viewHolder.client.setText(format(
							"Заказчик: %s", myData.getClientID()));
				}
						
			}
			// Pay value 1 shows the paid icon; any other value hides it.
			if (myData.getPay() == 1)
				viewHolder.image_pay.setVisibility(VISIBLE);
			else viewHolder.image_pay.setVisibility(GONE);
			
			return v;		

		}
		
		/**
		 * Caches the row's child views so getView does not repeat findViewById on recycled rows.
		 */
		class ViewHolder{
			TextView num;
			TextView name;
			TextView total_job;
			TextView total_mat;
			TextView total;
			TextView prepay;
			TextView date;
			TextView client;
			LinearLayout lay_job;
			LinearLayout lay_mat;
			ImageView image_pay;
			ImageView ratio_img_job;
			ImageView ratio_img_mat;
			
		}

}

}
