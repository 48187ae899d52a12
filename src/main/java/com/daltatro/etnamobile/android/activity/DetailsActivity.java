/*
 * Hosts one fragment whose class arrives as a Serializable Class under "fragmentClassData";
 * without that extra the activity finishes. It subscribes to no response types. Back presses and
 * finish forward to the fragment's onBackPressed when it is a BaseFragment.
 */
package com.daltatro.etnamobile.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.fragment.BaseFragment;

import java.util.ArrayList;

public class DetailsActivity extends SessionActivity {

    private Fragment fragment;

    public DetailsActivity() {
        // An empty list, so no response types are subscribed.
        super(R.layout.details_layout, new ArrayList<ResponseType>());
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        if (getIntent().hasExtra("fragmentClassData")) {
            // The extra must hold a Class object; anything else fails this cast.
            String className = ((Class) getIntent().getSerializableExtra("fragmentClassData")).getName();
            // A recreated activity keeps the fragment restored with its saved state.
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            if (fragment == null) {
                fragment = Fragment.instantiate(this, className);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.replace(R.id.fragmentContainer, fragment, fragment.getTag());
                fragmentTransaction.commit();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (fragment!=null&& fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            baseFragment.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // The fragment is notified before finishing; when the extra was missing no fragment exists
        // and this step is skipped.
        if (fragment!=null&& fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            baseFragment.onBackPressed();
        }
        super.finish();
    }
}
