/*
 * Shows a checklist whose row 0 is an "all seasons" entry and whose rows 1 to seasonCount are one
 * season each, with each row's checked state held in a map keyed by row position. The constructor
 * seeds the map from the caller's season numbers. Row clicks and checkbox clicks both go through
 * clickOnCheckbox, which keeps row 0 in step with the season rows. getItemChecked returns the
 * checked season numbers without row 0.
 */
package com.dorlevio.unfilmpourcesoir.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.application.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LibrarySeasonAdapter extends RecyclerView.Adapter<LibrarySeasonAdapter.MyViewHolder> {

    /**
     * Keyed by row position; a TreeMap iterates keys in ascending order, which getItemChecked
     * relies on to meet row 0 first.
     */
    private Map<Integer, Boolean> itemChecked;
    private boolean checkAll;
    private int rowCount;


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private View rootLayout;
        public TextView title;

        private CheckBox check;


        public MyViewHolder(View view) {
            super(view);

            rootLayout = view.findViewById(R.id.root_layout);

            title = view.findViewById(R.id.title);

            check = view.findViewById(R.id.check);
        }
    }


    public LibrarySeasonAdapter(int seasonCount, List<Integer> checkedSeason) {

        // One extra row for the "all seasons" entry, e.g. 3 seasons give 4 rows at positions 0 to
        // 3.
        this.rowCount = seasonCount + 1;

        // Init checkbox
        this.itemChecked = new TreeMap<>();
        for (int i = 0; i < this.rowCount; i++) {
            // Row i starts checked when season number i is in the caller's list; positions match
            // season numbers directly.
            this.itemChecked.put(i, checkedSeason.contains(i));
        }

        // Row 0 is checked when the list holds as many entries as there are seasons, e.g. 3
        // seasons and [1, 2, 3].
        if (checkedSeason.size() == seasonCount) {
            this.itemChecked.put(0, true);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_library_season, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Row 0 shows the all-seasons label; other rows show the season label followed by the
        // position, e.g. position 2 shows the label then " 2".
        holder.title.setText(position > 0 ? Application.getInstance().getContext().getString(R.string.season) + " " + String.valueOf(position) : Application.getInstance().getContext().getString(R.string.all_seasons));

        holder.rootLayout.setOnClickListener(v -> {
            // A row click toggles the box first, so clickOnCheckbox reads the new state just as
            // after a direct checkbox click, which has already toggled it.
            holder.check.setChecked(!holder.check.isChecked());
            clickOnCheckbox(holder, position);
        });

        holder.check.setOnClickListener(v -> clickOnCheckbox(holder, position));

        // setChecked does not fire the OnClickListener, so restoring a recycled row's state does
        // not run clickOnCheckbox.
        holder.check.setChecked(itemChecked.get(position));
    }

    /**
     * Gère le comportement du checkbox
     *
     * @param holder   Item
     * @param position Position
     */
    private void clickOnCheckbox(MyViewHolder holder, int position) {

        // Lorsque l'on clique sur "tout voir"
        if (position == 0) {

            // On check / decheck tous les items
            for (int i = 0; i < rowCount; i++) {
                // Copies row 0's new state to every row, row 0 included, then redraws all rows.
                this.itemChecked.put(i, holder.check.isChecked());
            }

            // Update
            this.notifyDataSetChanged();

        } else {

            // Mise à jour de la map
            itemChecked.put(position, holder.check.isChecked());
            this.notifyItemChanged(position);

            // Si l'item est coché ou que le check ALL ne l'est pas, on coche ALL lorsque toutes les saisons sont cochées
            if (holder.check.isChecked() || !itemChecked.get(0)) {

                // Scans the season rows 1 to rowCount - 1; if every one is checked, row 0 becomes
                // checked too, e.g. checking the last unchecked season of 3.
                boolean allChecked = true;
                for (int i = 1; i < rowCount; i++) {
                    if (!itemChecked.get(i)) {
                        allChecked = false;
                        break;
                    }
                }

                if (allChecked) {
                    itemChecked.put(0, true);
                    LibrarySeasonAdapter.this.notifyItemChanged(0);
                }

            } else {
                // Reached only when a season was unchecked while row 0 was checked, e.g.
                // unchecking season 2 of 3 clears row 0.
                itemChecked.put(0, false);
                LibrarySeasonAdapter.this.notifyItemChanged(0);
            }
        }
    }


    @Override
    public int getItemCount() {
        return this.rowCount;
    }

    /**
     * Permet d'obtenir tous les items checked
     *
     * @return Liste des saison sélectionné
     */
    public List<Integer> getItemChecked() {
        List<Integer> checkedSeasons = new ArrayList<>();

        int i = 0;
        for (Map.Entry<Integer, Boolean> c : itemChecked.entrySet()) {

            // i counts entries in ascending key order, so skipping i == 0 drops the all-seasons
            // row and keeps only season numbers.
            if (i > 0 && c.getValue()) {
                checkedSeasons.add(c.getKey());
            }

            i++;
        }

        return checkedSeasons;
    }

}
