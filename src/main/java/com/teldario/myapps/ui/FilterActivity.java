/*
 * Hosts FilterFragment and, when the user presses back, returns the fragment's edited filter to
 * the caller as a JSON string under Consts.INTENT_KEY_NEW_FILTER.
 */
package com.teldario.myapps.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teldario.myapps.R;
import com.teldario.myapps.model.Consts;

public class FilterActivity extends Activity
{
    private FilterFragment mFilterFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filter_activity_filter);
        mFilterFragment = (FilterFragment) getFragmentManager().findFragmentByTag(Consts.FILTER_FRAGMENT_TAG);

        // After recreation the fragment manager restores the tagged fragment, so a new one is
        // added only on first launch; adding it again would stack a duplicate.
        if (mFilterFragment == null)
        {
            mFilterFragment = new FilterFragment();
            getFragmentManager().beginTransaction().add(R.id.filter_activity_fragmnet, mFilterFragment, Consts.FILTER_FRAGMENT_TAG).commit();
        }
    }

    /**
     * Back never cancels: it always finishes with RESULT_OK and the current filter, which
     * MainActivity stores and then reloads with.
     */
    @Override
    public void onBackPressed()
    {
        final Intent intent = new Intent();
        intent.putExtra(Consts.INTENT_KEY_NEW_FILTER, mFilterFragment.getNewFilter());
        setResult(RESULT_OK, intent);
        finish();
    }
}
