/*
 * Shows one fragment at a time in a container view, keyed by tag. add attaches each fragment to
 * the container once, and show swaps which one is visible, with mLastFragment and mLastTag
 * recording the current one. Fragments added before the first show stay visible until that show
 * hides all but one. Every transaction is committed allowing state loss.
 */
package com.velleno.rasa.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class FragmentControl {
    /**
     * Currently visible fragment; null until the first show. add reads it to decide whether a new
     * fragment starts hidden.
     */
    private Fragment mLastFragment;
    private String mLastTag;
    private FragmentManager manager;
    /**
     * Id of the container view that every fragment is added to.
     */
    private int fatherId;
    /**
     * Tag to fragment; a later add with a tag already present is ignored.
     */
    private Map<String, Fragment> fragMap;

    public FragmentControl(FragmentManager m, int fatherId) {
        this.manager = m;
        this.fatherId = fatherId;
        this.fragMap = new HashMap<>();
    }

    public void add(String tag, Fragment fragment) {
        if (fragment == null || TextUtils.isEmpty(tag)) {
            return;
        }
        if (fragMap.containsKey(tag)) {
            return;
        }

        FragmentTransaction transaction;
        transaction = manager.beginTransaction();

        fragMap.put(tag, fragment);
        transaction.add(fatherId, fragment);
        // Once a fragment is showing, later additions start hidden so they do not appear over it.
        if (mLastFragment != null) {
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    public void show(String tag) {
        if (!TextUtils.isEmpty(tag) && fragMap.containsKey(tag)) {
            // Fragments added before the first show are visible, so the first show must hide every other one.
            if (mLastFragment == null) {//说明是第一次
                FragmentTransaction transaction;
                transaction = manager.beginTransaction();
                for (String key : fragMap.keySet()) {
                    if (tag.equals(key)) {
                        transaction.show(fragMap.get(key));
                        mLastFragment = fragMap.get(key);
                    } else {
                        transaction.hide(fragMap.get(key));
                    }
                }
                transaction.commitAllowingStateLoss();
                // containsKey above guarantees the loop met the tag, so this matches what the loop
                // assigned.
                mLastFragment = fragMap.get(tag);
                mLastTag = tag;
            } else {
                if (tag.equals(mLastTag)) {//说明相同的tag 直接返回
                    return;

                }
                FragmentTransaction transaction;
                transaction = manager.beginTransaction();
                Fragment f = fragMap.get(tag);
                // Allowed after the host saved its state too (other screens ask for a tab while
                // the main screen is stopped); the switch is then lost on restore.
                transaction.hide(mLastFragment).show(f).commitAllowingStateLoss();
                mLastFragment = f;
                mLastTag = tag;
            }
        }

    }

    /**
     * Forgets the tags only. The fragments stay attached, and mLastFragment and mLastTag keep
     * their values, so show ignores every tag until fragments are added again.
     */
    public void clear() {
        if (fragMap != null) {
            fragMap.clear();
        }
    }
}
