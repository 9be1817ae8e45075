/*
 * Adds fast-scroll section indexing on top of ContactsAdapter. The sections array is filled
 * through the prepareSections and onSectionAdded hooks and then read by the SectionIndexer
 * methods, so those lookups work only after the hooks have run. Section and position arguments
 * past the end are clamped to the last valid index.
 */
package com.melneza.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.SectionIndexer;

import com.melneza.customview.SideBar;
import com.melneza.model.ContactInfo;

import java.util.HashMap;
import java.util.List;

public class FastScrollAdapter extends ContactsAdapter implements SectionIndexer {

    private ContactsAdapter.Item[] sections;

    public FastScrollAdapter(Fragment fg, HashMap<String, List<ContactInfo>> map, SideBar mSideBar) {
        super(fg, map, mSideBar);
    }

    public FastScrollAdapter(Activity act, HashMap<String, List<ContactInfo>> map, SideBar mSideBar) {
        super(act, map, mSideBar);
    }

    @Override
    public void prepareSections(int sectionsNumber) {
        sections = new Item[sectionsNumber];
    }

    @Override
    public void onSectionAdded(Item section, int sectionPosition) {
        sections[sectionPosition] = section;
    }

    @Override
    public ContactsAdapter.Item[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        if (section >= sections.length) {
            // Clamps the section to the last one. With 5 sections, a request for section 7 maps to
            // section 4.
            section = sections.length - 1;
        }
        return sections[section].listPosition;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position >= getCount()) {
            // Clamps the position to the last row before reading that row's sectionPosition.
            position = getCount() - 1;
        }
        return ((Item) getItem(position)).sectionPosition;
    }

}
