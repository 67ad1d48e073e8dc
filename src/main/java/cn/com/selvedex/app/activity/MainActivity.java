/*
 * Switches four tab pages inside main_content. It hides the current fragment, then shows the
 * chosen one or adds it the first time, so each page is created once and keeps its state while
 * hidden. The fragments array and the current index are the only record of which page is showing.
 * The order of TAB_IDS fixes each page's index, both in createFragment and in onClick.
 */
package cn.com.selvedex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.com.selvedex.app.R;
import cn.com.selvedex.app.fragment.RentFragment;

/**
 * The main screen: a bottom tab bar over four pages (rent, orders, messages, me).
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    private static final int[] TAB_IDS = {R.id.tab_rent, R.id.tab_order, R.id.tab_message, R.id.tab_me};
    /**
     * Filled lazily by showTab; an entry stays null until its tab is first shown.
     */
    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    /**
     * -1 means no tab is shown yet, so the first showTab skips the hide step.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // "tofirst" asks for the rent tab, which is also the first one shown.
        showTab(0);
    }

    private Fragment createFragment(int index) {
        switch (index) {
            case 0:
                return new RentFragment();
            case 1:
                return new cn.com.selvedex.app.fragment.MyOrderListFragment();
            case 2:
                return new cn.com.selvedex.app.fragment.MessageFragment();
            default:
                return new cn.com.selvedex.app.fragment.UserHomeFragment();
        }
    }

    private void showTab(int index) {
        // Selecting the tab already shown does nothing, so no empty transaction is run.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        if (fragments[index] == null) {
            fragments[index] = createFragment(index);
            transaction.add(R.id.main_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        // Runs the transaction now, so the new fragment is attached before showTab returns rather
        // than on a later pass.
        getSupportFragmentManager().executePendingTransactions();
        current = index;
        // Only the chosen tab's view is marked selected; all the others are cleared.
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
    }

    /**
     * Shows the rent tab.
     */
    public void changeTab() {
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        // A click on a view that is not in TAB_IDS matches nothing and is ignored.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    /**
     * RentFragment starts the city picker through this activity with request code 1: its result
     * goes back to RentFragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are not forwarded, and neither is any result while the rent page has
        // not been created.
        if (requestCode == 1 && fragments[0] != null) {
            fragments[0].onActivityResult(requestCode, resultCode, data);
        }
    }
}
