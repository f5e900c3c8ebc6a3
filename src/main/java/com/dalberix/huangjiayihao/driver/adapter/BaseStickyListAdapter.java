/*
 * Base adapter for sticky-header lists that also supports fast-scroll sections. The constructor
 * scans the list once and records where each run of equal getStickyItem values starts, plus the
 * upper-cased first letter of each run. getPositionForSection, getSectionForPosition and
 * getSections all answer from those two arrays, while header ids come straight from the item's
 * first character. Subclasses supply the row and header views.
 */
package com.dalberix.huangjiayihao.driver.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.ly.quickdev.library.adapter.ListBaseAdapter;
import com.dalberix.huangjiayihao.library.common.bean.BaseStickyBean;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public abstract class BaseStickyListAdapter<T extends BaseStickyBean> extends ListBaseAdapter<T>
        implements StickyListHeadersAdapter, SectionIndexer {

    private int[] mSectionIndices;
    private Character[] mSectionLetters;

    public BaseStickyListAdapter(Context context, List<T> list) {
        super(context, list);
        // For an empty list, both arrays stay null.
        if (!list.isEmpty()) {
            mSectionIndices = getSectionIndices();
            mSectionLetters = getSectionLetters();
        }
    }

    /**
     * A new section starts wherever the value differs from the previous item's. For example,
     * sticky values "A","A","B","C","C" give [0, 2, 3].
     */
    private int[] getSectionIndices() {
        List<T> list = getList();
        ArrayList<Integer> sectioIndices = new ArrayList<>();
        T item = list.get(0);
        String lastFirstChar = item.getStickyItem();
        sectioIndices.add(0);
        for (int i = 1; i < list.size(); i++) {
            item = list.get(i);
            String ch = item.getStickyItem();
            if (!TextUtils.equals(ch, lastFirstChar)) {
                lastFirstChar = ch;
                sectioIndices.add(i);
            }
        }
        int[] sections = new int[sectioIndices.size()];
        for (int i = 0; i < sectioIndices.size(); i++) {
            sections[i] = sectioIndices.get(i);
        }
        return sections;
    }

    private Character[] getSectionLetters() {
        Character[] letters = new Character[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            letters[i] = Character.toUpperCase(getList().get(mSectionIndices[i]).getStickyItem().charAt(0));
        }
        return letters;
    }

    @Override
    public long getHeaderId(int position) {
        // The id is the first character's code, so "Ab" and "Ac" share header 65 even though they
        // start different sections.
        return getList().get(position).getStickyItem().charAt(0);
    }


    @Override
    public abstract View getHeaderView(int position, View convertView, ViewGroup parent);

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped: with starts [0, 2, 3], section 5 maps to position 3
        // and -1 to 0.
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section whose start is the last one not after position. With [0, 2, 3],
        // position 2 gives 1, and position 4 falls through to 2.
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    @Override
    public abstract View initView(int position, View convertView, ViewGroup parent);

}
