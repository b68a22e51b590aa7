/*
 * Turns a list of education titles into flat row items for a RecyclerView. setTitles stores the
 * list, rebuilds the cells list and refreshes every row. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all read that cells list, mapping each cell's CellType to an int view type and
 * back. In encounter mode the rows are an in-progress header with the incomplete titles, followed
 * by a complete header with the complete titles, each group newest first. Otherwise every title
 * becomes an incomplete-style row in one newest-first list. Header rows carry no title.
 */
package com.brivitra.patientengagement.education.titles;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.models.EducationTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EducationTitlesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final TitleClickListener listener;
    private final IPETheme theme;
    private List<EducationTitle> titles;
    /**
     * Rebuilt on every setTitles call; RecyclerView positions index directly into this list.
     */
    private List<CellItem> cells = new ArrayList<>();

    EducationTitlesRecyclerViewAdapter(TitleClickListener titleClickListener, IPETheme theme) {
        this.listener = titleClickListener;
        this.theme = theme;
    }

    @Override
    public int getItemCount() {
        return cells != null ? cells.size() : 0;
    }

    /**
     * Out-of-range positions yield -1, which fromInt maps to UNKNOWN and onCreateViewHolder
     * renders as an incomplete-title row.
     */
    @Override
    public int getItemViewType(int position) {
        if (cells != null && cells.size() > position) {
            return CellType.getValue(cells.get(position).getType());
        } else {
            return -1;
        }
    }

    @Override @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        CellType cellType = CellType.fromInt(viewType);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Both header types share one view holder; the header text is chosen later, in
        // onBindViewHolder.
        switch (cellType) {
            case COMPLETE_TITLES_HEADER:
            case INCOMPLETE_TITLES_HEADER:
                viewHolder = new SectionHeaderViewHolder((TextView)
                        inflater.inflate(R.layout.wp_education_titles_sectionheader, parent, false), theme);
                break;

            case COMPLETE_TITLE:
                viewHolder = new CompletedTitleViewHolder(inflater.inflate(R.layout.wp_education_titles_completetitle, parent, false), theme);
                break;

            case INCOMPLETE_TITLE:
            default:
                viewHolder = new IncompleteTitleViewHolder(inflater.inflate(R.layout.wp_education_titles_incompletetitle, parent, false));
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each cast relies on the holder having been created for the same CellType by
        // onCreateViewHolder; buildCells never makes UNKNOWN cells, so they need no case.
        if (cells != null && cells.size() > position) {
            CellItem cell = cells.get(position);
            switch (cell.getType()) {
                case COMPLETE_TITLES_HEADER:
                    ((SectionHeaderViewHolder) holder).bind(R.string.wp_education_titles_section_header_Complete);
                    break;

                case INCOMPLETE_TITLES_HEADER:
                    ((SectionHeaderViewHolder) holder).bind(R.string.wp_education_titles_section_header_InProgress);
                    break;

                case COMPLETE_TITLE:
                    ((CompletedTitleViewHolder) holder).bind(cell.getTitle(), listener);
                    break;

                case INCOMPLETE_TITLE:
                    ((IncompleteTitleViewHolder)holder).bind(cell.getTitle(), listener);
                    break;
            }
        }
    }

    /**
     * Replaces the titles and redraws every row; no finer-grained change notifications are sent.
     */
    void setTitles(List<EducationTitle> titles, boolean isEncounter) {
        this.titles = titles;
        buildCells(isEncounter);
        notifyDataSetChanged();
    }

    private void buildCells(boolean isEncounter) {
        // Cleared first, so a null or empty list leaves no rows at all.
        cells.clear();

        if (titles == null || titles.size() == 0) return; // Avoid null/length checks elsewhere in this method

        // Completeness comes from each title's isTitleComplete flag, and a group with no titles
        // also omits its header.
        if (isEncounter) {
            ArrayList<EducationTitle> completeTitles = new ArrayList<>();
            ArrayList<EducationTitle> incompleteTitles = new ArrayList<>();

            for (EducationTitle title : titles) {
                if (title.isTitleComplete()) {
                    completeTitles.add(title);
                } else {
                    incompleteTitles.add(title);
                }
            }

            TitleDateComparator comparator = new TitleDateComparator();
            Collections.sort(completeTitles, comparator);
            Collections.sort(incompleteTitles, comparator);

            // In-progress rows come before completed ones: with two incomplete titles and one
            // complete title, the cells are a header, two titles, a header and one title.
            if (incompleteTitles.size() > 0) {
                cells.add(new CellItem(CellType.INCOMPLETE_TITLES_HEADER, null));
                for (EducationTitle t : incompleteTitles) {
                    cells.add(new CellItem(CellType.INCOMPLETE_TITLE, t));
                }
            }

            if (completeTitles.size() > 0) {
                cells.add(new CellItem(CellType.COMPLETE_TITLES_HEADER, null));
                for (EducationTitle t : completeTitles) {
                    cells.add(new CellItem(CellType.COMPLETE_TITLE, t));
                }
            }
        } else {
            // Sorts the passed list itself, so its owner sees the new order too.
            Collections.sort(titles, new TitleDateComparator());
            for (EducationTitle title : titles) {
                cells.add(new CellItem(CellType.INCOMPLETE_TITLE, title));
            }
        }
    }

    /**
     * The numeric values double as RecyclerView view types, and fromInt must stay in step with the
     * constructor values.
     */
    private enum CellType {
        INCOMPLETE_TITLES_HEADER (0),
        INCOMPLETE_TITLE (1),
        COMPLETE_TITLES_HEADER (2),
        COMPLETE_TITLE (3),
        UNKNOWN (-1);

        private final int value;
        CellType(int value) {
            this.value = value;
        }

        static int getValue(CellType type) {
            return type.value;
        }

        static CellType fromInt(int val) {
            switch (val) {
                case 0:
                    return INCOMPLETE_TITLES_HEADER;
                case 1:
                    return INCOMPLETE_TITLE;
                case 2:
                    return COMPLETE_TITLES_HEADER;
                case 3:
                    return COMPLETE_TITLE;
                default:
                    return UNKNOWN;
            }
        }
    }

    private class CellItem {
        private CellType type;
        private EducationTitle title;

        CellItem(CellType type, EducationTitle title) {
            this.type = type;
            this.title = title;
        }

        CellType getType() {
            return type;
        }

        EducationTitle getTitle() {
            return title;
        }
    }

    /**
     * Orders titles by display date, newest first, and a missing date counts as the earliest
     * possible time: for display times 200, null and 100, the order is 200, 100, null.
     */
    private class TitleDateComparator implements Comparator<EducationTitle> {

        @Override
        public int compare(EducationTitle t1, EducationTitle t2) {
            Date date1 = t1.getDisplayDate();
            Date date2 = t2.getDisplayDate();

            if (date1 == null) date1 = new Date(Long.MIN_VALUE);
            if (date2 == null) date2 = new Date(Long.MIN_VALUE);

            // NOTE: Reversed intentionally to sort in descending order
            return date2.compareTo(date1);
        }
    }

    // Callback interface for when a title is selected.
    public interface TitleClickListener {
        void onTitleClick(EducationTitle title);
    }
}
