/*
 * Shows one of three lists for a single estimate, picked by the section argument: 1 for work
 * lines, 2 for materials, 3 for reports, each loaded from DBSmeta by the estimate id. Tapping a
 * group row flips that group in the database and reloads the list, tapping a line opens its editor
 * unless CheckSmeta.pay_check returns true, and tapping a report opens Reports. up() and down()
 * rewrite stored positions through db.move or db.moveItem from the selection fields, then Update()
 * swaps fresh rows into the adapter of the shown section.
 */
package ru.obvador.foreman.smeta;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.NF;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.FileUtil;
import ru.obvador.foreman.other.Logger;

public class PagerFragListSmeta extends Fragment {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Argument key for the estimate id; the same key carries that id to every activity started
	 * from the list.
	 */
	public static final String NAME_ID = "name_id";

	Context context;
	ListView lv;
	/**
	 * Refreshed from the database on each SmetaAdapter.getView call and appended to price, sum and
	 * total texts.
	 */
	String currency;


	SmetaAdapter adapter_job, adapter_mat;
	ReportAdapter adapter_report;

	DBSmeta db;
	/**
	 * section picks the shown list; currentSection, itemPosition and moveCount drive up() and
	 * down(), where itemPosition is a 1-based position, so the matching adapter index is
	 * itemPosition - 1.
	 */
	int section, moveCount, currentSection, itemPosition;
	/**
	 * In up() and down(), a selectedId of -1 means a group row is being moved rather than a single
	 * line.
	 */
	long selectedId, smetaId;
	String itemName;
	Button upB, downB;
	/**
	 * Dialog holding the up and down buttons, built once in onCreate with no title and a
	 * transparent background.
	 */
	Dialog moveD;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		db = new DBSmeta(context);

		// The arguments must carry NAME_ID, because every query and started activity uses this
		// estimate id.
		smetaId = getArguments().getLong(NAME_ID);
		section = getArguments() != null ? getArguments().getInt(
				ARG_SECTION_NUMBER) : 1;
		// Inflated without a parent because it becomes the dialog's content view.
		View move = LayoutInflater.from(getActivity()).inflate(R.layout.move,
				null);
		upB = (Button) move.findViewById(R.id.up);
		upB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				up();
			}
		});

		downB = (Button) move.findViewById(R.id.down);
		downB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				down();
			}
		});


		moveD = new Dialog(getActivity());
		moveD.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (moveD.getWindow() != null)
			moveD.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		moveD.setContentView(move);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.L("onCreateView: " + section);

		// All three adapters are built and queried whatever the section, but only the one matching
		// section is attached below.
		adapter_job = new SmetaAdapter(context, db.list_job(smetaId));
		adapter_mat = new SmetaAdapter(context, db.list_mat(smetaId));
		adapter_report = new ReportAdapter(context, db.list_reports(smetaId));

		adapter_job.notifyDataSetChanged();
		adapter_mat.notifyDataSetChanged();
		adapter_report.notifyDataSetChanged();

		View rootView = inflater.inflate(R.layout.fragment_main_dummy,
				container, false);
		lv = (ListView) rootView.findViewById(R.id.list);
		registerForContextMenu(lv);
		TextView empty = (TextView) rootView.findViewById(R.id.empty);

		if (section == 1) {
			lv.setAdapter(adapter_job);
			if (adapter_job.getCount() != 0)
				empty.setVisibility(View.GONE);

			lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View v,
						int position, long selectId) {

					// An id of -1 is handled as a group row: its item name goes to vis_update_job
					// and the list is reloaded so the rows reflect the flipped group.
					if (selectId == -1) {
						db.vis_update_job(smetaId,
								adapter_job.getItemName(position));

						Update();
					} else {
						// An id of 0, which getItemId returns for a null entry, does nothing;
						// positive ids are remembered in selectedId and in Cache under "Id" before
						// the editor opens.
						if (selectId > 0) {
							if (!CheckSmeta.pay_check(getActivity(), smetaId)) {
								selectedId = selectId;

								new Cache(getActivity()).setLong("Id", selectId);
								Intent intent = new Intent(getActivity(),
										SmetaUpdate.class).putExtra(NAME_ID,
										smetaId).putExtra("id", selectId);
								startActivity(intent);
								Logger.L("mListView: " + section);
							}
						}
					}

				}
			});
		} else if (section == 2) {
			lv.setAdapter(adapter_mat);
			if (adapter_mat.getCount() != 0)
				empty.setVisibility(View.GONE);

			lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View v,
										int position, long selectId) {

					// Same handling as the work list, but against the materials table and opening
					// SmetaMatUpdate.
					if (selectId == -1) {
						db.vis_update_mat(smetaId,
								adapter_mat.getItemName(position));
						Update();
					} else if (selectId > 0){
							if (!CheckSmeta.pay_check(getActivity(), smetaId)) {
								selectedId = selectId;

								new Cache(getActivity()).setLong("Id", selectId);
								Intent intent = new Intent(getActivity(),
										SmetaMatUpdate.class).putExtra(NAME_ID,
										smetaId).putExtra("id", selectId);
								startActivity(intent);
								Logger.L("mListView: " + section);
							}
					}
				}
			});
		} else if (section == 3) {
			lv.setAdapter(adapter_report);
			if (adapter_report.getCount() != 0)
				empty.setVisibility(View.GONE);
			lv.setOnItemClickListener(new OnItemClickListener() {

				@SuppressLint("WrongConstant")
				@Override
				public void onItemClick(AdapterView<?> adapter, View v,
						int position, long selectId) {

					// The report screen gets the estimate id and the report id, plus a flag
					// granting read access to URIs.
					Intent intent = new Intent(getActivity(), Reports.class)
							.putExtra(NAME_ID, smetaId).putExtra("id", selectId)
							.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(intent);

				}
			});

		}

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	/**
	 * Moves the selection one place up and always finishes with Update() so the list shows the new
	 * order.
	 */
	public void up() {
		if (currentSection == 1) {
			if (selectedId != -1) {
				// Without groups, two neighbours swap by adapter index; with itemPosition 3, the
				// row at index 2 gets position 2, the row at index 1 gets position 3, and
				// itemPosition becomes 2.
				if (!db.item_job(smetaId)) {
					if (itemPosition != 1) {
						db.move("Smeta",
								adapter_job.getItemId(itemPosition - 1),
								itemPosition - 1);
						db.move("Smeta",
								adapter_job.getItemId(itemPosition - 2),
								itemPosition);

						itemPosition = itemPosition - 1;
					}
				} else {
					// Inside groups the stored position is read from the row itself, 1 being the
					// top of its group; the row just above in the adapter takes the old position.
					int pos = db.selectJob(selectedId).getPosition();
					if (pos != 1) {
						db.move("Smeta", selectedId, pos - 1);
						db.move("Smeta",
								adapter_job.getItemId(itemPosition - 2), pos);

						itemPosition = itemPosition - 1;
					}
				}

			} else {
				// A whole group moves with moveItem and step 1 unless its item_pos is already 1;
				// moveCount keeps the net shift.
				if (adapter_job.getItemPos(itemPosition) != 1) {
					db.moveItem("Smeta", smetaId, itemName, 1);

					moveCount = moveCount - 1;

				}
			}
		}

		// Same steps as the work branch, against the "Materials" table and the materials adapter.
		if (currentSection == 2) {
			if (selectedId != -1) {
				if (!db.item_mat(smetaId)) {
					if (itemPosition != 1) {
						db.move("Materials",
								adapter_mat.getItemId(itemPosition - 1),
								itemPosition - 1);
						db.move("Materials",
								adapter_mat.getItemId(itemPosition - 2),
								itemPosition);

						itemPosition = itemPosition - 1;
					}
				} else {
					int pos = db.selectMat(selectedId).getPosition();
					if (pos != 1) {
						db.move("Materials", selectedId, pos - 1);
						db.move("Materials",
								adapter_mat.getItemId(itemPosition - 2), pos);

						itemPosition = itemPosition - 1;
					}
				}
			} else {
				if (adapter_mat.getItemPos(itemPosition) != 1) {
					db.moveItem("Materials", smetaId, itemName, 1);

					moveCount = moveCount - 1;
				}
			}
		}

		// Reloads by section, not by currentSection.
		Update();
	}

	/**
	 * Mirror of up(): bounded by the list length or the group length instead of position 1.
	 */
	public void down() {
		if (currentSection == 1) {
			if (selectedId != -1) {
				if (!db.item_job(smetaId)) {

					// With itemPosition 2 of 5 rows, the row at index 1 gets position 3, the row
					// at index 2 gets position 2, and itemPosition becomes 3.
					if (itemPosition != adapter_job.getCount()) {
						db.move("Smeta",
								adapter_job.getItemId(itemPosition - 1),
								itemPosition + 1);

						db.move("Smeta", adapter_job.getItemId(itemPosition),
								itemPosition);

						itemPosition = itemPosition + 1;
					}
				} else {
					int pos = db.selectJob(selectedId).getPosition();
					// LenI gives the length of the row's own group, so the last row of a group
					// does not move further down.
					if (pos != db.LenI(smetaId, db.selectJob(selectedId).getItem())) {
						db.move("Smeta", selectedId, pos + 1);
						db.move("Smeta", adapter_job.getItemId(itemPosition),
								pos);

						itemPosition = itemPosition + 1;
					}
				}

			} else {
				// A group stops at the last group position given by LenItemJob; moveItem gets step
				// -1 here.
				if (adapter_job.getItemPos(itemPosition) != db.LenItemJob(smetaId)) {
					db.moveItem("Smeta", smetaId, itemName, -1);


					moveCount = moveCount + 1;

				}
			}
		}

		// Same steps as the work branch, using LenIMat and LenItemMat as bounds.
		if (currentSection == 2) {
			if (selectedId != -1) {
				if (!db.item_mat(smetaId)) {

					if (itemPosition != adapter_mat.getCount()) {
						db.move("Materials",
								adapter_mat.getItemId(itemPosition - 1),
								itemPosition + 1);

						db.move("Materials",
								adapter_mat.getItemId(itemPosition),
								itemPosition);

						itemPosition = itemPosition + 1;
					}

				} else {
					int pos = db.selectMat(selectedId).getPosition();
					if (pos != db.LenIMat(smetaId, db.selectMat(selectedId).getItem())) {
						db.move("Materials", selectedId, pos + 1);
						db.move("Materials",
								adapter_mat.getItemId(itemPosition), pos);

						itemPosition = itemPosition + 1;
					}
				}
			} else {
				if (adapter_mat.getItemPos(itemPosition) != db.LenItemMat(smetaId)) {
					db.moveItem("Materials", smetaId, itemName, -1);

					moveCount = moveCount + 1;
				}
			}
		}

		Update();
	}

	/**
	 * Replaces the rows of the current adapter with a fresh query and notifies it, so the ListView
	 * keeps the same adapter instance.
	 */
	public void Update() {
		if (section == 1) {
			adapter_job.items = db.list_job(smetaId);
			adapter_job.notifyDataSetChanged();
		}
		if (section == 2) {
			adapter_mat.items = db.list_mat(smetaId);
			adapter_mat.notifyDataSetChanged();
		}
		if (section == 3) {
			adapter_report.items = db.list_reports(smetaId);
			adapter_report.notifyDataSetChanged();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public interface FragmentListener {
		void onAttachTestFragment();
	}

	/**
	 * Binds report rows: category, comment or photo summary, and date.
	 */
	final class ReportAdapter extends BaseAdapter {
		ArrayList items;
		private LayoutInflater inflater;

		public ReportAdapter(Context context, ArrayList items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int position) {
			// Returns the position rather than the row; callers read rows through items.
			return position;
		}

		@Override
		public final long getItemId(int position) {
			MDReport o = (MDReport) items.get(position);
			// A null entry gives id 0.
			return o != null ? o.getID() : 0;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.smeta_report_item, parent,
						false);
			}
			MDReport o = (MDReport) items.get(position);
			SimpleDateFormat formatter = new SimpleDateFormat(
					"dd.MM.yyyy  HH:mm", Locale.ENGLISH);

			TextView item = (TextView) view.findViewById(R.id.item);
			TextView comment = (TextView) view.findViewById(R.id.note);
			TextView date = (TextView) view.findViewById(R.id.date);

			String nameF = new SimpleDateFormat("yyyyMMdd_HHmmss",
					Locale.ENGLISH).format(o.getDate());

			// Photos are counted as every entry in a folder named from the storage root, the
			// estimate name and the report timestamp.
			File[] files = new File(FileUtil.Storage() + "/PROrab/Сметы/"
					+ db.selectName(smetaId).getName() + "/report_" + nameF)
					.listFiles();

			File[] result;
			// listFiles gives null when the folder is absent, so the count falls back to 0.
			if (files == null) {
				result = new File[] {};
			} else {
				result = files;
			}

			// getItems() is used as an index into the report_cat array, so it must fall within
			// that array.
			item.setText(getResources().getStringArray(R.array.report_cat)[o
					.getItems()]);

			// An empty note with 2 files shows "2 Фото"; a note with no files shows only the
			// comment label.
			if (o.getNote().equals(""))
				comment.setText(String.format("%s Фото", result.length));
			else {
				if (result.length != 0) {
					comment.setText(String.format("Комментарий, %s Фото",
							result.length));
				} else comment.setText("Комментарий");
			}

			date.setText(formatter.format(o.getDate()));

			return view;

		}

	}

	/**
	 * Binds work or material rows of three kinds: group totals, group headers and single lines.
	 */
	final class SmetaAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int position) {
			return position;
		}

		@Override
		public final long getItemId(int position) {
			MDSmeta o = (MDSmeta) items.get(position);
			return o != null ? o.getID() : 0;
		}

		/**
		 * getItemPos and getItemName give 0 and "" for null entries; up(), down() and the click
		 * handlers rely on them.
		 */
		public final int getItemPos(int position) {
			MDSmeta o = (MDSmeta) items.get(position);
			return o != null ? o.getItem_pos() : 0;
		}

		public final String getItemName(int position) {
			MDSmeta o = (MDSmeta) items.get(position);
			return o != null ? o.getItem() : "";
		}

		ArrayList items;
		private LayoutInflater inflater;

		public SmetaAdapter(Context context, ArrayList items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public final View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				view = inflater.inflate(R.layout.smeta_item, parent, false);
			}
			MDSmeta o = (MDSmeta) items.get(position);

			currency = db.Cur(context, smetaId);

			TextView s = (TextView) view.findViewById(R.id.id);
			final long id = o.getID();

			final CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.checkBox);


			// Set again on each bind, so a recycled view's checkbox writes the id of the row it
			// now shows; the stored section picks the table, and other sections write nothing.
			checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					int checked = checkBox.isChecked() ? 1 : 0;

					if (getArguments().getInt(ARG_SECTION_NUMBER) == 1)
						db.done_setCheck_job(new MDSmeta(id, checked));
					if (getArguments().getInt(ARG_SECTION_NUMBER) == 2)
						db.done_setCheck_mat(new MDSmeta(id, checked));

					Update();
				}
			});





			final TextView tvName = (TextView) view.findViewById(R.id.work);
			TextView tvKol = (TextView) view.findViewById(R.id.Kol);
			TextView tvPrice = (TextView) view.findViewById(R.id.price);
			TextView tvSum = (TextView) view.findViewById(R.id.Sum);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.l);

				// A non-zero group sum makes a total row, a non-null item name makes a group
				// header, and anything else is a line; each branch sets every child's visibility
				// because recycled views may come from another kind.
				if (o.getSumItem() != 0) {
					layout.setGravity(Gravity.RIGHT);
					s.setText(String.format("%1$s %2$s %3$s", getString(R.string.total_item), NF.format(o.getSumItem()), currency));
					s.setTextColor(Color.RED);
					tvName.setVisibility(View.GONE);
					tvKol.setVisibility(View.GONE);
					tvPrice.setVisibility(View.GONE);
					tvSum.setVisibility(View.GONE);
					checkBox.setVisibility(View.GONE);

				}else {
					if (o.getItem() != null) {
						layout.setGravity(Gravity.LEFT);
						// The leading newline adds space above the header text.
						s.setText(String.format("\n%s", o.getItem()));
						s.setTextColor(Color.rgb(0x60, 0xa4, 0xdb));
							tvName.setVisibility(View.GONE);
							tvKol.setVisibility(View.GONE);
							tvPrice.setVisibility(View.GONE);
							tvSum.setVisibility(View.GONE);
							checkBox.setVisibility(View.GONE);

					} else {
						layout.setGravity(Gravity.LEFT);
						s.setTextColor(Color.WHITE);

						checkBox.setVisibility(View.VISIBLE);
							tvName.setVisibility(View.VISIBLE);
							tvKol.setVisibility(View.VISIBLE);
							tvPrice.setVisibility(View.VISIBLE);
							tvSum.setVisibility(View.VISIBLE);
							checkBox.setVisibility(View.VISIBLE);


							s.setText(String.format("%s. ", o.getCount()));

							tvName.setText(o.getText());
							tvKol.setText(String.format("%1$s %2$s %3$s", getString(R.string.kol_work), o.getQuantity(), o.getMeasure()));
							tvPrice.setText(String.format("%1$s %2$s %3$s", getString(R.string.price_ed), NF.format(o.getPrice()), currency));
							tvSum.setText(getString(R.string.text_sum, NF.format(o.getSum()), currency));
							// Only a stored value of 1 counts as checked.
							checkBox.setChecked(o.getCheck_done() == 1);

					}
				}


			return view;
		}
	}
}
