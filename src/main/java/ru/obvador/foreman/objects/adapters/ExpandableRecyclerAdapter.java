/*
 * Shows estimate groups as one flat RecyclerView list in which header rows (view type 0) are
 * followed by their item rows (view type 1) while the group is expanded. Tapping a header moves
 * its children between the flat list and the header's childItems store. Tapping a child opens
 * ObjSmetaUpdate for that entry. The ItemTouchHelperListener callbacks reorder or drop rows in the
 * same list, using childViewCount and getParentPosition to find group bounds, and every change is
 * reported with the matching notify call.
 */
package ru.obvador.foreman.objects.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.ObjSmetaUpdate;
import ru.obvador.foreman.objects.adapters.domain.ChildItem1;
import ru.obvador.foreman.objects.adapters.domain.Item1;
import ru.obvador.foreman.objects.adapters.domain.ParentItem1;
import ru.obvador.foreman.objects.adapters.util.ItemTouchHelperListener;
import ru.obvador.foreman.objects.adapters.util.ItemTouchHelperViewHolder;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.filters.NF;

public class ExpandableRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperListener {

    private final int PARENT_ITEM_VIEW = 0, CHILD_ITEM_VIEW = 1;

	/**
	 * Display list: each header is followed directly by its expanded children; children of a
	 * collapsed header live only in that header's childItems, not here.
	 */
	public ArrayList<Item1> arrayMyData;
	Context ctx;
	/**
	 * Opened in the constructor and closed only by onDestroy, which the owner has to call.
	 */
	DBObjects mDBConn;
    private LocalListAdapter.ItemListener listener;
    private List<Long> selectedIds = new ArrayList<>();

    public ExpandableRecyclerAdapter(Context context, ArrayList<Item1> arrayMyData) {
        ctx = context;
        setArrayMyData(arrayMyData);
        mDBConn = new DBObjects(ctx);
	}

	/**
	 * Keeps the caller's list itself, so later expand, collapse, move and remove calls change that
	 * same list.
	 */
	public void setArrayMyData(ArrayList<Item1> arrayMyData) {
		this.arrayMyData = arrayMyData;
		notifyDataSetChanged();
	}

	public void onDestroy() {
		mDBConn.close();
	}

    public void setOnItemClickListener(LocalListAdapter.ItemListener listener){
        this.listener = listener;
    }

    public void setSelectedIds(List<Long> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    /**
     * Header and child rows both carry an MDSmeta, so any position yields one.
     */
    public MDSmeta getItem(int pos) {
		return arrayMyData.get(pos).md;
	}

	/**
	 * The stored viewType picks the layout in onCreateViewHolder: 0 inflates the group row, 1 the
	 * item row.
	 */
	@Override
	public int getItemViewType(int position) {
		return arrayMyData.get(position).viewType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (viewType == PARENT_ITEM_VIEW) {
			View parentRow = mInflater.inflate(R.layout.smeta_group_item, parent, false);
			holder = new ParentItemVH(parentRow);
		} else if (viewType == CHILD_ITEM_VIEW) {
			View childRow = mInflater.inflate(R.layout.smeta_item, parent, false);
			holder = new ChildItemVH(childRow);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ParentItemVH) {
			ParentItemVH parentHolder = (ParentItemVH) holder;
			parentHolder.Num.setText(String.valueOf(arrayMyData.get(position).md.getItem_pos()));
			parentHolder.Text.setText(arrayMyData.get(position).md.getItem());
			parentHolder.item.setTag(holder);
			parentHolder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read at click time through the holder in the tag, because
					// expanding or collapsing rows above shifts it after binding; NO_POSITION
					// means the row has no current place in the adapter.
					int position = ((RecyclerView.ViewHolder) v.getTag()).getAdapterPosition();
					if (position == RecyclerView.NO_POSITION) {
						return;
					}
					// A header click toggles the group: an expanded group collapses and a
					// collapsed one expands.
					if (((ParentItem1) arrayMyData.get(position)).isChildViewExpanded) {
						collapseChildView(position);
					} else {
						expandChildView(position);
					}
				}
			});

            parentHolder.item.setTag(holder);

            if (((ParentItemVH) holder).getItemViewType() == PARENT_ITEM_VIEW) {
                parentHolder.item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = ((RecyclerView.ViewHolder) v.getTag()).getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return true;
                        }
                        // A long press only collapses; on a collapsed header it changes nothing
                        // but still consumes the event by returning true.
                        if (((ParentItem1) arrayMyData.get(position)).isChildViewExpanded) {
                            collapseChildView(position);
                        }
                        return true;
                    }
                });
            }
		} else if (holder instanceof ChildItemVH) {
			ChildItemVH childHolder = (ChildItemVH) holder;
			childHolder.Num.setText(String.valueOf(arrayMyData.get(position).md.getPosition()));
			childHolder.Text.setText(arrayMyData.get(position).md.getText());
			// Quantity, price and sum are converted with Double.valueOf and formatted by NF.fin.
			childHolder.Kol.setText(NF.fin(Double.valueOf(arrayMyData.get(position).md.getQuantity())));
			childHolder.Price.setText(NF.fin(Double.valueOf(arrayMyData.get(position).md.getPrice())));
			childHolder.Sum.setText(NF.fin(Double.valueOf(arrayMyData.get(position).md.getSum())));
			childHolder.child_item.setTag(holder);

            if (((ChildItemVH) holder).getItemViewType() == CHILD_ITEM_VIEW) {
                childHolder.child_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        int position = ((RecyclerView.ViewHolder) v.getTag()).getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // object_id, name_id and the row id are passed as extras under those same
                        // keys for ObjSmetaUpdate to read.
                        long object_id = arrayMyData.get(position).md.getObject_id();
                        long name_id = arrayMyData.get(position).md.getName_id();
                        long id = arrayMyData.get(position).md.getID();
                        Intent i = new Intent(ctx, ObjSmetaUpdate.class)
                                .putExtra("object_id", object_id)
                                .putExtra("name_id", name_id)
                                .putExtra("id", id);
                        ctx.startActivity(i);
                    }
                });
            }
		}
	}

    /**
     * Header row holder; during a drag it is tinted select_item2 and then reset to colorAccent,
     * its resting colour.
     */
    public class ParentItemVH extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        LinearLayout item;
        TextView Num;
        TextView Text;
        TextView Sum;
        CheckBox check;

        public ParentItemVH(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.list_item);
            Num = itemView.findViewById(R.id.id);
            Text = itemView.findViewById(R.id.item);
            Sum = itemView.findViewById(R.id.sum);
            check = itemView.findViewById(R.id.checkBox);
        }

        @Override
        public void onItemSelected() {
            item.setBackgroundColor(ContextCompat.getColor(ctx, R.color.select_item2));
        }

        @Override
        public void onItemClear() {
            item.setBackgroundColor(ContextCompat.getColor(ctx, R.color.colorAccent));
        }
    }

    /**
     * Item row holder; unlike the header, the highlight is set on the whole itemView rather than
     * the inner layout.
     */
    public class ChildItemVH extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        LinearLayout child_item;
        TextView Num;
        TextView Text;
        TextView Kol;
        TextView Price;
        TextView Sum;
        ImageView note;
        CheckBox check;

        public ChildItemVH(View itemView) {
            super(itemView);
            child_item = itemView.findViewById(R.id.list_item);
            Num = itemView.findViewById(R.id.id);
            Text = itemView.findViewById(R.id.work);
            Kol = itemView.findViewById(R.id.Kol);
            Price = itemView.findViewById(R.id.price);
            Sum = itemView.findViewById(R.id.Sum);
            note = itemView.findViewById(R.id.note);
            check = itemView.findViewById(R.id.checkBox);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(ContextCompat.getColor(ctx, R.color.select_item2));
        }

        @Override
        public void onItemClear() {
            // A fully transparent colour clears the selection highlight.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

	/**
	 * Moves the header's visible children out of the list into its childItems, appending them in
	 * display order. Example: [P, a, b, Q] collapsing 0 counts 2, reads and removes index 1 twice,
	 * leaving [P, Q] with childItems [a, b]. On an already collapsed header the count is 0 and
	 * only the flag changes.
	 */
	private void collapseChildView(int parentPosition) {

		Log.d("parentPosition", "" + parentPosition);

        ParentItem1 consignmentItem = (ParentItem1) arrayMyData.get(parentPosition);

        consignmentItem.isChildViewExpanded = false;

        List<ChildItem1> childItemDtos = consignmentItem.childItems;
        int childViewCount = childViewCount(parentPosition);
        for (int i = 0; i < childViewCount; i++) {
            // The same index is used on every pass because each removal shifts the next child into
            // parentPosition + 1.
            childItemDtos.add((ChildItem1) arrayMyData.get(parentPosition + 1));
            arrayMyData.remove(parentPosition + 1);
        }

        notifyItemRangeRemoved(parentPosition + 1, childViewCount);
	}

	/**
	 * Inverse of collapseChildView: inserts the stored children right after the header, then
	 * empties childItems so no child is held in both places.
	 */
	private void expandChildView(int parentPosition) {
        Log.d("parentPosition", "" + parentPosition);

        ParentItem1 consignmentItem = (ParentItem1) arrayMyData.get(parentPosition);
        consignmentItem.isChildViewExpanded = true;

        int childViewCount = consignmentItem.childItems.size();
        Log.d("childViewCount", "" + childViewCount);
        // Inserting from last to first at one index keeps the original order: with [a, b, c], c
        // goes in, then b before it, then a, giving P, a, b, c.
        for (int i = childViewCount - 1; i >= 0; i--) {
            arrayMyData.add(parentPosition + 1, consignmentItem.childItems.get(i));
        }
        consignmentItem.childItems.clear();

        notifyItemRangeInserted(parentPosition + 1, childViewCount);
	}

	/**
	 * Counts rows after the header up to the next header or the end of the list; with [P, a, b, Q]
	 * and parentPosition 0 it returns 2, and for a last header with nothing below, 0.
	 */
	private int childViewCount(int parentPosition) {
		int childCount = 0;
		for (int i = parentPosition + 1; i != arrayMyData.size(); i++) {
			if (arrayMyData.get(i).viewType == PARENT_ITEM_VIEW) {
				break;
			} else {
				childCount++;
			}
		}
		return childCount;
	}

	@Override
	public int getItemCount() {
		return arrayMyData.size();
	}

    /**
     * Drag handler. A child row moves only onto another child of its own group, and a header moves
     * onto another header; a header dropped on a child row goes through the last branch. Every
     * branch returns false.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        Item1 fromItem = arrayMyData.get(fromPosition);

        if (fromItem.viewType == CHILD_ITEM_VIEW) {
            if (fromPosition <= 0 || toPosition <= 0) {
                return false;
            }

            ChildItem1 fromChildItem = (ChildItem1) fromItem;

            // A child row moves only within its own group
            if (arrayMyData.get(toPosition).viewType == PARENT_ITEM_VIEW | !fromChildItem.md.getItem().equals(arrayMyData.get(toPosition).md.getItem())) {
                return false;
            }

            // Removing and then inserting at toPosition shifts the rows in between by one, which
            // matches what notifyItemMoved reports.
            arrayMyData.remove(fromPosition);
            arrayMyData.add(toPosition, fromChildItem);
            notifyItemMoved(fromPosition, toPosition);
        } else if (arrayMyData.get(fromPosition).viewType == arrayMyData.get(toPosition).viewType) {

            // Перенос ячейками. Перемещаем ячейки сами, а не дочерние, поэтому уточняем
            // в расчет позицию родительской ячейки.

            if (fromPosition > toPosition) {
                // The dragged group is collapsed first so its children travel with the header.
                collapseChildView(fromPosition);
                // After the collapse, fromPosition still holds the header, so only that one row is
                // moved and its children travel inside childItems.
                arrayMyData.remove(fromPosition);
                arrayMyData.add(toPosition, fromItem);
                notifyItemMoved(fromPosition, toPosition);
            } else {

                // toPosition is a header in this branch, so getParentPosition returns it unchanged
                // and the target group is the one collapsed.
                int parent_position = getParentPosition(toPosition);

                collapseChildView(parent_position);

                // Counted after the collapse, so nothing but a header or the end of the list
                // follows parent_position; the count is 0 and the move below runs.
                int childCount = childViewCount(parent_position);

                if (childCount == 0) {
                    arrayMyData.remove(fromPosition);
                    arrayMyData.add(toPosition, fromItem);
                    notifyItemMoved(fromPosition, toPosition);
                }

            }

        } else {

            // Если двигаем саму ячейку, то проверяем не свернуты ли вложеные значения

            int parent_position = getParentPosition(toPosition);

            int childCount = childViewCount(parent_position);

            if (childCount == 0) {
                arrayMyData.remove(fromPosition);
                arrayMyData.add(toPosition, fromItem);
                notifyItemMoved(fromPosition, toPosition);
            }

        }

        return false;
    }

    /**
     * Swipe handler that removes rows from the list. A child takes one row; a header takes itself
     * and its expanded children, while collapsed children leave with the header's childItems.
     */
    @Override
    public void onRemove(int position) {
        int viewType = arrayMyData.get(position).viewType;

        switch (viewType) {

            case CHILD_ITEM_VIEW:

                arrayMyData.remove(position);
                notifyItemRemoved(position);

                break;

            case PARENT_ITEM_VIEW:

                // The loop runs childCount_ + 1 times at the same index; with 2 expanded children
                // it removes the header, then the first and second child, and the notify range
                // covers those 3 rows.
                int childCount_ = childViewCount(position);

                for (int i = 0; i <= childCount_; i++)
                    arrayMyData.remove(position);

                notifyItemRangeRemoved(position, childCount_ + 1);

                break;

        }

    }

    /**
     * Walks upward from position until it reaches a header, so a header position returns itself;
     * in [P, a, b], 2 gives 0. A header has to exist at or above position.
     */
    public int getParentPosition(int position) {
        while (arrayMyData.get(position).viewType != PARENT_ITEM_VIEW) position--;
        return position;
    }

    public interface ItemListener {

        void onItemClick(View v, int position, long id);

        void onItemLongClick(View v, int position, long id);
    }

}
