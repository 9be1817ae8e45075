/*
 * Adds fast-scroll section indexing to the contact picker adapter, ContactsChoiceAdapter, storing
 * the section items passed to the prepareSections and onSectionAdded hooks. getPositionForSection
 * returns a section's listPosition, and getSectionForPosition returns a row's sectionPosition.
 * Both clamp arguments past the end to the last index, so the hooks must have filled the array
 * first.
 */
package com.melneza.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.SectionIndexer;

import com.melneza.customview.SideBar;
import com.melneza.model.ContactInfo;

import java.util.HashMap;
import java.util.List;

public class FastScrollChoiceAdapter extends ContactsChoiceAdapter implements SectionIndexer {

    private ContactsChoiceAdapter.Item[] sections;

    public FastScrollChoiceAdapter(Fragment fg, HashMap<String, List<ContactInfo>> map, SideBar mSideBar,String [] checklist) {
        super(fg, map, mSideBar,checklist);
    }

    public FastScrollChoiceAdapter(Activity act, HashMap<String, List<ContactInfo>> map, SideBar mSideBar,String [] checklist) {
        super(act, map, mSideBar,checklist);
    }

    @Override
    public void prepareSections(int sectionsNumber) {
        // Allocates one slot per section, which onSectionAdded then fills by index.
        sections = new ContactsChoiceAdapter.Item[sectionsNumber];
    }

    @Override
    public void onSectionAdded(ContactsChoiceAdapter.Item section, int sectionPosition) {
        sections[sectionPosition] = section;
    }

    @Override
    public ContactsChoiceAdapter.Item[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        if (section >= sections.length) {
            // With 3 sections, a request for section 5 is clamped to section 2.
            section = sections.length - 1;
        }
        return sections[section].listPosition;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position >= getCount()) {
            // Clamps a position past the last row to getCount() - 1 before casting that row to an
            // Item.
            position = getCount() - 1;
        }
        return ((ContactsChoiceAdapter.Item) getItem(position)).sectionPosition;
    }

}
