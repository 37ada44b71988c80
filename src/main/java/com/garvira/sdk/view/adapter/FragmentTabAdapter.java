package com.garvira.sdk.view.adapter;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Switches the pages of a tab bar: the tabs and the pages come in the same order, and checking a
 * tab shows its page in the container and hides the one shown before. Pages are added to the
 * host's child fragment manager the first time they show.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

    private Fragment host;
    private List<Fragment> pages;
    private int containerId;
    private RadioGroup tabs;
    /**
     * Index into pages. It starts at 0, the page the constructor adds.
     */
    private int currentTab;

    public FragmentTabAdapter(Fragment host, List<Fragment> pages, int containerId, RadioGroup tabs) {
        this.host = host;
        this.pages = pages;
        this.containerId = containerId;
        this.tabs = tabs;
        // Page 0 shows at once, so pages must not be empty.
        host.getChildFragmentManager().beginTransaction().add(containerId, pages.get(0)).commit();
        tabs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tabs are matched by child position. The group must hold only the tab buttons, with
        // button i for page i.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Checking the tab that is already shown does nothing.
            if (tabs.getChildAt(i).getId() == checkedId && i != currentTab) {
                showTab(i);
                return;
            }
        }
    }

    private void showTab(int index) {
        Fragment page = pages.get(index);
        FragmentTransaction ft = host.getChildFragmentManager().beginTransaction();
        // The old page is hidden, not removed, so it keeps its views and state.
        ft.hide(pages.get(currentTab));
        if (page.isAdded()) {
            ft.show(page);
        } else {
            // The first visit adds the page. Later visits only show it.
            ft.add(containerId, page);
        }
        ft.commit();
        currentTab = index;
    }
}
